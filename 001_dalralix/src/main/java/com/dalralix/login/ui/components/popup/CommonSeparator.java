package com.dalralix.login.ui.components.popup;

import java.awt.Graphics;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * Popup menu separator drawn as one line in the theme's menu separator colour.
 */
public class CommonSeparator extends JPopupMenu.Separator {

    private static final long serialVersionUID = 1L;

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(UIManager.getColor("CommonMenu.separator"));
        int y = getHeight() / 2;
        g.drawLine(0, y, getWidth(), y);
    }
}
