package com.dalralix.login.controller;

/**
 * Told before the dialog obtains a captcha.
 */
public interface ICaptchaLifeCycleListener {

    /**
     * @return true if the captcha may be obtained now
     */
    boolean beforeCaptchaObtaining();
}
