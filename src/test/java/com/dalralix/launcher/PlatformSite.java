/*
 * Builds the files the launcher tests run against. write publishes a DEMO version as a main JNLP,
 * a libs JNLP and a one-line jar; doNothing makes listener proxies; installStandInPlatform
 * compiles the sources under stubs/platform, packs them into libs/demo/1.0.0 and points DEMO's
 * JNLP URL into appDir. The relative stubs paths need the tests to run from the folder that holds
 * stubs.
 */
package com.dalralix.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.slf4j.LoggerFactory;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.PlatformEnvironment;

/**
 * Test data: a DEMO platform as the update site publishes it (main JNLP, libs JNLP, one jar), the
 * stand-in platform installed, and do-nothing test doubles of the listener interfaces the update calls.
 */
public class PlatformSite {

    /**
     * Writes the platform of that version into the folder and returns the main JNLP's URL.
     */
    public static String write(Path folder, String version) throws Exception {
        // The folder must exist before toUri, which adds the trailing slash only for an existing
        // directory; the hrefs below are joined to the codebase by plain concatenation and need
        // that slash.
        Files.createDirectories(folder);
        String codebase = folder.toUri().toString();
        Files.writeString(folder.resolve("jforex-demo.jnlp"), "<jnlp codebase=\"" + codebase + "\" version=\"" + version + "\"><resources>"
                + "<property name=\"jnlp.client.mode\" value=\"DEMO\"/>"
                + "<property name=\"jnlp.client.version\" value=\"" + version + "\"/>"
                + "<property name=\"jnlp.platformUpdateOnStartup\" value=\"false\"/>"
                + "<property name=\"jnlp.md5Validation\" value=\"true\"/>"
                + "<extension name=\"AppFramework\" href=\"" + codebase + "demo-libs.jnlp\"/>"
                + "</resources><application-desc main-class=\"Platform\"/></jnlp>");
        Files.writeString(folder.resolve("demo-libs.jnlp"), "<jnlp codebase=\"" + codebase + "\" version=\"" + version + "\">"
                + "<resources><jar href=\"platform.jar\"/></resources><component-desc/></jnlp>");
        // The jar is plain text, not an archive; the tests compare its content, e.g. "platform
        // 1.0.1", to tell versions and downloads apart.
        Files.writeString(folder.resolve("platform.jar"), "platform " + version);
        return codebase + "jforex-demo.jnlp";
    }

    /**
     * A proxy of the interface whose methods do nothing and answer true, null or 0.
     */
    @SuppressWarnings("unchecked")
    public static <T> T doNothing(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> returnType = method.getReturnType();
            // A method with another primitive result, such as long, would receive null, which a
            // proxy cannot unbox, so the interfaces passed here should return only boolean, int or
            // objects.
            return returnType == boolean.class ? Boolean.TRUE : returnType == int.class ? 0 : null;
        });
    }

    /**
     * Installs the stand-in platform (stubs/platform) in appDir as an update leaves it, as DEMO
     * 1.0.0, with the stand-in's accounts beside DEMO's JNLP URL.
     */
    public static void installStandInPlatform(Path appDir) throws Exception {
        System.setProperty("install4j.appDir", appDir.toString());
        Path classes = Files.createDirectories(appDir.resolve("classes"));
        // The compile class path is the code location of the login controller interface and of
        // SLF4J, so the stub sources compile against the launcher's login classes and the logging
        // API.
        String classPath = Paths.get(ILoginDialogController.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + Paths.get(LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> args = new ArrayList<>(List.of("-encoding", "UTF-8", "-d", classes.toString(), "-cp", classPath));
        try (Stream<Path> sources = Files.walk(Paths.get("stubs/platform/src"))) {
            sources.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        // getSystemJavaCompiler gives null on a runtime without a compiler, so this needs a JDK; a
        // result other than 0 means a compile error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

        Path version = Files.createDirectories(appDir.resolve("libs/demo/1.0.0"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(version.resolve("platform.jar")));
                Stream<Path> files = Files.walk(classes)) {
            // The cast turns the stream into an Iterable, so the loop body may throw the
            // IOException of readAllBytes, which a forEach lambda could not.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Jar entry names use '/', so Windows separators are replaced.
                jar.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace('\\', '/')));
                jar.write(Files.readAllBytes(file));
            }
        }
        Files.writeString(version.resolve("jforex-demo.jnlp"), "<jnlp version=\"1.0.0\"><resources>"
                + "<property name=\"jnlp.client.version\" value=\"1.0.0\"/></resources>"
                + "<application-desc main-class=\"com.dalralix.stubs.platform.StandInPlatform\"/></jnlp>");
        Path site = Files.createDirectories(appDir.resolve("site"));
        Files.copy(Paths.get("stubs/accounts.properties"), site.resolve("accounts.properties"));
        // The URL is set on the shared enum constant, so it holds for the rest of the JVM; it
        // places DEMO's JNLP beside accounts.properties in appDir/site.
        PlatformEnvironment.DEMO.setJnlpUrl(site.resolve("jforex-demo.jnlp").toUri().toString());
    }
}
