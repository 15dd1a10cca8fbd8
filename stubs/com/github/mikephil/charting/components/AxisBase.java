// Stand-in for MPAndroidChart's AxisBase, written for this project.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

/** Range, labels and limit lines shared by the x and y axes. */
public abstract class AxisBase extends ComponentBase {
    private float axisMinimum = 0f, axisMaximum = 1f;
    private int labelCount = 6;
    private boolean drawLabels = true, drawAxisLine = true;
    private ValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public int getLabelCount() { return labelCount; }
    /**
     * Only clamps at 0 from below, whereas the library keeps the count between 2 and 25.
     */
    public void setLabelCount(int count) { labelCount = Math.max(0, count); }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean b) { drawLabels = b; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean b) { drawAxisLine = b; }

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new DefaultValueFormatter(1);
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }

    public void addLimitLine(LimitLine line) { if (line != null) limitLines.add(line); }
    public void removeAllLimitLines() { limitLines.clear(); }
    public List<LimitLine> getLimitLines() { return limitLines; }
}
