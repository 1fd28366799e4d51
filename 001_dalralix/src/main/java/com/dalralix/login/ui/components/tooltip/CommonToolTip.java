/*
 * Builds the tooltip for the common components, taking its font from the theme manager and its
 * menu and border colours from UIManager once, when it is constructed.
 */
package com.dalralix.login.ui.components.tooltip;

import com.dalralix.login.service.UICoreServiceProvider;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Tool tip of the common components, drawn with the theme's label font and menu colours.
 */
public class CommonToolTip extends JToolTip {

    private static final long serialVersionUID = 1L;

    public CommonToolTip(JComponent component) {
        super();
        // Ties the tip to the component it describes.
        setComponent(component);
        setFont(UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font"));
        // The colours are read only here, so later changes to these UIManager keys do not reach a
        // tooltip that already exists.
        setBackground(UIManager.getColor("CommonMenu.background"));
        setForeground(UIManager.getColor("CommonMenu.foreground"));
        // A line in the theme's border colour, with 2 pixels inside it above and below the text
        // and 4 at the sides.
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(UIManager.getColor("CommonBorder.lineColor")),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    }
}
