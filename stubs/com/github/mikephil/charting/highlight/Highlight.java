// Stand-in for MPAndroidChart's Highlight, written for this project.
package com.github.mikephil.charting.highlight;

/** The selection handed to the listener beside the selected entry; the app reads nothing from it. */
public class Highlight {
}
