/*
 * Connects to a Bluetooth GPS device and forwards position fixes to a client through a Messenger.
 * onStartCommand keeps the start intent, whose "MESSENGER" extra is the reply channel. It loads
 * latitude and longitude sign and offset settings from the default shared preferences, then asks
 * GpsConnection to connect to the given address. GpsConnection reports back through handler: code
 * 2 carries a line of text that parseNmeaSentence decodes, and code 5 carries a toast text that is
 * shown and also relayed to the client. The static serviceRunning and fixValid flags are visible
 * to other code.
 */
package com.rennobex;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.UUID;

import unnamed.GeoFormat;
import unnamed.GpsConnection;

public class BluetoothGPSService extends Service {
	public GpsConnection gpsConnection = null;
	private static UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static String deviceAddressKey = "device_address";
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean serviceRunning = false;
	/**
	 * Becomes true on the first accepted sentence and is never cleared in this class.
	 */
	public static boolean fixValid = false;

	/**
	 * Added to or subtracted from the minute digits of the raw latitude, as latSign selects; zero
	 * or below skips the adjustment entirely.
	 */
	public int latDifference = 0;
	public int lngDifference = 0;

	/**
	 * "+" adds the offset; any other value subtracts it.
	 */
	public String latSign = "+";
	public String lngSign = "+";

	public SharedPreferences preferences;

	// Reference to incoming intent
	public Intent startIntent;

