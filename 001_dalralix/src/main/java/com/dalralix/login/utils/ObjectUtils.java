package com.dalralix.login.utils;

import java.nio.file.Path;

/**
 * Null and emptiness checks shared by the launcher and the login dialog.
 */
public class ObjectUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * An empty path is one whose string form is empty, such as Paths.get("").
     */
    public static boolean isNullOrEmpty(Path path) {
        return path == null || path.toString().isEmpty();
    }

    /**
     * A value of only whitespace counts as empty.
     */
    public static boolean isNullOrEmptyAfterTrim(String value) {
        return value == null || value.trim().isEmpty();
    }
}
