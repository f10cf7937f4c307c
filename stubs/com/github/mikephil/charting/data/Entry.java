// Small replacement for the chart library's data point: that library is served by no registry
// this project reaches, so only what the pie-chart card uses is here.
package com.github.mikephil.charting.data;

/**
 * One value of a chart, paired by its x index with the label of the same position.
 */
public class Entry {
    private float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
