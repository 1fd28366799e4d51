/*
 * Builds a one-row panel with a "forgotten" label on the left and a settings icon on the right,
 * and wires both to the login dialog controller. Mouse, focus and key listeners swap each icon
 * between its HOVER and COLORED variants. Clicks and Enter presses open either the
 * forgotten-password page or the advanced settings dialog. Every one of these handlers first
 * checks the shared componentsEnabled flag. A language listener registered with the controller
 * keeps the register URLs in step with the selected language. Zoom and theme changes re-fetch both
 * icons through updateIcons.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.ForgottenCredentialsBean;
import com.dalralix.login.controller.IPlatformLanguageListener;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.util.RegisterDemoUrlProvider;
import com.dalralix.login.util.SvgResizableIcon;
import com.dalralix.login.utils.DesktopApi;
import com.dalralix.login.utils.ImageUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgotPasswordPanel extends CommonPanel {

    private final static Logger LOGGER = LoggerFactory.getLogger(ForgotPasswordPanel.class);

    private JLocalizableLabel forgottenLabel = null;
    private LoginDialogController loginDialogController = null;
    private AdvancedSettingsDialog advancedSettingsDialog = null;
    /**
     * Read by every mouse, focus and key handler before it acts. It starts true, so the panel
     * reacts to input as soon as it is built.
     */
    private boolean componentsEnabled = true;
    /**
     * Created and registered with the controller in addListeners, once per panel instance.
     */
    private IPlatformLanguageListener platformLanguageListener;
    private RegisterDemoUrlProvider registerDemoUrlProvider = new RegisterDemoUrlProvider();
    /**
     * Both URL fields stay null until the controller first reports a language selection; the demo
     * URL is refreshed only when the provider allows showing it.
     */
    private String currentRegisterDemoUrl = null;
    private String currentRegisterLiveUrl = null;

    private Image settingsImage;
    private JLabel settingsImageHolder;

    /**
     * The controller must be assigned before build runs, because addListeners registers the
     * language listener on it. A null controller makes that call throw, and build's catch logs the
     * error and leaves the panel partly wired.
     */
    public ForgotPasswordPanel(LoginDialogController loginDialogController) {
        this.loginDialogController = loginDialogController;
        this.build();
    }

    private void build() {
        // Any Throwable is logged and not rethrown, so construction still returns a panel holding
        // whatever components were added before the failure.
        try {
            settingsImageHolder = new JLabel();
            settingsImageHolder.setOpaque(true);
            // Making the holder focusable lets it reach the focus listener and the Enter key
            // handler added in addListeners.
            settingsImageHolder.setFocusable(true);
            settingsImageHolder.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            settingsImage = ImageUtils.createImage("loginform/res/icons/settings.svg");

            this.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();

            forgottenLabel = new JLocalizableLabel("forgotten");
            forgottenLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            forgottenLabel.setLafPropertyForeground(null);
            forgottenLabel.applyNewTheme();
            forgottenLabel.setFocusable(true);
            forgottenLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
            forgottenLabel.setBorderOnFocusMode(false);

            final Color forgotColor = new Color(240, 60, 69);
            final Color forgotDisabledColor = new Color(240, 60, 69);
            final Color forgotHighlightColor = new Color(195, 60, 69);

            gbc.fill = GridBagConstraints.NONE;
            // LINE_START and LINE_END anchors push the label to the left edge of its cell and the
            // settings icon to the right edge of its cell.
            gbc.anchor = GridBagConstraints.LINE_START;
            GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1, 0, 0, 28, 2, gbc, this, forgottenLabel);

            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_END;
            GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1, 0, 0, 0, 2, gbc, this, settingsImageHolder);

            // Both components must exist before this point: initialize attaches listeners to them,
            // and updateIcons then assigns their initial COLORED icons.
            this.initialize();
            updateIcons();
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void initialize() {
        boolean showRegisterDemoUrl = registerDemoUrlProvider.isShowRegisterDemoUrl();

        addListeners();
    }

    private void addListeners() {
        // A mouse press opens the forgotten page with a PASSWORD credential bean. Enter and exit
        // swap between the HOVER and COLORED variants of the same SVG at TOOLBAR size.
        forgottenLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (componentsEnabled) {
                    ForgottenCredentialsBean forgottenCredentialsBean = new ForgottenCredentialsBean(ForgottenCredentialsBean.ForgottenCredential.PASSWORD);
                    loginDialogController.openForgottenPinPasswordPage(forgottenCredentialsBean);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (componentsEnabled) {
                    SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                    forgottenLabel.setIcon(resizableIcon);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (componentsEnabled) {
                    SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                    forgottenLabel.setIcon(resizableIcon);
                }
            }
        });
        // Focus changes mirror the hover behaviour, so tabbing onto the label highlights it the
        // same way the mouse does.
        forgottenLabel.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (componentsEnabled) {
                    SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                    forgottenLabel.setIcon(resizableIcon);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (componentsEnabled) {
                    SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                    forgottenLabel.setIcon(resizableIcon);
                }
            }
        });
        // Only Enter triggers an action, and it opens the same page as a mouse press.
        forgottenLabel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {

                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    //ENTER
                    if (componentsEnabled) {
                        ForgottenCredentialsBean forgottenCredentialsBean = new ForgottenCredentialsBean(ForgottenCredentialsBean.ForgottenCredential.PASSWORD);
                        loginDialogController.openForgottenPinPasswordPage(forgottenCredentialsBean);
                    }
                }
            }
        });


        // This handler uses mouseClicked rather than mousePressed, so Swing fires it only after a
        // press and release at the same spot on the icon.
        settingsImageHolder.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (componentsEnabled) {
                    loginDialogController.showAdvancedSettinsDialog();
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (componentsEnabled) {
                    SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("settings.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                    settingsImageHolder.setIcon(resizableIcon);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (componentsEnabled) {
                    SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("settings.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                    settingsImageHolder.setIcon(resizableIcon);
                }
            }
        });
        settingsImageHolder.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (componentsEnabled) {
                    SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("settings.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
                    settingsImageHolder.setIcon(resizableIcon);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (componentsEnabled) {
                    SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("settings.svg", ImageFactory.ImageType.HOVER, ImageFactory.BaseSize.TOOLBAR);
                    settingsImageHolder.setIcon(resizableIcon);
                }
            }
        });
        // Enter opens the same advanced settings dialog as a click.
        settingsImageHolder.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (componentsEnabled) {
                        loginDialogController.showAdvancedSettinsDialog();
                    }
                }
            }
        });

        // Recomputes the register URLs for each newly selected language. An exception from the
        // provider is logged, and the earlier URL values are kept.
        this.platformLanguageListener = new IPlatformLanguageListener() {
            @Override
            public void languageSelected(Language language) {
                try {
                    boolean showRegisterDemoUrl = registerDemoUrlProvider.isShowRegisterDemoUrl();
                    if (showRegisterDemoUrl) {
                        currentRegisterDemoUrl = registerDemoUrlProvider.getUrl(language);
                    }
                    // The live URL is refreshed on every language change, whatever the demo flag
                    // says.
                    currentRegisterLiveUrl = registerDemoUrlProvider.getOpenLiveUrl(language);
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        };
        loginDialogController.addPlatformLanguageListener(platformLanguageListener);
    }

    /**
     * Passes the controller's standalone-mode flag through to DesktopApi.browse together with the
     * URL.
     */
    private void openBrowser(String url) {
        boolean standAloneDialogMode = loginDialogController.isStandAloneDialogMode();
        DesktopApi.browse(url, standAloneDialogMode);
    }

    public AdvancedSettingsDialog getAdvancedSettingsDialog() {
        return advancedSettingsDialog;
    }

    /**
     * The flag also blocks the settings icon's actions. However, only the label has its enabled
     * and focusable state changed, so the settings icon stays in the focus order.
     */
    public void setComponentsEnabled(boolean enabled) {
        this.componentsEnabled = enabled;
        this.forgottenLabel.setEnabled(enabled);
        this.forgottenLabel.setFocusable(enabled);
    }

    /**
     * The opaque settings holder takes its background from the UIManager key
     * "CommonPanel.background", so it matches the current theme. Both icons are then fetched again
     * as COLORED at TOOLBAR size and wrapped in ImageIcon.
     */
    private void updateIcons() {
        Color color = UIManager.getColor("CommonPanel.background");
        settingsImageHolder.setBackground(color);

        SvgResizableIcon resizableIcon = ImageFactory.getResizableIcon("settings.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
        ImageIcon companyLogo = new ImageIcon(resizableIcon);
        settingsImageHolder.setIcon(companyLogo);

        SvgResizableIcon forgotPinIcon = ImageFactory.getResizableIcon("toolbar_unlocked.svg", ImageFactory.ImageType.COLORED, ImageFactory.BaseSize.TOOLBAR);
        ImageIcon forgotPinImageIcon = new ImageIcon(forgotPinIcon);
        forgottenLabel.setIcon(forgotPinImageIcon);

    }

    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        updateIcons();
    }

    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        updateIcons();
    }

}
