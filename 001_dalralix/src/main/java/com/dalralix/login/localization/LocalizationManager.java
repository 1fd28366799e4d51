package com.dalralix.login.localization;

import com.dalralix.login.controller.Language;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The texts of the dialog in the current language, from the localization/messages properties files.
 * A key that the language's file lacks, or a language without a file, takes the English text; a key
 * without any text shows as itself. Texts with arguments use {@link MessageFormat} placeholders
 * ({0}, {1}, …).
 */
public class LocalizationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalizationManager.class);

    private static final String BUNDLE_NAME = "localization.messages";
    private static final ResourceBundle.Control NO_DEFAULT_LOCALE_FALLBACK =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private static final Set<Localizable> LOCALIZABLES = Collections.newSetFromMap(new WeakHashMap<>());
    private static volatile Language currentLanguage = Language.ENGLISH;

    public static Language getLanguage() {
        return currentLanguage;
    }

    public static Language getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Makes the language current and has every registered component set its texts again.
     */
    public static void changeLanguage(Language language) {
        if (language == null) {
            return;
        }
        currentLanguage = language;
        List<Localizable> localizables;
        synchronized (LOCALIZABLES) {
            localizables = new ArrayList<>(LOCALIZABLES);
        }
        for (Localizable localizable : localizables) {
            try {
                localizable.localize();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Registers the component (held weakly) and sets its texts at once.
     */
    public static void addLocalizable(Localizable localizable) {
        simplyAddLocalizable(localizable);
        localizable.localize();
    }

    /**
     * Registers the component (held weakly) without setting its texts.
     */
    public static void simplyAddLocalizable(Localizable localizable) {
        synchronized (LOCALIZABLES) {
            LOCALIZABLES.add(localizable);
        }
    }

    public static void removeLocalizable(Localizable localizable) {
        synchronized (LOCALIZABLES) {
            LOCALIZABLES.remove(localizable);
        }
    }

    public static String getText(String key) {
        return getText(currentLanguage, key);
    }

    /**
     * @param arguments the values of the text's placeholders
     */
    public static String getTextWithArguments(String key, Object[] arguments) {
        return format(currentLanguage, getText(key), arguments);
    }

    /**
     * @param argumentKeys keys whose texts fill the text's placeholders
     */
    public static String getTextWithArgumentKeys(String key, Object[] argumentKeys) {
        Object[] arguments = new Object[argumentKeys.length];
        for (int i = 0; i < argumentKeys.length; i++) {
            arguments[i] = argumentKeys[i] == null ? null : getText(String.valueOf(argumentKeys[i]));
        }
        return getTextWithArguments(key, arguments);
    }

    /**
     * The text in the given language, whatever the current one.
     */
    public static String getTextForLangWithArgs(Language language, String key, Object... arguments) {
        return format(language, getText(language, key), arguments);
    }

    private static String getText(Language language, String key) {
        if (key == null || key.isEmpty()) {
            return key;
        }
        try {
            Language textLanguage = language == null ? Language.ENGLISH : language;
            return ResourceBundle.getBundle(BUNDLE_NAME, textLanguage.getLocale(), NO_DEFAULT_LOCALE_FALLBACK).getString(key);
        } catch (MissingResourceException e) {
            LOGGER.debug("No text for the key {}", key);
            return key;
        }
    }

    private static String format(Language language, String text, Object[] arguments) {
        if (text == null || arguments == null || arguments.length == 0) {
            return text;
        }
        try {
            return new MessageFormat(text, (language == null ? Language.ENGLISH : language).getLocale()).format(arguments);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Cannot format the text " + text + ": " + e.getMessage());
            return text;
        }
    }
}
