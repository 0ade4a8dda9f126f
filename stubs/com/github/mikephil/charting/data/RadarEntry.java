package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's RadarEntry (the library is not served): a value on one spoke of
 * a radar chart (its x is the spoke's index).
 */
public class RadarEntry extends Entry {

    /**
     * Takes the spoke index first and then the value. MPAndroidChart's RadarEntry takes only the
     * value.
     */
    public RadarEntry(float index, float value) {
        super(index, value);
    }
}
