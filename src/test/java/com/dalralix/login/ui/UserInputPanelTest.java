/*
 * Opens the launcher's login dialog and finds the user-name and secure-code labels by their
 * English texts and the language combo by its selected item's type. It then selects Japanese and
 * English on the event thread and checks the label texts and whether the font can draw them. The
 * language is a global setting, so the finally block switches back to English and disposes the
 * window even when an assertion fails.
 */
package com.dalralix.login.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.dalralix.launcher.SwingHelper.components;
import static com.dalralix.launcher.SwingHelper.onEventThread;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.Language;
import com.dalralix.login.localization.LocalizationManager;
import com.dalralix.login.ui.components.label.JLocalizableLabel;

import java.awt.Component;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The language choice of the login dialog the launcher builds: the labels take the texts of the
 * chosen language, in a font that draws them, and English where that language has no text.
 */
class UserInputPanelTest {

    @TempDir
    static Path home;

    @Test
    void choosingALanguageChangesTheTexts() throws Exception {
        System.setProperty("user.home", home.toString());
        ILoginDialogController controller = com.dalralix.launcher.ui.LoginDialogFactory.create(new Properties());
        controller.setVisible(true);
        List<Component> controls = onEventThread(() -> components(controller.getWindow()));
        // The labels are looked up by English text, so the dialog must open in English.
        JLocalizableLabel userName = label(controls, "User name");
        JLocalizableLabel secureCode = label(controls, "Secure code");
        @SuppressWarnings("unchecked")
        JComboBox<Language> languages = (JComboBox<Language>) controls.stream()
                .filter(c -> c instanceof JComboBox && ((JComboBox<?>) c).getSelectedItem() instanceof Language)
                .findFirst().orElseThrow();
        try {
            SwingUtilities.invokeAndWait(() -> languages.setSelectedItem(Language.JAPANESE));
            // Choosing Japanese in the combo re-localizes the registered labels at once.
            assertEquals("ユーザー名", userName.getText());
            // canDisplayUpTo returns -1 only when the font can draw every character of the text.
            assertEquals(-1, userName.getFont().canDisplayUpTo(userName.getText()), "a font that draws the text");
            // Secure code has no Japanese text, so it stays in English.
            assertEquals("Secure code", secureCode.getText());

            SwingUtilities.invokeAndWait(() -> languages.setSelectedItem(Language.ENGLISH));
            assertEquals("User name", userName.getText());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                LocalizationManager.changeLanguage(Language.ENGLISH);
                controller.getWindow().dispose();
            });
        }
    }

    private static JLocalizableLabel label(List<Component> controls, String text) {
        // label returns the first localizable label with exactly this text and throws when none
        // matches.
        return (JLocalizableLabel) controls.stream()
                .filter(c -> c instanceof JLocalizableLabel && text.equals(((JLocalizableLabel) c).getText()))
                .findFirst().orElseThrow();
    }
}
