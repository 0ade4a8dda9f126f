/*
 * Collects latitude/longitude points typed in decimal degrees and draws them on an osmdroid map.
 * onCreate must run first: it binds the views and creates the reusable line and polygon overlays.
 * Each add click may append a point. It then rebuilds the point spinner and redraws every point as
 * an open line or a filled polygon, depending on the type spinner. The save button closes the
 * screen.
 */
package com.rennobex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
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

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import unnamed.UiUtils;

public class CreateMPAActivity extends Activity implements View.OnClickListener,
		TextWatcher {

	public Button addButton;
	public Button saveButton;
	public EditText latDegInput;
	public EditText lngDegInput;
	public EditText notesInput;
	public Spinner lastPointSpinner;
	public Spinner typeSpinner;
	public MapView mapView;
	public Polyline polyline;
	public Polygon polygon;

	/**
	 * Points in entry order. The last one centres the map, and the whole list feeds both the
	 * spinner and the overlay on every add click.
	 */
	public ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	@Override
	public void onClick(View view) {

		if (view == addButton) {
			// A point is added only when latitude, longitude and notes all hold text. Otherwise
			// the click skips straight to redrawing the points that already exist.
			if (!TextUtils.isEmpty(latDegInput.getText())
					&& !TextUtils.isEmpty(lngDegInput.getText())
					&& !TextUtils.isEmpty(notesInput.getText())) {

				double lat = UiUtils.readDouble(latDegInput);
				double lng = UiUtils.readDouble(lngDegInput);

				points.add(new GeoPoint(lat, lng));

				// The spinner list is rebuilt from all points each time, so it always shows every
				// entry, for example "Lat: 54.3, Lng: 10.1".
				List<String> pointNames = new ArrayList<String>();
				for (GeoPoint point : points) {
					StringBuilder builder = new StringBuilder();
					builder.append("Lat: ").append(point.getLatitude());
					builder.append(", Lng: ").append(point.getLongitude());

					pointNames.add(builder.toString());
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, pointNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				lastPointSpinner.setAdapter(adapter);

				// Only the coordinate fields are cleared. The notes text stays, so the next add
				// needs just new coordinates.
				latDegInput.setText("");
				lngDegInput.setText("");
			}
			// This redraw also runs when no point was added, as long as the list is not empty.
			if (points.size() > 0) {
				mapView.getController().setCenter(
						(IGeoPoint) UiUtils.fromEnd(points, 1));
				int selectedIndex = typeSpinner.getSelectedItemPosition();
				// Type positions 1 and 2 draw an open line; any other position, including 0, draws
				// a filled polygon.
				if (selectedIndex == 1 || selectedIndex == 2) {
					// Clearing first keeps the line identical to the list instead of appending the
					// same points again.
					polyline.getPoints().clear();
					for (GeoPoint point : points) {
						polyline.addPoint(point);
					}
					// Clearing the overlays leaves the line as the only shape on the map.
					mapView.getOverlays().clear();

					Paint paint = polyline.getPaint();

					// Width 10 with a corner radius of 10 rounds the joins between segments.
					paint.setStrokeWidth(10);
					paint.setPathEffect(new CornerPathEffect(10));
					paint.setAntiAlias(true);

					mapView.getOverlays().add(polyline);
				} else {
					polygon.setPoints(points);

					Paint paint = polygon.getOutlinePaint();

					paint.setColor(Color.RED);
					polygon.setFillColor(Color.RED);
					paint.setStrokeWidth(1);
					paint.setPathEffect(new CornerPathEffect(0));
					paint.setAntiAlias(true);

					mapView.getOverlays().add(polygon);
				}

			}

		} else if (view == saveButton) {
			// Saving closes the screen whether zero, one or more points were entered.
			if (points.size() <= 1) {
				finish();
				return;
			}
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The title and fullscreen requests come before setContentView, which Android requires for
		// window features.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.create_new_mpa);

		latDegInput = (EditText) findViewById(R.id.latDeg);
		lngDegInput = (EditText) findViewById(R.id.lngDeg);
		notesInput = (EditText) findViewById(R.id.notes);

		addButton = (Button) findViewById(R.id.add);
		addButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);

		mapView = (MapView) findViewById(R.id.map);
		mapView.getController().setZoom(14);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.postInvalidate();

		// Both overlays are created once and reused by every later add click. The line gets its
		// red colour here; the polygon gets its colours in onClick.
		polyline = new Polyline();
		polyline.getPaint().setColor(Color.RED);
		polygon = new Polygon(mapView);

		lastPointSpinner = (Spinner) findViewById(R.id.lastPoint);
		typeSpinner = (Spinner) findViewById(R.id.type);
	}

	/**
	 * The three TextWatcher callbacks do nothing.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
