/*
 * Calls the private modifyClassPathsForLocalEnvironment by reflection, with a hand-built URL list
 * and an ide-projects.properties file written into the working directory. The file maps a snapshot
 * jar name to a project folder under ideProjectsBasePath, and a released jar to a path under
 * mavenBaseRepositoryPath. The method rewrites the list in place and reports through its Boolean
 * result whether it could do so.
 */
package com.dalralix.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dalralix.launcher.utils.LocalProjectsPathHelper;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformInitializerTest {

    /**
     * With -Dstandalone.useLocalProjects=true the platform's class path is modified by the
     * ide-projects.properties of the working directory.
     */
    @Test
    void localProjectsReplaceTheSnapshotJarsOfTheClassPath(@TempDir Path dir) throws Exception {
        Path properties = Paths.get(LocalProjectsPathHelper.IDE_PROJECTS_PROPERTIES_FILE_NAME);
        // The test is skipped rather than overwrite an existing file, because the finally block
        // deletes this path.
        assumeFalse(Files.exists(properties), "a developer's own file stays");
        Path project = Files.createDirectories(dir.resolve("projects/platform"));
        Path mavenJar = Files.createDirectories(dir.resolve("m2/lib")).resolve("lib-1.0.jar");
        Files.writeString(mavenJar, "lib");
        // These are standard properties syntax: the first line is a comment, and the spaces around
        // "=" on the last entry are ignored.
        Files.writeString(properties, "# the IDE projects\nideProjectsBasePath=" + dir.resolve("projects") + "/\n"
                + "platform-1.0-SNAPSHOT.jar=platform\n"
                + "mavenBaseRepositoryPath=" + dir.resolve("m2") + "\nlib-1.0.jar = lib/lib-1.0.jar\n");
        Method modify = PlatformInitializer.class.getDeclaredMethod("modifyClassPathsForLocalEnvironment", List.class);
        modify.setAccessible(true);
        try {
            URL other = new URL("file:/app/libs/demo/1.0-SNAPSHOT/other.jar");
            List<URL> urls = new ArrayList<>(List.of(new URL("file:/app/libs/demo/1.0-SNAPSHOT/platform-1.0-SNAPSHOT.jar"),
                    other, new URL("file:/app/libs/demo/1.0-SNAPSHOT/lib-1.0.jar")));
            assertTrue((Boolean) modify.invoke(null, urls));
            // Traced: platform-1.0-SNAPSHOT.jar gives way to the project folder's URL and
            // lib-1.0.jar to the jar under m2, while other.jar stays. The replacements land after
            // the untouched entry, not at the places of the jars they replace.
            assertEquals(List.of(other, project.toUri().toURL(), mavenJar.toUri().toURL()), urls);

            // a named jar that the class path lacks stops the initialization
            assertFalse((Boolean) modify.invoke(null, new ArrayList<>(List.of(
                    new URL("file:/app/libs/demo/1.0-SNAPSHOT/platform-1.0-SNAPSHOT.jar"), other))));
        } finally {
            // The file is deleted in every case, because it sits in the shared working directory
            // rather than in the temp folder.
            Files.delete(properties);
        }
    }
}
