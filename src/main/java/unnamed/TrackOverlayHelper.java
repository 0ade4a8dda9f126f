/*
 * Collects timestamped map points into one osmdroid fast-point overlay and labels each point with
 * its date and time on two lines. The first addPoint builds the list, adapter, style options and
 * overlay. Later calls append to that same list, which the overlay reads through PointList. The
 * text paint set up in the constructor styles these labels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions;
import org.osmdroid.views.overlay.simplefastpoint.StyledLabelledGeoPoint;

public class TrackOverlayHelper {

    public SimpleFastPointOverlay overlay;

    public final MapView mapView;

    /**
     * Set on entry to addPoint and cleared when it returns normally.
     */
    public boolean adding = false;

    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
    public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a");

    public Paint textPaint = new Paint();
    public PointList pointAdapter;
    public SimpleFastPointOverlayOptions overlayOptions;

    public TrackOverlayHelper(MapView mapView, Context context) {
        this.mapView = mapView;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(18);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void addPoint(long mills, GeoPoint point) {

        adding = true;

        // The label is the date line, a newline, then the 12-hour time line, both taken from the
        // same millis in these formats' zone.
        String label = new StringBuffer()
                .append(DateUtils2.formatMillis(mills, DATE_FORMAT))
                .append("\n")
                .append(DateUtils2.formatMillis(mills, TIME_FORMAT)).toString();

        LabelledGeoPoint lpoint = new LabelledGeoPoint(point);
        lpoint.setLabel(label);

        // The overlay exists only after the first point; until then pointAdapter and
        // overlayOptions are null too.
        if(overlay == null) {
            List<IGeoPoint> points = new ArrayList<>();
            points.add(lpoint);

            pointAdapter = new PointList(points);

            // Points are drawn with radius 0 and are not clickable, and labels show only at zoom
            // 14 or closer.
            overlayOptions = SimpleFastPointOverlayOptions.getDefaultStyle()
                    .setSymbol(SimpleFastPointOverlayOptions.Shape.CIRCLE)
                    .setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION)
                    .setRadius(0)
                    .setIsClickable(false)
                    .setCellSize(16)
                    .setTextStyle(textPaint)
                    .setMinZoomShowLabels(14);

            overlay = new SimpleFastPointOverlay(pointAdapter, overlayOptions);
        }
        else {
            // Appends to the list the adapter wraps, so the overlay sees the new point through
            // that same adapter.
            pointAdapter.points.add(lpoint);
        }

        adding = false;
    }

    /**
     * Adapts a plain list to the overlay, reporting its size, items, and label and style flags.
     */
    public final class PointList implements SimpleFastPointOverlay.PointAdapter {

        public boolean labelled;
        public boolean styled;
        public final List<IGeoPoint> points;

        public PointList(List<IGeoPoint> pts) {
            // Both flags are decided once, from the first point only. A LabelledGeoPoint first
            // gives labelled true, styled is true only for a StyledLabelledGeoPoint, and an empty
            // list gives false for both.
            boolean isLabelled = pts.size() != 0 && pts.get(0) instanceof LabelledGeoPoint;
            boolean isStyled = pts.size() != 0 && pts.get(0) instanceof StyledLabelledGeoPoint;
            points = pts;
            labelled = isLabelled;
            styled = isStyled;
        }

        @Override
        public IGeoPoint get(int position) {
            return points.get(position);
        }

        @Override
        public boolean isLabelled() {
            return labelled;
        }

        @Override
        public boolean isStyled() {
            return styled;
        }

        @Override
        public int size() {
            return points.size();
        }

        @Override
        public Iterator<IGeoPoint> iterator() {
            return points.iterator();
        }
    }
}
