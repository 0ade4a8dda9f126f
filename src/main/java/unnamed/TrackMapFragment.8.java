package unnamed;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.ContourMarkers;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Border;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;

public class TrackMapFragment extends BaseFragment implements DepthMarkers.DepthChangeListener, View.OnClickListener, TextWatcher, MapEventListener, StonePointListener, BuoyTrackListener, Marker.OnMarkerClickListener, MapListener2, CompoundButton.OnCheckedChangeListener, DataLoader.LoaderListener {

    public static Context appContext;
    public CatchMarkerOverlay alertOverlay;
    public ArrayList<WayTrack> allTracks = new ArrayList<>();
    public ArrayList<WayTrack> favoriteTracks = new ArrayList<>();
    public Button actionButton;
    public BasicPointAdapter listAdapter;
    public SonarPointAdapter actionAdapter;
    public View listPanel;
    public View buttonPanel2;
    public ProgressBar progressBar;
    public BitmapFactory.Options decodeOptions;
    public String cameraUrl;
    public TextView etaView;
    public TextView titleText;
    public TextView distanceText;
    public EditText bearingInput;
    public ImageView compassDirImage;

    public View detailPanel;

    public ArrayList<SpeechBalloonOverlay> balloonOverlays = new ArrayList<>();
    public CenterMarkerOverlay compassOverlay;
    public ArrayList<Polyline> borderLines;
    public SimpleDateFormat timeFormat;
    public DepthLayer contourMarkers;
    public ContourMarkers contourMarkers2;
    public CycloneOverlayManager cycloneOverlay;
    public Polygon.OnClickListener polygonClickListener;
    public Polyline.OnClickListener polylineClickListener;
    public double anchorLatitude=-1;
    public double anchorLongitude=-1;
    public double fetchLat;
    public double centerLongitude;
    public boolean isFetchingStones;
    public double currentLatitude;
    public int trackCount;
    public WayTrack currentTrack;
    public ArrayList<Polygon> polygons;
    public ArrayList<StonePoint> stonePoints;
    public ArrayList<StonePoint> stonePoints2;
    public ArrayList<Polyline> cableLines;
    public Polyline highlightPolyline;

    public float bearing2 = 0.0f;

    public NearestSpot chartView;

    public CompassOverlay extraOverlay;

    public ArrayList<Long> filterTrackIds;
    public ArrayList<Long> highlightTrackIds;
    public LoadTracksTask loadTracksTask;
    public PointIconOverlay pointOverlay;

    // Chart marker showing the title and position of the selected track point.
    public class TrackPointMarkerView extends ChartMarkerBase {
        public ArrayList<WayTrackPoint> points = new ArrayList<>();
        public final TextView positionView = (TextView) findViewById(R.id.position);
        public final TextView titleView = (TextView) findViewById(R.id.title);

        public TrackPointMarkerView(Context context, int layoutResource, ArrayList<WayTrackPoint> points) {
            super(context, layoutResource);
            this.points = points;
        }

        @Override
        public void refreshContent(Entry entry, ChartHighlight highlight) {
            // The entry's value is cast to int and used as an index into points, so it must lie
            // between 0 and points.size() - 1.
            WayTrackPoint point = points.get((int) entry.b());
            titleView.setText(point.getLabel());
            StringBuffer buffer = new StringBuffer();
            // Builds "latitude / longitude" in one buffer; the latitude is appended together with
            // the " / " separator before the longitude.
            UiUtils.appendCoordinate(point.latitude, true, buffer, " / ");
            StringBuffer result = buffer.append(GeoFormat.formatCoordinate(point.longitude, false));
            positionView.setText(result.toString());
            super.refreshContent(entry, highlight);
        }

        @Override
        public ChartOffset getOffset() {
            // Shifts the marker left by half its width and up by its full height, so it sits
            // centred above the highlighted chart point.
            return new ChartOffset(-(getWidth() / 2), -getHeight());
        }
    }

    /**
     * Builds border overlays off the UI thread and hands the finished outlines to borderLines in
     * onPostExecute.
     */
    public class LoadBordersTask extends AsyncTask {

        public ArrayList<Polyline> borderPolylines;

