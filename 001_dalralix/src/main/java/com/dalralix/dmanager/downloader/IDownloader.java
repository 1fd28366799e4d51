package com.dalralix.dmanager.downloader;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;

/**
 * Downloads the platform's resources by URL (http, https or file).
 */
public interface IDownloader {

    /**
     * Saves the resource into the given file.
     */
    DownloadResultBean downloadResource(String urlAsString, Path pathToSaveLocally) throws Exception;

    /**
     * Reads the whole resource into memory.
     */
    ByteArrayInputStream getResourceAsByteArrayInputStream(String urlAsString) throws Exception;
}
