/*
 * Shows a vessel on an osmdroid map and keeps a fixed stack of overlays on it. On creation, a
 * positive int extra named "extra" starts TrackLoadTask, which fetches today's positions for that
 * vessel, splits them into blue track segments with start and end markers, and then creates a
 * TrackInfoPanel. Any other value starts RecordsLoadTask, which merges expedition grid cells by
 * key and builds grid overlays from them. Both modes also start BorderLoadTask, which turns
 * database borders into polygons and polylines. Each result and each position callback ends in
 * refreshMap, which re-centres the map and re-adds every overlay from the shared lists and fields.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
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
import android.os.Message;
import android.os.PowerManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Border;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import unnamed.BaseActivity;
import unnamed.ContourOverlay;
import unnamed.CenterMarkerOverlay;
import unnamed.DateUtils2;
import unnamed.Expedition;
import unnamed.GeoEvent;
import unnamed.GeoFormat;
import unnamed.GridCell;
import unnamed.GridOverlayManager;
import unnamed.TrackInfoPanel;
import unnamed.JsonHelper;
import unnamed.MapMarkerOverlay;
import unnamed.MapScrollListener;
import unnamed.TrackPositionListener;
import unnamed.PositionRecord;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class DriverMonitorActivity extends BaseActivity implements
		View.OnClickListener, TrackPositionListener {

	/**
	 * Set in onCreate before any task is started, because TrackLoadTask.doInBackground decodes its
	 * circle icon through it.
	 */
	public static Context appContext;
	/**
	 * Any message clears the loading flag first, because refreshMap only re-adds overlays when
	 * loading is false. It then rebuilds the grid overlays from entries with the same 10.0
	 * argument RecordsLoadTask uses, and redraws at the current centre.
	 */
	public final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			borderOverlay.buildOverlays(10.0, entries);
			refreshMap(mapView.getMapCenter().getLatitude(), mapView
					.getMapCenter().getLongitude());
		}
	};

	public GridOverlayManager borderOverlay;

	public TextView legendLabel1;
	public TextView legendLabel2;
	public TextView legendLabel3;
	public TextView legendLabel4;
	public TextView legendLabel5;

	/**
	 * Holds the single current-location item after each refreshMap; DirectionOverlay shares this
	 * list and reads index 0 to place its arrow.
	 */
	public ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	/**
	 * One decimal place; onCreate sets CEILING rounding, so 1.21 formats as "1.3" and -1.29 as
	 * "-1.2".
	 */
	public DecimalFormat distanceFormat = new DecimalFormat("0.0");
	/**
	 * Filled by captureScreen with a copy of the window scaled to 512 pixels wide.
	 */
	public Bitmap screenshot;
	public TextView centerLocationView;
	public TextView distanceTool;
	public TextView currLocationView;

	public Button increaseButton;

	public DirectionOverlay directionOverlay;
	/**
	 * Created once from the first point, then updated in place, so any code holding this reference
	 * sees later positions.
	 */
	public GeoPoint centerPoint;
	/**
	 * Degrees from GeoFormat.bearing, truncated to int in onPositionChanged and used as the
	 * arrow's rotation in DirectionOverlay.draw.
	 */
	public int bearing;

	/**
	 * Read from the intent extra; a value above zero selects track mode in onCreate.
	 */
	public int vesselId;
	public GeoPoint currentPoint;

	public RecordsLoadTask recordsTask;
	public String vesselName;
	/**
	 * Time of the latest position in milliseconds; the arrow's time and date label is drawn only
	 * while it is above zero.
	 */
	public long timestamp;
	/**
	 * Passed to every bitmap decode done by the tasks and by DirectionOverlay.
	 */
	public BitmapFactory.Options decodeOptions;

	public TextView speedLabel;
	public Button decreaseButton;
	public ImageView menuButton;

	public MapView mapView;
	public TextView zoomView;

	public Handler handler = new Handler();

	/**
	 * Redraws the map at its current centre, using the same path as a position update.
	 */
	public Runnable centerUpdater = new Runnable() {
		@Override
		public void run() {
			refreshMap(mapView.getMapCenter().getLatitude(), mapView
					.getMapCenter().getLongitude());
		}
	};

	/**
	 * Starts as an empty overlay with the circle icon, so refreshMap has something to add.
	 * TrackLoadTask.onPostExecute replaces it with the overlay that holds the start and end
	 * markers.
	 */
	public CenterMarkerOverlay trackOverlay;
	/**
	 * Holds both line-type borders and blue track segments. TrackLoadTask clears this list in
	 * onPreExecute, which runs inside execute(); onCreate starts the track task before the border
	 * task, so border lines are appended after that clear.
	 */
	public ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	public ArrayList<Polygon> polygons = new ArrayList<>();

	public TrackInfoPanel infoPanel;
	/**
	 * Merged grid cells. RecordsLoadTask replaces the contents on the UI thread, and both
	 * refreshHandler and RecordsLoadTask pass them to borderOverlay.buildOverlays.
	 */
	public ArrayList<GridCell> entries = new ArrayList<GridCell>();
	public BorderLoadTask borderTask;
	public boolean loading = false;
	public ContourOverlay overlayController;
	/**
	 * Both formats are static and used only from DirectionOverlay.draw. "hh" gives a 12-hour clock
	 * and "a" the AM/PM marker.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM/dd/yyyy");

	public static void filterWarnings(DriverMonitorActivity activity, String s) {
		if ("******".equals(s)) {

		} else if ("*".equals(s)) {

		} else {
			if ("**".equals(s)) {

			} else {
			}
		}
	}

	/**
	 * Returning true reports every marker click as handled, so the marker's default click handling
	 * does not run.
	 */
	public Marker.OnMarkerClickListener markerClickListener = new Marker.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker, MapView mapView) {
			return true;
		}
	};

	/**
	 * For "******" nothing happens. For any other string, the decor view's drawing cache is copied
	 * and scaled. Any failure is printed, and screenshot keeps its previous value.
	 */
	public static void captureScreen(DriverMonitorActivity activity, String s) {
		if ("******".equals(s)) {
		} else {
			try {
				View rootView = activity.getWindow().getDecorView().getRootView();
				rootView.setDrawingCacheEnabled(true);
				// The cache bitmap is copied before caching is turned off on the next line, which
				// releases that bitmap.
				Bitmap screenshotWithUi = Bitmap.createBitmap(rootView
						.getDrawingCache());
				rootView.setDrawingCacheEnabled(false);
				// The height is a double so that 512.0 / width * height stays in floating point; a
				// 1080 by 1920 capture becomes 512 by 910.
				double height = screenshotWithUi.getHeight();
				int width = screenshotWithUi.getWidth();
				// Scale to a width of 512 while keeping the aspect ratio
				int newHeight = (int) (512.0 / width * height);
				activity.screenshot = Bitmap.createScaledBitmap(screenshotWithUi, 512,
						newHeight, true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void showNormal(DriverMonitorActivity activity) {

	}

	/**
	 * Every caller funnels through here: position callbacks, the handler, the runnable and all
	 * three tasks. The zoom label is updated in both branches.
	 */
	public void refreshMap(double latitude, double longitude) {
		// While loading, the map is left with no overlays at all until a later call finds loading
		// false.
		if (loading) {
			mapView.getOverlays().clear();
		} else {
			// The point returned by the UiUtils helper becomes currentPoint, and onPositionChanged
			// uses it as the previous position for the next bearing.
			currentPoint = UiUtils
					.clearOverlaysAndCreatePoint(mapView, latitude, longitude);
			if (centerPoint == null) {
				centerPoint = new GeoPoint(currentPoint);
			} else {
				centerPoint.setLatitude(currentPoint.getLatitude());
				centerPoint.setLongitude(currentPoint.getLongitude());
			}
			mapView.getController().setCenter(currentPoint);
			// The add order sets the draw order, because osmdroid draws overlays in list order:
			// border polygons at the bottom, then track markers, lines, and the direction arrow
			// above them.
			mapView.getOverlays().addAll(polygons);
			mapView.getOverlays().add(trackOverlay);
			mapView.getOverlays().addAll(polylines);
			// Reset to exactly one item at the new point, so the arrow always sits at the latest
			// position.
			items.clear();
			OverlayItem myLocationOverlayItem = new OverlayItem("", "", "",
					currentPoint);
			items.add(myLocationOverlayItem);
			mapView.getOverlays().add(directionOverlay);
			overlayController.refresh();
			borderOverlay.addOverlaysToMap();
			UiUtils.appendCoordinatePair(latitude, true, new StringBuffer(), "\n", longitude,
					false);
			// The text views change only once TrackLoadTask has created infoPanel, so they stay
			// untouched in grid-records mode.
			if (infoPanel != null) {
				currLocationView.setText(infoPanel.locationText);
				centerLocationView.setText(DateUtils2.decodeSafely(vesselName));
			}
			mapView.invalidate();
		}
		// Produces text of the form "Zoom: " followed by the current zoom level and the maximum
		// zoom level in parentheses.
		StringBuffer buf1 = UiUtils.toStringBuffer("Zoom: ");
		buf1.append(mapView.getZoomLevel());
		buf1.append("(");
		buf1.append(mapView.getMaxZoomLevel());
		buf1.append(")");
		zoomView.setText(buf1.toString());
	}

	@Override
	public void onPositionChanged(GeoEvent geo, boolean updated) {
		if (currentPoint != null) {
			if (updated) {
				bearing = (int) GeoFormat.bearing(currentPoint.getLatitude(),
						currentPoint.getLongitude(), geo.latitude,
						geo.longitude);
			} else {
				bearing = (int) GeoFormat.bearing(geo.latitude, geo.longitude,
						currentPoint.getLatitude(), currentPoint.getLongitude());
			}
		}
		timestamp = geo.time;
		vesselName = geo.vesselName;
		refreshMap(geo.latitude, geo.longitude);
	}

	@Override
	public void onClick(View v) {
		if (v == menuButton) {
			PopupMenu popup = new PopupMenu(this, menuButton);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.popupmenu_fd, popup.getMenu());

			// Force the popup menu to show its item icons
			try {
				// Reflection finds PopupMenu's "mPopup" field and calls setForceShowIcon(true) on
				// the helper it holds. If anything throws, the exception is printed and the menu
				// still opens, without icons.
				for (Field field : popup.getClass().getDeclaredFields()) {
					if ("mPopup".equals(field.getName())) {
						field.setAccessible(true);
						Object menuPopupHelper = field.get(popup);
						Class<?> classPopupHelper = Class
								.forName(menuPopupHelper.getClass().getName());
						Method setForceIcons = classPopupHelper.getMethod(
								"setForceShowIcon", new Class[] { Boolean.TYPE });

						setForceIcons.invoke(menuPopupHelper, new Object[] {
								Boolean.valueOf(true)
						});
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The listener returns true for every item, so each selection counts as handled.
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if ((item.getItemId() == R.id.violation)
							|| (item.getItemId() == R.id.warning)) {
					} else if (item.getItemId() == R.id.noRecords) {
						captureScreen(DriverMonitorActivity.this, "******");
					} else if (item.getItemId() == R.id.deviceTurnedOFF) {
						captureScreen(DriverMonitorActivity.this, "**");
					} else if (item.getItemId() == R.id.illegalFishing) {
						captureScreen(DriverMonitorActivity.this, "*");
					} else if (item.getItemId() == R.id.normal) {
						showNormal(DriverMonitorActivity.this);
					} else if (item.getItemId() == R.id.warningNoRecords) {
						filterWarnings(DriverMonitorActivity.this, "******");
					} else if (item.getItemId() == R.id.warningDeviceTurnedOFF) {
						filterWarnings(DriverMonitorActivity.this, "**");
					} else if (item.getItemId() == R.id.warningIllegalFishing) {
						filterWarnings(DriverMonitorActivity.this, "*");
					}
					return true;
				}
			});
			popup.show();
		} else if (increaseButton == v) {
			// The speed buttons do nothing until a track has loaded. After each change, speedLabel
			// shows infoPanel.playbackSpeed.
			if (infoPanel != null) {
				infoPanel.increaseSpeed();
				UiUtils.appendIntToView(UiUtils.newStringBuilder(""),
						infoPanel.playbackSpeed, speedLabel);
			}
		} else if (decreaseButton == v) {
			if (infoPanel != null) {
				infoPanel.decreaseSpeed();
				UiUtils.appendIntToView(UiUtils.newStringBuilder(""),
						infoPanel.playbackSpeed, speedLabel);
			}
		} else if (v == distanceTool) {
			// The distance label switches the contour overlay, which onCreate starts enabled.
			overlayController.toggle();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boat_owner_vessel_monitor);
		// CEILING rounds toward positive infinity at the single decimal the pattern keeps.
		distanceFormat.setRoundingMode(RoundingMode.CEILING);
		zoomView = ((TextView) findViewById(R.id.zoomView));
		menuButton = ((ImageView) findViewById(R.id.popupMenu1));
		menuButton.setOnClickListener(this);
		// The menu button is wired but starts invisible, so its popup opens only once the button
		// is made visible.
		menuButton.setVisibility(View.INVISIBLE);
		mapView = ((MapView) findViewById(R.id.map));
		mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.setUseDataConnection(true);
		borderOverlay = new GridOverlayManager(mapView, this);
		MapMarkerOverlay iconLegend = new MapMarkerOverlay(mapView, this);
		overlayController = new ContourOverlay(this, mapView);
		overlayController.enabled = true;
		distanceTool = ((TextView) findViewById(R.id.distanceTool));
		distanceTool.setOnClickListener(this);

		// The overlay receives the same items list that refreshMap rewrites, so no separate update
		// call is needed.
		directionOverlay = new DirectionOverlay(items, null,
				getApplicationContext());
		mapView.getOverlays().add(directionOverlay);
		mapView.getController().setZoom(12.0);
		mapView.postInvalidate();
		mapView.setMapListener(new MapScrollListener(this));
		currLocationView = ((TextView) findViewById(R.id.currLocation));
		currLocationView.setVisibility(View.INVISIBLE);
		centerLocationView = ((TextView) findViewById(R.id.centerLocation));
		centerLocationView.setVisibility(View.INVISIBLE);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This is set before either load task is started below, because
		// TrackLoadTask.doInBackground reads it.
		appContext = getApplicationContext();

		// This placeholder stays in use in records mode; track mode replaces it when its task
		// finishes.
		trackOverlay = new CenterMarkerOverlay();
		Bitmap trackIcon = BitmapFactory.decodeResource(
				appContext.getResources(),
				R.drawable.ic_panorama_fish_eye_black_48dp, null);
		trackOverlay.setIcon(trackIcon);

		increaseButton = ((Button) findViewById(R.id.increaseButton));
		increaseButton.setOnClickListener(this);
		decreaseButton = ((Button) findViewById(R.id.decreaseButton));
		decreaseButton.setOnClickListener(this);

		legendLabel1 = ((TextView) findViewById(R.id.color1));
		legendLabel2 = ((TextView) findViewById(R.id.color2));
		legendLabel3 = ((TextView) findViewById(R.id.color3));
		legendLabel4 = ((TextView) findViewById(R.id.color4));
		legendLabel5 = ((TextView) findViewById(R.id.color5));
		speedLabel = ((TextView) findViewById(R.id.speedLbl));
		// 8 is View.GONE, so the speed label takes no layout space.
		speedLabel.setVisibility(8);
		legendLabel1.setText("< 20%");
		legendLabel2.setText("< 40%");
		legendLabel3.setText("< 60%");
		legendLabel4.setText("< 80%");
		legendLabel5.setText("< 100%");

		Intent intent = getIntent();
		vesselId = intent.getIntExtra("extra", 0);
		// Exactly one of the two data tasks runs. The records task is started only when none
		// exists yet or the previous one has finished, and it always requests 1.
		if (vesselId > 0) {
			showProgress();

			TrackLoadTask trackTask = new TrackLoadTask();
			trackTask.execute(new Void[0]);
		} else if ((recordsTask == null)
				|| (recordsTask.getStatus() == AsyncTask.Status.FINISHED)) {
			recordsTask = new RecordsLoadTask();
			showProgress();
			recordsTask.execute(new Integer[] { Integer.valueOf(1) });
		}
		// Borders load in both modes, and this task starts after the track task, so the track
		// task's clear of polylines cannot drop border lines.
		if ((borderTask == null)
				|| (borderTask.getStatus() == AsyncTask.Status.FINISHED)) {
			borderTask = new BorderLoadTask();
			borderTask.execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses with the activity, once a track panel exists.
		if (infoPanel != null) {
			infoPanel.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Reads borders from the app database off the UI thread. Types 1 and 2 become polygons, with
	 * type 1 getting a red outline and a translucent red fill and type 2 a translucent yellow
	 * fill. Any other type becomes a 10-pixel red polyline.
	 */
	public class BorderLoadTask extends AsyncTask<Double, Void, Void> {
		private final ArrayList<Polygon> newPolygons = new ArrayList<Polygon>();
		private final ArrayList<Polyline> newPolylines = new ArrayList<Polyline>();

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Double... item) {
			// Runs off the UI thread and collects shapes in task-local lists; they are appended
			// to the lists that refreshMap adds to the map in onPostExecute.
			List<Border> borders = FishTrackerApplication.database.getBorders();
			for (Border border : borders) {
				ArrayList<GeoPoint> points = border.toGeoPoints();
				if ((border.type == 1) || (border.type == 2)) {
					Polygon polygon = new Polygon(mapView);
					polygon.setPoints(points);
					Paint paint = polygon.getOutlinePaint();
					if (border.type == 1) {
						paint.setColor(Color.RED);
						// An alpha of 100 out of 255 leaves the fill about 39 percent opaque, so
						// the map stays visible underneath.
						polygon.setFillColor(Color.argb(100, 255, 0, 0));
					} else if (border.type == 2) {
						polygon.setFillColor(Color.argb(100, 255, 255, 0));
					}
					paint.setStrokeWidth(1);
					paint.setPathEffect(new CornerPathEffect(0));
					paint.setAntiAlias(true);
					newPolygons.add(polygon);
				} else {
					Polyline polyline = new Polyline();
					// Line-type borders with no points are skipped, while polygon types are added
					// whatever their point count.
					if (points.size() > 0) {
						polyline.setPoints(points);
						Paint paint = polyline.getPaint();
						paint.setColor(Color.RED);
						paint.setStrokeWidth(10);
						paint.setPathEffect(new CornerPathEffect(10));
						paint.setAntiAlias(true);
						newPolylines.add(polyline);
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The results are appended to the shared lists, and the map is redrawn at its current
			// centre so the borders show without waiting for another position update.
			polygons.addAll(newPolygons);
			polylines.addAll(newPolylines);
			refreshMap(mapView.getMapCenter().getLatitude(), mapView
					.getMapCenter().getLongitude());
		}
	}

	/**
	 * Draws the latest position as an arrow rotated by bearing, with the time and date of
	 * timestamp above it.
	 */
	public class DirectionOverlay extends ItemizedIconOverlay<OverlayItem> {
		public DirectionOverlay(
				List<OverlayItem> list,
				ItemizedIconOverlay.OnItemGestureListener<OverlayItem> onItemGestureListener,
				Context context) {
			super(list, null, context);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// When items is empty, only the default item drawing runs.
			if (!items.isEmpty()) {
				GeoPoint overlayItemGeoPoint = (GeoPoint) ((OverlayItem) items.get(0))
						.getPoint();
				Point point = new Point();
				// Converts the geographic point to screen pixels for the current projection, so
				// the arrow follows panning and zoom.
				mapView.getProjection().toPixels(overlayItemGeoPoint, point);
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setTextSize(30.0F);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setAntiAlias(true);
				// The arrow is decoded and rotated again on every draw. A rotation by bearing
				// degrees through createBitmap with a matrix returns a bitmap whose bounds grow at
				// non-right angles.
				Bitmap overlayArrow = BitmapFactory.decodeResource(
						getResources(), R.drawable.direction_arrow_small,
						decodeOptions);
				Matrix matrix = new Matrix();
				matrix.postRotate(bearing);
				overlayArrow = Bitmap.createBitmap(overlayArrow, 0, 0,
						overlayArrow.getWidth(), overlayArrow.getHeight(),
						matrix, true);
				canvas.save();
				canvas.drawBitmap(overlayArrow,
						UiUtils.rightOffset(overlayArrow, 2, point.x),
						UiUtils.bottomOffset(overlayArrow, 2, point.y), null);
				// The ascent is negative, so this sum is the negative of the text's height; it is
				// passed to UiUtils.centerOffset to place the label lines.
				float textheight = paint.descent() + paint.ascent();
				// UiUtils.drawText receives the canvas, the time text and a position at offset
				// -10, and returns a buffer. The date is appended to that buffer, and the outer
				// drawText draws the result at offset 40.
				if (timestamp > 0L) {
					canvas.drawText(
							UiUtils.drawText(
									canvas,
									new StringBuffer().append(
											DriverMonitorActivity.timeFormat
													.format(new Date(timestamp)))
											.toString(),
									UiUtils.rightOffset(overlayArrow, 2, point.x),
									UiUtils.centerOffset((int) textheight, -10, 2,
											point.y - overlayArrow.getHeight()), paint)
									.append(DriverMonitorActivity.dateFormat
											.format(new Date(timestamp)))
									.toString(),
							UiUtils.rightOffset(overlayArrow, 2, point.x),
							UiUtils.centerOffset((int) textheight, 40, 2,
									point.y - overlayArrow.getHeight()), paint);
				}
				canvas.restore();
			}
		}

		/**
		 * Taps are reported as handled here.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {

			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent, MapView paramMapView) {
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent motionEvent,
				MapView paramMapView) {
			// Returning false leaves touch drags to the map, so it can still pan under this
			// overlay.
			return false;
		}
	}

	/**
	 * Fetches expeditions for the requested value and merges their grid cells by gridKey. A
	 * repeated key adds the later cell's timestamp to the first cell through addTime, so each key
	 * yields one entry.
	 */
	public class RecordsLoadTask extends AsyncTask<Integer, Void, Void> {
		/**
		 * Both start at zero, so when no cell has points, the map is centred on 0,0.
		 */
		public double lastLongitude = 0.0D;
		public double lastLatitude = 0.0D;
		private final ArrayList<GridCell> newEntries = new ArrayList<GridCell>();

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Integer... item) {
			HashMap<String, GridCell> keys = new HashMap<String, GridCell>();
			// Entries is shared with the refresh handler and the border overlay. It is cleared
			// and refilled from the merged map in onPostExecute.
			newEntries.clear();
			try {
				List<Expedition> expeditions = ServerApi.instance
						.getExpeditions(item[0].intValue());
				for (Iterator iterator = expeditions.iterator(); iterator
						.hasNext();) {
					Expedition expedition = (Expedition) iterator.next();
					Iterator iterator1 = expedition.grids.iterator();
					while (iterator1.hasNext()) {
						GridCell gridCell = (GridCell) iterator1.next();
						// The first cell seen for a key is kept as the representative; later cells
						// with the same key add only their time.
						GridCell gridCell1 = keys.get(gridCell.gridKey());
						if (gridCell1 == null) {
							keys.put(gridCell.gridKey(), gridCell);
						} else {
							gridCell1.addTime(gridCell.timestamp);
						}
					}
				}
			} catch (Exception expedition) {
				expedition.printStackTrace();
			}

			Iterator iterator;
			// HashMap iteration order is unspecified, so the centre comes from whichever cell with
			// points is visited last.
			for (iterator = keys.keySet().iterator(); iterator.hasNext();) {
				String s = (String) iterator.next();
				GridCell gridCell = keys.get(s);
				newEntries.add(gridCell);
				if (gridCell.gridPoints.size() > 0) {
					// lastLongitude receives the latitude and lastLatitude the longitude;
					// onPostExecute passes them as refreshMap(lastLongitude, lastLatitude), so the
					// latitude still arrives first.
					lastLongitude = gridCell.gridPoints.get(0).getLatitude();
					lastLatitude = ((GeoPoint) gridCell.gridPoints.get(0))
							.getLongitude();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			// The shared list is replaced here on the UI thread instead of in doInBackground, so
			// the handler never reads it half-filled.
			entries.clear();
			entries.addAll(newEntries);
			// Overlays are built here on the UI thread with the same 10.0 argument the
			// refresh handler uses.
			borderOverlay.buildOverlays(10.0, entries);
			refreshMap(lastLongitude, lastLatitude);
		}
	}

	/**
	 * Fetches today's positions for vesselId, keeps only position records, and splits them into
	 * blue polylines at large jumps. Each polyline is published as soon as it is complete, and
	 * onPostExecute installs the marker overlay and the playback panel.
	 */
	public class TrackLoadTask extends AsyncTask<Void, Polyline, List<GeoEvent>> {
		public double lastLongitude = 0.0D;
		public double lastLatitude = 0.0D;
		/**
		 * Built in the background and kept separate from the activity's field until onPostExecute
		 * swaps it in on the UI thread.
		 */
		public CenterMarkerOverlay trackOverlay;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Runs synchronously inside execute(), so the list is emptied before any segment is
			// published.
			polylines.clear();
		}

		@Override
		public void onProgressUpdate(Polyline[] polyline) {
			polylines.add(polyline[0]);
		}

		@Override
		public List<GeoEvent> doInBackground(Void... params) {
			double lt_prev = 0.0D;
			double lg_prev = 0.0D;
			ArrayList<GeoEvent> geoEventList = new ArrayList<GeoEvent>();
			trackOverlay = new CenterMarkerOverlay();
			Bitmap iconCircle = BitmapFactory
					.decodeResource(
							appContext.getResources(),
							R.drawable.ic_panorama_fish_eye_black_48dp,
							decodeOptions);
			Bitmap iconCircle2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.moreinfo_arrow, decodeOptions);
			trackOverlay.setIcon(iconCircle);
			JsonHelper jsonHelper = null;
			try {
				// Calendar.MONTH is zero-based (January is 0), and the value is passed to
				// fetchPositions without adjustment.
				Calendar calendar = Calendar.getInstance();
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int month = calendar.get(Calendar.MONTH);
				int year = calendar.get(Calendar.YEAR);
				jsonHelper = ServerApi.instance.fetchPositions(vesselId, day,
						month, year);
				// The response body is parsed only when intValue is 1001; any other value leaves
				// the list empty.
				if (jsonHelper.intValue == 1001) {
					JSONArray jsonArray = new JSONArray(jsonHelper.stringValue);
					for (int i = 0; i < jsonArray.length(); ++i) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						GeoEvent event = GeoEvent.fromJson(jsonObject);
						if (event.type == PositionRecord.TYPE_POSITION) {
							geoEventList.add(event);
							// As in RecordsLoadTask, lastLongitude holds the latitude and the call
							// in onPostExecute passes it back in latitude position.
							lastLongitude = event.latitude;
							lastLatitude = event.longitude;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				if (jsonHelper != null) {
					int tmpRes = jsonHelper.intValue;
				}
			}
			// At least two events are needed: one marker goes at the first event and another at
			// the event returned by UiUtils.fromEnd, both with the arrow icon.
			if (geoEventList.size() > 1) {
				BitmapDrawable arrow = new BitmapDrawable(getResources(),
						iconCircle2);
				Marker marker1 = new Marker(mapView);
				marker1.setPosition(geoEventList.get(0).toGeoPoint());
				marker1.setIcon(arrow);
				marker1.setOnMarkerClickListener(markerClickListener);
				trackOverlay.add(marker1);
				Marker marker2 = new Marker(mapView);
				marker2.setPosition(((GeoEvent) UiUtils.fromEnd(geoEventList, 1))
						.toGeoPoint());
				marker2.setIcon(arrow);
				marker2.setOnMarkerClickListener(markerClickListener);
				trackOverlay.add(marker2);
			}
			List<GeoPoint> positionItems = new ArrayList<GeoPoint>();
			Iterator iterator = geoEventList.iterator();
			while (iterator.hasNext()) {
				GeoEvent geoEvent = (GeoEvent) iterator.next();
				// The first event seeds the previous point, so its distance is zero and it starts
				// the first segment. Any event whose predecessor lies exactly at 0,0 is seeded the
				// same way.
				if (lt_prev == 0.0D && lg_prev == 0.0D) {
					lt_prev = geoEvent.latitude;
					lg_prev = geoEvent.longitude;
				}

				double distance = GeoFormat.haversineDistance(lt_prev, lg_prev,
						geoEvent.latitude, geoEvent.longitude);
				lt_prev = geoEvent.latitude;
				lg_prev = geoEvent.longitude;
				// A large jump between positions ends the current track segment
				if (distance > 2000) {
					// The event at the far end of a jump joins no segment, although it becomes the
					// previous point. For close A and B, then C more than 2000 away, then D close
					// to C, the segments are [A, B] and [D]. A jump while the current segment is
					// empty publishes nothing.
					if (positionItems.size() > 0) {
						Polyline polyline = new Polyline();
						polyline.setPoints(positionItems);
						Paint paint = polyline.getPaint();
						paint.setColor(Color.BLUE);
						UiUtils.configurePaint(paint, Paint.Cap.ROUND, 10, 10,
								true);
						publishProgress(new Polyline[] { polyline });
						positionItems = new ArrayList<GeoPoint>();
					}
				} else {
					positionItems.add(geoEvent.toGeoPoint());
				}
			}
			// Publishes the last open segment, which no jump closed.
			if (positionItems.size() > 0) {
				Polyline polyline = new Polyline();
				polyline.setPoints(positionItems);
				Paint paint = polyline.getPaint();
				paint.setColor(Color.BLUE);
				UiUtils.configurePaint(paint, Paint.Cap.ROUND, 10, 10, true);
				publishProgress(new Polyline[] { polyline });
			}
			return geoEventList;
		}

		@Override
		public void onPostExecute(List<GeoEvent> geoEventList) {
			hideProgress();
			// The new marker overlay is installed before refreshMap, so the redraw includes the
			// start and end markers.
			DriverMonitorActivity.this.trackOverlay = this.trackOverlay;
			refreshMap(lastLongitude, lastLatitude);
			// Zoom is reset to 12 after the map is centred on the last position.
			mapView.getController().setZoom(12);
			// Once the panel exists, the speed buttons, pause and the location text start acting.
			// The panel is given the events, this activity as listener and the decor view.
			infoPanel = new TrackInfoPanel(geoEventList, DriverMonitorActivity.this,
					getWindow().getDecorView());
		}
	}
}
