/*
 * Runs a marine chart screen on an osmdroid MapView. It shows the boat's position and heading,
 * loads nearby stones, buoy points, planned tracks, borders, the latest route and depth data
 * through AsyncTasks, and guides the user to a chosen target with bearing, distance and arrival
 * time. Each location update rebuilds the map's overlay list from fields that the tasks fill in
 * their onPostExecute. A reload starts only when the map center has moved past a set distance from
 * where the last one ran. The target is held in homeLat/homeLng, where 1000 written by the stop
 * button means none. Views and overlays are created in onCreateView, so it must run before any
 * location update, click or dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rennobex.AddMarkerActivity;
import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.ContourMarkers;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.ReportItem;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Border;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Implements the listener interfaces so the overlays, tasks and dialogs it creates can call
 * straight back into it. The sensor callbacks, the before/on text callbacks and several marker
 * callbacks at the bottom are empty. The logic sits in afterTextChanged, onClick,
 * onLocationChanged and the marker and buoy callbacks above.
 */
public class TrackMapFragment2
  extends MapOverlayFragment
  implements View.OnClickListener, TextWatcher, MapEventListener, StonePointListener, MarkerDragListener, BuoyTrackListener, DepthMarkers.DepthChangeListener, Marker.OnMarkerClickListener, FloatPointListener, SensorEventListener
{
  /**
   * Application context captured in onCreateView. Dialogs use it to build their EditText and
   * TrackLoadTask uses it to decode icons. It is static, so it stays null until a view has been
   * created once.
   */
  public static Context appContext;
  /**
   * Gap threshold of 100 m, set in the static block. RouteLoadTask doubles it, so consecutive
   * route points more than 200 m apart go onto the hidden segment.
   */
  public static final double segmentGapMeters;
  /**
   * Jump threshold of 500 m. A gap above it makes RouteLoadTask close both open segments and start
   * measuring again.
   */
  public static final double trackBreakMeters;
  /**
   * Twelve-hour clock with an AM/PM marker, shared by every instance. FloatPointAdapter prints
   * each point's creation time with it.
   */
  public static SimpleDateFormat timeFormat;
  /**
   * Latitude of the most recent location update. It is written only at the very end of
   * onLocationChanged, so code earlier in that call and the list adapters measure from the
   * previous update. It is 0 until the first update arrives.
   */
  public double myLatitude;
  /**
   * Course in whole degrees, rounded from the bearing passed to onLocationChanged. It turns the
   * map, the compass dial and the position arrow.
   */
  public float heading;
  public TextView floatDistanceText;
  /**
   * Speed from the last update, with NaN replaced by 0. Arrival estimates divide by it, and
   * updateArrivalDisplay checks for 0 before dividing.
   */
  public double speed;
  public EditText latDegInput;
  /**
   * onLocationChanged passes a positive value to getTrackById and makes that track's start the
   * target, then resets this to 0. onResume also treats a positive value as active navigation.
   */
  public long recordStartTime;
  /**
   * Together with vesselLatitude, this is the spot saved by the MarkVessels menu item. While
   * vesselMarked is set, distance and bearing to it are recomputed on every location update.
   */
  public double vesselLongitude;
  public EditText latMinInput;
  public TextView trackText;
  public double vesselLatitude;
  public EditText latSecInput;
  public TextView distanceText;
  public View phonePanel;
  public EditText lngDegInput;
  public TextView timeText;
  public EditText lngMinInput;
  public TextView setCountView;
  public EditText lngSecInput;
  public TextView degreeCountView;
  public EditText notesInput;
  public Spinner stoneTypeSpinner;
  public ImageView scrollEnabledView;
  /**
   * True while a set of float points is being recorded. addFloatPoint turns it on with the first
   * point, and the nav_record preference restores it in onResume.
   */
  public boolean navRecording;
  public ContourLoadTask contourTask;
  public TextView recordToggleView;
  public ViewFlipper viewFlipper;
  public TextView mainCompassTab;
  /**
   * When true and no stone route markers exist, a long press on the map adds a waypoint to
   * trackMover and saves it.
   */
  public boolean addingWayPoints;
  /**
   * Route currently open for editing. TrackLoadTask skips its track so it is not drawn twice, and
   * the record button clears it.
   */
  public RouteOverlay trackMover;
  public TextView mainMapTab;
  public NearbyItem currentNearbyItem;
  public TextView mainWaypointsTab;
  public Polyline trackLine;
  /**
   * Start and end arrow markers for the loaded tracks. TrackLoadTask replaces this object as a
   * whole in onPostExecute, and onLocationChanged adds whichever instance is current.
   */
  public CenterMarkerOverlay trackMarkers;
  /**
   * Polylines of recorded positions, with trackLine as the last element. A new one is appended
   * when recording is switched off, so the next run does not join the previous line.
   */
  public ArrayList<Polyline> recordedLines;
  /**
   * When true, the map is not re-centered on each location update. Above zoom 13 it also keeps the
   * orientation in rotationAtLock instead of turning with the heading.
   */
  public boolean followMap;
  public ArrayList<OverlayItem> currentItems;
  /**
   * Position of the latest location update as a fresh GeoPoint, or null before the first update.
   * Most click handlers and dialogs read it without checking, so they rely on an update having
   * arrived.
   */
  public GeoPoint currentLocation;
  public ListView nearbyList;
  public ArrayList<OverlayItem> pickedItems;
  /**
   * One-shot flag raised whenever a target is chosen. The next location update that has a target
   * loads track markers, refreshes the stop button and clears it.
   */
  public boolean navActive;
  public ArrayList<OverlayItem> vesselItems;
  public Button stopNavButton;
  public CurrentLocationOverlay currentLocationOverlay;
  /**
   * Last float-point sequence number handed out. 0 means it is not seeded yet, and addFloatPoint
   * then seeds it from the newest saved point.
   */
  public long seqCounter;
  public VesselOverlay vesselOverlay;
  public GeoPoint vesselPoint;
  public TextView lastSeqText;
  public PickOverlay pickOverlay;
  public double vesselDistance;
  /**
   * Buoy point type used by the float button and by the recent-points filter. onResume reads it
   * from the menu_options preference, with 4 as the default.
   */
  public int menuOption;
  public TrackLoadTask trackLoadTask;
  public double vesselBearing;
  public TextView portNameText;
  public boolean routeMode;
  public ImageView popupMenuButton;
  public TextView portDistanceText;
  public StoneLoadTask stonesTask;
  public TextView touchEnabledText;
  public TextView portBearingText;
  public DepthLoadTask depthTask;
  public ContourMarkers contourMarkers;
  public RouteLoadTask routeLoadTask;
  public View destinationView;
  public BorderLoadTask borderLoadTask;
  public boolean distanceDisplay;
  public Polygon highlightPolygon;
  public GeoPoint markedPoint;
  public boolean bearingDisplay;
  public Polygon circlePolygon;
  public GeoPoint touchedPoint;
  public ImageView markFloatButton;
  public boolean compassOn;
  public Calendar touchTime;
  public Bitmap compassBitmap;
  public ImageView zoomInButton;
  public TextView fishMarkerButton;
  public Handler handler;
  public ImageView zoomOutButton;
  /**
   * Flips on every location update while recording, so the record button alternates between two
   * images and appears to blink.
   */
  public boolean arrowAnimFlag;
  public CompassOverlay compassOverlay;
  public TextView distanceToolButton;
  public MapOverlayManager overlayManager;
  public TextView compassMapButton;
  /**
   * Flips on every location update. CurrentLocationOverlay draws one of two arrow bitmaps
   * depending on it, so the position arrow blinks at the update rate.
   */
  public boolean arrowOn;
  public boolean depthEnabled;
  public View compassRootView;
  /**
   * Heading captured when the scroll lock is switched on. The map keeps this orientation while
   * followMap is true.
   */
  public float rotationAtLock;
  public View compassView;
  public Polyline navLine;
  public ImageView compassArrow;
  public MarkerTrackOverlay stoneRouteController;
  public int highlightColor;
  public TextView routesButton;
  public TextView navigationMenuButton;
  /**
   * Track whose start and end drive the arrival estimate near the end of onLocationChanged.
   * TrackInfoWindow clears it.
   */
  public WayTrack nearestTrack;
  public ContourOverlay measureTool;
  public TextView arrivalTimeText;
  public TextView ttgText;
  public StoneOverlay stoneController;
  public long navRecordStart;
  public DepthMarkers depthMarkers;
  /**
   * Set only by the scroll button. While it is true, info windows and stone callbacks cannot
   * change followMap, so the user's choice wins.
   */
  public boolean userScrollLock;
  public TextView speedText;
  /**
   * Length passed to TrackOverlays.destination when drawing the heading line ahead of the boat.
   * onCreateView derives it from the dirsize preference as speedInMeters(dirsize) × 10 / 1000.
   */
  public double depthScale;
  public TextView bearingText;
  public TextView timeNowText;
  public ArrayAdapter<NearbyItem> nearbyAdapter;
  public BitmapFactory.Options bitmapOptions;
  public TextView depthButton;
  public StonePoint selectedStone;
  public ImageView recordButton;
  public ProgressBar progressBar;
  public TextView brightnessButton;
  public ImageView degreeButton;
  public boolean resumed;
  public TextView currLocationText;
  public View rootView;
  public BuoyTrackOverlay trackRecorder;
  public double myLongitude;
  public TextView zoomText;
  public LocationLoadTask locationTask;
  /**
   * The fetch, stones and nearby pairs hold the centers of the last track, stone and nearby-list
   * loads. -1 means no load yet and forces one on the next location update. onPause puts the fetch
   * and stones pairs back to -1.
   */
  public double fetchLatitude = -1.0D;
  public double stonesLatitude = -1.0D;
  public double nearbyLatitude = -1.0D;
  public double fetchLongitude = -1.0D;
  public double stonesLongitude = -1.0D;
  public double nearbyLongitude = -1.0D;
  /**
   * Guards the once-per-resume route and border load in onLocationChanged. onPause clears it.
   */
  public boolean initialized;
  public ArrayList<Polyline> routeLines;
  public SimpleDateFormat dateTimeFormat;
  public ArrayList<Polyline> trackLines;
  public ArrayList<Polyline> borderLines;
  /**
   * While true, each location update within 2000 m of the saved spot shows the vessel overlay.
   * Moving 2000 m or more away clears it.
   */
  public boolean vesselMarked;
  /**
   * In touch mode, lifting a finger from the map drops a pick marker. Switching touch mode on also
   * clears eraseMode.
   */
  public boolean touchMode;
  public boolean eraseMode;
  /**
   * When true, DepthLoadTask keeps depthLatitude/depthLongitude instead of taking its query point.
   */
  public boolean depthPointFixed;
  /**
   * Center of the last depth load, -1 until the first one. An update whose map center is more than
   * 2 away after the 0.00053996 scaling (about 3704 m) starts a new load.
   */
  public double depthLatitude;
  public double depthLongitude;
  /**
   * When non-empty, TrackLoadTask draws only the tracks whose ids are listed here. When empty,
   * every nearby track is drawn. The info window's hide button switches between holding one id and
   * holding none.
   */
  public ArrayList<Long> hiddenTrackIds;
  /**
   * While true, each location update clears every overlay and skips the redraw. A message to
   * updateHandler sets it back to false.
   */
  public boolean skipUpdate;
  public Calendar arrivalCalendar;
  public SimpleDateFormat arrivalFormat;
  /**
   * Distance to nearestTrack's start at the previous update. 0 means there is no earlier sample,
   * so the first update only records a value.
   */
  public double previousDistance;
  public SimpleDateFormat hhmmFormat;
  /**
   * Net count of updates where the distance to nearestTrack's start fell (minus one) or did not
   * fall (plus one). At -10 or below the arrival estimate targets the track's start; at 10 or
   * above it targets the end.
   */
  public int trendCount;
  public DecimalFormat distanceFormat;
  public DecimalFormat speedFormat;
  /**
   * Stone list and index last picked in showBearingStonesDialog. degreeCountView reopens that
   * dialog with them.
   */
  public ArrayList<NearbyItem> degreeStones;
  public int selectedBearing;
  public int nearbyPosition;
  public ArrayList<Polygon> borderPolygons;
  /**
   * Float points of the current menuOption type created in the last 10 hours. onResume loads them
   * and addFloatPoint appends to them. The list size is shown on setCountView.
   */
  public List<BuoyTrackPoint> recentFloatPoints;
  /**
   * Planned tracks cached on first use by TrackLoadTask. An empty list triggers another database
   * read.
   */
  public ArrayList<WayTrack> allTracks;
  /**
   * Read-only RouteOverlays for nearby tracks. TrackLoadTask swaps them in and each location
   * update adds their overlays.
   */
  public ArrayList<RouteOverlay> trackMovers;
  public ArrayList<NearbyItem> nearbyStoneList;
  /**
   * Reloads depth and stones around the map center. onStop removes it from handler.
   */
  public Runnable refreshRunnable;
  /**
   * Handles messages that re-enable drawing after skipUpdate and refresh the compass icons and
   * contour markers.
   */
  public final Handler updateHandler;
  /**
   * Shared tap handler that TrackLoadTask attaches to every track polyline.
   */
  public Polyline.OnClickListener trackClickListener;
  
  static
  {
    double minDistance = RecordFragmentActivity.minDistanceMeters;
    segmentGapMeters = 100.0D;
    // 500 m, five times the gap threshold. In RouteLoadTask, gaps of 200–500 m are hidden and
    // anything larger splits the route.
    trackBreakMeters = 100.0D * 5.0D;
    timeFormat = new SimpleDateFormat("hh:mm a");
  }
  
  /**
   * Only sets starting values and builds the three anonymous callbacks. Views, overlays and tasks
   * are created later in onCreateView.
   */
  public TrackMapFragment2()
  {
    new ArrayList();
    this.initialized = false;
    this.routeLines = new ArrayList();
    this.dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
    this.trackLines = new ArrayList();
    this.borderLines = new ArrayList();
    this.vesselMarked = false;
    this.touchMode = false;
    this.eraseMode = false;
    this.depthPointFixed = false;
    // -1 marks that depth has never been loaded, which forces the first depth load once an update
    // arrives.
    this.depthLatitude = -1.0D;
    this.depthLongitude = -1.0D;
    this.hiddenTrackIds = new ArrayList();
    this.skipUpdate = false;
    this.arrivalCalendar = Calendar.getInstance();
    this.arrivalFormat = new SimpleDateFormat("hh:mm a");
    this.previousDistance = 0.0D;
    this.hhmmFormat = new SimpleDateFormat("hh:mm");
    this.trendCount = 0;
    this.distanceFormat = new DecimalFormat("0.00");
    new DecimalFormat("0.#");
    this.speedFormat = new DecimalFormat("0.0");
    this.degreeStones = new ArrayList();
    this.selectedBearing = 0;
    this.nearbyPosition = 0;
    new ArrayList();
    this.borderPolygons = new ArrayList();
    this.recentFloatPoints = new ArrayList();
    new ArrayList();
    this.allTracks = new ArrayList();
    this.trackMovers = new ArrayList();
    this.nearbyStoneList = new ArrayList();
    this.refreshRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        // A depth reload is skipped while depthMarkers reports it is still updating, so two
        // rebuilds do not overlap.
        if ((TrackMapFragment2.this.depthEnabled) && (!TrackMapFragment2.this.depthMarkers.updating))
        {
          AsyncTask task = TrackMapFragment2.this.depthTask;
          // Unlike refreshStoneOverlays, this path cancels a running load and starts a new one, so
          // the result matches the current map center.
          if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING))
          {
            TrackMapFragment2.this.depthTask.cancel(true);
            TrackMapFragment2.this.depthTask = null;
          }
          TrackMapFragment2.this.depthTask = new DepthLoadTask();
          TrackMapFragment2.this.depthTask.execute(new Double[] { Double.valueOf(TrackMapFragment2.this.mapView.getMapCenter().getLatitude()), Double.valueOf(TrackMapFragment2.this.mapView.getMapCenter().getLongitude()) });
        }
        if (TrackMapFragment2.this.depthEnabled) {
          TrackMapFragment2.this.fetchContourMarkers();
        }
        // The stone task is restarted the same way whenever it is running, whether or not depth is
        // on.
        AsyncTask task = TrackMapFragment2.this.stonesTask;
        if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
          TrackMapFragment2.this.stonesTask.cancel(true);
        }
        TrackMapFragment2.this.stonesTask = new StoneLoadTask();
        TrackMapFragment2.this.stonesTask.execute(new Double[] { Double.valueOf(TrackMapFragment2.this.mapView.getMapCenter().getLatitude()), Double.valueOf(TrackMapFragment2.this.mapView.getMapCenter().getLongitude()) });
      }
    };
    this.updateHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        // Re-enables drawing first, so the next location update rebuilds the overlays that were
        // cleared while skipUpdate was set.
        TrackMapFragment2.this.skipUpdate = false;
        CompassOverlay overlay = TrackMapFragment2.this.compassOverlay;
        if (overlay != null) {
          overlay.updateMarkerIcons(TrackMapFragment2.this.mapView, TrackMapFragment2.this.getActivity());
        }
        TrackMapFragment2.this.fetchContourMarkers();
      }
    };
    // The info window is built once per polyline and then reused, and later taps only move it to
    // the tapped point. Returning true stops the tap from reaching other overlays.
    this.trackClickListener = new Polyline.OnClickListener()
    {
      @Override
      public boolean onClick(Polyline polyline, MapView view, GeoPoint point)
      {
        WayTrack relatedObject = (WayTrack)polyline.getRelatedObject();
        if (polyline.getInfoWindow() == null) {
          polyline.setInfoWindow(new TrackInfoWindow(R.layout.track_set_info_window, TrackMapFragment2.this.mapView, relatedObject));
        }
        polyline.setInfoWindowLocation(point);
        polyline.showInfoWindow();
        TrackMapFragment2.this.mapView.getController().animateTo(point);
        return true;
      }
    };
  }
  
  /**
   * Static and given the fragment explicitly so the listeners can reach its state. newMode reveals
   * the marker count, distance and bearing sections; otherwise they stay as the layout defines
   * them.
   */
  public static void showTrackEditDialog(TrackMapFragment2 fragment, boolean newMode)
  {
    View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.trad_track_popup, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
    builder.setView(dialogView);
    if (newMode)
    {
      dialogView.findViewById(R.id.markersView).setVisibility(0);
      ((TextView)dialogView.findViewById(R.id.howMany)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_marker_count));
      dialogView.findViewById(R.id.distancesView).setVisibility(0);
      ((TextView)dialogView.findViewById(R.id.distanceLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance));
      dialogView.findViewById(R.id.bearingView).setVisibility(0);
    }
    Spinner trackType = (Spinner)dialogView.findViewById(R.id.tracktype);
    // TrackTypeAdapter is an inner class, so it is created through the fragment instance.
    trackType.setAdapter(fragment.new TrackTypeAdapter(fragment.getActivity(), R.layout.track_type_row, WayTrack.trackTypeKeys));
    trackType.setOnItemSelectedListener(new SettingsSelectionListener(fragment));
    EditText notesInput = (EditText)dialogView.findViewById(R.id.notes);
    notesInput.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
    AlertDialog dialog = builder.create();
    ((Button)dialogView.findViewById(R.id.done)).setOnClickListener(new AlertDialogDismissListener(fragment, dialog));
    ((Button)dialogView.findViewById(R.id.save)).setOnClickListener(new TrackEditSaveClickListener(fragment, newMode, dialogView, trackType, notesInput, dialog));
    dialog.show();
  }
  
  /**
   * Opens the move-track dialog, with a bearing spinner and a distance box whose values
   * TrackSettingsListener applies to the given track.
   */
  public static void showMoveTrackDialog(TrackMapFragment2 fragment, WayTrack track)
  {
    View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.trad_move_track_popup, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
    builder.setView(dialogView);
    ViewFlipper viewFlipper = (ViewFlipper)dialogView.findViewById(R.id.viewFlipper);
    Spinner bearingList = (Spinner)UiUtils.setTextAndFind(R.string.label_distance, (TextView)dialogView.findViewById(R.id.distanceLbl), dialogView, R.id.bearingList);
    ArrayAdapter distanceAdapter = new ArrayAdapter(fragment.getActivity(), android.R.layout.simple_spinner_item);
    distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // Bearing choices from 0 to 360 in steps of 10, which gives 37 entries with both 0 and 360
    // present.
    for (int d = 0; d <= 360; d += 10)
    {
      distanceAdapter.add("" + d);
      distanceAdapter.notifyDataSetChanged();
    }
    bearingList.setAdapter(distanceAdapter);
    EditText distanceCount = (EditText)dialogView.findViewById(R.id.distanceCount);
    ((TextView)dialogView.findViewById(R.id.distanceLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance));
    AlertDialog dialog = builder.create();
    ((Button)dialogView.findViewById(R.id.done)).setOnClickListener(new DialogDismissListener2(fragment, dialog));
    ((Button)dialogView.findViewById(R.id.save)).setOnClickListener(new TrackSettingsListener(fragment, distanceCount, bearingList, track, dialog));
    dialog.show();
  }
  
  /**
   * Starts a great-circle route task only when none exists or the previous one has finished. A
   * call made while one is running is dropped, not queued.
   */
  public final void loadTrackMarkers(double queryLatitude, double queryLongitude)
  {
    AsyncTask task = this.routeTask;
    if ((task == null) || (task.getStatus() == AsyncTask.Status.FINISHED)) {
      (this.routeTask = new MapOverlayFragment.GreatCircleRouteTask(queryLatitude, queryLongitude)).execute(new Void[0]);
    }
  }
  
  /**
   * The stone and location tasks are gated separately, so either one may start while the other is
   * still running.
   */
  public final void refreshStoneOverlays(double queryLatitude, double queryLongitude)
  {
    AsyncTask task = this.stonesTask;
    if ((task == null) || (task.getStatus() == AsyncTask.Status.FINISHED)) {
      (this.stonesTask = new StoneLoadTask()).execute(new Double[] { Double.valueOf(queryLatitude), Double.valueOf(queryLongitude) });
    }
    AsyncTask locTask = this.locationTask;
    if ((locTask == null) || (locTask.getStatus() == AsyncTask.Status.FINISHED)) {
      (this.locationTask = new LocationLoadTask()).execute(new Double[] { Double.valueOf(queryLatitude), Double.valueOf(queryLongitude) });
    }
  }
  
  /**
   * Runs one track load at a time. Its onPostExecute records the query point in
   * fetchLatitude/fetchLongitude, which onLocationChanged compares against.
   */
  public final void refreshTracks(double queryLatitude, double queryLongitude)
  {
    AsyncTask task = this.trackLoadTask;
    if ((task == null) || (task.getStatus() == AsyncTask.Status.FINISHED)) {
      (this.trackLoadTask = new TrackLoadTask()).execute(new Double[] { Double.valueOf(queryLatitude), Double.valueOf(queryLongitude) });
    }
  }
  
  public final void showMarkDepthDialog()
  {
    GeoPoint point = this.markedPoint;
    // With no location update yet there is no point to mark, so no dialog is shown.
    if (point == null) {
      return;
    }
    // Captured now, so the saved depth belongs to where the boat was when the dialog opened, not
    // where it is when Mark is tapped.
    final double lat = point.getLatitude();
    final double lng = this.markedPoint.getLongitude();
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle("Mark Depth");
    alert.setMessage(new StringBuffer().append(GeoFormat.formatDegreesMinutes(lat, true)).append("\n").append(GeoFormat.formatDegreesMinutes(lng, false)).toString());
    final EditText depthInput = new EditText(appContext);
    depthInput.setHint("Enter Depth");
    final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService("input_method");
    // Forces the soft keyboard open for the entry; both buttons toggle it again when closing.
    imm.toggleSoftInput(2, 1);
    // Input type 3 is the phone class, which brings up a numeric keypad.
    depthInput.setInputType(3);
    // -16777216 is opaque black.
    depthInput.setTextColor(-16777216);
    alert.setView(depthInput);
    alert.setPositiveButton("Mark", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton)
      {
        String depthText = depthInput.getEditableText().toString();
        try
        {
          // The entry is read as fathoms and stored in meters. A blank or non-numeric entry
          // throws, is caught below, and nothing is saved.
          double depthMeters = GeoFormat.fathomsToMeters(Double.parseDouble(depthText));
          int owner = FishTrackerApplication.getConsumerId();
          FishDatabase database = FishTrackerApplication.database;
          // The modified_depth flag is set before the insert, so it is already true if the insert
          // fails.
          FishTrackerApplication.putBooleanPref("modified_depth", true);
          ContentValues values = new ContentValues();
          values.put("depth", Double.valueOf(depthMeters));
          values.put("lat", Double.valueOf(lat));
          values.put("lng", Double.valueOf(lng));
          values.put("owner", Integer.valueOf(owner));
          // Conflict mode 5 is SQLiteDatabase.CONFLICT_REPLACE: a row clashing on a unique key
          // replaces the old one instead of being rejected.
          database.database.insertWithOnConflict("DepthPoint", null, values, 5);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // The dialog closes whether or not the save worked.
        dialog.cancel();
        imm.toggleSoftInput(1, 0);
      }
    });
    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton)
      {
        dialog.cancel();
        imm.toggleSoftInput(1, 0);
      }
    });
    alert.create().show();
  }
  
  /**
   * Shows the target's sequence number, padded by padLongToThree, above the word STOP. lastTime is
   * 0 for targets that are not numbered points.
   */
  public final void updateStopButton()
  {
    StringBuffer stopText = new StringBuffer().append(GeoFormat.padLongToThree(this.lastTime)).append("\n").append("STOP");
    this.stopNavButton.setTextSize(1, 18.0F);
    this.stopNavButton.setText(stopText.toString());
    if (this.lastTime > 0L) {
      new StringBuffer().append("No").append("\n").append(GeoFormat.padLongToThree(this.lastTime));
    }
  }
  
  /**
   * Shows the heading and sets the map and compass rotation that go with it.
   */
  public void updateBearingDisplay()
  {
    TextView bearingView = this.bearingText;
    if (bearingView == null) {
      return;
    }
    bearingView.setText(UiUtils.toStringBuffer("").append(GeoFormat.padDegreesToThree(Math.round(this.heading))).toString());
    // At zoom 13 or below the map stays north-up. Above that, a locked map keeps the heading
    // captured at lock time, and an unlocked map turns course-up by rotating against the heading.
    if (this.mapView.getZoomLevel() <= 13)
    {
      this.mapView.setMapOrientation(0.0F);
    }
    else if (this.followMap)
    {
      this.mapView.setMapOrientation(-this.rotationAtLock);
    }
    else
    {
      this.mapView.setMapOrientation(-this.heading);
      new Matrix().postRotate(-this.heading);
    }
    // With no target, the compass dial turns against the heading and the arrow is reset. With a
    // target, rotateCompassArrow does this job instead.
    if (this.homeLat == 1000.0D)
    {
      this.compassView.setRotation(Math.round(-this.heading));
      this.compassArrow.setRotation(0.0F);
    }
  }
  
  /**
   * Asks for a bearing and a distance and sets the target at that offset from the current
   * position.
   */
  public void showGoToBearingDialog()
  {
    View goToView = LayoutInflater.from(getActivity()).inflate(R.layout.mark_location_alert, null);
    final EditText bearingInput = (EditText)goToView.findViewById(R.id.bearing);
    final EditText distanceInput = (EditText)goToView.findViewById(R.id.distance);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(goToView);
    builder.setCancelable(false).setPositiveButton("Go", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        double proximity;
        double offset;
        try
        {
          proximity = Double.parseDouble(distanceInput.getText().toString());
          offset = Double.parseDouble(bearingInput.getText().toString());
        }
        catch (NumberFormatException e)
        {
          // Non-numeric input leaves the target unchanged, and the positive button still closes
          // the dialog.
          return;
        }
        String speedUnit = FishTrackerApplication.getSpeedUnit();
        // The distance is read in the user's speed unit and converted to kilometers: K is 1000 m,
        // M is 1609.34 m and anything else is 1852 m per unit. For example, 2 with the default
        // unit gives 2 × 1852 × 0.001 = 3.704 km.
        double distanceKm = proximity * ("K".equals(speedUnit) ? 1000.0D : "M".equals(speedUnit) ? 1609.34D : 1852.0D) * 0.001D;
        // markedPoint mirrors the latest location update, so the offset is taken from the boat's
        // position.
        double userLat = TrackMapFragment2.this.markedPoint.getLatitude();
        double userLng = TrackMapFragment2.this.markedPoint.getLongitude();
        // destination point on a sphere of radius 6371 km
        double startLatRad = userLat * 0.017453292519943295D;
        double sinLat = Math.sin(startLatRad);
        // Angular distance in radians, the kilometers divided by the 6371 km radius.
        double angularDistance = distanceKm / 6371.0D;
        double term1 = Math.cos(angularDistance) * sinLat;
        double cosLat = Math.cos(startLatRad);
        double term2 = Math.sin(angularDistance) * cosLat;
        double bearingDeg = offset;
        double bearingRad = bearingDeg * 0.017453292519943295D;
        // New latitude from the spherical destination formula. From the equator on bearing 90 over
        // 111.19 km (about 0.01745 rad), cos(bearing) is 0 and the latitude stays 0.
        double newLatRad = Math.asin(Math.cos(bearingRad) * term2 + term1);
        double sinBearing = Math.sin(bearingRad);
        double term3 = Math.sin(angularDistance) * sinBearing;
        double y = Math.cos(startLatRad) * term3;
        double cosDistance = Math.cos(angularDistance);
        double sinStartLat = Math.sin(startLatRad);
        // New longitude: atan2 of the east and north parts, added to the start longitude. In the
        // equator example, atan2(0.01745, 0.99985) is 0.01745 rad, about 1° east.
        double newLngRad = Math.atan2(y, cosDistance - Math.sin(newLatRad) * sinStartLat) + userLng * 0.017453292519943295D;
        // Converts radians back to degrees. Sequence 0 marks a target that is not a numbered
        // point.
        TrackMapFragment2.this.navigateToPoint(newLatRad * 57.29577951308232D, newLngRad * 57.29577951308232D, 0L);
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.cancel();
      }
    });
    builder.show();
  }
  
  /**
   * Looks up a float point by its sequence number and makes it the target.
   */
  public final void showGoToSeqDialog()
  {
    this.markedPoint.getLatitude();
    this.markedPoint.getLongitude();
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle("Enter Number");
    final EditText numberInput = new EditText(appContext);
    numberInput.setHint("Enter Number");
    final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService("input_method");
    imm.toggleSoftInput(2, 1);
    numberInput.setInputType(3);
    numberInput.setTextColor(-16777216);
    alert.setView(numberInput);
    alert.setPositiveButton("Go", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton)
      {
        String numberText = numberInput.getEditableText().toString();
        try
        {
          // Parsed as a long, so only a whole number reaches the query. Text that is not a number
          // throws and is caught, and the target stays as it was.
          long floatNum = Long.parseLong(numberText);
          Cursor crs = FishTrackerApplication.database.database.rawQuery("SELECT * FROM FloatPoint WHERE seq = " + floatNum, null);
          ArrayList<BuoyTrackPoint> points = new ArrayList();
          if (crs != null)
          {
            while (crs.moveToNext()) {
              points.add(BuoyTrackPoint.fromCursor(crs));
            }
            crs.close();
          }
          // If several points share the number, only the first row is used. No match leaves the
          // target unchanged.
          if (points.size() > 0) {
            TrackMapFragment2.this.navigateToPoint(points.get(0).lat, points.get(0).lng, points.get(0).seq);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        dialog.cancel();
        imm.toggleSoftInput(1, 0);
      }
    });
    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton)
      {
        dialog.cancel();
        imm.toggleSoftInput(1, 0);
      }
    });
    alert.create().show();
  }
  
  /**
   * Sets a target from plain coordinates and keeps the current lastTime and nav_seq. It raises
   * navActive so the next location update loads track markers.
   */
  public void navigateToCoordinates(double latitude, double longitude)
  {
    FishTrackerApplication.putFloatPref("nav_lat", latitude);
    FishTrackerApplication.putFloatPref("nav_lng", longitude);
    this.homeLat = latitude;
    this.homeLng = longitude;
    this.navActive = true;
    this.stopNavButton.setVisibility(0);
    this.destinationView.setVisibility(0);
    updateStopButton();
  }
  
  /**
   * Same as navigateToCoordinates, but it also records the point's sequence number in lastTime and
   * in nav_seq. Callers pass 0 for targets that have no number.
   */
  public void navigateToPoint(double latitude, double longitude, long seq)
  {
    this.homeLat = latitude;
    this.homeLng = longitude;
    this.lastTime = seq;
    this.navActive = true;
    this.stopNavButton.setVisibility(0);
    this.destinationView.setVisibility(0);
    updateStopButton();
    FishTrackerApplication.putLongPref("nav_seq", seq);
    FishTrackerApplication.putFloatPref("nav_lat", latitude);
    FishTrackerApplication.putFloatPref("nav_lng", longitude);
  }
  
  /**
   * Does nothing without a target. Otherwise the dial is set to minus the heading and the arrow to
   * the bearing toward the target, both rounded to whole degrees.
   */
  public final void rotateCompassArrow(double bearing)
  {
    if (this.homeLat != 1000.0D)
    {
      this.compassView.setRotation(Math.round(-this.heading));
      this.compassArrow.setRotation(Math.round(bearing));
    }
  }
  
  /**
   * Formats a distance given in meters with its units, then marks the last two characters of the
   * string as superscript at 60% size. The span always covers the final two characters, so the
   * string must be at least two long.
   */
  public final void setDistanceText(double distance)
  {
    String displayDistance = GeoFormat.formatDistanceWithUnits(distance);
    SpannableString formattedDistance = new SpannableString(displayDistance);
    int unitEnd = displayDistance.length();
    SuperscriptSpan span = new SuperscriptSpan();
    int unitStart = unitEnd - 2;
    formattedDistance.setSpan(span, unitStart, unitEnd, 0);
    formattedDistance.setSpan(new RelativeSizeSpan(0.6F), unitStart, unitEnd, 0);
    this.distanceText.setText(formattedDistance);
  }
  
  /**
   * Moves focus to the next coordinate box once the current one is full. Latitude degrees,
   * latitude minutes and longitude minutes take 2 digits; latitude seconds and longitude degrees
   * take 3. The boxes are assigned and this watcher attached only when the add-stone popup opens.
   */
  @Override
  public void afterTextChanged(Editable editable)
  {
    if ((editable == this.latDegInput.getEditableText()) && (editable.toString().length() == 2)) {
      this.latMinInput.requestFocus();
    } else if ((editable == this.latMinInput.getEditableText()) && (editable.toString().length() == 2)) {
      this.latSecInput.requestFocus();
    } else if ((editable == this.latSecInput.getEditableText()) && (editable.toString().length() == 3)) {
      this.lngDegInput.requestFocus();
    } else if ((editable == this.lngDegInput.getEditableText()) && (editable.toString().length() == 3)) {
      this.lngMinInput.requestFocus();
    } else if ((editable == this.lngMinInput.getEditableText()) && (editable.toString().length() == 2)) {
      this.lngSecInput.requestFocus();
    }
  }
  
  /**
   * Called after the user moves a track marker. It shifts every white marker of the route by the
   * same offset and saves the offset so a later TrackLoadTask can apply it again.
   */
  @Override
  public void onMarkerAction(RouteOverlay route, Marker marker)
  {
    GeoPoint point = this.currentLocation;
    // The green markers are rebuilt from scratch, so earlier offset copies are discarded first.
    route.greenMarkers.clear();
    GeoPoint position = marker.getPosition();
    // Offset from the moved marker to the boat, in kilometers, with the bearing in that direction.
    // A marker 1500 m due south of the boat gives 1.5 and about 0°.
    double distanceKm = GeoFormat.haversineDistance(position.getLatitude(), position.getLongitude(), point.getLatitude(), point.getLongitude()) / 1000.0D;
    float bearing = GeoFormat.bearing(position.getLatitude(), position.getLongitude(), point.getLatitude(), point.getLongitude());
    for (Marker white : route.whiteMarkers) {
      route.addOffsetMarker(white, distanceKm, bearing);
    }
    ArrayList<GeoPoint> points = new ArrayList();
    for (Marker green : route.greenMarkers) {
      points.add(green.getPosition());
    }
    route.secondaryLine.setPoints(points);
    // The bearing is stored as whole degrees; the distance is stored as the same kilometer value
    // used above.
    FishTrackerApplication.putIntPref("moved_track_bearing", (int)bearing);
    FishTrackerApplication.putFloatPref("moved_track_distance", distanceKm);
    FishTrackerApplication.putLongPref("moved_track_id", route.track.trackId);
    refreshTracks(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
  }
  
  /**
   * Takes the follow state reported by the stone overlay unless the user has locked scrolling.
   */
  @Override
  public void onStoneChanged(boolean follow, StonePoint point, TextView view)
  {
    if (!this.userScrollLock) {
      this.followMap = follow;
    }
  }
  
  /**
   * Makes the removed stone's location the target, with sequence 0 since stones carry no number.
   */
  @Override
  public void onStoneDeleted(StonePoint point)
  {
    navigateToPoint(point.latitude, point.longitude, 0L);
  }
  
  /**
   * Moves the given point to markedPoint, which tracks the latest location update, stamps it with
   * the current time and saves it. A null point skips the save. The location points are then
   * reloaded around the boat.
   */
  @Override
  public void onBuoyPointChanged(BuoyTrackPoint point)
  {
    if (point != null)
    {
      GeoPoint marked = this.markedPoint;
      if (marked != null)
      {
        point.lng = marked.getLongitude();
        point.lat = this.markedPoint.getLatitude();
        point.createdAt = System.currentTimeMillis();
        FishTrackerApplication.database.saveBuoyPoint(point);
      }
    }
    refreshLocationData(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
  }
  
  /**
   * Only a null marker triggers a track reload here; non-null markers are ignored.
   */
  @Override
  public void markerDragStart(Marker marker)
  {
    if (marker == null) {
      refreshTracks(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
    }
  }
  
  @Override
  public void setInfoWindowOpen(boolean follow)
  {
    if (!this.userScrollLock) {
      this.followMap = follow;
    }
  }
  
  /**
   * Same rule as markerDragStart: only a null marker reloads tracks.
   */
  @Override
  public void markerDrag(Marker marker)
  {
    if (marker == null) {
      refreshTracks(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
    }
  }
  
  /**
   * Dispatches each click by comparing the view with the stored fields, then by id for the display
   * toggle buttons. The first match wins.
   */
  @Override
  public void onClick(View view)
  {
    if (view == this.popupMenuButton)
    {
      // The menu button first toggles phonePanel between VISIBLE (0) and INVISIBLE (4). The popup
      // menu is built only when the panel is in neither state, that is, GONE.
      if (this.phonePanel.getVisibility() == 4)
      {
        this.phonePanel.setVisibility(0);
        return;
      }
      if (this.phonePanel.getVisibility() == 0)
      {
        this.phonePanel.setVisibility(4);
        return;
      }
      PopupMenu popup = new PopupMenu(getActivity(), this.popupMenuButton);
      popup.getMenuInflater().inflate(R.menu.popupmenu_traditional, popup.getMenu());
      MenuItem stoneDisplay = popup.getMenu().findItem(R.id.displayView);
      stoneDisplay.setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.pop_menu_stone_display));
      // A new PopupMenu is built on every press, so its check marks and icons are set from the
      // current flags each time.
      if (FishTrackerApplication.enabledFlag)
      {
        stoneDisplay.setChecked(true);
        stoneDisplay.setIcon(R.drawable.ic_format_list_bulleted_black_36dp);
      }
      else
      {
        stoneDisplay.setIcon(R.drawable.ic_format_list_numbered_black_36dp);
        stoneDisplay.setChecked(false);
      }
      MenuItem depth = popup.getMenu().findItem(R.id.DepthMenu);
      depth.setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth_info));
      if (this.depthEnabled) {
        depth.setChecked(true);
      } else {
        depth.setChecked(false);
      }
      MenuItem compass = popup.getMenu().findItem(R.id.compassbutton);
      compass.setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.label_compass));
      if (this.compassOn) {
        compass.setChecked(true);
      } else {
        compass.setChecked(false);
      }
      MenuItem record = popup.getMenu().findItem(R.id.record);
      record.setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.label_track));
      if (FishTrackerApplication.activeFlag) {
        record.setChecked(true);
      } else {
        record.setChecked(false);
      }
      popup.getMenu().findItem(R.id.markbutton).setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.label_mark_map));
      popup.getMenu().findItem(R.id.markers).setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.label_stone_num));
      MenuItem scale = popup.getMenu().findItem(R.id.measurebutton);
      scale.setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.label_scale));
      if (this.measureTool.enabled) {
        scale.setChecked(true);
      } else {
        scale.setChecked(false);
      }
      popup.getMenu().findItem(R.id.CompassImageMenu).setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.pop_menu_mark_depth));
      popup.getMenu().findItem(R.id.markLocationMenu).setTitle(Translations.getInstance().translateToCurrentLanguage(R.string.label_navigation));
      try
      {
        // Finds PopupMenu's private mPopup helper by reflection and calls setForceShowIcon(true)
        // so item icons are drawn. If the field or method is missing, the exception is printed and
        // the menu shows without icons.
        for (Field field : popup.getClass().getDeclaredFields()) {
          if ("mPopup".equals(field.getName()))
          {
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Class.forName(menuPopupHelper.getClass().getName()).getMethod("setForceShowIcon", new Class[] { Boolean.TYPE }).invoke(menuPopupHelper, new Object[] { Boolean.TRUE });
            break;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
      {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
          // Toggles followMap and re-centers the map once on the boat.
          if (item.getItemId() == R.id.mylocationView)
          {
            if (TrackMapFragment2.this.followMap)
            {
              TrackMapFragment2.this.followMap = false;
              Toast.makeText(TrackMapFragment2.this.getActivity(), "Scroll Disabled", 0).show();
            }
            else
            {
              Toast.makeText(TrackMapFragment2.this.getActivity(), "Scroll Enablled", 0).show();
              TrackMapFragment2.this.followMap = true;
            }
            TrackMapFragment2.this.mapView.getController().setCenter(TrackMapFragment2.this.currentLocation);
          }
          else if (item.getItemId() == R.id.markers)
          {
            TrackMapFragment2.this.showGoToSeqDialog();
          }
          else if (item.getItemId() == R.id.displayView)
          {
            // Flips whether stones are shown with points and restarts the stone task, cancelling
            // any unfinished one. It then reloads the location points, which also read
            // enabledFlag.
            FishTrackerApplication.enabledFlag ^= true;
            AsyncTask task = TrackMapFragment2.this.stonesTask;
            if ((task != null) && (task.getStatus() != AsyncTask.Status.FINISHED)) {
              TrackMapFragment2.this.stonesTask.cancel(true);
            }
            TrackMapFragment2.this.stonesTask = new StoneLoadTask();
            TrackMapFragment2.this.stonesTask.execute(new Double[] { Double.valueOf(TrackMapFragment2.this.currentLocation.getLatitude()), Double.valueOf(TrackMapFragment2.this.currentLocation.getLongitude()) });
            if (FishTrackerApplication.enabledFlag) {
              Toast.makeText(TrackMapFragment2.this.getActivity(), "Refreshing Stone Display with Points...", 1).show();
            } else {
              Toast.makeText(TrackMapFragment2.this.getActivity(), "Refreshing Stone Display without Points...", 1).show();
            }
            TrackMapFragment2.this.refreshLocationData(TrackMapFragment2.this.currentLocation.getLatitude(), TrackMapFragment2.this.currentLocation.getLongitude());
          }
          else if (item.getItemId() == R.id.MarkVessels)
          {
            // Saves the current position as the vessel spot. Each later update measures from it
            // and drops the mark once the boat is 2000 m or more away.
            TrackMapFragment2.this.vesselMarked = true;
            TrackMapFragment2.this.vesselLatitude = TrackMapFragment2.this.currentLocation.getLatitude();
            TrackMapFragment2.this.vesselLongitude = TrackMapFragment2.this.currentLocation.getLongitude();
            TrackMapFragment2.this.vesselPoint = new GeoPoint(TrackMapFragment2.this.currentLocation.getLatitude(), TrackMapFragment2.this.currentLocation.getLongitude());
            TrackMapFragment2.this.stopNavButton.setVisibility(0);
            TrackMapFragment2.this.destinationView.setVisibility(0);
            double vesselLat = TrackMapFragment2.this.vesselLatitude;
            TrackMapFragment2.this.updateStopButton();
          }
          else if (item.getItemId() == R.id.AddStoneinMap)
          {
            TrackMapFragment2 fragment = TrackMapFragment2.this;
            ImageView imageView = fragment.popupMenuButton;
            View addView = ((LayoutInflater)fragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.popwindow_mapview, null, false);
            PopupWindow pw = UiUtils.createPopup(addView, 0, 0, true, addView);
            UiUtils.setupPopup(pw, -1, -1, true, false);
            pw.setFocusable(true);
            pw.showAtLocation(fragment.rootView, 1, 10, 10);
            // Stores the popup's coordinate boxes on the fragment and attaches the fragment as
            // their TextWatcher, which is what afterTextChanged compares against.
            fragment.latDegInput = ((EditText)addView.findViewById(R.id.latDeg));
            fragment.latMinInput = ((EditText)addView.findViewById(R.id.latMin));
            fragment.latSecInput = ((EditText)addView.findViewById(R.id.latSec));
            fragment.latDegInput.addTextChangedListener(fragment);
            fragment.latMinInput.addTextChangedListener(fragment);
            fragment.latSecInput.addTextChangedListener(fragment);
            fragment.lngDegInput = ((EditText)addView.findViewById(R.id.lngDeg));
            fragment.lngMinInput = ((EditText)addView.findViewById(R.id.lngMin));
            fragment.lngSecInput = ((EditText)addView.findViewById(R.id.lngSec));
            fragment.notesInput = ((EditText)addView.findViewById(R.id.notes));
            (fragment.stoneTypeSpinner = (Spinner)addView.findViewById(R.id.stonetype)).setAdapter(fragment.new StoneTypeAdapter(fragment.getActivity(), R.layout.stone_type_row, StonePoint.typeCodes));
            fragment.lngDegInput.addTextChangedListener(fragment);
            fragment.lngMinInput.addTextChangedListener(fragment);
            fragment.lngSecInput.addTextChangedListener(fragment);
            ((Button)addView.findViewById(R.id.add)).setOnTouchListener(new AddStoneTouchListener(fragment, imageView, pw));
            ((Button)addView.findViewById(R.id.addStoneBack)).setOnTouchListener(new PopupTouchDismissListener(fragment, pw));
          }
          else if (item.getItemId() == R.id.record)
          {
            // Toggles track recording; onLocationChanged extends trackLine only while activeFlag
            // is true.
            FishTrackerApplication.activeFlag ^= true;
          }
          else if (item.getItemId() == R.id.CompassImageMenu)
          {
            TrackMapFragment2.this.showMarkDepthDialog();
          }
          else if (item.getItemId() == R.id.DepthMenu)
          {
            // Toggles and saves display_depth in one expression, and the new value decides the
            // branch below.
            FishTrackerApplication.putBooleanPref("display_depth", TrackMapFragment2.this.depthEnabled ^= true);
            TrackMapFragment2 fragment = TrackMapFragment2.this;
            if (fragment.depthEnabled)
            {
              Toast.makeText(fragment.getActivity(), "Refreshing Depth Display...", 1).show();
              item.setTitle("Hide Depth");
              // A running depth load is cancelled and replaced, so the new one starts at the
              // boat's position.
              AsyncTask task = TrackMapFragment2.this.depthTask;
              if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING))
              {
                TrackMapFragment2.this.depthTask.cancel(true);
                TrackMapFragment2.this.depthTask = null;
              }
              TrackMapFragment2.this.depthTask = new DepthLoadTask();
              TrackMapFragment2.this.depthTask.execute(new Double[] { Double.valueOf(TrackMapFragment2.this.currentLocation.getLatitude()), Double.valueOf(TrackMapFragment2.this.currentLocation.getLongitude()) });
              TrackMapFragment2.this.fetchContourMarkers();
            }
            else
            {
              // Hiding depth also resets the zoom to the default.
              fragment.mapView.getController().setZoom(FishTrackerApplication.defaultZoom);
              Toast.makeText(TrackMapFragment2.this.getActivity(), "Refreshing Hide Depth...", 1).show();
              item.setTitle("Show Depth");
              AsyncTask task = TrackMapFragment2.this.depthTask;
              if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING))
              {
                TrackMapFragment2.this.depthTask.cancel(true);
                TrackMapFragment2.this.depthTask = null;
              }
            }
          }
          else if (item.getItemId() == R.id.markLocationMenu)
          {
            TrackMapFragment2.this.showGoToBearingDialog();
          }
          else if (item.getItemId() == R.id.report)
          {
            TrackMapFragment2 fragment = TrackMapFragment2.this;
            View addView = ((LayoutInflater)fragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.popwindow_report, null, false);
            PopupWindow pw = UiUtils.createPopup(addView, 0, 0, true, addView);
            UiUtils.setupPopup(pw, -2, -2, true, false);
            pw.setFocusable(true);
            pw.showAtLocation(fragment.rootView, 1, 10, 10);
            ReportTypeAdapter adapter = fragment.new ReportTypeAdapter(fragment.getActivity(), R.layout.report_type_row, ReportItem.reportTypes);
            ListView reportList = (ListView)addView.findViewById(R.id.stonetype);
            reportList.setAdapter(adapter);
            reportList.setOnItemClickListener(new ReportItemClickListener(fragment, adapter));
            ((Button)addView.findViewById(R.id.add)).setOnTouchListener(new ReportAddTouchListener(fragment, pw));
            ((Button)addView.findViewById(R.id.addStoneBack)).setOnTouchListener(new DismissOnTouchListener(fragment, pw));
          }
          else if (item.getItemId() == R.id.compassbutton)
          {
            // Toggles the compass and saves the new value under compass_status in one expression.
            FishTrackerApplication.putBooleanPref("compass_status", TrackMapFragment2.this.compassOn ^= true);
          }
          else if (item.getItemId() == R.id.markbutton)
          {
            TrackMapFragment2 fragment = TrackMapFragment2.this;
            ImageView imageView = fragment.popupMenuButton;
            View addView = ((LayoutInflater)fragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.popwindow_markers, null, false);
            PopupWindow pw = UiUtils.createPopup(addView, 0, 0, true, addView);
            UiUtils.setupPopup(pw, -2, -2, true, false);
            pw.setFocusable(true);
            pw.showAtLocation(fragment.rootView, 1, 10, 10);
            MarkerTypeAdapter adapter = fragment.new MarkerTypeAdapter(fragment.getActivity(), R.layout.stone_type_row, BuoyTrackPoint.basicTypes);
            ListView typeList = (ListView)addView.findViewById(R.id.stonetype);
            typeList.setAdapter(adapter);
            typeList.setOnItemClickListener(new BuoyItemClickListener(fragment, adapter));
            ((Button)addView.findViewById(R.id.add)).setOnTouchListener(new TrackPointTouchListener(fragment, adapter, pw));
            ((Button)addView.findViewById(R.id.addStoneBack)).setOnTouchListener(new DismissPopupTouchListener(fragment, pw));
          }
          else if (item.getItemId() == R.id.measurebutton)
          {
            // followMap follows the tool's state, so the map stops re-centering while measuring
            // and resumes once the tool is off.
            TrackMapFragment2.this.measureTool.toggle();
            if (TrackMapFragment2.this.measureTool.enabled) {
              TrackMapFragment2.this.followMap = true;
            } else {
              TrackMapFragment2.this.followMap = false;
            }
          }
          // Every item is reported as handled, including ids with no branch.
          return true;
        }
      });
      popup.show();
    }
    else if (view == this.touchEnabledText)
    {
      // Turning touch mode on also turns erase mode off (wasTouchMode is false here) and shows the
      // enabled icon. The flag itself is flipped last.
      boolean wasTouchMode = this.touchMode;
      if (!wasTouchMode)
      {
        if (this.eraseMode)
        {
          this.eraseMode = wasTouchMode;
          Toast.makeText(getActivity(), "Erase Main Track Disabled", 0).show();
        }
        this.touchEnabledText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_touch_enabled, 0, 0);
      }
      else
      {
        this.touchEnabledText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_touch_disabled, 0, 0);
      }
      this.touchMode ^= true;
    }
    else if (view == this.fishMarkerButton)
    {
      // Opens the marker type picker with basicTypes; the add button's listener creates the point.
      View addView = ((LayoutInflater)getActivity().getSystemService("layout_inflater")).inflate(R.layout.popwindow_markers, null, false);
      PopupWindow pw = UiUtils.createPopup(addView, 0, 0, true, addView);
      UiUtils.setupPopup(pw, -2, -2, true, false);
      pw.setFocusable(true);
      pw.showAtLocation(this.rootView, 1, 10, 10);
      MarkerTypeAdapter adapter = new MarkerTypeAdapter(getActivity(), R.layout.stone_type_row, BuoyTrackPoint.basicTypes);
      ListView typeList = (ListView)addView.findViewById(R.id.stonetype);
      typeList.setAdapter(adapter);
      typeList.setOnItemClickListener(new BuoyItemClickListener(this, adapter));
      ((Button)addView.findViewById(R.id.add)).setOnTouchListener(new TrackPointTouchListener(this, adapter, pw));
      ((Button)addView.findViewById(R.id.addStoneBack)).setOnTouchListener(new PopupDismissTouchListener5(this, pw));
    }
    else if (view == this.recordButton)
    {
      // With a route open for editing, this button ends editing: recording and waypoint adding
      // stop, the track's cached overlay is evicted so it is rebuilt, and tracks reload. Otherwise
      // it asks whether to stop recording.
      if (this.trackMover != null)
      {
        this.navRecording = false;
        this.addingWayPoints = false;
        this.recordButton.setVisibility(4);
        WayTrack track = this.trackMover.track;
        if (track != null) {
          TrackOverlays.instance.evict(track);
        }
        this.trackMover = null;
        GeoPoint point = this.currentLocation;
        if (point != null) {
          refreshTracks(point.getLatitude(), this.currentLocation.getLongitude());
        }
      }
      else
      {
        new AlertDialog.Builder(getActivity()).setMessage(Translations.getInstance().translateToCurrentLanguage(R.string.label_stop_q)).setCancelable(false).setPositiveButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_yes), new StopRecordingClickListener(this)).setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), null).show();
      }
    }
    else if (view == this.markFloatButton)
    {
      // Before a set is started, the user picks a flag type first. Once recording, each press
      // drops a point of the remembered type straight away.
      this.setCountView.setVisibility(0);
      if (!this.navRecording)
      {
        View addView = ((LayoutInflater)getActivity().getSystemService("layout_inflater")).inflate(R.layout.popwindow_markers, null, false);
        PopupWindow pw = UiUtils.createPopup(addView, 0, 0, true, addView);
        UiUtils.setupPopup(pw, -2, -2, true, false);
        pw.setFocusable(true);
        pw.showAtLocation(this.rootView, 1, 10, 10);
        MarkerTypeAdapter adapter = new MarkerTypeAdapter(getActivity(), R.layout.stone_type_row, BuoyTrackPoint.flagTypes);
        ListView typeList = (ListView)addView.findViewById(R.id.stonetype);
        typeList.setAdapter(adapter);
        typeList.setOnItemClickListener(new TrackPointSelectListener(this, adapter));
        ((Button)addView.findViewById(R.id.add)).setOnTouchListener(new PopupMenuTouchListener(this, adapter, pw));
        ((Button)addView.findViewById(R.id.addStoneBack)).setOnTouchListener(new PopupDismissTouchListener6(this, pw));
      }
      else
      {
        addFloatPoint(this.menuOption);
      }
    }
    else if (view == this.stopNavButton)
    {
      // Clears the target. The rest of the code tests homeLat/homeLng against 1000 for no target,
      // and the saved nav coordinates become 0.
      this.stopNavButton.setText("STOP");
      this.homeLng = 1000.0D;
      this.homeLat = 1000.0D;
      this.lastTime = 0L;
      this.navActive = false;
      this.recordStartTime = 0L;
      this.distanceText.setText("--");
      this.trackText.setText("--");
      this.timeText.setText("--");
      this.vesselMarked = false;
      this.selectedStone = null;
      FishTrackerApplication.putFloatPref("nav_lat", 0.0D);
      FishTrackerApplication.putFloatPref("nav_lng", 0.0D);
    }
    else if (view == this.setCountView)
    {
      View listView = ((LayoutInflater)getActivity().getSystemService("layout_inflater")).inflate(R.layout.set_list_markers, null, false);
      PopupWindow pw = UiUtils.createPopup(listView, 0, 0, true, listView);
      UiUtils.setupPopup(pw, -2, -2, true, false);
      pw.setFocusable(true);
      pw.showAtLocation(this.rootView, 1, 10, 10);
      ListView list = (ListView)listView.findViewById(R.id.list);
      ArrayList<BuoyTrackPoint> startPoints = new ArrayList();
      // Only points that start a set are listed: trackId -1, which addFloatPoint gives the first
      // point of a set, or -2.
      for (BuoyTrackPoint point : this.recentFloatPoints)
      {
        long state = point.trackId;
        if ((state != -1L) && (state != -2L)) {
          continue;
        }
        startPoints.add(point);
      }
      ArrayAdapter adapter = new FloatPointAdapter(getActivity(), R.layout.set_list_marker_row, startPoints);
      list.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      list.setOnItemClickListener(new SetListItemClickListener(this, startPoints, pw));
      ((Button)listView.findViewById(R.id.addStoneBack)).setOnTouchListener(new PopupDismissTouchListener4(this, pw));
    }
    else if (view == this.scrollEnabledView)
    {
      // Switching the lock on stops re-centering, sets userScrollLock so other callbacks cannot
      // undo it, and freezes the map orientation at the current heading. Either way the map
      // re-centers once and stones and tracks reload.
      if (this.followMap)
      {
        this.followMap = false;
        this.userScrollLock = false;
        Toast.makeText(getActivity(), "Scroll Disabled", 0).show();
      }
      else
      {
        Toast.makeText(getActivity(), "Scroll Enablled", 0).show();
        this.followMap = true;
        this.userScrollLock = true;
        this.rotationAtLock = this.heading;
      }
      this.mapView.getController().setCenter(this.currentLocation);
      refreshStoneOverlays(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
      refreshTracks(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
    }
    else if (view == this.zoomInButton)
    {
      // One zoom level per press; onCreateView set the map's limits to 3–19.
      this.mapView.getController().setZoom(this.mapView.getZoomLevel() + 1);
    }
    else if (view == this.zoomOutButton)
    {
      this.mapView.getController().setZoom(this.mapView.getZoomLevel() - 1);
    }
    else if (view == this.compassMapButton)
    {
      this.viewFlipper.setDisplayedChild(1);
    }
    else if (view == this.recordToggleView)
    {
      // If recording is on, a new empty blue polyline is started before the flag is flipped off.
      // The next recording run then draws a separate line instead of joining the last one.
      if (FishTrackerApplication.activeFlag)
      {
        System.currentTimeMillis();
        Paint paint = (this.trackLine = new Polyline()).getPaint();
        paint.setStrokeWidth(10.0F);
        paint.setColor(-16776961);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10.0F));
        paint.setAntiAlias(true);
        this.recordedLines.add(this.trackLine);
        this.recordToggleView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_1, 0, 0);
      }
      else
      {
        this.recordToggleView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_2, 0, 0);
      }
      FishTrackerApplication.activeFlag ^= true;
    }
    else if (view == this.navigationMenuButton)
    {
      showGoToBearingDialog();
    }
    else if (view == this.distanceToolButton)
    {
      this.measureTool.toggle();
      if (this.measureTool.enabled) {
        this.distanceToolButton.setBackgroundColor(this.highlightColor);
      } else {
        this.distanceToolButton.setBackgroundColor(0);
      }
    }
    else if (view == this.routesButton)
    {
      if (this.phonePanel.getVisibility() == 0) {
        this.phonePanel.setVisibility(4);
      }
      // Outside route mode, a dialog offers the route options. Inside it, the markers are cleared
      // and route mode is left.
      if (!this.routeMode)
      {
        String[] options = { getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_mattu)), getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_automatic)), getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_manullay)), getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_cancel)) };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose any Option");
        builder.setSingleChoiceItems(options, 0, new TrackDialogClickListener(this));
        builder.create().show();
      }
      else
      {
        this.stoneRouteController.markers.clear();
        this.routesButton.setBackgroundResource(R.drawable.borderiot);
        this.routeMode ^= true;
      }
    }
    else if (view == this.brightnessButton)
    {
      View brightnessView = LayoutInflater.from(getActivity()).inflate(R.layout.brightness_tv, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setView(brightnessView);
      TextView progressText = (TextView)brightnessView.findViewById(R.id.progress);
      SeekBar seekBar = (SeekBar)brightnessView.findViewById(R.id.seekBar);
      // The seek bar starts from the saved night_progress value and shows it as a percentage.
      seekBar.setProgress(FishTrackerApplication.getIntPref("night_progress"));
      progressText.setText(seekBar.getProgress() + "%");
      seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this, progressText));
      Button done = (Button)brightnessView.findViewById(R.id.done);
      AlertDialog dialog = builder.create();
      done.setOnClickListener(new DialogDismissListener2(this, dialog));
      dialog.show();
    }
    else if (view == this.depthButton)
    {
      showMarkDepthDialog();
    }
    else if (view.getId() == R.id.redline)
    {
      // Toggles the red line and tests the new value. The stone overlay reloads its settings and
      // stones are refreshed around the map center, but that refresh starts only if no stone load
      // is running.
      if (this.active ^= true) {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_de));
      } else {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_do));
      }
      FishTrackerApplication.putBooleanPref("display_redline", this.active);
      IGeoPoint mapCenter = this.mapView.getMapCenter();
      this.stoneController.reloadSettings();
      if (mapCenter != null) {
        refreshStoneOverlays(mapCenter.getLatitude(), mapCenter.getLongitude());
      }
    }
    else if (view.getId() == R.id.depth)
    {
      // Works like the red-line toggle, except that switching depth on cancels any running depth
      // load and restarts it at the boat's position.
      if (this.depthEnabled ^= true) {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_de));
      } else {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_do));
      }
      FishTrackerApplication.putBooleanPref("display_depth", this.depthEnabled);
      this.stoneController.reloadSettings();
      if (this.depthEnabled)
      {
        Toast.makeText(getActivity(), "Refreshing Depth Display...", 1).show();
        AsyncTask task = this.depthTask;
        if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING))
        {
          this.depthTask.cancel(true);
          this.depthTask = null;
        }
        (this.depthTask = new DepthLoadTask()).execute(new Double[] { Double.valueOf(this.currentLocation.getLatitude()), Double.valueOf(this.currentLocation.getLongitude()) });
      }
    }
    else if (view.getId() == R.id.displaybearing)
    {
      // Toggles and saves display_bearing, then reloads stone settings and stones the same way as
      // the red line.
      if (this.bearingDisplay ^= true) {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_de));
      } else {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_do));
      }
      FishTrackerApplication.putBooleanPref("display_bearing", this.bearingDisplay);
      IGeoPoint mapCenter = this.mapView.getMapCenter();
      this.stoneController.reloadSettings();
      if (mapCenter != null) {
        refreshStoneOverlays(mapCenter.getLatitude(), mapCenter.getLongitude());
      }
    }
    else if (view.getId() == R.id.distance)
    {
      if (this.distanceDisplay ^= true) {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_de));
      } else {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_do));
      }
      FishTrackerApplication.putBooleanPref("display_distance", this.distanceDisplay);
      IGeoPoint mapCenter = this.mapView.getMapCenter();
      this.stoneController.reloadSettings();
      if (mapCenter != null) {
        refreshStoneOverlays(mapCenter.getLatitude(), mapCenter.getLongitude());
      }
    }
    else if (view.getId() == R.id.stonenum)
    {
      showGoToSeqDialog();
    }
    else if (view == this.degreeButton)
    {
      // Lists, for every 5° of bearing around the boat, how many nearby stones lie near that
      // bearing.
      View degreeView = LayoutInflater.from(getActivity()).inflate(R.layout.degree_360, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setView(degreeView);
      ListView pfzList = (ListView)degreeView.findViewById(R.id.pfzList);
      TextView title = (TextView)degreeView.findViewById(R.id.title);
      // Candidates are points within 5 of the boat after the 0.00053996 scaling, sorted nearest
      // first.
      ArrayList<NearbyItem> stones = findStonesWithin(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
      ArrayList<NearbyItem> copies = new ArrayList();
      for (NearbyItem stone : stones) {
        copies.add(new NearbyItem(stone.item, stone.latitude, stone.longitude));
      }
      title.setText(UiUtils.toStringBuffer("Total Records: ").append(stones.size()).toString());
      ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // Builds 72 rows, one per 5° from 000 to 355. Each row counts the stones whose bearing from
      // the boat is within 10 of the row's angle by angularDifference. The limit is wider than the
      // step, so a stone can be counted in more than one row.
      for (int degree = 0; degree <= 359; degree += 5)
      {
        int count = 0;
        for (NearbyItem stone : stones) {
          if (GeoFormat.angularDifference(degree, (int)GeoFormat.bearing(this.currentLocation.getLatitude(), this.currentLocation.getLongitude(), stone.latitude, stone.longitude)) <= 10) {
            count++;
          }
        }
        String stonesLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));
        adapter.add(GeoFormat.padDegreesToThree(degree) + "     (" + count + " " + stonesLabel + ")");
        adapter.notifyDataSetChanged();
      }
      pfzList.setAdapter(adapter);
      AlertDialog dialog = builder.create();
      ((Button)degreeView.findViewById(R.id.done)).setOnClickListener(new PtDialogDismissClickListener(this, dialog));
      Button save = (Button)degreeView.findViewById(R.id.save);
      // The save button is hidden, so only done and a row tap close the dialog.
      save.setVisibility(4);
      save.setOnClickListener(new DismissAlertClickListener(this, dialog));
      // Tapping a row passes the full candidate list and the dialog to DistanceFilterListener.
      pfzList.setOnItemClickListener(new DistanceFilterListener(this, stones, dialog));
      dialog.show();
    }
    else if (view == this.degreeCountView)
    {
      showBearingStonesDialog(this.degreeStones, this.selectedBearing);
    }
    else if (view == this.mainCompassTab)
    {
      // The three tabs select a ViewFlipper child (0 compass, 1 map, 2 nearby list) and highlight
      // only the chosen tab.
      this.viewFlipper.setDisplayedChild(0);
      this.mainCompassTab.setBackgroundColor(getResources().getColor(R.color.color_de));
      this.mainMapTab.setBackgroundResource(R.drawable.borderiot);
      this.mainWaypointsTab.setBackgroundResource(R.drawable.borderiot);
    }
    else if (view == this.mainMapTab)
    {
      this.viewFlipper.setDisplayedChild(1);
      this.mainCompassTab.setBackgroundResource(R.drawable.borderiot);
      this.mainMapTab.setBackgroundColor(getResources().getColor(R.color.color_de));
      this.mainWaypointsTab.setBackgroundResource(R.drawable.borderiot);
    }
    else if (view == this.mainWaypointsTab)
    {
      this.viewFlipper.setDisplayedChild(2);
      this.mainCompassTab.setBackgroundResource(R.drawable.borderiot);
      this.mainMapTab.setBackgroundResource(R.drawable.borderiot);
      this.mainWaypointsTab.setBackgroundColor(getResources().getColor(R.color.color_de));
      // Without a location update there is nothing to measure from, so the tab switches but the
      // list is not built.
      GeoPoint point = this.currentLocation;
      if (point == null) {
        return;
      }
      ArrayList<NearbyItem> list = findNearbyStones(point.getLatitude(), this.currentLocation.getLongitude());
      this.nearbyStoneList = list;
      // An empty result leaves the previous adapter in place.
      if ((list != null) && (list.size() > 0))
      {
        (this.nearbyAdapter = new StoneListAdapter(getActivity(), R.layout.basic_view_row, this.nearbyStoneList)).notifyDataSetChanged();
        this.nearbyList.setAdapter(this.nearbyAdapter);
      }
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.activity_traditional_record_tracks_map, container, false);
    // Stones are shown with points each time the view is created, whatever the previous menu
    // choice.
    FishTrackerApplication.enabledFlag = true;
    this.active = FishTrackerApplication.getBooleanPref("display_redline", true);
    this.highlightColor = getResources().getColor(R.color.color_de);
    // The dirsize preference (default 40) also becomes colorMode. A value of 0 or less leaves
    // depthScale unset, and onLocationChanged then draws no heading line.
    int dirSize = FishTrackerApplication.getIntPrefOrDefault("dirsize", 40);
    this.colorMode = dirSize;
    if (dirSize > 0)
    {
      double factor = FishTrackerApplication.speedInMeters(dirSize) * 10.0D;
      this.depthScale = (factor / 1000.0D);
    }
    // CEILING makes distances round up, so 1.231 is shown as 1.24.
    this.distanceFormat.setRoundingMode(RoundingMode.CEILING);
    this.progressBar = ((ProgressBar)this.rootView.findViewById(R.id.progressBar1));
    this.speedText = ((TextView)this.rootView.findViewById(R.id.textViewspeed));
    this.bearingText = ((TextView)this.rootView.findViewById(R.id.textViewBearing));
    this.zoomText = ((TextView)this.rootView.findViewById(R.id.zoomView));
    (this.popupMenuButton = (ImageView)this.rootView.findViewById(R.id.popupMenu1)).setOnClickListener(this);
    (this.touchEnabledText = (TextView)this.rootView.findViewById(R.id.touchEnabled)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_hand));
    this.compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compass, this.bitmapOptions);
    this.touchEnabledText.setOnClickListener(this);
    (this.markFloatButton = (ImageView)this.rootView.findViewById(R.id.markFloat)).setOnClickListener(this);
    this.trackText = ((TextView)this.rootView.findViewById(R.id.textViewTrack));
    this.distanceText = ((TextView)this.rootView.findViewById(R.id.textViewdistance));
    this.timeText = ((TextView)this.rootView.findViewById(R.id.textViewTime));
    UiUtils.setTextById(R.string.label_time, (TextView)this.rootView.findViewById(R.id.textView6));
    UiUtils.setTextById(R.string.label_distance, (TextView)this.rootView.findViewById(R.id.textViewdistanceL));
    ((TextView)this.rootView.findViewById(R.id.textView5)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_speed));
    (this.routePolyline = new Polyline()).getPaint().setStrokeCap(Paint.Cap.ROUND);
    Paint routePaint = (this.nearbyPolyline = new Polyline()).getPaint();
    // -65536 is opaque red. This polyline is the line from the boat that onLocationChanged draws
    // while active is true.
    routePaint.setColor(-65536);
    UiUtils.configurePaint(routePaint, Paint.Cap.ROUND, 5.0F, 10.0F, true);
    (this.stopNavButton = (Button)this.rootView.findViewById(R.id.stopNav)).setOnClickListener(this);
    this.bearingText.setVisibility(4);
    this.markFloatButton.setVisibility(4);
    Calendar.getInstance();
    this.mapView = ((MapView)this.rootView.findViewById(R.id.map));
    // The tile source has no URL and the data connection is turned off, so tiles come only from
    // what is already stored on the device. It serves zoom 0–18 as 256-pixel .jpg tiles.
    String[] tileUrls = { "" };
    XYTileSource activeTileSource = new XYTileSource("Rennobex", 0, 18, 256, ".jpg", tileUrls, "abstract data");
    this.mapView.setTileSource(activeTileSource);
    this.mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
    this.mapView.setBuiltInZoomControls(false);
    this.mapView.setMultiTouchControls(true);
    this.mapView.setUseDataConnection(false);
    // Zoom is limited to 3–19, and pinch zoom replaces the hidden built-in buttons.
    this.mapView.setMaxZoomLevel(Double.valueOf(19.0D));
    this.mapView.setMinZoomLevel(Double.valueOf(3.0D));
    StoneOverlay stones = new StoneOverlay(this.mapView, getActivity(), this);
    this.stoneController = stones;
    stones.showLocation = false;
    stones.showAltMarkers = true;
    this.contourMarkers = new ContourMarkers(this.mapView, getActivity(), this, this);
    this.trackRecorder = new BuoyTrackOverlay(this.mapView, getActivity(), this);
    this.depthMarkers = new DepthMarkers(this.mapView, getActivity());
    this.currentItems = new ArrayList();
    this.currentLocationOverlay = new CurrentLocationOverlay(this.currentItems, null, getActivity());
    // These overlays are added now, but each location update clears the overlay list and adds them
    // back in a fixed order.
    this.mapView.getOverlays().add(this.currentLocationOverlay);
    new Matrix().postRotate(this.heading);
    this.vesselItems = new ArrayList();
    this.vesselOverlay = new VesselOverlay(this.vesselItems, null, getActivity());
    this.mapView.getOverlays().add(this.vesselOverlay);
    this.pickedItems = new ArrayList();
    this.pickOverlay = new PickOverlay(this.pickedItems, null, getActivity());
    this.mapView.getOverlays().add(this.pickOverlay);
    this.mapView.getController().setZoom(FishTrackerApplication.defaultZoom);
    this.mapView.postInvalidate();
    this.handler = new Handler();
    this.mapView.setMapListener(new TrackMapListener(this));
    this.measureTool = new ContourOverlay(getActivity(), this.mapView);
    this.viewFlipper = ((ViewFlipper)this.rootView.findViewById(R.id.viewFlipper));
    (this.compassMapButton = (TextView)this.rootView.findViewById(R.id.compassMap)).setOnClickListener(this);
    this.compassRootView = this.rootView.findViewById(R.id.compassRootView);
    this.depthEnabled = FishTrackerApplication.getBooleanPref("display_depth", true);
    MapOverlayManager manager = this.overlayManager = MapOverlayManager.create(this.mapView, appContext);
    this.mapView.setOverlayManager(manager);
    this.recordedLines = new ArrayList();
    System.currentTimeMillis();
    // The first recording polyline: blue (-16776961), 10 px wide, with round caps and rounded
    // corners. Adding it to recordedLines is what gets it drawn.
    Paint paint = (this.trackLine = new Polyline()).getPaint();
    paint.setStrokeWidth(10.0F);
    paint.setColor(-16776961);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setPathEffect(new CornerPathEffect(10.0F));
    paint.setAntiAlias(true);
    this.recordedLines.add(this.trackLine);
    this.currLocationText = ((TextView)this.rootView.findViewById(R.id.currLocation));
    this.arrivalTimeText = ((TextView)this.rootView.findViewById(R.id.arrivalTime));
    this.floatDistanceText = ((TextView)this.rootView.findViewById(R.id.floatDistance));
    this.lastSeqText = ((TextView)this.rootView.findViewById(R.id.lastSeqNo));
    (this.setCountView = (TextView)this.rootView.findViewById(R.id.setCount)).setOnClickListener(this);
    this.compassView = this.rootView.findViewById(R.id.compassView);
    (this.degreeCountView = (TextView)this.rootView.findViewById(R.id.degreeCount)).setOnClickListener(this);
    this.compassArrow = ((ImageView)this.rootView.findViewById(R.id.compassArrow));
    TextView stoneNum = (TextView)this.rootView.findViewById(R.id.stonenum);
    stoneNum.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stone_num));
    stoneNum.setOnClickListener(this);
    UiUtils.setTextById(R.string.label_flag, (TextView)this.rootView.findViewById(R.id.lblFlag));
    this.destinationView = this.rootView.findViewById(R.id.destinationView);
    this.rootView.findViewById(R.id.rightView);
    (this.fishMarkerButton = (TextView)this.rootView.findViewById(R.id.fishMarker)).setOnClickListener(this);
    (this.recordButton = (ImageView)this.rootView.findViewById(R.id.recordbutton)).setOnClickListener(this);
    TextView portInfo = (TextView)this.rootView.findViewById(R.id.portInfo);
    this.compassOn = FishTrackerApplication.getBooleanPref("compass_status", false);
    this.timeNowText = ((TextView)this.rootView.findViewById(R.id.timeNow));
    this.phonePanel = this.rootView.findViewById(R.id.phoneView);
    this.active = FishTrackerApplication.getBooleanPref("display_redline", true);
    Button redline = (Button)this.rootView.findViewById(R.id.redline);
    redline.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_red_line));
    redline.setOnClickListener(this);
    Button distance = (Button)this.rootView.findViewById(R.id.distance);
    distance.setOnClickListener(this);
    distance.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance));
    Button bearing = (Button)this.rootView.findViewById(R.id.displaybearing);
    bearing.setOnClickListener(this);
    Button depth = (Button)this.rootView.findViewById(R.id.depth);
    depth.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth_info));
    depth.setOnClickListener(this);
    // Each toggle button reads its preference and shows color_de when on and color_do when off;
    // onClick swaps the same two colors.
    if (this.distanceDisplay = FishTrackerApplication.getBooleanPref("display_distance", false)) {
      distance.setBackgroundColor(getActivity().getResources().getColor(R.color.color_de));
    } else {
      distance.setBackgroundColor(getActivity().getResources().getColor(R.color.color_do));
    }
    if (this.bearingDisplay = FishTrackerApplication.getBooleanPref("display_bearing", false)) {
      bearing.setBackgroundColor(getActivity().getResources().getColor(R.color.color_de));
    } else {
      bearing.setBackgroundColor(getActivity().getResources().getColor(R.color.color_do));
    }
    if (this.active) {
      redline.setBackgroundColor(getActivity().getResources().getColor(R.color.color_de));
    } else {
      redline.setBackgroundColor(getActivity().getResources().getColor(R.color.color_do));
    }
    if (this.depthEnabled = FishTrackerApplication.getBooleanPref("display_depth", true)) {
      depth.setBackgroundColor(getActivity().getResources().getColor(R.color.color_de));
    } else {
      depth.setBackgroundColor(getActivity().getResources().getColor(R.color.color_do));
    }
    (this.brightnessButton = (TextView)this.rootView.findViewById(R.id.brightness)).setOnClickListener(this);
    (this.distanceToolButton = (TextView)this.rootView.findViewById(R.id.distanceTool)).setOnClickListener(this);
    UiUtils.setTextById(R.string.label_scale, this.distanceToolButton);
    this.nightOverlay = this.rootView.findViewById(R.id.nightView);
    this.stoneRouteController = new MarkerTrackOverlay(this.mapView, getActivity(), this);
    (this.routesButton = (TextView)this.rootView.findViewById(R.id.routes)).setOnClickListener(this);
    UiUtils.setTextById(R.string.label_routes, this.routesButton);
    (this.navigationMenuButton = (TextView)this.rootView.findViewById(R.id.markLocationMenu)).setOnClickListener(this);
    UiUtils.setTextById(R.string.label_navigation, this.navigationMenuButton);
    (this.depthButton = (TextView)this.rootView.findViewById(R.id.markdepth)).setOnClickListener(this);
    UiUtils.setTextById(R.string.pop_menu_mark_depth, this.depthButton);
    (this.recordToggleView = (TextView)this.rootView.findViewById(R.id.recordbuttononoff)).setOnClickListener(this);
    UiUtils.setTextById(R.string.label_track, this.recordToggleView);
    UiUtils.setTextById(R.string.label_fishing_location, this.portNameText = (TextView)this.rootView.findViewById(R.id.portName));
    this.portDistanceText = ((TextView)this.rootView.findViewById(R.id.portDistance));
    this.portBearingText = ((TextView)this.rootView.findViewById(R.id.portBearing));
    TextView lblPortDistance = (TextView)this.rootView.findViewById(R.id.lblPortDistance);
    if (lblPortDistance != null) {
      UiUtils.setTextById(R.string.label_distance, lblPortDistance);
    }
    (this.zoomInButton = (ImageView)this.rootView.findViewById(R.id.zoomIn)).setOnClickListener(this);
    (this.zoomOutButton = (ImageView)this.rootView.findViewById(R.id.zoomOut)).setOnClickListener(this);
    this.ttgText = ((TextView)this.rootView.findViewById(R.id.ttg));
    Paint newPaint = (this.selectedPolyline = new Polyline()).getPaint();
    newPaint.setStrokeCap(Paint.Cap.ROUND);
    newPaint.setColor(getResources().getColor(R.color.fm_color7));
    newPaint.setStrokeWidth(4.0F);
    newPaint.setPathEffect(new CornerPathEffect(10.0F));
    newPaint.setAntiAlias(true);
    // A stored user location switches on nightMode.
    if ((this.locationHelper = FishTrackerApplication.getUserLocation()) != null) {
      this.nightMode = true;
    }
    PowerManager pm = (PowerManager)getActivity().getSystemService("power");
    // Window flag 128 is FLAG_KEEP_SCREEN_ON, so the screen stays lit while this window is shown.
    getActivity().getWindow().addFlags(128);
    // Dialogs build their EditText from appContext, so it is set here before any click can open
    // one.
    appContext = getActivity().getApplicationContext();
    (this.bitmapOptions = new BitmapFactory.Options()).inPurgeable = true;
    getActivity();
    this.trackMarkers = new CenterMarkerOverlay();
    Bitmap markerIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, this.bitmapOptions);
    this.trackMarkers.setIcon(markerIcon);
    (this.degreeButton = (ImageView)this.rootView.findViewById(R.id.degree)).setOnClickListener(this);
    int size = CompassOverlay.maxDistance;
    this.compassOverlay = new CompassOverlay(this, this.mapView, appContext);
    // circlePolygon is filled blue at alpha 50 of 255, with a 1 px outline.
    Paint widthPaint = (this.circlePolygon = new Polygon(this.mapView)).getOutlinePaint();
    this.circlePolygon.setFillColor(Color.argb(50, 0, 0, 255));
    widthPaint.setStrokeWidth(1.0F);
    widthPaint.setPathEffect(new CornerPathEffect(0.0F));
    widthPaint.setAntiAlias(true);
    UiUtils.setTextById(R.string.label_compass, this.mainCompassTab = (TextView)this.rootView.findViewById(R.id.mainCompass));
    this.mainCompassTab.setOnClickListener(this);
    UiUtils.setTextById(R.string.label_map, this.mainMapTab = (TextView)this.rootView.findViewById(R.id.mainMap));
    this.mainMapTab.setOnClickListener(this);
    UiUtils.setTextById(R.string.label_near, this.mainWaypointsTab = (TextView)this.rootView.findViewById(R.id.mainWaypoints));
    this.mainWaypointsTab.setOnClickListener(this);
    this.nearbyList = ((ListView)this.rootView.findViewById(R.id.nearByStoneLists));
    ImageView scrollView = (ImageView)this.rootView.findViewById(R.id.scrollEnabled);
    this.scrollEnabledView = scrollView;
    if (scrollView != null) {
      scrollView.setOnClickListener(this);
    }
    return this.rootView;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  /**
   * Unlike track polylines, which reuse their info window, a marker gets a new TrackInfoWindow on
   * every tap. The map then pans to the marker.
   */
  @Override
  public boolean onMarkerClick(Marker marker, MapView view)
  {
    WayTrack relatedObject = (WayTrack)marker.getRelatedObject();
    marker.setInfoWindow(new TrackInfoWindow(R.layout.track_set_info_window, this.mapView, relatedObject));
    marker.showInfoWindow();
    this.mapView.getController().animateTo(marker.getPosition());
    return true;
  }
  
  /**
   * Putting the load centers back to -1 and clearing initialized makes the first update after
   * resume reload stones, tracks, the route and borders.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    this.stonesLatitude = -1.0D;
    this.stonesLongitude = -1.0D;
    this.fetchLatitude = -1.0D;
    this.fetchLongitude = -1.0D;
    this.initialized = false;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Restores the recording state saved by addFloatPoint and shows the record button if a set is
    // still being recorded.
    if (this.navRecording = FishTrackerApplication.getBooleanPref("nav_record", false)) {
      this.recordButton.setVisibility(0);
    }
    this.resumed = true;
    int option = this.menuOption = FishTrackerApplication.preferences.getInt("menu_options", 4);
    this.markFloatButton.setImageResource(BuoyTrackPoint.iconForType(option));
    this.markFloatButton.setVisibility(0);
    this.floatDistanceText.setVisibility(0);
    this.recentFloatPoints.clear();
    // The cut-off is ten hours back: 10 × 3,600,000 = 36,000,000 ms before now.
    long minTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(10L);
    // minTime is a computed long, so the query text holds only a number.
    Cursor crs = FishTrackerApplication.database.database.rawQuery("SELECT * FROM FloatPoint WHERE  createdAt  > " + minTime, null);
    ArrayList<BuoyTrackPoint> allItems = new ArrayList();
    if (crs != null)
    {
      while (crs.moveToNext()) {
        allItems.add(BuoyTrackPoint.fromCursor(crs));
      }
      crs.close();
    }
    // Keeps only points of the currently selected type.
    for (BuoyTrackPoint point : allItems) {
      if (point.type == this.menuOption) {
        this.recentFloatPoints.add(point);
      }
    }
    // A live target or a pending track id means navigation was running, so its controls are shown
    // again.
    if ((this.homeLat != 1000.0D) || (this.recordStartTime > 0L))
    {
      this.navActive = true;
      this.stopNavButton.setVisibility(0);
      this.destinationView.setVisibility(0);
    }
    if (this.recentFloatPoints.size() > 0)
    {
      this.setCountView.setVisibility(0);
      String count = "" + this.recentFloatPoints.size();
      this.setCountView.setText(count);
    }
  }
  
  /**
   * Cancels each listed task that is RUNNING, leaving any that are still PENDING, and removes the
   * refresh runnable from handler.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    AsyncTask task = this.routeLoadTask;
    if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
      this.routeLoadTask.cancel(true);
    }
    task = this.stonesTask;
    if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
      this.stonesTask.cancel(true);
    }
    task = this.trackLoadTask;
    if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
      this.trackLoadTask.cancel(true);
    }
    task = this.borderLoadTask;
    if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
      this.borderLoadTask.cancel(true);
    }
    task = this.depthTask;
    if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
      this.depthTask.cancel(true);
    }
    task = this.locationTask;
    if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
      this.locationTask.cancel(true);
    }
    this.handler.removeCallbacks(this.refreshRunnable);
  }
  
  @Override
  public void onWatchBuoyPoint(BuoyTrackPoint point)
  {
    navigateToPoint(point.lat, point.lng, point.seq);
  }
  
  /**
   * The marker carries a zero-based index, so its sequence number is index + 1. A marker holding 0
   * becomes point 1.
   */
  @Override
  public void onMarkerSelected(Marker marker)
  {
    if (marker != null)
    {
      long seq = ((Integer)marker.getRelatedObject()).intValue() + 1;
      navigateToPoint(marker.getPosition().getLatitude(), marker.getPosition().getLongitude(), seq);
      // These preference writes repeat what navigateToPoint has already stored.
      FishTrackerApplication.putLongPref("nav_seq", seq);
      FishTrackerApplication.putFloatPref("nav_lat", marker.getPosition().getLatitude());
      FishTrackerApplication.putFloatPref("nav_lng", marker.getPosition().getLongitude());
    }
  }
  
  /**
   * Lists the given stones by distance with counts per bearing and lets a row become the target.
   * selectedBearing is recorded first.
   */
  public final void showBearingStonesDialog(final ArrayList<NearbyItem> items, int bearing)
  {
    this.selectedBearing = bearing;
    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.trad_nearby_track_popup, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(dialogView);
    ViewFlipper flipper = (ViewFlipper)dialogView.findViewById(R.id.viewFlipper);
    TextView bearingLabel = (TextView)UiUtils.setTextAndFind(R.string.label_distance, (TextView)dialogView.findViewById(R.id.distanceLbl), dialogView, R.id.lblBearing);
    bearingLabel.setText(GeoFormat.padDegreesToThree(bearing));
    bearingLabel.setTextSize(25.0F);
    ListView pfzList = (ListView)dialogView.findViewById(R.id.pfzList);
    TextView title = (TextView)dialogView.findViewById(R.id.title);
    Spinner bearingList = (Spinner)dialogView.findViewById(R.id.bearingList);
    // The bearing spinner is filled but hidden; only the list is used.
    bearingList.setVisibility(4);
    ArrayAdapter bearingAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
    bearingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    bearingAdapter.add("---SELECT---");
    // Rows run from 000 to 360 in 5° steps, which is 73 counts after the SELECT header, counted
    // the same way as in the degree dialog.
    for (int degree = 0; degree <= 360; degree += 5)
    {
      int count = 0;
      for (NearbyItem stone : items) {
        if (GeoFormat.angularDifference(degree, (int)GeoFormat.bearing(this.currentLocation.getLatitude(), this.currentLocation.getLongitude(), stone.latitude, stone.longitude)) <= 10) {
          count++;
        }
      }
      String stonesLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));
      bearingAdapter.add(GeoFormat.padDegreesToThree(degree) + "     (" + count + " " + stonesLabel + ")");
      bearingAdapter.notifyDataSetChanged();
    }
    bearingList.setAdapter(bearingAdapter);
    // The list shows copies measured from the boat's position when the dialog opens; the adapter
    // keeps that position.
    ArrayList<NearbyItem> copies = new ArrayList();
    for (NearbyItem stone : items) {
      copies.add(new NearbyItem(stone.item, stone.latitude, stone.longitude));
    }
    title.setText(UiUtils.toStringBuffer("Total Records: ").append(items.size()).toString());
    final StoneDistanceAdapter adapter = new StoneDistanceAdapter(getActivity(), R.layout.basic_view_row, copies, this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
    adapter.selectedIndex = this.nearbyPosition;
    adapter.notifyDataSetChanged();
    pfzList.setAdapter(adapter);
    // The saved index is restored only if it still falls inside this list.
    if (this.nearbyPosition < items.size())
    {
      pfzList.smoothScrollToPosition(this.nearbyPosition);
      pfzList.setSelection(this.nearbyPosition);
      pfzList.smoothScrollToPosition(0, this.nearbyPosition);
    }
    Spinner trackType = (Spinner)dialogView.findViewById(R.id.tracktype);
    trackType.setAdapter(new TrackTypeAdapter(getActivity(), R.layout.track_type_row, WayTrack.trackTypeKeys));
    trackType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
      
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    ((EditText)dialogView.findViewById(R.id.notes)).setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
    final AlertDialog dialog = builder.create();
    ((Button)dialogView.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });
    Button save = (Button)dialogView.findViewById(R.id.save);
    save.setVisibility(4);
    save.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });
    pfzList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The list and index are kept so degreeCountView, showing the 1-based index, can reopen
        // this dialog. A stone becomes a target with sequence 0 and a buoy point with its own
        // number; any other item only closes the dialog.
        NearbyItem selected = (NearbyItem)adapter.getItem(position);
        TrackMapFragment2.this.degreeStones = items;
        TrackMapFragment2.this.nearbyPosition = position;
        TrackMapFragment2.this.degreeCountView.setText(UiUtils.toStringBuffer("").append(TrackMapFragment2.this.nearbyPosition + 1).toString());
        TrackMapFragment2.this.degreeCountView.setVisibility(0);
        Object target = selected.item;
        if ((target instanceof StonePoint)) {
          TrackMapFragment2.this.navigateToPoint(selected.latitude, selected.longitude, 0L);
        } else if ((target instanceof BuoyTrackPoint)) {
          TrackMapFragment2.this.navigateToPoint(selected.latitude, selected.longitude, ((BuoyTrackPoint)target).seq);
        }
        dialog.dismiss();
      }
    });
    dialog.show();
  }
  
  @Override
  public void onMarkBuoyPoint(BuoyTrackPoint point)
  {
    Intent intent = new Intent(getActivity(), AddMarkerActivity.class);
    intent.putExtra("point", point);
    startActivity(intent);
  }
  
  /**
   * Collects buoy points, stones and stored GeoPoints near a point into one list sorted by
   * distance.
   */
  public final ArrayList<NearbyItem> findNearbyStones(final double poiLat, final double poiLng)
  {
    ArrayList<NearbyItem> nearbyPoints = new ArrayList();
    FishDatabase database = FishTrackerApplication.database;
    // A 0.05° box narrows the database queries before the exact distance check below.
    double minLat = poiLat - 0.05D;
    double maxLat = poiLat + 0.05D;
    double minLng = poiLng - 0.05D;
    double maxLng = poiLng + 0.05D;
    ArrayList<StonePoint> stones = database.getStonePointsInBounds(minLat, maxLat, minLng, maxLng);
    for (BuoyTrackPoint bp : FishTrackerApplication.database.getBuoyPointsInBounds(minLat, maxLat, minLng, maxLng))
    {
      // Skips buoy points of type 29 and those beyond 20 after the haversine meters are multiplied
      // by 0.00053996. 37,040 m gives 20.0, the largest distance kept.
      if ((bp.type == 29) || (GeoFormat.haversineDistance(poiLat, poiLng, bp.lat, bp.lng) * 0.00053996D > 20.0D)) {
        continue;
      }
      nearbyPoints.add(new NearbyItem(bp, bp.lat, bp.lng));
    }
    for (StonePoint point : stones)
    {
      // A stone at exactly the same coordinates as a listed buoy point is left out, so the place
      // appears once. The comparison is exact double equality.
      boolean sameLocationPresent = false;
      for (NearbyItem nearby : nearbyPoints) {
        if ((nearby.latitude == point.latitude) && (nearby.longitude == point.longitude))
        {
          sameLocationPresent = true;
          break;
        }
      }
      if ((!sameLocationPresent) && (GeoFormat.haversineDistance(poiLat, poiLng, point.latitude, point.longitude) * 0.00053996D <= 20.0D)) {
        nearbyPoints.add(new NearbyItem(point, point.latitude, point.longitude));
      }
    }
    // Every entry in FishTrackerApplication.geoPoints is added without any distance check.
    if (FishTrackerApplication.geoPoints.size() > 0) {
      for (GeoPoint gp : FishTrackerApplication.geoPoints) {
        nearbyPoints.add(new NearbyItem(gp, gp.getLatitude(), gp.getLongitude()));
      }
    }
    // Sorts nearest first by haversine distance from the query point, recomputing the distances on
    // every comparison.
    Collections.sort(nearbyPoints, new Comparator()
    {
      @Override
      public int compare(Object t1, Object t2)
      {
        NearbyItem n1 = (NearbyItem)t1;
        NearbyItem n2 = (NearbyItem)t2;
        return Double.compare(GeoFormat.haversineDistance(n1.latitude, n1.longitude, poiLat, poiLng), GeoFormat.haversineDistance(n2.latitude, n2.longitude, poiLat, poiLng));
      }
    });
    return nearbyPoints;
  }
  
  /**
   * Same as findNearbyStones but with a 0.1° box, a limit of 5 after scaling (about 9,260 m), and
   * no stored GeoPoints.
   */
  public final ArrayList<NearbyItem> findStonesWithin(final double poiLat, final double poiLng)
  {
    ArrayList<NearbyItem> nearbyPoints = new ArrayList();
    FishDatabase database = FishTrackerApplication.database;
    double minLat = poiLat - 0.1D;
    double maxLat = poiLat + 0.1D;
    double minLng = poiLng - 0.1D;
    double maxLng = poiLng + 0.1D;
    ArrayList<StonePoint> stones = database.getStonePointsInBounds(minLat, maxLat, minLng, maxLng);
    for (BuoyTrackPoint bp : FishTrackerApplication.database.getBuoyPointsInBounds(minLat, maxLat, minLng, maxLng))
    {
      if ((bp.type == 29) || (GeoFormat.haversineDistance(poiLat, poiLng, bp.lat, bp.lng) * 0.00053996D > 5.0D)) {
        continue;
      }
      nearbyPoints.add(new NearbyItem(bp, bp.lat, bp.lng));
    }
    for (StonePoint point : stones)
    {
      boolean sameLocationPresent = false;
      for (NearbyItem nearby : nearbyPoints) {
        if ((nearby.latitude == point.latitude) && (nearby.longitude == point.longitude))
        {
          sameLocationPresent = true;
          break;
        }
      }
      if ((!sameLocationPresent) && (GeoFormat.haversineDistance(poiLat, poiLng, point.latitude, point.longitude) * 0.00053996D <= 5.0D)) {
        nearbyPoints.add(new NearbyItem(point, point.latitude, point.longitude));
      }
    }
    Collections.sort(nearbyPoints, new Comparator()
    {
      @Override
      public int compare(Object t1, Object t2)
      {
        NearbyItem n1 = (NearbyItem)t1;
        NearbyItem n2 = (NearbyItem)t2;
        return Double.compare(GeoFormat.haversineDistance(n1.latitude, n1.longitude, poiLat, poiLng), GeoFormat.haversineDistance(n2.latitude, n2.longitude, poiLat, poiLng));
      }
    });
    return nearbyPoints;
  }
  
  /**
   * Drops a float point of the given type and remembers the type for later presses.
   */
  public final void addFloatPoint(int type)
  {
    this.menuOption = type;
    BuoyTrackPoint point = new BuoyTrackPoint();
    // The point is placed at the last position held in myLatitude/myLongitude.
    point.lat = this.myLatitude;
    point.lng = this.myLongitude;
    point.type = type;
    point.owner = FishTrackerApplication.getConsumerId();
    // The first point of a set starts recording. It gets the start label and trackId -1, the
    // marker setCountView lists, and nav_record is saved so onResume restores the recording state.
    if (!this.navRecording)
    {
      this.navRecording = true;
      this.navRecordStart = System.currentTimeMillis();
      this.recordButton.setVisibility(0);
      point.notes = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_start));
      point.trackId = -1L;
      FishTrackerApplication.putBooleanPref("nav_record", true);
    }
    point.createdAt = System.currentTimeMillis();
    // Seeded once from the newest saved point, then pre-incremented. If the newest saved seq is
    // 41, this point gets 42; with nothing saved, the first point gets 1.
    if (this.seqCounter == 0L)
    {
      BuoyTrackPoint last = FishTrackerApplication.database.getLatestBuoyPoint();
      if (last != null) {
        this.seqCounter = last.seq;
      }
    }
    point.seq = (this.seqCounter += 1L);
    String seqText = UiUtils.toStringBuffer("No\n").append(GeoFormat.padLongToThree(this.seqCounter)).toString();
    this.lastSeqText.setText(seqText);
    this.lastSeqText.setBackgroundColor(getResources().getColor(R.color.lightgreen));
    // The saved row id is kept on the point. The point becomes trackRecorder's selected one, so
    // floatDistanceText shows the distance to it on the next update.
    point.rowId = FishTrackerApplication.database.saveBuoyPoint(point);
    this.trackRecorder.selectedPoint = point;
    refreshLocationData(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
    this.recentFloatPoints.add(point);
    String count = "" + this.recentFloatPoints.size();
    this.setCountView.setText(count);
    // If the nearby tab is showing, its list is rebuilt so the new point appears.
    if (this.viewFlipper.getDisplayedChild() == 2)
    {
      ArrayList<NearbyItem> list = findNearbyStones(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
      this.nearbyStoneList = list;
      if ((list != null) && (list.size() > 0))
      {
        (this.nearbyAdapter = new StoneListAdapter(getActivity(), R.layout.basic_view_row, this.nearbyStoneList)).notifyDataSetChanged();
        this.nearbyList.setAdapter(this.nearbyAdapter);
      }
    }
  }
  
  /**
   * Refreshes the target readouts: bearing, compass arrow, distance, arrival clock time and time
   * to go.
   */
  public final void updateArrivalDisplay()
  {
    // Bearing and distance run from the last stored position in myLatitude/myLongitude to
    // homeLat/homeLng.
    double navigationBearing = GeoFormat.bearing(this.myLatitude, this.myLongitude, this.homeLat, this.homeLng);
    this.trackText.setText(UiUtils.toStringBuffer("").append(GeoFormat.padDegreesToThree(Math.round(navigationBearing))).toString());
    rotateCompassArrow(navigationBearing);
    double headingValue = this.heading;
    Math.abs(navigationBearing - headingValue);
    double arrivalDistance = GeoFormat.haversineDistance(this.myLatitude, this.myLongitude, this.homeLat, this.homeLng);
    setDistanceText(arrivalDistance);
    // ETA in minutes is distance (in the user's units) divided by speed, times 60. Example: 10
    // units at 5 per hour gives 120 minutes. With no speed there is no ETA to show.
    if (this.speed <= 0)
    {
      this.timeText.setText("--");
      this.ttgText.setText("--");
      return;
    }
    // convertSpeedToUnits turns the meter distance into the unit that speed is given in, so
    // dividing by speed gives hours.
    int etaMinutes = (int)(FishTrackerApplication.convertSpeedToUnits(arrivalDistance) / this.speed * 60.0D);
    Calendar today = Calendar.getInstance();
    today.setTimeInMillis(System.currentTimeMillis());
    // Field 12 is Calendar.MINUTE, so the estimate is added in minutes to the present time and
    // shown as hh:mm.
    today.add(12, etaMinutes);
    String arrivalText = this.hhmmFormat.format(today.getTime());
    this.timeText.setText(arrivalText);
    long timeRemaining = today.getTimeInMillis() - System.currentTimeMillis();
    // Hours are taken modulo 24, so 25 hours remaining shows as 1H.
    int hours = (int)(timeRemaining / 3600000L % 24L);
    int minutes = (int)(timeRemaining / 60000L % 60L);
    this.ttgText.setText(hours + "H " + minutes + "M");
  }
  
  /**
   * Runs one contour load at a time, at the map center rather than at the boat.
   */
  public final void fetchContourMarkers()
  {
    AsyncTask task = this.contourTask;
    if ((task == null) || (task.getStatus() == AsyncTask.Status.FINISHED)) {
      (this.contourTask = new ContourLoadTask()).execute(new Double[] { Double.valueOf(this.mapView.getMapCenter().getLatitude()), Double.valueOf(this.mapView.getMapCenter().getLongitude()) });
    }
  }
  
  /**
   * Handles a location update: refreshes the speed and heading readouts, rebuilds the overlay list
   * in drawing order, starts loads once the map has moved far enough from where they last ran, and
   * updates the navigation, vessel, nearby and float readouts.
   */
  public void onLocationChanged(double latitude, double longitude, double speed, float bearing)
  {
    // The progress bar stays visible until the first update, which reveals the bearing readout,
    // the compass and, once resumed, the float button.
    if (this.progressBar.getVisibility() == 0)
    {
      this.progressBar.setVisibility(4);
      this.bearingText.setVisibility(0);
      if (this.resumed) {
        this.markFloatButton.setVisibility(0);
      }
      this.compassRootView.setVisibility(0);
    }
    if (FishTrackerApplication.activeFlag) {
      this.recordToggleView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_1, 0, 0);
    } else {
      this.recordToggleView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_2, 0, 0);
    }
    this.speed = speed;
    // NaN speed is treated as 0, so formatting and the arrival checks see a number.
    if (Double.isNaN(speed)) {
      this.speed = 0.0D;
    }
    String speedLabel = UiUtils.toStringBuffer("").append(this.speedFormat.format(this.speed)).append(" ").append(FishTrackerApplication.getSpeedUnitLabel()).toString();
    SpannableString formattedSpeed = new SpannableString(speedLabel);
    int unitEnd = speedLabel.length();
    SuperscriptSpan span = new SuperscriptSpan();
    // The last two characters, the end of the unit label, are raised and shrunk to 60%, as in
    // setDistanceText.
    int unitStart = unitEnd - 2;
    formattedSpeed.setSpan(span, unitStart, unitEnd, 0);
    formattedSpeed.setSpan(new RelativeSizeSpan(0.6F), unitStart, unitEnd, 0);
    this.speedText.setText(formattedSpeed);
    this.heading = Math.round(bearing);
    this.arrowOn ^= true;
    // With skipUpdate set, the map is left with no overlays at all; only the stored position and
    // the readouts after this block are updated.
    if (this.skipUpdate)
    {
      this.mapView.getOverlays().clear();
    }
    else
    {
      // From here the overlay list is rebuilt on every update. osmdroid draws overlays in list
      // order, so later additions sit on top.
      GeoPoint current = UiUtils.clearOverlaysAndCreatePoint(this.mapView, latitude, longitude);
      this.currentLocation = current;
      GeoPoint marked = this.markedPoint;
      // markedPoint is created once and then updated in place, so every holder of that reference
      // sees the new position.
      if (marked == null)
      {
        this.markedPoint = new GeoPoint(current);
      }
      else
      {
        marked.setLatitude(current.getLatitude());
        this.markedPoint.setLongitude(current.getLongitude());
      }
      if (this.depthEnabled) {
        this.contourMarkers.rebuild();
      }
      // followMap true means the user has taken over the map, so it is not re-centered.
      if (!this.followMap) {
        this.mapView.getController().setCenter(this.currentLocation);
      }
      ImageView scrollView = this.scrollEnabledView;
      if (scrollView != null) {
        if (this.followMap) {
          scrollView.setImageResource(R.drawable.baseline_near_me_black_48dp);
        } else {
          scrollView.setImageResource(R.drawable.baseline_navigation_black_48dp);
        }
      }
      if (this.navRecording) {
        if (this.arrowAnimFlag ^= true) {
          this.recordButton.setImageResource(R.drawable.anim_1);
        } else {
          this.recordButton.setImageResource(R.drawable.anim_2);
        }
      }
      IGeoPoint center = this.mapView.getMapCenter();
      // Stones reload when the map center is more than 100 m from where they last loaded, or never
      // loaded. The nearby points task starts alongside if it is idle.
      if ((GeoFormat.haversineDistance(center.getLatitude(), center.getLongitude(), this.stonesLatitude, this.stonesLongitude) > 100.0D) || (this.stonesLatitude == -1.0D))
      {
        refreshStoneOverlays(latitude, longitude);
        AsyncTask task = this.nearbyTask;
        if ((task == null) || (task.getStatus() == AsyncTask.Status.FINISHED)) {
          (this.nearbyTask = new MapOverlayFragment.NearbyPointsTask(this.currentLocation.getLatitude(), this.currentLocation.getLongitude())).execute(new Void[0]);
        }
      }
      GeoFormat.haversineDistance(center.getLatitude(), center.getLongitude(), this.depthLatitude, this.depthLongitude);
      // With depth on, depth reloads when the center is more than 2 from the last depth center
      // after scaling (about 3704 m), or no center exists. A running load is cancelled first.
      if (((GeoFormat.haversineDistance(this.depthLatitude, this.depthLongitude, center.getLatitude(), center.getLongitude()) * 0.00053996D > 2.0D) || (this.depthLatitude == -1.0D)) && (this.depthEnabled))
      {
        AsyncTask task = this.depthTask;
        if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING))
        {
          this.depthTask.cancel(true);
          this.depthTask = null;
        }
        (this.depthTask = new DepthLoadTask()).execute(new Double[] { Double.valueOf(this.mapView.getMapCenter().getLatitude()), Double.valueOf(this.mapView.getMapCenter().getLongitude()) });
        fetchContourMarkers();
      }
      // Runs once per resume: loads the latest route near the boat, places the compass markers and
      // loads the borders.
      if (!this.initialized)
      {
        this.initialized = true;
        AsyncTask routeTask = this.routeLoadTask;
        if ((routeTask == null) || (routeTask.getStatus() == AsyncTask.Status.FINISHED)) {
          (this.routeLoadTask = new RouteLoadTask()).execute(new Double[] { Double.valueOf(this.markedPoint.getLatitude()), Double.valueOf(this.markedPoint.getLongitude()) });
        }
        this.compassOverlay.refreshMarkers(latitude, longitude, false);
        AsyncTask borderTask = this.borderLoadTask;
        if ((borderTask == null) || (borderTask.getStatus() == AsyncTask.Status.FINISHED)) {
          (this.borderLoadTask = new BorderLoadTask()).execute(new Double[0]);
        }
      }
      // Tracks reload when the map center is more than 3000 m from the last track load.
      if ((GeoFormat.haversineDistance(center.getLatitude(), center.getLongitude(), this.fetchLatitude, this.fetchLongitude) > 3000.0D) || (this.fetchLatitude == -1.0D)) {
        refreshTracks(center.getLatitude(), center.getLongitude());
      }
      // While recording, every update appends the position to the current polyline.
      if (FishTrackerApplication.activeFlag) {
        this.trackLine.addPoint(this.currentLocation);
      }
      this.mapView.getOverlays().addAll(this.borderPolygons);
      this.mapView.getOverlays().addAll(this.routeLines);
      this.mapView.getOverlays().addAll(this.recordedLines);
      this.mapView.getOverlays().addAll(this.trackLines);
      if (this.highlightPolygon != null) {
        this.mapView.getOverlays().add(this.highlightPolygon);
      }
      // With a target set, the bearing, distance and arrival readouts are refreshed. The first
      // point of routePolyline is replaced with the boat, so the line starts where the boat is.
      if (this.homeLat != 1000.0D)
      {
        updateArrivalDisplay();
        Polyline route = this.routePolyline;
        if (route != null)
        {
          ArrayList<GeoPoint> routePoints = route.getPoints();
          if ((routePoints != null) && (routePoints.size() > 0))
          {
            routePoints.remove(0);
            routePoints.add(0, this.currentLocation);
            this.routePolyline.setPoints(routePoints);
          }
          this.mapView.getOverlays().add(this.routePolyline);
          double distanceFromLast = GeoFormat.haversineDistance(latitude, longitude, this.lastLat, this.lastLng);
          // The first update after a target is chosen consumes navActive. After that, track
          // markers reload only when the update is 300 m or more from lastLat/lastLng.
          if (this.navActive)
          {
            loadTrackMarkers(latitude, longitude);
            updateStopButton();
            this.navActive = false;
          }
          else if (distanceFromLast >= 300.0D)
          {
            loadTrackMarkers(latitude, longitude);
          }
        }
      }
      else
      {
        // With no target, a positive recordStartTime is a track id. If that track exists, its
        // start becomes the target with sequence 1, and recordStartTime is cleared so this runs
        // once.
        long trackId = this.recordStartTime;
        if (trackId > 0L)
        {
          WayTrack track = FishTrackerApplication.database.getTrackById(trackId);
          if ((track != null) && (this.markedPoint != null))
          {
            double startLat = this.homeLat = track.startLatitude;
            this.homeLng = track.startLongitude;
            this.recordStartTime = 0L;
            this.lastTime = 1L;
            FishTrackerApplication.putFloatPref("nav_lat", startLat);
            FishTrackerApplication.putFloatPref("nav_lng", this.homeLng);
            FishTrackerApplication.putIntPref("nav_seq", 1);
            this.setCountView.setVisibility(0);
            String count = "" + this.recentFloatPoints.size();
            this.setCountView.setText(count);
          }
          updateArrivalDisplay();
          Polyline route = this.routePolyline;
          if (route != null)
          {
            ArrayList<GeoPoint> routePoints = route.getPoints();
            if ((routePoints != null) && (routePoints.size() > 0))
            {
              routePoints.remove(0);
              routePoints.add(0, this.currentLocation);
              this.routePolyline.setPoints(routePoints);
            }
            this.mapView.getOverlays().add(this.routePolyline);
            double distanceFromLast = GeoFormat.haversineDistance(latitude, longitude, this.lastLat, this.lastLng);
            if (this.navActive)
            {
              loadTrackMarkers(latitude, longitude);
              updateStopButton();
              this.navActive = false;
            }
            else if (distanceFromLast >= 300.0D)
            {
              loadTrackMarkers(latitude, longitude);
            }
          }
        }
      }
      this.mapView.getOverlays().addAll(this.borderLines);
      Polyline redLine = this.nearbyPolyline;
      // The red line stays anchored at the boat because its first point is swapped for the current
      // position.
      if ((redLine != null) && (this.active))
      {
        ArrayList<GeoPoint> routePoints = redLine.getPoints();
        if ((routePoints != null) && (routePoints.size() > 0))
        {
          routePoints.remove(0);
          routePoints.add(0, this.currentLocation);
          this.nearbyPolyline.setPoints(routePoints);
        }
        this.mapView.getOverlays().add(this.nearbyPolyline);
      }
      if (this.vesselMarked) {
        // Within 2000 m, the vessel spot is drawn along with the bearing from it to the boat. At
        // 2000 m or more, vesselMarked is switched off.
        if ((this.vesselDistance = GeoFormat.haversineDistance(this.vesselLatitude, this.vesselLongitude, this.currentLocation.getLatitude(), this.currentLocation.getLongitude())) < 2000.0D)
        {
          this.vesselItems.clear();
          this.vesselBearing = GeoFormat.bearing(this.vesselLatitude, this.vesselLongitude, this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
          OverlayItem item = new OverlayItem("Current FileDownloadID", "Current FileDownloadID", "Current FileDownloadID", this.vesselPoint);
          this.vesselItems.add(item);
          this.mapView.getOverlays().add(this.vesselOverlay);
        }
        else
        {
          this.vesselMarked ^= true;
        }
      }
      // A pick made in touch mode stays on the map for 20 seconds after the tap.
      if ((this.touchMode) && (this.touchedPoint != null) && (Calendar.getInstance().getTimeInMillis() - this.touchTime.getTimeInMillis() <= 20000L)) {
        this.mapView.getOverlays().add(this.pickOverlay);
      }
      this.mapView.getOverlays().add(this.trackMarkers);
      this.stoneController.refreshOverlays();
      if (this.depthEnabled) {
        this.depthMarkers.addOverlays();
      }
      CompassOverlay compass = this.compassOverlay;
      if (compass != null) {
        compass.addOverlays(this.mapView);
      }
      this.trackRecorder.addOverlays();
      if (this.navLine != null) {
        this.mapView.getOverlays().add(this.navLine);
      }
      this.measureTool.refresh();
      // The heading line runs from the boat to the point depthScale away along the current
      // bearing. If destination throws, the line is emptied but still added.
      if ((this.selectedPolyline != null) && (this.colorMode > 0))
      {
        ArrayList<GeoPoint> points = new ArrayList();
        points.add(this.currentLocation);
        try
        {
          points.add(TrackOverlays.instance.destination(this.currentLocation.getLatitude(), this.currentLocation.getLongitude(), this.depthScale, bearing));
          this.selectedPolyline.setPoints(points);
        }
        catch (Exception e)
        {
          this.selectedPolyline.setPoints(new ArrayList());
        }
        this.mapView.getOverlays().add(this.selectedPolyline);
      }
      // The boat marker is added late so it is drawn above the tracks and markers.
      this.currentItems.clear();
      OverlayItem item = new OverlayItem("Current FileDownloadID", "Current FileDownloadID", "Current FileDownloadID", this.currentLocation);
      this.currentItems.add(item);
      this.mapView.getOverlays().add(this.currentLocationOverlay);
      this.stoneRouteController.showOverlays();
      for (RouteOverlay overlay : this.trackMovers) {
        overlay.addOverlays();
      }
      RouteOverlay mover = this.trackMover;
      if (mover != null) {
        mover.addOverlays();
      }
      StringBuffer buffer = new StringBuffer();
      UiUtils.appendCoordinatePair(latitude, true, buffer, "\n", longitude, false);
      this.currLocationText.setText(buffer);
      WayTrack nearest = this.nearestTrack;
      if (nearest != null)
      {
        // Compares the distance to nearestTrack's start with the previous update's. Closer counts
        // -1 and anything else +1, so 500 m followed by 480 m lowers trendCount by one.
        double startDistance = GeoFormat.haversineDistance(latitude, longitude, nearest.startLatitude, nearest.startLongitude);
        double previous = this.previousDistance;
        if (previous == 0.0D)
        {
          this.previousDistance = startDistance;
        }
        else
        {
          if (previous > startDistance) {
            this.trendCount -= 1;
          } else {
            this.trendCount += 1;
          }
          this.previousDistance = startDistance;
        }
        int trend = this.trendCount;
        // After a net ten updates of approach, the arrival time to the track's start is shown;
        // after a net ten of moving away, the time to its end. The counter is not reset, so the
        // estimate refreshes on every later update past the threshold.
        if (trend <= -10)
        {
          WayTrack track = this.nearestTrack;
          int minutes = (int)(FishTrackerApplication.convertSpeedToUnits(GeoFormat.haversineDistance(latitude, longitude, track.startLatitude, track.startLongitude)) / this.speed * 60.0D);
          this.arrivalCalendar.setTimeInMillis(System.currentTimeMillis());
          this.arrivalCalendar.add(12, minutes);
          String arrivalText = this.arrivalFormat.format(this.arrivalCalendar.getTime());
          this.arrivalTimeText.setText(arrivalText);
        }
        else if (trend >= 10)
        {
          WayTrack track = this.nearestTrack;
          int minutes = (int)(FishTrackerApplication.convertSpeedToUnits(GeoFormat.haversineDistance(latitude, longitude, track.endLatitude, track.endLongitude)) / this.speed * 60.0D);
          this.arrivalCalendar.setTimeInMillis(System.currentTimeMillis());
          this.arrivalCalendar.add(12, minutes);
          String arrivalText = this.arrivalFormat.format(this.arrivalCalendar.getTime());
          this.arrivalTimeText.setText(arrivalText);
        }
      }
      StonePoint stone = this.selectedStone;
      if (stone != null)
      {
        // For a selected stone, bearing and distance are refreshed every update. The distance is
        // stored on the stone in user units and shown in the readouts.
        double distance = GeoFormat.haversineDistance(latitude, longitude, stone.latitude, stone.longitude);
        double range = FishTrackerApplication.convertSpeedToUnits(distance);
        StonePoint target = this.selectedStone;
        target.bearing = Math.round(GeoFormat.bearing(latitude, longitude, target.latitude, target.longitude));
        this.selectedStone.distance = range;
        this.stopNavButton.setVisibility(0);
        this.destinationView.setVisibility(0);
        double stoneLat = this.selectedStone.latitude;
        updateStopButton();
        new StringBuffer().append(GeoFormat.formatDegreesMinutesDecimal(this.selectedStone.latitude, true)).append("/").append(GeoFormat.formatDegreesMinutesDecimal(this.selectedStone.longitude, false)).append(" (").append(range + " " + FishTrackerApplication.getSpeedUnitLabel()).append(", ").append("Bearing: " + Math.round(this.selectedStone.bearing));
        this.trackText.setText(UiUtils.toStringBuffer("").append(GeoFormat.padDegreesToThree(Math.round(this.selectedStone.bearing))).toString());
        rotateCompassArrow(this.selectedStone.bearing);
        setDistanceText(distance);
      }
      double myStoneLat = FishTrackerApplication.getFloatPref("user_lat");
      double myStoneLng = FishTrackerApplication.getFloatPref("user_lng");
      // user_lat/user_lng hold a saved place; 0 in either is treated as not set.
      if ((myStoneLat != 0.0D) && (myStoneLng != 0.0D))
      {
        double myStoneBearing = GeoFormat.bearing(latitude, longitude, myStoneLat, myStoneLng);
        StringBuffer top = new StringBuffer().append(GeoFormat.padDegreesToThree(Math.round(myStoneBearing))).append("\n");
        String bearingLabel = GeoFormat.padDegreesToThree(Math.round(myStoneBearing));
        double distanceToStone = GeoFormat.haversineDistance(myStoneLat, myStoneLng, latitude, longitude);
        top.append(GeoFormat.formatDistance(distanceToStone));
        String distanceLabel = GeoFormat.formatDistance(distanceToStone);
        TextView portDistance = this.portDistanceText;
        if (portDistance != null) {
          portDistance.setText(distanceLabel);
        }
        TextView portBearing = this.portBearingText;
        if (portBearing != null) {
          portBearing.setText(bearingLabel);
        }
        StringBuffer placeBuffer = new StringBuffer();
        UiUtils.appendCoordinatePair(myStoneLat, true, placeBuffer, "\n", myStoneLng, false);
        this.portNameText.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_place)) + ":" + placeBuffer.toString());
      }
      TextView timeNow = this.timeNowText;
      if (timeNow != null) {
        timeNow.setText(DateUtils2.formatMillis(System.currentTimeMillis(), this.dateTimeFormat));
      }
      if (this.viewFlipper.getDisplayedChild() == 2)
      {
        double distance = GeoFormat.haversineDistance(this.nearbyLatitude, this.nearbyLongitude, latitude, longitude);
        // If the nearby list was built within 100 m of here, its rows are only redrawn; otherwise
        // it is rebuilt. The build center is recorded only when the result is non-empty, so an
        // empty area is searched again on the next update.
        if ((this.nearbyLatitude != -1.0D) && (distance <= 100.0D))
        {
          ArrayAdapter<NearbyItem> adapter = this.nearbyAdapter;
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else if ((this.nearbyStoneList = findNearbyStones(latitude, longitude)).size() != 0)
        {
          this.nearbyList.setAdapter(null);
          (this.nearbyAdapter = new StoneListAdapter(getActivity(), R.layout.basic_view_row, this.nearbyStoneList)).notifyDataSetChanged();
          this.nearbyList.setAdapter(this.nearbyAdapter);
          this.nearbyLatitude = latitude;
          this.nearbyLongitude = longitude;
        }
      }
      this.mapView.invalidate();
    }
    // Stored only now, so updateArrivalDisplay above measured from the previous update.
    this.myLongitude = longitude;
    this.myLatitude = latitude;
    // The zoom readout shows the current level with the maximum in parentheses below it.
    UiUtils.appendAndSetView(UiUtils.newStringBuilder("").append(this.mapView.getZoomLevel()).append("\n("), (int)this.mapView.getMaxZoomLevel(), ")", this.zoomText);
    BuoyTrackPoint selected = this.trackRecorder.selectedPoint;
    // Shows the distance to the selected float point on an amber background. With no point
    // selected, the text is empty and the plain border is shown.
    this.floatDistanceText.setText(selected == null ? "" : GeoFormat.formatDistance(GeoFormat.haversineDistance(latitude, longitude, selected.lat, selected.lng)));
    if (this.floatDistanceText.getText().length() > 0) {
      this.floatDistanceText.setBackgroundColor(getResources().getColor(R.color.amber));
    } else {
      this.floatDistanceText.setBackgroundResource(R.drawable.borderiot);
    }
  }
  
  /**
   * Does nothing before the first location update; otherwise it starts a location-points load
   * unless one is still running.
   */
  public final void refreshLocationData(double latitude, double longitude)
  {
    if (this.currentLocation == null) {
      return;
    }
    AsyncTask task = this.locationTask;
    if ((task == null) || (task.getStatus() == AsyncTask.Status.FINISHED)) {
      (this.locationTask = new LocationLoadTask()).execute(new Double[] { Double.valueOf(latitude), Double.valueOf(longitude) });
    }
  }
  
  /**
   * Empty handlers required by the implemented interfaces; these events need no action here.
   */
  @Override
  public void onChanged() {}
  
  @Override
  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
  @Override
  public void markerDragEnd() {}
  
  @Override
  public void onStoneTapped(StonePoint point) {}
  
  @Override
  public void onDeleted() {}
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}
  
  @Override
  public void onSensorChanged(SensorEvent event) {}
  
  @Override
  public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
  /**
   * Rows for the nearby tab, with one binding per item type. The adapter is its own click listener
   * and tags the row and its icons with the NearbyItem, so onClick can tell which item was hit.
   */
  public class StoneListAdapter
    extends ArrayAdapter<NearbyItem>
    implements View.OnClickListener
  {
    public ArrayList<NearbyItem> items;
    
    public StoneListAdapter(Context context, int textViewResourceId, ArrayList<NearbyItem> items)
    {
      super(context, textViewResourceId, items);
      this.items = items;
      FishTrackerApplication.getSpeedUnitLabel();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View v;
      // A recycled row is reused as it is. New rows use basic_new_row, not the layout id passed to
      // the constructor.
      if (convertView == null) {
        v = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.basic_new_row, null);
      } else {
        v = convertView;
      }
      NearbyItem p = (NearbyItem)this.items.get(position);
      TextView ptView = (TextView)v.findViewById(R.id.point);
      TextView distanceView = (TextView)v.findViewById(R.id.distance);
      TextView notesView = (TextView)v.findViewById(R.id.notes);
      ImageView imageViewStone = (ImageView)v.findViewById(R.id.stone);
      ImageView navigate = (ImageView)v.findViewById(R.id.navigate);
      ImageView deleteStone = (ImageView)v.findViewById(R.id.delete);
      ImageView editStone = (ImageView)v.findViewById(R.id.edit);
      if ((p != null) && ((p.item instanceof StonePoint)))
      {
        StonePoint point = (StonePoint)p.item;
        ptView.setText(GeoFormat.formatDegreesMinutes(point.latitude, true) + ", " + GeoFormat.formatDegreesMinutes(point.longitude, false));
        // Distance and bearing run from myLatitude/myLongitude, so they follow the boat each time
        // the rows are redrawn.
        double distance = GeoFormat.haversineDistance(point.latitude, point.longitude, TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude);
        StringBuffer buffer = new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ");
        float bearing = GeoFormat.bearing(TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude, point.latitude, point.longitude);
        distanceView.setText(buffer.append(UiUtils.toStringBuffer("Brg:").append(GeoFormat.padDegreesToThree(Math.round(bearing))).toString()));
        String notes = point.notes;
        if ((notes != null) && (notes.length() > 0))
        {
          notesView.setText(point.notes);
          notesView.setVisibility(0);
        }
        else
        {
          notesView.setText("");
          notesView.setVisibility(8);
        }
        imageViewStone.setImageResource(StonePoint.getTypeIcon(point.stoneType));
        navigate.setOnClickListener(this);
        navigate.setTag(p);
        editStone.setOnClickListener(this);
        deleteStone.setOnClickListener(this);
        navigate.setTag(p);
        editStone.setTag(p);
        deleteStone.setTag(p);
        v.setOnClickListener(this);
        v.setTag(p);
        // With a target set, the row is highlighted when the point and the target match after
        // conversion to degrees, minutes and seconds. Coordinates equal to that precision count as
        // the same place.
        if (TrackMapFragment2.this.homeLat != 1000.0D)
        {
          CoordinateParts pLat = CoordinateParts.toDms(point.latitude, true);
          CoordinateParts pLng = CoordinateParts.toDms(point.longitude, false);
          CoordinateParts homeLat = CoordinateParts.toDms(TrackMapFragment2.this.homeLat, true);
          CoordinateParts homeLng = CoordinateParts.toDms(TrackMapFragment2.this.homeLng, false);
          if ((pLat.degrees + "," + pLat.minutes + "," + pLat.seconds + "," + pLng.degrees + "," + pLng.minutes + "," + pLng.seconds).equals(homeLat.degrees + "," + homeLat.minutes + "," + homeLat.seconds + "," + homeLng.degrees + "," + homeLng.minutes + "," + homeLng.seconds)) {
            v.setBackgroundColor(TrackMapFragment2.this.getResources().getColor(R.color.color_de));
          } else {
            v.setBackgroundColor(0);
          }
        }
        else
        {
          v.setBackgroundColor(0);
        }
        return v;
      }
      if ((p != null) && ((p.item instanceof BuoyTrackPoint)))
      {
        BuoyTrackPoint point = (BuoyTrackPoint)p.item;
        GeoFormat.formatDegreesMinutes(point.lat, true);
        GeoFormat.formatDegreesMinutes(point.lng, false);
        ptView.setText(GeoFormat.padLongToThree(point.seq));
        double distance = GeoFormat.haversineDistance(point.lat, point.lng, TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude);
        StringBuffer buffer = new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ");
        float bearing = GeoFormat.bearing(TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude, point.lat, point.lng);
        distanceView.setText(buffer.append(UiUtils.toStringBuffer("Brg:").append(GeoFormat.padDegreesToThree(Math.round(bearing))).toString()));
        String notes = point.notes;
        if ((notes != null) && (notes.length() > 0))
        {
          notesView.setText(point.notes);
          notesView.setVisibility(0);
        }
        else
        {
          notesView.setText("");
          notesView.setVisibility(8);
        }
        imageViewStone.setImageResource(BuoyTrackPoint.iconForType(point.type));
        navigate.setOnClickListener(this);
        editStone.setOnClickListener(this);
        deleteStone.setOnClickListener(this);
        navigate.setTag(p);
        editStone.setTag(p);
        deleteStone.setTag(p);
        v.setOnClickListener(this);
        v.setTag(p);
        // Whole hours since the point was created; 0 to 9 counts as recent.
        long timeDiff = DateUtils2.hoursBetween(point.createdAt, System.currentTimeMillis());
        if (TrackMapFragment2.this.homeLat != 1000.0D)
        {
          CoordinateParts pLat = CoordinateParts.toDms(point.lat, true);
          CoordinateParts pLng = CoordinateParts.toDms(point.lng, false);
          CoordinateParts homeLat = CoordinateParts.toDms(TrackMapFragment2.this.homeLat, true);
          CoordinateParts homeLng = CoordinateParts.toDms(TrackMapFragment2.this.homeLng, false);
          // The target highlight wins over the recent one: a matching row is color_de, and
          // otherwise recent points are amber.
          if ((pLat.degrees + "," + pLat.minutes + "," + pLat.seconds + "," + pLng.degrees + "," + pLng.minutes + "," + pLng.seconds).equals(homeLat.degrees + "," + homeLat.minutes + "," + homeLat.seconds + "," + homeLng.degrees + "," + homeLng.minutes + "," + homeLng.seconds))
          {
            v.setBackgroundColor(TrackMapFragment2.this.getResources().getColor(R.color.color_de));
            return v;
          }
          if ((timeDiff >= 0L) && (timeDiff < 10L))
          {
            v.setBackgroundColor(TrackMapFragment2.this.getResources().getColor(R.color.amber));
            return v;
          }
          v.setBackgroundColor(0);
          return v;
        }
        if ((timeDiff >= 0L) && (timeDiff < 10L))
        {
          v.setBackgroundColor(TrackMapFragment2.this.getResources().getColor(R.color.amber));
          return v;
        }
        v.setBackgroundColor(0);
        return v;
      }
      // GeoPoint entries, added from FishTrackerApplication.geoPoints, get a boat icon and no
      // notes.
      if ((p != null) && ((p.item instanceof GeoPoint)))
      {
        GeoPoint point = (GeoPoint)p.item;
        ptView.setText(GeoFormat.formatDegreesMinutes(point.getLatitude(), true) + ", " + GeoFormat.formatDegreesMinutes(point.getLongitude(), false));
        double distance = GeoFormat.haversineDistance(point.getLatitude(), point.getLongitude(), TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude);
        StringBuffer buffer = new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ");
        float bearing = GeoFormat.bearing(TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude, point.getLatitude(), point.getLongitude());
        distanceView.setText(buffer.append(UiUtils.toStringBuffer("Brg:").append(GeoFormat.padDegreesToThree(Math.round(bearing))).toString()));
        notesView.setText("");
        notesView.setVisibility(8);
        imageViewStone.setImageResource(R.drawable.baseline_directions_boat_black_48dp);
        navigate.setOnClickListener(this);
        navigate.setTag(p);
        editStone.setOnClickListener(this);
        deleteStone.setOnClickListener(this);
        navigate.setTag(p);
        editStone.setTag(p);
        deleteStone.setTag(p);
        v.setOnClickListener(this);
        v.setTag(p);
        if (TrackMapFragment2.this.homeLat != 1000.0D)
        {
          CoordinateParts pLat = CoordinateParts.toDms(point.getLatitude(), true);
          CoordinateParts pLng = CoordinateParts.toDms(point.getLongitude(), false);
          CoordinateParts homeLat = CoordinateParts.toDms(TrackMapFragment2.this.homeLat, true);
          CoordinateParts homeLng = CoordinateParts.toDms(TrackMapFragment2.this.homeLng, false);
          if ((pLat.degrees + "," + pLat.minutes + "," + pLat.seconds + "," + pLng.degrees + "," + pLng.minutes + "," + pLng.seconds).equals(homeLat.degrees + "," + homeLat.minutes + "," + homeLat.seconds + "," + homeLng.degrees + "," + homeLng.minutes + "," + homeLng.seconds)) {
            v.setBackgroundColor(TrackMapFragment2.this.getResources().getColor(R.color.color_de));
          } else {
            v.setBackgroundColor(0);
          }
        }
        else
        {
          v.setBackgroundColor(0);
        }
      }
      // Any other item type returns the row without binding it.
      return v;
    }
    
    /**
     * Delete asks for confirmation and edit opens AddMarkerActivity. Every other tagged view,
     * including the row itself, makes the item the target.
     */
    @Override
    public void onClick(View view)
    {
      final NearbyItem selected = (NearbyItem)view.getTag();
      if (view.getId() == R.id.delete)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Deleting removes the record from the database, then rebuilds the nearby list around the
        // last position so the row disappears.
        builder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, builder, true, R.string.label_yes), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            Object target = selected.item;
            if ((target instanceof BuoyTrackPoint)) {
              FishTrackerApplication.database.deleteBuoyPoint((BuoyTrackPoint)target);
            } else if ((target instanceof StonePoint)) {
              FishTrackerApplication.database.deleteStonePoint((StonePoint)target);
            }
            TrackMapFragment2 fragment = TrackMapFragment2.this;
            fragment.nearbyStoneList = fragment.findNearbyStones(fragment.myLatitude, fragment.myLongitude);
            fragment.nearbyAdapter = fragment.new StoneListAdapter(fragment.getActivity(), R.layout.basic_view_row, fragment.nearbyStoneList);
            fragment.nearbyAdapter.notifyDataSetChanged();
            fragment.nearbyList.setAdapter(fragment.nearbyAdapter);
          }
        });
        builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which) {}
        });
        builder.create().show();
      }
      else if (view.getId() == R.id.edit)
      {
        Object target = selected.item;
        if ((target instanceof BuoyTrackPoint))
        {
          Intent intent = new Intent(TrackMapFragment2.this.getActivity(), AddMarkerActivity.class);
          intent.putExtra("point", (BuoyTrackPoint)selected.item);
          TrackMapFragment2.this.startActivity(intent);
        }
        else if ((target instanceof StonePoint))
        {
          BuoyTrackPoint point = new BuoyTrackPoint();
          StonePoint stone = (StonePoint)selected.item;
          point.lat = stone.latitude;
          point.lng = stone.longitude;
          Intent intent = new Intent(TrackMapFragment2.this.getActivity(), AddMarkerActivity.class);
          intent.putExtra("point", point);
          TrackMapFragment2.this.startActivity(intent);
        }
      }
      else
      {
        // The host activity must be a RecordFragmentActivity, or this cast throws.
        RecordFragmentActivity activity = (RecordFragmentActivity)TrackMapFragment2.this.getActivity();
        long seq = 0L;
        Object target = selected.item;
        if ((target instanceof BuoyTrackPoint))
        {
          seq = ((BuoyTrackPoint)target).seq;
          String name = ((BuoyTrackPoint)target).notes;
        }
        else if ((target instanceof StonePoint))
        {
          String name = ((StonePoint)target).notes;
        }
        // Buoy points become the target with their own number, and other items with 0.
        TrackMapFragment2.this.navigateToPoint(selected.latitude, selected.longitude, seq);
      }
    }
  }
  
  /**
   * Pairs a listed object (a StonePoint, BuoyTrackPoint or GeoPoint here) with its coordinates, so
   * lists of mixed types can be sorted and measured through the same fields.
   */
  public class NearbyItem
  {
    public Object item;
    public double latitude;
    public double longitude;
    
    public NearbyItem(Object item, double latitude, double longitude)
    {
      this.item = item;
      this.latitude = latitude;
      this.longitude = longitude;
    }
  }
  
  /**
   * Rows for showBearingStonesDialog. Distances and bearings are measured from the fixed position
   * given to the constructor, not the live one.
   */
  public class StoneDistanceAdapter
    extends ArrayAdapter<NearbyItem>
    implements View.OnClickListener
  {
    public int selectedIndex;
    public double latitude;
    public double longitude;
    
    public StoneDistanceAdapter(Context context, int textViewResourceId, ArrayList<NearbyItem> items, double latitude, double longitude)
    {
      super(context, textViewResourceId, items);
      FishTrackerApplication.getSpeedUnitLabel();
      this.latitude = latitude;
      this.longitude = longitude;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View v;
      if (convertView == null) {
        v = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.basic_view_row, null);
      } else {
        v = convertView;
      }
      NearbyItem p = (NearbyItem)getItem(position);
      TextView ptView = (TextView)v.findViewById(R.id.point);
      TextView distanceView = (TextView)v.findViewById(R.id.distance);
      TextView notesView = (TextView)v.findViewById(R.id.notes);
      ImageView imageViewStone = (ImageView)v.findViewById(R.id.stone);
      ImageView navigate = (ImageView)v.findViewById(R.id.navigate);
      // The navigate icon is hidden in this list; row taps are handled by the dialog's item
      // listener.
      navigate.setVisibility(4);
      if ((p != null) && ((p.item instanceof StonePoint)))
      {
        StonePoint point = (StonePoint)p.item;
        ptView.setText(GeoFormat.formatDegreesMinutes(point.latitude, true) + ", " + GeoFormat.formatDegreesMinutes(point.longitude, false));
        double distance = GeoFormat.haversineDistance(point.latitude, point.longitude, this.latitude, this.longitude);
        StringBuffer buffer = new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ");
        float bearing = GeoFormat.bearing(this.latitude, this.longitude, point.latitude, point.longitude);
        distanceView.setText(buffer.append(UiUtils.toStringBuffer("Brg:").append(GeoFormat.padDegreesToThree(Math.round(bearing))).toString()));
        String notes = point.notes;
        if ((notes != null) && (notes.length() > 0))
        {
          notesView.setText(point.notes);
          notesView.setVisibility(0);
        }
        else
        {
          notesView.setText("");
          notesView.setVisibility(8);
        }
        imageViewStone.setImageResource(StonePoint.getTypeIcon(point.stoneType));
        navigate.setTag(p);
        v.setBackgroundColor(0);
        v.setTag(p);
      }
      else if ((p != null) && ((p.item instanceof BuoyTrackPoint)))
      {
        BuoyTrackPoint point = (BuoyTrackPoint)p.item;
        ptView.setText(GeoFormat.formatDegreesMinutes(point.lat, true) + ", " + GeoFormat.formatDegreesMinutes(point.lng, false));
        double distance = GeoFormat.haversineDistance(point.lat, point.lng, this.latitude, this.longitude);
        StringBuffer buffer = new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ");
        float bearing = GeoFormat.bearing(this.latitude, this.longitude, point.lat, point.lng);
        distanceView.setText(buffer.append(UiUtils.toStringBuffer("Brg:").append(GeoFormat.padDegreesToThree(Math.round(bearing))).toString()));
        String notes = point.notes;
        if ((notes != null) && (notes.length() > 0))
        {
          notesView.setText(point.notes);
          notesView.setVisibility(0);
        }
        else
        {
          notesView.setText("");
          notesView.setVisibility(8);
        }
        imageViewStone.setImageResource(BuoyTrackPoint.iconForType(point.type));
        v.setTag(p);
        long timeDiff = DateUtils2.hoursBetween(point.createdAt, System.currentTimeMillis());
        if ((timeDiff >= 0L) && (timeDiff < 10L)) {
          v.setBackgroundColor(TrackMapFragment2.this.getResources().getColor(R.color.amber));
        } else {
          v.setBackgroundColor(0);
        }
      }
      // The selection check runs last, so it decides every row's final background: color_de for
      // the selected position and none for the rest, whatever the branches above set.
      if (this.selectedIndex == position) {
        v.setBackgroundColor(TrackMapFragment2.this.getResources().getColor(R.color.color_de));
      } else {
        v.setBackgroundColor(0);
      }
      return v;
    }
    
    @Override
    public void onClick(View v)
    {
      if (v.getId() == R.id.navigate) {
        NearbyItem tag = (NearbyItem)v.getTag();
      }
    }
  }
  
  /**
   * Track type rows show a 1-based number and the color for that position. A new row is inflated
   * on every call.
   */
  public class TrackTypeAdapter
    extends ArrayAdapter<String>
  {
    public TrackTypeAdapter(Context context, int textViewResourceId, String[] trackTypes)
    {
      super(context, textViewResourceId, trackTypes);
    }
    
    public View createTrackTypeRow(int position, ViewGroup parent)
    {
      View row = TrackMapFragment2.this.getActivity().getLayoutInflater().inflate(R.layout.track_type_row, parent, false);
      ((ImageView)row.findViewById(R.id.imageViewStone)).setVisibility(4);
      ((TextView)row.findViewById(R.id.textView)).setText(UiUtils.toStringBuffer("").append(position + 1).toString());
      row.findViewById(R.id.colorView).setBackgroundColor(WayTrack.getTrackColor(position));
      return row;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      return createTrackTypeRow(position, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      return createTrackTypeRow(position, parent);
    }
  }
  
  /**
   * Refreshes the contour markers around a center point off the UI thread.
   */
  public class ContourLoadTask
    extends AsyncTask<Double, String, Void>
  {
    public ContourLoadTask() {}
    
    @Override
    public Void doInBackground(Double... args)
    {
      args[0].doubleValue();
      args[1].doubleValue();
      TrackMapFragment2.this.contourMarkers.refresh(args[0], args[1]);
      return null;
    }
    
    @Override
    public void onPostExecute(Void result)
    {
      super.onPostExecute(result);
    }
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
    }
  }
  
  /**
   * Rows for the set list: each float point's number, its distance and bearing from the last
   * position, its creation time, its notes and an indicator for how the set starts.
   */
  public class FloatPointAdapter
    extends ArrayAdapter<BuoyTrackPoint>
    implements View.OnClickListener
  {
    public ArrayList<BuoyTrackPoint> items;
    
    public FloatPointAdapter(Context context, int textViewResourceId, ArrayList<BuoyTrackPoint> items)
    {
      super(context, textViewResourceId, items);
      this.items = items;
      FishTrackerApplication.getSpeedUnitLabel();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View v;
      if (convertView == null) {
        v = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.set_list_marker_row, null);
      } else {
        v = convertView;
      }
      BuoyTrackPoint point = (BuoyTrackPoint)this.items.get(position);
      TextView ptView = (TextView)v.findViewById(R.id.point);
      TextView distanceView = (TextView)v.findViewById(R.id.distance);
      TextView notesView = (TextView)v.findViewById(R.id.notes);
      ImageView imageViewStone = (ImageView)v.findViewById(R.id.stone);
      ImageView navigate = (ImageView)v.findViewById(R.id.navigate);
      ImageView indicator = (ImageView)v.findViewById(R.id.indicator);
      TextView timeView = (TextView)v.findViewById(R.id.time);
      ptView.setText(GeoFormat.padLongToThree(point.seq));
      double distance = GeoFormat.haversineDistance(point.lat, point.lng, TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude);
      StringBuffer buffer = new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ");
      float bearing = GeoFormat.bearing(TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude, point.lat, point.lng);
      distanceView.setText(buffer.append(UiUtils.toStringBuffer("Brg:").append(GeoFormat.padDegreesToThree(Math.round(bearing))).toString()));
      timeView.setText(DateUtils2.formatMillis(point.createdAt, TrackMapFragment2.timeFormat));
      String notes = point.notes;
      if ((notes != null) && (notes.length() > 0))
      {
        notesView.setText(point.notes);
        notesView.setVisibility(0);
      }
      else
      {
        notesView.setText("");
        notesView.setVisibility(8);
      }
      // -1 draws the red circle and -2 the pfz_20 image; other values leave the indicator as it
      // was.
      long state = point.trackId;
      if (state == -1L) {
        indicator.setBackgroundResource(R.drawable.red_circle_small);
      } else if (state == -2L) {
        indicator.setBackgroundResource(R.drawable.pfz_20);
      }
      imageViewStone.setImageResource(BuoyTrackPoint.iconForType(point.type));
      return v;
    }
    
    @Override
    public void onClick(View view)
    {
      BuoyTrackPoint point = (BuoyTrackPoint)view.getTag();
      TrackMapFragment2.this.navigateToPoint(point.lat, point.lng, point.seq);
    }
  }
  
  /**
   * Reloads buoy points around the query point off the UI thread, passing whether stones show with
   * points. Progress updates add the recorder's overlays on the UI thread.
   */
  public class LocationLoadTask
    extends AsyncTask<Double, String, Void>
  {
    public LocationLoadTask() {}
    
    @Override
    public Void doInBackground(Double... args)
    {
      if (TrackMapFragment2.this.hiddenTrackIds.size() > 0) {
        TrackMapFragment2.this.hiddenTrackIds.get(0).longValue();
      }
      TrackMapFragment2.this.trackRecorder.reloadPoints(TrackMapFragment2.this, args[0], args[1], 0L, FishTrackerApplication.enabledFlag, false);
      return null;
    }
    
    @Override
    public void onPostExecute(Void result) {}
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
    }
    
    @Override
    public void onProgressUpdate(String... values)
    {
      TrackMapFragment2.this.trackRecorder.addOverlays();
    }
  }
  
  /**
   * Info window for a track: shows its ends, owner, note, date and length, and offers hide,
   * continue and move actions that act on the fragment.
   */
  public class TrackInfoWindow
    extends InfoWindow
    implements View.OnClickListener
  {
    public WayTrack track;
    
    public TrackInfoWindow(int layoutResId, MapView mapView, WayTrack track)
    {
      super(layoutResId, mapView);
      this.track = track;
    }
    
    @Override
    public void onClick(View v)
    {
      if (v.getId() == R.id.hide)
      {
        InfoWindow.closeAllInfoWindowsOn(TrackMapFragment2.this.mapView);
        // Hide switches between isolating this track and showing all tracks. With ids listed it
        // clears them and hides the arrival time; with none it lists only this track, which
        // TrackLoadTask then draws alone. Either way the trend estimate restarts and tracks
        // reload.
        if (TrackMapFragment2.this.hiddenTrackIds.size() > 0)
        {
          TrackMapFragment2.this.hiddenTrackIds.clear();
          TrackMapFragment2.this.nearestTrack = null;
          TrackMapFragment2.this.arrivalTimeText.setVisibility(4);
          TrackMapFragment2.this.previousDistance = 0.0D;
          TrackMapFragment2.this.trendCount = 0;
        }
        else
        {
          TrackMapFragment2.this.hiddenTrackIds.add(Long.valueOf(this.track.trackId));
          TrackMapFragment2.this.nearestTrack = null;
          TrackMapFragment2.this.arrivalTimeText.setVisibility(0);
          TrackMapFragment2.this.previousDistance = 0.0D;
          TrackMapFragment2.this.trendCount = 0;
        }
        GeoPoint point = TrackMapFragment2.this.currentLocation;
        if (point != null) {
          TrackMapFragment2.this.refreshTracks(point.getLatitude(), TrackMapFragment2.this.currentLocation.getLongitude());
        }
      }
      else if (v.getId() == R.id.move)
      {
        InfoWindow.closeAllInfoWindowsOn(TrackMapFragment2.this.mapView);
      }
      else if (v.getId() == R.id.moveTrack)
      {
        InfoWindow.closeAllInfoWindowsOn(TrackMapFragment2.this.mapView);
        TrackMapFragment2.showMoveTrackDialog(TrackMapFragment2.this, this.track);
      }
      else if (v.getId() == R.id.watch)
      {
        // Continue makes the nearer end of the track the target, measured from the last position;
        // equal distances choose the end.
        double distanceStart = GeoFormat.haversineDistance(TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude, this.track.startLatitude, this.track.startLongitude);
        double distanceEnd = GeoFormat.haversineDistance(TrackMapFragment2.this.myLatitude, TrackMapFragment2.this.myLongitude, this.track.endLatitude, this.track.endLongitude);
        double lat;
        double lng;
        if (distanceStart < distanceEnd)
        {
          lat = this.track.startLatitude;
          lng = this.track.startLongitude;
        }
        else
        {
          lat = this.track.endLatitude;
          lng = this.track.endLongitude;
        }
        TrackMapFragment2.this.navigateToCoordinates(lat, lng);
        InfoWindow.closeAllInfoWindowsOn(TrackMapFragment2.this.mapView);
      }
    }
    
    /**
     * Closing lets the map re-center again unless the user locked scrolling.
     */
    @Override
    public void onClose()
    {
      InfoWindow.closeAllInfoWindowsOn(TrackMapFragment2.this.mapView);
      if (!TrackMapFragment2.this.userScrollLock) {
        TrackMapFragment2.this.followMap = false;
      }
    }
    
    @Override
    public void onOpen(Object item)
    {
      InfoWindow.closeAllInfoWindowsOn(TrackMapFragment2.this.mapView);
      // While the window is open, followMap stays true, so an update does not scroll the map away
      // from it.
      TrackMapFragment2.this.followMap = true;
      ((TextView)this.mView.findViewById(R.id.position)).setText(new StringBuffer().append(this.track.describeStart(" / ")).append("\nTo\n").append(this.track.describeEnd(" / ")).toString());
      View ownerView = this.mView.findViewById(R.id.ownerView);
      int trackOwnerId = this.track.ownerId;
      // The owner row appears only for tracks with a non-zero owner other than the current user.
      if ((trackOwnerId != 0) && (trackOwnerId != FishTrackerApplication.getConsumerId()))
      {
        TextView ownerLabel = (TextView)this.mView.findViewById(R.id.ownerLbl);
        UiUtils.appendToView(ownerLabel, UiUtils.setTextResource(R.string.label_owner, ownerLabel), ":");
        ((TextView)this.mView.findViewById(R.id.owner)).setText(this.track.ownerName);
      }
      else
      {
        ownerView.setVisibility(8);
      }
      LinearLayout notesView = (LinearLayout)this.mView.findViewById(R.id.notesView);
      String notes = this.track.note;
      if ((notes != null) && (notes.length() > 0)) {
        notesView.setVisibility(0);
      } else {
        notesView.setVisibility(8);
      }
      TextView notesText = (TextView)this.mView.findViewById(R.id.notes);
      TextView notesLabel = (TextView)this.mView.findViewById(R.id.notesLbl);
      UiUtils.appendToView(notesLabel, UiUtils.setTextResource(R.string.label_note, notesLabel), ":");
      notesText.setText(this.track.note);
      TextView dateLabel = (TextView)this.mView.findViewById(R.id.dateLbl);
      UiUtils.appendToView(dateLabel, UiUtils.setTextResource(R.string.label_time, dateLabel), ":");
      ((TextView)this.mView.findViewById(R.id.date)).setText(this.track.formatDate());
      TextView distanceText = (TextView)this.mView.findViewById(R.id.distance);
      TextView distanceLabel = (TextView)this.mView.findViewById(R.id.distanceLbl);
      UiUtils.appendToView(distanceLabel, UiUtils.setTextResource(R.string.label_distance, distanceLabel), ":");
      ArrayList<WayTrackPoint> points = FishTrackerApplication.database.getWayPoints(this.track);
      // Track length is the sum of haversine distances between consecutive waypoints, converted to
      // user units. Three waypoints 1000 m apart give 2000 m before conversion.
      double distanceTraveled = 0.0D;
      int idx = 0;
      for (WayTrackPoint point : points)
      {
        if (idx > 0)
        {
          WayTrackPoint previous = (WayTrackPoint)points.get(idx - 1);
          distanceTraveled += GeoFormat.haversineDistance(previous.lat, previous.lng, point.lat, point.lng);
        }
        idx++;
      }
      distanceText.setText(TrackMapFragment2.this.distanceFormat.format(FishTrackerApplication.convertSpeedToUnits(distanceTraveled)) + " " + FishTrackerApplication.getSpeedUnitLabel());
      Button hide = (Button)this.mView.findViewById(R.id.hide);
      hide.setVisibility(0);
      hide.setOnClickListener(this);
      Button watch = (Button)this.mView.findViewById(R.id.watch);
      watch.setVisibility(0);
      watch.setOnClickListener(this);
      watch.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
      Button move = (Button)this.mView.findViewById(R.id.move);
      move.setVisibility(0);
      move.setOnClickListener(this);
      move.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_edit));
      // Edit is made visible and then hidden again, so it ends up GONE.
      move.setVisibility(8);
      Button moveTrack = (Button)this.mView.findViewById(R.id.moveTrack);
      moveTrack.setVisibility(0);
      moveTrack.setOnClickListener(this);
      moveTrack.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_move));
      // The hide button's label shows the isolation state: label_off with a red dot while ids are
      // listed, label_on with a green dot otherwise.
      if (TrackMapFragment2.this.hiddenTrackIds.size() > 0)
      {
        hide.setText(TrackMapFragment2.this.getString(R.string.label_off));
        hide.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red_circle_small, 0, 0);
      }
      else
      {
        hide.setText(TrackMapFragment2.this.getString(R.string.label_on));
        hide.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green_circle_small, 0, 0);
      }
      this.mView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          TrackInfoWindow.this.close();
        }
      });
    }
  }
  
  /**
   * Finds tracks near a point off the UI thread and builds their lines, arrow markers and
   * read-only route overlays into task-local lists. onPostExecute swaps these into the fragment in
   * one step.
   */
  public class TrackLoadTask
    extends AsyncTask<Double, Polyline, ArrayList<WayTrack>>
  {
    public double queryLatitude;
    public double queryLongitude;
    public double userLatitude;
    public double userLongitude;
    public CenterMarkerOverlay overlay;
    public ArrayList<Polyline> trackLines = new ArrayList();
    public ArrayList<SpeechBalloonOverlay> balloons = new ArrayList();
    public ArrayList<RouteOverlay> movableTracks = new ArrayList();
    
    public TrackLoadTask() {}
    
    /**
     * Adds each of the layer's polylines once, tagging it with its track and the shared tap
     * handler.
     */
    public final void addTrackLines(TrackLayer layer, WayTrack track)
    {
      for (Polyline polyline : layer.polylines) {
        if (!this.trackLines.contains(polyline))
        {
          polyline.setRelatedObject(track);
          polyline.setOnClickListener(TrackMapFragment2.this.trackClickListener);
          this.trackLines.add(polyline);
        }
      }
    }
    
    /**
     * Builds or reuses a read-only RouteOverlay for tracks that have events, skipping the track
     * being edited.
     */
    public final void addMovableTrack(TrackLayer layer, WayTrack track)
    {
      RouteOverlay mover = TrackMapFragment2.this.trackMover;
      if ((mover != null) && (mover.isCurrentTrack(track))) {
        return;
      }
      if (layer.events.size() > 0)
      {
        // A RouteOverlay cached on the layer by an earlier load is reused instead of being
        // rebuilt.
        RouteOverlay existing = layer.routeOverlay;
        if (existing != null)
        {
          this.movableTracks.add(existing);
        }
        else
        {
          RouteOverlay route = new RouteOverlay(TrackMapFragment2.this.mapView, TrackMapFragment2.this.getActivity(), TrackMapFragment2.this, TrackMapFragment2.this);
          route.setLineColor(WayTrack.getTrackColor(track.trackType));
          route.readOnly = true;
          route.track = track;
          for (GeoEvent event : layer.events) {
            route.addMarker(event.toGeoPoint(), false);
          }
          long movedId = FishTrackerApplication.getLongPref("moved_track_id");
          // If this is the track last moved, the stored bearing and distance from onMarkerAction
          // are applied again, so the moved copy survives reloads.
          if ((movedId > 0L) && (movedId == track.trackId))
          {
            route.greenMarkers.clear();
            double distanceMeters = FishTrackerApplication.getFloatPref("moved_track_distance");
            float bearingDegrees = FishTrackerApplication.getIntPref("moved_track_bearing");
            for (Marker m : route.whiteMarkers) {
              route.addOffsetMarker(m, distanceMeters, bearingDegrees);
            }
            ArrayList<GeoPoint> points = new ArrayList();
            for (Marker gm : route.greenMarkers) {
              points.add(gm.getPosition());
            }
            route.secondaryLine.setPoints(points);
          }
          this.movableTracks.add(route);
          layer.routeOverlay = route;
        }
      }
    }
    
    /**
     * Turns a batch of tracks into layers and collects their lines, balloons and arrow markers.
     */
    public final void loadTracks(ArrayList<WayTrack> tracks)
    {
      // Waypoints for the whole batch are loaded before any layer is built.
      TrackOverlays.instance.loadWayPoints(tracks);
      for (WayTrack track : tracks)
      {
        RouteOverlay mover = TrackMapFragment2.this.trackMover;
        if ((mover != null) && (mover.isCurrentTrack(track))) {
          continue;
        }
        TrackLayer layer;
        // mainId 2 tracks get a layer that can become a movable route; all others get a continuous
        // layer.
        if (track.mainId == 2)
        {
          layer = TrackOverlays.instance.trackLayer(track, TrackMapFragment2.this.getActivity());
          if (TrackMapFragment2.this.hiddenTrackIds.size() > 0)
          {
            if (TrackMapFragment2.this.hiddenTrackIds.contains(track.trackId)) {
              addMovableTrack(layer, track);
            }
          }
          else {
            addMovableTrack(layer, track);
          }
        }
        else
        {
          layer = TrackOverlays.instance.continuousTrackLayer(track, TrackMapFragment2.this.getActivity());
        }
        // With ids in hiddenTrackIds, only those tracks' lines are kept; otherwise every track's
        // lines are.
        if (TrackMapFragment2.this.hiddenTrackIds.size() > 0)
        {
          if (TrackMapFragment2.this.hiddenTrackIds.contains(track.trackId)) {
            addTrackLines(layer, track);
          }
        }
        else {
          addTrackLines(layer, track);
        }
        SpeechBalloonOverlay startBalloon = layer.startBalloon;
        if (startBalloon != null) {
          this.balloons.add(startBalloon);
        }
        SpeechBalloonOverlay endBalloon = layer.endBalloon;
        if (endBalloon != null) {
          this.balloons.add(endBalloon);
        }
        if (layer.events.size() > 0)
        {
          GeoEvent firstEvent = layer.events.get(0);
          ArrayList<GeoEvent> events = layer.events;
          GeoEvent lastEvent = events.get(events.size() - 1);
          // Arrow markers at the first and last event are created once per layer and cached there,
          // then added to this load's overlay.
          if (layer.startMarker == null)
          {
            Marker startMarker = TrackOverlays.instance.createArrowMarker(TrackMapFragment2.this.mapView, TrackMapFragment2.this.getActivity(), firstEvent.toGeoPoint());
            startMarker.setOnMarkerClickListener(TrackMapFragment2.this);
            startMarker.setRelatedObject(track);
            layer.startMarker = startMarker;
          }
          this.overlay.add(layer.startMarker);
          if (layer.endMarker == null)
          {
            Marker endMarker = TrackOverlays.instance.createArrowMarker(TrackMapFragment2.this.mapView, TrackMapFragment2.this.getActivity(), lastEvent.toGeoPoint());
            endMarker.setOnMarkerClickListener(TrackMapFragment2.this);
            endMarker.setRelatedObject(track);
            layer.endMarker = endMarker;
          }
          this.overlay.add(layer.endMarker);
        }
        for (Polyline polyline : layer.polylines)
        {
          polyline.setRelatedObject(track);
          polyline.setOnClickListener(TrackMapFragment2.this.trackClickListener);
          // Each polyline is also published, so it can appear on the map before the load ends.
          publishProgress(new Polyline[] { polyline });
        }
      }
    }
    
    /**
     * Picks nearby planned tracks first, then other tracks in a box, and returns the planned
     * tracks within 20 km.
     */
    @Override
    public ArrayList<WayTrack> doInBackground(Double... args)
    {
      long start = System.currentTimeMillis();
      TrackMapFragment2.this.getActivity();
      this.overlay = new CenterMarkerOverlay();
      Bitmap bitmap = BitmapFactory.decodeResource(TrackMapFragment2.appContext.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, TrackMapFragment2.this.bitmapOptions);
      BitmapFactory.decodeResource(TrackMapFragment2.this.getActivity().getResources(), R.drawable.moreinfo_arrow_pressed, TrackMapFragment2.this.bitmapOptions);
      this.overlay.setIcon(bitmap);
      this.queryLatitude = args[0].doubleValue();
      this.queryLongitude = args[1].doubleValue();
      ArrayList<WayTrack> shortTracks = new ArrayList();
      ArrayList<WayTrack> longTracks = new ArrayList();
      HashSet<Long> planIds = new HashSet();
      // Planned tracks are read from the database only when the cache is empty.
      if (TrackMapFragment2.this.allTracks.size() == 0) {
        TrackMapFragment2.this.allTracks = FishTrackerApplication.database.getPlannedTracks();
      }
      for (WayTrack track : TrackMapFragment2.this.allTracks)
      {
        if (track.mainId == 1) {
          continue;
        }
        double distEnd = GeoFormat.haversineDistance(track.endLatitude, track.endLongitude, this.queryLatitude, this.queryLongitude);
        double distStart = GeoFormat.haversineDistance(track.startLatitude, track.startLongitude, this.queryLatitude, this.queryLongitude);
        // Tracks with either end within 10 km are loaded first and remembered in planIds. Those
        // with an end within 20 km go into the returned list.
        if ((distEnd <= 10000.0D) || (distStart <= 10000.0D))
        {
          shortTracks.add(track);
          planIds.add(Long.valueOf(track.trackId));
        }
        if ((distEnd <= 20000.0D) || (distStart <= 20000.0D)) {
          longTracks.add(track);
        }
      }
      // Nearest first, by whichever end of a track is closer to the query point.
      Collections.sort(shortTracks, new Comparator<WayTrack>()
      {
        @Override
        public int compare(WayTrack lhs, WayTrack rhs)
        {
          return Double.compare(Math.min(GeoFormat.haversineDistance(lhs.endLatitude, lhs.endLongitude, TrackLoadTask.this.queryLatitude, TrackLoadTask.this.queryLongitude), GeoFormat.haversineDistance(lhs.startLatitude, lhs.startLongitude, TrackLoadTask.this.queryLatitude, TrackLoadTask.this.queryLongitude)), Math.min(GeoFormat.haversineDistance(rhs.endLatitude, rhs.endLongitude, TrackLoadTask.this.queryLatitude, TrackLoadTask.this.queryLongitude), GeoFormat.haversineDistance(rhs.startLatitude, rhs.startLongitude, TrackLoadTask.this.queryLatitude, TrackLoadTask.this.queryLongitude)));
        }
      });
      // The nearest planned tracks are built first, in order of their nearer end.
      loadTracks(shortTracks);
      double minLat = args[0].doubleValue() - 0.05D;
      double maxLat = args[0].doubleValue() + 0.05D;
      double minLng = args[1].doubleValue() - 0.05D;
      double maxLng = args[1].doubleValue() + 0.05D;
      // Then any track in a 0.05° box that is not mainId 1 and was not already loaded.
      ArrayList<WayTrack> tracks = FishTrackerApplication.database.getTracksInBounds(minLat, maxLat, minLng, maxLng);
      ArrayList<WayTrack> otherTracks = new ArrayList();
      for (WayTrack track : tracks)
      {
        if ((track.mainId == 1) || (planIds.contains(Long.valueOf(track.trackId)))) {
          continue;
        }
        otherTracks.add(track);
      }
      loadTracks(otherTracks);
      this.userLatitude = TrackMapFragment2.this.myLatitude;
      this.userLongitude = this.queryLongitude;
      Collections.sort(longTracks, new TimeComparator(this));
      TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - start);
      return longTracks;
    }
    
    /**
     * Replaces the fragment's track lines, movers and markers with this load's results and records
     * the query point as the last fetch center. The next location update draws them.
     */
    @Override
    public void onPostExecute(ArrayList<WayTrack> result)
    {
      super.onPostExecute(result);
      TrackMapFragment2.this.trackLines.clear();
      TrackMapFragment2.this.trackLines.addAll(this.trackLines);
      TrackMapFragment2.this.trackMovers.clear();
      TrackMapFragment2.this.trackMovers.addAll(this.movableTracks);
      TrackMapFragment2.this.trackMarkers = this.overlay;
      TrackMapFragment2.this.fetchLatitude = this.queryLatitude;
      TrackMapFragment2.this.fetchLongitude = this.queryLongitude;
    }
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
    }
    
    /**
     * Lines published during the load are added if missing. onPostExecute later replaces the list
     * with only those that passed the hiddenTrackIds filter.
     */
    @Override
    public void onProgressUpdate(Polyline... values)
    {
      Polyline polyline = values[0];
      if (!TrackMapFragment2.this.trackLines.contains(polyline)) {
        TrackMapFragment2.this.trackLines.add(polyline);
      }
    }
  }
  
  /**
   * Loads every stored border off the UI thread into task-local lists.
   */
  public class BorderLoadTask
    extends AsyncTask<Double, String, Void>
  {
    public ArrayList<Polyline> borderLines;
    public ArrayList<Polygon> borderPolygons;
    
    public BorderLoadTask() {}
    
    @Override
    public Void doInBackground(Double... args)
    {
      this.borderLines = new ArrayList();
      this.borderPolygons = new ArrayList();
      for (Border border : FishTrackerApplication.database.getBorders())
      {
        ArrayList<GeoPoint> points = border.toGeoPoints();
        // Type 1 borders become filled red polygons. Other borders with at least one point become
        // red polylines 10 px wide.
        if (border.type == 1)
        {
          Polygon polygon = new Polygon(TrackMapFragment2.this.mapView);
          polygon.setPoints(points);
          Paint outlinePaint = polygon.getOutlinePaint();
          outlinePaint.setColor(-65536);
          polygon.setFillColor(-65536);
          outlinePaint.setStrokeWidth(1.0F);
          outlinePaint.setPathEffect(new CornerPathEffect(0.0F));
          outlinePaint.setAntiAlias(true);
          this.borderPolygons.add(polygon);
          continue;
        }
        Polyline borderLine = new Polyline();
        if (points.size() > 0)
        {
          UiUtils.configurePaint(UiUtils.setPolylineStyle(borderLine, points, -65536), Paint.Cap.ROUND, 10.0F, 10.0F, true);
          this.borderLines.add(borderLine);
        }
      }
      return null;
    }
    
    /**
     * Swaps the new border lines and polygons into the fragment's lists. The task's own list is
     * cleared only after its contents are copied.
     */
    @Override
    public void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      TrackMapFragment2.this.borderLines.clear();
      TrackMapFragment2.this.borderLines.addAll(this.borderLines);
      this.borderLines.clear();
      TrackMapFragment2.this.borderPolygons.clear();
      TrackMapFragment2.this.borderPolygons.addAll(this.borderPolygons);
    }
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
    }
  }
  
  /**
   * Draws the latest track near a point as a series of polylines, split where consecutive
   * waypoints are far apart.
   */
  public class RouteLoadTask
    extends AsyncTask<Double, String, Void>
  {
    public ArrayList<Polyline> routeLines = new ArrayList();
    
    public RouteLoadTask() {}
    
    @Override
    public Void doInBackground(Double... args)
    {
      WayTrack latestTrack = FishTrackerApplication.database.getLatestTrack();
      if (latestTrack != null)
      {
        // Only the latest track's waypoints within 0.9° of the point are used.
        double minLat = args[0].doubleValue() - 0.9D;
        double maxLat = args[0].doubleValue() + 0.9D;
        double minLng = args[1].doubleValue() - 0.9D;
        double maxLng = args[1].doubleValue() + 0.9D;
        ArrayList<WayTrackPoint> points = FishTrackerApplication.database.getWayPointsInBounds(latestTrack, minLat, maxLat, minLng, maxLng);
        Polyline blueSegment = new Polyline();
        ArrayList<GeoPoint> points1 = new ArrayList();
        Polyline dashedSegment = new Polyline();
        ArrayList<GeoPoint> points2 = new ArrayList();
        double prevLat = 0.0D;
        double prevLng = 0.0D;
        for (WayTrackPoint p : points)
        {
          GeoPoint gp = new GeoPoint(p.lat, p.lng);
          // A new start (previous at 0,0) is measured against itself, which gives distance 0.
          if ((prevLat == 0.0D) && (prevLng == 0.0D))
          {
            prevLat = p.lat;
            prevLng = p.lng;
          }
          double distance = GeoFormat.haversineDistance(prevLat, prevLng, p.lat, p.lng);
          prevLat = p.lat;
          prevLng = p.lng;
          // A jump above 500 m closes both open segments and restarts measuring. This point goes
          // into neither list, so the next point starts a new visible segment.
          if (distance > TrackMapFragment2.trackBreakMeters)
          {
            if (points2.size() > 0)
            {
              UiUtils.configurePaint(UiUtils.setPolylineStyle(dashedSegment, points2, 0), Paint.Cap.ROUND, 10.0F, 10.0F, true);
              this.routeLines.add(dashedSegment);
            }
            if (points1.size() > 0)
            {
              UiUtils.configurePaint(UiUtils.setPolylineStyle(blueSegment, points1, -16776961), Paint.Cap.ROUND, 10.0F, 10.0F, true);
              this.routeLines.add(blueSegment);
            }
            dashedSegment = new Polyline();
            points2 = new ArrayList();
            blueSegment = new Polyline();
            points1 = new ArrayList();
            prevLat = 0.0D;
            prevLng = 0.0D;
          }
          else if (distance > TrackMapFragment2.segmentGapMeters * 2.0D)
          {
            // A gap of 200–500 m ends the visible segment. The point starts or extends a segment
            // drawn in color 0, which is fully transparent, so the gap is not shown as a line.
            if (points1.size() > 0)
            {
              UiUtils.configurePaint(UiUtils.setPolylineStyle(blueSegment, points1, -16776961), Paint.Cap.ROUND, 10.0F, 10.0F, true);
              this.routeLines.add(blueSegment);
              blueSegment = new Polyline();
              points1 = new ArrayList();
            }
            points2.add(gp);
          }
          else
          {
            // A gap of 200 m or less ends any hidden segment and adds the point to the blue
            // (-16776961) visible segment. For gaps of 50, 300 and 50 m, points 1–2 form a blue
            // line, point 3 sits alone in a hidden segment, and point 4 starts a new blue line.
            if (points2.size() > 0)
            {
              UiUtils.configurePaint(UiUtils.setPolylineStyle(dashedSegment, points2, 0), Paint.Cap.ROUND, 10.0F, 10.0F, true);
              this.routeLines.add(dashedSegment);
              dashedSegment = new Polyline();
              points2 = new ArrayList();
            }
            points1.add(gp);
          }
        }
        // Segments still open when the points run out are flushed.
        if (points1.size() > 0)
        {
          UiUtils.configurePaint(UiUtils.setPolylineStyle(blueSegment, points1, -16776961), Paint.Cap.ROUND, 10.0F, 10.0F, true);
          this.routeLines.add(blueSegment);
        }
        if (points2.size() > 0)
        {
          UiUtils.configurePaint(UiUtils.setPolylineStyle(dashedSegment, points2, 0), Paint.Cap.ROUND, 10.0F, 10.0F, true);
          this.routeLines.add(dashedSegment);
        }
      }
      return null;
    }
    
    /**
     * Replaces the fragment's route lines with this load's segments.
     */
    @Override
    public void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      TrackMapFragment2.this.routeLines.clear();
      TrackMapFragment2.this.routeLines.addAll(this.routeLines);
    }
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
    }
  }
  
  /**
   * Loads stones around a point into stoneController off the UI thread.
   */
  public class StoneLoadTask
    extends AsyncTask<Double, String, Void>
    implements BuoyTrackListener
  {
    public double queryLatitude;
    public double queryLongitude;
    
    public StoneLoadTask() {}
    
    @Override
    public Void doInBackground(Double... args)
    {
      this.queryLatitude = args[0].doubleValue();
      this.queryLongitude = args[1].doubleValue();
      // Passes itself as the listener for the stone load.
      TrackMapFragment2.this.stoneController.addStonesAroundCenter(this.queryLatitude, this.queryLongitude, FishTrackerApplication.enabledFlag, this);
      return null;
    }
    
    @Override
    public void onBuoyPointChanged(BuoyTrackPoint point)
    {
      publishProgress(new String[] { "" });
    }
    
    /**
     * Records the map center at completion, not the query point, as where stones were last loaded.
     */
    @Override
    public void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      IGeoPoint center = TrackMapFragment2.this.mapView.getMapCenter();
      TrackMapFragment2.this.stonesLatitude = center.getLatitude();
      TrackMapFragment2.this.stonesLongitude = center.getLongitude();
    }
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
    }
  }
  
  /**
   * Loads depth markers around the depth center off the UI thread.
   */
  public class DepthLoadTask
    extends AsyncTask<Double, String, Void>
  {
    public DepthLoadTask() {}
    
    @Override
    public Void doInBackground(Double... args)
    {
      // Unless the depth point is pinned, the query point becomes the depth center as soon as the
      // load starts. onLocationChanged then measures the next reload distance from it.
      if (!TrackMapFragment2.this.depthPointFixed)
      {
        TrackMapFragment2.this.depthLatitude = args[0].doubleValue();
        TrackMapFragment2.this.depthLongitude = args[1].doubleValue();
      }
      TrackMapFragment2.this.depthMarkers.loadDepths(TrackMapFragment2.this.depthLatitude, TrackMapFragment2.this.depthLongitude, TrackMapFragment2.this.depthEnabled);
      return null;
    }
    
    @Override
    public void onPostExecute(Void result)
    {
      super.onPostExecute(result);
    }
    
    @Override
    public void onPreExecute()
    {
      super.onPreExecute();
    }
  }
  
  /**
   * Stone type codes are strings. Each is parsed to an int that picks the icon and indexes
   * StonePoint.labelIds.
   */
  public class StoneTypeAdapter
    extends ArrayAdapter<String>
  {
    public StoneTypeAdapter(Context context, int textViewResourceId, String[] stoneTypeCodes)
    {
      super(context, textViewResourceId, stoneTypeCodes);
    }
    
    public View createStoneTypeRow(int position, ViewGroup parent)
    {
      View row = ((LayoutInflater)TrackMapFragment2.this.getActivity().getSystemService("layout_inflater")).inflate(R.layout.stone_type_row, parent, false);
      ((ImageView)row.findViewById(R.id.imageViewStone)).setImageResource(StonePoint.getTypeIcon(Integer.parseInt(StonePoint.typeCodes[position])));
      ((TextView)row.findViewById(R.id.textView)).setText(StonePoint.labelIds[Integer.parseInt(StonePoint.typeCodes[position])]);
      return row;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      return createStoneTypeRow(position, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      return createStoneTypeRow(position, parent);
    }
  }
  
  /**
   * Report type rows with a radio button that is not clickable and is checked only at
   * selectedIndex; -1 checks none.
   */
  public class ReportTypeAdapter
    extends ArrayAdapter<Integer>
  {
    public int selectedIndex = -1;
    
    public ReportTypeAdapter(Context context, int textViewResourceId, Integer[] reportTypes)
    {
      super(context, textViewResourceId, reportTypes);
    }
    
    public View createReportTypeRow(int position, ViewGroup parent)
    {
      View row = ((LayoutInflater)TrackMapFragment2.this.getActivity().getSystemService("layout_inflater")).inflate(R.layout.report_type_row, parent, false);
      ImageView icon = (ImageView)row.findViewById(R.id.imageViewStone);
      ((TextView)row.findViewById(R.id.textView)).setText(TrackMapFragment2.this.getString(ReportItem.reportLabels[position].intValue()));
      icon.setImageResource(ReportItem.iconForType(ReportItem.reportTypes[position]));
      RadioButton button = (RadioButton)row.findViewById(R.id.radiobutton);
      button.setClickable(false);
      if (position == this.selectedIndex) {
        button.setChecked(true);
      } else {
        button.setChecked(false);
      }
      return row;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      return createReportTypeRow(position, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      return createReportTypeRow(position, parent);
    }
  }
  
  /**
   * Marker type rows built from the types array, with the radio button checked only at
   * selectedIndex (-1 checks none) and the label translated per type.
   */
  public class MarkerTypeAdapter
    extends ArrayAdapter<Integer>
  {
    public int selectedIndex = -1;
    public int lastIndex = -1;
    public Integer[] types = new Integer[0];
    
    public MarkerTypeAdapter(Context context, int textViewResourceId, Integer[] types)
    {
      super(context, textViewResourceId, types);
      this.types = types;
    }
    
    public View createMarkerTypeRow(int position, ViewGroup parent)
    {
      View row = ((LayoutInflater)TrackMapFragment2.this.getActivity().getSystemService("layout_inflater")).inflate(R.layout.marker_type_row, parent, false);
      ((ImageView)row.findViewById(R.id.imageViewStone)).setImageResource(BuoyTrackPoint.iconForType(this.types[position].intValue()));
      RadioButton button = (RadioButton)row.findViewById(R.id.radiobutton);
      TextView label = (TextView)row.findViewById(R.id.textView);
      button.setClickable(false);
      if (position == this.selectedIndex) {
        button.setChecked(true);
      } else {
        button.setChecked(false);
      }
      label.setText(Translations.getInstance().translateToCurrentLanguage(BuoyTrackPoint.labelForType(this.types[position].intValue())));
      return row;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      return createMarkerTypeRow(position, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      return createMarkerTypeRow(position, parent);
    }
  }
  
  /**
   * Draws the boat's position arrow and turns map gestures into route markers, waypoints and
   * touch-mode picks.
   */
  public class CurrentLocationOverlay
    extends ItemizedIconOverlay<OverlayItem>
  {
    public CurrentLocationOverlay(List<OverlayItem> pList, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener, Context ctx)
    {
      super(pList, null, ctx);
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
      // Draws the arrow centered on the first current item and rotated by the heading. arrowOn
      // picks between two arrow bitmaps, which are decoded on every draw.
      super.draw(canvas, mapView, shadow);
      if (!TrackMapFragment2.this.currentItems.isEmpty())
      {
        GeoPoint g0 = (GeoPoint)TrackMapFragment2.this.currentItems.get(0).getPoint();
        Point pixel = new Point();
        mapView.getProjection().toPixels(g0, pixel);
        Bitmap marker = TrackMapFragment2.this.arrowOn ? BitmapFactory.decodeResource(TrackMapFragment2.this.getResources(), R.drawable.direction_arrow, TrackMapFragment2.this.bitmapOptions) : BitmapFactory.decodeResource(TrackMapFragment2.this.getResources(), R.drawable.direction_arrow_off, TrackMapFragment2.this.bitmapOptions);
        Matrix m = new Matrix();
        m.postRotate(TrackMapFragment2.this.heading);
        Bitmap rotatedBitmap = Bitmap.createBitmap(marker, 0, 0, marker.getWidth(), marker.getHeight(), m, true);
        canvas.drawBitmap(rotatedBitmap, UiUtils.rightOffset(rotatedBitmap, 2, pixel.x), UiUtils.bottomOffset(rotatedBitmap, 2, pixel.y), null);
      }
    }
    
    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView)
    {
      // A long press adds a stone route marker while that route has markers; otherwise, in
      // waypoint mode, it adds and saves a waypoint on trackMover. Either path reports the press
      // as handled, and other cases fall through.
      if (TrackMapFragment2.this.stoneRouteController.getMarkerCount() > 0)
      {
        try
        {
          GeoPoint p = (GeoPoint)TrackMapFragment2.this.mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
          TrackMapFragment2.this.stoneRouteController.addMarker(p);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return true;
      }
      if (TrackMapFragment2.this.addingWayPoints)
      {
        try
        {
          GeoPoint p = (GeoPoint)TrackMapFragment2.this.mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
          TrackMapFragment2.this.trackMover.addMarker(p, true);
          TrackMapFragment2.this.trackMover.saveMarkers();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return true;
      }
      return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView)
    {
      // Action 1 is ACTION_UP. In touch mode, lifting a finger places the pick there and stamps
      // the time. Returning false leaves the event to the map, so panning still works.
      if ((e.getAction() == 1) && (TrackMapFragment2.this.touchMode))
      {
        TrackMapFragment2.this.touchedPoint = ((GeoPoint)TrackMapFragment2.this.mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY()));
        TrackMapFragment2.this.pickedItems.clear();
        OverlayItem item = new OverlayItem("Current FileDownloadID", "Current FileDownloadID", "Current FileDownloadID", TrackMapFragment2.this.touchedPoint);
        TrackMapFragment2.this.pickedItems.add(item);
        TrackMapFragment2.this.touchTime = Calendar.getInstance();
        // touchTime was just set, so the pick overlay is added at once. onLocationChanged keeps
        // adding it on each update for 20 seconds.
        if ((TrackMapFragment2.this.touchMode) && (TrackMapFragment2.this.touchedPoint != null) && (Calendar.getInstance().getTimeInMillis() - TrackMapFragment2.this.touchTime.getTimeInMillis() <= 2000L)) {
          TrackMapFragment2.this.mapView.getOverlays().add(TrackMapFragment2.this.pickOverlay);
        }
      }
      return false;
    }
  }
  
  /**
   * Draws the marked vessel spot with its coordinates, distance and bearing.
   */
  public class VesselOverlay
    extends ItemizedIconOverlay<OverlayItem>
  {
    public VesselOverlay(List<OverlayItem> pList, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener, Context ctx)
    {
      super(pList, null, ctx);
      new DecimalFormat("#.###");
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
      super.draw(canvas, mapView, shadow);
      if (!TrackMapFragment2.this.vesselItems.isEmpty())
      {
        GeoPoint g0 = (GeoPoint)TrackMapFragment2.this.vesselItems.get(0).getPoint();
        Point pixel = new Point();
        mapView.getProjection().toPixels(g0, pixel);
        Bitmap marker = BitmapFactory.decodeResource(TrackMapFragment2.this.getResources(), R.drawable.ic_mark_vessel, TrackMapFragment2.this.bitmapOptions);
        Paint p = new Paint();
        p.setColor(-16777216);
        p.setTextSize(40.0F);
        p.setFakeBoldText(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        float descent = p.descent();
        int textHeight = (int)(p.ascent() + descent);
        canvas.save();
        // The canvas is turned back by the map orientation around the marker, so the icon and text
        // are drawn unrotated on screen. restore undoes this afterwards.
        canvas.rotate(-TrackMapFragment2.this.mapView.getMapOrientation(), pixel.x, pixel.y);
        canvas.drawBitmap(marker, UiUtils.rightOffset(marker, 2, pixel.x), pixel.y - marker.getHeight() / 2 + 30, null);
        // The text rows are the vessel latitude, longitude, distance and bearing, placed at
        // offsets 200, 120, 50 and -40 from the marker.
        StringBuffer buffer = UiUtils.drawText(canvas, UiUtils.drawText(canvas, UiUtils.drawText(canvas, new StringBuffer().append(GeoFormat.formatDegreesMinutesDecimal(TrackMapFragment2.this.vesselPoint.getLatitude(), true)).toString(), UiUtils.rightOffset(marker, 2, pixel.x), UiUtils.centerOffset(textHeight, 200, 2, UiUtils.bottomOffset(marker, 2, pixel.y)), p).append(GeoFormat.formatDegreesMinutesDecimal(TrackMapFragment2.this.vesselPoint.getLongitude(), false)).toString(), UiUtils.rightOffset(marker, 2, pixel.x), UiUtils.centerOffset(textHeight, 120, 2, UiUtils.bottomOffset(marker, 2, pixel.y)), p).append(GeoFormat.formatDistance(TrackMapFragment2.this.vesselDistance)).toString(), UiUtils.rightOffset(marker, 2, pixel.x), UiUtils.centerOffset(textHeight, 50, 2, UiUtils.bottomOffset(marker, 2, pixel.y)), p).append(UiUtils.toStringBuffer("Bearing: ").append(Math.round(TrackMapFragment2.this.vesselBearing)).toString());
        // Drawing also updates the navigation readouts with the bearing and distance from the
        // vessel spot.
        TrackMapFragment2.this.trackText.setText(UiUtils.toStringBuffer("").append(GeoFormat.padDegreesToThree(Math.round(TrackMapFragment2.this.vesselBearing))).toString());
        TrackMapFragment2.this.rotateCompassArrow(TrackMapFragment2.this.vesselBearing);
        TrackMapFragment2.this.setDistanceText(TrackMapFragment2.this.vesselDistance);
        canvas.drawText(buffer.toString(), UiUtils.rightOffset(marker, 2, pixel.x), UiUtils.centerOffset(textHeight, -40, 2, UiUtils.bottomOffset(marker, 2, pixel.y)), p);
        canvas.restore();
      }
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView)
    {
      // Single taps are reported as handled while this overlay is on the map.
      return true;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e, MapView mapView)
    {
      return true;
    }
  }
  
  /**
   * Draws the touch-mode pick with its coordinates and its distance and bearing from the boat, and
   * turns a long press into a navigation offer.
   */
  public class PickOverlay
    extends ItemizedIconOverlay<OverlayItem>
  {
    public PickOverlay(List<OverlayItem> pList, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener, Context ctx)
    {
      super(pList, null, ctx);
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
      super.draw(canvas, mapView, shadow);
      // Draws only when there is a pick, a touched point and a location update.
      if ((!TrackMapFragment2.this.pickedItems.isEmpty()) && (TrackMapFragment2.this.touchedPoint != null) && (TrackMapFragment2.this.currentLocation != null))
      {
        GeoPoint g0 = (GeoPoint)TrackMapFragment2.this.pickedItems.get(0).getPoint();
        Point pixel = new Point();
        mapView.getProjection().toPixels(g0, pixel);
        Bitmap marker = BitmapFactory.decodeResource(TrackMapFragment2.this.getResources(), R.drawable.marker_default, TrackMapFragment2.this.bitmapOptions);
        Paint p = new Paint();
        p.setColor(-16777216);
        p.setTextSize(40.0F);
        p.setFakeBoldText(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        float descent = p.descent();
        int textHeight = (int)(p.ascent() + descent);
        canvas.save();
        canvas.rotate(-TrackMapFragment2.this.mapView.getMapOrientation(), pixel.x, pixel.y);
        // The bitmap is drawn with its bottom-right corner at the touched pixel.
        canvas.drawBitmap(marker, pixel.x - marker.getWidth(), pixel.y - marker.getHeight(), null);
        double distance = GeoFormat.haversineDistance(TrackMapFragment2.this.currentLocation.getLatitude(), TrackMapFragment2.this.currentLocation.getLongitude(), TrackMapFragment2.this.touchedPoint.getLatitude(), TrackMapFragment2.this.touchedPoint.getLongitude());
        float bearing = GeoFormat.bearing(TrackMapFragment2.this.currentLocation.getLatitude(), TrackMapFragment2.this.currentLocation.getLongitude(), TrackMapFragment2.this.touchedPoint.getLatitude(), TrackMapFragment2.this.touchedPoint.getLongitude());
        StringBuffer buffer = UiUtils.drawText(canvas, UiUtils.drawText(canvas, new StringBuffer().append(GeoFormat.formatDegreesMinutes(TrackMapFragment2.this.touchedPoint.getLatitude(), true)).toString(), UiUtils.rightOffset(marker, 2, pixel.x), UiUtils.centerOffset(textHeight, 280, 2, pixel.y - marker.getHeight()), p).append(GeoFormat.formatDegreesMinutes(TrackMapFragment2.this.touchedPoint.getLongitude(), false)).toString(), UiUtils.rightOffset(marker, 2, pixel.x), UiUtils.centerOffset(textHeight, 200, 2, pixel.y - marker.getHeight()), p);
        canvas.drawText(UiUtils.drawText(canvas, buffer.append(GeoFormat.formatDistance(distance)).toString(), UiUtils.rightOffset(marker, 2, pixel.x), UiUtils.centerOffset(textHeight, 120, 2, pixel.y - marker.getHeight()), p).append(UiUtils.toStringBuffer("Bearing: ").append(Math.round(bearing)).toString()).toString(), UiUtils.rightOffset(marker, 2, pixel.x), UiUtils.centerOffset(textHeight, 40, 2, pixel.y - marker.getHeight()), p);
        canvas.restore();
      }
    }
    
    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView)
    {
      // A long press offers to make the picked point the target.
      AlertDialog.Builder builder = new AlertDialog.Builder(TrackMapFragment2.this.getActivity());
      builder.setMessage(Translations.getInstance().translateToCurrentLanguage(R.string.label_want_go));
      builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), null);
      builder.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_yes), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          TrackMapFragment2.this.navigateToCoordinates(TrackMapFragment2.this.touchedPoint.getLatitude(), TrackMapFragment2.this.touchedPoint.getLongitude());
        }
      });
      builder.show();
      return true;
    }
  }
}
