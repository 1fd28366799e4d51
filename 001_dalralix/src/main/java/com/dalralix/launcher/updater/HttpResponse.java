/*
 * Captures a connection's content type, content encoding, length and body stream when it is built,
 * and closes that stream on close(). Building it sends the request, so connection failures surface
 * as IOException from the constructor.
 */
package com.dalralix.launcher.updater;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** Http Response */
public class HttpResponse implements Closeable {

	private final String mimeType;
	private final String encoding;
	private final InputStream inputStream;
	private final int length;

	public HttpResponse(URLConnection urlc) throws IOException {
		this.mimeType = urlc.getContentType();
		this.encoding = urlc.getHeaderField("Content-Encoding");
		// Calling getInputStream sends the request; for HTTP an error status throws IOException
		// here.
		this.inputStream = urlc.getInputStream();
		// Holds -1 when the length is unknown or does not fit in an int.
		this.length = urlc.getContentLength();
	}

	public String getContentType() {
		return mimeType;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getContentEncoding() {
		return encoding;
	}

	public int getContentLength() {
		return length;
	}

	@Override
	public void close() throws IOException {
		// Only the body stream is closed; the connection object itself is not kept.
		inputStream.close();
	}
}
