/*
 * Tracks a boat's position while this screen is open. A bound remote service reports fixes through
 * serviceCallback, which posts each one as a Message to messageHandler on the main thread. The
 * handler parses the fix, works out speed and heading with one of two filters, and passes the
 * point to recordPoint, which stores track waypoints and trawl statistics in the database. It then
 * forwards the point to the fragment on the visible pager page and, when the boat has moved far
 * enough, starts a BorderCheckTask that can raise a notification. onCreate must build the pager
 * and fragments before any fix arrives, because the handler reads them directly.
 */
package com.rennobex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Border;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import androidx.core.app.NotificationCompat;
import unnamed.TrackMapFragment;
import unnamed.DateUtils2;
import unnamed.RemoteService;
import unnamed.ServiceCallback;
import unnamed.UiUtils;
import unnamed.TrackStats;
import unnamed.FishDatabase;
import unnamed.GeoFormat;
import unnamed.TrackMapFragment2;
import unnamed.TrackOverlays;
import unnamed.GpsSettingsListener;
import unnamed.DistanceComparator3;
import unnamed.HeadingFilter;
import unnamed.MapOverlayFragment;
import unnamed.TrackRecordFragment;
import unnamed.Translations;
import unnamed.Expedition;
import unnamed.NavigationListFragment;
import unnamed.SpeedTracker;
import unnamed.BasePagerAdapter;

/**
 * Implements TabListener so that action-bar tabs and the ViewPager stay in step. The
 * SensorEventListener callbacks are empty.
 */
