/*
 * Two-valued enum that Jackson builds from either its name or its integer code, and that prints as
 * its integer code.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum Mood {
    Sad(0), Happy(1);
    
    private final int _value;

    private Mood(Integer value) {
        this._value = value;
    }

    public int value() {
        return this._value;
    }

    /**
     * Searches values() in order, and an unknown code throws IllegalArgumentException with no
     * message.
     */
    public static Mood fromInt(int val) {
        for (Mood e : values()) {
            if (val == e.value()) {
                return e;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Jackson calls this for JSON values. A case-insensitive name match is tried first, so "HAPPY"
     * gives Happy. Otherwise the text is parsed as an integer, so "0" gives Sad, while "2", "x" or
     * null all end in IllegalArgumentException.
     */
    @JsonCreator
    public static Mood fromString(String val) {
        for (Mood e : values()) {
            if (e.name().equalsIgnoreCase(val)) {
                return e;
            }

        }
        try {
            return fromInt(Integer.parseInt(val));
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Prints the code, not the name, so Happy.toString() is "1", which fromString accepts back.
     */
    @Override
    public String toString() {
        return "" + this._value;
    }
}
