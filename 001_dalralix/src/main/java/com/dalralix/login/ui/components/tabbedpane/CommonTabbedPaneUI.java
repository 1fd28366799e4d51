package com.dalralix.login.ui.components.tabbedpane;

import com.dalralix.login.service.UICoreServiceProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * UI of CommonTabbedPane: one row of tabs, each as wide as its tab component, shown in the viewport
 * of a CommonScrollableTabSupport whose buttons panel appears when the tabs overflow; the selected
 * tab's component fills the area below. Tabs and frame are painted by the tab components, the
 * viewport and the pane's border, so this UI paints nothing itself.
 * <p>
 * CommonTabbedPane renames the "indexForTabComponent" event, so the basic UI never collects the tab
 * components; this UI keeps them in the tab panel instead.
 */
public class CommonTabbedPaneUI extends BasicTabbedPaneUI {

    /**
     * Gap between two tabs at the standard zoom mode.
     */
    private static final int TAB_GAP = 2;

    /**
     * Room for the frame lines the pane's border draws left, right and below the content.
     */
    private static final Insets CONTENT_INSETS = new Insets(0, 1, 1, 1);

    private final CommonTabbedPane commonTabbedPane;
    private final PropertyChangeListener tabComponentListener = e -> updateTabComponents();
    private CommonScrollableTabSupport tabScroller;
    private int tabGap;

    public CommonTabbedPaneUI(CommonTabbedPane commonTabbedPane) {
        this.commonTabbedPane = commonTabbedPane;
        updateTabGap();
    }

    @Override
    protected LayoutManager createLayoutManager() {
        return new CommonTabbedPaneScrollLayout();
    }

    @Override
    protected void installComponents() {
        tabScroller = new CommonScrollableTabSupport(commonTabbedPane);
        updateTabComponents();
    }

    @Override
    protected void uninstallComponents() {
        tabPane.remove(tabScroller.getViewport());
        tabPane.remove(tabScroller.getButtonsPanel());
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        tabPane.addPropertyChangeListener("indexForTabComponentImpl", tabComponentListener);
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        tabPane.removePropertyChangeListener("indexForTabComponentImpl", tabComponentListener);
    }

