package com.dalralix.login.ui.advancedsettings;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.localization.Localizable;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.settings.DefaultLoginFormSettins;
import com.dalralix.login.ui.LocalizationKeys;
import com.dalralix.login.ui.components.checkbox.JLocalizableCheckBox;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.components.radiobutton.CommonRadioButton;
import com.dalralix.login.ui.components.textfield.CommonTextField;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.utils.GuiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Memory tab: the platform's maximum Java heap, either the system's or a custom size in megabytes,
 * and whether the heap size is shown. The fields start from the controller's bean; a changed heap setting
 * restarts the platform when the dialog's OK button stores it.
 */
public class MemoryPanel extends CommonPanel implements Localizable, IReset {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(MemoryPanel.class);
    private static final String MAX_HEAP_SIZE_OPTION = "-Xmx";

    private LoginDialogController loginDialogController;
    private JDialog settingsDialog;

    private CommonRadioButton useSystemMaxHeapSize;
    private CommonRadioButton useCustomMaxHeapSize;
    private JLocalizableLabel maxHeapSizeLabel;
    private CommonTextField maxHeapSizeField;
    private JLocalizableCheckBox showJavaHeapSizeCheckBox;
    private String initialMaxHeapSize;
    private String initialMegabytes;

    public MemoryPanel(LoginDialogController loginDialogController, JDialog settingsDialog) {
        this.loginDialogController = loginDialogController;
        this.settingsDialog = settingsDialog;
        build();
        setValues();
        // The radio buttons are not localizable themselves, so the panel sets their texts.
        LocalizationManager.addLocalizable(this);
        localize();
    }

