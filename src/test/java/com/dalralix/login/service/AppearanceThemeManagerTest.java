/*
 * Loads theme and zoom from a LoginDialogBean through AppearanceThemesSettingsStorage into
 * AppearanceThemeManager, which writes fonts, colors and sizes into the global UIManager defaults.
 * It then changes both and checks that a registered observer hears of each change once. UIManager
 * values always reflect the theme and zoom applied last.
 */
package com.dalralix.login.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformThemeValue;
import com.dalralix.login.controller.PlatformZoomValue;
import com.dalralix.login.service.IAppearanceThemeManager.AppearanceTheme;
import com.dalralix.login.service.IAppearanceThemeManager.ZoomMode;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;

import java.awt.Color;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class AppearanceThemeManagerTest {

    @Test
    void startsWithTheSavedLookAndKeepsChangesAndTellsTheObservers() {
        LoginDialogBean bean = new LoginDialogBean();
        bean.setPlatformThemeValue(PlatformThemeValue.LIGHT_RED_THEME);
        bean.setPlatformZoomValue(PlatformZoomValue.x125);
        AppearanceThemesSettingsStorage storage = new AppearanceThemesSettingsStorage();
        storage.setLoginDialogBean(bean);
        AppearanceThemeManager manager = new AppearanceThemeManager();
        manager.loadInitialLookAndFeel(storage, false);
        assertEquals(AppearanceTheme.LIGHT_RED, manager.getCurrentTheme());
        assertEquals(ZoomMode.LARGE_125, manager.getCurrentZoomMode());
        // The saved x125 zoom gives the common label font a size of 15.
        assertEquals(15, manager.getFont("CommonLabel.font").getSize());
        // The arc radius scales with zoom: Math.round(6 × 1.25f) = Math.round(7.5f) = 8.
        assertEquals(Math.round(6 * 1.25f), UIManager.getInt("CommonBorder.arcRadiusAdjusted"));
        Color lightBackground = UIManager.getColor("CommonPanel.background");

        int[] calls = new int[2];
        IAppearanceThemeObservable observer = new IAppearanceThemeObservable() {
            @Override
            public void applyNewTheme() {
                calls[0]++;
            }

            @Override
            public void applyZoomMode() {
                calls[1]++;
            }
        };
        manager.addAppearanceThemeChangeListener(observer);
        manager.changeAppearanceTheme(AppearanceTheme.DARK_BLUE, null);
        // The zoom change is separate from the theme change, and each reaches its own observer
        // method.
        manager.changeZoomMode(ZoomMode.STANDARD);

        // One theme change and one zoom change give exactly one call to each method.
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        // The dark theme replaces the light panel background read right after loading.
        assertNotEquals(lightBackground, UIManager.getColor("CommonPanel.background"));
        // At standard zoom the radius is the unscaled 6.
        assertEquals(6, UIManager.getInt("CommonBorder.arcRadiusAdjusted"));
    }
}
