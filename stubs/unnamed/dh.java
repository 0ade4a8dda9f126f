package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): the chart legend under the name and with the
 * field names HomeTVActivity uses - a coloured square and the label of each data set (or of each
 * stack segment), in a row or a column beside the content.
 */
public class dh extends LegendForms {

    public enum c {
        LEFT, CENTER, RIGHT
    }

    public enum d {
        HORIZONTAL, VERTICAL
    }

    public enum e {
        TOP, CENTER, BOTTOM
    }

    /** Horizontal place. */
    public c i = c.LEFT;
    /** Vertical place. */
    public e j = e.BOTTOM;
    /** A row or a column. */
    public d k = d.HORIZONTAL;
    /** Drawn over the content instead of beside it. */
    public boolean l = false;
    /** Size of the square, dp. */
    public float o = 8f;
    /** Room after an entry in a row, dp. */
    public float r = 6f;
    /** Room between square and label, dp. */
    public float t = 5f;

    public List<LegendEntry> entries = new ArrayList<LegendEntry>();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Makes the entries from the chart's data sets. */
    public void computeEntries(ChartData<?> data) {
        entries.clear();
        if (data == null) {
            return;
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            DataSetItem<?> set = data.getDataSetByIndex(s);
            String[] stackLabels = set instanceof IBarDataSet && ((IBarDataSet) set).isStacked()
                    ? ((IBarDataSet) set).getStackLabels() : null;
            if (stackLabels != null) {
                for (int i = 0; i < stackLabels.length; i++) {
                    entries.add(new LegendEntry(stackLabels[i], LegendForm.DEFAULT, o, Float.NaN, null, set.getColor(i)));
                }
            } else {
                entries.add(new LegendEntry(set.getLabel(), LegendForm.DEFAULT, o, Float.NaN, null, set.getColor()));
            }
        }
    }

    public void applyTextStyle() {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    public float lineHeight() {
        applyTextStyle();
        return Math.max(paint.getFontSpacing(), ChartTextUtils.convertDpToPixel(o));
    }

    public float entryWidth(LegendEntry entry) {
        applyTextStyle();
        float label = entry.label == null ? 0f : paint.measureText(entry.label);
        return ChartTextUtils.convertDpToPixel(o + t) + label;
    }

    /** Width of a column of entries, or of a row of them. */
    public float neededWidth() {
        float width = 0f;
        for (LegendEntry entry : entries) {
            width = k == d.VERTICAL ? Math.max(width, entryWidth(entry))
                    : width + entryWidth(entry) + ChartTextUtils.convertDpToPixel(r);
        }
        return width + xOffset;
    }

    public float neededHeight() {
        return (k == d.VERTICAL ? entries.size() : 1) * lineHeight() + yOffset;
    }

    /** Draws the entries in the chart of the given size, beside (or over) the content rect. */
    public void draw(Canvas canvas, float chartWidth, float chartHeight) {
        if (!enabled || entries.isEmpty()) {
            return;
        }
        float lineHeight = lineHeight();
        float width = neededWidth() - xOffset;
        float height = neededHeight() - yOffset;
        float left = i == c.LEFT ? xOffset
                : i == c.RIGHT ? chartWidth - width - xOffset : (chartWidth - width) / 2f;
        float top = j == e.TOP ? yOffset
                : j == e.BOTTOM ? chartHeight - height - yOffset : (chartHeight - height) / 2f;
        float form = ChartTextUtils.convertDpToPixel(o);
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float x = left;
        float y = top;
        for (LegendEntry entry : entries) {
            formPaint.setColor(entry.formColor);
            canvas.drawRect(x, y + (lineHeight - form) / 2f, x + form, y + (lineHeight + form) / 2f, formPaint);
            if (entry.label != null) {
                canvas.drawText(entry.label, x + form + ChartTextUtils.convertDpToPixel(t),
                        y + lineHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
            }
            if (k == d.VERTICAL) {
                y += lineHeight;
            } else {
                x += entryWidth(entry) + ChartTextUtils.convertDpToPixel(r);
            }
        }
    }
}
