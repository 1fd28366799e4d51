package com.dalralix.login.service.account;

/**
 * A stored user of one environment: the name, whether the user chose remember-me and, while that
 * holds, the remember-me token and the placeholder ("fictive") password the dialog shows for it.
 */
public class UserBean {

    private final String userName;
    private final boolean rememberMe;
    private final String rememberMeToken;
    private final String fictivePassword;

    public UserBean(String userName, boolean rememberMe, String rememberMeToken, String fictivePassword) {
        this.userName = userName;
        this.rememberMe = rememberMe;
        this.rememberMeToken = rememberMeToken;
        this.fictivePassword = fictivePassword;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    /**
     * The token that signs the user in instead of the password, null when none is stored.
     */
    public String getRememberMeToken() {
        return rememberMeToken;
    }

    public String getFictivePassword() {
        return fictivePassword;
    }

    /**
     * True when the user can sign in by the remember-me token.
     */
    public boolean isAutoLoginAsRememberMePossible() {
        return rememberMe && rememberMeToken != null && !rememberMeToken.isEmpty();
    }
}
