/*
 * Builds the OK, Cancel and Reset row of the advanced settings dialog and wires up their actions.
 * OK reads the proxy, login, visual and memory panels and copies their values into the
 * controller's LoginDialogBean. It then applies the proxy settings as JVM system properties and
 * the default Authenticator, switches theme and zoom through the appearance theme manager, saves
 * the settings, and may relaunch the platform and exit the JVM. Cancel resets the login panel and
 * hides the dialog, while Reset resets whichever shown panel implements IReset. The panels are
 * only read when a button is clicked, so they must be fully built before they are passed in.
 */
package com.dalralix.login.ui.advancedsettings;

import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.controller.PlatformExecuteCommandBean;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.panel.TransparentPanel;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.login.ui.helper.PlatformSpecific;
import com.dalralix.login.utils.ObjectUtils;
import com.dalralix.login.utils.ProxyAuthenticator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.File;
import java.net.Authenticator;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no settings of its own: every value is read from the injected panels and written to the
 * controller's bean when OK is pressed.
 */
public class ButtonsPanel extends TransparentPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(ButtonsPanel.class);

    /**
     * Hidden by OK and Cancel, and used as the parent of the error message boxes.
     */
    private final JDialog dialog;
    private final LoginDialogController loginDialogController;
    private final ProxySettingsPanel proxySettingsPanel;
    private final VisualSettingsPanel visualSettingsPanel;
    private final MemoryPanel memoryPanel;
    private final LoginPanel loginPanel;
    /**
     * The component it currently shows decides which panel the Reset button acts on.
     */
    private final TabsPanel tabsPanel;

    /**
     * Assigned in build(), which the constructor calls, so all three buttons are non-null once
     * construction finishes.
     */
    private CommonButton okButton;
    private CommonButton cancelButton;
    private CommonButton resetButton;

    public ButtonsPanel(
            JDialog dialog,
            ProxySettingsPanel proxySettingsPanel,
            VisualSettingsPanel visualSettingsPanel,
            MemoryPanel memoryPanel,
            LoginPanel loginPanel,
            TabsPanel tabsPanel,
            LoginDialogController loginDialogController) {

        this.dialog = dialog;
        this.proxySettingsPanel = proxySettingsPanel;
        this.visualSettingsPanel = visualSettingsPanel;
        this.memoryPanel = memoryPanel;
        this.loginPanel = loginPanel;
        this.tabsPanel = tabsPanel;
        this.loginDialogController = loginDialogController;
        // The order matters: addListeners attaches to the buttons that build creates, so swapping
        // these two calls would fail on null buttons.
        build();
        addListeners();
    }

    private void build() {
        okButton = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);
        cancelButton = new CommonButton("button.cancel", CommonButton.ButtonType.DEFAULT);
        resetButton = new CommonButton("button.reset", CommonButton.ButtonType.RED);

        // Swing's ButtonGroup keeps at most one of the three buttons selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(okButton);
        buttonGroup.add(cancelButton);
        buttonGroup.add(resetButton);

        // All three buttons take Cancel's preferred width and a fixed height of 29. For example,
        // if Cancel prefers a width of 90, each button becomes 90 by 29.
        Dimension buttonsSize = new Dimension(cancelButton.getPreferredSize().width, 29);
        okButton.setAllSizes(buttonsSize);
        cancelButton.setAllSizes(buttonsSize);
        resetButton.setAllSizes(buttonsSize);

        // The single gbc object is reused for all three buttons, so each keeps its natural size
        // (NONE) and is centered in its cell.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;

        GridBagLayoutHelper.add(0, 0, 1.0, 0.0, 1, 1,
                0,
                5, 1,
                0, gbc, this, okButton);
        GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1,
                1,
                5, 0,
                0, gbc, this, cancelButton);
        GridBagLayoutHelper.add(2, 0, 1.0, 0.0, 1, 1,
                0,
                5, 1,
                0, gbc, this, resetButton);
    }

    private void addListeners() {
        okButton.addActionListener(e -> {
            // Stays null when the field is null or blank, and a null port later clears the port
            // properties. A value such as " 8080 " is trimmed and parsed to 8080.
            Integer proxyPortAsInteger = null;
            String proxyPort = proxySettingsPanel.getProxyPort();
            if (proxyPort != null) {
                proxyPort = proxyPort.trim();
            }
            if (proxyPort != null && !proxyPort.isEmpty()) {
                // A port that is not an int is refused before any setting changes, and the
                // dialog stays open.
                try {
                    proxyPortAsInteger = Integer.valueOf(proxyPort);
                } catch (NumberFormatException numberFormatException) {
                    LOGGER.error("Invalid proxy port: {}", proxyPort);
                    JOptionPane.showMessageDialog(dialog, "The proxy port must be a number.", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // Every step from here on sits in one try, so any failure is logged and the finally
            // block still hides the dialog.
            try {
                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();

                LoginDialogMode loginDialogMode = loginDialogController.getLoginDialogMode();
                // The beta choice is only read in stand-alone mode, and only when the mode also
                // reports a demo or live pairing. Otherwise the bean's beta flag is left
                // unchanged.
                if (LoginDialogMode.STAND_ALONE == loginDialogMode && (loginDialogMode.isDemoAndDemoBeta()
                        || loginDialogMode.isLiveAndLiveBeta())) {
                    boolean betaPlatformVersionSelected = loginPanel.isBetaPlatformVersionSelected();
                    // Determine if the beta platform was changed.
                    boolean oldBetaPlatformVersionSelected = loginDialogBean.isBetaPlatformVersionSelected();
                    loginDialogBean.setBetaPlatformVersionSelected(betaPlatformVersionSelected);
                    // The controller is told only about a real change, so pressing OK again with
                    // the same choice sends no event.
                    if (betaPlatformVersionSelected != oldBetaPlatformVersionSelected) {
                        loginDialogController.handlePlatformBetaVersionChangedEvent();
                    }
                }

                Language selectedLanguage = loginPanel.getSelectedLanguage();
                loginDialogBean.setPlatformLanguage(selectedLanguage);

                String proxyHost = proxySettingsPanel.getProxyAddress();

                boolean systemProxyDetecting = proxySettingsPanel.isSystemProxyDetecting();

                String proxyUserName = proxySettingsPanel.getProxyUserName();
                String proxyPassword = proxySettingsPanel.getProxyPassword();
                boolean proxyUserCredentialsUsed = proxySettingsPanel.isProxyUserCredentialsUsed();

                loginDialogBean.setProxyPort(proxyPortAsInteger);
                loginDialogBean.setProxyHost(proxyHost);
                loginDialogBean.setSystemProxyDetecting(systemProxyDetecting);
                loginDialogBean.setProxyUserName(proxyUserName);
                loginDialogBean.setProxyPassword(proxyPassword);
                loginDialogBean.setProxyUserCredentialsUsed(proxyUserCredentialsUsed);

                // The proxy values are persisted before any system property changes. A failure
                // while setting the properties below is caught by the outer handler and leaves the
                // saved values in place.
                loginDialogController.saveProxySettings(proxyPortAsInteger, proxyHost, systemProxyDetecting);
                // With system proxy detection on, the host and port properties for all three
                // protocols are cleared, whatever the fields contain.
                if (systemProxyDetecting) {
                    LOGGER.info("Remove proxy settings for the http, https, ftp protocols.");
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                    System.clearProperty("https.proxyHost");
                    System.clearProperty("https.proxyPort");
                    System.clearProperty("ftp.proxyHost");
                    System.clearProperty("ftp.proxyPort");
                } else {
                    // When set by hand, the port and the host are handled separately. For example,
                    // a host "proxy" with an empty port sets the three host properties and clears
                    // the three port properties.
                    if (proxyPortAsInteger != null) {
                        String message = String.format("Setting the proxy '%s' port for the http, https, ftp protocols.", proxyPortAsInteger);
                        LOGGER.info(message);
                        System.setProperty("http.proxyPort", proxyPortAsInteger.toString());
                        System.setProperty("https.proxyPort", proxyPortAsInteger.toString());
                        System.setProperty("ftp.proxyPort", proxyPortAsInteger.toString());
                    } else {
                        LOGGER.info("Remove the proxy port for the http, https, ftp protocols.");
                        System.clearProperty("http.proxyPort");
                        System.clearProperty("https.proxyPort");
                        System.clearProperty("ftp.proxyPort");
                    }
                    if (!ObjectUtils.isNullOrEmpty(proxyHost)) {
                        String message = String.format("Setting the proxy '%s' host for the http, https, ftp protocols.", proxyHost);
                        LOGGER.info(message);
                        System.setProperty("http.proxyHost", proxyHost);
                        System.setProperty("https.proxyHost", proxyHost);
                        System.setProperty("ftp.proxyHost", proxyHost);
                    } else {
                        LOGGER.info("Remove the proxy host for the http, https, ftp protocols.");
                        System.clearProperty("http.proxyHost");
                        System.clearProperty("https.proxyHost");
                        System.clearProperty("ftp.proxyHost");
                    }
                }

                // Credentials are applied only when both the user name and the password are
                // non-empty. They go into the http and https properties, and a ProxyAuthenticator
                // is installed as the JVM-wide default Authenticator.
                if (proxyUserCredentialsUsed) {
                    if (!ObjectUtils.isNullOrEmpty(proxyUserName) && !ObjectUtils.isNullOrEmpty(proxyPassword)) {
                        System.setProperty("http.proxyUser", proxyUserName);
                        System.setProperty("https.proxyUser", proxyUserName);
                        System.setProperty("http.proxyPassword", proxyPassword);
                        System.setProperty("https.proxyPassword", proxyPassword);
                        ProxyAuthenticator proxyAuthenticator = new ProxyAuthenticator(proxyUserName, proxyPassword);
                        Authenticator.setDefault(proxyAuthenticator);
                        LOGGER.info("The proxy authentication credentials are used");
                    } else {
                        // The box is ticked but a name or password is missing, so the credential
                        // properties are cleared and the default Authenticator is removed.
                        System.clearProperty("http.proxyUser");
                        System.clearProperty("https.proxyUser");
                        System.clearProperty("http.proxyPassword");
                        System.clearProperty("https.proxyPassword");
                        Authenticator.setDefault(null);
                    }
                } else {
                    // clearProperty returns the previous value, so the log line below appears only
                    // when some credential was actually set before.
                    String httpProxyUser = System.clearProperty("http.proxyUser");
                    String httpProxyPassword = System.clearProperty("http.proxyPassword");
                    String httpsProxyUser = System.clearProperty("https.proxyUser");
                    String httpsProxyPassword = System.clearProperty("https.proxyPassword");
                    if (!ObjectUtils.isNullOrEmpty(httpProxyUser) || !ObjectUtils.isNullOrEmpty(httpProxyPassword)
                            || !ObjectUtils.isNullOrEmpty(httpsProxyUser) || !ObjectUtils.isNullOrEmpty(httpsProxyPassword)) {
                        LOGGER.info("Remove the proxy authentication credentials.");
                    }
                }

                // The bean still holds the old theme and zoom at this point. They are compared
                // here and copied into the bean only further down, so moving that copy above this
                // block would stop the theme, zoom and captcha steps from running.
                PlatformThemeValue selectedPlatformThemeValue = visualSettingsPanel.getPlatformThemeValue();
                PlatformZoomValue selectedPlatformZoomValue = visualSettingsPanel.getPlatformZoomValue();
                if (loginDialogBean.getPlatformThemeValue() != selectedPlatformThemeValue) {
                    IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();

                    // Five theme values have explicit cases, and any other value falls to
                    // DARK_GREEN.
                    IAppearanceThemeManager.AppearanceTheme appearanceTheme = switch (selectedPlatformThemeValue) {
                        case LIGHT_RED_THEME -> IAppearanceThemeManager.AppearanceTheme.LIGHT_RED;
                        case DARK_RED_THEME -> IAppearanceThemeManager.AppearanceTheme.DARK_RED;
                        case LIGHT_BLUE_THEME -> IAppearanceThemeManager.AppearanceTheme.LIGHT_BLUE;
                        case DARK_BLUE_THEME -> IAppearanceThemeManager.AppearanceTheme.DARK_BLUE;
                        case LIGHT_GREEN_THEME -> IAppearanceThemeManager.AppearanceTheme.LIGHT_GREEN;
                        default -> IAppearanceThemeManager.AppearanceTheme.DARK_GREEN;
                    };
                    appearanceThemeManager.changeAppearanceTheme(appearanceTheme, null);
                    // The window is revalidated, repainted and re-packed on the event thread after
                    // the theme change, so it picks up the new look and its size.
                    SwingUtilities.invokeLater(() -> {
                        Window window = loginDialogController.getWindow();
                        window.revalidate();
                        window.repaint();
                        window.pack();
                    });
                }

                if (loginDialogBean.getPlatformZoomValue() != selectedPlatformZoomValue) {
                    IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();

                    // Maps the zoom choice: x85 to SMALL_85, x110, x125 and x150 to the matching
                    // LARGE modes, and any other value to STANDARD.
                    IAppearanceThemeManager.ZoomMode zoomMode = switch (selectedPlatformZoomValue) {
                        case x85 -> IAppearanceThemeManager.ZoomMode.SMALL_85;
                        case x110 -> IAppearanceThemeManager.ZoomMode.LARGE_110;
                        case x125 -> IAppearanceThemeManager.ZoomMode.LARGE_125;
                        case x150 -> IAppearanceThemeManager.ZoomMode.LARGE_150;
                        default -> IAppearanceThemeManager.ZoomMode.STANDARD;
                    };
                    appearanceThemeManager.changeZoomMode(zoomMode);
                    // On most platforms one event-thread task packs the window and centers it on
                    // the screen.
                    if (!PlatformSpecific.LINUX) {
                        SwingUtilities.invokeLater(() -> {
                            Window window = loginDialogController.getWindow();
                            window.revalidate();
                            window.repaint();
                            window.pack();
                            window.setLocationRelativeTo(null);
                        });
                    } else {
                        // On Linux, packing and centering are posted as two tasks. invokeLater
                        // runs tasks in the order they were posted, so centering happens only
                        // after the pack task has finished.
                        SwingUtilities.invokeLater(() -> {
                            final Window window = loginDialogController.getWindow();
                            window.revalidate();
                            window.repaint();
                            window.pack();
                        });
                        SwingUtilities.invokeLater(() -> {
                            Window window = loginDialogController.getWindow();
                            window.setLocationRelativeTo(null);
                        });
                    }
                }

                boolean zoomOrThemeChanged = false;
                // This comparison still uses the old bean values, for the same reason as the theme
                // and zoom blocks above.
                if (loginDialogBean.getPlatformThemeValue() != selectedPlatformThemeValue || loginDialogBean.getPlatformZoomValue() != selectedPlatformZoomValue) {
                    zoomOrThemeChanged = true;
                    // After a look change, a new captcha is fetched on the event thread, but only
                    // if the PIN option is selected at that moment.
                    SwingUtilities.invokeLater(() -> {
                        boolean pinSelected = loginDialogController.isPinSelected();
                        if (pinSelected) {
                            loginDialogController.obtainCaptcha();
                        }
                    });
                }

                // saveSettings marks any change that must be persisted. needsToRestart marks
                // changes to the heap settings, which take effect only in a new process.
                boolean needsToRestart = false;
                boolean saveSettings = false;

                final String newMaxHeapSize = memoryPanel.getMaxHeapSize();
                final String currentMaxHeapSize = loginDialogBean.getMaxHeapSize();
                final boolean isShowJavaHeapSize = memoryPanel.isShowJavaHeapSize();
                final boolean isUseSystemMaxHeapSize = memoryPanel.isUseSystemMaxHeapSize();

                final PlatformThemeValue newPlatformThemeValue = visualSettingsPanel.getPlatformThemeValue();
                final PlatformZoomValue newPlatformZoomValue = visualSettingsPanel.getPlatformZoomValue();

                final boolean autologin = loginPanel.isAutologin();

                // The comparison ignores case, so "2g" against "2G" counts as no change and
                // triggers no restart.
                if (!currentMaxHeapSize.equalsIgnoreCase(newMaxHeapSize)) {
                    saveSettings = true;
                    needsToRestart = true;
                }
                // Showing the heap size is saved but needs no restart.
                if (loginDialogBean.isShowJavaHeapSize() != isShowJavaHeapSize) {
                    saveSettings = true;
                    loginDialogBean.setShowJavaHeapSize(isShowJavaHeapSize);
                }
                if (loginDialogBean.isUseSystemMaxHeapSize() != isUseSystemMaxHeapSize) {
                    saveSettings = true;
                    needsToRestart = true;
                    loginDialogBean.setUseSystemMaxHeapSize(isUseSystemMaxHeapSize);
                }
                // From here on the bean takes the new theme and zoom, so after this block it
                // matches the visual panel.
                if (loginDialogBean.getPlatformThemeValue() != newPlatformThemeValue) {
                    saveSettings = true;
                    loginDialogBean.setPlatformThemeValue(newPlatformThemeValue);
                }
                if (loginDialogBean.getPlatformZoomValue() != newPlatformZoomValue) {
                    saveSettings = true;
                    loginDialogBean.setPlatformZoomValue(newPlatformZoomValue);
                }
                if (autologin != loginDialogBean.isAutologin()) {
                    saveSettings = true;
                    loginDialogBean.setAutologin(autologin);
                }

                if (saveSettings) {
                    if (needsToRestart) {
                        // When a restart follows, the stored max heap size is cleared before
                        // saving. The new size is instead passed on the relaunch command line
                        // below.
                        loginDialogBean.setMaxHeapSize(null);
                    }
                    loginDialogController.saveSettings();
                }

                // On Linux, after a look change with no PIN and no restart, one more pack is
                // posted to the event thread from a new thread.
                if (zoomOrThemeChanged && PlatformSpecific.LINUX) {
                    LOGGER.error("The fix for LINUX is applied.");
                    boolean pinSelected = loginDialogController.isPinSelected();
                    if (!pinSelected && !needsToRestart) {
                        Runnable r = () -> SwingUtilities.invokeLater(() -> {
                            Window window = loginDialogController.getWindow();
                            window.revalidate();
                            window.repaint();
                            window.pack();
                        });
                        Thread thread = new Thread(r);
                        thread.start();
                    }
                }

                if (needsToRestart) {
                    // The current process always exits once a restart is required.
                    try {
                        String errorMessage = "The platform cannot be restarted.";
                        PlatformExecuteCommandBean platformExecuteCommandBean = loginDialogController.getPlatformExecuteCommandBean();
                        // Returning here still runs the finally block below, so the JVM exits
                        // without relaunching the platform.
                        if (platformExecuteCommandBean == null) {
                            return;
                        }
                        // On macOS, "--args" is added before the other arguments.
                        if (PlatformSpecific.MACOSX) {
                            platformExecuteCommandBean.addArgument("--args");
                        }

                        // The "-J" heap argument is passed only when the system's max heap size is
                        // not being used.
                        if (!isUseSystemMaxHeapSize) {
                            platformExecuteCommandBean.addArgument("-J", newMaxHeapSize);
                        }
                        String executableFile = platformExecuteCommandBean.getExecutableFile();
                        String[] startPlatformCommand = platformExecuteCommandBean.getStartPlatformCommand();
                        File file = new File(executableFile);
                        // The command runs only if the executable file exists. Otherwise an error
                        // box is shown, and the JVM exits either way once the user closes it.
                        if (file.exists()) {
                            LOGGER.info("Execute command: {}", Arrays.toString(startPlatformCommand));
                            Runtime.getRuntime().exec(startPlatformCommand);
                        } else {
                            LOGGER.error("The executable file does not exist: {}", executableFile);
                            JOptionPane.showMessageDialog(dialog, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (Exception exception) {
                        LOGGER.error(exception.getMessage(), exception);
                    } finally {
                        System.exit(0);
                    }
                }

            } catch (Exception exception) {
                // Catches failures from every step above, not only the proxy ones, and the finally
                // block still hides the dialog.
                LOGGER.error("Cannot set the proxy settings.");
                LOGGER.error(exception.getMessage(), exception);
            } finally {
                // Runs on success and on failure alike. It does not run after the early return for
                // a bad port, which sits outside this try, or once System.exit has been called.
                dialog.setVisible(false);
            }
        });

        cancelButton.addActionListener(e -> {
            // Only the login panel is reset. The bean needs no rollback because values are copied
            // into it only when OK is pressed.
            loginPanel.reset();
            dialog.setVisible(false);
        });

        resetButton.addActionListener(e -> {
            try {
                // Stays null when the shown panel does not implement IReset, and in that case
                // Reset does nothing.
                IReset resetable = null;

                Component panelComponent = tabsPanel.getPanelComponent();
                // With tabs, only the selected tab is reset. A bare TransparentPanel is reset
                // itself, and any other component is ignored.
                if (panelComponent instanceof JTabbedPane) {
                    JTabbedPane tabbedPane = (JTabbedPane) panelComponent;
                    Component selectedComponent = tabbedPane.getSelectedComponent();

                    boolean assignable = IReset.class.isAssignableFrom(selectedComponent.getClass());
                    if (assignable) {
                        resetable = ((IReset) selectedComponent);
                    }
                } else if (panelComponent instanceof TransparentPanel) {
                    boolean assignable = IReset.class.isAssignableFrom(panelComponent.getClass());
                    if (assignable) {
                        resetable = ((IReset) panelComponent);
                    }
                }

                if (resetable != null) {
                    resetable.reset();
                }

            } catch (Exception exception) {
                // A failure during reset is only logged, and the dialog stays open.
                LOGGER.error(exception.getMessage(), exception);
            }
        });
    }

}
