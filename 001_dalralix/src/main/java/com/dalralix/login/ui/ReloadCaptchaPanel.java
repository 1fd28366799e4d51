package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.label.JLocalizableLinkLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Link under the captcha image that asks the controller for a new captcha.
 */
public class ReloadCaptchaPanel extends CommonPanel {

    private LoginDialogController loginDialogController;

    public ReloadCaptchaPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }

    private void build() {
        final JLocalizableLinkLabel reloadLabel = new JLocalizableLinkLabel(LocalizationKeys.LABEL_RELOAD_CAPTCHA);
        reloadLabel.setFocusable(true);
        reloadLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The link label turns Enter into mouseClicked(null), so the handler must not read the
        // event. A request while one is running is ignored by the controller.
        reloadLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (reloadLabel.isLabelEnabled()) {
                    loginDialogController.obtainCaptcha();
                }
            }
        });

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, reloadLabel);
    }
}
