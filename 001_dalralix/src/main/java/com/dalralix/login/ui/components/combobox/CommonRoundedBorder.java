/*
 * Draws an antialiased rounded outline inset from the component edges, with an optional header
 * label centered on its top line over a gap cut into that line. The drawing offsets (the *Border
 * fields) are separate from the reported insets, so the content spacing can differ from where the
 * line is drawn. The header is held in a label that paintBorder sizes and paints by hand rather
 * than placing it in a container. Translation keys go through a localizable label, and text that
 * is already translated goes through a plain one.
 */
package com.dalralix.login.ui.components.combobox;

import com.dalralix.login.service.UICoreServiceProvider;
import com.dalralix.login.ui.components.label.CommonLabel;
import com.dalralix.login.ui.components.label.JLocalizableLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Simple rounded border with header text label.
 */
public class CommonRoundedBorder implements Border {

	private CommonLabel label;
	
	// offsets of the drawn rounded rectangle from the component edges
	private int rightBorder = 6;
	protected int topBorder = 7;
	private int leftBorder = 6;
	private int bottomBorder = 7;
	protected int relativeWidth = 0;
	
	/**
	 * Arc width and height of the rounded corners.
	 */
	private int radius = 8;

	// insets reported for the bordered area
	private int topInset = 18;
	private int leftInset = 15;
	private int bottomInset = 18;
	private int rightInset = 15;



	/**
	 * The text is passed on as a translation key, then the default insets are replaced; the
	 * drawing offsets keep their defaults.
	 */
	public CommonRoundedBorder(String text, int topInset, int leftInset, int bottomInset, int rightInset) {
		this(text);
		
		this.topInset = topInset;
		this.leftInset = leftInset;
		this.bottomInset = bottomInset;
		this.rightInset = rightInset;
	}

	public CommonRoundedBorder(String textKey) {
		this();
		setHeaderText(textKey);
	}

	public CommonRoundedBorder(String textKey, String ... params) {
		this();
		setHeaderText(textKey, params);
	}

	public CommonRoundedBorder() {
	}
	
	/**
	 * @param boxMode if true, all borders and insets are zero
	 */
	public CommonRoundedBorder(boolean boxMode) {
		if (boxMode) {
			rightInset = 0;
			bottomInset = 0;
			leftInset = 0;
			topInset = 0;
			
			bottomBorder = 0;
			leftBorder = 0;
			topBorder = 0;
			rightBorder = 0;
		}
	}	

