// Stand-in for MPAndroidChart's ComponentBase, written for this project.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Shared text style and on/off switch of chart components. */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public float getTextSize() { return textSize; }
    /**
     * Stored as given; MPAndroidChart clamps to 6-24 dp and stores pixels.
     */
    public void setTextSize(float size) { textSize = size; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
}
