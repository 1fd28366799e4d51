package com.dalralix.launcher.utils;

import java.lang.reflect.Method;

/**
 * Tells which kind of login dialog the controller interface belongs to.
 */
public class CompatibilityUtil {

    /**
     * A dialog with two views (the credentials, then the PIN) switches between them through
     * {@code setView}; a single-view dialog shows the PIN choice beside the credentials and has no
     * such method.
     */
    public static boolean isDialogWithTwoViews(Class<?> loginDialogControllerClass) {
        for (Method method : loginDialogControllerClass.getMethods()) {
            if ("setView".equals(method.getName())) {
                return true;
            }
        }
        return false;
    }
}
