package com.dalralix.login.util;

import com.dalralix.login.controller.Language;

/**
 * The links to open a demo or a live account. The URLs are the JNLP properties that the launcher
 * copied into system properties (or restored from its cache): {@code jnlp.register.new.demo.url},
 * the registration forms for other languages ({@code jnlp.localize.reg.form.url},
 * {@code jnlp.japanese.reg.form.url}) and {@code jnlp.open.live.url}.
 */
public class RegisterDemoUrlProvider {

    private static final String REGISTER_NEW_DEMO_URL = "jnlp.register.new.demo.url";
    private static final String LOCALIZE_REG_FORM_URL = "jnlp.localize.reg.form.url";
    private static final String JAPANESE_REG_FORM_URL = "jnlp.japanese.reg.form.url";
    private static final String OPEN_LIVE_URL = "jnlp.open.live.url";

    /**
     * The demo link is shown only when a demo registration URL is given.
     */
    public boolean isShowRegisterDemoUrl() {
        return getProperty(REGISTER_NEW_DEMO_URL) != null;
    }

    /**
     * The demo registration form in the language: the Japanese form for Japanese, the localized
     * form for the other languages but English, each when given; else the demo registration URL.
     */
    public String getUrl(Language language) {
        String url = null;
        if (language == Language.JAPANESE) {
            url = getProperty(JAPANESE_REG_FORM_URL);
        } else if (language != null && language != Language.ENGLISH) {
            url = getProperty(LOCALIZE_REG_FORM_URL);
        }
        return url != null ? url : getProperty(REGISTER_NEW_DEMO_URL);
    }

    /**
     * The one live account URL serves every language; null when none is given.
     */
    public String getOpenLiveUrl(Language language) {
        return getProperty(OPEN_LIVE_URL);
    }

    public boolean isOpenLiveUrlPresent() {
        return getProperty(OPEN_LIVE_URL) != null;
    }

    /**
     * The trimmed value, null when absent or blank.
     */
    private static String getProperty(String name) {
        String value = System.getProperty(name);
        return value == null || value.isBlank() ? null : value.trim();
    }
}
