/*
 * Blankness treats null and whitespace-only text alike.
 */
package kd.bos.dataentity.utils;

import java.util.Objects;

/**
 * Stand-in for the platform's string helpers.
 */
public class StringUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
