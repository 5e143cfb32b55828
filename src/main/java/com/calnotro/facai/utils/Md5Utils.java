/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders its 16 bytes as 32 lowercase hex
 * characters, two per byte.
 */
package com.calnotro.facai.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description MD5摘要
 */
public class Md5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串按UTF-8编码后的MD5，32位小写十六进制；null按空串计算
     *
     * @param text
     * @return
     */
    public static String md5(String text) {
        // null is hashed exactly like the empty string.
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Digest bytes are signed, so the shift sign-extends and the 0x0f mask keeps only
                // the high nibble: byte 0xAB (-85) gives index 10, 'a', and the low nibble gives
                // 'b'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // 每个Java平台都必须提供MD5
            throw new IllegalStateException(e);
        }
    }
}
