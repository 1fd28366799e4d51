package com.dalralix.dmanager;

/**
 * Told when a new platform version has been downloaded and is ready to be installed on the next start.
 */
public interface INewPlatformVersionAvailabilityEvent {

    void newPlatformVersionReleased(String platformEnvironment, String newPlatformVersion);
}
