// Stand-in for MPAndroidChart's Legend, written for this project.
package com.github.mikephil.charting.components;

/** The list of data set labels drawn in the chart's top-right corner. */
public class Legend extends ComponentBase {
    private float xEntrySpace = 6f;

    public float getXEntrySpace() { return xEntrySpace; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
}
