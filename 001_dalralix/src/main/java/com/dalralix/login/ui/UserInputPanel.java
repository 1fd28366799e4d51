/*
 * Builds the username and password part of a Swing login dialog and passes its user events on to a
 * LoginDialogController. The constructor lays out one column: an environment toggle component,
 * labels, fields, zoom-scaled spacer panels and a remember-me row. It then wires the key, focus
 * and action listeners. A fictive-password state, the fictivePassword flag plus
 * fictivePasswordValue, marks when the password field holds a stored placeholder rather than typed
 * text; setFictivePassword enters it, setPassword and checkFictivePassword leave it, and
 * getPassword returns null while it holds. Environment changes from the toggle component are
 * mapped to beta variants in stand-alone mode, forwarded to the controller, and may refill the
 * credentials from the account service.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.ForgottenCredentialsBean;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PlatformEnvironmentParametersBean;
import com.dalralix.login.handlers.RememberMeCheckboxHandler;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.ui.components.button.CommonTransparentButton;
import com.dalralix.login.ui.components.checkbox.CommonCheckBox;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.label.JLocalizableLinkLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.textfield.CommonPasswordField;
import com.dalralix.login.ui.components.textfield.CommonTextField;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.util.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInputPanel extends CommonPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserInputPanel.class);

    /**
     * Shared by every listener in this panel and by rememberMeCheckboxHandler; almost every user
     * action ends in a call on this controller.
     */
    private final LoginDialogController loginDialogController;

    // login field
    private CommonTextField loginField = null;
    // password field
    private CommonPasswordField passwordField = null;

    private JLocalizableLabel loginLabel = null;
    private JLocalizableLabel passwordLabel = null;

    private JLocalizableLabel rememberMeLabel = null;
    private JLocalizableLabel forgottenLabel = null;
    private CommonCheckBox rememberMeCheckBox = null;

    /**
     * True only from setFictivePassword until the field text stops matching fictivePasswordValue
     * (checked by checkFictivePassword) or setPassword is called; while true, getPassword returns
     * null instead of the field text.
     */
    private boolean fictivePassword = false;
    /**
     * The placeholder text last passed to setFictivePassword; checkFictivePassword compares the
     * field content against it and resets it to null on any mismatch.
     */
    private String fictivePasswordValue = null;

    /**
     * Created with the same controller in the constructor and attached to rememberMeCheckBox in
     * addListeners, so it must exist before build runs.
     */
    private final RememberMeCheckboxHandler rememberMeCheckboxHandler;

    private CommonPanel rememberMePanel;

    /**
     * Eye toggle placed inside the password field; it is hidden while a fictive password is shown
     * and shown again by setPassword or when focus clears the placeholder.
     */
    private CommonTransparentButton hideButton;

    /**
     * The five spacer panels only reserve vertical gaps between rows; changeZoomMode gives them
     * their sizes from the zoom ratio, so build must create them before that call.
     */
    private CommonPanel spacerPanelBetweenLoginAndPassword;

    private CommonPanel spacerPanelBetweenEnvButtonsAndUsermaneLabel;

    private CommonPanel spacerPanelBetweenPasswordAndRememberMe;

    private CommonPanel spacerPanelBetweenLoginLabelAndLoginField;

    private CommonPanel spacerPanelBetweenPasswordLabelAndPasswordField;

    /**
     * Created in build; its Swing component fills the first grid row, and its change listener
     * drives most of the environment logic in addListeners.
     */
    private IPlatformEnvironmentsComponent platformEnvironmentsComponent;

    /**
     * The handler is assigned before build() because build calls addListeners, which registers the
     * handler on the checkbox; swapping the two lines would register a null listener.
     */
    public UserInputPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        this.rememberMeCheckboxHandler = new RememberMeCheckboxHandler(loginDialogController);
        build();
    }

    /**
     * The row counter starts at -1 and is incremented before each add, so the eleven components
     * take rows 0 to 10 of column 0: environment toggle, spacer, username label, spacer, login
     * field, spacer, password label, spacer, password field, spacer, remember-me panel. The calls
     * after the layout must stay in this order: setKeysHandlers needs hideButton, and addListeners
     * needs rememberMeCheckBox, which createAndGetRememberMePanel creates.
     */
    private void build() {
        spacerPanelBetweenLoginAndPassword = new CommonPanel();
        spacerPanelBetweenEnvButtonsAndUsermaneLabel = new CommonPanel();
        spacerPanelBetweenPasswordAndRememberMe = new CommonPanel();
        spacerPanelBetweenLoginLabelAndLoginField = new CommonPanel();
        spacerPanelBetweenPasswordLabelAndPasswordField = new CommonPanel();

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        int row = -1;
        row = row + 1;
        // The toggle component is the only row given horizontal fill, so it stretches across the
        // panel while the fields keep their fixed widths.
        platformEnvironmentsComponent = new PlatformEnvironmentsToggleComponent();
        Component plEnvComponent = platformEnvironmentsComponent.getComponent();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, row, 1.0, 0.0, 1, 1, 2, 0, 0, 0, gbc, this, plEnvComponent);

        row = row + 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, spacerPanelBetweenEnvButtonsAndUsermaneLabel);

        row = row + 1;
        // login label
        loginLabel = new JLocalizableLabel("label.username");
        // login field
        loginField = new CommonTextField();
        // sizes for login field
        loginField.setAllSizes(new Dimension(149, 22));

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, loginLabel);

        row++;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, spacerPanelBetweenLoginLabelAndLoginField);

        row = row + 1;
        // login field
        gbc.ipadx = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 1.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, loginField);

        row = row + 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, spacerPanelBetweenLoginAndPassword);

        row = row + 1;
        // password label
        passwordLabel = new JLocalizableLabel("label.password");
        // password field
        passwordField = new CommonPasswordField();
        // The echo character must be set before addHideShowFunctionality, because that method
        // captures the current echo char as the value to restore; if the order were swapped, the
        // toggle would restore the look-and-feel default instead of '*'.
        passwordField.setEchoChar('*');
        addHideShowFunctionality();
        // sizes for password field
        passwordField.setAllSizes(new Dimension(149, 22));

        // password label
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, passwordLabel);

        row = row + 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, spacerPanelBetweenPasswordLabelAndPasswordField);

        row = row + 1;
        // password field
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 1.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, passwordField);

        row = row + 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, row, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, spacerPanelBetweenPasswordAndRememberMe);

        row = row + 1;
        // createAndGetRememberMePanel changes gbc's fill and anchor, so the next two lines set
        // them again before the panel itself is added.
        rememberMePanel = createAndGetRememberMePanel(gbc);

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, row, 1.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, rememberMePanel);

        initialize();
        setKeysHandlers();
        addListeners();
        changeZoomMode();
    }

    /**
     * Gives the password field a BorderLayout so the transparent button sits on its east edge
     * inside the text box. Each click flips between masked and plain text. An echo char of 0 makes
     * a JPasswordField show its text, and the icon changes with it: show.svg while the text is
     * revealed, hide.svg while it is masked.
     */
    private void addHideShowFunctionality() {
        passwordField.setLayout(new BorderLayout());
        hideButton = new CommonTransparentButton();
        hideButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
        hideButton.setSvgResizableIcon("hide.svg", ImageFactory.ImageType.ARROWS, true, ImageFactory.BaseSize.SIZE_16x16);
        hideButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Captured once at setup ('*' from build) and reused on every click that masks the text
        // again.
        char echoChar = passwordField.getEchoChar();
        hideButton.addActionListener(e -> {
            if (passwordField.getEchoChar() != (char) 0) {
                CommonTransparentButton button = (CommonTransparentButton) e.getSource();
                button.setSvgResizableIcon("show.svg", ImageFactory.ImageType.ARROWS, true, ImageFactory.BaseSize.SIZE_16x16);
                passwordField.setEchoChar((char) 0);
            } else {
                CommonTransparentButton button = (CommonTransparentButton) e.getSource();
                button.setSvgResizableIcon("hide.svg", ImageFactory.ImageType.ARROWS, true, ImageFactory.BaseSize.SIZE_16x16);
                passwordField.setEchoChar(echoChar);
            }
        });
        passwordField.add(hideButton, BorderLayout.EAST);
    }

    /**
     * Only the STAND_ALONE mode is handled here: both demo and live are marked as existing, but
     * environment switching is disabled and shown with a flat disabled border. Other modes keep
     * the component's defaults until setPlatformEnvironment adjusts them.
     */
    private void initialize() {
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();

        if (loginDialogMode == LoginDialogMode.STAND_ALONE) {
            platformEnvironmentsComponent.setDemoEnvironmentExists(true);
            platformEnvironmentsComponent.setLiveEnvironmentExists(true);
            platformEnvironmentsComponent.setPlatformEnvironmentsEnabled(false);
            platformEnvironmentsComponent.setDisabledFlatBorder();
        }
    }

    private void setKeysHandlers() {
        // login field keys handler
        loginField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                }
                // Enter with a blank or whitespace-only username leaves focus where it is.
                // Otherwise focus moves to the password field, and any non-blank password there is
                // fully selected so the next keystrokes replace it.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    String text = loginField.getText();
                    if (text == null || (text != null && text.trim().isEmpty())) {
                        //do nothing
                    } else {
                        loginDialogController.setFocus(LoginDialogComponents.PASSWORD_FIELD);
                        String content = passwordField.getText();
                        if (content != null && !content.trim().isEmpty()) {
                            passwordField.select(0, content.length());
                        }
                    }
                }
            }
        });

        // password field keys handler
        passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter submits only when the password is not blank; for example, "   " trims to
                // empty and does nothing. The authorization listener is invoked with a null event,
                // so it must not read its ActionEvent.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    String text = passwordField.getText();
                    if (text != null && !text.trim().isEmpty()) {
                        //here call Login
                        loginDialogController.getPlatformAuthorizationActionListener().actionPerformed(null);
                    }
                }
            }
        });
        // on focus, clear a fictive password or select the typed one
        passwordField.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                //do nothing
            }

            @Override
            public void focusGained(FocusEvent e) {
                // Focusing the field while it holds a placeholder empties it and shows the eye
                // toggle; the fictive flag is not reset here. The next checkFictivePassword call,
                // from a key release or getPassword, sees "" differ from the stored value and
                // clears the flag. A real password is fully selected instead.
                String content = passwordField.getText();
                if (isFictivePassword()) {
                    passwordField.setText("");
                    hideButton.setVisible(true);
                } else if (content != null && !content.trim().isEmpty()) {
                    passwordField.select(0, content.length());
                }
            }
        });
    }

    /**
     * Registers the listeners that need the remember-me checkbox and the environment component,
     * both of which exist only after the layout part of build.
     */
    private void addListeners() {
        loginField.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the username field re-evaluates the password field and the remember-me
                // checkbox for the typed name in the currently selected environment.
                PlatformEnvironment selectedEnvironment = getSelectedEnvironment();
                processPasswordField(selectedEnvironment);
            }

            @Override
            public void focusGained(FocusEvent e) {
                //do nothing
            }
        });


        // remember me
        rememberMeCheckBox.addActionListener(rememberMeCheckboxHandler);

        // The check runs on key release, after the keystroke has reached the field, so any edit
        // that makes the text differ from the placeholder drops the fictive state.
        passwordField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                checkFictivePassword();
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });

        // Runs whenever the toggle component reports a switch. It remaps to beta environments,
        // notifies the controller, updates the version and dialog state, shows or hides the
        // remember-me row, optionally refills credentials, and finally rebuilds the error
        // messages. The independent try blocks mean a failure in one step is logged without
        // skipping the later steps.
        platformEnvironmentsComponent.addPlatformEnvironmentChangeListener(new IPlatformEnvironmentChangeListener() {

            @Override
            public void changed(PlatformEnvironment platformEnvironmentSelected,
                                PlatformEnvironment platformEnvironmentDeselected, PlatformEnvironmentParametersBean platformEnvironmentParametersBean) {
                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean(false);

                LoginDialogMode tempLoginDialogMode = loginDialogController.getLoginDialogMode();
                // In stand-alone demo/demo-beta mode with the beta flag set, DEMO is replaced by
                // DEMO_3 for both the selected and the deselected value, so the controller sees a
                // consistent pair; the live branch below does the same with LIVE and LIVE_3.
                if (LoginDialogMode.STAND_ALONE == tempLoginDialogMode && tempLoginDialogMode.isDemoAndDemoBeta()) {
                    if (platformEnvironmentSelected == PlatformEnvironment.DEMO && loginDialogBean.isBetaPlatformVersionSelected()) {
                        platformEnvironmentSelected = PlatformEnvironment.DEMO_3;
                    }
                    if (platformEnvironmentDeselected == PlatformEnvironment.DEMO && loginDialogBean.isBetaPlatformVersionSelected()) {
                        platformEnvironmentDeselected = PlatformEnvironment.DEMO_3;
                    }
                }
                if (LoginDialogMode.STAND_ALONE == tempLoginDialogMode && tempLoginDialogMode.isLiveAndLiveBeta()) {
                    if (platformEnvironmentSelected == PlatformEnvironment.LIVE && loginDialogBean.isBetaPlatformVersionSelected()) {
                        platformEnvironmentSelected = PlatformEnvironment.LIVE_3;
                    }
                    if (platformEnvironmentDeselected == PlatformEnvironment.LIVE && loginDialogBean.isBetaPlatformVersionSelected()) {
                        platformEnvironmentDeselected = PlatformEnvironment.LIVE_3;
                    }
                }

                try {
                    loginDialogController.firePlatformEnvironmentSelected(platformEnvironmentSelected, platformEnvironmentDeselected);
                } catch (Exception ex) {
                    LOGGER.error("error in the PlatformEnvironmentSelected event");
                    LOGGER.error(ex.getMessage(), ex);
                }

                // Uses the possibly remapped environment, so with the beta flag set, selecting
                // DEMO stores the version of DEMO_3.
                loginDialogController.setPlatformVersion(platformEnvironmentSelected.getVersion());

                LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
                boolean platformMustBeUpdated = false;
                // The dialog state is changed only in STAND_ALONE mode: RETRY_UPDATE_READY when
                // the selected platform needs an update, otherwise AUTHORIZATION_READY.
                if (loginDialogMode == LoginDialogMode.STAND_ALONE) {
                    platformMustBeUpdated = platformEnvironmentSelected.platformMustBeUpdated();
                    if (platformMustBeUpdated) {
                        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
                    } else {
                        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                    }
                }

                try {
                    boolean rememberMeSupported = loginDialogController.isRememberMeSupported(platformEnvironmentSelected.getEnvironment());
                    loginDialogController.setVisibleRememberMeRelatedComponents(rememberMeSupported);
                } catch (Throwable ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }

                try {
                    // Credentials are refilled only for switches the toggle flags as changed by
                    // the UI; a null parameters bean or a programmatic selection leaves the fields
                    // as they are.
                    if (platformEnvironmentParametersBean != null && platformEnvironmentParametersBean.isChangedByUi()) {
                        fillUserNameAndPasswordField();
                    }
                } catch (Throwable ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }

                // Old messages are cleared first, then at most one error is added; an update
                // failure takes precedence over a failed version check.
                loginDialogController.clearMessages();
                if (platformEnvironmentSelected.isPlatformExists()) {
                    if (platformEnvironmentSelected.isPlatformUpdateFailed()) {
                        loginDialogController.addErrorMessage("platform.update.failed");
                    } else if (platformEnvironmentSelected.isPlatformVersionVerifyFailed()) {
                        loginDialogController.addErrorMessage("version.cannot.be.verified");
                    }
                }
            }
        });
    }

    /**
     * Disables the whole dialog while a captcha is fetched; captchaObtainingFailed hands control
     * back by returning the dialog to AUTHORIZATION_READY.
     */
    public void captchaObtainingStarted() {
        loginDialogController.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);
    }

    public void captchaObtainingFailed() {
        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
    }

    public IPlatformEnvironmentsComponent getPlatformEnvironmentsComponent() {
        return platformEnvironmentsComponent;
    }

    /**
     * Any exception from the component is logged and not passed on to the caller.
     */
    public void setPlatformEnvironments(List<PlatformEnvironment> platformEnvironments) {
        try {
            platformEnvironmentsComponent.setPlatformEnvironments(platformEnvironments);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * A null environment returns before anything happens. The update and verify errors are added
     * before the captcha check, so they appear even when the selection itself is rejected. Unlike
     * the change listener, this method does not clear earlier messages.
     */
    public void setPlatformEnvironment(PlatformEnvironment platformEnvironment, PlatformEnvironmentParametersBean platformEnvironmentParametersBean) {
        if (platformEnvironment == null) {
            return;
        }

        if (platformEnvironment.isPlatformExists()) {
            if (platformEnvironment.isPlatformUpdateFailed()) {
                loginDialogController.addErrorMessage("platform.update.failed");
            } else if (platformEnvironment.isPlatformVersionVerifyFailed()) {
                loginDialogController.addErrorMessage("version.cannot.be.verified");
            }
        }

        if (loginDialogController.isCaptchaReceivingInProgress()) {
            LOGGER.error("Cannot set the platform environment: " + platformEnvironment + ", the captcha receiving is in progress.");
            return;
        }

        // A null or blank live URL marks live as absent and disables it; the same follows for
        // demo. In WEB_START mode the switch below can override this: with a blank demo URL and
        // environment DEMO, demo ends up marked as existing and enabled again.
        String liveJnlpUrl = loginDialogController.getLiveJnlpUrl();
        if (liveJnlpUrl != null) {
            liveJnlpUrl = liveJnlpUrl.trim();
        }

        if (liveJnlpUrl == null || liveJnlpUrl.isEmpty()) {
            //live is not exists
            platformEnvironmentsComponent.setLiveEnvironmentExists(false);
            platformEnvironmentsComponent.enablePlatformEnvironment(PlatformEnvironment.LIVE, false);
        }

        String demoJnlpUrl = loginDialogController.getDemoJnlpUrl();
        if (demoJnlpUrl != null) {
            demoJnlpUrl = demoJnlpUrl.trim();
        }

        if (demoJnlpUrl == null || demoJnlpUrl.isEmpty()) {
            //demo is not exists
            platformEnvironmentsComponent.setDemoEnvironmentExists(false);
            platformEnvironmentsComponent.enablePlatformEnvironment(PlatformEnvironment.DEMO, false);
        }

        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        // In WEB_START mode only one side is offered: TEST, PREDEMO and DEMO enable demo and hide
        // live, LIVE does the reverse, and any other value leaves the flags from the URL checks.
        if (loginDialogMode == LoginDialogMode.WEB_START) {
            switch (platformEnvironment) {
                case TEST:
                case PREDEMO:
                case DEMO:
                    platformEnvironmentsComponent.setDemoEnvironmentExists(true);
                    platformEnvironmentsComponent.setLiveEnvironmentExists(false);
                    platformEnvironmentsComponent.enablePlatformEnvironment(PlatformEnvironment.DEMO, true);
                    platformEnvironmentsComponent.enablePlatformEnvironment(PlatformEnvironment.LIVE, false);
                    break;
                case LIVE: {
                    platformEnvironmentsComponent.setLiveEnvironmentExists(true);
                    platformEnvironmentsComponent.setDemoEnvironmentExists(false);
                    platformEnvironmentsComponent.enablePlatformEnvironment(PlatformEnvironment.LIVE, true);
                    platformEnvironmentsComponent.enablePlatformEnvironment(PlatformEnvironment.DEMO, false);
                }
                break;
                default:
                    //do nothing
                    break;
            }
        }

        // The component receives the selection last, after the existence and enabled flags are
        // final. In STAND_ALONE mode the controller is also notified directly, with no deselected
        // environment.
        platformEnvironmentsComponent.setPlatformEnvironment(platformEnvironment, platformEnvironmentParametersBean);

        if (loginDialogMode == LoginDialogMode.STAND_ALONE) {
            loginDialogController.firePlatformEnvironmentSelected(platformEnvironment, null);
        }
    }

    /**
     * Returns early when both the label and the checkbox already match the requested visibility. A
     * mixed state, with one visible and one hidden, always falls through and is aligned. After a
     * change the owning window is revalidated, repainted and packed so the dialog resizes to the
     * added or removed row.
     */
    public void setVisibleRememberMeUI(boolean visibleParameter) {
        boolean currentVisible1 = rememberMeLabel.isVisible();
        boolean currentVisible2 = rememberMeCheckBox.isVisible();
        if (currentVisible1 && currentVisible2 && visibleParameter) {
            return;
        }
        if (!currentVisible1 && !currentVisible2 && !visibleParameter) {
            return;
        }
        rememberMeLabel.setVisible(visibleParameter);
        rememberMeCheckBox.setVisible(visibleParameter);
        rememberMePanel.setVisible(visibleParameter);
        Window window = loginDialogController.getWindow();
        window.revalidate();
        window.repaint();
        window.pack();
    }

    public PlatformEnvironment getSelectedEnvironment() {
        PlatformEnvironment platformEnvironment = platformEnvironmentsComponent.getPlatformEnvironment();
        return platformEnvironment;
    }

    public boolean isRememberMe() {
        return rememberMeCheckBox.isSelected();
    }

    public void setRememberMe(boolean rememberMe) {
        rememberMeCheckBox.setSelected(rememberMe);
    }

    /**
     * The null check covers only the remember-me row; the login and password labels and the login
     * field's focusability are updated in every case, and the password field is not touched.
     */
    public void setRememberMeEnabled(boolean enabled) {
        if (rememberMeCheckBox != null) {
            rememberMeCheckBox.setEnabled(enabled);
            rememberMeLabel.setEnabled(enabled);
            rememberMeLabel.setFocusable(enabled);

            forgottenLabel.setEnabled(enabled);
            forgottenLabel.setFocusable(enabled);
        }
        loginLabel.setEnabled(enabled);
        passwordLabel.setEnabled(enabled);
        loginField.setFocusable(enabled);
    }

    public String getLoginName() {
        return loginField.getText();
    }

    /**
     * checkFictivePassword runs first so that text changed without a key release, for example by
     * setPassword or the focus handler, is detected. While the placeholder is still unchanged,
     * null is returned, and callers must use getFictivePassword to tell a remembered login from an
     * empty one.
     */
    public String getPassword() {

        // check if the fictive password is not changed and it is real password
        checkFictivePassword();

        if (fictivePassword) {
            return null;
        } else {
            return passwordField.getText();
        }
    }

    public String getFictivePassword() {
        return fictivePasswordValue;
    }

    public boolean isFictivePassword() {
        return fictivePassword;
    }

    public JTextField getLoginField() {
        return loginField;
    }

    public JTextField getPasswordField() {
        return passwordField;
    }

    /**
     * A null password is stored as the empty string. Any call leaves the fictive state and makes
     * the eye toggle visible, even when the text equals the old placeholder.
     */
    public void setPassword(String password) {
        if (password == null) {
            password = "";
        }
        passwordField.setText(password);
        fictivePassword = false;
        fictivePasswordValue = null;
        hideButton.setVisible(true);
    }

    /**
     * A null argument is ignored entirely: text, flags and toggle visibility stay as they were.
     * Otherwise the eye toggle is hidden so the placeholder cannot be revealed.
     */
    public void setFictivePassword(String fictivePassword) {
        if (fictivePassword != null) {
            passwordField.setText(fictivePassword);
            fictivePasswordValue = fictivePassword;
            this.fictivePassword = true;
            hideButton.setVisible(false);
        }
    }

    public void setLoginName(String loginName) {
        if (loginName == null) {
            loginName = "";
        }
        loginField.setText(loginName);
    }

    public void setFocusableRememberMeLabel(boolean focusable) {
        rememberMeLabel.setFocusable(focusable);
    }

    public void setFocusableForgottenLabel(boolean focusable) {
        forgottenLabel.setFocusable(focusable);
    }

    /**
     * Example: after setFictivePassword("abc"), a field still reading "abc" keeps the state, while
     * "abcd" or "" clears both the flag and the stored value. A null text changes nothing, and
     * once the value is null any non-null text keeps it cleared.
     */
    private void checkFictivePassword() {
        String password = passwordField.getText();
        if (password != null) {
            if (!(password.equals(fictivePasswordValue))) {
                fictivePasswordValue = null;
                fictivePassword = false;
            }
        }
    }

    /**
     * Looks up the last remember-me user for the current environment. Only when auto-login is
     * possible and the name is non-blank after trimming are the trimmed name, the placeholder
     * password and a checked remember-me applied. Every other case, such as no user or a blank
     * name, falls through to clearing the name, password and checkbox.
     */
    private void fillUserNameAndPasswordField() {
        IPlatformEnvironmentsComponent platformEnvironmentsComponent = getPlatformEnvironmentsComponent();
        PlatformEnvironment platformEnvironment = platformEnvironmentsComponent.getPlatformEnvironment();

        IAccountService accountService = loginDialogController.getAccountService();
        UserBean userBeanAsRememberMe = accountService.getLastLoggedInUserAsRememberMe(platformEnvironment);
        if (userBeanAsRememberMe != null) {
            if (userBeanAsRememberMe.isAutoLoginAsRememberMePossible()) {
                String userName = userBeanAsRememberMe.getUserName();
                String fictivePassword = userBeanAsRememberMe.getFictivePassword();
                if (userName != null) {
                    userName = userName.trim();
                }
                if (userName != null && !userName.isEmpty()) {
                    setLoginName(userName);
                    setFictivePassword(fictivePassword);
                    setRememberMe(true);
                    return;
                }
            }
        }

        setLoginName("");
        setPassword("");
        setRememberMe(false);
    }

    /**
     * Returns at once on a null controller or environment. In stand-alone beta modes DEMO maps to
     * DEMO_3 and LIVE to LIVE_3. Nothing changes unless remember-me is supported there. A found
     * user with auto-login gets the placeholder and a checked box. A found user without auto-login
     * has any placeholder cleared and takes the bean's remember-me flag. An unknown user or blank
     * name clears a placeholder and unchecks the box, but leaves a typed real password alone.
     */
    public void processPasswordField(PlatformEnvironment platformEnvironment) {
        if (loginDialogController == null || platformEnvironment == null) {
            return;
        }

        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if (LoginDialogMode.STAND_ALONE == loginDialogMode && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean(false);
            boolean betaPlatformVersionSelected = loginDialogBean.isBetaPlatformVersionSelected();
            //beta version in the stand alone mode
            if (platformEnvironment == PlatformEnvironment.DEMO && betaPlatformVersionSelected) {
                platformEnvironment = PlatformEnvironment.DEMO_3;
            } else if (platformEnvironment == PlatformEnvironment.LIVE && betaPlatformVersionSelected) {
                platformEnvironment = PlatformEnvironment.LIVE_3;
            }
        }

        try {
            boolean rememberMeSupported = loginDialogController.isRememberMeSupported(platformEnvironment.getEnvironment());
            if (rememberMeSupported) {
                IAccountService accountService = loginDialogController.getAccountService();

                String loginName = getLoginName();
                if (loginName != null) {
                    loginName = loginName.trim();
                }
                if (loginName != null && !loginName.isEmpty()) {
                    UserBean userBean = accountService.getUserBean(loginName, platformEnvironment.getEnvironment());
                    if (userBean != null) {
                        if (userBean.isAutoLoginAsRememberMePossible()) {
                            //password is saved and is fictive password
                            setFictivePassword(userBean.getFictivePassword());
                            setRememberMe(true);
                        } else {
                            if (isFictivePassword()) {
                                setPassword("");
                            }
                            boolean rememberMe = userBean.isRememberMe();
                            setRememberMe(rememberMe);
                        }
                    } else {
                        if (isFictivePassword()) {
                            setRememberMe(false);
                            setPassword("");
                        }
                    }
                } else {
                    if (isFictivePassword()) {
                        setRememberMe(false);
                        setPassword("");
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * The username is not trimmed here, so "  " counts as filled. An empty login field gets focus
     * first, then an empty password field, and with both filled focus goes to the OK button.
     * Exceptions from the controller are logged, not thrown.
     */
    public void setFocusOnFirstEmptyField(boolean includeSecureField) {
        try {
            String login = loginField.getText();
            if (login == null || login.isEmpty()) {
                loginDialogController.setFocus(LoginDialogComponents.LOGIN_FIELD);
                return;
            }
            char[] password = passwordField.getPassword();
            if (password == null || password.length == 0) {
                loginDialogController.setFocus(LoginDialogComponents.PASSWORD_FIELD);
                return;
            }
            loginDialogController.setFocus(LoginDialogComponents.OK_BUTTON);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Builds a one-row grid of checkbox, remember-me label and forgotten link, and assigns the
     * three component fields that later methods use. The checkbox cannot take focus, so the
     * focusable label stands in for it from the keyboard.
     */
    private CommonPanel createAndGetRememberMePanel(GridBagConstraints gbc) {
        CommonPanel rememberMePanel = new CommonPanel();
        rememberMePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        rememberMePanel.setLayout(new GridBagLayout());

        rememberMeLabel = new JLocalizableLabel("remember.me");
        rememberMeLabel.setBorderOnFocusMode(true);
        rememberMeLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));

        rememberMeCheckBox = new CommonCheckBox();
        rememberMeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rememberMeCheckBox.setFocusable(false);

        // The link label is stored in a JLocalizableLabel field; setLafPropertyForeground(null)
        // followed by applyNewTheme runs before it is laid out.
        forgottenLabel = new JLocalizableLinkLabel("forgotten");
        forgottenLabel.setBorderOnFocusMode(true);
        forgottenLabel.setLafPropertyForeground(null);
        forgottenLabel.applyNewTheme();
        forgottenLabel.setFocusable(true);
        forgottenLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));

        // Pressing the label clicks the checkbox programmatically, which fires its action
        // listeners, including rememberMeCheckboxHandler, just like a direct click.
        rememberMeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                rememberMeCheckBox.doClick();
            }
        });

        rememberMeLabel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Space toggles the checkbox through the same doClick path; Enter submits the
                // login with a null event, as the password field does.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    rememberMeCheckBox.doClick();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    loginDialogController.getPlatformAuthorizationActionListener().actionPerformed(null);
                }
            }
        });

        // The mouse press here and Enter in the key listener below both open the
        // forgotten-credentials page for the PASSWORD credential; Space is deliberately ignored on
        // this label.
        forgottenLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                final ForgottenCredentialsBean forgottenCredentialsBean = new ForgottenCredentialsBean(ForgottenCredentialsBean.ForgottenCredential.PASSWORD);
                loginDialogController.openForgottenPinPasswordPage(forgottenCredentialsBean);
            }
        });

        forgottenLabel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    //do nothing
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    final ForgottenCredentialsBean forgottenCredentialsBean = new ForgottenCredentialsBean(ForgottenCredentialsBean.ForgottenCredential.PASSWORD);
                    loginDialogController.openForgottenPinPasswordPage(forgottenCredentialsBean);
                }
            }
        });

        // These settings are left on the shared gbc that build passed in; build sets fill and
        // anchor again before adding the panel.
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;

        GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, rememberMePanel, rememberMeCheckBox);
        GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1, 7, 0, 0, 0, gbc, rememberMePanel, rememberMeLabel);
        GridBagLayoutHelper.add(2, 0, 0.0, 0.0, 1, 1, 7, 0, 0, 0, gbc, rememberMePanel, forgottenLabel);

        return rememberMePanel;
    }

    /**
     * The superclass zoom handling runs first, then the spacer sizes are recomputed for the new
     * ratio.
     */
    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        changeZoomMode();
    }

    /**
     * Each spacer size is the layout constant times the zoom ratio, truncated by the int cast.
     * Example: ratio 1.5 gives leftSideWidth (int)(226.0 * 1.5) = 339. Only the spacer under the
     * environment toggle carries that width and so sets the minimum column width; the other
     * spacers are 10 wide and only add height. The values already include the zoom ratio.
     */
    private void changeZoomMode() {
        float zoomRatio = UIUtil.getZoomRatio();

        int leftSideWidth = (int) (226.0F * zoomRatio);

        int height = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_LOGIN_AND_PASSWORD * zoomRatio);
        spacerPanelBetweenLoginAndPassword.setAllSizesNoAutoScale(new Dimension(10, height));

        height = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_ENV_BUTTONS_AND_USERMANE_LABEL * zoomRatio);
        spacerPanelBetweenEnvButtonsAndUsermaneLabel.setAllSizesNoAutoScale(new Dimension(leftSideWidth, height));

        height = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_PASSWORD_AND_REMEMBER_ME * zoomRatio);
        spacerPanelBetweenPasswordAndRememberMe.setAllSizesNoAutoScale(new Dimension(10, height));

        height = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_USERNANE_LABEL_AND_USERNAME_FIELD * zoomRatio);
        spacerPanelBetweenLoginLabelAndLoginField.setAllSizesNoAutoScale(new Dimension(10, height));

        height = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_PASSWORD_LABEL_AND_PASSWORD_FIELD * zoomRatio);
        spacerPanelBetweenPasswordLabelAndPasswordField.setAllSizesNoAutoScale(new Dimension(10, height));

        // The revalidate and repaint calls are queued on the event dispatch thread, so they run
        // after the current event or the constructor has finished, and then the whole panel is
        // laid out again.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                spacerPanelBetweenEnvButtonsAndUsermaneLabel.revalidate();
                spacerPanelBetweenEnvButtonsAndUsermaneLabel.repaint();

                spacerPanelBetweenLoginAndPassword.revalidate();
                spacerPanelBetweenLoginAndPassword.repaint();

                spacerPanelBetweenPasswordAndRememberMe.revalidate();
                spacerPanelBetweenPasswordAndRememberMe.repaint();

                spacerPanelBetweenLoginLabelAndLoginField.revalidate();
                spacerPanelBetweenLoginLabelAndLoginField.repaint();

                spacerPanelBetweenPasswordLabelAndPasswordField.revalidate();
                spacerPanelBetweenPasswordLabelAndPasswordField.repaint();

                revalidate();
                repaint();
            }
        });

    }
}
