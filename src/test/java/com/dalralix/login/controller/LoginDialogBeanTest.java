/*
 * Checks two LoginDialogBean rules on fresh beans. The fictive flag follows whichever of
 * setFictivePassword and setPassword ran last. Proxy settings count as present only when both
 * parts are set: host with port, and user name with password.
 */
package com.dalralix.login.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoginDialogBeanTest {

    @Test
    void theLastPasswordSetTellsWhetherItIsFictive() {
        LoginDialogBean loginDialogBean = new LoginDialogBean();
        loginDialogBean.setFictivePassword("********");
        assertTrue(loginDialogBean.isFictivePassword());

        loginDialogBean.setPassword("typed");
        assertFalse(loginDialogBean.isFictivePassword());
        assertEquals("typed", loginDialogBean.getPassword());

        // Setting a null fictive password leaves the flag false, so null does not count as
        // fictive.
        loginDialogBean.setFictivePassword(null);
        assertFalse(loginDialogBean.isFictivePassword());
    }

    @Test
    void proxySettingsExistOnlyWhenComplete() {
        LoginDialogBean loginDialogBean = new LoginDialogBean();
        loginDialogBean.setProxyHost("proxy.local");
        assertFalse(loginDialogBean.isProxyHostSettingsExist());
        // Before any port is set, the port reads as an empty string rather than "0".
        assertEquals("", loginDialogBean.getProxyPortAsString());
        loginDialogBean.setProxyPort(3128);
        assertTrue(loginDialogBean.isProxyHostSettingsExist());
        assertEquals("3128", loginDialogBean.getProxyPortAsString());

        loginDialogBean.setProxyUserName("user");
        assertFalse(loginDialogBean.isProxyCredentialsSettingsExist());
        loginDialogBean.setProxyPassword("secret");
        assertTrue(loginDialogBean.isProxyCredentialsSettingsExist());
    }
}
