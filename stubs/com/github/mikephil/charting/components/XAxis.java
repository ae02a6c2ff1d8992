// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private int labelCount = 6;
    private DefaultAxisValueFormatter valueFormatter = new DefaultAxisValueFormatter(0);

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** About how many labels the axis shows. */
    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public DefaultAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(DefaultAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
