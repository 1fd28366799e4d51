/*
 * Supplies a popup menu whose border is either rounded or a plain line, with optional top and
 * bottom insets. It picks up theme and zoom changes by rebuilding that border. The constructor
 * registers the popup with the appearance-theme manager, and the installed UI adds only a vertical
 * layout, so the look and feel adds no border or background. show() pads the requested position,
 * finds the screen that holds the invoker, and moves the popup up if it would run past that
 * screen's usable bottom. With rounded corners it paints its own rounded background and draws the
 * border again over the children.
 */
package com.dalralix.login.ui.components.popup;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.CommonUIComponent;
import com.dalralix.login.ui.components.IAppearanceThemeObservable;
import com.dalralix.login.ui.components.combobox.CommonRoundedBorder;
import com.dalralix.login.utils.GuiUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicPopupMenuUI;
import javax.swing.plaf.basic.DefaultMenuLayout;

public class CommonPopup extends JPopupMenu implements CommonUIComponent, IAppearanceThemeObservable {
	private static final long serialVersionUID = 1L;

	public static final Insets DEFAULT_MARGIN = new Insets(8, 0, 8, 0);
	public static final Border POPUP_MENU_INSETS_BORDER = BorderFactory.createEmptyBorder(DEFAULT_MARGIN.top, DEFAULT_MARGIN.left,
			DEFAULT_MARGIN.bottom, DEFAULT_MARGIN.right);

	/**
	 * Starts from the look-and-feel default "PopupMenu.consumeEventOnClose" and can be changed for
	 * each popup through the setter.
	 */
	private boolean consumeEventOnClose;
	
	private int desiredLocationX;
	private int desiredLocationY;
	private boolean adjustLocationBeforeShow = true;
	private boolean applyVerticalPadding = false;
	private boolean applyHorizontalPadding = false;
	private boolean applyRoundBorder = true;
	private boolean applyTopBottomOffsetBorder = true;

	public CommonPopup() {
		super();
		setBorder(createBorder());
		UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
		// The popup is transparent by default. With a rounded border this leaves the corners
		// outside the filled round rectangle unpainted. Without one it means no background is
		// drawn unless a caller makes the popup opaque.
		consumeEventOnClose = UIManager.getBoolean("PopupMenu.consumeEventOnClose");
		setOpaque(false);
	}

