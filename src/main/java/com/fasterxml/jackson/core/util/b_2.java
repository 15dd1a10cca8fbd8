/*
 * Serializable abstract base whose subclasses must each supply toString.
 */
package com.fasterxml.jackson.core.util;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class b_2 implements Serializable
{
    @Override
    public abstract String toString();
}
