/*
 * Null-safe string test: isNullOrEmpty is true for null or zero length.
 */
package edu.belsavel.utilities;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String aString) {
        return aString == null || aString.isEmpty();
    }
}
