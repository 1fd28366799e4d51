/*
 * Drives the PIN captcha of the login dialog through Swing with a proxy standing in for the
 * platform's authorization controller. The first test builds the dialog directly, ticks the box,
 * reloads the captcha and runs the countdown timer until the captcha expires. The second starts
 * the whole launcher through UpdateManager with a PIN saved as ticked, then checks that the
 * captcha is fetched once the update finishes. Swing state is always read on the event thread, and
 * results that arrive later are polled through waitFor.
 */
package com.dalralix.login.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.dalralix.launcher.SwingHelper.components;
import static com.dalralix.launcher.SwingHelper.onEventThread;

import com.dalralix.launcher.EnvironmentModule;
import com.dalralix.launcher.PlatformSite;
import com.dalralix.launcher.ui.LoginDialogFactory;
import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.ui.ButtonsPanel;
import com.dalralix.login.ui.ReloadCaptchaPanel;
import com.dalralix.login.ui.UserInputPanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.event.MouseListener;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PIN on the program's own dialog: ticking it fetches a captcha from the platform and shows
 * it, the reload link fetches another, and the countdown hides it with the expiry message.
 */
class PinCheckboxHandlerTest {

    /**
     * The folder is static and shared by both tests, so the second test works in its own "pin"
     * subfolder.
     */
    @TempDir
    static Path home;

    @Test
    void tickingFetchesTheCaptchaReloadReplacesItAndTheCountdownExpiresIt() throws Exception {
        // Pointing user.home at the temporary folder makes the dialog read and write its settings
        // there.
        System.setProperty("user.home", home.toString());
        LoginDialogController controller = (LoginDialogController) LoginDialogFactory.create(new Properties());
        controller.setPlatformEnvironments(List.of(PlatformEnvironment.DEMO));
        controller.setPlatformEnvironment(PlatformEnvironment.DEMO);
        controller.setVisible(true);
        // the platform draws a new captcha under a new id on each request
        AtomicInteger captchas = new AtomicInteger();
        // getCaptcha answers with a one-entry map from a fresh id (captcha1, captcha2, …) to a
        // blank 60×20 image. Methods returning a primitive boolean get false, because a proxy
        // returning null for a primitive return type throws. Every other method returns null.
        IPlatformAuthorizationController platform = (IPlatformAuthorizationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IPlatformAuthorizationController.class}, (proxy, method, args) ->
                        method.getName().equals("getCaptcha")
                                ? Map.of("captcha" + captchas.incrementAndGet(), new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB))
                                : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        controller.setPlatformAuthorizationController(platform);
        // The component list is taken once. Later lookups search this snapshot, so it only holds
        // components that existed when the dialog was shown.
        List<Component> components = onEventThread(() -> components(controller.getWindow()));
        UserInputPanel userInputPanel = find(components, UserInputPanel.class);

        SwingUtilities.invokeAndWait(() -> userInputPanel.getPinCheckBox().doClick());
        // The fetch may finish after the click returns, so the first captcha is waited for by its
        // id.
        waitFor(() -> userInputPanel.isCaptchaVisible() && "captcha1".equals(userInputPanel.getCaptchaId()));

        ReloadCaptchaPanel reloadCaptchaPanel = find(components, ReloadCaptchaPanel.class);
        // The reload link is taken to be the first child of the reload panel.
        Component reloadLink = onEventThread(() -> components(reloadCaptchaPanel)).get(0);
        SwingUtilities.invokeAndWait(() -> {
            for (MouseListener listener : reloadLink.getMouseListeners()) {
                // The listeners get a null event, which only works while they never read it.
                listener.mouseClicked(null);
            }
        });
        waitFor(() -> userInputPanel.isCaptchaVisible() && "captcha2".equals(userInputPanel.getCaptchaId()));

        // the dialog's timer ticks every 15 seconds; 20 ticks make the 300 seconds of a captcha
        TimerEventHandler countdown = new TimerEventHandler(controller);
        // One tick moves the progress bar to 15, which is the timer's step.
        SwingUtilities.invokeAndWait(() -> countdown.actionPerformed(null));
        assertEquals(15, controller.getProgressBarValue());
        SwingUtilities.invokeAndWait(() -> {
            // Ticks 2 to 20 complete 20 × 15 = 300 seconds, the full lifetime of a captcha.
            for (int tick = 2; tick <= 20; tick++) {
                countdown.actionPerformed(null);
            }
        });
        waitFor(() -> !userInputPanel.isCaptchaVisible());
        // Expiry also unticks the PIN box besides hiding the captcha.
        assertFalse(userInputPanel.getPinCheckBox().isSelected());
        String expired = LocalizationManager.getText("captcha.has.expired");
        assertTrue(onEventThread(() -> components(controller.getWindow())).stream()
                .anyMatch(c -> c instanceof JLabel && expired.equals(((JLabel) c).getText())));
        SwingUtilities.invokeAndWait(() -> controller.getWindow().dispose());
    }

    @Test
    void aPinTickedAtTheLastSignInFetchesTheCaptchaWhenTheUpdateLeavesTheDialogReady() throws Exception {
        // This uses a fresh home inside the shared folder, so the settings and dialog state of the
        // first test do not carry over.
        System.setProperty("user.home", Files.createDirectories(home.resolve("pin")).toString());
        System.setProperty("install4j.appDir", Files.createDirectories(home.resolve("pin/app")).toString());
        Files.createDirectories(home.resolve("pin/.dalralix"));
        // The saved settings open the dialog with the PIN already ticked on DEMO.
        Files.writeString(home.resolve("pin/.dalralix/loginform.properties"), "pin.selected=true\nplatform.environment=DEMO\n");
        UpdateManager.main(new String[0]);
        // the dialog this start opened, the newest window
        Window window = Arrays.stream(Window.getWindows()).filter(Window::isShowing).reduce((first, second) -> second).orElseThrow();
        List<Component> components = onEventThread(() -> components(window));
        LoginDialogController controller = find(components, ButtonsPanel.class).getLoginDialogController();
        UserInputPanel userInputPanel = find(components, UserInputPanel.class);
        assertTrue(userInputPanel.getPinCheckBox().isSelected());
        // the platform stands ready and draws the captcha
        controller.setCaptchaLifeCycleListener(() -> true);
        controller.setPlatformAuthorizationController((IPlatformAuthorizationController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IPlatformAuthorizationController.class}, (proxy, method, args) ->
                        method.getName().equals("getCaptcha") ? Map.of("captcha", new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB)) : null));
        // The DEMO key of the launcher's properties gets whatever PlatformSite.write returns for a
        // site written at version 1.0.0.
        UpdateManager.INSTANCE.getJforexProperties().setProperty("DEMO", PlatformSite.write(home.resolve("pin/site"), "1.0.0"));

        // The captcha is expected to appear only after this update, because the PIN was ticked at
        // start.
        UpdateManager.INSTANCE.update(List.of(EnvironmentModule.DEMO));
        waitFor(() -> userInputPanel.isCaptchaVisible() && "captcha".equals(userInputPanel.getCaptchaId()));
        SwingUtilities.invokeAndWait(window::dispose);
    }

    /**
     * waitFor polls the condition on the event thread up to 100 times, 100 ms apart (about 10
     * seconds). It then checks the condition once more so that a timeout fails as an assertion.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !onEventThread(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(onEventThread(condition));
    }

    private static <T> T find(List<Component> components, Class<T> type) {
        // find returns the first component of the type in tree order and throws
        // NoSuchElementException when there is none.
        return type.cast(components.stream().filter(type::isInstance).findFirst().orElseThrow());
    }
}
