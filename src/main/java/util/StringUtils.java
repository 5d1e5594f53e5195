/*
 * Null helpers: orEmpty replaces only null with "", while valueOrDefault also treats an empty
 * string as missing.
 */
package util;

public class StringUtils {
    /** value, or fallback when value is null or empty. */
    public static String valueOrDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
