/*
 * Decides whether the login dialog should sign in on its own, fills the dialog's bean from the
 * last remembered-me user, and fires the login action. Every method reads and writes the
 * LoginDialogBean held by the shared ILoginDialogController. The static token checks are reused by
 * the instance methods. isAutologin is not a pure query: it clears the one-shot force and ignore
 * flags it finds set. The two instance methods that change the form post their work to the Swing
 * event thread, which is where processRememberMeAutologin is meant to run.
 */
package com.dalralix.launcher.utils;

import com.dalralix.launcher.PlatformParameters;
import com.dalralix.launcher.ui.LoginActionListener;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.utils.ObjectUtils;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoLoginHelper {

    private static Logger LOGGER = LoggerFactory.getLogger(AutoLoginHelper.class);

    private ILoginDialogController loginDialogController;
    /**
     * Triggered by doAutologin once every check there has passed.
     */
    private LoginActionListener loginActionListener;

    public AutoLoginHelper(final ILoginDialogController loginDialogController, final LoginActionListener anActionListener) {
        this.loginDialogController = loginDialogController;
        this.loginActionListener = anActionListener;
    }

    /**
     * The order of checks decides the result. A set force flag returns whether a token login is
     * possible, and a set ignore flag returns false. Next, a token plus the autologin flag returns
     * true, and only then are stored credentials checked. Example: force false, ignore false, no
     * token, single-view dialog, name and password present and PIN not selected gives true; with
     * PIN selected it falls through to false.
     */
    public boolean isAutologin() {
        try {
            LoginDialogBean loginDialogBean = this.loginDialogController.getLoginDialogBean();
            boolean isAutologin = loginDialogBean.isAutologin();
            boolean autoLoginIgnore = loginDialogBean.isAutoLoginIgnore();
            boolean force = loginDialogBean.isForceAutologin();

            // Evaluated before the flag branches, so it is also called when force or ignore wins;
            // it logs its own errors and yields false.
            boolean autoLoginByRememberMeTokenPossible = isAutoLoginByRememberMeTokenPossible(this.loginDialogController);
            if (force) {
                // Reset before returning so the forced autologin applies to this call only.
                this.loginDialogController.saveForceAutologinFlag(false);
                return autoLoginByRememberMeTokenPossible;
            }
            if (autoLoginIgnore) {
                // Likewise cleared, so only one autologin attempt is suppressed.
                this.loginDialogController.saveAutologinIgnoreFlag(false);
                return false;
            }
            if (autoLoginByRememberMeTokenPossible && isAutologin) {
                return true;
            }

            String loginName = loginDialogBean.getLoginName();
            String password = loginDialogBean.getPassword();

            // Single-view dialogs also need the PIN option off; two-view dialogs need only a
            // non-empty name and password.
            boolean isDialogWithTwoViews = CompatibilityUtil.isDialogWithTwoViews(ILoginDialogController.class);
            if (!isDialogWithTwoViews) {
                boolean isPinEntered = loginDialogBean.isPinSelected();
                if (!ObjectUtils.isNullOrEmpty(loginName) && !ObjectUtils.isNullOrEmpty(password) && !isPinEntered) {
                    return true;
                }
            } else {
                if (ObjectUtils.isNullOrEmpty(loginName) || ObjectUtils.isNullOrEmpty(password)) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, including a null bean, ends in the false below.
            LOGGER.error(e.getMessage(), e);
        }

        return false;
    }

    public void fillLoginFormWithRememberMeCredentials() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The token check runs on the event thread too, so it sees the bean as it stands
                // when the task runs, not when it was posted.
                boolean autoLoginByRememberMeToken = isAutoLoginByRememberMeTokenPossible(loginDialogController);

                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
                PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();

                if (autoLoginByRememberMeToken) {
                    processRememberMeAutologin(loginDialogController, platformEnvironment, loginDialogBean);
                }
            }
        });
    }

    /*
     * Logs in with the remember-me token if possible, otherwise requires the stored user name and password.
     */
    public void doAutologin() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();

                // With a token the form is filled first; without one, the stored name and password
                // must both be non-empty or the login is not started.
                boolean autoLoginByRememberMeToken = isAutoLoginByRememberMeTokenPossible(loginDialogController);
                if (autoLoginByRememberMeToken) {
                    PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
                    processRememberMeAutologin(loginDialogController, platformEnvironment, loginDialogBean);
                } else {
                    String loginName = loginDialogBean.getLoginName();
                    String password = loginDialogBean.getPassword();
                    if (ObjectUtils.isNullOrEmpty(loginName) || ObjectUtils.isNullOrEmpty(password)) {
                        LOGGER.error("Cannot perform auto login, user name or password is null.");
                        return;
                    }
                }

                // For single-view dialogs a selected PIN blocks the login; after a token fill that
                // found a user, the PIN flag was just cleared, so this check passes.
                boolean isDialogWithTwoViews = CompatibilityUtil.isDialogWithTwoViews(ILoginDialogController.class);
                if (!isDialogWithTwoViews){
                    boolean isPinEntered = loginDialogBean.isPinSelected();
                    if (isPinEntered) {
                        LOGGER.error("Cannot perform auto login, PIN is used.");
                        return;
                    }
                }

                loginActionListener.doAction();
            }
        });
    }

    public static boolean isRememberMeSupported(final ILoginDialogController loginDialogController) {
        boolean rememberMeSupported = false;
        try {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
            rememberMeSupported = loginDialogController.isRememberMeSupported(platformEnvironment.getEnvironment());
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return rememberMeSupported;
    }

    /**
     * True only when remember-me is supported, PlatformParameters says credential autologin is not
     * possible, and the account service returns a last remembered user for the bean's environment.
     * Credentials therefore take precedence over the token.
     */
    public static boolean isAutoLoginByRememberMeTokenPossible(final ILoginDialogController loginDialogController) {
        boolean autoLoginByRememberMeToken = false;
        boolean rememberMeSupported = isRememberMeSupported(loginDialogController);
        if (!rememberMeSupported) {
            return false;
        }
        try {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean();
            boolean isAutoLoginPossibleByUserNameAndPassword = PlatformParameters.isAutoLoginPossibleByPasswordAndUserName(loginDialogBean);
            if (isAutoLoginPossibleByUserNameAndPassword) {
                return false;
            }
            PlatformEnvironment platformEnvironment = loginDialogBean.getPlatformEnvironment();
            IAccountService accountService = loginDialogController.getAccountService();
            UserBean userBean = accountService.getLastLoggedInUserAsRememberMe(platformEnvironment);
            if (userBean != null) {
                autoLoginByRememberMeToken = true;
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
        return autoLoginByRememberMeToken;
    }

    /**
     * NOTE: Should be  executed inside method SwingUtilities.invokeLater
     */
    public static void processRememberMeAutologin(final ILoginDialogController loginDialogController, PlatformEnvironment platformEnvironment, LoginDialogBean loginDialogBean) {

        // Queried in its own try so that a failure still lets the second block run with false,
        // which hides the remember-me components.
        boolean rememberMeSupported = false;
        try {
            rememberMeSupported = loginDialogController.isRememberMeSupported(platformEnvironment.getEnvironment());
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }

        try {
            boolean isDialogWithTwoViews = CompatibilityUtil.isDialogWithTwoViews(ILoginDialogController.class);

            // Runs before any token lookup, so the components' visibility is updated even when no
            // user is found.
            loginDialogController.setVisibleRememberMeRelatedComponents(rememberMeSupported);

            if (rememberMeSupported) {
                // Repeats the checks of isAutoLoginByRememberMeTokenPossible because the
                // remembered user itself is needed here to fill the form.
                boolean isAutoLoginPossibleByUserNameAndPassword = PlatformParameters.isAutoLoginPossibleByPasswordAndUserName(loginDialogBean);
                if (!isAutoLoginPossibleByUserNameAndPassword) {
                    IAccountService accountService = loginDialogController.getAccountService();
                    UserBean userBean = accountService.getLastLoggedInUserAsRememberMe(platformEnvironment);
                    if (userBean != null) {
                        String userName = userBean.getUserName();
                        loginDialogBean.setLoginName(userName);
                        // Name, fictive password and the rememberMe flag are copied from the
                        // UserBean into the bean.
                        loginDialogBean.setFictivePassword(userBean.getFictivePassword());
                        loginDialogBean.setRememberMe(true);
                        if (!isDialogWithTwoViews) {
                            loginDialogBean.setPinSelected(false); // clear PIN flag if token is used
                        }
                        // Written back through the controller only after all fields are set.
                        loginDialogController.setLoginDialogBean(loginDialogBean);
                    }
                }
            }
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }
}
