package com.dalralix.dmanager.jnlp;

import com.dalralix.dmanager.util.JForexStandAloneException;

import java.util.Map;

/**
 * A platform's JNLP: the main JNLP (version, environment, update properties, the libs JNLP's URL)
 * and the libs JNLP (the jars). A snapshot lists its jars in the main JNLP and has no libs JNLP.
 */
public interface IJNLPDocument {

    void loadMainJnlp() throws Exception;

    void loadLibsJnlp() throws Exception;

    /**
     * Throws when the loaded JNLP lacks what an update needs.
     */
    void validate() throws JForexStandAloneException;

    String getMainJnlpUrl();

    String getLibsJnlpUrl();

    void setLibsJnlpUrl(String libsJnlpUrl);

    /**
     * The environment's main JNLP file name, e.g. "jforex-demo.jnlp".
     */
    String getJnlpFileName() throws JForexStandAloneException;

    /**
     * The last segment of the libs JNLP's URL.
     */
    String getLibsJnlpFileName();

    String getPlatformVersion();

    String getPlatformEnvironmentInLowerCase() throws JForexStandAloneException;

    String getPlatformEnvironmentInUpperCase() throws JForexStandAloneException;

    boolean isSnapshot();

    boolean isCompareFileSizeWithRemoteOne();

    boolean isMD5Validation();

    boolean isPlatformUpdateOnStartup();

    /**
     * The jars by file name, each with its URL.
     */
    Map<String, String> getUrlsOfJars();
}
