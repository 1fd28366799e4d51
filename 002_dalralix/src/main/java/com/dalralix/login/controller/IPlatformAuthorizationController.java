package com.dalralix.login.controller;

import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * This interface provides methods for obtaining data regarding platform launch.
 */
public interface IPlatformAuthorizationController {

    /**
     * Returns captcha images keyed by their kind.
     */
    Map<String, BufferedImage> getCaptcha();
    
    /** Connects to the platform servers. */
    void connect();
    
    void setLoginDialogController(ILoginDialogController controller);
    
    /**
     * Returns a PlatformEnvironment, the same type the dialog controller receives as its list of
     * environments.
     */
    PlatformEnvironment getPlatformEnvironment();
    
    /**
     * Aborts platform launching.
     */
    void cancel();
    
    /**
     * Returns {@code true} if platform launching was canceled by user. Otherwise, returns {@code false}.
     */
    boolean isCanceled();

    /**
     * Returns {@code true} if platform launching already started, but will be canceled by user a bit later. Otherwise, returns {@code false} in other cases.
     */
    boolean isCanceling();
    
    /**
     * Sets a flag indicating that platform launching have been canceled by user
     */
    void setCanceled(boolean canceled);

    /**
     * Sets a flag indicating that platform launching in process of canceling but not yet canceled.
     */
    void setCanceling(boolean canceled);
    
    void initialize();

    /**
     * Shows the help (wiki) page that the bean names.
     */
    void showWiki(WikiParametersBean wikiParametersBean);
    
}