        @Override
        public Object doInBackground(Object[] params) {
            Double[] args = (Double[]) params;
            this.borderPolylines = new ArrayList<>();
            // polygons is refilled from the database on every run, so the previous run's polygons
            // are dropped first.
            polygons.clear();
            for (Border border : FishTrackerApplication.database.getBorders()) {
                ArrayList<GeoPoint> points = border.toGeoPoints();
                // Types 1 and 2 become filled areas; every other type is drawn only as a dashed
                // red line.
                if (border.type == 1 || border.type == 2) {
                    Polygon polygon = new Polygon(mapView);
                    polygon.setOnClickListener(polygonClickListener);
                    polygon.setPoints(points);
                    Paint outlinePaint = polygon.getOutlinePaint();
                    if (border.type == 1) {
                        // An alpha of 100 out of 255 makes the fill about 39% opaque, so the map
                        // stays visible underneath.
                        polygon.setFillColor(Color.argb(100, 255, 0, 0));
                    } else if (border.type == 2){
                        polygon.setFillColor(Color.argb(100, 255, 255, 0));
                    }
                    int strokeWidth = 1;
                    outlinePaint.setStrokeWidth(strokeWidth);
                    PathEffect cornereffect = new CornerPathEffect(0);
                    outlinePaint.setPathEffect(cornereffect);
                    outlinePaint.setAntiAlias(true);
                    polygons.add(polygon);
                    // Close the outline by repeating the first point
                    points.add(points.get(0));
                    Polyline polyline = new Polyline();
                    polyline.setPoints(points);
                    Paint paint = polyline.getPaint();
                    paint.setColor(Color.RED);
                    outlinePaint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(5);
                    paint.setPathEffect(new CornerPathEffect(0));
                    paint.setAntiAlias(true);
                    // Only type 1 areas get the thick red outline; the outline built for type 2 is
                    // discarded.
                    if (border.type == 1) {
                        this.borderPolylines.add(polyline);
                    }
                } else {
                    Polyline polyline = new Polyline();
                    // Borders with no points are skipped, so they add no empty line.
                    if (points.size() > 0) {
                        UiUtils.applyStrokeStyle(UiUtils.buildLine(polyline, points, Color.RED), Paint.Cap.ROUND, 10, 10, true);
                        this.borderPolylines.add(polyline);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            super.onPostExecute((Void)aVoid);
            // The swap happens on the UI thread, so the map never sees a half-filled list.
            borderLines.clear();
            borderLines.addAll(borderPolylines);
            this.borderPolylines.clear();
        }

        public LoadBordersTask(LoadCallback callback) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class PositionUpdateTask extends AsyncTask {

        public PositionUpdateTask(LoadCallback callback) {
        }

        @Override
        public Object doInBackground(Object[] params) {
            Double[] args = (Double[]) params;
            // While tracks are loading, the previous query position is kept, and depths and
            // contours are refreshed for that position instead of the new one.
            if (!TrackMapFragment.this.isLoadingTracks) {
                TrackMapFragment.this.fetchLat = args[0];
                TrackMapFragment.this.queryLongitude = args[1];
            }
            DepthMarkers depthMarkers = TrackMapFragment.this.depthMarkers;
            depthMarkers.loadDepths(TrackMapFragment.this.fetchLat, TrackMapFragment.this.queryLongitude, TrackMapFragment.this.depthEnabled);
            TrackMapFragment.this.contourMarkers.refreshLayer(TrackMapFragment.this.fetchLat, TrackMapFragment.this.queryLongitude);
            return null;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            super.onPostExecute((Void)aVoid);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads tracks near a position in the background. Tracks are drawn from the nearest first and
     * streamed to the map through progress updates. The result is the list of tracks shown in the
     * nearby list.
     */
    public class LoadTracksTask extends AsyncTask {
        public ArrayList<Polyline> cablePolylines = new ArrayList<>();
        public ArrayList<SpeechBalloonOverlay> balloons = new ArrayList<>();
        public double savedLatitude;
        public double savedLongitude;

        public CenterMarkerOverlay centerOverlay;
        public double queryLatitude;
        public double queryLongitude;

        public LoadTracksTask(LoadCallback callback) {
        }

        /**
         * Each track's lines, start and end balloons and start and end markers are collected into
         * this task's own lists. They reach the fragment only in onPostExecute, apart from
         * polylines, which are streamed through publishProgress.
         */
        public final void addTrackOverlays(ArrayList<WayTrack> trackList) {
            TrackOverlays.instance.loadWayPoints(trackList);
            for (WayTrack track : trackList) {
                TrackLayer trackOverlay = TrackOverlays.instance.loadSplitOverlays(track, getActivity());

                // An empty filter means every track's route lines are kept; otherwise only those
                // of the listed track ids are kept.
                if (TrackMapFragment.this.filterTrackIds.size() <= 0) {
                    addRouteLines(trackOverlay, track);
                } else if (TrackMapFragment.this.filterTrackIds.contains(track.trackId)) {
                    addRouteLines(trackOverlay, track);
                }
                if (trackOverlay.startBalloon != null) {
                    this.balloons.add(trackOverlay.startBalloon);
                }
                if (trackOverlay.endBalloon != null) {
                    this.balloons.add(trackOverlay.endBalloon);
                }

                // Markers need at least one event. A track with a single event gets its start and
                // end markers at the same point.
                if(trackOverlay.events.size() > 0) {
                    final TrackEvent startEvent = trackOverlay.events.get(0);
                    final TrackEvent endEvent   = trackOverlay.events.get(trackOverlay.events.size() - 1);

                    // A marker is created once and stored on the overlay, so later runs reuse it
                    // rather than stacking duplicates.
                    if (trackOverlay.startMarker == null) {
                        Marker marker = TrackOverlays.instance.createMarker(mapView, getActivity(), startEvent.toGeoPoint());
                        marker.setOnMarkerClickListener(TrackMapFragment.this);
                        marker.setRelatedObject(track);
                        trackOverlay.startMarker = marker;
                    }
                    centerOverlay.add(trackOverlay.startMarker);
                    if (trackOverlay.endMarker == null) {
                        Marker marker2 = TrackOverlays.instance.createMarker(mapView, getActivity(), endEvent.toGeoPoint());
                        marker2.setOnMarkerClickListener(TrackMapFragment.this);
                        marker2.setRelatedObject(track);
                        trackOverlay.endMarker = marker2;
                    }
                    centerOverlay.add(trackOverlay.endMarker);
                }

                for (Polyline polyline : trackOverlay.polylines) {
                    polyline.setRelatedObject(track);
                    polyline.setOnClickListener(TrackMapFragment.this.polylineClickListener);
                    // Each polyline goes to onProgressUpdate right away, so lines show on the UI
                    // thread before the whole load finishes.
                    super.publishProgress(new Polyline[]{polyline});
                }

                if (TrackMapFragment.this.highlightTrackIds.size() > 0 && TrackMapFragment.this.highlightTrackIds.contains(track.trackId)) {
                    this.cablePolylines.add(TrackMapFragment.this.highlightPolyline);
                }

            }
        }

        /**
         * The contains check keeps a polyline from being added twice when a track is processed
         * more than once.
         */
        public final void addRouteLines(TrackLayer trackOverlay, WayTrack track) {
            Iterator it = trackOverlay.polylines.iterator();
            while (it.hasNext()) {
                Polyline polyline = (Polyline) it.next();
                if (!this.cablePolylines.contains(polyline)) {
                    polyline.setRelatedObject(track);
                    polyline.setOnClickListener(TrackMapFragment.this.polylineClickListener);
                    this.cablePolylines.add(polyline);
                }
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            Double[] args = (Double[]) params;
            ArrayList<WayTrack> resultTracks;
            long start = System.currentTimeMillis();
            getActivity();
            centerOverlay = new CenterMarkerOverlay();

            Bitmap x = BitmapFactory.decodeResource(TrackMapFragment.appContext.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, TrackMapFragment.this.decodeOptions);
            BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.moreinfo_arrow_pressed, TrackMapFragment.this.decodeOptions);

            centerOverlay.setIcon(x);

            this.queryLatitude = args[0];
            this.queryLongitude = args[1];

            ArrayList <WayTrack> closeTracks = new ArrayList<>();
            resultTracks = new ArrayList<>();
            HashSet set = new HashSet();
            // The set is still empty here, so this only resets the counter to 0.
            TrackMapFragment.this.trackCount = set.size();

            // All tracks are read from the database only when the cached list is empty. An empty
            // database is therefore queried again on every run.
            if(TrackMapFragment.this.allTracks.size() == 0) {
                TrackMapFragment.this.allTracks = FishTrackerApplication.database.getAllTracks();
            }

            // Tracks within 10 km are drawn, tracks within 20 km are listed
            for (WayTrack way : TrackMapFragment.this.allTracks) {
                // Tracks with mainId 1 are never drawn or listed.
                if (way.mainId != 1) {
                    double endDist = GeoFormat.haversineDistance(way.endLatitude, way.endLongitude, this.queryLatitude, this.queryLongitude);
                    double beginDist = GeoFormat.haversineDistance(way.startLatitude, way.startLongitude, this.queryLatitude, this.queryLongitude);
                    // A track counts when either end is close. The 10000 and 20000 limits are
                    // metres if haversineDistance returns metres. Drawn tracks are a subset of
                    // listed ones.
                    if (endDist <= 10000 || beginDist <= 10000) {
                        closeTracks.add(way);
                        // Ids recorded here let the bounding-box pass below skip tracks already
                        // drawn.
                        set.add(way.trackId);
                    }
                    if (endDist <= 20000 || beginDist <= 20000) {
                        TrackMapFragment.this.trackCount++;
                        resultTracks.add(way);
                    }
                }
            }

            Collections.sort(closeTracks, new TrackDistanceComparator(this));
            addTrackOverlays(closeTracks);
            // A box of ±0.01 degrees around the query point catches tracks that pass nearby even
            // though both ends are far away.
            ArrayList<WayTrack> routes = FishTrackerApplication.database.getTracksInBounds(args[0] - 0.01, args[0] + 0.01, args[1] - 0.01, args[1] + 0.01);
            ArrayList<WayTrack> extraResults = new ArrayList<>();

            for (WayTrack way : routes) {
                if (way.mainId != 1 && !set.contains(way.trackId)) {
                    TrackMapFragment.this.trackCount++;
                    extraResults.add(way);
                }
            }
            addTrackOverlays(extraResults);

            CycloneOverlayManager cycloneMgr = TrackMapFragment.this.cycloneOverlay;
            // The updating flag skips the rebuild when another run is already filling the catch
            // overlays.
            if(!cycloneMgr.updating) {
                cycloneMgr.updating = true;
                cycloneMgr.routeLines.clear();
                cycloneMgr.catchMarkers.clear();
                cycloneMgr.topCatch = null;

                ArrayList<CatchPoint> tops = new ArrayList<>();
                ArrayList<CatchPoint> catchPoints = FishTrackerApplication.database.getCatchPoints();
                // Groups catch points by groupKey. Within a group they keep the order in which the
                // database returned them.
                HashMap catchGroups = new HashMap();
                for (CatchPoint cp : catchPoints) {
                    ArrayList<CatchPoint> group = (ArrayList) catchGroups.get(cp.groupKey);
                    if (group == null) {
                        group = new ArrayList();
                    }
                    group.add(cp);
                    catchGroups.put(cp.groupKey, group);
                }

                for (Object key : catchGroups.keySet()) {
                    ArrayList<CatchPoint> values = (ArrayList) catchGroups.get(key);
                    ArrayList<GeoPoint> points = new ArrayList<>();
                    int index = 0;
                    for (CatchPoint point : values) {
                        Bitmap icon;

                        // Both branches treat the codes "001" and "000" alike: the last point of
                        // each group gets the highlight icon and is counted as a top catch.
                        if(!"001".equals(point.code) && !"000".equals(point.code)) {
                            if (index == values.size() - 1) {
                                icon=cycloneMgr.highlightIcon;
                                tops.add(point);
                            } else {
                                icon=cycloneMgr.normalIcon;
                            }
                        } else {
                            if (index == values.size() - 1) {
                                icon=cycloneMgr.highlightIcon;
                                tops.add(point);
                            } else {
                                icon=cycloneMgr.normalIcon;
                            }
                        }

                        Resources resources = cycloneMgr.context.getResources();
                        BitmapDrawable marker = new BitmapDrawable(resources, icon);
                        Marker catchMarker = new Marker(cycloneMgr.mapView);
                        catchMarker.setPosition(new GeoPoint(point.latitude, point.longitude));
                        catchMarker.setIcon(marker);
                        catchMarker.setOnMarkerClickListener(cycloneMgr);
                        catchMarker.setRelatedObject(point);
                        cycloneMgr.catchMarkers.add(catchMarker);
                        index++;
                    }
                    // Connect consecutive catch points of the group
                    int i = 0;
                    // Joins each pair of consecutive points. A group with one point yields no
                    // path, and so no polyline.
                    while (i < values.size() - 1) {
                        BasePoint prevPoint = (CatchPoint) values.get(i);
                        i++;
                        BasePoint nextPoint = (CatchPoint) values.get(i);
                        // 500 is passed to pathPoints for each segment between two catch points.
                        points.addAll(TrackOverlays.instance.pathPoints(prevPoint.latitude, prevPoint.longitude, nextPoint.latitude, nextPoint.longitude, 500));
                    }
                    if (points.size() > 0) {
                        Polyline polyline = new Polyline();
                        polyline.setPoints(points);

                        Paint paint = polyline.getPaint();
                        paint.setColor(Color.RED);
                        paint.setStrokeWidth(10);
                        paint.setPathEffect(new CornerPathEffect(10));
                        paint.setAntiAlias(true);
                        cycloneMgr.routeLines.add(polyline);
                    }
                }
                // topCatch stays null when no catch points exist; otherwise it is the first top
                // after sorting with CatchOrderComparator.
                if (tops.size() > 0) {
                    Collections.sort(tops, new CatchOrderComparator(cycloneMgr));
                    cycloneMgr.topCatch = tops.get(0);
                }
                cycloneMgr.updating = false;
            }

            CompassOverlay compass = TrackMapFragment.this.extraOverlay;
            if (compass != null) {
                try {
                    ArrayList nearbySpots = compass.spotsToUse;
                    // Sorts the shared spot list in place. Any failure is only printed, and
                    // chartView then keeps its previous value.
                    Collections.sort(nearbySpots, new DistanceToPointComparator2(this));
                    if(nearbySpots.size() > 0) {
                        TrackMapFragment.this.chartView = (NearestSpot) nearbySpots.get(0);
                    } else {
                        TrackMapFragment.this.chartView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.savedLatitude = TrackMapFragment.this.currentLatitude;
            // savedLatitude comes from the current position, while savedLongitude comes from the
            // query position.
            this.savedLongitude = this.queryLongitude;
            Collections.sort(resultTracks, new TrackOrderComparator(this));
            long elapsed = System.currentTimeMillis() - start;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed);
            return resultTracks;
        }

        @Override
        public void onPostExecute(Object result) {
            // Everything built in the background is published here on the UI thread, replacing the
            // fragment's previous lines, balloons and centre overlay.
            ArrayList tracks = (ArrayList) result;
            super.onPostExecute(tracks);
            TrackMapFragment.this.cableLines.clear();
            TrackMapFragment.this.cableLines.addAll(this.cablePolylines);
            TrackMapFragment.this.balloonOverlays.clear();
            TrackMapFragment.this.balloonOverlays.addAll(this.balloons);
            TrackMapFragment.this.compassOverlay = this.centerOverlay;
            // The anchor records which position the shown overlays belong to.
            TrackMapFragment.this.anchorLatitude = this.queryLatitude;
            TrackMapFragment.this.anchorLongitude = this.queryLongitude;
            TrackMapFragment.this.favoriteTracks = tracks;

            // The nearby list is redrawn only when the flipper is showing its second child.
            if (!(TrackMapFragment.this.listPanel instanceof RelativeLayout) && (TrackMapFragment.this.listPanel instanceof ViewFlipper)) {
                ViewFlipper flipper = (ViewFlipper) TrackMapFragment.this.listPanel;
                if (flipper.getDisplayedChild() == 1) {
                    TrackMapFragment.showNearbyTracks(TrackMapFragment.this, TrackMapFragment.this.favoriteTracks, TrackMapFragment.this.currentLatitude, this.queryLongitude);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            Polyline polyline = ((Polyline[]) values)[0];
            // Skips polylines already present, since route lines can arrive both streamed and from
            // an earlier load.
            if (!TrackMapFragment.this.cableLines.contains(polyline)) {
                TrackMapFragment.this.cableLines.add(polyline);
            }
        }
    }

}
