/*
 * Shows the model's messages in a JTable without grid lines that cannot take focus. A single
 * renderer, set for every Object cell, fetches each row's bean from the model and paints error
 * rows in the messages panel's error colour. All other rows are painted in the table's own
 * foreground.
 */
package com.dalralix.login.ui.table;

import com.dalralix.login.ui.NewMessagesPanel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Read-only table of the dialog's messages. Error rows are drawn in red.
 */
public class LoginDialogMessageTable extends JTable {

    private static final long serialVersionUID = 1L;

    private final LoginDialogMessagesTableModel messagesTableModel;

    public LoginDialogMessageTable(LoginDialogMessagesTableModel messagesTableModel) {
        super(messagesTableModel);
        // Kept with its own type because the renderer needs getMessage, which the plain TableModel
        // interface does not offer.
        this.messagesTableModel = messagesTableModel;
        setShowGrid(false);
        setFocusable(false);
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The row index is passed to the model as it is.
                LoginDialogMessageBean message = LoginDialogMessageTable.this.messagesTableModel.getMessage(row);
                // The foreground is set on every call, for error and other rows alike. The
                // inherited renderer hands back the same component for each cell, so a red set for
                // one row would otherwise stay on the rows drawn after it.
                component.setForeground(message.isError() ? NewMessagesPanel.ERR_COLOR : table.getForeground());
                return component;
            }
        });
    }
}
