package com.dalralix.login.ui.components.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Rounded box border whose color depends on its state.
 */
public class CommonRoundedBoxBorder implements Border {

	private final boolean menu;
	private boolean withoutLine;
	private final Integer customLeftInset;

	// other States should be registered here (with colors for default and menu borders)
	public enum BoxState {
		/**
		 * The first key colors the default border, the second the menu border.
		 */
		ACTIVE("CommonBorder.lineColor", "CommonMenu.foreground"), 
		DISABLED("CommonBorder.disabledBoxes", "CommonMenuItem.disabledForeground"), 
		FOCUSED("CommonBorder.focusedColor", "CommonMenu.selectionForeground"),
		INVALID("CommonButton.redBG", "CommonButton.redBG");
		
		private final String lafPropertyDefault;
		private final String lafPropertyMenu;
		
		BoxState(String lafPropertyDefault, String lafPropertyMenu) {
			this.lafPropertyDefault = lafPropertyDefault;
			this.lafPropertyMenu = lafPropertyMenu;
		}
		
		Color getDefaultColor() {
			return UIManager.getColor(lafPropertyDefault);
		}
		
		Color getMenuColor() {
			return UIManager.getColor(lafPropertyMenu);
		}
	}
	
	private BoxState state = BoxState.ACTIVE;

	/**
	 * Constructs common box border
	 */
	public CommonRoundedBoxBorder() {
		this(false);
	}
	
	/**
	 * Constructs common box border with custom left inset
	 * @param customLeftInsets if null then used predefined value ({@link UIManager#getInt(Object)}:"CommonBorder.leftPaddingAdjusted")
	 */
	public CommonRoundedBoxBorder(Integer customLeftInsets) {
		this(customLeftInsets, false);
	}
	
	/**
	 * Constructs box border. Will have menu-border color if <code>menu = true</code>
	 * @param menu
	 */
	public CommonRoundedBoxBorder(boolean menu) {
		this(null, menu);
	}
	
	/**
	 * Constructs common box border. Will have menu-border color if <code>menu = true</code>
	 * @param customLeftInset if null then used predefined value ({@link UIManager#getInt(Object)}:"CommonBorder.leftPaddingAdjusted")
	 * @param menu menu border color if <code>true</code>
	 */
	public CommonRoundedBoxBorder(Integer customLeftInset, boolean menu) {
		this.menu = menu;
		this.customLeftInset = customLeftInset;
	}
	
	/**
	 * Change the state of border
	 * @param state
	 */
	public void changeState(BoxState state) {
		this.state = state;
	}
	
	/**
	 * Hides box border
	 * @param withoutLine
	 */
	public void setWithoutLine(boolean withoutLine) {
		this.withoutLine = withoutLine;
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		
		if (!withoutLine) {
			// Draws on a copy so the antialiasing hint does not leak to the caller.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(menu ? state.getMenuColor() : state.getDefaultColor());
			int arcRadius = UIManager.getInt("CommonBorder.arcRadiusAdjusted");
			// One pixel less than the size keeps the stroke inside the component.
			g2.drawRoundRect(0, 0, width - 1, height - 1, arcRadius, arcRadius);
			g2.dispose();
		}
	}
	
	@Override
	public Insets getBorderInsets(Component c) {
			
		// One pixel for the line on every side, none when the line is hidden.
		Insets insets = withoutLine ? new Insets(0, 0, 0, 0) : new Insets(1, 1, 1, 1);

		// A null component counts as left-to-right; in right-to-left layouts the padding goes to
		// the right side. E.g. a padding of 5 gives insets 1, 6, 1, 1 left-to-right.
		boolean leftToRight = c == null ? true : c.getComponentOrientation().isLeftToRight();
		int leftInset = customLeftInset != null ? customLeftInset : UIManager.getInt("CommonBorder.leftPaddingAdjusted");
		
		if (leftToRight) {
			insets.left += leftInset;
		} else {
			insets.right += leftInset;
		}
		
		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

}
