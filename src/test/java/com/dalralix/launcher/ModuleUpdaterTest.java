/*
 * Tests the DEMO module's update path. One test runs ModuleUpdater twice against a site written by
 * PlatformSite and checks the installed files and the listener calls; the other checks how
 * JNLPDescriptor resolves extension hrefs. The update runs need the UpdateManager singleton, which
 * a helper replaces with an instance built without its constructor, and each run releases the
 * updating lock afterwards.
 */
package com.dalralix.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.launcher.updater.JNLPDescriptor;
import com.dalralix.launcher.updater.JarResourceManager;
import com.dalralix.launcher.updater.ResourceDescriptor;
import com.dalralix.launcher.updater.UpdateManager;
import com.dalralix.launcher.utils.PlatformUpdatingOrganizer;
import com.dalralix.login.controller.ILoginDialogController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleUpdaterTest {

    @Test
    void installsFromTheSiteAndThenFindsThePlatformUpToDate(@TempDir Path dir) throws Exception {
        Path appDir = dir.resolve("app");
        Files.createDirectories(appDir);
        // The updater installs under libs inside this folder, as the checked path libs/demo/1.0.0
        // shows.
        System.setProperty("install4j.appDir", appDir.toString());
        String jnlpUrl = PlatformSite.write(dir.resolve("site"), "1.0.0");
        // This must run before update(), which needs the replaced singleton in place.
        setUpdateManagerWithoutDialog();

        List<String> firstRun = update(jnlpUrl);
        Path installed = appDir.resolve("libs/demo/1.0.0");
        assertEquals("platform 1.0.0", Files.readString(installed.resolve("platform.jar")));
        assertTrue(Files.exists(installed.resolve("jforex-demo.jnlp")) && Files.exists(installed.resolve("demo-libs.jnlp")));
        // The recorded call names are passed as the failure message, so a failure shows which
        // calls happened.
        assertTrue(firstRun.contains("installUpdatesCompleted"), firstRun.toString());

        // the installed folder passes the installer's check, so nothing is downloaded again
        List<String> secondRun = update(jnlpUrl);
        assertTrue(!secondRun.contains("startUpdate") && !secondRun.contains("updateFailed"), secondRun.toString());
    }

    @Test
    void relativeExtensionsResolveAgainstTheirParentsCodebase(@TempDir Path dir) throws Exception {
        Path site = Files.createDirectories(dir.resolve("site"));
        Path other = Files.createDirectories(dir.resolve("other"));
        Files.writeString(site.resolve("main.jnlp"), "<jnlp codebase=\"" + site.toUri() + "\"><resources>"
                + "<extension href=\"first.jnlp\"/><extension href=\"second.jnlp\"/></resources></jnlp>");
        // the first extension declares a codebase of its own, where no second.jnlp lies
        Files.writeString(site.resolve("first.jnlp"), "<jnlp codebase=\"" + other.toUri() + "\"><resources><jar href=\"first.jar\"/></resources></jnlp>");
        Files.writeString(site.resolve("second.jnlp"), "<jnlp codebase=\"" + site.toUri() + "\"><resources><jar href=\"second.jar\"/></resources></jnlp>");

        // The expected order follows the extensions' order in main.jnlp. second.jar is found only
        // because second.jnlp resolves against main.jnlp's codebase rather than first.jnlp's.
        JNLPDescriptor descriptor = new JNLPDescriptor(EnvironmentModule.DEMO, site.resolve("main.jnlp"));
        assertEquals(List.of("first.jar", "second.jar"),
                descriptor.getResourceDescriptors().stream().map(ResourceDescriptor::getName).toList());
    }

    /** Runs a DEMO update and returns the names of the listener calls. */
    private static List<String> update(String jnlpUrl) throws Exception {
        List<String> calls = new ArrayList<>();
        IModuleUpdateListener listener = (IModuleUpdateListener) Proxy.newProxyInstance(IModuleUpdateListener.class.getClassLoader(),
                new Class<?>[] {IModuleUpdateListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Answering true to every boolean method lets each question the updater asks
                    // the listener go ahead.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ModuleUpdater moduleUpdater = new ModuleUpdater(EnvironmentModule.DEMO, new JarResourceManager(), jnlpUrl, listener, false,
                PlatformSite.doNothing(ILoginDialogController.class));
        try {
            moduleUpdater.call();
        } finally {
            // the updating lock file lies in the working directory
            UpdateManager.INSTANCE.getPlatformUpdatingOrganizer().removeLock(EnvironmentModule.DEMO);
        }
        // A normal return from call() is not enough; the error the updater records must also be
        // absent.
        assertNull(moduleUpdater.getError());
        return calls;
    }

    /** ModuleUpdater takes the updating locks from UpdateManager.INSTANCE, whose constructor opens the dialog. */
    private static void setUpdateManagerWithoutDialog() throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // The static field theUnsafe holds the single Unsafe instance, and reflection is the way
        // ordinary code reaches it.
        Object unsafe = unsafeField.get(null);
        // allocateInstance makes an UpdateManager without running any constructor, so every field
        // stays null, zero or false until set here.
        UpdateManager updateManager = (UpdateManager) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, UpdateManager.class);
        Field organizerField = UpdateManager.class.getDeclaredField("platformUpdatingOrganizer");
        organizerField.setAccessible(true);
        // This is the only field given a value; update() reaches it through
        // getPlatformUpdatingOrganizer to remove the lock.
        organizerField.set(updateManager, new PlatformUpdatingOrganizer());
        // Replacing the public static field affects later tests in the same JVM too.
        UpdateManager.INSTANCE = updateManager;
    }
}
