/*
 * Renders a LineChart and a BarChart into a 400 by 300 bitmap and compares the pixel positions
 * their renderers computed with positions worked out from the content rectangle. draw must run
 * before contentRect or any buffer is read, since the layout and drawing produce those values. The
 * line test then sends a tap and checks the selection listener and the highlight's drawn position.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The speed chart of the track screens and the catch bars of the TV home, drawn from their entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartsTest {

    public static void draw(android.view.View chart) {
        // Layout gives the view its size; drawing into an off-screen bitmap then runs the
        // renderers, which fill their point buffers.
        chart.layout(0, 0, 400, 300);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void lineChartPutsEachSpeedAtItsPixelAndATapSelectsThatPoint() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        ArrayList<Entry> speeds = new ArrayList<Entry>(Arrays.asList(
                new Entry(0, 1), new Entry(1, 3), new Entry(2, 2), new Entry(3, 5)));
        LineSeries set = new LineSeries(speeds, "Speed");
        ArrayList<LineDataSetInterface> sets = new ArrayList<LineDataSetInterface>();
        sets.add(set);
        // Fixing the left axis to 0..6 makes the y scale known: a speed of 5 sits 5/6 of the
        // content height above the bottom.
        chart.axisLeft.setAxisMinimum(0f);
        chart.axisLeft.setAxisMaximum(6f);
        final Entry[] selected = new Entry[1];
        chart.selectionListener = new ChartSelectionListener() {
            @Override
            public void onValueSelected(Entry entry, ChartHighlight highlight) {
                selected[0] = entry;
            }

            @Override
            public void onNothingSelected() {
                selected[0] = null;
            }
        };
        chart.setData(new LineChartData(sets));
        draw(chart);

        // x 0..3 spans the content's width, y 0..6 its height from the bottom up
        RectF r = chart.viewPortHandler.contentRect;
        float[] expected = new float[8];
        for (int i = 0; i < 4; i++) {
            // For example, entry 2 (x 2, speed 2) lands at left + width * 2/3 and bottom - height
            // * 2/6.
            expected[2 * i] = r.left + r.width() * i / 3f;
            expected[2 * i + 1] = r.bottom - r.height() * speeds.get(i).getValue() / 6f;
        }
        // The points come back as x,y pairs in entry order, so drawn[4] and drawn[5] are the third
        // point.
        float[] drawn = ((LineChartRenderer) chart.renderer).visiblePoints(set);
        assertArrayEquals(expected, drawn, 0.01f);
        assertArrayEquals(new float[] {0, 1, 2, 3, 4, 5, 6}, chart.axisLeft.entries, 0f);

        long now = SystemClock.uptimeMillis();
        // The down and up events land 3 pixels right of and above the third point, and the test
        // expects entry x 2 to be chosen, so the tap need not hit the point exactly.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, drawn[4] + 3, drawn[5] - 3, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, drawn[4] + 3, drawn[5] - 3, 0));
        assertEquals(2f, selected[0].getX(), 0f);
        // Redrawing after the tap fills the highlight's drawX and drawY, which must equal the
        // point's own pixel rather than the tapped one.
        draw(chart);
        assertEquals(drawn[4], chart.highlighted[0].drawX, 0.01f);
        assertEquals(drawn[5], chart.highlighted[0].drawY, 0.01f);
    }

    @Test
    public void barChartStacksEachNetsCatchOnTheOneBefore() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        ArrayList<BarEntry> days = new ArrayList<BarEntry>();
        // Each BarEntry carries a stack of four values; the first day's total of 7 fits under the
        // fixed axis maximum of 8.
        days.add(new BarEntry(0, new float[] {2, 1, 3, 1}, null));
        days.add(new BarEntry(1, new float[] {0, 4, 0, 0}, null));
        BarDataSet set = new BarDataSet(days, "");
        ArrayList<IBarDataSet> sets = new ArrayList<IBarDataSet>();
        sets.add(set);
        chart.axisLeft.setAxisMinimum(0f);
        chart.axisLeft.setAxisMaximum(8f);
        chart.setData(new BarData(sets));
        chart.fitBars = true;
        draw(chart);

        RectF r = chart.viewPortHandler.contentRect;
        float unit = r.height() / 8f;
        // The buffer holds four floats per segment (left, top, right, bottom), so segment k's top
        // is bars[4k+1] and its bottom bars[4k+3]; the second day's segments start at index 16.
        float[] bars = ((BarRenderer) chart.renderer).buffers[0].buffer;
        // the first day's four segments, bottom to top: 0-2, 2-3, 3-6, 6-7
        float[] tops = {bars[1], bars[5], bars[9], bars[13]};
        float[] bottoms = {bars[3], bars[7], bars[11], bars[15]};
        assertArrayEquals(new float[] {r.bottom - 2 * unit, r.bottom - 3 * unit, r.bottom - 6 * unit, r.bottom - 7 * unit}, tops, 0.01f);
        assertArrayEquals(new float[] {r.bottom, r.bottom - 2 * unit, r.bottom - 3 * unit, r.bottom - 6 * unit}, bottoms, 0.01f);
        // bars of width 0.85 centred on x 0 and 1, in an x range widened by half a bar
        float xUnit = r.width() / 1.85f;
        assertEquals(r.left, bars[0], 0.01f);
        assertEquals(r.left + 1.85f * xUnit, bars[16 + 2], 0.01f);
    }
}
