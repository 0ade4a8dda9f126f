package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for MPAndroidChart's BarEntry (the library is not served): a bar at x, plain or made
 * of stacked values (yVals); its value is their sum and negativeSum the size of their negative part.
 */
public class BarEntry extends Entry {

    public float[] yVals;
    public float negativeSum;

    public BarEntry(float x, float[] values, Drawable icon) {
        super(x, 0f);
        yVals = values;
        this.icon = icon;
        // Null values throw here; MPAndroidChart sums them as 0.
        for (float v : values) {
            value += v;
            if (v < 0f) {
                negativeSum -= v;
            }
        }
    }
}
