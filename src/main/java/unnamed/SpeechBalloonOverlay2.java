/*
 * Map overlay that draws a text label in a filled box with a triangular pointer toward a
 * geographic position, and lets the user drag the label away from it. draw places the box and
 * stores its rotated screen bounds in hitRect. onLongPress tests against hitRect to start a drag,
 * and onTouchEvent moves the box live, committing the move into offsetX and offsetY on release.
 * Nothing is drawn until position, non-blank text, fillPaint and textPaint are all set; both
 * paints start null.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.util.RectL;
import org.osmdroid.util.SpeechBalloonHelper;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class SpeechBalloonOverlay2 extends Overlay {
    public final SpeechBalloonHelper balloonHelper;
    public Paint fillPaint;
    public Paint textPaint;
    public final RectL bounds;
    public final PointL anchorPoint;
    public final PointL point1;
    public final PointL point2;
    public final Path path;
    public final Rect textRect;
    public final Point screenPoint;
    /**
     * Gap in pixels added on every side of the text bounds; it defaults to 0.
     */
    public int padding;
    /**
     * Committed pixel offset of the box from the projected position; dragDx and dragDy hold the
     * uncommitted part during a drag.
     */
    public int offsetX;
    public int offsetY;
    public double balloonOffset;
    public final RectL hitRect;
    public boolean enabled;
    public String text;
    public GeoPoint position;
    public float dragDx;
    public float dragDy;
    public boolean dragging;
    public float downX;
    public float downY;
    public MapView mapView;

    public SpeechBalloonOverlay2(MapView mapView) {
        this.balloonHelper = new SpeechBalloonHelper();
        this.bounds = new RectL();
        this.anchorPoint = new PointL();
        this.point1 = new PointL();
        this.point2 = new PointL();
        this.path = new Path();
        this.textRect = new Rect();
        this.screenPoint = new Point();
        this.hitRect = new RectL();
        this.enabled = true;
        this.mapView = mapView;
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        Paint background;
        Paint foreground;
        if(this.dragging) {
            background = this.fillPaint;
            foreground = this.textPaint;
        } else {
            background = this.fillPaint;
            foreground = this.textPaint;
        }

        if(this.position != null) {
            if(this.text != null && this.text.trim().length() != 0) {
                if(foreground != null && background != null) {
                    projection.toPixels(this.position, this.screenPoint);
                    // getTextBounds returns bounds relative to the baseline origin, so top is
                    // negative. Offsetting moves them to anchor plus offset plus drag. E.g. bounds
                    // (0,-20,60,5), anchor (100,200), offset (10,-40) and no drag give
                    // (110,140,170,165), and padding 4 widens that to (106,136,174,169).
                    foreground.getTextBounds(this.text, 0, this.text.length(), this.textRect);
                    this.anchorPoint.set(this.screenPoint.x, this.screenPoint.y);
                    this.textRect.offset((int)(this.anchorPoint.x + this.offsetX + this.dragDx), (int)(this.anchorPoint.y + this.offsetY + this.dragDy));
                    this.textRect.top -= this.padding;
                    this.textRect.left -= this.padding;
                    this.textRect.right += this.padding;
                    this.textRect.bottom += this.padding;
                    // save and restore keep the rotation below from affecting later drawing.
                    canvas.save();
                    float rotation = 0.0F;
                    if(this.mapView != null) {
                        rotation = -this.mapView.getMapOrientation();
                    }

                    canvas.rotate(rotation, (float)this.screenPoint.x, (float)this.screenPoint.y);
                    this.bounds.set(this.textRect.left, this.textRect.top, this.textRect.right, this.textRect.bottom);
                    // hitRect is the box rotated by the same angle around the anchor, so hit tests
                    // match what is drawn.
                    RectL.getBounds(this.bounds, this.screenPoint.x, this.screenPoint.y, rotation, this.hitRect);

                    // If compute returns -1, no pointer is drawn. Otherwise the pointer is a
                    // triangle from the anchor to point1 and point2, filled with the box paint.
                    int corner = this.balloonHelper.compute(this.bounds, this.anchorPoint, this.balloonOffset, this.point1, this.point2);
                    canvas.drawRect((float)this.textRect.left, (float)this.textRect.top, (float)this.textRect.right, (float)this.textRect.bottom, background);
                    if(corner != -1) {
                        this.path.reset();
                        this.path.moveTo((float)this.anchorPoint.x, (float)this.anchorPoint.y);
                        this.path.lineTo((float)this.point1.x, (float)this.point1.y);
                        this.path.lineTo((float)this.point2.x, (float)this.point2.y);
                        this.path.close();
                        canvas.drawPath(this.path, background);
                    }

                    // The text starts padding to the right of the box's left edge, with its
                    // baseline padding above the box bottom.
                    canvas.drawText(this.text, (float)(this.textRect.left + this.padding), (float)(this.textRect.bottom - this.padding), foreground);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapView mapView) {
        // A hit is reported even when the overlay is disabled, so the long press is consumed. Only
        // when enabled does it start a drag, recording the down point and clearing the deltas.
        boolean hit = this.hitRect.contains((int)event.getX(), (int)event.getY());
        if(hit && this.enabled) {
            this.dragging = true;
            this.downX = event.getX();
            this.downY = event.getY();
            this.dragDx = this.dragDy = 0.0F;
            mapView.invalidate();
        }

        return hit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // Only touches during a drag are handled; any other touch returns false and passes on to
        // the map.
        if(this.enabled && this.dragging) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                this.dragDx = event.getX() - this.downX;
                this.dragDy = event.getY() - this.downY;
                // Release folds the drag into the stored offset, truncated to int: offsetX 10 plus
                // a drag of 25.7 becomes 35.
                this.offsetX = (int)((float)this.offsetX + this.dragDx);
                this.offsetY = (int)((float)this.offsetY + this.dragDy);
                this.dragDx = this.dragDy = 0.0F;
                this.dragging = false;
                mapView.invalidate();
                return true;
            }
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                // A move updates only the uncommitted delta, so draw shifts the box while offsetX
                // and offsetY stay unchanged.
                this.dragDx = event.getX() - this.downX;
                this.dragDy = event.getY() - this.downY;
                mapView.invalidate();
                return true;
            }
        }

        return false;
    }
}
