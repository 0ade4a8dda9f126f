/*
 * Shows border lines and the waypoints of the latest main track on a map while keeping the screen
 * awake. onCreate configures the map, acquires a screen-dim wake lock and starts two background
 * tasks that read the application database. PolylineLoadTask turns borders into red polylines, and
 * MarkerLoadTask turns waypoints into markers with date bubbles. Both tasks feed the shared
 * polylines and markers lists, and refreshOverlays rebuilds the overlays from those lists, so it
 * works after either task in any order. The wake lock is acquired again in onStart and released in
 * onStop and onDestroy; onDestroy also cancels tasks that are still running.
 */
package com.rennobex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Border;

import java.util.ArrayList;
import java.util.Date;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Displays the main track and the borders on a map.
 */
public class DisplayMainTrackActivity extends Activity {

    public MapView mapView;
    /**
     * Holds the border lines currently drawn. PolylineLoadTask.onPostExecute replaces its contents
     * in full.
     */
    public ArrayList<Polyline> polylines = new ArrayList<>();
    /**
     * Holds the track markers in load order. The first marker is used as the map centre.
     */
    public ArrayList<Marker> markers = new ArrayList<>();
    public PolylineLoadTask borderTask;
    public MarkerLoadTask markerTask;

    public PowerManager.WakeLock wakeLock;

    /**
     * Rebuilds the overlay list from scratch. Polylines are added before markers, so markers draw
     * above the lines, and the map is centred only when at least one marker exists.
     */
    public void refreshOverlays(){
        mapView.getOverlays().clear();
        mapView.getOverlays().addAll(polylines);
        mapView.getOverlays().addAll(markers);
        if(markers.size()>0) {
            final GeoPoint centre = markers.get(0).getPosition();
            mapView.getController().setCenter(centre);
        }
        mapView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // init map view and configure it
        mapView = (MapView) findViewById(R.id.map);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        // Sets the initial zoom to 12. No centre is set here; refreshOverlays sets one once
        // markers exist.
        mapView.getController().setZoom(12);
        mapView.postInvalidate();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My:Tag");
            // Acquired here so the screen stays awake from creation. onStart acquires it again
            // only when it is not already held.
            wakeLock.acquire();

            // Draw track segments on the map
            refreshOverlays();

            // Draw other geometry
            borderTask = new PolylineLoadTask();
            borderTask.execute();
            markerTask = new MarkerLoadTask();
            markerTask.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onStop() {
        // The isHeld check means the lock is only released when it is actually held, which keeps
        // the acquire and release calls in onStart, onStop and onDestroy paired.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        // Only tasks still running are cancelled. cancel(true) also interrupts the worker thread,
        // and a cancelled task gets onCancelled instead of onPostExecute, so refreshOverlays does
        // not run afterwards.
        if (borderTask != null && borderTask.getStatus() == AsyncTask.Status.RUNNING) {
            borderTask.cancel(true);
        }
        if (markerTask != null && markerTask.getStatus() == AsyncTask.Status.RUNNING){
            markerTask.cancel(true);
        }
        super.onDestroy();
    }


    public class MarkerLoadTask extends AsyncTask<Double, Void, Void> {
        @SuppressWarnings("deprecation")
        protected Void doInBackground(Double... points) {
            // When no main track exists, no markers are added, and onPostExecute still refreshes
            // the map.
            WayTrack mainTrack = FishTrackerApplication.database.getLatestMainTrack();
            if(mainTrack != null) {
                ArrayList<WayTrackPoint> wayTrackPoints = FishTrackerApplication.database.getWayPoints(mainTrack);
                // The icon is decoded once, and a single drawable wrapping it is shared by every
                // marker instead of being decoded per point.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
                Bitmap bila = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.pfz_10, options);
                BitmapDrawable bilad = new BitmapDrawable(getApplicationContext().getResources(), bila);
                for (WayTrackPoint trackPoint : wayTrackPoints) {
                    GeoPoint point = new GeoPoint(trackPoint.lat, trackPoint.lng);
                    Marker marker = new Marker( mapView);
                    marker.setIcon(bilad);
                    // Each marker gets its own bubble titled "Date". The bubble shows the
                    // waypoint's millisecond timestamp in the short date-time format.
                    marker.setInfoWindow(new TrackInfoWindow(R.layout.bonuspack_bubble, mapView, "Date",WayTrackPoint.shortDateTimeFormat.format(new Date(trackPoint.date))));
                    marker.setPosition(point);
                    markers.add(marker);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread and redraws with whatever polylines are already present.
            refreshOverlays();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class TrackInfoWindow extends InfoWindow {
        public String title;
        public String description;
        public TrackInfoWindow(int layoutResId, MapView mapView, String title, String description) {
            super(layoutResId, mapView);
            this.title = title;
            this.description = description;
        }

        @Override
        public void onOpen(Object item) {
            // Closes every open bubble on this map first, so at most one is visible at a time.
            InfoWindow.closeAllInfoWindowsOn( mapView);

            TextView txtTitle = (TextView)mView.findViewById(R.id.bubble_title);
            // Title and description both use text size 30, and the title is bold.
            txtTitle.setTextSize(30);
            txtTitle.setTypeface(null, Typeface.BOLD);
            txtTitle.setText(title);

            TextView txtDescription = (TextView)mView.findViewById(R.id.bubble_description);
            txtDescription.setTextSize(30);
            txtDescription.setText(description);

            // Tapping the bubble closes it.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }

        @Override
        public void onClose() {
            InfoWindow.closeAllInfoWindowsOn( mapView);
        }
    }

    public class PolylineLoadTask extends AsyncTask<Double, Void, Void> {
        /**
         * Built in the background and handed to the activity's list in onPostExecute, so the map's
         * list is only changed on the UI thread.
         */
        public ArrayList<Polyline> polylines;

        @SuppressWarnings("deprecation")
        protected Void doInBackground(Double... points) {
            polylines = new ArrayList<>();
            // Draw other lines
            ArrayList<Border> boundaries = FishTrackerApplication.database.getBorders();
            for (Border border : boundaries) {
                Polyline line = new Polyline();
                ArrayList<GeoPoint> geoPoints = border.toGeoPoints();
                // Borders that yield no points are skipped instead of producing empty lines.
                if (geoPoints.size() > 0) {
                    line.setPoints(geoPoints);
                    // Styles the line red, 10 wide and anti-aliased, with corners rounded at a
                    // radius of 10.
                    Paint lineColor = line.getPaint();
                    lineColor.setColor(Color.RED);
                    lineColor.setStrokeWidth(10);
                    lineColor.setPathEffect(new CornerPathEffect(10));
                    lineColor.setAntiAlias(true);
                    polylines.add(line);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clears the list before adding, so a repeated load replaces borders instead of
            // duplicating them. The task's own list is emptied afterwards.
            DisplayMainTrackActivity.this.polylines.clear();
            DisplayMainTrackActivity.this.polylines.addAll(polylines);
            polylines.clear();
            refreshOverlays();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
