/*
 * Static helpers for Swing layout that read the current zoom mode and fonts from the appearance
 * theme manager and build a minimal filler panel.
 */
package com.dalralix.login.util;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.panel.CommonPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public class UIUtil {

/**
 * Looks up the theme manager on every call, so the result always reflects the current zoom mode.
 */
public static float getZoomRatio(){
    IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
    IAppearanceThemeManager.ZoomMode currentZoomMode = appearanceThemeManager.getCurrentZoomMode();
    float ratio = currentZoomMode.getRatio();
    return ratio;
}

public static IAppearanceThemeManager.ZoomMode getZoomMode(){
    IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
    IAppearanceThemeManager.ZoomMode currentZoomMode = appearanceThemeManager.getCurrentZoomMode();
    return currentZoomMode;
}


    /**
     * A new panel on each call, with a 1×1 preferred size, for use as a spacer.
     */
    public static CommonPanel getFillerPanel() {
        CommonPanel fillerPanel = new CommonPanel();
        fillerPanel.setPreferredSize(new Dimension(1, 1));
        return fillerPanel;
    }

    /**
     * @return bounds of a sample text rendered in the common label font.
     */
    public static Dimension getFontSize() {
        // The text is measured with identity transform, antialiasing and fractional metrics on;
        // both sizes are truncated to int.
        String text = "CREATE LIVE";
        AffineTransform affinetransform = new AffineTransform();
        FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
        Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font");
        int textWidth = (int) font.getStringBounds(text, frc).getWidth();
        int textHeight = (int) font.getStringBounds(text, frc).getHeight();
        Dimension dimension = new Dimension(textWidth, textHeight);
        return dimension;
    }
}
