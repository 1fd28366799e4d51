/*
 * A one-shot signal between threads: doNotify sets a flag, and doWait blocks until the flag is
 * set, then clears it, so a notify that arrives before the wait is not lost.
 */
package com.dalralix.launcher.utils;

public class WaitHelper {

    private final Object LOCK = new Object();
    private boolean wasSignalled = false;

    public void doWait() {
        synchronized (LOCK) {
            while (!wasSignalled) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    //IGNORE
                }
            }
            //reset for next time
            wasSignalled = false;
        }
    }

    public void doNotify() {
        synchronized (LOCK) {
            wasSignalled = true;
            LOCK.notify();
        }
    }
}
