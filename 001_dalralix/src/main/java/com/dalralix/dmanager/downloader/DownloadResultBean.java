package com.dalralix.dmanager.downloader;

/**
 * What one download took: the time in milliseconds, the compression used and the size on disk.
 */
public class DownloadResultBean {

    private final long downloadTime;
    private final String compressionFormatName;
    private final long fileSize;

    public DownloadResultBean(long downloadTime, String compressionFormatName, long fileSize) {
        this.downloadTime = downloadTime;
        this.compressionFormatName = compressionFormatName;
        this.fileSize = fileSize;
    }

    public String getDownloadTimeAsString() {
        return downloadTime + "ms";
    }

    public String getCompressionFormatName() {
        return compressionFormatName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
