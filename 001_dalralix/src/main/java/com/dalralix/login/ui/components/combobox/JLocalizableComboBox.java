/*
 * Base combo box that registers each instance with the LocalizationManager and refreshes its texts
 * on localize(). Subclasses refresh their own text in translate. The constructors that take items
 * call it with true, but the no-argument one does not. The tooltip is stored as a key with
 * optional parameters and turned into text on every set and every localize.
 */
package com.dalralix.login.ui.components.combobox;

import com.dalralix.login.localization.Localizable;
import com.dalralix.login.localization.LocalizationManager;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;

public abstract class JLocalizableComboBox<T> extends JComboBox<T> implements Localizable {
	private static final long	serialVersionUID	= 1L;

	private String		toolTipKey;
	private Object[]	toolTipParams;

	public JLocalizableComboBox(T [] items) {
		super(items);
		LocalizationManager.simplyAddLocalizable(this);
		translate(true);
		
		// Removing F4 from this map stops the UI's F4 binding from firing while the combo or one
		// of its children has focus.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke("F4"));
	}

	protected JLocalizableComboBox(ComboBoxModel<T> comboBoxModel) {
		super(comboBoxModel);
		LocalizationManager.simplyAddLocalizable(this);
		translate(true);
		
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke("F4"));
	}
	
	protected JLocalizableComboBox(Vector<T> items) {
		super(items);
		LocalizationManager.simplyAddLocalizable(this);
		translate(true);
		
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke("F4"));
	}
	

	public JLocalizableComboBox() {
		LocalizationManager.simplyAddLocalizable(this);
		
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke("F4"));
	}

	public void localize() {
		// Retranslates the subclass text, then turns the stored tooltip key back into text in the
		// current language.
		translate(false);
		if (toolTipKey != null) {
			setToolTipText(toolTipKey);
		}
		
		
	}

	/**
	 * @param initial true when called from the constructor
	 */
	protected abstract void translate(boolean initial);

	/**
	 * @param key translation key, might contain parameters
	 * @see JLocalizableLabel
	 */
	@Override
	public void setToolTipText(String key) {
		// A null, empty or whitespace-only key counts as none and clears the tooltip.
		this.toolTipKey = key == null || key.trim().isEmpty() ? null : key;
		String toolTipText = null;
		if (toolTipKey != null) {
			if (toolTipParams != null) {
				toolTipText = LocalizationManager.getTextWithArguments(toolTipKey, toolTipParams);
			} else {
				toolTipText = LocalizationManager.getText(toolTipKey);
			}
		}
		super.setToolTipText(toolTipText);
	}

	/**
	 * Same as {@link #setToolTipText(String)}.
	 */
	public void setToolTipKey(String toolTipKey) {
		setToolTipText(toolTipKey);
	}

	public String getToolTipKey() {
		return toolTipKey;
	}

	public void setToolTipParams(Object[] toolTipParams) {
		this.toolTipParams = null;
		if (toolTipParams != null) {
			// The array is copied in and out, so later changes to a caller's array don't affect
			// the tooltip; the current key is turned into text again at once.
			this.toolTipParams = toolTipParams.clone();
		}
		setToolTipText(toolTipKey);
	}

	public Object[] getToolTipParams() {
		return toolTipParams != null ? toolTipParams.clone() : null;
	}

	/**
	 * Sets the text directly without touching the stored key; if a key is stored, the next
	 * localize() replaces this text.
	 */
	public void setTranslatedToolTip(String text) {
		super.setToolTipText(text);
	}
}
