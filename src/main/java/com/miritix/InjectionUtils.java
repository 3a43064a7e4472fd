package com.miritix;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class InjectionUtils {
    /** Fills the @InjectView fields of a view (and of its superclasses) from its own children. */
    public static void injectView(View self) {
        injectClass(self, self, null);
    }

    /**
     * Fills the @InjectView fields declared in target's class and its superclasses up to and
     * including stopClass (or up to the framework's classes when stopClass is null) from root.
     * A view that is not found leaves its field null.
     */
    public static void injectClass(Object target, View root, Class<?> stopClass) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (stopClass == null && isFramework(c)) break;
            for (Field f : c.getDeclaredFields()) {
                InjectView iv = f.getAnnotation(InjectView.class);
                if (iv == null) continue;
                int id = iv.value() > 0 ? iv.value()
                        : resource(root.getContext(), iv.name().length() > 0 ? iv.name() : f.getName(), "id");
                View v = id > 0 ? root.findViewById(id) : null;
                try {
                    f.setAccessible(true);
                    f.set(target, v);
                } catch (Exception e) {
                    throw new RuntimeException("cannot inject " + f, e);
                }
            }
            if (c == stopClass) break;
        }
    }

    /** The layout named by the nearest @Layout of the class chain, or -1. */
    public static int getLayout(Class<?> cls, Context ctx) {
        Layout l = cls.getAnnotation(Layout.class);
        if (l == null) return -1;
        return l.value() > 0 ? l.value() : l.name().length() > 0 ? resource(ctx, l.name(), "layout") : -1;
    }

    static int resource(Context ctx, String name, String type) {
        int id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        return id != 0 ? id : ctx.getResources().getIdentifier(name, type, "android");
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("java.");
    }
}
