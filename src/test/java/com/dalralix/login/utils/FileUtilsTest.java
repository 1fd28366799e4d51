/*
 * Checks that FileUtils moves a directory with nested files to a new path, leaving no source
 * behind, and deletes it recursively.
 */
package com.dalralix.login.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void movesAndDeletesWholeVersionDirectories(@TempDir Path dir) throws Exception {
        Path download = dir.resolve("1.0_download");
        Files.createDirectories(download.resolve("lib"));
        Files.writeString(download.resolve("lib/a.jar"), "a");
        Path installed = dir.resolve("1.0");

        // The target does not exist beforehand, and after the move the nested jar keeps its
        // content.
        FileUtils.move(download, installed);
        assertFalse(Files.exists(download));
        assertEquals("a", Files.readString(installed.resolve("lib/a.jar")));

        FileUtils.deleteIfExists(installed);
        assertFalse(Files.exists(installed));
        // Deleting a path that is already gone must not throw.
        FileUtils.deleteIfExists(installed);
    }
}
