/*
 * Builds and drives the credential section of a login dialog: login and password fields, a
 * remember-me checkbox, an environment combo, optional release and beta version radio buttons, a
 * language combo, a PIN checkbox, and a hidden captcha area with its secure code field. The
 * LoginDialogController holds the dialog state. This panel reports user choices to it through its
 * fire and authorization calls, and the controller calls back into the public setters and captcha
 * methods. One item listener handles every environment choice: it swaps a base DEMO or LIVE entry
 * for its _3 variant when the beta radio is selected, then updates the version, dialog state,
 * remember-me visibility, stored password and captcha. Shared boolean flags switch that handling
 * off while the panel itself refills combos or selects radio buttons.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.handlers.PinCheckboxHandler;
import com.dalralix.login.handlers.RememberMeCheckboxHandler;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.service.account.LastLoginBean;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.Users;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.ui.components.checkbox.CommonCheckBox;
import com.dalralix.login.ui.components.combobox.CommonComboBox;
import com.dalralix.login.ui.components.label.CommonLabel;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.label.JLocalizableLinkLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.radiobutton.CommonRadioButton;
import com.dalralix.login.ui.components.textfield.CommonPasswordField;
import com.dalralix.login.ui.components.textfield.CommonTextField;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.utils.ObjectUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lays out two columns on a GridBagLayout, with labels in column 0 and inputs in column 1; captcha
 * rows span both columns. Layout, listeners and the initial enabled state are all set up from the
 * constructor.
 */
