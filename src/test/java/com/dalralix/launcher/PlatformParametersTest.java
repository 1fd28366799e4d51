package com.dalralix.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlatformParametersTest {

    @AfterEach
    void clearParameters() {
        System.clearProperty(PlatformParameters.CLIENT_MODE);
    }

    @Test
    void environmentParameterOverridesSavedEnvironment() {
        LoginDialogBean loginDialogBean = new LoginDialogBean();
        loginDialogBean.setPlatformEnvironment(PlatformEnvironment.DEMO);

        PlatformParameters.fill(loginDialogBean);
        assertEquals(PlatformEnvironment.DEMO, loginDialogBean.getPlatformEnvironment());

        // As the URL handler argument "jforex4.platform:jnlp.client.mode=LIVE" sets it.
        System.setProperty(PlatformParameters.CLIENT_MODE, "LIVE");
        PlatformParameters.fill(loginDialogBean);
        assertEquals(PlatformEnvironment.LIVE, loginDialogBean.getPlatformEnvironment());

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
