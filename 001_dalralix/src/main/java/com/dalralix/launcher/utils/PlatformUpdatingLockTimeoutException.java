/*
 * Checked exception carrying only a message, thrown when the update-lock wait times out.
 */
package com.dalralix.launcher.utils;

public class PlatformUpdatingLockTimeoutException extends Exception {
    public PlatformUpdatingLockTimeoutException(String message) {
        super(message);
    }
}
