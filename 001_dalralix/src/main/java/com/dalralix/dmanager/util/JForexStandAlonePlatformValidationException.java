package com.dalralix.dmanager.util;

/**
 * A downloaded platform folder that does not match its JNLP, e.g. a folder name other than the
 * version inside the JNLP.
 */
public class JForexStandAlonePlatformValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public JForexStandAlonePlatformValidationException(String message) {
        super(message);
    }
}
