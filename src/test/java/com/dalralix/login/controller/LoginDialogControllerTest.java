/*
 * Builds a dialog through LoginDialogFactory with JNLP URLs for four environments under a temp
 * user.home, marks all four as existing and gives each a version. It then switches the environment
 * three ways: the version radio button, the environment combo box, and
 * handlePlatformBetaVersionChangedEvent after the bean's beta flag is cleared. After each switch
 * the listener's last environment and the version at the end of the window title are checked. The
 * PlatformEnvironment constants are static and shared by the JVM, so their existence flag and
 * version are reset in finally.
 */
package com.dalralix.login.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.dalralix.launcher.SwingHelper.components;
import static com.dalralix.launcher.SwingHelper.onEventThread;

import com.dalralix.login.ui.components.radiobutton.CommonRadioButton;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The environment switch in the dialog the launcher builds when DEMO, DEMO_3, LIVE and LIVE_3 all
 * have URLs: the version buttons and the environment choice select the environment, the
 * environment listeners hear it, and the title shows that environment's version; the advanced
 * settings' beta choice does the same.
 */
class LoginDialogControllerTest {

    @TempDir
    static Path home;

    @Test
    void theSelectedEnvironmentIsHeardAndTheTitleShowsItsVersion() throws Exception {
        System.setProperty("user.home", home.toString());
        Properties urls = new Properties();
        for (String environment : List.of("DEMO", "DEMO_3", "LIVE", "LIVE_3")) {
            urls.setProperty(environment, home.resolve(environment + ".jnlp").toUri().toString());
        }
        ILoginDialogController controller = com.dalralix.launcher.ui.LoginDialogFactory.create(urls);
        List<PlatformEnvironment> selected = new ArrayList<>();
        // Null environments are skipped, so the list's last entry is always the environment most
        // recently selected.
        controller.addPlatformEnvironmentListener((environment, deselected) -> {
            if (environment != null) {
                selected.add(environment);
            }
        });
        List<PlatformEnvironment> environments = List.of(PlatformEnvironment.DEMO, PlatformEnvironment.DEMO_3,
                PlatformEnvironment.LIVE, PlatformEnvironment.LIVE_3);
        // The existence flags are set on the shared constants before the controller gets the list,
        // and the finally block undoes them.
        environments.forEach(environment -> environment.setPlatformExists(true));
        try {
            // As EventsReceiver does after the update.
            controller.setPlatformEnvironments(environments);
            controller.setPlatformEnvironment(PlatformEnvironment.DEMO);
            // Each release and beta pair differs in the last digit: DEMO 1.0.0 and DEMO_3 1.0.1,
            // LIVE 2.0.0 and LIVE_3 2.0.1, so the title tells which environment is active.
            controller.setPlatformVersions(Map.of(PlatformEnvironment.DEMO, "1.0.0", PlatformEnvironment.DEMO_3, "1.0.1",
                    PlatformEnvironment.LIVE, "2.0.0", PlatformEnvironment.LIVE_3, "2.0.1"));
            controller.setVisible(true);
            JFrame window = (JFrame) controller.getWindow();
            List<Component> controls = onEventThread(() -> components(window));
            assertTrue(window.getTitle().endsWith(" 1.0.0"), window.getTitle());

            // The button is found by its label, the version of DEMO_3.
            CommonRadioButton beta = (CommonRadioButton) controls.stream()
                    .filter(c -> c instanceof CommonRadioButton && "1.0.1".equals(((CommonRadioButton) c).getText()))
                    .findFirst().orElseThrow();
            SwingUtilities.invokeAndWait(beta::doClick);
            // An empty task on the event thread lets the events queued by the click run, so the
            // listener and the title are updated before the asserts.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(PlatformEnvironment.DEMO_3, selected.get(selected.size() - 1));
            assertTrue(window.getTitle().endsWith(" 1.0.1"), window.getTitle());
            assertTrue(controller.getLoginDialogBean().isBetaPlatformVersionSelected());

            // The combo box is told from the others by its selected item being a
            // PlatformEnvironment.
            JComboBox<?> environmentField = (JComboBox<?>) controls.stream().filter(c -> c instanceof JComboBox
                    && ((JComboBox<?>) c).getSelectedItem() instanceof PlatformEnvironment).findFirst().orElseThrow();
            SwingUtilities.invokeAndWait(() -> environmentField.setSelectedItem(PlatformEnvironment.LIVE));
            SwingUtilities.invokeAndWait(() -> { });
            // LIVE was chosen, yet LIVE_3 is heard, because the beta choice made with the radio
            // button carries over to the new environment.
            assertEquals(PlatformEnvironment.LIVE_3, selected.get(selected.size() - 1));
            assertTrue(window.getTitle().endsWith(" 2.0.1"), window.getTitle());

            // The advanced settings' OK with the release version chosen.
            controller.getLoginDialogBean().setBetaPlatformVersionSelected(false);
            controller.handlePlatformBetaVersionChangedEvent();
            SwingUtilities.invokeAndWait(() -> { });
            // With the beta flag cleared, LIVE_3 goes back to LIVE, and the title shows 2.0.0.
            assertEquals(PlatformEnvironment.LIVE, selected.get(selected.size() - 1));
            assertTrue(window.getTitle().endsWith(" 2.0.0"), window.getTitle());
            SwingUtilities.invokeAndWait(window::dispose);
        } finally {
            for (PlatformEnvironment environment : environments) {
                environment.setPlatformExists(false);
                // Each constant's flag goes back to false and its version to null.
                environment.setPlatformVersion(null);
            }
        }
    }
}
