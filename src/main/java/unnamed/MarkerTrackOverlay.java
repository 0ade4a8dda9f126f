/*
 * Keeps an ordered list of numbered, draggable osmdroid markers with a magenta polyline through
 * their positions, and stores them as a track. addMarker appends a marker and rebuilds the line,
 * and showOverlays puts both on the map. Drags and deletions arrive through the callbacks here and
 * the info window, each calling refreshTrackLine so the line follows list order. saveTrack writes
 * the route to FishTrackerApplication.database, then takes everything off the map and empties the
 * list, so the next route starts from scratch.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Acts as the click and drag listener for every marker it creates; markers, trackLine and listener
 * are the state all callbacks share.
 */
public class MarkerTrackOverlay implements ItemizedIconOverlay.OnItemGestureListener, Marker.OnMarkerClickListener, Marker.OnMarkerDragListener {
    public final Context context;
    public final MapView mapView;
    /**
     * List order is route order: index 0 is the start and the last entry the goal.
     */
    public ArrayList<Marker> markers = new ArrayList<Marker>();
    public Polyline trackLine;
    public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public MarkerDragListener listener;
    /**
     * Pattern 0.0 keeps one decimal place, so 12.34 formats as 12.3.
     */
    public DecimalFormat distanceFormat = new DecimalFormat("0.0");

    /**
     * Styles the line once, magenta with a 10 px stroke whose corners a 10 px CornerPathEffect
     * rounds; the line stays off the map until showOverlays.
     */
    public MarkerTrackOverlay(MapView mapView, Activity activity, MarkerDragListener listener) {
        decodeOptions.inPurgeable = true;

        this.mapView = mapView;
        this.context = activity;
        this.listener = listener;

        this.trackLine = new Polyline();
        Paint paint = this.trackLine.getPaint();
        paint.setColor(Color.MAGENTA);
        paint.setStrokeWidth(10);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setAntiAlias(true);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = width / 6;
    }

    /**
     * Returns early while the list is empty; otherwise the line goes into the overlay list ahead
     * of the markers.
     */
    public void showOverlays() {
        if (this.markers.size() == 0)
            return;

        this.mapView.getOverlays().add(this.trackLine);
        this.mapView.getOverlays().addAll(this.markers);
    }

    /**
     * Appends a marker at point without adding it to the map; showOverlays or the delete handler
     * does that. num is one-based, so on a list of two the new marker is labelled from 3 and gets
     * related object 2, its list index. The map then animates to point and the line is rebuilt.
     */
    public void addMarker(GeoPoint point) {
        int num = this.markers.size() + 1;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize((float) 25);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        float descent = paint.descent();
        float ascent = paint.ascent();

        Bitmap.Config config;
        Bitmap bitmap;
        Bitmap markerImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.white_round, this.decodeOptions);
        int markerHeight = markerImage.getHeight();
        int markerWidth = markerImage.getWidth();
        config = markerImage.getConfig();
        // Canvas needs a mutable bitmap and decodeOptions does not set inMutable, so the decoded
        // image is copied onto a new one of the same size and config.
        bitmap = Bitmap.createBitmap(markerWidth, markerHeight, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(markerImage, 0, 0, null);

        StringBuffer sb = new StringBuffer(UiUtils.concatInt("", num));
        String value = sb.toString();
        float measureText = paint.measureText(value);
        // getWidth() / 2 is integer division before widening, so a 45 px wide icon gives 22, not
        // 22.5.
        float half_width = bitmap.getWidth() / 2;
        float half_height = bitmap.getHeight() / 2;
        // With Align.CENTER, x is the horizontal centre of the text, but y is its baseline.
        canvas.drawText(value, half_width, half_height, paint);
        BitmapDrawable drawable = new BitmapDrawable(this.context.getResources(), bitmap);

        Marker marker = new Marker(this.mapView);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        marker.setPosition(point);
        marker.setIcon(drawable);
        marker.setOnMarkerClickListener(this);
        marker.setDraggable(true);
        marker.setOnMarkerDragListener(this);
        marker.setRelatedObject(num - 1);
        this.markers.add(marker);

        IMapController mapController = this.mapView.getController();
        mapController.animateTo(point);
        refreshTrackLine();
    }

