package com.dalralix.login.service;

import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.util.SvgResizableIcon;

import java.awt.Component;
import java.awt.Font;

/**
 * Keeps the dialog's look: the colour theme, whose colours components read from UIManager by their
 * laf.properties keys, the zoom mode that scales sizes and fonts, and the fonts themselves. A theme
 * or zoom change reaches every theme observable component.
 */
public interface IAppearanceThemeManager {

    /**
     * A light or dark shade with a green, blue or red accent.
     */
    enum AppearanceTheme {
        LIGHT_GREEN(false),
        LIGHT_BLUE(false),
        LIGHT_RED(false),
        DARK_GREEN(true),
        DARK_BLUE(true),
        DARK_RED(true);

        private final boolean dark;

        private AppearanceTheme(boolean dark) {
            this.dark = dark;
        }

        public boolean isDark() {
            return dark;
        }
    }

    /**
     * The zoom levels; sizes and fonts given for the standard zoom are multiplied by the ratio.
     */
    enum ZoomMode {
        SMALL_85(0.85f),
        STANDARD(1.0f),
        LARGE_110(1.1f),
        LARGE_125(1.25f),
        LARGE_150(1.5f);

        private final float ratio;

        private ZoomMode(float ratio) {
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }
    }

    /**
     * Applies the theme and zoom mode that the storage keeps. Later changes are not written
     * back: the advanced settings dialog compares them with the saved ones and saves them.
     *
     * @param installLookAndFeel true to set the Swing look and feel the components build on first
     */
    void loadInitialLookAndFeel(AppearanceThemesSettingsStorage settingsStorage, boolean installLookAndFeel);

    AppearanceTheme getCurrentTheme();

    ZoomMode getCurrentZoomMode();

    /**
     * Puts the theme's colours in place and restyles the registered observers and the observable
     * components of the given tree.
     *
     * @param root the component tree to restyle; null restyles every open window
     */
    void changeAppearanceTheme(AppearanceTheme appearanceTheme, Component root);

    /**
     * Rescales the zoom dependent sizes, the registered icons, the registered observers and the
     * observable components of every open window.
     */
    void changeZoomMode(ZoomMode zoomMode);

    /**
     * Registers an observer that is not always part of a window's component tree (a popup, an
     * icon, a border's label). It is held weakly.
     */
    void addAppearanceThemeChangeListener(IAppearanceThemeObservable observable);

    /**
     * Registers an icon that is rendered again on a zoom change. It is held weakly.
     */
    void addResizableIcon(SvgResizableIcon icon);

    /**
     * @param lafPropertyFont the font key of laf.properties, such as "CommonLabel.font"
     * @return the font of the key at the current zoom
     */
    Font getFont(String lafPropertyFont);

    /**
     * @return the font of the given name, style and size, created once and then reused
     */
    Font getCachedFont(String fontName, int style, int size);
}
