/*
 * Drives the advanced settings dialog on the Swing thread by clicking its components, then checks
 * system properties, the theme manager and the saved loginform.properties. Before building a login
 * controller, each test points user.home at a fresh temporary folder, so settings written by one
 * test are not read by another. The proxy properties and the default Authenticator belong to the
 * whole JVM, so they are cleared after every test instead. Components are taken by index from the
 * list LauncherProcess.find returns for a panel class and component type. Reordering components
 * inside a panel therefore changes which one a test clicks or reads.
 */
package com.dalralix.login.ui.advancedsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.launcher.updater.LauncherProcess;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.settings.CurrentLoginFormSettins;
import com.dalralix.login.settings.JVMHeapSizeSettingsHelper;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.checkbox.JLocalizableCheckBox;
import com.dalralix.login.ui.components.radiobutton.CommonRadioButton;
import com.dalralix.login.ui.components.textfield.CommonPasswordField;
import com.dalralix.login.ui.components.textfield.CommonTextField;
import com.dalralix.login.utils.ProxyAuthenticator;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OK in the advanced settings dialog of the launcher's own login dialog: proxy, theme and zoom
 * apply at once and come back on the next start; a new heap restarts the launcher.
 */
class AdvancedSettingsDialogNewTest {

    /**
     * JUnit gives each test a new empty folder, and each test makes it user.home, so login form
     * settings are read and written there rather than in the real home.
     */
    @TempDir
    Path home;

    /**
     * The first test also calls this between its two controllers, so that proxy state found after
     * the second start must have come from the saved settings.
     */
    @AfterEach
    void clearProxy() {
        for (String key : List.of("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "ftp.proxyHost",
                "ftp.proxyPort", "http.proxyUser", "http.proxyPassword", "https.proxyUser", "https.proxyPassword")) {
            System.clearProperty(key);
        }
        // Setting null removes any ProxyAuthenticator, so the later instanceof check proves that
        // loading the settings installed one again.
        Authenticator.setDefault(null);
    }