    private void build() {
        useSystemMaxHeapSize = new CommonRadioButton();
        useCustomMaxHeapSize = new CommonRadioButton();
        ButtonGroup group = new ButtonGroup();
        group.add(useSystemMaxHeapSize);
        group.add(useCustomMaxHeapSize);
        useSystemMaxHeapSize.addActionListener(e -> updateEnabledState());
        useCustomMaxHeapSize.addActionListener(e -> updateEnabledState());

        maxHeapSizeLabel = new JLocalizableLabel(LocalizationKeys.MAX_JAVA_HEAP);
        maxHeapSizeField = new CommonTextField();
        maxHeapSizeField.setAllSizes(new Dimension(100, 22));
        // The size is typed in megabytes.
        GuiUtils.acceptOnlyDigits(maxHeapSizeField);
        showJavaHeapSizeCheckBox = new JLocalizableCheckBox(LocalizationKeys.SHOW_JAVA_HEAP_SIZE);
        JLocalizableLabel restartLabel = new JLocalizableLabel(LocalizationKeys.PLATFORM_RESTART_MEMORY_SETTINGS_CHANGED);

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        final int left = AdvancedDialogUISettings.LEFT_OFFSET_IN_ALL_TABS;
        final int top = AdvancedDialogUISettings.TOP_OFFSET_IN_ALL_TABS;
        int row = 0;
        GridBagLayoutHelper.add(0, row++, 0.0, 0.0, 2, 1, left, top, 0, 0, gbc, this, useSystemMaxHeapSize);
        GridBagLayoutHelper.add(0, row++, 0.0, 0.0, 2, 1, left, 6, 0, 0, gbc, this, useCustomMaxHeapSize);
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, left + 15, 6, 0, 0, gbc, this, maxHeapSizeLabel);
        GridBagLayoutHelper.add(1, row++, 0.0, 0.0, 1, 1, 6, 6, 15, 0, gbc, this, maxHeapSizeField);
        GridBagLayoutHelper.add(0, row++, 0.0, 0.0, 2, 1, left, 12, 0, 0, gbc, this, showJavaHeapSizeCheckBox);
        GridBagLayoutHelper.add(0, row++, 0.0, 0.0, 2, 1, left, 12, 15, 0, gbc, this, restartLabel);
        // The filler takes the spare space, so the rows stay packed at the top start.
        gbc.fill = GridBagConstraints.BOTH;
        GridBagLayoutHelper.add(0, row, 1.0, 1.0, 2, 1, 0, 0, 0, 0, gbc, this, new TransparentPanel());
    }

    private void setValues() {
        try {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            initialMaxHeapSize = loginDialogBean.getMaxHeapSize();
            initialMegabytes = toMegabytes(initialMaxHeapSize);
            maxHeapSizeField.setText(initialMegabytes);
            setChoices(loginDialogBean);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void setChoices(LoginDialogBean loginDialogBean) {
        if (loginDialogBean.isUseSystemMaxHeapSize()) {
            useSystemMaxHeapSize.setSelected(true);
        } else {
            useCustomMaxHeapSize.setSelected(true);
        }
        showJavaHeapSizeCheckBox.setSelected(loginDialogBean.isShowJavaHeapSize());
        // setSelected fires no action listener, so the enabled state is synced here.
        updateEnabledState();
    }

    /**
     * Shows the system heap size chosen and the heap size hidden, as a fresh
     * DefaultLoginFormSettins has them; the typed size stays, as the defaults hold none. Nothing
     * is stored until OK.
     */
    @Override
    public void reset() {
        setChoices(new DefaultLoginFormSettins().getLoginDialogBean());
    }

    private void updateEnabledState() {
        boolean custom = useCustomMaxHeapSize.isSelected();
        maxHeapSizeLabel.setEnabled(custom);
        maxHeapSizeField.setEnabled(custom);
    }

    @Override
    public void localize() {
        useSystemMaxHeapSize.setText(LocalizationManager.getText(LocalizationKeys.USE_SYSTEM_MAX_HEAP_SIZE));
        useCustomMaxHeapSize.setText(LocalizationManager.getText(LocalizationKeys.USE_CUSTOM_MAX_HEAP_SIZE));
    }

    /**
     * The maximum heap as a JVM option, such as "-Xmx1024m". The stored option comes back as it
     * is with the system size, or when the typed size is empty or the one shown at the start, so
     * only a real change counts as one.
     */
    public String getMaxHeapSize() {
        String megabytes = maxHeapSizeField.getText().trim();
        if (initialMaxHeapSize != null && (!useCustomMaxHeapSize.isSelected() || megabytes.isEmpty() || megabytes.equals(initialMegabytes))) {
            return initialMaxHeapSize;
        }
        return MAX_HEAP_SIZE_OPTION + megabytes + "m";
    }

    /**
     * The size of a "-Xmx" option in whole megabytes, e.g. "-Xmx2g" gives "2048" and "-Xmx512m"
     * gives "512"; a size without a unit is in bytes. Anything else gives "".
     */
    static String toMegabytes(String maxHeapSize) {
        if (maxHeapSize == null || !maxHeapSize.startsWith(MAX_HEAP_SIZE_OPTION) || maxHeapSize.length() == MAX_HEAP_SIZE_OPTION.length()) {
            return "";
        }
        String size = maxHeapSize.substring(MAX_HEAP_SIZE_OPTION.length()).toLowerCase();
        char unit = size.charAt(size.length() - 1);
        try {
            if (Character.isDigit(unit)) {
                return String.valueOf(Long.parseLong(size) / (1024 * 1024));
            }
            long number = Long.parseLong(size.substring(0, size.length() - 1));
            switch (unit) {
                case 'k':
                    return String.valueOf(number / 1024);
                case 'm':
                    return String.valueOf(number);
                case 'g':
                    return String.valueOf(number * 1024);
                default:
                    return "";
            }
        } catch (NumberFormatException e) {
            LOGGER.error("Cannot read the max heap size: " + maxHeapSize);
            return "";
        }
    }

    public boolean isUseSystemMaxHeapSize() {
        return useSystemMaxHeapSize.isSelected();
    }

    public boolean isShowJavaHeapSize() {
        return showJavaHeapSizeCheckBox.isSelected();
    }
}
