/*
 * Hashes a string with the JDK's SHA-1 MessageDigest and writes the digest out byte by byte as
 * hex.
 */
package org.valrivik.platform.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashingUtils {

    private HashingUtils() {
    }

    /**
     * Lower-case hexadecimal SHA-1 of the UTF-8 bytes of s, 40 characters long.
     */
    public static String sha1(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            // SHA-1 gives 20 bytes, so the 40 hex characters fit without the builder growing.
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value, so -1 gives "ff" and every
                // byte becomes exactly two digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
    }
}
