package com.dalralix.login.controller;

import java.util.Locale;

/**
 * The languages the login dialog offers. The dialog's language list shows each by its own name
 * in its own language.
 */
public enum Language {

    ENGLISH(Locale.ENGLISH),
    CHINESE(Locale.CHINESE),
    JAPANESE(Locale.JAPANESE),
    KOREAN(Locale.KOREAN),
    GEORGIAN(new Locale("ka")),
    ARABIC(new Locale("ar")),
    PERSIAN(new Locale("fa"));

    private final Locale locale;

    private Language(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return locale.getDisplayLanguage(locale);
    }
}
