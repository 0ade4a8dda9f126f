/*
 * Shows saved tracks, the latest main track, catch logs and routes on an offline tile map.
 * onCreate wires the widgets and loads planned and recorded tracks into TrackListAdapter; the
 * activity is its own click and spinner listener, so onClick and onItemSelected branch on which
 * view fired. Selecting a track runs showTrackDetails, whose TrackLoadTask adds its lines,
 * balloons and markers to shared lists and builds a PlaybackController. Scrolls and zooms are
 * debounced through mainHandler and zoomHandler into refreshOverlays, which rebuilds the overlay
 * list from those lists and starts buoy, depth and contour loads, each kind one task at a time.
 */
package com.rennobex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.rennobex.model.ContourMarkers;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Store;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.tilesource.ITileSource;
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

import unnamed.ArchiveTileProvider;
import unnamed.BackupStatusOkListener;
import unnamed.BaseActivity;
import unnamed.BuoyTrackListener;
import unnamed.CancelDialogListener2;
import unnamed.CatchEntry;
import unnamed.CatchRecord;
import unnamed.ChartDataBase;
import unnamed.ChartHighlight;
import unnamed.ChartMarkerView;
import unnamed.ChartValueListener;
import unnamed.CodedException;
import unnamed.CompassOverlay;
import unnamed.ContourOverlay;
import unnamed.DepthLayer;
import unnamed.DialogHelper;
import unnamed.DismissAlertButtonListener;
import unnamed.FolderSaveListener;
import unnamed.GeoEvent;
import unnamed.GeoFormat;
import unnamed.GpsPoint;
import unnamed.InputToggleClickListener;
import unnamed.LabelAnchor;
import unnamed.LineChartData;
import unnamed.LineDataSetInterface;
import unnamed.LineSeries;
import unnamed.MapEventListener;
import unnamed.MapOverlayManager;
import unnamed.MarkerDragListener;
import unnamed.MarkerTrackOverlay;
import unnamed.MoonPhase;
import unnamed.MapStateListener;
import unnamed.ResetTrackListener;
import unnamed.RouteSearchClickListener;
import unnamed.ServerApi;
import unnamed.StoneOverlay;
import unnamed.StonePointListener;
import unnamed.TrackDeleteClickListener;
import unnamed.TrackFolderCreateListener;
import unnamed.TrackLayer;
import unnamed.TrackOverlays;
import unnamed.PlaybackController;
import unnamed.TrackPointClickListener;
import unnamed.TrackSpinnerSelectionListener;
import unnamed.Translations;
import unnamed.TvTrackDialogListener;
import unnamed.UiUtils;
import unnamed.ValueFormatterBase;
import unnamed.WayTrackPointComparator;
import unnamed.XAxisBase;
import unnamed.YAxisBase;

/**
 * The activity implements several listener interfaces itself, so the same instance is handed to
 * buttons, spinners, text fields and map helpers as their callback target. onClick therefore
 * compares the clicked view against the button fields one by one, and the first match wins. Most
 * state lives in public fields that the inner adapters, overlays and AsyncTasks read and write
 * directly; the tasks touch those fields from onPostExecute and onProgressUpdate, which run on the
 * main thread.
 */
