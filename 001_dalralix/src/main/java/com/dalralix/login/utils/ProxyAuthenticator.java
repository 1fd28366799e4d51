package com.dalralix.login.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers proxy authentication requests with the user name and password of the proxy settings.
 * Requests from servers other than the proxy get no credentials.
 */
public class ProxyAuthenticator extends Authenticator {

    private final String userName;
    private final String password;

    public ProxyAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() != RequestorType.PROXY || userName == null) {
            return null;
        }
        char[] passwordChars = password == null ? new char[0] : password.toCharArray();
        return new PasswordAuthentication(userName, passwordChars);
    }
}
