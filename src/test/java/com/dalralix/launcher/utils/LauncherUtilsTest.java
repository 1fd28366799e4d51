/*
 * Calls LauncherUtils.getLibs from four pool threads at once, twenty times, each round under a new
 * install4j.appDir, so every round starts without a libs folder. A latch holds the threads until
 * all four are submitted, every returned path must be a directory, and an exception in a thread
 * comes back through get.
 */
package com.dalralix.launcher.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherUtilsTest {

    @TempDir
    Path appDirs;

    /**
     * On the first start the updaters of all environments ask for the libs folder at once; none
     * may fail because another one has just created it.
     */
    @Test
    void theLibsFolderIsCreatedOnceWhenAllUpdatersAskAtOnce() throws Exception {
        // The earlier value is saved because the property is global to the JVM; the finally block
        // restores it, or clears it if it was unset.
        String appDir = System.getProperty("install4j.appDir");
        ExecutorService updaters = Executors.newFixedThreadPool(4);
        try {
            for (int start = 0; start < 20; start++) {
                System.setProperty("install4j.appDir", Files.createDirectory(appDirs.resolve("app" + start)).toString());
                // A new one-shot latch each round releases the four waiting threads together on
                // countDown.
                CountDownLatch go = new CountDownLatch(1);
                List<Future<Path>> libs = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    libs.add(updaters.submit(() -> {
                        go.await();
                        return LauncherUtils.getLibs();
                    }));
                }
                go.countDown();
                for (Future<Path> future : libs) {
                    assertTrue(Files.isDirectory(future.get()));
                }
            }
        } finally {
            updaters.shutdown();
            if (appDir == null) {
                System.clearProperty("install4j.appDir");
            } else {
                System.setProperty("install4j.appDir", appDir);
            }
        }
    }
}
