/*
 * Fixed sizes and offsets for the advanced settings dialog; the stand-alone size serves as that
 * dialog's minimum size.
 */
package com.dalralix.login.ui.advancedsettings;

import java.awt.Dimension;

public class AdvancedDialogUISettings {
	public static final Dimension STAND_ALONE_DIALOG_SIZE = new Dimension(750, 270);
	public static final Dimension WEB_START_DIALOG_SIZE = new Dimension(450, 270);
	public static final int TOP_OFFSET_IN_ALL_TABS = 12;
	public static final int LEFT_OFFSET_IN_ALL_TABS = 15;

}
