/*
 * Serializable implementation of f_2 whose shared constant e is a serialized string holding one
 * space.
 */
package com.fasterxml.jackson.core.util;

import com.fasterxml.jackson.core.f_2;

import java.io.Serializable;

public class a
    implements f_2,
        Serializable
{
    /**
     * Separator holding a single space character
     */
    public final static com.fasterxml.jackson.core.io.SerializedString e = new com.fasterxml.jackson.core.io.SerializedString(" ");
}
