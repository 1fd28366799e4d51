package com.dalralix.login.ui.helper;

import com.dalralix.login.controller.ICaptchaLifeCycleListener;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogController;

import java.awt.image.BufferedImage;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches one captcha for the login dialog. The dialog is told that fetching starts, then a
 * background thread lets the life-cycle listener prepare the platform, asks the platform's
 * authorization controller for the captcha and hands it to the dialog, so the event dispatch
 * thread never waits for the platform.
 */
public class CaptchaObtainer {

    private static final Logger LOGGER = LoggerFactory.getLogger(CaptchaObtainer.class);

    private final IPlatformAuthorizationController platformAuthorizationController;
    private final LoginDialogController loginDialogController;
    private final ICaptchaLifeCycleListener captchaLifeCycleListener;

    /**
     * @param platformAuthorizationController may be null while the platform is not initialized;
     *        the dialog's controller is then asked for it once the listener has prepared the
     *        platform
     * @param captchaLifeCycleListener may be null, in which case the captcha is fetched at once
     */
    public CaptchaObtainer(IPlatformAuthorizationController platformAuthorizationController,
            LoginDialogController loginDialogController, ICaptchaLifeCycleListener captchaLifeCycleListener) {
        this.platformAuthorizationController = platformAuthorizationController;
        this.loginDialogController = loginDialogController;
        this.captchaLifeCycleListener = captchaLifeCycleListener;
    }

    /**
     * Returns at once. The dialog gets captchaObtainingBefore first, then either setCaptcha and
     * captchaObtainingAfter, or captchaObtainingFailed when the listener refuses, the platform gives
     * no captcha or fetching throws.
     */
    public void obtain() {
        loginDialogController.captchaObtainingBefore();
        Thread thread = new Thread(this::obtainAndDeliver, "CaptchaObtainer");
        thread.setDaemon(true);
        thread.start();
    }

    private void obtainAndDeliver() {
        try {
            if (captchaLifeCycleListener != null && !captchaLifeCycleListener.beforeCaptchaObtaining()) {
                LOGGER.warn("Captcha obtaining refused by the life-cycle listener");
                loginDialogController.captchaObtainingFailed();
                return;
            }
            IPlatformAuthorizationController controller = platformAuthorizationController != null
                    ? platformAuthorizationController
                    : loginDialogController.getPlatformAuthorizationController();
            Map<String, BufferedImage> captcha = controller.getCaptcha();
            if (captcha == null || captcha.isEmpty()) {
                LOGGER.error("The platform returned no captcha");
                loginDialogController.captchaObtainingFailed();
                return;
            }
            loginDialogController.setCaptcha(captcha);
            loginDialogController.captchaObtainingAfter();
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
            loginDialogController.captchaObtainingFailed();
        }
    }
}
