/*
 * Finds an enum constant by exact, case-sensitive name, returning null when none matches or the
 * class is not an enum.
 */
package app.util;

public class EnumUtils {
    public static <E extends Enum<E>> E findEnumByName(Class<E> clazz, String name) {
        if (!clazz.isEnum()) return null;
        for (E e : clazz.getEnumConstants()) {
            if (e.name().equals(name))
                return e;
        }
        return null;
    }
}
