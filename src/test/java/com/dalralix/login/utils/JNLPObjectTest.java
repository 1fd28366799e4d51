/*
 * Checks that JNLPObject reads the property elements and the application main class of a JNLP file
 * from a file URL. It also checks that one property can be copied into the system properties, and
 * that a missing or malformed file fails. downloadAndParse returns false when the file was read
 * and true when it was not. A failed parse leaves the resources empty.
 */
package com.dalralix.login.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JNLPObjectTest {

    /**
     * Two property elements and one extension element; the expected size of 2 shows that only the
     * properties become resources.
     */
    private static final String JNLP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<jnlp spec=\"1.0+\" codebase=\"file:///site/\" version=\"1.2\">\n"
            + "  <resources>\n"
            + "    <property name=\"jnlp.client.mode\" value=\"DEMO\"/>\n"
            + "    <property name=\"jnlp.platform.name\" value=\"Test Platform\"/>\n"
            + "    <extension name=\"AppFramework\" href=\"file:///site/libs.jnlp\"/>\n"
            + "  </resources>\n"
            + "  <application-desc main-class=\"test.Main\"/>\n"
            + "</jnlp>\n";

    @Test
    void readsPropertiesAndMainClassFromLocalFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("jforex-demo.jnlp");
        Files.writeString(file, JNLP);
        // The form PlatformInitializer builds from an absolute path.
        JNLPObject jnlpObject = new JNLPObject("file:///" + file);

        assertFalse(jnlpObject.downloadAndParse(1));
        assertEquals(2, jnlpObject.getResources().size());
        assertEquals("DEMO", jnlpObject.getResources().get("jnlp.client.mode"));
        assertEquals("Test Platform", jnlpObject.getResource("jnlp.platform.name"));
        assertEquals("test.Main", jnlpObject.getMainClass());

        // Cleared first, so the check proves that setSystemProperty copied the value; a name with
        // no resource leaves its system property unset.
        System.clearProperty("jnlp.platform.name");
        jnlpObject.setSystemProperty("jnlp.platform.name");
        jnlpObject.setSystemProperty("jnlp.absent");
        assertEquals("Test Platform", System.getProperty("jnlp.platform.name"));
        assertNull(System.getProperty("jnlp.absent"));
        System.clearProperty("jnlp.platform.name");
    }

    @Test
    void failsOnMissingOrMalformedFile(@TempDir Path dir) throws Exception {
        assertTrue(new JNLPObject(dir.resolve("missing.jnlp").toUri().toString()).downloadAndParse(2));

        Path broken = dir.resolve("broken.jnlp");
        Files.writeString(broken, "<jnlp><resources>");
        // The file exists but its XML is cut off, so parsing fails and no resources are kept.
        JNLPObject jnlpObject = new JNLPObject(broken.toUri().toString());
        assertTrue(jnlpObject.downloadAndParse(1));
        assertTrue(jnlpObject.getResources().isEmpty());
    }
}
