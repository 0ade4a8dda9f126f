/*
 * Turns the entries of a bar data set into a flat float array of rectangles, four floats per bar
 * in the order left, top, right, bottom. feed walks the entries, gives a stacked entry one
 * rectangle per stacked value, scales heights by phaseY and cuts the entry count by phaseX,
 * appending each rectangle through addBar. Callers set barWidth, phaseX, phaseY and inverted
 * before feed and read buffer afterwards.
 */
package unnamed;

import com.github.mikephil.charting.data.BarEntry;

public class BarBuffer {
    public int bufferIndex;
    public boolean containsStacked;
    public final float[] buffer;
    public float phaseX;
    public float phaseY;
    public float barWidth;
    public boolean inverted;

    public BarBuffer(int size, int dataSetSize, boolean containsStacked) {
        super();
        this.phaseX = 1f;
        this.phaseY = 1f;
        this.bufferIndex = 0;
        // The size is fixed here and must hold four floats for every rectangle one feed writes, or
        // addBar throws ArrayIndexOutOfBoundsException.
        this.buffer = new float[size];
        this.containsStacked = false;
        this.inverted = false;
        this.barWidth = 1f;
        this.containsStacked = containsStacked;
    }

    public void addBar(float left, float top, float right, float bottom) {
        float[] buffer = this.buffer;
        int index = this.bufferIndex;
        this.bufferIndex = index + 1;
        buffer[index] = left;
        this.bufferIndex = index + 2;
        buffer[index + 1] = top;
        this.bufferIndex = index + 3;
        buffer[index + 2] = right;
        this.bufferIndex = index + 4;
        buffer[index + 3] = bottom;
    }

    public void feed(IBarDataSet data) {
        // size is a float and the loop runs while i is below it: 10 entries at phaseX 0.55 give
        // 5.5, so entries 0 to 5 are used.
        float size = data.getEntryCount() * phaseX;
        for (int i = 0; i < size; i++) {

            BarEntry e = data.getEntryForIndex(i);

            if (e == null)
                continue;

            float x = e.x;
            float y = e.value;
            float[] vals = e.yVals;

            final float halfWidth = barWidth / 2f;

            // calculate the stacks

            if (containsStacked && vals != null) {

                // Negative values stack upward from -negativeSum toward zero. With yVals {3, -2,
                // 4} and negativeSum 2: 3 gives 0..3, -2 gives -2..0, 4 gives 3..7.
                float negY = -e.negativeSum;
                float posY = 0f;

                // fill the stack

                for (int k = 0; k < vals.length; k++) {
                    float value = vals[k];
                    float stackFrom;
                    float stackTo;
                    float nextNegY;

                    // A zero value while either running total is still zero becomes a zero-height
                    // bar at 0 rather than one at the top of the positive stack.
                    if (value == 0f && (posY == 0f || negY == 0f)) {
                        // Take care of the situation of a 0.0 value, which overlaps without being stacked
                        stackTo = value;
                        nextNegY = negY;
                        stackFrom = stackTo;
                    } else if (value >= 0f) {
                        stackTo = value + posY;
                        nextNegY = negY;
                        stackFrom = posY;
                        posY = stackTo;
                    } else {
                        stackTo = Math.abs(value) + negY;
                        nextNegY = Math.abs(value) + negY;
                        stackFrom = negY;
                    }

                    float xPos = x - halfWidth;
                    float xPos2 = x + halfWidth;

                    float top;
                    float bottom;

                    // Top takes the larger end and bottom the smaller; inverted swaps them.
                    if (inverted) {
                        bottom = stackFrom >= stackTo ? stackFrom : stackTo;
                        top = stackFrom <= stackTo ? stackFrom : stackTo;
                    } else {
                        top = stackFrom >= stackTo ? stackFrom : stackTo;
                        bottom = stackFrom <= stackTo ? stackFrom : stackTo;
                    }

                    addBar(xPos, top * phaseY, xPos2, bottom * phaseY);
                    negY = nextNegY;
                }
            } else {

                float left = x - halfWidth;
                float right = x + halfWidth;

                float top;
                float bottom;

                if (inverted) {
                    bottom= y >= 0f ? y : 0f;
                    top = y <= 0f ? y : 0f;
                } else {
                    top = y >= 0f ? y : 0f;
                    bottom = y <= 0f ? y : 0f;
                }

                // multiply the height of the rect with the phase
                if (top > 0f)
                    top *= phaseY;
                else
                    bottom *= phaseY;

                // Before this call only the end away from zero was scaled by phaseY: y 8 at phaseY
                // 0.5 gives top 4, bottom 0, and y -6 gives top 0, bottom -3.
                addBar(left, top, right, bottom);
            }
        }

        // Rewinding makes the next feed overwrite the buffer from the start.
        bufferIndex = 0;
    }
}
