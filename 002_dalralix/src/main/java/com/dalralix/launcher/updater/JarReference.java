/*
 * Describes one jar named by a JNLP jar element: the href as given, the file name after its last
 * slash, and a version cut from that name.
 */
package com.dalralix.launcher.updater;

import com.dalralix.launcher.ReleaseChannel;

import java.util.Locale;

import org.xml.sax.Attributes;

public final class JarReference {
	
	private final ReleaseChannel module;
	private final String href;
	private final String fileName;
	private final String version;

	JarReference(ReleaseChannel module, Attributes attributes) {
		super();
		this.module = module;
		this.href = attributes.getValue("href");
		int fileSeparatorIndex = this.href.lastIndexOf('/');
		this.fileName = fileSeparatorIndex < 0 ? this.href : this.href.substring(fileSeparatorIndex + 1);
		String[] parts = this.fileName.split("-");
		String version = null;
		int closingBracketIndex;
		// The version is the text after the last hyphen up to .jar, so client-1.2.3.jar gives
		// 1.2.3; if .jar is absent or starts that part, the whole part is kept.
		if (parts.length > 0 && (closingBracketIndex = (version = parts[parts.length - 1]).indexOf(".jar".toLowerCase(Locale.ROOT))) > 0) {
			version = version.substring(0, closingBracketIndex);
		}
		this.version = version;
	}

	public final ReleaseChannel getModule() {
		return module;
	}
	
	public final String getHref() {
		return href;
	}
	
	public final String getFileName() {
		return fileName;
	}
	
	@Override
	public final String toString() {
		return "module=" + module + ",path=" + href + ",name=" + fileName + ", version=" + version;
	}
	
}
