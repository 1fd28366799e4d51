package com.dalralix.login.ui.helper;

/**
 * What the UI knows about the machine it runs on.
 */
public class UIContext {

    /**
     * Operating system families the UI tells apart.
     */
    public enum OperatingSystemType {
        WINDOWS, MACOSX, LINUX, OTHER
    }

    private UIContext() {
    }

    public static OperatingSystemType getOperatingSystemType() {
        if (PlatformSpecific.WINDOWS) {
            return OperatingSystemType.WINDOWS;
        } else if (PlatformSpecific.MACOSX) {
            return OperatingSystemType.MACOSX;
        } else if (PlatformSpecific.LINUX) {
            return OperatingSystemType.LINUX;
        }
        return OperatingSystemType.OTHER;
    }
}
