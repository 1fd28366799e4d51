package com.dalralix.login.utils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Swing helpers shared by the common components.
 */
public class GuiUtils {

    /**
     * Fixes the component to one size: minimum, preferred and maximum.
     */
    public static void setAllSizes(JComponent component, Dimension size) {
        component.setMinimumSize(size);
        component.setPreferredSize(size);
        component.setMaximumSize(size);
    }

    /**
     * The desktop's font rendering hints, so custom painted text looks like the system's. Where the
     * desktop gives none, text antialiasing is switched on.
     */
    public static Map<?, ?> getSystemRenderingHints() {
        Object desktopHints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints instanceof Map) {
            return (Map<?, ?>) desktopHints;
        }
        return Map.of(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /**
     * The metrics of the font the graphics draws with, as the menu item measures it.
     */
    public static FontMetrics getFontMetrics(JMenuItem menuItem, Graphics g) {
        return menuItem.getFontMetrics(g.getFont());
    }

    /**
     * Draws the text at the baseline point, underlining the character at the index (none if the
     * index is out of range).
     */
    public static void drawStringUnderlineCharAt(JMenuItem menuItem, Graphics g, String text, int underlinedIndex, int x, int y) {
        BasicGraphicsUtils.drawStringUnderlineCharAt(menuItem, (Graphics2D) g, text, underlinedIndex, x, y);
    }

    /**
     * Makes what lies behind a shown popup transparent, so that only its rounded shape is seen:
     * the popup's container and, for a popup in its own window, that window.
     */
    public static void preparePopupForRoundCorners(JPopupMenu popup) {
        Container parent = popup.getParent();
        if (parent instanceof JComponent) {
            ((JComponent) parent).setOpaque(false);
        }
        Window window = SwingUtilities.getWindowAncestor(popup);
        if (window instanceof JWindow && window.getType() == Window.Type.POPUP) {
            GraphicsDevice device = window.getGraphicsConfiguration().getDevice();
            if (device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
                ((JComponent) ((JWindow) window).getContentPane()).setOpaque(false);
                window.setBackground(new Color(0, 0, 0, 0));
            }
        }
    }

    /**
     * Removes the action from the component's action map and from the maps it inherits, so its key
     * binding does nothing.
     */
    public static void removeFromActionMap(JComponent component, String actionKey) {
        ActionMap actionMap = component.getActionMap();
        while (actionMap != null) {
            actionMap.remove(actionKey);
            actionMap = actionMap.getParent();
        }
    }

    /**
     * Lets only digits and backspace be typed into the component.
     */
    public static void acceptOnlyDigits(JComponent component) {
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char character = e.getKeyChar();
                if ((character < '0' || character > '9') && character != '\b') {
                    e.consume();
                }
            }
        });
    }
}
