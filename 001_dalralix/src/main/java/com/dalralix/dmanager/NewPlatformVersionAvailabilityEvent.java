package com.dalralix.dmanager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs that a new platform version is ready; the launcher installs it on the next start.
 */
public class NewPlatformVersionAvailabilityEvent implements INewPlatformVersionAvailabilityEvent {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewPlatformVersionAvailabilityEvent.class);

    private final String name;

    public NewPlatformVersionAvailabilityEvent(String name) {
        this.name = name;
    }

    @Override
    public void newPlatformVersionReleased(String platformEnvironment, String newPlatformVersion) {
        LOGGER.info(String.format("%-8s (%s) The new %s platform version %s is downloaded and will be installed on the next start",
                platformEnvironment, name, platformEnvironment, newPlatformVersion));
    }
}
