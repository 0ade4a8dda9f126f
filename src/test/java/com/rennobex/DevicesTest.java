package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import com.rennobex.model.WayTrack;
import com.rennobex.models.Hardware;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import backend.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ApiException;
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
    public void tracksAndStonesReceivedOverBluetoothAreImported() throws Exception {
        FishTrackerApplication.preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        FishTrackerApplication.database = new FishDatabase(RuntimeEnvironment.getApplication()).open();
        BluetoothTransferService service = Robolectric.buildService(BluetoothTransferService.class).create().get();
        JSONArray track = new JSONArray()
                .put(new JSONObject().put("startLattitude", 9.1).put("startLongitude", 79.1).put("endLattitude", 9.3).put("endLongitude", 79.3))
                .put(new JSONObject().put("lattitude", 9.1).put("longitude", 79.1))
                .put(new JSONObject().put("lattitude", 9.3).put("longitude", 79.3));
        BluetoothTransferService.processIncomingMessage(service, new JSONObject().put("TRACK", track).toString());
        JSONArray stones = new JSONArray().put(new JSONObject().put("lattitude", 8.5).put("longitude", 78.25));
        BluetoothTransferService.processIncomingMessage(service, new JSONObject().put("STONE", stones).toString());

        WayTrack received = FishTrackerApplication.database.getPlannedTracks().get(0);
        assertEquals(9.3, received.endLatitude, 1e-9);
        assertEquals(2, FishTrackerApplication.database.getWayPoints(received).size());
        assertEquals(78.25, FishTrackerApplication.database.getStonePoints().get(0).longitude, 1e-9);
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
