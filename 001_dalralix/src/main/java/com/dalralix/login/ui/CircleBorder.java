/*
 * Border that paints a filled circle at the left of a component and reserves left space for it,
 * with the diameter scaled by the zoom mode.
 */
package com.dalralix.login.ui;

import com.dalralix.login.service.IAppearanceThemeManager;
import com.dalralix.login.service.UICoreServiceProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public class CircleBorder implements Border, UIResource {

	private int initialDiameter;
	private float diameter;
	private Color color;

	public CircleBorder(int initialDiameter, Color color) {
		this.initialDiameter = initialDiameter;
		this.color = color;
		calcDiameter();
	}

	/**
	 * The zoom ratio is read once, from the constructor, so the diameter stays fixed for this
	 * instance; e.g. 6 at ratio 1.5 gives 9.0 and a left inset of 11.
	 */
	private void calcDiameter() {
		IAppearanceThemeManager appearanceThemeManager = UICoreServiceProvider.getAppearanceThemeManager();
		IAppearanceThemeManager.ZoomMode currentZoomMode = appearanceThemeManager.getCurrentZoomMode();
		float ratio = currentZoomMode.getRatio();
		diameter = initialDiameter * ratio;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Paints on a copy of the Graphics so the color and rendering hints set here do not leak
		// to the caller; the copy is disposed after drawing.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(this.color);
		int x1 = x + 5;
		// Centers the circle vertically and rounds: y 0, height 20 and diameter 9.0 give 10 - 4.5
		// + 0.5 = 6.
		int y1 = (int) (y + (height / 2.0) - (diameter / 2.0) + 0.5);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.fillOval(x1, y1, (int) diameter, (int) diameter);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// left inset leaves room for the circle
		return new Insets(0, (int) (diameter + 2), 0, 0);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

}
