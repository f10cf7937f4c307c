// Small replacement for the chart library's pie data set: that library is served by no registry
// this project reaches, so only what the pie-chart card sets, and PieChart reads, is here.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie: their values, colours, the gap between them and how far a highlighted
 * slice moves out (both in dp).
 */
public class PieDataSet {
    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** Colours repeat from the first when there are more slices than colours. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setSliceSpace(float dp) {
        this.sliceSpace = dp;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float dp) {
        this.selectionShift = dp;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
