// Stand-in for the Jackson core interface f_2 used by com.fasterxml.jackson.core.util.a, written for this project.
package com.fasterxml.jackson.core;

public interface f_2 {
}
