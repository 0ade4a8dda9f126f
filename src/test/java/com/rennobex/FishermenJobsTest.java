/*
 * Drives the fisherman's screens under Robolectric against a BackendStub HTTP server that is
 * started fresh for each test on a free port. start() points ServerApi and the JVM's http proxy at
 * that server, opens a new FishDatabase, and registers and logs in a new phone number. It stores
 * the access token, user id and a device address in the shared preferences the screens read.
 * stop() first calls JoinedScreensTest.settle(), then clears the static locations, the proxy
 * properties, the database and the server. Tests build activities, click their views and dialogs,
 * and use waitFor to run the main looper until background work shows its effect; started drains
 * the queue of started intents.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Company;
import com.rennobex.models.Store;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CatchCount;
import unnamed.Expedition;
import unnamed.FishDatabase;
import unnamed.GpsPoint;
import unnamed.PositionRecord;
import unnamed.ServerApi;
import unnamed.TrackMapFragment;

/** The fisherman's jobs from the home: recording, PFZ date, the entries behind the plan, the catch report, the activated receiver's home, points, shared tracks, data files, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FishermenJobsTest {
    /**
     * Counts registrations across every test in this class, so each test gets a phone number and a
     * device address not used before. It is static because JUnit creates a new instance of the
     * class for each test.
     */
    static int users;
    HttpServer server;
    String phone;

    @Before
    public void start() throws Exception {
        // Port 0 asks for any free port. The chosen port is read back for both the API URL and the
        // proxy port below.
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // the backup posts to fixed hosts; the proxy setting points them at the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Context context = RuntimeEnvironment.getApplication();
        // Set before any activity is built, since the tests reach the app's context, preferences
        // and database through these static fields.
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        // In the first test users is 0, so the phone is "9876410000" and users becomes 1; the next
        // test gets "9876410001".
        phone = "98764" + (10000 + users++);
        ServerApi.instance.register(phone, "4321", "Sea Star", "Ravi", "Kollam");
        // login returns the new account's user id. The access token stays on ServerApi.instance
        // and is copied into the preferences on the next line.
        int id = ServerApi.instance.login(phone, "4321").userId;
        // users has already been incremented, so in the first test the device address ends in
        // ":01". activateReceiver registers whatever getDeviceAddress returns.
        FishTrackerApplication.preferences.edit().putString("accessToken", ServerApi.instance.accessToken).putInt("CONSUMER_ID", id)
                .putString("device_address", "00:1A:7D:DA:71:0" + users).commit();
    }

    @After
    public void stop() throws Exception {
        // Comes first, so anything it lets finish still has the database and the server; both are
        // closed after it.
        JoinedScreensTest.settle();
        // locations is static and outlives a test; catchReportSendsTheTypeOfEachFishCaught adds a
        // harbour point to it.
        FishTrackerApplication.locations.clear();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        FishTrackerApplication.database.close();
        server.stop(0);
    }

    /**
     * Checks once before any idling, so a condition that already holds returns at once. Otherwise
     * it retries up to 1000 times, running the main looper and sleeping 10 ms between checks,
     * which is roughly 10 s plus looper time. It fails the test through assertTrue if the
     * condition never holds.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        boolean met = done.call();
        for (int i = 0; i < 1000 && !met; i++) {
            // Runs work posted to the main thread, which is where results from background threads
            // reach the views.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            met = done.call();
        }
        assertTrue(met);
    }

    /** Whether the app has started the screen since last asked (other screens it started are passed over). */
    static boolean started(Class<? extends Activity> screen) {
        Intent intent;
        // Each call takes one intent off Robolectric's queue, so intents before a match are
        // dropped and a later call sees only the ones started after it.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The receiver a dealer recorded, activated on BluetoothGPSConfig as the fisherman does. */
    void activateReceiver() throws Exception {
        String token = FishTrackerApplication.getDeviceAddress();
        // Creates the server-side hardware record under the same token the activation task is
        // given next.
        BackendStub.create("hardwares", new JSONObject().put("deviceToken", token).put("deviceType", "bluetooth"));
        BluetoothGPSConfig config = Robolectric.buildActivity(BluetoothGPSConfig.class).setup().get();
        // ActivateDeviceTask is an inner class, so it is created through the built activity as its
        // outer instance.
        config.new ActivateDeviceTask().execute(token);
        // Activation runs in the background, so the helper returns only once the app reports the
        // hardware as active.
        waitFor(() -> FishTrackerApplication.isHardwareActive());
    }

    @Test
    public void recordingScreenOpensWithItsActionBarAndRefusesWithoutAPlan() {
        RecordFragmentActivity record = Robolectric.buildActivity(RecordFragmentActivity.class).setup().get();
        assertNotNull(record.getActionBar());
        // start() grants no plan, so the screen opens straight into the plan-expired alert.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(record.getString(R.string.label_plan_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void homePfzLabelShowsWhenTheSpotsExpire() throws Exception {
        // Two days ahead. The second spot expires one hour earlier, so the expected label shows
        // the later of the two expiry times.
        long expires = System.currentTimeMillis() + 2 * 86400000L;
        BackendStub.create("nearest_spots", new JSONObject().put("lat", 9.9).put("lng", 76.1).put("type", 1).put("expireson", expires));
        BackendStub.create("nearest_spots", new JSONObject().put("lat", 9.8).put("lng", 76.0).put("type", 1).put("expireson", expires - 3600000L));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Uses the same pattern as the expected text: hh with a gives a 12-hour clock with an
        // AM/PM marker, formatted in the default time zone.
        String label = "PFZ: " + new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date(expires));
        TextView pfz = (TextView) home.findViewById(R.id.lblPfzDate);
        // The spots are fetched in the background, so the label is polled until it matches.
        waitFor(() -> label.equals(pfz.getText().toString()));
    }

    @Test
    public void homeEntriesToPlanFeaturesRefuseWithoutAPlanWhileChatOpens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Seventeen home entries that need a plan. Each one must raise the plan-expired alert
        // instead of opening a screen.
        int[] gated = {R.id.points_list, R.id.navigate_to, R.id.create_track, R.id.share_track, R.id.download_track, R.id.manage_track, R.id.download_data,
                R.id.data_loader, R.id.data_loader_private, R.id.depth_list, R.id.download_location, R.id.download_shared_location, R.id.share_location,
                R.id.file_receiver, R.id.trawl_clock, R.id.live_map, R.id.hotspot_server};
        // Drops intents started during setup, so the null check below sees only what the clicks
        // started.
        shadowOf(home).clearNextStartedActivities();
        for (int id : gated) {
            home.findViewById(id).performClick();
            AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(refusal.isShowing());
            assertEquals(home.getString(R.string.label_plan_expired), shadowOf(refusal).getMessage().toString());
            // Dismissed so that each alert checked as showing is the one raised by the next click.
            refusal.dismiss();
        }
        JoinedScreensTest.settle();
        // None of the gated entries may have started an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.btn_chat).performClick();
        // Chat is not gated and opens ChatGroupsActivity even without a plan.
        assertTrue(started(ChatGroupsActivity.class));
    }

    @Test
    public void catchReportSendsTheTypeOfEachFishCaught() throws Exception {
        GpsPoint harbour = new GpsPoint();
        harbour.latitude = 9.96;
        harbour.longitude = 76.24;
        FishTrackerApplication.locations.add(harbour);
        // Two recorded points at latitudes 9.96 and 9.97, one minute apart.
        for (int i = 0; i < 2; i++) {
            PositionRecord point = new PositionRecord();
            point.latitude = 9.96 + i / 100.0;
            point.longitude = 76.24;
            point.timestamp = System.currentTimeMillis() + i * 60000L;
            FishTrackerApplication.database.saveRecordPoint(point);
        }
        CatchReportActivity report = Robolectric.buildActivity(CatchReportActivity.class).setup().get();
        // Rows 0 and 2 get the quantity row+3, which is 3 and 5. The expected string therefore
        // pairs lookupKeys[0] with 3 and lookupKeys[2] with 5, and row 1, left unset, must not
        // appear.
        for (int row : new int[] { 0, 2 }) {
            report.fishList.performItemClick(null, row, row);
            AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(quantity).getView()).setText("" + (row + 3));
            quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        report.submitButton.performClick();
        // Submitting asks for confirmation. Its positive button sends the report, and the activity
        // finishes once that is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> report.isFinishing());
        String types = "";
        // Expeditions of all users come back. Only this user's catches are joined, each as
        // typeId:count followed by a space.
        for (Expedition trip : ServerApi.instance.getExpeditions(0)) {
            for (CatchCount fish : trip.catches) {
                types += trip.userId == ServerApi.instance.userId ? fish.typeId + ":" + fish.count + " " : "";
            }
        }
        assertEquals(WayTrack.lookupKeys[0] + ":3 " + WayTrack.lookupKeys[2] + ":5 ", types);
    }

    @Test
    public void aFishLoggedTwiceIsSavedOnceWithBothQuantitiesAdded() throws Exception {
        // A store named after the fish. The grid tile is matched on its id.
        int seer = BackendStub.create("stores", new JSONObject().put("name", "Seer fish").put("domain", "1")).getInt("id");
        for (int i = 0; i < 2; i++) {
            PositionRecord point = new PositionRecord();
            point.latitude = 9.96 + i / 100.0;
            point.longitude = 76.24;
            // Unlike in the catch report test, the timestamps here step one minute back in time.
            point.timestamp = System.currentTimeMillis() - i * 60000L;
            FishTrackerApplication.database.saveRecordPoint(point);
        }
        CatchLogActivity log = Robolectric.buildActivity(CatchLogActivity.class).setup().get();
        // The grid's items load in the background.
        waitFor(() -> log.catchGrid.getAdapter().getCount() > 0);
        int tile = 0;
        // Walks the grid's adapter until it reaches the tile whose Store id equals the one just
        // created.
        while (((Store) log.catchGrid.getAdapter().getItem(tile)).id != seer) {
            tile++;
        }
        // Logging the same tile twice, with 3 and then 4, must merge into one row totalling 7,
        // which the total view shows as "7.0".
        for (String count : new String[] { "3", "4" }) {
            log.catchGrid.performItemClick(null, tile, 0);
            AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(quantity).getView()).setText(count);
            quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the posted UI updates run before the next click.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, log.catchContainer.getChildCount());
        assertEquals("7.0", log.totalView.getText().toString());
        // Picks the first row of the position list before checking out.
        log.positionView.performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pfzList)).performItemClick(null, 0, 0);
        log.checkoutButton.performClick();
        assertTrue(log.isFinishing());
        // The merged catch is stored once, so the single-value query on qty returns 7;
        // longForQuery reads the first column of the first row.
        assertEquals(7, DatabaseUtils.longForQuery(FishTrackerApplication.database.database, "SELECT qty FROM CatchLog", null));
    }

    @Test
    public void homeOffersCreateTokenAgainOnceTheTripIsReported() throws Exception {
        // The controller is kept so the home can be paused and resumed; the test reads the report
        // label after each resume.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView report = (TextView) home.findViewById(R.id.report);
        report.performClick();
        // Before a trip exists, the report entry opens WorkersActivity, where the trip is created
        // by the task started below.
        assertTrue(started(WorkersActivity.class));
        WorkersActivity workers = Robolectric.buildActivity(WorkersActivity.class).setup().get();
        workers.new CreateExpeditionTask().execute();
        waitFor(() -> workers.isFinishing());
        controller.pause().resume();
        // While a trip is open, the label reads stop and the same entry leads to the catch report.
        assertEquals(home.getString(R.string.label_stop), report.getText().toString());
        report.performClick();
        assertTrue(started(CatchReportActivity.class));
        CatchReportActivity catches = Robolectric.buildActivity(CatchReportActivity.class).setup().get();
        // Submitting with no catches entered still reports the trip, after which the label goes
        // back to create token.
        catches.submitButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> catches.isFinishing());
        controller.pause().resume();
        assertEquals(home.getString(R.string.label_create_token), report.getText().toString());
    }

    @Test
    public void activatedReceiverGetsTheTvHomeWithItsDataDownloadAndCatchReport() throws Exception {
        // Signs in through the login screen before the receiver is activated.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("4321");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.isFinishing());
        activateReceiver();
        // Only create() is run: with an active receiver, HomeActivity finishes itself and starts
        // HomeTVActivity instead.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertTrue(home.isFinishing());
        assertTrue(started(HomeTVActivity.class));

        HomeTVActivity tv = Robolectric.buildActivity(HomeTVActivity.class).setup().get();
        tv.findViewById(R.id.btn_cloud).performClick();
        // Polled, because the data-download screen may be started only after background work.
        waitFor(() -> started(TVDataDownloadActivity.class));
        tv.findViewById(R.id.report).performClick();
        AlertDialog leaving = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(leaving).getView()).setText("4");
        leaving.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // contentEquals compares the button's CharSequence with the string without converting it
        // first.
        waitFor(() -> tv.getString(R.string.label_stop).contentEquals(tv.reportButton.getText()));
        tv.findViewById(R.id.report).performClick();
        assertTrue(started(CatchReportActivity.class));
    }

    @Test
    public void aGpxPickedOnTheDataDownloadSavesItsWaypointsAsStones() throws Exception {
        activateReceiver();
        TVDataDownloadActivity data = Robolectric.buildActivity(TVDataDownloadActivity.class).setup().get();
        File gpx = new File(data.getFilesDir(), "reefs.gpx");
        // Two waypoints in minimal GPX, written under the app's files directory so that a file URI
        // can be returned as the picked document.
        Files.write(gpx.toPath(), "<gpx><wpt lat=\"9.91\" lon=\"76.21\"><name>Reef A</name></wpt><wpt lat=\"9.92\" lon=\"76.22\"><name>Reef B</name></wpt></gpx>".getBytes(StandardCharsets.UTF_8));
        data.importDataButton.performClick();
        // Answers the picker intent that the import button started, returning the file's URI as
        // the chosen result.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        // The intent the data screen started next is used to build DealerGPXDataActivity, with
        // whatever extras the screen put in it.
        DealerGPXDataActivity screen = Robolectric.buildActivity(DealerGPXDataActivity.class, shadowOf(data).getNextStartedActivity()).setup().get();
        // The count label ends with ": 2" once both waypoints have been read.
        waitFor(() -> screen.stonesView.getText().toString().endsWith(": 2"));
        screen.downloadButton.performClick();
        waitFor(screen::isFinishing);
        // Downloading stores each of the two waypoints as a stone point.
        assertEquals(2, FishTrackerApplication.database.getStonePoints().size());
    }

    @Test
    public void backupOfAnActivatedReceiverSendsItsStones() throws Exception {
        activateReceiver();
        // Two stones saved locally. The backup runs from setup alone, and the server's user record
        // must then count both of them.
        for (double lat : new double[] { 9.1, 9.2 }) {
            StonePoint stone = new StonePoint();
            stone.latitude = lat;
            stone.longitude = 76.3;
            FishTrackerApplication.database.insertStonePoint(stone);
        }
        Robolectric.buildActivity(BackupActivity.class).setup();
        waitFor(() -> ServerApi.instance.fetchUser().stonesCount == 2);
    }

    @Test
    public void pointIsAddedWithTheTimePickedOnItsClock() throws Exception {
        // The extra selects the stone kind of point.
        AddNewPointActivity add = Robolectric.buildActivity(AddNewPointActivity.class, new Intent().putExtra("extra", "ACTION_STONE")).setup().get();
        add.timeButton.performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        // 18:45 is shown on the button in 12-hour form as "6:45 PM".
        clock.updateTime(18, 45);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("6:45 PM", add.timeButton.getText().toString());
        // 09° 57' 000" becomes 9 + 57/60 = 9.95, the value asserted for the saved stone.
        add.latDegEdit.setText("09");
        add.latMinEdit.setText("57");
        add.latSecEdit.setText("000");
        add.lngDegEdit.setText("076");
        add.lngMinEdit.setText("14");
        add.lngSecEdit.setText("000");
        add.addButton.performClick();
        assertEquals(9.95, FishTrackerApplication.database.getStonePoints().get(0).latitude, 1e-9);
    }

    @Test
    public void friendSeesTheTracksSharedWithHim() throws Exception {
        ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
        for (double lat : new double[] { 9.95, 9.97 }) {
            WayTrack track = new WayTrack();
            // Each track is created on the server for this user, and the returned intTrackID
            // becomes the WayTrack's serverId, the only field set before sharing.
            track.serverId = BackendStub.create("tracks", new JSONObject().put("Userid", ServerApi.instance.userId).put("StartLat", lat)
                    .put("StartLng", 76.2).put("EndLat", lat + 0.1).put("EndLng", 76.3)).getInt("intTrackID");
            tracks.add(track);
        }
        // The friend's phone is this phone with 9 in front. Each login switches ServerApi's
        // current session, so the owner logs back in to share, and the friend logs in last to
        // view.
        ServerApi.instance.register("9" + phone, "5678", "Blue Fin", "Sunil", "Kochi");
        int friend = ServerApi.instance.login("9" + phone, "5678").userId;
        ServerApi.instance.login(phone, "4321");
        ServerApi.instance.shareTracks(tracks, friend);
        ServerApi.instance.login("9" + phone, "5678");

        SharedTrackListActivity shared = Robolectric.buildActivity(SharedTrackListActivity.class).setup().get();
        ListView list = (ListView) shared.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The row starts with the owner's boat name, then the start latitude 9.95 in degrees and
        // minutes: 0.95 × 60 = 57.000, giving "9 57.000 N".
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("Sea Star\n9 57.000 N"));
    }

    @Test
    public void loadersInsertTheStonesAndDepthsOfTheirDataFiles() throws Exception {
        Robolectric.buildActivity(DataLoaderActivity.class, new Intent().putExtra("extra", "ACTION_STONE")).setup();
        // The public loader must add three stones, and the private loader two more, for five in
        // all.
        waitFor(() -> FishTrackerApplication.database.getStonePoints().size() == 3);
        Robolectric.buildActivity(DataLoaderPrivateActivity.class, new Intent().putExtra("extra", "ACTION_STONE")).setup();
        waitFor(() -> FishTrackerApplication.database.getStonePoints().size() == 5);
        // The first stone is at 8° 55.5', which is 8 + 55.5/60 = 8.925.
        assertEquals(8 + 55.5 / 60, FishTrackerApplication.database.getStonePoints().get(0).latitude, 1e-9);

        DepthLoaderActivity depth = Robolectric.buildActivity(DepthLoaderActivity.class).setup().get();
        depth.kerelaButton.performClick();
        // Each state's button adds three depth points, counted directly in the DepthPoint table.
        waitFor(() -> DatabaseUtils.queryNumEntries(FishTrackerApplication.database.database, "DepthPoint") == 3);
        depth.tamilnaduButton.performClick();
        waitFor(() -> DatabaseUtils.queryNumEntries(FishTrackerApplication.database.database, "DepthPoint") == 6);
    }

    @Test
    public void mapsSettingsAreTheFishermansGpsSettings() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrackMapFragment map = new TrackMapFragment();
        // A plain activity hosts the fragment. commitNow attaches it at once, so its view exists
        // for the click.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // Tapping the speed text opens the GPS settings screen, BluetoothGPSConfig.
        map.getView().findViewById(R.id.textViewspeed).performClick();
        assertEquals(BluetoothGPSConfig.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapCountsTheRecordedTrackNearTheBoatAfterItsFirstFix() throws Exception {
        WayTrack track = new WayTrack();
        // A saved track whose start and end enclose the fix at 9.97, 76.21.
        track.mainId = 2;
        track.startLatitude = 9.96;
        track.startLongitude = 76.2;
        track.endLatitude = 9.98;
        track.endLongitude = 76.22;
        FishTrackerApplication.database.saveTrack(track);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrackMapFragment map = new TrackMapFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // The first fix starts tracksTask. The count label is checked only after a second fix that
        // comes once the task has finished.
        map.onLocationUpdate(9.97, 76.21, 4.0, 90f);
        waitFor(() -> map.tracksTask.getStatus() == AsyncTask.Status.FINISHED);
        map.onLocationUpdate(9.97, 76.21, 4.0, 90f);
        assertEquals("1 Tracks", map.nameView.getText().toString());
    }

    @Test
    public void sellersSettingsAreSavedAndReadBackAfterANewSignIn() throws Exception {
        Company company = new Company();
        company.name = "Meena Fish";
        // The seller's company profile is created on the server before the settings screen is
        // opened.
        ServerApi.instance.updateCompany(company);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.minDeliveryAmountInput.setText("500");
        settings.deliveryFeeInput.setText("40");
        settings.taxNameInput.setText("GST");
        settings.taxPercentageInput.setText("5");
        settings.phoneInput.setText("9800000099");
        settings.emailInput.setText("meena@example.com");
        settings.updateButton.performClick();
        waitFor(() -> settings.isFinishing());

        // Logs in again, so the values are read back through a new session rather than from the
        // screen.
        ServerApi.instance.login(phone, "4321");
        Company saved = ServerApi.instance.getCompanyProfile();
        assertEquals(500, saved.minimumDeliveryAmount);
        assertEquals(40, saved.deliveryFee);
        assertEquals("GST", saved.taxName);
        // The tax percentage is compared as a floating value, within a tolerance.
        assertEquals(5, saved.taxPercentage, 1e-9);
        assertEquals("meena@example.com", saved.email);
    }
}
