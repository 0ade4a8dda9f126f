package unnamed;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.ContourMarkers;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.ReportItem;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

public class TrackMapFragment extends MapOverlayFragment implements DepthMarkers.DepthChangeListener, View.OnClickListener, TextWatcher, MapEventListener, StonePointListener, BuoyTrackListener, Marker.OnMarkerClickListener, MarkerDragListener, CompoundButton.OnCheckedChangeListener, CyclonePanel.ColorPickerListener {
    public static final double MAX_DISTANCE = 1000.0;
    public static final double MIN_DISTANCE = 50.0;

    public static Context appContext;

    public View contentView;
    public double queryLongitude, fetchLat;

    public boolean isLoadingTracks;
    public String cameraUrl;

    public float bearing2;
    public Button actionButton;
    public double lastLon = -1.0; //cache
    public double cachedLongitude = -1.0; //cache
    public double accuracy;
    public CompassOverlay extraOverlay;
    public StoneOverlay gpsOverlay;
    public SpeechItemOverlay alertOverlay;
    public WayTrack currentTrack;
    public int trackCount;
    public SimpleDateFormat dateFormat;

    public ArrayList<StonePoint> nearbyStonePoints, stonePoints, stonePoints2;
    public View detailPanel2;
    public StonePointAdapter adapter;
    public TrackOverlayHelper chartHelper;
    public SonarPointAdapter actionAdapter;
    public View detailsView;
    public TextView altitudeView, coordView, titleText;
    public EditText bearingInput, lonDegreesField;
    public boolean initialized;
    public boolean depthEnabled;
    public boolean adapterPaused;
    public ArrayList<Polyline> pendingPolylines, routePolylinesCopy;
    public LoadTracksTask loadTracksTask;
    public ArrayList<OverlayItem> depthItems;
    public ContourMarkers contourMarkers2;
    public DepthMarkers depthMarkers;
    public DepthLayer contourMarkers;
    public TextView cameraButton;

