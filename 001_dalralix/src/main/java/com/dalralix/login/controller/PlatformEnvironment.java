package com.dalralix.login.controller;

/**
 * The platform environments the dialog offers. The release and the beta platform of one kind
 * (DEMO and DEMO_3, LIVE and LIVE_3) are separate environments; {@link #getEnvironment()} is the
 * name the settings and the JNLP URL properties use. Each constant also carries what the launcher
 * learned about its platform: the JNLP URL, the installed and the installation version and the
 * results of the last update.
 */
public enum PlatformEnvironment {

    DEMO("DEMO"),
    DEMO_3("DEMO_3"),
    LIVE("LIVE"),
    LIVE_3("LIVE_3"),
    PREDEMO("PREDEMO"),
    TEST("TEST"),
    UNDEFINED("UNDEFINED");

    private final String environment;

    private volatile String jnlpUrl;
    private volatile String platformVersion;
    private volatile String installationVersion;
    private volatile boolean platformExists;
    private volatile boolean platformUpdateFailed;
    private volatile boolean platformVersionVerifyFailed;
    private volatile boolean platformUpdateRefusedDueMultipleInstances;
    private volatile boolean failurePlatformResources;

    private PlatformEnvironment(String environment) {
        this.environment = environment;
    }

    /**
     * Matches {@link #getEnvironment()} ignoring case and surrounding blanks.
     *
     * @throws IllegalArgumentException for null or any other value
     */
    public static PlatformEnvironment fromValue(String value) {
        if (value != null) {
            String trimmedValue = value.trim();
            for (PlatformEnvironment platformEnvironment : values()) {
                if (platformEnvironment.environment.equalsIgnoreCase(trimmedValue)) {
                    return platformEnvironment;
                }
            }
        }
        throw new IllegalArgumentException("Unknown platform environment: " + value);
    }

    /**
     * The environment's name as the settings and the JNLP URL properties key it, e.g. "DEMO_3".
     */
    public String getEnvironment() {
        return environment;
    }

    public String getJnlpUrl() {
        return jnlpUrl;
    }

    public void setJnlpUrl(String jnlpUrl) {
        this.jnlpUrl = jnlpUrl;
    }

    /**
     * The version of the platform installed for this environment, null while unknown.
     */
    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setInstallationVersion(String installationVersion) {
        this.installationVersion = installationVersion;
    }

    /**
     * The version the dialog shows: the platform's version once known, else the launcher's
     * installation version.
     */
    public String getVersion() {
        String version = platformVersion;
        if (version == null || version.isEmpty()) {
            version = installationVersion;
        }
        return version;
    }

    public boolean isPlatformExists() {
        return platformExists;
    }

    public void setPlatformExists(boolean platformExists) {
        this.platformExists = platformExists;
    }

    public boolean isPlatformUpdateFailed() {
        return platformUpdateFailed;
    }

    public void setPlatformUpdateFailed(boolean platformUpdateFailed) {
        this.platformUpdateFailed = platformUpdateFailed;
    }

    public boolean isPlatformVersionVerifyFailed() {
        return platformVersionVerifyFailed;
    }

    public void setPlatformVersionVerifyFailed(boolean platformVersionVerifyFailed) {
        this.platformVersionVerifyFailed = platformVersionVerifyFailed;
    }

    public boolean isPlatformUpdateRefusedDueMultipleInstances() {
        return platformUpdateRefusedDueMultipleInstances;
    }

    public void setPlatformUpdateRefusedDueMultipleInstances(boolean platformUpdateRefusedDueMultipleInstances) {
        this.platformUpdateRefusedDueMultipleInstances = platformUpdateRefusedDueMultipleInstances;
    }

    /**
     * True when the installed platform's resources are broken, so it has to be installed again.
     */
    public boolean isFailurePlatformResources() {
        return failurePlatformResources;
    }

    public void setFailurePlatformResources(boolean failurePlatformResources) {
        this.failurePlatformResources = failurePlatformResources;
    }

    /**
     * A platform must be updated before a login when none is installed or its resources are
     * broken. An installed platform whose last update failed can still be started.
     */
    public boolean platformMustBeUpdated() {
        return !platformExists || failurePlatformResources;
    }
}
