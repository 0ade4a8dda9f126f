/*
 * Shows an osmdroid map, centred on an optional lat/lng from the intent, with compass and contour
 * overlays and a text readout of the centre coordinates and zoom. Marker drags, checked changes
 * and the measure toggle all lead to refreshMap, which rebuilds every overlay from scratch. On
 * start, a background task replaces the stored PfzPoint spots if their expiry has passed and then
 * fetches the user; afterwards markers are reloaded or the HTTP error is handled. The refreshing
 * flag, and mapView once it is null, limit what refreshMap and the task still do.
 */
package com.rennobex;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.models.User;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import unnamed.BaseActivity;
import unnamed.BuoyTrackListener;
import unnamed.CodedException;
import unnamed.CompassOverlay;
import unnamed.ContourOverlay;
import unnamed.MapEventListener;
import unnamed.MapZoomScrollListener;
import unnamed.MarkerDragListener;
import unnamed.PfzPoint;
import unnamed.ServerApi;
import unnamed.StonePointListener;
import unnamed.UiUtils;

public class LiveMapActivity extends BaseActivity implements OnClickListener,
		MapEventListener, MarkerDragListener, OnCheckedChangeListener,
		Marker.OnMarkerClickListener, BuoyTrackListener, StonePointListener {
	public boolean overlaysAdded = false;
	/**
	 * While true, refreshMap only clears the overlays; refreshHandler resets it before it redraws.
	 */
	public boolean refreshing = false;

	public MapView mapView;
	public Handler handler;
	public TextView locationView;
	public CompassOverlay compassOverlay;
	public ImageView measureButton;
	public ContourOverlay measureHelper;
	public TextView zoomView;
	public BitmapFactory.Options tileOptions;

	public DecimalFormat decimalFormat = new DecimalFormat("0.0");

	/**
	 * Any message clears refreshing and redraws, so posting to this handler ends the reduced
	 * refresh.
	 */
	public final Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			refreshing = false;
			refreshMap();
		}
	};

	public Runnable refreshTask = new Runnable() {
		public void run() {
			refreshMap();
		}
	};

	/**
	 * Every overlay is cleared first, so each call re-adds the compass and contour layers instead
	 * of stacking new copies on old ones. The zoom text is updated in both branches.
	 */
	public final void refreshMap() {

		final double lat = mapView.getMapCenter().getLatitude();
		final double lng = mapView.getMapCenter().getLongitude();

		if (!refreshing) {
			mapView.getOverlays().clear();

			new GeoPoint(lat, lng);

			compassOverlay.addOverlays(mapView);
			compassOverlay.updateMarkerIcons(mapView, this);

			overlaysAdded = true;

			measureHelper.refresh();

			StringBuffer latLngTexViewBuf = new StringBuffer();
			// Latitude and longitude are written on two lines, separated by a newline.
			UiUtils.appendCoordinatePair(lat, true, latLngTexViewBuf, "\n", lng, false);
			locationView.setText(latLngTexViewBuf);

			mapView.invalidate();
		} else {
			mapView.getOverlays().clear();
		}

		StringBuilder builder = UiUtils.newStringBuilder("Zoom: ").append(
				mapView.getZoomLevel()).append("(");
		UiUtils.appendAndSetView(builder, (int) mapView.getMaxZoomLevel(), ")",
				zoomView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_map);

		handler = new Handler();

		// Ceiling rounding to one decimal, so 1.21 formats as 1.3.
		decimalFormat.setRoundingMode(RoundingMode.CEILING);

		mapView = (MapView) findViewById(R.id.map);
		locationView = (TextView) findViewById(R.id.currLocation);

		measureButton = (ImageView) findViewById(R.id.measurebutton);

		zoomView = (TextView) findViewById(R.id.zoomView);

		measureButton.setOnClickListener(this);

		tileOptions = new BitmapFactory.Options();
		tileOptions.inPurgeable = true;

		ITileSource tileSource = TileSourceFactory.DEFAULT_TILE_SOURCE;
		mapView.setTileSource(tileSource);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.setUseDataConnection(true);
		// Sets the starting zoom of 16 before the first refreshMap, so the first zoom label
		// reports level 16.
		mapView.getController().setZoom(16);
		mapView.postInvalidate();

		mapView.setMapListener(new MapZoomScrollListener(this));

		compassOverlay = new CompassOverlay(this, mapView,
				getApplicationContext());
		compassOverlay.refreshMarkers(0, 0, true);

		measureHelper = new ContourOverlay(this, mapView);

		refreshMap();

		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);

		// Both extras default to 0, so the map moves only when both are non-zero; a point whose
		// latitude or longitude is exactly 0 is not centred.
		if (lat != 0 && lng != 0) {
			mapView.getController().animateTo(new GeoPoint(lat, lng));
		}

		showProgress();
		new SyncUserTask().execute();
	}

	@Override
	public void onClick(View view) {
		if (view == measureButton) {
			measureHelper.toggle();
			refreshMap();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		compassOverlay.removeMarkers();
		mapView.getOverlays().clear();
		mapView.invalidate();
		// Pending refreshes are cancelled and the fields nulled; SyncUserTask checks mapView for
		// null so it does no UI work after this.
		handler.removeCallbacks(refreshTask);
		refreshHandler.removeMessages(0);
		mapView = null;
		compassOverlay = null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		refreshMap();
	}

	/**
	 * Returning true marks every marker click as handled, with no further action.
	 */
	public boolean onMarkerClick(Marker marker, MapView mapView) {

		return true;
	}

	@Override
	public void onMarkBuoyPoint(BuoyTrackPoint buoyTrack) {
	}

	@Override
	public void onWatchBuoyPoint(BuoyTrackPoint buoyTrack) {
	}

	@Override
	public void onBuoyPointChanged(BuoyTrackPoint buoyTrack) {
	}

	@Override
	public void onStoneDeleted(StonePoint stone) {
	}

	@Override
	public void onStoneChanged(boolean newStone, StonePoint stone,
			TextView view1) {
	}

	@Override
	public void setInfoWindowOpen(boolean arg1) {
	}

	@Override
	public void markerDragEnd() {
		refreshMap();
	}

	@Override
	public void markerDragStart(Marker marker) {
		refreshMap();
	}

	@Override
	public void onStoneTapped(StonePoint point) {
	}

	@Override
	public void markerDrag(Marker marker) {
		refreshMap();
	}

	public class SyncUserTask extends AsyncTask<Void, Void, Object> {
		public int errorCode;

		/**
		 * Runs two independent steps: a failure while refreshing the PfzPoint spots is printed and
		 * skipped, so fetchUser still runs.
		 */
		public Object doInBackground(Void... params) {
			User ret = null;

			try {
				long expiresOn;
				try {
					// A missing or unparsable expireson value becomes 0, which forces a refresh.
					expiresOn = Long
							.parseLong(FishTrackerApplication
									.getStringPref("expireson"));
				} catch (Exception e) {
					e.printStackTrace();
					expiresOn = 0;
				}

				if (System.currentTimeMillis() >= expiresOn) {
					ArrayList<PfzPoint> spots = ServerApi.api.getNearestSpots();
					// An empty reply keeps the stored points and the old expiry, so the next run
					// asks again.
					if (spots.size() > 0) {
						FishTrackerApplication.database.clearPfzPoints();
						FishTrackerApplication.database.savePfzPoints(spots);

						// The new expiry is the latest spot time: spots at 1000 and 5000 store
						// 5000.
						long lastExpiry = 0;
						for (PfzPoint spot : spots) {
							if (spot.time > lastExpiry) {
								lastExpiry = spot.time;
							}
						}

						FishTrackerApplication.putStringPref(
								"expireson", ""
										+ lastExpiry);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ret = ServerApi.api.fetchUser();
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}

			return ret;
		}

		public void onPostExecute(Object result) {
			User user = (User) result;
			hideProgress();
			// The activity was destroyed while the task ran.
			if (mapView == null) {
				return;
			}

			if (errorCode == 0) {
				compassOverlay.refreshMarkers(0, 0, true);
				refreshMap();
			} else {
				handleHttpError(errorCode);
			}
		}
	}
}
