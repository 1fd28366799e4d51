package com.dalralix.launcher.ui;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The red Cancel button while a login runs: disables itself and asks the platform to abort the
 * authorization. The platform then returns the dialog to its ready state.
 */
public class CancelAuthorizationListener implements ActionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CancelAuthorizationListener.class);

    private ILoginDialogController loginDialogController;

    public CancelAuthorizationListener(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    public void actionPerformed(ActionEvent e) {
        final IPlatformAuthorizationController platformAuthorizationController = this.loginDialogController.getPlatformAuthorizationController();
        // Without a platform there is no authorization to cancel, so the dialog is ready at once.
        if (platformAuthorizationController == null) {
            this.loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
            return;
        }

        this.loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_CANCEL_DISABLE);

        // The platform may block while it aborts, so it is not called on the event thread.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    platformAuthorizationController.cancel();
                } catch (Throwable ex) {
                    LOGGER.error(ex.getMessage(), ex);
                    loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                }
            }
        };
        new Thread(r).start();
    }

}
