package com.dalralix.dmanager.util.dat;

/**
 * One downloaded file as download.dat records it: its name, size and MD5 hash.
 */
public class LocalResourceBean {

    private final String fileName;
    private String md5Hash;
    private final Long size;

    public LocalResourceBean(String fileName, String md5Hash, Long size) {
        this.fileName = fileName;
        this.md5Hash = md5Hash;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public Long getSize() {
        return size;
    }

    /**
     * The line of download.dat, e.g. "file=a.jar size=1024 md5=0cc175b9c0f1b6a831c399e269772661"
     * (LocalResourcesPersistenceUtil reads it back).
     */
    @Override
    public String toString() {
        return "file=" + fileName + " size=" + size + " md5=" + md5Hash;
    }
}
