/*
 * Simulated GPS feed: instead of reading a location provider, a GpsSimulator steps a position 15
 * metres along headingDegrees once a second. It hands each point to GpsLocationListener, which
 * sends coordinates, converted speed, bearing and time as strings through the Messenger stored
 * under "MESSENGER" in the starting intent. Each onStart replaces the simulator and cancels the
 * previous loop. The static running flag stops the loop once the service is destroyed.
 */
package com.rennobex;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class LocationGPSService extends Service {

	public GpsLocationListener locationUpdates;
	public Intent intent;
	/**
	 * Static, so every simulator sees the same value; the move loop checks it before rescheduling.
	 */
	public static boolean running;
	public GpsSimulator simulator;
	public String speedUnit = "N";
	public SharedPreferences preferences;
	public Location lastLocation;
	public int bearing=0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		running = true;
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		simulator.handler.removeCallbacks(simulator.moveTask);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		this.intent = intent;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Unit code for the reported speed: K, M, or any other value for knots.
		speedUnit = preferences.getString("speedin", "N");
		// Removes the old simulator's pending move so its loop stops before the new one starts.
		if (simulator != null)
			simulator.handler.removeCallbacks(simulator.moveTask);
		simulator = new GpsSimulator();
		locationUpdates = new GpsLocationListener();
		simulator.updateListener = locationUpdates;
		simulator.handler.postDelayed(simulator.moveTask, 1000);
	}

	public class GpsSimulator {
		public Handler handler = new Handler();
		public double latitude = 0.0;
		public double longitude = 0.0;
		public double speed = 0.0;
		public double headingDegrees = 0.0;
		public double earthRadius = 6371.0; // earth's mean radius in km
		/**
		 * Step per tick in km, the same unit as earthRadius.
		 */
		public double distance = 0.015;

		public LocationListener updateListener;
		
		public Runnable moveTask = new Runnable() {
			public void run() {
				Location location = new Location("GPS");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				location.setSpeed((float) speed);
				
				Random r = new Random();
				// The bearing reported with each point is random in 0 to 359 and does not depend
				// on headingDegrees.
				int bearing = r.nextInt(360);
				
				location.setBearing(bearing);
				// Great-circle destination formula, moving distance/earthRadius radians along
				// headingDegrees. From (0,0) at heading 0, one tick adds about 0.000135 degrees of
				// latitude.
				double lat = Math.asin(Math.sin(latitude * (Math.PI / 180))
						* Math.cos(distance / earthRadius)
						+ Math.cos(latitude * (Math.PI / 180))
						* Math.sin(distance / earthRadius)
						* Math.cos(headingDegrees * (Math.PI / 180)));
				double lngRad = longitude * (Math.PI / 180)
						+ Math.atan2(
								Math.sin(headingDegrees * (Math.PI / 180))
										* Math.sin(distance / earthRadius)
										* Math.cos(latitude * (Math.PI / 180)),
								Math.cos(distance / earthRadius)
										- Math.sin(latitude * (Math.PI / 180))
										* Math.sin(lat));
				// The location was filled in before this step, so each report carries the position
				// from before the move.
				latitude = lat * (180 / Math.PI);
				longitude = lngRad * (180 / Math.PI);

				// Once onDestroy clears running, the chain ends without posting again.
				if (running) {
					updateListener.onLocationChanged(location);
					handler.postDelayed(this, 1000);
				}
			}
		};
	}

	public class GpsLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			lastLocation = new Location(location);
			Messenger messenger = (Messenger) intent.getExtras().get("MESSENGER");
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("long", String.valueOf(location.getLongitude()));
			bundle.putString("lat", String.valueOf(location.getLatitude()));
			// getSpeed is in metres per second: times 3.6 gives km/h, times 2.23694 gives mph, and
			// times 1.94384449412 gives knots, so 5 m/s with K is sent as 18.0.
			if (speedUnit.equals("K")) {
				bundle.putString("speed", String.valueOf((location.getSpeed())
						* (3.6)));
			} else if (speedUnit.equals("M")) {
				bundle.putString("speed", String.valueOf((location.getSpeed())
						* (2.23694)));
			} else {
				bundle.putString("speed", String.valueOf((location.getSpeed())
						* (1.94384449412)));
			}
			
			// Counts up from 0 to 359 and wraps back to 0; the value sent under bearing comes from
			// the location instead.
			bearing++;
			if(bearing < 0)
				bearing = 359;
			if(bearing > 359)
				bearing = 0;
			bundle.putString("bearing", "" + location.getBearing());
			bundle.putString("Type", "0");

			long dateVal = location.getTime();
			Date ymd = new Date(dateVal);
			SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			// time holds the current wall-clock milliseconds, not the location's own time.
			bundle.putString("time", System.currentTimeMillis() + "");
			msg.setData(bundle);
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};
}
