/*
 * Turns strings into lowercase hex SHA-256 digests; getRandomStr hashes an open id with a random
 * UUID and the nanosecond clock, giving a new token per call.
 */
package com.qq.ads.rewarded;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SHAUtil {

    /**
     * 每次请求一个新的随机 token
     */
    public static String getRandomStr(String openId) {
        return getSHA256(openId + ":" + UUID.randomUUID() + ":" + System.nanoTime());
    }

    /**
     * SHA-256, 小写十六进制
     */
    public static String getSHA256(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros and prints negative bytes unsigned, so -1 becomes ff
                // and the result is 64 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
