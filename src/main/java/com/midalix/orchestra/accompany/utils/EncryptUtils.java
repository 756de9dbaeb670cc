/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 hex
 * characters, in uppercase or lowercase depending on the method.
 */
package com.midalix.orchestra.accompany.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /**
     * MD5 十六进制大写，用作下载文件名
     */
    public static String encryptMD5ToString(String data) {
        // The same digest as hashKeyForDisk, differing only in letter case.
        return toHex(md5(data), "0123456789ABCDEF");
    }

    /**
     * MD5 十六进制小写，用作缓存文件名
     */
    public static String hashKeyForDisk(String key) {
        return toHex(md5(key), "0123456789abcdef");
    }

    private static byte[] md5(String data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes, String digits) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops the sign bits that the shift keeps: byte 0xA7 is -89, -89 >> 4 is -6,
            // and & 0x0f gives 10, so the high digit is 'A' and the low digit is '7'.
            sb.append(digits.charAt((b >> 4) & 0x0f)).append(digits.charAt(b & 0x0f));
        }
        return sb.toString();
    }
}
