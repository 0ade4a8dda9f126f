/*
 * Renders a horizontal bar chart: each bar is a rectangle kept as four floats (left, top, right,
 * bottom) in a per-data-set buffer, and values run along the horizontal axis. initBuffers sizes
 * one buffer per data set. drawDataSet loads that buffer from the data set, converts it to pixels
 * in place, and draws the optional full-width shadows, fills and borders. drawValues then reads
 * those pixel rectangles to place labels and icons beside each bar end, so drawDataSet must
 * already have run for the same data. prepareBarHighlight and setHighlightPoints build the
 * highlight rectangle and its anchor point with the same axis layout.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChartRenderer2 extends BarRenderer
{
    /**
     * Scratch rectangle reused for every shadow in drawDataSet, so no RectF is allocated per
     * entry; its contents are only meaningful inside one loop pass.
     */
    public RectF tempRect = new RectF();

    public BarChartRenderer2(IBarChartDataProvider barChartDataProvider, ChartAnimator chartAnimator, ViewPortHandler viewPortHandler)
    {
        super(barChartDataProvider, chartAnimator, viewPortHandler);
        // Left alignment makes each label's x its left edge, so the offsets in drawValues subtract
        // the text width whenever a label must end at a point rather than start there.
        this.valuePaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void drawValues(Canvas canvas)
    {
        // No labels at all are drawn when too many entries are visible (see isInAnimationRange).
        if (isInAnimationRange(this.mChart))
        {
            // The loop index is also the index into this.buffers, so buffer i must belong to data
            // set i, as initBuffers and drawDataSet arrange.
            List<? extends IBarDataSet> dataSets = this.mChart.getBarData().dataSets;
            // Gap in pixels between a bar end and its label.
            float activityDp = ChartTextUtils.convertDpToPixel(5.0f);
            // When true, labels for positive values start just past the bar's right edge; when
            // false, they end just inside it.
            boolean activityInverted = this.mChart.isDrawValueAboveBar();
            for (int dataSetCount = 0; dataSetCount < this.mChart.getBarData().getDataSetCount(); dataSetCount++)
            {
                IBarDataSet dataSet = dataSets.get(dataSetCount);
                if (shouldDrawDataSet(dataSet))
                {
                    float valueOffsetPlus;
                    float valueOffsetMinus;
                    boolean inverted = this.mChart.isInverted(dataSet.getAxisDependency());
                    applyValueStyle(dataSet);
                    // Half the measured height of a sample string, added to a bar's middle y to
                    // move the text baseline down so the label sits centred on the bar.
                    float yOffset = ChartTextUtils.calcTextHeight(this.valuePaint, "10") / 2.0f;
                    ValueFormatterBase formatter = dataSet.getValueFormatter();
                    unnamed.BarBuffer buffer = this.buffers[dataSetCount];
                    float phaseY = this.animator.phaseY;
                    // Taken from a pool and converted from dp to pixels in place; it is handed
                    // back to the pool at the end of this data set.
                    LabelAnchor iconsOffset = LabelAnchor.getInstance(dataSet.getIconsOffset());
                    iconsOffset.x = ChartTextUtils.convertDpToPixel(iconsOffset.x);
                    iconsOffset.y = ChartTextUtils.convertDpToPixel(iconsOffset.y);
                    // Non-stacked sets use four floats per entry, so entry i occupies buffer[4i]
                    // to buffer[4i + 3].
                    if (!dataSet.isStacked())
                    {
                        int j = 0;
                        // phaseX limits how much of the buffer is read: with 40 floats (10 bars)
                        // and phaseX 0.5, j stays below 20, so only the first 5 bars get labels.
                        while (((float) j) < ((float) buffer.buffer.length) * this.animator.phaseX)
                        {
                            // Vertical middle of the bar, halfway between its top (j + 1) and
                            // bottom (j + 3).
                            float y = (buffer.buffer[j + 1] + buffer.buffer[j + 3]) / 2.0f;
                            // The loop ends at the first bar whose top fails isInTopBound, so no
                            // later bar is labelled.
                            if (!this.handler.isInTopBound(buffer.buffer[j + 1]))
                            {
                                break;
                            }
                            if (this.handler.isInHorizontalBounds(buffer.buffer[j]) && this.handler.isAtBottom(buffer.buffer[j + 1]))
                            {
                                // Four floats per bar, so j / 4 is the entry index.
                                BarEntry entry = dataSet.getEntryForIndex(j / 4);
                                float val = entry.value;
                                String formattedValue = formatter.getBarLabel(entry);
                                float valueTextWidth = ChartTextUtils.calcTextWidth(this.valuePaint, formattedValue);
                                // Example with text width 30 and gap 5: above-bar mode gives
                                // offset +5, so the text starts 5 px right of the bar end;
                                // otherwise it gives -35, so the text spans from 35 to 5 px left
                                // of the end.
                                if (activityInverted)
                                {
                                    valueOffsetPlus = activityDp;
                                }
                                else
                                {
                                    valueOffsetPlus = -(valueTextWidth + activityDp);
                                }
                                valueOffsetMinus = activityInverted ? (-(valueTextWidth + activityDp)) : activityDp;
                                // On an inverted axis each offset is mirrored around the point and
                                // shifted by the text width: +5 with width 30 becomes -35, keeping
                                // the same 5 px gap on the other side.
                                if (inverted)
                                {
                                    valueOffsetPlus = -valueOffsetPlus - valueTextWidth;
                                    valueOffsetMinus = -valueOffsetMinus - valueTextWidth;
                                }
                                if (dataSet.isDrawValuesEnabled())
                                {
                                    int color = dataSet.getValueTextColor(j / 2);
                                    this.valuePaint.setColor(color);
                                    // The anchor is the bar's right edge (j + 2); positive values
                                    // use the plus offset and negative ones the minus offset.
                                    canvas.drawText(formattedValue, buffer.buffer[j + 2] + (val >= 0.0f ? valueOffsetPlus : valueOffsetMinus), y + yOffset, this.valuePaint);
                                }
                                if (entry.icon != null && dataSet.isDrawIconsEnabled())
                                {
                                    Drawable drawable = entry.icon;
                                    // The icon sits at the same x as the label, moved by the icon
                                    // offset, and centred on the bar's middle y instead of the
                                    // text baseline.
                                    ChartTextUtils.drawImage(canvas, drawable, (int) (buffer.buffer[j + 2] + (val >= 0.0f ? valueOffsetPlus : valueOffsetMinus) + iconsOffset.x), (int) (y + iconsOffset.y), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                }
                            }
                            j += 4;
                        }
                    }
                    else
                    {
                        // Stacked sets need per-segment x positions that the buffer does not hold
                        // directly, so they are computed here from the entry's y values and
                        // converted with the data set's transformer.
                        PointTransformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());
                        int index = 0;
                        int bufferIndex = 0;
                        // index counts entries and bufferIndex counts floats, because a stacked
                        // entry spans vals.length * 4 floats while an entry without yVals spans
                        // only 4.
                        while (((float) index) < ((float) dataSet.getEntryCount()) * this.animator.phaseX)
                        {
                            BarEntry entry2 = dataSet.getEntryForIndex(index);
                            int color = dataSet.getValueTextColor(index);
                            float[] vals = entry2.yVals;
                            if (vals != null)
                            {
                                float[] transformed = new float[(vals.length * 2)];
                                // Negative segments start from the far end of the negative stack
                                // and move toward zero.
                                float negY = -entry2.negativeSum;
                                int k = 0;
                                int barIndex = 0;
                                float posY = 0.0f;
                                // For each segment the even slot gets the segment's end position.
                                // With vals {3, -2, 4} and negativeSum 2: 3 gives 3, -2 gives -2
                                // (negY then becomes 0), and 4 gives 7. The odd slots stay 0.
                                while (k < transformed.length)
                                {
                                    float value = vals[barIndex];
                                    float nextNegY;
                                    // negY holds the stack position of this value until it is restored below
                                    if (value == 0.0f && (posY == 0.0f || negY == 0.0f))
                                    {
                                        nextNegY = negY;
                                        negY = value;
                                    }
                                    else if (value >= 0.0f)
                                    {
                                        posY += value;
                                        nextNegY = negY;
                                        negY = posY;
                                    }
                                    else
                                    {
                                        nextNegY = negY - value;
                                    }
                                    // phaseY scales the positions so the labels follow the bars as
                                    // they grow during the animation.
                                    transformed[k] = negY * phaseY;
                                    k += 2;
                                    barIndex++;
                                    negY = nextNegY;
                                }
                                // Converts the array in place; after this, the even slots hold
                                // pixel x coordinates.
                                trans.pointValuesToPixel(transformed);
                                for (int j = 0; j < transformed.length; j += 2)
                                {
                                    float value2 = vals[j / 2];
                                    String formattedValue2 = formatter.getBarStackedLabel(value2, entry2);
                                    float valueTextWidth2 = ChartTextUtils.calcTextWidth(this.valuePaint, formattedValue2);
                                    if (activityInverted)
                                    {
                                        valueOffsetPlus = activityDp;
                                    }
                                    else
                                    {
                                        valueOffsetPlus = -(valueTextWidth2 + activityDp);
                                    }
                                    valueOffsetMinus = activityInverted ? (-(valueTextWidth2 + activityDp)) : activityDp;
                                    if (inverted)
                                    {
                                        valueOffsetPlus = -valueOffsetPlus - valueTextWidth2;
                                        valueOffsetMinus = -valueOffsetMinus - valueTextWidth2;
                                    }
                                    // Negative segments take the minus-side offset, as negative
                                    // bars do in the non-stacked branch.
                                    boolean drawBelow = (value2 == 0.0f && negY == 0.0f && posY > 0.0f) || value2 < 0.0f;
                                    float x = transformed[j] + (drawBelow ? valueOffsetMinus : valueOffsetPlus);
                                    // y comes from the entry's first rectangle in the buffer, so
                                    // every segment label of one entry shares the same vertical
                                    // position.
                                    float y = (buffer.buffer[bufferIndex + 1] + buffer.buffer[bufferIndex + 3]) / 2.0f;
                                    if (!this.handler.isInTopBound(y))
                                    {
                                        break;
                                    }
                                    if (this.handler.isInHorizontalBounds(x) && this.handler.isAtBottom(y))
                                    {
                                        if (dataSet.isDrawValuesEnabled())
                                        {
                                            this.valuePaint.setColor(color);
                                            canvas.drawText(formattedValue2, x, y + yOffset, this.valuePaint);
                                        }
                                        if (entry2.icon != null && dataSet.isDrawIconsEnabled())
                                        {
                                            Drawable icon = entry2.icon;
                                            ChartTextUtils.drawImage(canvas, icon, (int) (x + iconsOffset.x), (int) (y + iconsOffset.y), icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                                        }
                                    }
                                }
                            }
                            else if (!this.handler.isInTopBound(buffer.buffer[bufferIndex + 1]))
                            {
                                break;
                            }
                            else if (this.handler.isInHorizontalBounds(buffer.buffer[bufferIndex]) && this.handler.isAtBottom(buffer.buffer[bufferIndex + 1]))
                            {
                                // An entry without yVals in a stacked set is labelled like a plain
                                // bar, but its text baseline is the bar's top plus yOffset instead
                                // of the bar's middle.
                                String formattedValue3 = formatter.getBarLabel(entry2);
                                float valueTextWidth3 = ChartTextUtils.calcTextWidth(this.valuePaint, formattedValue3);
                                if (activityInverted)
                                {
                                    valueOffsetPlus = activityDp;
                                }
                                else
                                {
                                    valueOffsetPlus = -(valueTextWidth3 + activityDp);
                                }
                                valueOffsetMinus = activityInverted ? (-(valueTextWidth3 + activityDp)) : activityDp;
                                if (inverted)
                                {
                                    valueOffsetPlus = -valueOffsetPlus - valueTextWidth3;
                                    valueOffsetMinus = -valueOffsetMinus - valueTextWidth3;
                                }
                                if (dataSet.isDrawValuesEnabled())
                                {
                                    float drawX = buffer.buffer[bufferIndex + 2] + (entry2.value >= 0.0f ? valueOffsetPlus : valueOffsetMinus);
                                    float drawY = buffer.buffer[bufferIndex + 1] + yOffset;
                                    this.valuePaint.setColor(color);
                                    canvas.drawText(formattedValue3, drawX, drawY, this.valuePaint);
                                }
                                if (entry2.icon != null && dataSet.isDrawIconsEnabled())
                                {
                                    Drawable drawable2 = entry2.icon;
                                    float px = buffer.buffer[bufferIndex + 2] + (entry2.value >= 0.0f ? valueOffsetPlus : valueOffsetMinus);
                                    float py = buffer.buffer[bufferIndex + 1];
                                    ChartTextUtils.drawImage(canvas, drawable2, (int) (px + iconsOffset.x), (int) (py + iconsOffset.y), drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
                                }
                            }
                            // Advances past the floats this entry used: 4 for a plain entry, 4 per
                            // segment for a stacked one, in step with how initBuffers sizes the
                            // buffer.
                            if (vals == null)
                            {
                                bufferIndex += 4;
                            }
                            else
                            {
                                bufferIndex += vals.length * 4;
                            }
                            index++;
                        }
                    }
                    // Returns the pooled anchor taken at the start of this data set, once per set.
                    LabelAnchor.pool.recycle(iconsOffset);
                }
            }
        }
    }

    @Override
    public void initBuffers()
    {
        ChartData barData = this.mChart.getBarData();
        // One buffer per data set, replacing any earlier array.
        this.buffers = new HorizontalBarBuffer[barData.getDataSetCount()];
        for (int i = 0; i < this.buffers.length; i++)
        {
            IBarDataSet set = (IBarDataSet) barData.getDataSetByIndex(i);
            // Size is entries × 4 × stack size; for example 10 entries with stacks of 3 need 120
            // floats, and a non-stacked set with 10 entries needs 40.
            this.buffers[i] = new HorizontalBarBuffer(set.getEntryCount() * 4 * (set.isStacked() ? set.getStackSize() : 1), barData.getDataSetCount(), set.isStacked());
        }
    }

    @Override
    public boolean isInAnimationRange(AnimationContext animationContext)
    {
        // Labels are drawn only while the entry count is below the max visible count times the
        // vertical scale: 100 entries with a max of 50 and scaleY 2.5 gives 100 < 125, so labels
        // appear.
        return animationContext.getData().getEntryCount() < animationContext.getMaxVisibleCount() * this.handler.scaleY;
    }

    @Override
    public void drawDataSet(Canvas canvas, IBarDataSet dataSet, int index)
    {
        PointTransformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());
        this.mBorderPaint.setColor(dataSet.getBarBorderColor());
        this.mBorderPaint.setStrokeWidth(ChartTextUtils.convertDpToPixel(dataSet.getBarBorderWidth()));
        boolean drawBorder = dataSet.getBarBorderWidth() > 0.0f;
        ChartAnimator animationContext = this.animator;
        float phaseX = animationContext.phaseX;
        float phaseY = animationContext.phaseY;
        if (this.mChart.isDrawBarShadowEnabled())
        {
            this.mShadowPaint.setColor(dataSet.getHighlightColor());
            // Half the bar width in value units, used to make a band from x - half to x + half
            // around each entry.
            float barWidth = this.mChart.getBarData().barWidth / 2.0f;
            // Shadow count is ceil(count × phaseX) capped at count; for example 7 entries at
            // phaseX 0.5 gives 4 shadows.
            for (int i = 0; i < Math.min((int) Math.ceil((double) (((float) dataSet.getEntryCount()) * phaseX)), dataSet.getEntryCount()); i++)
            {
                float x = ((BarEntry) dataSet.getEntryForIndex(i)).x;
                RectF rectF = this.tempRect;
                // Only the vertical extent comes from the entry; left and right are replaced by
                // the content edges after mapping, so each shadow spans the full content width.
                rectF.top = x - barWidth;
                rectF.bottom = x + barWidth;
                // The same three mappings as the transformer uses, in this order: values to
                // pixels, then the current zoom and pan, then the offset.
                trans.valueToPixelMatrix.mapRect(rectF);
                trans.viewPortHandler.touchMatrix.mapRect(rectF);
                trans.offsetMatrix.mapRect(rectF);
                if (this.handler.isInTopBound(this.tempRect.bottom))
                {
                    // Once a shadow's top fails isAtBottom, the loop stops and no later shadow is
                    // drawn.
                    if (!this.handler.isAtBottom(this.tempRect.top))
                    {
                        break;
                    }
                    this.tempRect.left = this.handler.contentRect.left;
                    this.tempRect.right = this.handler.contentRect.right;
                    canvas.drawRect(this.tempRect, this.mShadowPaint);
                }
            }
        }
        unnamed.BarBuffer buffer = this.buffers[index];
        // These settings must be applied before feed, because feed builds the rectangles from
        // them.
        buffer.phaseX = phaseX;
        buffer.phaseY = phaseY;
        buffer.inverted = this.mChart.isInverted(dataSet.getAxisDependency());
        buffer.barWidth = this.mChart.getBarData().barWidth;
        buffer.feed(dataSet);
        // Converts in place. drawValues reads these pixel coordinates from the same buffer.
        trans.pointValuesToPixel(buffer.buffer);
        // With a single color the paint is set once here instead of once per bar.
        boolean isSingleColor = dataSet.getColors().size() == 1;
        if (isSingleColor)
        {
            this.fillPaint.setColor(dataSet.getColor());
        }
        int j = 0;
        while (true)
        {
            float[] buffer2 = buffer.buffer;
            if (j >= buffer2.length)
            {
                break;
            }
            // The whole method returns at the first bar whose bottom fails isInTopBound, so no
            // later bar is drawn.
            if (!this.handler.isInTopBound(buffer2[j + 3]))
            {
                return;
            }
            // Bars whose top fails isAtBottom are skipped, but the loop continues with the next
            // bar.
            if (this.handler.isAtBottom(buffer.buffer[j + 1]))
            {
                if (!isSingleColor)
                {
                    // j / 4 is the entry index, so colors cycle per bar.
                    this.fillPaint.setColor(dataSet.getColor(j / 4));
                }
                float[] buffer3 = buffer.buffer;
                canvas.drawRect(buffer3[j], buffer3[j + 1], buffer3[j + 2], buffer3[j + 3], this.fillPaint);
                if (drawBorder)
                {
                    float[] buffer4 = buffer.buffer;
                    // The border is drawn after the fill so it stays visible on top of it.
                    canvas.drawRect(buffer4[j], buffer4[j + 1], buffer4[j + 2], buffer4[j + 3], this.mBorderPaint);
                }
            }
            j += 4;
        }
    }

    @Override
    public void drawValue(Canvas canvas, String valueText, float x, float y, int color)
    {
        this.valuePaint.setColor(color);
        canvas.drawText(valueText, x, y, this.valuePaint);
    }

    @Override
    public void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, PointTransformer trans)
    {
        // Horizontal bar layout: y1 and y2 become left and right, and the bar's x position ± half
        // width becomes top and bottom.
        this.mBarRect.set(y1, x - barWidthHalf, y2, x + barWidthHalf);
        RectF barRect = this.mBarRect;
        float phaseY = this.animator.phaseY;
        // Only the horizontal extent is scaled by phaseY, so the highlight grows with the bars
        // during the animation.
        barRect.left *= phaseY;
        barRect.right *= phaseY;
        trans.valueToPixelMatrix.mapRect(barRect);
        trans.viewPortHandler.touchMatrix.mapRect(barRect);
        trans.offsetMatrix.mapRect(barRect);
    }

    @Override
    public void setHighlightPoints(ChartHighlight high, RectF bar)
    {
        // The highlight anchor is the bar's vertical centre at its right end.
        high.drawY = bar.centerY();
        high.drawX = bar.right;
    }

}
