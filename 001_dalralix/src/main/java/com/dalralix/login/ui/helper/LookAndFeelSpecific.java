package com.dalralix.login.ui.helper;

/**
 * Marks components whose look depends on the platform's look and feel.
 */
public interface LookAndFeelSpecific {

    /**
     * True on macOS, where some UI defaults are read under other keys.
     */
    boolean MACOS = PlatformSpecific.MACOSX;
}