@SuppressLint("InflateParams")
public class TVTrackListActivity extends BaseActivity implements View.OnClickListener,
		MarkerDragListener, DepthMarkers.DepthChangeListener, StonePointListener,
		MapStateListener, MapEventListener,
		AdapterView.OnItemSelectedListener, TextWatcher {

	/**
	 * Six icons indexed by a star count from 0 to 5; TrackInfoWindow clamps its rating to at most
	 * 5 before indexing, so the array needs exactly these six entries.
	 */
	public static final int[] STAR_ICONS = { R.drawable.star0, R.drawable.star1,
			R.drawable.star2, R.drawable.star3, R.drawable.star4,
			R.drawable.star5 };
	/**
	 * Unit code read from the "speedin" preference in onCreate, default "N". showSpeedChart treats
	 * "K" as km/h, "M" as mph and any other value as knots. The field is static, so the last
	 * activity instance to start sets it for all.
	 */
	public static String speedUnit = "N";
	public static int defaultZoom = 6;

	public Button shareButton;
	public boolean isPlaying;
	public EditText latDegInput;
	public TextView distanceView;
	public Button playTrackButton;
	public EditText latMinInput;
	public TextView notesView;
	public Button mainPlayTrackButton;
	public EditText latSecInput;
	public TextView trackDistanceView;
	public View playerView;
	public View nightView;
	public EditText lngDegInput;
	public Button addFolderButton;
	public View selectedTrackView;
	public EditText lngMinInput;
	public Button saveRouteButton;
	/**
	 * Current list mode: one of viewAllMode, myTracksMode, friendsMode, foldersMode or routesMode
	 * (1 to 5), or the literal 6 set by showMainTrack. Mode 6 keeps contour markers, speech
	 * balloons and buoys off the map, friendsMode changes how FolderAdapter titles its groups, and
	 * foldersMode changes how BackupShareTask picks tracks.
	 */
	public int viewMode;
	public EditText lngSecField;
	public MapOverlayManager overlayManager;
	/**
	 * Owner id of the expanded friend group, parsed back from the group key in showFriendView; it
	 * is set to -1 when the group collapses.
	 */
	public int selectedFriendId;
	public RouteWaypointAdapter routeAdapter;
	public ImageView deleteMainTrackButton;
	/**
	 * Folder name set when a folder group expands or its share icon is tapped. BackupShareTask
	 * reads it in folders mode to choose which tracks to back up and share, and clears it
	 * afterwards.
	 */
	public String selectedFolder;
	public CatchLogAdapter catchLogAdapter;
	/**
	 * Integer zoom level seen by the previous zoomHandler run; marker icons are swapped only when
	 * the new level differs from it.
	 */
	public int lastZoomLevel;
	public WayTrack currentTrack;
	public Drawable arrowDrawable;
	public Spinner spinnerStart;
	public Drawable arrowDrawable2;
	public Spinner spinnerEnd;
	public TextView zoomView;
	public Spinner latSpinner;
	public TextView currentLocationView;
	public Spinner lngSpinner;
	/**
	 * True while the catch-log filter of spinnerListener is active; CenterLoadTask skips loading
	 * stones around the center while it is set, and the reset buttons and view switches set it
	 * back to false.
	 */
	public boolean isSearching;
	public Button searchButton;
	public View bottomControls;
	public ITileSource tileSource;
	public Button searchFishButton;
	public Spinner trackTypeSpinner;
	public Spinner fishTypeSpinner;
	public CompassOverlay mapDataHelper;
	public ListView trackPointList;
	public BuoyLoadTask buoyTask;
	public ProgressBar progressBar;
	public StoneOverlay buoyHelper;
	public ListView catchList;
	public TrackPointAdapter trackPointAdapter;
	public Button deleteTrackButton;
	public Button navigationButton;
	public Button updateTrackButton;
	public ImageView fullscreenButton;
	public Button mainUpdateTrackButton;
	public boolean isFullscreen;
	public ViewFlipper viewFlipper;
	public TextView tracksView;
	public TextView allView;
	public TextView mainTrackView;
	public TextView folderView;
	public TextView scaleView;
	public TextView myView;
	public TextView lastMarkerView;
	public TextView friendsView;
	public int highlightColor;
	public TextView routeView;
	public MarkerTrackOverlay routeEditor;
	public TextView routeDistanceView;
	public ExpandableListView expandableList;
	/**
	 * Touch-to-measure mode, toggled by lastMarkerView. While it is on, a finger lift on the map
	 * stores touchPoint, and refreshOverlays adds positionOverlay for up to 20 seconds after the
	 * touch.
	 */
	public boolean touchEnabled;
	public FolderAdapter folderAdapter;
	public TextView routeToolView;
	public ViewFlipper mainFlipper;
	public ContourOverlay zoomOverlayHelper;
	/**
	 * Set together with touchTime in DirectionOverlay.onTouchEvent, so refreshOverlays can read
	 * touchTime whenever touchPoint is non-null.
	 */
	public GeoPoint touchPoint;
	public MapView mapView;
	public Calendar touchTime;
	public TextView mainTimeStampView;
	/**
	 * True from an onZoom event until zoomHandler runs one second later; in that window
	 * refreshOverlays only empties the overlay list, so nothing is redrawn at intermediate zoom
	 * levels.
	 */
	public boolean isZooming;
	public PositionOverlay positionOverlay;
	/**
	 * Map center built by the last refreshOverlays call. It stays null until the first refresh,
	 * and until then onScroll ignores scroll events and onMapEvent skips the bearing calculation.
	 */
	public GeoPoint centerPoint;
	/**
	 * Backing list of positionOverlay; it holds at most the one item for the last touched point,
	 * replaced on each qualifying touch.
	 */
	public ArrayList<OverlayItem> positionItemList;
	public Button cancelButton;
	public ViewFlipper routeFlipper;
	public Button saveNoteButton;
	public CenterLoadTask centerTask;
	public TextView mainPathView;
	public Button addRouteButton;
	public DepthMarkers depthMarkers;
	public ListView trackList;
	public ContourMarkers contourMarkers;
	public TrackListAdapter trackAdapter;
	public BitmapFactory.Options bitmapOptions;
	public DepthLayer stoneMarkers;
	public int userId;
	public int selectedIndex;
	/**
	 * Id taken from the "extra" int of the FriendsActivity result (request code 4);
	 * BackupShareTask passes it to shareTracks as the share target.
	 */
	public int requestedTrackId;
	public DirectionOverlay directionOverlay;
	public double lastCenterLat;
	/**
	 * Server id of the last track BackupShareTask uploaded or found already uploaded.
	 */
	public int backupTrackId;
	/**
	 * Bearing in whole degrees computed by onMapEvent; DirectionOverlay rotates its arrow bitmap
	 * by this angle on each draw.
	 */
	public int bearing;
	/**
	 * Track point picked on the speed chart; the chart dialog's add button creates a stone point
	 * at its position, and it is reset to null each time a chart opens.
	 */
	public WayTrackPoint selectedChartPoint;
	public PlaybackController playbackController;
	public TextView catchLogView;
	public Button selectAllButton;
	public ContourLoadTask contourTask;
	/**
	 * One decimal place, used by TrackInfoWindow for the converted track distance.
	 */
	public DecimalFormat distanceFormat = new DecimalFormat("0.0");
	public DecimalFormat ratingFormat = new DecimalFormat("0.#");
	/**
	 * Points of the main track listed in trackPointList; showTrackPoints replaces the list.
	 * buildGeoEvents and the main speed-chart button sort subList views of it, and sorting a
	 * subList reorders this backing list in place.
	 */
	public ArrayList<WayTrackPoint> trackPoints = new ArrayList<>();
	/**
	 * Set by onActivityResult just before BackupShareTask starts. Only while it is true does the
	 * task collect uploaded tracks for sharing and build the status message; the task resets it
	 * when done.
	 */
	public boolean isBackupSelection = false;
	/**
	 * Checked row positions, shared by TrackListAdapter and FolderAdapter checkboxes and by the
	 * select-all button. BackupShareTask looks each position up in trackAdapter's current list, so
	 * positions must come from the list that is on screen.
	 */
	public ArrayList<Integer> selectedPositions = new ArrayList<>();
	/**
	 * Groups for the expandable list, rebuilt by showFolderView (keyed by folder name) and by
	 * showFriendView (keyed by owner id as a string); FolderAdapter holds a reference to this same
	 * map.
	 */
	public HashMap<String, ArrayList<WayTrack>> tracksByFolder = new HashMap<>();
	/**
	 * Owner id string to owner name, filled by showFriendView and read by FolderAdapter to title
	 * friend groups.
	 */
	public HashMap<String, String> friendNames = new HashMap<>();
	/**
	 * Full list of catch records from the last displayCatchLogs call; spinnerListener filters from
	 * this list, so successive filters do not compound.
	 */
	public ArrayList<CatchRecord> catchLogs = new ArrayList<>();
	/**
	 * Track lines drawn on every refresh; entries are added by TrackLoadTask and LoadPointsTask,
	 * skipped when already present, and emptied by clearOverlays.
	 */
	public ArrayList<Polyline> trackPolylines = new ArrayList<>();
	/**
	 * Start and end arrow markers; TrackMarkerTask replaces the whole list, TrackLoadTask adds a
	 * pair for a track that has none, and zoomHandler swaps their icons by zoom level.
	 */
	public ArrayList<Marker> trackMarkers = new ArrayList<>();
	/**
	 * Single-item list behind directionOverlay holding the current map center, rebuilt on every
	 * refreshOverlays call.
	 */
	public ArrayList<OverlayItem> positionItems = new ArrayList<>();
	/**
	 * Runs updateRunnable after scrolling settles; onDestroy removes pending callbacks so the
	 * runnable cannot touch the map after it is released.
	 */
	public Handler mainHandler = new Handler();
	/**
	 * Mode values 1 to 5 compared with viewMode; the main track view uses the literal 6 instead of
	 * a field.
	 */
	public int viewAllMode = 1;
	public int myTracksMode = 2;
	public int friendsMode = 3;
	public int foldersMode = 4;
	public int routesMode = 5;
	/**
	 * Planned tracks from the database, source for showAll, showMine, the folder and friend
	 * groupings and tab counts; it is reloaded after a delete.
	 */
	public List<WayTrack> allTracks = new ArrayList<>();
	public ArrayList<SpeechBalloonOverlay> speechBalloons = new ArrayList<>();
	public boolean isMainPhone = false;
	/**
	 * -1 marks that no buoy load has completed; refreshOverlays then starts one regardless of
	 * distance, and BuoyLoadTask overwrites both fields with the center it loaded.
	 */
	public double buoyLat = -1.0;
	public double buoyLng = -1.0;
	public final Paint fillPaint = new Paint();
	public final Paint strokePaint = new Paint();
	/**
	 * Recorded tracks loaded once in onCreate; showRoutes puts these into the track list.
	 */
	public ArrayList<WayTrack> savedTrackList = new ArrayList<>();
	/**
	 * Center of the last completed CenterLoadTask, starting at 0,0; refreshOverlays reloads depths
	 * and stones when the map center moves more than 4 nautical miles from it.
	 */
	public double centerLat = 0.0;
	public double centerLng = 0.0;

	/**
	 * Posted by onScroll 2 seconds after the latest scroll, since each scroll removes the pending
	 * one first. refreshTracks only starts a contour load; the overlay refresh then re-centers on
	 * the current map center.
	 */
	public Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			refreshTracks(TVTrackListActivity.this, true);
			refreshOverlays(mapView.getMapCenter().getLatitude(), mapView.getMapCenter()
					.getLongitude());
		}
	};

	/**
	 * Receives message 0 posted one second after the last onZoom; earlier pending messages are
	 * removed, so this runs once per settled zoom. It ends the zooming state, redraws compass
	 * markers, picks the arrow icon (arrowDrawable at level 10 or below, arrowDrawable2 above),
	 * rebuilds overlays and starts a contour load.
	 */
	public final Handler zoomHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			isZooming = false;
			mapDataHelper.updateMarkerIcons(mapView, TVTrackListActivity.this);
			int newZoomLevel = (int) mapView.getZoomLevelDouble();
			// Icons are reassigned only when the integer level changes, so repeated messages at
			// the same level leave markers untouched.
			if (lastZoomLevel != newZoomLevel) {
				for (Marker marker : trackMarkers) {
					if (newZoomLevel <= 10) {
						marker.setIcon(arrowDrawable);
					} else {
						marker.setIcon(arrowDrawable2);
					}
				}
			}
			lastZoomLevel = newZoomLevel;
			refreshOverlays(mapView.getMapCenter().getLatitude(), mapView.getMapCenter()
					.getLongitude());
			loadContourTask();
		}
	};

	/**
	 * Filters catch logs by the latitude spinner, longitude spinner and fish-type spinner. Each
	 * coordinate spinner value is whole degrees and selects a one-degree band; when every spinner
	 * is at position 0 nothing happens and the list stays as it is.
	 */
	public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			double lati1 = GeoFormat.dmsToDecimal(
					GeoFormat.parseDoubleSafe(latSpinner.getSelectedItem().toString()), 0.0, 0.0);
			double lngi2 = GeoFormat.dmsToDecimal(
					GeoFormat.parseDoubleSafe(lngSpinner.getSelectedItem().toString()), 0.0, 0.0);
			int fishPosition = fishTypeSpinner.getSelectedItemPosition();

			// Precedence per record: both coordinates set means the record must fall in the
			// one-degree box; otherwise a single coordinate band; the fish type applies only when
			// both coordinates are 0. Example: latitude 12 and longitude 0 keep records with 12 <=
			// latitude < 13 and ignore the fish type.
			if (lati1 > 0 || lngi2 > 0 || fishPosition > 0) {
				isSearching = true;
				Store store = (Store) fishTypeSpinner
						.getSelectedItem();
				// Position 0 of fishTypeSpinner is the "---" placeholder inserted in onCreate;
				// only an id greater than 0 filters by species.
				int fishTypeId = store.id;
				ArrayList<CatchRecord> filtered = new ArrayList<>();
				for (CatchRecord pt : catchLogs) {
					if (lati1 != 0.0 && lngi2 != 0.0) {
						if (pt.latitude >= lati1 && pt.latitude < lati1 + 1.0
								&& pt.longitude >= lngi2 && pt.longitude < lngi2 + 1.0) {
							filtered.add(pt);
						}
					} else if (lati1 != 0.0) {
						if (pt.latitude >= lati1 && pt.latitude < lati1 + 1.0) {
							filtered.add(pt);
						}
					} else if (lngi2 != 0.0) {
						if (pt.longitude >= lngi2 && pt.longitude < lngi2 + 1.0) {
							filtered.add(pt);
						}
					} else if (fishTypeId > 0) {
						// A record matches when any of its catch entries has the chosen store id;
						// break stops at the first hit so the record is added once.
						for (CatchEntry catchItem : pt.catches) {
							if (catchItem.storeId == fishTypeId) {
								filtered.add(pt);
								break;
							}
						}
					}
				}
				// A fresh adapter holds the filtered rows while catchLogs keeps the full list, so
				// the reset button can redisplay everything through displayCatchLogs.
				catchLogAdapter = new CatchLogAdapter(TVTrackListActivity.this);
				catchLogAdapter.addAll(filtered);
				catchList.setAdapter(catchLogAdapter);
				// Tapping a row centers the map on that catch and draws markers for stored tracks
				// within 0.03 degrees of it, found by findTracksNear.
				catchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {
						CatchRecord catchLog = catchLogAdapter.getItem(position);
						mapView.getController().animateTo(
								catchLog.toGeoPoint());
						refreshMap();
						ArrayList<WayTrack> pointTrack = findTracksNear(TVTrackListActivity.this,
								catchLog.latitude, catchLog.longitude);
						new TrackMarkerTask().execute(pointTrack);
					}
				});
				if (filtered.size() > 0) {
					mapView.getController().animateTo(
							filtered.get(0).toGeoPoint());
				}
				// Hands the filtered records to stoneMarkers in the background; DepthLoadTask
				// refreshes the map when it finishes.
				new DepthLoadTask().execute(filtered);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * TrackLoadTask sets each polyline's related object to its WayTrack; a tap builds a new
	 * TrackInfoWindow for that track and opens it at the tapped point.
	 */
	public Polyline.OnClickListener polylineClickListener = new Polyline.OnClickListener() {
		@Override
		public boolean onClick(Polyline polyline, MapView view, GeoPoint point) {
			WayTrack track = (WayTrack) polyline.getRelatedObject();
			polyline.setInfoWindow(new TrackInfoWindow(R.layout.track_info_window,
					mapView, track));
			polyline.setInfoWindowLocation(point);
			polyline.showInfoWindow();
			return false;
		}
	};

	/**
	 * Markers carry their WayTrack as related object. Besides opening the info window, a tap
	 * selects the track with the marker's position, so TrackLoadTask centers on the tapped end
	 * rather than the track's first point.
	 */
	public Marker.OnMarkerClickListener markerClickListener = new Marker.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker, MapView view) {
			WayTrack track = (WayTrack) marker.getRelatedObject();
			marker.setInfoWindow(new TrackInfoWindow(R.layout.track_info_window,
					mapView, track));
			marker.showInfoWindow();
			showTrackDetails(track, marker.getPosition().getLatitude(),
					marker.getPosition().getLongitude());
			return true;
		}
	};

	public ColorPicker colorPicker = new ColorPicker();

	/**
	 * Only starts a contour load through loadContourTask.
	 */
	public static void refreshTracks(TVTrackListActivity activity, boolean edit) {
		activity.loadContourTask();
	}

	/**
	 * Passes 0,0 as the location, so TrackLoadTask centers on the track's first point. On the
	 * phone layout, where phoneView exists, the list panels are hidden so the map is visible.
	 */
	public static void selectTrack(TVTrackListActivity activity, WayTrack track) {
		activity.showTrackDetails(track, 0.0, 0.0);
		if (activity.findViewById(R.id.phoneView) != null) {
			activity.mainFlipper.setVisibility(View.GONE);
			activity.findViewById(R.id.leftView).setVisibility(View.GONE);
		}
	}

	public static void showFolderGroups(TVTrackListActivity activity) {
		activity.showFolderView();
	}

	public static void refreshMapView(TVTrackListActivity activity) {
		activity.refreshMap();
	}

	/**
	 * Queries stored tracks whose bounds meet a box of ±0.03 degrees around the point, for example
	 * 9.97 to 10.03 and 75.97 to 76.03 around 10.00, 76.00. Tracks with identical start and end
	 * coordinates are collapsed to the first one seen, then tracks with mainId 1 are dropped.
	 */
	public static ArrayList<WayTrack> findTracksNear(TVTrackListActivity activity,
			double lati, double lngi) {
		ArrayList<WayTrack> otherList = FishTrackerApplication.database
				.getTracksInBounds(lati - 0.03, lati + 0.03, lngi - 0.03, lngi + 0.03);
		ArrayList<WayTrack> tempList = new ArrayList<WayTrack>();
		for (WayTrack someTrack : otherList) {
			boolean foundMatch = false;
			// Linear scan of the kept tracks, so the duplicate check costs on the order of n
			// squared comparisons for n tracks in the box.
			for (WayTrack otherTrack : tempList) {
				if (otherTrack.startLatitude == someTrack.startLatitude &&
						otherTrack.startLongitude == someTrack.startLongitude &&
						otherTrack.endLatitude == someTrack.endLatitude &&
						otherTrack.endLongitude == someTrack.endLongitude) {
					foundMatch = true;
					break;
				}
			}
			if (!foundMatch) {
				tempList.add(someTrack);
			}
		}
		ArrayList<WayTrack> finalList = new ArrayList<WayTrack>();
		for (WayTrack t : tempList) {
			if (t.mainId == 1) {
				continue;
			}
			finalList.add(t);
		}
		return finalList;
	}

	/**
	 * Turns trackPoints[from..to] inclusive into GeoEvents with per-step time and distance. The
	 * sublist is sorted in place, reordering the activity's trackPoints, and to + 1 must not
	 * exceed the list size.
	 */
	public static ArrayList<GeoEvent> buildGeoEvents(TVTrackListActivity activity, int from, int to) {
		ArrayList<GeoEvent> events = new ArrayList<>();
		boolean first = true;
		List<WayTrackPoint> points = activity.trackPoints.subList(from, to + 1);
		Collections.sort(points, new WayTrackPointComparator(activity));
		for (int i = 0; i < points.size(); i++) {
			WayTrackPoint point = points.get(i);
			GeoEvent event = new GeoEvent();
			event.latitude = point.lat;
			event.longitude = point.lng;
			event.time = point.date;
			// The first event has 0 seconds and 0 distance; each later event holds the gap from
			// the previous point, e.g. points stamped 30,000 ms apart give 30 seconds.
			if (first) {
				event.seconds = 0L;
				event.distance = 0.0;
				first = false;
			} else {
				WayTrackPoint previous = points.get(i - 1);
				long elapsed = point.date - previous.date;
				event.seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed);
				event.distance = GeoFormat.haversineDistance(previous.lat, previous.lng,
						point.lat, point.lng);
			}
			events.add(event);
		}
		return events;
	}

	public static void showCatchLogs(TVTrackListActivity activity,
			ArrayList<CatchRecord> catchlogs) {
		activity.displayCatchLogs(catchlogs);
	}

	/**
	 * Replaces trackPoints with the given list and shows it through a new TrackPointAdapter, whose
	 * start and end points therefore start out unset. The map centers on the last point when the
	 * list is not empty.
	 */
	public static void showTrackPoints(TVTrackListActivity activity,
			ArrayList<WayTrackPoint> pointAdapters) {
		activity.trackPointAdapter = activity.new TrackPointAdapter(activity);
		activity.trackPointAdapter.addAll(pointAdapters);
		activity.trackPoints = pointAdapters;
		activity.trackPointList.setAdapter(activity.trackPointAdapter);
		if (pointAdapters.size() > 0) {
			WayTrackPoint pt = pointAdapters
					.get(pointAdapters.size() - 1);
			activity.mapView.getController().animateTo(pt.toGeoPoint());
			activity.refreshMap();
		}
		activity.trackPointList.setOnItemClickListener(
				new TrackPointClickListener(activity));
	}

	/**
	 * Edits the note, folder and color of currentTrack. colorPicker.color is cleared and then set
	 * by bindTarget to the track's existing color, so saving keeps that color unless a swatch is
	 * tapped.
	 */
	public final void showEditTrackDialog() {
		if (currentTrack == null) {
			return;
		}
		colorPicker.color = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.folder_popup, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		TextView color1 = (TextView) layout.findViewById(R.id.color1);
		TextView color2 = (TextView) layout.findViewById(R.id.color2);
		TextView color3 = (TextView) layout.findViewById(R.id.color3);
		TextView color4 = (TextView) layout.findViewById(R.id.color4);
		TextView color5 = (TextView) layout.findViewById(R.id.color5);
		TextView colorTextView = (TextView) layout
				.findViewById(R.id.trackColor);
		View colorView = layout.findViewById(R.id.colorView);
		// Only tracks with trackType 0 offer a color choice; for other types the color row is
		// hidden but the picker still keeps the current color.
		if (currentTrack.trackType != 0) {
			colorView.setVisibility(View.INVISIBLE);
			colorTextView.setVisibility(View.INVISIBLE);
		}
		color1.setOnClickListener(colorPicker);
		color2.setOnClickListener(colorPicker);
		color3.setOnClickListener(colorPicker);
		color4.setOnClickListener(colorPicker);
		color5.setOnClickListener(colorPicker);
		colorPicker.bindTarget(colorTextView, currentTrack.color);

		final Spinner folderSpinner = (Spinner) layout
				.findViewById(R.id.folder);
		ArrayList<String> folders = FishTrackerApplication.database
				.getFolderNames(2);
		// The placeholder takes index 0, so a selected position greater than 0 always means a real
		// folder name.
		folders.add(0, "--SELECT--");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_row, folders);
		folderSpinner.setAdapter(adapter);
		if (currentTrack.folder != null
				&& currentTrack.folder.trim().length() > 0) {
			// Preselects the row whose text equals the track's folder exactly; when none matches
			// the spinner stays on the placeholder.
			int ch = 0;
			for (; ch < folderSpinner.getCount(); ch++) {
				if (((String) folderSpinner.getAdapter().getItem(ch))
						.equals(currentTrack.folder)) {
					folderSpinner.setSelection(ch);
					break;
				}
			}
		}

		final EditText notesInput = (EditText) layout
				.findViewById(R.id.notes);
		notesInput.setHint(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_note));
		notesInput.setText(currentTrack.note);
		final AlertDialog dialog = builder.create();
		Button closeButton = (Button) layout.findViewById(R.id.done);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button saveButton = (Button) layout.findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTrack.note = notesInput.getText().toString();
				if (colorPicker.color != null) {
					currentTrack.color = colorPicker.color;
				}
				// Leaving the placeholder selected keeps the track's previous folder rather than
				// clearing it.
				if (folderSpinner.getSelectedItemPosition() > 0) {
					currentTrack.folder = (String) folderSpinner
							.getSelectedItem();
				}
				FishTrackerApplication.database
						.saveTrack(currentTrack);
				Toast.makeText(TVTrackListActivity.this, "Track saved",
						Toast.LENGTH_SHORT).show();
				trackAdapter.notifyDataSetChanged();
				if (folderAdapter != null) {
					folderAdapter.notifyDataSetChanged();
				}
				// The cached line overlays for this track are taken out of trackPolylines and the
				// cache entry is evicted, so the next load of the track builds lines with the
				// saved color instead of reusing the old ones.
				TrackLayer tmp = TrackOverlays.instance.trackLayer(currentTrack,
						getApplicationContext());
				for (Polyline pp : tmp.polylines) {
					trackPolylines.remove(pp);
				}
				TrackOverlays.instance.evict(currentTrack);
				refreshMap();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Stores the result as the full catch-log list, shows it and centers the map on the last
	 * record when there is one.
	 */
	public final void displayCatchLogs(ArrayList<CatchRecord> result) {
		catchLogs = result;
		catchLogAdapter = new CatchLogAdapter(this);
		catchLogAdapter.addAll(result);
		catchList.setAdapter(catchLogAdapter);
		if (result.size() > 0) {
			CatchRecord ct = result.get(result.size() - 1);
			mapView.getController().animateTo(ct.toGeoPoint());
			refreshMap();
		}

		catchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v,
					int position, long id) {
				CatchRecord catchLog = catchLogAdapter.getItem(position);
				mapView.getController().animateTo(
						catchLog.toGeoPoint());
				refreshMap();
				ArrayList<WayTrack> pointTrack = findTracksNear(TVTrackListActivity.this,
						catchLog.latitude, catchLog.longitude);
				new TrackMarkerTask().execute(pointTrack);
			}
		});
	}

	/**
	 * Switches to the main-track panel, clears the map and loads the latest main track's points in
	 * LoadPointsTask, which fills trackPointList and draws the track's speed layer.
	 */
	public final void showMainTrack() {
		// Mode 6 keeps contour markers, speech balloons and buoys off the map in refreshOverlays
		// and onChanged.
		viewMode = 6;
		clearOverlays();
		mainFlipper.setDisplayedChild(1);
		routeFlipper.setDisplayedChild(1);
		selectedTrackView.setVisibility(View.INVISIBLE);
		isSearching = false;
		showProgress();
		new LoadPointsTask().execute();
	}

	/**
	 * Makes t the current track, stops and rewinds any existing playback and fills the details
	 * panel. The distance is summed over consecutive stored waypoints: for points A, B, C it is
	 * d(A,B) + d(B,C). TrackLoadTask then draws the track and builds a new PlaybackController.
	 */
	public void showTrackDetails(WayTrack t, double lati, double lngi) {
		currentTrack = t;
		selectedTrackView.setVisibility(View.VISIBLE);
		this.isPlaying = false;
		if (this.playbackController != null) {
			this.playbackController.stop();
			this.playbackController.position = 0;
		}
		playerView.setVisibility(View.GONE);
		playTrackButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.round_play_arrow_black_48dp, 0, 0);
		if (t.folder != null
				&& t.folder.trim().length() > 0) {
			addFolderButton.setText(t.folder);
		} else {
			addFolderButton.setText(R.string.label_folder);
		}

		if (t.note != null && t.note.trim().length() > 0) {
			notesView.setText(t.note);
		} else {
			notesView.setText("");
		}
		// Redraws list rows so the row of the newly selected track gets the highlight color.
		trackAdapter.notifyDataSetChanged();
		ArrayList<WayTrackPoint> wayTrackPoints = FishTrackerApplication.database
				.getWayPoints(t);
		double distance = 0;
		int index = 0;
		for (WayTrackPoint r : wayTrackPoints) {
			if (index > 0) {
				WayTrackPoint prev = wayTrackPoints.get(index - 1);
				distance += GeoFormat.haversineDistance(prev.lat,
						prev.lng, r.lat, r.lng);
			}
			index++;
		}
		trackDistanceView.setText(GeoFormat.formatDistance(distance));
		new TrackLoadTask(lati, lngi).execute(currentTrack);
	}

	/**
	 * Starts a contour load for the current map center unless one is already running; requests
	 * made while a task runs are dropped, not queued.
	 */
	public final void loadContourTask() {
		if (contourTask == null
				|| contourTask.getStatus() == AsyncTask.Status.FINISHED) {
			contourTask = new ContourLoadTask();
			contourTask.execute(mapView.getMapCenter().getLatitude(),
					mapView.getMapCenter().getLongitude());
		}
	}

	/**
	 * Rebuilds the map's overlay list for a center at lati, lngi. Overlays are drawn in list
	 * order, so lines go in first and markers, direction arrow and route editor later, on top. It
	 * also decides whether buoy and depth data need reloading for the new center.
	 */
	public void refreshOverlays(double lati, double lngi) {
		if (isZooming) {
			mapView.getOverlays().clear();
			return;
		}
		// centerPoint is replaced by the point UiUtils builds from lati and lngi, and the map is
		// re-centered on it.
		this.centerPoint = UiUtils.clearOverlaysAndCreatePoint(mapView, lati, lngi);
		mapView.getController().setCenter(centerPoint);
		if (viewMode != 6) {
			contourMarkers.addOverlays();
		}
		mapView.getOverlays().addAll(trackPolylines);
		// the touched position is only shown for 20 seconds
		if (touchEnabled && touchPoint != null
				&& Calendar.getInstance().getTimeInMillis() - touchTime.getTimeInMillis() <= 20000L) {
			mapView.getOverlays().add(positionOverlay);
		}
		if (viewMode != 6) {
			mapView.getOverlays().addAll(speechBalloons);
			buoyHelper.refreshOverlays();
		}
		this.mapDataHelper.addOverlays(mapView);
		// Distance from the center of the last buoy load. During playback the center moves
		// continuously, so the reload threshold is 1000 instead of 100 to avoid reloading on every
		// step.
		double distance = GeoFormat.haversineDistance(lati, lngi,
				buoyLat, buoyLng);
		if (playbackController != null && playbackController.running) {
			if (distance > 1000.0 || buoyLat == -1.0) {
				loadBuoyData(lati, lngi);
			}
		} else if (distance > 100.0 || buoyLat == -1.0) {
			loadBuoyData(lati, lngi);
		}

		depthMarkers.addOverlays();
		stoneMarkers.refresh();
		mapView.getOverlays().addAll(trackMarkers);
		this.zoomOverlayHelper.refresh();
		// positionItems is refilled with one item at the new center, which DirectionOverlay draws
		// as the bearing arrow.
		positionItems.clear();
		OverlayItem oi = new OverlayItem("", "", "",
				this.centerPoint);
		positionItems.add(oi);
		mapView.getOverlays().add(directionOverlay);

		// meters to nautical miles
		if (GeoFormat.haversineDistance(centerLat, centerLng, lati, lngi) * 0.00053996 > 4.0) {
			// Example: a move of 10,000 m gives about 5.4 nautical miles, over 4, so depths and
			// stones reload; a 5,000 m move gives about 2.7 and does not.
			loadCenterInfo();
		}

		routeEditor.showOverlays();
		StringBuffer buffer = new StringBuffer();
		// Shows the center latitude and longitude on two lines.
		UiUtils.appendCoordinatePair(lati, true, buffer, "\n", lngi, false);
		currentLocationView.setText(buffer.toString());
		mapView.invalidate();
	}

	/**
	 * Loads depths and stones around the current map center, not the coordinates passed to
	 * refreshOverlays; a request made while a load runs is dropped.
	 */
	public final void loadCenterInfo() {
		if (centerTask == null
				|| centerTask.getStatus() == AsyncTask.Status.FINISHED) {
			this.centerTask = new CenterLoadTask();
			this.centerTask.execute(mapView.getMapCenter().getLatitude(),
					mapView.getMapCenter().getLongitude());
		}
	}

	public final void refreshMap() {
		refreshOverlays(mapView.getMapCenter().getLatitude(), mapView.getMapCenter()
				.getLongitude());
	}

	/**
	 * Starts a buoy load for the given center unless one is still running; BuoyLoadTask records
	 * that center when it finishes.
	 */
	public final void loadBuoyData(double lati, double lngi) {
		if (buoyTask == null
				|| buoyTask.getStatus() == AsyncTask.Status.FINISHED) {
			this.buoyTask = new BuoyLoadTask();
			this.buoyTask.execute(lati, lngi);
		}
	}

	/**
	 * Stops playback but keeps playbackController, so the play button can restart it; empties the
	 * shared overlay lists and the map, and hides the selected-track panel.
	 */
	public final void clearOverlays() {
		if (playbackController != null) {
			playbackController.stop();
		}
		trackMarkers.clear();
		trackPolylines.clear();
		speechBalloons.clear();
		mapView.getOverlays().clear();
		mapView.invalidate();
		selectedTrackView.setVisibility(View.GONE);
	}

	/**
	 * Called when depth or stone data change, possibly off the main thread, so the overlay work is
	 * posted to the main looper. The second null check covers onDestroy releasing mapView before
	 * the posted runnable runs.
	 */
	@Override
	public void onChanged() {
		if (mapView == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mapView != null) {
					depthMarkers.addOverlays();
					stoneMarkers.refresh();
					if (viewMode != 6) {
						contourMarkers.addOverlays();
					}
					mapView.invalidate();
				}
			}
		});
	}

	/**
	 * Opens a dialog with a speed-over-time chart for the given points in their list order, and
	 * lets the user drop a stone marker at a tapped point. chartPoints holds the point behind each
	 * entry at the index equal to the entry's x value, which both the marker view and the
	 * selection listener rely on.
	 */
	public final void showSpeedChart(List<WayTrackPoint> list) {
		WayTrackPoint previous = null;
		selectedChartPoint = null;
		final ArrayList<WayTrackPoint> chartPoints = new ArrayList<>();
		final View layout = LayoutInflater.from(this).inflate(R.layout.speedchart_popup, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final EditText notesInput = (EditText) layout.findViewById(R.id.notes);
		final Spinner stoneTypeSpinner = (Spinner) layout.findViewById(R.id.stonetype);
		stoneTypeSpinner.setAdapter(new StoneTypeAdapter(this, R.layout.stone_type_row, StonePoint.typeCodes));
		final AlertDialog dialog = builder.create();
		((Button) layout.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final Button addButton = (Button) layout.findViewById(R.id.add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a chart selection the add button only closes the dialog. Duplicates are
				// avoided by checking for an existing stone at the same coordinates; either way
				// the map moves to the point.
				if (selectedChartPoint != null) {
					StonePoint stone = new StonePoint();
					stone.latitude = selectedChartPoint.lat;
					stone.longitude = selectedChartPoint.lng;
					stone.notes = notesInput.getText().toString();
					// The stone type is the numeric code at the spinner's position in
					// StonePoint.typeCodes, the same array the spinner adapter was built from.
					stone.stoneType = Integer.parseInt(StonePoint.typeCodes[stoneTypeSpinner.getSelectedItemPosition()]);
					if (!FishTrackerApplication.database.hasStoneAt(stone.latitude, stone.longitude)) {
						FishTrackerApplication.database.insertStonePoint(stone);
						mapView.getController().animateTo(stone.toGeoPoint());
						refreshMap();
					} else {
						mapView.getController().animateTo(stone.toGeoPoint());
						refreshMap();
					}
				}
				dialog.dismiss();
			}
		});
		final LineChart chart = (LineChart) layout.findViewById(R.id.linechart);
		chart.touchEnabled = true;
		chart.setDragDecelerationFrictionCoef(0.9F);
		chart.dragXEnabled = true;
		chart.dragYEnabled = true;
		chart.scaleXEnabled = true;
		chart.scaleYEnabled = true;
		chart.drawGridBackground = false;
		chart.pinchZoomEnabled = true;
		ChartMarkerView markerView = new SpeedMarkerView(this, R.layout.chart_marker_view, chartPoints);
		markerView.setChartView(chart);
		chart.marker = markerView;
		chart.highlightPerDragEnabled = false;
		chart.setBackgroundColor(Color.LTGRAY);
		XAxisBase xAxis = chart.xAxis;
		xAxis.setTextSize(20.0F);
		xAxis.enabled = true;
		xAxis.drawGridLines = true;
		xAxis.drawAxisLine = true;
		xAxis.drawLabels = false;
		chart.selectionListener = new ChartValueListener() {
			@Override
			public void onValueSelected(Entry entry, ChartHighlight highlight) {
				// The entry's x is its index in chartPoints; the add button and the stone type row
				// appear only after a point has been picked.
				selectedChartPoint = chartPoints.get((int) entry.getX());
				addButton.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.layer3).setVisibility(View.VISIBLE);
				ChartDataBase data = chart.data;
				((LineChartData) data).setHighlightEnabled(((LineChartData) data).isHighlightEnabled());
				chart.invalidate();
			}

			@Override
			public void onNothingSelected() {
			}
		};
		ArrayList<String> labels = new ArrayList<>();
		ArrayList<Entry> entries = new ArrayList<>();
		chart.setVisibility(View.VISIBLE);
		chart.noDataText = "Speed Chart Not Available";
		// Starting with no data shows noDataText until a data set is attached below.
		chart.setData(null);
		chart.notifyDataSetChanged();
		chart.invalidate();
		Paint paint = chart.getPaint(Chart.PAINT_INFO);
		paint.setTextSize(20.0F);
		boolean noData;
		if (list != null) {
			float lastSpeed = 0.0F;
			float minSpeed = 0.0F;
			int count = 0;
			float maxSpeed = 0.0F;
			for (WayTrackPoint point : list) {
				if (previous != null) {
					double distance = GeoFormat.haversineDistance(previous.lat, previous.lng,
							point.lat, point.lng);
					double elapsed = Math.abs(new Date(point.date).getTime() - new Date(previous.date).getTime());
					// m/s to km/h, mph or knots
					float speed = (float) (distance / elapsed * 1000.0
							* (speedUnit.equals("K") ? 3.6 : speedUnit.equals("M") ? 2.23694 : 1.94384));
					// Worked example: 100 m in 20,000 ms is 5 m/s, which gives 9.72 knots, 18 km/h
					// or 11.18 mph. A segment is plotted only when its distance is finite and
					// positive, its speed is finite and the previous segment's speed was positive
					// and finite; otherwise its speed is only kept as lastSpeed.
					if (!Double.isNaN(distance) && !Double.isInfinite(distance) && distance > 0.0
							&& !Float.isInfinite(speed)
							&& (lastSpeed > 0.0F && !Float.isNaN(lastSpeed) && !Float.isInfinite(lastSpeed))) {
						// The first plotted segment also adds its start point, valued with the
						// preceding segment's speed. Example: for P0, P1, P2 the segment P0 to P1
						// is skipped because lastSpeed is 0 and stores s1; P1 to P2 then adds (0,
						// s1) for P1 and (1, s2) for P2.
						if (count == 0) {
							labels.add(previous.formatDate());
							entries.add(new Entry(count, lastSpeed));
							chartPoints.add(previous);
							count++;
							minSpeed = lastSpeed;
							maxSpeed = minSpeed;
						}
						labels.add(point.formatDate());
						entries.add(new Entry(count, speed));
						chartPoints.add(point);
						if (speed < minSpeed) {
							minSpeed = speed;
						}
						if (speed > maxSpeed) {
							maxSpeed = speed;
						}
						count++;
					}
					lastSpeed = speed;
				}
				previous = point;
			}
			// count reaches 2 as soon as one segment is plotted, so any plotted segment is enough
			// to draw the chart.
			if (count > 1) {
				LineSeries dataSet = new LineSeries(entries, "Speed");
				dataSet.setValueFormatter(new DecimalValueFormatter());
				dataSet.setColor(Color.RED);
				dataSet.setCircleColor(Color.RED);
				dataSet.highlightColor = Color.RED;
				dataSet.setLineWidth(2.0F);
				dataSet.setCircleRadius(5.0F);
				dataSet.drawValues = true;
				ArrayList<LineDataSetInterface> dataSets = new ArrayList<>();
				dataSets.add(dataSet);
				YAxisBase leftAxis = chart.axisLeft;
				leftAxis.drawZeroLine = true;
				// The axis runs from the lowest plotted speed to 0.5 above the highest, e.g.
				// speeds 3.2 to 7.8 give a range of 3.2 to 8.3.
				leftAxis.setAxisMaximum(maxSpeed + 0.5F);
				leftAxis.setAxisMinimum(minSpeed);
				leftAxis.drawLabels = false;
				leftAxis.enabled = true;
				chart.axisRight.enabled = false;
				chart.description.enabled = false;
				chart.legend.enabled = false;
				ChartDataBase<LineDataSetInterface> data = new LineChartData(dataSets);
				data.setValueFormatter(new DecimalValueFormatter());
				chart.setData(data);
				noData = false;
			} else {
				noData = true;
			}
		} else {
			noData = true;
		}
		if (noData) {
			chart.noDataText = "Speed Chart Not Available";
			paint.setTextSize(20.0F);
		}
		chart.notifyDataSetChanged();
		chart.invalidate();
		dialog.show();
	}

	/**
	 * Moves focus through the route coordinate fields once a field holds its full width: latitude
	 * degrees and minutes at 2 characters, latitude seconds at 3, longitude degrees at 3,
	 * longitude minutes at 2. The editables are compared by identity with the fields set up by the
	 * add-route dialog.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s == latDegInput.getEditableText()) {
			if (s.toString().length() == 2) {
				latMinInput.requestFocus();
			}
		} else if (s == latMinInput.getEditableText()) {
			if (s.toString().length() == 2) {
				latSecInput.requestFocus();
			}
		} else if (s == latSecInput.getEditableText()) {
			if (s.toString().length() == 3) {
				lngDegInput.requestFocus();
			}
		} else if (s == lngDegInput.getEditableText()) {
			if (s.toString().length() == 3) {
				lngMinInput.requestFocus();
			}
		} else if (s == lngMinInput.getEditableText()) {
			if (s.toString().length() == 2) {
				lngSecField.requestFocus();
			}
		}
	}

	/**
	 * Writes "label\n(count)" on each tab. Counts come from allTracks split by owner (equal to the
	 * consumer id counts as mine, any other value as friends), from the database folder list and
	 * from the recorded track count.
	 */
	public final void updateTabCounts() {
		StringBuffer labelBuffer = new StringBuffer();
		labelBuffer.append(getString(R.string.label_all)).append("\n")
				.append("(").append(allTracks.size()).append(")");
		allView.setText(labelBuffer);
		int mine = 0;
		int friends = 0;
		for (WayTrack wt : allTracks) {
			if (wt.ownerId == FishTrackerApplication.getConsumerId()) {
				mine++;
			} else {
				friends++;
			}
		}
		labelBuffer = new StringBuffer();
		labelBuffer
				.append(getString(Translations.getInstance()
						.translateToCurrentLanguage(R.string.label_my_tracks)))
				.append("\n").append("(").append(mine).append(")");
		myView.setText(labelBuffer);
		labelBuffer = new StringBuffer();
		labelBuffer
				.append(getString(Translations.getInstance()
						.translateToCurrentLanguage(R.string.label_friends)))
				.append("\n").append("(").append(friends).append(")");
		friendsView.setText(labelBuffer);
		ArrayList<String> folders = FishTrackerApplication.database
				.getFolderNames(2);
		labelBuffer = new StringBuffer();
		labelBuffer.append(getString(R.string.label_folder_view)).append("\n")
				.append("(").append(folders.size()).append(")");
		folderView.setText(labelBuffer);
		int route = FishTrackerApplication.database
				.countRecordedTracks();
		labelBuffer = new StringBuffer();
		labelBuffer.append(getString(R.string.label_routes)).append("\n")
				.append("(").append(route).append(")");
		routeView.setText(labelBuffer);
	}

	/**
	 * Returns GeoFormat's formatted text for the given distance; used for the route length label.
	 */
	public final String formatDistance(double distance) {
		FishTrackerApplication.convertSpeedToUnits(distance);
		String speed = GeoFormat.formatDistance(distance);
		return speed;
	}

	/**
	 * Rebuilds the folder grouping and attaches a new FolderAdapter to the expandable list. Groups
	 * come from the database folder names, so a folder with no tracks appears with 0 children,
	 * while a track folder missing from that list has no group.
	 */
	public final void showFolderView() {
		tracksByFolder.clear();
		for (int i = 0; i < allTracks.size(); i++) {
			WayTrack waytrack = allTracks.get(i);
			// Tracks with a null or blank folder are left out of every group.
			if (waytrack.folder != null && waytrack.folder.trim().length() > 0) {
				ArrayList<WayTrack> trackAdapters = tracksByFolder
						.get(waytrack.folder);
				if (trackAdapters == null) {
					trackAdapters = new ArrayList<WayTrack>();
				}
				trackAdapters.add(waytrack);
				tracksByFolder.put(waytrack.folder, trackAdapters);
			}
		}
		final ArrayList<String> folders = FishTrackerApplication.database
				.getFolderNames(2);
		folderAdapter = new FolderAdapter(this, folders,
				tracksByFolder);
		expandableList.setAdapter(folderAdapter);
		// Expanding a folder clears the map and draws markers for every planned track in that
		// folder.
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				selectedFolder = folderAdapter.groups
						.get(groupPosition);
				showProgress();
				clearOverlays();
				ArrayList<WayTrack> polylineTracks = new ArrayList<WayTrack>();
				for (WayTrack t : allTracks) {
					if (selectedFolder.equals(t.folder)) {
						polylineTracks.add(t);
					}
				}
				new TrackMarkerTask().execute(polylineTracks);
			}
		});
		// Collapsing passes an empty list, so TrackMarkerTask empties trackMarkers.
		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				selectedFolder = null;
				showProgress();
				clearOverlays();
				ArrayList<WayTrack> newList = new ArrayList<WayTrack>();
				new TrackMarkerTask().execute(newList);
			}
		});

		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// a group without children does not expand
				return folderAdapter.getChildrenCount(groupPosition) == 0;
			}
		});
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// folders is the same list FolderAdapter holds as groups, so the group position
				// indexes both.
				final WayTrack selectedTrack = tracksByFolder.get(
						folders.get(groupPosition)).get(childPosition);
				selectTrack(TVTrackListActivity.this, selectedTrack);
				folderAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	/**
	 * Groups planned tracks by owner for tracks owned by someone other than the current consumer
	 * (owner id above 0), keyed by the owner id as a string, and attaches a new FolderAdapter
	 * titled with owner names. Group order follows the HashMap key order, so it is not sorted.
	 */
	public final void showFriendView() {
		currentTrack = null;
		selectedTrackView.setVisibility(View.GONE);
		tracksByFolder.clear();
		for (WayTrack wt : allTracks) {
			if (wt.ownerId > 0
					&& wt.ownerId != FishTrackerApplication.getConsumerId()) {
				friendNames.put(UiUtils.newStringBuilder("").append(wt.ownerId).toString(),
						wt.ownerName);
			}
		}
		for (int i = 0; i < allTracks.size(); i++) {
			WayTrack at = allTracks.get(i);
			if (at.ownerId > 0
					&& at.ownerId != FishTrackerApplication.getConsumerId()) {
				ArrayList<WayTrack> trackAdapters = tracksByFolder
						.get(UiUtils.newStringBuilder("").append(at.ownerId).toString());
				if (trackAdapters == null) {
					trackAdapters = new ArrayList<WayTrack>();
				}
				trackAdapters.add(at);
				tracksByFolder.put(
						UiUtils.newStringBuilder("").append(at.ownerId).toString(),
						trackAdapters);
			}
		}
		// Collects the owner-id keys that become the groups.
		Iterator<String> it = friendNames.keySet().iterator();
		final ArrayList<String> friendList = new ArrayList<String>();
		while (it.hasNext()) {
			friendList.add(it.next());
		}
		folderAdapter = new FolderAdapter(this, friendList,
				tracksByFolder);
		expandableList.setAdapter(folderAdapter);
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// The group key is the owner id as text, so it parses back to the id used to pick
				// the friend's tracks.
				selectedFriendId = Integer.parseInt(folderAdapter.groups
						.get(groupPosition));
				showProgress();
				clearOverlays();
				ArrayList<WayTrack> polylineTracks = new ArrayList<WayTrack>();
				for (WayTrack t : allTracks) {
					if (t.ownerId == selectedFriendId) {
						polylineTracks.add(t);
					}
				}
				new TrackMarkerTask().execute(polylineTracks);
			}
		});
		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				selectedFriendId = -1;
				showProgress();
				clearOverlays();
				ArrayList<WayTrack> newList = new ArrayList<WayTrack>();
				new TrackMarkerTask().execute(newList);
			}
		});

		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// a group without children does not expand
				return folderAdapter.getChildrenCount(groupPosition) == 0;
			}
		});

		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				final WayTrack selectedTrack = tracksByFolder
						.get(friendList.get(groupPosition)).get(
								childPosition);
				selectTrack(TVTrackListActivity.this, selectedTrack);
				folderAdapter.notifyDataSetChanged();
				return false;
			}
		});
		refreshOverlays(mapView.getMapCenter().getLatitude(), mapView.getMapCenter()
				.getLongitude());
	}

	/**
	 * Route editor callbacks update the route length label and redraw the map as markers are
	 * dragged.
	 */
	@Override
	public void markerDragStart(Marker marker) {
		routeDistanceView.setText(formatDistance(routeEditor.getTotalDistance()));
		refreshMap();
	}

	@Override
	public void markerDragEnd() {
		routeDistanceView.setText(formatDistance(routeEditor.getTotalDistance()));
		refreshMap();
	}

	/**
	 * A tapped stone reloads buoy data around the current map center.
	 */
	@Override
	public void onStoneTapped(StonePoint buoyPoint) {
		loadBuoyData(mapView.getMapCenter().getLatitude(), mapView
				.getMapCenter().getLongitude());
	}

	@Override
	public void onDeleted() {
		loadCenterInfo();
	}

	@Override
	public void markerDrag(Marker marker) {
		refreshMap();
	}

	/**
	 * Sets the bearing for the direction arrow: from the current center toward the event point
	 * when showMarker is true, otherwise from the point back toward the center. The map then
	 * re-centers on the event point.
	 */
	@Override
	public void onMapEvent(GeoEvent point, boolean showMarker) {
		if (centerPoint != null) {
			if (showMarker) {
				bearing = (int) GeoFormat.bearing(centerPoint.getLatitude(),
						centerPoint.getLongitude(), point.latitude, point.longitude);
			} else {
				bearing = (int) GeoFormat.bearing(point.latitude, point.longitude,
						centerPoint.getLatitude(), centerPoint.getLongitude());
			}
		}
		refreshOverlays(point.latitude, point.longitude);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the FriendsActivity picker started by the share button and by a
		// folder's share icon. Outside folders mode at least one checked track is required,
		// because BackupShareTask then works from selectedPositions.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			if (viewMode != foldersMode && selectedPositions.size() == 0) {
				DialogHelper.showMessage(getString(R.string.info), "0 Tracks selected.",
						this);
				return;
			}
			isBackupSelection = true;
			requestedTrackId = data.getIntExtra("extra", 0);
			// The upload and share task starts only for a positive id from the "extra" result
			// value.
			if (requestedTrackId > 0) {
				showProgress();
				new BackupShareTask().execute();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Select all flips the button label, which row views read to set their checkboxes. Only
		// the rows currently on screen are ticked directly, but every adapter position is added to
		// selectedPositions; unselecting empties the list.
		if (view == selectAllButton) {
			Button button = (Button) view;
			if (button.getText().equals(
					getResources().getString(R.string.downloadSelect))) {
				button.setText(R.string.downloadUnSelect);
				selectedPositions = new ArrayList<Integer>();
				for (int i = 0; i < trackList.getChildCount(); i++) {
					CheckBox cb = (CheckBox) trackList.getChildAt(i)
							.findViewById(R.id.checkBox2);
					cb.setChecked(true);
				}
				for (int i = 0; i < trackAdapter.tracks.size(); i++) {
					selectedPositions.add(i);
				}
			} else {
				button.setText(R.string.downloadSelect);
				selectedPositions = new ArrayList<Integer>();
				for (int i = 0; i < trackList.getChildCount(); i++) {
					CheckBox cb = (CheckBox) trackList.getChildAt(i)
							.findViewById(R.id.checkBox2);
					cb.setChecked(false);
				}
			}

		} else if (shareButton == view) {
			// Sharing needs stored consumer credentials; without them the user is sent to
			// registration instead of the friend picker.
			if (!FishTrackerApplication.hasConsumerCredentials()) {
				Intent i = new Intent(getApplicationContext(),
						RegisterActivity.class);
				startActivity(i);
			} else {
				Intent sendIntent = new Intent(getApplicationContext(),
						FriendsActivity.class);
				startActivityForResult(sendIntent, 4);
			}
		} else if (deleteMainTrackButton == view) {
			// Deletes the main-track span between the start and end points picked in
			// trackPointAdapter; the title shows both points when both are set.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			WayTrackPoint startStopPoint = trackPointAdapter.startPoint;
			WayTrackPoint endStopPoint = trackPointAdapter.endPoint;
			if (startStopPoint != null && endStopPoint != null) {
				builder.setTitle(startStopPoint.formatCoordinates("/") + " TO "
						+ endStopPoint.formatCoordinates("/"));
			}
			builder.setPositiveButton(
					UiUtils.setDialogMessage(R.string.label_delete_confirm, builder,
							true, R.string.label_yes),
					new TrackDeleteClickListener(this, startStopPoint, endStopPoint));
			builder.setNegativeButton(
					Translations.getInstance().translateToCurrentLanguage(
							R.string.label_no),
					new TvTrackDialogListener(this));
			builder.create().show();
		} else if (view == null) {
			Intent i = new Intent(this, FishTrackCalendarActivity.class);
			startActivity(i);
		} else if (searchButton == view) {
			clearOverlays();
			spinnerStart.setSelection(0);
			spinnerEnd.setSelection(0);
			trackTypeSpinner.setSelection(0);
			if (viewMode == myTracksMode) {
				trackAdapter.showMine();
			} else {
				trackAdapter.showAll();
			}
			trackAdapter.notifyDataSetChanged();
		} else if (searchFishButton == view) {
			isSearching = false;
			clearOverlays();
			latSpinner.setSelection(0);
			lngSpinner.setSelection(0);
			fishTypeSpinner.setSelection(0);
			displayCatchLogs(catchLogs);
		} else if (deleteTrackButton == view) {
			if (currentTrack == null)
				return;
			// Local-only tracks (serverId 0) can be deleted offline; tracks known to the server
			// require a network connection because the delete dialog also removes them remotely.
			if (currentTrack.serverId == 0) {
				showDialog(1);
			} else if (currentTrack.serverId > 0) {
				if (!isNetworkAvailable()) {
					DialogHelper.showMessage(
							getString(R.string.info),
							getString(Translations.getInstance()
									.translateToCurrentLanguage(
											R.string.No_internet_connection)),
							this);
				} else {
					showDialog(1);
				}
			}
		} else if (navigationButton == view) {
			// Continues navigation on the selected track. The "gps_option" preference is forced to
			// "1"; if Bluetooth is off or no device address is stored, the GPS configuration
			// screen opens instead.
			if (currentTrack == null)
				return;
			long trk_nav_id = currentTrack.trackId;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String enabled = prefs.getString("gps_option", "1");
			String deviceAddress = prefs.getString("device_address", "");
			if (!enabled.equals("1")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("gps_option", "1");
				editor.putString("device_address", deviceAddress);
				editor.commit();
			}
			enabled = prefs.getString("gps_option", "1");
			if (enabled.equals("1")) {
				if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					Intent dosettings = new Intent(this,
							BluetoothGPSConfig.class);
					startActivity(dosettings);
				} else {
					if (deviceAddress.equals("")) {
						Toast.makeText(this,
								"Configure GPS Device for location data",
								Toast.LENGTH_SHORT).show();
						Intent gps = new Intent(this, BluetoothGPSConfig.class);
						startActivity(gps);
					} else {
						// The track overlay cache is cleared before recording starts;
						// RecordFragmentActivity gets the device address and this track's id.
						TrackOverlays.instance.clear();
						Intent recordIntent = new Intent(this,
								RecordFragmentActivity.class);
						recordIntent.putExtra("device_address",
								deviceAddress);
						recordIntent.putExtra("track_nav_id", trk_nav_id);
						SharedPreferences.Editor prefEditor = prefs.edit();
						prefEditor.putString("device_address",
								deviceAddress);
						prefEditor.commit();
						startActivity(recordIntent);
					}
				}
			}
		} else if (updateTrackButton == view) {
			if (currentTrack != null) {
				showEditTrackDialog();
			}
		} else if (mainUpdateTrackButton == view || saveRouteButton == view) {
			// Dialog for a new track: colorPicker is bound with no default, so the color stays
			// null until a swatch is tapped. FolderSaveListener receives the folder, track type,
			// net type and note widgets along with the dialog.
			colorPicker.color = null;
			View layout = LayoutInflater.from(this).inflate(R.layout.folder_popup, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			TextView color1 = (TextView) layout.findViewById(R.id.color1);
			TextView color2 = (TextView) layout.findViewById(R.id.color2);
			TextView color3 = (TextView) layout.findViewById(R.id.color3);
			TextView color4 = (TextView) layout.findViewById(R.id.color4);
			TextView color5 = (TextView) layout.findViewById(R.id.color5);
			TextView colorTextView = (TextView) layout.findViewById(R.id.trackColor);
			View colorView = layout.findViewById(R.id.colorView);
			color1.setOnClickListener(colorPicker);
			color2.setOnClickListener(colorPicker);
			color3.setOnClickListener(colorPicker);
			color4.setOnClickListener(colorPicker);
			color5.setOnClickListener(colorPicker);
			colorPicker.bindTarget(colorTextView, null);
			Spinner folderSpinner = (Spinner) layout.findViewById(R.id.folder);
			ArrayList<String> folders = FishTrackerApplication.database.getFolderNames(2);
			folders.add(0, "--SELECT--");
			folderSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_text_row, folders));
			layout.findViewById(R.id.netView).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.trackView).setVisibility(View.VISIBLE);
			Spinner trackTypeChoice = (Spinner) layout.findViewById(R.id.tracktype);
			trackTypeChoice.setAdapter(new TrackTypeAdapter(this, R.layout.track_type_row, WayTrack.trackTypeKeys));
			trackTypeChoice.setOnItemSelectedListener(new TrackSpinnerSelectionListener(this, colorView, colorTextView));
			Spinner netTypeSpinner = (Spinner) layout.findViewById(R.id.netType);
			netTypeSpinner.setAdapter(new NetTypeAdapter(this, R.layout.net_type_row, WayTrack.netTypeKeys));
			EditText notesInput = (EditText) UiUtils.setTextAndFind(R.string.label_pfz,
					(TextView) UiUtils.setTextAndFind(R.string.label_nettype,
							(TextView) layout.findViewById(R.id.netTypeLbl), layout, R.id.fishLbl),
					layout, R.id.notes);
			notesInput.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
			AlertDialog dialog = builder.create();
			((Button) layout.findViewById(R.id.done)).setOnClickListener(new CancelDialogListener2(this, dialog));
			((Button) layout.findViewById(R.id.save))
					.setOnClickListener(new FolderSaveListener(this, folderSpinner, trackTypeChoice,
							netTypeSpinner, notesInput, dialog));
			dialog.show();
		} else if (allView == view) {
			clearOverlays();
			spinnerStart.setSelection(0);
			spinnerEnd.setSelection(0);
			trackTypeSpinner.setSelection(0);
			viewMode = viewAllMode;
			trackAdapter.showAll();
			trackAdapter.notifyDataSetChanged();
			viewFlipper.setDisplayedChild(0);
			routeFlipper.setDisplayedChild(0);
			allView.setBackgroundColor(getResources()
					.getColor(R.color.color_de));
			myView.setBackgroundColor(Color.WHITE);
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(Color.WHITE);
		} else if (myView == view) {
			clearOverlays();
			viewMode = myTracksMode;
			spinnerStart.setSelection(0);
			spinnerEnd.setSelection(0);
			trackTypeSpinner.setSelection(0);
			trackAdapter.showMine();
			trackAdapter.notifyDataSetChanged();
			viewFlipper.setDisplayedChild(0);
			routeFlipper.setDisplayedChild(0);
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(getResources().getColor(
					R.color.color_de));
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(Color.WHITE);
		} else if (friendsView == view) {
			clearOverlays();
			viewMode = friendsMode;
			// Friends hide the folder controls at the bottom, while folders show them.
			bottomControls.setVisibility(View.GONE);
			viewFlipper.setDisplayedChild(1);
			routeFlipper.setDisplayedChild(0);
			showFriendView();
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(Color.WHITE);
			friendsView.setBackgroundColor(getResources().getColor(
					R.color.color_de));
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(Color.WHITE);
		} else if (routeView == view) {
			clearOverlays();
			viewMode = routesMode;
			trackAdapter.showRoutes();
			trackAdapter.notifyDataSetChanged();
			viewFlipper.setDisplayedChild(0);
			routeFlipper.setDisplayedChild(0);
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(Color.WHITE);
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(getResources().getColor(
					R.color.color_de));
		} else if (folderView == view) {
			clearOverlays();
			viewMode = foldersMode;
			bottomControls.setVisibility(View.VISIBLE);
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(Color.WHITE);
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(getResources().getColor(
					R.color.color_de));
			routeView.setBackgroundColor(Color.WHITE);
			viewFlipper.setDisplayedChild(1);
			routeFlipper.setDisplayedChild(0);
			showFolderView();
		} else if (addFolderButton == view) {
			showEditTrackDialog();
		} else if (view.getId() == R.id.mainspeedChart) {
			// Charts the span between the start and end points picked in the main-track list,
			// whichever order they were picked in; nothing happens unless both are set. The span
			// is a sublist, so sorting it by date reorders trackPoints itself.
			WayTrackPoint startStopPoint = trackPointAdapter.startPoint;
			WayTrackPoint endStopPoint = trackPointAdapter.endPoint;
			int startIndex = trackPoints.indexOf(startStopPoint);
			int endIndex = trackPoints.indexOf(endStopPoint);
			if (!(startStopPoint == null || endStopPoint == null)) {
				List<WayTrackPoint> pts = new ArrayList<WayTrackPoint>();
				if (startIndex < endIndex) {
					pts = trackPoints.subList(startIndex, endIndex + 1);
				} else {
					pts = trackPoints.subList(endIndex, startIndex + 1);
				}
				Collections.sort(pts, new Comparator<WayTrackPoint>() {
					@Override
					public int compare(WayTrackPoint r1, WayTrackPoint r2) {
						return Double.compare(r1.date, r2.date);
					}
				});
				showSpeedChart(pts);
			}

		} else if (view.getId() == R.id.speedChart) {
			if (currentTrack == null)
				return;
			// Charts the current track's stored waypoints in the order the database method returns
			// them.
			showSpeedChart(FishTrackerApplication.database
					.getWayPointsByDate(currentTrack));
		} else if (playTrackButton == view || mainPlayTrackButton == view) {
			// Both play buttons share one isPlaying flag and show the same icon. Nothing happens
			// until TrackLoadTask has built a controller.
			if (playbackController == null)
				return;
			isPlaying = !isPlaying;
			if (isPlaying) {
				playerView.setVisibility(View.VISIBLE);
				// Playback always restarts from the first point, and speedUp is applied six
				// times on each start.
				playbackController.position = 0;
				playbackController.start();
				for (int i = 0; i < 6; i++) {
					playbackController.speedUp();
				}
				mainPlayTrackButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.round_pause_black_48dp, 0, 0);
				playTrackButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.round_pause_black_48dp, 0, 0);
			} else {
				playbackController.stop();
				playerView.setVisibility(View.GONE);
				mainPlayTrackButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.round_play_arrow_black_48dp, 0, 0);
				playTrackButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.round_play_arrow_black_48dp, 0, 0);
			}
		} else if (view.getId() == R.id.addfolder) {
			// TrackFolderCreateListener receives the text field to read the new folder name from.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Folder Name");
			final EditText input = new EditText(this);
			input.setHint("Enter folder name");
			alert.setView(input);
			alert.setPositiveButton("OK", new TrackFolderCreateListener(this, input));
			alert.setNegativeButton("Cancel", new TvTrackDialogListener(this));
			alert.show();
		} else if (fullscreenButton == view) {
			// Fullscreen hides the track and left panels. On the phone layout the following block
			// shows all panels again right after either branch.
			isFullscreen = !isFullscreen;
			if (isFullscreen) {
				fullscreenButton
						.setImageResource(R.drawable.baseline_fullscreen_exit_black_36dp);
				findViewById(R.id.tracksView).setVisibility(View.INVISIBLE);
				findViewById(R.id.leftView).setVisibility(View.INVISIBLE);
			} else {
				fullscreenButton
						.setImageResource(R.drawable.baseline_fullscreen_black_36dp);
				findViewById(R.id.tracksView).setVisibility(View.VISIBLE);
				findViewById(R.id.leftView).setVisibility(View.VISIBLE);
			}
			if (findViewById(R.id.phoneView) != null) {
				mainFlipper.setVisibility(View.VISIBLE);
				findViewById(R.id.leftView).setVisibility(View.VISIBLE);
				findViewById(R.id.tracksView).setVisibility(View.VISIBLE);
			}
		} else if (tracksView == view) {
			// Returns to my tracks and, unlike clearOverlays, drops the PlaybackController
			// entirely, so play does nothing until another track loads.
			clearOverlays();
			if (playbackController != null) {
				playbackController.stop();
				playbackController = null;
			}
			isSearching = false;
			viewMode = myTracksMode;
			spinnerStart.setSelection(0);
			spinnerEnd.setSelection(0);
			trackTypeSpinner.setSelection(0);
			trackAdapter.showMine();
			trackAdapter.notifyDataSetChanged();
			viewFlipper.setDisplayedChild(0);
			allView.setBackgroundColor(Color.WHITE);
			myView.setBackgroundColor(getResources().getColor(
					R.color.color_de));
			friendsView.setBackgroundColor(Color.WHITE);
			folderView.setBackgroundColor(Color.WHITE);
			routeView.setBackgroundColor(Color.WHITE);
			mainFlipper.setDisplayedChild(0);
			routeFlipper.setDisplayedChild(0);
			selectedTrackView.setVisibility(View.INVISIBLE);
			playerView.setVisibility(View.INVISIBLE);
		} else if (mainTrackView == view) {
			showMainTrack();
		} else if (catchLogView == view) {
			// Shows the catch-log panel and loads all catch logs in LoadTracksTask, which passes
			// them to displayCatchLogs.
			clearOverlays();
			mainFlipper.setDisplayedChild(2);
			selectedTrackView.setVisibility(View.INVISIBLE);
			showProgress();
			new LoadTracksTask().execute();
		} else if (scaleView == view) {
			// Toggles the ContourOverlay helper; its enabled state picks the label background.
			zoomOverlayHelper.toggle();
			if (zoomOverlayHelper.enabled) {
				scaleView.setBackgroundColor(highlightColor);
			} else {
				scaleView.setBackgroundColor(Color.TRANSPARENT);
			}
			refreshMap();
		} else if (lastMarkerView == view) {
			// Toggles touch-to-measure mode. When turned off the next refresh no longer adds
			// positionOverlay.
			touchEnabled = !touchEnabled;
			if (touchEnabled) {
				lastMarkerView
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.ic_touch_enabled, 0, 0);
			} else {
				lastMarkerView
						.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.ic_touch_disabled, 0, 0);
			}
			refreshMap();
		} else if (routeToolView == view) {
			// Opens the route editor panel and starts a route with a marker at the map center;
			// once a marker exists, long presses in DirectionOverlay add more.
			if (findViewById(R.id.phoneView) != null) {
				mainFlipper.setVisibility(View.GONE);
				findViewById(R.id.leftView).setVisibility(View.GONE);
				selectedTrackView.setVisibility(View.VISIBLE);
				routeFlipper.setVisibility(View.VISIBLE);
				routeFlipper.setDisplayedChild(2);
			} else {
				selectedTrackView.setVisibility(View.VISIBLE);
				routeFlipper.setVisibility(View.VISIBLE);
				routeFlipper.setDisplayedChild(2);
			}
			if (centerPoint != null) {
				routeEditor.addMarker(centerPoint);
				routeDistanceView.setText(formatDistance(routeEditor.getTotalDistance()));
				refreshMap();
			}
		} else if (saveNoteButton == view) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(Translations.getInstance()
					.translateToCurrentLanguage(R.string.label_note));
			final EditText input = new EditText(this);
			// The soft keyboard is forced open for the note field, and both dialog listeners
			// receive the manager so they can close it again.
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			input.setTextColor(Color.BLACK);
			alert.setView(input);
			alert.setPositiveButton("Ok", new ResetTrackListener(this, input, manager));
			alert.setNegativeButton("Cancel", new InputToggleClickListener(this, manager));
			alert.create().show();
		} else if (cancelButton == view) {
			// Discards the route markers and hides the route panel.
			routeEditor.markers.clear();
			selectedTrackView.setVisibility(View.GONE);
			refreshMap();
		} else if (addRouteButton == view) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(
					R.layout.add_new_route_waypoint, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			// The adapter is built on routeEditor.markers itself, so the waypoint list and the map
			// route stay the same list. The coordinate fields are stored in activity fields so
			// afterTextChanged can tell them apart.
			routeAdapter = new RouteWaypointAdapter(
					this, R.layout.route_waypoint_row, routeEditor.markers);
			ListView routeList = (ListView) layout.findViewById(R.id.list);
			routeList.setAdapter(routeAdapter);
			latDegInput = (EditText) layout.findViewById(R.id.latDeg);
			latMinInput = (EditText) layout.findViewById(R.id.latMin);
			latSecInput = (EditText) layout.findViewById(R.id.latSec);
			latDegInput.addTextChangedListener(this);
			latMinInput.addTextChangedListener(this);
			latSecInput.addTextChangedListener(this);
			lngDegInput = (EditText) layout.findViewById(R.id.lngDeg);
			lngMinInput = (EditText) layout.findViewById(R.id.lngMin);
			lngSecField = (EditText) layout.findViewById(R.id.lngSec);
			lngDegInput.addTextChangedListener(this);
			lngMinInput.addTextChangedListener(this);
			lngSecField.addTextChangedListener(this);
			final AlertDialog dialog = builder.create();
			Button addButton = (Button) layout.findViewById(R.id.add);
			addButton.setOnClickListener(new RouteSearchClickListener(this, routeList));
			Button doneButton = (Button) layout.findViewById(R.id.done);
			doneButton.setOnClickListener(new DismissAlertButtonListener(this, dialog));
			dialog.show();
		}
	}

	/**
	 * Builds the whole screen. The map is set up first because the overlay helpers, markers and
	 * listeners created later take mapView; the track lists are loaded after the views they fill
	 * exist; the start mode from the intent decides the last step.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_track_list);
		this.nightView = findViewById(R.id.nightView);
		this.viewMode = getIntent().getIntExtra("extra", viewAllMode);
		mapView = (MapView) findViewById(R.id.map);
		mapView.setMultiTouchControls(true);
		// Tiles are never downloaded; they come only from archive files in the map library's base
		// folder.
		mapView.setUseDataConnection(false);
		tileSource = new XYTileSource("Rennobex", 0, 18, 256, ".jpg",
				new String[] {}, "Rennobex");
		mapView.setTileSource(tileSource);
		mapView.setUseDataConnection(false);
		List<File> archives = new ArrayList<File>();
		File myDir = new File(
				Configuration.getInstance()
						.getOsmdroidBasePath().getAbsolutePath());
		// Collects plain files whose lower-cased extension has a registered archive reader; names
		// without a dot or ending in a dot are skipped.
		if (myDir.exists()) {
			File list[] = myDir.listFiles();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					if (!list[i].isDirectory()) {
						String name = list[i].getName().toLowerCase();
						if (!name.contains("."))
							continue; // skip files without an extension

						String ext = name.substring(name.lastIndexOf(".") + 1);
						if (ext.length() == 0)
							continue;

						if (ArchiveFileFactory.isFileExtensionRegistered(ext)) {
							try {
								archives.add(list[i]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// With at least one archive the tile provider is replaced by one reading those files; if
		// no archive is found, the default provider stays with network use disabled.
		if (archives.size() > 0) {
			File[] fArchives = new File[archives.size()];
			archives.toArray(fArchives);
			try {
				ArchiveTileProvider archiveProvider = new ArchiveTileProvider(
						new ReceiverRegistrar(this), fArchives, this);

				mapView.setTileProvider(archiveProvider);
				mapView.setTileSource(tileSource);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mapView.invalidate();
		}

		// Zoom buttons stay visible, zoom is limited to levels 3 to 18, and the map starts at
		// level 17.
		mapView.getZoomController().setVisibility(
				CustomZoomButtonsController.Visibility.ALWAYS);
		mapView.setMaxZoomLevel(18d);
		mapView.setMinZoomLevel(3d);
		overlayManager = MapOverlayManager.create(mapView, this);
		mapView.setOverlayManager(overlayManager);
		mapView.getController().setZoom(17d);
		mapView.postInvalidate();
		mapView.setMapListener(new MapListener() {
			@Override
			public boolean onScroll(ScrollEvent event) {
				// Scroll refreshes are debounced: each scroll cancels the pending updateRunnable
				// and posts it again 2 seconds later.
				if (centerPoint == null)
					return false;

				// refresh once panning has settled
				mainHandler.removeCallbacks(updateRunnable);
				mainHandler.postDelayed(updateRunnable, 2000L);

				return true;
			}

			@Override
			public boolean onZoom(ZoomEvent event) {
				// overlays are cleared while zooming and rebuilt once the zoom level settles
				mapView.getOverlays().clear();
				isZooming = true;
				UiUtils.appendAndSetView(UiUtils.newStringBuilder("Zoom:\n")
						.append((int) mapView.getZoomLevelDouble()).append("("),
						(int) mapView.getMaxZoomLevel(), ")", zoomView);
				zoomHandler.removeMessages(0);
				zoomHandler.sendEmptyMessageDelayed(0, 1000L);
				return false;
			}
		});
		routeEditor = new MarkerTrackOverlay(mapView, this, this);
		zoomOverlayHelper = new ContourOverlay(this, mapView);
		highlightColor = getResources().getColor(R.color.color_de);
		final Bitmap arrowBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.moreinfo_arrow_pressed, null);
		this.arrowDrawable = new BitmapDrawable(getResources(),
				arrowBitmap);

		final Bitmap arrowBitmap2 = BitmapFactory.decodeResource(
				getResources(), R.drawable.moreinfo_arrow_pressed, null);
		this.arrowDrawable2 = new BitmapDrawable(getResources(),
				arrowBitmap2);

		zoomView = (TextView) findViewById(R.id.zoomView);
		UiUtils.appendAndSetView(UiUtils.newStringBuilder("Zoom:\n")
				.append((int) mapView.getZoomLevelDouble()).append("("),
				(int) mapView.getMaxZoomLevel(), ")", zoomView);
		saveRouteButton = (Button) findViewById(R.id.savetrk);
		saveRouteButton.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_add));
		saveRouteButton.setOnClickListener(this);
		currentLocationView = (TextView) findViewById(R.id.currentLocation);
		positionItemList = new ArrayList<OverlayItem>();
		// positionOverlay shares positionItemList with DirectionOverlay's touch handler, which
		// fills it.
		positionOverlay = new PositionOverlay(positionItemList, null, this);
		mapView.getOverlays().add(positionOverlay);
		depthMarkers = new DepthMarkers(mapView, this, this);
		// Depth search radius for DepthMarkers loads around the center.
		depthMarkers.searchRadius = 0.1;
		contourMarkers = new ContourMarkers(mapView, this, this, this);
		stoneMarkers = new DepthLayer(mapView, this, this);
		stoneMarkers.stoneEnabled = true;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setTextSize(18f);
		strokePaint.setAntiAlias(true);
		mapDataHelper = new CompassOverlay(this, mapView, getApplicationContext());
		mapDataHelper.refreshMarkers(0d, 0d, true);
		buoyHelper = new StoneOverlay(mapView, this, this);
		mainFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		routeFlipper = (ViewFlipper) findViewById(R.id.viewFlipper2);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		saveNoteButton = (Button) findViewById(R.id.save);
		saveNoteButton.setOnClickListener(this);
		addRouteButton = (Button) findViewById(R.id.addRoute);
		addRouteButton.setOnClickListener(this);
		routeDistanceView = (TextView) findViewById(R.id.routeDistance);

		TextView routeDistanceLabel = (TextView) findViewById(R.id.routeDistanceLbl);
		routeDistanceLabel.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_distance));

		UiUtils.setTextById(R.string.label_display_tracks,
				(tracksView = (TextView) findViewById(R.id.tracks)));
		tracksView.setOnClickListener(this);
		this.mainTrackView = (TextView) findViewById(R.id.mainTrack);
		this.mainTrackView.setOnClickListener(this);
		UiUtils.setTextById(R.string.label_scale,
				scaleView = (TextView) findViewById(R.id.scale));
		scaleView.setOnClickListener(this);
		UiUtils.setTextById(R.string.label_hand,
				lastMarkerView = (TextView) findViewById(R.id.touchEnabled));
		lastMarkerView.setOnClickListener(this);
		UiUtils.setTextById(R.string.label_routes,
				(routeToolView = (TextView) findViewById(R.id.trackTool)));
		routeToolView.setOnClickListener(this);
		bottomControls = findViewById(R.id.bottom_folder_control_wrapper);
		directionOverlay = new DirectionOverlay(positionItems, null, getApplicationContext());
		fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
		fullscreenButton.setOnClickListener(this);
		userId = FishTrackerApplication.getConsumerId();

		selectAllButton = (Button) findViewById(R.id.selectAll);
		selectAllButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(this);
		shareButton.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_friends));

		updateTrackButton = (Button) findViewById(R.id.updateTrack);
		updateTrackButton.setOnClickListener(this);
		updateTrackButton.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_edit));

		mainUpdateTrackButton = (Button) findViewById(R.id.mainupdateTrack);
		mainUpdateTrackButton.setOnClickListener(this);
		mainUpdateTrackButton.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_edit));

		UiUtils.setTextById(R.string.label_pfz,
				catchLogView = (TextView) findViewById(R.id.catchlog));
		catchLogView.setOnClickListener(this);
		addFolderButton = (Button) findViewById(R.id.addTrackFolder);
		addFolderButton.setOnClickListener(this);
		deleteTrackButton = (Button) findViewById(R.id.deletetrack);
		deleteTrackButton.setOnClickListener(this);

		allView = (TextView) findViewById(R.id.allView);
		myView = (TextView) findViewById(R.id.myView);
		myView.setText(Translations.getInstance().translateToCurrentLanguage(
				R.string.label_my_tracks));

		friendsView = (TextView) findViewById(R.id.friendsView);
		friendsView.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_friends));
		routeView = (TextView) findViewById(R.id.routeView);

		folderView = (TextView) findViewById(R.id.folderView);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		allView.setOnClickListener(this);
		folderView.setOnClickListener(this);
		friendsView.setOnClickListener(this);
		routeView.setOnClickListener(this);
		myView.setOnClickListener(this);

		deleteTrackButton.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_delete));
		notesView = (TextView) findViewById(R.id.notes);
		navigationButton = (Button) findViewById(R.id.navigation);
		navigationButton.setOnClickListener(this);
		navigationButton.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_continue));

		deleteMainTrackButton = (ImageView) findViewById(R.id.deleteMainTrack);
		deleteMainTrackButton.setOnClickListener(this);

		WayTrack mainTrack = FishTrackerApplication.database.getLatestMainTrack();
		mainTimeStampView = (TextView) findViewById(R.id.maintimeStamp);
		mainPathView = (TextView) findViewById(R.id.mainpath);
		mainTimeStampView.setText(GeoFormat.formatTimestamp(mainTrack.createdDate,
				GeoFormat.dateFormatPattern));
		mainPathView.setText(mainTrack.describeStart("/")
				+ "\n" + mainTrack.describeEnd("/"));
		spinnerStart = (Spinner) findViewById(R.id.spinner1);
		spinnerEnd = (Spinner) findViewById(R.id.spinner2);
		latSpinner = (Spinner) findViewById(R.id.spinner3);
		lngSpinner = (Spinner) findViewById(R.id.spinner4);
		ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		spinneradapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Both spinner lists offer whole degrees 0 to 180; 0 means no filter in onItemSelected and
		// spinnerListener.
		for (int i = 0; i <= 180; i++) {
			spinneradapter.add("" + i);
			spinneradapter.notifyDataSetChanged();
		}
		spinnerStart.setAdapter(spinneradapter);
		latSpinner.setAdapter(spinneradapter);
		ArrayAdapter<String> spinneradapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		spinneradapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i <= 180; i++) {
			spinneradapter2.add("" + i);
			spinneradapter2.notifyDataSetChanged();
		}
		spinnerEnd.setAdapter(spinneradapter2);
		lngSpinner.setAdapter(spinneradapter2);
		searchButton = (Button) findViewById(R.id.srchbutton);
		searchButton.setOnClickListener(this);
		searchFishButton = (Button) findViewById(R.id.srchbuttonfish);
		searchFishButton.setOnClickListener(this);

		trackTypeSpinner = (Spinner) findViewById(R.id.tracktype);
		trackTypeSpinner.setAdapter(new TrackTypeAdapter(this,
				R.layout.track_type_row, WayTrack.trackTypeKeys));
		fishTypeSpinner = (Spinner) findViewById(R.id.fishtypes);
		final ArrayList<Store> stores = FishTrackerApplication.database
				.getStores();
		// Stores are ordered by their domain parsed as an integer. A failed parse leaves the
		// values not yet parsed at 0: domains "3" and "x" give 3 against 0, so "x" sorts first,
		// while a failing first domain makes both 0 and the pair compare equal.
		Collections.sort(stores, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				Store c1 = (Store) o1;
				Store c2 = (Store) o2;
				double t1 = 0;
				double t2 = 0;
				try {
					t1 = Integer.parseInt(c1.domain);
					t2 = Integer.parseInt(c2.domain);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return Double.compare(t1, t2);
			}
		});
		// The "---" placeholder goes first, so fish-type position 0 means no species filter.
		Store any = new Store();
		any.name = "---";
		stores.add(0, any);
		StoreSpinnerAdapter storeAdapter = new StoreSpinnerAdapter(this, stores);
		storeAdapter.stores = stores;
		fishTypeSpinner.setAdapter(storeAdapter);
		// Track filter spinners report to the activity's onItemSelected; catch filter spinners to
		// spinnerListener.
		spinnerStart.setOnItemSelectedListener(this);
		spinnerEnd.setOnItemSelectedListener(this);
		latSpinner.setOnItemSelectedListener(spinnerListener);
		lngSpinner.setOnItemSelectedListener(spinnerListener);
		trackTypeSpinner.setOnItemSelectedListener(this);
		fishTypeSpinner.setOnItemSelectedListener(spinnerListener);
		trackPointList = (ListView) findViewById(R.id.trackPointList);
		progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		// Stays visible until LoadPointsTask finishes the main-track load.
		progressBar.setVisibility(View.VISIBLE);
		catchList = (ListView) findViewById(R.id.catchlist);
		speedUnit = prefs.getString("speedin", "N");
		allTracks = FishTrackerApplication.database
				.getPlannedTracks();
		updateTabCounts();
		savedTrackList = FishTrackerApplication.database
				.getRecordedTracks();
		trackList = (ListView) findViewById(R.id.list);
		trackAdapter = new TrackListAdapter(this);
		trackList.setAdapter(trackAdapter);
		// Tapping a row selects the track, which loads and draws it and, on phones, hides the list
		// panels.
		trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v,
					int position, long id) {
				WayTrack mt = (WayTrack) trackAdapter
						.getItem(position);
				selectTrack(TVTrackListActivity.this, mt);
			}
		});
		findViewById(R.id.addfolder).setOnClickListener(this);
		distanceView = (TextView) findViewById(R.id.distance);
		trackDistanceView = (TextView) findViewById(R.id.trackdistance);

		TextView distanceLabel = (TextView) findViewById(R.id.textViewdistanceL);
		distanceLabel.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_distance));

		TextView distanceLabel2 = (TextView) findViewById(R.id.textViewdistance);
		distanceLabel2.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_distance));

		expandableList = (ExpandableListView) findViewById(R.id.expandableListView);
		findViewById(R.id.speedChart).setOnClickListener(this);
		findViewById(R.id.mainspeedChart).setOnClickListener(this);
		playTrackButton = (Button) findViewById(R.id.playTrack);
		playTrackButton.setOnClickListener(this);
		mainPlayTrackButton = (Button) findViewById(R.id.mainplayTrack);
		mainPlayTrackButton.setOnClickListener(this);
		selectedTrackView = findViewById(R.id.selectedTrackView);
		playerView = findViewById(R.id.playerView);

		// Mode 6 from the intent opens straight into the main track; otherwise the map moves to
		// the user's last known location when there is one.
		if (this.viewMode == 6) {
			showMainTrack();
		} else {
			final GpsPoint cloc = FishTrackerApplication.getUserLocation();
			if (cloc != null) {
				mapView.getController().animateTo(cloc.toGeoPoint());
			}
		}
	}

	/**
	 * Id 1 is the delete confirmation for currentTrack. The dialog is built and shown here, and
	 * the super result is returned to the caller.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(
					UiUtils.setDialogMessage(R.string.label_delete_confirm, builder,
							true, R.string.label_yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The local copy and its cached overlays go first, then the matching
							// row by trackId in the visible list; when no row matches,
							// remove(null) leaves the list unchanged.
							FishTrackerApplication.database
									.deleteTrack(currentTrack);
							TrackOverlays.instance.evict(currentTrack);
							List<WayTrack> tracks = trackAdapter.tracks;
							if (tracks != null) {
								WayTrack match = null;
								for (WayTrack track : tracks) {
									if (track.trackId == currentTrack.trackId) {
										match = track;
										break;
									}
								}
								trackAdapter.tracks.remove(match);
							}
							trackAdapter.notifyDataSetChanged();
							// Server copies are removed in the background: tracks owned by someone
							// else through DeleteRemoteTrackTask, own or ownerless tracks through
							// DeleteLocalTrackTask.
							if (currentTrack.serverId > 0) {
								if (currentTrack.ownerId != 0
										&& currentTrack.ownerId != FishTrackerApplication
												.getConsumerId()) {
									showProgress();
									new DeleteRemoteTrackTask()
											.execute(currentTrack.serverId);
								} else {
									showProgress();
									new DeleteLocalTrackTask()
											.execute(currentTrack.serverId);
								}
							}
							currentTrack = null;
							clearOverlays();
							// Planned tracks are reloaded so tab counts and groupings no longer
							// include the deleted track.
							allTracks = FishTrackerApplication.database
									.getPlannedTracks();
							updateTabCounts();
							// Both views rebuild tracksByFolder and set the adapter of the same
							// expandable list, so only the view matching the current mode is
							// rebuilt.
							if (viewMode == friendsMode) {
								showFriendView();
							} else {
								showFolderView();
								refreshMap();
							}
						}
					});
			builder.setNegativeButton(
					Translations.getInstance().translateToCurrentLanguage(
							R.string.label_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			builder.create().show();
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Releases map resources. Pending scroll and zoom callbacks are removed and running loads
	 * cancelled before mapView is nulled; the task callbacks check isCancelled or a null mapView
	 * so late results are ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapDataHelper.removeMarkers();
		TrackOverlays.instance.clear();
		mapView.getOverlays().clear();
		mapView.invalidate();

		mainHandler.removeCallbacks(updateRunnable);
		zoomHandler.removeMessages(0);

		if (buoyTask != null) {
			this.buoyTask.cancel(true);
			buoyTask = null;
		}
		if (this.centerTask != null) {
			this.centerTask.cancel(true);
			this.centerTask = null;
		}
		if (this.contourTask != null) {
			this.contourTask.cancel(true);
			this.contourTask = null;
		}

		mapView = null;
		mapDataHelper = null;
	}

	/**
	 * Filters the track list by the start-latitude, end-longitude and track type spinners. The
	 * list is first reset for all and my-tracks modes so filters do not stack; a track passes a
	 * coordinate band if its start or its end falls inside it, e.g. latitude 9 keeps tracks
	 * starting or ending with 9 <= latitude < 10.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		double lati1 = GeoFormat.dmsToDecimal(
				GeoFormat.parseDoubleSafe(spinnerStart.getSelectedItem().toString()), 0.0, 0.0);
		double lngi2 = GeoFormat.dmsToDecimal(
				GeoFormat.parseDoubleSafe(spinnerEnd.getSelectedItem().toString()), 0.0, 0.0);
		int trackType = trackTypeSpinner.getSelectedItemPosition();

		if (lati1 > 0 || lngi2 > 0 || trackType > 0) {
			if (viewMode == viewAllMode) {
				trackAdapter.showAll();
			} else if (viewMode == myTracksMode) {
				trackAdapter.showMine();
			}
			ArrayList<WayTrack> filtered = new ArrayList<WayTrack>();
			for (WayTrack pt : trackAdapter.tracks) {
				// The track type filter combines with the coordinate bands: a non-zero type must
				// match before any band is checked.
				if (trackType != 0 && pt.trackType != trackType) {
					continue;
				}
				if (lati1 != 0.0 && lngi2 != 0.0) {
					if (pt.startLatitude >= lati1 && pt.startLatitude < lati1 + 1.0
							&& pt.startLongitude >= lngi2 && pt.startLongitude < lngi2 + 1.0) {
						filtered.add(pt);
						continue;
					}
					if (pt.endLatitude >= lati1 && pt.endLatitude < lati1 + 1.0
							&& pt.endLongitude >= lngi2 && pt.endLongitude < lngi2 + 1.0) {
						filtered.add(pt);
					}
					continue;
				}
				if (lati1 != 0.0) {
					if (pt.startLatitude >= lati1 && pt.startLatitude < lati1 + 1.0) {
						filtered.add(pt);
						continue;
					}
					if (pt.endLatitude >= lati1 && pt.endLatitude < lati1 + 1.0) {
						filtered.add(pt);
					}
					continue;
				}
				if (lngi2 != 0.0) {
					if (pt.startLongitude >= lngi2 && pt.startLongitude < lngi2 + 1.0) {
						filtered.add(pt);
						continue;
					}
					if (pt.endLongitude >= lngi2 && pt.endLongitude < lngi2 + 1.0) {
						filtered.add(pt);
					}
					continue;
				}
				// With no coordinate band set, the type match alone keeps the track.
				if (trackType != 0) {
					filtered.add(pt);
				}
			}
			trackAdapter.tracks.clear();
			trackAdapter.tracks.addAll(filtered);
			trackAdapter.notifyDataSetChanged();
			// Markers for the filtered tracks are drawn by TrackMarkerTask, which hides the
			// progress view when done; the map moves to the first match's start.
			showProgress();
			if (trackAdapter.tracks.size() > 0) {
				mapView.getController().animateTo(
						new GeoPoint(trackAdapter.tracks.get(0).startLatitude,
								trackAdapter.tracks.get(0).startLongitude));
			}
			new TrackMarkerTask().execute(new ArrayList<WayTrack>(trackAdapter.tracks));
		}
	}

	/**
	 * Playback is stopped when the screen leaves the foreground so the controller does not keep
	 * running in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (this.playbackController != null) {
			this.playbackController.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onStoneChanged(boolean valueChanged, StonePoint buoyPoint,
			TextView title) {
	}

	@Override
	public void onStoneDeleted(StonePoint buoyPoint) {
	}

	@Override
	public void setInfoWindowOpen(boolean value) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onMarkBuoyPoint(BuoyTrackPoint stonePoint) {
	}

	@Override
	public void onWatchBuoyPoint(BuoyTrackPoint stonePoint) {
	}

	/**
	 * Waypoint rows for the add-route dialog, backed by the route editor's own marker list. Each
	 * row shows the marker's position in degrees and minutes, and its trash icon carries the
	 * marker as tag.
	 */
	public class RouteWaypointAdapter extends ArrayAdapter<Marker> implements View.OnClickListener {
		public ArrayList<Marker> items;

		public RouteWaypointAdapter(Context context, int textViewResourceId,
				ArrayList<Marker> wayPoints) {
			super(context, textViewResourceId, wayPoints);
			this.items = wayPoints;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.route_waypoint_row, null);
			}
			Marker t = items.get(position);
			TextView tt = (TextView) v.findViewById(R.id.point);
			ImageView trash = (ImageView) v.findViewById(R.id.delete);

			tt.setText(GeoFormat
					.formatDegreesMinutes(t.getPosition().getLatitude(),
							true)
					+ ", "
					+ GeoFormat.formatDegreesMinutes(t
							.getPosition().getLongitude(),
							false));
			v.setTag(t);
			trash.setOnClickListener(this);
			trash.setTag(t);
			return v;
		}

		@Override
		public void onClick(View v) {
			Marker tag = (Marker) v.getTag();
			// items and routeEditor.markers are the same list when built from onClick, so the
			// second remove finds nothing left; markerDragEnd then updates the route length label
			// and redraws.
			items.remove(tag);
			MarkerTrackOverlay editor = routeEditor;
			editor.markers.remove(tag);
			editor.listener.markerDragEnd();
			editor.refreshTrackLine();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Hands the archive tile provider a way to register broadcast receivers through the activity
	 * context; destroy drops the context reference.
	 */
	public class ReceiverRegistrar implements IRegisterReceiver {
		public Context context;

		public ReceiverRegistrar(Context context) {
			this.context = context;
		}

		@Override
		public void destroy() {
			context = null;
		}

		@Override
		public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			return context.registerReceiver(receiver, filter);
		}

		@Override
		public void unregisterReceiver(BroadcastReceiver receiver) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * Fish-type spinner rows with the store name and an icon chosen by its short description. The
	 * list includes the "---" placeholder at position 0, and getItem returns null for an empty
	 * list.
	 */
	public class StoreSpinnerAdapter extends BaseAdapter {
		public LayoutInflater inflater = null;
		public List<Store> stores;
		public Context context;

		public StoreSpinnerAdapter(Context context, List<Store> stores) {
			this.stores = stores;
			this.context = context;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (stores == null) {
				return 0;
			}
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			if (stores == null || stores.size() == 0) {
				return null;
			}
			return stores.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_fish_catch_log_spinner, null);
				holder = new StoreViewHolder();
				holder.nameIcon = (ImageView) convertView
						.findViewById(R.id.name);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.minusIcon = (ImageView) convertView
						.findViewById(R.id.minus);
				TextView quantityView = (TextView) convertView
						.findViewById(R.id.quantity);
				convertView.setTag(holder);
			} else {
				holder = (StoreViewHolder) convertView.getTag();
			}
			Store store = stores.get(position);
			holder.titleView.setText(store.name);
			holder.nameIcon
					.setImageResource(WayTrack
							.getIconForKey(store.shortDesc));
			holder.minusIcon.setVisibility(View.INVISIBLE);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		public class StoreViewHolder {
			public ImageView nameIcon;
			public ImageView minusIcon;
			public TextView titleView;
		}
	}

	/**
	 * Chart marker showing the date and position of the highlighted point. points is the
	 * chartPoints list from showSpeedChart, indexed by entry x. The text views can be found in
	 * field initializers because those run after the superclass constructor.
	 */
	public class SpeedMarkerView extends ChartMarkerView {

		public ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
		public final TextView positionView = (TextView) findViewById(R.id.position);
		public final TextView titleView = (TextView) findViewById(R.id.title);

		public SpeedMarkerView(Context context, int layoutResource, ArrayList<WayTrackPoint> points) {
			super(context, layoutResource);
			this.points = points;
		}

		@Override
		public void refreshContent(Entry e, ChartHighlight highlight) {
			WayTrackPoint point = points.get((int) e.getX());
			titleView.setText(point.formatDate());

			StringBuffer buffer = new StringBuffer();
			UiUtils.appendCoordinate(point.lat, true, buffer, " / ");
			buffer.append(GeoFormat
					.formatDegreesMinutes(point.lng, false));
			positionView.setText(buffer.toString());
			super.refreshContent(e, highlight);
		}

		@Override
		public LabelAnchor getOffset() {
			// Centers the marker horizontally over the point and places it just above.
			return new LabelAnchor(-(getWidth() / 2), -getHeight());
		}
	}

	/**
	 * Stone type rows; each position's code in StonePoint.typeCodes is parsed to an integer that
	 * picks both the icon and the label id.
	 */
	public class StoneTypeAdapter extends ArrayAdapter<String> {

		public StoneTypeAdapter(Context context, int textViewResourceId,
				String[] strings) {
			super(context, textViewResourceId, strings);
		}

		public View createRow(int position, ViewGroup parent) {
			View row = ((LayoutInflater) TVTrackListActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.stone_type_row, parent, false);
			ImageView imageView = (ImageView) row
					.findViewById(R.id.imageViewStone);
			imageView.setImageResource(StonePoint
					.getTypeIcon(Integer.parseInt(StonePoint.typeCodes[position])));
			TextView textView = (TextView) row.findViewById(R.id.textView);
			textView.setText(Translations.getInstance()
					.translateToCurrentLanguage(
							StonePoint.labelIds[Integer
									.parseInt(StonePoint.typeCodes[position])]));
			return (row);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createRow(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return (createRow(position, parent));
		}
	}

	/**
	 * Loads depths and, outside catch search, stones around a center in the background. The center
	 * is recorded only on success, so refreshOverlays keeps measuring from the previous center
	 * while a load runs; loadCenterInfo drops repeat requests meanwhile.
	 */
	public class CenterLoadTask extends AsyncTask<Double, Void, Void> {
		public double lat;
		public double lon;

		@Override
		protected Void doInBackground(Double... params) {
			lat = params[0];
			lon = params[1];
			depthMarkers.loadDepths(lat, lon, true);
			if (!isSearching) {
				stoneMarkers.loadAt(lat, lon);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				centerLat = lat;
				centerLng = lon;
				onChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Refreshes contour markers around a center in the background, then redraws depth, stone and
	 * contour markers through onChanged.
	 */
	public class ContourLoadTask extends AsyncTask<Double, Void, Void> {
		public double lat;
		public double lon;

		@Override
		protected Void doInBackground(Double... params) {
			lat = params[0];
			lon = params[1];
			contourMarkers.refresh(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				onChanged();
				lastCenterLat = lat;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Hands catch records to stoneMarkers in the background and redraws the map if the activity
	 * still has its map.
	 */
	public class DepthLoadTask
			extends AsyncTask<ArrayList<CatchRecord>, Void, Void> {
		@Override
		protected Void doInBackground(ArrayList<CatchRecord>... params) {
			stoneMarkers.setTracks(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mapView != null) {
				refreshMapView(TVTrackListActivity.this);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Net type rows; position 0 has no icon and the others use the icon for that position's net
	 * type.
	 */
	public class NetTypeAdapter extends ArrayAdapter<String> {
		public NetTypeAdapter(Context context, int textViewResourceId, String[] stringArray) {
			super(context, textViewResourceId, stringArray);
		}

		public View createRow(int position, ViewGroup parent) {
			View row = TVTrackListActivity.this.getLayoutInflater()
					.inflate(R.layout.net_type_row, parent, false);
			if (position > 0) {
				((ImageView) row.findViewById(R.id.imageViewStone)).setImageResource(WayTrack.getNetIcon(position));
			} else {
				((ImageView) row.findViewById(R.id.imageViewStone)).setVisibility(View.INVISIBLE);
			}
			TextView textView = (TextView) row.findViewById(R.id.textView);
			WayTrack.getDefaultLabel();
			textView.setText("");
			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createRow(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createRow(position, parent);
		}
	}

	/**
	 * Draws the touched-point readout: a marker bitmap whose bottom-right corner sits on the
	 * point, then four text lines for latitude, longitude, distance from the map center and
	 * bearing. The canvas is counter-rotated by the map orientation so the text stays upright.
	 */
	public class PositionOverlay extends ItemizedIconOverlay<OverlayItem> {
		public PositionOverlay(List<OverlayItem> list,
				ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener, Context context) {
			super(list, null, context);
		}

		@Override
		public void draw(Canvas canvas, MapView view, boolean shadow) {
			super.draw(canvas, view, shadow);
			// Drawing needs a stored touch item plus both endpoints of the distance and bearing;
			// the bitmap is decoded again on each draw.
			if (!positionItemList.isEmpty() && touchPoint != null && centerPoint != null) {
				GeoPoint point = (GeoPoint) positionItemList.get(0).getPoint();
				Point pixel = new Point();
				view.getProjection().toPixels(point, pixel);
				Bitmap bitmap = BitmapFactory.decodeResource(TVTrackListActivity.this.getResources(),
						R.drawable.marker_default, bitmapOptions);
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setTextSize(40.0F);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setAntiAlias(true);
				float descent = paint.descent();
				int textHeight = (int) (paint.ascent() + descent);
				canvas.save();
				canvas.rotate(-mapView.getMapOrientation(), pixel.x, pixel.y);
				canvas.drawBitmap(bitmap, pixel.x - bitmap.getWidth(), pixel.y - bitmap.getHeight(), null);
				double distance = GeoFormat.haversineDistance(centerPoint.getLatitude(),
						centerPoint.getLongitude(), touchPoint.getLatitude(), touchPoint.getLongitude());
				float heading = GeoFormat.bearing(centerPoint.getLatitude(),
						centerPoint.getLongitude(), touchPoint.getLatitude(), touchPoint.getLongitude());
				new DecimalFormat("############.##");
				// The y offsets 280, 200, 120 and 40 given to UiUtils.centerOffset place the
				// latitude, longitude, distance and bearing lines in that order; the bearing is
				// rounded to whole degrees.
				StringBuffer buffer = UiUtils.drawText(canvas,
						UiUtils.drawText(canvas,
								new StringBuffer().append(GeoFormat.formatDegreesMinutes(touchPoint.getLatitude(), true))
										.toString(),
								UiUtils.rightOffset(bitmap, 2, pixel.x),
								UiUtils.centerOffset(textHeight, 280, 2, pixel.y - bitmap.getHeight()), paint)
								.append(GeoFormat.formatDegreesMinutes(touchPoint.getLongitude(), false)).toString(),
						UiUtils.rightOffset(bitmap, 2, pixel.x),
						UiUtils.centerOffset(textHeight, 200, 2, pixel.y - bitmap.getHeight()), paint);
				canvas.drawText(UiUtils.drawText(canvas, buffer.append(GeoFormat.formatDistance(distance)).toString(),
						UiUtils.rightOffset(bitmap, 2, pixel.x),
						UiUtils.centerOffset(textHeight, 120, 2, pixel.y - bitmap.getHeight()), paint)
						.append(UiUtils.newStringBuilder("Brg: ").append(Math.round(heading)).toString()).toString(),
						UiUtils.rightOffset(bitmap, 2, pixel.x),
						UiUtils.centerOffset(textHeight, 40, 2, pixel.y - bitmap.getHeight()), paint);
				canvas.restore();
			}
		}
	}

	/**
	 * Info popup for a track: start and end, owner for other people's tracks, note, date,
	 * distance, type and net icons, moon phase, star rating and rise and set times. Opening it
	 * closes every other info window on the map first.
	 */
	public class TrackInfoWindow extends InfoWindow implements View.OnClickListener {
		public WayTrack track;

		public TrackInfoWindow(int layoutResId, MapView view, WayTrack track) {
			super(layoutResId, view);
			this.track = track;
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.hide) {
				InfoWindow.closeAllInfoWindowsOn(mapView);
			} else if (view.getId() == R.id.move) {
				InfoWindow.closeAllInfoWindowsOn(mapView);
			}
		}

		@Override
		public void onClose() {
			InfoWindow.closeAllInfoWindowsOn(mapView);
		}

		@Override
		public void onOpen(Object item) {
			InfoWindow.closeAllInfoWindowsOn(mapView);
			TextView positionView = (TextView) mView.findViewById(R.id.position);
			positionView.setText(new StringBuffer().append(track.describeStart(" / ")).append("\nTo\n")
					.append(track.describeEnd(" / ")).toString());
			View ownerView = mView.findViewById(R.id.ownerView);
			if (track.ownerId != 0 && track.ownerId != FishTrackerApplication.getConsumerId()) {
				positionView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_person_black_24dp, 0, 0, 0);
				TextView ownerLabel = (TextView) mView.findViewById(R.id.ownerLbl);
				UiUtils.appendToView(ownerLabel, UiUtils.setTextResource(R.string.label_owner, ownerLabel), ":");
				((TextView) mView.findViewById(R.id.owner)).setText(track.ownerName);
			} else {
				positionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				ownerView.setVisibility(View.GONE);
			}
			LinearLayout notesLayout = (LinearLayout) mView.findViewById(R.id.notesView);
			if (track.note != null && track.note.length() > 0) {
				notesLayout.setVisibility(View.VISIBLE);
			} else {
				notesLayout.setVisibility(View.GONE);
			}
			TextView notesText = (TextView) mView.findViewById(R.id.notes);
			TextView notesLabel = (TextView) mView.findViewById(R.id.notesLbl);
			UiUtils.appendToView(notesLabel, UiUtils.setTextResource(R.string.label_note, notesLabel), ":");
			notesText.setText(track.note);
			TextView dateLabel = (TextView) mView.findViewById(R.id.dateLbl);
			UiUtils.appendToView(dateLabel, UiUtils.setTextResource(R.string.label_time, dateLabel), ":");
			((TextView) mView.findViewById(R.id.date)).setText(track.formatDate());
			TextView distanceText = (TextView) mView.findViewById(R.id.distance);
			TextView distanceLabel = (TextView) mView.findViewById(R.id.distanceLbl);
			UiUtils.appendToView(distanceLabel, UiUtils.setTextResource(R.string.label_distance, distanceLabel), ":");
			// Distance is the sum of distances between consecutive waypoints, as in
			// showTrackDetails, then converted and printed with the unit label.
			ArrayList<WayTrackPoint> points = FishTrackerApplication.database.getWayPoints(track);
			int index = 0;
			double distance = 0.0;
			for (WayTrackPoint point : points) {
				if (index > 0) {
					WayTrackPoint prev = points.get(index - 1);
					distance += GeoFormat.haversineDistance(prev.lat, prev.lng, point.lat, point.lng);
				}
				index++;
			}
			distanceText.setText(distanceFormat.format(FishTrackerApplication.convertSpeedToUnits(distance)) + " "
					+ FishTrackerApplication.getSpeedUnitLabel());
			if (track.trackType > 0) {
				ImageView typeView = (ImageView) mView.findViewById(R.id.trackType);
				typeView.setVisibility(View.VISIBLE);
				typeView.setImageResource(WayTrack.getTrackIcon(track.trackType));
			}
			if (track.netType > 0) {
				ImageView netView = (ImageView) mView.findViewById(R.id.netType);
				netView.setVisibility(View.VISIBLE);
				netView.setImageResource(WayTrack.getNetIcon(track.netType));
			}
			((TextView) mView.findViewById(R.id.ratingLbl))
					.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_rating));
			((TextView) mView.findViewById(R.id.moonLbl))
					.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_moon));
			ImageView phaseView = (ImageView) mView.findViewById(R.id.phaseImageView);
			Calendar now = Calendar.getInstance();
			int day = now.get(Calendar.DAY_OF_MONTH);
			int month = now.get(Calendar.MONTH) + 1;
			int year = now.get(Calendar.YEAR);
			// Moon phase and rating use today's date, not the track's date. The phase value is
			// 1-based, since MOON_ICONS is indexed with phase - 1.
			int phase = Integer.valueOf(GeoFormat.moonPhase(GeoFormat.julianDay(year, month, day, 0.0))[3]);
			phaseView.setImageResource(MoonPhase.MOON_ICONS[phase - 1]);
			MoonPhase moon = new MoonPhase(track.startLatitude, track.startLongitude, year, month, day);
			moon.calculate();
			// Ratings above 5 show five stars: a phaseScore of 6.4 rounds to 6 and is clamped to
			// 5, while 2.5 rounds to 3.
			int rating = (int) Math.round(moon.phaseScore);
			int stars = rating <= 5 ? rating : 5;
			((ImageView) mView.findViewById(R.id.scaledeatilTextView))
					.setImageResource(STAR_ICONS[stars]);
			TextView majorView = (TextView) mView.findViewById(R.id.majorTimeTextView);
			TextView minorView = (TextView) mView.findViewById(R.id.minorTimeTextView);
			majorView.setText(moon.getRiseTimes() + "\n");
			minorView.setText(moon.getSetTimes() + "\n");
			Button hideButton = (Button) mView.findViewById(R.id.hide);
			hideButton.setVisibility(View.GONE);
			hideButton.setOnClickListener(this);
			((Button) mView.findViewById(R.id.move)).setVisibility(View.GONE);
			// Tapping anywhere on the popup closes it.
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TrackInfoWindow.this.close();
				}
			});
		}
	}

	/**
	 * Loads buoy stones around a center in the background. Each changed buoy point publishes a
	 * progress step that redraws the buoy overlays; on success the loaded center is recorded so
	 * refreshOverlays can judge when to reload.
	 */
	public class BuoyLoadTask extends AsyncTask<Double, String, Void> implements BuoyTrackListener {
		public double lat;
		public double lon;

		@Override
		protected Void doInBackground(Double... params) {
			lat = params[0];
			lon = params[1];
			buoyHelper.reloadSettings();
			StoneOverlay helper = buoyHelper;
			helper.showAltMarkers = true;
			helper.addStonesAroundCenter(lat, lon, true, this);
			return null;
		}

		@Override
		public void onBuoyPointChanged(BuoyTrackPoint point) {
			publishProgress("");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				buoyLat = lat;
				buoyLng = lon;
				refreshMap();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			buoyHelper.refreshOverlays();
		}
	}

	/**
	 * Deletes a track shared by someone else from the server. errorCode stays 0 on success;
	 * otherwise the caught exception's code is reported after the progress view is hidden.
	 */
	public class DeleteRemoteTrackTask extends AsyncTask<Integer, Void, Void> {
		public int errorCode;

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				ServerApi.api.deleteSharedTrack(params[0]);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Same flow as DeleteRemoteTrackTask, but calls deleteTrack for the user's own uploaded track.
	 */
	public class DeleteLocalTrackTask extends AsyncTask<Integer, Void, Void> {
		public int errorCode;

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				ServerApi.api.deleteTrack(params[0]);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Draws the bearing arrow at the map center, rotated by the bearing field, and handles map
	 * gestures: long presses extend a route, finger lifts record the touched point. Both gesture
	 * handlers return false on the paths that do not consume the event, leaving it to the map.
	 */
	public class DirectionOverlay extends ItemizedIconOverlay<OverlayItem> {
		public DirectionOverlay(List<OverlayItem> list,
				ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener, Context context) {
			super(list, null, context);
		}

		@Override
		public void draw(Canvas canvas, MapView view, boolean shadow) {
			super.draw(canvas, view, shadow);
			if (!positionItems.isEmpty()) {
				GeoPoint point = (GeoPoint) positionItems.get(0).getPoint();
				Point pixel = new Point();
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setTextSize(30.0F);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setAntiAlias(true);
				view.getProjection().toPixels(point, pixel);
				Bitmap bitmap = BitmapFactory.decodeResource(TVTrackListActivity.this.getResources(),
						R.drawable.direction_arrow_s, bitmapOptions);
				Matrix matrix = new Matrix();
				matrix.postRotate(bearing);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				canvas.save();
				canvas.drawBitmap(rotated, UiUtils.rightOffset(rotated, 2, pixel.x),
						UiUtils.bottomOffset(rotated, 2, pixel.y), null);
				paint.descent();
				paint.ascent();
				canvas.restore();
			}
		}

		@Override
		public boolean onLongPress(MotionEvent event, MapView view) {
			// Long presses extend a route only after routeToolView has placed its first marker;
			// the pressed pixel is converted to a map point and the route panel is shown.
			if (routeEditor.getMarkerCount() > 0) {
				try {
					GeoPoint point = (GeoPoint) mapView.getProjection()
							.fromPixels((int) event.getX(), (int) event.getY());
					routeEditor.addMarker(point);
					refreshMap();
					routeDistanceView.setText(formatDistance(routeEditor.getTotalDistance()));
					selectedTrackView.setVisibility(View.VISIBLE);
					routeFlipper.setVisibility(View.VISIBLE);
					routeFlipper.setDisplayedChild(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView view) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (touchEnabled) {
					// The lifted finger's pixel becomes touchPoint, and touchTime starts the 20
					// second display window checked in refreshOverlays.
					touchPoint = (GeoPoint) mapView.getProjection()
							.fromPixels((int) event.getX(), (int) event.getY());
					positionItemList.clear();
					OverlayItem item = new OverlayItem("", "", "", touchPoint);
					positionItemList.add(item);
					touchTime = Calendar.getInstance();
					if (touchEnabled && touchPoint != null) {
						refreshMap();
					}
				}
			}
			return false;
		}
	}

	/**
	 * Swatch handler for the track dialogs: each swatch stores its key "1" to "5" as the track
	 * color and paints the target view. bindTarget presets the color only for a non-blank default,
	 * so a null default leaves any earlier color in place.
	 */
	public class ColorPicker implements View.OnClickListener {
		public TextView target;
		public String color;

		public void bindTarget(TextView target, String defaultColor) {
			this.target = target;
			if (defaultColor != null && defaultColor.trim().length() > 0) {
				this.target.setBackgroundColor(WayTrack.getColorForKey(defaultColor,
						getApplicationContext()));
				this.color = defaultColor;
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.color1) {
				this.color = "1";
				target.setBackgroundColor(getResources().getColor(R.color.color1));
			} else if (v.getId() == R.id.color2) {
				this.color = "2";
				target.setBackgroundColor(getResources().getColor(R.color.color2));
			} else if (v.getId() == R.id.color3) {
				this.color = "3";
				target.setBackgroundColor(getResources().getColor(R.color.color3));
			} else if (v.getId() == R.id.color4) {
				this.color = "4";
				target.setBackgroundColor(getResources().getColor(R.color.color4));
			} else if (v.getId() == R.id.color5) {
				this.color = "5";
				target.setBackgroundColor(getResources().getColor(R.color.color5));
			}
		}
	}

	/**
	 * Builds start and end arrow markers for a list of tracks in the background, then replaces
	 * trackMarkers and refreshes centered on the end of the last track in the list. Each marker
	 * carries its track as related object for markerClickListener.
	 */
	public class TrackMarkerTask extends AsyncTask<List<WayTrack>, Void, Void> {
		public double endLongitude = 0.0;
		public double endLatitude = 0.0;
		public ArrayList<Marker> markers = new ArrayList<>();
		public ArrayList<SpeechBalloonOverlay> balloons = new ArrayList<>();

		@Override
		protected Void doInBackground(List<WayTrack>... params) {
			for (WayTrack track : params[0]) {
				endLatitude = track.endLatitude;
				endLongitude = track.endLongitude;
				Marker startMarker = TrackOverlays.instance.createArrowMarker(mapView, getApplicationContext(),
						new GeoPoint(track.startLatitude, track.startLongitude));
				startMarker.setOnMarkerClickListener(markerClickListener);
				startMarker.setRelatedObject(track);
				markers.add(startMarker);
				Marker endMarker = TrackOverlays.instance.createArrowMarker(mapView, getApplicationContext(),
						new GeoPoint(track.endLatitude, track.endLongitude));
				endMarker.setOnMarkerClickListener(markerClickListener);
				endMarker.setRelatedObject(track);
				markers.add(endMarker);
				// Label balloons are requested only for tracks that have a color set.
				if (track.color != null && track.color.trim().length() > 0) {
					TrackLayer overlays = TrackOverlays.instance.labelLayer(track);
					if (overlays.startBalloon != null) {
						balloons.add(overlays.startBalloon);
					}
					if (overlays.endBalloon != null) {
						balloons.add(overlays.endBalloon);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			// The progress view is hidden even when the activity has already released its map.
			if (mapView == null) {
				return;
			}
			trackMarkers.clear();
			trackMarkers.addAll(markers);
			refreshOverlays(endLatitude, endLongitude);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Loads one track's lines, balloons and markers, then creates its PlaybackController.
	 */
	public class TrackLoadTask extends AsyncTask<WayTrack, WayTrack, TrackLayer> {
		public double lngi = 0.0;
		public double lati = 0.0;
		public boolean noLocation;

		public TrackLoadTask(double lati, double lngi) {
			// A location counts as given only when both coordinates are non-zero.
			noLocation = true;
			this.lngi = lngi;
			this.lati = lati;
			if (lati != 0.0 && lngi != 0.0) {
				noLocation = false;
			}
		}

		@Override
		protected TrackLayer doInBackground(WayTrack... params) {
			WayTrack track = params[0];
			// Progress is published before the layer is built here, so onProgressUpdate adds the
			// track's overlays on the main thread.
			publishProgress(track);
			TrackLayer overlays = TrackOverlays.instance.trackLayer(track, getApplicationContext());
			// center on the first track point when no location was given
			if (lati == 0.0 && lngi == 0.0 && overlays.points.size() > 0) {
				lati = overlays.points.get(0).latitude;
				lngi = overlays.points.get(0).longitude;
			}
			return overlays;
		}

		@Override
		protected void onPostExecute(TrackLayer overlays) {
			hideProgress();
			if (mapView == null) {
				return;
			}
			refreshOverlays(lati, lngi);
			// Playback is built from the same layer points used for centering; a null layer leaves
			// no controller, so play does nothing.
			if (overlays != null) {
				// A new PlaybackController replaces the previous one for every loaded track. The old one
				// was paused and rewound in showTrackDetails.
				playbackController = new PlaybackController(overlays.points, TVTrackListActivity.this,
						getWindow().getDecorView());
			} else {
				playbackController = null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Adds the track's lines, balloons and a start and end marker pair to the shared lists.
		 * Each is skipped when already present, so selecting the same track again does not
		 * duplicate overlays; markers are matched by trackId.
		 */
		@Override
		protected void onProgressUpdate(WayTrack... tracks) {
			if (mapView == null) {
				return;
			}
			boolean hasMarkers = false;
			WayTrack track = tracks[0];
			TrackLayer overlays = TrackOverlays.instance.trackLayer(track, getApplicationContext());
			for (Polyline polyline : overlays.polylines) {
				if (!trackPolylines.contains(polyline)) {
					polyline.setRelatedObject(track);
					polyline.setOnClickListener(polylineClickListener);
					trackPolylines.add(polyline);
				}
			}
			if (overlays.startBalloon != null && !speechBalloons.contains(overlays.startBalloon)) {
				speechBalloons.add(overlays.startBalloon);
			}
			if (overlays.endBalloon != null && !speechBalloons.contains(overlays.endBalloon)) {
				speechBalloons.add(overlays.endBalloon);
			}
			for (Marker marker : trackMarkers) {
				if (((WayTrack) marker.getRelatedObject()).trackId == track.trackId) {
					hasMarkers = true;
				}
			}
			if (!hasMarkers) {
				Marker startMarker = TrackOverlays.instance.createArrowMarker(mapView, getApplicationContext(),
						new GeoPoint(track.startLatitude, track.startLongitude));
				startMarker.setOnMarkerClickListener(markerClickListener);
				startMarker.setRelatedObject(track);
				trackMarkers.add(startMarker);
				Marker endMarker = TrackOverlays.instance.createArrowMarker(mapView, getApplicationContext(),
						new GeoPoint(track.endLatitude, track.endLongitude));
				endMarker.setOnMarkerClickListener(markerClickListener);
				endMarker.setRelatedObject(track);
				trackMarkers.add(endMarker);
			}
		}
	}

	/**
	 * Expandable list of groups of tracks, used for both folders and friends. groups holds the
	 * keys of childrenByGroup, which is the activity's tracksByFolder map; a key without an entry
	 * reports 0 children.
	 */
	public class FolderAdapter extends BaseExpandableListAdapter implements
			View.OnClickListener {

		public Context context;
		public ArrayList<String> groups;
		public HashMap<String, ArrayList<WayTrack>> childrenByGroup;
		public LayoutInflater inflater;

		public FolderAdapter(Context context, ArrayList<String> groups,
				HashMap<String, ArrayList<WayTrack>> children) {
			this.context = context;
			this.groups = groups;
			this.childrenByGroup = children;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public WayTrack getChild(int groupPosition,
				int childPosition) {
			return childrenByGroup.get(groups.get(groupPosition)).get(
					childPosition);
		}

		@Override
		public View getChildView(int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			WayTrack t = getChild(groupPosition, childPosition);
			TrackGroupViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tv_track_row, null);
				holder = new TrackGroupViewHolder();
				holder.timeStamp = (TextView) convertView
						.findViewById(R.id.timeStamp);
				holder.notes = (TextView) convertView.findViewById(R.id.notes);
				holder.from = (TextView) convertView.findViewById(R.id.from);
				holder.status = (ImageView) convertView
						.findViewById(R.id.status);
				holder.to = (TextView) convertView.findViewById(R.id.to);
				holder.ownerName = (TextView) convertView
						.findViewById(R.id.ownerName);
				holder.trackTypeDetail = (ImageView) convertView
						.findViewById(R.id.trackTypeDetail);
				holder.netTypeDetail = (ImageView) convertView
						.findViewById(R.id.netTypeDetail);
				convertView.setTag(holder);
			} else {
				holder = (TrackGroupViewHolder) convertView.getTag();
			}
			// Checkbox state follows the select-all label, then selectedPositions; child positions
			// go into the same list as flat-list positions, while BackupShareTask in folders mode
			// picks tracks by selectedFolder instead.
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox2);
			if (selectAllButton
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.downloadUnSelect))) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!((CheckBox) view).isChecked()) {
						// Unticking removes the first matching position; ticking appends the
						// position.
						for (int i = 0; i < selectedPositions.size(); i++) {
							if (selectedPositions.get(i) == childPosition) {
								selectedPositions.remove(i);
								return;
							}
						}
						return;
					}
					selectedPositions.add(childPosition);
				}
			});
			for (int i = 0; i < selectedPositions.size(); i++) {
				if (selectedPositions.get(i) == childPosition) {
					cb.setChecked(true);
					break;
				}
			}
			if (t.ownerId != 0 && t.ownerId != userId) {
				holder.ownerName.setText(t.ownerName);
			} else {
				holder.ownerName.setText("");
			}
			// The status icon shows for uploaded tracks and for tracks owned by someone else.
			if (t.serverId > 0) {
				holder.status.setVisibility(View.VISIBLE);
			} else if (t.ownerId == 0
					|| t.ownerId == FishTrackerApplication.getConsumerId()) {
				holder.status.setVisibility(View.GONE);
			} else {
				holder.status.setVisibility(View.VISIBLE);
			}
			holder.timeStamp.setText(t.formatDate());
			if (t.note != null && t.note.length() > 0) {
				holder.notes.setText(t.note);
			} else {
				holder.notes.setText("");
			}
			holder.from.setText(t.describeStart("\n"));
			holder.to.setText(t.describeEnd("\n"));
			if (t.trackType > 0) {
				holder.trackTypeDetail.setImageResource(WayTrack
						.getTrackIcon(t.trackType));
				holder.trackTypeDetail.setVisibility(View.VISIBLE);
			} else {
				holder.trackTypeDetail.setVisibility(View.GONE);
			}
			if (t.netType > 0) {
				holder.netTypeDetail.setImageResource(WayTrack
						.getNetIcon(t.netType));
				holder.netTypeDetail.setVisibility(View.VISIBLE);
			} else {
				holder.netTypeDetail.setVisibility(View.GONE);
			}
			// The current track is highlighted by object identity, so only the same WayTrack
			// instance matches.
			if (currentTrack == t) {
				convertView.setBackgroundColor(highlightColor);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<WayTrack> w = childrenByGroup.get(groups
					.get(groupPosition));
			if (w == null)
				return 0;
			return w.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.folder_row, null);
			}
			String headerTitle = null;
			// Friend groups show the owner's name and hide the share icon; folder groups show the
			// folder name and a share icon whose tag is the folder name.
			if (viewMode == friendsMode) {
				headerTitle = friendNames.get(groups
						.get(groupPosition))
						+ " (" + this.getChildrenCount(groupPosition) + ")";
				ImageView share = (ImageView) convertView
						.findViewById(R.id.share);
				share.setTag(headerTitle);
				share.setVisibility(View.INVISIBLE);
			} else {
				headerTitle = groups.get(groupPosition)
						+ " (" + this.getChildrenCount(groupPosition) + ")";
				ImageView share = (ImageView) convertView
						.findViewById(R.id.share);
				share.setVisibility(View.VISIBLE);
				share.setTag(groups.get(groupPosition));
				share.setOnClickListener(this);
			}
			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.listTitle);
			ImageView imageIndicator = (ImageView) convertView
					.findViewById(R.id.indicator);
			lblListHeader.setText(headerTitle);

			// Groups with no children hide the expand indicator; the others show up or down by
			// expansion state.
			if (this.getChildrenCount(groupPosition) == 0) {
				imageIndicator.setVisibility(View.INVISIBLE);
			} else {
				imageIndicator.setVisibility(View.VISIBLE);
				imageIndicator
						.setImageResource(isExpanded ? R.mipmap.up
								: R.mipmap.down);
			}
			convertView.setBackgroundColor(Color.LTGRAY);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.share) {
				// Sharing a folder stores its name for BackupShareTask and opens the friend picker
				// with request code 4.
				selectedFolder = (String) v.getTag();
				Intent i = new Intent(getApplicationContext(),
						FriendsActivity.class);
				startActivityForResult(i, 4);
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public class TrackGroupViewHolder {
			public TextView timeStamp;
			public TextView notes;
			public TextView from;
			public TextView to;
			public ImageView status;
			public TextView ownerName;
			public ImageView trackTypeDetail;
			public ImageView netTypeDetail;
		}
	}

	/**
	 * Chart value labels with one decimal and grouping, e.g. 1234.56 becomes 1,234.6 in an English
	 * locale.
	 */
	public class DecimalValueFormatter extends ValueFormatterBase {

		public DecimalFormat formatter = new DecimalFormat("##,##0.0");

		@Override
		public String getFormattedValue(float value) {
			return formatter.format(value);
		}
	}

	/**
	 * Track type rows; the position doubles as the type code, and position 0, meaning any type,
	 * has no icon.
	 */
	public class TrackTypeAdapter extends ArrayAdapter<String> {

		public TrackTypeAdapter(Context context, int textViewResourceId,
				String[] stringArray) {
			super(context, textViewResourceId, stringArray);
		}

		public View createRow(int position, ViewGroup parent) {
			View row = TVTrackListActivity.this.getLayoutInflater().inflate(R.layout.track_type_row,
					parent, false);
			if (position > 0) {
				ImageView imageView = (ImageView) row
						.findViewById(R.id.imageViewStone);
				imageView.setImageResource(WayTrack
						.getTrackIcon(position));
			} else {
				ImageView imageView = (ImageView) row
						.findViewById(R.id.imageViewStone);
				imageView.setVisibility(View.INVISIBLE);
			}

			TextView textView = (TextView) row.findViewById(R.id.textView);
			textView.setText(WayTrack.getTrackTypeName(position));
			View v = row.findViewById(R.id.colorView);
			v.setBackgroundColor(WayTrack.getTrackColor(position));
			return (row);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createRow(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return (createRow(position, parent));
		}
	}

	/**
	 * Loads the latest main track's waypoints in the background. When the track has an id above 0
	 * it is published first so its speed layer lines join trackPolylines on the main thread;
	 * otherwise an empty list is returned.
	 */
	public class LoadPointsTask
			extends AsyncTask<Void, WayTrack, ArrayList<WayTrackPoint>> {
		@Override
		protected ArrayList<WayTrackPoint> doInBackground(Void... params) {
			ArrayList<WayTrackPoint> result = new ArrayList<WayTrackPoint>();
			WayTrack mainTrack = FishTrackerApplication.database.getLatestMainTrack();
			if (mainTrack.trackId > 0L) {
				publishProgress(mainTrack);
				result = FishTrackerApplication.database.getWayPoints(mainTrack);
				System.out.println(UiUtils.newStringBuilder("debug:").append(result.size()).toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<WayTrackPoint> result) {
			hideProgress();
			// Results are shown only while the activity still has its map, which onDestroy
			// releases.
			if (!isCancelled() && result != null && mapView != null) {
				showTrackPoints(TVTrackListActivity.this, result);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(WayTrack... ta) {
			final WayTrack at = ta[0];
			TrackLayer tmp = TrackOverlays.instance.speedLayer(at);
			for (Polyline pp : tmp.polylines) {
				if (!trackPolylines.contains(pp)) {
					pp.setRelatedObject(at);
					trackPolylines.add(pp);
				}
			}
		}
	}

	/**
	 * Reads all catch logs in the background and shows them through displayCatchLogs.
	 */
	public class LoadTracksTask
			extends AsyncTask<Void, Void, ArrayList<CatchRecord>> {
		@Override
		protected ArrayList<CatchRecord> doInBackground(
				Void... params) {
			return FishTrackerApplication.database.getCatchLogs();
		}

		@Override
		protected void onPostExecute(ArrayList<CatchRecord> result) {
			hideProgress();
			if (result != null) {
				showCatchLogs(TVTrackListActivity.this, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Catch-log rows: position, creation date and quantity followed by " Box".
	 */
	public class CatchLogAdapter extends ArrayAdapter<CatchRecord> {
		public LayoutInflater inflater;

		public CatchLogAdapter(Context context) {
			super(context, R.layout.catchlog_point_adapter);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatchLogViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.catchlog_point_adapter, null);
				holder = new CatchLogViewHolder();
				holder.checkBoxView = (TextView) convertView
						.findViewById(R.id.checkBox);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.date);
				holder.quantityView = (TextView) convertView
						.findViewById(R.id.qty);
				convertView.setTag(holder);
			} else {
				holder = (CatchLogViewHolder) convertView.getTag();
			}
			CatchRecord catchLog = getItem(position);
			StringBuffer labelBuffer = new StringBuffer();
			UiUtils.appendCoordinate(catchLog.latitude, true, labelBuffer, "/ ");
			labelBuffer.append(GeoFormat.formatDegreesMinutes(
					catchLog.longitude, false));
			holder.dateView.setText(GeoFormat.formatTimestamp(
					catchLog.createdAt, GeoFormat.dateFormatPattern));
			UiUtils.appendAndSetView(UiUtils.newStringBuilder(""),
					catchLog.quantity, " Box", holder.quantityView);
			holder.checkBoxView.setText(labelBuffer.toString());
			return convertView;
		}

		public class CatchLogViewHolder {
			public TextView checkBoxView;
			public TextView dateView;
			public TextView quantityView;
		}
	}

	/**
	 * Main-track point rows. startPoint and endPoint mark the span picked for deletion or
	 * charting; rows whose id matches either are tinted light green.
	 */
	public class TrackPointAdapter extends ArrayAdapter<WayTrackPoint> {
		public WayTrackPoint startPoint;
		public WayTrackPoint endPoint;
		public int startIndex = -1;
		public int endIndex = -1;
		public LayoutInflater inflater;

		public TrackPointAdapter(Context context) {
			super(context, R.layout.saveas_point_adapter);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PointViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.saveas_point_adapter, null);
				holder = new PointViewHolder();
				holder.pointView = (TextView) convertView.findViewById(R.id.checkBox);
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (PointViewHolder) convertView.getTag();
			}
			WayTrackPoint item = getItem(position);
			StringBuffer buffer = new StringBuffer();
			UiUtils.appendCoordinate(item.lat, true, buffer, "/ ");
			buffer.append(GeoFormat.formatDegreesMinutes(item.lng, false));
			holder.dateView.setText(GeoFormat.formatTimestamp(item.date, GeoFormat.dateFormatPattern));
			holder.pointView.setText(buffer.toString());
			if (startPoint != null && startPoint.id == item.id) {
				convertView.setBackgroundColor(getResources()
						.getColor(R.color.lightgreen));
			} else if (endPoint != null && endPoint.id == item.id) {
				convertView.setBackgroundColor(getResources()
						.getColor(R.color.lightgreen));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		public class PointViewHolder {
			public TextView pointView;
			public TextView dateView;
		}
	}

	/**
	 * Uploads selected tracks without a server id, then, in a share flow, shares every uploaded
	 * own track with requestedTrackId in one call. In folders mode with a folder chosen the tracks
	 * come from that folder, otherwise from checked positions in trackAdapter; tracks with
	 * trackType 1000 and other people's tracks are skipped.
	 */
	public class BackupShareTask extends
			AsyncTask<Void, String, Void> {
		public int itemsSelectedForBackup = 0;
		public int itemsSelectedForSharing = 0;
		public int backupFail = 0;
		public int itemsSelectedForFail = 0;

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<WayTrack> selected = new ArrayList<WayTrack>();
			if (viewMode == foldersMode
					&& selectedFolder != null
					&& selectedFolder.trim().length() > 0) {
				int num = 1;
				for (WayTrack t : allTracks) {
					if (t.trackType == 1000)
						continue;
					if ((t.ownerId != 0 && t.ownerId != FishTrackerApplication
							.getConsumerId()) || !selectedFolder.equals(t.folder)) {
						continue;
					}
					if (FishTrackerApplication.getConsumerId() != t.ownerId
							&& t.ownerId != 0) {
						continue;
					}

					publishProgress(UiUtils.concatInt("Backup & Sharing...", num));
					itemsSelectedForBackup++;
					num++;

					// A track is uploaded only when it has no server id; a positive returned id is
					// saved on the track. Already uploaded tracks count as done without a call,
					// and failures are counted rather than stopping the loop.
					if (t.serverId == 0) {
						try {
							int val = ServerApi.api.backupTrack(t);
							if (val > 0) {
								t.serverId = val;
								backupTrackId = val;
								FishTrackerApplication.database.saveTrack(t);
								backupFail++;
							} else {
								itemsSelectedForFail++;
							}
						} catch (Exception e) {
							e.printStackTrace();
							itemsSelectedForFail++;
						}
					} else {
						backupTrackId = t.serverId;
						backupFail++;
					}

					if (isBackupSelection && t.serverId > 0
							&& t.trackType != 1000) {
						if (FishTrackerApplication.getConsumerId() != t.ownerId
								&& t.ownerId != 0) {
							continue;
						}
						selected.add(t);
					}
				}

			} else {
				// The selected count includes positions later skipped, so it can exceed the sum of
				// done and failed.
				itemsSelectedForBackup = selectedPositions.size();
				for (int i = 0; i < selectedPositions.size(); i++) {
					publishProgress("Backup & Sharing..." + (i + 1)
							+ "/" + itemsSelectedForBackup);
					selectedIndex = selectedPositions.get(i);
					WayTrack t = (WayTrack) trackAdapter
							.getItem(selectedIndex);
					if (t.trackType == 1000)
						continue;
					if ((t.ownerId != 0 && t.ownerId != FishTrackerApplication
							.getConsumerId())) {
						continue;
					}
					if (t.serverId == 0) {
						try {
							int val = ServerApi.api.backupTrack(t);
							if (val > 0) {
								t.serverId = val;
								backupTrackId = val;
								FishTrackerApplication.database
										.saveTrack(t);
								backupFail++;
							} else {
								itemsSelectedForFail++;
							}
						} catch (Exception e) {
							e.printStackTrace();
							itemsSelectedForFail++;
						}
					} else {
						backupTrackId = t.serverId;
						backupFail++;
					}

					if (isBackupSelection && t.serverId > 0
							&& t.trackType != 1000) {
						if (FishTrackerApplication.getConsumerId() != t.ownerId
								&& t.ownerId != 0) {
							continue;
						}
						selected.add(t);
					}
				}
			}
			// One share call covers all collected tracks; a failure here is logged and not
			// counted.
			if (selected.size() > 0) {
				itemsSelectedForSharing = selected.size();
				try {
					ServerApi.api
							.shareTracks(selected, requestedTrackId);
				} catch (CodedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TVTrackListActivity.this);
				String title = "";
				String message = "";

				// Example message for 3 selected, 2 done, 1 failed and 2 shared: "Backup -
				// Selected Tracks - 3", "Backup - 2", "Failed - 1", "Sharing - Selected Tracks -
				// 2" on separate lines.
				if (isBackupSelection) {
					message = "Backup - Selected Tracks - "
							+ itemsSelectedForBackup + "\nBackup - "
							+ backupFail + "\nFailed - "
							+ itemsSelectedForFail;
					message += "\nSharing - Selected Tracks - "
							+ itemsSelectedForSharing;
					title = "Track Backup & Sharing Status";
				}
				builder.setTitle(title);
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Ok",
								new BackupStatusOkListener(this));
				builder.create().show();
			}
			// Selection state is reset whether or not a dialog was shown, so the next share starts
			// from nothing checked.
			isBackupSelection = false;
			selectedPositions = new ArrayList<Integer>();
			selectAllButton.setText(R.string.downloadSelect);
			trackAdapter.notifyDataSetChanged();
			selectedFolder = null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			setProgressMessage(values[0]);
		}
	}

	/**
	 * Flat track list whose tracks list is a working copy: showAll, showMine and showRoutes refill
	 * it from allTracks or savedTrackList, and the filters clear and refill it in place.
	 */
	public class TrackListAdapter extends BaseAdapter {
		public List<WayTrack> tracks = new ArrayList<WayTrack>();
		public LayoutInflater inflater;

		public TrackListAdapter(Context context) {
			String noteLabel = getString(Translations.getInstance()
					.translateToCurrentLanguage(R.string.label_note));
			String deleteLabel = getString(Translations.getInstance()
					.translateToCurrentLanguage(R.string.label_delete));
			String speedLabel = getString(Translations.getInstance()
					.translateToCurrentLanguage(R.string.label_speed));
			String continueNav = getString(Translations.getInstance()
					.translateToCurrentLanguage(R.string.label_continue));
			String sendLabel = getString(Translations.getInstance()
					.translateToCurrentLanguage(R.string.label_send));
			inflater = LayoutInflater.from(context);
			tracks.addAll(allTracks);
		}

		public void showAll() {
			tracks.clear();
			tracks.addAll(allTracks);
		}

		/**
		 * My tracks are those with owner id 0 or the current consumer id.
		 */
		public void showMine() {
			ArrayList<WayTrack> tempList = new ArrayList<WayTrack>();
			for (WayTrack track : allTracks) {
				if (track.ownerId != 0
						&& track.ownerId != FishTrackerApplication
								.getConsumerId()) {
					continue;
				}
				tempList.add(track);
			}
			tracks.clear();
			tracks.addAll(tempList);
		}

		public void showRoutes() {
			tracks.clear();
			tracks.addAll(savedTrackList);
		}

		@Override
		public int getCount() {
			return tracks.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null instead of throwing.
			if (tracks != null && position < tracks.size()) {
				return tracks.get(position);
			}
			return null;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TrackListViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tv_track_row, null);
				holder = new TrackListViewHolder();
				holder.timeStamp = (TextView) convertView
						.findViewById(R.id.timeStamp);
				holder.notes = (TextView) convertView.findViewById(R.id.notes);
				holder.from = (TextView) convertView.findViewById(R.id.from);
				holder.status = (ImageView) convertView
						.findViewById(R.id.status);
				holder.to = (TextView) convertView.findViewById(R.id.to);
				holder.ownerName = (TextView) convertView
						.findViewById(R.id.ownerName);
				holder.trackTypeDetail = (ImageView) convertView
						.findViewById(R.id.trackTypeDetail);
				holder.netTypeDetail = (ImageView) convertView
						.findViewById(R.id.netTypeDetail);
				convertView.setTag(holder);
			} else {
				holder = (TrackListViewHolder) convertView.getTag();
			}
			final WayTrack t = tracks.get(position);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox2);
			// Each row first takes the select-all state, then is ticked if its position is in
			// selectedPositions; the click listener keeps that list in step with the box.
			if (selectAllButton
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.downloadUnSelect))) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!((CheckBox) view).isChecked()) {
						for (int i = 0; i < selectedPositions.size(); i++) {
							if (selectedPositions.get(i) == position) {
								selectedPositions.remove(i);
								return;
							}
						}
						return;
					}
					selectedPositions.add(position);
				}
			});
			for (int i = 0; i < selectedPositions.size(); i++) {
				if (selectedPositions.get(i) == position) {
					cb.setChecked(true);
					break;
				}
			}
			// Owner names show only for tracks of other users, compared against userId captured in
			// onCreate.
			if (t.ownerId == 0 || t.ownerId == userId) {
				holder.ownerName.setText("");
			} else {
				holder.ownerName.setText(t.ownerName);
			}
			if (t.serverId > 0) {
				holder.status.setVisibility(View.VISIBLE);
			} else if (t.ownerId == 0
					|| t.ownerId == FishTrackerApplication.getConsumerId()) {
				holder.status.setVisibility(View.GONE);
			} else {
				holder.status.setVisibility(View.VISIBLE);
			}
			holder.timeStamp.setText(t.formatDate());
			if (t.note != null && t.note.length() > 0) {
				holder.notes.setText(t.note);
			} else {
				holder.notes.setText("");
			}
			holder.from.setText(t.describeStart("\n"));
			holder.to.setText(t.describeEnd("\n"));
			if (t.trackType > 0) {
				holder.trackTypeDetail.setImageResource(WayTrack
						.getTrackIcon(t.trackType));
				holder.trackTypeDetail.setVisibility(View.VISIBLE);
			} else {
				holder.trackTypeDetail.setVisibility(View.GONE);
			}
			if (t.netType > 0) {
				holder.netTypeDetail.setImageResource(WayTrack
						.getNetIcon(t.netType));
				holder.netTypeDetail.setVisibility(View.VISIBLE);
			} else {
				holder.netTypeDetail.setVisibility(View.GONE);
			}

			if (currentTrack == t) {
				convertView.setBackgroundColor(highlightColor);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class TrackListViewHolder {
			public TextView timeStamp;
			public TextView notes;
			public TextView from;
			public TextView to;
			public ImageView status;
			public TextView ownerName;
			public ImageView trackTypeDetail;
			public ImageView netTypeDetail;
		}
	}
}
