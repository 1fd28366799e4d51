/*
 * Computes an MD5 digest of some content and compares it with an expected hash, taken either from
 * a string or from the first line of a file, path, stream or byte array. Callers wrap the content
 * in InputDataBean and the expected value in MD5PatternBean. checkMD5 runs generateMD5Hash and
 * getMD5HashPattern and compares the two strings. Every content source is turned into a byte array
 * before hashing, so the whole content is held in memory at once. The generated hash is 32
 * lower-case hex characters, and the match is an exact string comparison.
 */
package com.dalralix.dmanager.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

public class MD5Checker {

    /**
     * Returns false rather than throwing when the pattern source yields null, for example an empty
     * pattern file whose readLine returns null. The comparison is case-sensitive, so an expected
     * value in upper-case hex, or with surrounding spaces, does not match. Read errors from either
     * side propagate as exceptions.
     */
    public static boolean checkMD5(InputDataBean inputDataBean, MD5PatternBean md5PatternBean) throws Exception {
        boolean result = false;
        String generatedMd5Hash = generateMD5Hash(inputDataBean);
        String md5HashPattern = getMD5HashPattern(md5PatternBean);
        if (generatedMd5Hash != null && md5HashPattern != null && generatedMd5Hash.equals(md5HashPattern)) {
            result = true;
        }
        return result;
    }

    /**
     * Sources are checked in the order file, path, byte array, stream, and the first non-null one
     * is hashed. A bean built with a null argument has no source and reaches the exception.
     */
    public static String generateMD5Hash(InputDataBean inputDataBean) throws Exception {
        if (inputDataBean.getFile() != null) {
            return generateMD5Hash(inputDataBean.getFile());
        } else if (inputDataBean.getPath() != null) {
            return generateMD5Hash(inputDataBean.getPath());
        } else if (inputDataBean.getByteArray() != null) {
            return generateMD5Hash(inputDataBean.getByteArray());
        } else if (inputDataBean.getInputStream() != null) {
            return generateMD5Hash(inputDataBean.getInputStream());
        }
        throw new Exception("No input source for MD5 hash generating");
    }

    /**
     * Copies the stream to its end in 16 KiB chunks. The stream is not closed here, so the caller
     * keeps ownership of it.
     */
    private static String generateMD5Hash(InputStream inputStream) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buffer[] = new byte[16 * 1024];
        int bytesReaded;
        while ((bytesReaded = inputStream.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, bytesReaded);
        }
        return generateMD5Hash(baos.toByteArray());
    }

    private static String generateMD5Hash(File file) throws Exception {
        return generateMD5Hash(file.toPath());
    }

    public static String generateMD5Hash(Path path) throws Exception {
        return generateMD5Hash(Files.readAllBytes(path));
    }

    private static String generateMD5Hash(byte[] bytes) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(bytes);
        byte[] digest = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces a three-digit hex string whose leading 1 is then dropped, which
            // keeps leading zeros. Byte 0x0a gives 10+256=266, then "10a", then "0a". Byte -1
            // gives 255+256=511, then "1ff", then "ff". The 16 digest bytes give 32 characters.
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();

    }

    /**
     * Sources are checked in the order file, string, stream, path, byte array. A string is
     * returned as given. Every other source yields only its first line, or null if it is empty.
     */
    public static String getMD5HashPattern(MD5PatternBean md5Bean) throws Exception {
        if (md5Bean.getMd5AsFile() != null) {
            return readMD5Hash(md5Bean.getMd5AsFile());
        } else if (md5Bean.getMd5AsString() != null) {
            return md5Bean.getMd5AsString();
        } else if (md5Bean.getMd5AsInputStream() != null) {
            return readMD5Hash(md5Bean.getMd5AsInputStream());
        } else if (md5Bean.getMd5AsPath() != null) {
            return readMD5Hash(md5Bean.getMd5AsPath());
        } else if (md5Bean.getMd5AsByteArray() != null) {
            return readMD5Hash(md5Bean.getMd5AsByteArray());
        }
        throw new Exception("No input source for MD5 hash pattern");
    }

    private static String readMD5Hash(File md5HashFile) throws Exception {
        return readMD5Hash(md5HashFile.getAbsolutePath());
    }

    private static String readMD5Hash(Path md5HashPath) throws Exception {
        return readMD5Hash(md5HashPath.toString());
    }

    /**
     * FileReader decodes with the platform default charset. The reader is closed on return and on
     * error.
     */
    private static String readMD5Hash(String md5HashFile) throws Exception {
        try (BufferedReader br = new BufferedReader(new FileReader(md5HashFile))) {
            return readMD5Hash(br);
        }
    }

    private static String readMD5Hash(byte[] byteArray) throws Exception {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(byteArray)) {
            return readMD5Hash(bis);
        }
    }

    /**
     * Unlike generateMD5Hash(InputStream), this closes the given stream, because closing the
     * BufferedReader also closes the stream it wraps.
     */
    private static String readMD5Hash(InputStream inputStream) throws Exception {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            return readMD5Hash(br);
        }
    }

    private static String readMD5Hash(BufferedReader bufferedReader) throws Exception {
        return bufferedReader.readLine();
    }


    /**
     * Holds at most one content source: each constructor sets one field and leaves the rest null,
     * and generateMD5Hash's null checks depend on this.
     */
    public static class InputDataBean {
        private InputStream inputStream;
        private File file;
        private Path path;
        private byte[] byteArray;

        public InputDataBean(File file) {
            this.file = file;
        }

        public InputDataBean(byte[] byteArray) {
            this.byteArray = byteArray;
        }

        public InputDataBean(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public InputDataBean(Path path) {
            this.path = path;
        }

        public File getFile() {
            return file;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public byte[] getByteArray() {
            return byteArray;
        }

        public Path getPath() {
            return path;
        }
    }


    /**
     * Has the same single-source shape as InputDataBean, but for the expected hash. Which field is
     * set decides whether the value is used as given or read as a first line.
     */
    public static class MD5PatternBean {
        private InputStream md5AsInputStream;
        private String md5AsString;
        private File md5AsFile;
        private Path md5AsPath;
        private byte[] md5AsByteArray;

        public MD5PatternBean(String md5AsString) {
            this.md5AsString = md5AsString;
        }

        public MD5PatternBean(File md5AsFile) {
            this.md5AsFile = md5AsFile;
        }

        public MD5PatternBean(Path md5AsPath) {
            this.md5AsPath = md5AsPath;
        }

        public MD5PatternBean(InputStream md5AsInputStream) {
            this.md5AsInputStream = md5AsInputStream;
        }

        public MD5PatternBean(byte[] md5AsByteArray) {
            this.md5AsByteArray = md5AsByteArray;
        }

        public String getMd5AsString() {
            return md5AsString;
        }

        public File getMd5AsFile() {
            return md5AsFile;
        }

        public InputStream getMd5AsInputStream() {
            return md5AsInputStream;
        }

        public byte[] getMd5AsByteArray() {
            return md5AsByteArray;
        }

        public Path getMd5AsPath() {
            return md5AsPath;
        }
    }
}
