/*
 * Hosts the mechanic's home fragment and keeps a bound location service for as long as the
 * activity is visible. onStart binds, the connection callback stores the service and starts its
 * updates, and onStop unbinds and drops the reference. Each onResume checks the location providers
 * again, so the prompt comes back if the user returns from settings with location still off.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.rennobex.hd.R;

import unnamed.LoadingIndicator;
import unnamed.LocationSettingsListener;
import unnamed.MechanicHomeFragment;

/**
 * Home of a mechanic: holds MechanicHomeFragment (profile, tickets, map) and the location service
 * that reports the mechanic's position while tickets are open; with location off it asks to turn
 * it on in the system settings.
 */
public class MechanicActivity extends LoadingIndicator {

	/**
	 * Non-null only between a completed connection and onServiceDisconnected or onStop, so any
	 * code that reads it must expect null.
	 */
	public LocationUpdatesService locationService;
	public MechanicHomeFragment homeFragment;

	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			locationService = ((LocationUpdatesService.LocalBinder) binder).getService();
			// Updates start on every successful bind, so each onStart restarts them.
			locationService.requestLocationUpdates();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			locationService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mechanic);
		homeFragment = new MechanicHomeFragment();
		// The fragment gets this activity as its presenter before the transaction attaches it.
		homeFragment.presenter = this;
		getSupportFragmentManager().beginTransaction().replace(R.id.content, homeFragment).commit();
	}

	@Override
	public void onStart() {
		super.onStart();
		bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Either provider being enabled is enough to skip the prompt.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.label_location);
			builder.setMessage(R.string.label_gps);
			builder.setPositiveButton(R.string.OK, new LocationSettingsListener(this));
			builder.create().show();
		}
	}

	@Override
	public void onStop() {
		unbindService(serviceConnection);
		// Cleared here as well, because an explicit unbind does not deliver onServiceDisconnected.
		locationService = null;
		super.onStop();
	}
}
