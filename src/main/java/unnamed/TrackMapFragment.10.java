package unnamed;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

public class TrackMapFragment extends MapOverlayFragment implements
        DepthMarkers.DepthChangeListener, View.OnClickListener, TextWatcher,
        MapEventListener, StonePointListener, BuoyTrackListener,
        Marker.OnMarkerClickListener, MarkerDragListener,
        CompoundButton.OnCheckedChangeListener, CyclonePanel.ColorPickerListener {

    public double currentLongitude;
    public GeoPoint currentLocation;   // last known boat position
    public GeoPoint vesselPoint;
    public ArrayList<OverlayItem> trackItems;    // current position marker items
    public double vesselDistance;
    public ArrayList<OverlayItem> alertItems;    // user-placed marker items
    public double vesselBearing;
    public ArrayList<OverlayItem> vesselItems;
    public VesselOverlay vesselOverlay;
    public AlertPointOverlay alertOverlay;
    public LoadTracksTask loadTask;
    public GeoPoint alertPoint;    // user-placed alert/marker point
    public Calendar alertTime;  // timestamp of last map touch during alert mode
    public PointListAdapter pointAdapter;
    public TrackSession trackSession;
    public TextView titleText;
    public Button actionButton;
    public GeoPoint mapCenter;
    public LinearLayout contentLayout;
    public View destinationPanel;
    public boolean hasFix;
    public float heading;
    public RouteBuilder routeBuilder;
    public BitmapFactory.Options decodeOptions;
    public ImageView compassIndicator;
    public TextView coordView;
    public double currentLatitude;
    public TextView bearingView;
    public double anchorLongitude = -1.0;
    public ArrayList<StonePoint> stonePoints;
    public ArrayList<Polyline> polylineList;
    public boolean vesselInfoVisible;
    public boolean alertActive;       // whether alert marker mode is on

    /** Draws the own position as a rotated direction arrow. */
    public class PositionOverlay extends ItemizedIconOverlay<OverlayItem> {
        public PositionOverlay(List<OverlayItem> list, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener,
                Context context) {
            super(list, null, context);
        }

        @Override
        public void draw(Canvas canvas, MapView view, boolean shadow) {
            super.draw(canvas, view, shadow);
            // With no position item there is nothing to draw, so only the base icons are painted.
            if (!TrackMapFragment.this.trackItems.isEmpty()) {
                GeoPoint point = (GeoPoint) TrackMapFragment.this.trackItems.get(0).getPoint();
                Point screenPoint = new Point();
                view.getProjection().toPixels(point, screenPoint);
                TrackMapFragment fragment = TrackMapFragment.this;
                // hasFix selects the arrow variant and largeIcons selects the big or normal size,
                // giving four possible bitmaps. The bitmap is decoded again on every draw.
                Bitmap bitmap = fragment.hasFix
                        ? fragment.largeIcons
                        ? BitmapFactory.decodeResource(fragment.getResources(), com.rennobex.hd.R.drawable.arrow_big_s,
                        TrackMapFragment.this.decodeOptions)
                        : BitmapFactory.decodeResource(fragment.getResources(), com.rennobex.hd.R.drawable.direction_arrow,
                        TrackMapFragment.this.decodeOptions)
                        : fragment.largeIcons
                        ? BitmapFactory.decodeResource(fragment.getResources(), com.rennobex.hd.R.drawable.arrow_big,
                        TrackMapFragment.this.decodeOptions)
                        : BitmapFactory.decodeResource(fragment.getResources(), com.rennobex.hd.R.drawable.direction_arrow_off,
                        TrackMapFragment.this.decodeOptions);
                Matrix matrix = new Matrix();
                // heading is in degrees, and postRotate turns it clockwise on screen about the
                // bitmap origin.
                matrix.postRotate(TrackMapFragment.this.heading);
                // Bitmap.createBitmap with a rotation matrix returns the bounding box of the
                // rotated image, which can be larger than the source. The final true turns on
                // bilinear filtering so the arrow edges stay smooth at odd angles.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Placement uses the rotated bitmap's own width and height, not the source's,
                // because rotation changes both.
                canvas.drawBitmap(rotated, DrawUtils.centerX(rotated, 2, screenPoint.x),
                        DrawUtils.centerY(rotated, 2, screenPoint.y), null);
            }
        }

        @Override
        public boolean onLongPress(MotionEvent event, MapView view) {
            // A long press extends the route only once it already has at least one point.
            // Otherwise it returns false and lets other overlays or the map handle the press.
            if (TrackMapFragment.this.routeBuilder.getPointCount() > 0) {
                try {
                    GeoPoint point = (GeoPoint) TrackMapFragment.this.mapView.getProjection()
                            .fromPixels((int) event.getX(), (int) event.getY());
                    TrackMapFragment.this.routeBuilder.addPoint(point);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The press counts as handled even if the projection or addPoint threw.
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, MapView view) {
            // Only the finger lift places a marker, so a drag places it once at the release
            // position.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                TrackMapFragment fragment = TrackMapFragment.this;
                if (fragment.alertActive) {
                    fragment.alertPoint = (GeoPoint) fragment.mapView.getProjection()
                            .fromPixels((int) event.getX(), (int) event.getY());
                    // The list is cleared first, so there is never more than one user marker.
                    TrackMapFragment.this.alertItems.clear();
                    OverlayItem item = new OverlayItem("Current FileDownloadID", "Current FileDownloadID",
                            "Current FileDownloadID", TrackMapFragment.this.alertPoint);
                    TrackMapFragment.this.alertItems.add(item);
                    TrackMapFragment.this.alertTime = Calendar.getInstance();
                    TrackMapFragment current = TrackMapFragment.this;
                    // alertTime was set just above, so the two-second window is measured from this
                    // same touch. The overlay is added only while alert mode is on and a point
                    // exists.
                    if (current.alertActive && current.alertPoint != null
                            && Calendar.getInstance().getTimeInMillis()
                            - TrackMapFragment.this.alertTime.getTimeInMillis() <= 2000L) {
                        TrackMapFragment.this.mapView.getOverlays().add(TrackMapFragment.this.alertOverlay);
                    }
                }
            }
            // Returning false lets the map still pan and zoom on the same gesture.
            return false;
        }
    }

    /** Draws the vessel marker with its coordinates, distance and bearing. */
    public class VesselOverlay extends ItemizedIconOverlay<OverlayItem> {
        public VesselOverlay(List<OverlayItem> list, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener,
                Context context) {
            super(list, null, context);
            new DecimalFormat("#.###");
        }

        @Override
        public void draw(Canvas canvas, MapView view, boolean shadow) {
            super.draw(canvas, view, shadow);
            // The vessel label is drawn only while a vessel item exists, and it reads vesselPoint
            // for the text.
            if (!TrackMapFragment.this.vesselItems.isEmpty()) {
                GeoPoint point = (GeoPoint) TrackMapFragment.this.vesselItems.get(0).getPoint();
                Point screenPoint = new Point();
                view.getProjection().toPixels(point, screenPoint);
                Bitmap bitmap = BitmapFactory.decodeResource(TrackMapFragment.this.getResources(),
                        com.rennobex.hd.R.drawable.ic_mark_vessel, TrackMapFragment.this.decodeOptions);
                Paint paint = new Paint();
                // -16777216 is 0xFF000000, opaque black in ARGB.
                paint.setColor(-16777216);
                paint.setTextSize(25.0F);
                paint.setFakeBoldText(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);
                float descent = paint.descent();
                // ascent is negative and descent positive, so this is usually a small negative
                // number, for example -23 + 6 = -17. The line offsets below are computed from it.
                int textHeight = (int) (paint.ascent() + descent);
                canvas.save();
                // Rotating by the negative map orientation around the marker keeps the icon and
                // its text upright when the map is rotated. canvas.save and restore bound this
                // rotation to the block.
                canvas.rotate(-TrackMapFragment.this.mapView.getMapOrientation(), screenPoint.x, screenPoint.y);
                // The vessel icon is centred horizontally and shifted 30 pixels down from centring
                // on the point.
                canvas.drawBitmap(bitmap, DrawUtils.centerX(bitmap, 2, screenPoint.x),
                        screenPoint.y - bitmap.getHeight() / 2 + 30, null);
                // each helper call draws one line of text and starts the next one
                StringBuffer buffer = DrawUtils.drawTextLine(canvas,
                        DrawUtils.drawTextLine(canvas,
                        DrawUtils.drawTextLine(canvas, new StringBuffer()
                        .append(NavUtils.formatLatLon(TrackMapFragment.this.vesselPoint.getLatitude(), true)).toString(),
                        DrawUtils.centerX(bitmap, 2, screenPoint.x),
                        DrawUtils.lineY(textHeight, 120, 2, DrawUtils.centerY(bitmap, 2, screenPoint.y)), paint)
                        .append(NavUtils.formatLatLon(TrackMapFragment.this.vesselPoint.getLongitude(), false)).toString(),
                        DrawUtils.centerX(bitmap, 2, screenPoint.x),
                        DrawUtils.lineY(textHeight, 70, 2, DrawUtils.centerY(bitmap, 2, screenPoint.y)), paint)
                        .append(NavUtils.formatDistance(TrackMapFragment.this.vesselDistance)).toString(),
                        DrawUtils.centerX(bitmap, 2, screenPoint.x),
                        DrawUtils.lineY(textHeight, 20, 2, DrawUtils.centerY(bitmap, 2, screenPoint.y)), paint)
                        .append(DrawUtils.builder("Brg: ").append(Math.round(TrackMapFragment.this.vesselBearing)).toString());
                // These side views are refreshed from inside draw, so they change only as often as
                // the map redraws.
                TrackMapFragment fragment = TrackMapFragment.this;
                if (fragment.vesselInfoVisible) {
                    fragment.bearingView.setText(DrawUtils.builder("")
                            .append(NavUtils.formatBearing(Math.round(TrackMapFragment.this.vesselBearing))).toString());
                    TrackMapFragment current = TrackMapFragment.this;
                    current.describeDistance(current.vesselDistance);
                }
                // The bearing line goes last, below the distance line, using the buffer built by
                // the chained calls.
                canvas.drawText(buffer.toString(), DrawUtils.centerX(bitmap, 2, screenPoint.x),
                        DrawUtils.lineY(textHeight, -40, 2, DrawUtils.centerY(bitmap, 2, screenPoint.y)), paint);
                canvas.restore();
            }
        }

        /**
         * Consuming taps here stops them from reaching the map or lower overlays while the vessel
         * overlay is present.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event, MapView view) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event, MapView view) {
            return true;
        }
    }

    /** Draws the user-placed marker with its coordinates, distance and bearing from the own position. */
    public class AlertPointOverlay extends ItemizedIconOverlay<OverlayItem> {
        public AlertPointOverlay(List<OverlayItem> list, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener,
                Context context) {
            super(list, null, context);
        }

        @Override
        public void draw(Canvas canvas, MapView view, boolean shadow) {
            super.draw(canvas, view, shadow);
            if (!TrackMapFragment.this.alertItems.isEmpty()) {
                TrackMapFragment fragment = TrackMapFragment.this;
                // Distance and bearing need both ends, so nothing is drawn until a position fix
                // and a marker both exist.
                if (fragment.alertPoint != null && fragment.currentLocation != null) {
                    GeoPoint point = (GeoPoint) fragment.alertItems.get(0).getPoint();
                    Point screenPoint = new Point();
                    view.getProjection().toPixels(point, screenPoint);
                    Bitmap bitmap = BitmapFactory.decodeResource(TrackMapFragment.this.getResources(),
                            com.rennobex.hd.R.drawable.marker_default, TrackMapFragment.this.decodeOptions);
                    Paint paint = new Paint();
                    paint.setColor(-16777216);
                    paint.setTextSize(25.0F);
                    paint.setFakeBoldText(true);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setAntiAlias(true);
                    float descent = paint.descent();
                    int textHeight = (int) (paint.ascent() + descent);
                    canvas.save();
                    canvas.rotate(-TrackMapFragment.this.mapView.getMapOrientation(), screenPoint.x, screenPoint.y);
                    // The marker bitmap is drawn with its bottom-right corner at the touched
                    // point.
                    canvas.drawBitmap(bitmap, screenPoint.x - bitmap.getWidth(), screenPoint.y - bitmap.getHeight(), null);
                    // Distance and bearing are always taken from the own position to the marker,
                    // so they change as the boat moves.
                    double distance = NavUtils.distanceBetween(TrackMapFragment.this.currentLocation.getLatitude(),
                            TrackMapFragment.this.currentLocation.getLongitude(),
                            TrackMapFragment.this.alertPoint.getLatitude(),
                            TrackMapFragment.this.alertPoint.getLongitude());
                    float bearing = NavUtils.bearingBetween(TrackMapFragment.this.currentLocation.getLatitude(),
                            TrackMapFragment.this.currentLocation.getLongitude(),
                            TrackMapFragment.this.alertPoint.getLatitude(),
                            TrackMapFragment.this.alertPoint.getLongitude());
                    new DecimalFormat("############.##");
                    StringBuffer buffer = DrawUtils.drawTextLine(canvas,
                            DrawUtils.drawTextLine(canvas, new StringBuffer()
                            .append(NavUtils.formatLatLonShort(TrackMapFragment.this.alertPoint.getLatitude(), true))
                            .toString(), DrawUtils.centerX(bitmap, 2, screenPoint.x),
                            DrawUtils.lineY(textHeight, 200, 2, screenPoint.y - bitmap.getHeight()), paint)
                            .append(NavUtils.formatLatLonShort(TrackMapFragment.this.alertPoint.getLongitude(), false))
                            .toString(), DrawUtils.centerX(bitmap, 2, screenPoint.x),
                            DrawUtils.lineY(textHeight, 150, 2, screenPoint.y - bitmap.getHeight()), paint);
                    // The last two lines (distance, then bearing) are drawn from the same chained
                    // buffer. The bearing is rounded to whole degrees.
                    canvas.drawText(DrawUtils.drawTextLine(canvas, buffer.append(NavUtils.formatDistance(distance))
                            .toString(), DrawUtils.centerX(bitmap, 2, screenPoint.x),
                            DrawUtils.lineY(textHeight, 80, 2, screenPoint.y - bitmap.getHeight()), paint)
                            .append(DrawUtils.builder("Bearing: ").append(Math.round(bearing)).toString()).toString(),
                            DrawUtils.centerX(bitmap, 2, screenPoint.x),
                            DrawUtils.lineY(textHeight, 40, 2, screenPoint.y - bitmap.getHeight()), paint);
                    canvas.restore();
                }
            }
        }

        @Override
        public boolean onLongPress(MotionEvent event, MapView view) {
            // Any long press reaching this overlay asks whether to navigate to the marker.
            // Returning true keeps the press from reaching the map.
            AlertDialog.Builder builder = new AlertDialog.Builder(TrackMapFragment.this.getActivity());
            builder.setMessage(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_want_go));
            builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_no), null);
            builder.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_yes),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TrackMapFragment fragment = TrackMapFragment.this;
                    // The coordinates are read when Yes is pressed, so a marker moved while the
                    // dialog was open is the one used.
                    fragment.navigateTo(fragment.alertPoint.getLatitude(), TrackMapFragment.this.alertPoint.getLongitude());
                }
            });
            builder.show();
            return true;
        }
    }

    /** Lets the user pick one of five track colours and shows it on a TextView. */
    public class ColorClickListener implements View.OnClickListener {
        public TextView colorView;
        public String colorCode;

        public ColorClickListener() {}

        /**
         * A null or blank code leaves colorCode and the background unchanged, so a previous choice
         * survives.
         */
        public void bind(TextView view, String code) {
            colorView = view;
            if (code != null && code.trim().length() > 0) {
                // The stored code is turned into a colour through WayTrack.getTrackColor, while
                // clicks use the colour resources directly.
                colorView.setBackgroundColor(WayTrack.getTrackColor(code, TrackMapFragment.this.getActivity()));
                colorCode = code;
            }
        }

        @Override
        public void onClick(View view) {
            // The five views map to codes "1" to "5". Any other view id changes nothing.
            if (view.getId() == com.rennobex.hd.R.id.color1) {
                colorCode = "1";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color1));
            } else if (view.getId() == com.rennobex.hd.R.id.color2) {
                colorCode = "2";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color2));
            } else if (view.getId() == com.rennobex.hd.R.id.color3) {
                colorCode = "3";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color3));
            } else if (view.getId() == com.rennobex.hd.R.id.color4) {
                colorCode = "4";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color4));
            } else if (view.getId() == com.rennobex.hd.R.id.color5) {
                colorCode = "5";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color5));
            }
        }
    }
}
