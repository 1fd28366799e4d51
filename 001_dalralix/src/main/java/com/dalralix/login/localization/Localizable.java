package com.dalralix.login.localization;

/**
 * A component whose texts are looked up by key; it sets them again when the language changes.
 */
public interface Localizable {

    void localize();
}
