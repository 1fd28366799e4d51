package com.dalralix.login.settings;

import com.dalralix.login.controller.Language;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;

/**
 * The login form settings of a first start, before the user saved any: the DEMO environment in
 * English, the dark green theme at standard zoom, the system's proxy and the system's heap size.
 * They also stand for every value that the saved settings lack.
 */
public class DefaultLoginFormSettins {

    public LoginDialogBean getLoginDialogBean() {
        LoginDialogBean loginDialogBean = new LoginDialogBean();
        loginDialogBean.setPlatformEnvironment(PlatformEnvironment.DEMO);
        loginDialogBean.setPlatformLanguage(Language.ENGLISH);
        loginDialogBean.setPlatformThemeValue(getPlatformThemeValue());
        loginDialogBean.setPlatformZoomValue(getPlatformZoomValue());
        loginDialogBean.setSystemProxyDetecting(true);
        loginDialogBean.setUseSystemMaxHeapSize(true);
        return loginDialogBean;
    }

    public PlatformThemeValue getPlatformThemeValue() {
        return PlatformThemeValue.DARK_GREEN_THEME;
    }

    public PlatformZoomValue getPlatformZoomValue() {
        return PlatformZoomValue.x100;
    }
}
