/*
 * Tab header panel with a centred localizable label and a zoom-scaled vertical strut that sets its
 * height. Label colour follows the selected and hover state, and the background fill follows
 * selection. The constructor only creates the label; render adds it, and both setSelected and
 * applyZoomMode call render. Mouse events are passed on to the enclosing JTabbedPane, so the pane
 * also sees clicks that land on the tab.
 */
package com.dalralix.login.ui.components.tabbedpane;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.label.CommonLabel;
import com.dalralix.login.ui.components.label.JLocalizableLabel;
import com.dalralix.login.ui.components.panel.CommonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CommonTab extends CommonPanel {

	private static final String EMPTY_TITLE = "";

    protected CommonLabel label;

    private boolean selected;
    private boolean mouseOver;
    /**
     * -1 means no minimum width; any other value is a base width that is scaled by zoom in
     * resetPreferredSize.
     */
    private int strongPreferredWidth = -1;

    public CommonTab() {
        build(EMPTY_TITLE);
    }

    public CommonTab(String titleKey) {
        build(titleKey);
    }

    protected void build(String titleKey) {
        // Registers this panel with the appearance theme manager for theme changes.
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);

        label = createLabel(titleKey);

        updateForeground();

        MouseAdapter mouseAdapter = createMouseAdapter();
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);
    }

    protected CommonLabel createLabel(final String title) {
        CommonLabel label = new JLocalizableLabel(title);
        label.setBorder(BorderFactory.createEmptyBorder(4, 3, 3, 3));
        label.setHorizontalAlignment(SwingConstants.CENTER);

        return label;
    }

    public JLabel getLabel() {
        return label;
    }

    public void render() {
        // Clearing first lets render be repeated without adding the label and strut twice.
        removeAll();

        setOpaque(false);
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);

        float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        // The strut fixes the height: 29 at ratio 1, 36 at ratio 1.25 after truncation.
        add(Box.createVerticalStrut((int) (29 * ratio)), BorderLayout.EAST);
        resetPreferredSize();
    }

    public void setSelected(boolean selected) {
        // Re-rendering is skipped when the state does not change.
        if (this.selected == selected) {
            return;
        }

        this.selected = selected;

        updateForeground();
        render();
    }

    public boolean isSelected() {
        return this.selected;
    }

    protected MouseAdapter createMouseAdapter() {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                mouseOver = true;

                // A selected tab already uses the selected colour, so hover only records the flag.
                if (isSelected()) return;

                updateForeground();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Events from a child this adapter was attached to below are handled separately.
                if (e.getComponent() != CommonTab.this) {
                    processMouseExitedInner(e.getComponent(), e.getPoint());
                    return;
                }

                Rectangle bounds = getBounds();
                bounds.x = 0;
                bounds.y = 0;
                // An exit reported while the pointer is still inside the tab means it moved onto a
                // child.
                if (bounds.contains(e.getPoint())) {
                    // the pointer moved onto a child with its own mouse listeners; track the exit from that child instead
                    Component component = SwingUtilities.getDeepestComponentAt(CommonTab.this, e.getX(), e.getY());

                    // A child with its own listeners takes the mouse events, so the tab would
                    // never see the real exit; listening on the child catches it instead.
                    if (component != CommonTab.this && component.getMouseListeners().length > 0) {
                        component.addMouseListener(this);

                        return;
                    }
                }
                mouseOver = false;

                if (isSelected()) return;

                updateForeground();
            }

            // Detaches from the child once the pointer has left it, and clears hover only if the
            // pointer is also outside the whole tab.
            private void processMouseExitedInner(Component component, Point p) {
                Rectangle bounds = new Rectangle(component.getSize());
                if (!bounds.contains(p)) {
                    component.removeMouseListener(this);
                }
                p = SwingUtilities.convertPoint(component, p, CommonTab.this);
                bounds = new Rectangle(getSize());
                if (bounds.contains(p)) return;

                mouseOver = false;

                if (isSelected()) return;

                updateForeground();
            }
        };
    }

    private void updateForeground() {
        String key;
        if (isSelected() || mouseOver) {
            key = "CommonTabbedPane.foreground";
        } else {
            key = "CommonTabbedPane.unselectedForeground";
        }
        setTitleLabelForeground(key);
    }

    public void setTitleLabelForeground(final String lafPropertyColor) {
        final Color color = UIManager.getColor(lafPropertyColor);
        // Nothing changes when the resolved colour is already on the label.
        if (color != null && color.equals(label.getForeground())) {
            return;
        }
        label.setLafPropertyForeground(lafPropertyColor);
    }

    protected void resetPreferredSize() {
        // Width is the larger of the scaled strong width and the layout width plus insets; height
        // is 29 scaled. Example: strong 100 at ratio 1.5 is 150, layout 120 plus insets 4 is 124,
        // so the result is 150 by 43.
        if (strongPreferredWidth != -1) {
            setPreferredSize(null); // let getPreferredSize() below be computed from the layout
            
            final int stringHeight = 29;
            float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
            final int w1 = (int) (strongPreferredWidth * ratio);
            final int w2 = getPreferredSize().width + getInsets().left + getInsets().right;
            setPreferredSize(new Dimension(Math.max(w1, w2), (int) (stringHeight * ratio)));
            return;
        }

        // BoxLayout caches sizes, so it is invalidated before asking for a fresh preferred size.
        if (getLayout() instanceof BoxLayout) {
            ((BoxLayout) getLayout()).invalidateLayout(this);
        }
        setPreferredSize(getLayout().preferredLayoutSize(this));
    }

    @Override
    public void applyZoomMode() {
        render();
    }

    public void setStrongPreferredSize(final int strongPreferredWidth) {
        this.strongPreferredWidth = strongPreferredWidth;
        resetPreferredSize();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        final Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        if (isSelected()) {
            g2d.setColor(UIManager.getColor("CommonTabbedPane.background"));
        } else {
            g2d.setColor(UIManager.getColor("CommonTabbedPane.unselectedBackground"));
        }

        // Leaves a one-pixel margin on every side unfilled.
        g2d.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
    }

    /**
     * Gives subclasses access to the inherited painting that the override above replaces.
     */
    protected void superPaintComponent(final Graphics g) {
        super.paintComponent(g);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // After the tab's own listeners run, the event is converted to the pane's coordinates and
        // dispatched there; without a JTabbedPane ancestor it stops here.
        super.processMouseEvent(e);
        JTabbedPane parent = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, getParent());
        if (parent == null) {
            return;
        }

        MouseEvent mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, parent);
        parent.dispatchEvent(mouseEvent);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        JTabbedPane parent = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, getParent());
        if (parent == null) {
            return;
        }

        MouseEvent mouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, parent);
        parent.dispatchEvent(mouseEvent);
    }
}
