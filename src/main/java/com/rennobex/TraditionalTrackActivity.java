/*
 * Shows fishing tracks, catch logs, depth markers and stone points on an osmdroid map, with side
 * panels that list tracks in several modes and a dialog that charts a track's speed over time.
 * Taps on lists, markers and polylines lead into selectTrack or TrackMarkerTask, whose AsyncTasks
 * fill the shared trackPolylines, trackMarkers and balloonOverlays lists on the UI thread.
 * redrawMap is the one place that rebuilds the whole overlay stack in a fixed order from those
 * lists, and it decides when depth and map-center data are reloaded. Scroll and zoom events are
 * debounced through two Handlers before a redraw runs. Backup, sharing and deletion of tracks run
 * in background tasks against ServerApi and the local database, and they report back through
 * progress dialogs and alerts.
 */
package com.rennobex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Store;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import unnamed.AxisSettings;
import unnamed.BaseActivity;
import unnamed.BuoyTrackListener;
import unnamed.CatchEntry;
import unnamed.CatchRecord;
import unnamed.ChartDataBase;
import unnamed.ChartHighlight;
import unnamed.ChartMarkerView;
import unnamed.ChartSelectionListener;
import unnamed.CodedException;
import unnamed.CompassOverlay;
import unnamed.ContourOverlay;
import unnamed.DepthLayer;
import unnamed.DialogHelper;
import unnamed.GeoEvent;
import unnamed.GeoFormat;
import unnamed.GpsPoint;
import unnamed.LineChartData;
import unnamed.LineDataSetInterface;
import unnamed.LineSeries;
import unnamed.MapEventListener;
import unnamed.MapStateListener;
import unnamed.MarkerDragListener;
import unnamed.MoonPhase;
import unnamed.NoOpClickListener2;
import unnamed.PlaybackController;
import unnamed.RectOffset;
import unnamed.ServerApi;
import unnamed.StoneOverlay;
import unnamed.StonePointListener;
import unnamed.TraditionalFolderCreateListener;
import unnamed.TraditionalTrackClickListener;
import unnamed.TraditionalTrackFinishListener;
import unnamed.TrackLayer;
import unnamed.TrackOverlays;
import unnamed.Translations;
import unnamed.UiUtils;
import unnamed.ValueFormatterBase;
import unnamed.YAxisBase;

/**
 * The activity is its own click, text, spinner and map-event listener, so every tab and button
 * wired in onCreate with setOnClickListener(this) lands in the single onClick dispatcher, which
 * tells views apart by identity.
 */
