/*
 * Fetches a URL over URLConnection, either into a local file or fully into memory. The file path
 * can also inflate a gzip Content-Encoding. Both paths first apply the no-cache and Host headers
 * and the 30-second timeouts. The file path also sends the configured encodings in
 * accept-encoding, and it must set every request property before the first header read, because
 * that read opens the connection. Any IOException while streaming goes to processIOException,
 * which always throws, so a method that returns has read the whole body.
 */
package com.dalralix.dmanager.downloader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link IDownloader}.
 * Used gzip-compression and buffered streams.
 */
public class Downloader implements IDownloader {

    private static final Logger LOGGER = LoggerFactory.getLogger(Downloader.class);

    /**
     * Encodings sent in accept-encoding, in list order; the constructor rejects a null or empty
     * list, so the header always names at least one encoding.
     */
    private List<CompressionFormatName> supportedCompressionFormats;

    public Downloader(List<CompressionFormatName> supportedCompressionFormats) {
        if (supportedCompressionFormats == null || supportedCompressionFormats.size() == 0) {
            throw new IllegalArgumentException("The compression format name (accept-encoding) is not set");
        }

        this.supportedCompressionFormats = supportedCompressionFormats;
    }

    /**
     * Download data using HttpURLConnection.
     */
    @Override
    public DownloadResultBean downloadResource(String urlAsString, Path pathToSaveLocally) throws Exception {

        boolean pack200 = false;
        boolean gzip = false;
        long startTime = System.currentTimeMillis();

        URL url = new URL(urlAsString);
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        setHeaders(connection);
        setTimeouts(connection);
        setAcceptEncoding(connection);

        // Reading a response header sends the request, so setHeaders, setTimeouts and
        // setAcceptEncoding must all run before this line.
        String encoding = connection.getHeaderField("Content-Encoding");

        if (encoding != null) {
            encoding = encoding.trim();
            encoding = encoding.toLowerCase(Locale.ENGLISH);
        }

        // A URL ending in .pack.gz counts as Pack200 even without a Content-Encoding header. A
        // missing header or identity falls through to the uncompressed branch, and any other value
        // disconnects and fails before a file is created.
        if (urlAsString.endsWith(".pack.gz") || "pack200-gzip".equals(encoding)) {
            pack200 = true;
        } else if ("gzip".equals(encoding)) {
            gzip = true;
        } else if (!"identity".equals(encoding)) {
            if (encoding != null) {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                throw new RuntimeException("Not supported compression format: " + encoding);
            }
        }

        // Pack200 is detected only to be refused: the connection is closed and nothing is written.
        if (pack200) {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            throw new RuntimeException("The Pack200 support is deprecated in Java 11, and is planned for removal in a future release");
        }

        String compressionFormatName;

        if (gzip) {
            compressionFormatName = "GZIP";

            // The gzip stream inflates the raw body as it is read, so the file holds the decoded
            // bytes; try-with-resources closes, and so flushes, the buffered output before the
            // file length is read below.
            try (
                FileOutputStream fileOutputStream = new FileOutputStream(pathToSaveLocally.toString());
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024*40);
                InputStream inputStream = connection.getInputStream();
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream, 1024*320); // --> default java buffer is 512 only
            ){
   
                int length = 0;
                byte[] readBuffer = new byte[1024*320];

                while ((length = gzipInputStream.read(readBuffer)) != -1) {
                    bufferedOutputStream.write(readBuffer, 0, length);
                }
            } catch(IOException ex) {
                // processIOException always throws, so no result is returned after a failed
                // transfer.
                processIOException(connection, ex);
            }
        } else {
            compressionFormatName = "No compression";

            try (
                FileOutputStream fileOutputStream = new FileOutputStream(pathToSaveLocally.toString());
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024*320);
                InputStream inputStream = connection.getInputStream()
            ) {

                int length = -1;
                byte[] readBuffer = new byte[1024*320];

                while ((length = inputStream.read(readBuffer)) != -1) {
                    bufferedOutputStream.write(readBuffer, 0, length);
                }
            } catch(IOException ex) {
                processIOException(connection, ex);
            }           
        }

        // Measured on the saved file after the streams have closed, so for gzip this is the
        // decoded size, not the number of bytes received.
        File file = new File(pathToSaveLocally.toString());
        long fileSize = file.length();

        // Tracking the time spent in download process
        long endTime = System.currentTimeMillis();
        // startTime is taken before the URL is opened, so the elapsed time covers connecting, the
        // header exchange and the whole transfer.
        long downloadTime = endTime - startTime;
        DownloadResultBean downloadResultBean = new DownloadResultBean(downloadTime, compressionFormatName, fileSize);

        return downloadResultBean;
    }

    /**
     * Reads the whole response body into memory. No accept-encoding is set here and nothing is
     * inflated, so the bytes are kept as the server sent them. A normal return always carries a
     * non-null stream, because any IOException ends in a throw.
     */
    @Override
    public ByteArrayInputStream getResourceAsByteArrayInputStream(String urlAsString) throws Exception {

        ByteArrayInputStream bais = null;

        URL url = new URL(urlAsString);
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        setHeaders(connection);
        setTimeouts(connection);

        int length = 0;
        byte[] buffer = new byte[4096];

        try (InputStream is = connection.getInputStream();) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);

            while (( length = is.read(buffer)) != -1 ) {
                baos.write(buffer, 0, length);
            }

            bais = new ByteArrayInputStream(baos.toByteArray());
        } catch(IOException ex) {
            processIOException(connection, ex);
        }     

        return bais;
    }

    /**
     * Builds an exception carrying the HTTP status and the server's error body, but that
     * IOException is thrown inside the try and so also lands in the catch. The caller therefore
     * always receives the original ex, with the detailed exception attached as suppressed. For a
     * connection that is not an HttpURLConnection, the ClassCastException from the cast is
     * attached instead.
     */
    private void processIOException(URLConnection connection, IOException ex) throws Exception {

        int length = 0;
        byte[] buffer = new byte[4096];

        // If the connection failed, the server may not have returned error page.
        // Here we try to get the error page and make it available
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);

        try (InputStream errorStream = ((HttpURLConnection) connection).getErrorStream();) {
            int responseCode = ((HttpURLConnection) connection).getResponseCode();
            if (errorStream != null) {
                while ((length = errorStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }                            
            }

            String errorMessage = "HTTP response code:" + responseCode + ", error message:" + baos.toString();
            throw new IOException(errorMessage, ex);
        } catch (Exception e) {
            ex.addSuppressed(e);
            throw ex;
        }
    }

    /**
     * The 30000 ms limit applies to establishing the connection and to each wait for data, not to
     * the whole download.
     */
    private void setTimeouts(URLConnection connection) {

        int timeoutMillis = 30000;
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis); // timeout between packets
    }

    private void setHeaders(URLConnection connection) {

        int port = connection.getURL().getPort();
        String host = connection.getURL().getHost();
        String hostHeader = (port == -1 || port == 80) ? host : (host + ":" + port);

        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("Host", hostHeader);
    }

    /**
     * Joins the names with commas and no spaces, in list order: names a, b and c give a,b,c, and a
     * single name gets no comma.
     */
    private void setAcceptEncoding(URLConnection connection) {

        StringBuilder buf = new StringBuilder(128);
        int size = supportedCompressionFormats.size();

        for ( int i = 0; i < size; i++) {
            CompressionFormatName compressionFormatName = supportedCompressionFormats.get(i);
            String compressionFormatNameAsString = compressionFormatName.getCompressionName();

            buf.append(compressionFormatNameAsString);

            if (size > 1) { // A single compression format needs no separator
                if (i < size-1) { // Not the last iteration
                    buf.append(",");
                }
            }
        }

        String names = buf.toString();
        connection.setRequestProperty("accept-encoding", names);
    }
}
