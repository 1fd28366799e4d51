/*
 * Scales a fixed original size by the zoom ratio and truncates each side to an int; for example,
 * 100x40 at ratio 1.5 gives 150x60.
 */
package com.dalralix.login.util.size;

import com.dalralix.login.service.IAppearanceThemeManager;

import java.awt.Dimension;

public class RatioZoomedSizeProvider implements IZoomedSizeProvider {

	private final Dimension originalSize;

	public RatioZoomedSizeProvider(final Dimension originalSize) {
		this.originalSize = originalSize;	
	}

	@Override
	public Dimension getSizeFor(final IAppearanceThemeManager.ZoomMode zoomMode) {
		final float ratio = zoomMode.getRatio();
		final int w = (int) (originalSize.width * ratio);
		final int h = (int) (originalSize.height * ratio);
		return new Dimension(w, h);
	}

}