@SuppressLint("InflateParams")
public class TraditionalTrackActivity extends BaseActivity implements View.OnClickListener,
		DepthMarkers.DepthChangeListener,
		StonePointListener,
		MapEventListener,
		MapStateListener,
		AdapterView.OnItemSelectedListener, TextWatcher, MarkerDragListener {

	/**
	 * Indexed by the rounded moon phase score in TrackInfoWindow.onOpen; the six entries cover
	 * scores 0 to 5, which is why that code caps the index at 5.
	 */
	public static final int[] starIcons = { R.drawable.star0, R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4, R.drawable.star5 };
	/**
	 * Read from the "speedin" preference in onCreate; showSpeedChart multiplies metres per second
	 * by 3.6 for "K", by 2.23694 for "M" and by 1.94384 for anything else, so the default "N"
	 * gives knots.
	 */
	public static String speedUnit = "N";
	/**
	 * When the launching intent's "extra" equals this value, onCreate opens the live-track view
	 * instead of animating to the user's last known location.
	 */
	public static int modeTrackDisplay = 6;

	public TextView zoomView;

	public TextView tracksTab;
	public TextView mainTrackTab;
	public TextView scaleTab;
	public TextView touchToggle;
	public TextView trackToolTab;
	public MapView mapView;
	/**
	 * Toggled by the scale tab and re-added near the end of every redrawMap; its enabled flag
	 * decides the tab's highlight colour.
	 */
	public ContourOverlay crosshairHelper;
	public TextView timeStampView, pathView, trackDistanceView;

	public ListView trackList;
	public Button playTrackButton, mainPlayTrackButton;

	public ViewFlipper leftFlipper, rightFlipper;

	public int highlightColor;

	/**
	 * Set from the screen position of an ACTION_UP while touch mode is on; PositionOverlay
	 * measures distance and bearing from centerPoint to this point.
	 */
	public GeoPoint touchPoint;
	/**
	 * Time of the last touch; redrawMap puts positionOverlay back only within 20 seconds of it, so
	 * the readout disappears on the first redraw after that.
	 */
	public Calendar touchTimeValue;

	public View bottomFolderControl;

	public CompassOverlay mapOverlayHelper;
	public PlaybackController playbackController;

	public Handler handler = new Handler();
	/**
	 * Posted 2 seconds after each scroll event, with any earlier post removed first, so a burst of
	 * scroll events ends in a single redraw once the map has been still for 2 seconds.
	 */
	public Runnable recenterTask = new Runnable() {
		@Override
		public void run() {
			redrawMap(mapView.getMapCenter().getLatitude(),
					mapView.getMapCenter().getLongitude());
		}
	};
	/**
	 * The three task fields are kept so onDestroy can cancel them; depthLoadTask also lets
	 * loadDepthData skip a request while one is pending or running, and mapCenterTask lets
	 * loadMapCenterInfo cancel a running load.
	 */
	public DepthMarkers depthMarkers;
	public DepthLoadTask depthLoadTask;
	public MapCenterTask mapCenterTask;
	private TrackLoadTask trackLoadTask;
	public DepthLayer fishingSpots;
	public StoneOverlay dataLoader;
	/**
	 * Set by each redrawMap to the point it centred on; it stays null until the first redraw, and
	 * onScroll ignores scrolls until then.
	 */
	public GeoPoint centerPoint;

	public DirectionOverlay trackOverlay;
	/**
	 * True from the first zoom event until zoomHandler runs; while it is set, redrawMap only
	 * clears the overlays and returns.
	 */
	public boolean zooming;
	/**
	 * onZoom removes any pending message 0 and sends a new one delayed by 1 second, so this runs
	 * once per zoom gesture, after a second without zoom events, and rebuilds the overlays.
	 */
	public final Handler zoomHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			zooming = false;
			mapOverlayHelper.updateMarkerIcons(mapView, TraditionalTrackActivity.this);
			// The cast drops the fraction, so 10.7 counts as level 10 and gets the small icon,
			// while 11.0 gets the large one.
			int currentZoom = (int) mapView.getZoomLevelDouble();

			// zoomLevel holds the level seen on the previous run, so marker icons are swapped only
			// when the whole-number level has changed.
			if (zoomLevel != currentZoom) {
				// Swap marker icons for the new zoom level
				for (final Marker marker : trackMarkers) {
					if (currentZoom <= 10) {
						marker.setIcon(smallIcon);
					} else {
						marker.setIcon(largeIcon);
					}
				}
			}
			zoomLevel = currentZoom;
			redrawMap(mapView.getMapCenter().getLatitude(), mapView
					.getMapCenter().getLongitude());
		}
	};

	/**
	 * Always prints one decimal, e.g. 3 prints as "3.0" and 3.14 as "3.1"; used by formatDistance
	 * and by the info window distance.
	 */
	public DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
	public DecimalFormat shortDecimalFormat = new DecimalFormat("0.#");

	/**
	 * Track point picked on the speed chart; the chart dialog's add button turns it into a stone
	 * point and does nothing while it is null.
	 */
	public WayTrackPoint selectedStonePoint;
	/**
	 * These five values, together with modeTrackDisplay, are the values listMode takes; the tab
	 * handlers set it, and BackupShareTask and TrackGroupAdapter read it to choose their
	 * behaviour.
	 */
	public int modeAll = 1;
	public int modeMy = 2;
	public int modeFriends = 3;
	public int modeFolder = 4;
	public int modeRoute = 5;
	public int listMode;
	/**
	 * Captured once in onCreate; the row adapters compare track owners against it to decide
	 * whether to show an owner name.
	 */
	public int currentUserId;
	public int selectedIndex;
	public int zoomLevel;
	/**
	 * Set in onActivityResult just before BackupShareTask starts and cleared in its onPostExecute;
	 * while it is set, the task also collects uploaded tracks for sharing.
	 */
	public boolean sharing = false;
	public int shareFriendId;
	public int lastTrackId;
	/**
	 * Owner id of the expanded friend group, parsed back from the group key; set to -1 when the
	 * group collapses.
	 */
	public int selectedOwnerId;
	public Button navigationButton;
	/**
	 * Degrees used to rotate the direction arrow drawn by DirectionOverlay; set by onMapEvent.
	 */
	public int bearing;
	public TextView allView;
	public TextView folderView;
	public TextView friendsView;
	public TextView routeView;
	public TextView myView;
	public ViewFlipper mainFlipper;
	/**
	 * Full list from the last showCatchPoints call; CatchPointAdapter.filter always searches this
	 * list, so each filter starts from every catch point rather than from the previous matches.
	 */
	public ArrayList<CatchRecord> catchPoints = new ArrayList<CatchRecord>();
	/**
	 * Checked row positions. The select-all button and the row checkboxes edit this list, the row
	 * views read it back to restore check marks, and BackupShareTask treats each entry as a
	 * position in trackAdapter.tracks.
	 */
	public ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
	public TrackListAdapter trackAdapter;
	public CatchPointAdapter catchLogAdapter;
	public WayTrack currentTrack;

	public Button updateTrackButton;
	public Button selectAllButton;
	public Button shareButton;
	public ImageView deleteMainTrackButton;
	public Button mainUpdateTrackButton;
	public Button deleteTrackButton;
	public ImageView fullscreenButton;
	public boolean fullscreen;
	public TextView catchLogTab;
	public TextView currentLocationView;
	public Button addFolderButton;
	public Button newTrackButton;
	public Button addTrackButton;
	public TextView notesView;

	public View selectedTrackView;
	public View playerView;
	public ExpandableListView expandableList;
	/**
	 * Rebuilt from scratch by buildFolderList, keyed by folder name, or by buildTrackGroupList,
	 * keyed by owner id as text, so its keys follow whichever of the two ran last.
	 */
	public HashMap<String, ArrayList<WayTrack>> tracksByFolder = new HashMap<String, ArrayList<WayTrack>>();
	/**
	 * Maps an owner id as text to the owner's name, e.g. "42" to that owner's name;
	 * TrackGroupAdapter uses it for friend group titles.
	 */
	public HashMap<String, String> folderNames = new HashMap<String, String>();

	/**
	 * Folder whose tracks are shared when BackupShareTask runs in folder mode; set on group expand
	 * or by a folder's share icon, and cleared when the task ends.
	 */
	public String selectedFolder;
	public TrackGroupAdapter groupAdapter;

	/**
	 * Swapped onto trackMarkers by zoomHandler: the small icon at zoom 10 and below, the large one
	 * above.
	 */
	public Drawable smallIcon, largeIcon;

	public ListView catchList;
	public Spinner latitudeSpinner;
	public Spinner longitudeSpinner;
	public Spinner fishTypeSpinner;
	public Button searchButton;
	public ProgressBar progressBar;
	/**
	 * Touched map position shown with distance and bearing
	 */
	public ArrayList<OverlayItem> touchItems;
	public PositionOverlay positionOverlay;
	public boolean touchEnabled;
	@SuppressWarnings("deprecation")
	public class PositionOverlay extends ItemizedIconOverlay<OverlayItem> {
		public PositionOverlay(List<OverlayItem> c, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> l, Context context) {
			super(c, null, context);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// All three are needed: the item gives the pixel position, and touchPoint with
			// centerPoint gives the distance and bearing; if any is missing, only the base drawing
			// is done.
			if (!touchItems.isEmpty() && touchPoint != null && centerPoint != null) {
				GeoPoint point = (GeoPoint) touchItems.get(0).getPoint();
				Point touchPosition = new Point();
				mapView.getProjection().toPixels(point, touchPosition);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.marker_default, bitmapOptions);

				Paint textPaint = new Paint();
				textPaint.setColor(Color.BLACK);
				textPaint.setTextSize(40f);
				textPaint.setFakeBoldText(true);
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setAntiAlias(true);

				float descent = textPaint.descent();
				float ascent = textPaint.ascent();

				// ascent is negative and descent positive, so their sum is a small negative number
				// that centerOffset uses to place each line vertically.
				int baseline = (int) (ascent + descent);
				canvas.save();
				// Rotates the canvas back by the map's orientation about the touched pixel, so the
				// marker and text are drawn square to the screen on a rotated map; canvas.restore
				// below undoes it.
				canvas.rotate(-TraditionalTrackActivity.this.mapView.getMapOrientation(), touchPosition.x, touchPosition.y);
				// Offsetting by the full width and height puts the bitmap's bottom-right corner on
				// the touched pixel.
				canvas.drawBitmap(bitmap,
						touchPosition.x - bitmap.getWidth(),
						touchPosition.y - bitmap.getHeight(), null);

				// Great-circle distance from the current map centre to the touched point, later
				// passed through formatDistance.
				double motionDistance = GeoFormat
						.haversineDistance(centerPoint.getLatitude(),
								centerPoint.getLongitude(),
								touchPoint.getLatitude(),
								touchPoint.getLongitude());

				float bearingValue = GeoFormat.bearing(centerPoint.getLatitude(),
						centerPoint.getLongitude(),
						touchPoint.getLatitude(),
						touchPoint.getLongitude());

				DecimalFormat decimalFormat = new DecimalFormat("############.##");
				// Each helper call draws one line and starts the buffer for the next
				String latitudeText = new StringBuffer()
						.append(GeoFormat.formatDegreesMinutes(touchPoint.getLatitude(), true)).toString();
				// The vertical offsets 280, 200, 120 and 40 drop by 80 for each line, so latitude,
				// longitude, distance and bearing stack at even spacing, in that order, relative
				// to the marker's top edge.
				String longitudeText = UiUtils.drawText(canvas, latitudeText,
						UiUtils.rightOffset(bitmap, 2, touchPosition.x),
						UiUtils.centerOffset(baseline, 280, 2, touchPosition.y - bitmap.getHeight()), textPaint)
						.append(GeoFormat.formatDegreesMinutes(touchPoint.getLongitude(), false)).toString();
				String distanceText = UiUtils.drawText(canvas, longitudeText,
						UiUtils.rightOffset(bitmap, 2, touchPosition.x),
						UiUtils.centerOffset(baseline, 200, 2, touchPosition.y - bitmap.getHeight()), textPaint)
						.append(formatDistance(motionDistance)).toString();
				String bearingText = UiUtils.drawText(canvas, distanceText,
						UiUtils.rightOffset(bitmap, 2, touchPosition.x),
						UiUtils.centerOffset(baseline, 120, 2, touchPosition.y - bitmap.getHeight()), textPaint)
						.append(UiUtils.newStringBuilder("Brg: ").append(Math.round(bearingValue)).toString()).toString();
				// The last line goes straight to drawText because no further line follows it.
				canvas.drawText(bearingText, UiUtils.rightOffset(bitmap, 2, touchPosition.x),
						UiUtils.centerOffset(baseline, 40, 2, touchPosition.y - bitmap.getHeight()), textPaint);
				canvas.restore();
			}
		}
	}

	/**
	 * Map center shown with the direction arrow
	 */
	public ArrayList<OverlayItem> directionItems = new ArrayList<OverlayItem>();
	@SuppressWarnings("deprecation")
	public class DirectionOverlay extends ItemizedIconOverlay<OverlayItem> {
		public DirectionOverlay(List<OverlayItem> c, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> l, Context context) {
			super(c, null, context);
		}
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// redrawMap replaces the single item with the new centre on every call, so the arrow
			// follows the map centre.
			if (!directionItems.isEmpty()) {
				GeoPoint point = (GeoPoint) directionItems.get(0).getPoint();
				Point newPos = new Point();
				Paint textPaint = new Paint();
				textPaint.setColor(Color.BLACK);
				textPaint.setTextSize(30f);
				textPaint.setFakeBoldText(true);
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setAntiAlias(true);

				mapView.getProjection().toPixels(point, newPos);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.direction_arrow_s, bitmapOptions);
				// createBitmap with this matrix makes a rotated copy; for angles that are not a
				// multiple of 90 the copy is larger than the source so it can hold the turned
				// corners, and rightOffset and bottomOffset position it around the centre pixel.
				Matrix matrix = new Matrix();
				matrix.postRotate(bearing);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				canvas.save();
				canvas.drawBitmap(rotatedBitmap, UiUtils.rightOffset(rotatedBitmap, 2, newPos.x),
						UiUtils.bottomOffset(rotatedBitmap, 2, newPos.y), null);

				textPaint.descent();
				textPaint.ascent();
				canvas.restore();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			// Only the lift of a finger counts, and only in touch mode. The pixel is converted to
			// a map position, replaces the one touch item and stamps touchTimeValue, so redrawMap
			// keeps the readout for 20 seconds.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (touchEnabled) {
					touchPoint = (GeoPoint) TraditionalTrackActivity.this.mapView.getProjection()
							.fromPixels((int) event.getX(), (int) event.getY());
					touchItems.clear();
					OverlayItem thisItem = new OverlayItem("", "", "", touchPoint);
					touchItems.add(thisItem);
					touchTimeValue = Calendar.getInstance();
					if (touchEnabled && touchPoint != null) {
						redrawAtCenter();
					}
				}
			}

			// Returning false leaves the event unconsumed, so the map still scrolls and zooms
			// under the touch.
			return false;
		}
	}

	public BitmapFactory.Options bitmapOptions;
	/**
	 * Polylines of every loaded track. TrackLoadTask and RecentPointsTask add to this list,
	 * clearOverlays and the edit dialog remove from it, and redrawMap re-adds the whole list on
	 * each call.
	 */
	public ArrayList<Polyline> trackPolylines = new ArrayList<Polyline>();
	/**
	 * Start and end arrow markers. TrackMarkerTask replaces the list, TrackLoadTask appends a pair
	 * for a track not yet present, and clearOverlays empties it.
	 */
	public ArrayList<Marker> trackMarkers = new ArrayList<Marker>();
	public ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();

	/**
	 * Planned tracks followed by recorded tracks, loaded in onCreate and again after a delete;
	 * every list and group builder reads from it.
	 */
	public List<WayTrack> allTracks = new ArrayList<WayTrack>();

	/**
	 * Start and end label balloons of loaded tracks, re-added by redrawMap after the polylines.
	 */
	public ArrayList<SpeechBalloonOverlay> balloonOverlays = new ArrayList<SpeechBalloonOverlay>();
	public boolean overlaysPaused = false;
	/**
	 * -1 marks that no depth load has finished yet; redrawMap treats it as "load now", and
	 * DepthLoadTask overwrites both fields with the position it loaded.
	 */
	public double lastFixLatitude = -1.0D;
	public double lastFixLongitude = -1.0D;
	public final Paint whiteFill = new Paint();
	public final Paint blackStroke = new Paint();
	public boolean playing;

	/**
	 * Initialize track display
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_trad_tracks);

		// The "extra" int chooses the starting list mode; without it the screen starts in modeAll.
		listMode = getIntent().getIntExtra("extra", modeAll);
		mapView = (MapView) findViewById(R.id.map);
		// A custom tile source for zoom levels 0 to 18 with 256-pixel JPEG tiles, matching the
		// maximum zoom set below.
		XYTileSource customTileSource = new XYTileSource("Rennobex", 0, 18, 256, ".jpg",
				new String[] { "" }, "abstract data");
		mapView.setTileSource(customTileSource);
		mapView.setMultiTouchControls(true);
		mapView.setUseDataConnection(true);
		mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);
		mapView.setMaxZoomLevel(18.0);

		newTrackButton = (Button) findViewById(R.id.newTrack);
		newTrackButton.setOnClickListener(this);

		mapView.getController().setZoom(7);

		mapView.postInvalidate();
		mapView.setMapListener(new MapListener() {

			@Override
			public boolean onScroll(ScrollEvent scrollEvent) {
				// Scrolls before the first redraw are ignored, so the recenter task cannot run
				// before a centre exists.
				if (centerPoint == null) {
					return false;
				}
				handler.removeCallbacks(recenterTask);
				handler.postDelayed(recenterTask, 2000L);
				return true;
			}

			@Override
			public boolean onZoom(ZoomEvent event) {
				// All overlays come off at the first zoom event and stay off until zoomHandler
				// fires a second after the last zoom event, because redrawMap also only clears
				// while zooming is true.
				mapView.getOverlays().clear();
				zooming = true;
				// The label shows the current whole zoom level followed by the maximum in
				// parentheses, built the same way as in onCreate.
				UiUtils.appendAndSetView(UiUtils.newStringBuilder("Zoom:\n").append((int) mapView.getZoomLevelDouble()).append("("),
						(int) mapView.getMaxZoomLevel(), ")", zoomView);

				zoomHandler.removeMessages(0);
				zoomHandler.sendEmptyMessageDelayed(0, 1000L);
				return false;
			}
		});

		crosshairHelper = new ContourOverlay(this, mapView);
		highlightColor = getResources().getColor(R.color.color_de);
		Bitmap bi = BitmapFactory.decodeResource(getResources(),
				R.drawable.info_icon_small, null);
		smallIcon = new BitmapDrawable(this.getResources(), bi);

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.moreinfo_arrow_pressed, null);
		largeIcon = new BitmapDrawable(this.getResources(), bm);

		zoomView = (TextView) findViewById(R.id.zoomView);
		UiUtils.appendAndSetView(UiUtils.newStringBuilder("Zoom:\n").append((int) mapView.getZoomLevelDouble()).append("("),
				(int) mapView.getMaxZoomLevel(), ")", zoomView);

		currentLocationView = (TextView) findViewById(R.id.currentLocation);

		// touchItems must exist before PositionOverlay is built, because the overlay draws from
		// this same list.
		touchItems = new ArrayList<OverlayItem>();
		positionOverlay = new PositionOverlay(touchItems, null, this);
		mapView.getOverlays().add(positionOverlay);
		// Both layers take this activity as their listener, so onChanged and the stone callbacks
		// below run when they change.
		depthMarkers = new DepthMarkers(mapView, this, this);
		depthMarkers.searchRadius = 0.1;
		fishingSpots = new DepthLayer(mapView, this, this);
		fishingSpots.showLabels = true;
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		ArrayList<String> spotValues = new ArrayList<String>();

		new BitmapFactory.Options().inPurgeable = true;

		Polyline polyline = new Polyline();
		Paint paint = polyline.getPaint();
		paint.setColor(Color.MAGENTA);
		paint.setStrokeWidth(10.0f);
		PathEffect pathEffect = new CornerPathEffect(10.0f);
		paint.setPathEffect(pathEffect);
		paint.setAntiAlias(true);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int width = size.x / 6;

		whiteFill.setStyle(Paint.Style.FILL);
		whiteFill.setColor(Color.WHITE);
		blackStroke.setStyle(Paint.Style.STROKE);
		blackStroke.setColor(Color.BLACK);
		blackStroke.setTextSize(18.0f);
		blackStroke.setAntiAlias(true);

		mapOverlayHelper = new CompassOverlay(this, mapView, getApplicationContext());
		mapOverlayHelper.refreshMarkers(0.0, 0.0, true);
		dataLoader = new StoneOverlay(mapView, this, this);

		// Child 0 of leftFlipper is the track list, child 1 the live-track panel and child 2 the
		// catch log, as the tab handlers flip them.
		leftFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		rightFlipper = (ViewFlipper) findViewById(R.id.viewFlipper2);
		tracksTab = (TextView) findViewById(R.id.tracks);
		UiUtils.setTextById(R.string.label_display_tracks, tracksTab);
		tracksTab.setOnClickListener(this);
		mainTrackTab = (TextView) findViewById(R.id.mainTrack);
		mainTrackTab.setOnClickListener(this);
		scaleTab = (TextView) findViewById(R.id.scale);
		UiUtils.setTextById(R.string.label_scale, scaleTab);
		scaleTab.setOnClickListener(this);
		touchToggle = (TextView) findViewById(R.id.touchEnabled);
		UiUtils.setTextById(R.string.label_hand, touchToggle);
		touchToggle.setOnClickListener(this);
		trackToolTab = (TextView) findViewById(R.id.trackTool);
		UiUtils.setTextById(R.string.label_routes, trackToolTab);
		trackToolTab.setOnClickListener(this);
		addTrackButton = (Button) findViewById(R.id.addTrack);
		addTrackButton.setOnClickListener(this);

		bottomFolderControl = findViewById(R.id.bottom_folder_control_wrapper);

		// Built once here and added to the map by each redrawMap, after the markers and the
		// crosshair.
		trackOverlay = new DirectionOverlay(directionItems, null, this.getApplicationContext());

		fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
		fullscreenButton.setOnClickListener(this);

		currentUserId = FishTrackerApplication.getConsumerId();
		selectAllButton = (Button) findViewById(R.id.selectAll);
		selectAllButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(this);
		shareButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_friends));
		updateTrackButton = (Button) findViewById(R.id.updateTrack);
		updateTrackButton.setOnClickListener(this);
		updateTrackButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_edit));
		mainUpdateTrackButton = (Button) findViewById(R.id.mainupdateTrack);
		mainUpdateTrackButton.setOnClickListener(this);
		mainUpdateTrackButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_edit));

		catchLogTab = (TextView) findViewById(R.id.catchlog);
		UiUtils.setTextById(R.string.label_pfz, catchLogTab);
		catchLogTab.setOnClickListener(this);
		addFolderButton = (Button) findViewById(R.id.addTrackFolder);
		addFolderButton.setOnClickListener(this);
		deleteTrackButton = (Button) findViewById(R.id.deletetrack);
		deleteTrackButton.setOnClickListener(this);
		allView = (TextView) findViewById(R.id.allView);
		myView = (TextView) findViewById(R.id.myView);
		myView.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_my_tracks));
		friendsView = (TextView) findViewById(R.id.friendsView);
		friendsView.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_friends));
		routeView = (TextView) findViewById(R.id.routeView);
		folderView = (TextView) findViewById(R.id.folderView);
		mainFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		allView.setOnClickListener(this);
		folderView.setOnClickListener(this);

		friendsView.setOnClickListener(this);
		routeView.setOnClickListener(this);
		myView.setOnClickListener(this);
		deleteTrackButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
		notesView = (TextView) findViewById(R.id.notes);
		navigationButton = (Button) findViewById(R.id.navigation);
		navigationButton.setOnClickListener(this);
		navigationButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
		deleteMainTrackButton = (ImageView) findViewById(R.id.deleteMainTrack);
		deleteMainTrackButton.setOnClickListener(this);
		// The newest main track fills the timestamp and the start/end lines of the live-track
		// panel.
		WayTrack mainTrack = FishTrackerApplication.database.getLatestMainTrack();

		timeStampView = (TextView) findViewById(R.id.maintimeStamp);
		pathView = (TextView) findViewById(R.id.mainpath);

		timeStampView.setText(GeoFormat.formatTimestamp(mainTrack.createdDate, GeoFormat.dateFormatPattern));
		pathView.setText(mainTrack.describeStart("/") + "\n" + mainTrack.describeEnd("/"));

		latitudeSpinner = (Spinner) findViewById(R.id.spinner3);
		longitudeSpinner = (Spinner) findViewById(R.id.spinner4);

		// Whole degrees 0 to 180 for the catch filter; filterListener reads the selection as
		// degrees with zero minutes and seconds, and 0 means no filter on that axis.
		ArrayAdapter<String> latAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		latAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i <= 180; i++) {
			latAdapter.add("" + i);
			latAdapter.notifyDataSetChanged();
		}
		latitudeSpinner.setAdapter(latAdapter);
		ArrayAdapter<String> lonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		lonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i <= 180; i++) {
			lonAdapter.add("" + i);
			lonAdapter.notifyDataSetChanged();
		}
		longitudeSpinner.setAdapter(lonAdapter);

		searchButton = (Button) findViewById(R.id.srchbuttonfish);
		searchButton.setOnClickListener(this);

		fishTypeSpinner = (Spinner) findViewById(R.id.fishtypes);

		ArrayList<Store> products = FishTrackerApplication.database.getStores();
		// Orders stores by their domain text read as an integer. Parse failures are caught and
		// leave 0 for the side that was not parsed, so comparing domain "12" with a non-numeric
		// domain compares 12 with 0 and puts the non-numeric store first.
		Comparator<Object> comparator = new Comparator<Object>() {
			@Override
			public int compare(Object emp1, Object emp2) {
				Store s1 = (Store) emp1;
				Store s2 = (Store) emp2;
				int id1 = 0;
				int id2 = 0;
				try {
					id1 = Integer.parseInt(s1.domain);
					id2 = Integer.parseInt(s2.domain);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return Double.compare(id1, id2);
			}
		};

		Collections.sort(products, comparator);

		// A placeholder at position 0; filterListener treats position 0 as no fish-type filter.
		Store defaultStore = new Store();
		defaultStore.name = "---";
		products.add(0, defaultStore);

		StoreAdapter catchAdapter = new StoreAdapter(this, products);
		catchAdapter.stores = products;
		fishTypeSpinner.setAdapter(catchAdapter);

		// One listener serves all three spinners, so a change in any of them re-evaluates the
		// whole filter.
		latitudeSpinner.setOnItemSelectedListener(filterListener);
		longitudeSpinner.setOnItemSelectedListener(filterListener);
		fishTypeSpinner.setOnItemSelectedListener(filterListener);

		ListView lv = (ListView) findViewById(R.id.trackPointList);

		progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		// Shown while the first data loads; RecentPointsTask hides it when it finishes.
		progressBar.setVisibility(View.VISIBLE);
		catchList = (ListView) findViewById(R.id.catchlist);

		speedUnit = prefs.getString("speedin", "N");
		// Planned tracks come first, so list positions put them before recorded tracks.
		allTracks = FishTrackerApplication.database.getPlannedTracks();
		allTracks.addAll(FishTrackerApplication.database.getRecordedTracks());
		trackList = (ListView) findViewById(R.id.list);
		trackAdapter = new TrackListAdapter(this);
		trackList.setAdapter(trackAdapter);
		// Opening a track from the list centres the map on the track's first point, because
		// openTrack passes 0.0 for both coordinates.
		trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg0, int position,
					long arg3) {
				WayTrack selectedTrack = (WayTrack) trackAdapter.getItem(position);
				openTrack(TraditionalTrackActivity.this, selectedTrack);
			}

		});
		Button addFolder = (Button) findViewById(R.id.addfolder);
		addFolder.setOnClickListener(this);

		TextView distanceTextView = (TextView) findViewById(R.id.distance);
		trackDistanceView = (TextView) findViewById(R.id.trackdistance);
		TextView distanceValue = (TextView) findViewById(R.id.textViewdistanceL);
		distanceValue.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance));
		TextView trackDistanceValue = (TextView) findViewById(R.id.textViewdistance);
		trackDistanceValue.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance));

		expandableList = (ExpandableListView) findViewById(R.id.expandableListView);
		findViewById(R.id.speedChart).setOnClickListener(this);
		findViewById(R.id.mainspeedChart).setOnClickListener(this);

		playTrackButton = (Button) findViewById(R.id.playTrack);
		playTrackButton.setOnClickListener(this);
		mainPlayTrackButton = (Button) findViewById(R.id.mainplayTrack);
		mainPlayTrackButton.setOnClickListener(this);

		selectedTrackView = findViewById(R.id.selectedTrackView);
		playerView = findViewById(R.id.playerView);
		// In live-track mode the map waits for RecentPointsTask; otherwise it animates to the last
		// known user location when there is one.
		if (listMode == modeTrackDisplay) {
			showLiveTrack();
		} else {
			GpsPoint initialLocation = FishTrackerApplication.getUserLocation();
			if (initialLocation != null) {
				mapView.getController().animateTo(initialLocation.toGeoPoint());
			}
		}
	}

	/**
	 * Show the overlay to display the current track.
	 */
	public final void showLiveTrack() {
		// clearOverlays also stops any playback, so switching to the live track ends a running
		// replay.
		clearOverlays();
		leftFlipper.setDisplayedChild(1);
		rightFlipper.setDisplayedChild(1);
		selectedTrackView.setVisibility(View.INVISIBLE);
		// Clearing filtered lets MapCenterTask load fishing spots around the map centre again.
		filtered = false;
		showProgress();
		new RecentPointsTask().execute();
	}

	public void selectTrack(WayTrack wayTrack, double latitude, double longitude) {
		// Becomes the track that the edit, delete, navigation, speed-chart and play handlers act
		// on.
		currentTrack = wayTrack;
		selectedTrackView.setVisibility(View.VISIBLE);
		playing = false;
		// Playback restarts from the first point for the newly selected track; the controller
		// itself is replaced when TrackLoadTask finishes.
		if (playbackController != null) {
			playbackController.stop();
			playbackController.position = 0;
		}
		playerView.setVisibility(View.GONE);
		playTrackButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.round_play_arrow_black_48dp, 0, 0);
		if (wayTrack.folder != null && wayTrack.folder.trim().length() > 0) {
			addFolderButton.setText(wayTrack.folder);
		} else {
			addFolderButton.setText(R.string.label_folder);
		}

		if (wayTrack.note != null && wayTrack.note.trim().length() > 0) {
			notesView.setText(wayTrack.note);
		} else {
			notesView.setText("");
		}
		ArrayList<WayTrackPoint> path = FishTrackerApplication.database.getWayPoints(wayTrack);
		// Sums the great-circle lengths of consecutive legs: for points A, B and C the total is
		// d(A,B) + d(B,C); with fewer than two points it stays 0.
		int i = 0;
		double trackDistance = 0.0D;
		for (WayTrackPoint point : path) {
			if (i > 0) {
				WayTrackPoint prevPoint = path.get(i - 1);
				trackDistance +=
						GeoFormat.haversineDistance(prevPoint.lat,
								prevPoint.lng,
								point.lat,
								point.lng);
			}
			i++;
		}
		trackDistanceView.setText(formatDistance(trackDistance));
		// Kept in trackLoadTask so onDestroy can cancel it; a (0, 0) position makes the task
		// centre and zoom on the track.
		TrackLoadTask loadTask = new TrackLoadTask(latitude, longitude);
		trackLoadTask = loadTask;
		loadTask.execute(currentTrack);
	}

	/**
	 * Rebuilds every overlay from scratch around the given centre. The order sets the drawing
	 * order: polylines, the touch readout, balloons, stone overlays, the compass helper, depth and
	 * spot markers, track markers, the crosshair and finally the direction arrow on top. Callers
	 * rely on it to restore everything that clearOverlays or a zoom removed.
	 */
	public void redrawMap(double latitude, double longitude) {
		// During a zoom gesture nothing is rebuilt; zoomHandler calls back here when the gesture
		// ends.
		if (zooming) {
			mapView.getOverlays().clear();
			return;
		}
		centerPoint = UiUtils.clearOverlaysAndCreatePoint(mapView, latitude, longitude);
		mapView.getController().setCenter(centerPoint);
		mapView.getOverlays().addAll(trackPolylines);
		// The readout is kept only for 20,000 ms after the touch, so a redraw 25 seconds after the
		// tap leaves it off.
		if (touchEnabled && touchPoint != null
				&& Calendar.getInstance().getTimeInMillis() - touchTimeValue.getTimeInMillis() <= 20000L) {
			mapView.getOverlays().add(positionOverlay);
		}
		mapView.getOverlays().addAll(balloonOverlays);
		dataLoader.refreshOverlays();
		mapOverlayHelper.addOverlays(mapView);
		// Distance from where the last depth load finished; while the -1 sentinel is still set,
		// the checks below load regardless.
		double moveDist = GeoFormat.haversineDistance(latitude, longitude, lastFixLatitude, lastFixLongitude);
		// During playback, depth data is reloaded only after 1000 metres of movement instead of
		// 100, so the moving centre does not queue a load on every step.
		if (playbackController != null && playbackController.running) {
			if (moveDist > 1000.0D || lastFixLatitude == -1.0D) {
				loadDepthData(latitude, longitude);
			}
		} else if (moveDist > 100.0D || lastFixLatitude == -1.0D) {
			loadDepthData(latitude, longitude);
		}
		depthMarkers.addOverlays();
		fishingSpots.addOverlays();
		mapView.getOverlays().addAll(trackMarkers);
		crosshairHelper.addToMap();
		directionItems.clear();
		OverlayItem thisItem = new OverlayItem("", "", "", centerPoint);
		directionItems.add(thisItem);
		mapView.getOverlays().add(trackOverlay);
		// Reload map-center data once the center moved more than 4 nautical miles
		if (GeoFormat.haversineDistance(lastPointLatitude, lastPointLongitude, latitude, longitude) * 0.00053996D > 4.0D) {
			// lastPointLatitude and lastPointLongitude start at 0, 0 and are set by MapCenterTask,
			// so the first redraw far from (0, 0) loads; a move of 8,000 metres gives 8000 ×
			// 0.00053996 ≈ 4.32, which is above 4.
			loadMapCenterInfo();
		}
		StringBuffer sb = new StringBuffer();
		// Latitude and longitude are written on two lines for the location label.
		UiUtils.appendCoordinatePair(latitude, true, sb, "\n", longitude, false);
		currentLocationView.setText(sb.toString());

		mapView.invalidate();
	}

	/**
	 * A still-running load is cancelled so only the newest centre is fetched; its coordinates are
	 * taken from the map itself, not from the redraw arguments.
	 */
	public final void loadMapCenterInfo() {
		if ((mapCenterTask != null)
				&& (mapCenterTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mapCenterTask.cancel(true);
			mapCenterTask = null;
		}
		mapCenterTask = new MapCenterTask();
		Double[] params = new Double[]{mapView.getMapCenter().getLatitude(), mapView
				.getMapCenter().getLongitude()};
		mapCenterTask.execute(params);
	}

	public final void redrawAtCenter() {
		redrawMap(mapView.getMapCenter().getLatitude(), mapView
				.getMapCenter().getLongitude());
	}

	public double lastPointLatitude = 0.0D;
	public double lastPointLongitude = 0.0D;

	/**
	 * A new load starts only when none exists or the last one has finished; a request that arrives
	 * while one is pending or running is dropped, not queued.
	 */
	public final void loadDepthData(double latitude, double longitude) {
		if ((depthLoadTask == null)
				|| (depthLoadTask.getStatus() == AsyncTask.Status.FINISHED)) {
			depthLoadTask = new DepthLoadTask();
			depthLoadTask.execute(latitude, longitude);
		}
	}

	/**
	 * Clear all overlays
	 */
	public final void clearOverlays() {
		if (playbackController != null) {
			playbackController.stop();
		}
		trackMarkers.clear();
		trackPolylines.clear();
		balloonOverlays.clear();
		mapView.getOverlays().clear();
		mapView.invalidate();
		selectedTrackView.setVisibility(View.GONE);
	}

	@SuppressLint("InflateParams")
	public final void showSpeedChart(List<WayTrackPoint> points) {
		WayTrackPoint lastPoint = null;
		selectedStonePoint = null;
		// Holds the charted points in chart order, so entry x values index straight into it for
		// both the marker view and the selection listener.
		final ArrayList<WayTrackPoint> displayPoints = new ArrayList<WayTrackPoint>();

		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView = factory.inflate(R.layout.speedchart_popup,
				null);
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setView(dialogView);

		final EditText notesField = (EditText) dialogView
				.findViewById(R.id.notes);
		final Spinner typeSpinner = (Spinner) dialogView
				.findViewById(R.id.stonetype);
		StoneTypeAdapter adapter = new StoneTypeAdapter(this,
				R.layout.stone_type_row, StonePoint.typeCodes);
		typeSpinner.setAdapter(adapter);

		final AlertDialog dialog = localBuilder.create();

		Button closeButton = (Button) dialogView.findViewById(R.id.done);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final Button addButton = (Button) dialogView.findViewById(R.id.add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedStonePoint != null) {
					StonePoint stone = new StonePoint();
					stone.latitude = selectedStonePoint.lat;
					stone.longitude = selectedStonePoint.lng;
					stone.notes = notesField.getText().toString();
					stone.stoneType = Integer
							.parseInt(StonePoint.typeCodes[typeSpinner
							                               .getSelectedItemPosition()]);
					// A stone already stored at exactly the same coordinates is not inserted
					// again; either way the map moves to the point and redraws.
					if (!FishTrackerApplication.database.hasStoneAt(stone.latitude, stone.longitude)) {
						FishTrackerApplication.database.insertStonePoint(stone);
						mapView.getController().animateTo(stone.toGeoPoint());
						redrawAtCenter();
					} else {
						mapView.getController().animateTo(stone.toGeoPoint());
						redrawAtCenter();
					}
				}
				dialog.dismiss();
			}
		});

		final LineChart chart = (LineChart) dialogView
				.findViewById(R.id.linechart);
		chart.touchEnabled = true;
		chart.setDragDecelerationFrictionCoef(0.9f);
		chart.dragXEnabled = true;
		chart.dragYEnabled = true;
		chart.scaleXEnabled = true;
		chart.scaleYEnabled = true;
		chart.drawGridBackground = false;
		chart.pinchZoomEnabled = true;
		// create marker to display
		TrackChartMarker mv = new TrackChartMarker(this,
				R.layout.chart_marker_view, displayPoints);
		mv.setChartView(chart); // Set the marker to the chart
		chart.marker = mv;
		chart.highlightPerDragEnabled = false;
		chart.setBackgroundColor(Color.LTGRAY);

		AxisSettings xAxis = chart.xAxis;
		xAxis.setTextSize(20.0f);
		xAxis.enabled = true;
		xAxis.drawGridLines = true;
		xAxis.drawAxisLine = true;
		xAxis.drawLabels = false;

		chart.selectionListener = new ChartSelectionListener() {
			@Override
			public void onValueSelected(Entry entry, ChartHighlight highlight) {
				// Entry x is the position in displayPoints, e.g. x = 3 selects the fourth charted
				// point.
				selectedStonePoint = displayPoints.get((int) entry.getX());
				addButton.setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.layer3).setVisibility(
						View.VISIBLE);
				chart.data.setHighlightEnabled(chart.data.isHighlightEnabled());
				chart.invalidate();
			}

			@Override
			public void onNothingSelected() {
			}
		};
		ArrayList<String> barLabels = new ArrayList<String>(); // Columns
		ArrayList<Entry> barEntries = new ArrayList<Entry>();
		chart.setVisibility(View.VISIBLE);
		chart.noDataText = "Speed Chart Not Available";
		chart.setData(null);
		chart.notifyDataSetChanged();
		chart.invalidate();
		Paint textPaint = chart.getPaint(Chart.PAINT_INFO);
		textPaint.setTextSize(20.0f);
		float previousVelocity = 0.0f;
		float min = 0.0f;
		int count = 0;
		float max = 0.0f;

		for (WayTrackPoint point : points) {
			if (lastPoint != null) {
				double distance = GeoFormat.haversineDistance(
						lastPoint.lat,
						lastPoint.lng,
						point.lat,
						point.lng);
				// The absolute value keeps the time positive when a point is dated before its
				// predecessor.
				double millis = Math.abs(new Date(point.date).getTime()
						- new Date(lastPoint.date).getTime());
				// Metres over milliseconds times 1000 gives metres per second, which is then
				// scaled by unit: 100 m in 20,000 ms is 5 m/s, shown as 18 km/h for "K", about
				// 11.2 for "M" and about 9.7 knots otherwise.
				float velocity = (float) (distance / millis * 1000.0D
						* (speedUnit.equals("K") ? 3.6D : speedUnit.equals("M") ? 2.23694D : 1.94384D));

				// A point is charted once the previous segment also had a positive speed
				if ((!Double.isNaN(distance))
						&& (!Double.isInfinite(distance))
						&& (distance > 0.0D)
						&& !Float.isNaN(velocity) && !Float.isInfinite(velocity)
						&& (previousVelocity > 0.0f && !Float.isInfinite(previousVelocity))) {
					// On the first valid leg the previous leg's speed is also charted, at
					// lastPoint with x = 0. With points P0, P1 and P2 and positive speeds v1 (P0
					// to P1) and v2 (P1 to P2), the chart gets (0, v1) at P1 and (1, v2) at P2; P0
					// itself is not charted.
					if (count == 0) {
						barLabels.add(lastPoint.formatDate());
						barEntries.add(new Entry(count, previousVelocity));
						displayPoints.add(lastPoint);
						count++;
						min = previousVelocity;
						max = min;
					}
					barLabels.add(point.formatDate());
					barEntries.add(new Entry(count, velocity));
					count++;
					displayPoints.add(point);
					if (velocity < min) {
						min = velocity;
					}
					if (velocity > max) {
						max = velocity;
					}
				}
				// Updated even for a leg that failed the checks, so a zero-time leg, whose speed
				// is infinite, also keeps the following leg off the chart.
				previousVelocity = velocity;
			}
			lastPoint = point;
		}
		// A chart needs at least two entries; with one or none, the no-data text stays.
		boolean empty = count <= 1;
		if (!empty) {
			LineSeries barDataSet = new LineSeries(barEntries, "Speed");
			barDataSet.setValueFormatter(new ChartValueFormatter());
			barDataSet.setColor(Color.RED);
			barDataSet.setCircleColor(Color.RED);
			barDataSet.highlightColor = Color.RED;
			barDataSet.setLineWidth(2.0F);
			barDataSet.setCircleRadius(5.0F);
			barDataSet.drawFilled = true;
			ArrayList<LineDataSetInterface> dataSets = new ArrayList<LineDataSetInterface>();
			dataSets.add(barDataSet);
			YAxisBase axisLeft = chart.axisLeft;
			axisLeft.drawZeroLine = true;
			// The top gets half a unit of headroom above the fastest point, while the bottom sits
			// exactly on the slowest.
			axisLeft.setAxisMaximum(max + .5f);
			axisLeft.setAxisMinimum(min);
			axisLeft.drawLabels = false;
			axisLeft.enabled = true;
			chart.axisRight.enabled = false;
			chart.description.enabled = false;
			chart.legend.enabled = false;
			ChartDataBase<LineDataSetInterface> chartData = new LineChartData(dataSets);
			chartData.setValueFormatter(new ChartValueFormatter());
			chart.setData(chartData);
		}
		if (empty) {
			chart.noDataText = ("Speed Chart Not Available");
			textPaint.setTextSize(20.0f);
		}
		chart.notifyDataSetChanged();
		chart.invalidate();
		dialog.show();
	}

	/**
	 * Groups tracks by folder name. The group list comes from the database's folder names, so a
	 * folder with no tracks appears with zero children, and the group-click handler keeps it from
	 * expanding.
	 */
	public final void buildFolderList() {
		tracksByFolder.clear();
		for (int i = 0; i < allTracks.size(); i++) {
			WayTrack track = allTracks.get(i);
			if (track.folder != null && track.folder.trim().length() > 0) {
				ArrayList<WayTrack> children = tracksByFolder
						.get(track.folder);
				if (children == null) {
					children = new ArrayList<WayTrack>();
				}
				children.add(track);
				tracksByFolder.put(track.folder, children);
			}
		}

		final ArrayList<String> folders = FishTrackerApplication.database
				.getFolderNames(2);

		groupAdapter = new TrackGroupAdapter(this, folders,
				tracksByFolder);
		expandableList.setAdapter(groupAdapter);

		expandableList
		.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Expanding a folder clears the map and shows start and end markers for every
				// track in it.
				selectedFolder = groupAdapter.groupNames.get(groupPosition);
				showProgress();
				mapView.getController().setZoom(12);
				clearOverlays();
				ArrayList<WayTrack> children = new ArrayList<WayTrack>();
				for (WayTrack t : allTracks) {
					if (selectedFolder.equals(t.folder)) {
						children.add(t);
					}
				}
				new TrackMarkerTask().execute(children);
			}
		});

		expandableList
		.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// With an empty list, TrackMarkerTask leaves trackMarkers empty and redraws at
				// (0.0, 0.0), the initial values of its last-position fields.
				selectedFolder = null;
				showProgress();
				mapView.getController().setZoom(12);
				clearOverlays();
				ArrayList<WayTrack> children = new ArrayList<WayTrack>();
				new TrackMarkerTask().execute(children);

			}
		});

		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so an empty group cannot expand.
				if (groupAdapter.getChildrenCount(groupPosition) == 0) {

					return true;
				}
				return false;
			}
		});

		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// folders is the same list the adapter was built with, so the group position maps
				// to the same folder name here.
				WayTrack selectedTrack = tracksByFolder
						.get(folders.get(groupPosition)).get(
								childPosition);
				openTrack(TraditionalTrackActivity.this, selectedTrack);
				return false;
			}
		});
	}

	/**
	 * Groups other users' tracks by owner id and shows them as friend groups; tracks with owner 0
	 * or owned by the current consumer are left out. Group order follows the HashMap key iteration
	 * of folderNames, which is not sorted.
	 */
	public final void buildTrackGroupList() {
		currentTrack = null;
		selectedTrackView.setVisibility(View.GONE);
		tracksByFolder.clear();

		for (WayTrack t : allTracks) {
			if (t.ownerId > 0
					&& t.ownerId != FishTrackerApplication
					.getConsumerId()) {
				// The key is the owner id as text, e.g. owner 42 gives "42"; the same key is used
				// in tracksByFolder and parsed back on expand.
				folderNames.put("" + t.ownerId, t.ownerName);
			}
		}
		for (int i = 0; i < allTracks.size(); i++) {
			WayTrack track = allTracks.get(i);
			if (track.ownerId > 0
					&& track.ownerId != FishTrackerApplication
					.getConsumerId()) {
				ArrayList<WayTrack> children = tracksByFolder
						.get("" + track.ownerId);
				if (children == null) {
					children = new ArrayList<WayTrack>();
				}
				children.add(track);
				tracksByFolder.put("" + track.ownerId, children);
			}
		}

		Iterator<String> iterator = folderNames.keySet().iterator();
		final ArrayList<String> groupKeys = new ArrayList<String>();
		while (iterator.hasNext()) {
			groupKeys.add(iterator.next());
		}
		groupAdapter = new TrackGroupAdapter(this, groupKeys,
				tracksByFolder);
		expandableList.setAdapter(groupAdapter);

		expandableList
		.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// The group key is the owner id as text, so parsing it gives back the id used to
				// match tracks.
				selectedOwnerId = Integer
						.parseInt(groupAdapter.groupNames
								.get(groupPosition));
				showProgress();
				mapView.getController().setZoom(12);
				clearOverlays();
				ArrayList<WayTrack> children = new ArrayList<WayTrack>();
				for (WayTrack t : allTracks) {
					if (t.ownerId == selectedOwnerId) {
						children.add(t);
					}
				}
				new TrackMarkerTask().execute(children);
			}
		});

		expandableList
		.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				selectedOwnerId = -1;
				showProgress();
				mapView.getController().setZoom(12);
				clearOverlays();
				ArrayList<WayTrack> children = new ArrayList<WayTrack>();
				new TrackMarkerTask().execute(children);

			}
		});

		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (groupAdapter.getChildrenCount(groupPosition) == 0) {

					return true;
				}
				return false;
			}
		});

		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				WayTrack selectedTrack = tracksByFolder
						.get(groupKeys.get(groupPosition)).get(
								childPosition);
				openTrack(TraditionalTrackActivity.this, selectedTrack);
				return false;
			}
		});
		// Redraws at the current centre so the overlays cleared by the group change come back.
		redrawMap(mapView.getMapCenter().getLatitude(), mapView
				.getMapCenter().getLongitude());
	}

	/**
	 * Spinner rows for stone types, each showing the icon and translated label of the type code
	 * parsed from StonePoint.typeCodes at that position. Both the closed view and the dropdown
	 * view inflate a new row on every call.
	 */
	public class StoneTypeAdapter extends ArrayAdapter<String> {

		public StoneTypeAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createStoneRow(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createStoneRow(position, parent);
		}

		public View createStoneRow(int position, ViewGroup parent) {
			LayoutInflater localInflater = (LayoutInflater) TraditionalTrackActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = localInflater.inflate(R.layout.stone_type_row, parent,
					false);
			ImageView imageView = (ImageView) row
					.findViewById(R.id.imageViewStone);
			imageView.setImageResource(StonePoint
					.getTypeIcon(Integer
							.parseInt(StonePoint.typeCodes[position])));

			TextView textView = (TextView) row.findViewById(R.id.textView);
			textView.setText(Translations.getInstance().translateToCurrentLanguage(StonePoint.labelIds[Integer
							.parseInt(StonePoint.typeCodes[position])]));
			return row;
		}
	}

	@Override
	public void onChanged() {
		depthMarkers.addOverlays();
		fishingSpots.addOverlays();
		mapView.invalidate();
	}

	@Override
	public void onStoneTapped(StonePoint stone) {
		loadDepthData(mapView.getMapCenter().getLatitude(), mapView
				.getMapCenter().getLongitude());
	}

	@Override
	public void onStoneChanged(boolean arg0, StonePoint arg1, TextView arg2) {
	}

	@Override
	public void onStoneDeleted(StonePoint arg0) {
	}

	/**
	 * Whether the catch log filter is active; nearby catch spots are not reloaded then
	 */
	public boolean filtered;

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int index,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public AdapterView.OnItemSelectedListener filterListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
			double latitude = GeoFormat.dmsToDecimal(GeoFormat.parseDoubleSafe(latitudeSpinner.getSelectedItem().toString()), 0.0, 0.0);
			double longitude = GeoFormat.dmsToDecimal(GeoFormat.parseDoubleSafe(longitudeSpinner.getSelectedItem().toString()), 0.0, 0.0);
			int fishTypeIndex = fishTypeSpinner.getSelectedItemPosition();
			if (latitude > 0 || longitude > 0 || fishTypeIndex > 0) {
				filtered = true;
				Store catchData = (Store) fishTypeSpinner.getSelectedItem();
				// Relies on catchLogAdapter already existing, which showCatchPoints creates;
				// filter reads catchPoints, not the adapter's current rows.
				ArrayList<CatchRecord> matches = catchLogAdapter.filter(latitude, longitude, catchData.id);
				catchLogAdapter = new CatchPointAdapter(TraditionalTrackActivity.this);
				catchLogAdapter.addAll(matches);
				catchList.setAdapter(catchLogAdapter);
				catchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
                                            int index, long id) {
						CatchRecord selectedPoint = catchLogAdapter.getItem(index);
						// Picking a filtered catch point zooms to 14, centres on it and shows
						// markers for tracks within about 0.03 degrees.
						mapView.getController().setZoom(14.0D);
						mapView.getController().animateTo(selectedPoint.toGeoPoint());
						redrawAtCenter();

						ArrayList<WayTrack> tracks = findNearbyTracks(TraditionalTrackActivity.this,
								selectedPoint.latitude, selectedPoint.longitude);
						new TrackMarkerTask().execute(tracks);
					}
				});
				mapView.getController().setZoom(12);
				if (matches.size() > 0) {
					mapView.getController().animateTo(matches.get(0).toGeoPoint());
				}
				// Loads the matches into the fishing-spot layer; filtered stays true, so
				// MapCenterTask does not replace them with spots around the centre.
				new SpotLoadTask().execute(matches);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	public Polyline.OnClickListener polylineClickListener = new Polyline.OnClickListener() {
		@Override
		public boolean onClick(Polyline polyline, MapView view, GeoPoint eventPos) {
			// The related track was attached when the polyline was added to trackPolylines; the
			// info window opens where the polyline was tapped.
			WayTrack selectedTrack = (WayTrack) polyline.getRelatedObject();
			polyline.setInfoWindow(new TrackInfoWindow(R.layout.track_info_window, mapView, selectedTrack));
			polyline.setInfoWindowLocation(eventPos);
			polyline.showInfoWindow();
			return false;
		}
	};

	public Marker.OnMarkerClickListener markerClickListener = new Marker.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker, MapView view) {
			// Passing the marker position makes TrackLoadTask centre there without changing the
			// zoom; returning true consumes the tap.
			WayTrack selectedTrack = (WayTrack) marker.getRelatedObject();
			marker.setInfoWindow(new TrackInfoWindow(R.layout.track_info_window, mapView, selectedTrack));
			marker.showInfoWindow();
			selectTrack(selectedTrack, marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
			return true;
		}
	};

	@Override
	public void onDeleted() {
		loadMapCenterInfo();
	}

	/**
	 * Distances under 1000 print as a truncated whole number, e.g. 742.6 gives "742"; larger
	 * values go through convertSpeedToUnits and print with one decimal.
	 */
	public final String formatDistance(double distance) {
		double speedValue = FishTrackerApplication
				.convertSpeedToUnits(distance);
		if (distance < 1000.0D) {
			return UiUtils.concatInt("", (int) distance);
		}
		StringBuilder sb = new StringBuilder();
		return UiUtils.appendFormatted(oneDecimalFormat, speedValue, sb, " ");
	}

	@Override
	public void markerDragEnd() {
	}

	@Override
	public void markerDragStart(Marker arg0) {
	}

	@Override
	public void markerDrag(Marker arg0) {
		redrawAtCenter();
	}

	/**
	 * Updates the bearing toward the event position and redraws there
	 */
	@Override
	public void onMapEvent(GeoEvent event, boolean forward) {
		// With forward set, the bearing runs from the current centre to the event, otherwise from
		// the event back to the centre; the cast truncates, so 87.9 degrees becomes 87.
		if (centerPoint != null) {
			if (forward) {
				bearing = (int) GeoFormat.bearing(centerPoint.getLatitude(), centerPoint.getLongitude(), event.latitude, event.longitude);
			} else {
				bearing = (int) GeoFormat.bearing(event.latitude, event.longitude, centerPoint.getLatitude(), centerPoint.getLongitude());
			}
		}

		// The redraw then makes the event position the new centre.
		redrawMap(event.latitude, event.longitude);
	}

	@Override
	public void setInfoWindowOpen(boolean state) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 4 is the FriendsActivity started by the share button or by a folder's share
		// icon. In folder mode an empty selection is allowed because the task uses selectedFolder;
		// a friend id of 0 or less starts nothing.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			if (listMode != modeFolder && selectedIndexes.size() == 0) {
				DialogHelper.showInfo(getString(R.string.info), "0 Tracks selected.", TraditionalTrackActivity.this);
				return;
			}
			sharing = true;
			shareFriendId = data.getIntExtra("extra", 0);
			if (shareFriendId > 0) {
				showProgress();
				new BackupShareTask().execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Select-all compares the button text with the select string to choose a direction. Only
		// rows currently laid out are ticked directly, while selectedIndexes gets every adapter
		// position; rows created later read the button text to show the same state.
		if (v == selectAllButton) {
			Button startRecordButton = (Button) v;
			if (startRecordButton.getText().equals(
					getResources().getString(
							R.string.downloadSelect))) {
				startRecordButton.setText(R.string.downloadUnSelect);
				selectedIndexes = new ArrayList<Integer>();

				for (int i = 0; i < trackList.getChildCount(); i++) {
					CheckBox checkBox = (CheckBox) trackList.getChildAt(i).findViewById(R.id.checkBox2);
					checkBox.setChecked(true);
				}

				for (int i = 0; i < trackAdapter.tracks.size(); i++) {
					selectedIndexes.add(i);
				}
			} else {
				startRecordButton.setText(R.string.downloadSelect);
				selectedIndexes = new ArrayList<Integer>();
				for (int i = 0; i < trackList.getChildCount(); i++) {
					CheckBox checkBox = (CheckBox) trackList.getChildAt(i).findViewById(R.id.checkBox2);
					checkBox.setChecked(false);
				}
			}
		} else if (v == shareButton) {
			// Without consumer credentials, sharing goes to registration instead.
			if (!FishTrackerApplication.hasConsumerCredentials()) {
				Intent intent = new Intent(getApplicationContext(),
						RegisterActivity.class);
				startActivity(intent);
				return;
			}

			Intent intent = new Intent(getApplicationContext(),
					FriendsActivity.class);
			startActivityForResult(intent, 4);

		} else if (v == deleteMainTrackButton) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TraditionalTrackActivity.this);

			alertDialogBuilder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, alertDialogBuilder, true, R.string.label_yes), new TraditionalTrackFinishListener(this));
			alertDialogBuilder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new TraditionalTrackClickListener(this));
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		} else if (v == null) {
			Intent intent = new Intent(this,
					FishTrackCalendarActivity.class);
			startActivity(intent);
		} else if (v == searchButton) {
			// Resets all filters and shows the full catchPoints list again.
			filtered = false;
			clearOverlays();
			latitudeSpinner.setSelection(0);
			longitudeSpinner.setSelection(0);
			fishTypeSpinner.setSelection(0);
			showCatchPoints(catchPoints);
		} else if (deleteTrackButton == v) {
			// Local-only tracks (server id 0) can be deleted offline; tracks stored on the server
			// need a connection, because the delete confirmation also removes them there.
			if (currentTrack == null) return;
			if (currentTrack.serverId == 0) {
				showDialog(1);
			} else if (currentTrack.serverId > 0) {

				if (isNetworkAvailable()) {
					showDialog(1);
				} else {
					DialogHelper.showInfo(getString(R.string.info), getString(Translations.getInstance().translateToCurrentLanguage(R.string.No_internet_connection)), TraditionalTrackActivity.this);
				}
			}
		} else if (navigationButton == v) {
			if (currentTrack == null) return;
			long trackNavigationId = currentTrack.trackId;

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(TraditionalTrackActivity.this);

			String gpsOption = preferences.getString("gps_option", "1");
			String deviceAddress = preferences.getString("device_address", "");

			// The option is forced to "1" first, so the Bluetooth branch below is the one taken.
			if (!gpsOption.equals("1")) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("gps_option", "1");
				editor.putString("device_address", deviceAddress);
				editor.commit();
			}

			if (preferences.getString("gps_option", "1").equals("1")) {
				// Bluetooth.
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (!mBluetoothAdapter.isEnabled()) {
					Intent intent = new Intent(TraditionalTrackActivity.this,
							BluetoothGPSConfig.class);
					startActivity(intent);
				} else {
					// An empty saved address means no GPS device was configured, so the
					// configuration screen opens instead of navigation.
					if (deviceAddress.equals("")) {
						// Make sure the GPS device saved.
						Toast.makeText(TraditionalTrackActivity.this, "Configure GPS Device for location data", Toast.LENGTH_SHORT).show();
						Intent launchNewIntent = new Intent(TraditionalTrackActivity.this,
								BluetoothGPSConfig.class);
						startActivity(launchNewIntent);

					} else {
						// The cached track overlays are cleared before the recorder starts with
						// the id of the track to navigate.
						TrackOverlays.instance.clear();
						Intent launchNewIntent = new Intent(TraditionalTrackActivity.this,
								RecordFragmentActivity.class);
						launchNewIntent.putExtra("device_address", deviceAddress);

						launchNewIntent.putExtra("track_nav_id", trackNavigationId);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("device_address", deviceAddress);
						editor.commit();
						startActivity(launchNewIntent);
					}

				}
			}
		}
		else if (updateTrackButton == v) {
			if (currentTrack != null) {
				showEditDialog();
			}
		} else if (newTrackButton == v) {
			return;
		} else if (allView == v) {
			// Each list tab clears the map, records its mode and highlights itself in color_de,
			// while the other four tabs go white.
			clearOverlays();
			listMode = modeAll;
			trackAdapter.tracks.clear();
			trackAdapter.tracks.addAll(allTracks);
			trackAdapter.notifyDataSetChanged();
			mainFlipper.setDisplayedChild(0);
			allView.setBackgroundColor(getResources().getColor(R.color.color_de));
			myView.setBackgroundColor(Color.WHITE);
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(Color.WHITE);
		} else if (myView == v) {
			clearOverlays();
			listMode = modeMy;
			// filterOwnTracks keeps tracks with owner 0 or owned by the current consumer.
			trackAdapter.filterOwnTracks();
			trackAdapter.notifyDataSetChanged();
			mainFlipper.setDisplayedChild(0);
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(getResources().getColor(R.color.color_de));
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(Color.WHITE);
		} else if (friendsView == v) {
			clearOverlays();
			listMode = modeFriends;
			bottomFolderControl.setVisibility(View.GONE);
			mainFlipper.setDisplayedChild(1);
			buildTrackGroupList();
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(Color.WHITE);
			friendsView.setBackgroundColor(getResources().getColor(R.color.color_de));
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(Color.WHITE);
		} else if (v == routeView || v == addTrackButton) {
			clearOverlays();
			listMode = modeRoute;
			mainFlipper.setDisplayedChild(0);
			rightFlipper.setDisplayedChild(0);
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(Color.WHITE);
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(getResources().getColor(R.color.color_de));
			return;

		} else if (folderView == v) {
			clearOverlays();
			listMode = modeFolder;
			bottomFolderControl.setVisibility(View.VISIBLE);

			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(Color.WHITE);
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(getResources().getColor(R.color.color_de));
			routeView.setBackgroundColor(Color.WHITE);
			mainFlipper.setDisplayedChild(1);
			buildFolderList();
		} else if (addFolderButton == v) {
			showEditDialog();
		} else if (v.getId() == R.id.mainspeedChart) {
			throw null;
		} else if (v.getId() == R.id.speedChart) {
			if (currentTrack == null) return;
			List<WayTrackPoint> points = FishTrackerApplication.database.getWayPointsByDate(currentTrack);
			showSpeedChart(points);
		} else if (playTrackButton == v || mainPlayTrackButton == v) {
			if (playbackController == null) return;
			playing = !playing;
			// Starting playback rewinds to the first point and calls speedUp six times, so replays
			// run six speed steps above the controller's starting speed.
			if (playing) {
				playerView.setVisibility(View.VISIBLE);
				playbackController.position = 0;
				playbackController.start();
				playbackController.speedUp();
				playbackController.speedUp();
				playbackController.speedUp();
				playbackController.speedUp();
				playbackController.speedUp();
				playbackController.speedUp();
				mapView.getController().setZoom(15.0);

				mainPlayTrackButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.round_pause_black_48dp, 0, 0);
				playTrackButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.round_pause_black_48dp, 0, 0);
			} else {

				playbackController.stop();
				playerView.setVisibility(View.GONE);

				mainPlayTrackButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.round_play_arrow_black_48dp, 0, 0);
				playTrackButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.round_play_arrow_black_48dp, 0, 0);
			}

		} else if (v.getId() == R.id.addfolder) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Folder Name");

			final EditText input = new EditText(this);
			input.setHint("Enter folder name");
			alert.setView(input);
			alert.setPositiveButton("OK", new TraditionalFolderCreateListener(this, input));
			alert.setNegativeButton("Cancel", new TraditionalTrackClickListener(this));

			alert.show();

		} else if (v == fullscreenButton) {
			fullscreen = !fullscreen;
			if (fullscreen) {
				fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_exit_black_36dp);
				findViewById(R.id.tracksView).setVisibility(View.INVISIBLE);
				findViewById(R.id.leftView).setVisibility(View.INVISIBLE);
			} else {
				fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_black_36dp);
				findViewById(R.id.tracksView).setVisibility(View.VISIBLE);
				findViewById(R.id.leftView).setVisibility(View.VISIBLE);
			}
			if (findViewById(R.id.phoneView) != null) {
				leftFlipper.setVisibility(View.VISIBLE);
				findViewById(R.id.leftView).setVisibility(View.VISIBLE);
				findViewById(R.id.tracksView).setVisibility(View.VISIBLE);
			}
		} else if (tracksTab == v) {
			// Dropping the controller means the play buttons do nothing until another track is
			// loaded.
			clearOverlays();
			if (playbackController != null) {
				playbackController.stop();
				playbackController = null;
			}
			filtered = false;
			listMode = modeMy;
			trackAdapter.filterOwnTracks();
			trackAdapter.notifyDataSetChanged();
			mainFlipper.setDisplayedChild(0);
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(getResources().getColor(R.color.color_de));
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(Color.WHITE);
			leftFlipper.setDisplayedChild(0);
			rightFlipper.setDisplayedChild(0);
			selectedTrackView.setVisibility(View.INVISIBLE);
			playerView.setVisibility(View.INVISIBLE);
		} else if (mainTrackTab == v) {
			showLiveTrack();
		} else if (catchLogTab == v) {
			// The catch log page loads catch records in the background and shows them through
			// applyCatchPoints.
			clearOverlays();
			leftFlipper.setDisplayedChild(2);
			selectedTrackView.setVisibility(View.INVISIBLE);
			showProgress();
			new LoadTracksTask().execute();
		} else if (scaleTab == v) {
			crosshairHelper.toggle();
			if (crosshairHelper.enabled) {
				scaleTab.setBackgroundColor(highlightColor);
			} else {
				scaleTab.setBackgroundColor(Color.TRANSPARENT);
			}
			redrawAtCenter();
		} else if (touchToggle == v) {
			// Turning touch mode off leaves touchPoint set, but redrawMap shows the readout only
			// while touch mode is on.
			touchEnabled = !touchEnabled;
			if (touchEnabled) {
				touchToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_touch_enabled, 0, 0);
			} else {
				touchToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_touch_disabled, 0, 0);
			}
			redrawAtCenter();
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		throw null;
	}

	/**
	 * A swatch is selected
	 */
	public class ColorPickerListener implements View.OnClickListener {
		/**
		 * Preview of the chosen color
		 */
		public TextView swatchView;

		/**
		 * Color being selected
		 */
		public String selectedColor;

		@Override
		public void onClick(View v) {
			// Swatches map to the colour keys "1" to "5", the values saved in WayTrack.color;
			// other views leave the choice unchanged.
			if (v.getId() == R.id.color1) {
				selectedColor = "1";
				swatchView
				.setBackgroundColor(getResources().getColor(R.color.color1));
			} else if (v.getId() == R.id.color2) {
				selectedColor = "2";
				swatchView
				.setBackgroundColor(getResources().getColor(R.color.color2));
			} else if (v.getId() == R.id.color3) {
				selectedColor = "3";
				swatchView
				.setBackgroundColor(getResources().getColor(R.color.color3));
			} else if (v.getId() == R.id.color4) {
				selectedColor = "4";
				swatchView
				.setBackgroundColor(getResources().getColor(R.color.color4));
			} else if (v.getId() == R.id.color5) {
				selectedColor = "5";
				swatchView
				.setBackgroundColor(getResources().getColor(R.color.color5));
			}
		}
	}

	/**
	 * One instance serves every edit dialog; showEditDialog resets selectedColor and rebinds
	 * swatchView each time.
	 */
	public ColorPickerListener colorPicker = new ColorPickerListener();

	/**
	 * Show edit track dialog
	 */
	@SuppressLint("InflateParams")
	public final void showEditDialog() {
		// No dialog is shown without a selected track.
		if (currentTrack == null) {
			return;
		}
		colorPicker.selectedColor = null;
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View dialogView = layoutInflater.inflate(R.layout.folder_popup, null);

		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
				this);
		alertDialogBuilderUserInput.setView(dialogView);

		TextView colorView1 = (TextView) dialogView.findViewById(R.id.color1);
		TextView colorView2 = (TextView) dialogView.findViewById(R.id.color2);
		TextView colorView3 = (TextView) dialogView.findViewById(R.id.color3);
		TextView colorView4 = (TextView) dialogView.findViewById(R.id.color4);
		TextView colorView5 = (TextView) dialogView.findViewById(R.id.color5);
		TextView swatchView = (TextView) dialogView.findViewById(R.id.trackColor);
		View colorPickerView = dialogView.findViewById(R.id.colorView);
		// Only tracks of type 0 offer a colour choice; for other types the picker and swatch are
		// hidden.
		if (currentTrack.trackType != 0) {
			colorPickerView.setVisibility(View.INVISIBLE);
			swatchView.setVisibility(View.INVISIBLE);
		}

		colorView1.setOnClickListener(colorPicker);
		colorView2.setOnClickListener(colorPicker);
		colorView3.setOnClickListener(colorPicker);
		colorView4.setOnClickListener(colorPicker);
		colorView5.setOnClickListener(colorPicker);

		colorPicker.swatchView = swatchView;
		if (currentTrack.color != null && currentTrack.color.trim().length() > 0) {
			colorPicker.swatchView.setBackgroundColor(WayTrack.getColorForKey(
					currentTrack.color, getApplicationContext()));
			colorPicker.selectedColor = currentTrack.color;
		}

		final Spinner spinner = (Spinner) dialogView.findViewById(R.id.folder);
		ArrayList<String> folders = FishTrackerApplication.database
				.getFolderNames(2);
		// "--SELECT--" at position 0 stands for no change; save writes the folder only for
		// positions above 0, so the dialog cannot clear a folder.
		folders.add(0, "--SELECT--");

		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,
				R.layout.spinner_text_row, folders);
		spinner.setAdapter(adp1);
		if (currentTrack.folder != null && currentTrack.folder.trim().length() > 0) {
			// Pre-selects the track's folder by exact name; an unknown name leaves the placeholder
			// selected.
			for (int i = 0; i < spinner.getCount(); i++) {
				String value = (String) spinner.getAdapter().getItem(i);
				if (value.equals(currentTrack.folder)) {
					spinner.setSelection(i);
					break;
				}
			}
		}

		final EditText notesField = (EditText) dialogView
				.findViewById(R.id.notes);
		notesField.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
		notesField.setText(currentTrack.note);

		final AlertDialog dialog = alertDialogBuilderUserInput.create();
		Button doneButton = (Button) dialogView.findViewById(R.id.done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button saveButton = (Button) dialogView.findViewById(R.id.save);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The note is always overwritten, the colour only when a swatch was picked.
				currentTrack.note = notesField.getText().toString();
				if (colorPicker.selectedColor != null) {
					currentTrack.color = colorPicker.selectedColor;
				}
				if (spinner.getSelectedItemPosition() > 0) {
					currentTrack.folder = (String) spinner.getSelectedItem();
				}
				FishTrackerApplication.database.saveTrack(currentTrack);
				Toast.makeText(TraditionalTrackActivity.this, "Track saved", Toast.LENGTH_SHORT).show();
				trackAdapter.notifyDataSetChanged();
				if (groupAdapter != null) {
					groupAdapter.notifyDataSetChanged();
				}
				TrackLayer overlay = TrackOverlays.instance
						.trackLayer(currentTrack,
								getApplicationContext());

				// The track's current polylines come off the map list and its cache entry is
				// evicted, so the next TrackLoadTask builds lines with the new colour; the redraw
				// shows the map without them.
				for (Polyline polyline : overlay.polylines) {
					trackPolylines.remove(polyline);
				}
				TrackOverlays.instance.evict(currentTrack);
				redrawAtCenter();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Dialog 1 is the delete confirmation that the delete button requests.
		if (id == 1) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			alertDialogBuilder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, alertDialogBuilder, true, R.string.label_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialog, int which) {
					// The local delete happens first; the remote delete below then runs in the
					// background with the server id, read before currentTrack is cleared.
					FishTrackerApplication.database.deleteTrack(currentTrack);

					// A saved moved-track id that pointed at this track is reset to 0.
					if (FishTrackerApplication.getLongPref("moved_track_id") == currentTrack.trackId) {
						FishTrackerApplication
						.putLongPref("moved_track_id", 0L);
					}

					TrackOverlays.instance
					.evict(currentTrack);
					trackAdapter.removeItem(currentTrack);
					trackAdapter.notifyDataSetChanged();
					if (currentTrack.serverId > 0) {
						// Own tracks (owner 0 or the current consumer) go through deleteTrack, and
						// other owners' shared tracks through deleteSharedTrack.
						if (currentTrack.ownerId == 0 || currentTrack.ownerId == FishTrackerApplication.getConsumerId()) {
							showProgress();
							new DeleteLocalTrackTask().execute(currentTrack.serverId);

						} else {
							showProgress();
							new DeleteRemoteTrackTask().execute(currentTrack.serverId);
						}
					}
					currentTrack = null;
					clearOverlays();
					allTracks = FishTrackerApplication.database
							.getPlannedTracks();
					allTracks.addAll(FishTrackerApplication.database.getRecordedTracks());

					// Both builders write tracksByFolder and the expandable list's adapter, so the
					// builder matching the current mode runs last, and its grouping is the one
					// that stays on screen.
					if (listMode == modeFriends) {
						buildFolderList();
						buildTrackGroupList();
					} else {
						buildTrackGroupList();
						buildFolderList();
					}
				}
			});

			alertDialogBuilder
			.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {

						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		}
		return super.onCreateDialog(id);

	}

	/**
	 * Uploads tracks that have no server id yet and, when sharing, sends every uploaded own track
	 * to shareFriendId in one shareTracks call. Folder mode takes all own tracks in
	 * selectedFolder; otherwise the task takes the checked positions of trackAdapter. The counters
	 * feed the summary dialog.
	 */
	public class BackupShareTask extends AsyncTask<Void, String, Void> {
		public int totalCount = 0;
		public int sharedCount = 0;
		public int backupCount = 0;
		public int failedCount = 0;

		@Override
		public void onProgressUpdate(String... values) {
			// Runs on the UI thread and shows the "Backup & Sharing..." text with the current
			// count.
			TraditionalTrackActivity.this.setProgressMessage(values[0]);
		}

		@Override
		public Void doInBackground(Void... params) {
			ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
			if (listMode == modeFolder
					&& selectedFolder != null
					&& selectedFolder.trim().length() > 0) {
				int count = 1;
				for (WayTrack track : allTracks) {
					// Track type 1000 is skipped in both paths, for backup and for sharing.
					if (track.trackType == 1000) continue;
					if (track.ownerId != 0 && track.ownerId != FishTrackerApplication.getConsumerId()
							|| !selectedFolder.equals(track.folder))
						continue;
					if (FishTrackerApplication.getConsumerId() != track.ownerId && track.ownerId != 0) continue;
					publishProgress(UiUtils.concatInt("Backup & Sharing...", count));
					totalCount++;
					count++;
					if (track.serverId == 0) {
						try {
							// A positive result is the new server id, saved locally so the next
							// run counts the track as already backed up; a result of zero or less,
							// or an exception, counts as a failure.
							int result = ServerApi.instance.backupTrack(track);
							if (result > 0) {
								track.serverId = result;
								lastTrackId = result;
								FishTrackerApplication.database
								.saveTrack(track);
								backupCount++;
							} else {
								failedCount++;
							}
						} catch (Exception e) {
							e.printStackTrace();
							failedCount++;
						}
					} else {
						lastTrackId = track.serverId;
						backupCount++;
					}
					if (sharing && track.serverId > 0 && track.trackType != 1000) {
						if (FishTrackerApplication.getConsumerId() != track.ownerId && track.ownerId != 0) continue;
						tracks.add(track);
					}
				}
			} else {
				// The total is the number of checked rows, including any rows skipped for type or
				// owner.
				totalCount = selectedIndexes.size();
				for (int i = 0; i < selectedIndexes.size(); i++) {
					publishProgress(UiUtils.newStringBuilder("Backup & Sharing...").append(i + 1).append("/").append(totalCount).toString());
					selectedIndex = selectedIndexes.get(i);
					WayTrack track = (WayTrack) trackAdapter.getItem(selectedIndex);
					if (track.trackType == 1000) continue;
					if (track.ownerId != 0 && track.ownerId != FishTrackerApplication.getConsumerId()) continue;

					if (track.serverId == 0) {
						try {
							int result = ServerApi.instance.backupTrack(track);
							if (result > 0) {
								track.serverId = result;
								lastTrackId = result;
								FishTrackerApplication.database
								.saveTrack(track);
								backupCount++;
							} else {
								failedCount++;
							}
						} catch (Exception e) {
							e.printStackTrace();
							failedCount++;
						}
					} else {
						lastTrackId = track.serverId;
						backupCount++;
					}

					if (sharing && track.serverId > 0 && track.trackType != 1000) {
						if (FishTrackerApplication.getConsumerId() == track.ownerId || track.ownerId == 0) {
							tracks.add(track);
						}
					}
				}
			}
			// An exception from shareTracks is only logged; sharedCount is still set to the number
			// of tracks sent.
			if (tracks.size() > 0) {
				sharedCount = tracks.size();
				try {
					ServerApi.instance.shareTracks(
							tracks, shareFriendId);
				} catch (CodedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			TraditionalTrackActivity.this.hideProgress();

			// Skipped if the activity is finishing. When sharing, the message lists the selected,
			// backed-up, failed and shared counts on separate lines; otherwise the dialog has an
			// empty title and message.
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TraditionalTrackActivity.this);
				String title = "";
				String msg;
				if (sharing) {
					msg = UiUtils.concatTwo(UiUtils.newStringBuilder("Backup - Selected Tracks - ").append(totalCount)
							.append("\nBackup - ").append(backupCount)
							.append("\nFailed - ").append(failedCount).toString(),
							"\nSharing - Selected Tracks - ").append(sharedCount).toString();
					title = "Track Backup & Sharing Status";
				} else {
					msg = "";
				}
				builder.setTitle(title);
				builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Ok", new NoOpClickListener2(this));
				AlertDialog alert = builder.create();
				alert.show();
			}

			// Clears the selection and sharing state so the next share starts from nothing.
			sharing = false;
			selectedIndexes = new ArrayList<Integer>();
			selectAllButton.setText(R.string.downloadSelect);
			trackAdapter.notifyDataSetChanged();
			selectedFolder = null;
		}
	}

	/**
	 * Removes a track shared by another owner from the server; errorCode stays 0 on success and
	 * otherwise holds the CodedException code, which handleHttpError reports on the UI thread.
	 */
	public class DeleteRemoteTrackTask extends AsyncTask<Integer, Void, Void> {

		public int errorCode;

		@Override
		public Void doInBackground(Integer... params) {
			try {
				ServerApi.instance
				.deleteSharedTrack(params[0]);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();

			if (errorCode != 0) {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Works like DeleteRemoteTrackTask but calls deleteTrack; it is used for the consumer's own
	 * tracks.
	 */
	public class DeleteLocalTrackTask extends AsyncTask<Integer, Void, Void> {

		public int errorCode;

		@Override
		public Void doInBackground(Integer... params) {
			try {
				ServerApi.instance
				.deleteTrack(params[0]);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();

			if (errorCode != 0) {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Triggers catch point loading
	 */
	public class LoadTracksTask extends AsyncTask<Void, Void, ArrayList<CatchRecord>> {

		@Override
		public ArrayList<CatchRecord> doInBackground(Void... params) {
			return FishTrackerApplication.database
					.getCatchLogs();
		}

		@Override
		public void onPostExecute(ArrayList<CatchRecord> result) {
			hideProgress();

			// A null result leaves the catch list as it was.
			if (result != null) {
				applyCatchPoints(TraditionalTrackActivity.this, result);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Loads depth markers and, unless the catch filter is on, fishing spots around the given
	 * centre.
	 */
	public class MapCenterTask extends AsyncTask<Double, Void, Void> {
		@Override
		public Void doInBackground(Double... params) {
			// Recording the centre first lets redrawMap measure the 4-nautical-mile distance from
			// the last requested centre, even while this load is still running.
			lastPointLatitude = params[0];
			lastPointLongitude = params[1];
			depthMarkers.loadDepths(lastPointLatitude, lastPointLongitude, true);
			if (!filtered) {
				fishingSpots.loadAround(lastPointLatitude, lastPointLongitude);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onChanged re-adds the refreshed layers on the UI thread.
			onChanged();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Loads stone points around a position; every buoy point change publishes progress, so the
	 * stone overlays refresh on the UI thread while loading continues.
	 */
	public class DepthLoadTask extends AsyncTask<Double, String, Void> implements
	BuoyTrackListener {

		public double requestLatitude;
		public double requestLongitude;

		@Override
		public Void doInBackground(Double... params) {
			requestLatitude = params[0];
			requestLongitude = params[1];
			dataLoader.reloadSettings();
			dataLoader.showAltMarkers = true;
			dataLoader.addStonesAroundCenter(requestLatitude, requestLongitude, true, this);
			return null;

		}

		@Override
		public void onProgressUpdate(String... values) {
			dataLoader.refreshOverlays();
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			// Recording the loaded position before redrawing means the redraw sees almost no
			// movement and does not start another load.
			lastFixLatitude = requestLatitude;
			lastFixLongitude = requestLongitude;
			redrawAtCenter();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onBuoyPointChanged(BuoyTrackPoint point) {
			publishProgress("");
		}
	}

	/**
	 * Builds start and end arrow markers for the given tracks in the background; on completion it
	 * replaces trackMarkers with them and redraws centred on the end point of the last track in
	 * the list.
	 */
	public class TrackMarkerTask extends AsyncTask<List<WayTrack>, Void, Void> {
		public double lastLongitude = 0.0, lastLatitude = 0.0;
		public ArrayList<Marker> newMarkers = new ArrayList<Marker>();
		public ArrayList<SpeechBalloonOverlay> newBalloons = new ArrayList<SpeechBalloonOverlay>();

		@Override
		public Void doInBackground(List<WayTrack>... params) {
			List<WayTrack> tracks = params[0];
			for (WayTrack track : tracks) {
				// Overwritten for each track, so the final centre is the end of the last track.
				lastLatitude = track.endLatitude;
				lastLongitude = track.endLongitude;
				Marker startMarker = TrackOverlays.instance.createArrowMarker(mapView, getApplicationContext(), new GeoPoint(track.startLatitude, track.startLongitude));
				startMarker.setOnMarkerClickListener(markerClickListener);
				startMarker.setRelatedObject(track);
				newMarkers.add(startMarker);

				Marker endMarker = TrackOverlays.instance.createArrowMarker(mapView, getApplicationContext(), new GeoPoint(track.endLatitude, track.endLongitude));
				endMarker.setOnMarkerClickListener(markerClickListener);
				endMarker.setRelatedObject(track);
				newMarkers.add(endMarker);

				if (track.color != null && track.color.trim().length() > 0) {
					TrackLayer trackLayer = TrackOverlays.instance
							.labelLayer(track);

					if (trackLayer.startBalloon != null) {
						newBalloons.add(trackLayer.startBalloon);
					}
					if (trackLayer.endBalloon != null) {
						newBalloons.add(trackLayer.endBalloon);
					}

				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			// mapView is null after onDestroy, so a task that finishes late does nothing.
			if (mapView == null) {
				return;
			}
			trackMarkers.clear();
			trackMarkers.addAll(newMarkers);
			redrawMap(lastLatitude, lastLongitude);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Loads one track for display. doInBackground publishes the track first, so its polylines,
	 * balloons and markers are added on the UI thread, then fetches the layer again to pick the
	 * centre and to hand its points to a new PlaybackController.
	 */
	public class TrackLoadTask extends AsyncTask<WayTrack, WayTrack, TrackLayer> {
		public double longitude = 0.0D;
		public double latitude = 0.0D;
		public boolean centerOnTrack;

		/**
		 * centerOnTrack stays true when either coordinate is zero: (57.1, 11.9) turns it off,
		 * while (0.0, 0.0) from openTrack keeps it on, and the map zooms to 15 when the task is
		 * done.
		 */
		public TrackLoadTask(double latitude, double longitude) {
			new ArrayList<Object>();
			centerOnTrack = true;
			this.longitude = longitude;
			this.latitude = latitude;
			if (latitude != 0.0D && longitude != 0.0D) {
				centerOnTrack = false;
			}
		}

		@Override
		public void onProgressUpdate(WayTrack... values) {
			WayTrack track = values[0];
			TrackLayer trackLayer;

			// mainId 2 selects the continuous layer; doInBackground makes the same choice.
			if (track.mainId == 2) {
				trackLayer = TrackOverlays.instance
						.continuousTrackLayer(track, getApplicationContext());
			} else {
				trackLayer = TrackOverlays.instance
						.trackLayer(track, getApplicationContext());
			}

			// Add new polylines if not already present
			for (Polyline polyline : trackLayer.polylines) {
				if (!trackPolylines.contains(polyline)) {
					// The attached track and click listener let polylineClickListener open this
					// track's info window.
					polyline.setRelatedObject(track);
					polyline.setOnClickListener(polylineClickListener);
					trackPolylines.add(polyline);
				}
			}

			if (trackLayer.startBalloon != null
					&& !balloonOverlays.contains(trackLayer.startBalloon)) {
				balloonOverlays.add(trackLayer.startBalloon);
			}

			if (trackLayer.endBalloon != null
					&& !balloonOverlays.contains(trackLayer.endBalloon)) {
				balloonOverlays.add(trackLayer.endBalloon);
			}

			boolean found = false;

			// Markers are added only when no existing marker belongs to the same track id, so
			// reopening a track does not stack a second pair.
			for (Marker marker : trackMarkers) {
				WayTrack relatedTrack = (WayTrack) marker.getRelatedObject();
				if (relatedTrack.trackId == track.trackId) {
					found = true;
				}
			}
			if (!found) {

				Marker startMarker = TrackOverlays.instance
						.createArrowMarker(mapView, getApplicationContext(),
								new GeoPoint(track.startLatitude, track.startLongitude));
				startMarker.setOnMarkerClickListener(markerClickListener);

				startMarker.setRelatedObject(track);
				trackMarkers.add(startMarker);

				Marker endMarker = TrackOverlays.instance.createArrowMarker(
						mapView, getApplicationContext(),
						new GeoPoint(track.endLatitude, track.endLongitude));
				endMarker.setOnMarkerClickListener(markerClickListener);
				endMarker.setRelatedObject(track);
				trackMarkers.add(endMarker);
			}
		}

		@Override
		public TrackLayer doInBackground(WayTrack... params) {
			WayTrack track = params[0];
			publishProgress(track);

			TrackLayer overlay;

			if (track.mainId == 2) {
				overlay = TrackOverlays.instance.continuousTrackLayer(track,
						getApplicationContext());
			} else {
				overlay = TrackOverlays.instance.trackLayer(track,
						getApplicationContext());
			}

			// Only a (0, 0) request is replaced, by the layer's first point.
			if (latitude == 0.0D && longitude == 0.0D && overlay.points.size() > 0) {
				latitude = overlay.points.get(0).latitude;
				longitude = overlay.points.get(0).longitude;
			}
			return overlay;
		}

		@Override
		public void onPostExecute(TrackLayer overlay) {
			hideProgress();
			redrawMap(latitude, longitude);
			if (centerOnTrack) {
				mapView.getController().setZoom(15.0);
			}
			if (overlay != null) {
				// Replaces any previous controller, so the play buttons act on the track loaded
				// last.
				playbackController = new PlaybackController(overlay.points, TraditionalTrackActivity.this, getWindow().getDecorView());
			} else {
				playbackController = null;
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Rows show a catch point's position, its date and its quantity followed by " Box".
	 */
	public class CatchPointAdapter extends ArrayAdapter<CatchRecord> {

		public LayoutInflater inflater;

		public CatchPointAdapter(Context context) {
			super(context, R.layout.catchlog_point_adapter);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatchPointViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.catchlog_point_adapter,
						null);
				holder = new CatchPointViewHolder();

				holder.positionView = (TextView) convertView
						.findViewById(R.id.checkBox);
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				holder.quantityView = (TextView) convertView.findViewById(R.id.qty);
				convertView.setTag(holder);
			} else {
				holder = (CatchPointViewHolder) convertView.getTag();
			}
			CatchRecord record = getItem(position);
			StringBuffer sb = new StringBuffer();
			UiUtils.appendCoordinate(record.latitude, true, sb, "/ ");
			sb = sb.append(GeoFormat.formatDegreesMinutes(record.longitude, false));
			holder.dateView.setText(GeoFormat.formatTimestamp(record.createdAt, GeoFormat.dateFormatPattern));
			UiUtils.appendAndSetView(UiUtils.newStringBuilder(""), record.quantity, " Box", holder.quantityView);
			holder.positionView.setText(sb.toString());

			return convertView;
		}

		public class CatchPointViewHolder {

			public TextView positionView;
			public TextView dateView;
			public TextView quantityView;

		}

		/**
		 * Catch points inside the one-degree square of the given coordinates,
		 * or with a catch of the given store when no coordinate is set
		 */
		public ArrayList<CatchRecord> filter(double latitude, double longitude, int storeId) {

			ArrayList<CatchRecord> filtered = new ArrayList<CatchRecord>();
			for (CatchRecord point : catchPoints) {
				// Zero stands for unset, so degree 0 cannot be chosen. When both are set the
				// filter is a half-open one-degree square: latitude 57 and longitude 11 keep
				// points with 57 ≤ lat < 58 and 11 ≤ lon < 12. The store is checked only when
				// neither coordinate is set.
				if (latitude != 0 && longitude != 0) {
					if (point.latitude >= latitude && point.latitude < latitude + 1) {
						if (point.longitude >= longitude && point.longitude < longitude + 1) {
							filtered.add(point);
						}
					}
				} else if (latitude != 0) {
					if (point.latitude >= latitude && point.latitude < latitude + 1) {
						filtered.add(point);
					}
				} else if (longitude != 0) {
					if (point.longitude >= longitude && point.longitude < longitude + 1) {
						filtered.add(point);
					}
				} else if (storeId > 0) {
					// The break keeps a point with several matching catches from being added
					// twice.
					for (CatchEntry entry : point.catches) {
						if (entry.storeId == storeId) {
							filtered.add(point);
							break;
						}
					}
				}
			}
			return filtered;
		}
	}

	/**
	 * Loads the filtered catch points into the fishing-spot layer off the UI thread, then redraws
	 * if the map still exists.
	 */
	public class SpotLoadTask extends AsyncTask<ArrayList<CatchRecord>, Void, Void> {
		@Override
		public Void doInBackground(ArrayList<CatchRecord>... params) {
			fishingSpots.loadCatchPoints(params[0]);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mapView != null) {
				refreshMapView(TraditionalTrackActivity.this);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Info window for a track polyline or marker, showing the route, owner, note, date, length,
	 * type icons, today's moon phase and a star rating.
	 */
	public class TrackInfoWindow extends InfoWindow implements View.OnClickListener {

		public WayTrack track;

		public TrackInfoWindow(int layoutResId, MapView mapView, WayTrack selectedTrack) {
			super(layoutResId, mapView);
			this.track = selectedTrack;
		}

		@Override
		public void onClose() {
			closeAllInfoWindowsOn(TraditionalTrackActivity.this.mapView);
		}

		@Override
		public void onOpen(Object arg0) {
			// Closing the other windows first keeps only one info window open on the map.
			closeAllInfoWindowsOn(TraditionalTrackActivity.this.mapView);
			TextView t = (TextView) mView.findViewById(R.id.position);
			StringBuffer sb = new StringBuffer();
			sb.append(track.describeStart(" / ")).append("\nTo\n").append(track.describeEnd(" / "));
			t.setText(sb.toString());
			View ownerView = mView.findViewById(R.id.ownerView);
			if (track.ownerId == 0 || track.ownerId == FishTrackerApplication.getConsumerId()) {
				t.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				ownerView.setVisibility(View.GONE);
			} else {
				t.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_person_black_24dp, 0, 0, 0);

				TextView ownerLabel = (TextView) mView.findViewById(R.id.ownerLbl);
				UiUtils.appendToView(ownerLabel,
						UiUtils.setTextResource(R.string.label_owner, ownerLabel), ":");
				TextView ownerView1 = (TextView) mView.findViewById(R.id.owner);
				ownerView1.setText(track.ownerName);
			}
			LinearLayout notesView = (LinearLayout) mView
					.findViewById(R.id.notesView);
			if (track.note == null || track.note.length() <= 0) {
				notesView.setVisibility(View.GONE);
			} else {
				notesView.setVisibility(View.VISIBLE);
			}
			TextView notes = (TextView) mView.findViewById(R.id.notes);
			TextView notesLabel = (TextView) mView.findViewById(R.id.notesLbl);
			UiUtils.appendToView(notesLabel,
					UiUtils.setTextResource(R.string.label_note, notesLabel), ":");
			notes.setText(track.note);
			TextView dateLabel = (TextView) mView.findViewById(R.id.dateLbl);
			UiUtils.appendToView(dateLabel,
					UiUtils.setTextResource(R.string.label_time, dateLabel), ":");
			TextView dateValue = (TextView) mView.findViewById(R.id.date);
			dateValue.setText(track.formatDate());
			TextView distanceValue = (TextView) mView
					.findViewById(R.id.distance);
			TextView distanceLabel = (TextView) mView
					.findViewById(R.id.distanceLbl);
			UiUtils.appendToView(distanceLabel, UiUtils.setTextResource(
					R.string.label_distance, distanceLabel), ":");

			ArrayList<WayTrackPoint> waypositions = FishTrackerApplication.database.getWayPoints(track);
			int i = 0;
			double distance = 0.0D;
			// Same leg-by-leg sum as in selectTrack, here converted and labelled with the
			// configured unit.
			for (WayTrackPoint point : waypositions) {
				if (i > 0) {
					WayTrackPoint prevPoint = waypositions.get(i - 1);
					distance += GeoFormat.haversineDistance(
							prevPoint.lat,
							prevPoint.lng,
							point.lat,
							point.lng);
				}
				i++;
			}
			distanceValue.setText(oneDecimalFormat.format(FishTrackerApplication.convertSpeedToUnits(distance)) + " "
					+ FishTrackerApplication.getSpeedUnitLabel());
			if (track.trackType > 0) {
				ImageView typeIcon = (ImageView) mView.findViewById(R.id.trackType);
				typeIcon.setVisibility(View.VISIBLE);
				typeIcon.setImageResource(WayTrack.getTrackIcon(track.trackType));
			}

			if (track.netType > 0) {
				ImageView netIcon = (ImageView) mView.findViewById(R.id.netType);
				netIcon.setVisibility(View.VISIBLE);
				netIcon.setImageResource(WayTrack.getNetIcon(track.netType));

			}
			TextView ratingLabel = (TextView) mView.findViewById(R.id.ratingLbl);
			ratingLabel.setText(Translations.getInstance().translateForCurrentUser(
					R.string.label_rating));

			TextView phaseLabel = (TextView) mView.findViewById(R.id.moonLbl);
			phaseLabel.setText(Translations.getInstance().translateForCurrentUser(
					R.string.label_moon));

			ImageView phaseView = (ImageView) mView
					.findViewById(R.id.phaseImageView);
			// Moon data are computed for the current date, not for the track's date.
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			double julianDate = GeoFormat.julianDay(year, month, day, 0.0);

			String[] moonArray = GeoFormat.moonPhase(julianDate);
			Integer moonIndex = Integer.valueOf(moonArray[3]);
			int index = moonIndex.intValue();
			// The phase index from moonPhase is 1-based, hence the minus one.
			int moonicon = MoonPhase.MOON_ICONS[(index - 1)];
			phaseView.setImageResource(moonicon);
			MoonPhase moon = new MoonPhase(track.startLatitude, track.startLongitude, year, month, day);
			moon.calculate();
			// The rating is rounded to a whole number, and the result is capped at 5, the last
			// star icon.
			int starCount = (int) Math.round(moon.phaseScore);
			if (starCount > 5) {
				starCount = 5;
			}
			ImageView tv2 = (ImageView) mView.findViewById(R.id.scaledeatilTextView);
			tv2.setImageResource(starIcons[starCount]);

			TextView majorTime = (TextView) mView.findViewById(R.id.majorTimeTextView);
			TextView minorTime = (TextView) mView.findViewById(R.id.minorTimeTextView);

			majorTime.setText(moon.getRiseTimes() + "\n");
			minorTime.setText(moon.getSetTimes() + "\n");
			// The hide and move buttons are hidden; tapping anywhere on the window closes it.
			Button hideButton = (Button) mView.findViewById(R.id.hide);
			hideButton.setVisibility(View.GONE);
			hideButton.setOnClickListener(this);
			Button moveButton = (Button) mView.findViewById(R.id.move);
			moveButton.setVisibility(View.GONE);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackInfoWindow.this.close();
				}
			});
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.hide) {
				closeAllInfoWindowsOn(TraditionalTrackActivity.this.mapView);
			} else if (v.getId() == R.id.move) {
				closeAllInfoWindowsOn(TraditionalTrackActivity.this.mapView);
			}
		}
	}

	/**
	 * Loads the live view: the newest main track's speed polylines and the current user's buoy
	 * points, newest first.
	 */
	public class RecentPointsTask extends AsyncTask<Void, WayTrack, ArrayList<BuoyTrackPoint>> {

		@Override
		public ArrayList<BuoyTrackPoint> doInBackground(
				Void... params) {
			WayTrack lastTrack = FishTrackerApplication.database
					.getLatestMainTrack();
			// A main track id of 0 or less means none exists, and then no polylines are published.
			if (lastTrack.trackId > 0L) {
				publishProgress(lastTrack);

			}

			ArrayList<BuoyTrackPoint> points = FishTrackerApplication.database
					.getBuoyPointsSorted(BaseColumns._ID,
							"DESC");

			ArrayList<BuoyTrackPoint> myPoses = new ArrayList<BuoyTrackPoint>();
			int userId = FishTrackerApplication.getConsumerId();
			for (BuoyTrackPoint point : points) {

				if (point.owner == userId) {
					myPoses.add(point);
				}
			}

			return myPoses;
		}

		@Override
		public void onProgressUpdate(WayTrack... values) {
			WayTrack track = values[0];
			// The speed layer's polylines get the track attached but no click listener.
			for (Polyline polyline : TrackOverlays.instance.speedLayer(track).polylines) {
				if (!trackPolylines.contains(polyline)) {
					polyline.setRelatedObject(track);
					trackPolylines.add(polyline);
				}
			}
		}

		@Override
		public void onPostExecute(ArrayList<BuoyTrackPoint> result) {
			hideProgress();
			progressBar.setVisibility(View.INVISIBLE);
			isCancelled();
			if (mapView != null) {
				redrawAtCenter();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Shared entry point for list and group clicks: it passes (0, 0) so the track is centred and
	 * zoomed, and on the phone layout it hides the left panel to free the map.
	 */
	public static void openTrack(final TraditionalTrackActivity traditionalTrackActivity,
			final WayTrack track) {
		traditionalTrackActivity.selectTrack(track, 0.0, 0.0);
		if (traditionalTrackActivity.findViewById(R.id.phoneView) != null) {
			traditionalTrackActivity.leftFlipper.setVisibility(View.GONE);
			traditionalTrackActivity.findViewById(R.id.leftView).setVisibility(View.GONE);
		}
	}

	public static void rebuildFolderList(TraditionalTrackActivity activity) {
		activity.buildFolderList();
	}

	public static void refreshMapView(TraditionalTrackActivity activity) {
		activity.redrawAtCenter();
	}

	/**
	 * Distinct tracks around the given position, without tracks of record type 1
	 */
	public static ArrayList<WayTrack> findNearbyTracks(TraditionalTrackActivity activity, double latitude, double longitude) {
		// The search box reaches 0.03 degrees each way, e.g. latitude 57.50 searches 57.47 to
		// 57.53.
		ArrayList<WayTrack> tracks = FishTrackerApplication.database.getTracksInBounds(latitude - 0.03, latitude + 0.03,
				longitude - 0.03, longitude + 0.03);
		ArrayList<WayTrack> unique = new ArrayList<WayTrack>();
		for (WayTrack track : tracks) {
			boolean duplicate = false;
			for (WayTrack other : unique) {
				// Tracks with identical start and end coordinates count as one; the first one
				// found is kept.
				if (other.startLatitude == track.startLatitude && other.startLongitude == track.startLongitude
						&& other.endLatitude == track.endLatitude && other.endLongitude == track.endLongitude) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				unique.add(track);
			}
		}
		ArrayList<WayTrack> result = new ArrayList<WayTrack>();
		for (WayTrack track : unique) {
			if (track.mainId == 1) {
				continue;
			}
			result.add(track);
		}
		return result;
	}

	public static void applyCatchPoints(TraditionalTrackActivity activity, ArrayList<CatchRecord> records) {
		activity.showCatchPoints(records);
	}

	/**
	 * Stores the list as catchPoints, the source for later filtering, rebuilds the adapter and,
	 * when the list is not empty, zooms to 14 on the last record.
	 */
	public final void showCatchPoints(ArrayList<CatchRecord> records) {
		catchPoints = records;
		catchLogAdapter = new CatchPointAdapter(this);
		catchLogAdapter.addAll(records);
		catchList.setAdapter(catchLogAdapter);
		if (records.size() > 0) {
			CatchRecord lastRecord = records.get(records.size() - 1);
			mapView.getController().setZoom(14.0);
			mapView.getController().animateTo(lastRecord.toGeoPoint());
			redrawAtCenter();
		}
		catchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				CatchRecord selectedPoint = catchLogAdapter.getItem(index);
				// Unlike the click handler of the filtered list, this one keeps the current zoom.
				mapView.getController().animateTo(selectedPoint.toGeoPoint());
				redrawAtCenter();
				ArrayList<WayTrack> tracks = findNearbyTracks(TraditionalTrackActivity.this,
						selectedPoint.latitude, selectedPoint.longitude);
				new TrackMarkerTask().execute(tracks);
			}
		});
	}

	/**
	 * Expandable list whose group names are keys into tracksByGroup: folder names in folder mode,
	 * owner ids in friends mode. Checkbox state is kept by child position only, in the shared
	 * selectedIndexes.
	 */
	public class TrackGroupAdapter extends BaseExpandableListAdapter implements
	View.OnClickListener {

		public Context context;
		public ArrayList<String> groupNames;
		public HashMap<String, ArrayList<WayTrack>> tracksByGroup;
		public LayoutInflater inflater;

		public TrackGroupAdapter(Context paramContext, ArrayList<String> groupNames,
				HashMap<String, ArrayList<WayTrack>> tracksByGroup) {
			context = paramContext;
			this.groupNames = groupNames;
			this.tracksByGroup = tracksByGroup;
			inflater = LayoutInflater.from(paramContext);
		}

		@Override
		public WayTrack getChild(int groupPosition, int childPosition) {
			// Assumes the group key is present; getChildrenCount below treats a missing key as no
			// children.
			return tracksByGroup.get(groupNames.get(groupPosition)).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parentView) {
			final WayTrack selectedTrack = getChild(groupPosition,
					childPosition);
			TrackGroupViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tv_track_row, null);
				holder = new TrackGroupViewHolder();
				holder.timeStampView = ((TextView) convertView
						.findViewById(R.id.timeStamp));
				holder.notesView = ((TextView) convertView.findViewById(R.id.notes));

				holder.fromView = ((TextView) convertView.findViewById(R.id.from));

				holder.statusIcon = ((ImageView) convertView.findViewById(R.id.status));
				holder.toView = ((TextView) convertView.findViewById(R.id.to));
				holder.ownerNameView = ((TextView) convertView.findViewById(R.id.ownerName));
				holder.trackTypeIcon = ((ImageView) convertView.findViewById(R.id.trackTypeDetail));
				holder.netTypeIcon = ((ImageView) convertView.findViewById(R.id.netTypeDetail));
				convertView.setTag(holder);
			} else {
				holder = (TrackGroupViewHolder) convertView.getTag();
			}

			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox2);
			// Rows mirror the select-all state from the button text, then any position found in
			// selectedIndexes is ticked.
			if (selectAllButton.getText().toString()
					.equals(getResources().getString(R.string.downloadUnSelect))) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((CheckBox) v).isChecked()) {
						for (int i = 0; i < selectedIndexes.size(); i++) {
							if (selectedIndexes.get(i) == childPosition) {
								selectedIndexes.remove(i);
								break;
							}
						}

					} else {
						selectedIndexes.add(Integer.valueOf(childPosition));
					}
				}
			});

			for (int i = 0; i < selectedIndexes.size(); i++) {
				if (selectedIndexes.get(i) == childPosition) {
					checkBox.setChecked(true);
					break;
				}
			}

			if (selectedTrack.ownerId == 0
					|| selectedTrack.ownerId == currentUserId) {
				holder.ownerNameView.setText("");
			} else {
				holder.ownerNameView.setText(selectedTrack.ownerName);
			}

			// The status icon shows for tracks on the server and for other owners' tracks; it is
			// hidden only for the user's own local tracks.
			if (selectedTrack.serverId > 0) {
				holder.statusIcon.setVisibility(View.VISIBLE);
			} else if (selectedTrack.ownerId == 0
					|| selectedTrack.ownerId == FishTrackerApplication.getConsumerId()) {
				holder.statusIcon.setVisibility(View.GONE);
			} else {
				holder.statusIcon.setVisibility(View.VISIBLE);
			}

			holder.timeStampView.setText(selectedTrack.formatDate());
			if (selectedTrack.note != null && selectedTrack.note.length() > 0) {
				holder.notesView.setText(selectedTrack.note);
			} else {
				holder.notesView.setText("");
			}

			holder.fromView.setText(selectedTrack.describeStart("\n"));

			holder.toView.setText(selectedTrack.describeEnd("\n"));
			if (selectedTrack.trackType > 0) {
				holder.trackTypeIcon.setImageResource(WayTrack.getTrackIcon(selectedTrack.trackType));
				holder.trackTypeIcon.setVisibility(View.VISIBLE);
			} else {
				holder.trackTypeIcon.setVisibility(View.GONE);
			}

			if (selectedTrack.netType > 0) {
				holder.netTypeIcon.setImageResource(WayTrack.getNetIcon(selectedTrack.netType));
				holder.netTypeIcon.setVisibility(View.VISIBLE);
			} else {
				holder.netTypeIcon.setVisibility(View.GONE);
			}
			return convertView;

		}

		public class TrackGroupViewHolder {

			public TextView timeStampView;
			public TextView notesView;
			public TextView fromView;
			public TextView toView;
			public ImageView statusIcon;
			public TextView ownerNameView;
			public ImageView trackTypeIcon;
			public ImageView netTypeIcon;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<WayTrack> children = tracksByGroup.get(groupNames
					.get(groupPosition));
			if (children != null) {
				return children.size();
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupNames.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupNames.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupTitle;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.folder_row, null);
			}

			// Friend groups are keyed by owner id and titled with the owner name
			if (listMode == modeFriends) {
				groupTitle = folderNames.get(groupNames
						.get(groupPosition));
			} else {
				groupTitle = groupNames.get(groupPosition);
			}

			ImageView shareButton = (ImageView) convertView.findViewById(R.id.share);

			// The share icon appears only outside friends mode; its tag carries the folder title,
			// which onClick stores in selectedFolder before asking for a friend.
			if (listMode == modeFriends) {
				shareButton.setTag(groupTitle);
				shareButton.setVisibility(View.INVISIBLE);
			} else {
				shareButton.setVisibility(View.VISIBLE);
				shareButton.setTag(groupTitle);
				shareButton.setOnClickListener(this);
			}

			TextView folderView = (TextView) convertView
					.findViewById(R.id.listTitle);
			ImageView indicator = (ImageView) convertView
					.findViewById(R.id.indicator);
			folderView.setText(groupTitle);
			if (getChildrenCount(groupPosition) == 0) {
				indicator.setVisibility(View.INVISIBLE);
			} else {
				indicator.setVisibility(View.VISIBLE);
				indicator
				.setImageResource(isExpanded ? R.mipmap.up
						: R.mipmap.down);
			}
			convertView.setBackgroundColor(Color.LTGRAY);
			return convertView;

		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.share) {
				selectedFolder = (String) v.getTag();
				Intent intent = new Intent(
						getApplicationContext(), FriendsActivity.class);
				// Request code 4 routes the chosen friend to onActivityResult, which starts
				// BackupShareTask in folder mode.
				startActivityForResult(intent, 4);
			}
		}
	}

	/**
	 * Flat track list backed by its own copy of the tracks; the tab handlers refill it from
	 * allTracks.
	 */
	public class TrackListAdapter extends BaseAdapter {

		public List<WayTrack> tracks = new ArrayList<WayTrack>();
		public LayoutInflater inflater;

		@Override
		public int getCount() {
			return tracks.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (tracks == null || position >= tracks.size()) {
				return null;
			}
			return tracks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TrackListViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.trad_track_row, null);

				holder = new TrackListViewHolder();
				holder.timeStampView = ((TextView) convertView.findViewById(R.id.timeStamp));
				holder.notesView = ((TextView) convertView.findViewById(R.id.notes));

				holder.statusIcon = ((ImageView) convertView.findViewById(R.id.status));
				holder.ownerNameView = ((TextView) convertView.findViewById(R.id.ownerName));
				holder.trackTypeIcon = ((ImageView) convertView.findViewById(R.id.trackTypeDetail));
				convertView.setTag(holder);
			} else {
				holder = (TrackListViewHolder) convertView.getTag();
			}

			WayTrack track = tracks.get(position);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox2);

			// The checkbox label is the track type plus one, e.g. type 0 shows "1".
			checkBox.setText("" + (track.trackType + 1));

			if (selectAllButton.getText().toString().equals(getResources().getString(R.string.downloadUnSelect))) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((CheckBox) v).isChecked()) {

						for (int i = 0; i < selectedIndexes.size(); i++) {
							if (selectedIndexes.get(i) == position) {
								selectedIndexes.remove(i);
								break;
							}
						}

					} else {
						selectedIndexes.add(Integer.valueOf(position));
					}
				}
			});

			for (int i = 0; i < selectedIndexes.size(); i++) {
				if (selectedIndexes.get(i) == position) {
					checkBox.setChecked(true);
					break;
				}
			}

			if (track.ownerId == 0 || track.ownerId == currentUserId) {
				holder.ownerNameView.setText("");
			} else {
				holder.ownerNameView.setText(track.ownerName);
			}

			if (track.serverId > 0) {
				holder.statusIcon.setVisibility(View.VISIBLE);
			} else if (track.ownerId == 0 || track.ownerId == FishTrackerApplication.getConsumerId()) {
				holder.statusIcon.setVisibility(View.GONE);
			} else {
				holder.statusIcon.setVisibility(View.VISIBLE);
			}

			holder.timeStampView.setText(track.formatDate());
			if (track.note != null && track.note.length() > 0) {
				holder.notesView.setText(track.note);
			} else {
				holder.notesView.setText("");
			}

			holder.trackTypeIcon.setVisibility(View.VISIBLE);
			// The type icon is coloured by track type rather than showing an image.
			holder.trackTypeIcon.setBackgroundColor(WayTrack
					.getTrackColor(track.trackType));
			notifyDataSetChanged();

			return convertView;
		}

		public class TrackListViewHolder {
			public TextView timeStampView;
			public TextView notesView;

			public ImageView statusIcon;
			public TextView ownerNameView;
			public ImageView trackTypeIcon;
		}

		public TrackListAdapter(Context context) {
			getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
			getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
			getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_speed));
			getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
			getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_send));
			inflater = LayoutInflater.from(context);
			// Copies allTracks at construction; later reloads of allTracks reach the list only
			// through the tab handlers or filterOwnTracks.
			this.tracks.addAll(allTracks);
		}

		public void filterOwnTracks() {
			ArrayList<WayTrack> items = new ArrayList<WayTrack>();
			for (WayTrack t : allTracks) {
				if (t.ownerId == 0 || t.ownerId == FishTrackerApplication.getConsumerId()) {
					items.add(t);
				}
			}
			this.tracks.clear();
			this.tracks.addAll(items);
		}

		/**
		 * Removes the first listed track with the same id
		 */
		public void removeItem(WayTrack track) {
			if (tracks != null) {
				WayTrack match = null;
				for (WayTrack item : tracks) {
					if (item.trackId == track.trackId) {
						match = item;
						break;
					}
				}
				// With no match this removes null, which leaves the list unchanged.
				tracks.remove(match);
			}
		}
	}

	/**
	 * Chart pop-up that shows the date and position of the highlighted point; points is the same
	 * list as showSpeedChart's displayPoints, so entry x indexes into it.
	 */
	public class TrackChartMarker extends ChartMarkerView {
		public final TextView positionView;
		public final TextView titleView;
		public ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();

		public TrackChartMarker(Context context, int layoutResource,
				ArrayList<WayTrackPoint> points) {
			super(context, layoutResource);
			this.points = points;
			positionView = (TextView) findViewById(R.id.position);
			titleView = (TextView) findViewById(R.id.title);
		}

		@Override
		public void refreshContent(Entry entry, ChartHighlight highlight) {
			WayTrackPoint pointMarker = points.get((int) entry.getX());
			titleView.setText(pointMarker.formatDate());
			StringBuffer sb = new StringBuffer();
			UiUtils.appendCoordinate(pointMarker.lat, true, sb, " / ");
			sb = sb.append(GeoFormat.formatDegreesMinutes(
					pointMarker.lng, false));
			positionView.setText(sb.toString());
			super.refreshContent(entry, highlight);
		}

		@Override
		public RectOffset getOffset() {
			// For a 200 by 80 view the offset is (-100, -80), half the width and the full height,
			// both negative.
			return new RectOffset(-(this.getWidth() / 2), -this.getHeight());
		}
	}

	public class ChartValueFormatter extends ValueFormatterBase {

		/**
		 * Groups thousands and keeps one decimal, e.g. 12345.67 prints as "12,345.7" in an English
		 * locale.
		 */
		public DecimalFormat decimalFormat = new DecimalFormat("##,##0.0");

		@Override
		public String getFormattedValue(float value) {
			return decimalFormat.format(value);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onDestroy() {
		// The order is: drop overlays and caches, remove pending handler work so no delayed redraw
		// runs, cancel the tasks, then null mapView, which several task callbacks check before
		// touching the map.
		super.onDestroy();
		mapOverlayHelper.removeMarkers();
		TrackOverlays.instance.clear();
		mapView.getOverlays().clear();
		mapView.invalidate();
		handler.removeCallbacks(recenterTask);
		zoomHandler.removeMessages(0);
		if (depthLoadTask != null) {
			depthLoadTask.cancel(true);
			depthLoadTask = null;
		}
		if (mapCenterTask != null) {
			mapCenterTask.cancel(true);
			mapCenterTask = null;
		}
		if (trackLoadTask != null) {
			trackLoadTask.cancel(true);
			trackLoadTask = null;
		}

		mapView = null;
		mapOverlayHelper = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback stops when the screen leaves the foreground.
		if (playbackController != null) {
			playbackController.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onMarkBuoyPoint(BuoyTrackPoint buoyTrackPoint) {

	}

	@Override
	public void onWatchBuoyPoint(BuoyTrackPoint buoyTrackPoint) {

	}

	/**
	 * Fish-type spinner rows that show each store's name and an icon chosen from its short
	 * description.
	 */
	public class StoreAdapter extends BaseAdapter {
		public Context context;
		public List<Store> stores;
		public LayoutInflater inflater = null;

		public StoreAdapter(Context context, List<Store> products) {
			this.stores = products;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return stores == null ? 0 : stores.size();
		}

		@Override
		public Object getItem(int position) {
			// An empty list yields null for any position.
			return stores == null || stores.size() == 0 ? null : stores
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the spinner is read by position or by item.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			StoreViewHolder holder;
			if (convertView == null) {
				vi = inflater.inflate(
						R.layout.item_fish_catch_log_spinner, null);
				holder = new StoreViewHolder();
				holder.iconView = (ImageView) vi.findViewById(R.id.name);
				holder.titleView = (TextView) vi.findViewById(R.id.title);
				holder.minusIcon = (ImageView) vi.findViewById(R.id.minus);
				TextView quantityView = (TextView) vi.findViewById(R.id.quantity);
				vi.setTag(holder);
			} else {
				holder = (StoreViewHolder) vi.getTag();
			}

			Store store = stores.get(position);
			holder.titleView.setText(store.name);
			holder.iconView.setImageResource(WayTrack.getIconForKey(store.shortDesc));
			// The minus icon from the shared row layout is hidden in this spinner.
			holder.minusIcon.setVisibility(View.INVISIBLE);
			return vi;
		}

		public class StoreViewHolder {
			public ImageView iconView;
			public ImageView minusIcon;
			public TextView titleView;
		}
	}

}
