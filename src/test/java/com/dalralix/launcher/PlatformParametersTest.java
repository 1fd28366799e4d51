/*
 * Checks how PlatformParameters fills a login bean. A saved environment stays unless launch
 * arguments imported from a URL-handler argument name another, and automatic login by name and
 * password needs both values.
 */
package com.dalralix.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.util.UrlHandlerLaunchArgumentsImporter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlatformParametersTest {

    @AfterEach
    void clearParameters() {
        // Clearing both after each test keeps values set during one test from reaching the next.
        System.clearProperty(PlatformParameters.CLIENT_MODE);
        System.clearProperty(PlatformParameters.PLATFORM_NAME);
    }

    @Test
    void environmentParameterOverridesSavedEnvironment() {
        LoginDialogBean loginDialogBean = new LoginDialogBean();
        loginDialogBean.setPlatformEnvironment(PlatformEnvironment.DEMO);

        PlatformParameters.fill(loginDialogBean);
        // With no imported arguments, the bean's saved DEMO is kept.
        assertEquals(PlatformEnvironment.DEMO, loginDialogBean.getPlatformEnvironment());

        // As UpdateManager.main hands on its arguments; other arguments are left alone.
        new UrlHandlerLaunchArgumentsImporter(new String[] {"-other",
                "jforex4.platform:jnlp.client.mode=LIVE;jnlp.platform.name=Stand-in"});
        PlatformParameters.fill(loginDialogBean);
        // The text after the "jforex4.platform:" prefix is split at ';' into pairs, so
        // jnlp.client.mode=LIVE replaces the saved DEMO and jnlp.platform.name gives the platform
        // name.
        assertEquals(PlatformEnvironment.LIVE, loginDialogBean.getPlatformEnvironment());
        assertEquals("Stand-in", PlatformParameters.getPlatformName());
        // a value keeps the '=' in it
        new UrlHandlerLaunchArgumentsImporter(new String[] {"jforex4.platform:jnlp.platform.name=Stand-in=2"});
        assertEquals("Stand-in=2", PlatformParameters.getPlatformName());

        // A null bean must pass without an exception, or the test fails.
        PlatformParameters.fill(null);
    }

    @Test
    void autoLoginByNameAndPasswordNeedsBoth() {
        LoginDialogBean loginDialogBean = new LoginDialogBean();
        loginDialogBean.setLoginName("user");
        assertFalse(PlatformParameters.isAutoLoginPossibleByPasswordAndUserName(loginDialogBean));

        loginDialogBean.setPassword("secret");
        assertTrue(PlatformParameters.isAutoLoginPossibleByPasswordAndUserName(loginDialogBean));
    }
}
