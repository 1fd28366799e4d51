/*
 * Holds the two timings that PlatformUpdater.start passes straight to scheduleWithFixedDelay, with
 * no range checks of its own.
 */
package com.dalralix.dmanager;

/**
 * The scheduler's start delay and the interval between checks, in milliseconds.
 */
public class TimeParametersBean {

    private final long startupDelay;
    /**
     * Counted from the end of one check to the start of the next; a zero or negative value makes
     * scheduleWithFixedDelay throw IllegalArgumentException.
     */
    private final long platformUpdateCheckingInterval;

    public TimeParametersBean(long startupDelay, long platformUpdateCheckingInterval) {
        this.startupDelay = startupDelay;
        this.platformUpdateCheckingInterval = platformUpdateCheckingInterval;
    }

    public long getStartupDelay() {
        return startupDelay;
    }

    public long getPlatformUpdateCheckingInterval() {
        return platformUpdateCheckingInterval;
    }
}
