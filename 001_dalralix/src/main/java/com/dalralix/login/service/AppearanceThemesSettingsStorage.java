package com.dalralix.login.service;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.login.service.IAppearanceThemeManager.AppearanceTheme;
import com.dalralix.login.service.IAppearanceThemeManager.ZoomMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the appearance theme and zoom mode saved in the login dialog bean, whose settings the
 * launcher reads from the user's settings file (CurrentLoginFormSettins), so the next run starts
 * with what the advanced settings dialog saved.
 */
public class AppearanceThemesSettingsStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppearanceThemesSettingsStorage.class);

    private static final String THEME_VALUE_SUFFIX = "_THEME";
    private static final String ZOOM_VALUE_PREFIX = "x";

    private LoginDialogBean loginDialogBean;

    public void setLoginDialogBean(LoginDialogBean loginDialogBean) {
        this.loginDialogBean = loginDialogBean;
    }

    /**
     * @return the saved theme; DARK_GREEN without a bean or a saved value, as the settings dialog
     *         also maps an unknown value
     */
    public AppearanceTheme getAppearanceTheme() {
        PlatformThemeValue themeValue = loginDialogBean == null ? null : loginDialogBean.getPlatformThemeValue();
        if (themeValue == null) {
            return AppearanceTheme.DARK_GREEN;
        }
        String name = themeValue.name();
        try {
            return AppearanceTheme.valueOf(name.substring(0, name.length() - THEME_VALUE_SUFFIX.length()));
        } catch (IllegalArgumentException e) {
            LOGGER.error("No appearance theme for the theme value " + name);
            return AppearanceTheme.DARK_GREEN;
        }
    }

    /**
     * @return the saved zoom mode; STANDARD without a bean or a saved value
     */
    public ZoomMode getZoomMode() {
        PlatformZoomValue zoomValue = loginDialogBean == null ? null : loginDialogBean.getPlatformZoomValue();
        if (zoomValue != null) {
            for (ZoomMode zoomMode : ZoomMode.values()) {
                if (zoomValue.name().equals(ZOOM_VALUE_PREFIX + getPercent(zoomMode))) {
                    return zoomMode;
                }
            }
        }
        return ZoomMode.STANDARD;
    }

    private static int getPercent(ZoomMode zoomMode) {
        return Math.round(zoomMode.getRatio() * 100);
    }
}
