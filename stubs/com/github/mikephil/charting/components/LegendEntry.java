// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.components;

/** One legend row: a colour square and its label. */
public class LegendEntry {

    public String label;
    public int formColor;
}
