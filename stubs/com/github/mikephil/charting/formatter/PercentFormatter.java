// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/** Writes a percentage with one decimal and a percent sign, e.g. 12.5 %. */
public class PercentFormatter {

    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
