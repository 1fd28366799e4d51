/*
 * Holds one login dialog message that cannot be changed after construction: a localization key,
 * optional format parameters and an INFO, WARNING or ERROR type. The table model turns the key
 * into text, and the table reads the type checks to colour the row.
 */
package com.dalralix.login.ui.table;

/**
 * One message of the login dialog: a localization key, its parameters and its type.
 */
public class LoginDialogMessageBean {

    public enum LoginDialogMessageType {
        INFO, WARNING, ERROR
    }

    private final String messageKey;
    private final LoginDialogMessageType messageType;
    /**
     * Null or an array of format arguments for the key.
     */
    private final Object[] messageParameters;

    public LoginDialogMessageBean(String messageKey, LoginDialogMessageType messageType) {
        // Passes null parameters, so the model looks up the key without arguments.
        this(messageKey, messageType, null);
    }

    public LoginDialogMessageBean(String messageKey, LoginDialogMessageType messageType, Object[] messageParameters) {
        this.messageKey = messageKey;
        this.messageType = messageType;
        this.messageParameters = messageParameters;
    }

    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Null when the message has no parameters.
     */
    public Object[] getMessageParameters() {
        return messageParameters;
    }

    /**
     * An INFO message answers false here and in isError.
     */
    public boolean isWarning() {
        return messageType == LoginDialogMessageType.WARNING;
    }

    public boolean isError() {
        return messageType == LoginDialogMessageType.ERROR;
    }
}
