/*
 * Shows a settings screen for choosing a paired Bluetooth GPS device and for editing display,
 * unit, language and port options. onCreate binds the views, restores stored values into spinners,
 * lists bonded devices and, in TV mode, offers to activate TV hardware. When the network is up,
 * LoadPairedDevicesTask asks the server which bonded addresses are registered and fills
 * deviceNames (address to warranty end). DeviceListAdapter reads that map to decide per row
 * between activation and selection. onStop writes the unit and offset choices back to
 * SharedPreferences and starts an account upload in the background.
 */
package com.rennobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.hd.R;
import com.rennobex.models.Hardware;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.CoordinateParts;
import unnamed.DateUtils2;
import unnamed.GeoFormat;
import unnamed.GpsPoint;
import unnamed.JsonHelper;
import unnamed.ServerApi;
import unnamed.Translations;
import unnamed.UiUtils;
import unnamed.ConnectDeviceListener;
import unnamed.SeqCancelListener;
import unnamed.SaveLocationTouchListener;
import unnamed.AddStoneBackTouchListener;

public class BluetoothGPSConfig extends BaseActivity implements OnClickListener{

	/**
	 * Label for the speed unit spinner; its text is replaced with a translated string in onCreate.
	 */
	public TextView speedInLabel;
	/**
	 * Free-text bearing interval; onStop parses it as an int, and text that does not parse leaves
	 * the stored value unchanged.
	 */
	public EditText bearingIntervalEdit;

	public Spinner speedInSpinner;
	public Spinner speedIntervalSpinner;


	public Spinner depthSpinner;
	public Spinner selectedLanguageSpinner;
	public Spinner menuLanguageSpinner;

	public Spinner trackSizeSpinner;
	public Spinner dirSizeSpinner;

	public Spinner portSpinner;

	public Button extraSettingsButton;
	public BluetoothAdapter bluetoothAdapter;
	public DeviceListAdapter deviceAdapter;
	public SharedPreferences preferences;
	/**
	 * Latitude degree, minute and second fields of the location popup; they are reassigned each
	 * time the popup opens, and coordinateWatcher compares against whichever set is current.
	 */
	public EditText latDegEdit,latMinEdit,latSecEdit;
	public EditText lngDegEdit,lngMinEdit,lngSecEdit;
	/**
	 * Latitude offset spinner whose items are the strings "0" to "99", so an item's position
	 * equals its value.
	 */
	public Spinner direction1Spinner;
	public Spinner direction2Spinner;
	public Spinner sign1Spinner;
	public Spinner sign2Spinner;
	public RadioButton bluetoothRadio;

	/**
	 * Address of the chosen device, taken from the application on create and updated when a row
	 * with a warranty date is picked; the adapter pre-checks the row with this address.
	 */
	public String selectedAddress = "";

	/**
	 * Maps a device address to its warranty end string. LoadPairedDevicesTask and
	 * ActivateDeviceTask fill it from background threads, and the adapter reads it before falling
	 * back to the local database.
	 */
	public HashMap<String, String> deviceNames = new HashMap<String, String>();

	public TextView cameraLabel;

	/**
	 * Rebuilds the device list from the adapter's bonded devices, creating a fresh adapter each
	 * call. Online, every bonded device goes to LoadPairedDevicesTask, which later swaps in the
	 * server-filtered list. Offline, only devices already stored in the local hardware table are
	 * added directly. With no bonded devices the new adapter stays empty and no task starts.
	 */
	public void loadPairedDevices() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		deviceAdapter = new DeviceListAdapter(this);

