/*
 * Builds the login dialog through the launcher's LoginDialogFactory with a temporary user home,
 * shows it, and checks its controls in the component tree gathered on the event thread. It then
 * presses Enter on the advanced-settings link, waits for that modal dialog from this thread, and
 * checks its tabs. The second test checks that, with no saved settings, the environment comes from
 * the jnlp.client.mode system property.
 */
package com.dalralix.login.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.dalralix.launcher.SwingHelper.components;
import static com.dalralix.launcher.SwingHelper.onEventThread;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.ui.advancedsettings.AdvancedSettingsDialogNew;
import com.dalralix.login.ui.components.label.JLocalizableLinkLabel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the login dialog the way the launcher does and finds its controls; then opens the
 * advanced settings dialog from its link.
 */
class LoginDialogFactoryTest {

    /**
     * The folder is static, so it persists across this class; the second test takes its own empty
     * folder instead.
     */
    @TempDir
    static Path home;

    @Test
    void opensTheDialogWithItsControlsAndTheAdvancedSettings() throws Exception {
        System.setProperty("user.home", home.toString());
        ILoginDialogController controller = com.dalralix.launcher.ui.LoginDialogFactory.create(new Properties());
        controller.setPlatformEnvironments(List.of(PlatformEnvironment.DEMO, PlatformEnvironment.LIVE));
        controller.setPlatformEnvironment(PlatformEnvironment.LIVE);
        // The error is added by key and must appear as a label with its localized text.
        controller.addErrorMessage("platform.update.failed");
        controller.setVisible(true);

        Window window = controller.getWindow();
        List<Component> controls = onEventThread(() -> components(window));
        assertTrue(window.isShowing());
        // JPasswordField extends JTextField, so plain text fields are counted as all text fields
        // minus password fields, which must leave one.
        assertEquals(1, count(controls, JTextField.class) - count(controls, JPasswordField.class), "login field");
        assertEquals(2, count(controls, JPasswordField.class), "password and secure code fields");
        assertEquals(2, count(controls, JComboBox.class), "environment and language choices");
        assertEquals(1, count(controls, SimpleProgressBar.class));
        // The environment combo is told apart from the language combo by the type of its selected
        // item.
        JComboBox<?> environments = (JComboBox<?>) controls.stream().filter(c -> c instanceof JComboBox
                && ((JComboBox<?>) c).getSelectedItem() instanceof PlatformEnvironment).findFirst().orElseThrow();
        assertEquals(2, environments.getItemCount());
        assertEquals(PlatformEnvironment.LIVE, environments.getSelectedItem());
        String message = LocalizationManager.getText("platform.update.failed");
        assertTrue(controls.stream().anyMatch(c -> c instanceof JLabel && message.equals(((JLabel) c).getText())));

        // The link is found by the localized text of its key, so this depends on the current
        // language.
        JLocalizableLinkLabel advancedSettingsLink = (JLocalizableLinkLabel) controls.stream().filter(c -> c instanceof JLocalizableLinkLabel
                && LocalizationManager.getText(LocalizationKeys.LOGIN_DIALOG_ADVANCED_SETTINGS).equals(((JLabel) c).getText()))
                .findFirst().orElseThrow();
        // Enter on the link works as a click. The dialog is modal, so it is opened later on the
        // event thread and looked for from here.
        KeyEvent enter = new KeyEvent(advancedSettingsLink, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
        SwingUtilities.invokeLater(() -> {
            for (KeyListener listener : advancedSettingsLink.getKeyListeners()) {
                listener.keyPressed(enter);
            }
        });
        AdvancedSettingsDialogNew dialog = null;
        // This polls up to 100 times, 100 ms apart, until a showing advanced settings dialog is
        // found.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof AdvancedSettingsDialogNew && w.isShowing()) {
                    dialog = (AdvancedSettingsDialogNew) w;
                }
            }
        }
        assertNotNull(dialog, "advanced settings dialog");
        // The found dialog is copied into a final local so the lambdas below can use it.
        AdvancedSettingsDialogNew shown = dialog;
        JTabbedPane tabs = (JTabbedPane) onEventThread(() -> components(shown)).stream().filter(c -> c instanceof JTabbedPane).findFirst().orElseThrow();
        assertEquals(4, tabs.getTabCount());
        // Both windows are disposed on the event thread, the modal one first.
        SwingUtilities.invokeAndWait(() -> {
            shown.dispose();
            window.dispose();
        });
    }

    @Test
    void withoutSavedSettingsTheEnvironmentParameterIsTaken(@TempDir Path emptyHome) throws Exception {
        System.setProperty("user.home", emptyHome.toString());
        System.setProperty("jnlp.client.mode", "LIVE");
        try {
            ILoginDialogController controller = com.dalralix.launcher.ui.LoginDialogFactory.create(new Properties());
            // The dialog is disposed without being shown, and its bean is read afterwards.
            SwingUtilities.invokeAndWait(() -> controller.getWindow().dispose());
            assertEquals(PlatformEnvironment.LIVE, controller.getLoginDialogBean().getPlatformEnvironment());
        } finally {
            // The property is cleared so later tests in the same JVM do not inherit LIVE.
            System.clearProperty("jnlp.client.mode");
        }
    }

    private static long count(List<Component> components, Class<?> type) {
        // isInstance also counts subclasses, which the text-field arithmetic above relies on.
        return components.stream().filter(type::isInstance).count();
    }
}
