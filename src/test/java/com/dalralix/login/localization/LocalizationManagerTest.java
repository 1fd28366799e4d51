/*
 * Exercises the static LocalizationManager: texts filled with arguments, arguments given as keys
 * that are translated first, the English fallback, unknown keys shown as they are, and
 * re-localizing registered components on a language change. The current language is global, so
 * each test ends by switching back to English.
 */
package com.dalralix.login.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalralix.login.controller.Language;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LocalizationManagerTest {

    @AfterEach
    void backToEnglish() {
        LocalizationManager.changeLanguage(Language.ENGLISH);
    }

    @Test
    void textsTakeTheirArgumentsAndArgumentKeys() {
        assertEquals("You are about to switch to the beta version of Demo. Continue?",
                LocalizationManager.getTextForLangWithArgs(Language.ENGLISH, "jf2.warning.message", "Demo"));
        // The argument "button.login" is itself looked up and becomes "Log in" before it is put
        // into the message.
        assertEquals("You are about to switch to the beta version of Log in. Continue?",
                LocalizationManager.getTextWithArgumentKeys("jf2.warning.message", new Object[] {"button.login"}));
    }

    @Test
    void aLanguageWithoutTextsFallsBackToEnglishAndAnUnknownKeyShowsItself() {
        LocalizationManager.changeLanguage(Language.KOREAN);
        // Korean has no text for this key, so the English one is used.
        assertEquals("Log in", LocalizationManager.getText("button.login"));
        // A string with no entry comes back unchanged as its own text.
        assertEquals("Cannot update X, wrong JNLP URL", LocalizationManager.getText("Cannot update X, wrong JNLP URL"));
    }

    @Test
    void aLanguageChangeLocalizesTheRegisteredComponentsAgain() {
        int[] calls = new int[1];
        Localizable localizable = () -> calls[0]++;
        LocalizationManager.addLocalizable(localizable);
        // Registering calls the localizable once at once, before any language change.
        assertEquals(1, calls[0]);
        LocalizationManager.changeLanguage(Language.JAPANESE);
        assertEquals(2, calls[0]);
        assertEquals(Language.JAPANESE, LocalizationManager.getCurrentLanguage());
        // Removal keeps the static registry from calling this lambda during later tests.
        LocalizationManager.removeLocalizable(localizable);
    }
}
