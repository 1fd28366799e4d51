/*
 * Builds a GET request for one path through a URLManager, with default no-cache and keep-alive
 * headers plus any the caller adds, and turns it into an HttpResponse. Headers must be set before
 * doRequest, which copies them onto each connection it opens.
 */
package com.dalralix.launcher.updater;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/** Http Request */
public class HttpRequest {

	private final String path;
	private final URLManager urlManager;
	/**
	 * Header name to value; a key set again replaces the earlier value.
	 */
	private final Map<String, String> properties = new HashMap<String, String>();

	public HttpRequest(URLManager urlManager, String path) {
		this.urlManager = urlManager;
		this.path = path;

		// The defaults are set first, so a caller can override any of them through
		// setRequestProperty with the same key.
		setRequestProperty("Cache-Control", "no-cache");
		setRequestProperty("Pragma", "no-cache");
		setRequestProperty("Keep-Alive", "timeout=100, max=3");
		setRequestProperty("Connection", "keep-alive");
	}

	public void setRequestProperty(String key, String value) {
		// A null key or value is dropped without error.
		if (key == null || value == null) {
			return;
		}
		properties.put(key, value);
	}

	/** Loads resource and provides response */
	public HttpResponse doRequest(String jnlpUrl) throws IOException {
		URLConnection urlc = urlManager.openConnection(path, jnlpUrl);

		// Only HTTP connections get a request method; other URL schemes receive the headers alone.
		if (urlc instanceof HttpURLConnection) {
			HttpURLConnection httpURLConnection = HttpURLConnection.class.cast(urlc);
			httpURLConnection.setRequestMethod("GET");
		}
		Iterator<Entry<String, String>> iterator = properties.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			urlc.setRequestProperty(entry.getKey(), entry.getValue());
		}

		int port = urlc.getURL().getPort();
		String host = urlc.getURL().getHost();
		// The port is left out when the URL has none (-1) or uses 80: host "a" with port 8080
		// gives "a:8080", with no port just "a".
		urlc.setRequestProperty("Host", port == -1 || port == 80 ? host : host + ":" + port);

		// The request is actually sent when HttpResponse reads the input stream in its
		// constructor.
		return new HttpResponse(urlc);
	}
}
