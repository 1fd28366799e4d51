package com.dalralix.login.controller;

import java.awt.Window;
import java.util.Locale;

/**
 * What the platform needs to show a help (wiki) page in a dialog: the page's address, its
 * language, the owner window, whether the dialog is modal and the zoom ratio to match.
 */
public class WikiParametersBean {

    private String baseUrl;
    private String partOfUrl;
    private Locale language;
    private Window component;
    private boolean modal;
    private float ratio = 1f;

    public WikiParametersBean withBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public WikiParametersBean withPartOfUrl(String partOfUrl) {
        this.partOfUrl = partOfUrl;
        return this;
    }

    public WikiParametersBean withLanguage(Locale language) {
        this.language = language;
        return this;
    }

    public WikiParametersBean withComponent(Window component) {
        this.component = component;
        return this;
    }

    public WikiParametersBean withModal(boolean modal) {
        this.modal = modal;
        return this;
    }

    public WikiParametersBean withRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPartOfUrl() {
        return partOfUrl;
    }

    public Locale getLanguage() {
        return language;
    }

    public Window getComponent() {
        return component;
    }

    public boolean isModal() {
        return modal;
    }

    public float getRatio() {
        return ratio;
    }
}
