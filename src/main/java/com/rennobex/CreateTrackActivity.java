/*
 * Builds a track from points typed as degrees, minutes and a third field per axis, shows them on a
 * map, and stores them. Each add click appends a StonePoint, refreshes the spinner and redraws the
 * whole list as one line. Save walks each consecutive pair of points. It uses the segment's
 * initial bearing and a fixed angular step to generate intermediate WayTrackPoints along a great
 * circle. It then inserts the stone points, saves a WayTrack for the first and last point, and
 * saves all way points under the id that saveTrack returns.
 */
package com.rennobex;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;

import unnamed.GeoFormat;
import unnamed.OverlayFactory;
import unnamed.UiUtils;

public class CreateTrackActivity extends Activity implements
		View.OnClickListener, TextWatcher {

	public Button addButton;
	public Button saveButton;
	public EditText latDegInput;
	public EditText latMinInput;
	public EditText latSecInput;
	public EditText lngDegInput;
	public EditText lngMinInput;
	public EditText lngSecInput;
	public EditText notesInput;
	public Spinner lastPointSpinner;
	public MapView mapView;
	public Polyline trackLine;

	/**
	 * Entered points in order; each consecutive pair becomes one track segment at save time.
	 */
	public ArrayList<StonePoint> points = new ArrayList<StonePoint>();

	@Override
	public void afterTextChanged(Editable s) {
		// Moves focus to the next coordinate field once the current one reaches its expected
		// length: 2 for latitude degrees and minutes, 3 for the latitude third field and longitude
		// degrees, 2 for longitude minutes. The longitude third field has no follow-on field.
		if (s == latDegInput.getEditableText() && s.toString().length() == 2)
			latMinInput.requestFocus();
		else if (s == latMinInput.getEditableText() && s.toString().length() == 2)
			latSecInput.requestFocus();
		else if (s == latSecInput.getEditableText() && s.toString().length() == 3)
			lngDegInput.requestFocus();
		else if (s == lngDegInput.getEditableText() && s.toString().length() == 3)
			lngMinInput.requestFocus();
		else if (s == lngMinInput.getEditableText() && s.toString().length() == 2)
			lngSecInput.requestFocus();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onClick(View view) {
		if (view == this.addButton) {
			// All six coordinate fields must hold text; notes may be empty.
			if (!TextUtils.isEmpty(this.latDegInput.getText())
					&& !TextUtils.isEmpty(this.latMinInput.getText())
					&& !TextUtils.isEmpty(this.latSecInput.getText())
					&& !TextUtils.isEmpty(this.lngDegInput.getText())
					&& !TextUtils.isEmpty(this.lngMinInput.getText())
					&& !TextUtils.isEmpty(this.lngSecInput.getText())) {

				double lat = UiUtils.readDouble(this.latDegInput);
				double latMin = UiUtils.readDouble(this.latMinInput);
				// readScaledValue combines the third field with degrees and minutes, using the
				// factors 1000 and 60.
				double latTotal = UiUtils.readScaledValue(this.latSecInput,
						1000.0D, 60.0D, lat, latMin);

				StonePoint point = new StonePoint();
				point.latitude = latTotal;

				double lng = UiUtils.readDouble(this.lngDegInput);
				double lngMin = UiUtils.readDouble(this.lngMinInput);
				double lngTotal = UiUtils.readScaledValue(this.lngSecInput,
						1000.0D, 60.0D, lng, lngMin);

				point.longitude = lngTotal;

				point.notes = this.notesInput.getText().toString();
				// Every point entered here is stored with stone type 4 and the current consumer as
				// owner.
				point.stoneType = 4;
				point.ownerId = FishTrackerApplication.getConsumerId();
				this.points.add(point);

				List<String> pointNames = new ArrayList<String>();
				Iterator<StonePoint> iterator = this.points.iterator();
				while (iterator.hasNext()) {
					StonePoint p = (StonePoint) iterator.next();
					pointNames.add(p.describe("/"));
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, pointNames);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				this.lastPointSpinner.setAdapter(adapter);

				// Degrees and minutes stay filled, so a nearby point needs only the last fields
				// changed.
				this.lngSecInput.setText("");
				this.latSecInput.setText("");
				this.notesInput.setText("");
			}
			if (this.points.size() > 0) {
				this.mapView.getController().setCenter(
						(this.points.get(this.points.size() - 1))
								.toGeoPoint());
				// The line is cleared first and then every point is appended again, so it always
				// matches the current list.
				this.trackLine.setPoints(new ArrayList<GeoPoint>());
				Iterator<StonePoint> iterator = this.points.iterator();
				while (iterator.hasNext()) {
					StonePoint p = (StonePoint) iterator.next();
					this.trackLine.addPoint(p.toGeoPoint());
				}
				this.mapView.getOverlays().clear();
				this.mapView.getOverlays().add(this.trackLine);
			}
		} else if (view == this.saveButton) {
			// Fewer than two points cannot form a segment, so the screen closes without writing
			// anything.
			if (this.points.size() <= 1) {
				finish();
				return;
			}
			List<WayTrackPoint> wayPoints = new ArrayList<WayTrackPoint>();

			// Each iteration handles the segment from point i to point i+1 and emits its start,
			// its interpolated points and its end. A vertex shared by two segments is therefore
			// written twice.
			for (int i = 0; i < this.points.size() - 1; i++) {

				StonePoint point1 = this.points.get(i);
				StonePoint point2 = this.points.get(i + 1);

				double lat1 = point1.latitude;
				double lng1 = point1.longitude;

				// The cast truncates toward zero, for example 87.9 becomes 87. This single bearing
				// is reused for every step of the segment.
				int bearing = (int) GeoFormat.bearing(point1.latitude,
						point1.longitude, point2.latitude, point2.longitude);

				List<WayTrackPoint> trackWayPoints = new ArrayList<WayTrackPoint>();

				WayTrackPoint wp = new WayTrackPoint();

				wp.lat = lat1;
				wp.lng = lng1;

				wp.date = System.currentTimeMillis();

				trackWayPoints.add(wp);

				double d = GeoFormat.haversineDistance(point1.latitude,
						point1.longitude, point2.latitude, point2.longitude) / 100.0D;

				// One step per 100 units of the returned distance, rounded half up. For example,
				// 250 gives 2.5 and 3 steps, while 40 gives 0.4 and no steps, so a short segment
				// keeps only its two end points.
				long count = Math.round(d);

				double lat2 = lat1;
				double lng2 = lng1;
				for (int j = 0; j < count; j++) {
					// angular distance of one interpolation step
					double d2 = 1.5539161827028725E-5D;

					// Each step starts from the previous interpolated point, converting its
					// degrees to radians.
					lat2 = lat2 * 0.017453292519943295D;
					lng2 = lng2 * 0.017453292519943295D;

					// The heading in radians, combined with lat2 and d2 in the great-circle
					// destination formula below: asin gives the new latitude and atan2 gives the
					// change in longitude.
					double h = bearing * 0.017453292519943295D;
					// next point from the current one along the bearing
					double lat3 = Math.asin(Math.sin(lat2) * Math.cos(d2)
							+ Math.cos(lat2) * Math.sin(d2) * Math.cos(h));
					double lng3 = lng2
							+ Math.atan2(
									Math.sin(h) * Math.sin(d2) * Math.cos(lat2),
									Math.cos(d2) - Math.sin(lat2)
											* Math.sin(lat3));

					// Converting back to degrees both stores the point and prepares lat2 and lng2
					// for the next step's conversion.
					lat2 = 57.29577951308232D * lat3;
					lng2 = 57.29577951308232D * lng3;

					WayTrackPoint wp2 = new WayTrackPoint();
					wp2.lat = lat2;
					wp2.lng = lng2;
					wp2.date = System.currentTimeMillis();
					trackWayPoints.add(wp2);
				}

				// The exact end point closes the segment, since the fixed-step walk need not land
				// on point2.
				wp = new WayTrackPoint();
				wp.lat = point2.latitude;
				wp.lng = point2.longitude;
				wp.date = System.currentTimeMillis();
				trackWayPoints.add(wp);

				wayPoints.addAll(trackWayPoints);
			}

			// Stone points are inserted one by one, before the track is saved.
			for (StonePoint point1 : this.points) {
				FishTrackerApplication.database.insertStonePoint(point1);
			}

			WayTrack track = new WayTrack();
			track.ownerId = FishTrackerApplication.getConsumerId();
			track.createdDate = System.currentTimeMillis();

			// Track start and end come from the first entered point and the point that fromEnd
			// returns.
			StonePoint p = this.points.get(0);
			track.startLatitude = p.latitude;
			track.startLongitude = p.longitude;

			p = (StonePoint) UiUtils.fromEnd(this.points, 1);
			track.endLatitude = p.latitude;
			track.endLongitude = p.longitude;

			// The id returned by saveTrack has to exist before the way points are saved, because
			// each way point carries it.
			long wayId = FishTrackerApplication.database.saveTrack(track);

			for (WayTrackPoint wp : wayPoints) {
				wp.wayId = wayId;
			}

			// The cast holds because wayPoints was created as an ArrayList.
			FishTrackerApplication.database.saveWayPoints((ArrayList<WayTrackPoint>) wayPoints);

			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.create_new_track);

		this.latDegInput = ((EditText) findViewById(R.id.latDeg));
		this.latMinInput = ((EditText) findViewById(R.id.latMin));
		this.latSecInput = ((EditText) findViewById(R.id.latSec));
		// This activity watches the six coordinate fields, which drives the focus jumps in
		// afterTextChanged; notes has no watcher.
		this.latDegInput.addTextChangedListener(this);
		this.latMinInput.addTextChangedListener(this);
		this.latSecInput.addTextChangedListener(this);

		this.lngDegInput = ((EditText) findViewById(R.id.lngDeg));
		this.lngMinInput = ((EditText) findViewById(R.id.lngMin));
		this.lngSecInput = ((EditText) findViewById(R.id.lngSec));
		this.notesInput = ((EditText) findViewById(R.id.notes));
		this.lngDegInput.addTextChangedListener(this);
		this.lngMinInput.addTextChangedListener(this);
		this.lngSecInput.addTextChangedListener(this);

		this.addButton = ((Button) findViewById(R.id.add));
		this.addButton.setOnClickListener(this);
		this.saveButton = ((Button) findViewById(R.id.save));
		this.saveButton.setOnClickListener(this);

		this.mapView = ((MapView) findViewById(R.id.map));
		this.mapView.getController().setZoom(14);
		this.mapView.setBuiltInZoomControls(true);
		this.mapView.setMultiTouchControls(true);
		this.mapView.postInvalidate();

		// The track line is created once; each add click refills its points.
		this.trackLine = OverlayFactory.createLine(-65281);

		OverlayFactory.createLine(-16776961);

		this.lastPointSpinner = ((Spinner) findViewById(R.id.lastPoint));
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
