package com.dalralix.dmanager.util;

/**
 * The size check of one downloaded file against the size the server reports.
 */
public class FileSizeValidationResultBean {

    private final String localFileName;
    private final long remoteFileSize;

    public FileSizeValidationResultBean(String localFileName, long remoteFileSize) {
        this.localFileName = localFileName;
        this.remoteFileSize = remoteFileSize;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public long getRemoteFileSize() {
        return remoteFileSize;
    }
}
