package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.data.Entry;

import unnamed.AxisRenderer;
import unnamed.AxisRenderer2;
import unnamed.AxisSettings;
import unnamed.ChartDataProvider;
import unnamed.ChartTextUtils;
import unnamed.DataSetItem;
import unnamed.LineDataSetBase;
import unnamed.PointD;
import unnamed.PointTransformer;
import unnamed.TouchGestureDetector;
import unnamed.XAxisBase;
import unnamed.Legend;
import unnamed.YAxis;

/**
 * Stand-in for MPAndroidChart's BarLineChartBase (the library is not served): a chart with an x
 * axis and a left and a right y axis. Axes are drawn by the app's AxisRenderer (x) and
 * AxisRenderer2 (y), values are mapped to pixels by a PointTransformer per side, and a tap
 * highlights the nearest value; a drag moves and a pinch zooms the view port (ViewPortHandler).
 */
public abstract class BarLineChartBase<T extends LineDataSetBase<? extends DataSetItem<? extends Entry>>> extends Chart<T>
        implements ChartDataProvider {

    public YAxis axisLeft = new YAxis(XAxisBase.AxisDependency.LEFT);
    public YAxis axisRight = new YAxis(XAxisBase.AxisDependency.RIGHT);
    /** Highlight while dragging. */
    public boolean highlightPerDragEnabled = true;
    /** Pinch zoom. */
    public boolean pinchZoomEnabled = false;
    /** Drag along x, along y. */
    public boolean dragXEnabled = true;
    public boolean dragYEnabled = true;
    /** Scale along x, along y. */
    public boolean scaleXEnabled = true;
    public boolean scaleYEnabled = true;
    /** Paint of the grid background. */
    public Paint gridBackgroundPaint = new Paint();
    /** Draw the grid background. */
    public boolean drawGridBackground = false;
    /** The content rect is set from outside (viewPortHandler.setContentInsets) and kept. */
    public boolean customViewPortEnabled = false;
    public PointTransformer leftTransformer = new PointTransformer(viewPortHandler);
    public PointTransformer rightTransformer = new PointTransformer(viewPortHandler);
    public AxisRenderer xAxisRenderer = new AxisRenderer(viewPortHandler, xAxis, leftTransformer);
    public AxisRenderer2 leftAxisRenderer = new AxisRenderer2(viewPortHandler, axisLeft, leftTransformer);
    public AxisRenderer2 rightAxisRenderer = new AxisRenderer2(viewPortHandler, axisRight, rightTransformer);

    {
        gridBackgroundPaint.setStyle(Paint.Style.FILL);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        touchListener = new BarLineTouchListener(this);
    }

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxis(XAxisBase.AxisDependency side) {
        return side == XAxisBase.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    @Override
    public PointTransformer getTransformer(XAxisBase.AxisDependency side) {
        return side == XAxisBase.AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    @Override
    public boolean isInverted(XAxisBase.AxisDependency side) {
        return getAxis(side).inverted;
    }

    /** The lowest x value the content rect shows. */
    @Override
    public float getYMin() {
        PointD p = leftTransformer.getValuesByTouchPoint(viewPortHandler.contentRect.left, viewPortHandler.contentRect.bottom);
        float x = (float) Math.max(xAxis.axisMinimum, p.x);
        PointD.pool.recycle(p);
        return x;
    }

    /** The highest x value the content rect shows. */
    @Override
    public float getYMax() {
        PointD p = leftTransformer.getValuesByTouchPoint(viewPortHandler.contentRect.right, viewPortHandler.contentRect.bottom);
        float x = (float) Math.min(xAxis.axisMaximum, p.x);
        PointD.pool.recycle(p);
        return x;
    }

    @Override
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        renderer.initBuffers();
        calcMinMax();
        calculateOffsets();
    }

    /** Axis ranges from the data's. */
    public void calcMinMax() {
        xAxis.calculate(data.xMin, data.xMax);
        axisLeft.calculate(data.getYMin(XAxisBase.AxisDependency.LEFT), data.getYMax(XAxisBase.AxisDependency.LEFT));
        axisRight.calculate(data.getYMin(XAxisBase.AxisDependency.RIGHT), data.getYMax(XAxisBase.AxisDependency.RIGHT));
    }

    /** Leaves room beside the content for axis labels and the legend, then maps values to it. */
    @Override
    public void calculateOffsets() {
        if (!customViewPortEnabled && data != null) {
            float left = 0f;
            float top = 0f;
            float right = 0f;
            float bottom = 0f;
            if (legend.enabled && !legend.drawInside) {
                legend.computeEntries(data);
                if (legend.orientation == Legend.LegendOrientation.VERTICAL) {
                    if (legend.horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT) {
                        right += legend.neededWidth();
                    } else if (legend.horizontalAlignment == Legend.LegendHorizontalAlignment.LEFT) {
                        left += legend.neededWidth();
                    }
                } else if (legend.verticalAlignment == Legend.LegendVerticalAlignment.TOP) {
                    top += legend.neededHeight();
                } else if (legend.verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM) {
                    bottom += legend.neededHeight();
                }
            }
            left += yLabelRoom(axisLeft, leftAxisRenderer);
            right += yLabelRoom(axisRight, rightAxisRenderer);
            if (xAxis.enabled && xAxis.drawLabels) {
                xAxisRenderer.computeAxis(xAxis.axisMinimum, xAxis.axisMaximum);
                float room = xAxis.labelRotatedHeight + xAxis.yOffset;
                if (xAxis.labelPosition == AxisSettings.LabelPosition.TOP || xAxis.labelPosition == AxisSettings.LabelPosition.BOTH_SIDED) {
                    top += room;
                }
                if (xAxis.labelPosition == AxisSettings.LabelPosition.BOTTOM || xAxis.labelPosition == AxisSettings.LabelPosition.BOTH_SIDED) {
                    bottom += room;
                }
            }
            // This stub fixes the least inset at 15 dp. In MPAndroidChart that minimum offset is a
            // chart setting (15 dp by default), and the chart's extra offsets are added to each
            // side; this stub adds no extra offsets.
            float least = ChartTextUtils.convertDpToPixel(15f);
            viewPortHandler.setContentInsets(Math.max(least, left), Math.max(least, top), Math.max(least, right), Math.max(least, bottom));
        }
        prepareMatrix();
    }

    public float yLabelRoom(YAxis axis, AxisRenderer2 renderer) {
        if (!axis.enabled || !axis.drawLabels || axis.labelPosition != XAxisBase.LabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        renderer.computeAxis(axis.axisMinimum, axis.axisMaximum);
        renderer.paint.setTextSize(axis.textSize);
        renderer.paint.setTypeface(axis.typeface);
        return renderer.paint.measureText(axis.getLongestLabel()) + axis.xOffset * 2f;
    }

    public void prepareMatrix() {
        leftTransformer.prepareMatrixValuePx(xAxis.axisMinimum, xAxis.axisRange, axisLeft.axisRange, axisLeft.axisMinimum);
        rightTransformer.prepareMatrixValuePx(xAxis.axisMinimum, xAxis.axisRange, axisRight.axisRange, axisRight.axisMinimum);
        leftTransformer.prepareMatrixOffset(axisLeft.inverted);
        rightTransformer.prepareMatrixOffset(axisRight.inverted);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        // This stub recomputes axis ranges and content offsets on every draw. MPAndroidChart's
        // BarLineChartBase does this in notifyDataSetChanged, and on each frame only rescales when
        // auto-scaling of min/max is turned on.
        calcMinMax();
        calculateOffsets();
        xAxisRenderer.computeClippedAxis(xAxis.axisMinimum, xAxis.axisMaximum, false);
        leftAxisRenderer.computeClippedAxis(axisLeft.axisMinimum, axisLeft.axisMaximum, axisLeft.inverted);
        rightAxisRenderer.computeClippedAxis(axisRight.axisMinimum, axisRight.axisMaximum, axisRight.inverted);
        if (drawGridBackground) {
            canvas.drawRect(viewPortHandler.contentRect, gridBackgroundPaint);
        }
        xAxisRenderer.drawAxisLines(canvas);
        leftAxisRenderer.renderAxisLine(canvas);
        rightAxisRenderer.renderAxisLine(canvas);
        xAxisRenderer.drawGridLines(canvas);
        leftAxisRenderer.renderGridLines(canvas);
        rightAxisRenderer.renderGridLines(canvas);
        xAxisRenderer.drawZeroLines(canvas);
        leftAxisRenderer.drawLimitLines(canvas);
        rightAxisRenderer.drawLimitLines(canvas);
        int saved = canvas.save();
        canvas.clipRect(viewPortHandler.contentRect);
        renderer.drawData(canvas);
        if (highlighted != null) {
            renderer.drawHighlighted(canvas, highlighted);
        }
        canvas.restoreToCount(saved);
        renderer.drawExtras(canvas);
        xAxisRenderer.drawAxisLabels(canvas);
        leftAxisRenderer.renderAxisLabels(canvas);
        rightAxisRenderer.renderAxisLabels(canvas);
        renderer.drawValues(canvas);
        legend.draw(canvas, viewPortHandler.chartWidth, viewPortHandler.chartHeight);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    /**
     * A tap highlights the value nearest to it (a second tap on it clears the highlight). A drag
     * moves the content along the allowed axes (dragXEnabled, dragYEnabled) - or, when nothing is
     * zoomed and highlightPerDragEnabled is set, highlights the value under the finger - and a pinch
     * (pinchZoomEnabled) zooms it along the allowed axes (scaleXEnabled, scaleYEnabled).
     */
    public static class BarLineTouchListener extends TouchGestureDetector<BarLineChartBase<?>>
            implements ScaleGestureDetector.OnScaleGestureListener {

        public ScaleGestureDetector scaleDetector;

        public BarLineTouchListener(BarLineChartBase<?> chart) {
            super(chart);
            scaleDetector = new ScaleGestureDetector(chart.getContext(), this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pinch gestures reach the scale detector only when pinchZoomEnabled is set, so
            // otherwise nothing zooms. In MPAndroidChart, turning pinch zoom off still lets the
            // user zoom x and y separately, each by the fingers' spread along that axis.
            if (chart.pinchZoomEnabled) {
                scaleDetector.onTouchEvent(event);
            }
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }

        /** Applies the change to the view port's touch matrix, kept within the content. */
        public void move(Matrix change) {
            Matrix matrix = new Matrix(chart.viewPortHandler.touchMatrix);
            matrix.postConcat(change);
            chart.viewPortHandler.constrainMatrix(matrix, chart, true);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (chart.highlightPerDragEnabled && chart.viewPortHandler.isZoomedOutX() && chart.viewPortHandler.isZoomedOutY()) {
                chart.highlightValue(chart.getHighlightByTouchPoint(e2.getX(), e2.getY()), true);
                return true;
            }
            if (!chart.dragXEnabled && !chart.dragYEnabled) {
                return false;
            }
            Matrix change = new Matrix();
            change.setTranslate(chart.dragXEnabled ? -distanceX : 0f, chart.dragYEnabled ? -distanceY : 0f);
            move(change);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // the touch matrix works between the value matrix and the offset, with the content's
            // bottom left at 0,0
            Matrix change = new Matrix();
            // This stub always measures the pivot from the content's bottom edge. MPAndroidChart's
            // touch listener measures it from the top edge when the axis of the touched data is
            // inverted.
            change.setScale(chart.scaleXEnabled ? detector.getScaleFactor() : 1f, chart.scaleYEnabled ? detector.getScaleFactor() : 1f,
                    detector.getFocusX() - chart.viewPortHandler.contentRect.left, detector.getFocusY() - chart.viewPortHandler.contentRect.bottom);
            move(change);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return chart.scaleXEnabled || chart.scaleYEnabled;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastGesture = GestureCallback.SINGLE_TAP;
            if (!chart.highlightPerTapEnabled) {
                return false;
            }
            highlightValue(chart.getHighlightByTouchPoint(e.getX(), e.getY()));
            return true;
        }
    }
}
