/*
 * Decides, just before a captcha is fetched, whether fetching may go ahead, and first makes sure
 * the platform is initialized. If the helper reports the platform already initialized, the answer
 * is true at once. Otherwise it starts asynchronous initialization and blocks the calling thread
 * on a WaitHelper. It stays blocked until the notifier's done or failed callback records the
 * outcome in an AtomicBoolean and wakes it. If initialization fails or anything is thrown, the
 * dialog is re-enabled, the cursor is reset, the captcha is hidden and false is returned.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.utils.PlatformInitializationHelper;
import com.dalralix.launcher.utils.WaitHelper;
import com.dalralix.login.controller.ICaptchaLifeCycleListener;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.PlatformEnvironment;

import java.awt.Cursor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaptchaLifeCycleListener implements ICaptchaLifeCycleListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CaptchaLifeCycleListener.class);

    private ILoginDialogController loginDialogController;

    public CaptchaLifeCycleListener(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    /* (non-Javadoc)
     * @see com.dalralix.login.controller.ICaptchaLifeCycleListener#beforeCaptchaObtaining()
     */
    public boolean beforeCaptchaObtaining() {

        try {

            final LoginDialogBean loginDialogBean = this.loginDialogController.getLoginDialogBean();
            final PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
            IPlatformAuthorizationController platformAuthorizationController = this.loginDialogController.getPlatformAuthorizationController();

            boolean initialized = PlatformInitializationHelper.isPlatformInitialized(platformAuthorizationController, platformEnvironment);
            if (initialized) {
                return true;
            }

            // This starts as true, and only failed() sets it to false.
            final AtomicBoolean obtainCaptcha = new AtomicBoolean(true);
            final WaitHelper waitHelper = new WaitHelper();

            // The anonymous notifier captures the flag and the wait helper, which carry the result
            // from whichever thread runs the callbacks back to this waiting method.
            PlatformInitializer.initializeAsynch(platformEnvironment, this.loginDialogController, new IPlatformInitializerNotifier() {

                public void started() {

                    // While initialization runs, every dialog component is disabled and the
                    // indeterminate progress bar shows a wait state with an empty caption.
                    CaptchaLifeCycleListener.this.loginDialogController.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);
                    CaptchaLifeCycleListener.this.loginDialogController.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    CaptchaLifeCycleListener.this.loginDialogController.setProgressBarCaption("");
                    CaptchaLifeCycleListener.this.loginDialogController.setProgressBarIndeterminate(true);

                }

                // The dialog is restored to a usable state and the captcha is hidden before the
                // waiter is woken.
                public void failed() {

                    CaptchaLifeCycleListener.this.loginDialogController.setDefaultCursor();
                    CaptchaLifeCycleListener.this.loginDialogController.setProgressBarIndeterminate(false);
                    CaptchaLifeCycleListener.this.loginDialogController.setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
                    CaptchaLifeCycleListener.this.loginDialogController.hideCaptcha();
                    obtainCaptcha.set(false);
                    waitHelper.doNotify();

                }

                public void done() {

                    // Success is fixed at true, so reaching done() always allows captcha fetching.
                    boolean success = true;

                    obtainCaptcha.set(success);

                    waitHelper.doNotify();

                }

            });

            // The method blocks here until doNotify is called from done() or failed().
            waitHelper.doWait();

            return obtainCaptcha.get();

        } catch (Throwable e) {

            // Throwable is caught, so errors as well as exceptions end in the same
            // reset-and-refuse path.
            LOGGER.error(e.getMessage(), e);
            this.loginDialogController.setDefaultCursor();
            this.loginDialogController.setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
            this.loginDialogController.hideCaptcha();

            return false;
        }

    }

}
