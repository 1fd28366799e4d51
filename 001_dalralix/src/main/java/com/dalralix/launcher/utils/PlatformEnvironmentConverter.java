/*
 * Maps between the EnvironmentModule and PlatformEnvironment enums by matching constant names
 * while ignoring case.
 */
package com.dalralix.launcher.utils;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.login.controller.PlatformEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PlatformEnvironmentConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformEnvironmentConverter.class);

    /**
     * Scans the target enum's constants in declaration order and returns the first one whose name
     * matches. If none matches, it logs an error and throws IllegalArgumentException. A null
     * argument fails with a NullPointerException when name() is called.
     */
    public static PlatformEnvironment convert(EnvironmentModule environmentModule){
        for (PlatformEnvironment platformEnvironment : PlatformEnvironment.values()){
            if(platformEnvironment.name().equalsIgnoreCase(environmentModule.name())){
                return platformEnvironment;
            }
        }
        LOGGER.error("Cannot convert the EnvironmentModule to the " + environmentModule.toString());
        throw new IllegalArgumentException("The " + environmentModule.toString() + " is not supported.");
    }

    /**
     * Mirror of the other overload, going from PlatformEnvironment back to EnvironmentModule with
     * the same rules for a missing match.
     */
    public static EnvironmentModule convert(PlatformEnvironment platformEnvironment){
        for (EnvironmentModule environmentModule : EnvironmentModule.values()){
            if(environmentModule.name().equalsIgnoreCase(platformEnvironment.name())){
                return environmentModule;
            }
        }
        LOGGER.error("Cannot convert the PlatformEnvironment to the " + platformEnvironment.toString());
        throw new IllegalArgumentException("The " + platformEnvironment.toString() + " is not supported.");
    }

}
