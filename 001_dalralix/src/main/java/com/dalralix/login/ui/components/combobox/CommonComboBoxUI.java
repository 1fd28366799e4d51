package com.dalralix.login.ui.components.combobox;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box UI of CommonComboBox: a flat arrow button, and the current value drawn on the combo's
 * own background (the combo itself is not opaque and draws its rounded border).
 */
public class CommonComboBoxUI extends BasicComboBoxUI {

    @Override
    protected JButton createArrowButton() {
        JButton button = new BasicArrowButton(SwingConstants.SOUTH, comboBox.getBackground(), comboBox.getBackground(),
                UIManager.getColor("CommonTextField.foreground"), comboBox.getBackground());
        button.setName("ComboBox.arrowButton");
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setOpaque(false);
        return button;
    }

    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
        g.setColor(comboBox.getBackground());
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
