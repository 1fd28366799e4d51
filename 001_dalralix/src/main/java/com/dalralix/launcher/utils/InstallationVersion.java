/*
 * Reads the version from the package manifest once, at class initialisation, logs it, and falls
 * back to a fixed default when that value is blank or absent.
 */
package com.dalralix.launcher.utils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InstallationVersion {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallationVersion.class);

    public static final String VERSION = getVersion();

    private static String getVersion() {
        String version = InstallationVersion.class.getPackage().getImplementationVersion();
        if (StringUtils.isBlank(version)) {
            version = "99.99.99";
        }
        LOGGER.info("Installation version: {}", version);
        return version;
    }
}
