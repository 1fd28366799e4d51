package com.dalralix.login.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * The login dialog's state: what the user entered or chose (login name, password, PIN code,
 * environment, language, mode) and the settings the dialog keeps between starts (remember-me,
 * auto-login, proxy, theme, zoom, heap size).
 * <p>
 * The password is either a real one or the placeholder ("fictive") password that stands for a
 * remembered user; {@link #isFictivePassword()} tells which of the two was set last.
 */
public class LoginDialogBean {

    private String loginName;
    private String password;
    private String fictivePassword;
    private boolean fictivePasswordUsed;
    private boolean pinSelected;
    private String secureCode;
    private String captchaId;

    private PlatformEnvironment platformEnvironment = PlatformEnvironment.DEMO;
    private String platformVersion;
    private boolean betaPlatformVersionSelected;
    private PlatformMode platformMode;
    private Language platformLanguage = Language.ENGLISH;
    private List<Language> platformLanguages = new ArrayList<Language>();
    private Integer wlPartnerId;

    private boolean rememberMe;
    private boolean autologin;
    private boolean autoLoginIgnore;
    private boolean forceAutologin;

    private boolean systemProxyDetecting = true;
    private String proxyHost;
    private Integer proxyPort;
    private boolean proxyUserCredentialsUsed;
    private String proxyUserName;
    private String proxyPassword;

    private PlatformThemeValue platformThemeValue = PlatformThemeValue.DARK_GREEN_THEME;
    private PlatformZoomValue platformZoomValue = PlatformZoomValue.x100;
    private String maxHeapSize;
    private boolean useSystemMaxHeapSize = true;
    private boolean showJavaHeapSize;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Sets a real password; the bean no longer holds a placeholder password.
     */
    public void setPassword(String password) {
        this.password = password;
        this.fictivePasswordUsed = false;
    }

    public String getFictivePassword() {
        return fictivePassword;
    }

    /**
     * Sets the placeholder password of a remembered user; a non-empty one makes
     * {@link #isFictivePassword()} true until a real password is set.
     */
    public void setFictivePassword(String fictivePassword) {
        this.fictivePassword = fictivePassword;
        this.fictivePasswordUsed = fictivePassword != null && !fictivePassword.isEmpty();
    }

    public boolean isFictivePassword() {
        return fictivePasswordUsed;
    }

    public boolean isPinSelected() {
        return pinSelected;
    }

    public void setPinSelected(boolean pinSelected) {
        this.pinSelected = pinSelected;
    }

    /**
     * The code the user read from the captcha (the PIN code).
     */
    public String getSecureCode() {
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    /**
     * The id of the captcha the secure code answers.
     */
    public String getCaptchaId() {
        return captchaId;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public PlatformEnvironment getPlatformEnvironment() {
        return platformEnvironment;
    }

    public void setPlatformEnvironment(PlatformEnvironment platformEnvironment) {
        this.platformEnvironment = platformEnvironment;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    /**
     * True when the beta platform (DEMO_3, LIVE_3) is chosen instead of the release one.
     */
    public boolean isBetaPlatformVersionSelected() {
        return betaPlatformVersionSelected;
    }

    public void setBetaPlatformVersionSelected(boolean betaPlatformVersionSelected) {
        this.betaPlatformVersionSelected = betaPlatformVersionSelected;
    }

    public PlatformMode getPlatformMode() {
        return platformMode;
    }

    public void setPlatformMode(PlatformMode platformMode) {
        this.platformMode = platformMode;
    }

    public Language getPlatformLanguage() {
        return platformLanguage;
    }

    public void setPlatformLanguage(Language platformLanguage) {
        this.platformLanguage = platformLanguage;
    }

    /**
     * The languages the dialog offers.
     */
    public List<Language> getPlatformLanguages() {
        return platformLanguages;
    }

    public void setPlatformLanguages(List<Language> platformLanguages) {
        this.platformLanguages = platformLanguages;
    }

    /**
     * The partner id the platform parameters give, null when there is none.
     */
    public Integer getWlPartnerId() {
        return wlPartnerId;
    }

    public void setWlPartnerId(Integer wlPartnerId) {
        this.wlPartnerId = wlPartnerId;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public boolean isAutologin() {
        return autologin;
    }

    public void setAutologin(boolean autologin) {
        this.autologin = autologin;
    }

    /**
     * True when the next start must not log in automatically (e.g. after the user logged out).
     */
    public boolean isAutoLoginIgnore() {
        return autoLoginIgnore;
    }

    public void setAutoLoginIgnore(boolean autoLoginIgnore) {
        this.autoLoginIgnore = autoLoginIgnore;
    }

    /**
     * True when the next start must log in automatically by the remember-me token.
     */
    public boolean isForceAutologin() {
        return forceAutologin;
    }

    public void setForceAutologin(boolean forceAutologin) {
        this.forceAutologin = forceAutologin;
    }

    /**
     * True when the system's proxy settings are used instead of the host and port given here.
     */
    public boolean isSystemProxyDetecting() {
        return systemProxyDetecting;
    }

    public void setSystemProxyDetecting(boolean systemProxyDetecting) {
        this.systemProxyDetecting = systemProxyDetecting;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    /**
     * The port as text, the empty string when none is set.
     */
    public String getProxyPortAsString() {
        return proxyPort == null ? "" : proxyPort.toString();
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * True when both a proxy host and a port are set.
     */
    public boolean isProxyHostSettingsExist() {
        return proxyHost != null && !proxyHost.trim().isEmpty() && proxyPort != null;
    }

    /**
     * True when the proxy needs a user name and password.
     */
    public boolean isProxyUserCredentialsUsed() {
        return proxyUserCredentialsUsed;
    }

    public void setProxyUserCredentialsUsed(boolean proxyUserCredentialsUsed) {
        this.proxyUserCredentialsUsed = proxyUserCredentialsUsed;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * True when both a proxy user name and a password are set.
     */
    public boolean isProxyCredentialsSettingsExist() {
        return proxyUserName != null && !proxyUserName.trim().isEmpty() && proxyPassword != null && !proxyPassword.isEmpty();
    }

    public PlatformThemeValue getPlatformThemeValue() {
        return platformThemeValue;
    }

    public void setPlatformThemeValue(PlatformThemeValue platformThemeValue) {
        this.platformThemeValue = platformThemeValue;
    }

    public PlatformZoomValue getPlatformZoomValue() {
        return platformZoomValue;
    }

    public void setPlatformZoomValue(PlatformZoomValue platformZoomValue) {
        this.platformZoomValue = platformZoomValue;
    }

    /**
     * The maximum heap size the platform starts with, as its JVM option, e.g. "-Xmx1024m".
     */
    public String getMaxHeapSize() {
        return maxHeapSize;
    }

    public void setMaxHeapSize(String maxHeapSize) {
        this.maxHeapSize = maxHeapSize;
    }

    /**
     * True when the platform starts with the system's default maximum heap size.
     */
    public boolean isUseSystemMaxHeapSize() {
        return useSystemMaxHeapSize;
    }

    public void setUseSystemMaxHeapSize(boolean useSystemMaxHeapSize) {
        this.useSystemMaxHeapSize = useSystemMaxHeapSize;
    }

    public boolean isShowJavaHeapSize() {
        return showJavaHeapSize;
    }

    public void setShowJavaHeapSize(boolean showJavaHeapSize) {
        this.showJavaHeapSize = showJavaHeapSize;
    }
}