	/**
	 * Handler for the messages coming from the GPS connection.
	 */
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only codes 2 and 5 are acted on; every other code is ignored.
			switch (msg.what) {
			// a line read from the device
			case 2:
				parseNmeaSentence(BluetoothGPSService.this, msg.obj.toString());
				break;
			// a toast request
			case 5:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString("toast"), Toast.LENGTH_LONG)
						.show();
				BluetoothGPSService.this.sendMessage(msg.getData().getString("toast"));
				break;
			}
		}
	};

	/**
	 * Relays text to the client under the key "toast", the same key the incoming toast bundle
	 * uses; it needs startIntent to carry a Messenger.
	 */
	private void sendMessage(String message) {
		Messenger messenger = (Messenger) this.startIntent.getExtras().get(
				"MESSENGER");
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("toast", message);
		msg.setData(data);
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		BluetoothGPSService.serviceRunning = true;

		// One connection per service instance, reporting through the shared handler.
		gpsConnection = new GpsConnection(handler);
	}

	@Override
	public void onDestroy() {
		if (gpsConnection != null) {
			gpsConnection.stop();
		}
		BluetoothGPSService.serviceRunning = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Stored before the null check, so a null restart intent replaces the earlier one.
		startIntent = intent;

		if (intent != null) {
			String deviceAddress = intent.getStringExtra(deviceAddressKey);

			// Settings are reread on each start, so changed offsets take effect on the next start.
			preferences = PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext());

			latSign = preferences.getString("latsign", "+");
			latDifference = preferences.getInt("latdifference", 0);

			lngSign = preferences.getString("lngsign", "+");
			lngDifference = preferences.getInt("lngdifference", 0);

			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice btDevice = btAdapter.getRemoteDevice(deviceAddress);
			gpsConnection.connect(btDevice);
		}

		// With START_STICKY the system may recreate the service with a null intent, which is why
		// the branch above checks for null.
		return START_STICKY;
	}

	/**
	 * Accepts only RMC sentences whose status field, token 2, is "A"; a "$GIRMC" line also needs
	 * exactly 13 fields. Token 1 is the time, tokens 3 and 4 the latitude and its hemisphere,
	 * tokens 5 and 6 the longitude and its hemisphere, token 7 the speed and token 8 the heading.
	 * Any exception from missing fields or bad numbers is caught and printed, and nothing is sent.
	 */
	public static void parseNmeaSentence(BluetoothGPSService service,
			String content) {
		try {
			if (content.contains("$GPRMC") || content.contains("$GIRMC")) {

				String[] token = content.split(",");

				// only valid fixes are processed
				if ((!content.contains("$GIRMC") || token.length == 13)
						&& (token[2]).equalsIgnoreCase("A")) {

					if (!fixValid)
						fixValid = !fixValid;

					String utcTime = token[1];
					String speed = token[7];
					String heading = token[8];

					Double geoLatitude = 0.0;
					Double geoLongitude = 0.0;

					// Splits ddmm.mmmm into degrees and minutes: "4916.45" becomes ["4916","45"],
					// so latBeforeDot is "49" and latAfterDot is "16.45", both passed to GeoFormat
					// with the hemisphere letter.
					if (service.latDifference <= 0) {
						String[] latTokenization = token[3].replace(".", ",")
								.split(",");
						String latBeforeDot = latTokenization[0].substring(0,
								latTokenization[0].length() - 2);
						String latAfterDot = latTokenization[0].substring(
								latTokenization[0].length() - 2,
								latTokenization[0].length())
								+ "." + latTokenization[1];
						geoLatitude = (double) GeoFormat.toDecimalDegrees(
								Double.parseDouble(latBeforeDot),
								Double.parseDouble(latAfterDot), token[4]);
						// we dont have difference
					} else {
						String[] latTokenization = token[3].replace(".", ",")
								.split(",");
						String latBeforeDot = latTokenization[0].substring(0,
								latTokenization[0].length() - 2);
						String latAfterDotDefault = latTokenization[0]
								.substring(
										latTokenization[0].length() - 2,
										latTokenization[0].length());

						// The minutes are joined without the dot and shifted as an integer:
						// "16"+"45" gives 1645, a "+" offset of 10 gives 1655, zero-padded to 4
						// digits, then the dot returns after 2 digits, giving "16.55".
						String s = latTokenization[0].substring(
								latTokenization[0].length() - 2,
								latTokenization[0].length())
								+ latTokenization[1];
						String d = String
								.format("%0" + s.length() + "d", (service.latSign.equals("+")) ? Integer
										.valueOf(s)
										+ service.latDifference : Integer
										.valueOf(s) - service.latDifference);
						String latAfterDot = d.substring(0,
								latAfterDotDefault.length())
								+ "."
								+ d.substring(latAfterDotDefault.length(),
										d.length());
						geoLatitude = (double) GeoFormat.toDecimalDegrees(
								Double.parseDouble(latBeforeDot),
								Double.parseDouble(latAfterDot), token[4]);

					}

					// Longitude follows the same steps with token 5, the lng settings and token 6;
					// "12311.12" gives degrees "123" and minutes "11.12".
					if (service.lngDifference <= 0) {
						String[] lonTokenization = token[5].replace(".", ",")
								.split(",");
						String longBeforeDot = lonTokenization[0].substring(0,
								lonTokenization[0].length() - 2);
						String lonAfterDot = lonTokenization[0].substring(
								lonTokenization[0].length() - 2,
								lonTokenization[0].length())
								+ "." + lonTokenization[1];
						geoLongitude = (double) GeoFormat.toDecimalDegrees(
								Double.parseDouble(longBeforeDot),
								Double.parseDouble(lonAfterDot), token[6]);
						// we dont have difference
					} else {
						String[] lonTokenization = token[5].replace(".", ",")
								.split(",");
						String longBeforeDot = lonTokenization[0].substring(0,
								lonTokenization[0].length() - 2);
						String lonAfterDotDefault = lonTokenization[0]
								.substring(
										lonTokenization[0].length() - 2,
										lonTokenization[0].length());
						String s = lonTokenization[0].substring(
								lonTokenization[0].length() - 2,
								lonTokenization[0].length())
								+ lonTokenization[1];
						String d = String
								.format("%0" + s.length() + "d", (service.lngSign.equals("+")) ? Integer
										.valueOf(s)
										+ service.lngDifference : Integer
										.valueOf(s) - service.lngDifference);
						String lonAfterDot = d.substring(0,
								lonAfterDotDefault.length())
								+ "."
								+ d.substring(lonAfterDotDefault.length(),
										d.length());
						geoLongitude = (double) GeoFormat.toDecimalDegrees(
								Double.parseDouble(longBeforeDot),
								Double.parseDouble(lonAfterDot), token[6]);
					}
					// Each fix goes to the client as strings under "long", "lat", "time",
					// "heading" and "speed", with "Type" set to "1".
					Messenger messenger = (Messenger) service.startIntent
							.getExtras().get("MESSENGER");
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("long", geoLongitude.toString());
					data.putString("lat", geoLatitude.toString());
					data.putString("time", utcTime.toString());
					data.putString("heading", heading.toString());
					data.putString("speed", speed.toString());
					data.putString("Type", "1");
					msg.setData(data);
					try {
						messenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stops the connection here as well as in onDestroy.
		if (gpsConnection != null) {
			gpsConnection.stop();
		}
		return super.onUnbind(intent);
	}

}
