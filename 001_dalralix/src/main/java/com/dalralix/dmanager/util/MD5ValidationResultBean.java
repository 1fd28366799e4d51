package com.dalralix.dmanager.util;

/**
 * The MD5 hash of one downloaded file, as computed from the file on disk.
 */
public class MD5ValidationResultBean {

    private final String localFileName;
    private final String md5LocalHash;

    public MD5ValidationResultBean(String localFileName, String md5LocalHash) {
        this.localFileName = localFileName;
        this.md5LocalHash = md5LocalHash;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public String getMd5LocalHash() {
        return md5LocalHash;
    }
}
