package com.dalralix.login.controller;

/**
 * The login dialog's components that callers enable, disable or focus by name.
 */
public enum LoginDialogComponents {

    ALL_COMPONENTS,
    LOGIN_FIELD,
    PASSWORD_FIELD,
    SECURE_CODE_FIELD,
    PIN,
    REMEMBER_ME_FIELD,
    ENVIRONMENT,
    VERSION_RADIO_BUTTONS,
    LANGUAGE,
    JFOREX_MODE,
    STANDARD_MODE,
    OK_BUTTON,
    CANCEL_BUTTON,
    ADVANCED_SETTINGS_COMPONENT;
}
