/*
 * Loads a JNLP XML descriptor from a local file or over HTTP, keeps its raw bytes, and parses it
 * with SAX into a codebase, version, main class, properties, jar resources and nested extension
 * descriptors. Both constructors pass the stream to createDescriptor, whose handler fills the
 * fields as elements arrive, so the getters have their data once construction returns. The public
 * getters for version, codebase, properties and resources merge in the matching data of each
 * extension's descriptor, recursing through nested extensions. saveDescriptor writes back the
 * exact bytes read, and saveLibsUrl downloads each extension's document into a directory.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.EnvironmentModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class JNLPDescriptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(JNLPDescriptor.class);

    /**
     * Exact bytes of the descriptor as received; createDescriptor replaces them and saveDescriptor
     * writes them out unchanged.
     */
    private byte[] jnlpRawBytes;

    private final EnvironmentModule module;

    /**
     * Set from the root jnlp element's attributes; null when the attribute is absent.
     */
    private String codebase;
    private String version;
    private String mainClass;

    /**
     * Filled from property elements; a repeated name keeps the last value parsed.
     */
    private final Map<String, String> properties = new HashMap<>();
    private final List<ResourceDescriptor> resourceDescriptors = new ArrayList<>();
    private final List<ExtensionDescriptor> extensionDescriptors = new ArrayList<>();

    /**
     * Reads the whole file; this constructor closes the stream, and any parse or extension error
     * propagates as an exception.
     */
    public JNLPDescriptor(final EnvironmentModule module, final Path jnlpPath) throws Exception {
        this.module = module;
        this.jnlpRawBytes = new byte[(int) Files.size(jnlpPath)];
        try (final InputStream in = Files.newInputStream(jnlpPath)) {
            createDescriptor(in);
        }
    }

    public JNLPDescriptor(final EnvironmentModule module, final URLManager urlManager) throws Exception {
        this.module = module;

        // An empty path makes URLManager return its base URL as it stands, so the manager must
        // point at the descriptor itself.
        HttpRequest request = new HttpRequest(urlManager, "");

        try (HttpResponse response = request.doRequest(null)) {
            createDescriptor(response.getInputStream());
        }
    }
    
    public void saveLibsUrl(final Path pathToSaveLibsJnlp) {
        try {
            for (final ExtensionDescriptor extensionDescriptor : extensionDescriptors) {
                final URL extensionUrl = extensionDescriptor.getExtensionUrl();
                if (extensionUrl == null) {
                    return;
                }

                final String urlAsString = extensionUrl.toString();
                final int lastIndexOf = urlAsString.lastIndexOf("/");
                final String fileName = urlAsString.substring(lastIndexOf + 1, urlAsString.length());
                final Path libsJnlpPath = pathToSaveLibsJnlp.resolve(fileName);
                
                final URLManager urlManager = new URLManager(extensionUrl.toString());
                final HttpRequest request = new HttpRequest(urlManager, "");

                final byte[] buffer = new byte[4096];
                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                
                try (final HttpResponse response = request.doRequest(null)) {
                    InputStream in = response.getInputStream();
                    for (int j; (j = in.read(buffer)) != -1;) {
                        output.write(buffer, 0, j);
                    }
                }
                
                final byte[] bytes = output.toByteArray();
                Files.write(libsJnlpPath, bytes);
            }
        }  catch (Exception e) {
            LOGGER.error("Cannot save libs.jnlp. " + e.getMessage(), e);
        }
    }

    /**
     * The first extension, in document order, whose descriptor reports a non-null version wins;
     * this descriptor's own version is only a fallback. The lookup recurses, so a nested
     * extension's version beats its parent's.
     */
    public String getVersion() {
        for (final ExtensionDescriptor extensionDescriptor : extensionDescriptors) {
            final JNLPDescriptor jnlpDescriptor = extensionDescriptor.getDescriptor();
            final String extensionVersion = jnlpDescriptor.getVersion();
            if (extensionVersion != null) {
                return extensionVersion;
            }
        }
        
        return version;
    }

    /**
     * Same precedence as getVersion: an extension's codebase overrides this one's, which
     * getOwnCodebase bypasses.
     */
    public String getCodebase() {
        for (final ExtensionDescriptor extensionDescriptor : extensionDescriptors) {
            final JNLPDescriptor jnlpDescriptor = extensionDescriptor.getDescriptor();
            final String codebase = jnlpDescriptor.getCodebase();
            if (codebase != null) {
                return codebase;
            }
        }
        
        return codebase;
    }

    /** This descriptor's own codebase, whatever its extensions declare */
    String getOwnCodebase() {
        return codebase;
    }

    /**
     * Starts from this descriptor's properties and lays each extension's merged map over them, so
     * on a key clash the extension wins and a later extension beats an earlier one: own a=1 plus
     * extension a=2 yields a=2. Returns a new map on each call.
     */
    public Map<String, String> getProperties() {
        final Map<String, String> mergedProperties = new HashMap<>(properties);
        for (final ExtensionDescriptor extensionDescriptor : extensionDescriptors) {
            final JNLPDescriptor jnlpDescriptor = extensionDescriptor.getDescriptor();
            mergedProperties.putAll(jnlpDescriptor.getProperties());
        }
        
        return mergedProperties;
    }

    /**
     * Own resources come first, then each extension's in document order; duplicates are kept.
     */
    public List<ResourceDescriptor> getResourceDescriptors() {
        final List<ResourceDescriptor> mergedResourceDescriptors = new ArrayList<>(resourceDescriptors);
        for (final ExtensionDescriptor extensionDescriptor : extensionDescriptors) {
            final JNLPDescriptor jnlpDescriptor = extensionDescriptor.getDescriptor();
            final List<ResourceDescriptor> tempRDs = jnlpDescriptor.getResourceDescriptors();
            mergedResourceDescriptors.addAll(tempRDs);
        }
        return mergedResourceDescriptors;
    }

    public EnvironmentModule getModule() {
        return module;
    }

    public void saveDescriptor(Path path) throws IOException {
        Files.write(path, jnlpRawBytes);
    }

    /**
     * Buffers the whole stream before parsing so the raw bytes stay available to saveDescriptor;
     * the caller closes the stream.
     */
    private void createDescriptor(final InputStream in) throws Exception {
        final byte[] buffer = new byte[4096];
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int j; (j = in.read(buffer)) != -1;) {
            output.write(buffer, 0, j);
        }

        this.jnlpRawBytes = output.toByteArray();
        // External entities and DTDs are not resolved for downloaded descriptors
        final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // setFeature throws for a feature name the parser implementation does not recognize, which
        // aborts construction.
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
        final JnlpXmlFileHandler handler = new JnlpXmlFileHandler();
        xmlReader.setContentHandler(handler);

        try (ByteArrayInputStream bIn = new ByteArrayInputStream(jnlpRawBytes)) {
            xmlReader.parse(new InputSource(bIn));
        }
    }

    public String getMainClass() {
        return mainClass;
    }

    private interface DescriptorElementHandler {
        public void handle(final String elementName, final Attributes attributes);
    }

    /**
     * Maps element qualified names to handlers; elements with other names, and all text and end
     * events, are ignored.
     */
    private class JnlpXmlFileHandler extends DefaultHandler {
        private final Map<String, DescriptorElementHandler> handlers = new HashMap<>();

        private JnlpXmlFileHandler() {
            handlers.put("jnlp", new DescriptorElementHandler() {
                @Override
                public void handle(final String elementName, final Attributes attributes) {
                    codebase = attributes.getValue("codebase");
                    version = attributes.getValue("version");
                }
            });

            // Uses the codebase current when the jar element is parsed, so it depends on the jnlp
            // root having been handled first.
            final DescriptorElementHandler resourceHandler = new DescriptorElementHandler() {
                @Override
                public void handle(final String elementName, final Attributes attributes) {
                    final ResourceDescriptor descriptor = new ResourceDescriptor(module, codebase, attributes);
                    resourceDescriptors.add(descriptor);
                }
            };

            handlers.put("jar", resourceHandler);
            handlers.put("application-desc", new DescriptorElementHandler() {
                @Override
                public void handle(final String elementName, final Attributes attributes) {
                    mainClass = attributes.getValue("main-class");
                }
            });

            handlers.put("extension", new DescriptorElementHandler() {
                @Override
                public void handle(final String elementName, final Attributes attributes) {
                    try {
                        extensionDescriptors.add(new ExtensionDescriptor(JNLPDescriptor.this, attributes));
                    } catch (Exception e) {
                        // The wrapped exception escapes the SAX parse and the constructor, so one
                        // bad extension fails the whole descriptor.
                        throw new IllegalArgumentException(String.format(
                            "Detected invalid JNLP extension descriptor of the module %s. Reason: %s",
                            JNLPDescriptor.this.module,
                            e.getMessage()
                        ));
                    }
                }
            });

            handlers.put("property", new DescriptorElementHandler() {
                @Override
                public void handle(final String elementName, final Attributes attributes) {
                    properties.put(attributes.getValue("name"), attributes.getValue("value"));
                }
            });

        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Matches on qName, so a namespace-prefixed element name would not match any handler.
            final DescriptorElementHandler handler = handlers.get(qName);
            if (handler != null) {
                handler.handle(qName, attributes);
            }
        }
    }
}
