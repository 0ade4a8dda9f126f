package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Hardware;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import backend.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiException;
import unnamed.BluetoothService;
import unnamed.FishDatabase;
import unnamed.ServerApi;

/** The device jobs: a Bluetooth GPS receiver's NMEA, tracks and stones over Bluetooth, devices on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevicesTest {

    static final String FIX = "$GPRMC,123519,A,4807.038,N,01131.000,W,022.4,084.4,230394,003.1,W*6A";

    @Test
    public void nmeaFixesReachTheScreenWithTheCorrectionAndVoidOnesDoNot() {
        BluetoothGPSService service = new BluetoothGPSService();
        final ArrayList<Bundle> fixes = new ArrayList<Bundle>();
        service.startIntent = new Intent().putExtra("MESSENGER", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                fixes.add(msg.getData());
            }
        }));
        BluetoothGPSService.parseNmeaSentence(service, FIX.replace(",A,", ",V,"));
        BluetoothGPSService.parseNmeaSentence(service, FIX);
        service.latDifference = 12;
        service.lngSign = "-";
        service.lngDifference = 1000;
        BluetoothGPSService.parseNmeaSentence(service, FIX);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, fixes.size());
        assertEquals(48 + 7.038 / 60, Double.parseDouble(fixes.get(0).getString("lat")), 1e-9);
        assertEquals(-(11 + 31.0 / 60), Double.parseDouble(fixes.get(0).getString("long")), 1e-9);
        assertEquals("022.4", fixes.get(0).getString("speed"));
        assertEquals("084.4", fixes.get(0).getString("heading"));
        assertEquals("123519", fixes.get(0).getString("time"));
        // thousandths of a minute: 07.038 + 0.012 and 31.000 - 1.000
        assertEquals(48 + 7.050 / 60, Double.parseDouble(fixes.get(1).getString("lat")), 1e-9);
        assertEquals(-(11 + 30.0 / 60), Double.parseDouble(fixes.get(1).getString("long")), 1e-9);
    }

    @Test
    public void aTrackAndStonesSentOverBluetoothShowInTheOtherPhonesLists() throws Exception {
        FishTrackerApplication.appContext = RuntimeEnvironment.getApplication();
        FishTrackerApplication.preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        FishTrackerApplication.database = new FishDatabase(RuntimeEnvironment.getApplication()).open();
        WayTrack track = new WayTrack();
        track.mainId = 2;
        track.endLatitude = 9.3;
        WayTrackPoint point = new WayTrackPoint();
        point.wayId = FishTrackerApplication.database.saveTrack(track);
        FishTrackerApplication.database.saveWayPoint(point);
        StonePoint stone = new StonePoint();
        stone.longitude = 78.25;
        FishTrackerApplication.database.insertStonePoint(stone);

        // the other phone: a second copy of the service, listening
        Intent listen = new Intent(RuntimeEnvironment.getApplication(), BluetoothTransferService.class);
        BluetoothTransferService other = Robolectric.buildService(BluetoothTransferService.class, listen).create().startCommand(0, 1).get();
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:72:01");
        // the stones go from the stones list's Bluetooth entry to the phone picked on the screen it opens
        GpsPointsListActivity list = Robolectric.buildActivity(GpsPointsListActivity.class, new Intent().putExtra("extra", "ACTION_STONE")).setup().get();
        list.findViewById(R.id.bluetooth).performClick();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(phone)));
        BluetoothActivity chooser = Robolectric.buildActivity(BluetoothActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView paired = (ListView) chooser.findViewById(R.id.paired_devices);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        Intent[] stones = new Intent[1];
        // the chooser's service, started after the RennobexService that BaseActivity starts; looked at, not taken, so each look sees the same list
        JoinedScreensTest.waitFor(() -> {
            java.util.List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            stones[0] = started.isEmpty() ? null : started.get(started.size() - 1);
            return stones[0] != null && "STONE_ACTIVITY".equals(stones[0].getStringExtra("PARENT_ACTIVITY"));
        });
        ArrayList<String> frames = new ArrayList<String>();
        for (Intent send : new Intent[] {new Intent(listen).putExtra("device_address", phone.getAddress())
                .putExtra("TRACK_POSITION", 0).putExtra("PARENT_ACTIVITY", "MANAGE_TRACK_ACTIVITY"), stones[0]}) {
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            PipedInputStream sent = shadowOf(phone.createRfcommSocketToServiceRecord(BluetoothService.APP_UUID)).getOutputStreamSink();
            Robolectric.buildService(BluetoothTransferService.class, send).create().startCommand(0, 1);
            byte[] bytes = new byte[sent.available()];
            frames.add(new String(bytes, 0, sent.read(bytes, 0, bytes.length)));
        }
        // the other phone's own lists start empty
        FishTrackerApplication.database.close();
        RuntimeEnvironment.getApplication().deleteDatabase("ifishdb");
        FishTrackerApplication.database = new FishDatabase(RuntimeEnvironment.getApplication()).open();

        Thread.sleep(200);
        OutputStream received = shadowOf(shadowOf(other.connectionManager.acceptThread.serverSocket).deviceConnected(phone)).getInputStreamFeeder();
        for (String frame : frames) {
            // each whole frame arrives in one read
            received.write(frame.getBytes());
            received.flush();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }

        WayTrack copy = FishTrackerApplication.database.getRecordedTracks().get(0);
        assertEquals(9.3, copy.endLatitude, 1e-9);
        assertEquals(1, FishTrackerApplication.database.getWayPoints(copy).size());
        assertEquals(78.25, FishTrackerApplication.database.getStonePoints().get(0).longitude, 1e-9);
    }

    @Test
    public void aPhoneJoiningTheHotspotSendsItsStonesAndTheServerImportsAndCountsThem() throws Exception {
        FishTrackerApplication.preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        FishTrackerApplication.database = new FishDatabase(RuntimeEnvironment.getApplication()).open();
        StonePoint stone = new StonePoint();
        stone.longitude = 78.25;
        stone.notes = "Reef";
        FishTrackerApplication.database.insertStonePoint(stone);
        final HotspotServerActivity server = Robolectric.buildActivity(HotspotServerActivity.class).setup().get();
        final HotspotServerService service = Robolectric.buildService(HotspotServerService.class, server.serviceIntent).create().get();
        Thread serving = new Thread(() -> service.onHandleIntent(server.serviceIntent));
        serving.start();
        Thread.sleep(300);
        WifiP2pDevice owner = new WifiP2pDevice();
        owner.deviceName = "Boat-server";
        Robolectric.buildActivity(HotspotClientActivity.class, new Intent(RuntimeEnvironment.getApplication(), HotspotClientActivity.class).putExtra("device", owner)).setup();
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        serving.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, server.doneButton.getVisibility());
        assertEquals("1", server.totalRecordsView.getText().toString());
        // one database holds both phones' stones: the imported copy (its position only) took the sent one's place
        assertEquals(78.25, FishTrackerApplication.database.getStonePoints().get(0).longitude, 1e-9);
        assertNull(FishTrackerApplication.database.getStonePoints().get(0).notes);
    }

    @Test
    public void recordedDevicesAreFoundAndActivatedOnceThroughTheBackend() throws Exception {
        HttpServer server = BackendStub.start(0);
        try {
            ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            ServerApi api = ServerApi.instance;
            api.register("9000000011", "1111", "Boat", "Kumar", "Chennai");
            api.login("9000000011", "1111");
            JSONArray devices = new JSONArray()
                    .put(new JSONObject().put("deviceToken", "00:11:22:33:44:55").put("deviceType", "bluetooth"))
                    .put(new JSONObject().put("deviceToken", "TV-1").put("deviceType", "tv").put("accountType", 2));
            assertEquals(2, api.addDevices(devices).size());
            assertEquals(1, api.getHardwareByTokens(new JSONArray().put("00:11:22:33:44:55").put("66:77:88:99:AA:BB")).size());
            assertEquals("TV-1", api.getHardwareList("tv").get(0).deviceToken);

            Hardware activated = api.activateDevice("00:11:22:33:44:55");
            assertTrue(activated.warrantyEnd.length() > 0);
            assertEquals(activated.warrantyEnd, api.activateDevice("00:11:22:33:44:55").warrantyEnd);
            assertEquals(api.userId, api.fetchHardwareById(activated.id).userId);
            try {
                api.activateDevice("66:77:88:99:AA:BB");
                fail("a device nobody recorded was activated");
            } catch (ApiException e) {
                assertEquals(404, e.code);
            }
            api.resetHardware(activated);
            assertEquals(0, api.fetchHardwareById(activated.id).userId);
        } finally {
            server.stop(0);
        }
    }
}
