/*
 * Exchanges tracks and stone points with another device over Bluetooth as JSON. When started with
 * a "device_address" extra, it connects through BluetoothService and checks the PARENT_ACTIVITY
 * extra. It then reads either one recorded track with its way points or all stone points from the
 * application database. It wraps them as {"TRACK":[...]} or {"STONE":[...]} between "<<" and ">>"
 * and writes the result out. Without an address it calls start2 on the connection manager instead.
 * Incoming bytes reach handler, which decodes them to a string and hands it to
 * processIncomingMessage, which imports either kind into the database.
 */
package com.rennobex;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BluetoothService;

public class BluetoothTransferService extends Service {

	/**
	 * True between onCreate and onDestroy; BluetoothActivity reads it to decide whether to restart
	 * this service.
	 */
	public static boolean running = false;
	public String deviceAddress;
	public BluetoothAdapter adapter = null;
	public BluetoothService connectionManager = null;
	public int trackPosition;
	public String parentActivity = null;
	private static final String TAG = "BluetoothTransferService";
	public final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Binding discards any existing connection manager and creates a new one tied to handler.
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (connectionManager != null) {
			connectionManager.stop();
		}
		connectionManager = new BluetoothService(handler);

		return binder;

	}
	/**
	 * Each element becomes one stone point, read with the same "lattitude" and "longitude" keys
	 * that onStartCommand writes. A missing key ends the loop, and points already inserted stay in
	 * the database.
	 */
	public final void importStones(JSONArray messageArray) {
			JSONObject jObject = null;
			try {
					for (int i = 0; i < messageArray.length(); i++) {
							jObject = messageArray.optJSONObject(i);
							StonePoint stnPoint = new StonePoint();
							stnPoint.latitude = jObject.getDouble("lattitude");
							stnPoint.longitude = jObject.getDouble("longitude");
							FishTrackerApplication.database.insertStonePoint(stnPoint);
					}
			} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "process Stone Message -> Log - " + e.toString());
			}
}

	/**
	 * Element 0 holds the track's start and end coordinates, and every later element is a way
	 * point. The track is saved first so its returned trackId can link each point; an array of 3
	 * gives one track with 2 points.
	 */
	public final void importTrack(JSONArray messageArray) {
			JSONObject jObject = null;
			try {
					jObject = messageArray.optJSONObject(0);
					WayTrack track = new WayTrack();
					track.createdDate = System.currentTimeMillis();
					track.mainId = 2;
					track.startLatitude = jObject.getDouble("startLattitude");
					track.startLongitude = jObject.getDouble("startLongitude");
					track.endLatitude = jObject.getDouble("endLattitude");
					track.endLongitude = jObject.getDouble("endLongitude");
					track.trackId = FishTrackerApplication.database.saveTrack(track);
					for (int i = 1; i < messageArray.length(); i++) {
							jObject = messageArray.optJSONObject(i);
							WayTrackPoint trackPoint = new WayTrackPoint();
							trackPoint.lat = jObject.getDouble("lattitude");
							trackPoint.lng = jObject.getDouble("longitude");
							trackPoint.wayId = track.trackId;
							FishTrackerApplication.database.saveWayPoint(trackPoint);
					}
			} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "process Tracks -> Log - " + e.toString());
			}
	}
	
	/**
	 * Code 1 reports a state change, where arg1 3 means connected; code 2 delivers a read buffer
	 * with its byte count in arg1.
	 */
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// connection state changed
			case 1:
				switch (msg.arg1) {
				// connected
				case 3:
					Toast.makeText(getApplicationContext(), "STATE_CONNECTED",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			// data read
			case 2:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				if(readMessage.contains("TRACK")){
					Toast.makeText(getApplicationContext(), "TRACK RECEIVED", Toast.LENGTH_SHORT).show();
				}else if(readMessage.contains("STONE")){
					Toast.makeText(getApplicationContext(), "STONES RECEIVED", Toast.LENGTH_SHORT).show();
				}
				processIncomingMessage(BluetoothTransferService.this, readMessage);
				break;
			default:
			}
		}
	};

	/**
	 * The whole string must parse as one JSON object; otherwise the error is logged and nothing is
	 * imported. TRACK is checked before STONE, so an object holding both imports only the track.
	 */
	public static void processIncomingMessage(BluetoothTransferService service, String message) {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(message);
			if (jObject.optJSONArray("TRACK") != null) {
				service.importTrack(jObject
						.getJSONArray("TRACK"));
	    		Toast.makeText(service.getApplicationContext(), "TRACK IMPORTED", Toast.LENGTH_SHORT).show();
			} else if (jObject.optJSONArray("STONE") != null) {
				service.importStones(jObject
						.getJSONArray("STONE"));
				Toast.makeText(service.getApplicationContext(), "STONES IMPORTED", Toast.LENGTH_SHORT).show();
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "process Track Message -> Log - " + e.toString());
		}

	}

	@Override
	public void onCreate() {
		// Creates the connection manager that onStartCommand uses for both connecting and start2.
		BluetoothTransferService.running = true;
		adapter = BluetoothAdapter.getDefaultAdapter();
		connectionManager = new BluetoothService(handler);
	}

	@Override
	public void onDestroy() {
		BluetoothTransferService.running = false;
		if (connectionManager != null) {
			connectionManager.stop();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Only intents carrying an address lead to a connection; any other intent, including a
		// null sticky restart, goes to start2.
		if (intent != null && intent.hasExtra("device_address")) {
			deviceAddress = intent.getStringExtra("device_address");
			trackPosition = intent.getIntExtra("TRACK_POSITION", -1);
			parentActivity = intent.getStringExtra("PARENT_ACTIVITY");

			BluetoothDevice btDevice = adapter.getRemoteDevice(deviceAddress);

			connectionManager.connect(btDevice);
			// wait until connection is completed (state 2: connecting)
			while (connectionManager.getState() == 2)
				;

			// state 3: connected
			if (connectionManager.getState() == 3) {
				if (parentActivity
						.equals("MANAGE_TRACK_ACTIVITY")) {
					// trackPosition indexes the list from getRecordedTracks; the keys written
					// below match the ones importTrack reads.
					WayTrack track = FishTrackerApplication.database.getRecordedTracks().get(trackPosition);
					String jsonMessage = null;
					if (track != null) {
						ArrayList<WayTrackPoint> trackPoints = FishTrackerApplication.database.getWayPoints(track);
						JSONArray trackArray = new JSONArray();
						try {
							JSONObject trackPoint = new JSONObject();
							trackPoint.put("startLattitude", track.startLatitude);
							trackPoint.put("startLongitude", track.startLongitude);
							trackPoint.put("endLattitude", track.endLatitude);
							trackPoint.put("endLongitude", track.endLongitude);
							trackArray.put(trackPoint);
							for (WayTrackPoint point : trackPoints) {
								trackPoint = new JSONObject();
								trackPoint.put("lattitude", point.lat);
								trackPoint.put("longitude", point.lng);
								trackArray.put(trackPoint);
							}
							JSONObject mainTrackObject = new JSONObject();
							mainTrackObject.put("TRACK",
									trackArray);
							jsonMessage = mainTrackObject.toString();
							// The JSON text is framed with "<<" before it and ">>" after it.
							jsonMessage = "<<"
									+ jsonMessage
									+ ">>";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					sendMessage(jsonMessage);
				} else if (parentActivity.equals("STONE_ACTIVITY")) {
					// Every stored stone point goes out in a single array.
					ArrayList<StonePoint> stonePoints = FishTrackerApplication.database.getStonePoints();
					JSONArray tripStoneArray = new JSONArray();
					String jsonMessage = null;
					try {
							for(StonePoint point : stonePoints) {
								JSONObject stonePoint = new JSONObject();
								stonePoint.put("lattitude", point.latitude);
								stonePoint.put("longitude", point.longitude);
								tripStoneArray.put(stonePoint);
							}
							JSONObject mainTrackObject = new JSONObject();
							mainTrackObject
									.put("STONE", tripStoneArray);
							jsonMessage = mainTrackObject.toString();
							jsonMessage = "<<"
									+ jsonMessage
									+ ">>";
					} catch (JSONException e) {
							e.printStackTrace();
					}
					sendMessage(jsonMessage);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to connect the remote device. Try again",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Reached for example by the restart in BluetoothActivity.onDestroy, whose intent
			// carries no address.
			connectionManager.start2();

		}
		return Service.START_STICKY;
	}

	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	public final void sendMessage(String message) {
		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write
			byte[] send = message.getBytes();
			// Writes the bytes in the platform default charset; the toast reports success once
			// write returns.
			connectionManager.write(send);
			Toast.makeText(getApplicationContext(), "MESSAGE SENT",
					Toast.LENGTH_SHORT).show();
		}
	}

	// called when client unbind
	public boolean onUnbind(Intent intent) {
		// Stops the connection on unbind; the next onBind creates a fresh manager.
		if (connectionManager != null) {
			connectionManager.stop();
		}
		return super.onUnbind(intent);
	}

}
