package com.dalralix.dmanager;

/**
 * One run of the new version check, started by the {@link PlatformUpdater}'s scheduler.
 */
public interface IPlatformNewVersionCheckingEvent {

    void newVersionCheckingEvent();
}
