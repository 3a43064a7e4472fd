/*
 * Copies the items into a new ArrayList, which, unlike Arrays.asList, can grow.
 */
package com.miritix;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayUtils {
    @SafeVarargs
    public static <T> ArrayList<T> toList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
