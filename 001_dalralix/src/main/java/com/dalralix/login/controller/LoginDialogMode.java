package com.dalralix.login.controller;

/**
 * How the login dialog was started: by the stand-alone launcher or by web start. A stand-alone
 * dialog may offer the release and the beta platform of the demo or of the live kind; whoever
 * builds the dialog sets that from the environments it has URLs for.
 */
public enum LoginDialogMode {

    STAND_ALONE,
    WEB_START;

    private volatile boolean demoAndDemoBeta;
    private volatile boolean liveAndLiveBeta;

    /**
     * True when both DEMO and DEMO_3 are offered, so the dialog lets the user choose the version.
     */
    public boolean isDemoAndDemoBeta() {
        return demoAndDemoBeta;
    }

    public void setDemoAndDemoBeta(boolean demoAndDemoBeta) {
        this.demoAndDemoBeta = demoAndDemoBeta;
    }

    /**
     * True when both LIVE and LIVE_3 are offered, so the dialog lets the user choose the version.
     */
    public boolean isLiveAndLiveBeta() {
        return liveAndLiveBeta;
    }

    public void setLiveAndLiveBeta(boolean liveAndLiveBeta) {
        this.liveAndLiveBeta = liveAndLiveBeta;
    }
}
