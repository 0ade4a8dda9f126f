package unnamed;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.hd.R;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

public class TrackMapFragment extends MapOverlayFragment implements DepthMarkers.DepthChangeListener, View.OnClickListener, TextWatcher, MapEventListener, StonePointListener, BuoyTrackListener, Marker.OnMarkerClickListener, MarkerDragListener, CompoundButton.OnCheckedChangeListener, MapDataLoader.ColorPickerListener {

	public View infoPanel;
	public ImageView arrowView;
	public double anchorLatitude = -1;
	public double lastLon = -1;
	public TextView cardView;
	public boolean detailsVisible;
	public boolean detailsLocked;
	public TrackOverlayHelper chartHelper;
	public double cachedLongitude = -1;
	public ArrayList<SpeechBalloonOverlay> balloonOverlays = new ArrayList<SpeechBalloonOverlay>();
	public boolean fullscreenMode;
	public boolean infoHidden;
	public double currentLatitude;
	public double centerLongitude;
	public ImageView fullscreenButton;
	public TextView fullscreenLabel;
	public View listPanel;
	public TextView coordView;
	public TextView depthText;
	public View detailsView;
	public boolean isRouteVisible;
	public TextView cameraButton;
	public HeadingOverlay trackOverlay;

	public VesselOverlay nearbyOverlay;
	public CatchMarkerOverlay alertOverlay;
	public View detailPanel;
	public View filterPanel;
	public View buttonPanel;
	public View emptyView;
	public View buttonPanel2;
	public View infoPanel2;
	public Button clearNavButton;
	public View detailPanel2;
	public View contentView;
	public ArrayList<StonePoint> stonePoints;
	public ArrayList<StonePoint> stonePoints2;
	public ArrayList<OverlayItem> trackItems;
	public ArrayList<OverlayItem> depthItems;
    public ArrayList<OverlayItem> depthItems2;
    public Polyline trackLine;
	public ArrayList<Polyline> routeLines;
	public BasicPointAdapter listAdapter;
	public SonarPointAdapter actionAdapter;
	public TextView altitudeView;
	public BitmapFactory.Options decodeOptions;
	public boolean depthEnabled;
	public double accuracy;
	public GeoPoint currentLocation;
	public WayTrack currentTrack;
	public WayTrackPoint selectedPoint;
	public EditText lonMinutesField;
	public EditText bearingInput;
	public EditText lonSecondsField;
	public EditText latDegreesField;
	public EditText latMinutesField;
	public EditText lonDegreesField;
	public PfzLoadTask dataTask;
	public LoadTracksTask loadTracksTask;
	public DepthLoadTask depthTask2;
	public PositionUpdateTask depthTask;

	public TextView titleText;
	public PanelController panelController;
	public LibVLC libVlc = null;
	public MediaPlayer mediaPlayer = null;

	public final void calculateTrackStats() {
		final WayTrack track = FishTrackerApplication.database.getCurrentTrack();
		if (track == null) {
			return;
		}

		// Opening the chart stops live tracking first, so no new points arrive while the hour of
		// points is being read.
		RecordFragmentActivity activity = (RecordFragmentActivity) getActivity();
		try {
			if (activity.trackingService != null) {
				activity.trackingService.stopTracking();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		long endMillis = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR, -1);
		long startMillis = calendar.getTimeInMillis();


		// Only points from the last hour up to now are read, so a track with no recent points
		// shows the "not available" text instead of a chart.
		ArrayList<WayTrackPoint> wayPoints = FishTrackerApplication.database.getTrackPoints(track.trackId,
				startMillis, endMillis);

		String unitRate = FishTrackerApplication.getSpeedUnit();

		WayTrackPoint previousPoint = null;

		selectedPoint = null;
		final ArrayList<WayTrackPoint> fCurrentPoints = new ArrayList<WayTrackPoint>();
		final View popupView = UiUtils.inflate(this, R.layout.speedchart_popup, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(popupView);
		final EditText notesView = (EditText) popupView.findViewById(R.id.notes);
		final Spinner typeField = (Spinner) popupView.findViewById(R.id.stonetype);
		ArrayAdapter<?> spinAdapter = new StoneTypeAdapter(getActivity(), R.layout.stone_type_row, StonePoint.typeCodes);
		typeField.setAdapter(spinAdapter);
		final AlertDialog dialog = builder.create();

		Button doneButton = (Button) popupView.findViewById(R.id.done);
		final AlertDialog dialogFinal = dialog;
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogFinal.dismiss();
			}
		});

