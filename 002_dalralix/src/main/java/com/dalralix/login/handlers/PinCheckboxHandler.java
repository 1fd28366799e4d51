/*
 * Reacts to the pin checkbox. Checking it asks the login dialog controller to obtain a captcha,
 * and unchecking it hides the captcha.
 */
package com.dalralix.login.handlers;

import com.dalralix.login.controller.LoginDialogController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class PinCheckboxHandler implements ActionListener {

    private LoginDialogController loginDialogController;

    public PinCheckboxHandler(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The cast assumes this listener is registered only on a JCheckBox; any other source
        // throws ClassCastException.
        JCheckBox checkBox = (JCheckBox) actionEvent.getSource();
        if (checkBox.isSelected()) {
            loginDialogController.obtainCaptcha();
        } else {
            loginDialogController.hideCaptcha();
        }
    }
}
