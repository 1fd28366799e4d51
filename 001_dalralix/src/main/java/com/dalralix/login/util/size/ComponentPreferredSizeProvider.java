/*
 * Computes a zoomed size for an AWT component, scaling a fixed width or height by the zoom ratio
 * and using the component's own preferred size for any dimension given as null.
 */
package com.dalralix.login.util.size;

import com.dalralix.login.service.IAppearanceThemeManager;

import java.awt.Component;
import java.awt.Dimension;

public class ComponentPreferredSizeProvider implements IZoomedSizeProvider {

	private final Component c;
	private final Integer width;
	private final Integer height;

	public ComponentPreferredSizeProvider(final Component c, final Integer width, final Integer height) {
		this.c = c;
		this.width = width;
		this.height = height;
	}

	@Override
	public Dimension getSizeFor(final IAppearanceThemeManager.ZoomMode zoomMode) {
		final float ratio = zoomMode.getRatio();
		// Clearing an explicitly set preferred size makes getPreferredSize return the component's
		// computed size rather than a stored one.
		c.setPreferredSize(null);
		Dimension prefSize = null;
		if (width == null || height == null) {
			prefSize = c.getPreferredSize();
		}
		final int w;
		if (width != null) {
			// Example: width 101 at ratio 1.25 gives 126, because the cast truncates 126.25; a
			// dimension taken from prefSize is not scaled.
			w = (int) (width * ratio);
		} else {
			w = prefSize.width;
		}
		final int h;
		if (height != null) {
			h = (int) (height * ratio);
		} else {
			h = prefSize.height;
		}
		return new Dimension(w, h);
	}

}
