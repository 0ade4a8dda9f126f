/*
 * Lets the user pick a stretch of a recorded track on an osmdroid map with two draggable markers
 * and save that stretch as a new track. The candidate track points live in points. While a marker
 * is dragged, a straight line joins the two markers; when the drag ends, updateCutPoints snaps
 * each marker to its nearest point and redraws the polyline from database records between the two
 * points' timestamps. Tapping a marker opens CutInfoWindow, which shows positions, distance and
 * time range, and whose button writes the selected records out as a new track with its way points.
 * reversed is toggled by that button and gates addToMap and the redraw that follows a save.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class CutToolOverlay implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem>, Marker.OnMarkerClickListener, Marker.OnMarkerDragListener {
    /**
     * Shared by every instance; formats a 12-hour clock time with an AM/PM marker, e.g. 02:05 PM.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    
    public final MapView mapView;
    public final Context context;
    /**
     * Told about each drag end with the dragged marker, and about each save with a null marker.
     */
    public MarkerDragListener listener;
    public Polyline polyline;
    public Marker startMarker;
    public Marker endMarker;
    public BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    /**
     * Flipped by the save button. addToMap only adds the overlays while it is true, and the save
     * button redraws the cut only when the flip makes it true.
     */
    public boolean reversed;
    /**
     * Timestamps taken from the date field of the points the markers were last snapped to.
     * updateCutPoints and the save button set them, and the info window shows them.
     */
    public long startTime;
    public long endTime;
    /**
     * One decimal digit, e.g. 3.456 is shown as 3.5.
     */
    public DecimalFormat distanceFormat = new DecimalFormat("0.0");
    /**
     * Track points the markers snap to. They are re-sorted in place on every snap, so afterwards
     * the list is ordered by distance to the end marker, not in recorded order.
     */
    public ArrayList<WayTrackPoint> points = new ArrayList<>();

    /**
     * Styles the polyline and builds the two draggable markers, which share one icon drawable;
     * nothing is placed on the map until addToMap.
     */
    public CutToolOverlay(MapView mapView, Context context, MarkerDragListener listener) {
        this.bitmapOptions.inPurgeable = true;
        this.mapView = mapView;
        this.context = context;
        this.listener = listener;
        this.polyline = new Polyline();
        Paint paint = this.polyline.getPaint();
        paint.setColor(-65281);
        paint.setStrokeWidth(10.0F);
        // Rounds the joints of the 10 px wide line with a 10 px corner radius.
        paint.setPathEffect(new CornerPathEffect(10.0F));
        paint.setAntiAlias(true);
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cut_icon, this.bitmapOptions);
        BitmapDrawable icon = new BitmapDrawable(this.context.getResources(), bitmap);
        this.startMarker = new Marker(mapView);
        this.startMarker.setIcon(icon);
        this.startMarker.setOnMarkerClickListener(this);
        this.startMarker.setDraggable(true);
        this.startMarker.setOnMarkerDragListener(this);
        this.endMarker = new Marker(mapView);
        this.endMarker.setIcon(icon);
        this.endMarker.setOnMarkerClickListener(this);
        this.endMarker.setDraggable(true);
        this.endMarker.setOnMarkerDragListener(this);
    }

    public void addToMap() {
        if(this.reversed) {
            this.mapView.getOverlays().add(this.polyline);
            this.mapView.getOverlays().add(this.startMarker);
            this.mapView.getOverlays().add(this.endMarker);
        }
    }

    // Snaps both markers to the nearest track points and draws the recorded path between them
    public final void updateCutPoints() {
        // Requires points to be non-empty, because get(0) below would throw otherwise;
        // onMarkerDragEnd checks the size before calling.
        this.polyline.getPoints().clear();
        // The marker coordinates are copied into finals before sorting so the comparator can
        // capture them.
        final double startLatitude = this.startMarker.getPosition().getLatitude();
        final double startLongitude = this.startMarker.getPosition().getLongitude();
        // Sorts ascending by haversine distance to the start marker, so element 0 is the nearest
        // point; e.g. a point 0.2 away sorts before one 3 away.
        Collections.sort(this.points, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                WayTrackPoint firstPoint = (WayTrackPoint) first;
                WayTrackPoint secondPoint = (WayTrackPoint) second;
                return Double.compare(GeoFormat.haversineDistance(firstPoint.lat, firstPoint.lng, startLatitude, startLongitude), GeoFormat.haversineDistance(secondPoint.lat, secondPoint.lng, startLatitude, startLongitude));
            }
        });
        WayTrackPoint startPoint = this.points.get(0);
        this.startMarker.setPosition(startPoint.toGeoPoint());
        // The end coordinates are read only after the start marker has been snapped. The second
        // sort then reorders the same list by distance to the end marker.
        final double endLatitude = this.endMarker.getPosition().getLatitude();
        final double endLongitude = this.endMarker.getPosition().getLongitude();
        Collections.sort(this.points, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                WayTrackPoint firstPoint = (WayTrackPoint) first;
                WayTrackPoint secondPoint = (WayTrackPoint) second;
                return Double.compare(GeoFormat.haversineDistance(firstPoint.lat, firstPoint.lng, endLatitude, endLongitude), GeoFormat.haversineDistance(secondPoint.lat, secondPoint.lng, endLatitude, endLongitude));
            }
        });
        WayTrackPoint endPoint = this.points.get(0);
        this.endMarker.setPosition(endPoint.toGeoPoint());
        // The snapped points' timestamps bound the database query, so the polyline follows the
        // recorded path between them rather than a straight line.
        this.startTime = startPoint.date;
        this.endTime = endPoint.date;
        ArrayList<PositionRecord> records = FishTrackerApplication.database.getRecordPointsBetween(this.startTime, this.endTime);
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        Iterator<PositionRecord> iterator = records.iterator();

        while (iterator.hasNext()) {
            PositionRecord record = iterator.next();
            geoPoints.add(new GeoPoint(record.latitude, record.longitude));
        }

        this.polyline.setPoints(geoPoints);
    }

    /**
     * Used while dragging. It replaces the line with one straight segment between the two marker
     * positions, with no sorting and no database query on each move.
     */
    public final void updatePolyline() {
        this.polyline.getPoints().clear();
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(this.startMarker.getPosition());
        geoPoints.add(this.endMarker.getPosition());
        this.polyline.setPoints(geoPoints);
    }

    @Override
    public boolean onItemLongPress(int index, OverlayItem item) {
        return false;
    }

    @Override
    public boolean onItemSingleTapUp(int index, OverlayItem item) {
        // Shows the tapped item's title and snippet in a dialog that closes on an outside touch;
        // returning true marks the tap handled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(item.getTitle());
        builder.setMessage(item.getSnippet());
        builder.show().setCanceledOnTouchOutside(true);
        return true;
    }

    @Override
    public boolean onMarkerClick(final Marker marker, MapView view) {
        // With no track points, the click is swallowed without opening an info window. The save
        // button in that window reads points.get(0), so it is only reachable when points is
        // non-empty. Both branches return true, marking the click handled.
        if(this.points.size() == 0) {
            return true;
        } else {
            // A new info window is attached on every click, and the map then pans to the marker.
            marker.setInfoWindow(new CutInfoWindow(R.layout.cut_tool_info_window, this.mapView));
            marker.showInfoWindow();
            view.getController().animateTo(marker.getPosition());
            return true;
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        this.updatePolyline();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The snap runs only when there are points to snap to; the listener is told about the drag
        // either way.
        if(this.points.size() > 0) {
            this.updateCutPoints();
        }
        this.listener.markerDrag(marker);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        this.updatePolyline();
    }

    public class CutInfoWindow extends InfoWindow {
        public CutInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
        }

        @Override
        public void onClose() {
            // Closing this window closes every info window on the map.
            InfoWindow.closeAllInfoWindowsOn(CutToolOverlay.this.mapView);
        }

        @Override
        public void onOpen(Object item) {
            // Closes any other open info window before filling this one, so only one is shown at a
            // time.
            InfoWindow.closeAllInfoWindowsOn(CutToolOverlay.this.mapView);
            TextView positionView = (TextView) this.mView.findViewById(R.id.position);
            StringBuffer positionText = new StringBuffer();
            GeoPoint start = CutToolOverlay.this.startMarker.getPosition();
            GeoPoint end = CutToolOverlay.this.endMarker.getPosition();
            // Shows both marker positions in degrees and minutes, start first, with a line reading
            // To between them.
            positionView.setText(positionText.append(GeoFormat.formatDegreesMinutes(start.getLatitude(), true)).append(" / ").append(GeoFormat.formatDegreesMinutes(start.getLongitude(), false)).append("\nTo\n").append(GeoFormat.formatDegreesMinutes(end.getLatitude(), true)).append(" / ").append(GeoFormat.formatDegreesMinutes(end.getLongitude(), false)).toString());
            TextView distanceView = (TextView) this.mView.findViewById(R.id.distance);
            TextView distanceLabel = (TextView) this.mView.findViewById(R.id.distanceLbl);
            distanceLabel.setText(UiUtils.setTextResource(R.string.label_distance, distanceLabel).append((Object) distanceLabel.getText()).append(": ").toString());
            // This is the straight-line haversine distance between the two markers, not the length
            // along the cut path. It passes through convertSpeedToUnits and gets the
            // getSpeedUnitLabel suffix.
            double distance = GeoFormat.haversineDistance(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude());
            distanceView.setText(CutToolOverlay.this.distanceFormat.format(FishTrackerApplication.convertSpeedToUnits(distance)) + " " + FishTrackerApplication.getSpeedUnitLabel());
            TextView timeView = (TextView) this.mView.findViewById(R.id.time);
            TextView timeLabel = (TextView) this.mView.findViewById(R.id.timeLbl);
            timeLabel.setText(UiUtils.setTextResource(R.string.label_time, timeLabel).append((Object) timeLabel.getText()).append(": ").toString());
            // The time range runs from startTime to endTime of the last snap, each formatted with
            // timeFormat.
            timeView.setText((new StringBuffer()).append(DateUtils2.formatMillis(CutToolOverlay.this.startTime, CutToolOverlay.timeFormat)).append(" - ").append(DateUtils2.formatMillis(CutToolOverlay.this.endTime, CutToolOverlay.timeFormat)).toString());
            Button saveButton = (Button) this.mView.findViewById(R.id.save);
            saveButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_cut));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeats the snap of both markers, here with comparator classes built from
                    // the marker coordinates, and takes element 0 of each sort as the snapped
                    // point.
                    CutToolOverlay overlay = CutToolOverlay.this;
                    final double startLatitude = overlay.startMarker.getPosition().getLatitude();
                    final double startLongitude = overlay.startMarker.getPosition().getLongitude();
                    Collections.sort(overlay.points, new WayTrackDistanceComparator(overlay, startLatitude, startLongitude));
                    WayTrackPoint startPoint = overlay.points.get(0);
                    overlay.startMarker.setPosition(startPoint.toGeoPoint());
                    final double endLatitude = overlay.endMarker.getPosition().getLatitude();
                    final double endLongitude = overlay.endMarker.getPosition().getLongitude();
                    Collections.sort(overlay.points, new DistanceToPointComparator(overlay, endLatitude, endLongitude));
                    WayTrackPoint endPoint = overlay.points.get(0);
                    overlay.endMarker.setPosition(endPoint.toGeoPoint());
                    overlay.startTime = startPoint.date;
                    overlay.endTime = endPoint.date;
                    ArrayList<PositionRecord> records = FishTrackerApplication.database.getRecordPointsBetween(overlay.startTime, overlay.endTime);
                    // Saves only when at least two records fall in the range. With zero or one
                    // nothing is written, but the window still closes and reversed still flips.
                    if(records.size() > 1) {
                        WayTrack track = new WayTrack();
                        // Created date and start coordinates come from the first record, and end
                        // coordinates from the last; e.g. with 5 records, from indexes 0 and 4.
                        track.createdDate = records.get(0).timestamp;
                        int lastIndex = records.size() - 1;
                        track.startLatitude = records.get(0).latitude;
                        track.startLongitude = records.get(0).longitude;
                        track.endLatitude = records.get(lastIndex).latitude;
                        track.endLongitude = records.get(lastIndex).longitude;
                        track.ownerId = FishTrackerApplication.getConsumerId();
                        // The track must be saved first: the id that saveTrack returns becomes the
                        // wayId of every way point written below.
                        track.trackId = FishTrackerApplication.database.saveTrack(track);
                        ArrayList<WayTrackPoint> wayPoints = new ArrayList<>();
                        Iterator<PositionRecord> iterator = records.iterator();

                        while (iterator.hasNext()) {
                            PositionRecord record = iterator.next();
                            WayTrackPoint wayPoint = new WayTrackPoint();
                            wayPoint.wayId = track.trackId;
                            wayPoint.lat = record.latitude;
                            wayPoint.lng = record.longitude;
                            wayPoint.date = record.timestamp;
                            wayPoints.add(wayPoint);
                        }

                        FishTrackerApplication.database.saveWayPoints(wayPoints);
                    }

                    InfoWindow.closeAllInfoWindowsOn(CutToolOverlay.this.mapView);
                    // XOR with true flips the flag: false becomes true, and true becomes false.
                    CutToolOverlay.this.reversed ^= true;
                    // When the mode turns on, the markers are reset to the first and last entries
                    // of points and the cut is redrawn; when it turns off, the line is emptied.
                    if(CutToolOverlay.this.reversed) {
                        if(CutToolOverlay.this.points.size() > 0) {
                            int lastPointIndex = CutToolOverlay.this.points.size() - 1;
                            CutToolOverlay.this.startMarker.setPosition(CutToolOverlay.this.points.get(0).toGeoPoint());
                            CutToolOverlay.this.endMarker.setPosition(CutToolOverlay.this.points.get(lastPointIndex).toGeoPoint());
                            CutToolOverlay.this.updateCutPoints();
                        }
                    } else {
                        CutToolOverlay.this.polyline.getPoints().clear();
                    }

                    // Drag ends pass the dragged marker, while a save notifies the listener with
                    // null.
                    CutToolOverlay.this.listener.markerDrag((Marker) null);
                }
            });
            this.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere in the window body closes it.
                    CutInfoWindow.this.close();
                }
            });
        }
    }
}
