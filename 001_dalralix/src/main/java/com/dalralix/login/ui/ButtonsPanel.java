/*
 * Panel holding a single login button that fills its row horizontally; it attaches no listener
 * itself, so callers wire the click through getOkButton.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

/**
 * Panel holding the login button.
 */
public class ButtonsPanel extends CommonPanel {
    
    /**
     * Kept only to be handed back by getLoginDialogController; this panel never calls it.
     */
    private LoginDialogController loginDialogController;
    
    private CommonButton okButton = null;
    
    public ButtonsPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }
    
    private void build() {
        okButton = new CommonButton("button.login");
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1,
                                0, 0, 0, 0, gbc, this, okButton);

    }

    public LoginDialogController getLoginDialogController() {
        return loginDialogController;
    }

    /**
     * build runs in the constructor, so this is non-null for every constructed panel.
     */
    public CommonButton getOkButton() {
        return okButton;
    }

}
