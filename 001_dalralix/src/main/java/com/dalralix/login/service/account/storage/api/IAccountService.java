package com.dalralix.login.service.account.storage.api;

import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.Users;

/**
 * The accounts the user signed in with on this computer, per environment: the last login name and,
 * for a user who chose remember-me, the remember-me token that signs in without the password.
 */
public interface IAccountService {

    /**
     * True when the storage can keep remember-me tokens.
     */
    boolean isRememberMeSupported();

    /**
     * The stored accounts as they are now.
     */
    Users loadUsers();

    /**
     * The stored user of the environment named by {@link PlatformEnvironment#getEnvironment()},
     * null when there is none.
     */
    UserBean getUserBean(String userName, String environment);

    /**
     * The environment's last signed-in user when a remember-me token of that user is stored, else
     * null.
     */
    UserBean getLastLoggedInUserAsRememberMe(PlatformEnvironment platformEnvironment);

    /**
     * True when a remember-me token of the user is stored for the environment, so that the user
     * can sign in without the password.
     */
    boolean isRememberMeAuthorizationPossible(String userName, PlatformEnvironment platformEnvironment);

    /**
     * Records a successful sign-in, as the platform reports it: the user becomes the environment's
     * last login. With remember-me the given token is stored (a null token keeps the stored one);
     * without it any stored token of the user is forgotten.
     */
    void saveLogin(String userName, PlatformEnvironment platformEnvironment, boolean rememberMe, String rememberMeToken);
}