	@Override
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
	}

	/**
	 * Reads the round and offset flags, which both default to true and are set before the
	 * constructor body runs. setApplyTopBottomOffsetBorder does not rebuild the border, so a
	 * change shows only after the next theme change, zoom change or setApplyRoundBorder.
	 */
	protected Border createBorder() {
		if (applyRoundBorder) {
			if (applyTopBottomOffsetBorder) {
				return BorderFactory.createCompoundBorder(new CommonRoundedBorder(
					1, 1, 1, 1,
					UIManager.getInt("CommonBorder.arcRadiusAdjusted")),
					POPUP_MENU_INSETS_BORDER);
			} else {
				return new CommonRoundedBorder(
						1, 1, 1, 1,
						UIManager.getInt("CommonBorder.arcRadiusAdjusted"));
			}
		} else {
			if (applyTopBottomOffsetBorder) {
				return BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(UIManager.getColor("CommonMenu.separator")),
						POPUP_MENU_INSETS_BORDER);
			} else {
				return BorderFactory.createLineBorder(UIManager.getColor("CommonMenu.separator"));
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (applyRoundBorder) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(UIManager.getColor("CommonMenu.background"));
			int arc = UIManager.getInt("CommonBorder.arcRadiusAdjusted");
			// The fill is one pixel smaller than the component so it stays inside the rounded
			// border, using the same arc radius.
			g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
			g2.dispose();
		} else {
			if (isOpaque()) {
				g.setColor(UIManager.getColor("CommonMenu.background"));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}
	}

	@Override
	public void setAllSizes(Dimension size) {
		setSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	@Override
	public void setLocation(int x, int y) {
		// The requested coordinates are stored before super moves the popup, so the getters return
		// the last requested values.
		desiredLocationX = x;
		desiredLocationY = y;
		super.setLocation(x, y);
	}

	public int getDesiredLocationX() {
		return desiredLocationX;
	}

	public int getDesiredLocationY() {
		return desiredLocationY;
	}

	public void setAdjustLocationBeforeShow(boolean adjustLocationBeforeShow) {
		this.adjustLocationBeforeShow = adjustLocationBeforeShow;
	}

	@Override
	public void addSeparator() {
		add(new CommonSeparator());
	}

	@Override
	public void applyNewTheme() {
		setBorder(createBorder());
	}
	
	@Override
	public void applyZoomMode() {
		setBorder(createBorder());
	}

	@Override
	public void updateUI() {
		setUI(new CommonPopupUI());
	}

	public boolean isConsumeEventOnClose() {
		return consumeEventOnClose;
	}

	public void setConsumeEventOnClose(boolean consumeEventOnClose) {
		this.consumeEventOnClose = consumeEventOnClose;
	}

	@Override
	public void show(Component invoker, int x, int y) {
		if (applyVerticalPadding) {
			int pad = UIManager.getInt("CommonPanel.toolbarPaddingAdjusted");
			// The padding follows the direction of the offset: with a pad of 4, y -120 (above the
			// invoker) becomes -124 and y 30 becomes 34.
			if (y < 0) {
				pad = -pad;
			}
			y += pad;
		}
		if (applyHorizontalPadding) {
			int pad = UIManager.getInt("CommonPanel.toolbarPaddingAdjusted");
			if (x < 0) {
				pad = -pad;
			}
			x += pad;
		}
		if (!adjustLocationBeforeShow) {
			super.show(invoker, x, y);
			return;
		}
		// The invoker's top-left corner on screen decides which monitor is used. If no raster
		// screen contains it, the popup's own graphics configuration is kept.
		Point position = invoker.getLocationOnScreen();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Rectangle screenBounds = new Rectangle(toolkit.getScreenSize());
		{
			GraphicsConfiguration gc = getGraphicsConfiguration();
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gd = ge.getScreenDevices();
			for (int i = 0; i < gd.length; i++) {
				if (gd[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
					GraphicsConfiguration dgc = gd[i].getDefaultConfiguration();
					if (dgc.getBounds().contains(position)) {
						gc = dgc;
						break;
					}
				}
			}
			// Perform the bounds calculation only if we have a valid
			// GraphicsConfiguration
			if (gc != null) {
				Insets screenInsets = toolkit.getScreenInsets(gc);
				screenBounds = gc.getBounds();
				// Screen insets, such as a taskbar, are taken off the size and the invoker
				// position, so the fit check uses only the usable area.
				screenBounds.width -= Math.abs(screenInsets.left + screenInsets.right);
				screenBounds.height -= Math.abs(screenInsets.top + screenInsets.bottom);
				position.x -= Math.abs(screenInsets.left);
				position.y -= Math.abs(screenInsets.top);
			}
		}
		int height = getHeight();
		// The height is 0 before the first layout, so the preferred height is used instead.
		if (height == 0) {
			height = getPreferredSize().height;
		}
		if (position.y + y + height >= screenBounds.y + screenBounds.height) {
			// The popup bottom is moved to one pixel above the usable bottom. For example, with
			// the bottom at 1040, the invoker at 1000, a height of 200 and y 20: 1220 ≥ 1040, so y
			// becomes 1040-1-1200 = -161, which gives a top at 839 and a bottom at 1039.
			y = screenBounds.y + screenBounds.height - 1 - (position.y + height);
			// For a text field, the popup is moved up by a further field height so it sits above
			// the field.
			if (invoker instanceof JTextField) {
				y -= invoker.getHeight();
			}
			x++;
		}
        // The invoker's orientation is applied before showing, so the children lay out
        // left-to-right or right-to-left to match it.
        applyComponentOrientation(invoker.getComponentOrientation());
		super.show(invoker, x, y);
		if (applyRoundBorder) {
			GuiUtils.preparePopupForRoundCorners(this);
			revalidate();
			repaint();
		}
	}

	@Override
	protected void paintChildren(Graphics g) {
		Graphics2D g2d = (Graphics2D)g.create();
		super.paintChildren(g2d);
    	if (isBorderPainted()) {
    		// JComponent paints the border before the children, so it is painted again here, on
    		// top, to keep item backgrounds from covering its edge.
    		paintBorder(g2d);
    	}
    	g2d.dispose();
	}

	public void setApplyVerticalPadding(boolean applyVerticalPadding) {
		this.applyVerticalPadding = applyVerticalPadding;
	}

	public void setApplyHorizontalPadding(boolean applyHorizontalPadding) {
		this.applyHorizontalPadding = applyHorizontalPadding;
	}

	public void setApplyRoundBorder(boolean applyRoundBorder) {
		this.applyRoundBorder = applyRoundBorder;
		// The border is rebuilt at once, unlike the offset setter below.
		setBorder(createBorder());
	}
	
	public void setApplyTopBottomOffsetBorder(boolean applyTopBottomOffsetBorder) {
		this.applyTopBottomOffsetBorder = applyTopBottomOffsetBorder;
	}

	public static class CommonPopupUI extends BasicPopupMenuUI {
		@Override
		public void installDefaults() {
			// An app-set layout is kept, and only a missing or look-and-feel-supplied layout is
			// replaced. super is not called, so no look-and-feel border, background or opacity is
			// installed over the popup's own settings.
			if (popupMenu.getLayout() == null || popupMenu.getLayout() instanceof UIResource) {
				popupMenu.setLayout(new DefaultMenuLayout(popupMenu, BoxLayout.Y_AXIS));
			}
		}

		/**
		 * Does nothing, so switching UI leaves the layout and the popup-built border in place.
		 */
		@Override
		protected void uninstallDefaults() {
		}
	}
}
