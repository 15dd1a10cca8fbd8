// Stand-in for MPAndroidChart's ValueFormatter, written for this project.
package com.github.mikephil.charting.formatter;

/** Turns a chart value into label text; subclasses override getFormattedValue. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