    public int getMarkerCount() {
        return this.markers.size();
    }

    /**
     * Sums the legs between consecutive markers, so three markers give d(0,1) + d(1,2); with zero
     * or one marker nothing is added and it returns 0.
     */
    public double getTotalDistance() {
        double totalDistance = 0;
        for (int i = 0; i < this.markers.size(); i++) {
            Marker marker = this.markers.get(i);
            GeoPoint position = marker.getPosition();
            if (i > 0) {
                Marker prevMarker = this.markers.get(i - 1);
                GeoPoint prevPosition = prevMarker.getPosition();
                totalDistance += GeoFormat.haversineDistance(prevPosition.getLatitude(), prevPosition.getLongitude(), position.getLatitude(), position.getLongitude());
            }
        }

        return totalDistance;
    }

    /**
     * Rebuilds the line from the current marker positions in list order; called after adds, drags
     * and deletes.
     */
    public final void refreshTrackLine() {
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        for (Marker marker : this.markers) {
            points.add(marker.getPosition());
        }
        this.trackLine.setPoints(points);
    }

    /**
     * Needs at least one marker, since the goal lookup reads index size - 1 and throws
     * IndexOutOfBoundsException on an empty list. Only two or more markers are stored; a single
     * marker is just removed. Returns the saved buoy's seq, or 0 when no buoy is saved or none
     * existed before.
     */
    public long saveTrack(String memo_json) {

        // make track line
        ArrayList<GeoPoint> lines = new ArrayList<GeoPoint>();
        // Leg i joins marker i - 1 to marker i through the points from
        // TrackOverlays.instance.interpolate, called with 100 as its last argument.
        for (int i = 0; i < this.markers.size(); i++) {
            Marker marker = this.markers.get(i);
            if (i > 0) {
                Marker start = this.markers.get(i - 1);
                lines.addAll(TrackOverlays.instance.interpolate(start.getPosition().getLatitude(), start.getPosition().getLongitude(), marker.getPosition().getLatitude(), marker.getPosition().getLongitude(), 100));
            }
        }
        // goal
        Marker marker = this.markers.get(this.markers.size() - 1);
        // Appending the goal after all legs makes the last marker's position the final stored
        // point.
        lines.add(this.markers.get(this.markers.size() - 1).getPosition());

        long ret = 0;
        // save db
        if (this.markers.size() > 1) {
            WayTrack way = new WayTrack();
            way.createdDate = System.currentTimeMillis();
            way.startLatitude = this.markers.get(0).getPosition().getLatitude();
            way.startLongitude = this.markers.get(0).getPosition().getLongitude();
            int last = this.markers.size() - 1;
            way.endLatitude = this.markers.get(last).getPosition().getLatitude();
            way.endLongitude = this.markers.get(last).getPosition().getLongitude();
            way.trackType = 1000;
            way.mainId = 2;
            way.note = DateUtils2.decodeSafely(memo_json);
            // The id returned by saveTrack becomes trackId, which the waypoints and the buoy
            // reference, so the track is saved first.
            way.trackId = FishTrackerApplication.database.saveTrack(way);

            ArrayList<WayTrackPoint> temp = new ArrayList<WayTrackPoint>();
            for (GeoPoint p : lines) {
                WayTrackPoint lp = new WayTrackPoint();
                lp.wayId = way.trackId;
                lp.lat = p.getLatitude();
                lp.lng = p.getLongitude();
                lp.date = System.currentTimeMillis();
                temp.add(lp);
            }
            FishTrackerApplication.database.saveWayPoints(temp);

            if (FishTrackerApplication.isSingleBoatType()) {
                double initLat = FishTrackerApplication.getFloatPref("user_lat");
                double initLng = FishTrackerApplication.getFloatPref("user_lng");

                // the end nearer to the user's position
                GeoPoint target;
                {
                    GeoPoint startPosition = this.markers.get(0).getPosition();
                    GeoPoint endPosition = marker.getPosition();

                    double startDistance = GeoFormat.haversineDistance(initLat, initLng, startPosition.getLatitude(), startPosition.getLongitude());
                    double endDistance = GeoFormat.haversineDistance(initLat, initLng, endPosition.getLatitude(), endPosition.getLongitude());

                    // Strict comparison sends a tie to the start: with both ends equally far from
                    // the stored user position, target is the first marker.
                    if (startDistance > endDistance) {
                        target = endPosition;
                    } else {
                        target = startPosition;
                    }
                }

                GeoPoint startPosition = this.markers.get(0).getPosition();
                GeoPoint endPosition = marker.getPosition();
                // This is the straight start-to-goal distance, not the sum of legs from
                // getTotalDistance.
                double distance = GeoFormat.haversineDistance(startPosition.getLatitude(), startPosition.getLongitude(), endPosition.getLatitude(), endPosition.getLongitude());
                distance = FishTrackerApplication.convertSpeedToUnits(distance);

                BuoyTrackPoint buoy = new BuoyTrackPoint();
                buoy.type = 28;
                buoy.trackId = way.trackId;
                buoy.createdAt = System.currentTimeMillis();
                BuoyTrackPoint lastBuoy = FishTrackerApplication.database.getLatestBuoyPoint();
                // If an earlier buoy exists, seq is one past its seq (latest 41 gives 42) and is
                // returned; otherwise seq keeps BuoyTrackPoint's value and ret stays 0.
                if (lastBuoy != null) {
                    ret = lastBuoy.seq + 1;
                    buoy.seq = ret;
                }
                buoy.lat = target.getLatitude();
                buoy.lng = target.getLongitude();

                StringBuilder sb = new StringBuilder();
                buoy.notes = UiUtils.appendFormatted(distanceFormat, distance, sb, " ");
                FishTrackerApplication.database.saveBuoyPoint(buoy);
            }
        }

        // The marker overlays and the track line are removed from the map, then the list is
        // cleared.
        this.mapView.getOverlays().removeAll(this.markers);
        // Runs whether or not anything was stored; trackLine keeps its old points until the next
        // addMarker calls refreshTrackLine.
        this.markers.clear();
        this.mapView.getOverlays().remove(this.trackLine);
        return ret;
    }

