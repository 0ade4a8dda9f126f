/*
 * Runs the receiving side of a Wi-Fi Direct stone transfer. On creation it switches Wi-Fi on,
 * starts HotspotServerService on port 7950 with a ResultReceiver, registers WifiP2pReceiver for
 * four peer-to-peer actions, and starts a discovery loop that repeats every 5 seconds. The service
 * reports back through the receiver, and the activity turns each result into a status text, a
 * record count or a visible Done button. Discovered peers fill a list, and tapping one opens
 * HotspotClientActivity for that device. onDestroy stops the service, unregisters the receiver and
 * ends the discovery loop.
 */
package com.rennobex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.DiscoverPeersListener;
import unnamed.HotspotGroupInfoListener;
import unnamed.UiUtils;
import unnamed.WifiDirectEvent;
import unnamed.WifiP2pListener;
import unnamed.WifiP2pReceiver;

public class HotspotServerActivity extends Activity implements WifiP2pListener,
		OnClickListener {
	public WifiP2pManager manager;
	public Channel channel;

	public BroadcastReceiver receiver;

	public TextView totalRecordsView;

	public Button doneButton;
	public ProgressBar progressBar;

	public IntentFilter intentFilter;

	public Intent serviceIntent;
	/**
	 * True from just before the service is started until it reports with a null bundle, so
	 * startServer cannot launch a second service while one is running.
	 */
	public boolean serverStarted;

	/**
	 * Keeps peerRefreshTask rescheduling itself; onDestroy clears it so no further run is queued.
	 */
	public boolean peerRefreshing = false;
	public Handler handler = new Handler();
	/**
	 * Shows the progress bar and requests a discovery, then posts itself again 5 seconds later
	 * while peerRefreshing holds, which gives one discovery roughly every 5 seconds until
	 * onDestroy.
	 */
	public Runnable peerRefreshTask = new Runnable() {
		public void run() {
			progressBar.setVisibility(View.VISIBLE);
			manager.discoverPeers(channel, new DiscoverPeersListener(
					HotspotServerActivity.this));

			if (peerRefreshing) {
				peerRefreshing = true;
				handler.postDelayed(peerRefreshTask, 5000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotspot_server);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		totalRecordsView = (TextView) findViewById(R.id.totalRecords);

		doneButton = (Button) findViewById(R.id.done);
		doneButton.setOnClickListener(this);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		channel = manager.initialize(this, getMainLooper(), null);
		receiver = new WifiP2pReceiver(manager, channel, this);

		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		serviceIntent = null;

		serverStarted = false;

		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi Direct needs the Wi-Fi radio, so it is switched on before the server starts if it
		// is off.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}

		startServer();

		registerReceiver(receiver, intentFilter);

		peerRefreshing = true;
		// The first discovery runs 5 seconds after creation; peerRefreshing must already be true,
		// or the task would run once and not reschedule.
		handler.postDelayed(peerRefreshTask, 5000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopServer();

		unregisterReceiver(receiver);

		peerRefreshing = false;
		handler.removeCallbacks(peerRefreshTask);

		// Asks for the current group only when the peer-to-peer manager and channel were set up,
		// and hands the answer to HotspotGroupInfoListener.
		if (null != manager && null != channel) {
			manager.requestGroupInfo(channel, new HotspotGroupInfoListener(
					this));
		}
	}

	@Override
	public void onClick(View view) {
		if (view == doneButton) {
			finish();
		}
	}

	/**
	 * Starts the service only once; a repeat call only rewrites the status text. The number 7950
	 * is both the listening port and the result code the service replies with, and the callback
	 * uses that code to filter its results.
	 */
	public void startServer() {
		if (!serverStarted) {
			serviceIntent = new Intent(this, HotspotServerService.class);
			serviceIntent.putExtra("port", new Integer(7950));
			// Built with no Handler, so the callback runs on the thread that sends the result,
			// here the service's worker thread; each UI change is therefore posted to its view. A
			// null bundle means the service has finished.
			serviceIntent.putExtra("serverResult", new ResultReceiver(null) {
				@Override
				public void onReceiveResult(int resultCode, Bundle data) {
					if (resultCode == 7950) {
						if (data == null) {
							serverStarted = false;
							final TextView statusView = (TextView) findViewById(R.id.server_status_text);
							statusView.post(new Runnable() {
								public void run() {
									statusView.setText("Server Stopped");
								}
							});
						} else {
							final int message = data.getInt("message");
							// message is -1 on failure, 0 when the import is complete, and
							// otherwise the number of stones imported; a two-stone transfer yields
							// 2, then 0, then the null bundle.
							if (message == -1) {
								final TextView statusView = (TextView) findViewById(R.id.server_status_text);
								statusView.post(new Runnable() {
									public void run() {
										statusView.setText(R.string.fail);
									}
								});
							} else if (message == 0) {
								doneButton.post(new Runnable() {
									public void run() {
										doneButton.setVisibility(View.VISIBLE);
									}
								});
							} else {
								totalRecordsView.post(new Runnable() {
									public void run() {
										UiUtils.appendAndSetView(new StringBuilder(), message, "",
												totalRecordsView);
									}
								});
							}
						}
					}
				}
			});
			// Set before startService so a second call during start-up is ignored.
			serverStarted = true;
			startService(serviceIntent);
			((TextView) findViewById(R.id.server_status_text))
					.setText("Server Running");
		}
		else {
			((TextView) findViewById(R.id.server_status_text))
			.setText("Server Running");
		}
	}

	public void stopServer() {
		// serviceIntent stays null until startServer builds it, so this does nothing if the server
		// never started.
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		// The spinner stays visible while no peers are found.
		if (peers.getDeviceList().size() > 0) {
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		ListView mine = (ListView) findViewById(R.id.peers_listview);
		ArrayList<String> list = new ArrayList<String>();
		Collection<WifiP2pDevice> con = peers.getDeviceList();
		for (WifiP2pDevice current : con) {
			list.add(current.deviceName);
		}
		mine.setClickable(true);
		// Both lists come from the same collection, so a row position indexes the matching device.
		final ArrayList<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>(con);
		mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// joins the group of the peer picked
				startActivity(new Intent(HotspotServerActivity.this, HotspotClientActivity.class).putExtra("device", devices.get(position)));
			}
		});
		mine.setAdapter(new ArrayAdapter<Object>(this,
				android.R.layout.simple_list_item_1, list.toArray()));
	}

	@Override
	public void onConnectionInfoAvailable(boolean arg0, WifiP2pInfo arg1,
			WifiP2pDevice arg2) {
	}

	@Override
	public void onDeviceChanged(WifiDirectEvent arg0) {
	}
}
