/*
 * Starts the launcher once per class through UpdateManager.main, with user.home and
 * install4j.appDir in a temp folder, and finds the dialog's OK button among all windows'
 * components. Each test points install4j.appDir at a fresh folder and sets the DEMO JNLP URL in
 * UpdateManager.INSTANCE's properties before calling update. The dialog's state is read from the
 * listener on that button: PlatformUpdateActionListener to retry, CancelUpdateActionListener while
 * downloading, LoginActionListener once installed. The second test starts another JVM that holds
 * DEMO's instance lock and checks the refusal popup and the recorded update result.
 */
package com.dalralix.launcher.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.dalralix.launcher.SwingHelper.components;
import static com.dalralix.launcher.SwingHelper.onEventThread;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.PlatformSite;
import com.dalralix.launcher.ui.CancelUpdateActionListener;
import com.dalralix.launcher.ui.LoginActionListener;
import com.dalralix.launcher.ui.PlatformUpdateActionListener;
import com.dalralix.launcher.utils.PlatformInstancesController;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.ui.ButtonsPanel;
import com.dalralix.login.ui.PopupMessage;
import com.dalralix.login.ui.components.button.CommonButton;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher as main starts it, updating DEMO from a site in a folder: a cancel while
 * downloading, a retry after a failed update, and an update refused while another launcher runs
 * the environment.
 */
class UpdateManagerTest {

    @TempDir
    static Path home;

    /**
     * Both tests share this one button from the dialog opened in startLauncher, and each relies on
     * its listener changing with the state.
     */
    private static CommonButton okButton;

