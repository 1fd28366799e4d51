package com.dalralix.launcher.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.launcher.PlatformSite;
import com.dalralix.launcher.ui.LoginActionListener;
import com.dalralix.launcher.ui.LoginDialogFactory;
import com.dalralix.launcher.ui.PlatformInitializer;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remember-me and auto-login over several starts, each a new login dialog of the program's own
 * factory on the same user home; the stand-in platform (stubs/platform), installed as an update
 * leaves it, signs in and records the login in the dialog's account service.
 */
class AutoLoginHelperTest {

    @TempDir
    static Path appDir;

    @BeforeAll
    static void installStandInPlatform() throws Exception {
        PlatformSite.installStandInPlatform(appDir);
    }

    @BeforeEach
    void newUserHome(@TempDir Path home) {
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void freePlatform() {
        PlatformInitializer.freeResources();
    }

    /**
     * A start of the launcher: the dialog from the saved settings, shown on DEMO. It takes no
     * focus, so that leaving the login field does not apply the remember-me rules in between.
     */
    private static ILoginDialogController start() throws Exception {
        ILoginDialogController dialog = LoginDialogFactory.create(new Properties());
        dialog.setPlatformEnvironments(List.of(PlatformEnvironment.DEMO));
        dialog.setPlatformEnvironment(PlatformEnvironment.DEMO);
        SwingUtilities.invokeAndWait(() -> dialog.getWindow().setFocusableWindowState(false));
        dialog.setVisible(true);
        SwingUtilities.invokeAndWait(() -> { });
        return dialog;
    }

    /** On success the platform hides the dialog. */
    private static void assertSignedIn(ILoginDialogController dialog) throws Exception {
        for (int i = 0; i < 300 && dialog.getWindow().isVisible(); i++) {
            Thread.sleep(100);
        }
        assertFalse(dialog.getWindow().isVisible(), "signed in");
    }

    private static void signInWithPassword(boolean rememberMe) throws Exception {
        ILoginDialogController dialog = start();
        dialog.setLoginName("demo");
        dialog.setPassword("demo1234");
        dialog.setRememberMe(rememberMe);
        new LoginActionListener(dialog).doAction();
        assertSignedIn(dialog);
    }

    @Test
    void rememberMeFillsThePlaceholderAndSignsInByTokenUntilUnticked() throws Exception {
        signInWithPassword(true);

        ILoginDialogController dialog = start();
        LoginActionListener loginActionListener = new LoginActionListener(dialog);
        new AutoLoginHelper(dialog, loginActionListener).fillLoginFormWithRememberMeCredentials();
        SwingUtilities.invokeAndWait(() -> { });
        LoginDialogBean bean = dialog.getLoginDialogBean();
        assertEquals("demo", bean.getLoginName());
        assertTrue(bean.isFictivePassword());
        loginActionListener.doAction();
        assertSignedIn(dialog);

        signInWithPassword(false);
        dialog = start();
        new AutoLoginHelper(dialog, new LoginActionListener(dialog)).fillLoginFormWithRememberMeCredentials();
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(dialog.getLoginDialogBean().isFictivePassword());
    }

    @Test
    void autologinSignsInUnattendedAndAForcedOneRunsOnce() throws Exception {
        signInWithPassword(true);
        ILoginDialogController dialog = start();
        dialog.getLoginDialogBean().setAutologin(true);
        dialog.saveSettings();

        dialog = start();
        AutoLoginHelper autoLoginHelper = new AutoLoginHelper(dialog, new LoginActionListener(dialog));
        assertTrue(autoLoginHelper.isAutologin());
        autoLoginHelper.doAutologin();
        assertSignedIn(dialog);

        // The platform asks for one automatic login by token, with the setting off.
        dialog = start();
        dialog.getLoginDialogBean().setAutologin(false);
        dialog.saveSettings();
        dialog.saveForceAutologinFlag(true);
        SwingUtilities.invokeAndWait(() -> { });
        dialog = start();
        assertTrue(new AutoLoginHelper(dialog, new LoginActionListener(dialog)).isAutologin());
        SwingUtilities.invokeAndWait(() -> { });
        dialog = start();
        assertFalse(new AutoLoginHelper(dialog, new LoginActionListener(dialog)).isAutologin());
    }
}
