/*
 * Shows an osmdroid map, with network tile loading turned off, and layers stone, buoy, track,
 * contour and depth overlays around the map centre. Nearly every user action ends in redraw, which
 * rebuilds the overlay list from cached lists and overlay objects, updates the position, bearing
 * and zoom labels, and starts background loads once the centre has moved far enough from where the
 * last load ran. Each AsyncTask works off the main thread, and most end by calling redraw or
 * onChanged; a new task of a kind starts only when none exists or the previous one has finished.
 * Touch mode records a tapped point for a bearing readout, and the mark, save and cancel buttons
 * build, store or discard a marker track, or edit a route passed in the intent.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.ContourMarkers;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import unnamed.BaseActivity;
import unnamed.BuoyTrackListener;
import unnamed.BuoyTrackOverlay;
import unnamed.CenterMarkerOverlay;
import unnamed.CompassOverlay;
import unnamed.ContourOverlay;
import unnamed.CutToolOverlay;
import unnamed.DistanceComparator2;
import unnamed.FloatPointListener;
import unnamed.GeoFormat;
import unnamed.MapEventListener;
import unnamed.MarkerDragListener;
import unnamed.MarkerTrackOverlay;
import unnamed.OkClickListener;
import unnamed.PfzMapListener;
import unnamed.PfzStopClickListener;
import unnamed.PopupDismissTouchListener;
import unnamed.PopupDismissTouchListener2;
import unnamed.RouteOverlay;
import unnamed.StoneOverlay;
import unnamed.StonePointListener;
import unnamed.TrackTimeComparator2;
import unnamed.Translations;
import unnamed.UiUtils;

/**
 * Acts as the listener for its own views, map markers, drags and data callbacks; several of the
 * interface callbacks below have empty bodies, so those events have no effect here.
 */
