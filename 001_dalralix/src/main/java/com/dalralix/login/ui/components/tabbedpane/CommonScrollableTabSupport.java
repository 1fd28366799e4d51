/*
 * Keeps one chosen tab of a CommonTabbedPane scrolled into view inside a viewport, and shows a
 * buttons panel with a popup tab-list button while the tabs overflow. The constructor puts the tab
 * panel into the viewport and registers this object as the viewport's change listener and as a
 * resize listener on the pane. It then builds the buttons panel. Resizes and outside viewport
 * changes both run fireChangeView, which picks a horizontal view position from the UI's tab
 * rectangles and then lets updateView show or hide the buttons panel. The runsCount counter stops
 * this class's own scrolls from starting another recompute.
 */
package com.dalralix.login.ui.components.tabbedpane;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.panel.CommonPanel;
import com.dalralix.login.ui.components.popup.CommonPopup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;

public class CommonScrollableTabSupport implements ChangeListener {
	/**
	 * Fired on the tabbed pane with old and new values whenever setButtonsPanelVisible actually
	 * changes visibility.
	 */
	public static final String BUTTONS_PANEL_VISIBLE_PROPERTY = "buttonsPanelVisible";
	public static final String TABS_MINIMIZED_PROPERTY = "tabsMinimized";

	/**
	 * Base size of one button before zoom; the buttons panel is buttonsCount of these side by
	 * side.
	 */
	public static final Dimension BUTTONS_SIZE = new Dimension(24, 26);

	protected CommonTabbedPane tabbedPane;
	protected CommonScrollableTabViewport viewport;
	protected CommonScrollableTabPanel tabPanel;
	protected JComponent buttonsPanel;
	protected JButton showPopupButton;
	protected int buttonsCount;
	/**
	 * Index of the tab fireChangeView keeps visible; -1 means none. It changes only through
	 * setLeadingTabIndex, or on a resize while it is -1.
	 */
	protected int leadingTabIndex;

	/**
	 * Reused position object: fireChangeView refreshes it from the viewport, and only its x is
	 * adjusted here.
	 */
	protected Point tabViewPosition = new Point(0, 0);
	/**
	 * Counts programmatic setViewPosition calls in progress; stateChanged ignores viewport events
	 * while it is above zero.
	 */
	private volatile int runsCount = 0;

