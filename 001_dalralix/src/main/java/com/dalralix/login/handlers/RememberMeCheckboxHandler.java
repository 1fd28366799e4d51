package com.dalralix.login.handlers;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class RememberMeCheckboxHandler implements ActionListener {

    private LoginDialogController loginDialogController;

    public RememberMeCheckboxHandler(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The event source must be a JCheckBox; any other source throws ClassCastException.
        JCheckBox checkBox = (JCheckBox) actionEvent.getSource();
        // Unticking remember-me drops the stored placeholder from the password field, so the user
        // has to type the real password again.
        if (!checkBox.isSelected()) {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            if (loginDialogBean.isFictivePassword()) {
                loginDialogController.setPassword("");
            }
        }
    }
}