    @BeforeAll
    static void startLauncher() throws Exception {
        // Both properties are set before main runs, so the launcher keeps its settings and
        // installs under the temp folder.
        System.setProperty("user.home", home.toString());
        System.setProperty("install4j.appDir", Files.createDirectories(home.resolve("app")).toString());
        // config.properties names no JNLP URL, so the start updates nothing
        UpdateManager.main(new String[0]);
        List<Component> components = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            components.addAll(onEventThread(() -> components(window)));
        }
        okButton = components.stream().filter(c -> c instanceof ButtonsPanel).map(c -> ((ButtonsPanel) c).getOkButton())
                .findFirst().orElseThrow();
    }

    @Test
    void cancelWhileDownloadingAndRetryAfterTheSiteWasMissing(@TempDir Path dir) throws Exception {
        Path appDir = Files.createDirectories(dir.resolve("app"));
        System.setProperty("install4j.appDir", appDir.toString());
        Path site = dir.resolve("site");
        // The URL points into a site folder that does not exist yet, so the first update fails and
        // leaves the retry listener on the button.
        UpdateManager.INSTANCE.getJforexProperties().setProperty("DEMO", site.resolve("jforex-demo.jnlp").toUri().toString());

        UpdateManager.INSTANCE.update(List.of(EnvironmentModule.DEMO));
        waitForButton(PlatformUpdateActionListener.class);

        // a jar big enough to be still downloading when Cancel is pressed
        PlatformSite.write(site, "1.0.0");
        try (RandomAccessFile jar = new RandomAccessFile(site.resolve("platform.jar").toFile(), "rw")) {
            // setLength grows the file to 2L << 30 = 2,147,483,648 bytes without the test writing
            // them, so the download is still under way when Cancel is clicked.
            jar.setLength(2L << 30);
        }
        SwingUtilities.invokeAndWait(okButton::doClick);
        waitForButton(CancelUpdateActionListener.class);
        // The second click on the same button now reaches CancelUpdateActionListener. After the
        // cancel the retry listener returns, and no 1.0.0 folder may be left.
        SwingUtilities.invokeAndWait(okButton::doClick);
        waitForButton(PlatformUpdateActionListener.class);
        assertFalse(Files.exists(appDir.resolve("libs/demo/1.0.0")));

        // Writing the site again makes platform.jar small enough to download at once.
        PlatformSite.write(site, "1.0.0");
        // the retry listener takes a new click once its previous run has ended
        for (int i = 0; i < 20 && !hasButtonListener(LoginActionListener.class); i++) {
            // The loop allows at most 20 clicks 500 ms apart, about 10 s, before waitForButton
            // makes the final check.
            SwingUtilities.invokeAndWait(okButton::doClick);
            Thread.sleep(500);
        }
        waitForButton(LoginActionListener.class);
        assertEquals("platform 1.0.0", Files.readString(appDir.resolve("libs/demo/1.0.0/platform.jar")));
    }

    @Test
    void anotherLauncherOnTheEnvironmentRefusesTheUpdate(@TempDir Path dir) throws Exception {
        Path appDir = Files.createDirectories(dir.resolve("app"));
        System.setProperty("install4j.appDir", appDir.toString());
        // write returns the JNLP URL of the site it creates, which becomes DEMO's property value.
        UpdateManager.INSTANCE.getJforexProperties().setProperty("DEMO", PlatformSite.write(dir.resolve("site"), "1.0.0"));

        // The child runs the same java binary and class path, and redirectErrorStream merges
        // stderr into the stream read below.
        Process otherLauncher = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), OtherLauncher.class.getName()).redirectErrorStream(true).start();
        try {
            BufferedReader output = new BufferedReader(new InputStreamReader(otherLauncher.getInputStream()));
            String line;
            // The loop blocks until the child prints LOCKED, so the update starts only once the
            // lock is held; if the child ends first, readLine returns null and the loop stops too.
            while ((line = output.readLine()) != null && !line.equals(OtherLauncher.LOCKED)) {
            }
            // update runs off the test thread because it returns only after the popup is answered,
            // and meanwhile the test thread looks for that popup.
            CompletableFuture<Void> update = CompletableFuture.runAsync(() -> UpdateManager.INSTANCE.update(List.of(EnvironmentModule.DEMO)));
            PopupMessage popup = null;
            // The search polls up to 300 times 100 ms, 30 s, for a PopupMessage that is showing.
            for (int i = 0; i < 300 && popup == null; i++) {
                Thread.sleep(100);
                popup = (PopupMessage) Arrays.stream(Window.getWindows()).filter(w -> w instanceof PopupMessage && w.isShowing())
                        .findFirst().orElse(null);
            }
            // The popup is copied into an effectively final variable so that the lambda can use
            // it.
            PopupMessage shown = popup;
            List<Component> popupComponents = onEventThread(() -> components(shown));
            String message = LocalizationManager.getText("platform.update.failed.due.other.instance");
            assertTrue(popupComponents.stream().anyMatch(c -> c instanceof JLabel && message.equals(((JLabel) c).getText())));
            String cancel = LocalizationManager.getText("button.cancel");
            CommonButton cancelButton = (CommonButton) popupComponents.stream()
                    .filter(c -> c instanceof CommonButton && cancel.equalsIgnoreCase(((CommonButton) c).getText())).findFirst().orElseThrow();
            // The click is queued with invokeLater, so the test thread goes straight on to wait up
            // to 30 s for update to end.
            SwingUtilities.invokeLater(cancelButton::doClick);
            update.get(30, TimeUnit.SECONDS);
        } finally {
            otherLauncher.destroy();
            // The test waits until the child has ended before it checks the update result.
            otherLauncher.waitFor();
        }
        ModuleVersion demo = UpdateManager.INSTANCE.getUpdateResult().stream()
                .filter(m -> m.getModule() == EnvironmentModule.DEMO).findFirst().orElseThrow();
        assertTrue(demo.isUpdateRefusedDueMultipleInstances());
        assertFalse(Files.exists(appDir.resolve("libs/demo/1.0.0")));
    }

    /** The first launcher: it holds DEMO's instance lock in the same working directory until it ends. */
    static class OtherLauncher {
        static final String LOCKED = "DEMO locked";

        public static void main(String[] args) throws Exception {
            new PlatformInstancesController().saveLock(PlatformEnvironment.DEMO);
            System.out.println(LOCKED);
            // Reading stdin blocks the child until its stream closes or it is destroyed, which
            // keeps DEMO locked for the whole test.
            System.in.read();
        }
    }

    private static void waitForButton(Class<? extends ActionListener> listenerType) throws Exception {
        // The wait is at most 300 times 100 ms, 30 s, and the assertion below reports the listener
        // type on timeout.
        for (int i = 0; i < 300 && !hasButtonListener(listenerType); i++) {
            Thread.sleep(100);
        }
        assertTrue(hasButtonListener(listenerType), listenerType.getSimpleName());
    }

    /** The dialog's state shows in the listener it puts on its one button. */
    private static boolean hasButtonListener(Class<? extends ActionListener> listenerType) throws Exception {
        // The check runs on the event thread, and the button must also be enabled, so a listener
        // on a disabled button does not count.
        return onEventThread(() -> okButton.isEnabled() && Arrays.stream(okButton.getActionListeners()).anyMatch(listenerType::isInstance));
    }
}
