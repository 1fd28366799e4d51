/*
 * Offers the two platform modes as radio buttons side by side in one row and translates between
 * their selection and a PlatformMode value. getPlatformMode reads the buttons and setPlatformMode
 * writes them. The getters hand out the buttons themselves for other code to use.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.controller.PlatformMode;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.radiobutton.CommonRadioButton;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;

/**
 * The choice of the platform mode. The login panel hands it to the controller without showing
 * it.
 */
public class FooterPanel extends CommonPanel {

    private LoginDialogController loginDialogController;
    private CommonRadioButton jforexMode;
    private CommonRadioButton classicMode;

    public FooterPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        build();
    }

    private void build() {
        jforexMode = new CommonRadioButton(LocalizationManager.getText(LocalizationKeys.JFOREX_RADIO));
        classicMode = new CommonRadioButton(LocalizationManager.getText(LocalizationKeys.CLASSIC_RADIO));
        // In one ButtonGroup, selecting either button deselects the other, so at most one mode is
        // chosen at a time.
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(jforexMode);
        modeGroup.add(classicMode);

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, jforexMode);
        // Only this second cell has horizontal weight, so it takes up the spare width and both
        // buttons stay together at the line start.
        GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1, 10, 0, 0, 0, gbc, this, classicMode);
    }

    /**
     * Null while neither mode is chosen.
     */
    public PlatformMode getPlatformMode() {
        // Checked in a fixed order; the group keeps both buttons from being selected at once.
        if (jforexMode.isSelected()) {
            return PlatformMode.JFOREX;
        }
        if (classicMode.isSelected()) {
            return PlatformMode.CLASSIC;
        }
        return null;
    }

    public void setPlatformMode(PlatformMode platformMode) {
        // Each button is set from its own comparison with the given mode.
        jforexMode.setSelected(platformMode == PlatformMode.JFOREX);
        classicMode.setSelected(platformMode == PlatformMode.CLASSIC);
    }

    public CommonRadioButton getJforexMode() {
        return jforexMode;
    }

    public CommonRadioButton getClassicMode() {
        return classicMode;
    }
}
