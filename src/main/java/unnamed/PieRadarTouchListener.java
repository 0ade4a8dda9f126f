/*
 * Turns touches on a pie or radar chart into tap highlighting and finger rotation with fling
 * speed. onTouch passes each event to gestureDetector first. If the detector does not consume it
 * and rotation is enabled, DOWN stores the angle offset between the finger and the chart rotation
 * and resets the samples. MOVE switches touchMode to rotating once the finger travels past 8 dp,
 * then turns the chart to follow the finger. UP turns the recorded angle samples into
 * angularVelocity; velocitySamples and decelerationStartMillis are state shared between these
 * events.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.charts.PieRadarChartBase;

import java.util.ArrayList;

public class PieRadarTouchListener extends TouchGestureDetector<PieRadarChartBase<?>> {

    public LabelAnchor touchStartPoint = LabelAnchor.getInstance(0f, 0f);

    /**
     * the angle where the dragging started
     */
    public float touchAngleOffset = 0f;

    /**
     * Timed angle readings used for fling speed, oldest first; addVelocitySample trims the list to
     * about the last second, and DOWN clears it.
     */
    public ArrayList<AngleSample> velocitySamples;

    /**
     * the time at which the deceleration started, in millis
     */
    public long decelerationStartMillis = 0L;

    /**
     * the angular speed measured when the finger was lifted
     */
    public float angularVelocity = 0f;

    public PieRadarTouchListener(PieRadarChartBase<?> pieRadarChartBase) {

        super(pieRadarChartBase);
        velocitySamples = new ArrayList<>();
    }

    /**
     * Records the finger's current angle, then drops samples more than 1000 ms older than it from
     * the front, always keeping the newest two. For example, times 0, 200, 600, 1400 and a new
     * 1500 give ages 1500, 1300 and 900. The first two are removed, the 600 sample stops the scan,
     * and 600, 1400 and 1500 remain.
     */
    public final void addVelocitySample(float x, float y) {

        final float sampleAngle = chart.getAngleForPoint(x, y);
        final long sampleTime = AnimationUtils.currentAnimationTimeMillis();

        // add sample
        velocitySamples.add(new AngleSample(sampleTime, sampleAngle));

        // remove samples older than estimation window time
        int i = 0, count = velocitySamples.size(), numSamples = count;
        for (i = 0; i < numSamples - 2; i++) {
            if (sampleTime - velocitySamples.get(i).timeMillis > 1000) {
                --count;
            } else {
                break;
            }
        }

        for (i = 0; i < numSamples - count; i++) {
            velocitySamples.remove(0);
        }
    }

    @Override
    public void onLongPress(MotionEvent me) {
        lastGesture = GestureCallback.LONG_PRESS;
        if (chart.q != null) {
            chart.q.onUp(me);
         }
    }

    /**
     * Returns false without highlighting when per-tap highlighting is off; otherwise it highlights
     * the value found under the tap point.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        lastGesture = GestureCallback.SINGLE_TAP;
        if (chart.q != null) {
            chart.q.onLongPress(e);
        }

        if (!chart.highlightPerTapEnabled) {
            return false;
        } else {
            highlightValue(chart.getHighlightByTouchPoint(e.getX(), e.getY()));
        }

        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // An event the gesture detector consumes ends handling here, so the rotation code does not
        // see it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // if rotation by touch is enabled
        if (chart.rotateEnabled) {

            final float x = event.getX();
            final float y = event.getY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                if (chart.q != null) {
                    chart.q.onTap(event, lastGesture);
                }
                    angularVelocity = 0;

                    velocitySamples.clear();

                    if (chart.dragDecelerationEnabled) {
                        addVelocitySample(x, y);
                    }

                    // The offset keeps the spot under the finger fixed while rotating. A finger at
                    // 100 degrees with a raw rotation of 30 gives an offset of 70, and a later
                    // finger angle of 130 then sets the raw rotation to 60.
                    touchAngleOffset = chart.getAngleForPoint(x, y) - chart.rawRotationAngle;

                    touchStartPoint.x = x;
                    touchStartPoint.y = y;
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (chart.dragDecelerationEnabled) {
                        addVelocitySample(x, y);
                    }

                    // touch mode 0 is idle, 6 is rotating
                    if (touchMode == 0
                            && (float) Math.sqrt((y - touchStartPoint.y) * (y - touchStartPoint.y)
                            + (x - touchStartPoint.x) * (x - touchStartPoint.x)) > ChartUtils
                            .convertDpToPixel(8f)) {
                        lastGesture = GestureCallback.ROTATE;
                        touchMode = 6;

                        chart.disableScroll();
                    } else if (touchMode == 6) {

                        chart.rawRotationAngle = chart.getAngleForPoint(x, y) - touchAngleOffset;
                        chart.rotationAngle = ChartUtils.normalizeAngle(chart.rawRotationAngle);

                        chart.invalidate();
                    }
                    if (chart.q != null) {
                        chart.q.onDoubleTap(event, lastGesture);
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    if (chart.dragDecelerationEnabled) {
                        addVelocitySample(x, y);

                        angularVelocity = 0;

                        if (!velocitySamples.isEmpty()) {

                            // beforeLastSample starts as the first sample, so it still has a value
                            // when every sample shares the last angle.
                            AngleSample firstSample = velocitySamples.get(0),
                                    lastSample = velocitySamples.get(velocitySamples.size() - 1),
                                    beforeLastSample = firstSample;

                            // find the latest sample whose angle differs from the last one
                            for (int i = velocitySamples.size() - 1; i >= 0; i--) {
                                beforeLastSample = velocitySamples.get(i);
                                if (beforeLastSample.angle != lastSample.angle) {
                                    break;
                                }
                            }

                            // Speed is measured over the whole window from the first to the last
                            // sample, in seconds; a zero span becomes 0.1 s so the division below
                            // never divides by zero.
                            float timeDelta = (lastSample.timeMillis - firstSample.timeMillis) / 1000f;
                            if (timeDelta == 0) {
                                timeDelta = 0.1f;
                            }

                            // Direction comes from the last two differing angles. A jump above 270
                            // degrees is taken as crossing the 0/360 seam, so the direction flips.
                            boolean clockwise = lastSample.angle >= beforeLastSample.angle;
                            if (Math.abs(lastSample.angle - beforeLastSample.angle) > 270.0) {
                                clockwise = !clockwise;
                            }

                            // calculate the correct distance
                            if (lastSample.angle + 180.0 < firstSample.angle) {
                                // Unwraps across the seam by adding 360 to the smaller side, in
                                // place: a first angle of 350 and a last of 10 make the last 370,
                                // a 20 degree span. This edits the stored samples, which DOWN
                                // later clears.
                                lastSample.angle = (float) (lastSample.angle + 360.0);
                            } else if (firstSample.angle + 180.0 < lastSample.angle) {
                                firstSample.angle = (float) (firstSample.angle + 360.0);
                            }

                            // calculate the velocity
                            angularVelocity = (lastSample.angle - firstSample.angle) / timeDelta;
                            // Only the magnitude of the span is kept here; the sign is set from
                            // clockwise just below.
                            angularVelocity = Math.abs(angularVelocity);

                            if (!clockwise) {
                                angularVelocity = -angularVelocity;
                            }
                        }

                        if (angularVelocity != 0) {
                            // A nonzero speed records when deceleration began and requests a
                            // redraw on the next animation frame.
                            decelerationStartMillis = AnimationUtils.currentAnimationTimeMillis();
                            ChartUtils.postInvalidateOnAnimation(chart);
                        }
                    }

                    final ViewParent parent = chart.getParent();
                    if (parent != null) {
                        // Lets parent views intercept touch events again once the finger is
                        // lifted.
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    touchMode = 0;
                    if (chart.q != null) {
                        chart.q.onDoubleTap(event, lastGesture);
                    }
                    break;
            }

        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    /**
     * An angle in degrees under the finger, paired with its animation-clock time in milliseconds.
     */
    public class AngleSample {

        public float angle = 0f;
        public long timeMillis = 0L;

        public AngleSample(long time, float angle) {
            this.timeMillis = time;
            this.angle = angle;
        }
    }

}