		final Button addButton = (Button) popupView.findViewById(R.id.add);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a selected chart point the add button only closes the dialog and nothing
				// is saved.
				if (selectedPoint != null) {
					StonePoint point = new StonePoint();
					point.latitude = selectedPoint.lat;
					point.longitude = selectedPoint.lng;
					point.notes = notesView.getText().toString();
					// The spinner positions match StonePoint.typeCodes, and the chosen code is
					// stored as an integer stone type.
					point.stoneType = Integer.parseInt(StonePoint.typeCodes[typeField.getSelectedItemPosition()]);

					// A stone is saved only if none exists at these exact coordinates; either way
					// the map moves to the point.
					boolean isSaved = FishTrackerApplication.database.isStoneSaved(point.latitude, point.longitude);

					if (!isSaved) {
						FishTrackerApplication.database.saveStonePoint(point);
						mapView.getController().animateTo(point.toGeoPoint());
					} else {
						mapView.getController().animateTo(point.toGeoPoint());
					}
				}
				dialogFinal.dismiss();
			}
		});

		final LineChart chart = (LineChart) popupView.findViewById(R.id.linechart);
		chart.k = true;
		chart.F(0.9f);
		chart.M = true;
		chart.N = true;
		chart.O = true;
		chart.P = true;
		chart.S = false;
		chart.L = true;
		ChartMarkerView mv = new TrackMarkerView(getActivity(), R.layout.chart_marker_view, fCurrentPoints);

		mv.setChartView(chart);
		chart.E = mv;
		chart.J = false;
		chart.setBackgroundColor(Color.LTGRAY);
		AxisSettings yAxis = chart.j;
		yAxis.setTextSize(20f);
		yAxis.enabled = true;
		yAxis.drawGridLines = true;
		yAxis.drawAxisLine = true;
		yAxis.drawLabels = false;
		final LineChart fChart = chart;
		chart.n = new nj() {

			@Override
			public void onValueSelected(Entry e, ChartHighlight h) {
				// The entry's x value is the index into fCurrentPoints filled in the loop below,
				// so the two lists have to stay in step.
				selectedPoint = fCurrentPoints.get((int) e.b());
				addButton.setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.layer3).setVisibility(View.VISIBLE);
				LineData data = (LineData) fChart.c_3;
				data.setHighlightEnabled(data.isHighlightEnabled());
				fChart.invalidate();
			}

			@Override
			public void onNothingSelected() {
			}
		};


		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();

        // The chart starts out empty with the "not available" text so a track with fewer than two
        // usable segments still shows a message.
        boolean chartEmpty = true;
        chart.setVisibility(View.VISIBLE);
        chart.p = "Speed Chart Not Available";
        chart.E(null);
        chart.D();
        chart.invalidate();
        Paint p = chart.K(7);
        p.setTextSize(20);

        float previousSpeed = 0;
        float min = 0;
        float max = 0;

        int pointIndex = 0;
        for (WayTrackPoint newPoint : wayPoints) {
            if (previousPoint != null) {
                double distance = GeoFormat.haversineDistance(previousPoint.lat, previousPoint.lng, newPoint.lat, newPoint.lng);
                double timeDiff = Math.abs(new Date(newPoint.date).getTime() - new Date(previousPoint.date).getTime());

                // m/s converted to km/h, mph or knots
                double unitFactor;
                if (unitRate.equals("K")) {
                    unitFactor = 3.6;
                } else if (unitRate.equals("M")) {
                    unitFactor = 2.23694;
                } else {
                    unitFactor = 1.94384;
                }
                // distance is treated as meters and timeDiff as milliseconds, so distance /
                // timeDiff * 1000 is m/s before the unit factor; e.g. 50 m over 10000 ms is 5 m/s,
                // which is 18 km/h with factor 3.6.
                float speed = (float) (distance / timeDiff * 1000 * unitFactor);

                if (distance != Double.NaN && !Double.isInfinite(distance)) {
                    // A segment is charted only when both it and the segment before it covered
                    // ground with a nonzero speed, so the first point of a track and points after
                    // a stop never start a run on their own.
                    if ((distance > 0) && (previousSpeed > 0) && (previousSpeed != Double.NaN)) {
                        // The first charted segment also adds its earlier point with the previous
                        // speed, so the chart starts one point before the first plotted speed and
                        // min and max begin from that value.
                        if (pointIndex == 0) {
                            chartEmpty = false;
                            xValues.add(previousPoint.formatDate());
                            yValues.add(new Entry(pointIndex++, previousSpeed));
                            fCurrentPoints.add(previousPoint);
                            max = previousSpeed;
                            min = previousSpeed;
                        }
                        xValues.add(newPoint.formatDate());
                        // Entry x values are consecutive indexes, not times, so fCurrentPoints
                        // must be appended in exactly the same order as yValues for the marker
                        // view and the selection listener to map an entry back to its point.
                        yValues.add(new Entry(pointIndex++, speed));
                        fCurrentPoints.add(newPoint);

                        if (speed < min) {
                            min = speed;
                        }
                        if (speed > max) {
                            max = speed;
                        }
                    }
                }
                // previousSpeed is updated for every pair, including skipped ones, so a
                // zero-distance pair blocks the next pair from being charted.
                previousSpeed = speed;
            }
            previousPoint = newPoint;
        }

        if (!chartEmpty) {
			LineDataSet speedVals = new LineDataSet(yValues, "Speed");
            speedVals.setValueFormatter(new DecimalAxisFormatter());
            speedVals.setColor(Color.RED);
            speedVals.setCircleColor(Color.RED);
            speedVals.highlightColor = Color.RED;
            speedVals.setLineWidth(2);
            speedVals.setCircleRadius(5);
            speedVals.drawValues = true;

            ArrayList<LineDataSetInterface> dataSetArray = new ArrayList<LineDataSetInterface>();
            dataSetArray.add(speedVals);

            XAxisBase ya = chart.a0;
            ya.drawZeroLine = true;
            // The axis tops out half a unit above the fastest speed so the peak is not drawn on
            // the edge.
            ya.setAxisMaximum(max + .5f);
            ya.setAxisMinimum(min);
            ya.drawLabels = false;
            ya.enabled = true;

            chart.b0.enabled = false;
            chart.l.enabled = false;
            chart.m.enabled = false;

            LineData data = new LineData(dataSetArray);
            data.setValueFormatter(new DecimalAxisFormatter());

			chart.E(data);

			chartEmpty = false;
		}

        if (chartEmpty) {
            chart.p = "Speed Chart Not Available";
            p.setTextSize(20);
        }
		chart.D();
		chart.invalidate();
		dialog.show();
	}

	/**
	 * The target is kept in preferences as well as in the fields, so it is stored as a float and
	 * loses some precision.
	 */
	public void setNavTarget(double lat, double lng) {
		homeLat = lat;
		homeLng = lng;
		isRouteVisible = true;
		clearNavButton.setVisibility(View.VISIBLE);
		arrowView.setVisibility(View.VISIBLE);
		FishTrackerApplication.putFloatPref("nav_lat", lat);
		FishTrackerApplication.putFloatPref("nav_lng", lng);

		updateDestinationLabel(lat, lng);
	}

	public final String formatDepth(double value2) {
		String formatted = GeoFormat.formatDistance(value2);
		depthText.setText(formatted);
		return formatted;
	}

	public final void applyFullscreen() {
		if (fullscreenMode) {
			fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_exit_black_36dp);
			detailPanel.setVisibility(View.INVISIBLE);
			filterPanel.setVisibility(View.INVISIBLE);
			buttonPanel.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			buttonPanel2.setVisibility(View.INVISIBLE);
			infoPanel2.setVisibility(View.INVISIBLE);
			fullscreenLabel.setVisibility(View.INVISIBLE);
			listPanel.setVisibility(View.INVISIBLE);
			contentView.setBackgroundColor(Color.TRANSPARENT);
			detailsView.setVisibility(View.INVISIBLE);
			if (infoPanel != null) infoPanel.setVisibility(View.INVISIBLE);
		} else {
			fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_black_36dp);
			infoPanel2.setVisibility(View.VISIBLE);
			listPanel.setVisibility(View.VISIBLE);
			infoPanel2.setBackgroundResource(R.drawable.borderiot);
			contentView.setBackgroundColor(getResources().getColor(R.color.bg));
			fullscreenLabel.setVisibility(View.VISIBLE);
			detailPanel.setVisibility(View.VISIBLE);
			filterPanel.setVisibility(View.VISIBLE);
			buttonPanel.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			buttonPanel2.setVisibility(View.VISIBLE);
			detailsView.setVisibility(View.VISIBLE);
			if (infoPanel != null) infoPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With the info panel hidden, the details stay visible while a navigation target is active,
	 * because the clear button is then shown.
	 */
	public final void updateInfoVisibility() {
		if (infoHidden) {
			int visible = clearNavButton.getVisibility();
			if (visible != View.VISIBLE) {
				detailPanel2.setVisibility(View.INVISIBLE);
			}
		} else {
			detailPanel2.setVisibility(View.VISIBLE);
		}
	}

	public final void updateCountLabel() {
		if (cardView != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("");
			sb.append(stonePoints2.size());
			cardView.setText(sb.toString());
		}
	}

	/**
	 * Each coordinate field moves focus to the next one once it holds its full width: two digits
	 * for latitude parts and longitude minutes, three for the bearing input and longitude degrees.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s == latDegreesField.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 2) {
				latMinutesField.requestFocus();
			}
		} else if (s == latMinutesField.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 2) {
				bearingInput.requestFocus();
			}
		} else if (s == bearingInput.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 3) {
				lonDegreesField.requestFocus();
			}
		} else if (s == lonDegreesField.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 3) {
				lonMinutesField.requestFocus();
			}
		} else if (s == lonMinutesField.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 2) {
				lonSecondsField.requestFocus();
			}
		}
	}

	@Override
	public void onStoneChanged(boolean checked, StonePoint point, TextView tv) {
		if (!detailsLocked) {
			detailsVisible = checked;
		}
	}

	@Override
	public void onStoneDeleted(StonePoint point) {
		FishTrackerApplication.putStringPref("nav_notes", point.notes);

		setNavTarget(point.latitude, point.longitude);
	}

	/**
	 * A null marker means no marker is being dragged, so the tracks around the current location
	 * are reloaded instead.
	 */
	@Override
	public void markerDragStart(Marker marker) {
		if (marker == null) {
			refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
		}
	}

	@Override
	public void onStoneTapped(StonePoint point) {
		startTrackLoad(currentLocation.getLatitude(), currentLocation.getLongitude());
	}

	@Override
	public void onDepthUpdateRequested() {
		startDepthUpdate();
	}

	@Override
	public void markerDrag(Marker marker) {
		if (marker == null) {
			refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
		}
	}

	/**
	 * A new depth load starts only when none exists or the previous one has finished; a pending or
	 * running task is left alone.
	 */
	@Override
	public void onDepthLoadRequested() {
		boolean running = true;
		if (depthTask2 != null) {
			AsyncTask.Status status = depthTask2.getStatus();
			if (status == AsyncTask.Status.FINISHED) {
				depthTask2 = null;
				running = false;
			} else {
				running = true;
			}
		} else {
			running = false;
		}

		if (!running) {
			depthTask2 = new DepthLoadTask();
			depthTask2.execute(currentLocation.getLatitude(), currentLocation.getLongitude());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (button.getId() == R.id.position) {
			FishTrackerApplication.putBooleanPref("display_location", checked);
			IGeoPoint mapCenter = mapView.getMapCenter();
			if (mapCenter != null) {
				startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
			}
		} else if (button.getId() == R.id.distance) {
			FishTrackerApplication.putBooleanPref("display_distance", checked);
			IGeoPoint mapCenter = mapView.getMapCenter();
			if (mapCenter != null) {
				startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
			}
		} else if (button.getId() == R.id.displaybearing) {
			FishTrackerApplication.putBooleanPref("display_bearing", checked);
			IGeoPoint mapCenter = mapView.getMapCenter();
			if (mapCenter != null) {
				startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
			}
		} else if (button.getId() == R.id.depth) {
			FishTrackerApplication.putBooleanPref("display_depth", checked);
			depthEnabled = checked;

			if (checked) {
				Toast.makeText(getActivity(), "Refreshing Depth Display...", Toast.LENGTH_LONG).show();

				// Only a task still running is cancelled; a pending one is replaced without being
				// cancelled.
				if ((depthTask != null) && (depthTask.getStatus() == AsyncTask.Status.RUNNING)) {
					depthTask.cancel(true);
					depthTask = null;
				}

				// A new depth task is started on every switch-on, even if an earlier one is still
				// pending.
				depthTask = new PositionUpdateTask();
				depthTask.execute(currentLocation.getLatitude(), currentLocation.getLongitude());
			}
		}
	}

	/**
	 * Formats chart values with one decimal and thousands grouping, e.g. 1234.5 becomes "1,234.5".
	 */
	public class DecimalAxisFormatter extends ValueFormatterBase {
		public DecimalFormat decimalFormat = new DecimalFormat("##,##0.0");

		@Override
		public String getFormattedValue(float value) {
			return decimalFormat.format(value);
		}
	}

	public class DepthLoadTask extends AsyncTask<Double, Void, Void> {
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		public Void doInBackground(Double[] locations) {
			// nothing is loaded here; only the loader and the coordinates are checked
			MapDataLoader loader = TrackMapFragment.this.mapDataLoader;
			locations[0].doubleValue();
			locations[1].doubleValue();
			// A missing loader fails the task in the background thread with a
			// NullPointerException.
			if (loader == null) {
				throw new NullPointerException();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	public class PositionUpdateTask extends AsyncTask<Double, Void, Void> {
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		public Void doInBackground(Double[] locations) {
			// While tracks are loading the previous query position is kept, so depths and the area
			// are reloaded for that position instead of the new one.
			if (!TrackMapFragment.this.isLoadingTracks) {
				TrackMapFragment.this.fetchLat = locations[0];
				TrackMapFragment.this.queryLongitude = locations[1];
			}
			TrackMapFragment.this.depthMarkers.loadDepths(TrackMapFragment.this.fetchLat, TrackMapFragment.this.queryLongitude, TrackMapFragment.this.depthEnabled);
			TrackMapFragment.this.chartHelper.loadArea(TrackMapFragment.this.fetchLat, TrackMapFragment.this.queryLongitude);
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	public class StoneTypeAdapter extends ArrayAdapter<String> {
		public StoneTypeAdapter(Context context, int resource, String[] items) {
			super(context, resource, items);
		}

		/**
		 * Every row is inflated fresh and convertView is ignored; the same layout serves both the
		 * closed spinner and its drop-down.
		 */
		public View buildRow(int position, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.stone_type_row, parent, false);

			ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
			iconView.setImageResource(StonePoint.getIconResource(Integer.parseInt(StonePoint.typeCodes[position])));

			TextView label = (TextView) row.findViewById(R.id.textView);
			// The type code doubles as an index into StonePoint.labelIds, so every code must be a
			// valid index there.
			label.setText(Translations.getInstance().translateToCurrentLanguage(StonePoint.labelIds[Integer.parseInt(StonePoint.typeCodes[position])]));

			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return buildRow(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return buildRow(position, parent);
		}
	}

	public class TrackMarkerView extends ChartMarkerView {
		public ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
		public final TextView positionView = (TextView) findViewById(R.id.position);
		public final TextView titleView = (TextView) findViewById(R.id.title);

		public TrackMarkerView(Context context, int itemLayoutResource, ArrayList<WayTrackPoint> points) {
			super(context, itemLayoutResource);
			this.points = points;
		}

		@Override
		public void refreshContent(Entry e, ChartHighlight highlight) {
			// The entry x value indexes the same list that the speed chart fills, which is shared
			// with the fragment rather than copied.
			WayTrackPoint point = this.points.get((int) e.b());
			titleView.setText(point.formatDate());
			StringBuffer positionBuffer = new StringBuffer();
			UiUtils.appendCoordinate(point.lat, true, positionBuffer, " / ");
			positionBuffer.append(GeoFormat.formatDegreesMinutes(point.lng, false));
			positionView.setText(positionBuffer.toString());
			super.refreshContent(e, highlight);
		}

		@Override
		public LabelAnchor getOffset() {
			// Shifting by half the width and the full height centers the marker above the selected
			// value.
			return new LabelAnchor(-(getWidth() / 2), -getHeight());
		}
	}
}
