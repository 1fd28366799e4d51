/*
 * A tabbed pane fixed to top placement and scroll layout, whose colours come from UIManager keys
 * and whose look comes from CommonTabbedPaneUI. The add and insert helpers give each new tab a
 * CommonTab as its tab component, and setSelectedIndex marks the matching CommonTab as selected
 * and clears the others. The inner border draws a frame below the tab row, then redraws the row
 * line under the selected tab in the selected background so the tab looks joined to the content;
 * paintChildren paints it after the children. A theme change re-installs the UI and rereads the
 * colours, and insertTab and removeTabAt move calls made off the event thread onto it after
 * logging an error.
 */
package com.dalralix.login.ui.components.tabbedpane;

import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.helper.AWTThreadExecutor;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonTabbedPane extends JTabbedPane implements IAppearanceThemeObservable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonTabbedPane.class);

    public static final int DEFAULT_TAB_COMPONENT_WIDTH = 120;

    private Color tabBackground;
    /**
     * Re-read from the same key on every theme change, so a value set through setPaneBorderColor
     * lasts only until the next applyNewTheme.
     */
    private Color paneBorderColor = UIManager.getColor("CommonTabbedPane.tabOuterBorder2");
    protected boolean isAnimated = false;
    protected boolean expandTabs = true;


    public CommonTabbedPane() {
        // Scroll layout is needed because setSelectedIndex casts the layout manager to
        // CommonTabbedPaneUI.CommonTabbedPaneScrollLayout.
        super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        init();
    }


    /**
     * Only tabs whose component is a CommonTab use isSelected; any other tab gets tabBackground,
     * which holds the selected background captured at the last theme application.
     */
    public Color getTabBackground(int tabIndex, boolean isSelected) {
        Component tabComponent = getTabComponentAt(tabIndex);
        if (tabComponent != null && tabComponent instanceof CommonTab) {
            if (isSelected) {
                return UIManager.getColor("CommonTabbedPane.background");
            } else {
                return UIManager.getColor("CommonTabbedPane.unselectedBackground");
            }
        } else {
            return tabBackground;
        }
    }

    public Color getPaneBorderColor() {
        return paneBorderColor;
    }

    public void setPaneBorderColor(Color paneBorderColor) {
        this.paneBorderColor = paneBorderColor;
    }

    private void init() {
        // Orientation follows the default locale, and the border mirrors its selected-tab line for
        // right-to-left.
        setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
        setOpaque(false);
        decorateThemeSpecific();
    }

    private void decorateThemeSpecific() {
        // The UI is replaced first so the colours and border below are set on the freshly
        // installed UI rather than being reset by it.
        updateUI();

        paneBorderColor = UIManager.getColor("CommonTabbedPane.tabOuterBorder2");

        tabBackground = UIManager.getColor("CommonTabbedPane.background");
        setOpaque(false);
        setBackground(UIManager.getColor("CommonPanel.background"));
        setForeground(UIManager.getColor("CommonTabbedPane.foreground"));
        setBorder(new CommonTabbedBorder());
    }

    public void addTabWithDefaultTabComponent(String titleKey, Component component) {
        addTabWithDefaultTabComponent(titleKey, component, DEFAULT_TAB_COMPONENT_WIDTH);
    }

    /**
     * titleKey serves as the tab title and as the tab component's name; addTab appends, so the new
     * tab sits at getTabCount() - 1.
     */
    public void addTabWithDefaultTabComponent(String titleKey, Component component, int tabComponentWidth) {
        super.addTab(titleKey, component);
        CommonTab tabComponent = new CommonTab(titleKey);
        tabComponent.render();
        tabComponent.setStrongPreferredSize(tabComponentWidth);
        tabComponent.setName(titleKey);
        setTabComponentAt(getTabCount() - 1, tabComponent);
        // Going through the overridden setSelectedIndex sets the selected flag on the first
        // CommonTab.
        if (getTabCount() == 1) {
            setSelectedIndex(0);
        }
    }


    /**
     * getUI casts to CommonTabbedPaneUI, so any createUI override must return that type or a
     * subclass.
     */
    @Override
    public void updateUI() {
        setUI(createUI());
    }

    protected BasicTabbedPaneUI createUI() {
        return new CommonTabbedPaneUI(this);
    }

    @Override
    protected void paintChildren(Graphics g) {
        // The border is painted after the children so it is drawn over the tab components rather
        // than under them.
        super.paintChildren(g);
        paintBorder(g);

        if (!getUI().isButtonsPanelVisible()) {
            return;

        }
    }

    /**
     * Zero insets mean the border takes no layout space and draws over the outer pixels of the
     * content.
     */
    class CommonTabbedBorder extends AbstractBorder {


        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            int selectedIndex = getSelectedIndex();
            // With no selection nothing is drawn, not even the frame.
            if (selectedIndex < 0) {
                g2d.dispose();
                return;
            }

            Component selectedTab = getTabComponentAt(selectedIndex);
            // The height of the selected tab's component, or of the tab itself when it has none, is
            // used as the tab row height.
            Rectangle selectedTabBounds = getUI().getTabBounds(CommonTabbedPane.this, getSelectedIndex());

            // tabHeight - 1 is the y of the line that separates the tab row from the content.
            int tabHeight = selectedTab != null ? selectedTab.getHeight() : selectedTabBounds.height;

            g2d.setColor(paneBorderColor);
            g2d.drawLine(1, tabHeight - 1, c.getWidth(), tabHeight - 1);

            g2d.drawLine(0, tabHeight - 1, 0, c.getHeight()); // left
            g2d.drawLine(c.getWidth() - 1, tabHeight - 1, c.getWidth() - 1, c.getHeight()); // right

            g2d.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1); // bottom

            boolean ltr = c.getComponentOrientation().isLeftToRight();

            // The selected tab's line is drawn only when its leading edge is not under the scroll
            // buttons panel; e.g. LTR, pane width 500, buttons 40: a tab at x=470 fails 470 <= 459
            // and is skipped.
            if (ltr && selectedTabBounds.x <= c.getBounds().width - getUI().getScrollButtonsPanelPreferredWidth()-1 ||
                    !ltr && selectedTabBounds.x + selectedTabBounds.width >= getUI().getScrollButtonsPanelPreferredWidth()) {

                g2d.setColor(getTabBackground(getSelectedIndex(), true));
                // x1 is one pixel inside the tab's leading edge, clamped to stay inside the pane.
                int x1 = ltr ? Math.max(selectedTabBounds.x + 1, 1) : Math
                        .min(selectedTabBounds.x + selectedTabBounds.width - 1, c.getBounds().width - 1);

                int x2;
                int y1 = tabHeight - 1;

                if (ltr) {
                    // For LTR, e.g. tab x=100, width 120, pane 500, visible buttons 40: x1=101,
                    // x2=min(218, 459)=218, so the line spans 101..218.
                    int x2SelectedTabRightBound = selectedTabBounds.x + selectedTabBounds.width - 2;
                    int x2ButtonPanelLeftBound = c.getBounds().width - 1;
                    if (getUI().isButtonsPanelVisible()) {
                        x2ButtonPanelLeftBound -= getUI().getScrollButtonsPanelPreferredWidth();
                    }
                    x2 = Math.min(x2SelectedTabRightBound, x2ButtonPanelLeftBound);
                } else {
                    int x1SelectedTabLeftBound = selectedTabBounds.x + 2;
                    int x1ButtonPanelRightBound = 0;
                    if (getUI().isButtonsPanelVisible()) {
                        x1ButtonPanelRightBound += getUI().getScrollButtonsPanelPreferredWidth();
                    }
                    x2 = Math.max(x1SelectedTabLeftBound, x1ButtonPanelRightBound);
                }
                // Draws only when the span runs the right way: x1 <= x2 for LTR and x1 > x2 for
                // RTL, where x1 is the right end.
                if( (ltr ^ (x1 > x2)) ) {
                    g2d.drawLine(x1, y1, x2, y1);
                }
            }
            g2d.dispose();
        }

        @Override
        public Insets getBorderInsets(Component c) {
            return new Insets(0, 0, 0, 0);
        }
    }

    /**
     * Listeners registered for "indexForTabComponent" or "tabPlacement" never receive those int
     * events; they are fired under the "Impl" names instead.
     */
    @Override
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        //workaround to ignore indexForTabComponent changes
        if ("indexForTabComponent".equals(propertyName)) {
            super.firePropertyChange("indexForTabComponentImpl", oldValue, newValue);
        } else if ("tabPlacement".equals(propertyName)) {
            //workaround to ignore tab placement switch
            super.firePropertyChange("tabPlacementImpl", oldValue, newValue);
        } else {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    @Override
    public void setSelectedIndex(int index) {
        // With -1 the CommonTab flags are left as they are.
        if (index != -1) {
            int tabCount = getTabCount();
            for (int i = 0; i < tabCount; i++) {
                Component tabComponent = getTabComponentAt(i);
                if (tabComponent instanceof CommonTab) {
                    ((CommonTab) tabComponent).setSelected(false);
                }
            }
            // An index past the end leaves every CommonTab unselected.
            if (index < tabCount) {
                Component selected = getTabComponentAt(index);
                if (selected instanceof CommonTab) {
                    ((CommonTab) selected).setSelected(true);
                }
            }
        }
        if (index > -1 && getTopLevelAncestor() != null) {
            // The clamped index is also what reaches super.setSelectedIndex, so on a displayed
            // pane an index past the end selects the last tab.
            index = Math.min(getTabCount() - 1, index);
            ((CommonTabbedPaneUI.CommonTabbedPaneScrollLayout) getLayout()).layoutTabContent(getComponentAt(index));
        }


        // The UI receives the index after clamping, including -1.
        getUI().setLeadingTabIndex(index);

        // reset the current focus owner
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearFocusOwner();
        super.setSelectedIndex(index);
        revalidate();
        repaint();
    }

    @Override
    public CommonTabbedPaneUI getUI() {
        return (CommonTabbedPaneUI) super.getUI();
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    /**
     * Revalidates only when the value actually changes.
     */
    public void setAnimated(boolean value) {
        if (value != isAnimated) {
            isAnimated = value;
            revalidate();
        }
    }

    public void setExpandTabs(boolean expandTabs) {
        this.expandTabs = expandTabs;
    }

    public boolean isExpandTabs() {
        return expandTabs;
    }

    @Override
    public void setTabPlacement(int tabPlacement) {
        // Any placement other than TOP throws.
        if (tabPlacement == JTabbedPane.TOP) {
            super.setTabPlacement(tabPlacement);
        } else {
            throw new IllegalArgumentException("TOP placement is supported only!");
        }
    }

    public void insertTabWithDefaultTabComponent(String titleKey, Icon icon, Component component, String tip, int index) {
        insertTabWithDefaultTabComponent(titleKey, icon, component, tip, index, DEFAULT_TAB_COMPONENT_WIDTH);
    }

    /**
     * The tab component is attached to the first tab whose title equals titleKey, found through
     * indexOfTab, not directly at index; unlike the add helper it does not select the tab.
     */
    public void insertTabWithDefaultTabComponent(String titleKey, Icon icon, Component component, String tip, int index, int tabComponentWidth) {
        super.insertTab(titleKey, icon, component, tip, index);
        CommonTab tabComponent = new CommonTab(titleKey);
        tabComponent.render();
        tabComponent.setStrongPreferredSize(tabComponentWidth);
        tabComponent.setName(titleKey);
        setTabComponentAt(indexOfTab(titleKey), tabComponent);
        if (getTopLevelAncestor() != null) {
            doLayout();
        }
    }

    @Override
    public void applyNewTheme() {
        decorateThemeSpecific();
    }

    @Override
    public void applyZoomMode() {
        // The tab gap is recomputed for the new zoom before relaying out a displayed pane.
        getUI().updateTabGap();
        if (getTopLevelAncestor() != null) {
            doLayout();
        }
    }

    @Override
    public Dimension getMaximumSize() {
        if (isMaximumSizeSet()) {
            return super.getMaximumSize();
        }
        // Unless a maximum was set, the pane may be stretched without bound.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void insertTab(final String title, final Icon icon, final Component component, final String tip, final int index) {
        // Off the event thread the exception is thrown and caught only to log it with a stack
        // trace; the insert still happens, inline when the caller holds the tree lock, otherwise
        // through AWTThreadExecutor.executeAndWait.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                throw new IllegalStateException("UI change attempt on non-AWT thread");
            } catch (IllegalStateException e) {
                LOGGER.error(e.getLocalizedMessage(), e);
                if (Thread.holdsLock(getTreeLock())) {
                    super.insertTab(title, icon, component, tip, index);
                } else {
                    new AWTThreadExecutor() {
                        @Override
                        protected void invoke() {
                            CommonTabbedPane.super.insertTab(title, icon, component, tip, index);
                        }
                    }.executeAndWait();
                }
            }
        } else {
            super.insertTab(title, icon, component, tip, index);
        }
    }

    @Override
    public void removeTabAt(final int index) {
        // Same handling as insertTab: log off-thread calls, then remove inline under the tree lock
        // or through executeAndWait.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                throw new IllegalStateException("UI change attempt on non-AWT thread");
            } catch (IllegalStateException e) {
                LOGGER.error(e.getLocalizedMessage(), e);
                if (Thread.holdsLock(getTreeLock())) {
                    super.removeTabAt(index);
                } else {
                    new AWTThreadExecutor() {
                        @Override
                        protected void invoke() {
                            CommonTabbedPane.super.removeTabAt(index);
                        }
                    }.executeAndWait();
                }
            }
        } else {
            super.removeTabAt(index);
        }
    }

}
