// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.data;

/** The bar data and the line data that one combined chart shows together. */
public class CombinedData {

    private BarData barData;
    private LineData lineData;

    public BarData getBarData() {
        return barData;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public void setData(LineData data) {
        lineData = data;
    }
}