public class RecordFragmentActivity extends Activity implements
		ActionBar.TabListener, SensorEventListener {
	/**
	 * Created in onCreate only when the expiry checks pass; the handler and BorderCheckTask test
	 * it for null before dispatching to fragments.
	 */
	public SectionsPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	/**
	 * One decimal place; onCreate sets the rounding mode to CEILING, so 2.31 formats as "2.4".
	 */
	public DecimalFormat distanceFormat = new DecimalFormat("0.0");
	public boolean trackStarted = false;
	/**
	 * Sentinel value -1 means no waypoint has been saved for this activity yet; recordPoint then
	 * saves the next point whatever the distance, and the saved coordinates become the new
	 * reference.
	 */
	public double trackLatitude = -1;
	public double trackLongitude = -1;
	public static double minDistanceMeters = 100;
	public WayTrack currentTrack;
	/**
	 * Set in onCreate from the "speedinterval" preference: below 15 it is true, otherwise false
	 * (the default of 60 gives false).
	 */
	public boolean speedIntervalShort;
	/**
	 * Trawl state is static, so it is shared by every instance of this activity. resetTrawl starts
	 * a run, recordPoint adds distance and rebuilds statsText, and trawlRecord.id links repeated
	 * saves to one database row.
	 */
	public static boolean trawlActive;
	public static double trawlLatitude;
	public static double trawlLongitude;
	public static TrackStats trawlRecord;
	public static long trawlStartTime;
	public static double trawlDistance;
	public static String statsText;
	/**
	 * Read once when the activity is constructed; border checks in messageHandler run only when
	 * this is above zero.
	 */
	public int sponsorId = FishTrackerApplication.getIntPref("sponserId");

	public SharedPreferences prefs;
	public SpeedTracker speedFilter;
	public HeadingFilter headingFilter;

	public NavigationListFragment calculateFragment;
	public TrackRecordFragment trackFragment;
	public TrackMapFragment gpsFragment;
	public Context context;
	public String deviceAddress;
	public NotificationManager notificationManager;
	/**
	 * Cache of border sample points, filled once by BorderCheckTask on its background thread and
	 * re-sorted on each later run.
	 */
	public ArrayList<GeoPoint> borderPoints = new ArrayList<GeoPoint>();
	public BorderCheckTask borderCheckTask;
	/**
	 * Position of the last border check; a value of zero or below counts as no check yet, so the
	 * first fix starts one.
	 */
	public double borderCheckLatitude = 0.0;
	public double borderCheckLongitude = 0.0;
	public Expedition expedition;
	/**
	 * Previous fix; while either value is zero, messageHandler reports speed and heading as 0
	 * instead of asking the filters.
	 */
	public double lastLatitude;
	public double lastLongitude;

	public int heading;
	public double speed;

	/**
	 * Posts an alert whose text is the given title, and always uses "Alert" as the content title.
	 * Tapping the alert opens SplashActivity. On Android O and later a high-importance channel
	 * with the bundled alarm sound is created the first time only. Later calls reuse it, so the
	 * channel keeps the name taken from the first title.
	 */
	public static void showNotification(RecordFragmentActivity activity, final String title) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Uri soundUri = Uri.parse("android.resource://"
					+ activity.getPackageName() + "/" + R.raw.alarm_ring_3);
			NotificationChannel mChannel = null;
			if (activity.notificationManager.getNotificationChannel("rennobex_local_notify_channel") == null) {
				mChannel = new NotificationChannel("rennobex_local_notify_channel", title,
						NotificationManager.IMPORTANCE_HIGH);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED
								| AudioAttributes.USAGE_NOTIFICATION)
						.build();
				mChannel.setSound(soundUri, audioAttributes);
				activity.notificationManager.createNotificationChannel(mChannel);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(activity,
					"rennobex_local_notify_channel");
			final PendingIntent contentIntent = PendingIntent.getActivity(
					activity, 0,
					new Intent(activity, SplashActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentTitle("Alert");
			builder.setSmallIcon(R.drawable.default_icon);
			builder.setContentText(title);
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setSound(soundUri);
			builder.setAutoCancel(false);
			builder.setContentIntent(contentIntent);
			builder.setTicker(title);
			android.app.Notification conf = builder.build();
			// The fixed id 10 means each new alert replaces the previous one instead of stacking.
			activity.notificationManager.notify(10, conf);
		} else {
			// Before Android O there are no channels, so the builder gets a null channel id and
			// the sound is set on the notification itself.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					activity, (String) null);
			builder.setSmallIcon(R.drawable.default_icon);
			builder.setContentTitle("Alert");
			builder.setSound(Uri.parse("android.resource://" + activity.getPackageName() + "/"
					+ R.raw.alarm_ring_3));

			builder.setContentText(title);
			builder.setContentIntent(PendingIntent.getActivity(
					activity, 0,
					new Intent(activity, SplashActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			activity.notificationManager.notify(10, builder.build());
		}

	}

	/**
	 * Starts a new trawl run. Zero coordinates mark the anchor as unset, so the next fix in
	 * recordPoint becomes the anchor. A fresh TrackStats has no id, so its first save inserts a
	 * new row.
	 */
	public static void resetTrawl() {
		trawlLatitude = 0;
		trawlLongitude = 0;
		trawlRecord = new TrackStats();
		trawlStartTime = System.currentTimeMillis();
		trawlDistance = 0;
		trawlActive = true;
	}

	/**
	 * Handles one fix. It updates lastPoint, opens or creates the current track on first use, and
	 * saves a waypoint after each 100 m of movement. During a trawl it adds distance in steps of
	 * at least 100 m, saves the trawl record, and rebuilds statsText.
	 */
	public void recordPoint(GeoPoint current) {
		if (lastPoint == null) {
			lastPoint = new GeoPoint(current);
		} else {
			lastPoint.setLatitude(current.getLatitude());
			lastPoint.setLongitude(current.getLongitude());
		}

		// On the first call after a start or after finishTrack, the most recent track is resumed
		// from the database. If there is none, a new track starting at this point is saved, and
		// saveTrack's return value becomes its trackId.
		if (!this.trackStarted && lastPoint != null) {
			currentTrack = FishTrackerApplication.database.getLatestTrack();
			if (currentTrack == null) {
				currentTrack = new WayTrack();
				currentTrack.mainId = 1;
				currentTrack.createdDate = System.currentTimeMillis();
				currentTrack.startLatitude = lastPoint.getLatitude();
				currentTrack.startLongitude = lastPoint.getLongitude();
				currentTrack.trackId = FishTrackerApplication.database.saveTrack(currentTrack);
			}
			this.trackStarted = true;
		}

		// Distance from the last saved waypoint. Example: with fixes 60 m and then 110 m from the
		// reference, only the second is saved, and it becomes the new reference.
		double d = GeoFormat.haversineDistance(trackLatitude, trackLongitude,
				current.getLatitude(), current.getLongitude());

		// Waypoints are written only while FishTrackerApplication.activeFlag is set and a track
		// exists.
		if (currentTrack != null && FishTrackerApplication.activeFlag
				&& (d >= 100.0 || trackLatitude == -1)) {
			WayTrackPoint point = new WayTrackPoint();
			trackLatitude = point.lat = current.getLatitude();
			trackLongitude = point.lng = current.getLongitude();
			point.wayId = currentTrack.trackId;
			point.date = System.currentTimeMillis();
			FishTrackerApplication.database.saveWayPointTrimmed(point);
		}

		// The anchor stays fixed until a fix lies at least 100 m from it in a straight line.
		// Example: fixes 40, 80 and 120 m from the anchor add nothing, nothing and then 120 m, and
		// the third fix becomes the new anchor.
		if (trawlActive) {
			double tLat = current.getLatitude();
			double tLng = current.getLongitude();
			if (trawlLatitude == 0) {
				trawlLatitude = tLat;
			}
			if (trawlLongitude == 0) {
				trawlLongitude = tLng;
			}
			double td = GeoFormat.haversineDistance(tLat,
					tLng, trawlLatitude, trawlLongitude);
			if (td >= 100.0) {
				trawlLatitude = tLat;
				trawlLongitude = tLng;
				trawlDistance += td;
				if (trawlRecord != null) {
					trawlRecord.startTime = trawlStartTime;
					trawlRecord.endTime = System.currentTimeMillis();
					trawlRecord.distance = trawlDistance;
					FishDatabase database = FishTrackerApplication.database;
					// The TrawlClock table is trimmed with a limit of 50 before each write.
					database.trimTable("TrawlClock", 50);
					ContentValues values = new ContentValues();
					values.put("distance", Double.valueOf(trawlRecord.distance));
					values.put("end", Long.valueOf(trawlRecord.endTime));
					values.put("start", Long.valueOf(trawlRecord.startTime));
					// After the first insert, the returned row id is stored in trawlRecord.id.
					// Later writes include it as _id, so CONFLICT_REPLACE overwrites the same row
					// rather than adding a new one.
					if (trawlRecord.id > 0L) {
						values.put("_id", Long.valueOf(trawlRecord.id));
					}
					trawlRecord.id = database.database.insertWithOnConflict("TrawlClock", null, values,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			// The accumulated trawl distance is passed through convertSpeedToUnits and shown with
			// the speed unit label.
			double speed = FishTrackerApplication.convertSpeedToUnits(trawlDistance);
			long diff = System.currentTimeMillis() - trawlStartTime;
			// Elapsed time since resetTrawl as hours and minutes; for example, 125 minutes gives
			// "02:05 mins".
			int totalMins = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
			String time = String.format("%02d:%02d mins", totalMins / 60,
					totalMins % 60);
			statsText = String.format("%s %s\n%s", distanceFormat.format(speed),
					FishTrackerApplication.getSpeedUnitLabel(), time);
		}
	}

	/**
	 * Saves the end position of the open track and clears it, so the next recordPoint reloads the
	 * latest track from the database. lastPoint is set here because recordPoint assigns it before
	 * it creates any track.
	 */
	public void finishTrack() {
		if (currentTrack != null) {
			currentTrack.endLatitude = lastPoint.getLatitude();
			currentTrack.endLongitude = lastPoint.getLongitude();
			FishTrackerApplication.database.saveTrack(currentTrack);
			currentTrack = null;
			trackStarted = false;
		}
	}

	/**
	 * Asks for confirmation in the current language; only "yes" finishes the activity, and the
	 * dialog cannot be cancelled by tapping outside it.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setMessage(
						Translations
								.getInstance(

								).translateToCurrentLanguage(
										R.string.label_exit_confirm))
				.setCancelable(false)
				.setPositiveButton(
						Translations
								.getInstance(

								).translateToCurrentLanguage(
										R.string.label_yes),
 new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNegativeButton(
						Translations
								.getInstance(

								).translateToCurrentLanguage(
										R.string.label_no), null).show();
	}

	/**
	 * The action-bar feature is requested before setContentView because window features must be
	 * requested before content is added. If either the depth reading or the first hardware reading
	 * is zero or less, only the expired dialog is shown. In that case the pager, fragments and
	 * service binding are never set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		getSystemService(Context.CONNECTIVITY_SERVICE);
		context = this;
		speedFilter = new SpeedTracker(this);
		headingFilter = new HeadingFilter(context);
		distanceFormat.setRoundingMode(RoundingMode.CEILING);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.getString("speedin", "N");
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		if (FishTrackerApplication.isSingleBoatType())
			actionBar.hide();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		setContentView(R.layout.activity_gps_settings);

		// Cached so that onPointReceived can tell when the service reports a different expiry
		// date.
		currentDate = FishTrackerApplication.getDeviceExpiry();
		if (FishTrackerApplication.getDepthReading() <= 0) {
			showExpiredDialog();
		} else if (FishTrackerApplication.getFirstHardwareReading() <= 0) {
			showExpiredDialog();
		} else {
			if (prefs.getInt("speedinterval", 60) >= 15) {
				speedIntervalShort = false;
			} else {
				speedIntervalShort = true;
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			pagerAdapter = new SectionsPagerAdapter(getFragmentManager());
			viewPager = (ViewPager) findViewById(R.id.pager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int i) {
					actionBar.setSelectedNavigationItem(i);
				}
			});
			// One tab per pager page, with the same titles, so tab positions and page indexes
			// match.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				actionBar.addTab(actionBar.newTab()
						.setText(pagerAdapter.getPageTitle(i))
						.setTabListener(this));
			}
			// The fragments are created here and returned by SectionsPagerAdapter.getFragment;
			// messageHandler calls them directly by page index.
			trackFragment = new TrackRecordFragment();
			gpsFragment = new TrackMapFragment();
			buoyFragment = new TrackMapFragment2();
			calculateFragment = new NavigationListFragment();
			expedition = FishTrackerApplication.database.getLatestExpedition();
			deviceAddress = getIntent().getStringExtra("device_address");
			gpsFragment.isLoadingTracks = false;
			buoyFragment.depthPointFixed = false;

			// The binding is completed in serviceConnection, which hands the binder to
			// ServiceBindTask to register the callback.
			Intent intent = new Intent(this, RennobexService.class);
			intent.setAction(RemoteService.class.getName());
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// When the device address contains a colon and the GPS provider is enabled, a dialog
			// is shown whose button runs GpsSettingsListener.
			if (deviceAddress.contains(":")
					&& manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
				dlgAlert.setPositiveButton(
						UiUtils.setDialogMessage(R.string.message_gps, dlgAlert, true, R.string.label_yes),
						new GpsSettingsListener(this));
				dlgAlert.create().show();
			}
			// 1000 acts as a "not supplied" marker, since no valid latitude or longitude can be
			// 1000. If both coordinates are supplied they are stored and become the navigation
			// target; otherwise an optional track id is checked.
			double navLat = getIntent().getDoubleExtra("nav_lat", 1000);
			double navLng = getIntent().getDoubleExtra("nav_lng", 1000);
			long navTime = getIntent().getLongExtra("nav_seq", 0);
			if (navLat != 1000 && navLng != 1000) {
				FishTrackerApplication.putFloatPref("nav_lat", navLat);
				FishTrackerApplication.putFloatPref("nav_lng", navLng);
				FishTrackerApplication.putLongPref("nav_seq", navTime);
				// In single-boat mode the buoy fragment is on page 0; in the other mode the GPS
				// map fragment is on page 1.
				if (FishTrackerApplication.isSingleBoatType()) {
					if (buoyFragment != null) {
						buoyFragment.homeLat = navLat;
						buoyFragment.homeLng = navLng;
						buoyFragment.lastTime = navTime;
						viewPager.setCurrentItem(0);
					}
				} else if (gpsFragment != null) {
					gpsFragment.homeLat = navLat;
					gpsFragment.homeLng = navLng;
					gpsFragment.isRouteVisible = true;
					FishTrackerApplication.putFloatPref("nav_lat", navLat);
					FishTrackerApplication.putFloatPref("nav_lng", navLng);
					viewPager.setCurrentItem(1);
				}
			} else {
				// A track id loads that track's FloatPoint rows into the buoy fragment and adds
				// the id to its hiddenTrackIds set.
				long navTrackId = getIntent().getLongExtra("track_nav_id", 0);
				if (navTrackId != 0) {
					if (FishTrackerApplication.isSingleBoatType()) {
						if (buoyFragment != null) {
							buoyFragment.lastTime = navTrackId;
							buoyFragment.navActive = true;
							android.database.Cursor cur = FishTrackerApplication.database.database.rawQuery(
								"SELECT * FROM FloatPoint WHERE track_id = " + navTrackId, null);
							ArrayList<com.rennobex.model.BuoyTrackPoint> pts = new ArrayList<com.rennobex.model.BuoyTrackPoint>();
							if (cur != null) {
								while (cur.moveToNext()) pts.add(com.rennobex.model.BuoyTrackPoint.fromCursor(cur));
								cur.close();
							}
							buoyFragment.recentFloatPoints = pts;
							buoyFragment.hiddenTrackIds.add(buoyFragment.lastTime);
							viewPager.setCurrentItem(0);
						}
					} else if (gpsFragment != null) {
						gpsFragment.lastUpdateTime = navTrackId;
						gpsFragment.isRouteVisible = true;
						viewPager.setCurrentItem(1);
					}
				}
			}
		}
	}

	/**
	 * Tears down in this order: clears overlays, unregisters the callback, unbinds, closes any
	 * open track, stops whichever GPS service is running, and cancels a running border check.
	 * unbindService is wrapped in a try block because Android throws if the connection is not
	 * bound, for example after the expired branch of onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		TrackOverlays.instance.clear();
		if (remoteService != null) {
			try {
				remoteService.unregisterCallback(serviceCallback);
			} catch (RemoteException e) {
			}
		}
		if (serviceConnection != null) {
			try {
				unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (trackStarted) {
			finishTrack();
		}
		Intent service = new Intent(this, BluetoothGPSService.class);
		if (BluetoothGPSService.serviceRunning) {
			stopService(service);
		}
		Intent intent = new Intent(this, LocationGPSService.class);
		if (LocationGPSService.running) {
			stopService(intent);
		}
		if (borderCheckTask != null
				&& borderCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
			borderCheckTask.cancel(true);
			borderCheckTask = null;
		}
	}

	/**
	 * pendingFlag is true only between onResume and onPause, while this screen is in the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		FishTrackerApplication.pendingFlag = false;
	}

	/**
	 * For request code 34 the activity finishes whether permission is granted or denied, and a
	 * denial also shows a toast. An empty result array, or any other request code, is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 34) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					finish();
				} else {
					Toast.makeText(this,
							"Permission denied", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		FishTrackerApplication.pendingFlag = true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction pFragmentTransaction) {

	}

	/**
	 * Selecting a tab moves the pager, and onPageSelected in onCreate moves the tab, so each keeps
	 * the other in sync.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction pFragmentTransaction) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction pFragmentTransaction) {
	}

	/**
	 * Created on the main thread, so all message handling runs there. A "Cyclone" type refreshes
	 * the visible fragment, and the lost-connection toast closes the track and the activity. Any
	 * other message is a fix carrying "lat", "long" and "time" strings. The whole body is inside a
	 * try block, so a fix that fails to parse is dropped without stopping later messages.
	 */
	public Handler messageHandler = new Handler() {
		private long timestamp;
		private double latitude, longitude;

		@Override
		public void handleMessage(final Message msg) {
			try {
				if (!isFinishing()) {
					if ("Cyclone".equals(msg.getData().getString("Type"))) {
						MapOverlayFragment fragment = pagerAdapter
								.getFragment(viewPager.getCurrentItem());
						if (fragment != null) {
							fragment.refresh();
						}
					} else if (msg.getData().getString(
							"toast") != null
							&& java.lang.String
									.valueOf(
											msg.getData().getString(
													"toast"))
									.equals("Device connection was lost")) {
						finishTrack();
						finish();
					} else {
						if (msg.getData().getString("Type") != null
								&& java.lang.String
										.valueOf(
												msg.getData().getString(
														"Type"))
										.equals("0")) {
							// For type "0" the time arrives as whole milliseconds and the fix goes
							// through speedFilter only.
							longitude = java.lang.Double
									.parseDouble(
											msg.getData().getString(
													"long"));
							latitude = java.lang.Double
									.parseDouble(
											msg.getData().getString(
													"lat"));
							timestamp = java.lang.Long.parseLong(
									msg.getData().getString(
											"time"));

							if (lastLatitude != 0
									&& lastLongitude != 0) {
								speedFilter.addLocation(latitude, longitude,
										timestamp);
								speedFilter.isIntervalElapsed();
								heading = speedFilter.stepBearing();
							} else {
								speed = 0;
								heading = 0;
							}
						} else {
							longitude = java.lang.Double
									.parseDouble(
											msg.getData().getString(
													"long"));
							latitude = java.lang.Double
									.parseDouble(
											msg.getData().getString(
													"lat"));
							// Here the time string may carry a fraction and is truncated first;
							// for example, "123045.00" gives 123045, and the padding below turns
							// 93015 into "093015".
							long time = (long) (java.lang.Double
									.parseDouble(msg.getData()
											.getString("time")));
							String timeString = (String) ("" + time);
							// pad to six digits before parsing
							if (timeString.length() < 6) {
								for (int i =
										6 - timeString.length();
										i > 0;
										i--) {
									timeString = ("0" + timeString);
								}
							}
							timestamp = DateUtils2.parseTimeOnly(timeString);
							if (lastLatitude != 0
									&& lastLongitude != 0) {
								speedIntervalShort = true;
								if (speedIntervalShort) {
									headingFilter.addSample(latitude,
											longitude, timestamp);
									speed = headingFilter
											.getAverageSpeed();
									// The displayed heading moves toward the target by headingStep
									// on each fix, wrapping at the ends. For example, 357 plus a
									// step of 5 gives 362, which is reset to 0, and a value below
									// 0 becomes 359.
									if (headingFilter.currentHeading != headingFilter.targetHeading) {
										if (headingFilter.currentHeading < headingFilter.targetHeading) {
											headingFilter.currentHeading += headingFilter.headingStep;
										} else {
											headingFilter.currentHeading -= headingFilter.headingStep;
										}
										if (headingFilter.currentHeading < 0) {
											headingFilter.currentHeading = 359;
										} else if (headingFilter.currentHeading > 359) {
											headingFilter.currentHeading = 0;
										}
									}
									heading = headingFilter.currentHeading;
								} else {
									speedFilter.addLocation(latitude,
											longitude, timestamp);
									if (speedFilter.isIntervalElapsed()) {
										heading = speedFilter.updateBearing();
									}
									speed = speedFilter.averageSpeed();
									heading = speedFilter.stepBearing();
								}
							} else {
								speed = 0;
								heading = 0;
							}
						}
						// recordPoint runs for every fix because getCurrentItem is never negative;
						// only the fragment on the visible page gets the update.
						GeoPoint current = new GeoPoint(latitude,
								longitude);

						if (viewPager.getCurrentItem() >= 0) {
							recordPoint(current);
						}
						// Page indexes here match SectionsPagerAdapter.getFragment. Fragments on
						// pages that are not visible receive nothing until they are shown.
						if (pagerAdapter != null) {
							if (FishTrackerApplication.isSingleBoatType()) {
								switch (viewPager.getCurrentItem()) {

								case 0:
									buoyFragment
											.onLocationChanged(latitude,
													longitude,
													speed,
													heading);
									break;
								case 1:
									trackFragment
											.updateLocation(latitude,
													longitude,
													speed,
													heading);
									break;
								default:
									break;
								}
							} else {
								switch (viewPager.getCurrentItem()) {

								case 0:
									calculateFragment.updateLocation(latitude, longitude, speed, heading);
									break;
								case 1:
									gpsFragment.onLocationUpdate(latitude, longitude, speed, heading);
									break;
								case 2:
									trackFragment.updateLocation(latitude, longitude, speed, heading);
									break;
								default:
									break;
								}
							}
							// A second pass by page redraws the fragment that was just updated.
							if (FishTrackerApplication.isSingleBoatType()) {
								switch (viewPager.getCurrentItem()) {

								case 0:
									buoyFragment.refresh();
									break;
								case 1:
									trackFragment.refresh();
									break;
								default:
									break;
								}
							} else {
								switch (viewPager.getCurrentItem()) {

								case 0:
									if (calculateFragment.viewState == "CALCULATE_VIEW") {
										calculateFragment.mapView2
												.setMapOrientation(-calculateFragment.heading);
										new Matrix();
										ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;
									}
									break;
								case 1:
									gpsFragment.refresh();
									break;
								case 2:
									trackFragment.refresh();
									break;
								default:
									break;
								}
							}
						}

						// Stored only after dispatch, so the zero checks above apply to the next
						// fix.
						lastLongitude = longitude;
						lastLatitude = latitude;
						// A new border check starts only with a positive sponsorId, no earlier
						// check or more than 300 m from it, and no task running. Example: a fix
						// 250 m from the last check does nothing, while one 320 m away starts a
						// task and becomes the new reference.
						if (sponsorId > 0
								&& (borderCheckLongitude <= 0
										|| borderCheckLatitude <= 0
										|| GeoFormat.haversineDistance(
												latitude, longitude, borderCheckLatitude,
												borderCheckLongitude) > 300.0)
								&& (borderCheckTask == null || borderCheckTask
										.getStatus() != AsyncTask.Status.RUNNING)) {
							if (borderCheckTask != null && borderCheckTask
									.getStatus() == AsyncTask.Status.RUNNING) {
								borderCheckTask.cancel(true);
								borderCheckTask = null;
							}
							borderCheckTask = new BorderCheckTask(
									latitude, longitude);
							borderCheckTask.execute();
							borderCheckLongitude = longitude;
							borderCheckLatitude = latitude;
						}
					}

				}
			} catch (Exception e) {
				System.out.println("morgan:err");
				e.printStackTrace();
			}
		}

	};
	/**
	 * Assigned by ServiceBindTask on its worker thread and cleared when the service disconnects.
	 */
	public RemoteService remoteService;
	/**
	 * The binder is handed to ServiceBindTask, so callback registration and the first
	 * sendTrackPoint call run off the main thread.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName component,
				IBinder b) {
			new ServiceBindTask().execute(b);
		}

		@Override
		public void onServiceDisconnected(ComponentName component) {
			try {
				remoteService.unregisterCallback(serviceCallback);
			} catch (RemoteException e) {
			}
			remoteService = null;
		}

	};
	/**
	 * Remote callbacks arrive on binder threads, so these methods only pack data into Messages for
	 * messageHandler. onStarted is the exception: it calls finishTrack and finish directly.
	 */
	public ServiceCallback serviceCallback = new ServiceCallback.ServiceCallbackStub() {

		@Override
		public void onPointReceived(String latitude, String longitude,
				String time, long serverTime, String expiryDate) {
			Message msg = Message.obtain();

			Bundle bun = new Bundle();
			bun.putString("long", longitude);
			bun.putString("lat", latitude);
			bun.putString("time", time);
			bun.putString("date", expiryDate);
			bun.putLong("since", serverTime);
			// The expiry date is saved when it differs from the cached one or is null, and the
			// cache follows it.
			if (expiryDate == null || !expiryDate.equals(currentDate)) {
				FishTrackerApplication.saveDeviceExpiry(expiryDate);
				currentDate = expiryDate;
			}

			msg.setData(bun);
			messageHandler.sendMessage(msg);
		}

		@Override
		public void onTrackCleared() {
			Message msg = Message.obtain();
			Bundle bun = new Bundle();
			bun.putString("Type", "Cyclone");
			msg.setData(bun);
			messageHandler.sendMessage(msg);
		}

		@Override
		public void onReset() {
			Message msg = Message.obtain();
			Bundle bun = new Bundle();
			bun.putString("Type", "Cyclone");
			msg.setData(bun);
			messageHandler.sendMessage(msg);
		}

		// A start reported by the service closes the open track and this activity.
		@Override
		public void onStarted() {
			finishTrack();
			finish();
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onStopped() {
		}
	};
	/**
	 * Latest fix, updated in place by recordPoint and read by finishTrack for the end position.
	 */
	public GeoPoint lastPoint;
	public TrackMapFragment2 buoyFragment;

	/**
	 * Result of BorderCheckTask: BORDER raises the no-fishing alert, NOTOKEN raises the token
	 * alert, and NONE does nothing.
	 */
	public enum ZoneStatus {
		NONE, BORDER, NOTOKEN
	}

	/**
	 * Two pages in single-boat mode (buoy map, track) and three otherwise (calculate, GPS map,
	 * track). getFragment returns null for any other index.
	 */
	public class SectionsPagerAdapter extends BasePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			if (FishTrackerApplication.isSingleBoatType()) {
				return 2;
			}
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			if (FishTrackerApplication.isSingleBoatType()) {
				switch (position) {
				case 0:
					return getString(R.string.title_record_section2).toUpperCase(
							l);
				case 1:
					return getString(R.string.title_record_section1).toUpperCase(
							l);
				}
			} else {
				switch (position) {
				case 0:
					return getString(R.string.title_record_section4).toUpperCase(
							l);
				case 1:
					return getString(R.string.title_record_section2).toUpperCase(
							l);
				case 2:
					return getString(R.string.title_record_section1).toUpperCase(
							l);
				case 3:
					return getString(R.string.title_record_section3).toUpperCase(
							l);
				}
			}
			return null;
		}

		public MapOverlayFragment getFragment(int position) {
			if (FishTrackerApplication.isSingleBoatType()) {
				switch (position) {
				case 0:
					return buoyFragment;
				case 1:
					return trackFragment;
				}
			} else {
				switch (position) {
				case 0:
					return calculateFragment;
				case 1:
					return gpsFragment;
				case 2:
					return trackFragment;
				}
			}
			return null;
		}
	}

	/**
	 * Runs the zone test off the main thread for one position, then posts a notification from
	 * onPostExecute according to the result.
	 */
	public class BorderCheckTask extends
			AsyncTask<Void, Void, ZoneStatus> {
		public double latitude = 0.0;
		public double longitude = 0.0;

		public BorderCheckTask(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public ZoneStatus doInBackground(Void... params) {
			// The border sample cache is built only while it is empty. Each zone polygon is walked
			// edge by edge and every edge is interpolated at 100 m spacing.
			ArrayList<Border> zones = FishTrackerApplication.database.getBorders();
			if (borderPoints.size() == 0) {
				for (Border zone : zones) {
					ArrayList<GeoPoint> points = zone.toGeoPoints();
					for (int j = 0; j < points.size(); j++) {
						GeoPoint current = points.get(j);
						GeoPoint last;
						if (j > 0) {
							last = points.get(j - 1);
							borderPoints.addAll(TrackOverlays.instance.interpolate(last.getLatitude(), last.getLongitude(), current.getLatitude(), current.getLongitude(), 100.0));
						}
						// At the last vertex the closing edge back to vertex 0 is added too, so a
						// four-vertex zone yields edges 0-1, 1-2, 2-3 and 0-3.
						if (j == points.size() - 1) {
							last = points.get(0);
							borderPoints.addAll(TrackOverlays.instance.interpolate(last.getLatitude(), last.getLongitude(), current.getLatitude(), current.getLongitude(), 100.0));
						}
					}
				}
			}
			// Ordered by DistanceComparator3, which receives this task; only the first element is
			// then compared against the 500 m limit.
			Collections.sort(borderPoints,
					new DistanceComparator3(this));
			if (borderPoints.size() > 0
					&& GeoFormat.haversineDistance(borderPoints.get(0).getLatitude(), borderPoints.get(0).getLongitude(), latitude,
							longitude) <= 500) {
				return ZoneStatus.BORDER;
			}
			// If no border sample is within 500 m, each zone is tested for containing the
			// position, so being inside a zone also counts as BORDER.
			GeoPoint currentPoint = new GeoPoint(latitude, longitude);
			for (Border zone : zones) {
				if (TrackOverlays.instance.containsPoint(zone.toGeoPoints(), currentPoint)) {
					return ZoneStatus.BORDER;
				}
			}
			// With a sponsor but no expedition, or an expedition whose id is 0, the result is
			// NOTOKEN.
			if (sponsorId > 0 && (expedition != null ? expedition.id : 0) == 0) {
				return ZoneStatus.NOTOKEN;
			}
			return ZoneStatus.NONE;

		}

		@Override
		public void onPostExecute(ZoneStatus result) {
			if (!isCancelled()) {
				super.onPostExecute(result);
			}
			// On BORDER the visible fragment's map is also zoomed to level 12.
			if (result == ZoneStatus.BORDER) {
				showNotification(RecordFragmentActivity.this, "Entering into No-Fishing Zone");
				if (pagerAdapter != null) {
					MapOverlayFragment fragment = pagerAdapter
							.getFragment(viewPager.getCurrentItem());
					MapView mapView = fragment.mapView;
					if (mapView != null) {
						mapView.getController().setZoom(12);
					}
				}
			} else if (result == ZoneStatus.NOTOKEN) {
				showNotification(RecordFragmentActivity.this, "No Token");
			}
		}

	}

	public String currentDate;

	/**
	 * The text returned by UiUtils.setDialogMessage is used as the button label; pressing it
	 * finishes the activity.
	 */
	public final void showExpiredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(
				UiUtils.setDialogMessage(R.string.label_plan_expired, builder, true, R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int column) {
						finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/** Navigate to a target position and switch to a view with the map */
	public void setNavigationTarget(double lat, double lng, long id, String browseTag) {
		// The target is written to preferences under the same nav_* keys that onCreate uses, then
		// handed to the map fragment for the current mode. If that fragment is null, only the
		// preferences change and the page stays where it is.
		FishTrackerApplication.putFloatPref("nav_lat", lat);
		FishTrackerApplication.putFloatPref("nav_lng", lng);
		FishTrackerApplication.putLongPref("nav_seq", id);
		FishTrackerApplication.putStringPref("nav_notes", browseTag);
		if (FishTrackerApplication.isSingleBoatType()) {
			if (buoyFragment != null) {
				buoyFragment.navigateToPoint(lat, lng, id);
				viewPager.setCurrentItem(0);
			}
		} else {
			if (gpsFragment != null) {
				gpsFragment.setNavTarget(lat, lng);
				viewPager.setCurrentItem(1);
			}
		}
	}

	/**
	 * Converts the binder to RemoteService and registers serviceCallback. If a device address was
	 * supplied, it then sends it along with the sponsor id, last expedition id and time, and
	 * access token read from application preferences. A RemoteException is only printed, which
	 * leaves remoteService set even if registration failed.
	 */
	public class ServiceBindTask extends
			AsyncTask<IBinder, Void, Void> {
		@Override
		public Void doInBackground(
				IBinder... params) {
			remoteService = RemoteService.Stub
					.asInterface(params[0]);
			try {
				remoteService
						.registerCallback(serviceCallback);
				if (deviceAddress != null
						&& deviceAddress.length() > 0) {
					long lastExpeditionSince = FishTrackerApplication.getLongPref("last_expedition_since");
					int sponsorId = FishTrackerApplication.getSponsorId();
					int lastExpeditionId = FishTrackerApplication.getIntPref("last_expedition_id");
					String accessToken = FishTrackerApplication.getAccessToken();
					remoteService.sendTrackPoint(
							deviceAddress, sponsorId,
							lastExpeditionId, lastExpeditionSince,
							accessToken);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Void result) {
			if (!isCancelled()) {
				super.onPostExecute(result);
			}
		}
	}

}
