package com.miritix.app;

/** An object whose properties and methods are looked up by name (used by config expressions). */
public interface DynamicObject {
    boolean hasProp(String name);

    Object prop(String name);

    boolean hasMethod(String name);

    Object invoke(String name);
}
