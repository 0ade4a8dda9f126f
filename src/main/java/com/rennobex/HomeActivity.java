/*
 * Main home screen shown once a GPS device is configured and the hardware is not active. onCreate
 * first sends some users to other activities; otherwise it labels and wires every control, binds
 * the remote service and, when online, starts ExpiryCheckTask to refresh stored PFZ points and the
 * user record. onResume redraws the connectivity icons, the saved place, the moon calendar and the
 * trip state. It then runs StatsRefreshTask, which counts local points off the UI thread and finds
 * the nearest stored point that updatePfzLabel uses to colour its label. The user_lat and user_lng
 * preferences are shared state: zero coordinates mean no place is set, and features that need a
 * place are skipped or replaced by the location dialog. Many buttons first check
 * FishTrackerApplication.getDepthReading() and show the plan-expired message when it is zero or
 * below.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Border;
import com.rennobex.models.Hardware;
import com.rennobex.models.Store;
import com.rennobex.models.User;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import unnamed.ApiException;
import unnamed.BaseActivity;
import unnamed.CalendarSelectionListener;
import unnamed.CategoryApi;
import unnamed.CoordinateParts;
import unnamed.DateUtils2;
import unnamed.DayDecorator;
import unnamed.Expedition;
import unnamed.DialogHelper;
import unnamed.UiUtils;
import unnamed.GeoFormat;
import unnamed.GpsPoint;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Translations;
import unnamed.CompassOverlay;
import unnamed.BuoyTrackTouchListener;
import unnamed.MarkerCancelTouchListener;
import unnamed.ModeItemClickListener;
import unnamed.MoonPhase;
import unnamed.PfzDoneClickListener;
import unnamed.PfzItemClickListener;
import unnamed.RatingCalculator;
import unnamed.RemoteService;
import unnamed.RoutePoint;
import unnamed.ServerApi;
import unnamed.PfzPoint;

/**
 * Every wired control sends its clicks to the single onClick switch, which picks the action from
 * the view id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Created in the constructor and kept for the activity's whole life, so onDestroy can unbind
	 * with the same object that bindService received.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Null until BindServiceTask converts the binder, and set back to null when the service
	 * disconnects; updateFabVisibility reads it to decide whether the fab is shown.
	 */
	public RemoteService service;
	private TextView totalWaypointsCount;
	private TextView totalTracksCount;
	private TextView myWaypointsCount;
	private int pendingCount = 0;
	/**
	 * These counts are written by StatsRefreshTask on its background thread and read back in its
	 * onPostExecute on the UI thread.
	 */
	private int floatPointCount = 0;
	private int specialPointCount = 0;
	/**
	 * Added to specialPointCount when the track count is shown; it starts at 0.
	 */
	private int offset = 0;
	private int regularPointCount = 0;
	/**
	 * The calendar decorator indexes this with the moon score, clamped to at most 5, so the array
	 * must keep six entries, one for each score from 0 to 5.
	 */
	private int[] starIcons;
	private User user;
	private TextView expiryDateView;
	private TextView wifiView;
	private TextView bluetoothView;
	private Button reportButton;
	private View gpsButton;
	private TextView backupView;
	private CustomCalendarView calendarView;
	private TextView placeView;
	private TextView pfzDateView;
	/**
	 * Closest in-range stored point from the last findNearbyPoints run, or null when none was in
	 * range; updatePfzLabel highlights its label when this is non-null.
	 */
	private RoutePoint nearestPoint;
	private FloatingActionButton fab;

	public HomeActivity() {
		starIcons = new int[]{
				R.drawable.star0,
				R.drawable.star1,
				R.drawable.star2,
				R.drawable.star3,
				R.drawable.star4,
				R.drawable.star5
		};

		// Binding finishes asynchronously. The binder is converted by BindServiceTask instead of
		// here, and the fab is updated only after that task ends.
		serviceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			public void onServiceConnected(ComponentName name, IBinder boundService) {
				new BindServiceTask().execute(boundService);
			}
		};
	}

	public void onResume() {
		super.onResume();

		// The connectivity icons are refreshed on every resume, so they reflect changes the user
		// made in system settings while away.
		if(isNetworkAvailable()) {
			wifiView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.baseline_wifi_black_36dp,0,0);
		} else {
			wifiView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.baseline_wifi_off_black_36dp,0,0);
		}
		// getDefaultAdapter returns null on devices without Bluetooth; the Bluetooth icon is then
		// left as laid out.
		if(BluetoothAdapter.getDefaultAdapter() != null){
			if(BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.baseline_bluetooth_black_36dp,0,0);
			} else {
				bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.baseline_bluetooth_disabled_black_36dp,0,0);
			}
		}

		double lat = FishTrackerApplication.getFloatPref("user_lat");
		double lng = FishTrackerApplication.getFloatPref("user_lng");
		// A zero in either coordinate counts as no saved place, so the location dialog opens on
		// every resume until both values are non-zero.
		if(lat != 0
				&& lng != 0) {
			StringBuffer sb = new StringBuffer();
			UiUtils.appendCoordinatePair(lat, true, sb, "\n", lng, false);
			placeView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_place)) + ": " + sb.toString());
		} else {
			showLocationDialog();
		}

		// The calendar and the counts are rebuilt on each resume, so they follow the current saved
		// place and the current database contents.
		updateMoonCalendar();
		new StatsRefreshTask().execute();

		long lastExpeditionId = FishTrackerApplication.getIntPref("last_expedition_id");

		// A positive last_expedition_id means a trip is open: the report button is shown with the
		// stop label, along with the trip's start time and token. Otherwise the button keeps the
		// create-token label and both extra views are hidden.
		if(lastExpeditionId > 0) {
			reportButton.setVisibility(View.VISIBLE);
			reportButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stop));
			TextView startDateView = (TextView) findViewById(R.id.startDate);
			startDateView.setVisibility(View.VISIBLE);
			startDateView.setText(DateUtils2.isoToDisplayDateTime(FishTrackerApplication.getStringPref("last_expedition_start")));
			TextView tokenView = (TextView) findViewById(R.id.tokenNum);
			tokenView.setVisibility(View.VISIBLE);
			String token = FishTrackerApplication.getStringPref("last_expedition_token");
			tokenView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_token)) + ": " + token);
		} else {
			reportButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_create_token));
			TextView startDateView = (TextView) findViewById(R.id.startDate);
			TextView tokenView = (TextView) findViewById(R.id.tokenNum);
			tokenView.setVisibility(View.GONE);
			startDateView.setVisibility(View.GONE);
		}

		// Red marks settings that FishTrackerApplication reports as modified, to prompt a backup.
		if(FishTrackerApplication.hasModifiedSettings()) {
			backupView.setBackgroundResource(R.color.red);
		} else {
			backupView.setBackgroundResource(R.color.color_de);
		}

		updateFabVisibility();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * A bound and connected service shows the fab, and no bound service hides it. A bound service
	 * that reports itself not connected leaves the visibility as it was. isConnected is a remote
	 * call, which is why RemoteException is caught.
	 */
	private void updateFabVisibility() {
		try {
			if(service != null) {
				if(service.isConnected()) {
					fab.setVisibility(View.VISIBLE);
				}
			} else {
				fab.setVisibility(View.INVISIBLE);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		super.onDestroy();

		// unbindService throws IllegalArgumentException when the connection was never bound, as on
		// the early-exit paths of onCreate; the catch keeps onDestroy from failing in that case.
		if(serviceConnection != null) {
			try {
				unbindService(serviceConnection);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home);

                // Routing order matters: a mechanic subscription comes first, then a missing GPS
                // device address, then active hardware. Each of these paths finishes this activity
                // before any view field is set. Android skips onResume for an activity finished in
                // onCreate, so onResume's use of those fields only follows the last branch.
                if(FishTrackerApplication.isMechanicSubscription())
                {
                    Intent intent = new Intent(this, MechanicActivity.class);
		    startActivity(intent);
		    finish();
		} else {
			String deviceAddress = FishTrackerApplication.getDeviceAddress();
			if(deviceAddress == null || deviceAddress.trim().length() == 0) {
				Intent intent = new Intent(HomeActivity.this, BluetoothGPSConfig.class);
				startActivity(intent);
				finish();
			} else {
				if (FishTrackerApplication.isHardwareActive()) {
					Intent intent = new Intent(this, HomeTVActivity.class);
					startActivity(intent);
					finish();
				} else {
					// When this value is 10 or less, showDaysRemaining runs on open; the same
					// value is shown in the expiryDate view below.
					if (FishTrackerApplication.getDepthReading() <= 10) {
						showDaysRemaining();
					}

					FishTrackerApplication.putIntPref("boat_type_options", 1);

					TextView expiryDateView = (TextView) findViewById(R.id.expiryDate);
					expiryDateView.setText(UiUtils.newStringBuilder("").append(FishTrackerApplication.getDepthReading()).toString());
					this.expiryDateView = expiryDateView;

					TextView accountNumView = (TextView) findViewById(R.id.accountNum);
					accountNumView.setText(FishTrackerApplication.getConsumerKey());
					accountNumView.setOnClickListener(this);

					reportButton = (Button) findViewById(R.id.report);
					reportButton.setOnClickListener(this);
					reportButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_create_token));

					gpsButton = (View) findViewById(R.id.btn_gps);
					gpsButton.setOnClickListener(this);

					TextView lblGPS = (TextView) findViewById(R.id.lblGPS);
					lblGPS.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_gps));

					findViewById(R.id.btn_cloud).setOnClickListener(this);
					TextView lblCloud = (TextView) findViewById(R.id.lblCloud);
					lblCloud.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_cloud));

					TextView minorTimeTitle = (TextView) findViewById(R.id.minorTimeTitle);
					minorTimeTitle.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_best_time_sec));

					TextView majorTimeTitle = (TextView) findViewById(R.id.majorTimeTitle);
					majorTimeTitle.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_best_time));

					TextView lblMyAccount = (TextView) findViewById(R.id.lblMyAccount);
					lblMyAccount.setOnClickListener(this);
					lblMyAccount.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_my_account));

					ImageLoader iloader = new ImageLoader(getApplicationContext());
					ImageView imageView = (ImageView) findViewById(R.id.profilePic);
					imageView.setOnClickListener(this);

					// The locally stored user supplies the profile picture file name, which is
					// appended to the download path. An empty or missing name leaves the image
					// from the layout.
					user = FishTrackerApplication.database.getCurrentUser();
					if (user != null) {
						String picUrl = user.profilePic;
						if (picUrl != null && picUrl.length() > 0) {
							picUrl = new StringBuilder().append("http://www.trackerapp.example:3001/api/Containers/profiles/download/").append(user.profilePic).toString();
							if (picUrl != null && picUrl.trim().length() > 0) {
								iloader.displayImageCached(picUrl, imageView, true);
							}
						}

					}

					backupView = (TextView) findViewById(R.id.backupall);
					UiUtils.setTextById(R.string.label_backupall, backupView);
					backupView.setOnClickListener(this);

					findViewById(R.id.add_stone).setOnClickListener(this);
					findViewById(R.id.add_my_stone).setOnClickListener(this);

					TextView lblStones = (TextView) findViewById(R.id.lblWaypoints);
					lblStones.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));

					TextView lblMyStones = (TextView) findViewById(R.id.lblMyWaypoints);
					lblMyStones.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_my_stones));

					findViewById(R.id.btn_display_tracks).setOnClickListener(this);
					TextView lblDisplayTracks = (TextView) findViewById(R.id.lblTracks);
					lblDisplayTracks.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_flag));

					totalWaypointsCount = (TextView) findViewById(R.id.countTotalWaypoints);
					totalTracksCount = (TextView) findViewById(R.id.countTotalTracks);
					myWaypointsCount = (TextView) findViewById(R.id.countMyWaypoints);

					findViewById(R.id.btn_settings).setOnClickListener(this);
					TextView lblSettings = (TextView) findViewById(R.id.lblSettings);
					lblSettings.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_settings));

					findViewById(R.id.btn_info).setOnClickListener(this);
					TextView lblTracks = (TextView) findViewById(R.id.lblContact);
					lblTracks.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_display_tracks));

					findViewById(R.id.store).setOnClickListener(this);
					findViewById(R.id.btn_chat).setOnClickListener(this);
					((Button) findViewById(R.id.btn_chat)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_chat));
					findViewById(R.id.register).setOnClickListener(this);
					((Button) findViewById(R.id.register)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_register));
					findViewById(R.id.points_list).setOnClickListener(this);
					((Button) findViewById(R.id.points_list)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));
					findViewById(R.id.navigate_to).setOnClickListener(this);
					((Button) findViewById(R.id.navigate_to)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_navigation));
					findViewById(R.id.create_track).setOnClickListener(this);
					((Button) findViewById(R.id.create_track)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_trip_planner));
					findViewById(R.id.share_track).setOnClickListener(this);
					((Button) findViewById(R.id.share_track)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_share_track));
					findViewById(R.id.download_track).setOnClickListener(this);
					((Button) findViewById(R.id.download_track)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_shared_track));
					findViewById(R.id.manage_track).setOnClickListener(this);
					((Button) findViewById(R.id.manage_track)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_home_manageTracks));
					findViewById(R.id.trail).setOnClickListener(this);
					((Button) findViewById(R.id.trail)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_trail));
					findViewById(R.id.download_data).setOnClickListener(this);
					((Button) findViewById(R.id.download_data)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_download));
					findViewById(R.id.data_loader).setOnClickListener(this);
					((Button) findViewById(R.id.data_loader)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_load_stones));
					findViewById(R.id.data_loader_private).setOnClickListener(this);
					((Button) findViewById(R.id.data_loader_private)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_load_private_stones));
					findViewById(R.id.depth_list).setOnClickListener(this);
					((Button) findViewById(R.id.depth_list)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth_info));
					findViewById(R.id.download_location).setOnClickListener(this);
					((Button) findViewById(R.id.download_location)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_download_locations));
					findViewById(R.id.download_shared_location).setOnClickListener(this);
					((Button) findViewById(R.id.download_shared_location)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_download_shared_locations));
					findViewById(R.id.share_location).setOnClickListener(this);
					((Button) findViewById(R.id.share_location)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_share_locations));
					findViewById(R.id.file_receiver).setOnClickListener(this);
					((Button) findViewById(R.id.file_receiver)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_receive_files));
					findViewById(R.id.train_timings).setOnClickListener(this);
					((Button) findViewById(R.id.train_timings)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_train_timings));
					findViewById(R.id.trawl_clock).setOnClickListener(this);
					((Button) findViewById(R.id.trawl_clock)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_trawl_clock));
					findViewById(R.id.live_map).setOnClickListener(this);
					((Button) findViewById(R.id.live_map)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_map));
					findViewById(R.id.hotspot_server).setOnClickListener(this);
					((Button) findViewById(R.id.hotspot_server)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_hotspot));
					TextView lblStore = (TextView) findViewById(R.id.lblStore);
					lblStore.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_spare_parts));

					wifiView = (TextView) findViewById(R.id.wifi);
					wifiView.setOnClickListener(this);

					bluetoothView = (TextView) findViewById(R.id.bluetooth);
					bluetoothView.setOnClickListener(this);

					pfzDateView = (TextView) findViewById(R.id.lblPfzDate);
					pfzDateView.setOnClickListener(this);

					String pfzDate = CompassOverlay.getExpiryDate();
					if(pfzDate != null && pfzDate.length() > 0) {
						pfzDateView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_pfz)) + ": " + pfzDate);
					} else {
						pfzDateView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_pfz)) + ": " + pfzDate);
					}

					placeView = (TextView) findViewById(R.id.lblPort);
					placeView.setOnClickListener(this);

					CustomCalendarView calendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
					this.calendarView = calendarView;
					calendarView.showOverflowDate = false;

					// Selecting a day recomputes the sun and moon times for that date, redraws the
					// month that contains it and then marks it as the selected day.
					calendarView.calendarListener = new CalendarSelectionListener() {
						public void onDateSelected(Date date) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							int year = cal.get(Calendar.YEAR);
							int mon = cal.get(Calendar.MONTH) + 1;
							int day = cal.get(Calendar.DAY_OF_MONTH);
							updateSunMoonFor(year, mon, day);
							calendarView.refreshCalendar(cal);
							calendarView.markDayAsSelectedDay(date);
						}

						public void onDateChanged(Date date) {

						}
					};

					// With a network, the expiry check refreshes points and the user record, and
					// applyUser may leave this screen from there. Offline, the last stored
					// user_blocked flag alone decides whether BlockedActivity opens.
					if (isNetworkAvailable()) {
						new ExpiryCheckTask().execute();
					}

					if (!isNetworkAvailable()) {
						boolean blocked = FishTrackerApplication.preferences.getInt("user_blocked", 0) == 1;
						if (blocked) {
							Intent intent = new Intent(HomeActivity.this, BlockedActivity.class);
							startActivity(intent);
							finish();
						}
					}

					fab = (FloatingActionButton) findViewById(R.id.fab);
					fab.setOnClickListener(this);

					// The intent's action is RemoteService's class name. The binder comes back
					// through serviceConnection.onServiceConnected.
					Intent serviceIntent = new Intent(this, RennobexService.class);
					serviceIntent.setAction(RemoteService.class.getName());
					bindService(serviceIntent, serviceConnection,Context.BIND_AUTO_CREATE);
				}

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the friend picked to share locations with, as ShareLocationActivity reads it
		if (requestCode == 4 && resultCode == RESULT_OK) {
			// Request code 4 is the one the share_location case passes to startActivityForResult
			// when it opens FriendsActivity.
			startActivity(new Intent(this, ShareLocationActivity.class).putExtra("extra", "{\"id\":" + data.getIntExtra("extra", 0) + "}"));
		}
	}

	public void onClick(View view)
	{
		switch(view.getId()) {
			case R.id.btn_chat:
				FlurryAgent.logEvent("Clicked Chats Button");
				startActivity(new Intent(HomeActivity.this, ChatGroupsActivity.class));
				break;
			// Modes 0, 1 and 2 reach BuoyBasicListActivity as its int extra, and each goes through
			// the same plan check in openBuoyList.
			case R.id.add_stone:
				openBuoyList(0);
				break;
			case R.id.add_my_stone:
				openBuoyList(1);
				break;
			case R.id.btn_display_tracks:
				openBuoyList(2);
				break;
			case R.id.btn_settings:
				startActivity(new Intent(HomeActivity.this, BluetoothGPSConfig.class));
				break;
			case R.id.btn_info:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(HomeActivity.this, TraditionalTrackActivity.class));
				break;
			case R.id.boats:
				FlurryAgent.logEvent("Clicked Home Store Button");
				startActivity(new Intent(HomeActivity.this, ProductListActivity.class));
				break;
			case R.id.register:
				FlurryAgent.logEvent("Clicked Home Register Button");
				startActivity(new Intent(HomeActivity.this, RegisterActivity.class));
				break;
			case R.id.wifi:
				Intent wintent = new Intent();
				wintent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(wintent);
				break;
			case R.id.bluetooth:
				Intent bintent = new Intent();
				bintent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(bintent);
				break;
			case R.id.backupall:
				Intent uintent = new Intent(this, BackupActivity.class);
				startActivity(uintent);
				break;
			case R.id.lblPort:
				showLocationDialog();
				break;
			case R.id.btn_gps:
				openGpsRecording();
				break;
			case R.id.btn_cloud:
				{
					// The checks run in order: the plan value, then the saved place (the dialog
					// appears only when both coordinates are zero), then the network. Only when
					// all of them pass is the progress shown and UserFetchTask started; that task
					// hides the progress again.
					if (FishTrackerApplication.getDepthReading() <= 0) {
						showPlanExpired();
					} else {
						double lat = FishTrackerApplication.getFloatPref("user_lat");
						double lng = FishTrackerApplication.getFloatPref("user_lng");
						if (lat == 0f && lng == 0f) {
							showLocationDialog();
						} else {
							boolean networkAvailable = isNetworkAvailable();
							if (networkAvailable) {
								showProgress();
								new UserFetchTask().execute();
							} else {
								DialogHelper.showMessage(getString(R.string.info), getString(R.string.No_internet_connection), HomeActivity.this);
							}
						}
					}
				}
				break;
			case R.id.profilePic:
			case R.id.accountNum:
			case R.id.lblMyAccount:
				Intent intent = new Intent(this, AccountFishermenActivity.class);
				startActivity(intent);
				break;
			case R.id.lblPfzDate:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}

				// Here a zero in either coordinate ends the click silently, without opening the
				// location dialog.
				double plat = FishTrackerApplication.getFloatPref("user_lat");
				double plng = FishTrackerApplication.getFloatPref("user_lng");
				if(plat == 0
						|| plng == 0) {
					return;
				}

				View pfzLayout = LayoutInflater.from(this).inflate(R.layout.pfz_popup, null);

				AlertDialog.Builder b = new AlertDialog.Builder(this);

				b.setView(pfzLayout);

				final ListView pfzList = (ListView) pfzLayout.findViewById(R.id.pfzList);
				// The adapter keeps the saved place so it can compute each row's distance and
				// bearing from it.
				final PointListAdapter pfzListAdapter = new PointListAdapter(HomeActivity.this, plat, plng);
				// findNearbyPoints also refreshes nearestPoint as a side effect, so the label
				// highlight follows this scan.
				final ArrayList<RoutePoint> points = findNearbyPoints();
				pfzListAdapter.points = points;

				// pfzPointIds serves as scratch space. It is first filled with the ids of type 1
				// points and walked in descending id order to fill pfzStrengths, with the running
				// value returned by putAndSum passed back in for each id. It is then cleared and
				// refilled with type 2 ids to fill tunaStrengths. getView reads pfzStrengths for
				// type 1 rows and tunaStrengths for all others.
				pfzListAdapter.pfzPointIds.clear();
				for(RoutePoint point : points) {
					if(point.type == 1) {
						pfzListAdapter.pfzPointIds.add(point.id);
					}
				}
				int pfzStrength = 0;
				for(Long pfzPointId : pfzListAdapter.pfzPointIds) {
					pfzStrength = UiUtils.putAndSum(pfzStrength, pfzListAdapter.pfzStrengths, pfzPointId, pfzStrength, 1);
				}

				pfzListAdapter.pfzPointIds.clear();
				for(RoutePoint point : points) {
					if(point.type == 2) {
						pfzListAdapter.pfzPointIds.add(point.id);
					}
				}
				int tunaStrength = 0;
				for(Long pfzPointId : pfzListAdapter.pfzPointIds) {
					tunaStrength = UiUtils.putAndSum(tunaStrength, pfzListAdapter.tunaStrengths, pfzPointId, tunaStrength, 1);
				}

				pfzList.setAdapter(pfzListAdapter);

				// The dialog is created before the listeners are attached, so PfzItemClickListener
				// and PfzDoneClickListener can be given the dialog to close.
				final AlertDialog d = b.create();

				pfzList.setOnItemClickListener(new PfzItemClickListener(HomeActivity.this, d, pfzListAdapter));

				Button done = (Button) pfzLayout.findViewById(R.id.done);
				done.setOnClickListener(new PfzDoneClickListener(HomeActivity.this, d));
				d.show();

				break;
			case R.id.fab:
				showMarkerPopup();
				break;
			case R.id.store:
				startActivity(new Intent(HomeActivity.this, ShopCategoryListActivity.class));
				break;
			case R.id.report:
				// as HomeTVActivity: a trip is started (WorkersActivity creates its token) or reported
				Expedition expedition = FishTrackerApplication.database.getLatestExpedition();
				startActivity(new Intent(HomeActivity.this, expedition == null || expedition.id == 0 ? WorkersActivity.class : CatchReportActivity.class));
				break;
			case R.id.points_list:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, GpsPointsListActivity.class).putExtra("extra", "ACTION_STONE"));
				break;
			case R.id.navigate_to:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, AddNavigateToActivity.class));
				break;
			case R.id.create_track:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, CreateTrackActivity.class));
				break;
			case R.id.share_track:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, ShareTrackActivity.class));
				break;
			case R.id.manage_track:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, ManageTraditionalTrackActivity.class));
				break;
			case R.id.trail:
				startActivity(new Intent(this, TrailActivity.class));
				break;
			case R.id.download_data:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, DownloadDataActivity.class).putExtra("action_SELECTED", 3));
				break;
			case R.id.data_loader:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, DataLoaderActivity.class).putExtra("extra", "ACTION_STONE"));
				break;
			case R.id.data_loader_private:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, DataLoaderPrivateActivity.class).putExtra("extra", "ACTION_STONE"));
				break;
			case R.id.depth_list:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, DepthListActivity.class));
				break;
			case R.id.file_receiver:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, FileReceiverActivity.class));
				break;
			case R.id.train_timings:
				startActivity(new Intent(this, TrainTimings.class));
				break;
			case R.id.trawl_clock:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, TrawlClockListActivity.class));
				break;
			case R.id.live_map:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, LiveMapActivity.class).putExtra("lat", FishTrackerApplication.getFloatPref("user_lat")).putExtra("lng", FishTrackerApplication.getFloatPref("user_lng")));
				break;
			case R.id.hotspot_server:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivity(new Intent(this, HotspotServerActivity.class));
				break;
			case R.id.download_location:
			case R.id.download_shared_location:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				// the user's record names the own locations file and those shared with the user (action 2)
				final int locations = view.getId() == R.id.download_shared_location ? 2 : 0;
				// The user record is fetched off the UI thread. On ApiException the extra is null,
				// and DownloadLocationActivity still opens with it and the chosen action.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						try {
							return ServerApi.instance.callObject("GET", "/happy_users/me", null, null).toString();
						} catch (ApiException e) {
							return null;
						}
					}
					@Override
					protected void onPostExecute(String record) {
						startActivity(new Intent(HomeActivity.this, DownloadLocationActivity.class).putExtra("extra", record).putExtra("action_SELECTED", locations));
					}
				}.execute();
				break;
			case R.id.share_location:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				startActivityForResult(new Intent(this, FriendsActivity.class), 4);
				break;
			case R.id.download_track:
				if(FishTrackerApplication.getDepthReading() <= 0) {
					showPlanExpired();
					return;
				}
				// The track list is fetched in the background. An ApiException gives an empty
				// list, so DownloadTrackActivity still opens; the second list extra is an empty
				// list in every case.
				new AsyncTask<Void, Void, ArrayList<WayTrack>>() {
					@Override
					protected ArrayList<WayTrack> doInBackground(Void... params) {
						try {
							return ServerApi.instance.getTrackDownloadList();
						} catch (ApiException e) {
							return new ArrayList<WayTrack>();
						}
					}
					@Override
					protected void onPostExecute(ArrayList<WayTrack> tracks) {
						startActivity(new Intent(HomeActivity.this, DownloadTrackActivity.class).putParcelableArrayListExtra("extra", tracks).putParcelableArrayListExtra("extra1", new ArrayList<WayTrack>()));
					}
				}.execute();
				break;
		}
	}

	/**
	 * Reads the stored points that expire after a cutoff two days before now, keeps those within
	 * 120000 of the saved place (in the units haversineDistance returns) and sorts them nearest
	 * first. For example, points at 5000, 130000 and 900 give [900, 5000], and the 900 one becomes
	 * nearestPoint. With a zero coordinate it returns an empty list and leaves nearestPoint as it
	 * was. It runs both on StatsRefreshTask's background thread and on the UI thread from onClick.
	 */
	private ArrayList<RoutePoint> findNearbyPoints() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -2);
		final double lat = FishTrackerApplication.getFloatPref("user_lat");
		final double lng = FishTrackerApplication.getFloatPref("user_lng");

		ArrayList<RoutePoint> nearbyPoints = new ArrayList<>();

		if(lat != 0
				&& lng != 0) {
			ArrayList<PfzPoint> points = FishTrackerApplication.database.getPfzPointsExpiringAfter(cal.getTimeInMillis());
			for (RoutePoint point : points) {
				double distance = GeoFormat.haversineDistance(lat, lng, point.latitude, point.longitude);

				if (distance <= 120000) {
					nearbyPoints.add(point);
				}
			}

			try {
				// Each comparison recomputes both distances. If the sort throws, the filtered but
				// unsorted list is still returned and nearestPoint keeps its previous value.
				Collections.sort(nearbyPoints, new Comparator() {
					public int compare(Object obj1, Object obj2) {
						RoutePoint p1 = (RoutePoint) obj1;
						RoutePoint p2 = (RoutePoint) obj2;
						return Double.compare(GeoFormat.haversineDistance(p1.latitude, p1.longitude, lat, lng), GeoFormat.haversineDistance(p2.latitude, p2.longitude, lat, lng));
					}
				});

				if (nearbyPoints.size() > 0) {
					nearestPoint = nearbyPoints.get(0);
				} else {
					nearestPoint = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return nearbyPoints;
	}

	/**
	 * Builds the degree, minute and second entry for the saved place, prefilled through
	 * CoordinateParts.toDms when a coordinate is non-zero. The six EditText fields are reassigned
	 * on every call, and digitWatcher compares against whichever fields are current.
	 */
	public void showLocationDialog()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popwindow_location,null, false);

		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setView(layout);

		latDegField = (EditText) layout.findViewById(R.id.latDeg);
		latMinField = (EditText) layout.findViewById(R.id.latMin);
		latSecField = (EditText) layout.findViewById(R.id.latSec);
		TextView titleView = (TextView) layout.findViewById(R.id.title);
		titleView.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_fishing_location));
		double initialLat = FishTrackerApplication.getFloatPref("user_lat");
		if(initialLat != 0) {
			CoordinateParts parts = CoordinateParts.toDms(initialLat, true);
			latDegField.setText(parts.degrees);
			latMinField.setText(parts.minutes);
			latSecField.setText(parts.seconds);
		}
		latDegField.addTextChangedListener(digitWatcher);
		latMinField.addTextChangedListener(digitWatcher);
		latSecField.addTextChangedListener(digitWatcher);
		lngDegField = (EditText) layout.findViewById(R.id.lngDeg);
		lngMinField = (EditText) layout.findViewById(R.id.lngMin);
		lngSecField = (EditText) layout.findViewById(R.id.lngSec);
		double initialLng = FishTrackerApplication.getFloatPref("user_lng");
		if(initialLng != 0) {
			CoordinateParts parts = CoordinateParts.toDms(initialLng, false);
			lngDegField.setText(parts.degrees);
			lngMinField.setText(parts.minutes);
			lngSecField.setText(parts.seconds);
		}
		lngDegField.addTextChangedListener(digitWatcher);
		lngMinField.addTextChangedListener(digitWatcher);
		lngSecField.addTextChangedListener(digitWatcher);

		final AlertDialog d = b.create();

		Button addButton = (Button) layout.findViewById(R.id.add);
		addButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));
		addButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Once the required fields are filled, a touch saves the parsed place, rewrites
				// the place label, closes the dialog and then refreshes the calendar and the PFZ
				// label. Returning false lets the touch event continue to the button.
				if(latDegField.getText().toString().isEmpty()
						|| latMinField.getText().toString().isEmpty()
						|| latSecField.getText().toString().isEmpty()
						|| lngDegField.getText().toString().isEmpty()
						|| lngSecField.getText().toString().isEmpty()){
				}else{
					double latitude = UiUtils.readDouble(latDegField);
					double latitude2 = UiUtils.readDouble(latMinField);
					// The latitude seconds field goes through readScaledValue with the same 1000
					// and 60 factors that the longitude line below applies, together with the
					// degrees and minutes already read.
					latitude = UiUtils.readScaledValue(latSecField, 1000.0d, 60.0d, latitude, latitude2);
					double longitude = UiUtils.readDouble(lngDegField);
					// The seconds field holds thousandths of a minute: dividing by 1000 and
					// multiplying by 60 turns it into seconds, so 500 becomes 30 seconds.
					// dmsToDecimal then combines degrees, minutes and seconds into one value.
					longitude = GeoFormat.dmsToDecimal(longitude, UiUtils.readDouble(lngMinField),GeoFormat.parseDoubleSafe(lngSecField.getText().toString()) / 1000.0d * 60.0d);
					FishTrackerApplication.putFloatPref("user_lat", latitude);
					FishTrackerApplication.putFloatPref("user_lng", longitude);
					StringBuffer sb = new StringBuffer();
					UiUtils.appendCoordinatePair(latitude, true, sb, "\n", longitude, false);
					placeView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_place)) + ": " + sb.toString());
					d.dismiss();
					updateMoonCalendar();
					// updatePfzLabel uses nearestPoint from the previous scan, which still
					// reflects the old place until findNearbyPoints runs again from
					// StatsRefreshTask or a PFZ click.
					updatePfzLabel();
				}
				return false;
			}
		});
		Button addStoneBack = (Button) layout.findViewById(R.id.addStoneBack);
		addStoneBack.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				d.dismiss();
				return false;
			}
		});

		d.show();
	}

	/**
	 * The label gets the PFZ expiry date when CompassOverlay has one. Its background is
	 * highlighted only while the last findNearbyPoints run found a point in range.
	 */
	private void updatePfzLabel() {
		String pfzDate = CompassOverlay.getExpiryDate();
		if(pfzDate != null && pfzDate.length() > 0) {
			pfzDateView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_pfz)) + ": " + pfzDate);
		} else {
			pfzDateView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_pfz)));
		}

		if(nearestPoint != null) {
			pfzDateView.setBackgroundColor(getResources().getColor(R.color.color_de));
		} else {
			pfzDateView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Reassigned each time showLocationDialog inflates its layout. digitWatcher and the add
	 * handler both read these fields.
	 */
	private EditText latDegField;
	private EditText latMinField;
	private EditText latSecField;
	private EditText lngDegField;
	private EditText lngMinField;
	private EditText lngSecField;

	/**
	 * Shows a focusable popup that lists BuoyTrackPoint.primaryTypes. The same adapter is handed
	 * to the item listener and to the add button's listener, so both work with its selectedIndex.
	 * The popup itself is passed to the add and close listeners so they can dismiss it.
	 */
	private void showMarkerPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popwindow_markers, null, false);

		PopupWindow popupWindow = UiUtils.createPopup(layout, 0, 0, true, layout);

		UiUtils.setupPopup(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL, 10, 10);

		MarkerTypeAdapter adapter = new MarkerTypeAdapter(this,R.layout.stone_type_row, BuoyTrackPoint.primaryTypes);
		ListView stoneTypeListView = (ListView) layout.findViewById(R.id.stonetype);
		ModeItemClickListener modeItemClickListener = new ModeItemClickListener(this, adapter);
		stoneTypeListView.setAdapter(adapter);
		stoneTypeListView.setOnItemClickListener(modeItemClickListener);

		Button addBtn = (Button) layout.findViewById(R.id.add);
		BuoyTrackTouchListener markerAddClickListener = new BuoyTrackTouchListener(this, adapter, popupWindow);
		addBtn.setOnTouchListener(markerAddClickListener);

		Button closeBtn = (Button) layout.findViewById(R.id.addStoneBack);
		MarkerCancelTouchListener markerCancelTouchListener = new MarkerCancelTouchListener(this, popupWindow);
		closeBtn.setOnTouchListener(markerCancelTouchListener);
	}

	/**
	 * Plan check shared by the three point-list buttons; mode becomes the activity's int extra.
	 */
	private void openBuoyList(int mode) {
		if(FishTrackerApplication.getDepthReading()<=0) {
			showPlanExpired();
			return;
		}

		Intent intent = new Intent(HomeActivity.this, BuoyBasicListActivity.class);
		intent.putExtra("extra", mode);
		startActivity(intent);
	}

	/**
	 * Falls back to BluetoothGPSConfig when Bluetooth is off or no device address is saved; the
	 * empty-address case also shows a toast. Otherwise it opens recording with the address. When
	 * both nav_lat and nav_lng are non-zero, it also passes the pending navigation target and its
	 * sequence number.
	 */
	public void openGpsRecording() {
		if(FishTrackerApplication.getDepthReading()<=0) {
			showPlanExpired();
		} else {
			String deviceAddress = FishTrackerApplication.getDeviceAddress();
			if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				Intent intent = new Intent(HomeActivity.this, BluetoothGPSConfig.class);
				startActivity(intent);
			} else if(deviceAddress.equals("")) {
				Toast.makeText(HomeActivity.this, "Configure GPS Device for location data", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(HomeActivity.this, BluetoothGPSConfig.class);
				startActivity(intent);
			} else {
				Intent i = new Intent(HomeActivity.this, RecordFragmentActivity.class);
				i.putExtra("device_address", deviceAddress);
				double lat = FishTrackerApplication.getFloatPref("nav_lat");
				double lng = FishTrackerApplication.getFloatPref("nav_lng");
				long seq = FishTrackerApplication.getLongPref("nav_seq");

				if(lat != 0
						&& lng != 0) {
					i.putExtra("nav_lat", lat);
					i.putExtra("nav_seq", seq);
					i.putExtra("nav_lng", lng);
				}

				startActivity(i);
			}
		}
	}

	/**
	 * Moves focus forward once a field reaches its full width: 2 digits for latitude degrees and
	 * minutes, 3 for latitude thousandths, 3 for longitude degrees and 2 for longitude minutes.
	 * The last longitude field has no successor. Typing 12 into latitude degrees moves the cursor
	 * to latitude minutes. The Editable is matched by identity against each field's current text.
	 */
	private TextWatcher digitWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			if (s == latDegField.getEditableText() && s.toString().length() == 2) {
				latMinField.requestFocus();
			} else {
				if (s == latMinField.getEditableText() && s.toString().length() == 2) {
					latSecField.requestFocus();
				} else {
					if (s == latSecField.getEditableText() && s.toString().length() == 3) {
						lngDegField.requestFocus();
					} else {
						if (s == lngDegField.getEditableText() && s.toString().length() == 3) {
							lngMinField.requestFocus();
						} else {
							if (s == lngMinField.getEditableText() && s.toString().length() == 2) {
								lngSecField.requestFocus();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Shows the sequence number, padded by padLongToThree, in a dialog that cannot be cancelled;
	 * pressing OK runs StatsRefreshTask to recount the points.
	 */
	public void showSeqAlert(long seq) {
		View layout = LayoutInflater.from(this).inflate(R.layout.seq_alert, null);
		TextView lbl = (TextView)layout.findViewById(R.id.seqNoLbl);
		lbl.setText(UiUtils.newStringBuilder("").append(GeoFormat.padLongToThree(seq)).toString());
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(layout);
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new StatsRefreshTask().execute();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Counts the FloatPoint rows, splits the current user's buoy points into tracks and own
	 * waypoints, and refreshes nearestPoint, all off the UI thread. onPostExecute then writes the
	 * three counts and updates the PFZ label.
	 */
	public class StatsRefreshTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			{
				Cursor cursor = FishTrackerApplication.database.database.rawQuery("SELECT * FROM FloatPoint", null);
				int floatCount = 0;
				// A null cursor leaves the float point count at 0.
				if (cursor == null) {

				} else {
					floatCount = cursor.getCount();
					cursor.close();
				}
				floatPointCount = floatCount;
			}
			{
				// Reset before counting, because these fields keep their values between runs.
				regularPointCount = 0;
				specialPointCount = 0;
				ArrayList<BuoyTrackPoint> buoyTrackPoints = FishTrackerApplication.database.getBuoyPointsSorted("createdAt", "DESC");
				for(BuoyTrackPoint buoyTrackPoint : buoyTrackPoints) {
					// Only points whose owner equals the current consumer id are counted; points
					// owned by anyone else are skipped.
					if(buoyTrackPoint.owner == FishTrackerApplication.getConsumerId()) {
						// these types are counted as tracks, all others as own waypoints
						if(buoyTrackPoint.type == 4
								|| buoyTrackPoint.type == 31
								|| buoyTrackPoint.type == 32
								|| buoyTrackPoint.type == 33
								|| buoyTrackPoint.type == 34
								|| buoyTrackPoint.type == 35
								|| buoyTrackPoint.type == 36) {
							specialPointCount++;
						} else {
							regularPointCount++;
						}
					}
				}
			}

			findNearbyPoints();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// floatPointCount goes to the total waypoints view, specialPointCount plus offset to
			// the total tracks view, and regularPointCount to the my-waypoints view.
			UiUtils.appendIntToView(UiUtils.newStringBuilder(""), floatPointCount, totalWaypointsCount);
			totalTracksCount.setText(UiUtils.newStringBuilder("").append(specialPointCount + offset).toString());
			UiUtils.appendIntToView(UiUtils.newStringBuilder(""), regularPointCount, myWaypointsCount);
			updatePfzLabel();
		}
	}

	/**
	 * Fetches the user for the cloud button. errorCode stays 0 on success. A null user without an
	 * error opens nothing, because startTraditionalDownload ignores null.
	 */
	protected class UserFetchTask extends AsyncTask<Void, Void, User> {
		int errorCode;

		protected User doInBackground(Void...params) {
			User user = null;

			try {
				user = CategoryApi.instance.fetchUser();
			} catch (ApiException e) {
				e.printStackTrace();
				errorCode = e.code;
			}

			return user;
		}

		protected void onPostExecute(User result) {
			hideProgress();

			if(errorCode == 0) {
				startTraditionalDownload(result);
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Refreshes the stored PFZ points once the saved expiry time has passed, then fetches the
	 * user, all in the background. A failed point refresh is logged and does not stop the user
	 * fetch. Only the user fetch's ApiException code decides between applyUser and
	 * handleHttpError.
	 */
	protected class ExpiryCheckTask extends AsyncTask<Void, Void, User> {
		int errorCode;

		protected User doInBackground(Void... params) {
			User user = null;

			long lastFetchTime = 0;

			try {
				// A missing or unparsable value leaves 0, so the first run fetches points.
				lastFetchTime = Long.parseLong(FishTrackerApplication.getStringPref("expireson"));
			} catch(Exception e) {
				e.printStackTrace();
			}

			long fetchTime = System.currentTimeMillis();

			try {
				// The stored value is the latest point expiry from the previous download, so points
				// are fetched again once they have expired.
				if(fetchTime >= lastFetchTime) {
					ArrayList<PfzPoint> points = CategoryApi.instance.getNearestSpots();
					// An empty result keeps the old points and the old expiry, so the next run
					// tries again. Example: with 1000 stored and a current time of 1500, points
					// with times 1200 and 1800 replace the table and 1800 is stored.
					if(points.size() > 0) {
						FishTrackerApplication.database.clearPfzPoints();
						// The value is reset so it becomes the latest point expiry in this batch.
						fetchTime = 0;
						FishTrackerApplication.database.savePfzPoints(points);
						for (RoutePoint point : points) {
							if (point.time > fetchTime) {
								fetchTime = point.time;
							}
						}
						FishTrackerApplication.putStringPref("expireson", "" + fetchTime);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			try {
				user = CategoryApi.instance.fetchUser();
			} catch (ApiException e) {
				e.printStackTrace();
				errorCode = e.code;
			}

			return user;
		}

		protected void onPostExecute(User result) {
			if(errorCode == 0) {
				applyUser(result);
				updatePfzLabel();
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * A null result changes nothing. Otherwise the user is stored with its subscription status,
	 * sponsor id and big-data id, each device with a non-blank token is saved, and the value view
	 * is refreshed. Later steps can leave this screen: a locked user goes to BlockedActivity and
	 * the method returns early, and a known downloadStatus opens its activity before active
	 * hardware is checked.
	 */
	private void applyUser(User result) {
		if(result != null) {
			user = result;
			FishTrackerApplication.database.insertUser(user);
			FishTrackerApplication.putStringPref("subscription_status", user.subscriptionStatus);
			FishTrackerApplication.putIntPref("sponserId", user.sponsorId);
			FishTrackerApplication.putStringPref("bigdataId", user.bigDataId);
			for(Hardware device : user.devices) {
				if(device.deviceToken.trim().length() > 0) {
					if(device.deviceToken.trim().length() > 0) {
						FishTrackerApplication.database.saveHardware(device);
					}
				}
			}

			expiryDateView.setText(UiUtils.newStringBuilder("").append(FishTrackerApplication.getDepthReading()).toString());

			// A positive token count or a positive sponsor id shows the report button; this method
			// never hides it.
			if(user.tokens > 0) {
				reportButton.setVisibility(View.VISIBLE);
			}

			// Sponsored users download borders and stores when no borders are stored or
			// border_update is set. Other users only resync stores, and only when the flag is set.
			// Both tasks clear the flag only after every step succeeds.
			if(user.sponsorId > 0) {
				reportButton.setVisibility(View.VISIBLE);
				ArrayList<Border> borders = FishTrackerApplication.database.getBorders();
				boolean updatePref = FishTrackerApplication.getBooleanPref("border_update", false);
				if(borders.size() == 0 || updatePref) {
					new BorderDownloadTask(user.sponsorId).execute();
				}
			} else {
				boolean updatePref = FishTrackerApplication.getBooleanPref("border_update", false);
				if(updatePref) {
					new StoreSyncTask().execute();
				}
			}

			// user_blocked is written in both directions, so the offline check in onCreate follows
			// the last known state.
			if(user.userLocked == 1) {
				FishTrackerApplication.putIntPref("user_blocked", 1);
				Intent intent = new Intent(HomeActivity.this, BlockedActivity.class);
				intent.putExtra("extra", user);
				startActivity(intent);
				finish();
				return;
			} else {
				FishTrackerApplication.putIntPref("user_blocked", 0);
			}

			// Only one branch runs. The pending, import and upload statuses open their activity
			// and keep this one beneath it, while active hardware finishes this activity and opens
			// HomeTVActivity.
			if("pending".equals(user.downloadStatus)) {
				Intent intent = new Intent(HomeActivity.this, DealerDownloadDataActivity.class);
				startActivity(intent);
			} else if("import".equals(user.downloadStatus)) {
				Intent intent = new Intent(HomeActivity.this, DealerGPXDataActivity.class);
				intent.putExtra("extra", 2);
				intent.putExtra("extra1", user.downloadLink);
				startActivity(intent);
			} else if("upload".equals(user.downloadStatus)) {
				Intent intent = new Intent(HomeActivity.this, UploadWaypointsActivity.class);
				startActivity(intent);
			} else if (FishTrackerApplication.isHardwareActive()) {
				Intent intent = new Intent(this, HomeTVActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private void startTraditionalDownload(User user) {
		// A null user opens nothing; otherwise the user is passed as the extra to
		// TraditionalDataDownloadActivity.
		if(user != null) {
			Intent intent = new Intent(HomeActivity.this, TraditionalDataDownloadActivity.class);
			intent.putExtra("extra", user);
			startActivity(intent);
		}
	}

	/**
	 * Replaces the stored shops with a fresh list and then clears border_update. An ApiException
	 * leaves the flag set, so the next applyUser tries again.
	 */
	public class StoreSyncTask extends AsyncTask<Void,Void,Void> {
		int errorCode = 0;

		protected Void doInBackground(Void...params) {
			try {
				ArrayList<Store> stores = CategoryApi.instance.fetchStores();
				FishTrackerApplication.database.saveStores(stores);
				FishTrackerApplication.putBooleanPref("border_update", false);
			} catch (ApiException e) {
				e.printStackTrace();
				errorCode = e.code;
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			if(errorCode != 0) {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Takes the sponsor id from applyUser and passes it to fetchBorders. Each border is saved
	 * before its status is checked, so inactive borders are stored without a boundary download. A
	 * boundary is kept only when the helper's intValue is 1001, and the border is then saved again
	 * with it. An ApiException at any step stops the remaining borders and the store sync and
	 * leaves border_update set for a retry.
	 */
	public class BorderDownloadTask extends AsyncTask<Void,Void,Void> {
		int errorCode = 0;
		int borderId;

		public BorderDownloadTask(int borderId) {
			this.borderId = borderId;
		}

		protected Void doInBackground(Void...params) {
			try {
				ArrayList<Border> borders = CategoryApi.instance.fetchBorders(borderId);
				for(Border border : borders) {
					FishTrackerApplication.database.saveBorder(border);
					if("inactive".equals(border.status)) {
						continue;
					}
					// The file name is the border id with a .txt suffix, placed under the borders
					// download path.
					String boundaryUrl = String.format("%s/%s", "http://www.trackerapp.example:3001/api/Containers/borders/download", border.id+".txt");
					JsonHelper jsonUtil = CategoryApi.instance.downloadBorderFile(boundaryUrl);
					if(jsonUtil.intValue == 1001) {
						border.boundaryJson = jsonUtil.stringValue;
						FishTrackerApplication.database.saveBorder(border);
					}
				}

				ArrayList<Store> stores = CategoryApi.instance.fetchStores();
				FishTrackerApplication.database.saveStores(stores);
				FishTrackerApplication.putBooleanPref("border_update", false);
			} catch (ApiException e) {
				e.printStackTrace();
				errorCode = e.code;
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			if(errorCode != 0) {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Shared entry point used by both the calendar selection listener and updateMoonCalendar.
	 */
	private void updateSunMoonFor(int year, int mon, int day) {
		updateSunMoonTimes(year, mon, day);
	}

	/**
	 * Does nothing while either coordinate is zero. Each time value is shown through formatTime
	 * when it is positive, otherwise as --:--. The sunrise and sunset views take moonriseAzimuth
	 * and moonsetAzimuth; the moonrise and moonset views take moonriseTime and moonTransitTime.
	 */
	private void updateSunMoonTimes(int year, int mon, int day) {
		double lat = FishTrackerApplication.getFloatPref("user_lat");
		double lng = FishTrackerApplication.getFloatPref("user_lng");
		if(lat != 0
				&& lng != 0) {
			MoonPhase p = new MoonPhase(lat, lng, year, mon, day);
			p.calculate();
			TextView majorTimeTextView = (TextView) findViewById(R.id.majorTimeTextView);
			majorTimeTextView.setText(p.getRiseTimes());
			TextView minorTimeTextView = (TextView) findViewById(R.id.minorTimeTextView);
			minorTimeTextView.setText(p.getSetTimes());

			TextView sunrise = (TextView) findViewById(R.id.sunrise);
			if (p.moonriseAzimuth > 0) {
				sunrise.setText(p.formatTime(p.moonriseAzimuth));
			} else {
				sunrise.setText("--:--");
			}
			TextView sunset = (TextView) findViewById(R.id.sunset);
			if (p.moonsetAzimuth > 0) {
				sunset.setText(p.formatTime(p.moonsetAzimuth));
			} else {
				sunset.setText("--:--");
			}

			TextView moonrise = (TextView) findViewById(R.id.moonrise);
			TextView moonset = (TextView) findViewById(R.id.moonset);

			if (p.moonriseTime > 0) {
				moonrise.setText(p.formatTime(p.moonriseTime));
			} else {
				moonrise.setText("--:--");
			}
			if (p.moonTransitTime > 0) {
				moonset.setText(p.formatTime(p.moonTransitTime));
			} else {
				moonset.setText("--:--");
			}
		}
	}

	/**
	 * Installs a decorator that styles each day view, redraws the current month with today
	 * selected and then shows today's times. The place is captured once in a GpsPoint, so the
	 * decorator keeps using it until this method runs again.
	 */
	private void updateMoonCalendar() {
		double lat = FishTrackerApplication.getFloatPref("user_lat");
		double lng = FishTrackerApplication.getFloatPref("user_lng");

		if(lat != 0
				&& lng != 0) {
			final GpsPoint point = new GpsPoint();
			point.latitude = lat;
			point.longitude = lng;

			final GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(Color.WHITE);
			drawable.setCornerRadius(2);
			drawable.setStroke(1, Color.BLACK);

			final GradientDrawable emeraldDrawable = new GradientDrawable();
			emeraldDrawable.setColor(Color.rgb(12, 89, 21));
			emeraldDrawable.setCornerRadius(2);
			emeraldDrawable.setStroke(1, Color.WHITE);

			final GradientDrawable fastDrawable = new GradientDrawable();
			fastDrawable.setColor(Color.GREEN);
			fastDrawable.setCornerRadius(2);
			fastDrawable.setStroke(1, Color.WHITE);

			final GradientDrawable tackleDrawable = new GradientDrawable();
			tackleDrawable.setColor(getResources().getColor(R.color.fm_color7));
			tackleDrawable.setCornerRadius(2);
			tackleDrawable.setStroke(1, Color.WHITE);

			DayDecorator dayDecorator = new DayDecorator() {
				@Override
				public void decorate(DayView dayView) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(dayView.date);
					int day = cal.get(Calendar.DAY_OF_MONTH);
					int mon = cal.get(Calendar.MONTH) + 1;
					int year = cal.get(Calendar.YEAR);

					double jday = GeoFormat.julianDay(year, mon, day, 0d);
					String[] moonPhase = GeoFormat.moonPhase(jday);
					// Element 3 of the moonPhase result is parsed as the phase index that chooses
					// the icon in the switch below.
					int moonPhaseIndex = Integer.valueOf(moonPhase[3]);
					DecimalFormat format = new DecimalFormat("#");

					// If the calculation fails, rating stays at 0, which leads to the plain white
					// background.
					float rating = 0;
					try {
						rating = new RatingCalculator(year, mon, day, point.latitude, point.longitude).calculate();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Ratings 7 and 22 choose the green background, 14 and 29 the fm_color7 one,
					// and any other value the white one.
					if(rating == 7
							|| rating == 22) {
						dayView.setBackgroundDrawable(fastDrawable);
					} else if(rating == 14
							|| rating == 29) {
						dayView.setBackgroundDrawable(tackleDrawable);
					} else {
						dayView.setBackgroundDrawable(drawable);
					}

					MoonPhase moon = new MoonPhase(point.latitude, point.longitude, year, mon, day);
					moon.calculate();

					int rate = 0;

					// The # pattern rounds phaseScore to a whole number, and values above 5 are
					// capped at 5 to index starIcons. For example, 3.4 gives star3 and 7.8 gives
					// star5.
					int moonIndex = Integer.parseInt(format.format(moon.phaseScore));
					if (moonIndex <= 5) {
						rate = moonIndex;
					} else {
						rate = 5;
					}

					// Index 9 reuses the new moon icon. An index outside 1 to 9 leaves the day
					// view's icons unchanged.
					switch (moonPhaseIndex) {
						case 1:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_new_moon1, 0, starIcons[rate]);
							break;
						case 2:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_waxing_crescent1, 0, starIcons[rate]);
							break;
						case 3:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_first_quarter1, 0, starIcons[rate]);
							break;
						case 4:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_waxing_gibbous1, 0, starIcons[rate]);
							break;
						case 5:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_full_moon1, 0, starIcons[rate]);
							break;
						case 6:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_waning_gibbous1, 0, starIcons[rate]);
							break;
						case 7:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_last_quarter1, 0, starIcons[rate]);
							break;
						case 8:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_waning_crescent1, 0, starIcons[rate]);
							break;
						case 9:
							dayView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_new_moon1, 0, starIcons[rate]);
							break;
					}
				}
			};

			ArrayList<DayDecorator> decorators = new ArrayList<>();
			decorators.add(dayDecorator);

			calendarView.decorators = decorators;
			calendarView.refreshCalendar(Calendar.getInstance());
			calendarView.showOverflowDate = false;
			calendarView.markDayAsSelectedDay(new Date());

			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int mon = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			updateSunMoonFor(year, mon, day);
		}
	}

	/**
	 * Each row position maps to an entry of BuoyTrackPoint.primaryTypes, the same array given to
	 * the ArrayAdapter, which supplies the row's icon and translated label. A selectedIndex of -1
	 * leaves every radio button unchecked.
	 */
	public class MarkerTypeAdapter extends ArrayAdapter<Integer> {
		public int selectedIndex = -1;
		public int lastIndex = -1;

		public MarkerTypeAdapter(Context context, int resource, Integer[] types) {
			super(context, resource, types);
		}

		/**
		 * Inflates a new row on every call without reusing convertView, and both the list and the
		 * drop-down paths use it. The radio button ignores clicks, so its checked state only
		 * follows selectedIndex when rows are drawn.
		 */
		public View createRowView(int position, ViewGroup parent) {
			View row = ((LayoutInflater) HomeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.marker_type_row, parent, false);
			((ImageView) row.findViewById(R.id.imageViewStone))
					.setImageResource(BuoyTrackPoint.iconForType(BuoyTrackPoint.primaryTypes[position]));
			RadioButton radioButton = (RadioButton) row.findViewById(R.id.radiobutton);
			TextView label = (TextView) row.findViewById(R.id.textView);
			radioButton.setClickable(false);
			if (position == selectedIndex) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
			label.setText(Translations.getInstance().translateToCurrentLanguage(BuoyTrackPoint.labelForType(BuoyTrackPoint.primaryTypes[position].intValue())));
			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createRowView(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createRowView(position, parent);
		}
	}

	/**
	 * Rows for the PFZ dialog. Each row shows the point in degrees and minutes, its distance and
	 * bearing from the place given to the constructor, its title, and an icon chosen from its
	 * strength map.
	 */
	public class PointListAdapter extends BaseAdapter {
		private ArrayList<RoutePoint> points = new ArrayList<>();
		private LayoutInflater inflater = null;
		private final DecimalFormat distanceFormat = new DecimalFormat("0.0");
		private double lat;
		private double lng;
		/**
		 * Orders ids from highest to lowest; onClick reuses this one set for both point types.
		 */
		final private Set<Long> pfzPointIds = new TreeSet(new Comparator() {
			public int compare(Object obj1, Object obj2) {
				Long id1 = (Long) obj1;
				Long id2 = (Long) obj2;
				return id2.compareTo(id1);
			}
		});
		final private Map<Long,Integer> pfzStrengths = new HashMap<Long,Integer>();
		final private Map<Long,Integer> tunaStrengths = new HashMap<Long,Integer>();
		/**
		 * The unit label is read once, when the adapter is built.
		 */
		private String speedUnitLabel = FishTrackerApplication.getSpeedUnitLabel();

		public PointListAdapter(Context context, double lat, double lng)
		{
			inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.lat = lat;
			this.lng = lng;
		}

		public int getCount() {
			return points.size();
		}

		public Object getItem(int position) {
			return (RoutePoint)points.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if(convertView == null) {
				vi = inflater.inflate(R.layout.basic_view_row, null);
			}

			RoutePoint p = points.get(position);
			TextView pointView = (TextView)vi.findViewById(R.id.point);
			TextView distanceView = (TextView)vi.findViewById(R.id.distance);
			TextView notesView = (TextView)vi.findViewById(R.id.notes);
			ImageView stoneImg = (ImageView) vi.findViewById(R.id.stone);
			ImageView navigateImg = (ImageView) vi.findViewById(R.id.navigate);
			navigateImg.setVisibility(View.INVISIBLE);

			pointView.setText(GeoFormat.formatDegreesMinutes(p.latitude,true) + ", " + GeoFormat.formatDegreesMinutes(p.longitude, false));

			double distance = GeoFormat.haversineDistance(p.latitude, p.longitude, this.lat, this.lng);
			double speedDistance = FishTrackerApplication.convertSpeedToUnits(distance);

			StringBuffer distanceStr = new StringBuffer();
			// Below 1000 the raw distance is shown truncated to an integer without a unit, so
			// 850.7 shows as 850. From 1000 up, the value is converted by convertSpeedToUnits and
			// shown with one decimal and the unit label.
			if(distance < 1000) {
				distanceStr.append(UiUtils.newStringBuilder("").append((int) distance).toString());
			} else {
				distanceStr
						.append(distanceFormat.format(speedDistance) + " " + speedUnitLabel);
			}
			// The bearing runs from the saved place to the point and is rounded before it is
			// padded.
			float bearing = GeoFormat.bearing(this.lat, this.lng, p.latitude, p.longitude);
			String bearingStr = UiUtils.newStringBuilder("Brg:").append(GeoFormat.padDegreesToThree(Math.round(bearing))).toString();
			distanceStr.append(", ").append(bearingStr);

			distanceView.setText(distanceStr);
			notesView.setText(p.getTitle());
			notesView.setVisibility(View.VISIBLE);

			int strength = 0;

			// Strength 0 picks the full icon, 1 the medium one and any other value the light one,
			// for both PFZ rows (type 1) and tuna rows (every other type).
			if(p.type == 1) {
				strength = pfzStrengths.get(p.id);
				if (strength == 0) {
					stoneImg.setImageResource(R.drawable.pfz_30);
				} else if (strength == 1) {
					stoneImg.setImageResource(R.drawable.pfz_medium_30);
				} else {
					stoneImg.setImageResource(R.drawable.pfz_light_30);
				}
			} else {
				strength = tunaStrengths.get(p.id);
				if(strength == 0) {
					stoneImg.setImageResource(R.drawable.tuna_30);
				} else if(strength == 1) {
					stoneImg.setImageResource(R.drawable.tuna_medium_30);
				} else {
					stoneImg.setImageResource(R.drawable.tuna_light_30);
				}
			}

			return vi;
		}
	}

	/**
	 * Converts the binder to the RemoteService interface in the background and then updates the
	 * fab on the UI thread, so the fab reflects the service only once binding has finished.
	 */
	class BindServiceTask extends AsyncTask<IBinder, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(IBinder... params) {
			service = RemoteService.Stub.asInterface(params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				super.onPostExecute(result);
			}

			updateFabState();
		}
	}

	/**
	 * Public wrapper around updateFabVisibility.
	 */
	public void updateFabState() {
		updateFabVisibility();
	}

	private BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			System.out.println("morgan:" + actionString);
		}
	};
}
