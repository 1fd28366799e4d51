package com.dalralix.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.launcher.updater.LauncherProcess;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Closing the launcher's window, started by its main, saves the dialog's settings and ends the
 * process.
 */
class DialogCloseListenerTest {

    @TempDir
    Path home;

    @Test
    void closingTheWindowSavesTheSettingsAndExits() throws Exception {
        assertEquals(0, LauncherProcess.run(home, "close"));
        String settings = Files.readString(home.resolve(".dalralix/loginform.properties"));
        assertTrue(settings.contains("login.name=closer"), settings);
    }
}
