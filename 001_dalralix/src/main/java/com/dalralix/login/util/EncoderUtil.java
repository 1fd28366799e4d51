/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both methods prepare the key in the same way: they cut it to 16
 * characters and then take its bytes in the platform default charset. Text encoded with one key
 * therefore decodes only with a key that gives the same bytes. encode logs any failure and returns
 * null, while decode passes exceptions to its caller.
 */
package com.dalralix.login.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncoderUtil {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(EncoderUtil.class);
    public static final int MAX_KEY_LENGTH = 16;

    public static String encode(String textToEncode, String key){
        String result = null;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(baos);) {
            // A 20-character key keeps its first 16 characters. A key whose bytes are not 16, 24
            // or 32 long makes init throw, which here leads to null.
            if (key.length() > MAX_KEY_LENGTH) {
                key = key.substring(0, MAX_KEY_LENGTH);
            }
            byte[] keyAsByteArray = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(keyAsByteArray, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            try (CipherOutputStream cos = new CipherOutputStream(bos, cipher)) {
                // The default charset is used here, and decode rebuilds the string with the same
                // charset.
                cos.write(textToEncode.getBytes());
                cos.flush();
                // closing the cipher stream writes the final padded block before the bytes are read
                cos.close();
                bos.close();
                baos.close();
                // A ByteArrayOutputStream still returns its bytes after close. For example, 5
                // input bytes pad to one 16-byte block, which gives 24 Base64 characters.
                byte[] cypherBytes = baos.toByteArray();
                result = Base64.getEncoder().encodeToString(cypherBytes);
            }
        } catch (Exception e){
            LOGGER.error(e.getMessage(), e);
        }
        return result;
    }
    
    public static String decode(String textToDecode, String key) throws Exception{
        String result = null;
        if (key.length() > MAX_KEY_LENGTH) {
            key = key.substring(0, MAX_KEY_LENGTH);
        }
        byte[] keyAsByteArray = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(keyAsByteArray, "AES");
        byte[] encodedRememberMeAsByteArray = Base64.getDecoder().decode(textToDecode);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 32 bytes is only the read chunk size. The loop copies decrypted output until the stream
        // reports -1.
        byte[] block = new byte[32];
        int bytesRead;
        try (InputStream is = new ByteArrayInputStream(encodedRememberMeAsByteArray);
                CipherInputStream cis = new CipherInputStream(is, cipher)){
            while ((bytesRead = cis.read(block)) !=-1){
                baos.write(block, 0, bytesRead);
            }
        }
        byte[] byteArray = baos.toByteArray();
        result = new String(byteArray);
        return result;
    }
}
