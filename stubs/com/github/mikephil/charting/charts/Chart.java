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
 * its data, x axis, description, legend, selection listener, renderer, view port and marker, with
 * the one-letter member names the app's code uses. With no data it shows the no-data text (p).
 */
public abstract class Chart<T extends ChartData<? extends DataSetItem<? extends Entry>>> extends ViewGroup
        implements AnimationContext {

    /** The data. */
    public T c_3;
    /** A tap highlights the value under it. */
    public boolean d = true;
    /** A fling keeps turning (pie/radar) after the finger lifts. */
    public boolean e_2 = true;
    public float dragDecelerationFrictionCoef = 0.9f;
    /** The x axis. */
    public XAxis j = new XAxis();
    /** Touches are handled. */
    public boolean k = true;
    public ChartDescription l = new ChartDescription();
    /** The legend. */
    public Legend m = new Legend();
    public ChartSelectionListener n;
    /** Text shown while there is no data. */
    public String p = "No chart data available.";
    public GestureHandler q;
    public ChartRenderer2 s;
    public Highlighter highlighter;
    public TouchGestureDetector<?> touchListener;
    public ViewPortHandler viewPortHandler = new ViewPortHandler();
    public ChartAnimator v = new ChartAnimator();
    /** The marker view, drawn at the highlighted value. */
    public ChartMarkerView E;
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
    public void E(ChartData<?> data) {
        c_3 = (T) data;
        highlighted = null;
        if (data != null) {
            D();
        }
        invalidate();
    }

    /** Brings axes, buffers and offsets up to date with the data. */
    public abstract void D();

    public void F(float coefficient) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coefficient));
    }

    /** The paint of the no-data text (7). */
    public Paint K(int which) {
        return which == 7 ? infoPaint : null;
    }

    /** Centre of the content rect; a pooled point. */
    public LabelAnchor x() {
        return LabelAnchor.getInstance(viewPortHandler.contentRect.centerX(), viewPortHandler.contentRect.centerY());
    }

    /** The highlight for a touch at that pixel, or null. */
    public ChartHighlight y(float x, float y) {
        return c_3 == null || highlighter == null ? null : highlighter.getHighlight(x, y);
    }

    /** Highlights the value (null clears) and tells the selection listener when asked to. */
    public void highlightValue(ChartHighlight highlight, boolean callListener) {
        Entry entry = highlight == null || c_3 == null ? null : c_3.getEntryForHighlight(highlight);
        highlighted = entry == null ? null : new ChartHighlight[] {highlight};
        if (callListener && n != null) {
            if (entry == null) {
                n.onNothingSelected();
            } else {
                n.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    @Override
    public T getData() {
        return c_3;
    }

    @Override
    public int getMaxVisibleCount() {
        return 100;
    }

    @Override
    public float getMaxHighlightDistance() {
        return ChartTextUtils.convertDpToPixel(500f);
    }

    /** Places the content rect in the view. */
    public void calculateOffsets() {
        float pad = ChartTextUtils.convertDpToPixel(10f);
        viewPortHandler.setContentInsets(pad, pad, pad, pad);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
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
        if (c_3 == null && !TextUtils.isEmpty(p)) {
            canvas.drawText(p, getWidth() / 2f, getHeight() / 2f, infoPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null || c_3 == null || !k) {
            return false;
        }
        return touchListener.onTouch(this, event);
    }

    public void drawDescription(Canvas canvas) {
        if (!l.enabled || TextUtils.isEmpty(l.descriptionText)) {
            return;
        }
        descriptionPaint.setTypeface(l.typeface);
        descriptionPaint.setTextSize(l.textSize);
        descriptionPaint.setColor(l.color);
        descriptionPaint.setTextAlign(l.descriptionAlign);
        canvas.drawText(l.descriptionText, viewPortHandler.chartWidth - viewPortHandler.getRightOffset() - l.xOffset,
                viewPortHandler.chartHeight - viewPortHandler.getBottomOffset() - l.yOffset, descriptionPaint);
    }

    public void drawMarkers(Canvas canvas) {
        if (E == null || highlighted == null) {
            return;
        }
        for (ChartHighlight highlight : highlighted) {
            Entry entry = c_3.getEntryForHighlight(highlight);
            if (entry != null) {
                E.refreshContent(entry, highlight);
                E.draw(canvas, highlight.drawX, highlight.drawY);
            }
        }
    }
}
