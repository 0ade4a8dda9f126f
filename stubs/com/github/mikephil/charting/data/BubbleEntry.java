package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's BubbleEntry (the library is not served): a value drawn as a
 * bubble of the given size.
 */
public class BubbleEntry extends Entry {

    public float size;

    public BubbleEntry(float x, float y, float size) {
        super(x, y);
        this.size = size;
    }
}
