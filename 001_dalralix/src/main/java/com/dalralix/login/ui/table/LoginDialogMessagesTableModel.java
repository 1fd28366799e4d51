/*
 * Presents a list of message beans as a one-column Swing table model and takes info and error
 * messages by localization key through ILoginDialogMessage. Each add appends a bean and reports
 * the new last row as inserted. Clear empties the list and reports that all data changed. The list
 * belongs to the caller as well, and changes made to it directly are not reported to listeners.
 */
package com.dalralix.login.ui.table;

import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.ui.ILoginDialogMessage;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * One-column table of the dialog's messages, oldest first. Each row shows its message localized
 * in the current language when it is drawn.
 */
public class LoginDialogMessagesTableModel extends AbstractTableModel implements ILoginDialogMessage {

    private static final long serialVersionUID = 1L;

    private final ArrayList<LoginDialogMessageBean> messages;

    public LoginDialogMessagesTableModel(ArrayList<LoginDialogMessageBean> messages) {
        // The list is kept as given, so the model and its creator share it.
        this.messages = messages;
    }

    @Override
    public int getRowCount() {
        return messages.size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The text is looked up on each call, so a repaint after a language change shows the new
        // language. The column index is ignored because there is only one column.
        LoginDialogMessageBean message = messages.get(rowIndex);
        Object[] messageParameters = message.getMessageParameters();
        // Null parameters select the plain lookup; an empty array still goes through
        // getTextWithArguments.
        if (messageParameters == null) {
            return LocalizationManager.getText(message.getMessageKey());
        }
        return LocalizationManager.getTextWithArguments(message.getMessageKey(), messageParameters);
    }

    public LoginDialogMessageBean getMessage(int rowIndex) {
        return messages.get(rowIndex);
    }

    @Override
    public void addMessage(String message) {
        // A message given without a type counts as info.
        addInfoMessage(message);
    }

    @Override
    public void addInfoMessage(String message) {
        add(new LoginDialogMessageBean(message, LoginDialogMessageBean.LoginDialogMessageType.INFO));
    }

    @Override
    public void addInfoMessage(String message, Object[] messageParameters) {
        add(new LoginDialogMessageBean(message, LoginDialogMessageBean.LoginDialogMessageType.INFO, messageParameters));
    }

    @Override
    public void addErrorMessage(String message) {
        add(new LoginDialogMessageBean(message, LoginDialogMessageBean.LoginDialogMessageType.ERROR));
    }

    @Override
    public void addErrorMessage(String message, Object[] messageParameters) {
        add(new LoginDialogMessageBean(message, LoginDialogMessageBean.LoginDialogMessageType.ERROR, messageParameters));
    }

    @Override
    public void clear() {
        // Clearing a list that is already empty still fires a data change.
        messages.clear();
        fireTableDataChanged();
    }

    private void add(LoginDialogMessageBean message) {
        messages.add(message);
        // Example: with 3 messages, the new one lands at index 3, so rows 3 to 3 are reported
        // inserted.
        int row = messages.size() - 1;
        fireTableRowsInserted(row, row);
    }
}
