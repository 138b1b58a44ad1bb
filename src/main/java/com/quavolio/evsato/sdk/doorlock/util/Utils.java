/*
 * Stateless helpers for a hex-only text filter, scrolling a view down to a text view's bottom,
 * converting between bytes and hex or binary strings, and padding strings. The methods use only
 * their arguments; the filter is one shared static instance.
 */
package com.quavolio.evsato.sdk.doorlock.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Pattern;

public class Utils {
    public static InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-fA-F0-9]+$");
            // Returning "" drops the typed text, and null keeps it; input is refused when it is
            // not all hex digits or the field already holds 12 or more characters.
            return (!ps.matcher(src).matches() || dest.length() > 11) ? "" : null;
        }
    };

    public static void scrollToBottom(final ScrollView scrollView, final TextView textView) {
        // post defers the scroll until after pending layout, so getBottom reflects newly added
        // text.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, textView.getBottom());
            }
        });
    }

    public static String byteToString(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two uppercase hex digits, negatives included, e.g. {0x0A,
            // (byte)0xFF} gives "0AFF".
            s.append(String.format("%02X", Byte.valueOf(data[i])));
        }
        return s.toString();
    }

    public static byte[] hexToByteArray(String data) {
        // An odd length gets a leading zero, e.g. "ABC" becomes "0ABC" and then {0x0A,
        // (byte)0xBC}; non-hex characters make parseInt throw.
        if (data.length() % 2 != 0) {
            data = "0" + data;
        }
        int size = data.length() / 2;
        byte[] pRet = new byte[size];
        for (int i = 0; i < size; i++) {
            pRet[i] = (byte) Integer.parseInt(data.substring(i * 2, (i * 2) + 2), 16);
        }
        return pRet;
    }

    public static String byteArrayToBinaryString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(byteToBinaryString(bytes[i]));
        }
        return sb.toString();
    }

    public static String byteToBinaryString(byte n) {
        StringBuilder sb = new StringBuilder("00000000");
        for (int bit = 0; bit < 8; bit++) {
            if (((n >> bit) & 1) > 0) {
                // Bit 0 goes to index 7, so the string reads most significant bit first, e.g.
                // (byte)5 gives "00000101" and (byte)-1 gives "11111111".
                sb.setCharAt(7 - bit, '1');
            }
        }
        return sb.toString();
    }

    public static String getLeftPad(String str, int length, String strPad) {
        // Length is counted in bytes of the default charset, not characters, and one strPad is
        // added per missing byte, e.g. ("7", 3, "0") gives "007".
        int pLen = str.getBytes().length;
        for (int index = pLen; index < length; index++) {
            str = strPad + str;
        }
        return str;
    }

    public static String getRightPad(String str, int length, String strPad) {
        // Same byte-count rule as getLeftPad, padding on the right instead.
        int pLen = str.getBytes().length;
        for (int index = pLen; index < length; index++) {
            str = str + strPad;
        }
        return str;
    }
}
