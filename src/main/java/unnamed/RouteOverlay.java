/*
 * Manages an editable route on an osmdroid map: numbered white markers joined by the primary
 * polyline, plus green offset markers placed from a start marker by distance and heading. Markers
 * are created by addMarker and addOffsetMarker and put on the map by addOverlays. saveTrack and
 * saveMarkers persist them as a WayTrack and its WayTrackPoint rows in the application database.
 * Taps open one of two inner info windows that show position, plus distance and bearing to the
 * previous marker, and offer delete, move and navigate actions reported to the FloatPointListener.
 * The readOnly flag disables dragging, line rebuilding and the delete button.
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
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Serves as the gesture listener for itemized overlay taps and as the click and drag listener for
 * white markers; green markers use markerClickListener instead.
 */
public class RouteOverlay implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem>, Marker.OnMarkerClickListener, Marker.OnMarkerDragListener {
    public final MapView mapView;
    public final Context context;
    public WayTrack track = null;

    /**
     * Route points in order. Each marker's related object holds its zero-based index, and deletion
     * keeps these indices consecutive by rebuilding the list.
     */
    public ArrayList<Marker> whiteMarkers = new ArrayList<Marker>();
    /**
     * Offset points created by addOffsetMarker. They are not draggable and updatePolyline never
     * reads them.
     */
    public ArrayList<Marker> greenMarkers = new ArrayList<Marker>();
    /**
     * Opens a RouteInfoWindow with showDelete set, which leaves only the navigate button visible,
     * then pans the map to the marker. Returning true stops osmdroid's default click handling.
     */
    public Marker.OnMarkerClickListener markerClickListener = new Marker.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker, MapView mapView) {

            RouteOverlay.RouteInfoWindow window = new RouteOverlay.RouteInfoWindow(R.layout.route_info_window, RouteOverlay.this.mapView, marker);
            window.showDelete = true;
            marker.setInfoWindow(window);
            marker.showInfoWindow();
            RouteOverlay.this.mapView.getController().animateTo(marker.getPosition());
            return true;
        }

    };

    /**
     * Shared by both marker builders when they decode the round background drawables.
     */
    public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Read when each marker is created and in every edit handler, so markers added before it is
     * set stay draggable.
     */
    public boolean readOnly;

    public RouteOverlay(MapView mapView, Activity context, FloatPointListener listener, MapEventListener stateListener) {
        new DecimalFormat("0.0");
        decodeOptions.inPurgeable = true;
        this.mapView = mapView;
        this.context = context;
        this.callback = listener;
        // The primary line is 10 px wide with corners rounded at radius 10, and the secondary line
        // is half that. Both are opaque magenta until setLineColor changes them.
        this.primaryLine = new Polyline();
        Paint userPaint = primaryLine.getPaint();
        userPaint.setColor(0xFFFF00FF);
        userPaint.setStrokeWidth(10L);
        PathEffect pathEffect = new CornerPathEffect(10);
        userPaint.setPathEffect(pathEffect);
        userPaint.setAntiAlias(true);
        this.secondaryLine = new Polyline();
        userPaint = secondaryLine.getPaint();
        userPaint.setColor(0xFFFF00FF);
        userPaint.setStrokeWidth(5);
        pathEffect = new CornerPathEffect(5);
        userPaint.setPathEffect(pathEffect);
        userPaint.setAntiAlias(true);
        WindowManager wm = (WindowManager) context.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int popupWidth = width / 6;
        this.stateListener = stateListener;
    }
    /**
     * Nothing is added while the route has no white markers, even if green markers exist. Each
     * line is added before its markers because osmdroid draws overlays in list order, so the
     * markers end up on top.
     */
    public void addOverlays() {
        if (whiteMarkers.size() == 0) {
            return;
        }

        mapView.getOverlays().add(primaryLine);
        mapView.getOverlays().addAll(whiteMarkers);
        if (greenMarkers.size() > 0) {
            mapView.getOverlays().add(secondaryLine);
            mapView.getOverlays().addAll(greenMarkers);
        }
    }


    /**
     * The label is one more than the current count, so the third marker added shows "3" and stores
     * index 2 as its related object. The decoded drawable is copied into a new bitmap so that text
     * can be drawn onto a mutable canvas.
     */
    public void addMarker(GeoPoint startPoint, boolean animate) {

        int count = whiteMarkers.size();
        int labelNumber = count + 1;

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(25f);
        p.setFakeBoldText(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        float fontHeight = p.descent() - p.ascent();
        String text;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_round, decodeOptions);
        int bh = bmp.getHeight();
        int bw = bmp.getWidth();
        Bitmap bmp4 = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvasNew = new Canvas(bmp4);
        canvasNew.drawBitmap(bmp, 0, 0, null);
        text = new StringBuffer(UiUtils.concatInt("", labelNumber)).toString();
        float textWidth = p.measureText(text);
        // The paint's alignment centres the text horizontally, but the baseline sits at the
        // vertical middle, so the digits appear slightly above centre.
        canvasNew.drawText(text, bmp4.getWidth() / 2, bmp4.getHeight() / 2, p);

        BitmapDrawable icon = new BitmapDrawable(context.getResources(), bmp4);

        Marker m = new Marker(mapView);
        m.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        m.setPosition(startPoint);
        m.setIcon(icon);
        m.setOnMarkerClickListener(this);
        // Dragging is decided once, when the marker is created; changing readOnly later does not
        // alter existing markers.
        if (!readOnly) {
            m.setDraggable(true);
            m.setOnMarkerDragListener(this);
        }
        m.setRelatedObject(labelNumber - 1);
        whiteMarkers.add(m);
        if (animate) {
            mapView.getController().animateTo(startPoint);
        }
        // Keeps the primary line in step with the new point.
        updatePolyline();
    }

    /**
     * Places the green marker at the point reached from markerStart by moving distance along
     * heading, as computed by TrackOverlays.instance.destination; the units follow that method.
     * Its label and index follow the same count-plus-one rule as white markers, counted within
     * greenMarkers.
     */
    public final void addOffsetMarker(Marker markerStart, double distance, double heading) {
        //calculate destination point
        GeoPoint endPoint = TrackOverlays.instance.destination(markerStart.getPosition().getLatitude(), markerStart.getPosition().getLongitude(),
                distance, heading);
        int count = greenMarkers.size();
        int labelNumber = count + 1;

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(25f);
        p.setFakeBoldText(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        float fontHeight = p.descent() - p.ascent();
        String text;
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.green_round, decodeOptions);
        int bh = bmp.getHeight();
        int bw = bmp.getWidth();
        Bitmap bmp4 = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvasNew = new Canvas(bmp4);
        canvasNew.drawBitmap(bmp, 0, 0, null);
        text = new StringBuffer(UiUtils.concatInt("", labelNumber)).toString();
        float textWidth = p.measureText(text);
        canvasNew.drawText(text, bmp4.getWidth() / 2, bmp4.getHeight() / 2, p);

        BitmapDrawable icon = new BitmapDrawable(this.context.getResources(), bmp4);

        Marker m = new Marker(mapView);
        m.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        m.setPosition(endPoint);
        m.setIcon(icon);
        // Green markers get the restricted RouteInfoWindow through this listener rather than the
        // WaypointInfoWindow.
        m.setOnMarkerClickListener(markerClickListener);
        m.setRelatedObject(labelNumber - 1);
        this.greenMarkers.add(m);

    }

    /**
     * Does nothing for an empty route. If a track object already exists it is reused, so later
     * saves overwrite its fields. Start and end come from the first and last white markers.
     */
    public void saveTrack(int type, String note) {
        if (whiteMarkers.size() == 0) {
            return;
        }
        int size = whiteMarkers.size();
        if (track == null)
            track = new WayTrack();
        track.createdDate = System.currentTimeMillis();
        track.startLatitude = whiteMarkers.get(0).getPosition().getLatitude();
        track.startLongitude = whiteMarkers.get(0).getPosition().getLongitude();
        track.endLatitude = whiteMarkers.get(size - 1).getPosition().getLatitude();
        track.endLongitude = whiteMarkers.get(size - 1).getPosition().getLongitude();
        track.trackType = type;
        track.note = note;
        track.mainId = 2;
        track.ownerId = FishTrackerApplication.getConsumerId();
        track.ownerName = FishTrackerApplication.getDisplayName();
        // saveMarkers depends on the id returned here: with an id of 0 it writes no waypoints.
        track.trackId = FishTrackerApplication.database.saveTrack(track);
        saveMarkers();
        Toast.makeText(context, "New track saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sums haversine distances between consecutive white markers in list order, so zero or one
     * marker gives 0 and markers A, B, C give d(A,B) + d(B,C). The units are whatever
     * GeoFormat.haversineDistance returns.
     */
    public double totalDistance() {
        double dist = 0;
        for (int i = 0; i < whiteMarkers.size(); i++) {
            GeoPoint curr = whiteMarkers.get(i).getPosition();
            if (i > 0) {
                GeoPoint previous = whiteMarkers.get(i - 1).getPosition();
                dist += GeoFormat.haversineDistance(previous.getLatitude(), previous.getLongitude(),
                        curr.getLatitude(), curr.getLongitude());
            }
        }
        return dist;
    }

    /**
     * Matches on trackId only, and returns false when no track is held.
     */
    public boolean isCurrentTrack(WayTrack track) {
        if (this.track == null)
            return false;
        return this.track.trackId == track.trackId;
    }


    public Polyline primaryLine;
    public Polyline secondaryLine;

    /**
     * Rebuilds the primary line from the white markers' current positions. In read-only mode the
     * line keeps its earlier points.
     */
    public final void updatePolyline() {
        if (readOnly)
            return;
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        for (Marker m : whiteMarkers) {
            points.add(m.getPosition());
        }
        primaryLine.setPoints(points);
    }
    /**
     * Applies one color to both lines.
     */
    public void setLineColor(int color) {
        primaryLine.getPaint().setColor(color);
        secondaryLine.getPaint().setColor(color);
    }

    /**
     * Rewrites the track's waypoints from the white markers, each stamped with the current time. A
     * positive trackId first deletes the old WayPoint rows and sets the modified_tracks
     * preference. A negative id skips the delete but still writes, and an id of 0 or no track
     * writes nothing.
     */
    public void saveMarkers() {
        if (track != null) {
            if (track.trackId != 0) {

                if (track.trackId > 0) {
                    FishDatabase database = FishTrackerApplication.database;
                    FishTrackerApplication.putBooleanPref("modified_tracks", true);
                    // Deleting before inserting stops repeated saves, such as the one after each
                    // drag, from leaving duplicate rows.
                    database.database.delete("WayPoint", "wayId=" + track.trackId, null);
                }
                ArrayList<WayTrackPoint> wpoints = new ArrayList<WayTrackPoint>();
                for (Marker m : whiteMarkers) {
                    WayTrackPoint p = new WayTrackPoint();
                    p.lat = m.getPosition().getLatitude();
                    p.lng = m.getPosition().getLongitude();
                    p.date = System.currentTimeMillis();
                    p.wayId = track.trackId;
                    wpoints.add(p);
                }
                if (wpoints.size() > 0) {
                    FishTrackerApplication.database.saveWayPoints(wpoints);
                    wpoints.clear();
                }
            }
        }
    }

    @Override
    public boolean onItemLongPress(int index, OverlayItem item) {
        return false;
    }

    /**
     * Shows the tapped item's title and snippet in a dialog that closes on an outside touch;
     * returning true marks the tap as handled.
     */
    @Override
    public boolean onItemSingleTapUp(int index, OverlayItem item) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(item.getTitle());
        dialog.setMessage(item.getSnippet());
        dialog
                .show().setCanceledOnTouchOutside(true);
        return true;
    }

    public MapEventListener stateListener;
    public FloatPointListener callback;

    /**
     * White markers open a WaypointInfoWindow and the map pans to them. Returning true suppresses
     * osmdroid's default click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {

        WaypointInfoWindow window = new WaypointInfoWindow(R.layout.route_info_window, this.mapView, marker);
        marker.setInfoWindow(window);
        marker.showInfoWindow();
        this.mapView.getController().animateTo(marker.getPosition());
        return true;
    }

    /**
     * Each drag step redraws the line so that it follows the marker.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        if (readOnly)
            return;
        callback.markerDragStart(marker);

        updatePolyline();
    }

    /**
     * On release the callback gets the marker, the line is redrawn, and the waypoints are written
     * to the database.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (readOnly)
            return;
        callback.markerDrag(marker);
        updatePolyline();
        saveMarkers();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        if (readOnly)
            return;
        callback.markerDragStart(marker);

        updatePolyline();
    }

    /**
     * Info window used for green markers; it measures distance and bearing against the previous
     * green marker.
     */
    public class RouteInfoWindow extends InfoWindow implements View.OnClickListener {
        public Marker marker;
        /**
         * When true, onOpen hides delete and move and shows only navigate.
         */
        public boolean showDelete;

        public RouteInfoWindow(int layoutResId, MapView mapView, Marker marker) {
            super(layoutResId, mapView);
            this.marker = marker;
        }

        final RouteOverlay getRouteOverlay() {
            return RouteOverlay.this;
        }

        public void onClick(View v) {
            if (v.getId() == R.id.delete) {
                //ask for confirmation before deleting
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("Are you sure to delete this?");
                dialog.setCancelable(true);

                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // After the removal, the remaining positions are collected and every white
                        // marker is re-created, so labels and stored indices run consecutively
                        // again. For example, deleting "2" of three markers leaves two markers
                        // relabelled "1" and "2". addMarker redraws the line on each call.
                        getRouteOverlay().whiteMarkers.remove(marker);
                        callback.markerDragEnd();

                        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
                        for (Marker marker : whiteMarkers) {
                            points.add(marker.getPosition());
                        }
                        whiteMarkers.clear();
                        for (GeoPoint p : points) {
                            addMarker(p, false);
                        }
                        updatePolyline();
                        InfoWindow.closeAllInfoWindowsOn(mapView);

                    }
                });
                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InfoWindow.closeAllInfoWindowsOn(mapView);
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();

            } else if (v.getId() == R.id.navigate) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                callback.onMarkerSelected(marker);
                // Resets the moved_track_id preference when the marker's stored index equals the
                // last position in greenMarkers.
                if (((Integer) marker.getRelatedObject()).intValue() == greenMarkers.size() - 1) {
                    FishTrackerApplication.putIntPref("moved_track_id", 0);
                }

            } else if (v.getId() == R.id.move) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                callback.onMarkerAction(getRouteOverlay(), marker);
            }
        }

        /**
         * Refills the layout each time the window opens with the position in degrees and minutes,
         * the distance and bearing from the previous green marker, and the translated button
         * labels and their visibility.
         */
        @Override
        public void onOpen(Object arg0) {
            // Tells the owner an info window is open; onClose clears this flag.
            stateListener.setInfoWindowOpen(true);
            InfoWindow.closeAllInfoWindowsOn(mapView);
            TextView posText = (TextView) mView.findViewById(R.id.position);
            posText.setText(new StringBuffer()
                    .append(GeoFormat.formatDegreesMinutes(marker.getPosition().getLatitude(), true))
                    .append(" / ")
                    .append(GeoFormat.formatDegreesMinutes(marker.getPosition().getLongitude(), false))
                    .toString());

            // indexOf gives -1 for a marker that is not in greenMarkers, and that case falls into
            // the first-waypoint branch just like index 0.
            int index = greenMarkers.indexOf(marker);
            if (index > 0) {

                // show distance from the previous waypoint
                TextView distText = (TextView) mView.findViewById(R.id.distance);

                TextView distLblText = (TextView) mView.findViewById(R.id.distanceLbl);
                UiUtils.appendToView(distLblText, UiUtils.setTextResource(R.string.label_distance, distLblText), ":");

                GeoPoint previous = greenMarkers.get(index - 1).getPosition();
                GeoPoint previous2 = marker.getPosition();
                double dist = GeoFormat.haversineDistance(previous.getLatitude(), previous.getLongitude(), previous2.getLatitude(), previous2.getLongitude());
                String distString = GeoFormat.formatDistance(dist);
                distText.setText(distString);

                // The bearing runs from the previous marker to this one and is rounded to whole
                // degrees before formatting.
                float fcourse = GeoFormat.bearing(previous.getLatitude(), previous.getLongitude(), previous2.getLatitude(), previous2.getLongitude());
                int course =  Math.round(fcourse);
                String courseString = GeoFormat.padLongToThree(course);
                TextView bearingText = (TextView) mView.findViewById(R.id.bearing);
                bearingText.setText(courseString);
            } else {
                //first waypoint
                TextView distText = (TextView) mView.findViewById(R.id.distance);

                TextView distLblText = (TextView) mView.findViewById(R.id.distanceLbl);
                // Builds the label from the distance string resource, the view's current text and
                // a colon.
                distLblText.setText(UiUtils.setTextResource(R.string.label_distance, distLblText).append((Object) distLblText.getText()).append(":").toString());
                distText.setText("0");
            }

            Button delB = (Button) mView.findViewById(R.id.delete);
            delB.setOnClickListener(this);
            delB.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));

            Button moveB = (Button) mView.findViewById(R.id.move);
            moveB.setOnClickListener(this);
            moveB.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_move));

            Button navB = (Button) mView.findViewById(R.id.navigate);
            navB.setOnClickListener(this);
            navB.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_navigation));

            // Read-only mode hides delete but keeps navigate and move visible. The showDelete
            // check runs afterwards and also hides move, so it wins when both are set.
            if (readOnly) {
                delB.setVisibility(View.GONE);
                navB.setVisibility(View.VISIBLE);
                moveB.setVisibility(View.VISIBLE);
            }
            if (showDelete) {
                delB.setVisibility(View.GONE);
                moveB.setVisibility(View.GONE);
                navB.setVisibility(View.VISIBLE);
            }
            // A tap anywhere on the window body closes it.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });

        }

        /**
         * Closes every info window on the map and clears the owner's open flag.
         */
        @Override
        public void onClose() {
            InfoWindow.closeAllInfoWindowsOn(mapView);
            stateListener.setInfoWindowOpen(false);
        }

    }

    /**
     * Info window used for white route markers. It measures distance and bearing against the
     * previous white marker, and a confirmed delete is also saved.
     */
    public class WaypointInfoWindow extends InfoWindow implements View.OnClickListener {
        public Marker marker;

        public WaypointInfoWindow(int layoutResId, MapView mapView, Marker marker) {
            super(layoutResId, mapView);
            this.marker = marker;
        }

        final RouteOverlay getRouteOverlay() {
            return RouteOverlay.this;
        }

        public void onClick(View v) {
            if (v.getId() == R.id.delete) {
                //ask for confirmation before deleting
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("Are you sure to delete this?");
                dialog.setCancelable(true);

                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        getRouteOverlay().whiteMarkers.remove(marker);
                        callback.markerDragEnd();

                        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
                        for (Marker marker : whiteMarkers) {
                            points.add(marker.getPosition());
                        }
                        whiteMarkers.clear();
                        for (GeoPoint p : points) {
                            addMarker(p, false);
                        }
                        updatePolyline();
                        // Writes the renumbered route so that the stored waypoints match the map.
                        saveMarkers();
                        InfoWindow.closeAllInfoWindowsOn(mapView);

                    }
                });
                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InfoWindow.closeAllInfoWindowsOn(mapView);
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();

            } else if (v.getId() == R.id.navigate) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                callback.onMarkerSelected(marker);
                // Resets moved_track_id when this is the last white marker of the route.
                if (((Integer) marker.getRelatedObject()).intValue() == whiteMarkers.size() - 1) {
                    FishTrackerApplication.putIntPref("moved_track_id", 0);
                }

            } else if (v.getId() == R.id.move) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                callback.onMarkerAction(getRouteOverlay(), marker);
            }
        }

        @Override
        public void onOpen(Object arg0) {
            stateListener.setInfoWindowOpen(true);
            InfoWindow.closeAllInfoWindowsOn(mapView);
            TextView posText = (TextView) mView.findViewById(R.id.position);
            posText.setText(new StringBuffer()
                    .append(GeoFormat.formatDegreesMinutes(marker.getPosition().getLatitude(), true))
                    .append(" / ")
                    .append(GeoFormat.formatDegreesMinutes(marker.getPosition().getLongitude(), false))
                    .toString());

            // Any index below 1, including -1 for a marker not in the list, shows a distance of
            // "0".
            int index = whiteMarkers.indexOf(marker);
            if (index > 0) {

                // show distance from the previous waypoint
                TextView distText = (TextView) mView.findViewById(R.id.distance);

                TextView distLblText = (TextView) mView.findViewById(R.id.distanceLbl);
                UiUtils.appendToView(distLblText, UiUtils.setTextResource(R.string.label_distance, distLblText), ":");

                GeoPoint previous = whiteMarkers.get(index - 1).getPosition();
                GeoPoint previous2 = marker.getPosition();
                double dist = GeoFormat.haversineDistance(previous.getLatitude(), previous.getLongitude(), previous2.getLatitude(), previous2.getLongitude());
                String distString = GeoFormat.formatDistance(dist);
                distText.setText(distString);

                float fcourse = GeoFormat.bearing(previous.getLatitude(), previous.getLongitude(), previous2.getLatitude(), previous2.getLongitude());
                int course =  Math.round(fcourse);
                String courseString = GeoFormat.padLongToThree(course);
                TextView bearingText = (TextView) mView.findViewById(R.id.bearing);
                bearingText.setText(courseString);
            } else {
                //first waypoint
                TextView distText = (TextView) mView.findViewById(R.id.distance);

                TextView distLblText = (TextView) mView.findViewById(R.id.distanceLbl);
                distLblText.setText(UiUtils.setTextResource(R.string.label_distance, distLblText).append((Object) distLblText.getText()).append(":").toString());
                distText.setText("0");
            }

            Button delB = (Button) mView.findViewById(R.id.delete);
            delB.setOnClickListener(this);
            delB.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));

            Button moveB = (Button) mView.findViewById(R.id.move);
            moveB.setOnClickListener(this);
            moveB.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_move));

            Button navB = (Button) mView.findViewById(R.id.navigate);
            navB.setOnClickListener(this);
            navB.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_navigation));

            // This window has no showDelete flag, so in edit mode all three buttons keep their
            // layout visibility.
            if (readOnly) {
                delB.setVisibility(View.GONE);
                navB.setVisibility(View.VISIBLE);
                moveB.setVisibility(View.VISIBLE);
            }
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });

        }

        @Override
        public void onClose() {
            InfoWindow.closeAllInfoWindowsOn(mapView);
            stateListener.setInfoWindowOpen(false);
        }

    }
}
