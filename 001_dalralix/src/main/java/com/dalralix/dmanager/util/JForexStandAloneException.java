package com.dalralix.dmanager.util;

/**
 * A failure of the stand-alone platform update: a JNLP that cannot be read, a download, a
 * transaction or a platform folder.
 */
public class JForexStandAloneException extends Exception {

    private static final long serialVersionUID = 1L;

    public JForexStandAloneException(String message) {
        super(message);
    }

    public JForexStandAloneException(String message, Exception cause) {
        super(message, cause);
    }
}
