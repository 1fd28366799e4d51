/*
 * Checks that executeAndWait runs invoke on the Swing event thread and returns only after it ran.
 */
package com.dalralix.login.ui.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AWTThreadExecutorTest {

    @Test
    void executeAndWaitRunsTheTaskOnTheEventThreadBeforeReturning() {
        // Starts as null, so the check fails both when the task never ran and when it ran off the
        // event thread.
        AtomicReference<Boolean> ranOnEventThread = new AtomicReference<>();

        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                ranOnEventThread.set(SwingUtilities.isEventDispatchThread());
            }
        }.executeAndWait();

        assertEquals(Boolean.TRUE, ranOnEventThread.get());
    }
}
