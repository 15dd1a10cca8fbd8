// Stand-in for the Jackson core string holder c_2 used by com.fasterxml.jackson.core.k.a, written for this project.
package com.fasterxml.jackson.core.io;

import java.io.Serializable;

public class c_2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String value;

    public c_2(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
