/*
 * When the login window is closing, saves the login form's current values and dialog mode, then
 * ends the application. It does nothing while an update is running, which it reads from the update
 * manager's shared updating flag.
 */
package com.dalralix.launcher.ui;

import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.settings.CurrentLoginFormSettins;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DialogCloseListener extends WindowAdapter {

    private ILoginDialogController loginDialogController;

    public DialogCloseListener(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    @Override
    public void windowClosing(WindowEvent e) {

        // While this flag is true, the method returns without saving settings or exiting.
        boolean isUpdating =  UpdateManager.INSTANCE.getEventsReceiver().getUpdating().get();

        if (!isUpdating) {

            final LoginDialogBean loginDialogBean = this.loginDialogController.getLoginDialogBean();
            final LoginDialogMode loginDialogMode = this.loginDialogController.getLoginDialogMode();

            CurrentLoginFormSettins loginFormSettins = new CurrentLoginFormSettins();
            loginFormSettins.saveProperties(loginDialogBean, loginDialogMode);

            // The settings are saved before this call, because System.exit ends the JVM and no
            // later code in this method runs.
            System.exit(0);
            
        }
        
    }
    
}
