package com.dalralix.launcher;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.utils.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform parameters that reach the launcher as system properties: the JNLP properties
 * ({@code jnlp.*}), which the launch arguments of the URL handler ("jforex4.platform:key=value;...")
 * may also set, and those copied from the environment's JNLP.
 */
public class PlatformParameters {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformParameters.class);

    /** The platform's name, which titles the dialog. */
    static final String PLATFORM_NAME = "jnlp.platform.name";
    /** The environment (module) of the platform: DEMO, LIVE, DEMO_3 or LIVE_3. */
    static final String CLIENT_MODE = "jnlp.client.mode";

    public static String getPlatformName() {
        return System.getProperty(PLATFORM_NAME);
    }

    /**
     * Applies the parameters given at the start on top of the saved settings: an environment named
     * by {@code jnlp.client.mode} is selected. Without a bean or a parameter nothing changes.
     */
    public static void fill(LoginDialogBean loginDialogBean) {
        if (loginDialogBean == null) {
            return;
        }
        String clientMode = System.getProperty(CLIENT_MODE);
        if (!ObjectUtils.isNullOrEmptyAfterTrim(clientMode)) {
            PlatformEnvironment platformEnvironment = PlatformEnvironment.fromValue(clientMode.trim());
            loginDialogBean.setPlatformEnvironment(platformEnvironment);
            LOGGER.debug("The platform environment {} is taken from the platform parameters.", platformEnvironment);
        }
    }

    /**
     * True when the bean holds a login name and a real password (not the placeholder of a
     * remembered user), so that logging in needs no remember-me token.
     */
    public static boolean isAutoLoginPossibleByPasswordAndUserName(LoginDialogBean loginDialogBean) {
        return !ObjectUtils.isNullOrEmpty(loginDialogBean.getLoginName())
                && !ObjectUtils.isNullOrEmpty(loginDialogBean.getPassword())
                && !loginDialogBean.isFictivePassword();
    }
}
