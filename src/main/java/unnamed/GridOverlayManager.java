/*
 * Turns a list of grid cells into map overlays: a filled polygon per cell, shaded by its catch
 * relative to the largest catch, and a marker bearing the cell's duration text. buildOverlays
 * rebuilds both lists, and addOverlaysToMap then adds them to the map view, polygons first so the
 * markers are drawn above them. The isUpdating flag makes a build that starts while another is
 * running return at once, and keeps addOverlaysToMap from adding the lists while they are being
 * filled.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;

public class GridOverlayManager implements ItemizedIconOverlay.OnItemGestureListener {
    public final org.osmdroid.views.MapView mapView;

    public final Context context;
    public BitmapFactory.Options bitmapOptions;

    public boolean isUpdating = false;

    public ArrayList<Marker> markers = new ArrayList<Marker>();
    public ArrayList<Polygon> polygons = new ArrayList<Polygon>();

    public void addOverlaysToMap() {
        // Nothing is added while a build is running or when the last build produced no markers.
        if (!isUpdating && markers.size() > 0) {
            mapView.getOverlays().addAll(polygons);
            mapView.getOverlays().addAll(markers);
        }
    }

    public GridOverlayManager(MapView mapView, Context context) {
        // Created but never kept
        new Handler() {

            @Override
            public void handleMessage(Message m) {
                if (markers.size() == 0) {
                    return;
                }
                GridOverlayManager.this.mapView.getOverlays().addAll(markers);
                GridOverlayManager.this.mapView.postInvalidate();
            }
        };
        bitmapOptions = new BitmapFactory.Options();
        // Purgeable decoding lets the system reclaim the decoded pixels under memory pressure;
        // newer Android versions ignore the flag.
        this.bitmapOptions.inPurgeable = true;
        this.mapView = mapView;
        this.context = context;
    }

    public void buildOverlays(double gridSize, ArrayList<GridCell> gridCells) {
        if (this.isUpdating) {
            return;
        }
        // The catch below swallows any Exception, so this flag is still cleared at the end after a
        // failed build.
        this.isUpdating = true;
        DecimalFormat f = new DecimalFormat("#.####");
        Resources resources = this.context.getResources();
        // Text size is in dp: 15 dp at zoom 13 and above, otherwise 10 dp; for example, density
        // 2.0 gives 30 px or 20 px.
        float scale = resources.getDisplayMetrics().density;

        Paint textPaint = new Paint();

        textPaint.setColor(Color.argb(255, 0, 0, 0));
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);

        if (mapView.getZoomLevel() >= 13) {
            textPaint.setTextSize((int) (15 * scale));
        } else {
            textPaint.setTextSize((int) (10 * scale));
        }

        // Old overlays are dropped from these lists, not from the map view.
        this.markers.clear();
        this.polygons.clear();

        try {
            // A first pass finds the largest catch so each cell can be scaled to a 0–100 share of
            // it.
            long maxCatch = 0;
            for (GridCell cell : gridCells) {
                if (maxCatch < cell.catchCount) {
                    maxCatch = cell.catchCount;
                }
            }
            for (GridCell cell : gridCells) {
                Marker marker = new Marker(this.mapView);

                Resources resourcesCircle = context.getResources();
                Bitmap bitmapInitial = BitmapFactory.decodeResource(resourcesCircle, R.drawable.ic_circle_cyan_48dp,
                        this.bitmapOptions);
                // Only the decoded icon's width, height and config are used; the text is drawn
                // onto this new blank bitmap of that size.
                Bitmap bitmap = Bitmap.createBitmap(bitmapInitial.getWidth(), bitmapInitial.getHeight(),
                        bitmapInitial.getConfig());
                Canvas c = new Canvas(bitmap);

                Rect bounds = new Rect();

                String text = cell.formatDuration();


                textPaint.getTextBounds(text, 0, text.length(), bounds);
                // Centres the text: x is half the leftover width, and y puts the baseline half the
                // text height below the middle; for example, a 96 px bitmap and 40 by 20 bounds
                // give x 28 and y 58.
                int x = (bitmap.getWidth() - bounds.width()) / 2;
                int y = (bitmap.getHeight() + bounds.height()) / 2;

                // Below zoom 10 the marker bitmap is left blank.
                if (mapView.getZoomLevel() >= 10) {
                    c.drawText(text, x, y, textPaint);
                }

                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                ArrayList<GeoPoint> pts = cell.gridPoints;
                // Each cell needs at least three points; fewer throws, and the catch ends the
                // build with only the cells done so far.
                GeoPoint pt1 = pts.get(0);
                GeoPoint pt3 = pts.get(2);
                marker.setPosition(GeoFormat.destinationPoint(
                        pt1.getLatitude(), pt1.getLongitude(), pt3.getLatitude(), pt3.getLongitude()
                ));
                marker.setIcon(bitmapDrawable);
                // No info window opens when the marker is tapped.
                marker.setInfoWindow(null);
                this.markers.add(marker);

                Polygon fence = new Polygon(mapView);


                fence.setPoints(cell.gridPoints);

                Paint alertPaint = fence.getOutlinePaint();
                alertPaint.setColor(Color.argb(255, 0, 0, 0));

                if (maxCatch > 0) {
                    // The catch becomes a percentage of the largest, multiplied in long before
                    // dividing; for example, 30 out of a maximum of 120 gives 25, which falls in
                    // the 21–40 colour band.
                    fence.setFillColor(fillColorFor((int) (100 * cell.catchCount / maxCatch)));
                } else {
                    // When every catch is zero, each cell gets the lightest colour.
                    fence.setFillColor(fillColorFor(0));
                }

                alertPaint.setStrokeWidth(1.0f);

                // A corner radius of 0 leaves the outline corners sharp.
                PathEffect cornerPath = new CornerPathEffect(0);

                alertPaint.setPathEffect(cornerPath);

                alertPaint.setAntiAlias(true);

                this.polygons.add(fence);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        this.isUpdating = false;
    }


    /**
     * Maps a 0–100 percentage to one of five colours in bands of 20, lightest for 20 and below and
     * darkest above 80; for example, 55 falls in the 41–60 band.
     */
    public static int fillColorFor(int maxGridFishCount) {
        if (maxGridFishCount <= 20) {
            return Color.argb(255, 255, 246, 166);
        }
        if (maxGridFishCount <= 40) {
            return Color.argb(255, 255, 229, 36);
        }
        if (maxGridFishCount <= 60) {
            return Color.argb(255, 246, 168, 0);
        }
        if (maxGridFishCount <= 80) {
            return Color.argb(255, 185, 77, 31);
        }
        return Color.argb(255, 142, 67, 19);

    }

    @Override
    public boolean onItemSingleTapUp(int i, Object o) {
        OverlayItem item = (OverlayItem) o;

        return true;
    }

    @Override
    public boolean onItemLongPress(int i, Object o) {
        OverlayItem item = (OverlayItem) o;

        return false;
    }

}
