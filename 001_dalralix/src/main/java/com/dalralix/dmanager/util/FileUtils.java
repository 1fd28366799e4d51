package com.dalralix.dmanager.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;

/**
 * File helpers of the platform folders.
 */
public class FileUtils {

    /**
     * Deletes everything below the directory, and the directory itself when deleteDirectory is set.
     * A missing directory is no error.
     */
    public static void deleteAllFiles(Path directory, boolean deleteDirectory) throws IOException {
        if (!Files.exists(directory)) {
            return;
        }
        Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                if (exc != null) {
                    throw exc;
                }
                if (deleteDirectory || !dir.equals(directory)) {
                    Files.delete(dir);
                }
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * The file name of an environment's main JNLP, e.g. "DEMO" gives "jforex-demo.jnlp" (the same
     * name as EnvironmentModule.getJnlpName()).
     */
    public static String getJnlpFileName(String platformEnvironment) {
        return String.format("jforex-%s.jnlp", platformEnvironment.toLowerCase(Locale.ENGLISH));
    }
}
