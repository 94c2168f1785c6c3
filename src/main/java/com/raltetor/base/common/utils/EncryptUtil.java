/*
 * Hashes a string with a named MessageDigest algorithm and renders the digest as lowercase hex.
 * Null content hashes as the empty string, and an unknown algorithm name is rethrown as
 * IllegalArgumentException.
 */
package com.raltetor.base.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptUtil {

    private EncryptUtil() {
    }

    /**
     * 摘要（如"MD5"）的小写十六进制字符串，内容按UTF-8编码
     */
    public static String encrypt(String content, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest((content == null ? "" : content).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte is written as its high nibble, then its low nibble, with masking to
                // drop sign extension: byte 0xA3 (-93) gives 'a' then '3'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
