package com.dalralix.dmanager.util;

/**
 * Creates the paths provider of this installation; each call reads the install4j.appDir system
 * property again.
 */
public class StandAlonePathsFactory {

    public static IStandAlonePathsProvider createStandAlonePathsProvider() {
        return new StandAlonePathsProvider();
    }
}
