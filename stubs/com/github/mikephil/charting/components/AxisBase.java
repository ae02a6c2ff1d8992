// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {

    private boolean enabled = true;
    private Typeface typeface;
    private float granularity = 1f;
    private boolean drawGridLines = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The smallest step between two labels. */
    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }
}
