package com.dalralix.login.util;

import com.dalralix.login.controller.PlatformEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells for which environments the remember-me tokens are kept in the account storage.
 */
public class RememberMeMigrationHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(RememberMeMigrationHelper.class);

    /**
     * True for every environment a user signs in to, as named by
     * {@link PlatformEnvironment#getEnvironment()}; false for UNDEFINED and unknown names.
     */
    public static boolean isRememberMeSupported(String environmentName) {
        try {
            return PlatformEnvironment.fromValue(environmentName) != PlatformEnvironment.UNDEFINED;
        } catch (IllegalArgumentException e) {
            LOGGER.error(e.getMessage());
            return false;
        }
    }
}
