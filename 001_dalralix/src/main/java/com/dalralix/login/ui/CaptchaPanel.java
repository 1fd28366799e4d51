/*
 * Shows a captcha image for the PIN login step, collects the digits the user reads from it, and
 * hands submission to the login dialog controller's authorization listeners. The constructor lays
 * out a single-column GridBagLayout and then wires the listeners. After that, the controller
 * drives the panel through setCaptcha, the captchaObtainingStarted/Finished/Failed calls and
 * setLoginDialogState, and each of these enables or disables the same set of fields, buttons and
 * labels together. The submit button has two roles, authorization when ready and cancel while a
 * request runs, and every state change first removes both platform listeners before adding one
 * back. Zoom changes resize fixed spacer panels and rescale the captcha image, and theme changes
 * reload the icons.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.ForgottenCredentialsBean;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IOpenWikiDialogListener;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogComponents;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.WikiParametersBean;
import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.label.CommonLabel;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.label.JLocalizableLinkLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.textfield.CommonPasswordField;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.util.SvgResizableIcon;
import com.dalralix.login.util.UIUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaptchaPanel extends CommonPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(CaptchaPanel.class);

    /**
     * Supplies the authorization and cancel listeners, messages, captcha requests and dialog
     * context; every user action on this panel is forwarded to it.
     */
    private LoginDialogController loginDialogController;

    /**
     * Child panels that receive the controller in their constructors; the message panel and the
     * progress bar are exposed through getters.
     */
    private CaptchaImagePanel captchaImagePanel;
    private ProgressBarPanel progressBarPanel;
    private NewMessagesPanel messagesPanel;

    /**
     * Switches between the green SUBMIT role and the red cancel role in setLoginDialogState, which
     * never leaves it holding both platform listeners.
     */
    private CommonButton submitButton;
    private CommonButton backButton;

    /**
     * Masked field for the captcha code; a document listener ties submit's enabled state to
     * whether the field has any content.
     */
    private CommonPasswordField pinTextField;

    /**
     * Key of the captcha entry last passed to setCaptcha; it stays null until the first captcha
     * arrives and is replaced, not cleared, on reload.
     */
    private String captchaId = null;

    /**
     * Created with an empty key, so it shows only the help icon that updateIcons sets; a press or
     * Enter opens the PIN help dialog.
     */
    private JLocalizableLinkLabel needHelpLabel;

    /**
     * Opens the forgotten-PIN page; processForgotPinLabel decides its visibility per environment
     * and partner.
     */
    private JLocalizableLabel forgotPinLabel;

    /**
     * Link that requests a new captcha; its listeners and enabled state mirror those of
     * reloadImageHolder.
     */
    private JLocalizableLinkLabel reloadCaptchaLabel;
    private JLocalizableLabel secureCodeLabel;
    /**
     * Enabled and disabled together with the other labels on every state change.
     */
    private JLocalizableLabel pinLabel;

    // This panel serves as a "space" that separates the upper edge of the login dialog and dialog's contents:
    private CommonPanel indentPanelAfterUpperEdge;
    // Space between captcha and secure code,
    // configured by VERTICAL_SPACE_BETWEEN_CAPTCHA_AND_SECURE_CODE variable:
    private CommonPanel indentPanelBetweenCaptchaAndSecureCode;
    // Space between secure code and message panel,
    // configured by VERTICAL_SPACE_BETWEEN_SECURE_CODE_AND_MESSAGE_PANEL variable:
    private CommonPanel indentPanelBetweenSecureCodeAndMesagePanel;
    // Space between buttons and forgot pin label,
    // configured by VERTICAL_SPACE_BETWEEN_BUTTONS_AND_FORGOT_PIN_LABEL variable:
    private CommonPanel indentPanelBetweenButtonsAndForgotPinLabel;
    // Space between message panel and progress bar,
    // configured by VERTICAL_SPACE_BETWEEN_MESSAGE_PANEL_AND_PROGRESS_BAR variable:
    private CommonPanel indentPanelBetweenMessagePanelAndProgressBar;
    // Space between progress bar and buttons,
    // configured by VERTICAL_SPACE_BETWEEN_PROGRESS_BAR_AND_BUTTONS variable:
    private CommonPanel indentPanelBetweenProgressBarAndButtons;


    /**
     * Clickable reload icon next to the PIN field; a click or Enter requests a new captcha, and
     * the icon swaps between its hover and normal versions on mouse and focus changes.
     */
    private JLabel reloadImageHolder;


    /**
     * Translation keys handed to the localizable labels and buttons; setLoginDialogState swaps
     * SUBMIT and CANCEL_TRANSLATION_KEY onto the submit button.
     */
    private final String CANCEL_TRANSLATION_KEY = "button.cancel";
    private final String SECURE_CODE = "label.secure.code";
    private final String PIN_AUTH_IS_REQUIRED = "login.dialog.pin.auth.required";
    private final String FORGOT_PIN = "login.dialog.pin.forgot";
    private final String BACK = "login.dialog.pin.back";
    private final String BACK_TOOLTIP = "login.dialog.pin.back.tooltip";

    private final String LABEL_RELOAD_CAPTCHA = "label.reload.captcha";
    private final String SUBMIT = "button.submit";

    /**
     * The controller is stored first because build passes it to the child panels. build must run
     * before addListeners, since the listeners attach to components that build creates.
     */
    public CaptchaPanel(LoginDialogController loginDialogController) {
        super();
        this.loginDialogController = loginDialogController;
        build();
        addListeners();

    }

    /**
     * Builds the components of this login step.
     */
    private void build() {
        // Only created here so they can be placed in the grid; changeZoomMode at the end of build
        // gives them their real sizes.
        indentPanelAfterUpperEdge = new CommonPanel();
        indentPanelBetweenCaptchaAndSecureCode = new CommonPanel();
        indentPanelBetweenSecureCodeAndMesagePanel = new CommonPanel();
        indentPanelBetweenButtonsAndForgotPinLabel = new CommonPanel();
        indentPanelBetweenMessagePanelAndProgressBar = new CommonPanel();
        indentPanelBetweenProgressBarAndButtons = new CommonPanel();

        int rowIndex = 0;
        // One constraints object is shared by every add call below, so fill and anchor are set
        // again before each call rather than inherited from the previous row.
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(new GridBagLayout());

        pinLabel = new JLocalizableLabel(PIN_AUTH_IS_REQUIRED);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        // This is the one spacer that changeZoomMode gives a zoom-dependent width; the other
        // spacers are 1 pixel wide and add only height.
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, indentPanelAfterUpperEdge);

        captchaImagePanel = new CaptchaImagePanel(loginDialogController);

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        // The captcha image keeps its natural size (fill NONE) at the line start, so a scaled-down
        // image in 85% zoom leaves space beside it instead of stretching.
        GridBagLayoutHelper.add(0, rowIndex++, 0.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, captchaImagePanel);

        captchaImagePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        reloadCaptchaLabel = new JLocalizableLinkLabel(LABEL_RELOAD_CAPTCHA);

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, indentPanelBetweenCaptchaAndSecureCode);


        secureCodeLabel = new JLocalizableLabel(SECURE_CODE);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(0, rowIndex++, 0.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, secureCodeLabel);

        // Also creates pinTextField and reloadImageHolder, which addListeners needs to exist.
        CommonPanel pinPanel = getPinPanel();

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;

        // The vertical "inset" between PIN panel and secure code label is fixed:
        int topVerticalInset = 4;
        int bottomVerticalInset = 0;

        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, topVerticalInset, bottomVerticalInset, 0, gbc, this, pinPanel);

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, indentPanelBetweenSecureCodeAndMesagePanel);

        messagesPanel = new NewMessagesPanel(loginDialogController);// Label used to display validation messages and indicated the status of requests (for example: "loading currencies...").
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, messagesPanel);

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, indentPanelBetweenMessagePanelAndProgressBar);

        progressBarPanel = new ProgressBarPanel(loginDialogController);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, progressBarPanel);
        // Hidden at first; captchaObtainingStarted shows it in indeterminate mode, and
        // captchaObtainingAfter and the READY state hide it again.
        progressBarPanel.getProgressBar().setProgressBarVisible(false);

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, indentPanelBetweenProgressBarAndButtons);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        // getButtonsPanel assigns submitButton and backButton as a side effect, and addListeners
        // and every state method depend on them.
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, getButtonsPanel());

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 0.0, 2, 1, 0, 0, 0, 0, gbc, this, indentPanelBetweenButtonsAndForgotPinLabel);


        forgotPinLabel = new JLocalizableLabel(FORGOT_PIN);

        forgotPinLabel.setLafPropertyForeground(null);
        forgotPinLabel.applyNewTheme();
        // Made focusable and given a hand cursor so it acts as a link for both the keyboard
        // (Enter) and the mouse.
        forgotPinLabel.setFocusable(true);
        forgotPinLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        // Shares its row with needHelpLabel: this label takes column 0 at the line start and does
        // not advance rowIndex, so the help label lands in column 1 of the same row at the line
        // end.
        GridBagLayoutHelper.add(0, rowIndex, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, forgotPinLabel);


        needHelpLabel = new JLocalizableLinkLabel("");
        needHelpLabel.setLafPropertyForeground(null);
        needHelpLabel.applyNewTheme();
        // Starts unfocusable; captchaObtainingAfter or the READY state makes it reachable by
        // keyboard.
        needHelpLabel.setFocusable(false);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_END;
        GridBagLayoutHelper.add(1, rowIndex++, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, this, needHelpLabel);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        // A filler with vertical weight 1.0 takes all spare height, keeping every row above it
        // pinned to the top of the panel.
        GridBagLayoutHelper.add(0, rowIndex++, 1.0, 1.0, 2, 1, 0, 0, 0, 0, gbc, this, new CommonPanel());

        // Sizes the spacers and sets the icons now, so the panel is complete before it is first
        // shown; the same method runs again on every zoom change.
        changeZoomMode();
    }

    /**
     * Creates and returns panel with the PIN field and the reload captcha icon.
     *
     * @return panel with the PIN field
     */
    private CommonPanel getPinPanel() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;

        CommonPanel pinPanel = new CommonPanel();
        pinPanel.setLayout(new GridBagLayout());

        pinTextField = new CommonPasswordField();
        int borderWidth = 0;
        // Fixed at 149 by 24 (150 minus a zero border width minus 1); the reload icon placed
        // beside it takes all spare width with weight 1.0 and a gap value of 8 passed to the
        // helper.
        pinTextField.setAllSizes(new Dimension(150 - borderWidth - 1, 24));

        // The PIN is masked; the keyTyped handler in addListeners further limits typed characters
        // to digits.
        pinTextField.setEchoChar('*');
        GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, pinPanel, pinTextField);

        reloadImageHolder = new CommonLabel();
        GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1, 8, 0, 0, 0, gbc, pinPanel, reloadImageHolder);

        return pinPanel;
    }

    /**
     * Builds the row with the green submit button at a fixed 150x29 and the blue back button,
     * which fills the remaining width after a gap value of 5. Both fields are assigned here, so
     * this must run before addListeners.
     */
    private CommonPanel getButtonsPanel() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;

        CommonPanel buttonsPanel = new CommonPanel();
        buttonsPanel.setLayout(new GridBagLayout());
        submitButton = new CommonButton(SUBMIT);
        submitButton.setAllSizes(new Dimension(150, 29));
        submitButton.setButtonType(CommonButton.ButtonType.GREEN);
        GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 0, 0, 0, 0, gbc, buttonsPanel, submitButton);

        gbc.fill = GridBagConstraints.HORIZONTAL;

        backButton = new CommonButton(BACK);
        backButton.setToolTipText(BACK_TOOLTIP);
        backButton.setButtonType(CommonButton.ButtonType.BLUE);
        GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1, 5, 0, 0, 0, gbc, buttonsPanel, backButton);

        return buttonsPanel;
    }

    /**
     * Uses only the first entry returned by the map's iterator: its key becomes captchaId and its
     * value becomes the image. An empty map makes next() throw NoSuchElementException, so callers
     * must pass at least one entry. In SMALL_85 zoom the image is scaled before it is wrapped in
     * an ImageIcon.
     */
    public void setCaptcha(Map<String, BufferedImage> captcha) {
        Set<Map.Entry<String, BufferedImage>> entrySet = captcha.entrySet();
        Map.Entry<String, BufferedImage> entry = entrySet.iterator().next();
        captchaId = entry.getKey();
        BufferedImage buffImage = entry.getValue();
        // Scale the captcha image down when zoom ratio is 0.85
        IAppearanceThemeManager.ZoomMode zoomMode = UIUtil.getZoomMode();
        if (zoomMode == IAppearanceThemeManager.ZoomMode.SMALL_85) {
            buffImage = scaleTo85Percent(buffImage);
        }

        ImageIcon pinImage = new ImageIcon(buffImage);
        captchaImagePanel.setImage(pinImage);
    }

    private void addListeners() {
        // A click requests a new captcha. Entering swaps in the HOVER variant and leaving restores
        // COLORED, the same pair the focus listener below uses for keyboard users.
        reloadImageHolder.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                loginDialogController.obtainCaptcha();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_reload.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);

                reloadImageHolder.setIcon(resizableIcon);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_reload.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                reloadImageHolder.setIcon(resizableIcon);
            }
        });

        // Enter on the focused icon also reloads, but only while reloadImageHolder is focusable,
        // which the state methods toggle.
        reloadImageHolder.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    loginDialogController.obtainCaptcha();
                }
            }
        });

        reloadImageHolder.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_reload.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                reloadImageHolder.setIcon(resizableIcon);
            }

            @Override
            public void focusGained(FocusEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_reload.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                reloadImageHolder.setIcon(resizableIcon);
            }
        });

        reloadImageHolder.setOpaque(true);
        reloadImageHolder.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Back leaves the captcha step and returns focus to the login field of the main form.
        backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loginDialogController.hideCaptcha();
                loginDialogController.setFocus(LoginDialogComponents.LOGIN_FIELD, true);
            }
        });

        // Read once at construction, so the Enter handler below keeps this instance, unlike
        // setLoginDialogState, which reads the listener again on every call.
        final ActionListener platformAuthorizationActionListener = loginDialogController.getPlatformAuthorizationActionListener();

        pinTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter submits only when at least one character is present, the same rule that
                // enables the submit button.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    char[] pin = pinTextField.getPassword();
                    if (pin != null && pin.length > 0) {
                        // Passes null in place of an ActionEvent, so the listener gets no source
                        // or command.
                        platformAuthorizationActionListener.actionPerformed(null);
                    }
                }
            }


            @Override
            public void keyTyped(KeyEvent e) {
                char ch = e.getKeyChar();
                // Consuming any non-digit in keyTyped keeps it out of the field, so typed input is
                // digits only; Enter is handled in keyPressed and is not affected.
                if (!Character.isDigit(ch)) {
                    e.consume();
                }
            }

        });

        Document document = pinTextField.getDocument();
        // Every insert, removal or attribute change re-evaluates the submit button, so after each
        // edit the button is enabled only when the field holds at least one character.
        document.addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                enableOrDisableValidateButton();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                enableOrDisableValidateButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                enableOrDisableValidateButton();
            }
        });

        // Opens PIN help on a mouse press rather than a click, and on Enter below; hover and focus
        // swap the help icon between HOVER and COLORED.
        needHelpLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPinHelp();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_editor_javadoc_help.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                needHelpLabel.setIcon(resizableIcon);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_editor_javadoc_help.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                needHelpLabel.setIcon(resizableIcon);
            }
        });

        needHelpLabel.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_editor_javadoc_help.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                needHelpLabel.setIcon(resizableIcon);
            }

            @Override
            public void focusGained(FocusEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_editor_javadoc_help.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                needHelpLabel.setIcon(resizableIcon);
            }

        });

        needHelpLabel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    showPinHelp();
                }
            }
        });

        // Both a mouse press and Enter open the forgotten-credentials page with a bean marked for
        // PIN.
        forgotPinLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                ForgottenCredentialsBean forgottenCredentialsBean = new ForgottenCredentialsBean(ForgottenCredentialsBean.ForgottenCredential.PIN);
                loginDialogController.openForgottenPinPasswordPage(forgottenCredentialsBean);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                forgotPinLabel.setIcon(resizableIcon);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                forgotPinLabel.setIcon(resizableIcon);
            }
        });

        forgotPinLabel.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                forgotPinLabel.setIcon(resizableIcon);
            }

            @Override
            public void focusGained(FocusEvent e) {
                SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                forgotPinLabel.setIcon(resizableIcon);
            }

        });

        forgotPinLabel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    ForgottenCredentialsBean forgottenCredentialsBean = new ForgottenCredentialsBean(ForgottenCredentialsBean.ForgottenCredential.PIN);
                    loginDialogController.openForgottenPinPasswordPage(forgottenCredentialsBean);
                }
            }
        });

        // The reload link requests a new captcha on press or Enter, the same as the reload icon.
        reloadCaptchaLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                loginDialogController.obtainCaptcha();
            }
        });

        reloadCaptchaLabel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    loginDialogController.obtainCaptcha();
                }
            }
        });
    }

    /**
     * Puts the panel into its loading state before a new captcha is requested: clears the PIN,
     * disables every input and link, and shows an indeterminate progress bar. Clearing the text
     * fires the document listener, which also disables submit. The cursor follows the controller's
     * in-progress flag, so the controller must set that flag before calling this.
     */
    public void captchaObtainingStarted() {
        pinTextField.setText("");

        pinTextField.setEnabled(false);

        submitButton.setEnabled(false);

        backButton.setEnabled(false);

        IProgressComponent progressBar = getProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setProgressBarVisible(true);

        updateLoginPanelCursor();

        forgotPinLabel.setEnabled(false);
        forgotPinLabel.setFocusable(false);

        needHelpLabel.setEnabled(false);
        needHelpLabel.setFocusable(false);

        reloadCaptchaLabel.setEnabled(false);
        reloadCaptchaLabel.setFocusable(false);

        reloadImageHolder.setEnabled(false);
        reloadImageHolder.setFocusable(false);

        secureCodeLabel.setEnabled(false);
        pinLabel.setEnabled(false);

    }

    /**
     * Shared end of a captcha request, whether it succeeded or failed. It clears the info message,
     * re-enables what captchaObtainingStarted disabled, hides the progress bar and focuses the PIN
     * field. The final enableOrDisableValidateButton overrides the unconditional enable of submit,
     * so with the empty field left by captchaObtainingStarted, submit ends disabled.
     */
    private void captchaObtainingAfter() {
        loginDialogController.addInfoMessage("");

        pinTextField.setEnabled(true);

        submitButton.setEnabled(true);

        backButton.setEnabled(true);

        IProgressComponent progressBar = getProgressBar();
        progressBar.setIndeterminate(false);
        progressBar.setProgressBarVisible(false);

        pinTextField.requestFocus();

        updateLoginPanelCursor();

        forgotPinLabel.setEnabled(true);
        forgotPinLabel.setFocusable(true);

        needHelpLabel.setEnabled(true);
        needHelpLabel.setFocusable(true);

        reloadCaptchaLabel.setEnabled(true);
        reloadCaptchaLabel.setFocusable(true);

        reloadImageHolder.setEnabled(true);
        reloadImageHolder.setFocusable(true);

        secureCodeLabel.setEnabled(true);
        pinLabel.setEnabled(true);

        enableOrDisableValidateButton();
    }

    /**
     * Restores the controls first and then posts the error key, so the empty info message from
     * captchaObtainingAfter comes before the error rather than after it.
     */
    public void captchaObtainingFailed() {
        captchaObtainingAfter();
        loginDialogController.addErrorMessage("platform.captcha.cannot.be.received.");
    }

    public void captchaObtainingFinished() {
        captchaObtainingAfter();
    }

    public void clearPinTextField() {
        this.pinTextField.setText("");
    }

    public IProgressComponent getProgressBar() {
        IProgressComponent progressBar = progressBarPanel.getProgressBar();
        return progressBar;
    }

    public NewMessagesPanel getMessagesPanel() {
        return messagesPanel;
    }

    /**
     * Null until setCaptcha has run; afterwards, the key of the captcha currently shown.
     */
    public String getCaptchaId() {
        return captchaId;
    }

    /**
     * Removes both platform listeners so that setLoginDialogState can add exactly one back. Swing
     * keeps duplicate listeners, so without this step repeated calls would stack listeners and
     * could fire both submit and cancel.
     */
    private void deleteListenersFromValidateButton() {
        final ActionListener platformAuthorizationActionListener = loginDialogController.getPlatformAuthorizationActionListener();
        final ActionListener platformAuthorizationCancelListener = loginDialogController.getPlatformAuthorizationCancelListener();
        if (platformAuthorizationActionListener != null) {
            // Removing a listener that is not registered has no effect, so both removals are
            // attempted whatever the current state is.
            submitButton.removeActionListener(platformAuthorizationActionListener);
        }
        if (platformAuthorizationCancelListener != null) {
            submitButton.removeActionListener(platformAuthorizationCancelListener);
        }
    }

    /**
     * Switches the submit button between its two roles. READY: green SUBMIT wired to
     * authorization, all inputs re-enabled, the captcha expiry timer stopped, and the field
     * cleared and focused. CANCEL_ENABLE: red cancel wired to the cancel listener, inputs locked
     * and the bar made indeterminate, while submit stays clickable. CANCEL_DISABLE: only disables
     * submit, which after the removal above holds neither platform listener. A missing listener
     * for READY or CANCEL_ENABLE is logged, and the button is left without either one.
     */
    public void setLoginDialogState(ILoginDialogController.LoginDialogState loginDialogState) {
        deleteListenersFromValidateButton();

        IProgressComponent progressBar = progressBarPanel.getProgressBar();

        final ActionListener platformAuthorizationActionListener = loginDialogController.getPlatformAuthorizationActionListener();
        final ActionListener platformAuthorizationCancelListener = loginDialogController.getPlatformAuthorizationCancelListener();

        switch (loginDialogState) {
            case AUTHORIZATION_READY: {
                if (platformAuthorizationActionListener != null) {
                    // The key is set back on every READY because CANCEL_ENABLE replaces it with
                    // the cancel key.
                    submitButton.setText(SUBMIT);
                    submitButton.setButtonType(CommonButton.ButtonType.GREEN);
                    submitButton.addActionListener(platformAuthorizationActionListener);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgressBarVisible(false);
                    loginDialogController.stopCaptchaExpirationTimer();
                    loginDialogController.addMessage("");

                    backButton.setEnabled(true);
                    pinTextField.setEnabled(true);
                    submitButton.setEnabled(true);
                    // Clearing the text and then calling enableOrDisableValidateButton leaves
                    // submit disabled until a digit is typed, despite the setEnabled(true) just
                    // above.
                    pinTextField.setText("");
                    pinTextField.requestFocus();

                    forgotPinLabel.setEnabled(true);
                    forgotPinLabel.setFocusable(true);

                    needHelpLabel.setEnabled(true);
                    needHelpLabel.setFocusable(true);

                    reloadCaptchaLabel.setEnabled(true);
                    reloadCaptchaLabel.setFocusable(true);

                    reloadImageHolder.setEnabled(true);
                    reloadImageHolder.setFocusable(true);

                    secureCodeLabel.setEnabled(true);
                    pinLabel.setEnabled(true);

                    enableOrDisableValidateButton();
                } else {
                    LOGGER.error("The AuthorizationActionListener is null");
                }
                break;
            }
            case AUTHORIZATION_CANCEL_ENABLE: {
                if (platformAuthorizationCancelListener != null) {
                    submitButton.setButtonType(CommonButton.ButtonType.RED);
                    submitButton.addActionListener(platformAuthorizationCancelListener);
                    submitButton.setText(CANCEL_TRANSLATION_KEY);
                    submitButton.requestFocus();

                    backButton.setEnabled(false);
                    pinTextField.setEnabled(false);
                    // Only indeterminate mode is set here; the bar's visibility is not changed.
                    progressBar.setIndeterminate(true);

                    forgotPinLabel.setEnabled(false);
                    forgotPinLabel.setFocusable(false);

                    needHelpLabel.setEnabled(false);
                    needHelpLabel.setFocusable(false);

                    reloadCaptchaLabel.setEnabled(false);
                    reloadCaptchaLabel.setFocusable(false);

                    reloadImageHolder.setEnabled(false);
                    reloadImageHolder.setFocusable(false);

                    secureCodeLabel.setEnabled(false);
                    pinLabel.setEnabled(false);
                } else {
                    LOGGER.error("The platformAuthorizationCancelListener is null");
                }
                break;
            }
            case AUTHORIZATION_CANCEL_DISABLE:
                submitButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for an empty field; otherwise returns the typed characters with surrounding
     * whitespace trimmed. Typed input is digits only, so trimming normally leaves the value as it
     * is.
     */
    public String getSecureCode() {
        char[] password = pinTextField.getPassword();
        if (password == null || password.length == 0) {
            return null;
        }
        String secureCode = String.valueOf(password);
        if (secureCode != null) {
            secureCode = secureCode.trim();
        }
        return secureCode;
    }

    /**
     * Shows a wait cursor on the panel and on the captcha image while the controller reports a
     * captcha request in progress, and the default cursor otherwise.
     */
    public void updateLoginPanelCursor() {
        if (loginDialogController.isCaptchaReceivingInProgress()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (captchaImagePanel != null) {
                captchaImagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        } else {
            setCursor(Cursor.getDefaultCursor());
            if (captchaImagePanel != null) {
                captchaImagePanel.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Enables submit only when the PIN field holds at least one character; it is called from the
     * document listener and at the end of each path that re-enables the form.
     */
    private void enableOrDisableValidateButton() {
        char[] password = pinTextField.getPassword();
        if (password == null || password.length == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Fixed help location, a base and a page path, handed to the two-argument overload.
     */
    private void showPinHelp() {
        String baseUrl = "https://help.example/wiki/api/format/json";
        String partOfUrl = "getting-started/login/pin-code";
        showPinHelp(baseUrl, partOfUrl);
    }

    /**
     * Builds a modal help request with the login window as owner, the platform language's locale
     * and the current zoom ratio. In stand-alone mode the open-wiki listener's beforeOpen must
     * first initialise the platform, and this runs on a new thread so the calling thread does not
     * wait. Otherwise the dialog opens right away on the calling thread. Any exception, such as a
     * null bean or language, is logged and the help does not open.
     */
    private void showPinHelp(String baseUrl, String partOfUrl) {
        try {
            Window loginWindow = loginDialogController.getWindow();
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
            boolean isStandAlone = LoginDialogMode.STAND_ALONE == loginDialogMode;

            Language platformLanguage = loginDialogBean.getPlatformLanguage();
            Locale locale = platformLanguage.getLocale();

            IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
            IAppearanceThemeManager.ZoomMode currentZoomMode = appearanceThemeManager.getCurrentZoomMode();
            float ratio = currentZoomMode.getRatio();

            // Final so the anonymous Runnable below can capture it.
            final WikiParametersBean wikiParametersBean = new WikiParametersBean();
            wikiParametersBean.withModal(true)
                    .withBaseUrl(baseUrl)
                    .withPartOfUrl(partOfUrl)
                    .withLanguage(locale)
                    .withComponent(loginWindow)
                    .withRatio(ratio);

            if (isStandAlone) {
                Runnable openWikiTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IOpenWikiDialogListener openWikiDialogListener = loginDialogController.getOpenWikiDialogListener();
                            // beforeOpen reports whether the platform is ready; when it returns
                            // false, the task only logs and opens nothing.
                            boolean platformInitialized = openWikiDialogListener.beforeOpen();
                            if (platformInitialized) {
                                IPlatformAuthorizationController platformAuthorizationController = loginDialogController.getPlatformAuthorizationController();
                                openWikiDialog(platformAuthorizationController, wikiParametersBean);
                            } else {
                                LOGGER.error("Cannot open WIKI dialog, platform initialization failed.");
                            }
                        } catch (Exception e) {
                            LOGGER.error(e.getMessage(), e);
                        }
                    }
                };
                // A new thread is started for each request; nothing waits for it, and failures
                // inside it are only logged.
                Thread thread = new Thread(openWikiTask);
                thread.start();
            } else {
                IPlatformAuthorizationController platformAuthorizationController = loginDialogController.getPlatformAuthorizationController();
                openWikiDialog(platformAuthorizationController, wikiParametersBean);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Tries the direct interface call first. If that throws anything, including a linkage error,
     * the failure is not reported, and showWiki(WikiParametersBean) is looked up by reflection on
     * the runtime class and invoked. Only when the reflective call also fails is anything logged.
     */
    private void openWikiDialog(IPlatformAuthorizationController platformAuthorizationController, WikiParametersBean wikiParametersBean) {
        boolean dialogdisplayed = false;
        try {
            platformAuthorizationController.showWiki(wikiParametersBean);
            dialogdisplayed = true;
        } catch (Throwable e) {
        }
        // Fall back to a reflective call when the direct call failed
        if (!dialogdisplayed) {
            try {
                Method showWikiMethod = platformAuthorizationController.getClass().getMethod("showWiki", WikiParametersBean.class);
                Object[] param = {wikiParametersBean};
                showWikiMethod.invoke(platformAuthorizationController, param);
            } catch (Throwable e) {
                LOGGER.error("The <showWiki> method is absent.");
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Hides the forgotten-PIN label, then shows it again only for certain partner ids per
     * environment: 1 or 37 on DEMO and DEMO_3, and 1 or 16 on LIVE and LIVE_3. Any other
     * environment keeps it hidden. A null partner id throws during unboxing before the label is
     * touched, so the label keeps its earlier visibility. A null environment throws at the switch
     * after the label is already hidden; the catch only logs both cases.
     */
    public void processForgotPinLabel() {
        try {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
            Integer wlPartnerId = loginDialogBean.getWlPartnerId();
            int wlPartnerIdValue = wlPartnerId.intValue();

            forgotPinLabel.setVisible(false);
            switch (platformEnvironment) {
                case DEMO:
                case DEMO_3: {
                    if (wlPartnerIdValue == 1 || wlPartnerIdValue == 37) {
                        forgotPinLabel.setVisible(true);
                    }
                    break;
                }
                case LIVE:
                case LIVE_3: {
                    if (wlPartnerIdValue == 1 || wlPartnerIdValue == 16) {
                        forgotPinLabel.setVisible(true);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Runs the base zoom handling, then resizes this panel's spacers and icons for the new ratio.
     */
    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        changeZoomMode();
    }

    /**
     * Reloads the three icons after the base theme change so they are fetched again from
     * ImageFactory.
     */
    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        updateIcons();
    }

    /**
     * Each spacer height is a layout constant times the zoom ratio, truncated by the int cast; the
     * first one also adds half the font height before scaling. The top spacer's width is 226
     * scaled plus 22: at ratio 1.0 that is 248, and at 0.85 it is (int) 192.1 + 22 = 214. The
     * ratio is applied here by hand, and the no-auto-scale setter is used for these sizes.
     */
    private void changeZoomMode() {


        updateIcons();

        float zoomRatio = UIUtil.getZoomRatio();

        int leftSideWidth = (int) (226.0F * zoomRatio);
        leftSideWidth = leftSideWidth + 20 + 2;

        Dimension fontSize = UIUtil.getFontSize();
        int height1 = (int) ((UIElementsLayout.VERTICAL_SPACE_BETWEEN_UPPER_EDGE_AND_ENVIRONMENT_BUTTONS + fontSize.height / 2) * zoomRatio);
        int height2 = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_CAPTCHA_AND_SECURE_CODE * zoomRatio);
        int height3 = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_SECURE_CODE_AND_MESSAGE_PANEL * zoomRatio);
        int height4 = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_BUTTONS_AND_FORGOT_PIN_LABEL * zoomRatio);
        int height5 = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_MESSAGE_PANEL_AND_PROGRESS_BAR * zoomRatio);
        int height6 = (int) (UIElementsLayout.VERTICAL_SPACE_BETWEEN_PROGRESS_BAR_AND_BUTTONS * zoomRatio);

        // Only this spacer gets a zoom-dependent width; the others are 1 pixel wide and contribute
        // height only.
        indentPanelAfterUpperEdge.setAllSizesNoAutoScale(new Dimension(leftSideWidth, height1));
        indentPanelBetweenCaptchaAndSecureCode.setAllSizesNoAutoScale(new Dimension(1, height2));
        indentPanelBetweenSecureCodeAndMesagePanel.setAllSizesNoAutoScale(new Dimension(1, height3));
        indentPanelBetweenButtonsAndForgotPinLabel.setAllSizesNoAutoScale(new Dimension(1, height4));
        indentPanelBetweenMessagePanelAndProgressBar.setAllSizesNoAutoScale(new Dimension(1, height5));
        indentPanelBetweenProgressBarAndButtons.setAllSizesNoAutoScale(new Dimension(1, height6));

        // Revalidation and repaint are queued on the event thread and run after the current event
        // finishes; when called from build, this is after the constructor returns. Each spacer and
        // then the whole panel is laid out again so the new sizes take effect.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                indentPanelAfterUpperEdge.revalidate();
                indentPanelAfterUpperEdge.repaint();

                indentPanelBetweenCaptchaAndSecureCode.revalidate();
                indentPanelBetweenCaptchaAndSecureCode.repaint();

                indentPanelBetweenSecureCodeAndMesagePanel.revalidate();
                indentPanelBetweenSecureCodeAndMesagePanel.repaint();

                indentPanelBetweenButtonsAndForgotPinLabel.revalidate();
                indentPanelBetweenButtonsAndForgotPinLabel.repaint();

                indentPanelBetweenMessagePanelAndProgressBar.revalidate();
                indentPanelBetweenMessagePanelAndProgressBar.repaint();

                indentPanelBetweenProgressBarAndButtons.revalidate();
                indentPanelBetweenProgressBarAndButtons.repaint();

                revalidate();
                repaint();
            }
        });
    }

    /**
     * Sets the COLORED variant of each icon, the resting look that the hover and focus listeners
     * return to.
     */
    private void updateIcons(){
        SvgResizableIcon resizedReloadImage = ImageFactory.getResizableIcon("toolbar_reload.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
        ImageIcon reloadImageIcon = new ImageIcon(resizedReloadImage);

        reloadImageHolder.setIcon(reloadImageIcon);

        SvgResizableIcon helpImageHolder = ImageFactory.getResizableIcon("toolbar_editor_javadoc_help.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
        ImageIcon helpImageIcon = new ImageIcon(helpImageHolder);
        needHelpLabel.setIcon(helpImageIcon);

        SvgResizableIcon resizedForgotImage = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
        ImageIcon forgotImageIcon = new ImageIcon(resizedForgotImage);
        forgotPinLabel.setIcon(forgotImageIcon);
    }

    // Scales the captcha image for the 0.85 zoom ratio:
    private BufferedImage scaleTo85Percent(BufferedImage bufferedImage) {
        // Checks the zoom mode again, so the method returns the image unchanged outside SMALL_85
        // even when called directly.
        if (UIUtil.getZoomMode() != IAppearanceThemeManager.ZoomMode.SMALL_85) {
            return bufferedImage;
        }
        // The target width comes from a fixed 240-pixel base and the height from the image's own
        // height, both multiplied by the ratio and truncated. A ratio of 0.85 gives a width of 204
        // and, for a 70-pixel-high image, a height of (int) 59.5 = 59. The aspect ratio is kept
        // only when the source is 240 wide.
        int baseWidth = 240;
        float ratio = IAppearanceThemeManager.ZoomMode.SMALL_85.getRatio();
        int currentWidth = bufferedImage.getWidth();
        int targetWidth = (int) (baseWidth * ratio);
        int targetHeigh = (int) (bufferedImage.getHeight() * ratio);

        // An image already within one pixel of the target width (203 to 205 for a target of 204)
        // is returned unscaled, so an image that was already reduced is not reduced again.
        if (Math.abs(currentWidth - targetWidth) <= 1) {
            return bufferedImage;
        }

        // The scaled Image is drawn onto a new ARGB BufferedImage so the caller gets a
        // BufferedImage back; the graphics context is disposed once drawing is done.
        Image scaledImage = bufferedImage.getScaledInstance(targetWidth, targetHeigh, Image.SCALE_DEFAULT);

        BufferedImage bufferedScaledImage = new BufferedImage(scaledImage.getWidth(null), scaledImage.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedScaledImage.createGraphics();
        g2d.drawImage(scaledImage, 0, 0, null);
        g2d.dispose();
        return bufferedScaledImage;
    }
}
