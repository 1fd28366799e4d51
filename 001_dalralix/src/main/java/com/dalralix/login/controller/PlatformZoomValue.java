package com.dalralix.login.controller;

/**
 * The zoom levels of the user interface, in percent of the standard size.
 */
public enum PlatformZoomValue {

    x85,
    x100,
    x110,
    x125,
    x150;

    @Override
    public String toString() {
        return name().substring(1) + "%";
    }
}
