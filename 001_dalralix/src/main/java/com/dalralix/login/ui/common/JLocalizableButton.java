/*
 * Swing button that shows its text and tooltip by looking up keys in LocalizationManager, not by
 * taking literal strings. The overridden setText and setToolTipText take keys. They store the key
 * and register the button with the manager while either key is set, and unregister it once both
 * are cleared. Otherwise they resolve the key into the displayed string. Optional argument arrays
 * feed each lookup, and localize re-runs both setters with the stored keys.
 */
package com.dalralix.login.ui.common;

import com.dalralix.login.localization.Localizable;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.ui.helper.LookAndFeelSpecific;

import javax.swing.Icon;
import javax.swing.JButton;

public abstract class JLocalizableButton extends JButton implements Localizable, LookAndFeelSpecific {

    private static final long serialVersionUID = 1L;
    /**
     * Key behind the displayed text; null when unset.
     */
    private String textKey;
    private Object[] textParams;
    /**
     * Arguments for getTextWithArgumentKeys; when set, they take precedence over textParams.
     */
    private Object[] textKeyParams;
    private String toolTipKey;
    private Object[] toolTipParams;
    /**
     * Applies to the button text only; the tooltip is never upper-cased.
     */
    private boolean toUpperCase = true;

    public JLocalizableButton() {
        super();
    }

    public JLocalizableButton(Icon icon) {
        super(icon);
    }

    /**
     * This goes through the overridden setText, so the argument is a key, not display text.
     */
    public JLocalizableButton(String textKey) {
        this();
        setText(textKey);
    }
    
    public JLocalizableButton(String textKey, String toolTipKey) {
        this();
        setText(textKey);
        setToolTipText(toolTipKey);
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
        final String oldKey = textKey;
        // Blank or whitespace-only keys become null, so "  " behaves like clearing the text.
        textKey = key != null && !key.trim().isEmpty() ? key : null;
        // Setting the first key on a button with no tooltip key only registers the button; this
        // branch sets no displayed text itself.
        if (toolTipKey == null && oldKey == null && textKey != null) {
            LocalizationManager.addLocalizable(this);
        } else if (toolTipKey == null && oldKey != null && textKey == null) {
            LocalizationManager.removeLocalizable(this);
            super.setText("");
        } else {
            String text = "";
            // Lookup order is key arguments, then plain arguments, then the bare key; with no key
            // the label becomes empty. Example: a key resolving to "Log in" with toUpperCase on
            // shows "LOG IN".
            if (textKey != null && textKeyParams != null) {
                text = LocalizationManager.getTextWithArgumentKeys(textKey, textKeyParams);
            } else if (textKey != null && textParams != null) {
                text = LocalizationManager.getTextWithArguments(textKey, textParams);
            } else if (textKey != null) {
                text = LocalizationManager.getText(textKey);
            }
            if (toUpperCase && text != null) {
                text = text.toUpperCase();
            }
            super.setText(text);
        }
    }
    
    public void setTextKey(final String textKey) {
        setText(textKey);
    }
    
    public String getTextKey() {
        return textKey;
    }

    public void setTextParams(final Object[] textParams) {
        // The array is cloned on the way in and out, so outside changes don't alter what is
        // rendered; the label is then rebuilt with the current key.
        this.textParams = textParams != null ? textParams.clone() : null;
        setText(textKey);
    }

    public Object[] getTextParams() {
        return (textParams != null ? textParams.clone() : null);
    }

    public void setTextKeyParams(final Object[] textKeyParams) {
        this.textKeyParams = textKeyParams != null ? textKeyParams.clone() : null;
        setText(textKey);
    }

    public Object[] getTextKeyParams() {
        return (textKeyParams != null ? textKeyParams.clone() : null);
    }

    /**
     * Shows a ready-made string without touching the stored key, so a later localize call replaces
     * it while a text key is set.
     */
    public void setTranslatedText(String text) {
        if (toUpperCase) {
            text = text.toUpperCase();
        }
        super.setText(text);
    }

    @Override
    public void setToolTipText(String key) {
        final String oldKey = toolTipKey;
        toolTipKey = key != null && !key.trim().isEmpty() ? key : null;
        // Same registration rule as setText: the button stays registered while at least one of the
        // two keys is non-null.
        if (textKey == null && oldKey == null && toolTipKey != null) {
            LocalizationManager.addLocalizable(this);
        } else if (textKey == null && oldKey != null && toolTipKey == null) {
            LocalizationManager.removeLocalizable(this);
            super.setToolTipText(null);
        } else {
            // The tooltip has no key-argument variant; only plain arguments or the bare key are
            // used.
            String toolTipText = null;
            if (toolTipKey != null && toolTipParams != null) {
                toolTipText = LocalizationManager.getTextWithArguments(toolTipKey, toolTipParams);
            } else if (toolTipKey != null) {
                toolTipText = LocalizationManager.getText(toolTipKey);
            }
            super.setToolTipText(toolTipText);
        }
    }
    
    public void setToolTipKey(final String toolTipKey) {
        setToolTipText(toolTipKey);
    }
    
    public String getToolTipKey() {
        return toolTipKey;
    }
    
    public void setToolTipParams(final Object[] toolTipParams) {
        this.toolTipParams = toolTipParams != null ? toolTipParams.clone() : null;
        setToolTipText(toolTipKey);
    }
    
    public Object[] getToolTipParams() {
        return (toolTipParams != null ? toolTipParams.clone() : null);
    }

    /**
     * Bypasses key lookup; a later localize overwrites this while a tooltip key is set.
     */
    public void setTranslatedToolTip(final String text) {
        super.setToolTipText(text);
    }

    public void setToUpperCase(final boolean toUpperCase) {
        // Re-applies the stored keys so the new case setting takes effect at once.
        this.toUpperCase = toUpperCase;
        localize();
    }
}
