package com.dalralix.dmanager.validator;

import com.dalralix.dmanager.jnlp.IJNLPDocument;

import java.nio.file.Path;

/**
 * Checks a platform folder against the jars of its JNLP.
 */
public interface IPlatformValidator {

    /**
     * Offline, the folder must be a finished download (download.dat) holding every jar, and where
     * download.dat asks for it, with the recorded sizes and hashes. Online (right after a download),
     * the sizes are compared with the server's and the hashes are computed for download.dat.
     */
    PlatformValidationResultBean validateInstallation(IJNLPDocument jnlpDocument,
                                                      Path platformDirectory,
                                                      boolean compareFileSizeWithRemoteOne,
                                                      boolean md5Validation,
                                                      boolean validateOffline) throws Exception;
}
