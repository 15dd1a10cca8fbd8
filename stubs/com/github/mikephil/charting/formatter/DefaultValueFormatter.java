// Stand-in for MPAndroidChart's DefaultValueFormatter, written for this project.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Formats a value with a fixed number of decimals, independent of the device locale. */
public class DefaultValueFormatter extends ValueFormatter {
    private final String pattern;

    public DefaultValueFormatter(int digits) {
        pattern = "%." + Math.max(0, digits) + "f";
    }

    @Override
    public String getFormattedValue(float value) {
        // Ungrouped here; MPAndroidChart's pattern groups thousands: 1,234.5.
        return String.format(Locale.US, pattern, value);
    }
}
