package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows the captcha image that the controller received for the PIN login.
 */
public class CaptchaImagePanel extends CommonPanel {

    private LoginDialogController loginDialogController;
    private JLabel imageHolder;

    public CaptchaImagePanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }

    private void build() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        imageHolder = new JLabel();
        GridBagLayoutHelper.add(0, 0, 1.0, 1.0, 1, 1, 0, 0, 0, 0, gbc, this, imageHolder);
    }

    /**
     * Replaces the shown image; the panel takes the image's size at the next layout.
     */
    public void setImage(ImageIcon imageIcon) {
        imageHolder.setIcon(imageIcon);
        revalidate();
        repaint();
    }
}
