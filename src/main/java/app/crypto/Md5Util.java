/*
 * Computes the MD5 digest of a byte array, either raw or as a lowercase hex string; a null input
 * or a missing algorithm is printed and yields null or an empty string respectively.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static byte[] md5(byte[] in) {
        try {
            MessageDigest hash = MessageDigest.getInstance("md5");
            hash.update(in);
            return hash.digest();
        } catch (NoSuchAlgorithmException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String md5Hex(byte[] in) {
        try {
            MessageDigest hash = MessageDigest.getInstance("md5");
            hash.update(in);

            byte[] digest = hash.digest();
            StringBuilder hexStr = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 stops negative bytes from printing as ffffff-prefixed ints; a
                // single digit is left-padded, so 0x0a becomes "0a" and each byte adds exactly two
                // characters.
                String h = Integer.toHexString(b & 0xFF);
                if (h.length() == 1) hexStr.append("0");
                hexStr.append(h);
            }
            return hexStr.toString();
        } catch (NoSuchAlgorithmException | NullPointerException e) {
            e.printStackTrace();
            return "";
        }
    }
}
