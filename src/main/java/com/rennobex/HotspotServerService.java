/*
 * Reads a whole JSON payload from a single socket client until the client closes, and stores each
 * entry of its "STONE" array as a StonePoint. It signals the caller in a fixed order: the stone
 * count, then 0, then a null bundle. Any failure sends -1 instead, and the null bundle still
 * follows.
 */
package com.rennobex;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.rennobex.model.StonePoint;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService that accepts one client on the given port, imports the stones it sends, then
 * reports back through the "serverResult" receiver using the port as the result code.
 */
public class HotspotServerService extends IntentService {
	public int port;

	public ServerSocket serverSocket;
	public ResultReceiver resultReceiver;

	public HotspotServerService() {
		super("HotspotServerService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		port = intent.getIntExtra("port", -1);
		resultReceiver = (ResultReceiver) intent.getExtras().get("serverResult");

		try {
			serverSocket = new ServerSocket();
			// Reuse lets the port be bound again right after a previous run closed it.
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(port));
			Socket client = serverSocket.accept();

			InputStream is = client.getInputStream();
			byte[] buffer = new byte[4096];
			int bytes = 0;
			StringBuilder text = new StringBuilder();
			System.out.println("+++++++++++++++++++++++++++++++++++++++");
			System.out.print("+++++++++++++++++++++++++++++++++++++++");
			// read returns -1 only once the client closes its side, so the client must close its
			// connection to end the transfer.
			while (-1 != (bytes = is.read(buffer, 0, buffer.length))) {
				text.append(new String(buffer, 0, bytes, "UTF-8"));
			}
			System.out.println();
			JSONArray stones = new JSONObject(text.toString()).getJSONArray("STONE");
			// as BluetoothTransferService.importStones does
			for (int i = 0; i < stones.length(); i++) {
				StonePoint point = new StonePoint();
				point.latitude = stones.getJSONObject(i).getDouble("lattitude");
				point.longitude = stones.getJSONObject(i).getDouble("longitude");
				FishTrackerApplication.database.insertStonePoint(point);
			}
			serverSocket.close();
			// With an empty array, the count and the done signal are both 0.
			sendResult(stones.length());
			sendResult(0);
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(-1);
		} finally {
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendResult(-1);
			}
		}

		// Sent after both the success and the failure path, to tell the activity the server has
		// stopped.
		resultReceiver.send(port, null);
	}

	public void sendResult(int result) {
		Bundle bundle = new Bundle();
		bundle.putInt("message", result);
		resultReceiver.send(port, bundle);
	}

	@Override
	public void onDestroy() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(0);
		}

		stopSelf();
	}
}