	/**
	 * Parameters run top, right, bottom, left, unlike Insets. The line sits one pixel inside the
	 * top and left insets and on the right and bottom ones: (10, 8, 8, 10, 6) gives offsets of top
	 * 9, left 9, right 8, bottom 8.
	 */
	public CommonRoundedBorder(int topInset, int rightInset, int bottomInset, int leftInset, int radius) {
		rightBorder  = rightInset; this.rightInset = rightInset;
		bottomBorder = bottomInset; this.bottomInset = bottomInset;
		this.topInset = topInset; topBorder = topInset - 1; 
		this.leftInset = leftInset; leftBorder = leftInset - 1;
		this.radius = radius;
		
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g;
		// The caller's antialias hint is saved and restored after the outline, so the label and
		// later painting see it unchanged.
		Object hint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// At least one pixel comes off the right and bottom, because drawRoundRect covers w+1 by
		// h+1 pixels. With the default offsets, width 200 and height 100 give w 188 and h 86; in
		// box mode they give 199 and 99.
		int w  = (width - (Math.max(rightBorder, 1) + leftBorder));
		int h = (height	- (topBorder + Math.max(bottomBorder, 1)));
		
		g.setColor(UIManager.getColor("CommonBorder.lineColor"));
		g.drawRoundRect(leftBorder, topBorder, w , h, radius, radius);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
		
		if (label != null && label.getText() != null && !label.getText().equals("")) {
			Dimension preferredSize = label.getPreferredSize();
			// The label has no parent to lay it out, so it is given its preferred size here before
			// its width is read.
			label.setBounds(0, 0, preferredSize.width, preferredSize.height);
			int stringWidth = label.getWidth();

			g.setColor(getParentBackground(c));
			// Erases a two-pixel-high strip of the top line behind the text, from 3 pixels left of
			// it to 1 pixel right of it, using the first opaque ancestor's background.
			g.fillRect(w / 2 - stringWidth / 2 - 3, topBorder - 1, stringWidth + 4, 2);

			// Paints the label in a child graphics context, centered horizontally on w/2 and
			// vertically on the top line.
			Graphics lg = g.create(w / 2 - preferredSize.width / 2, topBorder - label.getHeight() / 2, preferredSize.width, preferredSize.height);
			label.paint(lg);
			lg.dispose();
		}
	}

	
	/**
	 * Walks up from the bordered component to the first opaque container and returns its
	 * background, or null if none is opaque. The cast needs c to be a Container, which every Swing
	 * JComponent is.
	 */
	private static Color getParentBackground(Component parent) {
		Container comp = (Container)parent;
		while (comp != null && !comp.isOpaque()) {
			comp = comp.getParent();
		}
		return (comp == null) ? null : comp.getBackground();
		
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
	 */
	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(topInset, leftInset, bottomInset, rightInset);
	}
	
	
	/* (non-Javadoc)
	 * @see javax.swing.border.Border#isBorderOpaque()
	 */
	@Override
	public boolean isBorderOpaque() {
		return true;
	}
	

	/**
	 * @param key translation key, might contain parameters
	 * @see JLocalizableLabel
	 */
	public void setHeaderText(String key, String ... textParams) {
		// A plain label left by setTranslatedHeaderText is replaced by a localizable one, and each
		// new label is registered for theme changes. Parameters are set only when at least one is
		// given; otherwise the reused label keeps its earlier ones.
		if (label == null || !(label instanceof JLocalizableLabel)) {
			label = new JLocalizableLabel();
			UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(label);
		}
		if (textParams != null && textParams.length > 0) {
			((JLocalizableLabel) label).setTextParams(textParams);
		}
		label.setText(key);
	}
	
	public void setTranslatedHeaderText(String text) {
		// Mirror of setHeaderText: a localizable label is swapped for a plain one, so the text is
		// set as given.
		if (label == null || label instanceof JLocalizableLabel) {
			label = new CommonLabel();
			UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(label);
		}
		label.setText(text);
	}
	
	public String getHeaderText() {
		// label stays null until a header text has been set, so this needs a text constructor or a
		// setter to run first.
		return label.getText();
	}

	public void setTopBorder(int topBorder) {
		this.topBorder = topBorder;
	}
	
	public int getTopBorder() {
		return topBorder;
	}

	public void setRightBorder(int rightBorder) {
		this.rightBorder = rightBorder;
	}
	
	public int getRightBorder() {
		return rightBorder;
	}

	public void setLeftBorder(int leftBorder) {
		this.leftBorder = leftBorder;
	}
	
	public int getLeftBorder() {
		return leftBorder;
	}
	
	public void setBottomBorder(int bottomBorder) {
		this.bottomBorder = bottomBorder;
	}
	
	public int getBottomBorder() {
		return bottomBorder;
	}
	
	public void setTopInset(int topInset) {
		this.topInset = topInset;
	}
	
	public int getTopInset() {
		return topInset;
	}

	public void setLeftInset(int leftInset) {
		this.leftInset = leftInset;
	}
	
	public int getLeftInset() {
		return leftInset;
	}

	public void setBottomInset(int bottomInset) {
		this.bottomInset = bottomInset;
	}
	
	public int getBottomInset() {
		return bottomInset;
	}
	
	public void setRightInset(int rightInset) {
		this.rightInset = rightInset;
	}
	
	public int getRightInset() {
		return rightInset;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
}
