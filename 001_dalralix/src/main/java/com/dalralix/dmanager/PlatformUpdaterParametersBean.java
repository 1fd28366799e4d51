package com.dalralix.dmanager;

/**
 * The main JNLP URL to check and the platform version that runs now.
 */
public class PlatformUpdaterParametersBean {

    private final String jnlpUrl;
    private final String currentPlatformVersion;

    public PlatformUpdaterParametersBean(String jnlpUrl, String currentPlatformVersion) {
        this.jnlpUrl = jnlpUrl;
        this.currentPlatformVersion = currentPlatformVersion;
    }

    public String getJnlpUrl() {
        return jnlpUrl;
    }

    public String getCurrentPlatformVersion() {
        return currentPlatformVersion;
    }
}
