// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** The entries a chart lists beside its data: in a column at the left when vertical, else in a row below. */
public class Legend {

    public enum LegendPosition { BELOW_CHART_CENTER }

    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendEntry[] entries = new LegendEntry[0];
    private Typeface typeface;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private float xEntrySpace = 6f;
    private boolean wordWrapEnabled;
    private LegendPosition position;
    /**
     * Both alignments stay null until set; MPAndroidChart starts them at BOTTOM and LEFT.
     */
    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private boolean drawInside;
    private float yEntrySpace;
    private float yOffset;

    public LegendEntry[] getEntries() {
        return entries;
    }

    public void setCustom(LegendEntry[] entries) {
        this.entries = entries;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** The space between entries in dp. */
    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    public void setWordWrapEnabled(boolean wordWrapEnabled) {
        this.wordWrapEnabled = wordWrapEnabled;
    }

    /**
     * Only stores the value; in MPAndroidChart this deprecated setter also sets the orientation,
     * both alignments and drawing inside to match the position.
     */
    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public void setYEntrySpace(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
