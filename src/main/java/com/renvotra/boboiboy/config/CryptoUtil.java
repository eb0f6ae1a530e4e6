/*
 * Turns a seed string and some text into uppercase hex ciphertext, and turns it back. Both encrypt
 * and decrypt rebuild the AES key on every call: they seed a SHA1PRNG SecureRandom with the seed's
 * bytes and draw a 128-bit key from it. Decryption therefore depends on the seeded generator
 * yielding the same bytes for the same seed on each run. Ciphertext travels as text through
 * bytesToHex and hexToBytes. Both public methods catch every exception, print its stack trace and
 * return the literal string "error".
 */
package com.renvotra.boboiboy.config;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * seed.getBytes() and data.getBytes() use the platform default charset, so decrypt must run
     * under the same charset to restore the text. A null seed or null data raises
     * NullPointerException inside the try block and yields "error".
     */
    public static String encrypt(String seed, String data) {
        String result = "";
        try {
            byte[] rawKey = generateAesKey(seed.getBytes());
            byte[] encryptedBytes = aesEncrypt(rawKey, data.getBytes());
            // hex for encoding
            result = bytesToHex(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
        }
        return result;
    }

    /**
     * Reverses encrypt: hex to bytes, AES decrypt, then bytes to a String. A wrong seed either
     * trips a padding check, which returns "error", or decrypts to meaningless text.
     */
    public static String decrypt(String seed, String encrypted) {
        String result = "";
        try {
            byte[] rawKey = generateAesKey(seed.getBytes());
            // With an odd-length input the last digit is dropped. A non-hex character throws
            // NumberFormatException, which the catch turns into "error".
            byte[] provided = hexToBytes(encrypted);
            byte[] decrypted = aesDecrypt(rawKey, provided);
            result = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
        }
        return result;
    }

    /**
     * Derive an AES key from the seed.
     */
    private static byte[] generateAesKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Use this to generate a key
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // If the "Crypto" provider is absent, NoSuchProviderException propagates and both public
        // methods return "error".
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        // The seed is set before any output is drawn, which makes the key depend on the seed
        // rather than on system entropy.
        sr.setSeed(seed);
        // A 128-bit key gives a 16-byte raw array from getEncoded.
        kgen.init(128, sr);

        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    /**
     * Encrypt raw text.
     */
    private static byte[] aesEncrypt(byte[] raw, byte[] clearText) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Giving only "AES" leaves the mode and padding to the provider's default, so encrypt and
        // decrypt must resolve to the same default.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clearText);
        return encrypted;
    }

    /**
     * Decrypt raw text.
     */
    private static byte[] aesDecrypt(byte[] raw, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Reads two hex digits per byte; for example "7F" gives 127, and "FF" gives 255, which the
     * cast turns into -1. parseInt with radix 16 accepts both upper and lower case.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Both null and an empty array return "". Otherwise the result is exactly twice the array's
     * length.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer(data.length * 2);
            for (int i = 0; i < data.length; i++) {
                appendHexByte(buffer, data[i]);
            }

            return buffer.toString();
        }
    }

    private static void appendHexByte(StringBuffer buffer, byte b) {
        // b is sign-extended before the shift, so the high nibble needs the & 0xF mask. For
        // example, b = -1 shifts to -1, masks to 15 and gives "F", making "FF". A value of 10
        // gives "0A".
        buffer.append("0123456789ABCDEF".charAt((b >> 4) & 0xF)).append("0123456789ABCDEF".charAt(b & 0xF));
    }
}
