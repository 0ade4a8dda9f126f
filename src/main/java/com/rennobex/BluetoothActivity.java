/*
 * Lets the user choose a Bluetooth device and passes its address to BluetoothTransferService.
 * onCreate reads the track position and the parent activity name from the launching intent. It
 * then either asks the system to turn Bluetooth on (request code 1) or fills the device lists at
 * once; onActivityResult fills them once the user agrees. initDeviceLists shows bonded devices and
 * registers a receiver that appends unbonded devices found by a scan that startDiscovery begins. A
 * tap on a row extracts the address and starts the service from a ConnectTask, which greys out the
 * list and scan button before starting and restores them afterwards.
 */
package com.rennobex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.hd.R;

import java.util.Set;

import unnamed.ScanClickListener;

public class BluetoothActivity extends Activity {
	/**
	 * Assigned in onCreate and again in initDeviceLists; the click listener, startDiscovery and
	 * onDestroy all read it.
	 */
	public BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Each row is either "name\naddress" or a placeholder text; the click listener depends on the
	 * address being the last 17 characters of a row.
	 */
	public ArrayAdapter<String> pairedDevicesAdapter;
	public ArrayAdapter<String> newDevicesAdapter;
	/**
	 * Created only by initDeviceLists, so it stays null when the user refuses to enable Bluetooth;
	 * onDestroy unregisters it only if it is set.
	 */
	public BroadcastReceiver receiver = null;
	/**
	 * Index from the launching intent, or -1 when absent; the service uses it to pick one of the
	 * recorded tracks.
	 */
	public int trackPosition;
	/**
	 * Forwarded to the service, which compares it with "MANAGE_TRACK_ACTIVITY" and
	 * "STONE_ACTIVITY" to decide what to send.
	 */
	public String parentActivity = null;

	public static String deviceAddressKey = "device_address";
	/**
	 * Kept so that a later tap can cancel a task that is still running.
	 */
	public ConnectTask connectTask;

	public AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			// Scanning stops on every tap, including taps on placeholder rows that return early
			// below.
			bluetoothAdapter.cancelDiscovery();
			String info = ((TextView) v).getText().toString();
			// The placeholder rows ("No Devices Found", "No Paired Devices") end in no address.
			if (info.length() < 17
					|| !BluetoothAdapter.checkBluetoothAddress(info.substring(info.length() - 17))) {
				return;
			}
			// 17 is the length of a colon-separated address, so for the row
			// "GPS\n00:11:22:33:44:55" this yields "00:11:22:33:44:55".
			String address = info.substring(info.length() - 17);

			Intent serviceIntent = new Intent(BluetoothActivity.this,
					BluetoothTransferService.class);
			serviceIntent.putExtra(deviceAddressKey, address);
			serviceIntent.putExtra("TRACK_POSITION", trackPosition);
			serviceIntent.putExtra("PARENT_ACTIVITY", parentActivity);
			// A task still running is cancelled and dropped, so the field only ever refers to the
			// newest tap's task.
			if (connectTask != null
					&& connectTask.getStatus() == AsyncTask.Status.RUNNING) {
				connectTask.cancel(true);
				connectTask = null;
			}
			connectTask = new ConnectTask();
			connectTask.execute(serviceIntent);

		}
	};

	/**
	 * Shows the indeterminate progress and the new-devices heading, then starts discovery. A scan
	 * already in progress is cancelled first, so a fresh one begins. Found devices arrive through
	 * the receiver that initDeviceLists registers.
	 */
	public static void startDiscovery(BluetoothActivity activity) {
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setTitle("scanning");

		activity.findViewById(R.id.title_new_devices).setVisibility(
				View.VISIBLE);

		if (activity.bluetoothAdapter.isDiscovering()) {
			activity.bluetoothAdapter.cancelDiscovery();
		}
		activity.bluetoothAdapter.startDiscovery();
	}

	public void initDeviceLists() {
		// One receiver handles both actions registered below: it appends found devices, then ends
		// the progress indicator when the scan finishes.
		this.receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Bonded devices already appear in the paired list, so skipping them here
					// keeps a device from being listed twice.
					if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						newDevicesAdapter.add(device.getName() + "\n"
								+ device.getAddress());
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					setProgressBarIndeterminateVisibility(false);
					// The placeholder is added only when the scan found nothing; it has no
					// address, so the click listener ignores it.
					if (newDevicesAdapter.getCount() == 0) {
						newDevicesAdapter.add("No Devices Found");
					}
				}
			}

		};

		pairedDevicesAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(receiver, filter);

		IntentFilter filter2 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The same receiver is registered for a second filter; the single unregisterReceiver call
		// in onDestroy removes it for both.
		this.registerReceiver(receiver, filter2);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();

		// The paired heading is made visible only when at least one bonded device exists.
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices)
					.setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				pairedDevicesAdapter.add(device.getName() + "\n"
						+ device.getAddress());
			}
		} else {
			pairedDevicesAdapter.add("No Paired Devices");
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1 is the request code onCreate passes with the enable request.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				initDeviceLists();
			} else {
				Toast.makeText(BluetoothActivity.this,
						"Cannot tranfer data. Bluetooth needs to be enabled",
						Toast.LENGTH_SHORT).show();
				// Without Bluetooth nothing can be listed or sent, so the screen closes.
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);

		Intent intent = this.getIntent();
		this.trackPosition = intent.getIntExtra("TRACK_POSITION", -1);
		this.parentActivity = intent.getStringExtra("PARENT_ACTIVITY");

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new ScanClickListener(this));

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The lists are filled either here or later in onActivityResult, never both on the same
		// path.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		} else
			initDeviceLists();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public void onDestroy() {
		super.onDestroy();
		// When the transfer service is running, it is stopped and started again with an intent
		// that has no device address; its onStartCommand then takes the start2 branch instead of
		// connecting.
		if (BluetoothTransferService.running) {
			Intent i = new Intent(this, BluetoothTransferService.class);
			this.stopService(i);
			this.startService(i);
		}
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	/**
	 * Only the background step starts the service. The pre and post steps run on the UI thread:
	 * they disable the device list and scan button and show the progress views, then undo both.
	 */
	public class ConnectTask extends AsyncTask<Intent, Void, Void> {

		@Override
		public Void doInBackground(Intent... params) {
			Intent serviceIntent = params[0];
			startService(serviceIntent);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (!this.isCancelled()) {
				super.onPostExecute(result);
			}
			// Restores the list, the scan button and the progress views to the state onPreExecute
			// changed.
			LinearLayout layout = (LinearLayout) findViewById(R.id.devicesList);
			for (int i = 0; i < layout.getChildCount(); i++) {
				layout.getChildAt(i).setEnabled(true);
			}
			((Button) findViewById(R.id.button_scan)).setClickable(true);
			LinearLayout progress = ((LinearLayout) findViewById(R.id.progressBar));
			for (int i = 0; i < progress.getChildCount(); i++) {
				progress.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			ImageView img = (ImageView) findViewById(R.id.progressBar1);
			LinearLayout layout = (LinearLayout) findViewById(R.id.devicesList);
			for (int i = 0; i < layout.getChildCount(); i++) {
				layout.getChildAt(i).setEnabled(false);
			}
			((Button) findViewById(R.id.button_scan)).setClickable(false);
			LinearLayout progress = ((LinearLayout) findViewById(R.id.progressBar));
			for (int i = 0; i < progress.getChildCount(); i++) {
				progress.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}
}
