/*
 * Drives screens that reach fixed http and https hosts rather than ServerApi.baseUrl, routing them
 * through the JVM proxy properties to a BackendStub server. The SSL context from
 * BackendStub.trusting() is installed as the default for https. startBackend empties the stub's
 * models and containers, then creates two users; the lowest happy_users key becomes the fisherman
 * and the highest the friend, and the friend is given a display name, boat name and boat id. page
 * and profilePicture put content in the stub's containers. signInAs, message and downloadAll drive
 * sign-in and read the outcome shown in dialogs, each polled through waitFor until it appears.
 */
package com.rennobex;

import static com.rennobex.StartScreensTest.await;
import static com.rennobex.StartScreensTest.signIn;
import static com.rennobex.StartScreensTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Person;
import com.rennobex.models.User;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChartGroup;
import unnamed.ServerApi;

/** Jobs that reach the fixed http and https hosts and the stand-in's calls behind them, from the signed-in user's screens. */
@RunWith(RobolectricTestRunner.class)
public class FixedHostsTest {
    HttpServer server;
    /**
     * Server ids of the two users created in startBackend.
     */
    int fisherman;
    int friend;

    @Before
    public void startBackend() throws Exception {
        server = BackendStub.start(0);
        String port = "" + server.getAddress().getPort();
        ServerApi.baseUrl = "http://127.0.0.1:" + port + "/api";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // HttpsURLConnection keeps its own default socket factory, so that is replaced as well as
        // the SSLContext default.
        SSLContext.setDefault(BackendStub.trusting());
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        // Cleared so that records left by earlier tests cannot change firstKey or lastKey, or the
        // counts asserted later.
        BackendStub.models.clear();
        BackendStub.containers.clear();
        user("9800000001", "1234", "");
        user("9800000021", "2121", "");
        // firstKey and lastKey give the lowest and highest ids. Right after the clear, these are
        // the two users just created.
        fisherman = BackendStub.model("happy_users").firstKey();
        friend = BackendStub.model("happy_users").lastKey();
        // These profile fields are what the friends list and the vessel monitor show; the
        // monitor's title puts the boat id in parentheses after the boat name.
        BackendStub.model("happy_users").get(friend).put("display_name", "Kannan").put("boat_name", "Blue Fin").put("boat_id", "KL-21");
    }

    @After
    public void stopBackend() {
        for (String key : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
            System.clearProperty(key);
        }
        server.stop(0);
    }

    /**
     * Polls like the other classes' helper, but with up to 500 rounds of 20 ms (about 10 s),
     * running the main looper through its shadow.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        boolean met = done.call();
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            met = done.call();
        }
        assertTrue(met);
    }

    static void page(String name, JSONObject value) {
        // Stores the JSON under the given name in the "site" container, which is created on first
        // use, for the screens to fetch.
        BackendStub.containers.computeIfAbsent("site", site -> new java.util.HashMap<String, byte[]>()).put(name, value.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static JSONObject record(int id) {
        return BackendStub.model("happy_users").get(id);
    }

    /** The message the screen shows once its progress is gone (dismissed). */
    static String awaitMessage() throws Exception {
        // A one-element array lets the lambda pass the found message out, since captured locals
        // must be effectively final.
        String[] shown = new String[1];
        waitFor(() -> (shown[0] = message()) != null);
        return shown[0];
    }

