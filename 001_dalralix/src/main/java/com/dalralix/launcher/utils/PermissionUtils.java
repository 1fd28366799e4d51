package com.dalralix.launcher.utils;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the installed platform files to every user of the installation, so that a later update
 * run by another user can replace what this one downloaded.
 */
public class PermissionUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PermissionUtils.class);

    private static final Set<PosixFilePermission> DIRECTORY_PERMISSIONS = PosixFilePermissions.fromString("rwxrwxrwx");
    /** Added to a file's own permissions, so an executable file stays executable. */
    private static final Set<PosixFilePermission> FILE_PERMISSIONS = PosixFilePermissions.fromString("rw-rw-rw-");

    /**
     * Adds read and write access for everyone below the libs directory, and entry to its folders.
     * It does nothing on file systems without POSIX permissions (Windows); a file owned by another
     * user is only logged.
     */
    public static void chmod() throws Exception {
        if (!FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
            return;
        }
        Path libs = LauncherUtils.getLibs();
        Files.walkFileTree(libs, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                setPermissions(dir, DIRECTORY_PERMISSIONS);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                setPermissions(file, FILE_PERMISSIONS);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void setPermissions(Path path, Set<PosixFilePermission> permissions) {
        try {
            Set<PosixFilePermission> newPermissions = new HashSet<PosixFilePermission>(Files.getPosixFilePermissions(path));
            if (newPermissions.addAll(permissions)) {
                Files.setPosixFilePermissions(path, newPermissions);
            }
        } catch (IOException | SecurityException e) {
            LOGGER.debug("Cannot change the permissions of " + path + ": " + e.getMessage());
        }
    }
}
