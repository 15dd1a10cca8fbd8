/*
 * Serializable type built from three separator characters; the no-argument constructor, and so the
 * factory a(), passes colon, comma, comma.
 */
package com.fasterxml.jackson.core.util;

import java.io.Serializable;

public class c_2
    implements Serializable
{
    public c_2() {
        this(':', ',', ',');
    }

    /**
     * Factory method for constructing "default" instance.
     */
    public static c_2 a() {
        return new c_2();
    }

    public c_2(char fieldValueSeparator, char entrySeparator, char arrayValueSeparator) {
    }
}
