/*
 * Builds the network tab, where two grouped radio buttons choose between the system proxy and a
 * proxy server, with host and port fields and an optional credentials block under the server
 * choice. The constructor creates the widgets, fills them from the controller's LoginDialogBean
 * and registers for language changes. updateEnabledState alone decides which fields are editable;
 * it runs on every radio button and checkbox action and at the end of each setValues. reset
 * refills the widgets from a fresh default bean, and the getters read the widgets' current state
 * without writing anywhere.
 */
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
import com.dalralix.login.ui.components.textfield.CommonPasswordField;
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
 * Network tab: the system proxy or a proxy server given by host and port, optionally with a user
 * name and password. The fields start from the controller's bean; the getters return what is
 * typed, and the dialog's OK button stores it.
 */
public class ProxySettingsPanel extends CommonPanel implements Localizable, IReset {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ProxySettingsPanel.class);

    private LoginDialogController loginDialogController;
    private JDialog settingsDialog;

    private CommonRadioButton useSystemProxy;
    private CommonRadioButton useProxyServer;
    private JLocalizableLabel hostLabel;
    private CommonTextField hostField;
    private JLocalizableLabel portLabel;
    private CommonTextField portField;
    private JLocalizableCheckBox proxyAuthenticationCheckBox;
    private JLocalizableLabel userNameLabel;
    private CommonTextField userNameField;
    private JLocalizableLabel passwordLabel;
    private CommonPasswordField passwordField;

    public ProxySettingsPanel(LoginDialogController loginDialogController, JDialog settingsDialog) {
        this.loginDialogController = loginDialogController;
        this.settingsDialog = settingsDialog;
        // build must run first, because setValues and localize both dereference the widget fields
        // it creates.
        build();
        setValues(loginDialogController.getLoginDialogBean());
        // The radio buttons are not localizable themselves, so the panel sets their texts.
        LocalizationManager.addLocalizable(this);
        localize();
    }

    private void build() {
        useSystemProxy = new CommonRadioButton();
        useProxyServer = new CommonRadioButton();
        // The group keeps at most one of the two buttons selected; setValues selects one of them
        // through its if/else, so normally exactly one is on.
        ButtonGroup group = new ButtonGroup();
        group.add(useSystemProxy);
        group.add(useProxyServer);
        // The same refresh hangs on both buttons, so switching either way re-evaluates every
        // dependent field.
        useSystemProxy.addActionListener(e -> updateEnabledState());
        useProxyServer.addActionListener(e -> updateEnabledState());

        hostLabel = new JLocalizableLabel(LocalizationKeys.PROXY_HOST);
        hostField = new CommonTextField();
        hostField.setAllSizes(new Dimension(200, 22));
        portLabel = new JLocalizableLabel(LocalizationKeys.PROXY_PORT);
        portField = new CommonTextField();
        portField.setAllSizes(new Dimension(60, 22));
        // getProxyPort still hands back the raw text, so any conversion to a number is left to the
        // caller.
        GuiUtils.acceptOnlyDigits(portField);

        proxyAuthenticationCheckBox = new JLocalizableCheckBox(LocalizationKeys.PREFERENCES_PROXY_PROXY_AUTHENTICATION);
        proxyAuthenticationCheckBox.addActionListener(e -> updateEnabledState());
        userNameLabel = new JLocalizableLabel(LocalizationKeys.PREFERENCES_PROXY_USER_NAME);
        userNameField = new CommonTextField();
        userNameField.setAllSizes(new Dimension(200, 22));
        passwordLabel = new JLocalizableLabel(LocalizationKeys.PREFERENCES_PROXY_PASSWORD);
        passwordField = new CommonPasswordField();
        passwordField.setAllSizes(new Dimension(200, 22));

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        final int left = AdvancedDialogUISettings.LEFT_OFFSET_IN_ALL_TABS;
        final int top = AdvancedDialogUISettings.TOP_OFFSET_IN_ALL_TABS;
        // row advances only after the last component of a grid row, giving row 0 system, 1 server,
        // 2 host and port, 3 checkbox, 4 user name, 5 password and 6 the filler.
        int row = 0;
        // The radio buttons and checkbox span all four columns (label, field, label, field), so
        // they do not widen the first column.
        GridBagLayoutHelper.add(0, row++, 0.0, 0.0, 4, 1, left, top, 0, 0, gbc, this, useSystemProxy);
        GridBagLayoutHelper.add(0, row++, 0.0, 0.0, 4, 1, left, 6, 0, 0, gbc, this, useProxyServer);
        // The extra 15 pixels indent the server fields under the server choice.
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, left + 15, 6, 0, 0, gbc, this, hostLabel);
        GridBagLayoutHelper.add(1, row, 0.0, 0.0, 1, 1, 6, 6, 0, 0, gbc, this, hostField);
        GridBagLayoutHelper.add(2, row, 0.0, 0.0, 1, 1, 15, 6, 0, 0, gbc, this, portLabel);
        // The 15-pixel right inset keeps the port field off the panel's trailing edge.
        GridBagLayoutHelper.add(3, row++, 0.0, 0.0, 1, 1, 6, 6, 15, 0, gbc, this, portField);
        GridBagLayoutHelper.add(0, row++, 0.0, 0.0, 4, 1, left + 15, 12, 0, 0, gbc, this, proxyAuthenticationCheckBox);
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, left + 15, 6, 0, 0, gbc, this, userNameLabel);
        GridBagLayoutHelper.add(1, row++, 0.0, 0.0, 1, 1, 6, 6, 0, 0, gbc, this, userNameField);
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, left + 15, 6, 0, 0, gbc, this, passwordLabel);
        GridBagLayoutHelper.add(1, row++, 0.0, 0.0, 1, 1, 6, 6, 0, 0, gbc, this, passwordField);
        // The filler takes the spare space, so the rows stay packed at the top start.
        gbc.fill = GridBagConstraints.BOTH;
        GridBagLayoutHelper.add(0, row, 1.0, 1.0, 4, 1, 0, 0, 0, 0, gbc, this, new TransparentPanel());
    }

    /**
     * Any exception from the bean stops filling the remaining fields, but the enabled state is
     * still refreshed after the catch; if no button got selected, every field is disabled.
     */
    private void setValues(LoginDialogBean loginDialogBean) {
        try {
            if (loginDialogBean.isSystemProxyDetecting()) {
                useSystemProxy.setSelected(true);
            } else {
                useProxyServer.setSelected(true);
            }
            hostField.setText(loginDialogBean.getProxyHost());
            Integer proxyPort = loginDialogBean.getProxyPort();
            // A null port shows as an empty field; 8080 shows as "8080".
            portField.setText(proxyPort == null ? "" : String.valueOf(proxyPort));
            proxyAuthenticationCheckBox.setSelected(loginDialogBean.isProxyUserCredentialsUsed());
            userNameField.setText(loginDialogBean.getProxyUserName());
            passwordField.setText(loginDialogBean.getProxyPassword());
        } catch (Exception e) {
            LOGGER.error("Cannot show the proxy settings.");
            LOGGER.error(e.getMessage(), e);
        }
        // setSelected fires no action listener, so the enabled state is synced here once.
        updateEnabledState();
    }

    /**
     * Shows the system proxy with empty server fields and credentials, as a fresh
     * DefaultLoginFormSettins has them. Nothing is stored until OK.
     */
    @Override
    public void reset() {
        // The default bean's values go through the same setValues path, so the enabled state
        // follows the reset choice too.
        setValues(new DefaultLoginFormSettins().getLoginDialogBean());
    }

    /**
     * The server fields follow the server choice, and the credential fields also need the
     * authentication box.
     */
    private void updateEnabledState() {
        boolean server = useProxyServer.isSelected();
        // With the system proxy chosen, host, port, checkbox and credentials are all disabled,
        // while the checkbox keeps its selection; with the server chosen and the box clear, only
        // host, port and checkbox are enabled.
        boolean credentials = server && proxyAuthenticationCheckBox.isSelected();
        hostLabel.setEnabled(server);
        hostField.setEnabled(server);
        portLabel.setEnabled(server);
        portField.setEnabled(server);
        proxyAuthenticationCheckBox.setEnabled(server);
        userNameLabel.setEnabled(credentials);
        userNameField.setEnabled(credentials);
        passwordLabel.setEnabled(credentials);
        passwordField.setEnabled(credentials);
    }

    @Override
    public void localize() {
        // Registered in the constructor, so this runs again on each language change; the labels
        // and checkbox translate themselves.
        useSystemProxy.setText(LocalizationManager.getText(LocalizationKeys.USE_SYSTEM_PROXY));
        useProxyServer.setText(LocalizationManager.getText(LocalizationKeys.USE_PROXY_SERVER));
    }

    /**
     * The trimmed host; an empty field gives "".
     */
    public String getProxyAddress() {
        return hostField.getText().trim();
    }

    /**
     * The trimmed port text; an empty field gives "".
     */
    public String getProxyPort() {
        return portField.getText().trim();
    }

    public boolean isSystemProxyDetecting() {
        return useSystemProxy.isSelected();
    }

    public String getProxyUserName() {
        // Trimmed like the host, so a name of only spaces gives "".
        return userNameField.getText().trim();
    }

    public String getProxyPassword() {
        // Unlike the user name, the password is returned untrimmed, spaces included.
        return new String(passwordField.getPassword());
    }

    public boolean isProxyUserCredentialsUsed() {
        // This returns the checkbox selection even while the system proxy is chosen and the box is
        // disabled, so a caller has to combine it with isSystemProxyDetecting.
        return proxyAuthenticationCheckBox.isSelected();
    }
}
