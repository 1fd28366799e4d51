package com.dalralix.login.ui.helper;

import java.util.Locale;

/**
 * Flags for the operating system this JVM runs on, read once from {@code os.name}.
 */
public class PlatformSpecific {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static final boolean WINDOWS = OS_NAME.startsWith("windows");
    public static final boolean MACOSX = OS_NAME.startsWith("mac");
    public static final boolean LINUX = OS_NAME.startsWith("linux");

    private PlatformSpecific() {
    }
}
