package com.dalralix.launcher;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test data: a DEMO platform as the update site publishes it (main JNLP, libs JNLP, one jar), and
 * do-nothing test doubles of the listener interfaces the update calls.
 */
public class PlatformSite {

    /**
     * Writes the platform of that version into the folder and returns the main JNLP's URL.
     */
    public static String write(Path folder, String version) throws Exception {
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
            return returnType == boolean.class ? Boolean.TRUE : returnType == int.class ? 0 : null;
        });
    }
}
