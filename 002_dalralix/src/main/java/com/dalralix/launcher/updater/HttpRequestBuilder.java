/*
 * Opens GET connections to URLs that a UrlResolver builds from a fixed base path plus a per-call
 * relative path. The constructor fills a header map with cache-disabling and keep-alive values.
 * open copies each of those headers onto every new connection, then wraps the connection in an
 * HttpResponse, which starts the request.
 */
package com.dalralix.launcher.updater;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequestBuilder {

	private final Map<String, String> headers = new HashMap<>();
	private final String path;

	private final UrlResolver urlResolver;

	public HttpRequestBuilder(UrlResolver urlResolver, String path) {
		this.urlResolver = urlResolver;
		this.path = path;
		this.putHeader("Cache-Control", "no-cache");
		this.putHeader("Pragma", "no-cache");
		this.putHeader("Keep-Alive", "timeout=100, max=3");
		this.putHeader("Connection", "keep-alive");
	}

	private void putHeader(String key, String val) {
		headers.put(key, val);
	}

	public final HttpResponse open(String relativePath) throws IOException {
		URL url = this.urlResolver.resolve(path, relativePath);
		URLConnection conn = url.openConnection();
		// Connection attempts give up after 30 seconds, and reads that stall for 120 seconds fail.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(120000);

		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) HttpURLConnection.class.cast(conn)).setRequestMethod("GET");
		}

		for(Map.Entry<String, String> entry : headers.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
		
		int port = conn.getURL().getPort();
		String host = conn.getURL().getHost();		
		// A port of -1 (none given) or 80 leaves the bare host, so a URL on port 8443 sends
		// host:8443.
		String hostHeader = port == -1 || port == 80 ? host : (host + ":" + port);
		
		conn.setRequestProperty("Host", hostHeader);
		return new HttpResponse(conn);
	}
}
