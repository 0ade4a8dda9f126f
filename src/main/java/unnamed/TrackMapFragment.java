package unnamed;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.hd.R;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Hardware;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class TrackMapFragment extends BaseFragment
		implements DepthMarkers.DepthChangeListener,
		View.OnClickListener, TextWatcher, MapEventListener, StonePointListener, BuoyTrackListener, Marker.OnMarkerClickListener, MarkerDragListener, CompoundButton.OnCheckedChangeListener, CyclonePanel.ColorPickerListener {

	public static Context appContext;
	public double currentSpeed;
	public TextView arrivalTimeView;
	public double centerLatitude;
	public TextView remainingTimeView;
	public double centerLongitude;
	public View detailPanel;
	public Button clearNavButton;
	public boolean courseUpMode;
	public CheckBox centerMapCheckBox;
	public Polyline trackLine;
	public ContourLoadTask contourLoadTask;
	// waypoint lines
	public ArrayList<Polyline> routeLines;
	public ImageView arrowView;
	public ArrayList<OverlayItem> trackItems;
	public TrackLoadTask trackLoadTask;
	public ArrayList<OverlayItem> depthItems;
	public PositionUpdateTask depthTask;
	public ArrayList<OverlayItem> curItems;
	public TextView categoryView;
	public CatchMarkerOverlay catchOverlay;
	public TextView gpsStatusView;
	public DepthMarkerOverlay depthOverlay;
	public GeoPoint lastLocation;
	public LoadTracksTask tracksTask;
	public MarkerLoadTask markerLoadTask;
	public View contentView;
	public TextView leftArrowTextView;
	public TextView speedTextView;
	public TextView rightArrowTextView;
	public TextView bearingTextView;
	public ImageView centerArrowImage;
	public SonarPointAdapter actionAdapter;
	public View infoPanel;
	public DepthLayer depthLayer;
	public TextView titleText;
	public Button actionButton;
	public WayTrack currentTrack;
	public int trackCount;
	public ProgressBar loadingBar;
	public View destinationPanel;
	public TextView statusText;
	public float currentBearing;
	public TextView trawlStatsView;
	public StonePoint editingStone;
	public EditText distanceInput;
	public TextView nameView;
	public float courseBearing;
	public ImageView compassDirImage;
	public EditText bearingInput;
	public SonarChartView depthChart;
	public TextView textView;
	public boolean isLoadingTracks;
	public double currentLongitude; // current position
	public TextView targetBearingView;
	public double currentLatitude; // current position
	public double anchorLatitude = -1.0;
	public double anchorLongitude = -1.0;
	public double lastLatitude = -1.0;
	public double lastLongitude = -1.0;
	public ArrayList<SpeechBalloonOverlay> balloonOverlays = new ArrayList<>();
	public VLCVideoLayout videoLayout = null;
	public ArrayList<StonePoint> stonePoints;
	public double fetchLatitude;
	public boolean adapterPaused;
	public SimpleDateFormat timeFormat;
	public DecimalFormat distanceFormat;
	public ArrayList<Integer> bearingIndices;
	public String cameraUrl;

	public class TrackMarkerView extends ChartMarkerView {

		public ArrayList<WayTrackPoint> points;

		public final TextView positionView;
		public final TextView titleView;

		public TrackMarkerView(Context context, int layoutResource, ArrayList<WayTrackPoint> points2) {
			super(context, layoutResource);
			points= new ArrayList<>();
			points = points2;
			positionView = (TextView) findViewById(R.id.position);
			titleView = (TextView) findViewById(R.id.title);
		}

		@Override
		public void refreshContent(Entry e, ChartHighlight chartHighlight) {
			// The entry's x value is used as an index into points, so the chart x values must be
			// 0-based point positions.
			int i = (int) e.b();
			WayTrackPoint point = points.get(i);
			titleView.setText(point.formatDate());
			StringBuffer coordinates = new StringBuffer();
			UiUtils.appendCoordinates(point.lat, true, coordinates, " / ");
			coordinates.append(GeoFormat.formatDegreesMinutes(point.lng, false));
			positionView.setText(coordinates.toString());
			super.refreshContent(e, chartHighlight);
		}

		@Override
		public LabelAnchor getOffset() {
			// Centres the marker horizontally over the highlighted entry and places it fully
			// above.
			return new LabelAnchor(-(getWidth() / 2), -getHeight());
		}

	}

	public class ContourLoadTask extends AsyncTask<Double, Void, Void> {
		private ContourLoadTask() {}

		@Override
		protected void onPreExecute() { super.onPreExecute(); }

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}

		@Override
		protected Void doInBackground(Double... doubles) {
			double fetchLatitude = doubles[0];
			double fetchLongitude = doubles[1];
			try {
				contourMarkers.load(doubles[0],doubles[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public class PositionUpdateTask extends AsyncTask<Double, Void, Void> {
		private PositionUpdateTask() {}

		@Override
		protected void onPreExecute() { super.onPreExecute(); }

		@Override
		protected void onPostExecute(Void aVoid) { super.onPostExecute(aVoid); }

		@Override
		protected Void doInBackground(Double... doubles) {
			// a locked depth centre keeps the last fetched position
			if (!depthCenterLocked) {
				fetchLatitude =doubles[0];
				fetchLongitude = doubles[1];
			}
			depthMarkers.update(fetchLatitude, fetchLongitude, depthEnabled);
			depthLayer.update(fetchLatitude,fetchLongitude);
			return null;
		}
	}

	public final void updateArrivalTime() {
		double bear = GeoFormat.bearing(currentLatitude, currentLongitude, this.homeLat, this.homeLng);

		targetBearingView.setText(UiUtils.newText("").append(GeoFormat.formatDegreesPadded(Math.round(bear))).toString());
		double diff = Math.abs(bear - currentBearing);
		double btwnPoints =
				GeoFormat.haversineDistance(currentLatitude, currentLongitude,
						homeLat, homeLng);

		formatDistance(btwnPoints);

		double knots = FishTrackerApplication.convertSpeedToUnits(btwnPoints);
		// The travel time in minutes is distance divided by speed per hour. For example, 6 units
		// at a speed of 12 give 30 minutes. The int cast truncates any fraction.
		int minutes = (int) (knots / currentSpeed * 60.0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, minutes);
		String timeString = timeFormat.format(calendar.getTime());
		// Some locales format the day period as "a.m."/"p.m.". Normalising it to two letters keeps
		// the superscript span below aligned with the marker.
		String replaced = timeString.replace("a.m.", "AM");
		replaced = replaced.replace("p.m.", "PM");
		SpannableString addAm = new SpannableString(replaced);

		// The span covers the last two characters, which are assumed to be the AM/PM marker after
		// the replacements above. With a 24-hour timeFormat the span would cover the last two
		// digits instead.
		int length = replaced.length();
		int start = length - 2;
		addAm.setSpan(new SuperscriptSpan(), start, length, 0);
		addAm.setSpan(new RelativeSizeSpan(0.4f), start, length, 0);


		arrivalTimeView.setText(addAm);

		long toArrival = calendar.getTimeInMillis() - System.currentTimeMillis();

		// Taking % 24 drops whole days, so an arrival 26 hours away shows "2H 0M".
		int hrs = (int) (toArrival / 3600000L % 24L);
		int mins = (int) (toArrival / 60000L % 60L);

		remainingTimeView.setText((hrs) + "H " + mins + "M");
	}

	public final void updateStonePoint(double latitude, double longitude) {
		StonePoint point = editingStone;
		// Does nothing when no stone is being edited.
		if (point != null) {
			double betweenPoints = GeoFormat.haversineDistance(latitude, longitude, point.latitude, point.longitude);
			double distance = FishTrackerApplication.convertSpeedToUnits(betweenPoints);

			point = editingStone;
			point.bearing = Math.round(GeoFormat.bearing(latitude, longitude, point.latitude, point.longitude));
			editingStone.distance = distance;
			clearNavButton.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);

			point = editingStone;
			updateDestinationLabel(point.latitude, point.longitude);
			targetBearingView.setText(UiUtils.newText("").append(GeoFormat.formatDegreesPadded(Math.round(editingStone.bearing))).toString());

			formatDistance(betweenPoints);

			// Projects the current position ahead along the current bearing by the full
			// straight-line distance in km. The gap from that point to the stone is the distance
			// shown beside the arrow.
			GeoPoint destinationPoint = GeoDestination.INSTANCE.destinationPoint(latitude, longitude, betweenPoints / 1000.0, currentBearing);

			double newLat = destinationPoint.getLatitude();
			double newLng = destinationPoint.getLongitude();
			double finalDistance = GeoFormat.haversineDistance(newLat, newLng, editingStone.latitude, editingStone.longitude);
			// whether the stone lies within the half circle ahead of the current bearing
			boolean isLeft = false;
			// Scans the 180 bearings clockwise from the current heading. If the stone's bearing is
			// among them, the distance label goes on the left arrow; otherwise it goes on the
			// right.
			for (int i = 0; i < 180; i++) {
				int bearing = (int) currentBearing + i;
				// Keeps the index inside the 0..359 range of bearingIndices, so get() does not run
				// past the list.
				if (bearing > 359) {
					bearing = bearing - 359;
				}
				if (bearingIndices.get(bearing) == editingStone.bearing) {
					isLeft = true;
					break;
				}
			}

			double finalD = FishTrackerApplication.convertSpeedToUnits(finalDistance);

			// The padding pushes the centre arrow away from whichever side shows the label. It
			// defaults to 300 for distances of one unit or more.
			int padding = 300;
			String distStr2;
			// Distances under one unit are shown in smaller steps. Below 100 thousandths the metre
			// distance is shown in feet (× 3.28084). For example, 25 m gives "82 f" and a padding
			// of 82.
			if (finalD < 1) {
				int round = (int) (finalD * 1000);

				if (round < 100) {
					padding = (int) (finalDistance * 3.28084);
					distStr2 = Math.round(finalDistance * 3.28084) + " f";
				} else {
					distStr2 = UiUtils.formatInt("", round);
					padding = round;
				}
			} else {
				distStr2 = UiUtils.formatDistanceUnits(distanceFormat, finalD, new StringBuilder(), " ");
			}

			if (isLeft) {
				leftArrowTextView.setVisibility(View.VISIBLE);
				leftArrowTextView.setText(distStr2);
				rightArrowTextView.setVisibility(View.INVISIBLE);
				centerArrowImage.setPadding(0, 0, padding, 0);
			}
			else {
				leftArrowTextView.setVisibility(View.INVISIBLE);
				rightArrowTextView.setVisibility(View.VISIBLE);
				rightArrowTextView.setText(distStr2);
				centerArrowImage.setPadding(padding, 0, 0, 0);
			}
		}
	}

	public final void startContourLoad() {
		// Starts a new load only when none exists or the previous one has finished, so repeated
		// calls while loading are ignored.
		if (contourLoadTask == null || contourLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
			contourLoadTask = new ContourLoadTask();
			contourLoadTask.execute(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
		}
	}

	public void onLocationUpdate(double latitude, double longitude, double speed, float bearing) {

		// The first fix hides the progress bar and reveals the content views. Later fixes skip
		// this block.
		if (loadingBar.getVisibility() == View.VISIBLE) {
			loadingBar.setVisibility(View.INVISIBLE);
			speedTextView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			if (centerMapCheckBox != null) {
				centerMapCheckBox.setVisibility(View.VISIBLE);
			}
		}

		if (FishTrackerApplication.flagD) {
			gpsStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_1, 0, 0);
		}
		else {
			gpsStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_2,0, 0);
		}


		currentSpeed =speed;

		// A NaN speed is shown and used as 0, so the speed label never reads "NaN".
		if (Double.isNaN(speed)) {
			currentSpeed = 0;
		}
		speedTextView.setText(UiUtils.newText("").append(distanceFormat.format(currentSpeed)).toString());
		// The bearing is rounded to whole degrees because the compass and arrow logic compare
		// integer bearings.
		currentBearing = Math.round(bearing);
		// A failure in updateLocation is logged and swallowed, so the position fields and labels
		// below are still updated.
		try {
			updateLocation(latitude,longitude,bearing);
		}
		catch (Exception e) {
			System.out.println("xavier:error on update");
			e.printStackTrace();
		}
		// The current position is stored only after updateLocation, which therefore still sees the
		// previous values in these fields.
		currentLongitude = longitude;
		currentLatitude = latitude;
		UiUtils.setFormattedText(UiUtils.newText("").append((int) mapView.getZoomLevelDouble()).append("\n("), (int) mapView.getMaxZoomLevel(), ")", statusText);
		UiUtils.setFormattedText(UiUtils.newText(""), trackCount, " Tracks", categoryView);

		if (RecordFragmentActivity.trawlActive) {
			trawlStatsView.setText(RecordFragmentActivity.statsText);
		}
	}

	public final void startCameraStream(MediaPlayer mediaPlayer, LibVLC libvlc, Hardware camera) {
		try {
			String location = "";
			if (camera.streamInfo != null) {
				// streamInfo is expected as colon-separated fields, of which indices 1–3 fill the
				// user, password and host. Fewer fields throw, the exception is printed, and
				// location stays empty.
				String[] info = camera.streamInfo.split(":");
				try {
					int channel = 102;
					location = String.format("rtsp://%s:%s@%s:554/Streaming/Channels/%d", info[1], info[2], info[3], channel);

				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}

			// Without a usable address the method returns before play(), so the player stays idle.
			if (location.trim().length() == 0) {
				return;
			}
			Media p = new Media(libvlc, Uri.parse(location));
			mediaPlayer.setMedia(p);

			// The media is released right after setMedia. The player's own reference keeps the
			// stream open.
			p.release();

		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure in building the media is rethrown unchecked, so play() is not
			// reached.
			throw new RuntimeException("Invalid asset folder");
		}

		mediaPlayer.play();
	}

	public final void startDepthUpdate() {
		// Only a running task is cancelled. A pending one keeps its slot but is replaced by the
		// new task here either way.
		if (depthTask != null && depthTask.getStatus() == AsyncTask.Status.RUNNING) {
			depthTask.cancel(true);
			depthTask = null;
		}

		depthTask = new PositionUpdateTask();
		depthTask.execute(mapView.getMapCenter()
				.getLatitude(), mapView.getMapCenter()
				.getLongitude());
	}

	public final void startDataLoad(double latitude, double longitude) {
		// Same single-flight rule as the other loaders: a running task is never duplicated.
		if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
			dataTask = new GreatCircleRouteTask(latitude, longitude);
			dataTask.execute();
		}
	}

	public final void startTrackLoad(double lat, double lon) {
		if (trackLoadTask == null || trackLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
			isLoadingTracks = true;
			trackLoadTask = new TrackLoadTask();
			trackLoadTask.execute(lat, lon);
		}
	}

	public final void refreshTracks(double lat, double lng) {
		// The toast is shown only when a refresh actually starts.
		if (tracksTask == null || tracksTask.getStatus() == AsyncTask.Status.FINISHED) {
			tracksTask = new LoadTracksTask();
			Toast.makeText(TrackMapFragment.this.getActivity(), "Refreshing Tracks", Toast.LENGTH_SHORT)
					.show();

			tracksTask.execute(lat, lng);
		}
	}

	public final void showMarkDepthDialog() {
		// Without a known last location there is nothing to mark, so no dialog is shown.
		if (this.lastLocation == null) return;
		final double latitude = this.lastLocation.getLatitude();
		final double longitude =this.lastLocation.getLongitude();

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this.getActivity());
		alert.setTitle("Mark Depth");
		alert.setMessage(new StringBuffer().append(GeoFormat.formatDegreesMinutes(latitude, true)).append("\n").append(GeoFormat.formatDegreesMinutes(longitude, false)).toString());

		//textbox for value
		final EditText depthInput = new EditText(appContext);
		depthInput.setHint("Enter Depth");
		final InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open for the depth field. Both buttons hide it again.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
		depthInput.setInputType(InputType.TYPE_CLASS_PHONE);
		depthInput.setTextColor(Color.BLACK);
		depthInput.setText("");
		depthInput.requestFocus();

		alert.setView(depthInput);

		alert.setPositiveButton("Mark", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = depthInput.getEditableText().toString();

				double depth;
				try {
					depth = Double.parseDouble(value);
					String depthUnits = FishTrackerApplication.preferences.getString("depthin", "F");

					// With depth units "F", the entered value is multiplied by 1.8288 before
					// storing, so the stored depth is always in one unit.
					if ("F".equals(depthUnits)) {
						depth = depth * 1.8288;
					}
					int consumerId = FishTrackerApplication.getConsumerId();
					FishDatabase database = FishTrackerApplication.database;

					FishTrackerApplication.putBooleanPref("modified_depth", true);
					ContentValues values = new ContentValues();
					values.put("depth", depth);
					values.put("lat", latitude);
					values.put("lng", longitude);
					values.put("owner", consumerId);
					// Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row clashing
					// on a unique key replaces the existing one.
					database.db.insertWithOnConflict("DepthPoint", null, values, 5);
					// Restarts the depth task so the newly stored point is picked up around the
					// map centre.
					startDepthUpdate();

				} catch (Exception e) {
					e.printStackTrace();
				}

				dialog.cancel();
				inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			}
		});

		alert.create().show();

	}

	public final void updateDestinationLabel(double lat, double lng) {
		StringBuffer color = new StringBuffer();
		color.append("Stop");
		color.append("\n");
		UiUtils.appendLatLng(lat, true, color, "\n", lng, false);
		clearNavButton.setTextSize(1, 14.0f);
		clearNavButton.setText(color.toString());

		TextView scaleText = (TextView) destinationPanel.findViewById(R.id.lblDestination);
		if (scaleText != null) {
			String notes = FishTrackerApplication.getStringPref("nav_notes");
			// Non-empty navigation notes replace the default destination label.
			boolean b = notes != null && notes.length() > 0;
			if (b) {
				scaleText.setText(
						notes);
			} else {
				UiUtils.setLabelText(R.string.label_destinations, scaleText);
			}
		}
	}

	public void updateCompass() {
		if (bearingTextView == null) return;
		bearingTextView.setText(UiUtils.newText("").append(GeoFormat.formatDegreesPadded(Math.round(currentBearing))).toString());
		compassDirImage.setRotation(Math.round(-currentBearing));
		// At zoom 13 or below the map is always north-up. Above that it follows either the course
		// bearing or the current heading.
		if (mapView.getZoomLevelDouble() <= 13) {
			mapView.setMapOrientation(0);
		}
		else if (courseUpMode) {
			mapView.setMapOrientation(-courseBearing);
		}
		else {
			mapView.setMapOrientation(-currentBearing);

			Matrix matrix = new Matrix();
			matrix.postRotate(-currentBearing);
		}
	}

	public final void showCameraPopup(final Hardware camera) {

		View dialogView = UiUtils.inflate(this, R.layout.camera_popup, null);

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this.getActivity());
		alert.setView(dialogView);
		ArrayList<String> args = new ArrayList<String>();

		args.add("-vvv");
		args.add("--vout=android-display");

		final LibVLC libvlc = new LibVLC(this.getActivity(), args);
		final MediaPlayer mediaPlayer = new MediaPlayer(libvlc);

		final AlertDialog dialog = alert.create();

		final VLCVideoLayout video = (VLCVideoLayout) dialogView.findViewById(R.id.video);

		// Views must be attached before play() in startCameraStream, or the video has no surface
		// to render to.
		mediaPlayer.attachViews(video, null, true, false);

		startCameraStream(mediaPlayer, libvlc, camera);

		// tapping the video closes the popup and frees the player
		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player must be stopped and detached before release, and libvlc released
				// last, since the player was created from it.
				dialog.dismiss();
				mediaPlayer.stop();
				mediaPlayer.detachViews();
				mediaPlayer.release();
				libvlc.release();
			}

		});
		dialog.show();
	}

	public  void showMarkLocationDialog() {

		final View dialogView = UiUtils.inflate(
				this, R.layout.mark_location_alert, null);

		final EditText bearingField = (EditText) (dialogView.findViewById(R.id.bearing));
		final EditText distanceField = (EditText) (dialogView.findViewById(R.id.distance));

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this.getActivity());
		alert.setView(dialogView);


		alert.setCancelable(false)
				.setPositiveButton("Mark",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// parseDouble and parseInt throw on empty or non-numeric fields,
								// and nothing here catches that. lastLocation must also be
								// non-null when Mark is pressed.
								double value = Double.parseDouble(distanceField.getText().toString());
								String speedUnit = FishTrackerApplication.getSpeedUnit();

								// metres per distance unit
								double nm = "K"
										.equals(speedUnit) ? 1000 :
										"M".equals(speedUnit) ? 1609.34 : 1852;

								// Converts the entered distance to kilometres. For example, 2 with
								// unit "K" gives 2 × 1000 × 0.001 = 2 km, and 2 in the default
								// unit gives 2 × 1852 × 0.001 = 3.704 km.
								double fromD = value * nm * 0.001;

								int bearing = Integer.parseInt(bearingField.getText().toString());

								double r = 0.017453292519943295;

								double lat = lastLocation.getLatitude();
								double lng = lastLocation.getLongitude();

								// destination point from start, bearing and distance on a sphere of radius 6371 km
								double lat2 = lat * r;
								double cos = Math.cos(lat2);
								double sin = Math.sin(lat2);

								// The central angle in radians is the distance divided by the
								// radius. For example, 2 km / 6371 ≈ 0.000314 rad.
								double centralAngle = fromD / (double) 6371;
								double cos2 = Math.cos(centralAngle);
								double sin2 = Math.sin(centralAngle);
								double cos2b = Math.cos(bearing * r);
								double sin2b = Math.sin(bearing * r);

								double b = Math.asin(cos2b * (sin2 * cos) + cos2 * sin);
								double c = Math.atan2(cos * (sin2 * sin2b),
										cos2 - Math.sin(b) * sin) + lng * r;

								setNavTarget(b * 57.29577951308232, c * 57.29577951308232);
								TrackMapFragment.hideKeyboard(TrackMapFragment.this);

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}
				);

		alert.show();
	}

}
