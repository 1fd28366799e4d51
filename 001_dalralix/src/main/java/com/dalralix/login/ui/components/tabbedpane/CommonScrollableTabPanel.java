package com.dalralix.login.ui.components.tabbedpane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.plaf.UIResource;

/**
 * The view of the tab viewport: holds the tab components and places each one on its tab's
 * rectangle as computed by CommonTabbedPaneUI. Its preferred size spans all tab rectangles.
 */
public class CommonScrollableTabPanel extends JPanel implements UIResource {

    private static final long serialVersionUID = 1L;

    private final CommonTabbedPane tabbedPane;

    public CommonScrollableTabPanel(CommonTabbedPane tabbedPane) {
        super(null);
        this.tabbedPane = tabbedPane;
        setOpaque(false);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = new Dimension();
        for (Rectangle rect : tabbedPane.getUI().getRects()) {
            size.width = Math.max(size.width, rect.x + rect.width);
            size.height = Math.max(size.height, rect.y + rect.height);
        }
        return size;
    }

    @Override
    public void doLayout() {
        Rectangle[] rects = tabbedPane.getUI().getRects();
        for (int i = 0; i < rects.length && i < tabbedPane.getTabCount(); i++) {
            Component tabComponent = tabbedPane.getTabComponentAt(i);
            if (tabComponent != null) {
                tabComponent.setBounds(rects[i]);
            }
        }
    }
}
