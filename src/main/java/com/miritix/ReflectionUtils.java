package com.miritix;

public class ReflectionUtils {
    /** Creates className through its (t1, t2) constructor. */
    public static Object create(String className, Class<?> t1, Class<?> t2, Object a1, Object a2) throws Exception {
        return Class.forName(className).getConstructor(t1, t2).newInstance(a1, a2);
    }
}
