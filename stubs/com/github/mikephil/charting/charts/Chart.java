package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.Entry;

import unnamed.AnimationContext;
import unnamed.ChartAnimator;
import unnamed.ChartData;
import unnamed.ChartDescription;
import unnamed.ChartHighlight;
import unnamed.ChartMarkerView;
import unnamed.ChartRenderer2;
import unnamed.ChartSelectionListener;
import unnamed.ChartTextUtils;
import unnamed.DataSetItem;
import unnamed.GestureHandler;
import unnamed.Highlighter;
import unnamed.LabelAnchor;
import unnamed.TouchGestureDetector;
import unnamed.ViewPortHandler;
import unnamed.Legend;
import unnamed.XAxis;

/**
 * Stand-in for MPAndroidChart's Chart (the library is not served): the view every chart is -
 * its data, x axis, description, legend, selection listener, renderer, view port and marker, under
 * MPAndroidChart's names for them. With no data it shows the no-data text (noDataText).
 */
public abstract class Chart<T extends ChartData<? extends DataSetItem<? extends Entry>>> extends ViewGroup
        implements AnimationContext {

    /** getPaint: the paint of the no-data text. */
    public static final int PAINT_INFO = 7;

    /** The data. */
    public T data;
    /** A tap highlights the value under it. */
    public boolean highlightPerTapEnabled = true;
    /** A fling keeps turning (pie/radar) after the finger lifts. */
    public boolean dragDecelerationEnabled = true;
    public float dragDecelerationFrictionCoef = 0.9f;
    /** The x axis. */
    public XAxis xAxis = new XAxis();
    /** Touches are handled. */
    public boolean touchEnabled = true;
    public ChartDescription description = new ChartDescription();
    /** The legend. */
    public Legend legend = new Legend();
    public ChartSelectionListener selectionListener;
    /** Text shown while there is no data. */
    public String noDataText = "No chart data available.";
    public GestureHandler q;
    public ChartRenderer2 renderer;
    public Highlighter highlighter;
    public TouchGestureDetector<?> touchListener;
    public ViewPortHandler viewPortHandler = new ViewPortHandler();
    public ChartAnimator animator = new ChartAnimator();
    /** The marker view, drawn at the highlighted value. */
    public ChartMarkerView marker;
    public ChartHighlight[] highlighted;
    public Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        setWillNotDraw(false);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(ChartTextUtils.convertDpToPixel(12f));
    }

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the data (null for none; else of this chart's kind) and redraws. */
    @SuppressWarnings("unchecked")
    public void setData(ChartData<?> data) {
        this.data = (T) data;
        highlighted = null;
        if (data != null) {
            notifyDataSetChanged();
        }
        invalidate();
    }

    /** Brings axes, buffers and offsets up to date with the data. */
    public abstract void notifyDataSetChanged();

    public void setDragDecelerationFrictionCoef(float coefficient) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coefficient));
    }

    /** The paint of the no-data text (PAINT_INFO), else null. */
    public Paint getPaint(int which) {
        // Only the no-data paint is returned; MPAndroidChart also returns the description paint.
        return which == PAINT_INFO ? infoPaint : null;
    }

    /** Centre of the content rect; a pooled point. */
    public LabelAnchor getCenterOffsets() {
        return LabelAnchor.getInstance(viewPortHandler.contentRect.centerX(), viewPortHandler.contentRect.centerY());
    }

    /** The highlight for a touch at that pixel, or null. */
    public ChartHighlight getHighlightByTouchPoint(float x, float y) {
        return data == null || highlighter == null ? null : highlighter.getHighlight(x, y);
    }

    /** Highlights the value (null clears) and tells the selection listener when asked to. */
    public void highlightValue(ChartHighlight highlight, boolean callListener) {
        Entry entry = highlight == null || data == null ? null : data.getEntryForHighlight(highlight);
        highlighted = entry == null ? null : new ChartHighlight[] {highlight};
        if (callListener && selectionListener != null) {
            if (entry == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public int getMaxVisibleCount() {
        // Fixed here; MPAndroidChart reads a field set by setMaxVisibleValueCount.
        return 100;
    }

    @Override
    public float getMaxHighlightDistance() {
        // Fixed here; MPAndroidChart's 500 dp default can be changed by setMaxHighlightDistance.
        return ChartTextUtils.convertDpToPixel(500f);
    }

    /** Places the content rect in the view. */
    public void calculateOffsets() {
        // A fixed 10 dp inset; MPAndroidChart leaves room for the legend and axes.
        float pad = ChartTextUtils.convertDpToPixel(10f);
        viewPortHandler.setContentInsets(pad, pad, pad, pad);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size is taken; MPAndroidChart keeps only sizes of 1 to 9999 pixels.
        viewPortHandler.chartWidth = w;
        viewPortHandler.chartHeight = h;
        calculateOffsets();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(l, t, r, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null && !TextUtils.isEmpty(noDataText)) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null || data == null || !touchEnabled) {
            return false;
        }
        return touchListener.onTouch(this, event);
    }

    public void drawDescription(Canvas canvas) {
        if (!description.enabled || TextUtils.isEmpty(description.descriptionText)) {
            return;
        }
        descriptionPaint.setTypeface(description.typeface);
        descriptionPaint.setTextSize(description.textSize);
        descriptionPaint.setColor(description.color);
        descriptionPaint.setTextAlign(description.descriptionAlign);
        canvas.drawText(description.descriptionText, viewPortHandler.chartWidth - viewPortHandler.getRightOffset() - description.xOffset,
                viewPortHandler.chartHeight - viewPortHandler.getBottomOffset() - description.yOffset, descriptionPaint);
    }

    public void drawMarkers(Canvas canvas) {
        if (marker == null || highlighted == null) {
            return;
        }
        // Unlike MPAndroidChart, there is no bounds or markers-enabled check.
        for (ChartHighlight highlight : highlighted) {
            Entry entry = data.getEntryForHighlight(highlight);
            if (entry != null) {
                marker.refreshContent(entry, highlight);
                marker.draw(canvas, highlight.drawX, highlight.drawY);
            }
        }
    }
}
