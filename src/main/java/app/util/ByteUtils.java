/*
 * Static helpers for byte arrays and List<Byte>: conversion between the two, hex encoding and
 * decoding, prefix, suffix and equality tests, concatenation with an optional little-endian length
 * field, splitting into fixed-size chunks, slicing and a console hex dump. Methods that produce
 * data build a new array, list or string rather than changing their inputs.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ByteUtils {
    public static List<Byte> toByteList(byte[] array) {
        List<Byte> bytes = new ArrayList<>(array.length);
        for (byte b : array) {
            bytes.add(b);
        }
        return bytes;
    }

    /**
     * Unboxes each element, so a null entry throws NullPointerException.
     */
    public static byte[] toByteArray(List<Byte> list) {
        byte[] byteArray = new byte[list.size()];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = list.get(i);
        }
        return byteArray;
    }

    /**
     * An odd-length string is left-padded with a zero, so "abc" becomes "0abc" and decodes to
     * {0x0a, (byte) 0xbc}; a non-hex character makes parseInt throw NumberFormatException.
     */
    public static byte[] hexToBytes(String s) {
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] buffer = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            buffer[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
        }
        return buffer;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative Byte as unsigned for %x, so (byte) -1 becomes "ff", and
            // the 02 width keeps every byte at two digits.
            sb.append(String.format(Locale.ENGLISH, "%02x", b));
        }
        return sb.toString();
    }

    /**
     * Compares b with the last b.length elements of a; an empty b always matches.
     */
    public static boolean endsWith(List<Byte> a, byte[] b) {
        if (a.size() < b.length) return false;
        for (int i = 0; i < b.length; i++) {
            if (b[i] != a.get(a.size() - (b.length - i))) return false;
        }
        return true;
    }

    public static boolean endsWith(byte[] a, byte[] b) {
        if (a.length < b.length) return false;
        for (int i = 0; i < b.length; i++) {
            if (b[i] != a[a.length - (b.length - i)]) return false;
        }
        return true;
    }

    /**
     * bytesEqual and bytesMatch behave the same way: a null on either side is never equal, even
     * when both are null.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i])
                return false;
        }
        return true;
    }

    public static boolean bytesMatch(byte[] a, byte[] b) {
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i])
                return false;
        }
        return true;
    }

    /**
     * Writes array2's length into lengthSize bytes, least significant first, between the two
     * arrays: a length of 300 with lengthSize 2 gives 0x2C 0x01.
     */
    public static byte[] concatWithLength(byte[] array1, int lengthSize, byte[] array2) {
        byte[] length = new byte[lengthSize];
        for (int i = 0; i < lengthSize; i++) {
            length[i] = (byte) ((array2.length >> (i * 8)) & 0xFF);
        }
        return concat(array1, length, array2);
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static byte[] concat(byte[] array1, byte[]... variableArgs) {
        int newLength = array1.length;
        for (byte[] varArray : variableArgs) {
            newLength += varArray.length;
        }
        byte[] concat = new byte[newLength];
        System.arraycopy(array1, 0, concat, 0, array1.length);
        int i = array1.length;
        for (byte[] varArray : variableArgs) {
            System.arraycopy(varArray, 0, concat, i, varArray.length);
            i += varArray.length;
        }
        return concat;
    }

    public static void printDump(byte[] data) {
       printDumpWidth(data,20);
    }

    /**
     * Prints a header of zero-padded column numbers and dashes, then each byte as unpadded hex
     * separated by tabs; after every width bytes it closes the row with "| " and the row index, so
     * with width 20 byte 19 ends row 0. A final partial row gets no index.
     */
    public static void printDumpWidth(byte[] data,int width){
        StringBuilder string = new StringBuilder(":\n");
        for (int i = 0; i < width; i++) {
            if (i < 10)
                string.append(0);
            string.append(i);
            string.append('\t');
        }
        string.append('\n');
        for (int i = 0; i < width; i++) {
            string.append("-\t");
        }
        string.append('\n');
        for (int i = 0; i < data.length; i++) {
            int b = data[i];
            string.append(Integer.toHexString(b & 0xff));
            string.append('\t');
            if (i % width == width - 1) {
                string.append("| ").append(i / width).append('\n');
            }
        }
        System.out.println(string.toString());
    }

    public static byte[] reverse(byte[] array) {
        byte[] reversed = new byte[array.length];
        for (int i = 0; i < reversed.length; i++) {
            reversed[i] = array[array.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Cuts data into len-sized chunks, with any remainder in the last one: 10 bytes with len 4
     * give 4, 4 and 2, while 8 bytes give just two chunks of 4, because the loop stops once
     * startPos + len reaches the end. Empty data yields one empty chunk.
     */
    public static List<byte[]> split(byte[] data, int len) {
        List<byte[]> chunks = new ArrayList<>();
        int startPos = 0;
        while (true) {
            if (startPos + len < data.length) {
                byte[] chunk = new byte[len];
                System.arraycopy(data, startPos, chunk, 0, len);
                chunks.add(chunk);
            } else {
                byte[] lastChunk = new byte[data.length - startPos];
                System.arraycopy(data, startPos, lastChunk, 0, data.length - startPos);
                chunks.add(lastChunk);
            }

            if (startPos + len >= data.length) {
                break;
            } else {
                startPos += len;
            }
        }

        return chunks;
    }

    public static boolean startsWith(List<Byte> a, byte[] b) {
        if (a.size() < b.length) return false;
        for (int i = 0; i < b.length; i++) {
            if (b[i] != a.get(i)) return false;
        }
        return true;
    }

    public static boolean startsWith(byte[] a, byte[] b) {
        if (a.length < b.length) return false;
        for (int i = 0; i < b.length; i++) {
            if (b[i] != a[i]) return false;
        }
        return true;
    }

    /**
     * A pos equal to the length gives an empty array; a pos beyond it throws
     * NegativeArraySizeException.
     */
    public static byte[] tailOf(byte[] buff, int pos) {
        byte[] tail = new byte[buff.length - pos];
        System.arraycopy(buff, pos, tail, 0, tail.length);
        return tail;
    }

    /**
     * Copies len bytes starting at pos; a range past the end makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static byte[] sliceOf(byte[] buff, int pos, int len) {
        byte[] slice = new byte[len];
        System.arraycopy(buff, pos, slice, 0, len);
        return slice;
    }
}
