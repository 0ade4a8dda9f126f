package com.github.mikephil.charting.data;

import unnamed.ChartEntry;

/**
 * Stand-in for MPAndroidChart's Entry (the library is not served): one value of a chart, at x
 * (field e, read by b()); the y value, data and icon are ChartEntry's.
 */
public class Entry extends ChartEntry {

    public float e;

    public Entry(float x, float y) {
        super(y);
        e = x;
    }

    public float b() {
        return e;
    }
}
