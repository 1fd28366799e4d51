/*
 * Handles the Login button by validating the entered credentials against the remember-me option
 * and then connecting through the platform authorization controller. When remember-me
 * authorization is possible for the login and environment, only a login name is required.
 * Otherwise both login and password are required, and a fictive password is cleared first. A
 * failed check puts the dialog back to AUTHORIZATION_READY and stops. Connecting needs the
 * platform of the selected environment: if it is not loaded, connect runs from the launch
 * callback, otherwise at once, and in both cases the state is set to AUTHORIZATION_CANCEL_ENABLE
 * first.
 */
package com.dalralix.launcher.login;

import com.dalralix.launcher.util.PinAuthorizationHelper;
import com.dalralix.launcher.util.PlatformLoadChecker;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.PlatformEnvironment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button Login listener
 */
public final class LoginActionListener implements ActionListener {
    private ILoginDialogController controller;

    /**
     * Constructor
     *
     * @param controller component that exposes internal interfaces of login dialog window and controller
     */
    public LoginActionListener(ILoginDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        performLogin();
    }

    /**
     * Performs login action: checks the credentials, loads the platform for the selected environment
     * if needed and connects
     */
    public final void performLogin() {
        LoginDialogBean loginDialogBean = controller.getLoginDialogBean();
        PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();

        IPlatformAuthorizationController platformAuthorizationController = controller.getPlatformAuthorizationController();

        final boolean isRememberMeEnabled = PinAuthorizationHelper.isRememberMeEnabled(controller);

        final boolean isRememberMeAuthorizationPossible;

        final LoginDialogBean ldb = controller.getLoginDialogBean();
        final String login = ldb.getLoginName();

        String pass = ldb.getPassword();

        // The account service is consulted only when remember-me is enabled in the dialog;
        // otherwise remember-me authorization counts as impossible.
        if (isRememberMeEnabled) {
            final boolean result = controller.getAccountService().isRememberMeAuthorizationPossible(login, ldb.getPlatformEnvironment());
            isRememberMeAuthorizationPossible = result;
        } else {
            isRememberMeAuthorizationPossible = false;
        }

        // Without remember-me authorization a fictive password is cleared and pass is re-read from
        // the bean, so the empty check below then stops the login; for example, login "abc" with a
        // fictive password and remember-me off ends in AUTHORIZATION_READY.
        if (!isRememberMeAuthorizationPossible && ldb.isFictivePassword()) {
			controller.setPassword("");
			LoginDialogBean l = controller.getLoginDialogBean();
			pass =  l.getPassword();
        }

        boolean canLogin = true;
        if (!isRememberMeAuthorizationPossible) {
			if (login == null || pass == null || login.isEmpty() || pass.isEmpty()) {
				controller.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
				canLogin = false;
			}
		} else {
			// With remember-me authorization possible the password is not checked at all, so login
			// "abc" with an empty password still proceeds to connect.
			if (login == null || login.isEmpty()) {
				controller.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
				canLogin = false;
			}
		}

		if (!canLogin) {
			return;
		}

        final boolean environmentLoaded = PlatformLoadChecker.isLoaded(platformAuthorizationController, platformEnvironment);
        if (!environmentLoaded) {
            PlatformLauncher.launchPlatform(platformEnvironment, controller, new PlatformLaunchCallback() {
                @Override
                public final void onLaunched() {
                    // The authorization controller is fetched again after the launch instead of
                    // reusing the one read at the start of performLogin.
                    IPlatformAuthorizationController platformAuthorizationController = controller.getPlatformAuthorizationController();
                    setAuthorizationCancelEnabled();
                    platformAuthorizationController.connect();
                }

                @Override
                public final void onLaunchFailed() {
                    // On launch failure the dialog returns to AUTHORIZATION_READY; onLaunchStarted
                    // had only disabled the components.
                    controller.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                }

                @Override
                public final void onLaunchStarted() {
                        controller.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);
                }
            });
        } else {
            setAuthorizationCancelEnabled();
            platformAuthorizationController.connect();
        }
    }

    private void setAuthorizationCancelEnabled() {
        controller.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_CANCEL_ENABLE);
    }
}
