/*
 * Builds the account service on local XML storage, saves a remembered login, then builds fresh
 * services as later starts would. It checks that the token comes back only for its environment and
 * is never written to accounts.xml as typed. It also checks that a login without remember-me
 * forgets the token but keeps the last login name. user.home is pointed at a per-test temporary
 * folder before each test and restored after, so accounts.xml lands under .dalralix there.
 */
package com.dalralix.login.service.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.factory.AccountFactory;
import com.dalralix.login.service.account.storage.api.IAccountService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccountsTest {

    @TempDir
    Path home;
    /**
     * userHome keeps the real home so it can be put back after each test.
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
    void rememberedLoginComesBackOnTheNextStartUntilForgotten() throws Exception {
        // This service is thrown away at once, so only the file carries the login to the next
        // start.
        AccountFactory.createAccountServiceBasedOnLocalXMLStorage(null)
                .saveLogin("user1", PlatformEnvironment.DEMO, true, "token-123");

        IAccountService nextStart = AccountFactory.createAccountServiceBasedOnLocalXMLStorage(null);
        UserBean remembered = nextStart.getLastLoggedInUserAsRememberMe(PlatformEnvironment.DEMO);
        assertEquals("user1", remembered.getUserName());
        assertEquals("token-123", remembered.getRememberMeToken());
        assertNotNull(remembered.getFictivePassword());
        // The fictive password is a separate non-null placeholder, not the token itself.
        assertNotEquals("token-123", remembered.getFictivePassword());
        // A padded name still matches, while LIVE has no remembered login for the user.
        assertTrue(nextStart.isRememberMeAuthorizationPossible(" user1 ", PlatformEnvironment.DEMO));
        assertFalse(nextStart.isRememberMeAuthorizationPossible("user1", PlatformEnvironment.LIVE));
        String file = Files.readString(home.resolve(".dalralix").resolve("accounts.xml"));
        // The token must not appear anywhere in the file as plain text.
        assertFalse(file.contains("token-123"));

        // A login without remember-me forgets the token but stays the last login.
        nextStart.saveLogin("user1", PlatformEnvironment.DEMO, false, null);
        // The same login saved again leaves the file as it was.
        String saved = Files.readString(home.resolve(".dalralix").resolve("accounts.xml"));
        nextStart.saveLogin("user1", PlatformEnvironment.DEMO, false, null);
        // A repeat of the same login must leave the file content exactly as it was.
        assertEquals(saved, Files.readString(home.resolve(".dalralix").resolve("accounts.xml")));
        IAccountService thirdStart = AccountFactory.createAccountServiceBasedOnLocalXMLStorage(null);
        assertNull(thirdStart.getLastLoggedInUserAsRememberMe(PlatformEnvironment.DEMO));
        // getUserBean takes the environment by its name string.
        assertFalse(thirdStart.getUserBean("user1", "DEMO").isRememberMe());
        // The last login is still kept per environment after the token is gone.
        assertEquals("user1", thirdStart.loadUsers().getLastLoginBean().getUserName(PlatformEnvironment.DEMO));
    }
}
