/*
 * Holds what JNLPDownloader reads from a main JNLP and its libs JNLP: the load methods hand this
 * object to the downloader, which fills it in through the setters, and validate then checks the
 * result before the getters drive an update. The environment getters throw rather than return null
 * when jnlp.client.mode was never set, and they trim the value and change its case with
 * Locale.ENGLISH, so names built from it do not depend on the default locale.
 */
package com.dalralix.dmanager.jnlp;

import com.dalralix.dmanager.util.FileUtils;
import com.dalralix.dmanager.util.JForexStandAloneException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The JNLP document that {@link JNLPDownloader} fills in. Flags read from the JNLP are kept as text;
 * only "true" (in any case) turns one on.
 */
public class JNLPDocument implements IJNLPDocument {

    /**
     * Fixed at construction; every error message names it.
     */
    private final String mainJnlpUrl;
    private final JNLPDownloader jnlpDownloader;

    /**
     * Stays null until setLibsJnlpUrl is called, so getLibsJnlpFileName needs it set first.
     */
    private String libsJnlpUrl;
    private String platformVersion;
    /**
     * Stays null when no libs JNLP was read, which makes validate skip the version comparison.
     */
    private String platformLibsVersion;
    private String platformEnvironment;
    private boolean snapshot;
    private boolean packEnabled;
    private String compareFileSizeWithRemoteOne;
    private String platformUpdateOnStartup;
    private String md5Validation;
    /**
     * Starts empty so that validate reports the missing jars instead of failing on null;
     * setUrlsOfJar stores the given map itself, and getUrlsOfJars hands out that same map.
     */
    private Map<String, String> urlsOfJars = new HashMap<>();

    public JNLPDocument(String mainJnlpUrl, JNLPDownloader jnlpDownloader) {
        this.mainJnlpUrl = mainJnlpUrl;
        this.jnlpDownloader = jnlpDownloader;
    }

    @Override
    public void loadMainJnlp() throws Exception {
        // The downloader writes its results back into this object through the setters.
        jnlpDownloader.loadMainJnlp(this);
    }

    @Override
    public void loadLibsJnlp() throws Exception {
        jnlpDownloader.loadLibsJnlp(this);
    }

    /**
     * Needs the version, the environment and at least one jar; the libs JNLP of a release must name
     * the same version as the main JNLP.
     */
    @Override
    public void validate() throws JForexStandAloneException {
        // The checks run in order (version, environment, jars, then the version match), and the
        // first one that fails throws.
        if (platformVersion == null || platformVersion.isBlank()) {
            throw new JForexStandAloneException("The platform version is absent in " + mainJnlpUrl);
        }
        if (platformEnvironment == null || platformEnvironment.isBlank()) {
            throw new JForexStandAloneException("The property jnlp.client.mode is absent in " + mainJnlpUrl);
        }
        if (urlsOfJars.isEmpty()) {
            throw new JForexStandAloneException("No jars are listed for " + mainJnlpUrl);
        }
        // Both sides are trimmed, so a libs version " 1.2.3 " matches "1.2.3", while "1.2.4"
        // throws; a snapshot skips this check.
        if (!snapshot && platformLibsVersion != null && !platformLibsVersion.trim().equals(platformVersion.trim())) {
            throw new JForexStandAloneException("The version of " + libsJnlpUrl + " (" + platformLibsVersion
                    + ") differs from the platform version " + platformVersion);
        }
    }

    @Override
    public String getMainJnlpUrl() {
        return mainJnlpUrl;
    }

    @Override
    public String getLibsJnlpUrl() {
        return libsJnlpUrl;
    }

    @Override
    public void setLibsJnlpUrl(String libsJnlpUrl) {
        this.libsJnlpUrl = libsJnlpUrl;
    }

    @Override
    public String getJnlpFileName() throws JForexStandAloneException {
        // An environment " DEMO " is trimmed and lowered to "demo", which gives
        // "jforex-demo.jnlp".
        return FileUtils.getJnlpFileName(getPlatformEnvironmentInLowerCase());
    }

    @Override
    public String getLibsJnlpFileName() {
        // "dir/libs-1.jnlp" gives "libs-1.jnlp"; a URL without '/' comes back whole, since
        // lastIndexOf returns -1 and the substring starts at 0.
        return libsJnlpUrl.substring(libsJnlpUrl.lastIndexOf('/') + 1);
    }

    @Override
    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setPlatformLibsVersion(String platformLibsVersion) {
        this.platformLibsVersion = platformLibsVersion;
    }

    @Override
    public String getPlatformEnvironmentInLowerCase() throws JForexStandAloneException {
        // Locale.ENGLISH keeps the case mapping the same whatever the JVM's default locale is.
        return getPlatformEnvironment().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public String getPlatformEnvironmentInUpperCase() throws JForexStandAloneException {
        return getPlatformEnvironment().toUpperCase(Locale.ENGLISH);
    }

    private String getPlatformEnvironment() throws JForexStandAloneException {
        if (platformEnvironment == null || platformEnvironment.isBlank()) {
            throw new JForexStandAloneException("The property jnlp.client.mode is absent in " + mainJnlpUrl);
        }
        // Trimmed so that whitespace around the value in the JNLP never reaches file or folder
        // names.
        return platformEnvironment.trim();
    }

    public void setPlatformEnvironment(String platformEnvironment) {
        this.platformEnvironment = platformEnvironment;
    }

    @Override
    public boolean isSnapshot() {
        return snapshot;
    }

    public void setSnapshot(boolean snapshot) {
        this.snapshot = snapshot;
    }

    public void setPackEnabled(boolean packEnabled) {
        this.packEnabled = packEnabled;
    }

    @Override
    public boolean isCompareFileSizeWithRemoteOne() {
        return isTrue(compareFileSizeWithRemoteOne);
    }

    public void setCompareFileSizeWithRemoteOne(String compareFileSizeWithRemoteOne) {
        this.compareFileSizeWithRemoteOne = compareFileSizeWithRemoteOne;
    }

    @Override
    public boolean isMD5Validation() {
        return isTrue(md5Validation);
    }

    public void setMD5Validation(String md5Validation) {
        this.md5Validation = md5Validation;
    }

    @Override
    public boolean isPlatformUpdateOnStartup() {
        return isTrue(platformUpdateOnStartup);
    }

    public void setPlatformUpdateOnStartup(String platformUpdateOnStartup) {
        this.platformUpdateOnStartup = platformUpdateOnStartup;
    }

    @Override
    public Map<String, String> getUrlsOfJars() {
        return urlsOfJars;
    }

    public void setUrlsOfJar(Map<String, String> urlsOfJars) {
        this.urlsOfJars = urlsOfJars;
    }

    private static boolean isTrue(String value) {
        // Null gives false, " TRUE " gives true and "yes" gives false.
        return value != null && Boolean.parseBoolean(value.trim());
    }
}