    @Test
    void okAppliesAndSavesProxyThemeAndZoomForTheNextStart() throws Exception {
        System.setProperty("user.home", home.toString());
        LoginDialogController controller = (LoginDialogController) com.dalralix.launcher.ui.LoginDialogFactory.create(new Properties());
        // As UpdateManager does: the dialog compares the heap it offers with the one in use.
        JVMHeapSizeSettingsHelper.checkAndSaveMaxMemoryHeap(controller);
        SwingUtilities.invokeAndWait(() -> {
            AdvancedSettingsDialogNew dialog = new AdvancedSettingsDialogNew(controller);
            // The second radio button is the choice under which OK sets the proxy host and port
            // asserted after invokeAndWait.
            LauncherProcess.find(dialog, ProxySettingsPanel.class, CommonRadioButton.class).get(1).doClick();
            List<CommonTextField> fields = LauncherProcess.find(dialog, ProxySettingsPanel.class, CommonTextField.class);
            fields.get(0).setText("proxy.test");
            fields.get(1).setText("3128");
            LauncherProcess.find(dialog, ProxySettingsPanel.class, JLocalizableCheckBox.class).get(0).doClick();
            // Field 2 takes the user name that the authenticator must hand back after the next
            // start, together with the password typed below.
            fields.get(2).setText("proxyUser");
            LauncherProcess.find(dialog, ProxySettingsPanel.class, CommonPasswordField.class).get(0).setText("proxyPassword");
            List<JComboBox> combos = LauncherProcess.find(dialog, VisualSettingsPanel.class, JComboBox.class);
            // Index 0 of the theme list is the entry that the assertions expect as LIGHT_GREEN in
            // the theme manager and LIGHT_GREEN_THEME in the file.
            combos.get(0).setSelectedIndex(0);
            combos.get(1).setSelectedItem(PlatformZoomValue.x110);
            // Button 0 is OK; the dialog is disposed right after it, so everything checked below
            // was applied and written during the click.
            LauncherProcess.find(dialog, ButtonsPanel.class, CommonButton.class).get(0).doClick();
            dialog.dispose();
        });
        // The host was typed once but is expected under https, and the port under http, so OK sets
        // both schemes.
        assertEquals("proxy.test", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
        assertEquals(IAppearanceThemeManager.AppearanceTheme.LIGHT_GREEN, themeManager.getCurrentTheme());
        assertEquals(IAppearanceThemeManager.ZoomMode.LARGE_110, themeManager.getCurrentZoomMode());
        String settings = Files.readString(CurrentLoginFormSettins.getSettingsFolder().resolve("loginform.properties"));
        // The file holds the PlatformThemeValue and PlatformZoomValue names, not the theme
        // manager's enum names; the file text is the failure message.
        assertTrue(settings.contains("platform.theme=LIGHT_GREEN_THEME") && settings.contains("platform.zoom=x110"), settings);
        SwingUtilities.invokeAndWait(() -> controller.getWindow().dispose());

        clearProxy();
        LoginDialogController nextStart = (LoginDialogController) com.dalralix.launcher.ui.LoginDialogFactory.create(new Properties());
        LoginDialogBean bean = nextStart.getLoginDialogBean(false);
        assertEquals(PlatformThemeValue.LIGHT_GREEN_THEME, bean.getPlatformThemeValue());
        assertEquals(IAppearanceThemeManager.ZoomMode.LARGE_110, UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode());
        assertEquals("proxy.test", System.getProperty("http.proxyHost"));
        assertTrue(Authenticator.getDefault() instanceof ProxyAuthenticator);
        // Asks the JVM-wide authenticator for proxy credentials for the saved host and port 3128,
        // as an HTTP connection through the proxy would.
        PasswordAuthentication credentials = Authenticator.requestPasswordAuthentication("proxy.test", null, 3128, "http", null,
                "http", null, Authenticator.RequestorType.PROXY);
        assertEquals("proxyUser", credentials.getUserName());
        assertEquals("proxyPassword", new String(credentials.getPassword()));

        // RESET on Network and Memory shows the defaults; CANCEL after it keeps the saved values.
        bean.setUseSystemMaxHeapSize(false);
        // A stored heap of 512 MB, not taken from the system, is what the reopened dialog must
        // still show after Reset and Cancel.
        bean.setMaxHeapSize("-Xmx512m");
        SwingUtilities.invokeAndWait(() -> {
            AdvancedSettingsDialogNew dialog = new AdvancedSettingsDialogNew(nextStart);
            JTabbedPane tabs = LauncherProcess.find(dialog, TabsPanel.class, JTabbedPane.class).get(0);
            // Buttons by index: 0 is OK, 1 is Cancel and 2 is Reset.
            CommonButton reset = LauncherProcess.find(dialog, ButtonsPanel.class, CommonButton.class).get(2);
            // Reset acts on the selected tab, so the proxy tab and then the memory tab are
            // selected before each click.
            tabs.setSelectedComponent(LauncherProcess.find(dialog, TabsPanel.class, ProxySettingsPanel.class).get(0));
            reset.doClick();
            tabs.setSelectedComponent(LauncherProcess.find(dialog, TabsPanel.class, MemoryPanel.class).get(0));
            reset.doClick();
            // The defaults are the first proxy radio button with an empty host and the first
            // memory radio button.
            assertTrue(LauncherProcess.find(dialog, ProxySettingsPanel.class, CommonRadioButton.class).get(0).isSelected());
            assertEquals("", LauncherProcess.find(dialog, ProxySettingsPanel.class, CommonTextField.class).get(0).getText());
            assertTrue(LauncherProcess.find(dialog, MemoryPanel.class, CommonRadioButton.class).get(0).isSelected());
            LauncherProcess.find(dialog, ButtonsPanel.class, CommonButton.class).get(1).doClick();
            dialog.dispose();
            // A new dialog reads the controller's stored values again, so the old host and the
            // heap -Xmx512m shown as 512 prove that Cancel discarded both resets.
            AdvancedSettingsDialogNew reopened = new AdvancedSettingsDialogNew(nextStart);
            assertEquals("proxy.test", LauncherProcess.find(reopened, ProxySettingsPanel.class, CommonTextField.class).get(0).getText());
            assertEquals("512", LauncherProcess.find(reopened, MemoryPanel.class, CommonTextField.class).get(0).getText());
            reopened.dispose();
        });
        SwingUtilities.invokeAndWait(() -> nextStart.getWindow().dispose());
    }

    @Test
    void aPortTooBigForAnIntIsRefusedBeforeAnySettingChanges() throws Exception {
        System.setProperty("user.home", home.toString());
        LoginDialogController controller = (LoginDialogController) com.dalralix.launcher.ui.LoginDialogFactory.create(new Properties());
        Language language = controller.getLoginDialogBean().getPlatformLanguage();
        List<String> errors = new ArrayList<>();
        // A Swing timer fires on the event thread, so every 100 ms it can record and close an
        // Error dialog that opens while the OK click is still being handled inside invokeAndWait.
        Timer closeErrors = new Timer(100, e -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && "Error".equals(((JDialog) window).getTitle())) {
                    errors.add(((JDialog) window).getTitle());
                    window.dispose();
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            AdvancedSettingsDialogNew dialog = new AdvancedSettingsDialogNew(controller);
            LauncherProcess.find(dialog, ProxySettingsPanel.class, CommonRadioButton.class).get(1).doClick();
            LauncherProcess.find(dialog, ProxySettingsPanel.class, CommonTextField.class).get(1).setText("99999999999");
            JComboBox<?> languages = LauncherProcess.find(dialog, LoginPanel.class, JComboBox.class).get(0);
            // Any language other than the selected one, so an applied change would show in the
            // bean.
            languages.setSelectedIndex(languages.getSelectedIndex() == 0 ? 1 : 0);
            closeErrors.start();
            LauncherProcess.find(dialog, ButtonsPanel.class, CommonButton.class).get(0).doClick();
            closeErrors.stop();
            dialog.dispose();
            controller.getWindow().dispose();
        });
        // Exactly one Error dialog appeared, and the language and http.proxyPort are as they were
        // before the click.
        assertEquals(List.of("Error"), errors);
        assertEquals(language, controller.getLoginDialogBean().getPlatformLanguage());
        assertNull(System.getProperty("http.proxyPort"));
    }

