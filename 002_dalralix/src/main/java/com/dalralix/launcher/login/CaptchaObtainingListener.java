/*
 * Acts as the captcha life-cycle hook that makes sure the platform for the dialog's selected
 * environment is loaded before a captcha is fetched. If the load checker already reports it
 * loaded, the method answers at once. Otherwise it starts a platform launch and blocks on a
 * CompletionWaiter until the launch callback reports success or failure, passing the outcome back
 * through an AtomicBoolean. The callbacks also drive the dialog: they disable it under a wait
 * cursor and an indeterminate progress bar while launching, and restore it and hide the captcha on
 * failure or on any thrown error.
 */
package com.dalralix.launcher.login;

import com.dalralix.launcher.util.CompletionWaiter;
import com.dalralix.launcher.util.PlatformLoadChecker;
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

public class CaptchaObtainingListener implements ICaptchaLifeCycleListener {
    final private static Logger logger = LoggerFactory.getLogger(CaptchaObtainingListener.class);
    /**
     * Dialog controller that supplies the bean, the authorization controller and all the UI
     * setters used by every branch below.
     */
    private ILoginDialogController controller;
    
    public CaptchaObtainingListener(ILoginDialogController controller) {        
        this.controller = controller;
    }
    
    @Override
    // Makes sure the platform for the selected environment is loaded before the captcha is obtained. In case of success returns true
    public boolean beforeCaptchaObtaining() {
        try {    
            final LoginDialogBean loginDialogBean = controller.getLoginDialogBean();
            final PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
            final IPlatformAuthorizationController platformAuthorizationController = controller.getPlatformAuthorizationController();
            final boolean environmentLoaded = PlatformLoadChecker.isLoaded(platformAuthorizationController, platformEnvironment);
            if(environmentLoaded) {
                return true;
            } else {
                    // Holds the callback's verdict for the waiting code below; it starts as true
                    // and only onLaunchFailed sets it to false.
                    final AtomicBoolean result = new AtomicBoolean(true);
                    final CompletionWaiter waiter = new CompletionWaiter();                    
                    PlatformLauncher.launchPlatform(platformEnvironment, controller, new PlatformLaunchCallback() {
                        @Override
                        public final void onLaunched() {
                            result.set(true);
                            waiter.complete();
                        }
                        
                        @Override
                        public final void onLaunchStarted() {
                                controller.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);
                                controller.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                controller.setProgressBarCaption("");
                                controller.setProgressBarIndeterminate(true);                            
                        }
                        
                        @Override
                        public final void onLaunchFailed() {
                                // Undoes what onLaunchStarted set and hides the captcha before it
                                // reports failure and releases the waiter.
                                controller.setDefaultCursor();
                                controller.setProgressBarIndeterminate(false);
                                controller.setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
                                controller.hideCaptcha();
                                result.set(false);                                              
                                waiter.complete();
                        }
                    });
                    // Blocks until onLaunched or onLaunchFailed calls complete(); onLaunchStarted
                    // never releases it.
                    waiter.waitForCompletion();                    
                    return result.get();                             
            }
        } catch (Throwable th) {
            // Any error in the check or the launch is logged and treated as a failure, with the
            // dialog re-enabled and the captcha hidden as in onLaunchFailed.
            logger.error(th.getMessage(), th);
            controller.setDefaultCursor();
            controller.setEnabled(true, LoginDialogComponents.ALL_COMPONENTS);
            controller.hideCaptcha();
            return  false;
        }        
    }
}
