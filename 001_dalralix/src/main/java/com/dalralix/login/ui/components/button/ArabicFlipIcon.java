/*
 * Wraps an icon and, when the component is right-to-left, paints it mirrored horizontally in the
 * same place; the size always comes from the wrapped icon.
 */
package com.dalralix.login.ui.components.button;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class ArabicFlipIcon implements Icon {
    private final Icon src;

    public ArabicFlipIcon(Icon src) {
        this.src = src;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (!c.getComponentOrientation().isLeftToRight()) {
            // Mirroring about the icon's width and negating x makes the wrapped icon's area [-x,
            // -x + w] land on [x, x + w].
            g2.translate(getIconWidth(), 0);
            g2.scale(-1, 1);
            x = -x;
        }
        src.paintIcon(c, g2, x, y);
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return src.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return src.getIconHeight();
    }
}
