package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * The measuring tool of a map screen: while enabled it draws a crosshair at the centre of the map
 * and, once started with toggle, a line from where measuring started to the centre with its
 * length.
 */
public class ContourOverlay extends Overlay {

    public final MapView mapView;
    /**
     * toggle keeps enabled and start together: start is set only while enabled.
     */
    public boolean enabled;
    public GeoPoint start;
    public final Paint paint = new Paint();

    public ContourOverlay(Context context, MapView mapView) {
        super();
        this.mapView = mapView;
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3.0f);
        paint.setTextSize(32.0f);
        paint.setAntiAlias(true);
    }

    public void addToMap() {
        // Checked first so repeated toggles never add the overlay twice.
        if (!mapView.getOverlays().contains(this)) {
            mapView.getOverlays().add(this);
        }
        refresh();
    }

    /** Starts measuring from the current centre of the map, or stops. */
    public void toggle() {
        enabled = !enabled;
        IGeoPoint center = mapView.getMapCenter();
        // A new GeoPoint holds the start fixed while the map centre moves; stopping clears it.
        start = enabled ? new GeoPoint(center.getLatitude(), center.getLongitude()) : null;
        addToMap();
    }

    public void refresh() {
        // postInvalidate also works when called off the UI thread.
        mapView.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas, MapView view, boolean shadow) {
        // Nothing is drawn in the shadow pass or while measuring is off.
        if (shadow || !enabled) {
            return;
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // A 60-pixel crosshair, 30 pixels each way from the centre of the view.
        canvas.drawLine(x - 30, y, x + 30, y, paint);
        canvas.drawLine(x, y - 30, x, y + 30, paint);
        if (start != null) {
            // Passing null makes toPixels return a new point each frame.
            Point from = view.getProjection().toPixels(start, null);
            canvas.drawLine(from.x, from.y, x, y, paint);
            IGeoPoint center = view.getMapCenter();
            // Distance in metres from the start to the current centre, drawn beside the crosshair
            // with its units.
            double metres = GeoFormat.haversineDistance(start.getLatitude(), start.getLongitude(),
                    center.getLatitude(), center.getLongitude());
            canvas.drawText(GeoFormat.formatDistanceWithUnits(metres), x + 10, y - 10, paint);
        }
    }
}
