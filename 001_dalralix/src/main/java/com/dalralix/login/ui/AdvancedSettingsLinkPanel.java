/*
 * Builds one focusable link label with a hand cursor in a single grid cell and wires its click to
 * the controller's advanced settings dialog. The click handler checks whether the label is enabled
 * at the moment of the click. setEnabledAdvancedSettings changes the label's enabled flag,
 * focusability and cursor together, so the link's look and its keyboard reach follow one switch.
 */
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
 * Link at the bottom of the login form that opens the advanced settings dialog.
 */
public class AdvancedSettingsLinkPanel extends CommonPanel {

    /**
     * Held for the click handler, which reaches the controller only when a click arrives.
     */
    private LoginDialogController loginDialogController;
    private JLocalizableLinkLabel advancedSettingsLabel;

    public AdvancedSettingsLinkPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }

    private void build() {
        advancedSettingsLabel = new JLocalizableLinkLabel(LocalizationKeys.LOGIN_DIALOG_ADVANCED_SETTINGS);
        advancedSettingsLabel.setFocusable(true);
        advancedSettingsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The link label turns Enter into mouseClicked(null), so the handler must not read the
        // event. A disabled link opens nothing.
        advancedSettingsLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (advancedSettingsLabel.isLabelEnabled()) {
                    loginDialogController.showAdvancedSettinsDialog();
                }
            }
        });

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        // With fill NONE and anchor LINE_START, the link keeps its preferred size at the start
        // edge, whatever width the panel gets.
        GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, advancedSettingsLabel);
    }

    public void setEnabledAdvancedSettings(boolean enabled) {
        advancedSettingsLabel.setEnabled(enabled);
        // A disabled link also leaves keyboard focus traversal and shows the default arrow instead
        // of the hand.
        advancedSettingsLabel.setFocusable(enabled);
        advancedSettingsLabel.setCursor(enabled ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
    }
}
