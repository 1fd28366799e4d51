package com.dalralix.login.utils;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File operations on the installed platform folders, which are directories with contents.
 */
public class FileUtils {

    /**
     * Deletes a file, or a directory with everything below it. A missing path is no error.
     */
    public static void deleteIfExists(Path path) throws IOException {
        com.dalralix.dmanager.util.FileUtils.deleteAllFiles(path, true);
    }

    /**
     * Moves a file or a directory tree to the target, which must not exist. When the two are on
     * different file stores, the tree is copied and the source deleted.
     */
    public static void move(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
            return;
        } catch (IOException e) {
            // Falls through to the copy below, e.g. across file stores.
        }
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(target.resolve(source.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
        deleteIfExists(source);
    }
}
