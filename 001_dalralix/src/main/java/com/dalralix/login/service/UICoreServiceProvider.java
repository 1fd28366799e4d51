package com.dalralix.login.service;

/**
 * Hands the dialog's UI services to the components.
 */
public class UICoreServiceProvider {

    private static IAppearanceThemeManager appearanceThemeManager;

    public static synchronized void initAppearanceThemeManager(IAppearanceThemeManager themeManager) {
        appearanceThemeManager = themeManager;
    }

    /**
     * A component built before the launcher sets the manager gets a manager with the default theme
     * and zoom.
     */
    public static synchronized IAppearanceThemeManager getAppearanceThemeManager() {
        if (appearanceThemeManager == null) {
            appearanceThemeManager = new AppearanceThemeManager();
        }
        return appearanceThemeManager;
    }
}
