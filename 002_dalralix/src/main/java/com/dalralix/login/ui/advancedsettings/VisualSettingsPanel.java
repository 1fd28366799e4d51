/*
 * Shows two labeled combo boxes for choosing the platform theme and zoom, listing every constant
 * of each enum. The constructor first creates and lays out the components, then preselects the
 * values held in the controller's LoginDialogBean. reset swaps the selection to the values from a
 * fresh DefaultLoginFormSettins instance. The getters report the current choices, so the caller
 * reads them when it applies the settings.
 */
package com.dalralix.login.ui.advancedsettings;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.login.settings.DefaultLoginFormSettins;
import com.dalralix.login.ui.components.combobox.CommonComboBox;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualSettingsPanel extends TransparentPanel implements IReset {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(VisualSettingsPanel.class);

    private ILoginDialogController loginDialogController;
    private JDialog settingsDialog;

    private JLocalizableLabel platformThemeLabel;
    private JLocalizableLabel platformZoomLabel;

    private CommonComboBox<PlatformThemeValue> platformThemeComboBox;
    private CommonComboBox<PlatformZoomValue> platformZoomComboBox;

    public VisualSettingsPanel(ILoginDialogController loginDialogController, JDialog settingsDialog) {
        this.loginDialogController = loginDialogController;
        this.settingsDialog = settingsDialog;
        // setValues must follow build, because it selects items in combo boxes that build creates.
        // If build failed, setValues hits null fields and only logs the error.
        build();
        setValues();
    }

    private void build() {
        // Errors are logged and swallowed, so a failure leaves a partly built panel instead of
        // aborting the dialog.
        try {
            createComponents();
            setLayout(new GridBagLayout());

            GridBagConstraints gridBagConstraints;

            //platformThemeLabel//
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.NONE;
            // The same constraints object is reused for all five rows. Only fill is changed before
            // the last add, so the labels and combos keep fill NONE and anchor FIRST_LINE_START.
            gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
            GridBagLayoutHelper.add(0, 0, 1.0d, 0.0d, 1, 1, 15, 12, 0, 0, gridBagConstraints, this, platformThemeLabel);
            //platformThemeComboBox//
            GridBagLayoutHelper.add(0, 1, 1.0d, 0.0d, 1, 1, 15, 6, 0, 0, gridBagConstraints, this, platformThemeComboBox);
            //platformZoomLabel//
            GridBagLayoutHelper.add(0, 2, 1.0d, 0.0d, 1, 1, 15, 12, 0, 0, gridBagConstraints, this, platformZoomLabel);
            //platformZoomComboBox//
            GridBagLayoutHelper.add(0, 3, 1.0d, 0.0d, 1, 1, 15, 6, 0, 0, gridBagConstraints, this, platformZoomComboBox);
            //Dummy panel//
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            GridBagLayoutHelper.add(0, 4, 1.0d, 1.0d, 1, 1, 15, 12, 0, 0, gridBagConstraints, this, new TransparentPanel());

        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void setValues() {
        try {
            // Takes the initial selection from the controller's current bean, so the dialog opens
            // showing the values already in effect there.
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            PlatformThemeValue platformThemeValue = loginDialogBean.getPlatformThemeValue();
            PlatformZoomValue platformZoomValue = loginDialogBean.getPlatformZoomValue();

            platformThemeComboBox.setSelectedItem(platformThemeValue);
            platformZoomComboBox.setSelectedItem(platformZoomValue);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void createComponents() {
        platformThemeLabel = new JLocalizableLabel("menu.item.themes");
        platformZoomLabel = new JLocalizableLabel("menu.item.zoom");

        // Each combo lists all enum constants in declaration order, so adding a constant adds a
        // choice here with no other change.
        platformThemeComboBox = new CommonComboBox<PlatformThemeValue>(PlatformThemeValue.values());
        platformZoomComboBox = new CommonComboBox<PlatformZoomValue>(PlatformZoomValue.values());
    }

    /**
     * Restores only the on-screen selection to the defaults. Nothing is saved until a caller reads
     * the getters. Errors are logged, not thrown.
     */
    @Override
    public void reset() {
        try {
            DefaultLoginFormSettins defaultLoginFormSettins = new DefaultLoginFormSettins();
            PlatformThemeValue platformThemeValue = defaultLoginFormSettins.getPlatformThemeValue();
            PlatformZoomValue platformZoomValue = defaultLoginFormSettins.getPlatformZoomValue();

            platformThemeComboBox.setSelectedItem(platformThemeValue);
            platformZoomComboBox.setSelectedItem(platformZoomValue);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Casts the combo's selected item, so the result is null if nothing is selected.
     */
    public PlatformThemeValue getPlatformThemeValue() {
        return (PlatformThemeValue) platformThemeComboBox.getSelectedItem();
    }

    public PlatformZoomValue getPlatformZoomValue() {
        return (PlatformZoomValue) platformZoomComboBox.getSelectedItem();
    }
}
