package com.dalralix.login.ui.components.popup;

import com.dalralix.login.localization.Localizable;
import com.dalralix.login.localization.LocalizationManager;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Menu item whose text is a message key resolved through LocalizationManager; setText takes a key.
 * A null or blank key is shown as given.
 */
public abstract class JLocalizableMenuItem extends JMenuItem implements Localizable {

    private static final long serialVersionUID = 1L;

    // No initializer: JMenuItem's constructor already calls setText.
    private String textKey;

    protected JLocalizableMenuItem(String textKey, Icon icon) {
        super(textKey, icon);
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
        super.setText(textKey != null ? LocalizationManager.getText(textKey) : key);
    }
}
