/*
 * Stand-in for DataUtil of Espressif's Android helper library (libs.espressif.utils), which no
 * registry serves. Only the member the app calls.
 */
package libs.espressif.utils;

public final class DataUtil {
    private DataUtil() {
    }

    /** The bytes as two-digit hex numbers in brackets, for example [01 ff 20]. */
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.append(']').toString();
    }
}
