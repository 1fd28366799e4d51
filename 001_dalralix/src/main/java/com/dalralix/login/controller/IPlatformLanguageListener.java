package com.dalralix.login.controller;

/**
 * Told when the user selects another language in the dialog.
 */
public interface IPlatformLanguageListener {

    void languageSelected(Language language);
}
