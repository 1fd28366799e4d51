package com.dalralix.login.controller;

/**
 * The mode the platform starts in, chosen in the dialog's footer.
 */
public enum PlatformMode {

    JFOREX,
    CLASSIC;
}
