/*
 * Runs a login attempt. It checks the entered name and password, or a possible remembered-login
 * token, and makes sure the platform is initialized. It then switches the dialog to its
 * cancellable authorization state and calls connect on the authorization controller. When
 * initialization is needed it runs asynchronously, and the connect happens in the notifier's done
 * callback; on failure the dialog returns to the ready state. doAction is public and takes no
 * event, so it can also be called directly.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.utils.AutoLoginHelper;
import com.dalralix.launcher.utils.PlatformInitializationHelper;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.storage.api.IAccountService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LoginActionListener implements ActionListener {

    private ILoginDialogController loginDialogController;

    public LoginActionListener(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }
    
    public void actionPerformed(ActionEvent e) {

        doAction();

    }

    public void doAction() {

    	final LoginDialogBean loginDialogBean = this.loginDialogController.getLoginDialogBean();
    	final PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
    	final IPlatformAuthorizationController platformAuthorizationController = this.loginDialogController.getPlatformAuthorizationController();

        // When the check fails, userDataValid has already put the dialog back in
        // AUTHORIZATION_READY, so returning here leaves the UI consistent.
        if (!userDataValid()) {
            return;
        }

        boolean initialized = PlatformInitializationHelper.isPlatformInitialized(platformAuthorizationController, platformEnvironment);
        if (!initialized) {
            PlatformInitializer.initializeAsynch(platformEnvironment, this.loginDialogController, new IPlatformInitializerNotifier() {
                public void started() {
                    LoginActionListener.this.loginDialogController.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);

                }
                public void failed() {
                    LoginActionListener.this.loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                }
                public void done() {
                	// The controller is fetched again here instead of using the one captured in
                	// doAction.
                	IPlatformAuthorizationController platformAuthorizationController = LoginActionListener.this.loginDialogController.getPlatformAuthorizationController();

                    // In both branches the state changes before connect, so the cancellable state
                    // is set before connecting starts.
                    changeUI();
                    
                    platformAuthorizationController.connect();

                }
            });
        } else {

            changeUI();

            platformAuthorizationController.connect();

        }

    }
    
    private void changeUI() {
        
        this.loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_CANCEL_ENABLE);

    }
    
    /**
     * Returns true when remembered-login authorization is possible and the login name is
     * non-empty, or otherwise when both name and password are non-null and non-empty. On false it
     * sets the dialog to AUTHORIZATION_READY.
     */
    private boolean userDataValid() {

        boolean loginByRememberMeToken = false;
        
        final boolean rememberMeSupported = AutoLoginHelper.isRememberMeSupported(this.loginDialogController);
        
        LoginDialogBean loginDialogBean = this.loginDialogController.getLoginDialogBean();
        
        String loginName = loginDialogBean.getLoginName();
        String password = loginDialogBean.getPassword();

        // The account service is consulted only when remember-me is supported; otherwise token
        // login stays false and a password is required.
        if (rememberMeSupported) {
        	
            final IAccountService accountService = this.loginDialogController.getAccountService();
            final PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
            
            loginByRememberMeToken = accountService.isRememberMeAuthorizationPossible(loginName, platformEnvironment);
            
        }

        // Without token login, a password flagged as fictive is cleared through the controller and
        // then re-read from a freshly fetched bean, so the check below sees the cleared value.
        if (!loginByRememberMeToken && (loginDialogBean.isFictivePassword())) {
        	
            this.loginDialogController.setPassword("");

            loginDialogBean = this.loginDialogController.getLoginDialogBean();
            
            password = loginDialogBean.getPassword();
        }

        if (!loginByRememberMeToken) {

            // For example, name "user" with password "" and no token resets the dialog to
            // AUTHORIZATION_READY and returns false.
            if (loginName == null || password == null || loginName.isEmpty() || password.isEmpty()) {
                this.loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                return false;
            }
            
        } else {

            // With token login only the name is required, so an empty password still passes.
            if (loginName == null || loginName.isEmpty()) {
                this.loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                return false;
            }

        }
            
        return true;

    }

}
