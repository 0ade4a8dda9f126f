package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.data.Entry;

import unnamed.ChartData;
import unnamed.ChartUtils;
import unnamed.DataSetItem;
import unnamed.LabelAnchor;
import unnamed.PieRadarTouchListener;

/**
 * Stand-in for MPAndroidChart's PieRadarChartBase (the library is not served): a round chart
 * that turns under the finger (the app's PieRadarTouchListener), with MPAndroidChart's member
 * names. Angles are in degrees, clockwise from 3 o'clock.
 */
public abstract class PieRadarChartBase<T extends ChartData<? extends DataSetItem<? extends Entry>>> extends Chart<T> {

    /** Turning by touch. */
    public boolean rotateEnabled = true;
    /** Angle where the first value starts, 0..360. */
    public float rotationAngle = 270f;
    /** The same before it is brought into 0..360. */
    public float rawRotationAngle = 270f;

    {
        touchListener = new PieRadarTouchListener(this);
    }

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Distance of the pixel from the centre. */
    public float distanceToCenter(float x, float y) {
        LabelAnchor c = getCenterOffsets();
        float distance = (float) Math.hypot(x - c.x, y - c.y);
        LabelAnchor.pool.recycle(c);
        return distance;
    }

    /** Angle of the pixel around the centre. */
    public float getAngleForPoint(float x, float y) {
        LabelAnchor c = getCenterOffsets();
        float angle = (float) Math.toDegrees(Math.atan2(y - c.y, x - c.x));
        LabelAnchor.pool.recycle(c);
        return ChartUtils.normalizeAngle(angle);
    }

    /** Index of the value at that angle, -1 for none. */
    public abstract int getIndexForAngle(float angle);

    /** Radius of the chart. */
    public abstract float getRadius();

    /** Keeps a scrolling parent from taking the touch while the chart turns. */
    public void disableScroll() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Keeps a flung chart turning, slowed by the drag deceleration friction, until it stops. */
    @Override
    public void computeScroll() {
        PieRadarTouchListener listener = (PieRadarTouchListener) touchListener;
        if (listener.angularVelocity == 0f) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        listener.angularVelocity *= dragDecelerationFrictionCoef;
        rawRotationAngle += listener.angularVelocity * ((now - listener.decelerationStartMillis) / 1000f);
        rotationAngle = ChartUtils.normalizeAngle(rawRotationAngle);
        listener.decelerationStartMillis = now;
        if (Math.abs(listener.angularVelocity) >= 0.001f) {
            ChartUtils.postInvalidateOnAnimation(this);
        } else {
            listener.angularVelocity = 0f;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (data != null) {
            data.calcMinMax();
        }
        calculateOffsets();
    }
}