		ListView listView = (ListView)findViewById(R.id.paired_devices);
		listView.setAdapter(deviceAdapter);
		

		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		ArrayList<BluetoothDevice> addList = new ArrayList<BluetoothDevice>();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				// Connectivity is checked per device, so the online and offline paths are chosen
				// again for each bonded device rather than once for the list.
				if (isNetworkAvailable()) {
					addList.add(device);
				} else {
					Hardware hardware = FishTrackerApplication.database.getHardwareByToken(device.getAddress());
					if (hardware != null) {
						deviceAdapter.add(device);
					}
				}
			}
			// The progress indicator shown here is hidden in LoadPairedDevicesTask.onPostExecute.
			if (addList.size() > 0) {
				showProgress();
				new LoadPairedDevicesTask(addList).execute();
			} else {
				deviceAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Counts every locally stored hardware record whose deviceType is exactly "cam" and shows the
	 * total after the camera label, for example two cameras give the label text followed by "(2)".
	 */
	public final void updateCameraCount() {
		int cameraCount = 0;
		ArrayList<Hardware> listHardware = FishTrackerApplication.database.getAllHardware();
		for (int i = 0; i < listHardware.size(); i++) {
			Hardware hardware = listHardware.get(i);

			if ("cam".equals(hardware.deviceType)) {
				cameraCount++;

			}
		}
		String text = getString(R.string.label_camera) + "(" + cameraCount
				+ ")";
		cameraLabel.setText(text);
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {

		// Request code 1 is the Bluetooth enable prompt started in onCreate and by the radio
		// button; any other request code or a refusal shows the toast and closes the screen.
		if (request == 1 && result == RESULT_OK) {
			loadPairedDevices();
		} else {
			Toast.makeText(BluetoothGPSConfig.this,
					"Allow Bluetooth to connect GPS Device",
					Toast.LENGTH_SHORT).show();
			BluetoothGPSConfig.this.finish();
		}

	}

	@Override
	public void onClick(View view) {
		// The extra settings button is compared by reference; the port position label is matched
		// by id because updatePortPosition looks it up again each time.
		if (view == extraSettingsButton) {
			Intent ad = new Intent(BluetoothGPSConfig.this,AdvancedSettingsActivity.class);
			startActivity(ad);
		} else if (view.getId() == R.id.portPosLbl) {
			// Builds a popup for entering a position in degrees, minutes and seconds, pre-filled
			// from the current user location.
			LayoutInflater inflater = (LayoutInflater) BluetoothGPSConfig.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popwindow_location, null,false);
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setView(popupView);

			latDegEdit = (EditText)popupView.findViewById(R.id.latDeg);
			latMinEdit = (EditText)popupView.findViewById(R.id.latMin);
			latSecEdit = (EditText)popupView.findViewById(R.id.latSec);
			GpsPoint userLocation = FishTrackerApplication.getUserLocation();
			double latitude = userLocation != null ? userLocation.latitude : 0;

			// A latitude of exactly 0 is treated the same as no location, so the fields stay
			// empty.
			if (latitude != 0) {
				CoordinateParts coordinateParts = CoordinateParts.toDms(latitude, true);
				latDegEdit.setText(coordinateParts.degrees);
				latMinEdit.setText(coordinateParts.minutes);
				latSecEdit.setText(coordinateParts.seconds);
			}
			// Watchers are attached after the pre-fill, so setting the initial text does not make
			// focus jump between fields.
			latDegEdit.addTextChangedListener(coordinateWatcher);
			latMinEdit.addTextChangedListener(coordinateWatcher);
			latSecEdit.addTextChangedListener(coordinateWatcher);

			lngDegEdit = (EditText)popupView.findViewById(R.id.lngDeg);
			lngMinEdit = (EditText)popupView.findViewById(R.id.lngMin);
			lngSecEdit = (EditText)popupView.findViewById(R.id.lngSec);

			double longitude = userLocation != null ? userLocation.longitude : 0;
			if (longitude != 0) {
				CoordinateParts coordinateParts2 = CoordinateParts.toDms(longitude, false);
				lngDegEdit.setText(coordinateParts2.degrees);
				lngMinEdit.setText(coordinateParts2.minutes);
				lngSecEdit.setText(coordinateParts2.seconds);
			}

			lngDegEdit.addTextChangedListener(coordinateWatcher);
			lngMinEdit.addTextChangedListener(coordinateWatcher);
			lngSecEdit.addTextChangedListener(coordinateWatcher);

			// The dialog is created before the buttons are wired because both touch listeners
			// receive it.
			AlertDialog dialog = builder1.create();

			Button addButton = (Button) popupView.findViewById(R.id.add);
			addButton.setOnTouchListener(new SaveLocationTouchListener(this,dialog));

			Button addStoneBack = (Button)popupView.findViewById(R.id.addStoneBack);
			addStoneBack.setOnTouchListener(new AddStoneBackTouchListener(this,dialog));

			dialog.show();
		}

		else if(view == cameraLabel){
			// Outside TV mode a click on the camera label does nothing.
			if(isTvMode() == false){
				return;
			}
			// The stored "hardware_id" preference is used as the lookup token; without a matching
			// local record nothing is fetched.
			String hardwareId = FishTrackerApplication.getStringPref("hardware_id");
			Hardware hardware = FishTrackerApplication.database.getHardwareByToken(hardwareId);
			if (hardware == null) {
				return;
			}
			System.out.println(UiUtils.newStringBuilder("dev:").append(hardware.id).toString());
			showProgress();
			// SaveHardwareTask fetches the hardware linked to this id and refreshes the camera
			// count when it finishes.
			new SaveHardwareTask().execute(new Integer[]{hardware.id});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// requestFeature must run before setContentView, because Android rejects window feature
		// requests once content has been added.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bluetooth_device_config);

		bluetoothRadio = (RadioButton)findViewById(R.id.BluetoothGPSService);
		final LinearLayout devicesList = (LinearLayout)findViewById(R.id.devicesList);		


		cameraLabel = (TextView) findViewById(R.id.camera);
		cameraLabel.setOnClickListener(this);
		updateCameraCount();

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		selectedAddress = FishTrackerApplication.getDeviceAddress();

		bluetoothRadio.setChecked(true);
		devicesList.setVisibility(View.VISIBLE);

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If Bluetooth is off, the system prompt is shown; its answer arrives in onActivityResult
		// with request code 1, where approval reloads the device list and refusal closes the
		// screen.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent,1);
		}


		// Clicking the radio reloads the device list and asks to enable Bluetooth again if it is
		// still off.
		bluetoothRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bluetoothRadio.setChecked(true);
				loadPairedDevices();
				devicesList.setVisibility(View.VISIBLE);

				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent,1);
				}
			}
		});

		
		// Runs even while the enable prompt is pending; onActivityResult loads the list again once
		// Bluetooth is on.
		loadPairedDevices(); 



		speedInSpinner = (Spinner)findViewById(R.id.SpeedInText);
		depthSpinner = (Spinner)findViewById(R.id.depthInText);

		speedIntervalSpinner = (Spinner)findViewById(R.id.SpeedIntervalText);
		bearingIntervalEdit = (EditText)findViewById(R.id.BearingIntervalText);
		direction1Spinner   = (Spinner)findViewById(R.id.direction1);
		ArrayAdapter<String> direction1SpinnerAdapter = new ArrayAdapter<String>(BluetoothGPSConfig.this,android.R.layout.simple_spinner_item);
		direction1SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Fills the latitude offset spinner with "0" to "99", so the saved position in onStop and
		// the restored position below are the same number.
		for(int i=0;i<=99;i++) {
			direction1SpinnerAdapter.add(i+"");
			direction1SpinnerAdapter.notifyDataSetChanged();
		}
		direction1Spinner.setAdapter(direction1SpinnerAdapter);

		sign1Spinner   = (Spinner)findViewById(R.id.sign1);
		ArrayAdapter<String> sign1SpinnerAdapter = new ArrayAdapter<String>(BluetoothGPSConfig.this,android.R.layout.simple_spinner_item);
		sign1SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sign1SpinnerAdapter.add("+");
		sign1SpinnerAdapter.add("-");
		sign1SpinnerAdapter.notifyDataSetChanged();
		sign1Spinner.setAdapter(sign1SpinnerAdapter);


		direction2Spinner   = (Spinner)findViewById(R.id.direction2);
		ArrayAdapter<String> direction2SpinnerAdapter = new ArrayAdapter<String>(BluetoothGPSConfig.this,android.R.layout.simple_spinner_item);
		direction2SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Same 0 to 99 list for the longitude offset spinner.
		for(int i=0;i<=99;i++) {
			direction2SpinnerAdapter.add(i+"");
			direction2SpinnerAdapter.notifyDataSetChanged();
		}
		direction2Spinner.setAdapter(direction2SpinnerAdapter);

		sign2Spinner   = (Spinner)findViewById(R.id.sign2);
		ArrayAdapter<String> sign2SpinnerAdapter = new ArrayAdapter<String>(BluetoothGPSConfig.this,android.R.layout.simple_spinner_item);
		sign2SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sign2SpinnerAdapter.add("+");
		sign2SpinnerAdapter.add("-");
		sign2SpinnerAdapter.notifyDataSetChanged();
		sign2Spinner.setAdapter(sign2SpinnerAdapter);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults when nothing is saved: speed unit "N", sub-unit 0, depth "F", speed interval
		// 60, bearing interval 10, both signs "+", both offsets 0.
		String speedInValue = preferences.getString("speedin","N");
		int speedInUnitValue = preferences.getInt("speedinunit",0);
		String depthInValue = preferences.getString("depthin","F");
		int speedIntervalValue = preferences.getInt("speedinterval",60);
		int bearingIntervalValue = preferences.getInt("bearinginterval",10);
		String latDifferenceSign = preferences.getString("latsign","+");
		int latDifferenceValue   = preferences.getInt("latdifference",0);
		String lngDifferenceSign = preferences.getString("lngsign","+");
		int lngDifferenceValue   = preferences.getInt("lngdifference",0);

		// Maps a stored speed interval to a spinner position: 3 gives 10, 4 gives 9, down to 30
		// giving 1, and any other value, including the default 60, gives 0. onStop saves
		// Integer.valueOf of the selected item's text, so the round trip holds only while each
		// position's item reads the value mapped here.
		if (speedIntervalValue == 3) {
			speedIntervalSpinner.setSelection(10);
		} else if (speedIntervalValue == 4) {
			speedIntervalSpinner.setSelection(9);
		} else if (speedIntervalValue == 5) {
			speedIntervalSpinner.setSelection(8);
		} else if (speedIntervalValue == 6) {
			speedIntervalSpinner.setSelection(7);
		} else if (speedIntervalValue == 7) {
			speedIntervalSpinner.setSelection(6);
		} else if (speedIntervalValue == 10) {
			speedIntervalSpinner.setSelection(5);
		} else if (speedIntervalValue == 15) {
			speedIntervalSpinner.setSelection(4);
		} else if (speedIntervalValue == 20) {
			speedIntervalSpinner.setSelection(3);
		} else if (speedIntervalValue == 25) {
			speedIntervalSpinner.setSelection(2);
		} else if (speedIntervalValue == 30) {
			speedIntervalSpinner.setSelection(1);
		} else {
			speedIntervalSpinner.setSelection(0);
		}

		// Speed unit positions: "K" is 0, "M" is 1, and "N" is 2 or 3 depending on speedinunit.
		// For example, "N" with speedinunit 1 selects 3, and onStop turns position 3 back into "N"
		// with sub-unit 1.
		if(speedInValue.equals("K")) {
			speedInSpinner.setSelection(0);
		} else if (speedInValue.equals("M")) {
			speedInSpinner.setSelection(1);
		} else if (speedInUnitValue == 1) {
			speedInSpinner.setSelection(3);
		} else {
			speedInSpinner.setSelection(2);
		}

		// Only "M" selects metres at position 1; any other stored value, including the default
		// "F", selects position 0.
		if("M".equals(depthInValue)) {
			depthSpinner.setSelection(1);
		} else {
			depthSpinner.setSelection(0);
		}

		// Any sign other than "+" selects the minus entry at position 1.
		if(latDifferenceSign.equals("+")) {
			sign1Spinner.setSelection(0);
		}else {
			sign1Spinner.setSelection(1);
		}

		if(lngDifferenceSign.equals("+")) {
			sign2Spinner.setSelection(0);
		}else {
			sign2Spinner.setSelection(1);
		}

		// The stored offset is used directly as a position, which works because item N reads "N";
		// a stored value outside 0 to 99 would not match any item.
		direction1Spinner.setSelection(latDifferenceValue);
		direction2Spinner.setSelection(lngDifferenceValue);
		bearingIntervalEdit.setText(String.valueOf(bearingIntervalValue));

		selectedLanguageSpinner = (Spinner)findViewById(R.id.selectedLanguage);
		String language = FishTrackerApplication.getLanguage();
		// Language to position mapping: english is 8, the other languages take 1 to 7, 9 and 10;
		// an unknown or missing language leaves the spinner at its default position.
		if("english".equals(language)) {
			selectedLanguageSpinner.setSelection(8);
		} else if("tamil".equals(language)) {
			selectedLanguageSpinner.setSelection(1);
		} else if("malayalam".equals(language)) {
			selectedLanguageSpinner.setSelection(2);
		} else if("telugu".equals(language)) {
			selectedLanguageSpinner.setSelection(3);
		} else if("kannada".equals(language)) {
			selectedLanguageSpinner.setSelection(4);
		} else if("hindi".equals(language)) {
			selectedLanguageSpinner.setSelection(5);
		} else if("marathi".equals(language)) {
			selectedLanguageSpinner.setSelection(6);
		} else if("gujarati".equals(language)) {
			selectedLanguageSpinner.setSelection(7);
		} else if("bengali".equals(language)) {
			selectedLanguageSpinner.setSelection(9);
		} else if("odiya".equals(language)) {
			selectedLanguageSpinner.setSelection(10);
		}
		selectedLanguageSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long arg3) {
				// Reverse of the mapping above; position 0 and positions past 10 store a null
				// language under the "language" key.
				String language = null;
				switch(pos) {
				case 0:break;
				case 1:language = "tamil";break;
				case 2:language = "malayalam";break;
				case 3:language = "telugu";break;
				case 4:language = "kannada";break;
				case 5:language = "hindi";break;
				case 6:language = "marathi";break;
				case 7:language = "gujarati";break;
				case 8:language = "english";break;
				case 9:language = "bengali";break;
				case 10:language = "odiya";break;
				default:break;
				}
				FishTrackerApplication.putStringPref("language", language);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// This spinner is restored from the same stored language and writes the same "language"
		// key as selectedLanguageSpinner.
		menuLanguageSpinner = (Spinner)findViewById(R.id.menuLanguage);
		String menuLanguage = FishTrackerApplication.getLanguage();
		if("english".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(8);
		} else if("tamil".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(1);
		} else if("malayalam".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(2);
		} else if("telugu".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(3);
		} else if("kannada".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(4);
		} else if("hindi".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(5);
		} else if("marathi".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(6);
		} else if("gujarati".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(7);
		} else if("bengali".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(9);
		} else if("odiya".equals(menuLanguage)) {
			menuLanguageSpinner.setSelection(10);
		}
		menuLanguageSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long arg3) {
				String language = null;
				switch(pos) {
				case 0:break;
				case 1:language = "tamil";break;
				case 2:language = "malayalam";break;
				case 3:language = "telugu";break;
				case 4:language = "kannada";break;
				case 5:language = "hindi";break;
				case 6:language = "marathi";break;
				case 7:language = "gujarati";break;
				case 8:language = "english";break;
				case 9:language = "bengali";break;
				case 10:language = "odiya";break;
				default:break;
				}
				FishTrackerApplication.putStringPref("language", language);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});


		portSpinner = (Spinner)findViewById(R.id.port);
		// Each port choice is written into the current user's region; if no user row exists, a new
		// User with the consumer id is created and inserted, and the port position label is
		// refreshed.
		portSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long arg3) {

				User user = FishTrackerApplication.database.getCurrentUser();
				if (user == null) {
					user = new User();
					user.id = FishTrackerApplication.getConsumerId();
				}
				user.region = portSpinner.getSelectedItem().toString();
				FishTrackerApplication.database.insertUser(user);

				BluetoothGPSConfig.this.updatePortPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		String region = null;
		User user = FishTrackerApplication.database.getCurrentUser();
		if (user != null) {
			region = user.region;
		}

		// Restores the saved region by exact text match against the spinner items; no match falls
		// back to position 0. A blank or missing region leaves the selection and the label
		// untouched.
		if (portSpinner.getAdapter() != null) {
			if (region != null && region.trim().length() > 0) {
				int count = portSpinner.getAdapter().getCount();
				int position = 0;
				for (int i = 0; i < count; i++) {
					String item = portSpinner.getAdapter().getItem(i).toString();
					if (item.equals(region)) {
						position = i;
						break;
					}
				}
				portSpinner.setSelection(position);
				updatePortPosition();
			}
		}

		trackSizeSpinner = (Spinner)findViewById(R.id.tracksizes);
		// Track size is stored as the spinner position itself, so only 1 and 2 map to non-zero
		// positions and any other value selects 0.
		int trackSize = FishTrackerApplication.getIntPref("tracksize");
		if (trackSize == 1) {
			trackSizeSpinner.setSelection(1);
		} else if (trackSize == 2) {
			trackSizeSpinner.setSelection(2);
		} else {
			trackSizeSpinner.setSelection(0);
		}
		trackSizeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long arg3) {
				FishTrackerApplication.putIntPref("tracksize", pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		dirSizeSpinner = (Spinner)findViewById(R.id.dirsizes);
		// Stored direction sizes 0, 10, 20, 30, 40 and 50 map to positions 0 to 5; any other value
		// keeps the spinner's current selection.
		int dirSize = FishTrackerApplication.getIntPrefOrDefault("dirsize", 0);
		if (dirSize == 0) {
			dirSizeSpinner.setSelection(0);
		} else if (dirSize == 10) {
			dirSizeSpinner.setSelection(1);
		} else if (dirSize == 20) {
			dirSizeSpinner.setSelection(2);
		} else if (dirSize == 30) {
			dirSizeSpinner.setSelection(3);
		} else if (dirSize == 40) {
			dirSizeSpinner.setSelection(4);
		} else if (dirSize == 50) {
			dirSizeSpinner.setSelection(5);
		}
		dirSizeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long arg3) {
				// Saves the parsed item text, not the position, so each item in this spinner must
				// be a plain integer string or parseInt throws.
				int intValue = Integer.parseInt((String)dirSizeSpinner.getSelectedItem());
				FishTrackerApplication.putIntPref("dirsize", intValue);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		speedInLabel = (TextView)findViewById(R.id.SpeedIn);
		speedInLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_speed));
		TextView speedIntervalLabel = (TextView)findViewById(R.id.SpeedInterval);
		speedIntervalLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_speed));
		// The speed interval label reuses the speed translation with " (Filter)" appended.
		speedIntervalLabel.setText(speedIntervalLabel.getText().toString()+" (Filter)");

		TextView depthLabel = (TextView)findViewById(R.id.depthIn);
		depthLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth_info));

		TextView trackSizeLabel = (TextView)findViewById(R.id.tracksizeLbl);
		trackSizeLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_track_size));

		TextView dirSizeLabel = (TextView)findViewById(R.id.dirsizeLbl);
		dirSizeLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_dir_size));

		TextView langLabel = (TextView)findViewById(R.id.languageLbl);
		langLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_language));

		TextView blueLabel = (TextView)findViewById(R.id.BluetoothGPSService);
		blueLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_blueooth));

		TextView portLabel = (TextView)findViewById(R.id.portLbl);
		portLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_port));

		extraSettingsButton = (Button)findViewById(R.id.extra);
		extraSettingsButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_extra_settings));
		extraSettingsButton.setOnClickListener(this);
		// The button is wired to onClick but hidden, so it cannot be pressed on this screen.
		extraSettingsButton.setVisibility(View.GONE);

		final Spinner spinner = (Spinner)findViewById(R.id.stoneWidth);
		TextView blueCircle = (TextView)findViewById(R.id.lblBlueCircle);
		blueCircle.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_circle));
		// Stored widths 0, 1, 2, 4, 6 and 8 map to positions 0 to 5; everything else, including
		// the default of 10, selects position 6. The listener saves the parsed item text, so items
		// must be integer strings.
		int circleValue= FishTrackerApplication.getIntPrefOrDefault("display_location_width",10);
		if (circleValue == 0) {
			spinner.setSelection(0);
		} else if (circleValue == 1) {
			spinner.setSelection(1);
		} else if (circleValue == 2) {
			spinner.setSelection(2);
		} else if (circleValue == 4) {
			spinner.setSelection(3);
		} else if (circleValue == 6) {
			spinner.setSelection(4);
		} else if (circleValue == 8) {
			spinner.setSelection(5);
		} else {
			spinner.setSelection(6);
		}

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				String val = (String)spinner.getSelectedItem();
				int intValue = Integer.parseInt(val);
				
				FishTrackerApplication.putIntPref("display_location_width",intValue);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		isNetworkAvailable();

		// In TV mode, offer activation for every TV device without a warranty end date.
		if(isTvMode()){
			// One dialog is shown per qualifying device, so several devices stack several dialogs.
			// Devices are skipped while offline or once they have a warranty end date.
			ArrayList<Hardware> hardwares =   FishTrackerApplication.database.getHardwareByAccountType(2);
			for (int i=0;i<hardwares.size();i++) {
				final Hardware hardware = hardwares.get(i);
				if (!isNetworkAvailable()){
					continue;
				}
				if (hardware.warrantyEnd!=null && hardware.warrantyEnd.trim().length()!=0) {
					continue;
				}
				LayoutInflater inflater = LayoutInflater.from(this);
				View positionView = inflater.inflate(R.layout.seq_alert, null);

				TextView positionLabel = (TextView) positionView.findViewById(R.id.seqNoLbl);
				positionLabel.setText(UiUtils.newStringBuilder("TV: ").append(hardware.id).toString());

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(positionView);

				// ACTIVATE hands the hardware to ConnectDeviceListener and CANCEL goes to
				// SeqCancelListener; the dialog can also be dismissed.
				builder.setCancelable(true)
				.setPositiveButton("ACTIVATE", new ConnectDeviceListener(this,hardware))
				.setNegativeButton("CANCEL", new SeqCancelListener(this));

				builder.show();
			}
		}
	}

	// Moves focus to the next coordinate field once the current one is full.
	public TextWatcher coordinateWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {

			// The field is identified by comparing Editable references, so it only works for the
			// fields bound by the latest popup. Lengths that trigger a move: latitude degrees 2,
			// minutes 2, seconds 3, longitude degrees 3, minutes 2; longitude seconds has no next
			// field.
			if(editable == latDegEdit.getEditableText()) {
				if (editable.toString().length() == 2) {
					latMinEdit.requestFocus();
				} else {
					// Nothing required.
				}
			} else if(editable == latMinEdit.getEditableText()) {
				if (editable.toString().length() == 2) {
					latSecEdit.requestFocus();
				} else {
					// Nothing required.
				}
			} else if(editable == latSecEdit.getEditableText()) {
				if (editable.toString().length() == 3) {
					lngDegEdit.requestFocus();
				} else {
					// Nothing required.
				}
			} else if(editable == lngDegEdit.getEditableText()) {
				if (editable.toString().length() == 3) {
					lngMinEdit.requestFocus();
				} else {
					// Nothing required.
				}
			} else if(editable == lngMinEdit.getEditableText()) {
				if (editable.toString().length() == 2) {
					lngSecEdit.requestFocus();
				} else {
					// Nothing required.
				}
			}
		}
	};

	/**
	 * Shows the user location on the port position label: latitude through
	 * UiUtils.appendCoordinate ending with a newline, then longitude in degrees and minutes.
	 * Without a location the label is made invisible but keeps its space. The click listener is
	 * set in both branches so a later visible label opens the popup.
	 */
	public final void updatePortPosition() {
		GpsPoint userLocation = FishTrackerApplication.getUserLocation();
		boolean portVisible = userLocation != null;

		if (portVisible)
		{
			StringBuffer sb = new StringBuffer();
			UiUtils.appendCoordinate(userLocation.latitude, true, sb, "\n");
			sb.append(GeoFormat.formatDegreesMinutes(userLocation.longitude, false));
			String text = sb.toString();

			final TextView portPosLabel = (TextView)findViewById(R.id.portPosLbl);
			portPosLabel.setVisibility(View.VISIBLE);
			portPosLabel.setText(text);
			portPosLabel.setOnClickListener(this);
		} else {
			final TextView portPosLabel = (TextView)findViewById(R.id.portPosLbl);
			portPosLabel.setVisibility(View.INVISIBLE);
			portPosLabel.setOnClickListener(this);
		}
	}


	@Override
	public void onStop(){
		super.onStop();
		// The account upload starts on every stop, before the preferences below are written, so it
		// sends values read from the application rather than from this method.
		new UploadAccountTask().execute();


		// Reverse of the onCreate speed mapping: position 0 gives "K", 1 gives "M", 2 gives "N"
		// with sub-unit 0, and 3 gives "N" with sub-unit 1.
		String speedIn = "N";
		int speedInUnit = 0;
		if(speedInSpinner.getSelectedItemPosition() == 0) {
			speedIn = "K";
		} else if(speedInSpinner.getSelectedItemPosition() == 1) {
			speedIn = "M";
		} else if (speedInSpinner.getSelectedItemPosition() == 3) {
			speedInUnit = 1;
		}

		// Position 0 saves "F"; every other position saves "M".
		String depthIn = "M";
		if (depthSpinner.getSelectedItemPosition() == 0) {
			depthIn = "F";
		} 

		String latSign = sign1Spinner.getSelectedItemPosition() == 0 ? "+" : "-";
		String lngSign = sign2Spinner.getSelectedItemPosition() == 0 ? "+" : "-";

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("speedin", speedIn);
		editor.putString("depthin", depthIn);
		editor.putInt("speedinunit", speedInUnit);
		// Stores the selected item's text as an int, which throws if the item is not numeric.
		editor.putInt("speedinterval",Integer.valueOf(speedIntervalSpinner.getSelectedItem().toString()));
		editor.putString("latsign", latSign);
		editor.putString("lngsign", lngSign);
		editor.putInt("latdifference", direction1Spinner.getSelectedItemPosition());
		editor.putInt("lngdifference", direction2Spinner.getSelectedItemPosition());
		// An unparsable bearing interval is only printed, so its key keeps the earlier value while
		// the other edits are still committed.
		try {
			editor.putInt("bearinginterval", Integer.parseInt(bearingIntervalEdit.getText().toString().trim()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so the values are stored before onStop returns.
		editor.commit();


	}

	/**
	 * Sends the device address, Android id, device token, language, boat type and region to the
	 * account update endpoint. The user-facing result is ignored and nothing runs on completion.
	 */
	public class UploadAccountTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// A missing ServerApi instance raises NullPointerException on the background thread
			// before any login check.
			ServerApi serverApi = ServerApi.instance;
			if (serverApi == null)
				throw new NullPointerException();
			// Logged-out users and the "fishbuyer" and "fisherymanager" user types skip the
			// upload.
			if (FishTrackerApplication.isLoggedIn() == false)
				return null;
			if ("fishbuyer".equals(FishTrackerApplication.getUserType()))
				return null;
			if ("fisherymanager".equals(FishTrackerApplication.getUserType()))
				return null;

			String deviceToken = FishTrackerApplication.getDeviceToken();
			String userLanguage = FishTrackerApplication.getLanguage();
			String bluetoothDeviceId = FishTrackerApplication.getDeviceAddress();
			String androidId = FishTrackerApplication.getAndroidId();
			int boatType = FishTrackerApplication.getBoatTypeOptions();
			
			String region = null;
			User user = FishTrackerApplication.database.getCurrentUser();
			if (user != null) {
				region = user.region;
			}

			// With org.json on Android, putting a null value removes the key, so region is absent
			// from the payload when there is no current user.
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("bluetooth_device_id", bluetoothDeviceId);
				jsonData.put("device_id", androidId);
				jsonData.put("device_token", deviceToken);
				jsonData.put("user_language", userLanguage);
				jsonData.put("boat_type", boatType);
				jsonData.put("region", region);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			String accessToken = FishTrackerApplication.getAccessToken();
			// The access token goes into the query string of the request URL.
			String apiUrl = String.format("http://api.fishtracker.example:3001/api/happy_users/updateaccount?access_token=%s",accessToken);
			JsonHelper jsonHelper = serverApi.sendRequest("POST",jsonData.toString(), apiUrl);

			// The response body is parsed only when intValue is 1001, and a parse failure is only
			// printed.
			if (jsonHelper.intValue == 1001) {
				try {
					new JSONObject(jsonHelper.stringValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}


	/**
	 * Asks the server which of the given bonded devices are registered and replaces the device
	 * list with just those, recording each one's warranty end in deviceNames.
	 */
	public class LoadPairedDevicesTask extends AsyncTask<Void, Void, ArrayList<BluetoothDevice>> {

		public int errorCode;
		public ArrayList<BluetoothDevice> addList;

		public LoadPairedDevicesTask(ArrayList<BluetoothDevice> addList) {
			this.errorCode = 0;
			this.addList = addList;
		}

		@Override
		protected ArrayList<BluetoothDevice> doInBackground(Void... params) {

			ArrayList<BluetoothDevice> result = new ArrayList<BluetoothDevice>();
			try {

				JSONArray deviceTokens = new JSONArray();
				HashMap<String, BluetoothDevice> deviceMap = new HashMap<String, BluetoothDevice>();
				// Addresses serve as device tokens; the map lets the server's records be matched
				// back to BluetoothDevice objects.
				for (BluetoothDevice device : this.addList) {
					deviceTokens.put(device.getAddress());
					deviceMap.put(device.getAddress(), device);
				}

				ArrayList<Hardware> listHardware = ServerApi.instance.getHardwareByTokens(deviceTokens);
				for (Hardware hardware : listHardware) {
					// Server records whose token is not among the sent addresses are ignored, and
					// each match adds its device once per returned record.
					if (deviceMap.get(hardware.deviceToken) != null) {
						deviceNames.put(hardware.deviceToken, hardware.warrantyEnd);
						result.add(deviceMap.get(hardware.deviceToken));
					}
				}
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode = e.code;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<BluetoothDevice> result) {
			hideProgress();

			if (this.errorCode == 0) {
				// A new adapter replaces the one loadPairedDevices installed, which discards its
				// selectedPosition.
				deviceAdapter = new DeviceListAdapter(BluetoothGPSConfig.this);
				ListView listView = (ListView)findViewById(R.id.paired_devices);
				listView.setAdapter(deviceAdapter);

				if (result.size() > 0) {
					for (BluetoothDevice device : result) {
						deviceAdapter.add(device);
					}
				}

				deviceAdapter.notifyDataSetChanged();
				deviceAdapter.getCount();
			}
		}
	}


	/**
	 * Renders each device as a radio button labelled with name and address plus a warranty field.
	 * A row with a warranty date selects the device; a row without one shows "ACTIVATE" and starts
	 * ActivateDeviceTask through the adapter's onClick.
	 */
	public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice>
			implements View.OnClickListener {

		public Context context;
		/**
		 * Position of the last radio clicked, -1 until a click; while -1, rows are checked by
		 * matching selectedAddress instead.
		 */
		public int selectedPosition;

		public DeviceListAdapter(Context context) {
			super(context, R.layout.bluetooth_device_adapter);
			this.selectedPosition = -1;
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
			// A new row view is inflated on every call; convertView is not reused.
			View layoutView = inflater.inflate(R.layout.bluetooth_device_adapter, parent, false);

			TextView view = (TextView)layoutView.findViewById(R.id.warrenty);
			final BluetoothDevice device = getItem(position);
			String text = device.getName() + "\n" + device.getAddress();

			RadioButton radioButton = (RadioButton)layoutView.findViewById(R.id.radiobutton);

			radioButton.setText(text);
			radioButton.setChecked(position == this.selectedPosition);

			final String address = device.getAddress(); 
			String warrentyEnd = null;
			// Warranty comes from deviceNames first, so server and activation results win over the
			// local database record.
			if (deviceNames.get(address) != null) {
				warrentyEnd = deviceNames.get(address);
			} 
			else {
				Hardware hardware = FishTrackerApplication.database.getHardwareByToken(device.getAddress());
				if (hardware != null) {
					warrentyEnd = hardware.warrantyEnd;
				}
			}

			// Before any click, the row whose address equals selectedAddress is checked, so the
			// stored device appears selected on entry.
			if (this.selectedPosition == -1) {

				if (address.equals(selectedAddress)) {
					radioButton.setChecked(true);
				}
			}

			final String warrantyText = warrentyEnd;

			radioButton.setTag(position);

			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The clicked position is recorded even when the device has no warranty, but
					// only a device with a non-blank warranty is saved as "device_address" before
					// the screen returns to HomeActivity and finishes.
					selectedPosition = (Integer)view.getTag();

					if (warrantyText == null || warrantyText.trim().length() == 0) {
						return;
					}

					selectedAddress = address;
					FishTrackerApplication.putStringPref("device_address", selectedAddress);

					// CLEAR_TOP brings back an existing HomeActivity and removes the screens above
					// it.
					Intent intent = new Intent(BluetoothGPSConfig.this,HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});

			// The device is tagged on the warranty field so the adapter's onClick can find which
			// address to activate.
			view.setTag(device);
			if (warrentyEnd == null || warrentyEnd.trim().length() == 0) {

				view.setText("ACTIVATE");
				view.setOnClickListener(this);
			} else {
				String warranty = "";
				// The shared parser is set to UTC before parsing; the date is then shown in the
				// display format, and a parse failure leaves the field blank.
				DateUtils2.isoMillisFormat.setTimeZone(DateUtils2.utcZone);
				try {
					Date date = DateUtils2.isoMillisFormat.parse(warrentyEnd);
					warranty = DateUtils2.displayDateFormat.format(date);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				view.setText(warranty);
				view.setOnClickListener(null);
			}

			return layoutView;
		}

		@Override
		public void onClick(View view) {

			// Starts activation for the tapped row's address; ActivateDeviceTask hides the
			// progress indicator when done.
			BluetoothDevice device = (BluetoothDevice)view.getTag();
			showProgress();
			new ActivateDeviceTask().execute(new String[] { device.getAddress() });

		}
	}


	/**
	 * Activates one device by address on the server, stores the returned hardware locally and
	 * records its warranty so the row shows a date instead of "ACTIVATE".
	 */
	public class ActivateDeviceTask extends AsyncTask<String, Integer, Void> {
		public int errorCode;

		public ActivateDeviceTask() {
			this.errorCode = 0;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				Hardware hardware = ServerApi.instance.activateDevice(params[0]);
				FishTrackerApplication.database.saveHardware(hardware);
				// The map is keyed by the returned deviceToken, which must equal the tapped
				// address for the row to update.
				deviceNames.put(hardware.deviceToken, hardware.warrantyEnd);
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode = e.code;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();

			// Success only refreshes the list, letting getView pick up the new warranty; failures
			// go to handleHttpError.
			if (this.errorCode == 0) {
				deviceAdapter.notifyDataSetChanged();
			} else {
				handleHttpError(this.errorCode);
			}
		}
	}

	/**
	 * Fetches the hardware linked to one hardware id, saves each record locally and then refreshes
	 * the camera count.
	 */
	public class SaveHardwareTask extends AsyncTask<Integer, String, Void> {
		public int errorCode;

		public SaveHardwareTask() {
			this.errorCode = 0;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				ArrayList<Hardware> listHardware = ServerApi.instance.fetchLinkedHardware(params[0]);
				for (Hardware hardware : listHardware) {
					FishTrackerApplication.database.saveHardware(hardware);
				}
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode = e.code;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();

			// Only a 401 error is reported; other error codes end silently with the count
			// unchanged.
			if (this.errorCode == 0) {
				updateCameraCount();
			} else if (this.errorCode == 401) {
				handleHttpError(this.errorCode);
			}
		}
	}

}
