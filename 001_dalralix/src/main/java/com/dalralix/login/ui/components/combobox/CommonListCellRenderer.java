package com.dalralix.login.ui.components.combobox;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Opaque label that shows a list value's text in the list's font and in its selection or normal
 * colours.
 */
public class CommonListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {

    private static final long serialVersionUID = 1L;

    public CommonListCellRenderer() {
        super();
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
            boolean cellHasFocus) {
        setComponentOrientation(list.getComponentOrientation());
        setFont(list.getFont());
        setEnabled(list.isEnabled());
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // An empty text would collapse the cell's height, so null shows as one space.
        setText(value == null ? " " : value.toString());
        return this;
    }
}
