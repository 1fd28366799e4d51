/*
 * Round-trips a LoginDialogBean through CurrentLoginFormSettins. One instance saves a filled bean
 * in stand-alone mode, and a fresh instance loads loginform.properties from the settings folder
 * and must get back every field except the password. A second test checks that a missing file
 * leaves the bean null and that unusable values in a hand-written file fall back to defaults.
 * user.home is redirected to a temporary folder around each test, so the settings folder lies
 * inside it.
 */
package com.dalralix.login.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogMode;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CurrentLoginFormSettinsTest {

    @TempDir
    Path home;
    /**
     * userHome keeps the real home so each test can restore it.
     */
    private String userHome;

    @BeforeEach
    void pointHomeAtTempFolder() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    @Test
    void whatOneRunSavesTheNextReads() throws Exception {
        LoginDialogBean saved = new LoginDialogBean();
        saved.setLoginName("user1");
        saved.setPassword("secret");
        saved.setPlatformEnvironment(PlatformEnvironment.LIVE_3);
        saved.setBetaPlatformVersionSelected(true);
        saved.setPlatformLanguage(Language.JAPANESE);
        saved.setRememberMe(true);
        saved.setAutologin(true);
        saved.setAutoLoginIgnore(true);
        saved.setSystemProxyDetecting(false);
        saved.setProxyHost("proxy.local");
        saved.setProxyPort(3128);
        saved.setProxyUserCredentialsUsed(true);
        saved.setProxyUserName("proxyUser");
        saved.setProxyPassword("proxyPassword");
        saved.setPlatformThemeValue(PlatformThemeValue.LIGHT_BLUE_THEME);
        saved.setPlatformZoomValue(PlatformZoomValue.x125);
        saved.setMaxHeapSize("-Xmx2048m");
        saved.setUseSystemMaxHeapSize(false);
        saved.setShowJavaHeapSize(true);
        // The bean is saved in STAND_ALONE mode.
        new CurrentLoginFormSettins().saveProperties(saved, LoginDialogMode.STAND_ALONE);

        // A new instance holds nothing in memory from the save, so every value below comes from
        // the file.
        CurrentLoginFormSettins nextRun = new CurrentLoginFormSettins();
        nextRun.loadProperties();
        LoginDialogBean loaded = nextRun.getLoginDialogBean();
        assertEquals("user1", loaded.getLoginName());
        // The password is not stored at all, so it loads as null.
        assertNull(loaded.getPassword());
        assertEquals(PlatformEnvironment.LIVE_3, loaded.getPlatformEnvironment());
        assertTrue(loaded.isBetaPlatformVersionSelected());
        assertEquals(Language.JAPANESE, loaded.getPlatformLanguage());
        // All three login flags survive together.
        assertTrue(loaded.isRememberMe() && loaded.isAutologin() && loaded.isAutoLoginIgnore());
        assertFalse(loaded.isSystemProxyDetecting());
        assertEquals("proxy.local", loaded.getProxyHost());
        assertEquals(3128, loaded.getProxyPort());
        assertTrue(loaded.isProxyUserCredentialsUsed());
        assertEquals("proxyUser", loaded.getProxyUserName());
        // The proxy password comes back as typed even though the file does not contain it in that
        // form.
        assertEquals("proxyPassword", loaded.getProxyPassword());
        assertEquals(PlatformThemeValue.LIGHT_BLUE_THEME, loaded.getPlatformThemeValue());
        assertEquals(PlatformZoomValue.x125, loaded.getPlatformZoomValue());
        assertEquals("-Xmx2048m", loaded.getMaxHeapSize());
        assertFalse(loaded.isUseSystemMaxHeapSize());
        assertTrue(loaded.isShowJavaHeapSize());

        // The proxy password is not in the file as typed, and the password not at all.
        String file = Files.readString(CurrentLoginFormSettins.getSettingsFolder().resolve("loginform.properties"));
        // Neither the proxy password nor the login password may appear in the file as plain text.
        assertFalse(file.contains("proxyPassword") || file.contains("secret"));
    }

    @Test
    void missingSettingsAndUnknownValuesFallBackToDefaults() throws Exception {
        CurrentLoginFormSettins settings = new CurrentLoginFormSettins();
        settings.loadProperties();
        // With no file, loading leaves the bean null rather than filling it with defaults.
        assertNull(settings.getLoginDialogBean());

        Path folder = CurrentLoginFormSettins.getSettingsFolder();
        // Nothing has been saved yet, so the folder is created here before the file is written.
        Files.createDirectories(folder);
        // PURPLE is not a theme value and "x" is not a port, while the login name is valid.
        Files.writeString(folder.resolve("loginform.properties"), "platform.theme=PURPLE\nproxy.port=x\nlogin.name=user2\n");
        settings.loadProperties();
        LoginDialogBean loaded = settings.getLoginDialogBean();
        assertEquals("user2", loaded.getLoginName());
        // The unknown theme is replaced by the default from DefaultLoginFormSettins.
        assertEquals(new DefaultLoginFormSettins().getPlatformThemeValue(), loaded.getPlatformThemeValue());
        // The unparsable port loads as null, not as zero.
        assertNull(loaded.getProxyPort());
        // The file has no system-proxy key, and detection then ends up on.
        assertTrue(loaded.isSystemProxyDetecting());
    }
}
