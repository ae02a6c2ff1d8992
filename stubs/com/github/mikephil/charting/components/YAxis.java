// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }

    private Float axisMinValue;

    /** The set lowest value of the axis, or null when the data decide it. */
    public Float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMinValue(float axisMinValue) {
        this.axisMinValue = axisMinValue;
    }
}
