/*
 * Paints scroll bars flatly. No track is drawn, the thumb is a filled rectangle with three short
 * grip lines at its centre, and both arrow buttons are transparent buttons with SVG icons and the
 * thumb's background key. Colours and the minimum thumb size are read once, when the UI is
 * constructed. The grip length reads the current zoom ratio at each paint. A UI installed before a
 * theme or zoom change therefore keeps its old colours and minimum size until a new instance is
 * installed.
 */
package com.dalralix.login.ui.components.scrollbar;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.button.AbstractCommonButton;
import com.dalralix.login.ui.components.button.CommonTransparentButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class CommonScrollBarUI extends BasicScrollBarUI {

	private final Color thumbBgColor;
	private final Color thumbFgColor;
	private final Dimension minThumbSize;
	
	public CommonScrollBarUI() {
		thumbBgColor = UIManager.getColor("CommonScrollBar.thumbBackground");
		thumbFgColor = UIManager.getColor("CommonScrollBar.thumbForeground");
		// The minimum thumb side is 15 pixels scaled by zoom and truncated; a ratio of 1.5 gives
		// 22.
		float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
		int minSize = (int)(15.0F * zoomRatio);
		minThumbSize = new Dimension(minSize, minSize);
	}
	
	@Override
	protected void installDefaults() {
		super.installDefaults();
		// Non-opaque, so the parent shows through the track that paintTrack leaves unpainted.
		scrollbar.setOpaque(false);
	}
	
	@Override
	protected JButton createDecreaseButton(int orientation) {
		// Clears any border on the scroll bar each time a decrease button is built.
		scrollbar.setBorder(BorderFactory.createEmptyBorder());
		AbstractCommonButton decreaseButton = createArrowButton();
		// BasicScrollBarUI passes a SwingConstants direction here. NORTH and JScrollBar.VERTICAL
		// are both 1, so NORTH gets the up icon and every other direction gets the left icon.
		if (orientation == JScrollBar.VERTICAL) {
	        decreaseButton.setResizableIcon("sc_up.svg", true);
		} else {
	        decreaseButton.setResizableIcon("sc_left.svg", true);
		}
		return decreaseButton;
	}
	
	private AbstractCommonButton createArrowButton() {
		// Fills the whole button with its background colour.
		AbstractCommonButton arrowButton = new CommonTransparentButton() {
			@Override
			protected void paintBackground(Graphics g) {
				Color prevColor = g.getColor();
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(prevColor);
			}
		};
		arrowButton.setLafPropertyBackground("CommonScrollBar.thumbBackground"); // must match the element background
		arrowButton.setNoBackground(false);
		return arrowButton;
	}
	
	@Override
	protected Dimension getMinimumThumbSize() {
		return minThumbSize;
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		AbstractCommonButton increaseButton = createArrowButton();
		// Only SOUTH gets the down icon; any other direction gets the right icon.
		if (orientation == SwingConstants.SOUTH) {
	        increaseButton.setResizableIcon("sc_down.svg", true);
		} else {
			increaseButton.setResizableIcon("sc_right.svg", true);
		}
		return increaseButton;
	}
	
	/**
	 * Both branches paint nothing, so the track stays transparent. Any orientation other than
	 * vertical or horizontal throws.
	 */
	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		JScrollBar scrollBar = (JScrollBar)c;
		if (scrollBar.getOrientation() == JScrollBar.VERTICAL) {
			paintTrackVertical(g, scrollBar, trackBounds);
		} else if (scrollBar.getOrientation() == JScrollBar.HORIZONTAL) {
			paintTrackHorizontal(g, scrollBar, trackBounds);
		} else {
			throw new IllegalStateException("Illegal orientation: " + scrollBar.getOrientation());
		}
	}
	
	private void paintTrackVertical(Graphics g, JComponent c, Rectangle trackBounds) {
	}

	private void paintTrackHorizontal(Graphics g, JComponent c, Rectangle trackBounds) {
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		g.setColor(thumbBgColor);
		g.fillRect(thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height);
		g.setColor(thumbFgColor);
		
		// Read at each paint, so the grip length follows zoom changes even though the minimum size
		// does not.
		float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
		int orientation = ((JScrollBar)c).getOrientation();
		if (orientation == JScrollBar.VERTICAL) {
			paintThumbVertical(g, thumbBounds, zoomRatio);
		} else if (orientation == JScrollBar.HORIZONTAL) {
			paintThumbHorizontal(g, thumbBounds, zoomRatio);
		} else {
			throw new IllegalStateException("Illegal orientation: " + orientation);
		}		
	}
	
	private void paintThumbVertical(Graphics g, Rectangle thumbBounds, float zoomRatio) {
		int x = (int)thumbBounds.getCenterX();
		int y = (int)thumbBounds.getCenterY();
		int len = (int)(3 * zoomRatio);
		g.drawLine(x - len, y, x + len, y);
		g.drawLine(x - len, y - 3, x + len, y - 3);
		g.drawLine(x - len, y + 3, x + len, y + 3);
	}

	private void paintThumbHorizontal(Graphics g, Rectangle thumbBounds, float zoomRatio) {
		int x = (int)thumbBounds.getCenterX();
		int y = (int)thumbBounds.getCenterY();
		int len = (int)(3 * zoomRatio);
		g.drawLine(x, y - len, x, y + len);
		g.drawLine(x - 3, y - len, x - 3, y + len);
		g.drawLine(x + 3, y - len, x + 3, y + len);
	}
}
