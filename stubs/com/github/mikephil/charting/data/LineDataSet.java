// Stand-in for MPAndroidChart's LineDataSet, written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

/** Entries drawn as one polyline, with their style. */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255), valueTextColor = Color.BLACK;
    /**
     * MPAndroidChart's default value text size is 17, not 10.
     */
    private float valueTextSize = 10f;
    private boolean drawValues = true, drawCircles = true, drawCircleHole = true;
    private ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int c) { valueTextColor = c; }
    public float getValueTextSize() { return valueTextSize; }
    /**
     * Stored as given; MPAndroidChart converts dp to pixels.
     */
    public void setValueTextSize(float s) { valueTextSize = s; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawValues(boolean b) { drawValues = b; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircles(boolean b) { drawCircles = b; }
    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public void setDrawCircleHole(boolean b) { drawCircleHole = b; }

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new DefaultValueFormatter(1);
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
}