    /**
     * The tab gets only a title and no tab component, and it is selected as the last index; the
     * test passes if painting the tabs into an image throws nothing.
     */
    @Test
    void aSelectedTabWithoutTabComponentIsPainted() throws Exception {
        System.setProperty("user.home", home.toString());
        LoginDialogController controller = (LoginDialogController) com.dalralix.launcher.ui.LoginDialogFactory.create(new Properties());
        SwingUtilities.invokeAndWait(() -> {
            AdvancedSettingsDialogNew dialog = new AdvancedSettingsDialogNew(controller);
            JTabbedPane tabs = LauncherProcess.find(dialog, TabsPanel.class, JTabbedPane.class).get(0);
            tabs.addTab("plain", new JPanel());
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
            dialog.pack();
            tabs.paint(new BufferedImage(dialog.getWidth(), dialog.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            dialog.dispose();
            controller.getWindow().dispose();
        });
    }

    /**
     * Runs the restart command with the temporary folder as home, then polls for the file the
     * restart writes, up to 50 times every 100 ms, about five seconds.
     */
    @Test
    void aNewHeapIsSavedAndTheRestartCommandRunsWithIt() throws Exception {
        Path restarted = home.resolve("restarted");
        assertEquals(0, LauncherProcess.run(home, "restart"));
        for (int i = 0; i < 50 && !Files.exists(restarted); i++) {
            Thread.sleep(100);
        }
        // The restart received the new heap as -J-Xmx256m, and the saved settings no longer use
        // the system heap.
        assertEquals("-J-Xmx256m", Files.readString(restarted).trim());
        String settings = Files.readString(home.resolve(".dalralix/loginform.properties"));
        assertTrue(settings.contains("heap.use.system=false"), settings);
    }
}
