/*
 * Registers the bundled TrueType fonts with the local graphics environment once per loaded class.
 * preloadFonts goes through each family name, loadFontFamily builds a resource path for each
 * suffix, and loadFont reads that resource, derives a 12-point font and registers it. A font that
 * fails is logged and skipped, so the other fonts still load.
 */
package com.dalralix.login.util;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontsPreloader {
    private static final Logger LOGGER = LoggerFactory.getLogger(FontsPreloader.class);
    private static final String RES_FONTS_PATH = "rc/fonts/";
    private static final String[] FONT_FAMILY_NAMES = {
        "JF4OpenSans"
    };
    private static final String[] SUFFIXES = {
        ".ttf"
    };
    private static boolean loaded = false;

    private FontsPreloader() {

    }

    public static boolean preloadFonts() {
        if (loaded) {
            return false;
        }
        // The flag is set before loading, so later calls return false even if some fonts failed.
        loaded = true;
        ClassLoader contextClassLoader = FontsPreloader.class.getClassLoader();
        for (String name : FONT_FAMILY_NAMES) {
            loadFontFamily(contextClassLoader, name);
        }
        return true;
    }

    private static void loadFontFamily(ClassLoader contextClassLoader, String familyName) {
        for (String suffix : SUFFIXES) {
            try {
                // For example, this builds "rc/fonts/JF4OpenSans.ttf", a path relative to the
                // class loader's root.
                loadFont(contextClassLoader, RES_FONTS_PATH + familyName + suffix);
            } catch (Exception e) {
                // Any exception from reading or registering one file stops only that file.
                LOGGER.error("Failed to load font " + familyName + suffix + ": " + e.getMessage(), e);
            }
        }
    }

    private static void loadFont(ClassLoader contextClassLoader, String fontName) throws IOException, FontFormatException {
        // The stream is closed whether or not createFont succeeds.
        try (InputStream is = contextClassLoader.getResourceAsStream(fontName)) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Font customFont = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(12f);
            ge.registerFont(customFont);
            LOGGER.debug("Font is loaded: {}", fontName);
        }
    }
}
