/*
 * Wraps an icon loaded through ImageFactory, from either a resource name or a URL, and reloads it
 * when the appearance theme manager calls applyZoomMode. Each constructor stores one source and
 * leaves the other null, loads the icon, then registers this object as a theme listener. Painting
 * and size queries go to the current icon and fall back to drawing nothing or a size of zero when
 * it is null.
 */
package com.dalralix.login.ui.laf;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.util.ImageFactory;
import com.dalralix.login.util.ImageFactory.ImageType;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResizableIcon implements Icon, IAppearanceThemeObservable {

    private final URL url;
    private final String iconName;
    private final ImageType imageType;
    /**
     * Not final because applyZoomMode replaces it, and every Icon method reads it at the time of
     * the call.
     */
    private Icon baseIcon;

    public ResizableIcon(String iconName) {
        this(iconName, ImageType.MONOCHROME);
    }

    public ResizableIcon(URL url) {
        this(url, ImageType.MONOCHROME);
    }

    public ResizableIcon(final String iconName, final ImageType imageType) {
        this.iconName = iconName;
        this.url = null;
        this.imageType = imageType;
        this.baseIcon = ImageFactory.getResizedIcon(iconName, this.imageType);
        // Registration comes last, so every field is already set if the manager calls back.
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

    public ResizableIcon(final URL url, ImageType imageType) {
        this.iconName = null;
        this.url = url;
        this.imageType = imageType;
        this.baseIcon = ImageFactory.getResizedIcon(url, this.imageType);
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

    @Override
    public void applyNewTheme() {
        
    }

    @Override
    public void applyZoomMode() {
        // A non-null iconName means the name constructors were used, so the icon is reloaded by
        // name; otherwise it is reloaded from url.
        if (this.iconName != null) {
            this.baseIcon = ImageFactory.getResizedIcon(this.iconName, this.imageType);
        } else {
            this.baseIcon = ImageFactory.getResizedIcon(this.url, this.imageType);
        }
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (this.baseIcon != null) {
            this.baseIcon.paintIcon(c, g, x, y);
        }
    }

    public Image getImage() {
        // Returns null when the loaded icon is not an ImageIcon, which includes the case where no
        // icon was loaded.
        return this.baseIcon instanceof ImageIcon ? ((ImageIcon) this.baseIcon).getImage() : null;
    }

    public int getIconWidth() {
        // A missing icon reports a width of zero, so layouts reserve no space for it.
        return this.baseIcon != null ? this.baseIcon.getIconWidth() : 0;
    }

    public int getIconHeight() {
        return this.baseIcon != null ? this.baseIcon.getIconHeight() : 0;
    }
}
