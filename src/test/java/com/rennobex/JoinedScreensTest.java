package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CipherHelper;
import unnamed.FishDatabase;
import unnamed.ServerApi;

/** The screens that only an entry joined later opens: each is reached through its entry and does its job on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JoinedScreensTest {
    HttpServer server;
    Context context;
    String phone;

    @Before
    public void start() throws Exception {
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("joined", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        phone = "98" + (10000000 + System.nanoTime() % 80000000);
        ServerApi.instance.register(phone, "4321", "Sea Star", "Ravi", "Kollam");
        ServerApi.instance.login(phone, "4321");
        FishTrackerApplication.preferences.edit().putString("device_address", "00:11:22:33:44:55").commit();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void stop() {
        FishTrackerApplication.database.close();
        server.stop(0);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Presses the entry and gives back the screen it started. */
    static Intent press(Activity screen, int id) {
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivity();
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void eachEntryOfTheFishermansHomeOpensItsScreen() {
        HomeActivity home = home();
        Object[][] entries = {{R.id.btn_chat, ChatGroupsActivity.class}, {R.id.register, RegisterActivity.class}, {R.id.store, ShopCategoryListActivity.class},
                {R.id.report, WorkersActivity.class}, {R.id.points_list, GpsPointsListActivity.class}, {R.id.navigate_to, AddNavigateToActivity.class},
                {R.id.create_track, CreateTrackActivity.class}, {R.id.share_track, ShareTrackActivity.class}, {R.id.manage_track, ManageTraditionalTrackActivity.class},
                {R.id.trail, TrailActivity.class}, {R.id.download_data, DownloadDataActivity.class}, {R.id.data_loader, DataLoaderActivity.class},
                {R.id.data_loader_private, DataLoaderPrivateActivity.class}, {R.id.depth_list, DepthListActivity.class}, {R.id.download_location, DownloadLocationActivity.class},
                {R.id.share_location, FriendsActivity.class}, {R.id.file_receiver, FileReceiverActivity.class}, {R.id.train_timings, TrainTimings.class},
                {R.id.trawl_clock, TrawlClockListActivity.class}, {R.id.live_map, LiveMapActivity.class}, {R.id.hotspot_server, HotspotServerActivity.class}};
        for (Object[] entry : entries) {
            assertEquals(((Class<?>) entry[1]).getName(), press(home, (Integer) entry[0]).getComponent().getClassName());
        }
    }

    @Test
    public void aPositionTypedToNavigateToIsStoredAndABlankOneIsNot() {
        AddNavigateToActivity screen = open(press(home(), R.id.navigate_to), AddNavigateToActivity.class);
        screen.findViewById(R.id.add).performClick();
        assertEquals(0, FishTrackerApplication.database.getNavigateToPoints().size());
        String[] fields = {"09", "57", "600", "076", "14", "400"};
        int[] ids = {R.id.latDeg, R.id.latMin, R.id.latSec, R.id.lngDeg, R.id.lngMin, R.id.lngSec};
        for (int i = 0; i < ids.length; i++) {
            type(screen, ids[i], fields[i]);
        }
        type(screen, R.id.name, "Harbour mouth");
        screen.findViewById(R.id.add).performClick();
        assertEquals(1, FishTrackerApplication.database.getNavigateToPoints().size());
        assertEquals("Harbour mouth", FishTrackerApplication.database.getNavigateToPoints().get(0).title);
        assertEquals(9.96, FishTrackerApplication.database.getNavigateToPoints().get(0).lat, 1e-6);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTrackDrawnThroughTypedPointsIsSavedFromTheFirstToTheLast() {
        CreateTrackActivity screen = open(press(home(), R.id.create_track), CreateTrackActivity.class);
        String[][] points = {{"09", "57", "600", "076", "14", "400"}, {"09", "58", "200", "076", "13", "500"}};
        int[] ids = {R.id.latDeg, R.id.latMin, R.id.latSec, R.id.lngDeg, R.id.lngMin, R.id.lngSec};
        for (String[] point : points) {
            for (int i = 0; i < ids.length; i++) {
                type(screen, ids[i], point[i]);
            }
            screen.findViewById(R.id.add).performClick();
        }
        screen.findViewById(R.id.save).performClick();
        WayTrack track = FishTrackerApplication.database.getPlannedTracks().get(0);
        assertEquals(9.96, track.startLatitude, 1e-6);
        assertEquals(9.97, track.endLatitude, 1e-6);
        assertEquals(2, FishTrackerApplication.database.getStonePoints().size());
    }

    @Test
    public void aSavedTrackIsHandedToBluetoothBySharing() {
        WayTrack track = new WayTrack();
        track.startLatitude = 9.96;
        track.startLongitude = 76.24;
        track.mainId = 2;
        FishTrackerApplication.database.saveTrack(track);
        ShareTrackActivity screen = open(press(home(), R.id.share_track), ShareTrackActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgShare).performClick();
        Intent bluetooth = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), bluetooth.getComponent().getClassName());
        assertEquals(0, bluetooth.getIntExtra("TRACK_POSITION", -1));
    }

    @Test
    public void createTokenStartsATripWithTheCrewFoundByPhoneAndThenReportsIt() throws Exception {
        BackendStub.create("workers", new JSONObject().put("phone", "9811111111").put("name", "Anil"));
        HomeActivity home = home();
        final WorkersActivity workers = open(press(home, R.id.report), WorkersActivity.class);
        type(workers, R.id.phoneNum, "98111");
        workers.findViewById(R.id.add).performClick();
        assertEquals(0, workers.adapter.getCount());
        type(workers, R.id.phoneNum, "9811111111");
        workers.findViewById(R.id.add).performClick();
        waitFor(() -> workers.adapter.getCount() == 1);
        workers.listView.performItemClick(workers.listView, 0, 0);
        ((Spinner) workers.findViewById(R.id.port)).setSelection(1);
        workers.findViewById(R.id.token).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> workers.isFinishing());
        assertTrue(FishTrackerApplication.database.getLatestExpedition().id > 0);
        assertEquals(CatchReportActivity.class.getName(), press(home, R.id.report).getComponent().getClassName());
    }

    @Test
    public void trawlClockListShowsEachHaul() throws Exception {
        FishTrackerApplication.database.database.execSQL("INSERT INTO TrawlClock (start, end, distance) VALUES (1700010000000, 1700011800000, 2315)");
        final TrawlClockListActivity screen = open(press(home(), R.id.trawl_clock), TrawlClockListActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.clockList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void depthListShowsTheStoredDepthsAndAddsMore() throws Exception {
        FishTrackerApplication.database.database.execSQL("INSERT INTO DepthPoint (lat, lng, depth, owner) VALUES (9.9, 76.1, 40, 5)");
        final DepthListActivity screen = open(press(home(), R.id.depth_list), DepthListActivity.class);
        waitFor(() -> screen.depthList.getAdapter() != null && screen.depthList.getAdapter().getCount() == 1);
        assertEquals(DepthLoaderActivity.class.getName(), press(screen, R.id.add).getComponent().getClassName());
    }

    @Test
    public void receivedFilesAddTheStonesAddressedToThisAccountOnly() throws Exception {
        FishTrackerApplication.putStringPref("CONSUMER_KEY", phone);
        String key = FishTrackerApplication.getConsumerKey();
        CipherHelper cipher = CipherHelper.create(key, key, new byte[16]);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        write(new File(dir, "mine.rennobex"), cipher.encrypt(new JSONObject().put("type", "stones").put("accountNum", key)
                .put("data", new JSONArray().put(new JSONObject().put("lat", 9.5).put("lng", 76.1).put("Remarks", "Reef").put("StoneType", 2))).toString()));
        write(new File(dir, "other.rennobex"), cipher.encrypt(new JSONObject().put("type", "stones").put("accountNum", "9800000099")
                .put("data", new JSONArray().put(new JSONObject().put("lat", 9.7).put("lng", 76.3).put("Remarks", "Not mine"))).toString()));
        open(press(home(), R.id.file_receiver), FileReceiverActivity.class);
        waitFor(() -> FishTrackerApplication.database.getStonePoints().size() == 1);
        assertEquals("Reef", FishTrackerApplication.database.getStonePoints().get(0).notes);
    }

    static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void aPeerPickedOnTheHotspotIsJoined() {
        HotspotServerActivity screen = open(press(home(), R.id.hotspot_server), HotspotServerActivity.class);
        screen.handler.removeCallbacks(screen.peerRefreshTask);
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Suresh-phone";
        peer.deviceAddress = "02:00:00:00:01:02";
        WifiP2pDeviceList peers = ReflectionHelpers.callConstructor(WifiP2pDeviceList.class);
        ReflectionHelpers.callInstanceMethod(peers, "update", ReflectionHelpers.ClassParameter.from(WifiP2pDevice.class, peer));
        screen.onPeersAvailable(peers);
        ListView list = (ListView) screen.findViewById(R.id.peers_listview);
        list.performItemClick(list, 0, 0);
        Intent client = shadowOf(screen).getNextStartedActivity();
        assertEquals(HotspotClientActivity.class.getName(), client.getComponent().getClassName());
        assertEquals("02:00:00:00:01:02", ((WifiP2pDevice) client.getParcelableExtra("device")).deviceAddress);
    }

    @Test
    public void locationsAreSharedWithTheFriendPicked() {
        HomeActivity home = home();
        Intent friends = press(home, R.id.share_location);
        shadowOf(home).receiveResult(friends, Activity.RESULT_OK, new Intent().putExtra("extra", 7));
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(7, open(share, ShareLocationActivity.class).shareInfo.optInt("id"));
    }
}
