package com.dalralix.login.ui.components.scrollbar;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Scroll pane corner filled with the scroll pane's background, so it matches the theme colours that
 * ScrollPaneThemeHelper gives the pane (the scroll bar tracks are not painted either).
 */
public class ScrollBarCorner extends JComponent {

    private static final long serialVersionUID = 1L;

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getParent() != null ? getParent().getBackground() : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