    public class PositionUpdateTask extends AsyncTask<Double, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Double... params) {
            if (!isLoadingTracks) {
                fetchLat = params[0];
                queryLongitude = params[1];
            }

            depthMarkers.loadDepths(fetchLat, queryLongitude, depthEnabled);
            contourMarkers.refresh(fetchLat, queryLongitude);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public class TrackDisplayTask extends AsyncTask<Double, Integer, Void> {
        public Calendar calendar = Calendar.getInstance();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateCountLabel();
        }

        @Override
        public Void doInBackground(Double... params) {
            double lat = params[0];
            double lon = params[1];
            double minLat = lat - 0.9;
            double maxLat = lat + 0.9;
            double minLon = lon - 0.9;
            double maxLon = lon + 0.9;


            WayTrack track = FishTrackerApplication.database.getSelectedTrack();
            FishTrackerApplication.getBooleanPref("display_track_color", true);

            TrackOverlayHelper.TrackOverlayEntry currentEntry = chartHelper.currentEntry;

            if (currentEntry != null) {
                currentEntry.points.clear();
            }

            if (track != null) {
                ArrayList<WayTrackPoint> trackPoints = FishTrackerApplication.database.getTrackPointsInBox(track, minLat, maxLat, minLon, maxLon);
                Polyline currentPolyline = new Polyline();
                ArrayList<GeoPoint> currentPoints = new ArrayList<GeoPoint>();

                Polyline currentPolyline2 = new Polyline();
                ArrayList<GeoPoint> currentPoints2 = new ArrayList<GeoPoint>();

                double prevLat = 0;
                double prevLon = 0;

                int lastHour = -1, hour;
                int prevCat = 0, cat = 0;

                Calendar trackCalendar = Calendar.getInstance();


                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(System.currentTimeMillis());
                today.set(Calendar.HOUR_OF_DAY, 0);

                boolean hasPoints = false;

                for (WayTrackPoint p : trackPoints) {
                    GeoPoint point = new GeoPoint(p.lat, p.lon);
                    // Calendar uses the device's default time zone, so the hour that triggers a
                    // chart point is a local hour, and one chart point is added for each change of
                    // hour along the track.
                    trackCalendar.setTimeInMillis(p.time);
                    hour = trackCalendar.get(Calendar.HOUR_OF_DAY);

                    if (hour != lastHour) {
                        chartHelper.addPoint(p.time, point);
                        lastHour = hour;
                    }

                    String dateString = DateUtils2.formatDate(p.time, dateFormat);
                    if (!cameraUrl.equals(dateString)) {
                        cameraUrl = dateString;
                    }


                    //CALENDAR STUFF FOR COLOR
                    long time = p.time;
                    calendar.setTimeInMillis(time);

                    int hr = calendar.get(Calendar.HOUR_OF_DAY);

                    // The ranges overlap at hour 12, but the first branch wins there, so 12 is
                    // always category 1. Hours 5 to 12 give 1, 13 to 20 give 2, and 21 to 4 give
                    // 3.
                    if (hr >= 5 && hr <= 12) {
                        cat = 1;
                    } else if (hr >= 12 && hr <= 20) {
                        cat = 2;
                    } else {
                        cat = 3;
                    }

                    // The first point seeds prevCat, so a track never starts with a category
                    // change that would flush an empty polyline.
                    if (!hasPoints) {
                        hasPoints = true;
                        prevCat = cat;
                    }


                    // A zero pair means "no previous point" (at the start, or right after a gap
                    // reset). A real point at exactly 0,0 also restarts the measurement, so its
                    // distance is read as 0.
                    if (prevLat == 0 && prevLon == 0) {
                        prevLat = p.lat;
                        prevLon = p.lon;
                    }

                    double distance = GeoFormat.haversineDistance(prevLat, prevLon, p.lat, p.lon);
                    prevLat = p.lat;
                    prevLon = p.lon;

                    // The distances are compared as metres against MAX_DISTANCE (1000) and twice
                    // MIN_DISTANCE (100). A jump over 1000 ends both pending lines, jumps of 100
                    // to 1000 go into the transparent line, and jumps of 100 or less go into the
                    // blue line.
                    if (distance > MAX_DISTANCE) {
                        if (currentPoints2.size() > 0) {
                            UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 10, 10, true);
                            pendingPolylines.add(currentPolyline2);
                        }
                        // With initialized set, a category change can flush currentPoints even
                        // when it is empty, which adds a polyline that has no points.
                        if (currentPoints.size() > 0 || (cat != prevCat && initialized)) {
                            UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline, currentPoints, Color.BLUE), Paint.Cap.ROUND, 10, 10, true);
                            pendingPolylines.add(currentPolyline);
                        }

                        currentPolyline2 = new Polyline();
                        currentPoints2 = new ArrayList<GeoPoint>();

                        currentPolyline = new Polyline();
                        currentPoints = new ArrayList<GeoPoint>();

                        prevCat = cat;


                        // This forces the next point to measure a distance of 0 from itself, so
                        // after a big jump the track restarts in the blue (solid) line.
                        prevLat = 0;
                        prevLon = 0;
                    } else if (distance > MIN_DISTANCE * 2) {
                        if (currentPoints.size() > 0 || (cat != prevCat && initialized)) {
                            UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline, currentPoints, Color.BLUE), Paint.Cap.ROUND, 10, 10, true);
                            pendingPolylines.add(currentPolyline);

                            currentPolyline = new Polyline();
                            currentPoints = new ArrayList<GeoPoint>();
                            prevCat = cat;
                        }
                        // The transparent line keeps the points reached by medium jumps, so those
                        // stretches are kept as separate polylines but drawn invisibly.
                        currentPoints2.add(point); //add to line2
                    } else {
                        if (currentPoints2.size() > 0) {
                            UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 10, 10, true);
                            pendingPolylines.add(currentPolyline2);

                            currentPolyline2 = new Polyline();
                            currentPoints2 = new ArrayList<GeoPoint>();
                        }
                        currentPoints.add(point); //add to line
                    }
                }
                // Both lines still open after the loop are flushed here, so the last segment is
                // not lost. Blue is added before transparent, as in the gap branch.
                if (currentPoints.size() > 0) {
                    UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline, currentPoints, Color.BLUE), Paint.Cap.ROUND, 10, 10, true);
                    pendingPolylines.add(currentPolyline);
                }
                if (currentPoints2.size() > 0) {
                    UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 10, 10, true);
                    pendingPolylines.add(currentPolyline2);
                }
            }

            extraOverlay = new CompassOverlay(TrackMapFragment.this, mapView, appContext);
            extraOverlay.setCenter(lat, lon, false);

            // Only StonePoint rows with type 100 are loaded here. The local list replaces the
            // field in one assignment at the end, so readers never see a half-filled list.
            Cursor cursor = FishTrackerApplication.database.db.rawQuery("SELECT * FROM StonePoint WHERE type=100", null);
            ArrayList<StonePoint> stonePoints2 = new ArrayList<StonePoint>();
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    stonePoints2.add(StonePoint.fromCursor(cursor));
                }
                cursor.close();
            }
            TrackMapFragment.this.stonePoints2 = stonePoints2;
            return null;
        }

    }

    public class NearbyStonesTask extends AsyncTask<Double, String, ArrayList<StonePoint>> implements BuoyTrackListener {
        public double lat, lon;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<StonePoint> doInBackground(Double... params) {
            lat = params[0];
            lon = params[1];

            gpsOverlay.reloadSettings();
            // This task is passed as the BuoyTrackListener, so onBuoySelected callbacks from the
            // overlay land on this task and publish progress.
            gpsOverlay.addStonesAroundCenter(lat, lon, FishTrackerApplication.stoneFilter, this);

            double centerLat = lat;
            double centerLon = lon;
            ArrayList<StonePoint> points = new ArrayList<StonePoint>();
            // A box of plus or minus 0.02 degrees is about 2.2 km in latitude. The 400 m and 20
            // nautical mile filters below then narrow it down.
            double deg = 0.02;

            ArrayList<StonePoint> allPoints = FishTrackerApplication.database.getStonesInBox(centerLat - deg, centerLat + deg, centerLon - deg, centerLon + deg);

            // nearbyStonePoints is cleared and refilled on this background thread, so other code
            // reading it at the same time can see a partly filled list.
            try {
                nearbyStonePoints.clear();
            } catch(Exception e) {
                e.printStackTrace();
            }

            for (StonePoint point2 : allPoints) {
                boolean alreadyExists = false;


                // Points with exactly the same coordinates as an already accepted point are
                // skipped. This check only looks at accepted points, so a duplicate of a point
                // rejected by distance is checked again, and rejected again.
                for (StonePoint existingPoint : points) {
                    if (existingPoint.lat == point2.lat && existingPoint.lon == point2.lon) {
                        alreadyExists = true;
                        break;
                    }
                }

                if (!alreadyExists) {
                    double distance = GeoFormat.haversineDistance(centerLat, centerLon, point2.lat, point2.lon);

                    if (distance < 400) {
                        nearbyStonePoints.add(point2);
                    }

                    // 0.00053996 converts metres to nautical miles, so 20 NM is about 37,040 m.
                    // Every point in the 0.02 degree box is already within that distance, so this
                    // check keeps all of them.
                    if (distance * 0.00053996 <= 20) { //20 NAUTICAL MILES
                        points.add(point2);
                    }
                }
            }

            Collections.sort(points, new RouteDistanceComparator(this, centerLat, centerLon));

            return points;
        }

        @Override
        public void onBuoySelected(BuoyTrackPoint point) {
            publishProgress("");
        }

        @Override
        public void onPostExecute(ArrayList<StonePoint> points) {
            super.onPostExecute(points);
            IGeoPoint point = mapView.getMapCenter();

            // lastLon is given the latitude and cachedLongitude the longitude. Whatever reads
            // these fields depends on that order.
            lastLon = point.getLatitude();
            cachedLongitude = point.getLongitude();

            adapter.stonePoints = points;
            // The adapter is unpaused only after its list has been replaced, so it resumes with
            // the new result.
            adapterPaused = false;
        }
    }

    public class StoneTypeAdapter extends ArrayAdapter<String> {
        public StoneTypeAdapter(Context paramContext, int paramInt, String[] paramArray) {
            super(paramContext, paramInt, paramArray);
        }

        public View buildRow(int paramInt, ViewGroup paramViewGroup) {
            View localView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.stone_type_row, paramViewGroup, false);


            ImageView localImageView = (ImageView) localView.findViewById(R.id.imageViewStone);
            // typeCodes holds numeric strings. parseInt throws NumberFormatException if an entry
            // is not numeric. The parsed code is used both to pick the icon and as an index into
            // labelIds.
            int type = Integer.parseInt(StonePoint.typeCodes[paramInt]);

            localImageView.setImageResource(StonePoint.getIconResource(type));
            ((TextView) localView.findViewById(R.id.textView)).setText(Translations.getInstance().translateToCurrentLanguage(StonePoint.labelIds[Integer.parseInt(StonePoint.typeCodes[paramInt])]));
            return localView;
        }

        @Override
        public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            return buildRow(paramInt, paramViewGroup);
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            return buildRow(paramInt, paramViewGroup);
        }
    }

    public class ReportTypeAdapter extends ArrayAdapter<Integer> {
        public ReportTypeAdapter(Context paramContext, int paramInt, Integer[] paramArray) {
            super(paramContext, paramInt, paramArray);
        }

        public int selectedPosition = -1;

        public View buildRow(int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
            View view = inflater.inflate(R.layout.report_type_row, parent, false);

            ImageView localImageView = (ImageView) view.findViewById(R.id.imageViewStone);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            // The label set here is overwritten a few lines below by the same resource id, so only
            // the second setText takes effect.
            textView.setText(getString(ReportItem.reportLabels[position].intValue()));
            localImageView.setImageResource(ReportItem.iconForType(ReportItem.reportTypes[position]));

            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radiobutton);
            textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(ReportItem.reportLabels[position].intValue());
            // The radio button is not clickable, so the row handles the tap. Only selectedPosition
            // decides whether it is checked, and -1 means no row is checked.
            radioButton.setClickable(false);

            if (position == selectedPosition) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            return view;
        }

        @Override
        public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            return buildRow(paramInt, paramViewGroup);
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            return buildRow(paramInt, paramViewGroup);
        }
    }

    public class OffsetLinesTask extends AsyncTask<Double, String, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        // Moves each point sideways by the given distance; a side of -1.0 turns the bearing by -90 degrees, any other value by +90
        public final ArrayList<GeoPoint> offsetRoute(ArrayList<GeoPoint> routePoints, double distance, double type) {
            ArrayList<GeoPoint> offsetPoints = new ArrayList<GeoPoint>();
            int counter = 0;
            GeoPoint point = null;

            for (GeoPoint p : routePoints) {
                // The last point has no next point, so it reuses the previous offset point, and
                // the output has as many points as the input. A single point input gives an empty
                // result, because point stays null.
                if (counter < routePoints.size() - 1) {
                    GeoPoint nextPoint = routePoints.get(counter + 1);
                    // The bearing runs from the next point back to the current one and is cut to a
                    // whole degree. Turning it by 90 degrees gives a direction at a right angle to
                    // the track.
                    int bearing = (int) GeoFormat.bearing(nextPoint.getLatitude(), nextPoint.getLongitude(), p.getLatitude(), p.getLongitude());
                    if (type == -1.0) {
                        bearing -= 90;
                    } else {
                        bearing += 90;
                    }
                    // Values of 359 or more are wrapped modulo 359, not 360. For example 400
                    // becomes 41, and 359 becomes 0.
                    if (bearing / 359 >= 1) {
                        bearing = bearing % 359;
                    }
                    // A negative bearing such as -30 becomes 329, again using 359 as the wrap
                    // value.
                    if (bearing < 0) {
                        bearing = 359 + bearing;
                    }
                    point = TrackOverlays.instance.destinationPoint(p.getLatitude(), p.getLongitude(), distance, bearing);
                }
                if (point != null) {
                    offsetPoints.add(point);
                }
                counter++;
            }
            return offsetPoints;
        }

        @Override
        public Void doInBackground(Double... params) {
            WayTrack track = FishTrackerApplication.database.getSelectedTrack();

            if (track != null) {
                double minLat, maxLat, minLon, maxLon;
                double lat = params[0];
                double lon = params[1];

                minLat = lat - 0.9;
                maxLat = lat + 0.9;
                minLon = lon - 0.9;
                maxLon = lon + 0.9;

                double offsetType = params[2];
                // params[3] is converted by speedInMeters and then divided by 1000 before it is
                // passed as the offset distance to destinationPoint.
                double routeDistance = FishTrackerApplication.speedInMeters(params[3]);
                routeDistance = routeDistance / 1000.0;

                ArrayList<WayTrackPoint> trackPoints = FishTrackerApplication.database.getTrackPointsInBox(track, minLat, maxLat, minLon, maxLon);
                Polyline currentPolyline = new Polyline();
                ArrayList<GeoPoint> currentPoints = new ArrayList<GeoPoint>();

                Polyline currentPolyline2 = new Polyline();
                ArrayList<GeoPoint> currentPoints2 = new ArrayList<GeoPoint>();

                double prevLat = 0, prevLon = 0;
                double distance;


                for (WayTrackPoint p : trackPoints) {
                    if (prevLat == 0 && prevLon == 0) {
                        prevLat = p.lat;
                        prevLon = p.lon;
                    }

                    distance = GeoFormat.haversineDistance(prevLat, prevLon, p.lat, p.lon);

                    prevLat = p.lat;
                    prevLon = p.lon;

                    if (distance > MAX_DISTANCE) {
                        if (currentPoints2.size() > 0) {
                            UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 5, 10, true);
                            routePolylinesCopy.add(currentPolyline2);
                        }
                        // Only blue (solid) segments are shifted sideways. Transparent segments
                        // keep the raw track coordinates.
                        if (currentPoints.size() > 0) {
                            ArrayList<GeoPoint> offsetPoints = offsetRoute(currentPoints, routeDistance, offsetType);
                            UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline, offsetPoints, Color.BLUE), Paint.Cap.ROUND, 5, 10, true);
                            routePolylinesCopy.add(currentPolyline);
                        }

                        currentPolyline2 = new Polyline();
                        currentPoints2 = new ArrayList<GeoPoint>();

                        currentPolyline = new Polyline();
                        currentPoints = new ArrayList<GeoPoint>();

                        prevLat = 0;
                        prevLon = 0;
                    } else if (distance > MIN_DISTANCE * 2) {
                        if (currentPoints.size() > 0) {
                            ArrayList<GeoPoint> offsetPoints = offsetRoute(currentPoints, routeDistance, offsetType);
                            UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline, offsetPoints, Color.BLUE), Paint.Cap.ROUND, 5, 10, true);

                            routePolylinesCopy.add(currentPolyline);
                            currentPolyline = new Polyline();
                            currentPoints = new ArrayList<GeoPoint>();
                        }
                        currentPoints2.add(new GeoPoint(p.lat, p.lon)); //add to line2
                    } else {
                        if (currentPoints2.size() > 0) {
                            UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 5, 10, true);

                            routePolylinesCopy.add(currentPolyline2);
                            currentPolyline2 = new Polyline();
                            currentPoints2 = new ArrayList<GeoPoint>();
                        }
                        currentPoints.add(new GeoPoint(p.lat, p.lon)); //add to line
                    }
                }
                if (currentPoints.size() > 0) {
                    ArrayList<GeoPoint> offsetPoints = offsetRoute(currentPoints, routeDistance, offsetType);
                    UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline, offsetPoints, Color.BLUE), Paint.Cap.ROUND, 5, 10, true);

                    routePolylinesCopy.add(currentPolyline);
                }
                if (currentPoints2.size() > 0) {
                    UiUtils.applyLineStyle(UiUtils.fillPolyline(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 5, 10, true);

                    routePolylinesCopy.add(currentPolyline2);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public class DepthLoadTask extends AsyncTask<Double, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Double... params) {
            CyclonePanel loader = mapDataLoader;
            double lat = params[0];
            double lon = params[1];

            // the loader has to be set before this task runs
            if (loader == null) {
                throw new NullPointerException();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public class DecimalAxisFormatter extends ValueFormatterBase {
        /**
         * This pattern always shows one decimal place with grouping, so 12345.67 is formatted as
         * "12,345.7".
         */
        public DecimalFormat decimalFormat = new DecimalFormat("##,##0.0");

        @Override
        public String format(float value) {
            return decimalFormat.format(value);
        }
    }
}
