package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's BubbleEntry (the library is not served): a value of a bubble data
 * set (BubbleSeries).
 */
public class BubbleEntry extends Entry {

    /**
     * No bubble size, unlike MPAndroidChart.
     */
    public BubbleEntry(float x, float y) {
        super(x, y);
    }
}
