package com.dalralix.launcher.updater;

import java.net.URI;
import java.net.URL;

import org.xml.sax.Attributes;

/** JNLP extension descriptor */
public class ExtensionDescriptor {

	/** JNLP descriptor resource */
	private JNLPDescriptor descriptor;

	/** Extension URL */
	private URL extensionUrl;

	/**
	 * Creates Extension descriptor
	 *
	 * @param jnlpDescriptor JNLP descriptor
	 * @param attributes extension attributes
	 */
	public ExtensionDescriptor(JNLPDescriptor jnlpDescriptor, Attributes attributes) throws Exception {
		// A relative href is resolved against the parent codebase. The extension descriptor keeps
		// the parent's module.
		URL extensionUrl = parseExtensionUrl(jnlpDescriptor.getOwnCodebase(), attributes.getValue("href"));
		this.extensionUrl = extensionUrl;
		URLManager extensionUrlManager = new URLManager(extensionUrl.toString());

		descriptor = new JNLPDescriptor(jnlpDescriptor.getModule(), extensionUrlManager);
	}

	/**
	 * Gets JNLP descriptor
	 *
	 * @return JNLP descriptor
	 */
	public JNLPDescriptor getDescriptor() {
		return descriptor;
	}

	/** Parses extension URL */
	private URL parseExtensionUrl(String parentDescriptorCodebase, String extensionHref) throws Exception{
		URI extensionUri = new URI(extensionHref);
		if(extensionUri.isAbsolute()) {
			return extensionUri.toURL();
		}
		String url = parentDescriptorCodebase;
		if (!parentDescriptorCodebase.endsWith("/") && !extensionHref.startsWith("/")) {
			url += "/";
		}
		url += extensionHref;

		return new URL(url);
	}

	/** Gets resolved extension URL */
	public URL getExtensionUrl() {
		return extensionUrl;
	}
}
