package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): the chart legend - a coloured square and the
 * label of each data set (or of each stack segment), in a row or a column beside the content.
 */
public class Legend extends LegendForms {

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    /** Horizontal place. */
    public LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    /** Vertical place. */
    public LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    /** A row or a column. */
    public LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    /** Drawn over the content instead of beside it. */
    public boolean drawInside = false;
    /** Size of the square, dp. */
    public float formSize = 8f;
    /** Room after an entry in a row, dp. */
    public float xEntrySpace = 6f;
    /** Room between square and label, dp. */
    public float formToTextSpace = 5f;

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
            // One entry per stack label and none for the set's own label; MPAndroidChart's legend
            // renderer also adds the set label without a form.
            if (stackLabels != null) {
                for (int i = 0; i < stackLabels.length; i++) {
                    entries.add(new LegendEntry(stackLabels[i], LegendForm.DEFAULT, formSize, Float.NaN, null, set.getColor(i)));
                }
            } else {
                entries.add(new LegendEntry(set.getLabel(), LegendForm.DEFAULT, formSize, Float.NaN, null, set.getColor()));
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
        return Math.max(paint.getFontSpacing(), ChartTextUtils.convertDpToPixel(formSize));
    }

    public float entryWidth(LegendEntry entry) {
        applyTextStyle();
        float label = entry.label == null ? 0f : paint.measureText(entry.label);
        return ChartTextUtils.convertDpToPixel(formSize + formToTextSpace) + label;
    }

    /** Width of a column of entries, or of a row of them. */
    public float neededWidth() {
        float width = 0f;
        for (LegendEntry entry : entries) {
            width = orientation == LegendOrientation.VERTICAL ? Math.max(width, entryWidth(entry))
                    : width + entryWidth(entry) + ChartTextUtils.convertDpToPixel(xEntrySpace);
        }
        return width + xOffset;
    }

    public float neededHeight() {
        return (orientation == LegendOrientation.VERTICAL ? entries.size() : 1) * lineHeight() + yOffset;
    }

    /** Draws the entries in the chart of the given size, beside (or over) the content rect. */
    public void draw(Canvas canvas, float chartWidth, float chartHeight) {
        if (!enabled || entries.isEmpty()) {
            return;
        }
        float lineHeight = lineHeight();
        float width = neededWidth() - xOffset;
        float height = neededHeight() - yOffset;
        float left = horizontalAlignment == LegendHorizontalAlignment.LEFT ? xOffset
                : horizontalAlignment == LegendHorizontalAlignment.RIGHT ? chartWidth - width - xOffset : (chartWidth - width) / 2f;
        float top = verticalAlignment == LegendVerticalAlignment.TOP ? yOffset
                : verticalAlignment == LegendVerticalAlignment.BOTTOM ? chartHeight - height - yOffset : (chartHeight - height) / 2f;
        float form = ChartTextUtils.convertDpToPixel(formSize);
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float x = left;
        float y = top;
        for (LegendEntry entry : entries) {
            formPaint.setColor(entry.formColor);
            canvas.drawRect(x, y + (lineHeight - form) / 2f, x + form, y + (lineHeight + form) / 2f, formPaint);
            if (entry.label != null) {
                canvas.drawText(entry.label, x + form + ChartTextUtils.convertDpToPixel(formToTextSpace),
                        y + lineHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
            }
            if (orientation == LegendOrientation.VERTICAL) {
                y += lineHeight;
            } else {
                x += entryWidth(entry) + ChartTextUtils.convertDpToPixel(xEntrySpace);
            }
        }
    }
}
