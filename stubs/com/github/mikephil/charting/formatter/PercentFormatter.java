// Small replacement for the chart library's percent formatter: that library is served by no
// registry this project reaches, so only the formatting the pie-chart card asks for is here.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Writes a value that is already a percentage with one decimal and the percent sign.
 */
public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("#,##0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