public class UserInputPanel extends CommonPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserInputPanel.class);

    /**
     * Assigned before build() runs, because build() and the listener setup read the dialog mode
     * from it and register the captcha panel with it.
     */
    private LoginDialogController loginDialogController;

    private JLocalizableLabel secureCodeLabel = null;
    private CommonPasswordField secureCodeField = null;
    private CommonCheckBox pinCheckBox = null;
    
    private CommonComboBox<PlatformEnvironment> environmentField = null;
    private JLocalizableLabel environmentLabel = null;

    private CommonComboBox<Language> languageField = null;
    
    private CommonTextField loginField = null;
    private CommonPasswordField passwordField = null;

    private JLocalizableLabel rememberMeLabel = null;
    private CommonCheckBox rememberMeCheckBox = null;
    /**
     * True while the password field shows the stored placeholder from setFictivePassword rather
     * than text the user typed; checkFictivePassword clears it as soon as the text no longer
     * equals fictivePasswordValue.
     */
    private boolean fictivePassword = false;
    /**
     * The placeholder last put into the password field; getPassword and checkFictivePassword
     * compare the field text against it.
     */
    private String fictivePasswordValue = null;
    private RememberMeCheckboxHandler rememberMeCheckboxHandler;
    private CommonPanel rememberMePanel;

    private CaptchaImagePanel captchaImagePanel = null;
    /**
     * Key of the captcha image last received in setCaptcha; hideCaptchaComponents resets it to
     * null, so getCaptchaId returns null whenever the captcha area is hidden.
     */
    private String captchaId = null;
    private JLocalizableLabel whatIsIt = null;
    private ReloadCaptchaPanel reloadCaptchaPanel = null;

    /**
     * Created only in STAND_ALONE mode when that mode pairs DEMO or LIVE with a beta variant; in
     * any other mode this field and the other version fields below stay null.
     */
    private CommonRadioButton versionReleaseRadioButton;
    private CommonRadioButton versionBetaRadioButton;
    private ButtonGroup versionButtonGroup;
    private CommonLabel versionLabel;
    private CommonPanel betaVersionPanel;
    private CommonPanel releaseVersionPanel;

    /**
     * Set to false by selectVersionReleaseRadioButton and selectVersionBetaRadioButton, so radio
     * selections made in code do not run handleVersionRadioButtonsAction a second time through the
     * item listeners.
     */
    private boolean fireRadioButtonSelectionEvent = true;
    /**
     * True while setPlatformEnvironments refills the combo. Adding items to an empty combo selects
     * the first one and fires item events, and this flag keeps those events from resetting the
     * login name, dialog state or password.
     */
    private boolean ignorePlatformEnvironmentSelectionEvents = false;
    /**
     * Raised around the arrow-key radio switch so that handleVersionRadioButtonsAction skips
     * setting AUTHORIZATION_READY and moving focus while the selection changes.
     */
    private boolean ignoreVersionSelectedEvent = false;
    /**
     * Raised by setPlatformLanguages so that filling the language combo neither changes the UI
     * language nor notifies the controller.
     */
    private boolean ignoreLanguageSelectionEvents = false;

    public UserInputPanel(LoginDialogController loginDialogController) {
        super();

        this.loginDialogController = loginDialogController;
        // Built before build() because addListeners attaches this handler to the remember-me
        // checkbox.
        this.rememberMeCheckboxHandler = new RememberMeCheckboxHandler(loginDialogController);
        build();
    }

    private void build() {
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;

        // Row counter, passed as the second argument of each add call; it starts at -1 so the
        // first i++ puts the username row at row 0.
        int i = -1;
        // login
        JLocalizableLabel usernameLabel = new JLocalizableLabel("label.username");
        loginField = new CommonTextField();
        loginField.setAllSizes(new Dimension(150, 22));
        i++;

        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        // The same GridBagConstraints object is reused for every add, so ipadx is reset right
        // after the username label; otherwise every later cell would get the extra 44 pixels of
        // padding. For the same reason fill and anchor are set again before each add.
        gridBagConstraints.ipadx = 44;
        GridBagLayoutHelper.add(0, i, 0, 0, 1, 1, 2, 0, 0, 0, gridBagConstraints, this, usernameLabel);
        gridBagConstraints.ipadx = 0;

        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(1, i, 1, 0, 1, 1, 15, 0, 0, 0, gridBagConstraints, this, loginField);

        // password
        JLocalizableLabel passwordLabel = new JLocalizableLabel("label.password");
        passwordField = new CommonPasswordField();
        passwordField.setAllSizes(new Dimension(150, 22));
        i++;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(0, i, 0, 0, 1, 1, 2, 5, 0, 0, gridBagConstraints, this, passwordLabel);
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(1, i, 1, 0, 1, 1, 15, 5, 0, 0, gridBagConstraints, this, passwordField);

        // remember me
        i++;
        // Nests the checkbox and its label in a panel of their own, so setVisibleRememberMeUI can
        // hide the whole cell together with them.
        rememberMePanel = new CommonPanel();
        rememberMePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        rememberMePanel.setLayout(new GridBagLayout());
        rememberMeLabel = new JLocalizableLabel("remember.me");
        rememberMeLabel.setBorderOnFocusMode(true);
        rememberMeLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        rememberMeCheckBox = new CommonCheckBox();
        rememberMeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The checkbox never takes keyboard focus; the label takes it instead, which is why the
        // label's key listener handles Space and Enter.
        rememberMeCheckBox.setFocusable(false);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(0, 0, 0, 0, 1, 1, 0, 0, 0, 0, gridBagConstraints, rememberMePanel, rememberMeCheckBox);
        GridBagLayoutHelper.add(1, 0, 1, 0, 1, 1, 7, 0, 0, 0, gridBagConstraints, rememberMePanel, rememberMeLabel);
        
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // An empty label fills column 0, which keeps the remember-me panel in the input column
        // under the password field.
        GridBagLayoutHelper.add(0, i, 0, 0, 1, 1, 2, 0, 0, 0, gridBagConstraints, this, new CommonLabel(""));
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(1, i, 1, 0, 1, 1, 15, 0, 0, 0, gridBagConstraints, this, rememberMePanel);

        // environment
        i++;
        environmentLabel = new JLocalizableLabel("platform.environment");
        environmentField = new CommonComboBox<PlatformEnvironment>();
        environmentField.setFocusable(true);
        environmentField.setAllSizes(new Dimension(150, 22));

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(0, i, 0, 0, 1, 1, 2, 5, 0, 0, gridBagConstraints, this, environmentLabel);
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(1, i, 1, 0, 1, 1, 15, 5, 0, 0, gridBagConstraints, this, environmentField);

        // Version
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        // Builds the two version rows only for these modes. Without them, the language row is row
        // 4; with them, the beta row is row 4, the release row is row 5 and language moves to row
        // 6.
        if (LoginDialogMode.STAND_ALONE == loginDialogMode
                && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {
            i++;
            
            // " -" is only a placeholder; setPlatformVersionInRadiobuttons replaces it with the
            // real version text once an environment is selected.
            versionBetaRadioButton = new CommonRadioButton(" -");
            versionBetaRadioButton.setMargin(new Insets(0, 0, 0, 0));
            versionBetaRadioButton.setBorder(BorderFactory.createEmptyBorder());
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.LINE_START;
            versionLabel = new JLocalizableLabel("label.version");
            GridBagLayoutHelper.add(0, i, 0, 0, 1, 1, 2, 9, 0, 0, gridBagConstraints, this, versionLabel);
            gridBagConstraints.anchor = GridBagConstraints.LINE_END;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            
            // Each radio sits in its own panel so setVisibleVersionUI can hide the button and its
            // grid cell together.
            betaVersionPanel = new CommonPanel();
            betaVersionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            betaVersionPanel.setLayout(new GridBagLayout());
            
            GridBagConstraints betaVersionPanelConstraints = new GridBagConstraints();
            betaVersionPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            betaVersionPanelConstraints.anchor = GridBagConstraints.LINE_START;
            GridBagLayoutHelper.add(0, 0, 1, 0, 1, 1, 0, 0, 0, 0, betaVersionPanelConstraints, betaVersionPanel, versionBetaRadioButton);
            
            GridBagLayoutHelper.add(1, i, 1, 0, 1, 1, 15, 9, 0, 0, gridBagConstraints, this, betaVersionPanel);
            
            i++;
            versionReleaseRadioButton = new CommonRadioButton(" -");
            versionReleaseRadioButton.setMargin(new Insets(0, 0, 0, 0));
            versionReleaseRadioButton.setBorder(BorderFactory.createEmptyBorder());
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.LINE_START;
            GridBagLayoutHelper.add(0, i, 0, 0, 1, 1, 2, 0, 0, 0, gridBagConstraints, this, new CommonLabel(""));
            gridBagConstraints.anchor = GridBagConstraints.LINE_END;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            
            releaseVersionPanel = new CommonPanel();
            releaseVersionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            releaseVersionPanel.setLayout(new GridBagLayout());
            
            GridBagConstraints releaseVersionPanelConstraints = new GridBagConstraints();
            releaseVersionPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
            releaseVersionPanelConstraints.anchor = GridBagConstraints.LINE_START;
            GridBagLayoutHelper.add(0, 0, 1, 0, 1, 1, 0, 0, 0, 0, releaseVersionPanelConstraints, releaseVersionPanel, versionReleaseRadioButton);
            
            GridBagLayoutHelper.add(1, i, 1, 0, 1, 1, 15, 5, 0, 4, gridBagConstraints, this, releaseVersionPanel);

            // The group keeps the release and beta choices mutually exclusive; selecting one
            // clears the other.
            versionButtonGroup = new ButtonGroup();
            versionButtonGroup.add(versionReleaseRadioButton);
            versionButtonGroup.add(versionBetaRadioButton);
            
            versionReleaseRadioButton.setFocusable(true);
            versionBetaRadioButton.setFocusable(true);
            
            versionReleaseRadioButton.setBorderOnFocusMode(true);
            versionBetaRadioButton.setBorderOnFocusMode(true);
        }

        // language
        i++;
        JLocalizableLabel languageLabel = new JLocalizableLabel("short.menu.item.languages");
        // An anonymous subclass, so the custom font and the action listener are set inside the
        // combo's own instance initializer.
        languageField = new CommonComboBox<Language>() {
            {
                // Takes the family from the look-and-feel key FontName.CJKV and keeps the combo's
                // current style and size.
                setFont(new Font(UIManager.getString("FontName.CJKV"), getFont().getStyle(), getFont().getSize()));

                addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The listener is added before the assignment to languageField completes,
                        // so it returns early if an event arrives while the field is still null,
                        // and also while setPlatformLanguages is refilling the list.
                        if (null == languageField || ignoreLanguageSelectionEvents) {
                            return;
                        }
                        Language language = (Language) languageField.getSelectedItem();
                        if (null == language) {
                            return;
                        }
                        // Switches the localized UI first, then tells the controller, so the
                        // controller's handlers run with the new language already active.
                        LocalizationManager.changeLanguage(language);
                        loginDialogController.firePlatformLanguageSelected(language);
                    }
                });
            }

            @Override
            public void applyZoomMode() {
                // Zoom may reset the font, so the CJKV family is applied again at whatever size
                // the zoom produced.
                super.applyZoomMode();
                setFont(new Font(UIManager.getString("FontName.CJKV"), getFont().getStyle(), getFont().getSize()));
            }
        };

        languageField.setFocusable(true);
        languageField.setAllSizes(new Dimension(150, 22));
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;

        GridBagLayoutHelper.add(0, i, 0, 0, 1, 1, 2, 5, 0, 0, gridBagConstraints, this, languageLabel);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        GridBagLayoutHelper.add(1, i, 1, 0, 1, 1, 15, 5, 0, 0, gridBagConstraints, this, languageField);

        // Use Pin code

        i++;
        // Holds the PIN checkbox and the "what is it" link side by side in column 1 of the PIN
        // row.
        CommonPanel pinPanel = new CommonPanel();
        JLocalizableLabel useSecureCodeLabel = new JLocalizableLabel("label.use.secure.code");
        whatIsIt = new JLocalizableLinkLabel("label.what.is.it");
        whatIsIt.setLafPropertyForeground(null);
        whatIsIt.applyNewTheme();
        whatIsIt.setFocusable(true);
        whatIsIt.setBorderOnFocusMode(true);
        pinCheckBox = new CommonCheckBox();
        // As with remember-me, the checkbox does not take focus; the link label next to it does,
        // and its Space key listener clicks the checkbox.
        pinCheckBox.setFocusable(false);
        pinCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pinPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pinPanel.setLayout(new GridBagLayout());
        pinCheckBox.addActionListener(new PinCheckboxHandler(loginDialogController));
        // Local grid values reused for the PIN and captcha rows; x + 1 addresses the input column.
        int x = 0;
        int y = 0;
        int width = 1;
        int height = 1;
        GridBagLayoutHelper.add(x, y, 0, 0, width, height, 0, 0, 0, 0, gridBagConstraints, pinPanel, pinCheckBox);
        GridBagLayoutHelper.add(x + 1, y, 1, 0, width, height, 4, 0, 0, 0, gridBagConstraints, pinPanel, whatIsIt);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(x, i, 0, 0, width, height, 2, 10, 5, 0, gridBagConstraints, this, useSecureCodeLabel);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        GridBagLayoutHelper.add(x + 1, i, 1, 0, width, height, 15, 10, 0, 0, gridBagConstraints, this, pinPanel);

        i++;
        // Spans both columns (width 2) and starts hidden; showCaptchaComponents reveals it once a
        // captcha image has been received.
        captchaImagePanel = new CaptchaImagePanel(loginDialogController);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        GridBagLayoutHelper.add(x, i, 0, 0, 2, 1, 0, 5, 0, 0, gridBagConstraints, this, captchaImagePanel);
        captchaImagePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        captchaImagePanel.setVisible(false);
        
        i++;
        reloadCaptchaPanel = new ReloadCaptchaPanel(loginDialogController);

        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(x, i, 0, 0, 2, 1, 0, 5, 0, 0, gridBagConstraints, this, reloadCaptchaPanel);
        reloadCaptchaPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        reloadCaptchaPanel.setVisible(false);
        
        i++;
        secureCodeLabel = new JLocalizableLabel("label.secure.code");
        secureCodeField = new CommonPasswordField();
        secureCodeField.setAllSizes(new Dimension(150, 22));

        // The secure code row stays hidden until a captcha is shown; isCaptchaVisible depends on
        // this field's visibility.
        secureCodeLabel.setVisible(false);
        secureCodeField.setVisible(false);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(x, i, 0, 0, width, height, 2, 5, 0, 0, gridBagConstraints, this, secureCodeLabel);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        GridBagLayoutHelper.add(x + 1, i, 1, 0, width, height, 15, 5, 0, 0, gridBagConstraints, this, secureCodeField);
        
        // Gives the controller a reference to the image panel so it can work with the captcha
        // image directly.
        loginDialogController.setCaptchaImagePanel(captchaImagePanel);

        // Runs only after every component exists, because the key and focus handlers refer to
        // those fields.
        initialize();
        setKeysHandlers();
        addListeners();
        
        whatIsIt.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    }
    
    private void initialize() {
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        // In WEB_START mode the environment cannot be changed by the user; the combo is disabled
        // for that mode only.
        if (LoginDialogMode.WEB_START == loginDialogMode) {
            environmentField.setEnabled(false);
        }
    }

    private void setKeysHandlers() {
        // Enter in the login field moves focus to the password only when a non-blank login is
        // present, and selects any existing password text so that typing replaces it.
        loginField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();

                if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                    String text = loginField.getText();
                    if (null != text && !text.trim().isEmpty()) {
                        loginDialogController.setFocus(LoginDialogComponents.PASSWORD_FIELD);
                        // The variable is reused for the password text; blank passwords are not
                        // selected.
                        text = passwordField.getText();
                        if (null != text && !text.trim().isEmpty()) {
                            passwordField.select(0, text.length());
                        }
                    }
                }
            }
        });

        // Enter with a non-blank password submits straight away unless PIN is checked; in that
        // case focus moves to the secure code field so the captcha answer can be entered first.
        passwordField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                    String text = passwordField.getText();
                    if (null != text && !text.trim().isEmpty()) {
                        if (!pinCheckBox.isSelected()) {
                            // The authorization listener is invoked directly with a null event.
                            // The same call is made from the secure code and remember-me Enter
                            // handlers.
                            loginDialogController.getPlatformAuthorizationActionListener().actionPerformed(null);
                        } else {
                            loginDialogController.setFocus(LoginDialogComponents.SECURE_CODE_FIELD);
                        }
                    }
                }
            }
        });

        // Selects the whole password when the field gains focus, so a new entry overwrites a
        // stored placeholder instead of adding to it.
        passwordField.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                String text = passwordField.getText();
                if (null != text && !text.trim().isEmpty()) {
                    passwordField.select(0, text.length());
                }
            }
        });

        // Enter in the secure code field always submits; this field only receives focus once the
        // PIN flow is active.
        secureCodeField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                if (KeyEvent.VK_ENTER == keyCode) {
                    loginDialogController.getPlatformAuthorizationActionListener().actionPerformed(null);
                }
            }
        });
    }

    private void addListeners() {
        // Leaving the login field looks up stored data for the typed name in the current
        // environment. processPasswordField swaps in the beta variant itself when the beta radio
        // is selected.
        loginField.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                PlatformEnvironment environment = getSelectedEnvironment();
                processPasswordField(environment);
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });

        rememberMeCheckBox.addActionListener(rememberMeCheckboxHandler);

        // Checked on key release, after the keystroke has changed the text, so any edit to the
        // placeholder immediately clears the fictive flag.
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

        // Clicking the label behaves like clicking the box: doClick toggles it and fires its
        // action listener, the remember-me handler.
        rememberMeLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                rememberMeCheckBox.doClick();
            }
        });

        // The label is the focusable element of the remember-me row: Space toggles the box and
        // Enter submits the login.
        rememberMeLabel.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (KeyEvent.VK_SPACE == e.getKeyCode()) {
                    rememberMeCheckBox.doClick();
                } else if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                    loginDialogController.getPlatformAuthorizationActionListener().actionPerformed(null);
                }
            }
        });

        // Listens alongside the action listener defined in the combo subclass. This one only
        // reacts to SELECTED events and then repacks the window, because translated labels may
        // change the preferred sizes.
        languageField.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (ignoreLanguageSelectionEvents) {
                    return;
                }
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Language language = (Language) languageField.getSelectedItem();
                    if (null == language) {
                        return;
                    }
                    LocalizationManager.changeLanguage(language);

                    // Pack is deferred to the event queue so it runs after the language change has
                    // updated the label texts.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            
                            final Window window = loginDialogController.getWindow();
                            window.pack();

                            UserInputPanel.this.revalidate();
                            UserInputPanel.this.repaint();
                        }
                    });
                }
            }
        });

        // Handles every environment change. A combo change delivers a DESELECTED event for the old
        // item and a SELECTED event for the new one, and each event carries only one of the two
        // values.
        environmentField.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                PlatformEnvironment selectedEnv = null;
                PlatformEnvironment deselectedEnv = null;
                // On a DESELECTED event selectedEnv stays null, and on a SELECTED event
                // deselectedEnv stays null.
                switch (e.getStateChange()) {
                case ItemEvent.SELECTED:
                    selectedEnv = (PlatformEnvironment) e.getItem();
                    break;
                case ItemEvent.DESELECTED:
                    deselectedEnv = (PlatformEnvironment) e.getItem();
                }

                LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
                // The combo only shows base entries, so the beta radio decides the real
                // environment. Example: in demo-and-beta mode with beta selected, choosing DEMO
                // reports DEMO_3 to the controller.
                if (LoginDialogMode.STAND_ALONE == loginDialogMode && loginDialogMode.isDemoAndDemoBeta()) {
                    if (selectedEnv == PlatformEnvironment.DEMO && versionBetaRadioButton.isSelected()) {
                        selectedEnv = PlatformEnvironment.DEMO_3;
                    }
                    if (deselectedEnv == PlatformEnvironment.DEMO && versionBetaRadioButton.isSelected()) {
                        deselectedEnv = PlatformEnvironment.DEMO_3;
                    }
                }

                if (LoginDialogMode.STAND_ALONE == loginDialogMode && loginDialogMode.isLiveAndLiveBeta()) {
                    if (selectedEnv == PlatformEnvironment.LIVE && versionBetaRadioButton.isSelected()) {
                        selectedEnv = PlatformEnvironment.LIVE_3;
                    }
                    if (deselectedEnv == PlatformEnvironment.LIVE && versionBetaRadioButton.isSelected()) {
                        deselectedEnv = PlatformEnvironment.LIVE_3;
                    }
                }

                // A failing listener in the controller is logged, so the panel's own updates for
                // the selection below still run.
                try {
                    loginDialogController.firePlatformEnvironmentSelected(selectedEnv, deselectedEnv);
                } catch (Exception ex) {
                    LOGGER.error("error in the PlatformEnvironmentSelected event");
                    LOGGER.error(ex.getMessage(), ex);
                }

                // Everything below runs only for the newly selected item; a DESELECTED event stops
                // after notifying the controller.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    PlatformEnvironment environment = getSelectedEnvironment();

                    // Schema and version come from the combo's base entry, not from the
                    // beta-mapped selectedEnv; handleVersionRadioButtonsAction later sets the
                    // version from the mapped value.
                    loginDialogController.setSchemaName(environment.getEnvironment());
                    loginDialogController.setPlatformVersion(environment.getVersion());
                    // While a stored placeholder password is shown, the login name is replaced
                    // with the last name used in the new environment, so the name and the
                    // placeholder refer to the same account; nothing changes if the names already
                    // match.
                    if (!ignorePlatformEnvironmentSelectionEvents && isFictivePassword()) {
                        IAccountService accountService = loginDialogController.getAccountService();
                        Users users = accountService.loadUsers();
                        LastLoginBean lastLogin = users.getLastLoginBean();
                        String lastLoginName = lastLogin.getUserName(selectedEnv);

                        String loginName = getLoginName();
                        if (null != loginName) {
                            if (!loginName.equals(lastLoginName)) {
                                setLoginName(lastLoginName);
                            }
                        }
                    }

                    LoginDialogMode loginDialogMode1 = loginDialogController.getLoginDialogMode();
                    // Shows the version rows only for the DEMO or LIVE families that have a beta
                    // variant in this mode, and hides them for any other environment.
                    if (LoginDialogMode.STAND_ALONE == loginDialogMode1 && e.getStateChange() == ItemEvent.SELECTED && !ignorePlatformEnvironmentSelectionEvents) {
                        if (loginDialogMode1.isDemoAndDemoBeta() && (environment == PlatformEnvironment.DEMO || environment == PlatformEnvironment.DEMO_3)) {
                            setVisibleVersionUI(true);
                            setPlatformVersionInRadiobuttons();
                            // When neither radio is selected yet, for example on first display,
                            // beta becomes the default; the select helper suppresses the radio
                            // listener while it does so.
                            if (!isAnyVersionSelectedInRadioButtons()) {
                                selectVersionBetaRadioButton(true);
                            }
                            // Called with false, false: the version, dialog state and remember-me
                            // visibility are updated without firing the environment event again
                            // (it was fired above) and without requesting a captcha.
                            handleVersionRadioButtonsAction(false, false);
                        } else if (loginDialogMode1.isLiveAndLiveBeta() && (environment == PlatformEnvironment.LIVE || environment == PlatformEnvironment.LIVE_3)) {
                            setVisibleVersionUI(true);
                            setPlatformVersionInRadiobuttons();
                            if (!isAnyVersionSelectedInRadioButtons()) {
                                selectVersionBetaRadioButton(true);
                            }
                            handleVersionRadioButtonsAction(false, false);
                        } else if (loginDialogMode1.isDemoAndDemoBeta() || loginDialogMode1.isLiveAndLiveBeta()) {
                            setVisibleVersionUI(false);
                        }
                    }

                    boolean platformMustBeUpdated = false;

                    // Only in STAND_ALONE mode: an environment that needs an update sets
                    // RETRY_UPDATE_READY; otherwise a user-driven change sets AUTHORIZATION_READY.
                    if (loginDialogMode1 == LoginDialogMode.STAND_ALONE) {
                        platformMustBeUpdated = environment.platformMustBeUpdated();
                        if (platformMustBeUpdated) {
                            loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
                        } else if (!ignorePlatformEnvironmentSelectionEvents) {
                            loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                        }
                    }

                    try {
                        if (!ignorePlatformEnvironmentSelectionEvents && e.getStateChange() == ItemEvent.SELECTED) {
                            // Remember-me visibility is checked against the beta-mapped
                            // environment, because DEMO and DEMO_3 may differ in support.
                            boolean rememberMeSupported = loginDialogController.isRememberMeSupported(selectedEnv.getEnvironment());
                            loginDialogController.setVisibleRememberMeRelatedComponents(rememberMeSupported);
                        }
                    } catch (Throwable t) {
                        LOGGER.error(t.getMessage(), t);
                    }

                    try {
                        if (!ignorePlatformEnvironmentSelectionEvents) {
                            // Loads or clears the stored password for the current login name in
                            // the new environment; this is skipped while the combo is being
                            // refilled.
                            processPasswordField(selectedEnv);
                        }
                    } catch (Throwable t) {
                        LOGGER.error(t.getMessage(), t);
                    }
                    // Old messages are cleared first, so the "cannot be verified" error appears
                    // only for the environment that is selected now.
                    loginDialogController.clearMessages();
                    if (!ignorePlatformEnvironmentSelectionEvents && selectedEnv.isPlatformUpdateFailed() && selectedEnv.isPlatformExists()) {
                        loginDialogController.addErrorMessage("version.cannot.be.verified");
                    }

                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // A captcha is fetched automatically only for the LIVE entry, when the
                        // controller asks for it, no update is pending and no placeholder password
                        // is shown; in every other case any visible captcha is hidden.
                        if (environment == PlatformEnvironment.LIVE && loginDialogController.isShowCaptchaAutomatically() && !platformMustBeUpdated) {
                            if (!isFictivePassword()) {
                                loginDialogController.obtainCaptcha();
                            }
                        } else {
                            loginDialogController.hideCaptcha();
                        }
                    } else {
                        if (pinCheckBox.isSelected() && !loginDialogController.isCaptchaReceivingInProgress()) {
                            loginDialogController.obtainCaptcha();
                        }
                    }
                }
            }
        });

        whatIsIt.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The PIN info window is created once on first click and reused afterwards, each
                // time centred on the login window.
                if (!PinAboutFrame.isInitialized()) {
                    PinAboutFrame.init(loginDialogController);
                }
                PinAboutFrame.getInstance().setLocationRelativeTo(loginDialogController.getWindow());
                PinAboutFrame.getInstance().setVisible(true);
            }
        });

        whatIsIt.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Space on the focusable link toggles the non-focusable PIN checkbox, firing its
                // PinCheckboxHandler.
                if (KeyEvent.VK_SPACE == e.getKeyCode()) {
                    pinCheckBox.doClick();
                }
            }
        });

        // Uses the same mode test as build(), so the radio listeners are attached only when the
        // radio buttons exist.
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if (LoginDialogMode.STAND_ALONE == loginDialogMode 
                && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {
            versionReleaseRadioButton.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Runs only for user selections; selections made through the select helpers
                    // are skipped because they clear fireRadioButtonSelectionEvent.
                    if (e.getStateChange() == ItemEvent.SELECTED && fireRadioButtonSelectionEvent) {
                        handleVersionRadioButtonsAction(true, true);
                        modifyFocusOnVersionRadiobuttons();
                        versionReleaseRadioButton.requestFocus();
                    }
                }
            });

            // Arrow keys move the choice between the two radios. The target is made focusable
            // first, because modifyFocusOnVersionRadiobuttons may have switched its focus off.
            versionReleaseRadioButton.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_UP) {
                        // With this flag raised, setSelected below still triggers the item
                        // listener, but handleVersionRadioButtonsAction skips the
                        // AUTHORIZATION_READY state and its own focus move.
                        ignoreVersionSelectedEvent = true;
                        versionBetaRadioButton.setFocusable(true);
                        versionBetaRadioButton.requestFocus();
                        versionBetaRadioButton.setSelected(true);
                        ignoreVersionSelectedEvent = false;
                    } else if(e.getKeyCode() == KeyEvent.VK_TAB) {
                        // Tab jumps straight to the language combo, leaving the version group
                        // after one stop.
                        languageField.requestFocus();
                    }
                }
            });

            versionBetaRadioButton.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && fireRadioButtonSelectionEvent) {
                        handleVersionRadioButtonsAction(true, true);
                        modifyFocusOnVersionRadiobuttons();
                        versionBetaRadioButton.requestFocus();
                    }
                }
            });

            versionBetaRadioButton.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                        ignoreVersionSelectedEvent = true;
                        versionReleaseRadioButton.setFocusable(true);
                        versionReleaseRadioButton.requestFocus();
                        versionReleaseRadioButton.setSelected(true);
                        ignoreVersionSelectedEvent = false;
                    } else if(e.getKeyCode() == KeyEvent.VK_TAB) {
                        languageField.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Applies the radio choice to the current DEMO or LIVE entry: it sets the controller's
     * version, dialog state and remember-me visibility, optionally fires the environment event,
     * refreshes the password and may fetch a captcha. fireEvent and obtainCaptcha are true for
     * user clicks and false when the environment listener calls it.
     */
    private void handleVersionRadioButtonsAction(boolean fireEvent, boolean obtainCaptcha) {
        boolean handleMessages = true;

        PlatformEnvironment environment = getSelectedEnvironment();
        boolean releaseVersionSelected = versionReleaseRadioButton.isSelected();
        boolean betaVersionSelected = versionBetaRadioButton.isSelected();
        PlatformEnvironment selectedEnv = null;
        PlatformEnvironment deselectedEnv = null;

        // selectedEnv stays null unless the combo holds DEMO or LIVE, so the getVersion call below
        // needs one of those two entries to be selected.
        if (environment == PlatformEnvironment.DEMO) {
            if (releaseVersionSelected) {
                selectedEnv = PlatformEnvironment.DEMO;
                deselectedEnv = PlatformEnvironment.DEMO_3;
            } else {
                selectedEnv = PlatformEnvironment.DEMO_3;
                deselectedEnv = PlatformEnvironment.DEMO;
            }
        } else if (environment == PlatformEnvironment.LIVE) {
            if (releaseVersionSelected) {
                selectedEnv = PlatformEnvironment.LIVE;
                deselectedEnv = PlatformEnvironment.LIVE_3;
            } else {
                selectedEnv = PlatformEnvironment.LIVE_3;
                deselectedEnv = PlatformEnvironment.LIVE;
            }
        }

        // Example: with DEMO in the combo and the release radio selected, the version of DEMO is
        // used and DEMO_3 is reported as deselected.
        loginDialogController.setPlatformVersion(selectedEnv.getVersion());

        boolean platformMustBeUpdated = false;

        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if (loginDialogMode == LoginDialogMode.STAND_ALONE) {
            platformMustBeUpdated = selectedEnv.platformMustBeUpdated();
            if (platformMustBeUpdated) {
                loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.RETRY_UPDATE_READY);
            } else if (!ignorePlatformEnvironmentSelectionEvents && !ignoreVersionSelectedEvent) {
                loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
                if (versionBetaRadioButton.isSelected()) {
                    versionBetaRadioButton.requestFocus();
                } else {
                    versionReleaseRadioButton.requestFocus();
                }
            }
        }

        try {
            boolean rememberMeSupported = loginDialogController.isRememberMeSupported(selectedEnv.getEnvironment());
            loginDialogController.setVisibleRememberMeRelatedComponents(rememberMeSupported);
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
        }

        if (fireEvent) {
            loginDialogController.firePlatformEnvironmentSelected(selectedEnv, deselectedEnv);
        }

        // When the chosen version needs an update, PIN is unchecked, so no captcha is requested
        // for a version that cannot log in yet.
        if (loginDialogController.isPinSelected() && platformMustBeUpdated) {
            loginDialogController.setPinCheckBoxSelected(false);
        }

        if (!ignorePlatformEnvironmentSelectionEvents) {
            processPasswordField(selectedEnv);
        }

        // A captcha is requested only for a user click with PIN on and no captcha fetch already
        // running. Otherwise, if the version could not be verified, the error is shown and
        // handleMessages is set to false.
        if (loginDialogController.isPinSelected()
                && !loginDialogController.isCaptchaReceivingInProgress()
                && obtainCaptcha) {
            loginDialogController.obtainCaptcha();
        } else if (!ignorePlatformEnvironmentSelectionEvents && fireEvent && selectedEnv.isPlatformUpdateFailed() && selectedEnv.isPlatformExists()) {
            handleMessages = false;
            loginDialogController.addErrorMessage("version.cannot.be.verified");
        }

        // Clears the messages unless the "cannot be verified" error was just added, so that error
        // stays on screen.
        if (handleMessages) {
            loginDialogController.clearMessages();
        }
    }

    /**
     * Writes version texts onto the radios. Each value is trimmed, or, if the system property
     * jnlp.platform.name is set, replaced by that name. Example: with the property set to N,
     * release reads "N" and beta reads "N 3"; any value that ends up null or empty is shown as
     * "-".
     */
    public void setPlatformVersionInRadiobuttons() {
        try {
            LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
            if (LoginDialogMode.STAND_ALONE == loginDialogMode 
                    && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {
                PlatformEnvironment environment = getSelectedEnvironment();
                String releaseVersion = "";
                String betaVersion = "";
                
                if (environment == PlatformEnvironment.DEMO) {
                    releaseVersion = PlatformEnvironment.DEMO.getPlatformVersion();
                    betaVersion = PlatformEnvironment.DEMO_3.getPlatformVersion();
                } else if (environment == PlatformEnvironment.LIVE) {
                    releaseVersion = PlatformEnvironment.LIVE.getPlatformVersion();
                    betaVersion = PlatformEnvironment.LIVE_3.getPlatformVersion();
                }
                // Read on every call, so a property set at runtime takes effect the next time the
                // environment changes.
                String jnlpPlatformName = System.getProperty("jnlp.platform.name");
                
                if (ObjectUtils.isNullOrEmpty(jnlpPlatformName)) {
                    if (null != releaseVersion) {
                        releaseVersion = releaseVersion.trim();
                    }
                    if (null != betaVersion) {
                        betaVersion = betaVersion.trim();
                    }
                } else {
                    // A null version stays null here and then falls to "-" below, so the property
                    // only renames versions that exist.
                    if (null != releaseVersion) {
                        releaseVersion = jnlpPlatformName;
                    }

                    if (null != betaVersion) {
                        betaVersion = jnlpPlatformName + " 3";
                    }
                }
                
                if(ObjectUtils.isNullOrEmpty(releaseVersion)) {
                    releaseVersion = "-";
                }
                
                if(ObjectUtils.isNullOrEmpty(betaVersion)) {
                    betaVersion = "-";
                }
                
                versionReleaseRadioButton.setText(releaseVersion);
                versionBetaRadioButton.setText(betaVersion);
            }
        } catch (Exception e1) {
            LOGGER.error(e1.getMessage(), e1);
        }
    }

    /**
     * Reads the beta radio directly, so it needs the version rows, which exist only in the
     * beta-capable STAND_ALONE modes; the shown callers check that mode first.
     */
    public boolean isBetaVersionSelected() {
        return versionBetaRadioButton.isSelected();
    }

    public void setSchemaName(String schemaName) {
        revalidate();
        repaint();
    }

    /**
     * Clears the old answer, keeps PIN checked, and disables all dialog components while the
     * captcha request runs.
     */
    public void captchaObtainingStarted() {
        secureCodeField.setText("");
        pinCheckBox.setSelected(true);
        loginDialogController.setEnabled(false, LoginDialogComponents.ALL_COMPONENTS);
    }

    /**
     * Takes the first entry of the map as the captcha ID and image; the map must hold at least one
     * entry, since next() on an empty map throws NoSuchElementException.
     */
    public void setCaptcha(Map<String, BufferedImage> map) {
        Map.Entry<String, BufferedImage> entry = map.entrySet().iterator().next();
        captchaId = entry.getKey();
        BufferedImage image = entry.getValue();
        ImageIcon imageIcon = new ImageIcon(image);
        captchaImagePanel.setImage(imageIcon);
    }

    /**
     * Hides the captcha area, clears the ID and code, unchecks PIN, returns the dialog to
     * AUTHORIZATION_READY and disables the secure code field.
     */
    public void captchaObtainingFailed() {
        hideCaptchaComponents();
        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
        secureCodeField.setEnabled(false);
    }

    public void captchaObtainingFinished() {
        showCaptchaComponents();
        loginDialogController.setLoginDialogState(ILoginDialogController.LoginDialogState.AUTHORIZATION_READY);
    }

    /**
     * Re-checks PIN when the area is shown, so the checkbox and the visible captcha agree.
     */
    public void showCaptchaComponents() {
        reloadCaptchaPanel.setVisible(true);
        secureCodeLabel.setVisible(true);
        secureCodeField.setVisible(true);
        captchaImagePanel.setVisible(true);
        pinCheckBox.setSelected(true);
    }

    /**
     * Also unchecks PIN and clears both the captcha ID and the typed code, so no stale answer can
     * be sent with a later login.
     */
    public void hideCaptchaComponents() {
        captchaId = null;
        reloadCaptchaPanel.setVisible(false);
        secureCodeField.setText("");
        secureCodeLabel.setVisible(false);
        secureCodeField.setVisible(false);
        captchaImagePanel.setVisible(false);
        pinCheckBox.setSelected(false);
    }

    /**
     * True only when both the code field and the image are visible; the reload panel is not
     * checked.
     */
    public boolean isCaptchaVisible() {
        if(secureCodeField.isVisible() && captchaImagePanel.isVisible()) {
            return true;
        }
        return false;
    }

    public JTextField getSecureCodeField() {
        return secureCodeField;
    }

    public JCheckBox getPinCheckBox() {
        return pinCheckBox;
    }
    
    public boolean isPinSelected() {
        return pinCheckBox.isSelected();
    }
    
    public void setPinCheckBoxSelected(boolean selected) {
        pinCheckBox.setSelected(selected);
    }

    public JComboBox<PlatformEnvironment> getEnvironmentField() {
        return environmentField;
    }

    /**
     * Replaces the combo items. A null list leaves the combo unchanged, and the finally block
     * resets the suppression flag even if adding fails.
     */
    public void setPlatformEnvironments(List<PlatformEnvironment> platformEnvironments) {
        try {
            ignorePlatformEnvironmentSelectionEvents = true;
            if (null != platformEnvironments) {
                environmentField.removeAllItems();
                for (PlatformEnvironment platformEnvironment : platformEnvironments) {
                    environmentField.addItem(platformEnvironment);
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            ignorePlatformEnvironmentSelectionEvents = false;
        }
    }

    /**
     * Selects an environment from code. A _3 variant is split into its base combo entry plus the
     * beta radio, and the variant is restored afterwards for the remember-me check. Null is
     * ignored.
     */
    public void setPlatformEnvironment(PlatformEnvironment platformEnvironment) {
        if (null == platformEnvironment) {
            return;
        }
        
        // The error is added before the captcha check below, so it appears even when the selection
        // itself is refused.
        if(platformEnvironment.isPlatformUpdateFailed() && platformEnvironment.isPlatformExists()) {
            loginDialogController.addErrorMessage("version.cannot.be.verified");
        }

        // Returns before the radio buttons or the combo selection change, so both keep their old
        // state while a captcha is being fetched.
        if (loginDialogController.isCaptchaReceivingInProgress()) {
            LOGGER.error("Cannot set the platform environment: " + platformEnvironment + ", the captcha receiving is in progress.");
            return;
        }

        // Example: DEMO_3 in demo-and-beta mode selects the beta radio and the DEMO combo entry;
        // DEMO selects the release radio. The helpers suppress the radio listeners during these
        // selections.
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if (LoginDialogMode.STAND_ALONE == loginDialogMode) {
            if (loginDialogMode.isDemoAndDemoBeta() && PlatformEnvironment.DEMO_3 == platformEnvironment) {
                platformEnvironment = PlatformEnvironment.DEMO;
                selectVersionBetaRadioButton(true);
            } else if (loginDialogMode.isDemoAndDemoBeta() && PlatformEnvironment.DEMO == platformEnvironment) {
                selectVersionReleaseRadioButton(true);
            } else if (loginDialogMode.isLiveAndLiveBeta() && PlatformEnvironment.LIVE_3 == platformEnvironment) {
                platformEnvironment = PlatformEnvironment.LIVE;
                selectVersionBetaRadioButton(true);
            } else if (loginDialogMode.isLiveAndLiveBeta() && PlatformEnvironment.LIVE == platformEnvironment) {
                selectVersionReleaseRadioButton(true);
            }
        }

        // Leaves only the selected radio focusable before the combo selection fires its listener.
        modifyFocusOnVersionRadiobuttons();
        
        // An empty combo is skipped; otherwise setSelectedItem fires the environment listener
        // unless the entry is already selected.
        if(environmentField.getItemCount() != 0) {
            environmentField.setSelectedItem(platformEnvironment);
        }

        // Maps the base entry back to its beta variant, so remember-me support below is checked
        // for the environment that is actually in use.
        if (LoginDialogMode.STAND_ALONE == loginDialogController.getLoginDialogMode() && loginDialogController.getLoginDialogMode().isDemoAndDemoBeta() && (platformEnvironment == PlatformEnvironment.DEMO) && isBetaVersionSelected()) {
            platformEnvironment = PlatformEnvironment.DEMO_3;
        }

        if (LoginDialogMode.STAND_ALONE == loginDialogController.getLoginDialogMode() && loginDialogController.getLoginDialogMode().isLiveAndLiveBeta() && (platformEnvironment == PlatformEnvironment.LIVE) && isBetaVersionSelected()) {
            platformEnvironment = PlatformEnvironment.LIVE_3;
        }

        boolean rememberMeSupported = loginDialogController.isRememberMeSupported(platformEnvironment.getEnvironment());
        loginDialogController.setVisibleRememberMeRelatedComponents(rememberMeSupported);
    }

    /**
     * Fills the language combo with its listeners suppressed; an empty or null list keeps the
     * existing items, because removeAllItems runs only when there is something to add.
     */
    public void setPlatformLanguages(List<Language> platformLanguages) {
        ignoreLanguageSelectionEvents = true;
        if (null != platformLanguages) {
            if (platformLanguages.size() > 0) {
                languageField.removeAllItems();
            }
            for (Language platformLanguage : platformLanguages) {
                languageField.addItem(platformLanguage);
            }
        }
        ignoreLanguageSelectionEvents = false;
    }

    /**
     * Selecting a language here is not suppressed, so the combo listeners switch the UI language
     * and notify the controller. An item that is not in the list leaves an uneditable combo
     * unchanged.
     */
    public void setPlatformLanguage(Language platformLanguage) {
        if (null != platformLanguage) {
            languageField.setSelectedItem(platformLanguage);
        }
    }

    public JComboBox<Language> getLanguageField() {
        return languageField;
    }

    /**
     * Returns release, then beta; any mode without the version rows throws IllegalStateException.
     */
    public CommonRadioButton[] getVersionsFields() {
        CommonRadioButton[] radioButtons = null;
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        if (LoginDialogMode.STAND_ALONE == loginDialogMode 
                && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {
            radioButtons = new CommonRadioButton[] { versionReleaseRadioButton, versionBetaRadioButton };
        } else {
            throw new IllegalStateException("The mode should be STAND_ALONE_AND_DEMO_3");
        }
        return radioButtons;
    }

    /**
     * Selects a radio from code with the radio listeners muted; the finally block always switches
     * them back on.
     */
    private void selectVersionReleaseRadioButton(boolean select) {
        try {
            fireRadioButtonSelectionEvent = false;
            versionReleaseRadioButton.setSelected(select);
        } catch (Exception e1) {
            LOGGER.error(e1.getMessage(), e1);
        } finally {
            fireRadioButtonSelectionEvent = true;
        }
    }

    private void selectVersionBetaRadioButton(boolean select) {
        try {
            fireRadioButtonSelectionEvent = false;
            versionBetaRadioButton.setSelected(select);
        } catch (Exception e1) {
            LOGGER.error(e1.getMessage(), e1);
        } finally {
            fireRadioButtonSelectionEvent = true;
        }
    }

    /**
     * Shows or hides the version label, both radios and their panels, then repacks the window
     * later on the event queue, so the dialog grows or shrinks to fit the new rows.
     */
    public void setVisibleVersionUI(boolean visible) {
        versionReleaseRadioButton.setVisible(visible);
        versionBetaRadioButton.setVisible(visible);
        versionLabel.setVisible(visible);
        betaVersionPanel.setVisible(visible);
        releaseVersionPanel.setVisible(visible);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final Window window = loginDialogController.getWindow();
                window.pack();

                UserInputPanel.this.revalidate();
                UserInputPanel.this.repaint();
            }
        });
    }
    
    private boolean isAnyVersionSelectedInRadioButtons() {
        boolean selected = false;
        if (versionReleaseRadioButton.isSelected() || versionBetaRadioButton.isSelected()) {
            selected = true;
        }

        return selected;
    }
    
    /**
     * Returns early when the label and checkbox already match the request, avoiding a repack; a
     * mixed state, with only one of the two visible, is always applied.
     */
    public void setVisibleRememberMeUI(boolean visible) {
        boolean rememberMeVisible = rememberMeLabel.isVisible();
        boolean rememberMeCheckboxVisible = rememberMeCheckBox.isVisible();

        if (rememberMeVisible && rememberMeCheckboxVisible && visible) {
            return;
        }

        if (!rememberMeVisible && !rememberMeCheckboxVisible && !visible) {
            return;
        }

        rememberMeLabel.setVisible(visible);
        rememberMeCheckBox.setVisible(visible);
        rememberMePanel.setVisible(visible);

        // Repacks at once rather than deferring, so the window size follows the remember-me row
        // right away.
        final Window window = loginDialogController.getWindow();
        window.revalidate();
        window.repaint();
        window.pack();
    }

    public Language getSelectedLanguage() {
        return (Language) languageField.getSelectedItem();
    }

    public PlatformEnvironment getSelectedEnvironment() {
        return (PlatformEnvironment) environmentField.getSelectedItem();
    }

    public boolean isRememberMe() {
        return rememberMeCheckBox.isSelected();
    }

    public void setRememberMe(boolean value) {
        rememberMeCheckBox.setSelected(value);
    }

    public void setRememberMeEnabled(boolean flag) {
        if (null != rememberMeCheckBox) {
            rememberMeCheckBox.setEnabled(flag);
        }
    }

    public String getLoginName() {
        return loginField.getText();
    }

    /**
     * Re-checks the placeholder first. Example: a placeholder left untouched returns null, while
     * the same field after any edit returns the typed text.
     */
    public String getPassword() {
        checkFictivePassword();
        if (fictivePassword) {
            return null;
        }
        return passwordField.getText();
    }

    public String getFictivePassword() {
        return fictivePasswordValue;
    }

    public boolean isFictivePassword() {
        return fictivePassword;
    }

    /**
     * An empty code is returned as null, so a blank field reads the same as no code.
     */
    public String getSecureCode() {
        String secureCode = secureCodeField.getText();
        if (secureCode != null && secureCode.equals("")) {
            secureCode = null;
        }
        return secureCode;
    }

    public JTextField getLoginField() {
        return loginField;
    }

    public JTextField getPasswordField() {
        return passwordField;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    /**
     * Setting a real password, including null, which becomes empty, always drops the placeholder
     * state.
     */
    public void setPassword(String password) {
        if (null == password) {
            password = "";
        }
        passwordField.setText(password);
        fictivePassword = false;
        fictivePasswordValue = null;
    }

    /**
     * Null is ignored and the current field text and flags stay as they were; otherwise the field
     * shows the placeholder and the flag is raised.
     */
    public void setFictivePassword(String fictivePassword) {
        if (null != fictivePassword) {
            passwordField.setText(fictivePassword);
            this.fictivePasswordValue = fictivePassword;
            this.fictivePassword = true;
        }
    }

    public void setLoginName(String loginName) {
        if (null == loginName) {
            loginName = "";
        }
        loginField.setText(loginName);
    }

    public void setSecureCode(String code) {
        if (null == code) {
            code = "";
        }
        secureCodeField.setText(code);
    }

    public void setFocusableRememberMeLabel(boolean value) {
        rememberMeLabel.setFocusable(value);
    }

    public void setFocusableWhatIsItLabel(boolean value) {
        whatIsIt.setFocusable(value);
    }

    /**
     * Drops the placeholder state once the field text differs from it; text equal to the
     * placeholder keeps the flag.
     */
    private void checkFictivePassword() {
        String password = passwordField.getText();
        if (null != password && !password.equals(fictivePasswordValue)) {
            fictivePasswordValue = null;
            fictivePassword = false;
        }
    }
    
    /**
     * Syncs the password and remember-me box with the stored account for the typed login name in
     * the given environment. An auto-login account gets its placeholder password, and an unknown
     * or blank name clears a placeholder. Exceptions are logged rather than propagated.
     */
    private void processPasswordField(PlatformEnvironment environment) {
        if (null == loginDialogController || null == environment) {
            return;
        }
        
        LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
        // The beta radio switches DEMO or LIVE to its _3 variant, so the stored account is looked
        // up in the environment actually in use.
        if (LoginDialogMode.STAND_ALONE == loginDialogMode 
                && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {
	        if (environment == PlatformEnvironment.DEMO && isBetaVersionSelected()) {
	            environment = PlatformEnvironment.DEMO_3;
	        } else if (environment == PlatformEnvironment.LIVE && isBetaVersionSelected()) {
	            environment = PlatformEnvironment.LIVE_3;
	        }
        }

        try {
            // Environments without remember-me support keep the fields exactly as typed.
            boolean rememberMeSupported = loginDialogController.isRememberMeSupported(environment.getEnvironment());
            if(!rememberMeSupported) {
                return;
            }

            IAccountService accountService = loginDialogController.getAccountService();

	        String inputLoginName = getLoginName();

	        if(null != inputLoginName) {
	            inputLoginName = inputLoginName.trim();
	        }

	        // With no login name, a placeholder password belongs to nobody, so it and the
	        // remember-me tick are cleared; a typed password is left alone.
	        if(null == inputLoginName || inputLoginName.isEmpty()) {
	            if(isFictivePassword()) {
	                setRememberMe(false);
	                setPassword("");
	            }

	            return;
	        }

	        // The name is trimmed before the lookup. Example: " name " and "name" find the same
	        // stored account.
	        UserBean userBean = accountService.getUserBean(inputLoginName, environment.getEnvironment());
	        if (null != userBean) {
	            // Auto-login accounts fill in the placeholder and tick remember-me; nothing else
	            // is changed.
	            if(userBean.isAutoLoginAsRememberMePossible()) {
		            setFictivePassword(userBean.getFictivePassword());
		            setRememberMe(true);
		            return;
	            }

	            // For a known account without auto-login, a leftover placeholder is removed, and
	            // remember-me follows the stored setting.
	            if (isFictivePassword()) {
		            setPassword("");
	            }

	            setRememberMe(userBean.isRememberMe());
	        } else {
	            // No stored account: a placeholder and its remember-me tick are cleared, while a
	            // password the user typed stays.
	            if (isFictivePassword()) {
	                setRememberMe(false);
                    setPassword("");
	            }
	        }
            
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Keeps only the selected radio focusable, so Tab stops once in the version group and the
     * arrow-key handlers move between the two buttons; with neither selected, beta gets the focus.
     */
    private void modifyFocusOnVersionRadiobuttons() {
        try {
            LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
            if (LoginDialogMode.STAND_ALONE == loginDialogMode 
                    && (loginDialogMode.isDemoAndDemoBeta() || loginDialogMode.isLiveAndLiveBeta())) {

                if (!versionReleaseRadioButton.isSelected()) {
                    versionBetaRadioButton.setFocusable(true);
                    versionReleaseRadioButton.setFocusable(false);
                } else {
                    versionReleaseRadioButton.setFocusable(true);
                    versionBetaRadioButton.setFocusable(false);
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

    }
}
