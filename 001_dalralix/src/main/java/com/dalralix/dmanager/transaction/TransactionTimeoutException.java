package com.dalralix.dmanager.transaction;

/**
 * Thrown when a transaction cannot be started within its time-out, because another thread or
 * process holds it.
 */
public class TransactionTimeoutException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransactionTimeoutException(String message) {
        super(message);
    }
}
