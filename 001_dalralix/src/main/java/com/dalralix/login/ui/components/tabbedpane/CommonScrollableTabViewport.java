/*
 * Viewport for the tab strip that draws rounded outlines around tabs after painting its children.
 * Each tab that has a tab component gets an outline: unselected ones in a theme colour, then the
 * selected one last in the pane's border colour. The constructor picks simple scroll mode, copies
 * opacity from the pane and takes the background from UIManager, falling back to the pane's
 * background.
 */
package com.dalralix.login.ui.components.tabbedpane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

public class CommonScrollableTabViewport extends JViewport implements UIResource {

    private CommonTabbedPane tabbedPane;

    public CommonScrollableTabViewport(CommonTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
        setName("TabbedPane.scrollableViewport");
        // SIMPLE_SCROLL_MODE repaints the whole view on each scroll rather than blitting.
        setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        setOpaque(tabbedPane.isOpaque());
        Color bgColor = UIManager.getColor("TabbedPane.tabAreaBackground");
        if (bgColor == null) bgColor = tabbedPane.getBackground();
        setBackground(bgColor);
    }

    @Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);

        // Works on a copy so colour changes don't reach other painting; both return paths dispose
        // it.
        Graphics2D g2d = (Graphics2D) g.create();

        int sourceArcRadius = UIManager.getInt("CommonBorder.arcRadius");
        g2d.setColor(UIManager.getColor("CommonTabbedPane.tabOuterBorder2"));

        int selectedIndex = tabbedPane.getSelectedIndex();

        boolean leftToRight = tabbedPane.getComponentOrientation().isLeftToRight();
        // Right to left, outlines shift one pixel right; in both orientations they are one pixel
        // narrower and one pixel taller than the tab.
        int leftOffset = leftToRight ? 0 : 1;
        int rightOffset = leftToRight ? -1 : -1;

        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
        	Component tabComponentAt = tabbedPane.getTabComponentAt(i);

            // The selected tab is skipped here and drawn after the loop.
            if (i == selectedIndex || tabComponentAt == null) continue;

            Rectangle r = tabComponentAt.getBounds();
            // Bounds are in the tab component's parent coordinates, so its origin is converted
            // into viewport coordinates for drawing.
            Point p = SwingUtilities.convertPoint(tabComponentAt, new Point(0, 0), this);
            g2d.drawRoundRect(p.x + leftOffset, p.y, r.width + rightOffset, r.height + 1, sourceArcRadius, sourceArcRadius);
        }

        // The selected tab is outlined last, in the pane border colour, so its outline lies over
        // its neighbours'. A tab without a tab component gets no outline.
        if (selectedIndex < 0 || tabbedPane.getTabComponentAt(selectedIndex) == null) {
            g2d.dispose();
            return;
        }

        g2d.setColor(tabbedPane.getPaneBorderColor());

        Component tabComponentAt = tabbedPane.getTabComponentAt(selectedIndex);
        Rectangle r = tabComponentAt.getBounds();
        Point p = SwingUtilities.convertPoint(tabComponentAt, new Point(0, 0), this);
        g2d.drawRoundRect(p.x + leftOffset, p.y, r.width + rightOffset, r.height + 1, sourceArcRadius, sourceArcRadius);
        g2d.dispose();
    }
}
