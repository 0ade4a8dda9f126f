/*
 * Draws overlays on an osmdroid MapView: a route line from a position to the home point, and a
 * short line from a position to one stone or buoy point read from the database. Each line is built
 * by an AsyncTask that computes points in doInBackground and changes the polyline or overlay list
 * on the UI thread. The tasks read shared fragment fields (home point, mode, thinStroke, mapView
 * and the polylines), which must be set before they run. A black view is tinted from the
 * night_progress preference.
 */
package unnamed;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.StonePoint;

import java.util.ArrayList;
import java.util.Collections;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

public class MapOverlayFragment extends Fragment {

    public Polygon rangePolygon;
    public Polyline routePolyline;
    public Polyline nearbyPolyline;
    public Polyline selectedPolyline;
    public boolean active;
    public MapView mapView;
    public CyclonePanel routeHelper;
    public GreatCircleRouteTask routeTask;
    public GpsPoint locationHelper;
    public NearbyPointsTask nearbyTask;
    public int colorMode;
    /**
     * Starts at 1000, a value outside any valid latitude or longitude.
     */
    public double homeLat = 1000;
    public double homeLng = 1000;
    public double lastLat;
    public double lastLng;
    public int mode;
    public boolean thinStroke;
    public long lastTime = 0;
    public boolean nightMode;
    public View nightOverlay;

