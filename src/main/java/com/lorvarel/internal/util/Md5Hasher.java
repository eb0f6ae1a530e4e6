/*
 * Turns a string into its MD5 digest as lowercase hex.
 */
package com.lorvarel.internal.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {

    public static String md5(String input) {
        MessageDigest digest = null;
        String result = "";

        try {
            digest = MessageDigest.getInstance("MD5");

            // getBytes uses the platform's default charset, so the hash follows that encoding.
            digest.update(input.getBytes());
            StringBuffer hexString = new StringBuffer();
            byte[] hash = digest.digest();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff reads the byte as 0–255, e.g. -1 becomes "ff", and 10 becomes
                // "a", which is padded to "0a". The result is always 32 characters.
                String hex = Integer.toHexString(0xff & hash[i]);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }
}
