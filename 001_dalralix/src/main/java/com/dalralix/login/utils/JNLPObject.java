package com.dalralix.login.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A platform JNLP file read from an http(s) or file URL: the name/value pairs of the
 * {@code <property>} elements of its {@code <resources>} and the main class of its
 * {@code <application-desc>}.
 */
public class JNLPObject {

    private static final Logger LOGGER = LoggerFactory.getLogger(JNLPObject.class);

    private static final int TIMEOUT_MILLIS = 30000;

    private final String jnlpUrl;
    private final Map<String, String> resources = new LinkedHashMap<String, String>();
    private String mainClass;

    public JNLPObject(String jnlpUrl) {
        this.jnlpUrl = jnlpUrl;
    }

    /**
     * Downloads and parses the JNLP, trying up to the given number of times (at least once).
     *
     * @return true if it failed, false once it is read
     */
    public boolean downloadAndParse(int retries) {
        int attempts = Math.max(1, retries);
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try {
                parse(download());
                return false;
            } catch (Exception e) {
                LOGGER.error("Cannot read the JNLP " + jnlpUrl + " (attempt " + attempt + " of " + attempts + "): " + e.getMessage());
                LOGGER.debug(e.getMessage(), e);
            }
        }
        return true;
    }

    private byte[] download() throws Exception {
        URLConnection connection = new URL(jnlpUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private void parse(byte[] content) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Parse errors are thrown, not also printed to the console.
        builder.setErrorHandler(new DefaultHandler());
        Document document = builder.parse(new ByteArrayInputStream(content));

        Map<String, String> properties = new LinkedHashMap<String, String>();
        NodeList resourcesElements = document.getElementsByTagName("resources");
        for (int i = 0; i < resourcesElements.getLength(); i++) {
            NodeList propertyElements = ((Element) resourcesElements.item(i)).getElementsByTagName("property");
            for (int j = 0; j < propertyElements.getLength(); j++) {
                Element property = (Element) propertyElements.item(j);
                String name = property.getAttribute("name");
                if (!name.isEmpty()) {
                    properties.put(name, property.getAttribute("value"));
                }
            }
        }

        String applicationMainClass = null;
        NodeList applicationElements = document.getElementsByTagName("application-desc");
        if (applicationElements.getLength() > 0) {
            applicationMainClass = ((Element) applicationElements.item(0)).getAttribute("main-class");
        }

        resources.clear();
        resources.putAll(properties);
        mainClass = applicationMainClass;
    }

    /**
     * @return the JNLP properties by name; empty before a successful download
     */
    public Map<String, String> getResources() {
        return Collections.unmodifiableMap(resources);
    }

    /**
     * @return the value of the named JNLP property, or null if the JNLP has none
     */
    public String getResource(String name) {
        return resources.get(name);
    }

    /**
     * @return the main class of the application, or null (or empty) if the JNLP names none
     */
    public String getMainClass() {
        return mainClass;
    }

    /**
     * Copies the named JNLP property into the system properties. A property the JNLP lacks leaves
     * the system property as it is.
     */
    public void setSystemProperty(String name) {
        String value = resources.get(name);
        if (value != null) {
            System.setProperty(name, value);
        }
    }
}
