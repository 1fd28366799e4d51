package com.dalralix.login.ui.components;

/**
 * Told by the appearance theme manager when the theme or the zoom mode changes.
 */
public interface IAppearanceThemeObservable {

    /**
     * Re-applies sizes and fonts for the current zoom mode.
     */
    void applyZoomMode();

    /**
     * Re-applies colours for the current appearance theme.
     */
    void applyNewTheme();
}