	public CommonScrollableTabSupport(CommonTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;

		// Must be set before createButtons, because initButtonsPanel sizes the panel from it.
		buttonsCount = initButtonsCount();

		viewport = createViewport();
		tabPanel = createTabPanel();
		viewport.setView(tabPanel);
		viewport.addChangeListener(this);

		tabbedPane.add(getViewport());
		// Starts as the current selection, which is -1 for a pane with no selected tab.
		leadingTabIndex = tabbedPane.getSelectedIndex();

		tabbedPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// A pane that had no selection at construction picks up its selection on the first
				// resize after one exists.
				if (leadingTabIndex == -1) {
					leadingTabIndex = CommonScrollableTabSupport.this.tabbedPane.getSelectedIndex();
				}
				fireChangeView();
			}
		});

		createButtons();
	}

	/**
	 * Reserves width for three buttons, although installButtons here adds only the popup button.
	 */
	protected int initButtonsCount() {
		return 3;
	}

	protected CommonScrollableTabViewport createViewport() {
		return new CommonScrollableTabViewport(tabbedPane);
	}

	protected CommonScrollableTabPanel createTabPanel() {
		return new CommonScrollableTabPanel(tabbedPane);
	}

	/**
	 * Can be called again to rebuild: the old panel is detached from the pane before a new one is
	 * made and added.
	 */
	protected void createButtons() {
		if (getButtonsPanel() != null) {
			tabbedPane.remove(getButtonsPanel());
		}

		uninstallButtons();
		initButtonsPanel();
		installButtons();

		tabbedPane.add(getButtonsPanel());
	}

	protected void uninstallButtons() {
		if (getButtonsPanel() != null) {
			getButtonsPanel().remove(showPopupButton);

			// Drops listeners so a discarded button can no longer open the popup.
			for (ActionListener actionListener : showPopupButton.getActionListeners()) {
				showPopupButton.removeActionListener(actionListener);
			}

			tabbedPane.remove(getButtonsPanel());
		}
	}

	protected void initButtonsPanel() {
		buttonsPanel = new CommonTabButtonsPanel(buttonsCount);
	}

	protected void installButtons() {
		// The pane's UI creates the button with the POPUP id; clicking it opens the tab list.
		showPopupButton = tabbedPane.getUI().createScrollButton(CommonTabScrollButton.POPUP);
		showPopupButton.addActionListener(e -> showPopupTabs());
		getButtonsPanel().add(showPopupButton);
	}

	/**
	 * Selects the tab after the leading one and does nothing at the last tab; leadingTabIndex
	 * itself is not advanced here.
	 */
	public void scrollForward() {
		if (leadingTabIndex == tabbedPane.getTabCount() - 1) {
			return;
		}

		tabbedPane.setSelectedIndex(leadingTabIndex + 1);
	}

	public void scrollBackward() {
		if (leadingTabIndex == 0) {
			return;
		}

		tabbedPane.setSelectedIndex(leadingTabIndex - 1);
	}

	public void showPopupTabs() {
		JPopupMenu popup = new CommonPopup();

		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			// Copied so the lambda captures this iteration's index.
			int index = i;

			// The selection is posted with invokeLater, so it runs after the current menu action
			// event has finished.
			ActionListener listener = (e) -> SwingUtilities.invokeLater(() -> tabbedPane.setSelectedIndex(index));

			// The tab component's name, or the title of a tab without one, is passed as the item's
			// localization key.
			Component tabComponent = tabbedPane.getTabComponentAt(i);
			JMenuItem menuItem = new CommonTabPopupMenuItem(tabComponent, tabComponent != null ? tabComponent.getName() : tabbedPane.getTitleAt(i), null);
			menuItem.addActionListener(listener);
			popup.add(menuItem);
		}

		// Opens the list just below the button's lower edge.
		popup.show(showPopupButton, 0, showPopupButton.getHeight());
	}

	/**
	 * Computes the x position that brings the leading tab into view, applies it without
	 * re-entering through stateChanged, then updates the buttons panel.
	 */
	protected void fireChangeView() {
		int tabPlacement = tabbedPane.getTabPlacement();
		// Only horizontal tab rows are scrolled; LEFT and RIGHT placements return at once.
		if (tabPlacement != JTabbedPane.TOP && tabPlacement != JTabbedPane.BOTTOM) {
			return;
		}

		Rectangle viewRect = viewport.getViewRect();
		// A zero-sized view rectangle means the viewport has not been laid out yet.
		if (viewRect.width == 0 && viewRect.height == 0) {
			return;
		}

		Rectangle rects[] = tabbedPane.getUI().getRects();

		// Covers -1 and an index left over after tabs were removed.
		if (leadingTabIndex < 0 || leadingTabIndex >= rects.length) {
			return;
		}

		Dimension viewSize = viewport.getViewSize();
		tabViewPosition = viewport.getViewPosition();

		int selectedTabX = rects[leadingTabIndex].x;
		int selectedTabWidth = rects[leadingTabIndex].width;
		int summaryTabsWidth = viewSize.width;

		// The tab starts at or left of the scroll position, so its left edge is aligned with the
		// view unless all tabs fit, in which case the strip goes back to 0.
		if (selectedTabX <= tabViewPosition.x) {
			if (viewRect.width > selectedTabWidth) {
				if (summaryTabsWidth > viewRect.width) {
					tabViewPosition.x = selectedTabX;
				} else {
					tabViewPosition.x = 0;
				}
			} else {
				tabViewPosition.x = selectedTabX;
			}
		} else {
			// The tab starts right of the scroll position, so its right edge is aligned with the
			// view's right edge. Example: tab x=300, width 100, view width 250 gives 300+100-250 =
			// 150.
			if (summaryTabsWidth > viewRect.width) {
				// A tab wider than the view is left-aligned instead, so its start stays visible.
				if (selectedTabWidth > viewRect.width) {
					tabViewPosition.x = selectedTabX;
				} else if (selectedTabX + selectedTabWidth > viewRect.x + viewRect.width) {
					tabViewPosition.x = selectedTabX + selectedTabWidth - viewRect.width;
				} else {
					tabViewPosition.x = (selectedTabX + selectedTabWidth) - viewRect.width;
				}
			} else {
				tabViewPosition.x = 0;
			}
		}

		// Right-aligning a tab near the start can go negative, e.g. x=50, width 60, view 250 gives
		// -140, which is clamped to 0.
		if (tabViewPosition.x < 0) {
			tabViewPosition.x = 0;
		}

		// The viewport's change event from this call arrives while runsCount is raised, so
		// stateChanged skips it.
		runsCount++;
		viewport.setViewPosition(tabViewPosition);
		runsCount--;

		updateView();
	}

	/**
	 * Sets only the x position from outside, without recomputing or touching the buttons panel.
	 */
	public void setViewPosition(int viewPosition){
		this.tabViewPosition.x = viewPosition;
		runsCount++;
		viewport.setViewPosition(tabViewPosition);
		runsCount--;
	}

	public void setLeadingTabIndex(int index) {
		leadingTabIndex = index;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Reacts only to viewport changes this class did not cause itself.
		if (runsCount == 0) {
			fireChangeView();
		}
	}

	/**
	 * Shows the buttons panel when the outermost tabs extend past the view, and hides it again
	 * once they fit and the strip is scrolled fully left.
	 */
	protected void updateView() {
		Rectangle[] rects = tabbedPane.getUI().getRects();
		int tabCount = rects.length;
		Rectangle viewRect = viewport.getViewRect();
		int offset = 0;

		if (tabCount > 1) {
			boolean leftToRight = tabbedPane.getComponentOrientation().isLeftToRight();

			// Left to right, rects[0] is the leftmost tab; right to left, the last rectangle is
			// leftmost and rects[0] is rightmost.
			if ((leftToRight && (rects[0].x + offset < viewRect.x || rects[tabCount - 1].x + rects[tabCount - 1].width - offset > viewRect.x + viewRect.width)) ||
					(!leftToRight && (rects[tabCount - 1].x + offset < viewRect.x || rects[0].x + rects[0].width - offset > viewRect.x + viewRect.width))) {
				if (!isButtonsPanelVisible()) {
					 setButtonsPanelVisible(true);
				}
			}
			else if (isButtonsPanelVisible()) {
				// While the strip is still scrolled, the panel stays visible even if the tabs now
				// fit.
				if (viewport.getViewPosition().x == 0) {
					setButtonsPanelVisible(false);
					tabViewPosition.x = 0;
					viewport.setViewPosition(tabViewPosition);
				}
			}
		}
		else if(isButtonsPanelVisible()) {
			setButtonsPanelVisible(false);
			tabViewPosition.x = 0;
			viewport.setViewPosition(tabViewPosition);
		}
	}

	protected JComponent getButtonsPanel() {
		return this.buttonsPanel;
	}

	/**
	 * A hidden panel takes no width.
	 */
	protected int getButtonsPanelPreferredWidth() {
		if (isButtonsPanelVisible()) {
			return getButtonsPanel().getPreferredSize().width;
		}
		return 0;
	}

	protected int getHorizontalOffset() {
		return 0;
	}

	protected boolean isButtonsPanelVisible() {
		return buttonsPanel.isVisible();
	}

	protected void setButtonsPanelVisible(boolean visible) {
		// Returning early means listeners hear the property only on a real change.
		if (isButtonsPanelVisible() == visible) {
			return;
		}

		buttonsPanel.setVisible(visible);

		tabbedPane.firePropertyChange(BUTTONS_PANEL_VISIBLE_PROPERTY, !visible, visible);
	}

	protected JViewport getViewport() {
		return this.viewport;
	}

	protected CommonScrollableTabPanel getTabPanel() {
		return this.tabPanel;
	}

	protected int getButtonsCount() {
		return buttonsCount;
	}

	protected Dimension getButtonSize() {
		return new Dimension(BUTTONS_SIZE);
	}

	/**
	 * Transparent, initially hidden row of buttons laid out along the line axis. Its fixed size is
	 * buttonsCount times the button width by the base height, scaled by the current zoom ratio.
	 */
	protected class CommonTabButtonsPanel extends CommonPanel implements UIResource {
		private Dimension initSize;
		private boolean alignToTabs = false;

		public CommonTabButtonsPanel(int buttonsCount) {
			setOpaque(false);
			setVisible(false);
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

			// With 3 buttons: 3 × 24 = 72 by 26; at a ratio of 1.5 this becomes 108 by 39.
			this.initSize = new Dimension(buttonsCount * CommonScrollableTabSupport.this.getButtonSize().width, BUTTONS_SIZE.height);
			applyZoomMode();
		}

		public void setAlignToTabs(boolean alignToTabs) {
			this.alignToTabs = alignToTabs;
		}

		public boolean isAlignToTabs() {
			return alignToTabs;
		}

		@Override
		public void applyZoomMode() {
			super.applyZoomMode();

			float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
			// Scaling always starts from initSize, so repeated zoom changes do not compound.
			setAllSizes(new Dimension((int) (initSize.width * ratio), (int) (initSize.height * ratio)));
		}
	}
}
