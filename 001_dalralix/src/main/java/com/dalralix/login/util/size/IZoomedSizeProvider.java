/*
 * Contract for computing a dimension scaled to a zoom mode's ratio.
 */
package com.dalralix.login.util.size;

import com.dalralix.login.service.IAppearanceThemeManager;

import java.awt.Dimension;

public interface IZoomedSizeProvider {
	Dimension getSizeFor(IAppearanceThemeManager.ZoomMode zoomMode);
}
