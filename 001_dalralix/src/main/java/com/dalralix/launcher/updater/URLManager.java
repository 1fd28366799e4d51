/*
 * Builds resource URLs from a base URL string and opens connections to them with timeouts. A base
 * of "." means resources sit next to a local JNLP file, whose URI is passed as jnlpUrl.
 */
package com.dalralix.launcher.updater;

import com.dalralix.login.utils.ObjectUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLManager {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(URLManager.class);

    private static final String SLASH = "/";
    private String url;

    public URLManager(String url) {
        this.url = url;
    }

    public URL getURL(String path, String jnlpUrl) throws MalformedURLException {
        String instrumentPath = null;
        if (!url.equals(".")) {
            if (!ObjectUtils.isNullOrEmpty(path)) {
                if (!url.endsWith(SLASH) && !path.startsWith(SLASH)) {
                    url += SLASH;
                } else if (url.endsWith(SLASH) && path.startsWith(SLASH)) {
                    url = StringUtils.chop(url);
                }
            }
            instrumentPath = url + path;
        } else {
            // Relative to the directory of the local JNLP file
            instrumentPath = path;
            try {
                Path localJnlpPath = Paths.get(URI.create(jnlpUrl));
                localJnlpPath = localJnlpPath.resolveSibling(instrumentPath);
                instrumentPath = "file:///" + localJnlpPath.toString();
            } catch (Throwable e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        return new URL(instrumentPath);
    }

    public URLConnection openConnection(String path, String jnlpUrl) throws IOException {
        URL url = getURL(path, jnlpUrl);
        URLConnection urlConnection = url.openConnection();
        // 30000 ms, i.e. 30 seconds, for connecting and for each read.
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);
        return urlConnection;
    }
}