    /**
     * Turns night_progress, a percentage, into the alpha of a black tint: 40 gives ratio 0.4 and
     * alpha round(255 × 0.4) = 102, and 100 gives 255. Values of 10 or less clear the tint fully
     * instead of leaving a faint shade. Nothing happens while nightOverlay is null.
     */
    public final void updateNightOverlay() {
        int percent = FishTrackerApplication.getIntPref("night_progress");
        float ratio = percent / 100.0f;
        int alpha = Math.round(Color.alpha(Color.BLACK) * ratio);
        try {
            if (nightOverlay != null) {
                if (percent <= 10) {
                    nightOverlay.setBackgroundColor(Color.argb(0, 0, 0, 0));
                } else {
                    nightOverlay.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Applied again on resume and on every visibility hint change, so the tint follows the
        // current preference value.
        super.onResume();
        updateNightOverlay();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateNightOverlay();
    }


    /**
     * Builds the route from (lat, lng) to the home point as points 1 km apart. It hands the route
     * to routePolyline on the UI thread, then records the start as the last drawn position.
     */
    public class GreatCircleRouteTask extends AsyncTask<Void, Polyline, Void> {
        public double lat;
        public double lng;

        /**
         * Written in doInBackground before publishProgress and read in onProgressUpdate. It holds
         * the whole route, both ends included.
         */
        private ArrayList<GeoPoint> routePoints;

        public GreatCircleRouteTask(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public Void doInBackground(Void... params) {
            final double distanceStep = 1000.0;
            // distanceStep / earth radius (6371 km), in radians
            final double angularDistance = 0.0001569612305760477;
            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            // The bearing is computed once at the start and reused at every step. d is the
            // distance in whole 1 km steps, rounded: 5400 m gives 5.
            float bearing = GeoFormat.bearing(lat, lng, homeLat, homeLng);
            long d = Math.round(GeoFormat.haversineDistance(lat, lng, homeLat, homeLng) / distanceStep);

            double currentLatitude = lat;
            double currentLongitude = lng;

            points.add(new GeoPoint(lat, lng));
            // The loop runs d − 2 times, so 5400 m yields the start, 3 intermediate points and
            // home, 5 points in all. When d ≤ 2 the loop is skipped and the line goes straight
            // from start to home.
            for (int i = 0; i < d - 2; i++) {
                double lat1 = currentLatitude * (Math.PI / 180.0);
                double lng1 = currentLongitude * (Math.PI / 180.0);
                double brng = (double) bearing * (Math.PI / 180.0);
                // Spherical destination-point formula: from the current point it moves
                // angularDistance radians along brng. Inputs are converted to radians above, and
                // results back to degrees below.
                double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDistance) + Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(brng));
                double lng2 = lng1 + Math.atan2(Math.sin(brng) * Math.sin(angularDistance) * Math.cos(lat1), Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2));

                currentLatitude = lat2 * (180.0 / Math.PI);
                currentLongitude = lng2 * (180.0 / Math.PI);

                GeoPoint point = new GeoPoint(currentLatitude, currentLongitude);
                points.add(point);
            }

            // Home is appended exactly, so the line ends on it even where the stepped points stop
            // short of it.
            points.add(new GeoPoint(homeLat, homeLng));
            routePoints = points;

            // The line is updated and the overlay is added in onProgressUpdate so the line and the
            // map's overlay list are changed on the UI thread.
            publishProgress(routePolyline);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            lastLat = lat;
            lastLng = lng;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Polyline... values) {
            try {
                routePolyline.setPoints(routePoints);
            } catch (Exception ex) {
                ex.printStackTrace();
                // On failure the line is emptied rather than left holding old points.
                routePolyline.setPoints(new ArrayList<GeoPoint>());
            }
            Paint paint = (Paint) routePolyline.getPaint();
            // Colour depends on mode: MapMode.SELECTED gives red, MapMode.CIRCLE green, any other
            // mode rgb(48, 24, 96). The width is 10 when thinStroke is set, otherwise 20.
            if (mode == MapMode.SELECTED) {
                paint.setColor(Color.RED);
            } else if (mode == MapMode.CIRCLE) {
                paint.setColor(Color.GREEN);
            } else {
                paint.setColor(Color.rgb(48, 24, 96));
            }
            paint.setStrokeCap(Paint.Cap.ROUND);
            if (thinStroke) {
                paint.setStrokeWidth(10.0f);
            } else {
                paint.setStrokeWidth(20.0f);
            }
            paint.setPathEffect(new CornerPathEffect(10.0f));
            paint.setAntiAlias(true);
            mapView.getOverlays().add(routePolyline);
        }
    }

    /**
     * Looks for stone and buoy points stored near (lat, lng). It returns a two-point line from the
     * position to the first point after sorting, or an empty list when no point is found.
     */
    public class NearbyPointsTask extends AsyncTask<Void, Polyline, ArrayList<GeoPoint>> {
        public double lat;
        public double lng;

        public NearbyPointsTask(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public ArrayList<GeoPoint> doInBackground(Void[] params) {
            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            ArrayList<GeoPoint> left = new ArrayList<GeoPoint>();
            // The box spans lat ± 0.05 and lng ± 0.05 degrees: lat 35.00 covers 34.95 to 35.05.
            double minLat = lat - 0.05;
            double maxLat = lat + 0.05;
            double minLng = lng - 0.05;
            double maxLng = lng + 0.05;
            ArrayList<StonePoint> stones = FishTrackerApplication.database.getStonePointsInBounds(minLat, maxLat, minLng, maxLng);
            for (StonePoint s : stones) {
                left.add(s.toGeoPoint());
            }
            for (BuoyTrackPoint b : FishTrackerApplication.database.getBuoyPointsInBounds(minLat, maxLat, minLng, maxLng)) {
                left.add(b.toGeoPoint());
            }
            // Sorted with DistanceComparator3, which receives this task. Only the first element
            // after sorting is used.
            Collections.sort(left, new DistanceComparator3(this));
            if (left.size() > 0) {
                GeoPoint position = new GeoPoint(lat, lng);
                points.add(position);
                GeoPoint lowestLeft = left.get(0);
                points.add(lowestLeft);
            }
            return points;
        }

        @Override
        public void onPostExecute(ArrayList<GeoPoint> points) {
            // A cancelled run leaves the line as it was. An empty result clears it.
            if (isCancelled() == false  && points != null) {
                try {
                    nearbyPolyline.setPoints(points);
                } catch (Exception ex) {
                    nearbyPolyline.setPoints(new ArrayList<GeoPoint>());
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Polyline... values) {
            mapView.getOverlays().add(nearbyPolyline);
        }
    }

    public void refresh() {
        // NOP
    }
}
