/*
 * Passes an exit-button click on to the controller's closeLoginDialog. The listener keeps no state
 * besides the controller it was given.
 */
package com.dalralix.launcher.ui;

import com.dalralix.login.controller.ILoginDialogController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ExitActionListener implements ActionListener {

    private ILoginDialogController loginDialogController;

    public ExitActionListener(ILoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }
    
    public void actionPerformed(ActionEvent e) {
        this.loginDialogController.closeLoginDialog();
    }

}