    /** The message shown over the screen once its progress is gone (dismissed), or null. */
    static String message() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly. Only a showing
            // alert that is not a progress dialog counts, and it is dismissed so a later call
            // finds the next one.
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                dialog.dismiss();
                return shadowOf((AlertDialog) dialog).getMessage().toString();
            }
        }
        return null;
    }

    /** Signs the user in on the sign-in screen, the one signed in before having signed out. */
    static void signInAs(Class<? extends Activity> screen, String login, String password) throws Exception {
        // Emptying the stored key and secret first means the wait below ends only when this
        // sign-in stores the login, not on a value left from an earlier user.
        FishTrackerApplication.putStringPref("CONSUMER_SECRET", "");
        FishTrackerApplication.putStringPref("CONSUMER_KEY", "");
        signIn(screen, login, password);
        waitFor(() -> login.equals(FishTrackerApplication.getConsumerKey()));
    }

    static void stones(double... latLng) {
        ArrayList<ContentValues> stones = new ArrayList<ContentValues>();
        // Reads the arguments as lat,lng pairs. For example, (9.961, 76.241, 9.972, 76.230) gives
        // two stones with notes "Reef 0" and "Reef 2", because i steps by 2.
        for (int i = 0; i < latLng.length; i += 2) {
            ContentValues stone = new ContentValues();
            stone.put("lat", latLng[i]);
            stone.put("lng", latLng[i + 1]);
            stone.put("notes", "Reef " + i);
            stone.put("owner", 0);
            stones.add(stone);
        }
        FishTrackerApplication.database.upsertStonePoints(stones);
    }

    /** Ticks every row of a download screen and presses download; the status dialog's message. */
    static String downloadAll(Activity screen) throws Exception {
        // downloadSelect ticks every row, and the status message is then awaited.
        screen.findViewById(R.id.downloadSelect).performClick();
        screen.findViewById(R.id.downloadButton).performClick();
        return awaitMessage();
    }

    @Test
    public void trainTimingsShowTheSitesTimetable() throws Exception {
        page("traintimings.json", new JSONObject("{\"trainDtl\":{\"fromDestinationDetails\":[{\"fromDestination\":\"Kochi - Kollam\",\"trainDetails\":"
                + "[{\"trainName\":\"Coast Express\",\"trainNo\":\"16301\",\"trainArrivalTime\":\"06:10\",\"trainDepartsTime\":\"06:15\",\"trainRunningDay\":\"Y Y Y Y Y Y Y\"}]}]}}"));
        TrainTimings screen = Robolectric.buildActivity(TrainTimings.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView);
        // The screen puts the timetable into the WebView through loadDataWithBaseURL, and the
        // shadow records the last such call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Coast Express"));
        // The fetched timetable is also kept in the TRAIN_TIMINGS preference.
        assertTrue(FishTrackerApplication.getStringPref("TRAIN_TIMINGS").contains("16301"));
    }

    @Test
    public void blockedScreenAndAboutShowTheSitesContacts() throws Exception {
        page("about.json", new JSONObject().put("message", "Maps for fishermen").put("website", "www.catchboard.example")
                .put("contact_email", "help@catchboard.example").put("contact_phone", "04842000001"));
        // The blocked screen is given an empty User as its extra. Its contacts are filled in once
        // the page has been fetched.
        BlockedActivity blocked = Robolectric.buildActivity(BlockedActivity.class, new Intent().putExtra("extra", new User())).setup().get();
        waitFor(() -> "04842000001".equals(text(blocked, R.id.call)));
        assertEquals("help@catchboard.example", text(blocked, R.id.email));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> "help@catchboard.example".equals(text(about, R.id.email)));
        assertEquals("04842000001", text(about, R.id.call));
    }

    @Test
    public void advertisementShowsTheSitesAd() throws Exception {
        page("adview.json", new JSONObject().put("title", "Echo sounder FX-2").put("phone_num", "04842000002").put("sale_price", 8000)
                .put("regular_price", 9500).put("dealers", "Kochi: Joseph"));
        // The ad screen is opened only after a sign-in.
        signInAs(LoginActivity.class, "9800000001", "1234");
        // the phone keeps the time automatic, as the screen asks
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        AdvertisementActivity screen = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        waitFor(() -> "Echo sounder FX-2".equals(text(screen, R.id.title)));
        assertEquals("04842000002", text(screen, R.id.order));
        // sale_price 8000 is shown as "Rs. 8000.0", a floating-point format.
        assertEquals("Rs. 8000.0", text(screen, R.id.price));
    }

    @Test
    public void stonesListAddsTheStonesToTheUsersFileAndDownloadLocationsBringsThemBack() throws Exception {
        signInAs(LoginActivity.class, "9800000001", "1234");
        stones(9.961, 76.241, 9.972, 76.230);
        GpsPointsListActivity list = Robolectric.buildActivity(GpsPointsListActivity.class, new Intent().putExtra("extra", "ACTION_STONE")).setup().get();
        // Request code 2 with RESULT_OK makes the list upload its stones. The server then writes
        // the file's name into the user's record under "File Name".
        list.onActivityResult(2, Activity.RESULT_OK, null);
        waitFor(() -> record(fisherman).has("File Name"));
        String file = new String(BackendStub.containers.get("docs").get(record(fisherman).getString("File Name")), StandardCharsets.UTF_8);
        // Two stones produce a file of five lines.
        assertEquals(5, file.split("\n").length);

        // The local stones are deleted, so the downloaded count shows they came back from the
        // file.
        FishTrackerApplication.database.database.delete("StonePoint", null, null);
        // The whole user record, including its File Name, is passed to the screen as JSON text.
        Intent intent = new Intent().putExtra("extra", record(fisherman).toString());
        DownloadLocationActivity download = Robolectric.buildActivity(DownloadLocationActivity.class, intent).setup().get();
        assertTrue(downloadAll(download).contains("Downloaded - 2"));
        assertEquals(2, FishTrackerApplication.database.getStonePoints().size());
    }

    @Test
    public void aSharedLocationIsDownloadedByTheFriend() throws Exception {
        signInAs(LoginActivity.class, "9800000001", "1234");
        stones(9.961, 76.241, 9.972, 76.230);
        Intent intent = new Intent().putExtra("extra", new JSONObject().put("id", friend).toString());
        ShareLocationActivity share = Robolectric.buildActivity(ShareLocationActivity.class, intent).setup().get();
        share.findViewById(R.id.select).performClick();
        share.findViewById(R.id.share).performClick();
        assertEquals(share.getString(R.string.success), awaitMessage());

        FishTrackerApplication.database.database.delete("StonePoint", null, null);
        signInAs(LoginActivity.class, "9800000021", "2121");
        // The friend signs in and opens the download with action_SELECTED set to 2 and his own
        // record. ownerId then shows the stones came from the fisherman.
        intent = new Intent().putExtra("action_SELECTED", 2).putExtra("extra", record(friend).toString());
        DownloadLocationActivity download = Robolectric.buildActivity(DownloadLocationActivity.class, intent).setup().get();
        assertTrue(downloadAll(download).contains("Downloaded - 2"));
        assertEquals(fisherman, FishTrackerApplication.database.getStonePoints().get(0).ownerId);
    }

    @Test
    public void aSharedTrackIsDownloadedWithItsPoints() throws Exception {
        signInAs(LoginActivity.class, "9800000001", "1234");
        WayTrack track = new WayTrack();
        track.startLatitude = 9.96;
        track.endLatitude = 9.99;
        track.createdDate = System.currentTimeMillis();
        // saveTrack returns the local id, which links each point through wayId. backupTrack
        // returns the server id used for sharing.
        track.trackId = FishTrackerApplication.database.saveTrack(track);
        ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
        for (int i = 0; i < 3; i++) {
            WayTrackPoint point = new WayTrackPoint();
            point.lat = 9.96 + i * 0.01;
            point.lng = 76.24;
            point.date = track.createdDate + i * 60000;
            point.wayId = track.trackId;
            points.add(point);
        }
        FishTrackerApplication.database.saveWayPoints(points);
        track.serverId = ServerApi.instance.backupTrack(track);
        ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
        tracks.add(track);
        ServerApi.instance.shareTracks(tracks, friend);

        // Local tracks and points are wiped, so the friend's download has to rebuild both.
        FishTrackerApplication.database.database.delete("WayTrack", null, null);
        FishTrackerApplication.database.database.delete("WayPoint", null, null);
        signInAs(LoginActivity.class, "9800000021", "2121");
        ArrayList<ChartGroup> groups = ServerApi.instance.getSharedTrackGroups();
        // "extra" carries the first shared group's tracks, and "extra1" an empty list.
        Intent intent = new Intent().putParcelableArrayListExtra("extra", groups.get(0).tracks).putParcelableArrayListExtra("extra1", new ArrayList<WayTrack>());
        DownloadTrackActivity download = Robolectric.buildActivity(DownloadTrackActivity.class, intent).setup().get();
        assertTrue(downloadAll(download).contains("Downloaded - 1"));
        WayTrack saved = FishTrackerApplication.database.getAllWayTracks().get(0);
        assertEquals(track.serverId, saved.serverId);
        // All three points come down with the track.
        assertEquals(3, FishTrackerApplication.database.getWayPoints(saved).size());
    }

    @Test
    public void friendsListListsTheUsersAndStonesAreSharedWithThePickedOne() throws Exception {
        signInAs(LoginActivity.class, "9800000001", "1234");
        stones(9.961, 76.241);
        GpsPointsListActivity list = Robolectric.buildActivity(GpsPointsListActivity.class, new Intent().putExtra("extra", "ACTION_STONE")).setup().get();
        list.findViewById(R.id.share).performClick();
        // The share button starts a friend picker for a result. FriendsActivity is built from that
        // same intent, and its result is handed back to the list, completing the round trip.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, pick).setup().get();
        ListView names = (ListView) friends.findViewById(R.id.list);
        // Of the two users, only the friend is listed, not the signed-in user.
        waitFor(() -> names.getAdapter() != null && names.getCount() == 1);
        assertTrue(String.valueOf(names.getItemAtPosition(0)).startsWith("Kannan"));
        names.performItemClick(null, 0, 0);
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        // Five seconds of looper time let delayed share steps run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        waitFor(() -> !BackendStub.model("share_stones").isEmpty());
        // The share record holds the id of the friend who was picked.
        assertEquals(friend, BackendStub.model("share_stones").firstEntry().getValue().getInt("friendId"));
    }

    @Test
    public void adminListsTheDealers() throws Exception {
        user("9800000004", "dealer4", "dealer");
        user("9800000012", "admin12", "admin");
        signInAs(OtherLoginActivity.class, "9800000012", "admin12");
        AdminHomeActivity home = Robolectric.buildActivity(AdminHomeActivity.class).setup().get();
        home.findViewById(R.id.dealers).performClick();
        PersonListActivity dealers = Robolectric.buildActivity(PersonListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) dealers.findViewById(R.id.list);
        // Of the four users, only one has the dealer role, so the list must hold exactly one row.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
    }

    /** A picture the profiles container serves under this name. */
    static void profilePicture(String name) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG is enough to give a picture that decodes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BackendStub.containers.computeIfAbsent("profiles", profiles -> new java.util.HashMap<String, byte[]>()).put(name, png.toByteArray());
    }

    /** Row 1 (picture second, kept) is recycled for row 0 (picture still loading) and back: row 0 shows no picture of row 1, and row 0's late picture stays off row 1. */
    static void recycledRowShowsOnlyItsOwnPicture(BaseAdapter adapter, Bitmap second, Callable<Boolean> firstLoaded) throws Exception {
        // Builds row 1 fresh, then rebinds the same view to row 0: while its picture loads, the
        // drawable must hold no bitmap rather than row 1's.
        View row = adapter.getView(1, null, null);
        ImageView photo = (ImageView) row.findViewById(R.id.profilePic);
        adapter.getView(0, row, null);
        assertNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        // Rebinding to row 1 and waiting until row 0's picture has loaded checks that the late
        // load did not replace row 1's bitmap.
        adapter.getView(1, row, null);
        waitFor(firstLoaded);
        assertSame(second, ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void aRecycledDealerRowShowsOnlyItsOwnDealersPicture() throws Exception {
        user("9800000012", "admin12", "admin");
        signInAs(OtherLoginActivity.class, "9800000012", "admin12");
        PersonListActivity dealers = Robolectric.buildActivity(PersonListActivity.class, new Intent().putExtra("extra", 1)).setup().get();
        profilePicture("first.png");
        Person first = new Person();
        first.logoUrl = "first.png";
        Person second = new Person();
        // The second person already holds a bitmap. The first has only a name in the profiles
        // container, so its picture has to be loaded.
        second.logoBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ArrayList<Person> persons = new ArrayList<Person>();
        persons.add(first);
        persons.add(second);
        // PersonAdapter is an inner class of the list activity. The wait ends once the first
        // person's logoBitmap has been filled in.
        recycledRowShowsOnlyItsOwnPicture(dealers.new PersonAdapter(dealers, persons), second.logoBitmap, () -> first.logoBitmap != null);
    }

    /** The admin's user screen with the user of this phone found. */
    static UserActivity findUser(String phone) throws Exception {
        user("9800000012", "admin12", "admin");
        signInAs(OtherLoginActivity.class, "9800000012", "admin12");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phoneNum)).setText(phone);
        screen.findViewById(R.id.add).performClick();
        // A user id above 0 marks the phone's user as found.
        waitFor(() -> screen.user != null && screen.user.id > 0);
        return screen;
    }

    @Test
    public void adminResetsAPasswordAndTheUserSignsInWithIt() throws Exception {
        UserActivity screen = findUser("9800000021");
        screen.findViewById(R.id.changepassword).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = awaitMessage();
        // The message ends in a four-digit PIN. Its last four characters are the password the user
        // signs in with.
        assertTrue(shown.matches("Successfully updated. New PIN: \\d{4}"));
        signInAs(LoginActivity.class, "9800000021", shown.substring(shown.length() - 4));
    }

    @Test
    public void adminImportsAGpxAndTheFishermansHomeOpensTheImportAndTheDealerDownloadMarksItDone() throws Exception {
        UserActivity screen = findUser("9800000021");
        File gpx = new File(screen.getFilesDir(), "catch.gpx");
        Files.write(gpx.toPath(), ("<gpx><wpt lat=\"9.91\" lon=\"76.21\"><name>Reef A</name></wpt><wpt lat=\"9.92\" lon=\"76.22\"><name>Reef B</name></wpt></gpx>")
                .getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.importdata).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returns the GPX file as the picked document. The server then marks the user's
        // download_status as "import".
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        waitFor(() -> "import".equals(record(friend).optString("download_status")));

        signInAs(LoginActivity.class, "9800000021", "2121");
        FishTrackerApplication.putStringPref("device_address", "00:1A:7D:DA:71:21");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each poll takes one started intent. The wait ends when the home has started
        // DealerGPXDataActivity.
        waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && DealerGPXDataActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // a dealer's pending download of the same file: the stones it holds, then marked downloaded
        record(friend).put("download_status", "pending");
        DealerDownloadDataActivity download = Robolectric.buildActivity(DealerDownloadDataActivity.class).setup().get();
        // The title ends with ": 2" once both of the file's stones have been read.
        waitFor(() -> text(download, R.id.title).endsWith(": 2"));
        download.findViewById(R.id.download).performClick();
        waitFor(() -> download.isFinishing());
        assertEquals("downloaded", record(friend).getString("download_status"));
        assertEquals(2, FishTrackerApplication.database.getStonePoints().size());
    }

    @Test
    public void aTripReportedWithPositionsIsFoundOnTheOfficesVesselMonitor() throws Exception {
        user("9800000007", "office7", "fisherymanager");
        ServerApi.instance.login("9800000021", "2121");
        // A trip for the friend, then three position events ten minutes apart at latitudes 9.95 to
        // 9.97 and longitude 76.22.
        int trip = ServerApi.instance.createExpedition(new JSONObject().put("data", new JSONObject().put("noOfPersons", 2))).id;
        JSONArray events = new JSONArray();
        for (int i = 0; i < 3; i++) {
            events.put(new JSONObject().put("lat", 9.95 + i * 0.01).put("lng", 76.22).put("tm", System.currentTimeMillis() - i * 600000L));
        }
        ServerApi.instance.submitReport(trip, new JSONObject().put("events", events));

        signInAs(OtherLoginActivity.class, "9800000007", "office7");
        VesselMonitorActivity monitor = Robolectric.buildActivity(VesselMonitorActivity.class).setup().get();
        monitor.searchButton.performClick();
        // 9° 57' and 76° 13' give 9.95 and about 76.2167, close to the reported events.
        monitor.latDegField.setText("9");
        monitor.latMinField.setText("57");
        monitor.lngDegField.setText("76");
        monitor.lngMinField.setText("13");
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        AppStart.tap(search.findViewById(R.id.save));
        waitFor(() -> monitor.vesselMarkers.size() == 1);
        // The marker's title is the boat name followed by the boat id in parentheses.
        assertEquals("Blue Fin (KL-21)", monitor.vesselMarkers.get(0).getTitle());
    }
}
