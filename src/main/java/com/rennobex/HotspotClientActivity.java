/*
 * Connects to a Wi-Fi P2P peer and pushes the stored stone points to it. onCreate registers
 * WifiP2pReceiver for P2P state and connection changes and asks the manager to connect to the
 * passed device. The receiver reports the formed group back through onConnectionInfoAvailable,
 * where a background thread opens a TCP socket to the group owner and writes the points as JSON.
 * onDestroy unregisters the receiver and cancels any pending connect.
 */
package com.rennobex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HotspotConnectListener;
import unnamed.HotspotConnectionListener;
import unnamed.WifiDirectEvent;
import unnamed.WifiP2pListener;
import unnamed.WifiP2pReceiver;

/**
 * The other side of HotspotServerActivity: joins the Wi-Fi P2P group of the device given as the
 * "device" extra and, once the group is formed, sends the phone's stones to the server on the group
 * owner's port 7950.
 */
public class HotspotClientActivity extends Activity implements WifiP2pListener {
	public WifiP2pManager manager;
	public WifiP2pManager.Channel channel;
	public BroadcastReceiver receiver;
	public WifiP2pDevice device;
	public TextView statusView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotspot_client);
		statusView = (TextView) findViewById(R.id.client_status_text);
		device = getIntent().getParcelableExtra("device");

		manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		channel = manager.initialize(this, getMainLooper(), null);
		receiver = new WifiP2pReceiver(manager, channel, this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		registerReceiver(receiver, intentFilter);

		// Without a device no connect is asked for, so no group forms here and nothing is sent.
		if (device != null) {
			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = device.deviceAddress;
			manager.connect(channel, config, new HotspotConnectionListener(this));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		manager.cancelConnect(channel, new HotspotConnectListener(this));
	}

	public void setStatusText(String text) {
		statusView.setText(text);
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
	}

	@Override
	public void onDeviceChanged(WifiDirectEvent event) {
	}

	@Override
	public void onConnectionInfoAvailable(boolean groupFormed, final WifiP2pInfo info, WifiP2pDevice owner) {
		// Only a member that is not the group owner sends, so the owner side of a formed group
		// writes nothing.
		if (!groupFormed || info.isGroupOwner) {
			return;
		}
		// The socket work runs on its own thread because Android forbids network calls on the main
		// thread.
		new Thread() {
			public void run() {
				try {
					Socket socket = new Socket();
					// The connect waits at most 10000 ms for the owner to accept.
					socket.connect(new InetSocketAddress(info.groupOwnerAddress, 7950), 10000);
					// the phone's stones, as the Bluetooth transfer sends them; the server reads to the end
					JSONArray stones = new JSONArray();
					for (StonePoint point : FishTrackerApplication.database.getStonePoints()) {
						stones.put(new JSONObject().put("lattitude", point.latitude).put("longitude", point.longitude));
					}
					// The payload is one UTF-8 JSON object whose "STONE" key holds an array of
					// objects with "lattitude" and "longitude".
					socket.getOutputStream().write(new JSONObject().put("STONE", stones).toString().getBytes("UTF-8"));
					socket.close();
				} catch (Exception e) {
					// Any failure, including a connect timeout, is only logged; the status text is
					// not changed.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
