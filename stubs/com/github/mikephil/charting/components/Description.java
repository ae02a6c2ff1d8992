// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** The chart's caption, drawn at its position in pixels, or at the lower right corner. */
public class Description {

    private boolean enabled = true;
    private String text;
    private Float x;
    private Float y;
    private Typeface typeface;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The set x position, or null. */
    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
