/*
 * Drives the screens reached through later-added entries, end to end under Robolectric, against a
 * local HTTP backend (BackendStub) and a fresh FishDatabase. Each test starts by signing up a new
 * user and logging in; it may seed the database, the backend or files, then opens a screen, clicks
 * through it and checks what was stored or started. The setup fills the static fields of
 * FishTrackerApplication and the base URL of ServerApi, so every screen and helper reads the same
 * preferences, database and server. The helpers press, open, waitFor and settle pump the main
 * looper, so button clicks and background answers take effect before the asserts run.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CipherHelper;
import unnamed.FishDatabase;
import unnamed.ServerApi;

/** The screens that only an entry joined later opens: each is reached through its entry (or started directly where the entry is behind the plan check) and does its job on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JoinedScreensTest {
    /**
     * The backend for this test; stop() shuts it down after each test.
     */
    HttpServer server;
    Context context;
    String phone;

    /**
     * Runs before each test. The backend and the static fields of FishTrackerApplication must be
     * set before any activity is built, because the screens read them when they are created.
     */
    @Before
    public void start() throws Exception {
        // Passing port 0 lets the system pick a free port; the base URL below is built from the
        // port actually bound.
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.appContext = context;
        // A preference file of this class's own, so prefs written here, such as device_address and
        // CONSUMER_ID, are separate from the other test class's.
        FishTrackerApplication.preferences = context.getSharedPreferences("joined", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        // For a non-negative nanoTime the sum lies between 10000000 and 89999999, so the phone has
        // ten digits and differs from run to run. Registering that phone then cannot clash with a
        // user the backend already holds.
        phone = "98" + (10000000 + System.nanoTime() % 80000000);
        // Registers the user and logs in with the same password, so ServerApi.instance carries
        // this user's userId for the calls that follow.
        ServerApi.instance.register(phone, "4321", "Sea Star", "Ravi", "Kollam");
        ServerApi.instance.login(phone, "4321");
        // Stores a device address, so screens that look up the paired device find one in the
        // preferences.
        FishTrackerApplication.preferences.edit().putString("device_address", "00:11:22:33:44:55").commit();
        // Clears the active network in the shadow ConnectivityManager, so the screens see no
        // network connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * settle() must run before the database is closed and the server stopped. Otherwise a
     * background task still running could write to a closed database or call a stopped server.
     */
    @After
    public void stop() throws Exception {
        settle();
        // Clears the proxy that aCrewmanUnknownByPhoneIsAddedWithHisPhoto sets, so later tests
        // send plain requests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        FishTrackerApplication.database.close();
        server.stop(0);
    }

    /** Lets the screens' background tasks end and their answers land before the next test resets the main looper. */
    static void settle() throws Exception {
        // The cast works because AsyncTask's shared executor is a ThreadPoolExecutor, which
        // exposes its count of active tasks and its queue.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Makes at most 300 rounds of about 10 ms, so roughly 3 s. Each round runs the main-looper
        // messages posted so far, so a task's result callback runs and the next queued task can
        // start.
        for (int i = 0; i < 300 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A last idle delivers the callbacks that the final task posted as it ended.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls the condition up to 500 times, about 5 s, idling the main looper between calls so
     * posted results reach the screen. If the condition is still false at the end, the assertTrue
     * fails the test.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Presses the entry and gives back the screen it started. */
    static Intent press(Activity screen, int id) {
        // Forgets the activities started earlier, so the intent returned below is the one this
        // click started. It is null if the click started none, and callers that call
        // getComponent() on it then fail.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the expected class, then builds that activity with the intent
     * and runs setup(), which takes it through create, start and resume.
     */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types a position into the form's six fields: degrees, minutes and thousandths of minutes of the latitude, then of the longitude. */
    static void typePosition(Activity screen, String... fields) {
        // Each triple is degrees, minutes, thousandths of a minute. For example "09","57","600"
        // reads as 9 + 57.600/60 = 9.96, the latitude several tests assert.
        int[] ids = {R.id.latDeg, R.id.latMin, R.id.latSec, R.id.lngDeg, R.id.lngMin, R.id.lngSec};
        for (int i = 0; i < ids.length; i++) {
            type(screen, ids[i], fields[i]);
        }
    }

    HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Each pair is a button id and the activity class its click must start; press() returns that
     * started intent.
     */
    @Test
    public void eachEntryOutsideThePlanCheckOpensItsScreen() {
        HomeActivity home = home();
        Object[][] entries = {{R.id.btn_chat, ChatGroupsActivity.class}, {R.id.register, RegisterActivity.class}, {R.id.store, ShopCategoryListActivity.class},
                {R.id.report, WorkersActivity.class}, {R.id.trail, TrailActivity.class}, {R.id.train_timings, TrainTimings.class}};
        for (Object[] entry : entries) {
            assertEquals(((Class<?>) entry[1]).getName(), press(home, (Integer) entry[0]).getComponent().getClassName());
        }
    }

    @Test
    public void theStonesListCountsTheStonesAndDeletesOneConfirmed() {
        // Seeds two stones with raw SQL, so the list screen reads them from the table without
        // going through any save code.
        FishTrackerApplication.database.database.execSQL("INSERT INTO StonePoint (lat, lng, notes, type, owner) VALUES (9.5, 76.1, 'Reef', 2, 0)");
        FishTrackerApplication.database.database.execSQL("INSERT INTO StonePoint (lat, lng, notes, type, owner) VALUES (9.6, 76.2, 'Wreck', 3, 0)");
        GpsPointsListActivity screen = open(new Intent(context, GpsPointsListActivity.class).putExtra("extra", "ACTION_STONE"), GpsPointsListActivity.class);
        // The total label is only required to end with ": 2", which matches the two rows seeded
        // above.
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.total)).getText().toString().endsWith(": 2"));
        // Builds row 0 straight from the adapter and clicks its delete button; the deletion waits
        // for the dialog's positive button below.
        screen.adapter.getView(0, null, screen.listView).findViewById(R.id.deleteStone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper after confirming, so whatever the confirm posts runs before the count
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, FishTrackerApplication.database.getStonePoints().size());
    }

    /**
     * Runs on a 400×700 dp phone layout. Checks both stone lists' sort button, then goes on with
     * the receiver list only: the Bluetooth entry, adding a stone with a range check, the row
     * layout, and editing the stone.
     */
    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void bothStonesListsShowSortOnAPhoneAndTheReceiversListSendsStonesByBluetooth() {
        Activity screen = null;
        // Opens each list in turn; after the loop, screen holds the GpsTVPointsListActivity, and
        // the rest of the test uses it.
        for (Class<? extends Activity> type : java.util.Arrays.asList(GpsPointsListActivity.class, GpsTVPointsListActivity.class)) {
            screen = open(new Intent(context, type).putExtra("extra", "ACTION_STONE"), type);
            ShadowLooper.idleMainLooper();
            View sort = screen.findViewById(R.id.sort);
            // The sort button must be visible, have a width, and end within its parent's width, so
            // it is not pushed off the row.
            assertTrue(sort.isShown() && sort.getWidth() > 0 && sort.getRight() <= ((View) sort.getParent()).getWidth());
        }
        // the receiver's list, opened last
        Intent bluetooth = press(screen, R.id.bluetooth);
        assertEquals(BluetoothActivity.class.getName(), bluetooth.getComponent().getClassName());
        assertEquals("STONE_ACTIVITY", bluetooth.getStringExtra("PARENT_ACTIVITY"));
        // a stone added there shows whole on its row, beside its four buttons, and its EDIT changes the saved stone
        press(screen, R.id.addnewstone);
        // The add form must be shown whole and be more than a third as wide as addStoneView.
        assertTrue(shownWhole(screen.findViewById(R.id.trackfolder)) && screen.findViewById(R.id.trackfolder).getWidth() * 3 > screen.findViewById(R.id.addStoneView).getWidth());
        // a longitude past 180 is refused; once corrected, the Add saves the one new stone
        typePosition(screen, "09", "57", "600", "200", "00", "000");
        press(screen, R.id.add);
        // After the toast the count is still 0, so a longitude of 200 degrees is rejected before
        // anything is saved.
        assertEquals("Invalid Number.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, FishTrackerApplication.database.getStonePoints().size());
        // The longitude 076-14-400 gives 76 + 14.4/60 = 76.24.
        typePosition(screen, "09", "57", "600", "076", "14", "400");
        type(screen, R.id.notes, "big rock");
        press(screen, R.id.add);
        assertEquals(1, FishTrackerApplication.database.getStonePoints().size());
        // Child 0 is the first row the ListView has laid out, which is the one stone saved.
        View row = ((ListView) screen.findViewById(R.id.list)).getChildAt(0);
        TextView point = (TextView) row.findViewById(R.id.point);
        // The layout's height must fit in the view's height, so the wrapped text is not cut off,
        // and the text must end with the notes in brackets.
        assertTrue(shownWhole(point) && point.getLayout().getHeight() <= point.getHeight() && point.getText().toString().endsWith("(big rock)"));
        // Every one of the four row buttons must be shown whole and fit on one line.
        for (int id : new int[] {R.id.map, R.id.navigation, R.id.edit, R.id.deleteStone}) {
            assertTrue(shownWhole(row.findViewById(id)) && ((TextView) row.findViewById(id)).getLineCount() == 1);
        }
        // EDIT puts the stone into the form; pressing Add again must update that stone and not add
        // a second one, so get(0) still holds it.
        row.findViewById(R.id.edit).performClick();
        type(screen, R.id.notes, "big rock, north side");
        press(screen, R.id.add);
        assertEquals("big rock, north side", FishTrackerApplication.database.getStonePoints().get(0).notes);
    }

    /** On screen with all of its width and height. */
    static boolean shownWhole(View view) {
        // getGlobalVisibleRect returns false when nothing of the view is on screen. Comparing the
        // visible rect's width and height with the view's own catches a view that is only partly
        // clipped.
        Rect seen = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight() && view.getWidth() > 0;
    }

    /**
     * On the phone layout, each track screen first gives the list the whole width; opening a track
     * hides the list so the map takes the width; the fullscreen button brings the list back.
     */
    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void onAPhoneBothTrackScreensShowTheListThenTheOpenedTrackOnTheWholeWidthAndTheFullScreenButtonBringsTheListBack() {
        WayTrack track = new WayTrack();
        track.mainId = 2;
        track.startLatitude = 9.95;
        track.startLongitude = 76.20;
        track.endLatitude = 9.96;
        track.endLongitude = 76.21;
        track.createdDate = System.currentTimeMillis();
        // saveTrack returns the new row id; the points below use it as their wayId, which attaches
        // them to this track.
        long id = FishTrackerApplication.database.saveTrack(track);
        // Adds two points, i = 0 and 1: (9.95, 76.20) and (9.96, 76.21), the track's start and
        // end.
        for (int i = 0; i < 2; i++) {
            WayTrackPoint point = new WayTrackPoint();
            point.lat = 9.95 + 0.01 * i;
            point.lng = 76.20 + 0.01 * i;
            point.wayId = id;
            FishTrackerApplication.database.saveWayPoint(point);
        }
        // Both classes are checked with the same steps, so the two screens must share these view
        // ids and this behaviour.
        for (Class<? extends Activity> type : java.util.Arrays.asList(TraditionalTrackActivity.class, TVTrackListActivity.class)) {
            Activity screen = open(new Intent(context, type), type);
            int width = screen.findViewById(R.id.phoneView).getWidth();
            // The list panel (leftView) must be as wide as the whole phoneView.
            assertEquals(width, screen.findViewById(R.id.leftView).getWidth());
            ViewGroup bottom = (ViewGroup) screen.findViewById(R.id.bottom_folder_control_wrapper);
            // getTouchables collects the focusable, clickable views under the bottom bar; the cast
            // to TextView expects each of them to be a text button.
            for (View button : bottom.getTouchables()) {
                assertTrue(shownWhole(button) && ((TextView) button).getLineCount() == 1);
            }
            press(screen, R.id.routeView);
            ListView list = (ListView) screen.findViewById(R.id.list);
            // Clicks the first row, which opens the one seeded track.
            list.performItemClick(list.getChildAt(0), 0, 0);
            ShadowLooper.idleMainLooper();
            // Once the track is open, leftView must be hidden and the map must be exactly the
            // width measured for the whole view at the start.
            assertTrue(!screen.findViewById(R.id.leftView).isShown() && screen.findViewById(R.id.map).getWidth() == width);
            for (int tool : new int[] {R.id.fullscreen, R.id.trackTool, R.id.playTrack, R.id.speedChart, R.id.updateTrack, R.id.addTrackFolder, R.id.deletetrack, R.id.navigation}) {
                assertTrue(shownWhole(screen.findViewById(tool)));
            }
            // After the fullscreen button, the list and the track tool must both be shown whole
            // again.
            press(screen, R.id.fullscreen);
            assertTrue(shownWhole(list) && shownWhole(screen.findViewById(R.id.trackTool)));
        }
    }

    /**
     * A blank form must store nothing; a filled one stores the point with its name and closes the
     * screen.
     */
    @Test
    public void aPositionTypedToNavigateToIsStoredAndABlankOneIsNot() {
        AddNavigateToActivity screen = open(new Intent(context, AddNavigateToActivity.class), AddNavigateToActivity.class);
        // Add with every field empty; the count just after shows nothing was stored.
        screen.findViewById(R.id.add).performClick();
        assertEquals(0, FishTrackerApplication.database.getNavigateToPoints().size());
        // The latitude 09-57-600 is 9 + 57.6/60 = 9.96, the value asserted for the stored point.
        typePosition(screen, "09", "57", "600", "076", "14", "400");
        type(screen, R.id.name, "Harbour mouth");
        screen.findViewById(R.id.add).performClick();
        assertEquals(1, FishTrackerApplication.database.getNavigateToPoints().size());
        assertEquals("Harbour mouth", FishTrackerApplication.database.getNavigateToPoints().get(0).title);
        assertEquals(9.96, FishTrackerApplication.database.getNavigateToPoints().get(0).lat, 1e-6);
        // isFinishing is true once the screen has called finish() after saving.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTrackDrawnThroughTypedPointsIsSavedFromTheFirstToTheLast() {
        CreateTrackActivity screen = open(new Intent(context, CreateTrackActivity.class), CreateTrackActivity.class);
        // The two points' latitudes work out to 9 + 57.6/60 = 9.96 and 9 + 58.2/60 = 9.97. The
        // asserts below expect these as the planned track's start and end.
        String[][] points = {{"09", "57", "600", "076", "14", "400"}, {"09", "58", "200", "076", "13", "500"}};
        for (String[] point : points) {
            typePosition(screen, point);
            screen.findViewById(R.id.add).performClick();
        }
        // Save stores the points in the order they were added; the test also expects one stone
        // point for each typed point.
        screen.findViewById(R.id.save).performClick();
        WayTrack track = FishTrackerApplication.database.getPlannedTracks().get(0);
        assertEquals(9.96, track.startLatitude, 1e-6);
        assertEquals(9.97, track.endLatitude, 1e-6);
        assertEquals(2, FishTrackerApplication.database.getStonePoints().size());
    }

    /**
     * Saves one track, then presses its share icon; Bluetooth must start with that track's list
     * position.
     */
    @Test
    public void aSavedTrackIsHandedToBluetoothBySharing() {
        WayTrack track = new WayTrack();
        track.startLatitude = 9.96;
        track.startLongitude = 76.24;
        track.mainId = 2;
        FishTrackerApplication.database.saveTrack(track);
        ShareTrackActivity screen = open(new Intent(context, ShareTrackActivity.class), ShareTrackActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Builds row 0 from the adapter and clicks its share image.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgShare).performClick();
        Intent bluetooth = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), bluetooth.getComponent().getClassName());
        // The default of -1 is returned only when the TRACK_POSITION extra is missing, so the
        // assert also checks that the extra was sent.
        assertEquals(0, bluetooth.getIntExtra("TRACK_POSITION", -1));
    }

    /**
     * Looks up a crew member on the workers screen by phone, starts a trip with them, then checks
     * that the report entry goes to the catch report.
     */
    @Test
    public void createTokenStartsATripWithTheCrewFoundByPhoneAndThenReportsIt() throws Exception {
        // Puts one worker on the backend with this phone, for the lookup to find.
        BackendStub.create("workers", new JSONObject().put("phone", "9811111111").put("name", "Anil"));
        HomeActivity home = home();
        final WorkersActivity workers = open(press(home, R.id.report), WorkersActivity.class);
        // A partial number; the count is read right after the click, with no wait, and must be 0.
        type(workers, R.id.phoneNum, "98111");
        workers.findViewById(R.id.add).performClick();
        assertEquals(0, workers.adapter.getCount());
        type(workers, R.id.phoneNum, "9811111111");
        workers.findViewById(R.id.add).performClick();
        // The full number finds the worker through the backend, so the test waits for the list to
        // reach one row.
        waitFor(() -> workers.adapter.getCount() == 1);
        // Picks the found worker, then selects entry 1 of the port spinner before pressing token.
        workers.listView.performItemClick(workers.listView, 0, 0);
        ((Spinner) workers.findViewById(R.id.port)).setSelection(1);
        workers.findViewById(R.id.token).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen closes after the trip has been created through the backend.
        waitFor(() -> workers.isFinishing());
        assertTrue(FishTrackerApplication.database.getLatestExpedition().id > 0);
        // Once a trip is stored, the same report entry on home starts CatchReportActivity and not
        // WorkersActivity.
        assertEquals(CatchReportActivity.class.getName(), press(home, R.id.report).getComponent().getClassName());
    }

    /**
     * Two buoy markers pick out the part of a recorded main track between them; Add saves that
     * part as a planned track.
     */
    @Test
    public void aTrackIsCutFromTheMainTrackBetweenTheTwoMarkersPicked() throws Exception {
        // The CONSUMER_ID pref is set to 5, the same value as the markers' owner below.
        FishTrackerApplication.preferences.edit().putInt("CONSUMER_ID", 5).commit();
        WayTrack main = new WayTrack();
        main.mainId = 1;
        // The main track is saved with mainId 1; its id links the four points below.
        long mainId = FishTrackerApplication.database.saveTrack(main);
        java.util.ArrayList<com.rennobex.model.WayTrackPoint> points = new java.util.ArrayList<com.rennobex.model.WayTrackPoint>();
        // Four points at latitudes 9.1, 9.2, 9.3 and 9.4 with times 1000, 2000, 3000 and 4000.
        for (int i = 0; i < 4; i++) {
            com.rennobex.model.WayTrackPoint point = new com.rennobex.model.WayTrackPoint();
            point.lat = 9.1 + i / 10.0;
            point.lng = 76.1;
            point.date = 1000 * (i + 1);
            point.wayId = mainId;
            points.add(point);
        }
        FishTrackerApplication.database.saveWayPoints(points);
        // Markers at seq 1 and 2 with times 1000 and 2000. They bracket the first two points,
        // which matches the two points the cut track is expected to hold.
        for (int i = 0; i < 2; i++) {
            com.rennobex.model.BuoyTrackPoint marker = new com.rennobex.model.BuoyTrackPoint();
            marker.owner = 5;
            marker.seq = i + 1;
            marker.lat = 9.1 + i / 10.0;
            marker.lng = 76.1;
            marker.createdAt = 1000 * (i + 1);
            FishTrackerApplication.database.saveBuoyPoint(marker);
        }
        final ManageTraditionalTrackActivity screen = open(new Intent(context, ManageTraditionalTrackActivity.class), ManageTraditionalTrackActivity.class);
        // The screen loads the markers in the background, so the test waits for the adapter to
        // exist and hold both.
        waitFor(() -> screen.adapter != null && screen.adapter.getCount() == 2);
        screen.trackList.performItemClick(screen.trackList, 0, 0);
        // Picks both markers, first one and then the other, before pressing Add.
        screen.trackList.performItemClick(screen.trackList, 1, 1);
        screen.addButton.performClick();
        WayTrack cut = FishTrackerApplication.database.getPlannedTracks().get(0);
        // The cut track is read back as the first planned track, and its points are counted.
        assertEquals(2, FishTrackerApplication.database.getWayPoints(cut).size());
    }

    /**
     * A phone the backend does not know leads to the add-worker screen. The worker is sent with a
     * photo from the camera and can then be found by that phone.
     */
    @Test
    public void aCrewmanUnknownByPhoneIsAddedWithHisPhoto() throws Exception {
        // Sends plain HTTP requests through the local server, so requests to other hosts reach the
        // backend too; stop() clears these properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        WorkersActivity workers = open(press(home(), R.id.report), WorkersActivity.class);
        type(workers, R.id.phoneNum, "9833333333");
        workers.findViewById(R.id.add).performClick();
        // The lookup runs in the background, so the test waits until it has started the next
        // screen.
        waitFor(() -> shadowOf(workers).peekNextStartedActivity() != null);
        final AddWorkerActivity add = open(shadowOf(workers).getNextStartedActivity(), AddWorkerActivity.class);
        add.productImage.performClick();
        // Delivers a camera result for the photo click: a 64×48 bitmap in the data extra, as a
        // thumbnail capture returns it.
        shadowOf(add).receiveResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        type(add, R.id.name, "Murugan");
        type(add, R.id.phoneNum, "12");
        type(add, R.id.place, "Neendakara");
        add.stateSpinner.setSelection(1);
        add.addButton.performClick();
        waitFor(() -> add.isFinishing());
        // The worker is looked up by the number typed on the workers screen.
        assertEquals("Murugan", ServerApi.instance.findWorkers("9833333333").get(0).name);
    }

    /**
     * One row inserted with SQL must give one row in the list, which is filled in the background.
     */
    @Test
    public void trawlClockListShowsEachHaul() throws Exception {
        // The three values are the start, end and distance columns, stored as written.
        FishTrackerApplication.database.database.execSQL("INSERT INTO TrawlClock (start, end, distance) VALUES (1700010000000, 1700011800000, 2315)");
        final TrawlClockListActivity screen = open(new Intent(context, TrawlClockListActivity.class), TrawlClockListActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.clockList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    /**
     * Shows one stored depth; the screen's Add entry opens the depth loader.
     */
    @Test
    public void depthListShowsTheStoredDepthsAndAddsMore() throws Exception {
        FishTrackerApplication.database.database.execSQL("INSERT INTO DepthPoint (lat, lng, depth, owner) VALUES (9.9, 76.1, 40, 5)");
        final DepthListActivity screen = open(new Intent(context, DepthListActivity.class), DepthListActivity.class);
        waitFor(() -> screen.depthList.getAdapter() != null && screen.depthList.getAdapter().getCount() == 1);
        // press() returns the intent that Add started, and its class is checked.
        assertEquals(DepthLoaderActivity.class.getName(), press(screen, R.id.add).getComponent().getClassName());
    }

    /**
     * Two encrypted files sit in external storage, one for this account and one for another.
     * Opening the receiver must add only the stone from the file for this account.
     */
    @Test
    public void receivedFilesAddTheStonesAddressedToThisAccountOnly() throws Exception {
        FishTrackerApplication.putStringPref("CONSUMER_KEY", phone);
        String key = FishTrackerApplication.getConsumerKey();
        // The helper is keyed with the account's consumer key, so the receiving screen can decrypt
        // these files with the same key.
        CipherHelper cipher = CipherHelper.create(key, key, new byte[16]);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // The JSON holds a type of stones, the accountNum it is for, and a data array of stones.
        // The first file is for this account, the second for another number.
        write(new File(dir, "mine.rennobex"), cipher.encrypt(new JSONObject().put("type", "stones").put("accountNum", key)
                .put("data", new JSONArray().put(new JSONObject().put("lat", 9.5).put("lng", 76.1).put("Remarks", "Reef").put("StoneType", 2))).toString()));
        write(new File(dir, "other.rennobex"), cipher.encrypt(new JSONObject().put("type", "stones").put("accountNum", "9800000099")
                .put("data", new JSONArray().put(new JSONObject().put("lat", 9.7).put("lng", 76.3).put("Remarks", "Not mine"))).toString()));
        open(new Intent(context, FileReceiverActivity.class), FileReceiverActivity.class);
        // The waitFor stops once there is one stone, and its notes must be Reef from the file for
        // this account.
        waitFor(() -> FishTrackerApplication.database.getStonePoints().size() == 1);
        assertEquals("Reef", FishTrackerApplication.database.getStonePoints().get(0).notes);
    }

    /**
     * Writes the text as UTF-8, replacing any file of that name.
     */
    static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * A peer listed on the hotspot screen, once clicked, must be handed to the client screen with
     * its address.
     */
    @Test
    public void aPeerPickedOnTheHotspotIsJoined() {
        HotspotServerActivity screen = open(new Intent(context, HotspotServerActivity.class), HotspotServerActivity.class);
        // Stops the screen's refresh task, so it cannot replace the peer list set by hand below.
        screen.handler.removeCallbacks(screen.peerRefreshTask);
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Suresh-phone";
        peer.deviceAddress = "02:00:00:00:01:02";
        // Uses reflection because the list's constructor and its update method are not public SDK
        // API. update adds the peer to the list.
        WifiP2pDeviceList peers = ReflectionHelpers.callConstructor(WifiP2pDeviceList.class);
        ReflectionHelpers.callInstanceMethod(peers, "update", ReflectionHelpers.ClassParameter.from(WifiP2pDevice.class, peer));
        // Delivers the list as the Wi-Fi P2P framework would when peers are found.
        screen.onPeersAvailable(peers);
        ListView list = (ListView) screen.findViewById(R.id.peers_listview);
        list.performItemClick(list, 0, 0);
        Intent client = shadowOf(screen).getNextStartedActivity();
        assertEquals(HotspotClientActivity.class.getName(), client.getComponent().getClassName());
        // The address is checked on the device passed as a Parcelable extra.
        assertEquals("02:00:00:00:01:02", ((WifiP2pDevice) client.getParcelableExtra("device")).deviceAddress);
    }

    /**
     * A result for request code 4 with friend id 7 must start ShareLocationActivity carrying that
     * id.
     */
    @Test
    public void locationsAreSharedWithTheFriendPicked() {
        HomeActivity home = home();
        // Calls onActivityResult directly, as if a friend picker had returned the id in its extra.
        home.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("extra", 7));
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(7, open(share, ShareLocationActivity.class).shareInfo.optInt("id"));
    }

    /**
     * The office home's four entries: efforts, catch per hour worked out from a stored trip, the
     * vessel monitor, and an alert that is sent only with a message.
     */
    @Test
    public void theOfficeHomeOpensEffortsCatchPerHourTheVesselMonitorAndTheAlert() throws Exception {
        // Stores one trip for this user with a total catch of 30 and a summary, stored as a
        // string, holding one grid with ts 10800.
        BackendStub.create("expeditions", new JSONObject().put("userId", ServerApi.instance.userId).put("startDate", "2026-01-05T04:00:00.000Z")
                .put("totalCatch", 30).put("summary", new JSONObject().put("expGrids", new JSONArray().put(new JSONObject().put("ts", 10800))).toString()));
        FishDepartmentHomeActivity office = Robolectric.buildActivity(FishDepartmentHomeActivity.class).setup().get();
        open(press(office, R.id.efforts), FishingEffortsActivity.class);
        final FishingCatchPerUnitEffortActivity cpue = open(press(office, R.id.cpue), FishingCatchPerUnitEffortActivity.class);
        // The rate is worked out in the background, so the test waits until the total label has
        // text.
        waitFor(() -> ((android.widget.TextView) cpue.findViewById(R.id.total)).getText().length() > 0);
        // 30 kg over ts 10800, read as seconds, is 3 h, and 30 / 3 gives the 10.0 kg/h expected.
        assertEquals("10.0 kg/h", ((android.widget.TextView) cpue.findViewById(R.id.total)).getText().toString());
        // The vessel monitor opened from home has vesselId 0, since no vessel is given in the
        // intent.
        assertEquals(0, open(press(office, R.id.driverMonitor), DriverMonitorActivity.class).vesselId);

        final FishManagerMessageActivity alert = open(press(office, R.id.fishManagerMessage), FishManagerMessageActivity.class);
        alert.alertOtherButton.setChecked(true);
        // The first send has the other-alert type checked but no message; no offer must be stored.
        alert.sendButton.performClick();
        // BackendStub.model gives the stored records of a model, which must still be empty.
        assertTrue(BackendStub.model("offers").isEmpty());
        type(alert, R.id.message, "Rough sea: stay in harbour");
        alert.sendButton.performClick();
        waitFor(() -> alert.isFinishing());
        assertTrue(BackendStub.model("offers").values().iterator().next().toString().contains("stay in harbour"));
    }

    /**
     * The dealer picks the one service, uploads a waypoint file under it, and on clicking the
     * route a dialog other than the progress one comes up. The screen stays open and the file is
     * kept.
     */
    @Test
    public void theDealerUploadsWaypointsUnderTheServicePickedAndThePaymentIsRefused() throws Exception {
        // A service with a price and dealer price of 0, so the list has exactly one entry.
        BackendStub.create("services", new JSONObject().put("name", "Trawler trial week").put("code", "TRL_SVC").put("price", 0).put("dealer_price", 0));
        final DealerHomeActivity dealer = Robolectric.buildActivity(DealerHomeActivity.class, new Intent().putExtra("extra", DealerHomeActivity.trawlerType)).setup().get();
        // The credit and the service list load in the background; the test waits for both.
        waitFor(() -> dealer.credit != null && dealer.listView.getAdapter() != null && dealer.listView.getAdapter().getCount() == 1);
        dealer.listView.performItemClick(dealer.listView, 0, 0);
        Intent intent = press(dealer, R.id.upload);
        final DealerUploadWaypointsActivity upload = open(intent, DealerUploadWaypointsActivity.class);
        assertEquals("TRL_SVC", upload.service.code);
        File file = new File(context.getFilesDir(), "kochi.rennobex.txt");
        // Each line is one waypoint, latitude then longitude, in the same
        // degrees-minutes-thousandths form as the typed fields, so two lines give two points.
        write(file, "09-57-600,076-14-400\n09-58-000,076-13-500\n");
        // Returns the file as a content pick; the upload screen parses it into routes straight
        // away, and the asserts check this.
        shadowOf(upload).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("text/plain"), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        assertEquals(2, upload.routes.get(0).points.size());
        upload.listView.performItemClick(upload.listView, 0, 0);
        // Waits until a dialog is showing that is not the progress dialog, that is, the answer to
        // the payment.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != upload.progressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!upload.progressDialog.isShowing());
        // The file must still be there, and the screen must stay open.
        assertTrue(file.exists());
        assertTrue(!upload.isFinishing());
    }

    /**
     * The admin's add-user screen must refuse passwords that differ, and add the user once they
     * match.
     */
    @Test
    public void theAdminAddsAUserOnceBothPasswordsMatch() throws Exception {
        AdminHomeActivity admin = Robolectric.buildActivity(AdminHomeActivity.class).setup().get();
        final AddUserActivity screen = open(press(admin, R.id.addUser), AddUserActivity.class);
        type(screen, R.id.emailId, "9822222222");
        type(screen, R.id.password, "5555");
        // The confirmation differs in its last digit, so the first submit must leave the screen
        // open.
        type(screen, R.id.confirmPassword, "5556");
        screen.findViewById(R.id.login).performClick();
        assertTrue(!screen.isFinishing());
        type(screen, R.id.confirmPassword, "5555");
        screen.findViewById(R.id.login).performClick();
        waitFor(() -> screen.isFinishing());
        // Logging in with the new phone and password works, which shows the user was created on
        // the backend.
        assertTrue(ServerApi.instance.login("9822222222", "5555").userId > 0);
    }

    /**
     * The seller's company, loaded from the backend, must fill the delivery fields of the settings
     * screen.
     */
    @Test
    public void theSellerOpensTheCompanysDeliverySettings() throws Exception {
        BackendStub.create("companies", new JSONObject().put("personId", ServerApi.instance.userId).put("name", "Kollam Fresh")
                .put("deliveryFee", 40).put("minimumDeliveryAmount", 500).put("taxName", "GST").put("phoneNum", "0474123456"));
        final SellerHomeActivity seller = Robolectric.buildActivity(SellerHomeActivity.class).setup().get();
        // The company is loaded in the background, so the settings entry is pressed only once it
        // is there.
        waitFor(() -> seller.company != null);
        SettingsActivity settings = open(press(seller, R.id.companySettings), SettingsActivity.class);
        assertEquals("40", ((EditText) settings.findViewById(R.id.deliveryFee)).getText().toString());
        assertEquals("500", ((EditText) settings.findViewById(R.id.minDeliveryAmount)).getText().toString());
    }

    /**
     * Clicking a channel that is neither trawler nor traditional must start the QR camera with the
     * channel as an extra.
     */
    @Test
    public void aChannelOtherThanTrawlerOrTraditionalIsActivatedByCameraScan() throws Exception {
        BackendStub.create("sales_channels", new JSONObject().put("name", "Camera shops").put("code", "CAMERA"));
        final ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        waitFor(() -> channels.listView.getAdapter().getCount() == 1);
        // Clears the activities started while loading, so the one read next comes from the click.
        shadowOf(channels).clearNextStartedActivities();
        channels.listView.performItemClick(channels.listView, 0, 0);
        Intent scan = shadowOf(channels).getNextStartedActivity();
        assertEquals(CameraQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        // The channel is passed as a SalesChannel Parcelable, and its name must survive.
        assertEquals("Camera shops", ((com.rennobex.models.SalesChannel) scan.getParcelableExtra("extra")).name);
    }
}
