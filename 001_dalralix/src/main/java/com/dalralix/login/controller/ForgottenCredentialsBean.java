package com.dalralix.login.controller;

/**
 * Asks the dialog to open the page where a user recovers a forgotten credential.
 */
public class ForgottenCredentialsBean {

    /**
     * The credential the user forgot.
     */
    public enum ForgottenCredential {
        PASSWORD,
        PIN;
    }

    private final ForgottenCredential forgottenCredential;

    public ForgottenCredentialsBean(ForgottenCredential forgottenCredential) {
        this.forgottenCredential = forgottenCredential;
    }

    public ForgottenCredential getForgottenCredential() {
        return forgottenCredential;
    }
}
