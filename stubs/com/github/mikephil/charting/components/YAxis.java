// Stand-in for MPAndroidChart's YAxis, written for this project.
package com.github.mikephil.charting.components;

/** A vertical axis (left or right). */
public class YAxis extends AxisBase {
}
