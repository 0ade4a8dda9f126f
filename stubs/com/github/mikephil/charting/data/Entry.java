package com.github.mikephil.charting.data;

import unnamed.ChartEntry;

/**
 * Stand-in for MPAndroidChart's Entry (the library is not served): one value of a chart, at x
 * (field x, read by getX()); the y value, data and icon are ChartEntry's.
 */
public class Entry extends ChartEntry {

    public float x;

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
