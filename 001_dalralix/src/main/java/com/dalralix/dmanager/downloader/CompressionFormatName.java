package com.dalralix.dmanager.downloader;

/**
 * The compression formats a downloader can accept, by their accept-encoding names.
 */
public enum CompressionFormatName {
    IDENTITY("identity");

    private final String compressionName;

    CompressionFormatName(String compressionName) {
        this.compressionName = compressionName;
    }

    public String getCompressionName() {
        return compressionName;
    }
}
