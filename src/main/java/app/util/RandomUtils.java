/*
 * Produces random bytes or lowercase alphanumeric strings from a fresh SecureRandom on each call.
 */
package app.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtils {
    /**
     * Maps 0..9 to digits and 10..35 to letters: 10 becomes (10 + 97) - 10 = 97, which is 'a', and
     * 35 becomes 'z'.
     */
    private static String toDigit(final int i) {
        if (i < 10)
            return Integer.toString(i);
        else return Character.toString((char) ((i + 97) - 10));
    }

    public static byte[] randomBytes(int length) {
        Random rd = new SecureRandom();
        byte[] bytes = new byte[length];
        rd.nextBytes(bytes);
        return bytes;
    }

    public static String randomAlphanumeric(int length) {
        Random rd = new SecureRandom();
        String str = "";
        for (int i = 0; i < length; i++) {
            int ran = rd.nextInt(36);
            String digit = toDigit(ran);
            str += digit;
        }

        return str;
    }
}
