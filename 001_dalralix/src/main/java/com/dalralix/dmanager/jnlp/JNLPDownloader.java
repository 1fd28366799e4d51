/*
 * Downloads JNLP descriptors through the injected IDownloader, parses them with SAX into an
 * XMLNode tree, and copies versions, flags and jar URLs into a JNLPDocument. loadMainJnlp reads
 * the main descriptor. A snapshot build lists its own jars there, while any other build stores the
 * URL of the AppFramework extension, which loadLibsJnlp later reads back from the document to
 * collect the library jars. Both loads fetch through downloadAndParse with up to three attempts.
 * fillWithUrlsOfJars turns codebase-relative href values into a map keyed by file name.
 */
package com.dalralix.dmanager.jnlp;

import com.dalralix.dmanager.downloader.IDownloader;
import com.dalralix.dmanager.util.JForexStandAloneException;
import com.dalralix.dmanager.util.xml.XMLNode;
import com.dalralix.dmanager.util.xml.XMLNodesHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JNLPDownloader {

    private final static Logger LOGGER = LoggerFactory.getLogger(JNLPDownloader.class);

    private final IDownloader downloader;

    /**
     * When true, loadLibsJnlp skips the jnlp.packEnabled property and packing stays off.
     */
    private final boolean ignorePackEnabled;

    public JNLPDownloader(IDownloader downloader, boolean ignorePackEnabled) {
        this.downloader = downloader;
        this.ignorePackEnabled = ignorePackEnabled;
    }

    public void loadLibsJnlp(JNLPDocument jnlpDocument) throws Exception {
        Map<String /* file name */, String /* url */> urlsOfJars = new HashMap<String, String>();

        String libsJnlpUrl = jnlpDocument.getLibsJnlpUrl();
        // A failure on the third attempt propagates as a JForexStandAloneException.
        final XMLNode rootNodeOfLibsJnlp = this.downloadAndParse(libsJnlpUrl, 3);

        String codebaseValue = rootNodeOfLibsJnlp.getAttributeValue("codebase");
        // The codebase attribute must be present; the trailing slash lets each href be appended
        // directly.
        codebaseValue = this.addForwardSlash(codebaseValue);

        String platformLibsVersion = rootNodeOfLibsJnlp.getAttributeValue("version");
        XMLNode resourcesNodeOfLibsJnlp = rootNodeOfLibsJnlp.getNode("resources");

        boolean packEnabled = false;

        if ( !this.ignorePackEnabled ) {
            // get pack enabled value if exists, otherwise the platform will use the default one.
            String packEnabledAsString = resourcesNodeOfLibsJnlp.getAttributeValue("property", "name", "jnlp.packEnabled", "value");

            if (packEnabledAsString != null) {
                packEnabledAsString = packEnabledAsString.trim();
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // such as "yes", leaves packing off.
                packEnabled = Boolean.valueOf(packEnabledAsString);
            }
        }

        List<XMLNode> jarsUrls = resourcesNodeOfLibsJnlp.getNodes("jar");

        this.fillWithUrlsOfJars(jarsUrls, urlsOfJars, codebaseValue, packEnabled);

        jnlpDocument.setPlatformLibsVersion(platformLibsVersion);
        jnlpDocument.setUrlsOfJar(urlsOfJars);
        jnlpDocument.setLibsJnlpUrl(libsJnlpUrl);
        jnlpDocument.setPackEnabled(packEnabled);
    }

    public void loadMainJnlp(JNLPDocument jnlpDocument) throws Exception {

        // The flag starts false and is set only where a snapshot marker is found below.
        jnlpDocument.setSnapshot(false);
        String platformVersion = null;
        Map<String /* file name */, String /* url */> urlsOfJars = new HashMap<String, String>();

        String mainJnlpUrl = jnlpDocument.getMainJnlpUrl();
        final XMLNode rootNodeOfMainJnlp = this.downloadAndParse(mainJnlpUrl, 3);

        String codebaseValue = rootNodeOfMainJnlp.getAttributeValue("codebase");
        codebaseValue = this.addForwardSlash(codebaseValue);

        platformVersion = rootNodeOfMainJnlp.getAttributeValue("version");

        if ( platformVersion != null ) {
            platformVersion = platformVersion.trim();

            // Any version containing snapshot in any letter case, such as 1.2-SNAPSHOT, is
            // replaced by 99.99.99.
            if ( platformVersion.toLowerCase(Locale.ENGLISH).contains("snapshot")) {
                jnlpDocument.setSnapshot(true);
                platformVersion = "99.99.99"; //every snapshot version is more then any side version
            }
        } else {
            // no 'version' attribute, detect snapshot by the codebase
            if ( codebaseValue.toLowerCase(Locale.ENGLISH).contains("snapshot")) {
                jnlpDocument.setSnapshot(true);
                platformVersion = "99.99.99"; //every snapshot version is more then any side version
            }
        }

        XMLNode resourcesNode = rootNodeOfMainJnlp.getNode("resources");
        String platformEnvironment = resourcesNode.getAttributeValue("property", "name", "jnlp.client.mode", "value");

        String compareFileSizeWithRemoteOne = resourcesNode
            .getAttributeValue("property", "name", "jnlp.compareFileSizeWithRemoteOne", "value");

        // Missing flags default to the string "true"; platformEnvironment and
        // platformUpdateOnStartup have no default and may stay null.
        if ( compareFileSizeWithRemoteOne == null ) {
            compareFileSizeWithRemoteOne = Boolean.TRUE.toString();
        }

        String md5Validation = resourcesNode.getAttributeValue("property", "name", "jnlp.md5Validation", "value");

        if ( md5Validation == null ) {
            md5Validation = Boolean.TRUE.toString();
        }

        String platformUpdateOnStartup = resourcesNode.getAttributeValue("property", "name", "jnlp.platformUpdateOnStartup", "value");

        if ( jnlpDocument.isSnapshot() ) {
            /**
             *  part code from main.jnlp (every snapshot version has own main.jnlp and own libs)
             */

            List<XMLNode> jarNodes = resourcesNode.getNodes("jar");
            // Snapshot jars never get the .pack.gz suffix.
            this.fillWithUrlsOfJars(jarNodes, urlsOfJars, codebaseValue, false);
            jnlpDocument.setUrlsOfJar(urlsOfJars);
        } else {
            // integral version
            platformVersion = resourcesNode.getAttributeValue("property", "name", "jnlp.client.version", "value");

            // loadLibsJnlp later fetches this href, taken from the extension named AppFramework.
            String libsJnlpUrl = resourcesNode.getAttributeValue("extension", "name", "AppFramework", "href");
            jnlpDocument.setLibsJnlpUrl(libsJnlpUrl);
        }

        jnlpDocument.setPlatformVersion(platformVersion);
        jnlpDocument.setPlatformEnvironment(platformEnvironment);
        jnlpDocument.setCompareFileSizeWithRemoteOne(compareFileSizeWithRemoteOne);
        jnlpDocument.setPlatformUpdateOnStartup(platformUpdateOnStartup);
        jnlpDocument.setMD5Validation(md5Validation);
    }

    /**
     * Trimming comes first, so a value ending in a slash followed by spaces does not get a second
     * slash; a null argument is not allowed.
     */
    private String addForwardSlash(String url) {
        url = url.trim();

        if ( !url.endsWith("/")) {
            url = url + "/";
        }

        return url;
    }

    private void fillWithUrlsOfJars(List<XMLNode> jarNodes, Map<String, String> urlsOfJars, String codebaseValue, boolean packEnabled) {

        for (XMLNode xmlNode : jarNodes) {
            String hrefValue = xmlNode.getAttributeValue("href");
            hrefValue = hrefValue.trim();

            if ( hrefValue.startsWith("/")) {
                hrefValue = hrefValue.substring(1, hrefValue.length());
            }

            String resourceUrl = codebaseValue + hrefValue;

            int lastIndexOf = resourceUrl.lastIndexOf("/");
            String fileName = resourceUrl.substring(lastIndexOf + 1);

            if ( packEnabled ) {
                resourceUrl = resourceUrl + ".pack.gz";
            }

            urlsOfJars.put(fileName, resourceUrl);
        }
    }

    /**
     * With a single attempt, a failure throws at once with no pause.
     */
    public XMLNode downloadAndParse(String jnlpUrl) throws Exception {
        return this.downloadAndParse(jnlpUrl, 1);
    }

    /**
     * Calls getRootNode until it returns a root or the attempts run out, pausing 333 ms between
     * tries. getRootNode returns null on a failure before the last attempt and throws on the last
     * one. With maxAttemptCount 3 the sequence is fail, wait, fail, wait, fail and throw. The
     * result is null only when maxAttemptCount is zero or less, or when the handler yields no root
     * without an exception.
     */
    public XMLNode downloadAndParse(String jnlpUrl, int maxAttemptCount) throws Exception {
        XMLNode xmlNode = null;
        int attemptIndex = 0;

        while (attemptIndex < maxAttemptCount && ((xmlNode = this.getRootNode(jnlpUrl, maxAttemptCount, attemptIndex)) == null)) {
            attemptIndex++;

            if ( xmlNode == null ) {
                if ( attemptIndex < maxAttemptCount ) {
                    try {
                        // An interrupted pause is only logged, and the next attempt starts at
                        // once.
                        Thread.sleep(333);
                    } catch (Exception e) {
                        JForexStandAloneException standAloneException = new JForexStandAloneException(e.getMessage(), e);
                        LOGGER.error(standAloneException.getMessage(), standAloneException);
                    }
                }
            }
        }

        return xmlNode;
    }

    /**
     * Fetches and parses one descriptor. A failure while attemptIndex is below maxAttemptCount - 1
     * is logged and returns null so the caller retries. A failure on the last attempt is rethrown,
     * wrapped with the URL in its message.
     */
    private XMLNode getRootNode(String jnlpUrl, int maxAttemptCount, int attemptIndex) throws Exception {

        XMLNode rootNode = null;

        try {
            ByteArrayInputStream inputStream = this.downloader.getResourceAsByteArrayInputStream(jnlpUrl);

            final SAXParserFactory parserFactor = SAXParserFactory.newInstance();
            // the document comes from the network, do not resolve external entities
            parserFactor.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactor.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactor.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final SAXParser parser = parserFactor.newSAXParser();

            XMLNodesHandler handler = new XMLNodesHandler();
            parser.parse(inputStream, handler);

            rootNode = handler.getRootNode();
        } catch (Exception e) {
            String message = "Cannot parse " + jnlpUrl + ", " + e.getMessage();
            JForexStandAloneException standAloneException;

            if (attemptIndex >= maxAttemptCount - 1) {
                standAloneException = new JForexStandAloneException(message, e);
                throw standAloneException;
            }

            else {
                // Already a JForexStandAloneException, log it as is.
                if (e instanceof JForexStandAloneException) {
                    LOGGER.error(message, e);
                }

                // Other exceptions are wrapped before logging.
                else {

                    standAloneException = new JForexStandAloneException(message, e);
                    LOGGER.error(message, standAloneException);
                }
            }
        }

        return rootNode;
    }

    /**
     * Fetches the URL directly rather than through the IDownloader. It sets no extra headers, uses
     * 5000 ms timeouts, and returns the raw bytes unparsed. Failures to open or read propagate,
     * while an error when closing the stream is only logged.
     */
    public ByteArrayOutputStream load_1(final String jnlpUrl) throws Exception {
        InputStream is = null;

        try {
            URL url = new URL(jnlpUrl);
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);

            connection.setConnectTimeout( 5000 );
            connection.setReadTimeout( 5000 );

            is = connection.getInputStream();

            byte[] byteChunk = new byte[4096];
            int n;

            ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
            // read returns 0 only for an empty buffer, so with a 4096-byte chunk the loop ends at
            // end of stream.
            while ((n = is.read(byteChunk)) > 0) {
                baos.write(byteChunk, 0, n);
            }

            return baos;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    JForexStandAloneException standAloneException = new JForexStandAloneException(e2.getMessage(), e2);
                    LOGGER.error(standAloneException.getMessage(), standAloneException);
                }
            }
        }
    }
}
