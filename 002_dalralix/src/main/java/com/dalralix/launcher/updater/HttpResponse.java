/*
 * Wraps an opened URLConnection, capturing its content type, its Content-Encoding header and its
 * body stream at construction; close only closes that stream.
 */
package com.dalralix.launcher.updater;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public final class HttpResponse implements Closeable {

	private final String contentType;
	private final String contentEncoding;
	private final InputStream stream;
	
	public HttpResponse(URLConnection connection) throws IOException {
		contentType = connection.getContentType();
		contentEncoding = connection.getHeaderField("Content-Encoding");
		// Getting the input stream sends the request, so an HTTP failure surfaces as an
		// IOException from this constructor.
		stream = connection.getInputStream();
        connection.getContentLength();
	}
	
	public final String getContentType() {
		return contentType;
	}
	
	public final InputStream getStream() {
		return stream;
	}
	
	public final String getContentEncoding() {
		return contentEncoding;
	}
	
	@Override
	public final void close() throws IOException {
		stream.close();
	}
}
