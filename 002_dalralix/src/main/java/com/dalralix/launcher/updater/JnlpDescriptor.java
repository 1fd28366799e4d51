/*
 * Downloads a JNLP document once, keeps its raw bytes, and parses it with SAX, collecting the jnlp
 * element's codebase and version, jar references, properties and nested extensions. Parsing
 * happens in the constructor, so every getter sees a fully parsed descriptor. The version,
 * codebase and jar getters fold in the descriptors of the nested extensions, letting a tree of
 * descriptors read as one. writeTo saves the bytes exactly as downloaded.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.ReleaseChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class JnlpDescriptor {
	
	private final ReleaseChannel module;
	private final Map<String, String> properties = new HashMap<>();
	private final List<JarReference> jars = new ArrayList<>();
	private final List<JnlpExtension> extensions = new ArrayList<>();
	private byte[] bytes;

	private String version;

	private String codebase;

	/**
	 * The resolver is asked for an empty base path and a null relative path, so the URL comes from
	 * how the resolver treats those values.
	 */
	public JnlpDescriptor(ReleaseChannel module, UrlResolver urlResolver) throws Exception {
		this.module = module;
		HttpRequestBuilder builder = new HttpRequestBuilder(urlResolver, "");
		try (HttpResponse response = builder.open(null)) {
			parse(response.getStream());
		}
	}
	
	/**
	 * Extensions are checked in document order, and the first one reporting a non-null version
	 * wins, searching recursively through their own extensions; this document's version is the
	 * fallback and may be null.
	 */
	public final String getVersion() {
		for(JnlpExtension extension : extensions) {
			JnlpDescriptor descriptor = extension.getDescriptor();
			String extensionVersion = descriptor.getVersion();
			
			if (extensionVersion != null) {
				return extensionVersion;
			}
		}
		return version;
	}
	
	public final String getCodebase() {
		for(JnlpExtension extension : extensions) {
			JnlpDescriptor descriptor = extension.getDescriptor();
			String extensionCodebase = descriptor.getCodebase();
			
			if (extensionCodebase != null) {
				return extensionCodebase;
			}
		}
		
		return codebase;
	}
	
	/**
	 * Returns a new list with this document's jars first, followed by each extension's jars in
	 * extension order, recursively; changing the list leaves the descriptor untouched.
	 */
	public final List<JarReference> getJars() {
		List<JarReference> result = new ArrayList<>(jars);
		for(JnlpExtension extension : extensions) {
			JnlpDescriptor descriptor = extension.getDescriptor();
			result.addAll(descriptor.getJars());
		}
		return result;
	}
	
	interface ElementHandler {
		void handle(Attributes attributes);
	}
	
	/**
	 * Dispatches each start tag by its qualified name to a registered handler; any other element
	 * is ignored.
	 */
	final class JnlpHandler extends DefaultHandler {

		private final Map<String, ElementHandler> handlers = new HashMap<>();
		
		private JnlpHandler() {
			this.handlers.put("jnlp", new ElementHandler() {
				@Override
				public final void handle(Attributes attributes) {
					// A later jnlp element overwrites both values, and a missing attribute sets
					// null.
					codebase = attributes.getValue("codebase");
					version = attributes.getValue("version");
				}
			});
			
			ElementHandler jarHandler = new ElementHandler() {
				@Override
				public final void handle(Attributes attributes) {
					JarReference reference = new JarReference(module, attributes);
					jars.add(reference);
				}
			};
			this.handlers.put("jar", jarHandler);
			
			this.handlers.put("application-desc", new ElementHandler() {

				@Override
				public final void handle(Attributes attributes) {
					attributes.getValue("main-class");
				}
			});
			
			this.handlers.put("extension", new ElementHandler() {

				@Override
				public final void handle(Attributes attributes) {
					try {
						JnlpExtension extension = new JnlpExtension(JnlpDescriptor.this, attributes);
						extensions.add(extension);
					} catch(Exception ex) {
						// Any failure building an extension becomes an IllegalArgumentException
						// that keeps only the cause's message, which stops the parse.
						throw new IllegalArgumentException(String.format("Detected invalid JNLP extension descriptor of the module %s. Reason: %s", module, ex.getMessage()));
					}
				}
			});
			
			this.handlers.put("property", new ElementHandler() {
				
				@Override
				public final void handle(Attributes attributes) {
					String key = attributes.getValue("name");
					String val = attributes.getValue("value");
					// Repeated property names keep the last value.
					properties.put(key, val);
				}
			});
		}
		
		@Override
		public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			ElementHandler handler = handlers.get(qName);
			if (handler != null) {
				handler.handle(attributes);
			}
		}
	}
	
	public final ReleaseChannel getModule() {
		return module;
	}
	
	public final void writeTo(Path file) throws IOException {
		Files.write(file, bytes);
	}
	
	private void parse(InputStream inStream) throws Exception {
		int byteRead;
		byte[] transBuffer = new byte[4096];
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The whole body is buffered first so that the same bytes can be parsed and later written
		// out by writeTo.
		while ((byteRead = inStream.read(transBuffer)) != -1) {
			outStream.write(transBuffer, 0, byteRead);
		}
	    bytes = outStream.toByteArray();
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// the descriptor is downloaded, so external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		reader.setContentHandler(new JnlpHandler());
		
		try(ByteArrayInputStream stream = new ByteArrayInputStream(bytes)) {
			reader.parse(new InputSource(stream));
		}
	}
}
