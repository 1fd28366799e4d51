/*
 * Checks whether content hashes to an expected MD5 value. One bean holds the data to hash and
 * another holds where the expected hash comes from. checkMD5 sends the first bean through the
 * generateMD5Hash overloads, which bring every source down to a byte array. It sends the second
 * bean through the readMD5Hash overloads, which take the first line of text from the source, and
 * then compares the two strings.
 */
package com.dalralix.launcher.utils;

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

public class MD5Checker{

    /**
     * Returns true only when both strings are non-null and match exactly, so the comparison is
     * case-sensitive. The generated hash is always lowercase hex, so an uppercase expected value
     * fails. Errors from either side, such as an unreadable file or an empty bean, are thrown
     * rather than turned into false.
     */
    public static boolean checkMD5(InputDataBean md5Generator, MD5PatternBean md5PatternBean) throws Exception{
        boolean result = false;
        String md5 = generateMD5Hash(md5Generator);
        String md5Pattern = getMD5HashPattern(md5PatternBean);
        // An expected hash read from an empty source comes back as null from readLine, and this
        // check turns that into false.
        if(md5 != null && md5Pattern != null && md5.equals(md5Pattern)){
            result = true;
        }
        return result;
    }

    /**
     * Sources are tried in a fixed order: file, path, byte array, stream. The public constructors
     * each set just one of them.
     */
    public static String generateMD5Hash(InputDataBean md5Generator) throws Exception{
        if(md5Generator.getFile() != null){
            return generateMD5Hash(md5Generator.getFile());
        } else if(md5Generator.getPath() != null){
            return generateMD5Hash(md5Generator.getPath());
        } else if(md5Generator.getByteArray() != null){
            return generateMD5Hash(md5Generator.getByteArray());
        } else if(md5Generator.getInputStream() != null){
            return generateMD5Hash(md5Generator.getInputStream());
        } else {
            throw new Exception("No input source for MD5 hash generating");
        }
    }

    /**
     * Buffers the whole stream in memory before hashing. The stream is read to its end but not
     * closed here, so closing it is up to the caller.
     */
    private static String generateMD5Hash(InputStream is) throws Exception{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesReaded = 0;
        byte[] buffer = new byte[16 * 1024];
        while((bytesReaded = is.read(buffer, 0, buffer.length)) != -1){
            baos.write(buffer, 0, bytesReaded);
        }
        return generateMD5Hash(baos.toByteArray());
    }

    private static String generateMD5Hash(File file) throws Exception{
        return generateMD5Hash(file.toPath());
    }

    private static String generateMD5Hash(Path path) throws Exception{
        return generateMD5Hash(Files.readAllBytes(path));
    }

    /**
     * Each digest byte becomes two lowercase hex characters, so a 16-byte MD5 digest gives a
     * 32-character string.
     */
    private static String generateMD5Hash(byte[] bytes) throws Exception{
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(bytes);
        byte[] digest = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces a leading digit that substring(1) then removes, which keeps zero
            // padding. For example, byte 0x0a gives 10+256=266, which is "10a" and becomes "0a".
            // Byte -1 gives 255+256=511, which is "1ff" and becomes "ff".
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * The expected value is taken from the first source that is present, in this order: file,
     * string, stream, path, byte array. A string is returned as given, while the other sources go
     * through readMD5Hash.
     */
    public static String getMD5HashPattern(MD5PatternBean md5Bean) throws Exception{
        if(md5Bean.getMd5AsFile() != null){
            return readMD5Hash(md5Bean.getMd5AsFile());
        } else if(md5Bean.getMd5AsString() != null){
            return md5Bean.getMd5AsString();
        } else if(md5Bean.getMd5AsInputStream() != null){
            return readMD5Hash(md5Bean.getMd5AsInputStream());
        } else if(md5Bean.getMd5AsPath() != null){
            return readMD5Hash(md5Bean.getMd5AsPath());
        } else if(md5Bean.getMd5AsByteArray() != null){
            return readMD5Hash(md5Bean.getMd5AsByteArray());
        } else {
            throw new Exception("No input source for MD5 hash pattern");
        }
    }

    private static String readMD5Hash(File md5HashFile) throws Exception{
        return readMD5Hash(md5HashFile.getAbsolutePath());
    }

    private static String readMD5Hash(Path md5HashPath) throws Exception{
        return readMD5Hash(md5HashPath.toString());
    }

    /**
     * Reads only the first line, without the line terminator, using FileReader's default charset.
     * Anything after that line is ignored.
     */
    private static String readMD5Hash(String md5HashFile) throws Exception{
        try(BufferedReader br = new BufferedReader(new FileReader(md5HashFile))) {
            return br.readLine();
        }
    }

    private static String readMD5Hash(byte[] byteArray) throws Exception{
        try(ByteArrayInputStream bis = new ByteArrayInputStream(byteArray)){
            return readMD5Hash(bis);
        }
    }

    /**
     * Closing the reader also closes the given stream, unlike the stream path used for hashing.
     */
    private static String readMD5Hash(InputStream inputStream) throws Exception{
        try(BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            return readMD5Hash(br);
        }
    }

    private static String readMD5Hash(BufferedReader bufferedReader) throws Exception{
        return bufferedReader.readLine();
    }



    /**
     * Holds the data to hash. Each constructor sets exactly one field and leaves the others null,
     * which is what generateMD5Hash relies on to pick a source.
     */
    public static class InputDataBean{

        private InputStream inputStream;
        private File file;
        private Path path;
        private byte[] byteArray;

        public InputDataBean(File file){
            this.file = file;
        }

        public InputDataBean(byte[] byteArray){
            this.byteArray = byteArray;
        }

        public InputDataBean(InputStream inputStream){
            this.inputStream = inputStream;
        }

        public InputDataBean(Path path){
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
     * Holds the source of the expected hash. As with InputDataBean, each constructor fills one
     * field, and getMD5HashPattern picks whichever one is non-null.
     */
    public static class MD5PatternBean{

        private InputStream md5AsInputStream;
        private String md5AsString;
        private File md5AsFile;
        private Path md5AsPath;
        private byte[] md5AsByteArray;

        public MD5PatternBean(String md5AsString){
            this.md5AsString = md5AsString;
        }

        public MD5PatternBean(File md5AsFile){
            this.md5AsFile = md5AsFile;
        }

        public MD5PatternBean(Path md5AsPath){
            this.md5AsPath = md5AsPath;
        }

        public MD5PatternBean(InputStream md5AsInputStream){
            this.md5AsInputStream = md5AsInputStream;
        }

        public MD5PatternBean(byte[] md5AsByteArray){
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
