package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for MPAndroidChart's BarEntry (the library is not served): a bar at x, plain or made
 * of stacked values (f); its value is their sum and h the size of their negative part.
 */
public class BarEntry extends Entry {

    public float[] f;
    public float h;

    public BarEntry(float x, float[] values, Drawable icon) {
        super(x, 0f);
        f = values;
        this.icon = icon;
        for (float v : values) {
            value += v;
            if (v < 0f) {
                h -= v;
            }
        }
    }
}