public class PfzActivity extends BaseActivity implements View.OnClickListener, MapEventListener,
        MarkerDragListener, FloatPointListener, CompoundButton.OnCheckedChangeListener, Marker.OnMarkerClickListener, BuoyTrackListener, DepthMarkers.DepthChangeListener,
        StonePointListener {

    /**
     * Created in onCreate on the main thread; addTrackMarkers posts to it so the marker list is
     * changed only on that thread, and onDestroy removes updateTask from it.
     */
    public Handler handler;
    TextView currLocationView;
    TextView shoreDistanceView;
    TextView fishMarkerView;
    ImageView markButton;
    ImageView measureButton;
    ImageView touchToggle;
    Button saveButton;
    Button cancelButton;
    TextView trackLengthView;
    CheckBox fishSpotCheck;
    CheckBox stonesCheck;
    CheckBox tracksCheck;
    CheckBox clustersCheck;
    /**
     * Map centre recorded at the end of every redraw, busy or not; the save button reloads tracks
     * around this point.
     */
    double lastLat;
    double lastLng;
    /**
     * While true, redraw removes every overlay and skips the rest of the rebuild; mainHandler sets
     * it back to false before redrawing.
     */
    public boolean busy;
    double contourLat;
    /**
     * Centre of the most recent depth load, written by DepthLoadTask on its worker thread. Both
     * start at 0, so the first redraw starts a depth load unless the map centre is near 0,0.
     */
    double depthLat;
    double depthLng;
    ContourLoadTask contourTask;
    DepthLoadTask depthTask;
    BuoyTrackOverlay trackLoader;
    TrackLoadTask trackLoadTask;
    /**
     * Filled by TrackLoadTask (lines through onProgressUpdate, markers through addTrackMarkers)
     * and added to the map as a whole by redraw; each track load clears both first.
     */
    ArrayList<Polyline> trackPolylines = new ArrayList<Polyline>();
    ArrayList<Marker> trackMarkers = new ArrayList<Marker>();
    TextView distanceLabel;        
    
    /**
     * Mirrors stonesCheck; redraw and RefreshTask only refresh the stone overlay while it is true.
     */
    boolean showStones;
    boolean showClusters;
    /**
     * Toggled by touchToggle. When true, a finger lift on the map records touchPoint and redraw
     * adds bearingOverlay.
     */
    boolean touchEnabled;

    MarkerTrackOverlay stonePointLayer;

    /**
     * directionOverlay draws an arrow at the map centre and also handles long presses and touches;
     * bearingOverlay draws a pin and four text lines at the touched point.
     */
    TouchOverlay directionOverlay;
    BearingOverlay bearingOverlay;

    StoneOverlay stoneOverlay;
    CompassOverlay mapLayerManager;
    ContourOverlay measureController;
    CutToolOverlay overlayLayer;

    public MapView mapView;
    View toolsView;
    View topView;
    View bottomView;
    View trackView;
    View colorView;
    public TextView zoomView;
    
    /**
     * Shared by every BitmapFactory.decodeResource call in this class, including those in overlay
     * draw methods and the track load thread.
     */
    BitmapFactory.Options bitmapOptions;

    /**
     * Each list backs one overlay and holds at most one item: redraw clears directionItems before
     * adding the centre, and onTouchEvent clears touchItems before adding the touched point.
     */
    ArrayList<OverlayItem> directionItems = new ArrayList<OverlayItem>();
    ArrayList<OverlayItem> touchItems = new ArrayList<OverlayItem>();

    RefreshTask refreshTask;
    boolean initialized;

    /**
     * One decimal place; onCreate sets CEILING rounding, so 1.21 is shown as 1.3 and 2.0 stays
     * 2.0.
     */
    DecimalFormat distanceFormat = new DecimalFormat("0.0");

    GeoPoint touchPoint;
    Calendar touchTime;

    /**
     * Set to true at the end of every redraw that is not busy.
     */
    boolean ready = false;
    ContourMarkers contourMarkers;
    DepthMarkers depthMarkers;

    RouteOverlay wayTrackLayer;
    /**
     * -1 marks that no RefreshTask has completed yet, which forces the first redraw to start the
     * marker, refresh and nearest-point loads. RefreshTask stores its centre here when it
     * finishes.
     */
    double refreshLat = -1;
    double refreshLng = -1;

    double startLat, startLng;
    /**
     * A Handler built with no looper argument binds to the creating thread's looper, which is the
     * main thread for an activity, so its messages run there. onDestroy removes pending messages
     * with what 0.
     */
    public final Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            busy = false;
            startContourLoad();
            redraw();
        }
    };
    /**
     * Set after a marker track is saved from the stone layer, so leaving with Back reports
     * RESULT_OK to the caller.
     */
    private boolean resultSet;

    /**
     * The order matters: views are found, then every overlay object is built, and only then does
     * redraw run, since redraw calls into contourMarkers, depthMarkers, stoneOverlay and the
     * others. Intent extras are read after the first redraw.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pfz);

        handler = new Handler();

        distanceFormat.setRoundingMode(RoundingMode.CEILING);

        // The stored user position; redraw measures bearing and distance from the map centre to it
        // for shoreDistanceView.
        userLat = FishTrackerApplication.getFloatPref("user_lat");
        userLng = FishTrackerApplication.getFloatPref("user_lng");

        mapView = (MapView) this.findViewById(R.id.map);
        currLocationView = (TextView) this.findViewById(R.id.currLocation);
        shoreDistanceView = (TextView) this.findViewById(R.id.shoredistance);

        touchToggle = (ImageView) this.findViewById(R.id.touchEnabled);
        markButton = (ImageView) this.findViewById(R.id.markbutton);
        measureButton = (ImageView) this.findViewById(R.id.measurebutton);
        
        trackView = this.findViewById(R.id.trackView);
        toolsView = this.findViewById(R.id.toolsView);
        colorView = this.findViewById(R.id.colorView);
        
        topView = this.findViewById(R.id.topView);
        bottomView = this.findViewById(R.id.bottomView);
        
        saveButton = (Button) this.findViewById(R.id.save);
        cancelButton = (Button) this.findViewById(R.id.cancel);
        trackLengthView = (TextView) this.findViewById(R.id.trackLength);
        zoomView = (TextView) this.findViewById(R.id.zoomView);

        fishSpotCheck = (CheckBox) this.findViewById(R.id.fishspot);
        fishSpotCheck.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_pfz));
        stonesCheck = (CheckBox) this.findViewById(R.id.stones);
        stonesCheck.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_waypoints));
        tracksCheck = (CheckBox) this.findViewById(R.id.tracks);
        clustersCheck = (CheckBox) this.findViewById(R.id.clusters);
        
        distanceLabel = (TextView)this.findViewById(R.id.distanceLbl); 
        distanceLabel.setText(Translations.getInstance().translateForCurrentUser(R.string.label_distance)); 
        
        fishSpotCheck.isChecked();
        // Taken from the layout here, but set to true again just before the first redraw.
        showStones = stonesCheck.isChecked();
        tracksCheck.isChecked();
        showClusters = clustersCheck.isChecked();
        
        // The activity is the single click and check listener; onClick and onCheckedChanged tell
        // the sources apart by comparing view references.
        fishSpotCheck.setOnCheckedChangeListener(this);
        stonesCheck.setOnCheckedChangeListener(this);
        tracksCheck.setOnCheckedChangeListener(this);
        clustersCheck.setOnCheckedChangeListener(this);
        touchToggle.setOnClickListener(this);
        markButton.setOnClickListener(this);
        
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        markButton.setOnClickListener(this);
        measureButton.setOnClickListener(this);

        // Bearing and distance labels are turned off on the stone overlay and its alternative
        // markers are turned on.
        stoneOverlay = new StoneOverlay(mapView, PfzActivity.this, PfzActivity.this);
        stoneOverlay.showBearing = false;
        stoneOverlay.showDistance = false;
        stoneOverlay.showAltMarkers = true;

        stonePointLayer = new MarkerTrackOverlay(mapView, PfzActivity.this, this);
        trackLoader = new BuoyTrackOverlay(mapView, PfzActivity.this, this);
        // trackLoader is reloaded by TrackerLoadTask and added to the map in every redraw.
        trackLoader.detailed = true;

        contourMarkers = new ContourMarkers(mapView, this, PfzActivity.this, this);

        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPurgeable = true;

        getApplicationContext();
        centerMarker = new CenterMarkerOverlay();

        // The centre marker icon is decoded once here and added as an overlay in each redraw.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, bitmapOptions);
        centerMarker.setIcon(icon);

        // The overlay reads directionItems directly in draw, so redraw only has to clear and
        // refill that list to move the arrow.
        directionOverlay = new TouchOverlay(directionItems, null, getApplicationContext());
        
        mapView.getOverlays().add(directionOverlay);
        // bearingOverlay receives this new list, and BearingOverlay.draw and onTouchEvent both use
        // this same field.
        touchItems = new ArrayList<OverlayItem>();
        bearingOverlay = new BearingOverlay(touchItems, null, getApplicationContext());
        
        mapView.getOverlays().add(bearingOverlay);

        String[] tileUrl = {""};
        // Tiles are 256 pixels, JPEG, for zoom levels 0 to 18.
        XYTileSource mercator = new XYTileSource("Rennobex",
                0, 18, 256, ".jpg", tileUrl,
                "abstract data");
        mapView.setTileSource(mercator);
        mapView.getZoomController().setVisibility(
                CustomZoomButtonsController.Visibility.ALWAYS);
        mapView.setMultiTouchControls(true);
        // With the data connection off, osmdroid fetches no tiles over the network and draws only
        // those already on the device.
        mapView.setUseDataConnection(false);
        // The user may zoom between 3 and 19; the map opens at zoom 16.
        mapView.setMaxZoomLevel(19.0);
        mapView.setMinZoomLevel(3.0);
        mapView.getController().setZoom(16);
        mapView.postInvalidate();
        // Scroll and zoom events from the map go to PfzMapListener.
        mapView.setMapListener(new PfzMapListener(this));
        
        TextView ctl1 = (TextView) this.findViewById(R.id.color1);
        TextView ctl2 = (TextView) this.findViewById(R.id.color2);
        TextView ctl3 = (TextView) this.findViewById(R.id.color3);
        TextView ctl4 = (TextView) this.findViewById(R.id.color4);
        TextView ctl5 = (TextView) this.findViewById(R.id.color5);
               		
        int flag = CompassOverlay.maxDistance;
        mapLayerManager = new CompassOverlay(this, mapView, getApplicationContext());
        mapLayerManager.refreshMarkers(0, 0, true);

        overlayLayer = new CutToolOverlay(mapView, this, this);

        measureController = new ContourOverlay(this, mapView);

        depthMarkers = new DepthMarkers(mapView, this);

        // pathLine links the map centre to the nearest stored point: NearestPointTask fills its
        // two points, and redraw replaces the first one with the current centre so the line
        // follows the map while panning.
        pathLine = new Polyline();

        Paint paint = pathLine.getPaint();
        paint.setColor(Color.RED);

        UiUtils.configurePaint(paint, Paint.Cap.ROUND, 5, 10, true);

        // If the box was still unchecked, setChecked(true) fires onCheckedChanged, which redraws;
        // the explicit redraw below then runs again.
        initialized = true;

        showStones = true;
        stonesCheck.setChecked(true);
        redraw();

      
        // A coordinate of exactly 0 is treated as missing, so a position on the equator or the
        // prime meridian is not centred on; for example lat 0 with lng 10 is skipped.
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);

        if (lat != 0 && lng != 0) {
            GeoPoint point2 = new GeoPoint(lat, lng);
            mapView.getController().animateTo(point2);
        }

        final ArrayList<GeoPoint> points = getIntent().getParcelableArrayListExtra("extra");
        extraId = getIntent().getIntExtra("extra1", 0);
        extraDate = getIntent().getStringExtra("extradate");

        // When the intent carries points, a RouteOverlay holds them as markers; a non-null
        // wayTrackLayer switches the save button and the drag callbacks to editing this route
        // instead of the stone layer.
        if (points != null && points.size() > 0) {
            wayTrackLayer = new RouteOverlay(mapView, PfzActivity.this, this, this);

            for (GeoPoint geoPoint : points) {
                wayTrackLayer.addMarker(geoPoint, false);
            }
            // The line colour comes from WayTrack.getTrackColor for the id in extra1, and the map
            // centres on the first point.
            int color = WayTrack.getTrackColor(extraId);
            wayTrackLayer.setLineColor(color);

            mapView.getController().animateTo(points.get(0));

            trackView.setVisibility(View.VISIBLE);

            trackLengthView.setText(formatDistanceText(wayTrackLayer.totalDistance()));

        }

        fishMarkerView = (TextView) this.findViewById(R.id.fishMarker);
        // findViewById returns null when the layout has no such view, so the listener is only
        // attached when the view exists.
        if (fishMarkerView != null) {
        	fishMarkerView.setOnClickListener(this);
        }
    }

    double userLat;
    double userLng;

    Polyline pathLine;
    /**
     * The map centre point made by each non-busy redraw. addBuoyPoint, the mark button and the
     * nearest-point task read it, so it stays null until the first non-busy redraw.
     */
    GeoPoint currentPoint;
    CenterMarkerOverlay centerMarker;
    int extraId;
    String extraDate;

    /** Saves a buoy marker of the given type at the current map point and reloads the buoy markers. */
    public static void addBuoyPoint(PfzActivity activity, int type) {
        BuoyTrackPoint point = new BuoyTrackPoint();
        // Needs currentPoint to be set, so this must run after a non-busy redraw.
        point.lat = activity.currentPoint.getLatitude();
        point.lng = activity.currentPoint.getLongitude();
        point.type = type;
        point.owner = FishTrackerApplication.getConsumerId();
        point.createdAt = System.currentTimeMillis();
        BuoyTrackPoint lastPoint = FishTrackerApplication.database.getLatestBuoyPoint();
        // The sequence number is one more than that of the latest stored buoy point, or 1 when
        // none exists; a latest seq of 41 gives 42.
        point.seq = (lastPoint != null ? lastPoint.seq : 0L) + 1L;
        point.rowId = FishTrackerApplication.database.saveBuoyPoint(point);
        // If a marker load is still running this request is dropped, so the new point shows after
        // a later load.
        activity.startMarkerLoad(activity.currentPoint.getLatitude(), activity.currentPoint.getLongitude());
    }

    /**
     * Starts a load only when none exists or the previous one has finished; a request made while a
     * load is pending or running is dropped, not queued. The depth, marker and track starters
     * follow the same rule.
     */
    private void startContourLoad() {
        if (contourTask == null || contourTask.getStatus() == AsyncTask.Status.FINISHED) {
            contourTask = new ContourLoadTask();
            contourTask.execute(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
        }

    }

    private void startDepthLoad() {
        if (depthTask == null || depthTask.getStatus() == AsyncTask.Status.FINISHED) {
            depthTask = new DepthLoadTask();
            // The toast is shown each time a depth load actually starts.
            Toast.makeText(this, "Scrolling Depth Display...", Toast.LENGTH_LONG).show();
            depthTask.execute(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
        }

    }

    /**
     * Every caller passes a map centre, either the current centre or currentPoint, as these two
     * values.
     */
    private void startMarkerLoad(double bottomLatitude, double leftLongitude) {
        if (markerTask == null || markerTask.getStatus() == AsyncTask.Status.FINISHED) {
            markerTask = new TrackerLoadTask();
            markerTask.execute(bottomLatitude, leftLongitude);
        }

    }

    /**
     * Rebuilds the overlay list from nothing on every call, and osmdroid draws overlays in list
     * order, so later additions are drawn over earlier ones. It also decides which background
     * loads to start and refreshes the labels. When busy, all overlays are removed and only
     * lastLat, lastLng and the zoom label are updated.
     */
    protected void redraw() {
        double lat = mapView.getMapCenter().getLatitude();
        double lng = mapView.getMapCenter().getLongitude();

        if (busy) {
            mapView.getOverlays().clear();
        } else {

            // currentPoint is taken from the helper called with the current centre, and every
            // later step in this branch reads it.
            currentPoint = UiUtils.clearOverlaysAndCreatePoint(mapView, lat, lng);

            contourMarkers.addOverlays();

            mapView.getOverlays().addAll(trackPolylines);
            mapView.getOverlays().addAll(trackMarkers);
            
            mapView.getOverlays().add(centerMarker);
            
            depthMarkers.addOverlays();

            // The distance from the last depth load centre is multiplied by 0.00053996 and
            // compared with 4. A raw distance of 10000 gives 5.3996 and starts a load; 5000 gives
            // 2.6998 and starts none.
            double distance = GeoFormat.haversineDistance(depthLat, depthLng, mapView.getMapCenter()
                    .getLatitude(), mapView.getMapCenter().getLongitude()) * 0.00053996;
            if (distance > 4) {
                startDepthLoad();
            }

            // Track loads use the same depth-load distance, so a track load is only started when a
            // depth load is due too.
            if (distance > 4) {
                startTrackLoad(lat, lng);
            }

            if (pathLine != null) {
                ArrayList<GeoPoint> linePoints = pathLine.getPoints();
                // Only when pathLine has points: the first is swapped for currentPoint, so the
                // line keeps running from the centre to the point found by NearestPointTask.
                if (linePoints != null && linePoints.size() > 0) {
                    linePoints.remove(0);
                    linePoints.add(0, currentPoint);

                    pathLine.setPoints(linePoints);
                }

                mapView.getOverlays().add(pathLine);

            }

            
            if (showStones) {
            	stoneOverlay.refreshOverlays();
            }
	        
            trackLoader.addOverlays();
            
            // The single direction item is moved to the new centre before the overlay is added, so
            // the arrow is drawn at the middle of the map.
            directionItems.clear();
            OverlayItem item = new OverlayItem("", "", "", currentPoint);
            directionItems.add(item);

            mapView.getOverlays().add(directionOverlay);
            
            mapLayerManager.addOverlays(mapView);

            mapLayerManager.updateMarkerIcons(mapView, this);

            ready = true;

            // The marker, refresh and nearest-point loads restart only when the centre is more
            // than 100 from the last completed refresh centre, or when no refresh has completed
            // yet (refreshLat still -1).
            if (GeoFormat.haversineDistance(lat, lng, refreshLat, refreshLng) > 100.0
                    || refreshLat == -1) {
                startMarkerLoad(lat, lng);
                if (refreshTask == null || refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
                    refreshTask = new RefreshTask();
                    refreshTask.execute(lat, lng);

                    Toast.makeText(this, "Refreshing", Toast.LENGTH_LONG).show();
                }

               if (nearestTask == null || nearestTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // The task copies the centre coordinates now, so later map moves do not change
                    // its search box.
                    nearestTask = new NearestPointTask(currentPoint.getLatitude(), currentPoint.getLongitude());
                    nearestTask.execute();
                }
           }

            GeoFormat.haversineDistance(lat, lng, startLat, startLng);
            // The bearing pin appears only in touch mode after a point was recorded; turning touch
            // mode off hides it on the next redraw.
            if (touchEnabled && touchPoint != null) {
                mapView.getOverlays().add(bearingOverlay);
            }

            stonePointLayer.showOverlays();

            
            if (wayTrackLayer != null) {
                wayTrackLayer.addOverlays();
            }

            overlayLayer.addToMap();

            measureController.refresh();

            StringBuffer buf = new StringBuffer();
            // Shows latitude and longitude on two lines.
            UiUtils.appendCoordinatePair(lat, true, buf, "\n", lng, false);

            currLocationView.setText(buf);

            // Bearing from the map centre to the stored user position, padded by
            // GeoFormat.padDegreesToThree, followed on the next line by the distance.
            double degs = GeoFormat.bearing(lat, lng,
                    userLat, userLng);

            StringBuffer buffer = new StringBuffer();
            buffer.append(GeoFormat.padDegreesToThree(Math.round(degs)));
            buffer.append("\n");
            GeoFormat.padDegreesToThree(Math.round(degs));

            double userLatLngDistance = GeoFormat.haversineDistance(userLat, userLng,
                    lat, lng);
            double convertedDistance = FishTrackerApplication.convertSpeedToUnits(userLatLngDistance);
            // Below 1 converted unit the value is shown as an integer in thousandths, so 0.4567
            // becomes 456; otherwise one decimal with CEILING rounding.
            if (convertedDistance < 1.0) {
                buffer.append((int) (convertedDistance * 1000));
            } else {
                StringBuilder builder = new StringBuilder();
                buffer.append(UiUtils.appendFormatted(
                        distanceFormat, convertedDistance, builder, " "));
            }

            shoreDistanceView.setText(buffer.toString());

            mapView.invalidate();
        }

        lastLat = lat;
        lastLng = lng;

        // Shows the current zoom level followed by the maximum, cast to int, in parentheses.
        TextView zoom = zoomView;
        UiUtils.appendAndSetView(
                UiUtils.newStringBuilder("Zoom\n")
                      .append(mapView.getZoomLevel())
                      .append("("), (int) mapView.getMaxZoomLevel(), ")", zoom);
    }

    private void startTrackLoad(double lat, double lng) {
        if (trackLoadTask == null || trackLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
            trackLoadTask = new TrackLoadTask();
            trackLoadTask.execute(lat, lng);
        }


    }

    /**
     * Called from TrackLoadTask.doInBackground on a worker thread; posting moves the list change
     * to the main thread, where redraw reads the list. The start marker is always added before the
     * finish marker.
     */
    private void addTrackMarkers(final Marker start, final Marker finish) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                trackMarkers.add(start);
                trackMarkers.add(finish);
            }
        });
    }

    TrackerLoadTask markerTask;
    NearestPointTask nearestTask;
    /**
     * Does what mainHandler does except clearing busy; onDestroy removes it from handler.
     */
    public Runnable updateTask = new Runnable() {
        public void run() {
            startContourLoad();
            redraw();
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finds the stone or buoy point nearest to the given position and sets pathLine to a two-point
     * line from that position to it.
     */
    public class NearestPointTask extends AsyncTask<Void, Polyline, ArrayList<GeoPoint>> {

        public double lat;
        public double lng;

        public NearestPointTask(double latitude, double longitude) {
            this.lat = latitude;
            this.lng = longitude;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Polyline... items) {
            mapView.getOverlays().add(pathLine);

        }

        @Override
        protected ArrayList<GeoPoint> doInBackground(Void... args) {

        	ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        	
        	// Searches a box of 0.1 degree on each side; for lat 10.0 the box runs from 9.9 to
        	// 10.1.
        	double minLat = lat - 0.1;
        	double maxLat = lat + 0.1;
        	double minLng = lng - 0.1;
        	double maxLng = lng + 0.1;
        	
        	
        	ArrayList<StonePoint> stones = FishTrackerApplication.database.getStonePointsInBounds(
        			minLat, maxLat, minLng, maxLng);
        	
        	ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
        	for (StonePoint stone : stones) {
        		GeoPoint pt = stone.toGeoPoint();
        		list.add(pt);
        	}

            ArrayList<BuoyTrackPoint> points2 = FishTrackerApplication.database.getBuoyPointsInBounds(
                    minLat, maxLat, minLng, maxLng);

            for (BuoyTrackPoint trackPoint : points2) {
                GeoPoint pt = trackPoint.toGeoPoint();
                list.add(pt);
            }

            
        	// The comparator is built from this task, and the first element after sorting becomes
        	// the end of the line.
        	Collections.sort(list, new DistanceComparator2(this));
        	
        	// With no stones or buoy points in the box the list stays empty, and setting it on
        	// pathLine leaves the line without points.
        	if (list.size() > 0) {
        		points.add(new GeoPoint(this.lat, lng));
        		points.add(list.get(0));
        	}

            return points;
        }

        @Override
        protected void onPostExecute(ArrayList<GeoPoint> result) {
            if (result != null) {
                pathLine.setPoints(result);
            }
        }
    }

    @Override
    public void onStoneChanged(boolean deleted, StonePoint stone, TextView name) {

    }

    @Override
    public void onStoneDeleted(StonePoint stoneName) {

    }

    @Override
    public void onStoneTapped(StonePoint stoneName) {

    }

    @Override
    public void onMarkerAction(RouteOverlay wayTrackLayer, Marker marker) {

    }

    /**
     * Refreshes contourMarkers around the centre on a worker thread; when not cancelled it calls
     * onChanged and stores the centre latitude in contourLat.
     */
    private class ContourLoadTask extends AsyncTask<Double, Void, Void> {

        private double centerLat;
        private double centerLng;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Double... args) {
            centerLat = args[0];
            centerLng = args[1];

            contourMarkers.refresh(args[0], args[1]);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                onChanged();
                contourLat = centerLat;
            }
        }
    }
    
    /**
     * Can be called from a worker thread because the overlay work is posted to the main looper.
     * The null check covers a runnable that runs after onDestroy has set mapView to null.
     */
    @Override
    public void onChanged() {
		 Handler handler = new Handler(Looper.getMainLooper());
	        handler.post(new Runnable() {
				@Override
				public void run() {
					if (mapView == null)
						return;
					depthMarkers.addOverlays();
					contourMarkers.addOverlays();
					mapView.invalidate();
				}});
		 
	}

    @Override
    public void setInfoWindowOpen(boolean red) {
    }

    /**
     * A deletion starts a depth load if none is running.
     */
    @Override
    public void onDeleted() {
        startDepthLoad();
    }

    /**
     * Writes depthLat and depthLng before loading, so redraws made while the load runs already
     * measure from the new centre and do not start another depth load.
     */
    private class DepthLoadTask extends AsyncTask<Double, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Double... args) {

            depthLat = args[0];
            depthLng = args[1];

            depthMarkers.loadDepths(depthLat, depthLng, true);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            redraw();
        }
    }

    /**
     * Loads stored tracks within 0.5 degree of the centre, splits each into segments at large
     * jumps, and publishes each segment as a Polyline with a start and a finish marker.
     */
    public class TrackLoadTask extends AsyncTask<Double, Polyline, Void> {

        double centerLat;
        double centerLng;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing runs on the main thread before the background work, so each load replaces
            // the previous track lines and markers.
            trackPolylines.clear();
            trackMarkers.clear();

        }

        @Override
        protected void onProgressUpdate(Polyline... polylines) {
            // onProgressUpdate runs on the UI thread, so trackPolylines is only changed there.
            // Each load starts from an empty list and appends its lines, and redraw adds the whole list to the map.
            trackPolylines.add(polylines[0]);
        }


        @Override
        protected Void doInBackground(Double... args) {

            // Both flag bitmaps are decoded once per load and shared by every start and finish
            // marker of this load.
            Bitmap flag = BitmapFactory.decodeResource(getResources(), R.drawable.moreinfo_arrow, bitmapOptions);
            Bitmap flagFinish = BitmapFactory.decodeResource(getResources(), R.drawable.moreinfo_arrow_pressed, bitmapOptions);

            centerLat = args[0];
            centerLng = args[1];

            double minLat = args[0] - 0.5;
            double maxLat = args[0] + 0.5;
            double minLng = args[1] - 0.5;
            double maxLng = args[1] + 0.5;

            ArrayList<WayTrack> tracks = FishTrackerApplication.database.getTracksInBounds(
                    minLat, maxLat, minLng, maxLng);

            // Tracks are ordered by TrackTimeComparator2 before filtering, so that order decides
            // which copy of a duplicate is kept.
            Collections.sort(tracks, new TrackTimeComparator2(this));

            // Filter for dupes
            ArrayList<WayTrack> filtered = new ArrayList<WayTrack>();
            // A track is kept only if no kept track has exactly the same start and end latitude
            // and longitude; the comparison uses exact double equality, so values that differ
            // slightly count as different tracks.
            for (WayTrack t : tracks) {
                boolean f = false;
                for (WayTrack t2 : filtered) {
                    if (t2.startLatitude == t.startLatitude &&
                            t2.startLongitude == t.startLongitude &&
                            t2.endLatitude == t.endLatitude &&
                            t2.endLongitude == t.endLongitude) {
                        f = true;
                    }
                }
                if (!f)
                    filtered.add(t);
            }

            for (WayTrack track : filtered) {

                // Tracks whose mainId is 1 are skipped and never drawn.
                if (track.mainId == 1)
                    continue;

                ArrayList<WayTrackPoint> points = FishTrackerApplication.database.getWayPoints(track);
                Polyline line = new Polyline();
                List<GeoPoint> tagLinePoints = new ArrayList<GeoPoint>();

                double lastLat = 0;
                double lastLng = 0;

                for (WayTrackPoint pt : points) {

                    GeoPoint gPoint = new GeoPoint(pt.lat, pt.lng);


                    // lastLat and lastLng start at 0, so the first point seeds them and measures a
                    // distance of 0 to itself.
                    if (lastLat == 0 && lastLng == 0) {
                        lastLat = pt.lat;
                        lastLng = pt.lng;
                    }

                    double distance = GeoFormat.haversineDistance(lastLat, lastLng, pt.lat, pt.lng);

                    lastLat = pt.lat;
                    lastLng = pt.lng;

                    // A jump above 500 between consecutive points closes the current segment. The
                    // point after the jump is added to neither segment: for A, B, a far C, then a
                    // near D, segment A–B is published at C and the next segment starts with D.
                    if (distance > 500) {

                        if (tagLinePoints.size() > 0) {

                            line.setPoints(tagLinePoints);

                            Paint paint = line.getPaint();

                            // Type 1000 is drawn in magenta; every other type gets
                            // WayTrack.getTrackColor.
                            if (track.trackType == 1000) {
                                paint.setColor(Color.MAGENTA);
                            } else {
                                paint.setColor(WayTrack.getTrackColor(track.trackType));
                            }

                            paint.setStrokeWidth(10);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            paint.setPathEffect(new CornerPathEffect(10));
                            paint.setAntiAlias(true);
                            BitmapDrawable bDrawableFinish = new BitmapDrawable(getResources(), flagFinish);
                            Marker TrackFinishMarker = new Marker(mapView);
                            TrackFinishMarker.setPosition(tagLinePoints.get(tagLinePoints.size() - 1));
                            TrackFinishMarker.setIcon(bDrawableFinish);

                            TrackFinishMarker.setOnMarkerClickListener(PfzActivity.this);

                            TrackFinishMarker.setRelatedObject(track);

                            BitmapDrawable bDrawable = new BitmapDrawable(getResources(), flag);
                            Marker TrackStartMarker = new Marker(mapView);
                            TrackStartMarker.setPosition(tagLinePoints.get(0));
                            TrackStartMarker.setIcon(bDrawable);


                            TrackStartMarker.setOnMarkerClickListener(PfzActivity.this);

                            TrackStartMarker.setRelatedObject(track);

                            addTrackMarkers(TrackStartMarker, TrackFinishMarker);

                            publishProgress(line);

                            // A new Polyline and point list are needed because the published line
                            // is still used by the main thread.
                            line = new Polyline();
                            tagLinePoints = new ArrayList<GeoPoint>();
                        }
                    } else {
                        tagLinePoints.add(gPoint);
                    }
                }

                // Publishes the last open segment, which did not end with a jump.
                if (tagLinePoints.size() > 0) {
                    line.setPoints(tagLinePoints);

                    Paint paint = line.getPaint();

                    paint.setStrokeCap(Paint.Cap.ROUND);

                    if (track.trackType == 1000) {
                        paint.setColor(Color.MAGENTA);
                    } else {
                        paint.setColor(WayTrack.getTrackColor(track.trackType));
                    }
                    paint.setStrokeWidth(10);
                    paint.setPathEffect(new CornerPathEffect(10));
                    paint.setAntiAlias(true);

                    BitmapDrawable bDrawable = new BitmapDrawable(getResources(), flag);
                    Marker TrackStartMarker = new Marker(mapView);
                    TrackStartMarker.setPosition(tagLinePoints.get(0));
                    TrackStartMarker.setIcon(bDrawable);
                    TrackStartMarker.setRelatedObject(track);

                    TrackStartMarker.setOnMarkerClickListener(PfzActivity.this);

                    BitmapDrawable bDrawableFinish = new BitmapDrawable(getResources(), flagFinish);
                    Marker TrackFinishMarker = new Marker(mapView);
                    TrackFinishMarker.setPosition(tagLinePoints.get(tagLinePoints.size() - 1));
                    TrackFinishMarker.setIcon(bDrawableFinish);
                    TrackFinishMarker.setRelatedObject(track);

                    TrackFinishMarker.setOnMarkerClickListener(PfzActivity.this);


                    addTrackMarkers(TrackStartMarker, TrackFinishMarker);
                    publishProgress(line);
                }

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            redraw();
        }
    }

    @Override
    public void onBuoyPointChanged(final BuoyTrackPoint trackPoint) {
    }


    /**
     * Reloads trackLoader's points around the given centre on a worker thread and redraws when
     * done, unless cancelled.
     */
    private class TrackerLoadTask extends AsyncTask<Double, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }


        @Override
        protected Void doInBackground(Double... args) {
            trackLoader.reloadPoints(PfzActivity.this, args[0], args[1], 0L, true, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void areas) {
            if (!isCancelled()) {
                redraw();
            }

        }
    }

    /**
     * In the shown code only track start and finish markers use this listener, so the related
     * object is the WayTrack they were built for. A new info window is made on each click, and
     * returning true keeps the map from handling the tap.
     */
    public boolean onMarkerClick(Marker marker, MapView mapview) {
        final WayTrack track = (WayTrack) marker.getRelatedObject();

        marker.setInfoWindow(new TrackInfoWindow(R.layout.track_info_window, mapView, track));

        marker.showInfoWindow();

        mapView.getController().animateTo(marker.getPosition());

        return true;
    }

	@Override
	public void onMarkBuoyPoint(BuoyTrackPoint buoyTrackPoint) {

	}

	@Override
	public void onWatchBuoyPoint(BuoyTrackPoint buoyTrackPoint) {

	}

    /**
     * Info window for one track, showing its start and end, owner, note, time, total distance and
     * type icons.
     */
    private class TrackInfoWindow extends InfoWindow implements View.OnClickListener {

        WayTrack track;

        public TrackInfoWindow(int layoutResId, MapView mapView, WayTrack track) {
            super(layoutResId, mapView);

            this.track = track;
        }

        @Override
        public void onOpen(Object item) {
            // Other info windows on the map are closed first so only this one stays open.
            closeAllInfoWindowsOn(mapView);

            ArrayList<WayTrackPoint> points = null;
            TextView textView = (TextView) mView.findViewById(R.id.position);
            StringBuffer marker = new StringBuffer();
            marker.append(track.describeStart(" / "));
            marker.append("\nTo\n");
            marker.append(track.describeEnd(" / "));
            textView.setText(marker.toString());

            String txt = "";
            View ownerView = (View) mView.findViewById(R.id.ownerView);

            // The owner row is shown only when the owner id is set and differs from the current
            // consumer id; otherwise it is hidden and the position text loses its icon.
            if (track.ownerId != 0 && track.ownerId != FishTrackerApplication.getConsumerId()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_person_black_24dp, 0, 0, 0);
                TextView ownerLabel = (TextView) mView.findViewById(R.id.ownerLbl);
                UiUtils.appendToView(ownerLabel, UiUtils.setTextResource(R.string.label_owner, ownerLabel), ":");
                textView = (TextView) mView.findViewById(R.id.owner);
                txt = track.ownerName;
                textView.setText(txt);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ownerView.setVisibility(View.GONE);
            }

            LinearLayout notesView = (LinearLayout) mView.findViewById(R.id.notesView);
            txt = track.note;
            // The notes section is hidden when the note is null or empty, though its text is still
            // set below.
            if (txt != null && txt.length() > 0) {
                notesView.setVisibility(View.VISIBLE);
            } else {
                notesView.setVisibility(View.GONE);
            }

            textView = (TextView) mView.findViewById(R.id.notes);
            TextView labelView = (TextView) mView.findViewById(R.id.notesLbl);
            UiUtils.appendToView(labelView, UiUtils.setTextResource(R.string.label_note, labelView), ":");
            txt = track.note;
            textView.setText(txt);

            textView = (TextView) mView.findViewById(R.id.dateLbl);
            UiUtils.appendToView(textView, UiUtils.setTextResource(R.string.label_time, textView), ":");

            textView = (TextView) mView.findViewById(R.id.date);
            txt = track.formatDate();
            textView.setText(txt);

            textView = (TextView) mView.findViewById(R.id.distance);
            labelView = (TextView) mView.findViewById(R.id.distanceLbl);
            UiUtils.appendToView(labelView, UiUtils.setTextResource(R.string.label_distance, labelView), ":");

            // points starts null, so the waypoints are read from the database each time the window
            // opens.
            if (points == null) {
                points = FishTrackerApplication.database.getWayPoints(track);
            }

            // Sums the distance between consecutive points; with 0 or 1 point the total is 0, and
            // legs of 300 and 200 give 500 before unit conversion.
            double distance = 0;
            int i = 0;
            for (WayTrackPoint point : points) {
                if (i > 0) {
                    WayTrackPoint last = points.get(i - 1);
                    distance = distance + GeoFormat.haversineDistance(last.lat, last.lng, point.lat, point.lng);
                }
                i++;
            }

            marker = new StringBuffer();
            // Shown with one decimal and CEILING rounding, followed by the unit label.
            marker.append(
                    distanceFormat.format(FishTrackerApplication.convertSpeedToUnits(distance)))
                    .append(" ")
                    .append(FishTrackerApplication.getSpeedUnitLabel());
            txt = marker.toString();
            textView.setText(txt);

            // Type and net icons are shown only for values above 0; otherwise the icon views keep
            // their layout visibility.
            if (track.trackType > 0) {
                ImageView iconView = (ImageView) mView.findViewById(R.id.trackType);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(WayTrack.getTrackIcon(track.trackType));
            }

            if (track.netType > 0) {
                ImageView iconView = (ImageView) mView.findViewById(R.id.netType);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(WayTrack.getNetIcon(track.netType));
            }

            Button btn = (Button) mView.findViewById(R.id.hide);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);

            btn = (Button) mView.findViewById(R.id.move);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);


            // Tapping anywhere on the window body closes it.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }

        @Override
        public void onClose() {
            closeAllInfoWindowsOn(mapView);
        }

        @Override
        public void onClick(View v) {

            // Both buttons only close the info windows on the map.
            if (v.getId() == R.id.hide) {
                closeAllInfoWindowsOn(mapView);
            } else if (v.getId() == R.id.move) {
                closeAllInfoWindowsOn(mapView);
            }

        }
    }

    @Override
    public void onMarkerSelected(Marker item) {
    }

    /**
     * Loads stones around the centre on a worker thread and passes itself as the listener, so each
     * callback publishes progress and the stone overlay is refreshed on the main thread while
     * stones are shown.
     */
    private class RefreshTask extends AsyncTask<Double, String, Void> implements BuoyTrackListener {

        double centerLat;
        double centerLng;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Double... args) {
            centerLat = args[0];
            centerLng = args[1];

            stoneOverlay.addStonesAroundCenter(centerLat, centerLng, true, this);
            return null;
        }

        @Override
        public void onBuoyPointChanged(BuoyTrackPoint trackPoint) {
            publishProgress("");
        }

        @Override
        protected void onProgressUpdate(String... text) {
            if (showStones) {
                stoneOverlay.refreshOverlays();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                // The centre is stored only after a completed run, so redraw's 100 threshold is
                // measured from where the last refresh finished.
                refreshLat = centerLat;
                refreshLng = centerLng;
                redraw();
            }
        }


    }

    /**
     * Only the stones and clusters boxes change state here; every box change ends in a redraw.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton == fishSpotCheck) {
            boolean check = fishSpotCheck.isChecked();
        } else
            if (compoundButton == stonesCheck) {
                boolean check = stonesCheck.isChecked();

                showStones = check;
            } else if (compoundButton == tracksCheck) {
                boolean check = tracksCheck.isChecked();
            } else if (compoundButton == clustersCheck) {
                showClusters = clustersCheck.isChecked();
            }
        redraw();
    }

    /**
     * Shows the length of the route from the intent when there is one, otherwise the length of the
     * stone-layer track; the drag end does the same.
     */
    @Override
    public void markerDragStart(Marker item) {
        if (wayTrackLayer != null) {
            trackLengthView.setText(formatDistanceText(wayTrackLayer.totalDistance()));
        } else {
            trackLengthView.setText(formatDistanceText(stonePointLayer.getTotalDistance()));
        }
        redraw();
    }

    @Override
    public void markerDragEnd() {
        if (wayTrackLayer != null) {
            trackLengthView.setText(formatDistanceText(wayTrackLayer.totalDistance()));
        } else {
            trackLengthView.setText(formatDistanceText(stonePointLayer.getTotalDistance()));
        }
        redraw();
    }

    /**
     * Redraws on every drag movement so the dragged marker and lines follow the finger.
     */
    @Override
    public void markerDrag(Marker item) {
        redraw();
    }

    @Override
    public void onBackPressed() {
        // resultSet is only set after a stone-layer track save, which makes the caller receive
        // RESULT_OK.
        if (resultSet) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts a task thread that is already running; mapView is cleared
        // at the end, which makes a pending onChanged runnable return early.
        super.onDestroy();
        mapLayerManager.removeMarkers();
        mapView.getOverlays().clear();
        mapView.invalidate();

        handler.removeCallbacks(updateTask);
        mainHandler.removeMessages(0);

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (markerTask != null) {
            markerTask.cancel(true);
            markerTask = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // The track, depth and contour loads are cancelled whether running or still pending.
        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
        }

        if (depthTask != null) {
            depthTask.cancel(true);
        }

        if (contourTask != null) {
            contourTask.cancel(true);
        }

        mapView = null;
        mapLayerManager = null;
    }

    /**
     * Dispatches by comparing the clicked view with each known view.
     */
    @Override
    public void onClick(View v) {
        if (v == touchToggle) {

            // The icon shows the state being switched to: from disabled it shows the enabled icon,
            // then the flag flips.
            if (!touchEnabled) {
                touchToggle.setImageResource(R.mipmap.ic_touch_enabled);
            } else {
                touchToggle.setImageResource(R.mipmap.ic_touch_disabled);
            }

            touchEnabled = !touchEnabled;
            redraw();
        } else if (v == markButton) {
        	
        	// Opens the track panel and, once a centre point exists, adds a marker there and shows
        	// the new total length.
        	colorView.setVisibility(View.GONE);
        	trackView.setVisibility(View.VISIBLE);

        	if (currentPoint != null) {
        		stonePointLayer.addMarker(currentPoint);
        		trackLengthView.setText(formatDistanceText(stonePointLayer.getTotalDistance()));
        		redraw();
        	}
        	
        } else if (v == cancelButton) {
           // Drops every marker of the stone-layer track and hides the panel without saving.
           stonePointLayer.markers.clear();
           trackView.setVisibility(View.GONE);

            redraw();
        } else if (v == saveButton) {
            // A route from the intent is saved with its id and date and made read-only; otherwise
            // the stone-layer track is saved and its returned id is shown in a dialog.
            if (wayTrackLayer != null) {
                wayTrackLayer.saveTrack(extraId, extraDate);

                wayTrackLayer.readOnly = true;
                trackView.setVisibility(View.GONE);
                redraw();

                // Tracks are reloaded around the last redraw centre so the saved track appears, if
                // no track load is running.
                startTrackLoad(lastLat, lastLng);
            } else {
                long id = stonePointLayer.saveTrack("");

                View popupView = LayoutInflater.from(this).inflate(R.layout.seq_alert, null);

                final TextView numlbl = (TextView) popupView.findViewById(R.id.seqNoLbl);
                // The dialog shows the id returned by saveTrack, padded by
                // GeoFormat.padLongToThree.
                numlbl.setText(UiUtils.newStringBuilder("").append(GeoFormat.padLongToThree(id)).toString());
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setView(popupView);

                // The dialog cannot be dismissed without pressing OK, which is handled by
                // OkClickListener.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",new OkClickListener(this));

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();


                trackView.setVisibility(View.GONE);
                redraw();

                startTrackLoad(lastLat, lastLng);
                resultSet = true;
            }
     } else if (v == measureButton) {
         measureController.toggle();
         redraw();
     } else if (fishMarkerView == v) {
    	 showMarkerPopup();
     }
    }

    /**
     * Draws a pin at the touched point with its latitude, longitude, distance and bearing from the
     * map centre.
     */
    public class BearingOverlay extends ItemizedIconOverlay<OverlayItem> {

    	public BearingOverlay(List<OverlayItem> pList, OnItemGestureListener<OverlayItem> pOnItemGestureListener, Context pContext) {
			super(pList, null, pContext);
		}

    	@Override
        public void draw(Canvas canvas, MapView mapview, boolean shadow) {
            super.draw(canvas, mapview, shadow);

            // Nothing extra is drawn until a touch has been recorded and redraw has created
            // currentPoint.
            if (touchItems.isEmpty()) {
                return;
            }
        	
            if (touchPoint == null || currentPoint == null) {
            	return;
            }
            
            // touchItems holds one item placed at touchPoint by onTouchEvent.
            GeoPoint geoPoint = (GeoPoint) touchItems.get(0).getPoint();

            Point point = new Point();
            mapview.getProjection().toPixels(
            		geoPoint, point);

            Bitmap arrow = BitmapFactory.decodeResource(
                    getResources(), R.drawable.marker_default, bitmapOptions);

            Paint paintText = new Paint();
            paintText.setColor(Color.BLACK);
            paintText.setTextSize(45);
            paintText.setFakeBoldText(true);
            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.setAntiAlias(true);

            float descent = paintText.descent();
            // Paint.ascent is negative on Android, so this sum is usually negative; it is passed
            // to centerOffset for the text placement.
            int lineSpacing = (int) (descent + paintText.ascent());

            canvas.save();
            float angleDegrees = 0;
            // The angle is 0, so the pin is drawn unrotated; save and restore keep the canvas
            // state for later overlays.
            canvas.rotate(angleDegrees, point.x, point.y);
            // The bitmap is drawn with its bottom-right corner at the touched pixel.
            canvas.drawBitmap(arrow, point.x - arrow.getWidth(), point.y - arrow.getHeight(), null);

            // Distance and bearing are measured from the map centre to the touched point.
            double distance = GeoFormat.haversineDistance(currentPoint.getLatitude(), currentPoint.getLongitude(), touchPoint.getLatitude(), touchPoint.getLongitude());
            float bearing = GeoFormat.bearing(currentPoint.getLatitude(), currentPoint.getLongitude(), touchPoint.getLatitude(), touchPoint.getLongitude());

            StringBuffer buffer = new StringBuffer();
            buffer.append(GeoFormat.formatDegreesMinutes(touchPoint.getLatitude(), true));
            String text = buffer.toString();

            // each helper call draws one text line and returns a fresh buffer for the next one
            buffer = UiUtils.drawText(canvas, text, UiUtils.rightOffset(arrow, 2, point.x),
                    UiUtils.centerOffset(lineSpacing, 280, 2, point.y - arrow.getHeight()), paintText);

            // The text lines sit at offsets 280, 200, 120 and 40 above the pin top, for latitude,
            // longitude, distance and bearing.
            buffer.append(GeoFormat.formatDegreesMinutes(touchPoint.getLongitude(), false));
            text = buffer.toString();
            buffer = UiUtils.drawText(canvas, text, UiUtils.rightOffset(arrow, 2, point.x),
                    UiUtils.centerOffset(lineSpacing, 200, 2, point.y - arrow.getHeight()), paintText);

            buffer.append(formatDistanceText(distance));
            text = buffer.toString();
            buffer = UiUtils.drawText(canvas, text, UiUtils.rightOffset(arrow, 2, point.x),
                    UiUtils.centerOffset(lineSpacing, 120, 2, point.y - arrow.getHeight()), paintText);

            buffer.append(UiUtils.newStringBuilder("Bearing: ").append(
                    GeoFormat.padLongToThree(Math.round(bearing))).toString());
            canvas.drawText(buffer.toString(), UiUtils.rightOffset(arrow, 2, point.x), UiUtils.centerOffset(lineSpacing, 40,
                    2, point.y - arrow.getHeight()), paintText);
            canvas.restore();

		}

    }

    /**
     * Draws the direction arrow at the centre item and receives map touches, long presses and
     * taps.
     */
    public class TouchOverlay extends ItemizedIconOverlay<OverlayItem> {

        public TouchOverlay(List<OverlayItem> listOverlayWPS, OnItemGestureListener<OverlayItem> onItemGestureListener, Context mContext) {
			super(listOverlayWPS, null, mContext);
		}

		@Override
        public void draw(Canvas canvas, MapView mapview, boolean shadow) {
            super.draw(canvas, mapview, shadow);

            if (directionItems.isEmpty()) {
                return;
            }

            GeoPoint point = (GeoPoint) directionItems.get(0).getPoint();

            Point point2 = new Point();
            mapview.getProjection().toPixels(
                    point, point2);

            Bitmap arrow = BitmapFactory.decodeResource(
                    getResources(), R.drawable.direction_arrow_s, bitmapOptions);

            Matrix matrix = new Matrix();

            // The Matrix is the identity, so the arrow copy has the same size and orientation as
            // the decoded bitmap.
            Bitmap arrowRotate = Bitmap.createBitmap(arrow, 0, 0,
                    arrow.getWidth(), arrow.getHeight(), matrix, true);

            canvas.drawBitmap(arrowRotate, UiUtils.rightOffset(arrowRotate, 2, point2.x), UiUtils.bottomOffset(arrowRotate, 2, point2.y), null);

        }

        @Override
        public boolean onLongPress(final MotionEvent event, final MapView mapview) {
        
        	// A long press adds a marker only after the stone-layer track already has one, which
        	// the mark button adds; the long press is always consumed.
        	if (stonePointLayer.getMarkerCount() > 0) {
        		try {
                GeoPoint p = (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
                stonePointLayer.addMarker(p);

                trackLengthView.setText(formatDistanceText(stonePointLayer.getTotalDistance()));

        		} catch (Exception exception) {
                    exception.printStackTrace();
                    }
                }
        	
        	  return true;
          }

        
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapview) {
            boolean touched = false;
            return touched;
        }


        @Override
        public boolean onSingleTapUp(final MotionEvent event, final MapView mapview) {
            return false;

        }

        @Override
		public boolean onTouchEvent(MotionEvent event, MapView mapview) {
        	// Only a finger lift in touch mode records a point, and returning false lets the map
        	// still pan and zoom on the same gesture.
        	if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchEnabled) {
                    touchPoint = (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());

                    touchItems.clear();

                    OverlayItem item = new OverlayItem("", "", "", touchPoint);

                    touchItems.add(item);

                    // touchTime records when the point was taken.
                    touchTime = Calendar.getInstance();
                   
                    if (touchEnabled && touchPoint != null) {
                        redraw();
                    }
                }
            }
			return false;
		}

    }

    /**
     * Opens a popup listing the basic buoy types. The list and the two buttons get listeners that
     * receive this activity, the adapter and the popup, so they can read the selection and dismiss
     * it.
     */
    private void showMarkerPopup() {
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View popupView = inflater.inflate(R.layout.popwindow_markers, null, false);

		PopupWindow distancePopup = UiUtils.createPopup(popupView, 0, 0, true, popupView);

		UiUtils.setupPopup(distancePopup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				true, false);

		distancePopup.setFocusable(true);

		distancePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL, 10, 10);

        MarkerTypeAdapter adapter = new MarkerTypeAdapter(this, R.layout.stone_type_row, BuoyTrackPoint.basicTypes);

        // Set popupView's components
        ListView stoneView = (ListView) popupView.findViewById(R.id.stonetype);

        stoneView.setAdapter(adapter);

        stoneView.setOnItemClickListener(new PfzStopClickListener(this, adapter));

        Button add = (Button) popupView.findViewById(R.id.add);

        add.setOnTouchListener(new PopupDismissTouchListener(this, adapter, distancePopup));

		Button addStoneBack = (Button) popupView.findViewById(R.id.addStoneBack);

		addStoneBack.setOnTouchListener(new PopupDismissTouchListener2(this, distancePopup));

	}

    /**
     * selectedPosition -1 means no type is selected.
     */
    public class MarkerTypeAdapter extends ArrayAdapter<Integer> {

        public int selectedPosition = -1;
        public int lastPosition = -1;

        public MarkerTypeAdapter(Context context, int resource, Integer[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position,parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position,parent);
        }

        /**
         * Each row is inflated anew without reusing convertView, so its radio button always shows
         * whether the row equals selectedPosition. The button is not clickable, so taps reach the
         * list's item click listener.
         */
        public View buildRow(int position, ViewGroup parent) {
            View row;

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.marker_type_row, parent, false);

            ImageView imageView = (ImageView) row.findViewById(R.id.imageViewStone);

            imageView.setImageResource(BuoyTrackPoint.iconForType(BuoyTrackPoint.basicTypes[position]));

            RadioButton button = (RadioButton)row.findViewById(R.id.radiobutton);

            TextView curTextView = (TextView) row.findViewById(R.id.textView);

            button.setClickable(false);

            if (position == selectedPosition){
                button.setChecked(true);
            }
            else{
                button.setChecked(false);
            }

            int typeLabel = BuoyTrackPoint.labelForType(BuoyTrackPoint.basicTypes[position]);

            curTextView.setText(Translations.getInstance().translateToCurrentLanguage(typeLabel));
            return row;
        }
    }

    /**
     * Converts with FishTrackerApplication.convertSpeedToUnits; below 1 unit it returns the
     * integer thousandths, so 0.25 gives 250, and otherwise one decimal with CEILING rounding, so
     * 3.04 gives 3.1.
     */
    private String formatDistanceText(double distance) {
        distance = FishTrackerApplication.convertSpeedToUnits(distance);
        if (distance < 1) {
            return UiUtils.concatInt("", (int) (distance * 1000));
        } else {
            StringBuilder buf = new StringBuilder();
            return UiUtils.appendFormatted(
                    distanceFormat, distance, buf, " ");
         }
    }

}
