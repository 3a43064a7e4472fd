/*
 * Debug helpers: maps R resource ids to their names by reflection and describes the device and its
 * OS build.
 */
package com.miritix;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class DebugUtils {
    /** The static int fields of an R inner class (e.g. R.layout.class): id to name. */
    public static Map<Integer, String> getResources(Class<?> rClass) {
        Map<Integer, String> res = new HashMap<>();
        for (Field f : rClass.getFields()) {
            // Only static int fields are ids; fields that cannot be read are skipped, and two
            // fields with one value keep the later name.
            if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
            try {
                res.put(f.getInt(null), f.getName());
            } catch (IllegalAccessException ignored) {
            }
        }
        return res;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
