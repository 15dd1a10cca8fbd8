// Stand-in for MPAndroidChart's XAxis, written for this project.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels go at the top or the bottom. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() { return position; }
    /**
     * null is ignored here; MPAndroidChart stores it.
     */
    public void setPosition(XAxisPosition p) { if (p != null) position = p; }
}
