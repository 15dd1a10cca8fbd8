// Stand-in for MPAndroidChart's LineData, written for this project.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The data sets shown by a LineChart. */
public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData(LineDataSet... sets) {
        if (sets != null) for (LineDataSet s : sets) if (s != null) dataSets.add(s);
    }

    public List<LineDataSet> getDataSets() { return dataSets; }
}
