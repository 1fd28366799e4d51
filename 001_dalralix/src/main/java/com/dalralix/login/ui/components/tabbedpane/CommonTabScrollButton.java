/*
 * Transparent button for the tab strip whose icon is chosen by id; POPUP is the only id accepted,
 * and it gets a resizable SVG icon. Borders set on it are ignored.
 */
package com.dalralix.login.ui.components.tabbedpane;

import com.dalralix.login.ui.components.button.CommonTransparentButton;
import com.dalralix.login.util.ImageFactory;

import javax.swing.border.Border;

public class CommonTabScrollButton extends CommonTransparentButton {
	public static final int POPUP = 2;

	protected final int id;

	public CommonTabScrollButton(int id) {
		this.id = id;

		init();
	}

	protected void init() {
		switch (id) {
			case POPUP:
				setSvgResizableIcon("toolbar_burger.svg", ImageFactory.ImageType.TAB_FOREGROUND, true, ImageFactory.BaseSize.SIZE_16x16);
				break;
			default:
				// Thrown from the constructor through init, so no button exists for an unsupported
				// id.
				throw new IllegalArgumentException("Unknown ID: " + id);
		}
	}

	public int getId() {
		return id;
	}

	@Override
	public void setBorder(Border border) {
		// borders are ignored, including the default one
	}
}
