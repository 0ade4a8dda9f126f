/*
 * Runs a first-run setup screen: the user picks a boat size, the device is registered or updated
 * with the server, and a chain of background tasks then downloads and stores data before one of
 * two home screens opens. HardwareLoadTask runs first and sets newUser and the button label;
 * onClick then starts DeviceSelectTask, and afterHardwareSaved starts DetailsTask. Each overridden
 * completion callback ticks a checkbox and starts the next task. boatType and the inherited
 * selection lists (selectedDepthIds, downloadList, storeItems, sharedGroups) carry state between
 * steps. Ads are cached as JSON in the HOMEADS preference, shown from the cache first and
 * refreshed after a fetch.
 */
package com.rennobex;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.models.FileDownloadID;
import com.rennobex.models.Hardware;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.ChartGroup;
import unnamed.CodedException;
import unnamed.CoordinateParts;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.UiUtils;
import unnamed.GeoFormat;
import unnamed.GpsPoint;
import unnamed.JsonHelper;
import unnamed.ServerApi;
import unnamed.Translations;

public class TrailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays true unless HardwareLoadTask finds hardware already listed for the consumer;
	 * DeviceSelectTask registers when true and updates when false.
	 */
	public boolean newUser = true;
	public Button nextButton;
	public RadioButton smallBoatButton, bigBoatButton;
	public ViewFlipper viewFlipper;

	public TextView dealersText;
	/**
	 * 1 for the big boat, 0 for the small one; set in onClick and read by WaypointSyncTask and
	 * onDepthDownloadFinished to pick the path and the home screen.
	 */
	public int boatType;

	/**
	 * Renders the cached HOMEADS JSON: its "dealers" field is shown as HTML. An absent or blank
	 * cache returns without touching the views, and any exception is only printed.
	 */
	public final void loadAds() {
		try {
			JSONObject json = null;
			String data = prefs.getString("HOMEADS", null);
			if (data != null && data.trim().length() > 0)
				json = new JSONObject(data);

			if (json == null)
				return;

			TextView titleText = (TextView) findViewById(R.id.title);

			dealersText = (TextView) findViewById(R.id.dealers);
			String dealerInfo = JsonHelper.optString(json, "dealers");

			// The two-argument fromHtml exists from API 24; older devices use the single-argument
			// form.
			if ( Build.VERSION.SDK_INT >= 24 ) {
				dealersText.setText(Html.fromHtml(dealerInfo, Html.FROM_HTML_MODE_LEGACY));
			} else {
				dealersText.setText(Html.fromHtml( dealerInfo ) );
			}

			TextView dealerLabel = ((TextView) findViewById(R.id.dealerLbl));
			dealerLabel.setText((Translations.getInstance().translateToCurrentLanguage(R.string.label_contact_us)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void refreshAds(TrailActivity activity) {
		activity.loadAds();
	}

	@Override
	public void onClick(View view) {
		// One radio button must be checked; otherwise a message is shown and nothing is sent.
		if (view == nextButton) {
			if (!bigBoatButton.isChecked() && !smallBoatButton.isChecked()) {
				DialogHelper.showMessage(null,
						getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_boattype)),
						TrailActivity.this);

				return;
			} else {

				if (bigBoatButton.isChecked())
					boatType = 1;
				else if (smallBoatButton.isChecked())
					boatType = 0;

				// The progress shown here is hidden in DeviceSelectTask.onPostExecute, on success
				// and on error alike.
				showProgress();
				new DeviceSelectTask().execute();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trail);

		((TextView) findViewById(R.id.hardware))
			.setText((Translations.getInstance().translateToCurrentLanguage(R.string.label_hardware)));
		((TextView) findViewById(R.id.boatType))
			.setText((Translations.getInstance().translateToCurrentLanguage(R.string.label_boattype)));
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);

		smallBoatButton = (RadioButton) findViewById(R.id.smallBoat);
		bigBoatButton = (RadioButton) findViewById(R.id.bigBoat);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		viewFlipper.setDisplayedChild(1);

		// Cached ads are drawn before the fetch so the screen has content offline; AdsFetchTask
		// redraws only if the fetched text differs.
		loadAds();

		if (this.isNetworkAvailable())
			(new AdsFetchTask()).execute();

		// Request code 1 asks for storage and fine location together; when a rationale should be
		// shown, nothing is requested.
		if (ContextCompat.checkSelfPermission( this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.ACCESS_FINE_LOCATION
						},
						1);
			}
		}

		// Loading the hardware list before the user taps Next decides whether the device is
		// registered or updated.
		showProgress();
		new HardwareLoadTask().execute();
	}

	/**
	 * Registers or updates the device on the server with the chosen boat type and saves it locally
	 * only when it has a positive id and a non-blank token. errorCode stays 0 on success.
	 */
	public class DeviceSelectTask extends AsyncTask<Integer, Void, Hardware> {
		public int errorCode = 0;

		@Override
		public Hardware doInBackground(Integer... params) {
			Hardware hardware = null;
			try {
				String deviceToken = FishTrackerApplication.getUniqueId();

				if (newUser) {
					hardware = ServerApi.instance.registerHardware(boatType, deviceToken);

					if (hardware.id > 0 && hardware.deviceToken.trim().length() > 0)
						FishTrackerApplication.database.saveHardware(hardware);
				} else {
					hardware = ServerApi.instance.updateHardware(boatType, deviceToken);

					if (hardware.id > 0 && hardware.deviceToken.trim().length() > 0)
						FishTrackerApplication.database.saveHardware(hardware);
				}
			} catch (CodedException e) {
				e.printStackTrace();
				// On failure the hardware stays null and the code goes to handleHttpError in
				// onPostExecute.
				errorCode = e.code;
			}
			return hardware;
		}

		@Override
		public void onPostExecute(Hardware hardware) {
			hideProgress();
			switch (errorCode) {
			case 0:
				String deviceToken = FishTrackerApplication.getUniqueId();
				// The chain continues only when the token the server returned matches this
				// device's id; on a mismatch the screen just stays as it is.
				if (deviceToken.equals(hardware.deviceToken)) { // then server
																// saved the
																// deviceID
					FishTrackerApplication.putStringPref("device_address", deviceToken);
					afterHardwareSaved(TrailActivity.this);
				}
				break;
			default:
				handleHttpError(errorCode);
				break;
			}
		}
	}

	/**
	 * Posts the ad refresh to a Handler on the calling thread's looper, which is the main thread
	 * when called from onPostExecute, then starts the details download.
	 */
	public static void afterHardwareSaved(final TrailActivity activity) {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				refreshAds(activity);
			}
		});

		activity.new DetailsTask().execute();
	}

	/**
	 * Fetches the ad JSON; status 1001 is treated as success, and the raw body replaces the cache.
	 */
	public class AdsFetchTask extends AsyncTask<Void, Void, JsonHelper> {

		@Override
		public JsonHelper doInBackground(Void... params) {
			return ServerApi.instance.sendRequest("GET", null, "http://www.appserver.example/adview.json");
		}

		@Override
		public void onPostExecute(JsonHelper result) {
			if (result.intValue == 1001) {
				String lastResultString = prefs.getString("HOMEADS", null);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("HOMEADS", result.stringValue);
				editor.commit();

				String currentResultString = result.stringValue;
				// A missing previous cache or any change in the text triggers a redraw; an
				// identical body leaves the views alone.
				if (lastResultString == null || !lastResultString.equals(currentResultString))
					refreshAds(TrailActivity.this);
			}
		}
	}

	/**
	 * Fetches and stores the current user first, then the hardware list for the consumer id. A
	 * non-empty list marks an existing user and relabels the button.
	 */
	public class HardwareLoadTask extends AsyncTask<Integer, Void, ArrayList<Hardware> > {
		public int errorCode = 0;

		@Override
		public ArrayList<Hardware> doInBackground(Integer... params) {
			ArrayList<Hardware> list = null;
			try {
				// always get the user id from server
				User user = ServerApi.instance.fetchUser();
				FishTrackerApplication.database.insertUser(user);

				list = ServerApi.instance.getHardwareList(FishTrackerApplication.getConsumerId());
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return list;
		}

		@Override
		public void onPostExecute(ArrayList<Hardware> list) {
			hideProgress();
			switch (errorCode) {
			case 0:
				if (list != null && list.size() > 0) {
					nextButton.setText(R.string.label_start);
					newUser = false;
				}
				break;
			default:
				handleHttpError(errorCode);
				break;
			}
		}
	}

	/**
	 * Queues every entry of downloadList for depth download, then starts DepthDownloadTask for the
	 * current user.
	 */
	@Override
	public void onChartListLoaded() {
		User user = FishTrackerApplication.database.getCurrentUser();
		for (FileDownloadID obj : downloadList) {
			selectedDepthIds.add(obj.id);
		}
		new DepthDownloadTask(user).execute();
	}

	/**
	 * Queues the store items' ids, which WaypointSyncTask then fetches waypoints for.
	 */
	@Override
	public void onDetailsDownloadFinished() {
		for (FileDownloadID obj : storeItems) {
			selectedDepthIds.add(obj.id);
		}
		new WaypointSyncTask().execute();
	}

	@Override
	public void onSyncFinished(int unsavedGroupsCount, int unsavedPointsCount, int addedTracksCount) {
		((CheckBox) findViewById(R.id.sharedTracks)).setChecked(true);
		new ChartFileTask().execute();
	}

	/**
	 * Merges local stone points with waypoints downloaded for each queued id, keyed by the six
	 * degree/minute/second parts of latitude and longitude, so two points with equal parts count
	 * as one. The counters record how many entries were added, duplicated or failed.
	 */
	public class WaypointSyncTask extends AsyncTask<Void, String, Void> {

		public int processedCount = 0;

		public int addedCount = 0;

		public int duplicateCount = 0;

		public int failedCount = 0;

		public int errorCode;
		public HashMap<String, ContentValues> pointsMap = new HashMap<String, ContentValues>();

		@Override
		public Void doInBackground(Void... postData) {
			// Captured once for the progress text, e.g. the second of five ids shows
			// "Downloading...2/5".
			int cnt = selectedDepthIds.size();

			// Local points are seeded with their _id so that server points at the same position
			// are dropped and the local ones are skipped when saving.
			for (StonePoint point : FishTrackerApplication.database.getStonePoints()) {
				CoordinateParts xCoord = CoordinateParts.toDms(point.latitude, true);
				CoordinateParts yCoord = CoordinateParts.toDms(point.longitude, false);
				String hash = xCoord.degrees + "," + xCoord.minutes + "," + xCoord.seconds + "," + yCoord.degrees + ","
						+ yCoord.minutes + "," + yCoord.seconds;

				ContentValues stoneObj = new ContentValues();
				stoneObj.put("lat", point.latitude);
				stoneObj.put("lng", point.longitude);
				stoneObj.put("notes", point.notes);
				stoneObj.put("saved", 1);
				stoneObj.put("width", point.width);
				stoneObj.put("folder", point.folder);
				stoneObj.put("type", point.stoneType);
				stoneObj.put("owner", point.ownerId);
				stoneObj.put("_id", point.rowId);
				pointsMap.put(hash, stoneObj);
			}

			for (int i = 0; i < selectedDepthIds.size(); i++) {
				publishProgress(UiUtils.newStringBuilder("Downloading...").append((i + 1)).append("/")
						.append(cnt).toString());
				int id = selectedDepthIds.get(i);
				// Reset for each id so that one failed request does not mark the ones after it as
				// failed.
				errorCode = 0;
				JsonHelper resultJH = null;
				try {
					resultJH = ServerApi.instance.getWaypoints(id);
				} catch (CodedException e) {
					e.printStackTrace();
					errorCode = e.code;
				}
				switch (errorCode) {
				case 0:
					if (resultJH != null && resultJH.stringValue != null) {
						// A body that parses as a JSON object or array is read as an array of
						// point objects; anything else is treated as comma-separated lines.
						boolean parsed = false;
						try {
							JSONObject json = new JSONObject(resultJH.stringValue);
							parsed = true;
						} catch (JSONException e1) {
							try {
								JSONArray json = new JSONArray(resultJH.stringValue);
								parsed = true;
							} catch (JSONException e) {
							}
						}
						if (parsed) {
							try {
								JSONArray jArray = new JSONArray(resultJH.stringValue);
								for (int i1 = 0; i1 < jArray.length(); i1++) {
									JSONObject jObject = jArray.getJSONObject(i1);
									try {
										StonePoint stoneObj = StonePoint.fromJson(jObject);
										CoordinateParts xCoord = CoordinateParts.toDms(
												stoneObj.latitude, true);
										CoordinateParts yCoord = CoordinateParts.toDms(
												stoneObj.longitude, false);
										String hash = xCoord.degrees + "," + xCoord.minutes + "," + xCoord.seconds
												+ "," + yCoord.degrees + "," + yCoord.minutes + ","
												+ yCoord.seconds;
										ContentValues contentValues = pointsMap
												.get(hash);
										// In the JSON path a position already in the map is
										// skipped without counting it as a duplicate.
										if (contentValues != null)
											continue;
										contentValues = new ContentValues();
										contentValues.put("lat", stoneObj.latitude);
										contentValues.put("lng", stoneObj.longitude);
										contentValues.put("notes", stoneObj.notes);
										contentValues.put("saved", 1);
										contentValues.put("width", stoneObj.width);
										contentValues.put("type", stoneObj.stoneType);
										contentValues.put("owner", stoneObj.ownerId);
										pointsMap.put(hash, contentValues);
									} catch (Exception e) {
										failedCount++;
										processedCount++;
										continue;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// comma separated format: the second line carries the owner id,
							// points start at the third line
							String[] commaFormat = resultJH.stringValue.split("\n");
							// For example, a line "12.5,45.25,note" gives lat, lng and notes but
							// no type. The owner comes from the first field of the second line for
							// every point.
							if (commaFormat.length > 1) {
								String info = commaFormat[1];
								String[] vals = info.split(",");
								for (int i1 = 2; i1 < commaFormat.length; i1++) {
									String objositionString = commaFormat[i1];
									String[] objositions = objositionString.split(",");

									if (objositions.length > 2) {
										try {
											double latitude = Double.parseDouble(objositions[0]);
											double longitude = Double.parseDouble(objositions[1]);
											CoordinateParts xCoord = CoordinateParts.toDms(
													latitude, true);
											CoordinateParts yCoord = CoordinateParts.toDms(
													longitude, false);
											String hash = xCoord.degrees + "," + xCoord.minutes + ","
													+ xCoord.seconds + "," + yCoord.degrees + ","
													+ yCoord.minutes + "," + yCoord.seconds;
											ContentValues contentValues = pointsMap
													.get(hash);
											if (contentValues != null) {
												duplicateCount++;
											} else {
												contentValues = new ContentValues();
												contentValues.put("lat",
														Double.parseDouble(objositions[0]));
												contentValues.put("lng",
														Double.parseDouble(objositions[1]));
												if (objositions.length >= 3)
													contentValues.put("notes",
															DateUtils2
																	.decodeSafely(objositions[2]));
												if (objositions.length >= 4)
													contentValues.put("type", objositions[3]);
												// A non-numeric owner field throws here, and the
												// point counts as failed.
												contentValues.put("owner",
														Integer.parseInt(vals[0]));
												contentValues.put("saved", 1);

												pointsMap.put(hash, contentValues);
												addedCount++;
											}
											processedCount++;
										} catch (Exception e) {
											failedCount++;
											processedCount++;
										}
									} else {
										// Lines with two fields or fewer count as failed.
										failedCount++;
										processedCount++;
									}
								}
							}
						}
						// Cleared after each response that had a body, whatever its format.
						FishTrackerApplication.putBooleanPref( "modified_stone", false);
					} else {
						failedCount++;
						processedCount++;
					}
					break;
				default:
					failedCount++;
					processedCount++;
					break;
				}
			}

			ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();

			// Entries with an _id came from the local database and are skipped; of the new ones,
			// at most 200 are saved, taken in HashMap iteration order. processedCount is then
			// overwritten with the number saved.
			if (pointsMap.values().size() > 0) {

				// only the first 200 newly downloaded points are saved
				int pointCount = 0;
				for (ContentValues stoneObj : pointsMap.values()) {
					if (stoneObj.containsKey("_id"))
						continue;
					pointCount++;
					if (pointCount <= 200)
						valuesList.add(stoneObj);
					else
						break;
				}
				processedCount = valuesList.size();
				FishTrackerApplication.database.upsertStonePoints(valuesList);
				valuesList.clear();

			}

			return null;
		}

		@Override
		public void onProgressUpdate(String... msgs) {
			setProgressMessage(msgs[0]);
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();

			((CheckBox) findViewById(R.id.sharedWaypoints)).setChecked(true);

			// Depth ids used for the waypoint fetch are dropped, and the shared groups' owners are
			// queued for chart download.
			selectedDepthIds.clear();
			for (ChartGroup group : sharedGroups) {
				selectedChartIds.add(group.owner.id);
			}
			selectedGroups.addAll(sharedGroups);

			// if big boat, then sync
			if (boatType == 1) {
				new TrackDownloadTask().execute();
			} else { // if small boat, create buoys and then download charts
				GpsPoint currentLocation = FishTrackerApplication.getUserLocation();
				if (currentLocation != null) {
					// get stones near by
					double lat = currentLocation.latitude;
					double lng = currentLocation.longitude;

					// The database query uses a box of plus or minus one degree around the user's
					// location.
					double latDegree = 1;
					double lngDegree = 1;

					double ltlt = lat - latDegree;
					double ltlt2 = lat + latDegree;
					double lgln1 = lng - lngDegree;
					double lgln2 = lng + lngDegree;
					ArrayList<StonePoint> points = FishTrackerApplication.database.getStonePointsInBounds( ltlt,
							ltlt2, lgln1, lgln2);

					ArrayList<StonePoint> goodPoints = new ArrayList<StonePoint>();

					// now select from points
					for (StonePoint point : points) {
						// skip points already added
						boolean isDuplicate = false;
						// Points with exactly equal latitude and longitude are kept once; this
						// check compares each point with every point kept so far.
						for (StonePoint point2 : goodPoints) {
							if (point2.latitude == point.latitude && point2.longitude == point.longitude) {
								isDuplicate = true;
								break;
							}
						}

						if (!isDuplicate) {
							// keep points within 60 nautical miles
							double dis = GeoFormat.haversineDistance(lat, lng,
									point.latitude, point.longitude) * 0.00053996;// metres to nautical miles
							if (dis <= 60) {
								goodPoints.add(point);
							}
						}
					}

					// Orders points nearest first, recomputing both distances on every comparison.
					class StoneSorter implements Comparator<StonePoint> {
						double lat, lng;

						public StoneSorter(double lat, double lng) {
							this.lat = lat;
							this.lng = lng;
						}

						@Override
						public int compare(StonePoint object, StonePoint object2) {
							double dis1 = GeoFormat.haversineDistance(lat, lng,
									object.latitude, object.longitude);
							double dis2 = GeoFormat.haversineDistance(lat, lng,
									object2.latitude, object2.longitude);

							if (dis1 < dis2)
								return -1;
							else if (dis1 == dis2)
								return 0;
							return 1;
						}
					}

					ArrayList<StonePoint> sortedPoints = goodPoints;
					// sorts based on the distance from current location
					Collections.sort(sortedPoints, new StoneSorter(
							lat, lng));
					ArrayList<BuoyTrackPoint> trackPoints = new ArrayList<BuoyTrackPoint>();
					// Up to the 200 nearest stones become type-2 buoy points, and each stone is
					// updated in the database. The buoys are saved in one batch. With no known
					// location no buoys are made, but chart files still download.
					int count = 0; // no more than 200 buoys
					for (StonePoint point : sortedPoints) {
						BuoyTrackPoint buoyPoint = new BuoyTrackPoint();
						buoyPoint.owner = point.ownerId;
						buoyPoint.lng = point.longitude;
						buoyPoint.lat = point.latitude;
						buoyPoint.type = 2;
						trackPoints.add(buoyPoint);
						FishTrackerApplication.database.updateStonePoint(point);
						count++;
						if (count == 200)
							break;
					}

					FishTrackerApplication.database.saveBuoyPoints(trackPoints);
				}

				new ChartFileTask().execute();
			}
		}
	}

	/**
	 * The last step: boat type 0 opens HomeActivity and any other value opens HomeTVActivity.
	 * CLEAR_TOP and finish remove this screen from the back stack.
	 */
	@Override
	public void onDepthDownloadFinished() {
		((CheckBox) findViewById(R.id.depth)).setChecked(true);
		Intent objIntent = null;
		if (boatType == 0)
			objIntent = new Intent(TrailActivity.this, HomeActivity.class); 
		else
			objIntent = new Intent(this, HomeTVActivity.class);

		objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(objIntent);

		finish();
	}

	@Override
	public void onChartDownloadFinished() {
		((CheckBox) findViewById(R.id.map)).setChecked(true);
		// Emptied before ChartListTask runs, so entries from an earlier pass are not carried into
		// the next depth queue.
		downloadList.clear();
		new ChartListTask().execute();
	}
}
