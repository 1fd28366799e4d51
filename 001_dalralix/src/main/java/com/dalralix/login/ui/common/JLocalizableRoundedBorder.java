package com.dalralix.login.ui.common;

import com.dalralix.login.ui.components.combobox.CommonRoundedBorder;

import java.awt.Component;

/**
 * Rounded border whose header text is a message key. setTextKey only stores the key;
 * performLocalization shows its text and repaints the bordered component.
 */
public class JLocalizableRoundedBorder extends CommonRoundedBorder {

    private final Component component;
    private String textKey;

    public JLocalizableRoundedBorder(Component component, String textKey) {
        super();
        this.component = component;
        this.textKey = textKey;
        performLocalization();
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    public void performLocalization() {
        setHeaderText(textKey);
        component.repaint();
    }
}
