/*
 * Null-tolerant string helpers: emptiness tests with a fallback value, title-casing, and joining
 * items with a separator.
 */
package app;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class StringUtils {
    /**
     * Null and the zero-length string both count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String value(String s, String fallback) {
        return isEmpty(s) ? fallback : s;
    }

    /** Upper-cases the first letter of each word. */
    public static String toTitleCase(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        // start is true for the first character and after any whitespace character; other
        // characters keep their case, so "hELLO wORLD" becomes "HELLO WORLD".
        boolean start = true;
        for (char c : s.toCharArray()) {
            sb.append(start ? Character.toTitleCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    public static String join(Collection<?> parts) {
        return join(", ", parts);
    }

    public static String join(Object[] parts) {
        return join(", ", parts);
    }

    public static String join(String separator, Object[] parts) {
        return parts == null ? "" : join(separator, Arrays.asList(parts));
    }

    public static String join(String separator, Collection<?> parts) {
        if (parts == null) return "";
        StringBuilder sb = new StringBuilder();
        // The separator goes only between items, and a null item is written as "null", so the
        // items 1 and null give "1, null".
        for (Iterator<?> i = parts.iterator(); i.hasNext(); ) {
            sb.append(i.next());
            if (i.hasNext()) sb.append(separator);
        }
        return sb.toString();
    }
}