    /**
     * Returns false, leaving the long press unconsumed.
     */
    @Override
    public boolean onItemLongPress(int index, Object item) {
        OverlayItem overlayItem = (OverlayItem) item;
        return false;
    }

    /**
     * Shows the item's title and snippet in a dialog that an outside touch cancels, and returns
     * true to consume the tap.
     */
    @Override
    public boolean onItemSingleTapUp(int index, Object item) {
        OverlayItem overlayItem = (OverlayItem) item;

        // show long dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(overlayItem.getTitle());
        builder.setMessage(overlayItem.getSnippet());
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        return true;
    }

    /**
     * Each click builds a fresh MarkerInfoWindow and replaces the marker's previous one; returning
     * true consumes the click.
     */
    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        MarkerInfoWindow infoWindow = new MarkerInfoWindow(R.layout.set_info_window, this.mapView, marker);
        marker.setInfoWindow(infoWindow);
        marker.showInfoWindow();
        return true;
    }

    /**
     * Each drag callback forwards the marker to listener and rebuilds the line, so the polyline
     * follows the marker while it moves.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        this.listener.markerDrag(marker);
        refreshTrackLine();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        this.listener.markerDragStart(marker);
        refreshTrackLine();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        this.listener.markerDrag(marker);
        refreshTrackLine();
    }

    /**
     * Inner, not static: it reads the outer markers, context and listener and calls addMarker on
     * the overlay that created it.
     */
    public class MarkerInfoWindow extends InfoWindow implements View.OnClickListener {
        public Marker marker;

        public MarkerInfoWindow(int layoutResId, MapView mapView, Marker marker) {
            super(layoutResId, mapView);
            this.marker = marker;
        }

        /**
         * Closing one window closes every info window on the map.
         */
        @Override
        public void onClose() {
            InfoWindow.closeAllInfoWindowsOn(mapView);
        }

        /**
         * Closes other windows first so only this one shows, then fills in the position and,
         * except for the first marker, the distance and bearing from the previous marker.
         */
        @Override
        public void onOpen(Object item) {
            InfoWindow.closeAllInfoWindowsOn(mapView);

            StringBuffer sb = new StringBuffer();
            sb.append(GeoFormat.formatDegreesMinutes(this.marker.getPosition().getLatitude(), true));
            sb.append(" / ");
            sb.append(GeoFormat.formatDegreesMinutes(this.marker.getPosition().getLongitude(), false));
            ((TextView) mView.findViewById(R.id.position)).setText(sb.toString());

            // indexOf gives -1 for a marker no longer in the list, which also takes the else
            // branch and shows 0.
            int num = markers.indexOf(this.marker);
            if (num > 0) { // 最初のアイコン以外
                TextView tv = (TextView) mView.findViewById(R.id.distance);
                TextView label = (TextView) mView.findViewById(R.id.distanceLbl);
                StringBuilder labelBuilder = UiUtils.setTextResource(R.string.label_distance, label);
                UiUtils.appendToView(label, labelBuilder, ":");

                Marker prevMarker = markers.get(num - 1);
                GeoPoint prevPosition = prevMarker.getPosition();
                // Only the leg from the previous marker: index 2 shows its distance from index 1,
                // not from the start.
                double distance = GeoFormat.haversineDistance(prevPosition.getLatitude(), prevPosition.getLongitude(), this.marker.getPosition().getLatitude(), this.marker.getPosition().getLongitude());
                tv.setText(GeoFormat.formatDistance(distance));

                float bearing = GeoFormat.bearing(prevPosition.getLatitude(), prevPosition.getLongitude(), this.marker.getPosition().getLatitude(), this.marker.getPosition().getLongitude());
                // Math.round on a float rounds half up to an int, so 44.5 becomes 45 and 359.6
                // becomes 360 before padding.
                int bearing_round = Math.round(bearing);
                tv = (TextView) mView.findViewById(R.id.bearing);
                tv.setText(GeoFormat.padLongToThree(bearing_round));
            } else {
                TextView tv = (TextView) mView.findViewById(R.id.distance);
                TextView label = (TextView) mView.findViewById(R.id.distanceLbl);
                StringBuilder labelBuilder = UiUtils.setTextResource(R.string.label_distance, label);
                labelBuilder.append((Object) label.getText());
                labelBuilder.append(":");
                label.setText(labelBuilder.toString());

                // The first marker has no leg, so the distance is a fixed 0 and the bearing view
                // is left unset.
                tv.setText("0");
            }

            // delete button
            Button btnDelete = (Button) mView.findViewById(R.id.delete);
            // This window handles the press in its onClick below.
            btnDelete.setOnClickListener(this);

            // tapping the popup closes it
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }

        /**
         * Only the Yes button changes state; No just closes the info windows.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setMessage("Are you sure to delete this?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // remove this marker
                            markers.remove(marker);
                            // marker is this window's marker; removing it from the list alone
                            // would leave it drawn, so it also leaves the overlays before
                            // listener.markerDragEnd is told.
                            mapView.getOverlays().remove(marker);
                            listener.markerDragEnd();

                            // rebuild the remaining markers so they are renumbered
                            ArrayList<GeoPoint> positions = new ArrayList<GeoPoint>();
                            // Positions are copied first because markers is cleared before
                            // addMarker rebuilds it; the loop variable hides the window's marker
                            // only inside the loop.
                            for (Marker marker : markers) {
                                positions.add(marker.getPosition());
                            }
                            mapView.getOverlays().removeAll(markers);
                            markers.clear();

                            // addMarker numbers from the list size, so deleting marker 2 of 4
                            // turns old 1, 3, 4 into 1, 2, 3; each call also animates the map to
                            // its point.
                            for (GeoPoint p : positions) {
                                addMarker(p);
                            }
                            // Rebuilt markers are not yet on the map, so they are added here and
                            // the map redrawn.
                            mapView.getOverlays().addAll(markers);
                            mapView.invalidate();

                            refreshTrackLine();
                            InfoWindow.closeAllInfoWindowsOn(mapView);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            InfoWindow.closeAllInfoWindowsOn(mapView);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
            }
        }
    }
}
