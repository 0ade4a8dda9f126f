/*
 * Map overlay that draws an arrow bitmap at the screen position of its first item, after the
 * default item drawing. All three touch callbacks return false, so taps pass through to the map
 * and other overlays. The gesture listener argument is not passed to the superclass, which
 * receives null for it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import com.rennobex.hd.R;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class DirectionArrowOverlay extends ItemizedIconOverlay<OverlayItem> {

    public BitmapFactory.Options decodeOptions;
    public Context context;

    public DirectionArrowOverlay(List<OverlayItem> overlays, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener, Context ctx) {
        super(overlays, null, null, ctx);
        this.context = ctx;
        // These decode options are kept and reused for every decode made in draw.
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inPurgeable = true;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent event, final MapView mapView) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView view, boolean shadow) {
        super.draw(canvas, view, shadow);
        // With no items nothing extra is drawn; when there are several, only the first one gets
        // the arrow.
        if (!mItemList.isEmpty()) {
            OverlayItem center = mItemList.get(0);
            GeoPoint position = (GeoPoint) center.getPoint();
            Point mapPt = new Point();
            // Converts the item's geographic point to pixel coordinates in the current map
            // projection.
            view.getProjection().toPixels(position, mapPt);

            // The bitmap is decoded from resources on every draw call rather than cached.
            Bitmap image = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.direction_arrow, decodeOptions);
            Matrix rotateMatrix = new Matrix();
            // The matrix is left as identity, so the copy keeps the source's size and orientation.
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotateMatrix, true);

            // The draw position comes from UiUtils offsets computed from the bitmap and the item's
            // pixel x and y.
            canvas.drawBitmap(image, UiUtils.rightOffset(image, 2, mapPt.x),
                    UiUtils.bottomOffset(image, 2, mapPt.y), null);
        }
    }
}
