package com.dalralix.login.ui.components.label;

import com.dalralix.login.localization.Localizable;
import com.dalralix.login.localization.LocalizationManager;

/**
 * Label whose text is a message key resolved through LocalizationManager; setText takes a key, not
 * display text. A null or blank key is shown as given and is not looked up.
 */
public class JLocalizableLabel extends CommonLabel implements Localizable {

    private static final long serialVersionUID = 1L;

    // No initializers: CommonLabel's constructor already calls setText, and an initializer would
    // reset what that call stored.
    private String textKey;
    private Object[] textParams;
    private Object[] textKeyParams;

    public JLocalizableLabel() {
        this(null);
    }

    public JLocalizableLabel(String textKey) {
        super();
        setText(textKey);
        LocalizationManager.addLocalizable(this);
    }

    @Override
    public void localize() {
        if (textKey != null) {
            setText(textKey);
        }
    }

    @Override
    public void setText(String key) {
        textKey = key != null && !key.trim().isEmpty() ? key : null;
        String text = key;
        // Key arguments take precedence over plain arguments when both are set.
        if (textKey != null && textKeyParams != null) {
            text = LocalizationManager.getTextWithArgumentKeys(textKey, textKeyParams);
        } else if (textKey != null && textParams != null) {
            text = LocalizationManager.getTextWithArguments(textKey, textParams);
        } else if (textKey != null) {
            text = LocalizationManager.getText(textKey);
        }
        justSetText(text);
    }

    /**
     * The array is copied and the text is looked up again at once.
     */
    public void setTextParams(Object[] textParams) {
        this.textParams = textParams != null ? textParams.clone() : null;
        setText(textKey);
    }

    /**
     * The arguments are keys themselves, translated before they are put into the text.
     */
    public void setTextKeyParams(Object[] textKeyParams) {
        this.textKeyParams = textKeyParams != null ? textKeyParams.clone() : null;
        setText(textKey);
    }

    /**
     * Shows the text as given, without lookup. The key is kept, so the next localize() replaces
     * the text.
     */
    protected void justSetText(String text) {
        super.setText(text);
    }
}