    /**
     * Selects the pressed tab. Clicks on a tab arrive here through CommonTab, in the pane's
     * coordinates.
     */
    @Override
    protected MouseListener createMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!tabPane.isEnabled()) {
                    return;
                }
                int index = tabForCoordinate(tabPane, e.getX(), e.getY());
                if (index >= 0 && tabPane.isEnabledAt(index) && index != tabPane.getSelectedIndex()) {
                    tabPane.setSelectedIndex(index);
                }
            }
        };
    }

    /**
     * Puts every tab component into the tab panel and drops those that no longer belong to a tab.
     */
    private void updateTabComponents() {
        Container tabPanel = tabScroller.getTabPanel();
        for (Component component : tabPanel.getComponents()) {
            if (tabPane.indexOfTabComponent(component) == -1) {
                tabPanel.remove(component);
            }
        }
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            Component tabComponent = tabPane.getTabComponentAt(i);
            if (tabComponent != null && tabComponent.getParent() != tabPanel) {
                tabPanel.add(tabComponent);
            }
        }
        tabPane.revalidate();
        tabPane.repaint();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // everything is painted by the tab components, the viewport and the pane's border
    }

    @Override
    public JButton createScrollButton(int direction) {
        return new CommonTabScrollButton(direction);
    }

    /**
     * Tab rectangles in the coordinates of the tab panel, one per tab.
     */
    public Rectangle[] getRects() {
        return rects;
    }

    public boolean isButtonsPanelVisible() {
        return tabScroller.isButtonsPanelVisible();
    }

    /**
     * Width of the buttons panel, or 0 while it is hidden.
     */
    public int getScrollButtonsPanelPreferredWidth() {
        return tabScroller.getButtonsPanelPreferredWidth();
    }

    /**
     * Makes the given tab the one the viewport keeps in view; the view is moved once the pending
     * layout has run.
     */
    public void setLeadingTabIndex(int index) {
        CommonScrollableTabSupport scroller = tabScroller;
        scroller.setLeadingTabIndex(index);
        SwingUtilities.invokeLater(scroller::fireChangeView);
    }

    /**
     * Scales the gap between tabs to the current zoom mode.
     */
    public void updateTabGap() {
        float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        tabGap = Math.round(TAB_GAP * ratio);
    }

    @Override
    protected Insets getContentBorderInsets(int tabPlacement) {
        return CONTENT_INSETS;
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        Component tabComponent = tabPane.getTabComponentAt(tabIndex);
        if (tabComponent != null) {
            return tabComponent.getPreferredSize().width;
        }
        return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
    }

    @Override
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        Component tabComponent = tabPane.getTabComponentAt(tabIndex);
        if (tabComponent != null) {
            return tabComponent.getPreferredSize().height;
        }
        return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
    }

    /**
     * Tab bounds in the pane's coordinates, that is, shifted by the viewport's scroll position.
     */
    @Override
    protected Rectangle getTabBounds(int tabIndex, Rectangle dest) {
        dest.setBounds(rects[tabIndex]);
        dest.setLocation(SwingUtilities.convertPoint(tabScroller.getTabPanel(), dest.getLocation(), tabPane));
        return dest;
    }

    /**
     * The tab under a point given in the pane's coordinates, or -1 (also for a point under the
     * buttons panel or over a tab scrolled out of view).
     */
    @Override
    public int tabForCoordinate(JTabbedPane pane, int x, int y) {
        if (!tabScroller.getViewport().getBounds().contains(x, y)) {
            return -1;
        }
        Point p = SwingUtilities.convertPoint(tabPane, x, y, tabScroller.getTabPanel());
        for (int i = 0; i < rects.length; i++) {
            if (rects[i].contains(p)) {
                return i;
            }
        }
        return -1;
    }

    private int getTabsWidth() {
        FontMetrics metrics = getFontMetrics();
        int width = 0;
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            width += (i > 0 ? tabGap : 0) + calculateTabWidth(JTabbedPane.TOP, i, metrics);
        }
        return width;
    }

    /**
     * Lays the tab row out at the top (viewport, and the buttons panel at its trailing end) and the
     * selected component below it.
     */
    public class CommonTabbedPaneScrollLayout extends TabbedPaneLayout {

        /**
         * Gives the component the bounds of the content area, and lays it out, before it is shown.
         */
        public void layoutTabContent(Component content) {
            if (content != null) {
                content.setBounds(getContentBounds());
                content.validate();
            }
        }

        @Override
        public void layoutContainer(Container parent) {
            calculateLayoutInfo();
            Insets insets = tabPane.getInsets();
            int width = tabPane.getWidth() - insets.left - insets.right;
            int buttonsWidth = getScrollButtonsPanelPreferredWidth();
            boolean leftToRight = tabPane.getComponentOrientation().isLeftToRight();
            int tabAreaHeight = getTabAreaHeight();
            tabScroller.getViewport().setBounds(insets.left + (leftToRight ? 0 : buttonsWidth), insets.top,
                    width - buttonsWidth, tabAreaHeight);
            tabScroller.getButtonsPanel().setBounds(insets.left + (leftToRight ? width - buttonsWidth : 0), insets.top,
                    buttonsWidth, tabAreaHeight);
            // The tab rectangles may change while the viewport keeps its size.
            tabScroller.getTabPanel().invalidate();

            Component selected = tabPane.getSelectedComponent();
            if (selected != null) {
                selected.setBounds(getContentBounds());
            }
            setVisibleComponent(selected);
        }

        /**
         * One run of tabs from x = 0, each as wide as its tab component plus, when the pane expands
         * its tabs, an equal share of the room left in the viewport. Right to left, the row is
         * mirrored within the viewport's width.
         */
        @Override
        protected void calculateTabRects(int tabPlacement, int tabCount) {
            FontMetrics metrics = getFontMetrics();
            maxTabHeight = calculateMaxTabHeight(tabPlacement);
            maxTabWidth = 0;
            runCount = tabCount > 0 ? 1 : 0;
            selectedRun = tabCount > 0 ? 0 : -1;
            tabRuns[0] = 0;

            Insets insets = tabPane.getInsets();
            int available = tabPane.getWidth() - insets.left - insets.right - getScrollButtonsPanelPreferredWidth();
            int tabsWidth = getTabsWidth();
            int extra = 0;
            if (commonTabbedPane.isExpandTabs() && tabCount > 0 && tabsWidth < available) {
                extra = (available - tabsWidth) / tabCount;
            }
            int x = 0;
            for (int i = 0; i < tabCount; i++) {
                rects[i].setBounds(x, 0, calculateTabWidth(tabPlacement, i, metrics) + extra, maxTabHeight);
                maxTabWidth = Math.max(maxTabWidth, rects[i].width);
                x += rects[i].width + tabGap;
            }
            if (!tabPane.getComponentOrientation().isLeftToRight()) {
                int rowWidth = Math.max(x - tabGap, available);
                for (int i = 0; i < tabCount; i++) {
                    rects[i].x = rowWidth - rects[i].x - rects[i].width;
                }
            }
        }

        /**
         * Wide enough for the largest component and, unless minimum, for the whole tab row; high
         * enough for the tab row and the largest component.
         */
        @Override
        protected Dimension calculateSize(boolean minimum) {
            Dimension content = new Dimension();
            for (int i = 0; i < tabPane.getTabCount(); i++) {
                Component component = tabPane.getComponentAt(i);
                if (component != null) {
                    Dimension size = minimum ? component.getMinimumSize() : component.getPreferredSize();
                    content.width = Math.max(content.width, size.width);
                    content.height = Math.max(content.height, size.height);
                }
            }
            Insets insets = tabPane.getInsets();
            int width = Math.max(content.width + CONTENT_INSETS.left + CONTENT_INSETS.right, minimum ? 0 : getTabsWidth());
            int height = calculateMaxTabHeight(JTabbedPane.TOP) + content.height + CONTENT_INSETS.top + CONTENT_INSETS.bottom;
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }

        private int getTabAreaHeight() {
            return tabPane.getTabCount() > 0 ? maxTabHeight : 0;
        }

        private Rectangle getContentBounds() {
            Insets insets = tabPane.getInsets();
            int left = insets.left + CONTENT_INSETS.left;
            int top = insets.top + getTabAreaHeight() + CONTENT_INSETS.top;
            return new Rectangle(left, top,
                    tabPane.getWidth() - left - insets.right - CONTENT_INSETS.right,
                    tabPane.getHeight() - top - insets.bottom - CONTENT_INSETS.bottom);
        }
    }
}
