/*
 * Modal dialog that lets the user choose between system proxy detection and a manually entered
 * proxy host and port. The constructor builds three panels stacked vertically: the radio buttons,
 * the address and port fields, and the OK/Cancel buttons. The radio panel switches the fields'
 * enabled state, and the buttons panel reads both panels only when OK is pressed. Values are
 * loaded from the controller's LoginDialogBean when the fields are built. On OK they are written
 * back, saved through the controller and mirrored into the http.proxyHost and http.proxyPort JVM
 * system properties, while Cancel and Escape only hide the dialog.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.common.JLocalizableButton;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.common.JLocalizableRoundedBorder;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.utils.ObjectUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Proxy dialog.
 */
public class AdvancedSettingsDialog extends JDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdvancedSettingsDialog.class);
    /**
     * System property names read by the JDK's HTTP protocol handler; the OK handler sets or clears
     * both of them.
     */
    private static final String HTTP_PROXY_HOST = "http.proxyHost";
    private static final String HTTP_PROXY_PORT = "http.proxyPort";
    private LoginDialogController loginDialogController;

    public AdvancedSettingsDialog(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        setTitle("Advanced settings");
        // Because the dialog is modal, setVisible(true) blocks its caller until OK, Cancel or
        // Escape hides the dialog.
        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        build();
        setResizable(false);
        pack();
    }

    private void build() {
        // Any exception while building is only logged, so the constructor still packs the dialog
        // and it can be shown with a partial layout.
        try {
            this.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            // The settings panel must exist first: RadioButtonPanel's constructor calls
            // processSelection, which enables or disables this panel's fields, and a null
            // reference there would throw.
            ProxySettingsPanel proxySettingsPanel = new ProxySettingsPanel(loginDialogController);
            RadioButtonPanel radioButtonPanel = new RadioButtonPanel(loginDialogController, proxySettingsPanel);
            GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1,
                                    15, 15, 15, 0, gbc, this, radioButtonPanel);
            GridBagLayoutHelper.add(0, 1, 1.0, 0.0, 1, 1,
                                    15, 10, 15, 0, gbc, this, proxySettingsPanel);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;
            // The buttons panel keeps references to both other panels and reads them only when OK
            // is clicked.
            ButtonsPanel buttonsPanel = new ButtonsPanel(this, proxySettingsPanel, radioButtonPanel, loginDialogController);
            GridBagLayoutHelper.add(0, 2, 1.0, 0.0, 1, 1,
                                    0, 20, 0, 10, gbc, this, buttonsPanel);
            // Escape hides the dialog
            JRootPane rootPane = getRootPane();
            KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // Escape hides rather than disposes, so nothing is saved and the same instance can be
            // shown again.
            rootPane.registerKeyboardAction(e -> this.setVisible(false), escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    /**
     * Two mutually exclusive radio buttons in one ButtonGroup; only the system-proxy button is
     * kept in a field, because its selected state also tells whether the other button is selected.
     */
    private static class RadioButtonPanel extends TransparentPanel {
        private JRadioButton useSystemProxy;
		private LoginDialogController loginDialogController;
        private ProxySettingsPanel proxySettingsPanel;

        public RadioButtonPanel(LoginDialogController loginDialogController, ProxySettingsPanel proxySettingsPanel) {
            this.loginDialogController = loginDialogController;
            this.proxySettingsPanel = proxySettingsPanel;
            build();
        }

        private void build() {
            useSystemProxy = new JRadioButton("Use system proxy");
            JRadioButton useProxyServer = new JRadioButton("Use proxy server");

            useSystemProxy.addActionListener(e -> processSelection(useSystemProxy.isSelected()));
            // Both listeners pass the system-proxy button's state: after clicking "Use proxy
            // server" that state is false, so the address and port fields become enabled.
            useProxyServer.addActionListener(e -> processSelection(useSystemProxy.isSelected()));

            ButtonGroup group = new ButtonGroup();
            group.add(useSystemProxy);
            group.add(useProxyServer);

            // The initial choice comes from the controller.
            if(loginDialogController.isSystemProxyDetecting()) {
                useSystemProxy.setSelected(true);
            } else {
                useProxyServer.setSelected(true);
            }

            // setSelected does not fire ActionListeners, so the fields' enabled state is
            // synchronized once by hand; for example, with system proxy detection on, the address
            // and port fields start disabled.
            processSelection(useSystemProxy.isSelected());

            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1,
                                    0, 0, 0, 0, gbc, this, useSystemProxy);
            GridBagLayoutHelper.add(0, 1, 1.0, 0.0, 1, 1,
                                    0, 0, 0, 0, gbc, this, useProxyServer);
        }

        /**
         * Fields are editable only in manual mode: true (system proxy) disables them, false
         * enables them.
         */
        private void processSelection(boolean systemProxy) {
            proxySettingsPanel.setComponentsEnabled(!systemProxy);
        }

        /**
         * Read by the OK handler to decide between clearing and setting the proxy system
         * properties.
         */
        public boolean isSystemProxyDetecting() {
            return useSystemProxy.isSelected();
        }
    }

    /**
     * Address and port inputs; build must run before setValues because setValues writes into the
     * text fields that build creates.
     */
    private static class ProxySettingsPanel extends TransparentPanel {
        private JLabel addressLabel;
        private JLabel portLabel;
        private JTextField proxyAddressTextField;
        private JTextField proxyPortTextField;
        private LoginDialogController loginDialogController;

        public ProxySettingsPanel(LoginDialogController loginDialogController) {
            this.loginDialogController = loginDialogController;
            build();
            setValues();
        }

        private void setBorder() {
            JLocalizableRoundedBorder border = new JLocalizableRoundedBorder(this, "Proxy setings");
            border.setTopBorder(4);
            border.setBottomBorder(4);
            border.setTopInset(20);
            border.setRightInset(18);
            border.setLeftInset(18);
            border.setBottomInset(15);
            this.setBorder(border);
        }

        private void build() {
            addressLabel = new JLocalizableLabel("Address:");
            proxyAddressTextField = new JTextField();
            proxyAddressTextField.setColumns(20);
            portLabel = new JLocalizableLabel("Port:");
            proxyPortTextField = new JTextField();
            proxyPortTextField.setColumns(4);
            // Drops every typed character except digits and backspace; text pasted into the field
            // does not pass through keyTyped, so the OK handler still has to check that the port
            // parses.
            proxyPortTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    char caracter = e.getKeyChar();
                    if(((caracter < '0') ||
                            (caracter > '9')) && (caracter != '\b') ) {
                        e.consume();
                    }
                }
            });

            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_START;
            GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1,
                                    0, 0, 0, 0, gbc, this, addressLabel);
            GridBagLayoutHelper.add(1, 0, 0.0, 0.0, 1, 1,
                                    5, 0, 0, 0, gbc, this, proxyAddressTextField);
            GridBagLayoutHelper.add(2, 0, 0.0, 0.0, 1, 1,
                                    20, 0, 0, 0, gbc, this, portLabel);
            GridBagLayoutHelper.add(3, 0, 0.0, 0.0, 1, 1,
                                    5, 0, 0, 0, gbc, this, proxyPortTextField);
        }

        /**
         * Labels are switched along with the fields so the disabled state shows on both.
         */
        public void setComponentsEnabled(boolean enabled) {
            proxyAddressTextField.setEnabled(enabled);
            proxyPortTextField.setEnabled(enabled);
            addressLabel.setEnabled(enabled);
            portLabel.setEnabled(enabled);
        }

        /**
         * A null host leaves the address field empty, and a null port leaves the port field
         * untouched, so it stays empty; any exception is logged and the fields remain as built.
         */
        private void setValues() {
            try {
                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
                String proxyHost = loginDialogBean.getProxyHost();
                Integer proxyPort = loginDialogBean.getProxyPort();
                proxyAddressTextField.setText(proxyHost);
                if(proxyPort != null) {
                    proxyPortTextField.setText(String.valueOf(proxyPort));
                }
            } catch (Exception e) {
                LOGGER.error("Cannot show the proxy settings.");
                LOGGER.error(e.getMessage(), e);
            }
        }

        /**
         * Returns the field text with surrounding whitespace removed, e.g. "  host " becomes
         * "host".
         */
        public String getProxyAddress() {
            String proxyAddress = proxyAddressTextField.getText();
            if(proxyAddress != null) {
                proxyAddress = proxyAddress.trim();
            }
            return proxyAddress;
        }

        /**
         * Returns the trimmed text only; parsing and validation happen in the OK handler.
         */
        public String getProxyPort() {
            String proxyPort = proxyPortTextField.getText();
            if(proxyPort != null) {
                proxyPort = proxyPort.trim();
            }
            return proxyPort;
        }
    }

    /**
     * OK and Cancel buttons; addListeners needs build to have created them first, or
     * addActionListener would be called on null.
     */
    private static class ButtonsPanel extends TransparentPanel {
        private JDialog dialog;
        private LoginDialogController loginDialogController;
        private ProxySettingsPanel proxySettingsPanel;
        private RadioButtonPanel radioButtonPanel;
        private JLocalizableButton okButton;
        private JLocalizableButton cancelButton;

        public ButtonsPanel(JDialog dialog,
                            ProxySettingsPanel proxySettingsPanel,
                            RadioButtonPanel radioButtonPanel,
                            LoginDialogController loginDialogController) {
            this.dialog = dialog;
            this.proxySettingsPanel = proxySettingsPanel;
            this.radioButtonPanel = radioButtonPanel;
            this.loginDialogController = loginDialogController;
            build();
            addListeners();
        }

        private void build() {
            okButton = new CommonButton("ok.option");
            cancelButton = new CommonButton("button.cancel.title");

            // One fixed 120x22 size is set as minimum, maximum and preferred, so the layout gives
            // both buttons the same width.
            Dimension buttonsSize = new Dimension(120, 22);
            okButton.setMaximumSize(buttonsSize);
            cancelButton.setMaximumSize(buttonsSize);
            okButton.setMinimumSize(buttonsSize);
            cancelButton.setMinimumSize(buttonsSize);
            okButton.setPreferredSize(buttonsSize);
            cancelButton.setPreferredSize(buttonsSize);

            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.CENTER;
            GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1,
                                    0, 5, 1, 0, gbc, this, okButton);
            GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1,
                                    1, 5, 0, 0, gbc, this, cancelButton);
        }

        /**
         * On OK the handler validates the port, updates the bean, saves through the controller and
         * then updates the JVM proxy properties, in that order.
         */
        private void addListeners() {
            okButton.addActionListener(e -> {
                // Set only when the port fails to parse; the finally block reads it to decide
                // whether to hide the dialog.
                boolean keepOpen = false;
                try {
                    LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
                    Integer proxyPortAsInteger = null;
                    String proxyHost = proxySettingsPanel.getProxyAddress();
                    String proxyPort = proxySettingsPanel.getProxyPort();
                    boolean systemProxyDetecting = radioButtonPanel.isSystemProxyDetecting();

                    if (proxyPort != null) {
                        proxyPort = proxyPort.trim();
                    }

                    // A blank port stays null, meaning no port: it is stored as null and the port
                    // property is cleared.
                    if (proxyPort != null && !proxyPort.isEmpty()) {
                        try {
                            // Integer.valueOf rejects anything non-numeric or outside int range,
                            // e.g. "99999999999" throws NumberFormatException.
                            proxyPortAsInteger = Integer.valueOf(proxyPort);
                        } catch (NumberFormatException nfe) {
                            keepOpen = true;
                            JOptionPane.showMessageDialog(dialog, "The proxy port is not a valid number.",
                                                          "Advanced settings", JOptionPane.ERROR_MESSAGE);
                            // Returning here skips the bean update and saving, so nothing changes;
                            // the finally block still runs but leaves the dialog open for
                            // correction.
                            return;
                        }
                    }

                    // The bean is updated before saveProxySettings is called, so if saving throws,
                    // the bean already holds the new values while the system properties remain
                    // unchanged.
                    loginDialogBean.setProxyPort(proxyPortAsInteger);
                    loginDialogBean.setProxyHost(proxyHost);
                    loginDialogBean.setSystemProxyDetecting(systemProxyDetecting);

                    loginDialogController.saveProxySettings(proxyPortAsInteger, proxyHost, systemProxyDetecting);

                    // In system-proxy mode the manual host and port are still stored above, but
                    // both properties are cleared, so HTTP connections no longer use a previously
                    // set manual proxy; this return also passes through finally, which hides the
                    // dialog.
                    if(systemProxyDetecting) {
                        System.clearProperty(HTTP_PROXY_HOST);
                        System.clearProperty(HTTP_PROXY_PORT);
                        return;
                    }

                    // Each property is set or cleared separately: e.g. host "host" with a blank
                    // port sets only http.proxyHost and removes any earlier http.proxyPort.
                    if (proxyPortAsInteger != null) {
                        System.setProperty(HTTP_PROXY_PORT, proxyPortAsInteger.toString());
                    } else {
                        System.clearProperty(HTTP_PROXY_PORT);
                    }
                    if (!ObjectUtils.isNullOrEmpty(proxyHost)) {
                        System.setProperty(HTTP_PROXY_HOST, proxyHost);
                    }

                    else {
                        System.clearProperty(HTTP_PROXY_HOST);
                    }
                } catch (Exception ex) {
                    LOGGER.error("Cannot set the proxy settings.");
                    LOGGER.error(ex.getMessage(), ex);
                } finally {
                    // The dialog is hidden whether saving succeeded or failed, unless the port
                    // could not be parsed. A saving failure shows up only in the log.
                    if (!keepOpen) {
                        dialog.setVisible(false);
                    }
                }
            });

            // Cancel only hides the dialog; the panels keep whatever was typed, and the bean is
            // untouched.
            cancelButton.addActionListener(e -> dialog.setVisible(false));

        }
    }
}
