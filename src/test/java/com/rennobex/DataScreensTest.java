/*
 * Drives the data screens against an in-process BackendStub HTTP server. Before each test a fresh
 * stub is started on a free port and ServerApi is pointed at it. A FishDatabase is opened on the
 * Robolectric application, and a new fisherman is registered and logged in; his id owns the
 * records the tests seed. Each test seeds the stub's models and containers directly, drives the
 * activity as a user would, and polls with waitFor until background work lands. It then checks
 * FishDatabase rows or reads back through ServerApi. Tests that reach fixed hosts route them to
 * the stub with the http proxy properties, which they clear in finally so later tests go direct
 * again.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.rennobex.JoinedScreensTest.settle;
import static com.rennobex.JoinedScreensTest.waitFor;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.NavigateToPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.User;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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
import org.robolectric.shadows.ShadowLooper;

import unnamed.DepthRecord;
import unnamed.FishDatabase;
import unnamed.ServerApi;

/** The data screens against the backend stand-in: downloads into FishDatabase (JSON and CSV) and the backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataScreensTest {
    HttpServer server;
    /**
     * The id the stub gave the fisherman. Seeded stones, tracks and the admin import are filed
     * under it.
     */
    int userId;
    /**
     * The phone number is also the login name for register and login.
     */
    String phone;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        Context context = RuntimeEnvironment.getApplication();
        // The app reaches its context, preferences and database through these static fields. The
        // config runs a plain Application, so the test fills them itself.
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        // The suffix is nanoTime modulo 100000, so it may be shorter than five digits: a remainder
        // of 42 gives "9876542". It varies between tests, so each test registers its own login.
        phone = "98765" + System.nanoTime() % 100000;
        ServerApi.instance.register(phone, "4321", "Sea Star", "Ravi", "Kollam");
        // Login leaves the access token on ServerApi.instance, which later calls and the
        // preferences use.
        userId = ServerApi.instance.login(phone, "4321").userId;
    }

    @After
    public void stop() throws Exception {
        settle();
        FishTrackerApplication.database.close();
        server.stop(0);
    }

    @Test
    public void myStonesComeFromTheBackedUpJsonPageAndACsvFile() throws Exception {
        ServerApi.instance.backupStones(new JSONArray().put(new JSONObject().put("lat", 8.91).put("lng", 76.55)
                .put("Owner", userId).put("Remarks", "Reef").put("StoneType", 3)), 0);
        // The stub's maps are changed under the BackendStub class lock, so they change as a whole
        // with respect to other code holding that lock.
        synchronized (BackendStub.class) {
            // Two lines come before the header that names the columns. "Old%20wreck" is expected
            // back decoded as "Old wreck". The second row's longitude "x" does not parse, and with
            // the total held at two stones, that row must be dropped.
            BackendStub.containers.get("stones").put("old.csv", ("stones\nexported\nlat,lng,Remarks,StoneType,Owner\n"
                    + "9.01,76.41,Old%20wreck,2,7\n9.02,x,bad,2,7\n").getBytes("UTF-8"));
            // Listing old.csv in the user's stones_url makes the CSV one of his stone files beside
            // the JSON backup.
            BackendStub.model("happy_users").get(userId).getJSONArray("stones_url").put("old.csv");
        }
        User user = ServerApi.instance.fetchUser();
        user.userStatus = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadDataActivity.class)
                .putExtra("action_SELECTED", 1).putExtra("extra1", user);
        DownloadDataActivity activity = Robolectric.buildActivity(DownloadDataActivity.class, intent).setup().get();
        // Clicking row 0 with a view from the adapter selects the first listed file before
        // download is pressed.
        activity.listView.performItemClick(activity.fileAdapter.getView(0, null, activity.listView), 0, 0);
        activity.downloadButton.performClick();
        // Two rows are expected: one from the JSON backup at 8.91 and one from the CSV at 9.01.
        waitFor(() -> FishTrackerApplication.database.getStonePoints().size() == 2);

        HashMap<Double, StonePoint> stones = new HashMap<Double, StonePoint>();
        for (StonePoint stone : FishTrackerApplication.database.getStonePoints()) {
            stones.put(stone.latitude, stone);
        }
        assertEquals("Reef", stones.get(8.91).notes);
        assertEquals(3, stones.get(8.91).stoneType);
        assertEquals("Old wreck", stones.get(9.01).notes);
        // The owner comes from the CSV's Owner column (7), not from the signed-in user.
        assertEquals(7, stones.get(9.01).ownerId);
        assertEquals(76.41, stones.get(9.01).longitude, 1e-9);
    }

    @Test
    public void myTracksAreSavedWithTheirPointsFromJsonAndCsvValues() throws Exception {
        synchronized (BackendStub.class) {
            // This track carries its points as a JSON string of two points, each with lat, lng and
            // _date.
            BackendStub.create("tracks", new JSONObject().put("Userid", userId).put("StartLat", 8.5).put("StartLng", 76.9)
                    .put("values", "[{\"lat\":8.5,\"lng\":76.9,\"_date\":1000},{\"lat\":8.6,\"lng\":76.8,\"_date\":2000}]"));
            // The record is created first so the intTrackID the stub assigns can go into the CSV's
            // header row. That row holds the id, owner, start time, start lat/lng and end lat/lng,
            // and three point rows of lat, lng and date follow.
            JSONObject csv = BackendStub.create("tracks", new JSONObject().put("Userid", userId));
            csv.put("values", "track\n" + csv.getInt("intTrackID") + "," + userId + ",2024-01-25 06:00:00,9.1,76.1,9.3,76.0\n"
                    + "9.1,76.1,3000\n9.2,76.05,4000\n9.3,76.0,5000\n");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadDataActivity.class)
                .putExtra("action_SELECTED", 3);
        final DownloadDataActivity activity = Robolectric.buildActivity(DownloadDataActivity.class, intent).setup().get();
        // Action 3 lists the user's tracks. Both seeded tracks must be listed before selecting.
        waitFor(() -> activity.tracks.size() == 2);
        activity.selectButton.performClick();
        // Idling lets the selection reach the adapter before download is pressed.
        ShadowLooper.idleMainLooper();
        activity.downloadButton.performClick();
        // the task takes downloaded tracks out of the list the adapter shows; the list is redrawn
        // once the task is over
        for (int i = 0; i < 500 && !activity.tracks.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // A track count of two means both formats were parsed.
        waitFor(() -> FishTrackerApplication.database.getPlannedTracks().size() == 2);

        int points = 0;
        for (WayTrack track : FishTrackerApplication.database.getPlannedTracks()) {
            points += FishTrackerApplication.database.getWayPoints(track).size();
            // The CSV track is the one starting at 9.1. Its end latitude 9.3 and owner come from
            // its header row.
            if (track.startLatitude == 9.1) {
                assertEquals(9.3, track.endLatitude, 1e-9);
                assertEquals(userId, track.ownerId);
            }
        }
        // The JSON track gives 2 points and the CSV track 3, for 5 in all.
        assertEquals(5, points);
    }

    @Test
    public void theTracksAFriendSharedAreListedToDownloadUnderHisNameAndDate() throws Exception {
        String friend = "98764" + System.nanoTime() % 100000;
        ServerApi.instance.register(friend, "1616", "Blue Fin", "Kannan", "Kochi");
        // Acting as the friend makes backupTrack and shareTracks store the track under him, shared
        // with userId.
        ServerApi.instance.login(friend, "1616");
        WayTrack track = new WayTrack();
        track.createdDate = 1781000000000L;
        track.serverId = ServerApi.instance.backupTrack(track);
        ServerApi.instance.shareTracks(new ArrayList<WayTrack>(Arrays.asList(track)), userId);
        // Logging back in as the fisherman makes getTrackDownloadList return the tracks shared
        // with him.
        ServerApi.instance.login(phone, "4321");
        // as the home's Download tracks entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadTrackActivity.class)
                .putParcelableArrayListExtra("extra", ServerApi.instance.getTrackDownloadList()).putParcelableArrayListExtra("extra1", new ArrayList<WayTrack>());
        DownloadTrackActivity screen = Robolectric.buildActivity(DownloadTrackActivity.class, intent).setup().get();
        View row = screen.listView.getAdapter().getView(0, null, screen.listView);
        // The row shows the friend's boat name, the third register argument, not his own name.
        assertEquals("Blue Fin", ((TextView) row.findViewById(R.id.path)).getText().toString());
        // The expected date is formatted with the screen's own dateFormat, so the check does not
        // depend on locale or time zone.
        assertEquals(DownloadTrackActivity.dateFormat.format(new java.util.Date(track.createdDate)), ((TextView) row.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void backupSendsMarkersNavigationCatchLogsDepthAndNewTracksToTheServer() throws Exception {
        int port = server.getAddress().getPort();
        // the backup posts to fixed hosts; the proxy setting points them at the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        try {
            // The backup takes its token and user id from these preferences, not from ServerApi.
            FishTrackerApplication.preferences.edit().putString("accessToken", ServerApi.instance.accessToken)
                    .putInt("CONSUMER_ID", userId).commit();
            // One record of each kind the backup sends is saved locally: a marker, a navigation
            // point, a catch log, a depth point and a new track with one point.
            FishDatabase db = FishTrackerApplication.database;
            BuoyTrackPoint marker = new BuoyTrackPoint();
            marker.lat = 8.7;
            marker.lng = 76.7;
            marker.type = 4;
            db.saveBuoyPoint(marker);
            NavigateToPoint harbour = new NavigateToPoint();
            harbour.lat = 8.88;
            harbour.lng = 76.59;
            harbour.title = "Harbour";
            db.saveNavigatePoint(harbour);
            ContentValues log = new ContentValues();
            log.put("lat", 8.8);
            log.put("lng", 76.6);
            log.put("createdAt", 1000L);
            log.put("qty", 12);
            log.put("summary", "{}");
            // The catch log is inserted straight into the CatchLog table with the columns the
            // backup reads back.
            db.database.insert("CatchLog", null, log);
            DepthRecord depth = new DepthRecord();
            depth.latitude = 8.9;
            depth.longitude = 76.5;
            depth.depth = 42;
            depth.owner = userId;
            db.saveDepthPoints(new ArrayList<DepthRecord>(Arrays.asList(depth)));
            WayTrack track = new WayTrack();
            track.mainId = 2;
            track.startLatitude = 8.7;
            track.trackId = db.saveTrack(track);
            WayTrackPoint point = new WayTrackPoint();
            point.wayId = track.trackId;
            point.lat = 8.7;
            point.lng = 76.7;
            point.date = 5000;
            db.saveWayPoints(new ArrayList<WayTrackPoint>(Arrays.asList(point)));

            final BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
            // The progress bar turns GONE once the backup, started by setup(), is over.
            waitFor(() -> activity.progressBar.getVisibility() == View.GONE);

            ServerApi api = ServerApi.instance;
            assertEquals(1, new JSONArray(api.downloadMarkers().stringValue).length());
            assertEquals("Harbour", NavigateToPoint.fromJson(new JSONArray(api.downloadNavigation().stringValue).getJSONObject(0)).title);
            assertEquals(12, api.getCatchLogs().get(0).quantity);
            assertEquals(42, api.getMyDepth(0).get(0).depth, 1e-9);
            assertEquals(1, api.getMyTracks().size());
            // After upload, the local track holds the id the server gave it.
            assertTrue(db.getTrackById(track.trackId).serverId > 0);
            assertEquals(1, api.fetchUser().depthCount);
            // The modified_tracks flag is cleared once the tracks are sent.
            assertFalse(FishTrackerApplication.isEnabledPref("modified_tracks"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void theImportTheAdminLeftOpensFromTheHomeAndSavesItsStonesAndTrack() throws Exception {
        // the file the admin's import uploaded for this fisherman, as UserActivity leaves it
        JSONArray track = new JSONArray().put(new JSONObject().put("lat", 9.5).put("lng", 76.1)).put(new JSONObject().put("lat", 9.5005).put("lng", 76.1005))
                .put(new JSONObject().put("lat", 9.501).put("lng", 76.101));
        JSONObject data = new JSONObject().put("tracks", new JSONArray().put(track))
                .put("waypoints", new JSONArray().put(new JSONObject().put("lat", 9.5).put("lng", 76.1)).put(new JSONObject().put("lat", 9.6).put("lng", 76.2)));
        synchronized (BackendStub.class) {
            // The file is stored as <userId>.json in the adm container. The user record's
            // download_status "import" and download_link lead the home screen to it.
            BackendStub.containers.computeIfAbsent("adm", name -> new HashMap<String, byte[]>()).put(userId + ".json", data.toString().getBytes());
            BackendStub.model("happy_users").get(userId).put("download_status", "import").put("download_link", userId + ".json");
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            FishTrackerApplication.preferences.edit().putString("accessToken", ServerApi.instance.accessToken)
                    .putInt("CONSUMER_ID", userId).putString("device_address", "00:11:22:33:44:55").commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Intent[] started = new Intent[1];
            // Every intent the home screen started is drained, and only the one for
            // DealerGPXDataActivity is kept.
            waitFor(() -> {
                for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                    started[0] = next.getComponent().getClassName().equals(DealerGPXDataActivity.class.getName()) ? next : started[0];
                }
                return started[0] != null;
            });

            // The screen is built from the intent home started, so it gets exactly home's extras.
            DealerGPXDataActivity screen = Robolectric.buildActivity(DealerGPXDataActivity.class, started[0]).setup().get();
            // The file's two waypoints are listed as two stone points.
            waitFor(() -> screen.stonePoints.size() == 2);
            screen.downloadButton.performClick();
            // The screen finishes once it has saved.
            waitFor(screen::isFinishing);
            assertEquals(2, FishTrackerApplication.database.getStonePoints().size());
            // The file's one track array gives one saved track with its 3 points.
            assertEquals(1, FishTrackerApplication.database.getAllWayTracks().size());
            // the saved track starts at the file's first point, 78 m before the second
            WayTrack saved = FishTrackerApplication.database.getAllWayTracks().get(0);
            assertEquals(9.5, saved.startLatitude, 1e-6);
            assertEquals(76.1, saved.startLongitude, 1e-6);
            assertEquals(3, FishTrackerApplication.database.getWayPoints(saved).size());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
