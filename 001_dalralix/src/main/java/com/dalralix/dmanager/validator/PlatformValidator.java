/*
 * Decides whether a platform folder holds a usable installation of the jars a JNLP lists. The
 * folder first needs the download.dat marker, and then each listed jar must exist as a regular
 * file. Offline, sizes and MD5 hashes are compared with the records loaded from download.dat, and
 * only when that file turns the check on. Online, each size is compared with the server's HEAD
 * content length, and the sizes and computed hashes are collected in the result. The first failure
 * returns an invalid result with a message.
 */
package com.dalralix.dmanager.validator;

import com.dalralix.dmanager.jnlp.IJNLPDocument;
import com.dalralix.dmanager.util.FileSizeValidationResultBean;
import com.dalralix.dmanager.util.MD5Checker;
import com.dalralix.dmanager.util.MD5ValidationResultBean;
import com.dalralix.dmanager.util.dat.LocalResourceBean;
import com.dalralix.dmanager.util.dat.LocalResourcesBean;
import com.dalralix.dmanager.util.dat.LocalResourcesPersistenceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Implementation of {@link IPlatformValidator}. download.dat in the platform folder marks a finished
 * download.
 */
public class PlatformValidator implements IPlatformValidator {

    private static final String DOWNLOAD_FINISH_MARKER_FILE_NAME = "download.dat";

    @Override
    public PlatformValidationResultBean validateInstallation(IJNLPDocument jnlpDocument,
                                                             Path platformDirectory,
                                                             boolean compareFileSizeWithRemoteOne,
                                                             boolean md5Validation,
                                                             boolean validateOffline) throws Exception {
        String platformEnvironment = jnlpDocument.getPlatformEnvironmentInUpperCase();
        Path pathOfDownloadFinishMarkerFile = platformDirectory.resolve(DOWNLOAD_FINISH_MARKER_FILE_NAME);
        if (!Files.exists(pathOfDownloadFinishMarkerFile)) {
            // A missing marker is a normal state and not an error, so errorMessage is false; every
            // later failure passes true. The %-8s pads the environment to eight characters so that
            // messages line up, e.g. "DEMO    The download...".
            return invalid(jnlpDocument, String.format("%-8s The download is not finished, %s does not exist",
                    platformEnvironment, pathOfDownloadFinishMarkerFile), false);
        }

        // Offline, sizes and hashes are checked against download.dat, and only when it asks for it
        LocalResourcesBean localResourcesBean = null;
        if (validateOffline) {
            // download.dat is read only when some check was requested; a plain offline presence
            // check never parses it.
            if (compareFileSizeWithRemoteOne || md5Validation) {
                LocalResourcesBean loadedResourcesBean = LocalResourcesPersistenceUtil.load(pathOfDownloadFinishMarkerFile, platformEnvironment);
                if (loadedResourcesBean.isCheckSizeAndMd5()) {
                    localResourcesBean = loadedResourcesBean;
                }
            }
            // With no usable records, both checks are switched off, so the offline validation then
            // needs only the marker and the jars' presence.
            if (localResourcesBean == null) {
                compareFileSizeWithRemoteOne = false;
                md5Validation = false;
            }
        }

        // Starts as valid; a failure below returns a new invalid result instead of changing this
        // one, so the per-file lists are lost on failure.
        PlatformValidationResultBean resultBean = new PlatformValidationResultBean(jnlpDocument, true);

        // Keys are file names resolved against the platform folder, and values are their download
        // URLs, used only online.
        for (Map.Entry<String, String> entry : jnlpDocument.getUrlsOfJars().entrySet()) {
            String fileName = entry.getKey();
            Path pathOfFile = platformDirectory.resolve(fileName);
            if (!Files.isRegularFile(pathOfFile)) {
                return invalid(jnlpDocument, String.format("%-8s The file does not exist: %s", platformEnvironment, pathOfFile), true);
            }
            long localFileSize = Files.size(pathOfFile);
            // The hash is computed only when requested, so md5LocalHash is non-null in each branch
            // below that reads it.
            String md5LocalHash = md5Validation ? MD5Checker.generateMD5Hash(pathOfFile) : null;

            // Only an offline run with records from download.dat reaches this branch.
            if (localResourcesBean != null) {
                LocalResourceBean localResourceBean = localResourcesBean.getLocalResourceBean(fileName);
                // A jar that the JNLP lists but download.dat lacks fails the whole validation.
                if (localResourceBean == null) {
                    return invalid(jnlpDocument, String.format("%-8s The file is not recorded in %s: %s",
                            platformEnvironment, pathOfDownloadFinishMarkerFile, fileName), true);
                }
                // For example, a jar of 1048576 bytes that is recorded as 1048000 fails here.
                if (compareFileSizeWithRemoteOne && localFileSize != localResourceBean.getSize()) {
                    return invalid(jnlpDocument, String.format("%-8s The file size of %s is %d, expected %d",
                            platformEnvironment, pathOfFile, localFileSize, localResourceBean.getSize()), true);
                }
                if (md5Validation && !md5LocalHash.equals(localResourceBean.getMd5Hash())) {
                    return invalid(jnlpDocument, String.format("%-8s The MD5 hash of %s is %s, expected %s",
                            platformEnvironment, pathOfFile, md5LocalHash, localResourceBean.getMd5Hash()), true);
                }
            } else if (!validateOffline) {
                if (compareFileSizeWithRemoteOne) {
                    // This makes one request per jar, and a network error propagates as an
                    // exception rather than an invalid result. If the server reports no length, -1
                    // never equals a file size, so the jar fails.
                    long remoteFileSize = getRemoteFileSize(entry.getValue());
                    if (localFileSize != remoteFileSize) {
                        return invalid(jnlpDocument, String.format("%-8s The file size of %s is %d, the remote size is %d",
                                platformEnvironment, pathOfFile, localFileSize, remoteFileSize), true);
                    }
                    // The size is added only after it matched, so the list holds checked sizes
                    // only.
                    resultBean.getFileSizeValidationResultBeans().add(new FileSizeValidationResultBean(pathOfFile.toString(), remoteFileSize));
                }
                if (md5Validation) {
                    // Online, the hash is not compared; it is only collected for the caller.
                    resultBean.getMd5ValidationResultBeans().add(new MD5ValidationResultBean(pathOfFile.toString(), md5LocalHash));
                }
            }
        }
        return resultBean;
    }

    private static PlatformValidationResultBean invalid(IJNLPDocument jnlpDocument, String message, boolean errorMessage) {
        return new PlatformValidationResultBean(jnlpDocument, false, message, errorMessage);
    }

    /**
     * The content length the server reports (a HEAD request over http).
     */
    private static long getRemoteFileSize(String urlAsString) throws Exception {
        URLConnection connection = new URL(urlAsString).openConnection();
        // Caching is off so that the length comes from the server and not from a cached copy.
        connection.setUseCaches(false);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            // HEAD returns only the headers, so no jar body is downloaded just to learn its
            // length.
            httpConnection.setRequestMethod("HEAD");
            try {
                return httpConnection.getContentLengthLong();
            } finally {
                // Disconnecting in finally frees the connection even when reading the length
                // throws.
                httpConnection.disconnect();
            }
        }
        // Other protocols open a stream to read the length; it is closed here
        try (InputStream inputStream = connection.getInputStream()) {
            return connection.getContentLengthLong();
        }
    }
}
