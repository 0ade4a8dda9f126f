package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Hardware;
import com.rennobex.models.SalesChannel;
import com.rennobex.models.ServiceTicket;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.CipherHelper;
import unnamed.FishDatabase;
import unnamed.ServerApi;

/** The device screens on the backend stand-in: QR codes read, the admin's devices, cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceScreensTest {
    HttpServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("devices", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        BackendStub.models.clear();
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        ShadowPausedAsyncTask.reset();
        FishTrackerApplication.database.close();
        server.stop(0);
    }

    /** Hands a read code to the screen's own detector callback, as the detector does with a camera frame. */
    static void scan(Detector<?> detector, String code) throws Exception {
        Barcode barcode = new Barcode();
        barcode.rawValue = code;
        SparseArray<Barcode> items = new SparseArray<Barcode>();
        items.put(0, barcode);
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                ((Detector.Processor<Barcode>) f.get(detector)).receiveDetections(new Detector.Detections<Barcode>(items, new Frame.Metadata(), true));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int device(String token, Object... more) throws Exception {
        JSONObject device = new JSONObject().put("deviceToken", token).put("deviceType", "bluetooth");
        for (int i = 0; i < more.length; i += 2) {
            device.put((String) more[i], more[i + 1]);
        }
        return BackendStub.create("hardwares", device).getInt("id");
    }

    @Test
    public void theDealerActivatesScannedDevicesUnderTheChannel() throws Exception {
        DealerScreensTest.signIn("9000000031", "dealer");
        SalesChannel channel = new SalesChannel();
        channel.id = BackendStub.create("sales_channels", new JSONObject().put("name", "Kochi trawlers").put("type", 1)).getInt("id");
        channel.type = 1;
        int first = device("867530900000021");
        int second = device("867530900000022");

        ChannelQRCodeActivity screen = Robolectric.buildActivity(ChannelQRCodeActivity.class,
                new Intent(context, ChannelQRCodeActivity.class).putExtra("extra", channel)).setup().get();
        scan(screen.barcodeDetector, "not a device");
        assertEquals(0, screen.viewFlipper.getDisplayedChild());
        scan(screen.barcodeDetector, "{\"id\":" + first + "}");
        screen.activateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals("Kochi trawlers", BackendStub.model("hardwares").get(first).getString("saleschannel"));

        CameraQRCodeActivity camera = Robolectric.buildActivity(CameraQRCodeActivity.class,
                new Intent(context, CameraQRCodeActivity.class).putExtra("extra", channel)).setup().get();
        scan(camera.barcodeDetector, "{\"id\":" + second + "}");
        camera.activateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        assertEquals(channel.id, BackendStub.model("hardwares").get(second).getInt("saleschannelId"));
    }

    @Test
    public void aScannedTvGoesToTheUserOfTheCodeAndTheTopUpFollows() throws Exception {
        int fisher = ServerApi.instance.register("9000000032", "1234", "", "", "");
        DealerScreensTest.signIn("9000000033", "dealer");
        int tv = device("TV-1", "deviceType", "tv", "accountType", 2);

        EMIQRCodeActivity screen = Robolectric.buildActivity(EMIQRCodeActivity.class,
                new Intent(context, EMIQRCodeActivity.class).putExtra("extra", new Credit())).setup().get();
        scan(screen.barcodeDetector, "{\"id\":" + tv + ",\"user\":\"9000000032\"}");
        screen.activateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fisher, BackendStub.model("hardwares").get(tv).getInt("userId"));
        assertEquals(TopTVUpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The mechanic's home, freshly loaded, taps the ticket's row; the screen it opens. */
    Intent tapTicket(int ticketId) {
        shadowOf((Application) context).declareComponentUnbindable(new ComponentName(context, LocationUpdatesService.class));
        MechanicActivity home = Robolectric.buildActivity(MechanicActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 0; row < home.homeFragment.ticketAdapter.getCount(); row++) {
            if (((ServiceTicket) home.homeFragment.ticketAdapter.getItem(row)).id == ticketId) {
                home.homeFragment.ticketList.performItemClick(null, row, row);
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theMechanicStartsATicketByItsCodeFillsItsChecklistAndClosesItByTheScanThatFollows() throws Exception {
        int mechanic = DealerScreensTest.signIn("9000000034", "mechanic");
        JSONArray assigned = new JSONArray().put(new JSONObject().put("userId", mechanic));
        JSONArray parts = new JSONArray().put(new JSONObject().put("name", "Fuel pump").put("isWorking", 0)).put(new JSONObject().put("name", "Cooling").put("isWorking", 0));
        ServiceTicket checked = DealerScreensTest.raise("Noise");
        ServerApi.instance.updateTicketStatus(checked.id, "accepted", new JSONObject().put("assigners", assigned).put("checklist", new JSONObject().put("id", 7).put("values", parts)));

        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, tapTicket(checked.id)).setup().get();
        scan(qr.barcodeDetector, "{\"ticket\":\"" + checked.code + "\"}");
        assertTrue(qr.isFinishing());
        assertEquals("started", BackendStub.model("service_tickets").get(checked.id).getString("status"));

        MechanicCheckListActivity list = Robolectric.buildActivity(MechanicCheckListActivity.class, tapTicket(checked.id)).setup().get();
        list.checkList.setItemChecked(0, true);
        list.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        JSONArray sent = new JSONObject(BackendStub.model("service_tickets").get(checked.id).getString("checklists")).getJSONArray("values");
        assertEquals(1, sent.getJSONObject(0).getInt("isWorking"));
        assertEquals(0, sent.getJSONObject(1).getInt("isWorking"));

        qr = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        scan(qr.barcodeDetector, "{\"ticket\":\"" + checked.code + "\"}");
        assertEquals("closed", BackendStub.model("service_tickets").get(checked.id).getString("status"));
    }

    static String expiring(String token, String iso) {
        return CipherHelper.create(token, token, new byte[16]).encrypt(iso);
    }

    @Test
    public void theAdminCountsActiveDevicesAndResetsTheOneOfARow() throws Exception {
        int fisher = ServerApi.instance.register("9000000035", "1234", "", "", "");
        DealerScreensTest.signIn("9000000036", "admin");
        int used = device("00:11:22:33:44:01", "userId", fisher, "expiresOn", expiring("00:11:22:33:44:01", "2099-01-01T00:00:00.000Z"));
        device("00:11:22:33:44:02", "expiresOn", expiring("00:11:22:33:44:02", "2020-01-01T00:00:00.000Z"));

        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(devices.activeCheckBox.getText().toString().endsWith("\n1"));
        assertTrue(devices.nonActiveCheckBox.getText().toString().endsWith("\n1"));
        int row = ((Hardware) devices.deviceAdapter.getItem(0)).id == used ? 0 : 1;
        devices.deviceList.performItemClick(null, row, row);

        DeviceUpdateActivity update = Robolectric.buildActivity(DeviceUpdateActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9000000035", ((TextView) update.findViewById(R.id.phone)).getText().toString());
        update.listView.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isFinishing());
        assertEquals(0, BackendStub.model("hardwares").get(used).optInt("userId"));
    }

    @Test
    public void bothCameraScreensOpenOnTheStreamOfTheCamera() {
        Hardware camera = new Hardware();
        camera.deviceToken = "cam:admin:secret:192.168.1.64";
        camera.deviceType = "cam";
        FishTrackerApplication.database.saveHardware(camera);

        CameraActivity cameras = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals("rtsp://admin:secret@192.168.1.64:554/Streaming/Channels/102", cameras.player1.media.uri.toString());
        cameras.layout1.performClick();
        CameraFullActivity full = Robolectric.buildActivity(CameraFullActivity.class, shadowOf(cameras).getNextStartedActivity()).setup().get();
        assertEquals(cameras.player1.media.uri, full.player.media.uri);
    }
}
