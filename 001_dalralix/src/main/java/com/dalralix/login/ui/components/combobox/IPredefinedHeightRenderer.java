package com.dalralix.login.ui.components.combobox;

/**
 * Lets the combo box force the height of its cell renderer.
 */
public interface IPredefinedHeightRenderer {

	/**
	 * @param preferredHeight if null, the renderer's own preferred height is used
	 */
	void setPreferredHeight(Integer preferredHeight);
}
