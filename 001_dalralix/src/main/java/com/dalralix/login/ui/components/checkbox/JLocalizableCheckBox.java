/*
 * Check box whose label and tooltip are stored as localization keys and resolved through
 * LocalizationManager. Every constructor ends in the four-argument one, which stores the keys and
 * registers the instance with LocalizationManager. localize() re-runs setText and setToolTipText
 * with the stored keys, so the shown strings follow the current language. Argument arrays are
 * copied on set and get, and each of their setters re-resolves its string at once.
 */
package com.dalralix.login.ui.components.checkbox;

import com.dalralix.login.localization.Localizable;
import com.dalralix.login.localization.LocalizationManager;

import java.awt.event.ActionListener;

public class JLocalizableCheckBox extends CommonCheckBox implements Localizable {

	private String textKey;
	private Object[] textParams;
	/**
	 * Arguments for getTextWithArgumentKeys; when set they take precedence over textParams.
	 */
	private Object[] textKeyParams;

	private String toolTipKey;
	private Object[] toolTipParams;


	public JLocalizableCheckBox() {
		this(null, null, false, null);
	}

	public JLocalizableCheckBox(String key) {
		this(key, null, false, null);
	}

	public JLocalizableCheckBox(String key, boolean selected) {
		this(key, null, selected);
	}

	public JLocalizableCheckBox(String key, String toolTipKey) {
		this(key, toolTipKey, false, null);
	}

	public JLocalizableCheckBox(String key, String toolTipKey, boolean selected) {
		this(key, toolTipKey, selected, null);
	}

	public JLocalizableCheckBox(String key, String toolTipKey, ActionListener actionListener) {
		this(key, toolTipKey, false, actionListener);
	}

	public JLocalizableCheckBox(String key, String toolTipKey, boolean selected, ActionListener actionListener) {
		// Keys are only stored here; the visible strings are resolved when localize() or one of
		// the setters runs.
		this.textKey = key;
		this.toolTipKey = toolTipKey;

		if (selected == true) {
			setSelected(selected);
		}
		if (actionListener != null) {
			this.addActionListener(actionListener);
		}

		LocalizationManager.addLocalizable(this);
	}

	@Override
	public void localize() {

		if (textKey != null) {
			setText(textKey);
		}
		if (toolTipKey != null) {
			setToolTipText(toolTipKey);
		}
	}


	@Override
	public void setText(String key) {
		// A null or blank key is stored as null and shows an empty label, e.g. a key of two spaces
		// clears the text and localize() then skips it.
		textKey = (key != null) && (!key.trim().isEmpty()) ? key : null; //NOSONAR

		String text = "";

		// Precedence: key arguments first, then plain arguments, then a lookup without arguments.
		if (textKey != null && textKeyParams != null) {
			text = LocalizationManager.getTextWithArgumentKeys(textKey, textKeyParams);
		} else if (textKey != null && textParams != null) {
			text = LocalizationManager.getTextWithArguments(textKey, textParams);
		} else if (textKey != null) {
			text = LocalizationManager.getText(textKey);
		}

		super.setText(text);
	}

	public String getTextKey() {
		return textKey;
	}

	public void setTextParams(Object[] textParams) {
		// Copied so later changes to the caller's array do not alter the label.
		this.textParams = textParams != null ? textParams.clone() : null;
		setText(textKey);
	}

	public Object[] getTextParams() {
		return textParams != null ? textParams.clone() : null;
	}

	public void setTextKeyParams(Object[] textKeyParams) {
		this.textKeyParams = textKeyParams != null ? textKeyParams.clone() : null;
		setText(textKey);
	}

	public Object[] getTextKeyParams() {
		return textKeyParams != null ? textKeyParams.clone() : null;
	}

	/**
	 * Shows a literal string without lookup; textKey is kept, so the next localize() replaces it.
	 */
	protected void justSetText(String text) {
		super.setText(text);
	}



	@Override
	public void setToolTipText(String key) {
		// Blank or null key gives null text, which removes the tooltip.
		toolTipKey = (key != null) && (!key.trim().isEmpty()) ? key : null; //NOSONAR

		String text = null;

		if (toolTipKey != null && toolTipParams != null) {
			text = LocalizationManager.getTextWithArguments(toolTipKey, toolTipParams);
		} else if (toolTipKey != null) {
			text = LocalizationManager.getText(toolTipKey);
		}

		super.setToolTipText(text);
	}

	public String getToolTipKey() {
		return toolTipKey;
	}

	public void setToolTipParams(Object[] toolTipParams) {
		this.toolTipParams = toolTipParams != null ? toolTipParams.clone() : null;
		setToolTipText(toolTipKey);
	}

	public Object[] getToolTipParams() {
		return toolTipParams != null ? toolTipParams.clone() : null;
	}

	/**
	 * Literal tooltip without lookup; toolTipKey is kept, so localize() overwrites it.
	 */
	protected void justSetToolTipText(String text) {
		super.setToolTipText(text);
	}
}
