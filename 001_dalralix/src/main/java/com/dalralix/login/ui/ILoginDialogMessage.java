package com.dalralix.login.ui;

/**
 * Sink of the login dialog's messages. Messages are localization keys; the parameters fill the
 * placeholders of the localized text.
 */
public interface ILoginDialogMessage {

    void addMessage(String message);

    void addInfoMessage(String message);

    void addInfoMessage(String message, Object[] messageParameters);

    void addErrorMessage(String message);

    void addErrorMessage(String message, Object[] messageParameters);

    void clear();
}
