/*
 * Tests the fisheries office's and boat owners' flows under Robolectric: ServerApi calls against a
 * local HTTP server from BackendStub, and the screens that show their results. start clears the
 * backend's models and points both ServerApi and the JVM's HTTP proxy at the server. It also opens
 * a FishDatabase and registers and logs in an office user whose id is kept in manager. stop lets
 * pending work settle, resets AsyncTask and closes the database and the server. boat, trip and
 * reported seed boats, trips dated relative to now and trips with a catch summary straight into
 * the stored models. Tests then either call ServerApi directly or build a screen, run its
 * AsyncTasks inline and idle the main looper before reading its views and adapters.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.models.User;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.views.overlay.Polyline;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ApiException;
import unnamed.DataSetItem;
import unnamed.DateUtils2;
import unnamed.Expedition;
import unnamed.ExpeditionList;
import unnamed.FishDatabase;
import unnamed.ServerApi;
import unnamed.Worker;

/** The fisheries office's and boat owners' screens and calls, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FisheriesTest {
    /**
     * Milliseconds in one hour; trip offsets are given in hours.
     */
    static final long HOUR = 3600000L;
    HttpServer server;
    /**
     * Id of the office user from start; boats created with this id as sponsorId are the office's
     * own.
     */
    int manager;

    @Before
    public void start() throws Exception {
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // With the proxy set, every plain HTTP request made through HttpURLConnection, such as a
        // picture fetch by URL, reaches the local server whatever host its URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // Models are cleared before the office user is registered, so nothing from an earlier test
        // is stored.
        BackendStub.models.clear();
        Context context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("fisheries", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        // The office user is registered and logged in last, so each test begins signed in as it; a
        // test that logs in as someone else must log back in when it needs the office again.
        manager = ServerApi.instance.register("9000000001", "1234", "", "Office", "Kanyakumari");
        ServerApi.instance.login("9000000001", "1234");
    }

    @After
    public void stop() throws Exception {
        // JoinedScreensTest.settle runs before the AsyncTask reset and before the database and
        // server are closed.
        JoinedScreensTest.settle();
        ShadowPausedAsyncTask.reset();
        FishTrackerApplication.database.close();
        // Only the host is cleared; without http.proxyHost the leftover port property is ignored.
        System.clearProperty("http.proxyHost");
        server.stop(0);
    }

    /**
     * Registers a boat user, then writes its boat_id (TN followed by the phone) and sponsorId into
     * the stored row; for example, phone 9000000002 gives boat TN9000000002.
     */
    int boat(String phone, int sponsorId) throws Exception {
        int id = ServerApi.instance.register(phone, "1234", "Boat " + phone, "Owner", "Kanyakumari");
        BackendStub.model("happy_users").get(id).put("boat_id", "TN" + phone).put("sponsorId", sponsorId);
        return id;
    }

    /**
     * Stores an active trip that started startedHoursAgo hours back. A negative endedHoursAgo
     * leaves endDate empty, which is how these tests model a boat still at sea: trip(id, 1, -1)
     * started an hour ago and has not ended, while trip(id, 0, 0) starts and ends now.
     */
    static int trip(int userId, long startedHoursAgo, long endedHoursAgo) throws Exception {
        // Dates are written as ISO-8601 with a literal Z, so the formatter must run in UTC for the
        // text to be correct.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        JSONObject trip = new JSONObject().put("userId", userId).put("startDate", iso.format(now - startedHoursAgo * HOUR))
                .put("endDate", endedHoursAgo < 0 ? "" : iso.format(now - endedHoursAgo * HOUR)).put("status", "active");
        return BackendStub.create("expeditions", trip).getInt("id");
    }

    @Test
    public void tripsOfTheLastDaysComeWithTheirBoatsAndReportsMarkThem() throws Exception {
        int ours = boat("9000000002", manager);
        // Sponsor 77 is not the office, so this boat's trips count for the office-wide lists but
        // not for the owner list below.
        int other = boat("9000000003", 77);
        int atSea = trip(ours, 1, -1);
        trip(other, 120, 100);
        int longAtSea = trip(other, 240, -1);

        // The window here is 2 days, or 48 hours. The trip that ended 100 hours ago falls outside
        // it, while the one started 240 hours ago has no end and stays in. The assertions expect
        // atSea and longAtSea, from two different users, with longAtSea second.
        ExpeditionList list = ServerApi.instance.fetchExpeditions(2);
        assertEquals(2, list.expeditions.size());
        assertEquals(2, list.userCount);
        // Each expedition carries its boat's user row, so the boat id can be read without a second
        // call.
        assertEquals("TN9000000002", list.expeditions.get(0).owner.boatId);
        assertEquals(longAtSea, list.expeditions.get(1).id);
        // With no date window, all three trips come back; the tracked list holds two of them.
        assertEquals(3, ServerApi.instance.getAllExpeditions().size());
        assertEquals(2, ServerApi.instance.getTrackedExpeditions().size());
        // Only atSea belongs to a boat sponsored by manager, so the owner list holds just that
        // trip.
        ArrayList<Expedition> ours2 = ServerApi.instance.getOwnerExpeditions();
        assertEquals(1, ours2.size());
        assertEquals(atSea, ours2.get(0).id);

        // submitReport returns the id of the trip it marked; the status and reasons are then read
        // back through the boat's own trip list.
        assertEquals(atSea, ServerApi.instance.submitReport(atSea, "Fishing activity into protected area.", "open", "*", ""));
        Expedition marked = ServerApi.instance.getUserExpeditions(ours).get(0);
        assertEquals("open", marked.status);
        assertEquals("Fishing activity into protected area.", marked.reasons);
    }

    @Test
    public void crewIsKeptPerBoatAndTopUpsAreRefused() throws Exception {
        Worker worker = new Worker();
        worker.name = "Mani";
        worker.phone = "9000000009";
        worker.state = "Tamil Nadu";
        // intValue holds the new worker's id, which is positive once the worker is stored.
        assertTrue(ServerApi.instance.addWorker(worker).intValue > 0);
        assertEquals("Mani", ServerApi.instance.getWorkers().get(0).name);
        // The lookup is by phone: the stored number gives one hit and an unknown number gives
        // none.
        assertEquals(1, ServerApi.instance.findWorkers("9000000009").size());
        assertEquals(0, ServerApi.instance.findWorkers("9000000008").size());

        // Both top-up calls must fail with an ApiException carrying HTTP code 402; fail runs only
        // if a call returns normally.
        try {
            ServerApi.instance.updateStatus(manager, 3);
            fail("a plan top-up went through");
        } catch (ApiException e) {
            assertEquals(402, e.code);
        }
        try {
            ServerApi.instance.addFunds(3, 500);
            fail("funds were added");
        } catch (ApiException e) {
            assertEquals(402, e.code);
        }
    }

    @Test
    public void homesOfTheOfficeAndTheBoatOwnerStart() throws Exception {
        // One boat has been at sea for an hour, and one trip starts and ends now, so the office
        // should show 1 vessel at sea, 1 in today and 2 vessels in all.
        trip(boat("9000000002", manager), 1, -1);
        trip(boat("9000000003", manager), 0, 0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        FishDepartmentHomeActivity office = Robolectric.buildActivity(FishDepartmentHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) office.findViewById(R.id.totalVesselsInSea)).getText().toString());
        assertEquals("1", ((TextView) office.findViewById(R.id.totalVesselsInToday)).getText().toString());
        assertEquals("2", ((TextView) office.findViewById(R.id.allVesselsLbl)).getText().toString());
        assertEquals(1, office.seaAdapter.getCount());
        // Every receiver registered for the RENNOBEX action must carry RECEIVER_NOT_EXPORTED;
        // receivers without that action are not checked.
        for (ShadowApplication.Wrapper receiver : shadowOf(office.getApplication()).getRegisteredReceivers()) {
            assertTrue(!receiver.intentFilter.hasAction("android.intent.action.RENNOBEX") || (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        }

        BoatOwnerHomeActivity owner = Robolectric.buildActivity(BoatOwnerHomeActivity.class).setup().get();
        // The vessels button on the owner's home opens the owner's vessels list.
        owner.findViewById(R.id.btn_vessels).performClick();
        assertEquals(BoatOwnerVesselsListActivity.class.getName(), shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBoatNumberTypedBeforeTheVesselsLoadKeepsTheScreenUp() throws Exception {
        boat("9000000002", manager);
        boat("9000000003", manager);
        // The executor only collects tasks here, so the vessels list is still empty when the first
        // boat number is typed.
        ArrayList<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        VesselsListActivity vessels = Robolectric.buildActivity(VesselsListActivity.class, new Intent().putExtra("extra", 1)).setup().get();
        vessels.phoneField.setText("TN9000000002");
        // Running the held tasks and idling the looper delivers the list after the typing. The
        // second number must then filter it down to one boat while the screen stays up.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        vessels.phoneField.setText("TN9000000003");
        assertEquals(1, vessels.adapter.getCount());
    }

    /** Two boats: the first's picture is served as first.png, the second's is already kept. */
    static ArrayList<User> twoBoats() {
        FixedHostsTest.profilePicture("first.png");
        User first = new User();
        first.profilePic = "first.png";
        User second = new User();
        second.avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ArrayList<User> boats = new ArrayList<User>();
        boats.add(first);
        boats.add(second);
        // Callers rely on this order: index 1 holds the kept picture, and index 0's avatar is what
        // the load fills in.
        return boats;
    }

    @Test
    public void recycledRowsOfTheVesselsAndTheTripsShowOnlyTheirOwnBoatsPicture() throws Exception {
        ArrayList<User> boats = twoBoats();
        VesselsListActivity vessels = Robolectric.buildActivity(VesselsListActivity.class, new Intent().putExtra("extra", 1)).setup().get();
        // Each adapter is checked with the second boat's bitmap as the picture a reused row must
        // not keep, and a condition that holds once the first boat's avatar has loaded.
        FixedHostsTest.recycledRowShowsOnlyItsOwnPicture(vessels.new VesselAdapter(vessels, boats), boats.get(1).avatar, () -> boats.get(0).avatar != null);

        ArrayList<Expedition> trips = new ArrayList<Expedition>();
        for (User boat : boats) {
            Expedition trip = new Expedition();
            // The trips carry empty dates and only an owner, since the checks look only at the
            // owner's picture.
            trip.startDate = "";
            trip.endDate = "";
            trip.owner = boat;
            trips.add(trip);
        }
        // The previous check leaves the first avatar loaded. Without this reset the load condition
        // would already hold when the next check starts.
        boats.get(0).avatar = null;
        FishDepartmentHomeActivity office = Robolectric.buildActivity(FishDepartmentHomeActivity.class).setup().get();
        // TripListAdapter is an inner class, so it is created on the office instance, and its
        // trips list is set directly.
        FishDepartmentHomeActivity.TripListAdapter tripRows = office.new TripListAdapter(office);
        tripRows.trips = trips;
        FixedHostsTest.recycledRowShowsOnlyItsOwnPicture(tripRows, boats.get(1).avatar, () -> boats.get(0).avatar != null);

        boats.get(0).avatar = null;
        ExpeditionSuspiciousListActivity suspicious = Robolectric.buildActivity(ExpeditionSuspiciousListActivity.class).setup().get();
        FixedHostsTest.recycledRowShowsOnlyItsOwnPicture(suspicious.new ExpeditionAdapter(suspicious, trips), boats.get(1).avatar, () -> boats.get(0).avatar != null);
    }

    /** A trip of the boat that a fisherman reported: 150 + 50 kg, 120 l, fished 6 h over 6 km and 30 min over 1.5 km. */
    static int reported(int userId) throws Exception {
        // The trip started 30 hours ago and ended 1 hour ago.
        int id = trip(userId, 30, 1);
        // The summary is stored as a JSON string, and totalCatch 200 is the sum of the two catch
        // quantities; in the grids, ts is in seconds and dist in metres.
        BackendStub.model("expeditions").get(id).put("totalCatch", 200).put("summary", "{\"summary\":{\"fuel\":120},"
                + "\"catches\":[{\"type\":1,\"qty\":150},{\"type\":2,\"qty\":50}],\"expGrids\":[{\"ts\":21600,\"dist\":6000},{\"ts\":1800,\"dist\":1500}]}");
        return id;
    }

    /** The vessels screen of a boat owner whose boat (ours) reported a trip, while another boat reported one too. */
    BoatOwnerVesselsListActivity ownersVessels(int ours) throws Exception {
        // This user becomes the owner; boatOwnerId ties only ours to it, so the other boat's
        // reported trip must not appear on the owner's screen.
        int owner = ServerApi.instance.register("9000000005", "1234", "", "Owner", "Kanyakumari");
        BackendStub.model("happy_users").get(owner).put("user_type", "boatowner");
        BackendStub.model("happy_users").get(ours).put("boatOwnerId", owner);
        reported(ours);
        reported(boat("9000000003", manager));
        // The owner logs in only after both trips are stored, and stays signed in for the rest of
        // the test.
        ServerApi.instance.login("9000000005", "1234");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BoatOwnerVesselsListActivity vessels = Robolectric.buildActivity(BoatOwnerVesselsListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return vessels;
    }

    @Test
    public void boatOwnerSeesTheTripsOfOwnBoatsOnly() throws Exception {
        int ours = boat("9000000002", manager);
        BoatOwnerVesselsListActivity vessels = ownersVessels(ours);
        // Two trips were reported, but only the one from the owner's boat is listed.
        assertEquals(1, vessels.vesselAdapter.getCount());
        assertEquals(ours, ((Expedition) vessels.vesselAdapter.getItem(0)).userId);
    }

    @Test
    public void fuelOfAnOwnersTripShowsItsDistanceAndTime() throws Exception {
        BoatOwnerVesselsListActivity vessels = ownersVessels(boat("9000000002", manager));
        // getView with no view to reuse inflates a fresh row for item 0. Its fuel button starts
        // the detail screen, and that intent is then used to build the activity.
        vessels.vesselAdapter.getView(0, null, null).findViewById(R.id.fuelBtn).performClick();
        FuelDetailActivity fuel = Robolectric.buildActivity(FuelDetailActivity.class, shadowOf(vessels).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fuel: 120 l", ((TextView) fuel.findViewById(R.id.fuel)).getText().toString());
        // The grid distances add up to 6000 + 1500 = 7500 m, shown as a whole 7 km.
        assertEquals("Distance: 7 km", ((TextView) fuel.findViewById(R.id.distance)).getText().toString());
        // The grid times add up to 21600 + 1800 = 23400 s, formatted with the same DateUtils2
        // call.
        assertEquals("Time: " + DateUtils2.formatDuration(23400), ((TextView) fuel.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void ownersTrackButtonOpensTheTripOnTheMonitor() throws Exception {
        int ours = boat("9000000002", manager);
        BoatOwnerVesselsListActivity vessels = ownersVessels(ours);
        // The monitor receives the trip's id as extra and the boat's user id as extra1.
        vessels.vesselAdapter.getView(0, null, null).findViewById(R.id.navigation).performClick();
        Intent track = shadowOf(vessels).getNextStartedActivity();
        assertEquals(BoatOwnerVesselMonitorActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(((Expedition) vessels.vesselAdapter.getItem(0)).id, track.getIntExtra("extra", 0));
        assertEquals(ours, track.getIntExtra("extra1", 0));
    }

    @Test
    public void vesselsTripsShowBothCharts() throws Exception {
        int ours = boat("9000000002", manager);
        reported(ours);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The boat's user row, fetched from the server, is passed to the trips screen as its
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpeditionListActivity.class).putExtra("extra", ServerApi.instance.getUser(ours));
        ExpeditionListActivity trips = Robolectric.buildActivity(ExpeditionListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pie has one data set with a slice for each catch type; 150 of the 200 kg is 75%, so
        // the first slice is 75.
        DataSetItem<?> slices = trips.pieChart.data.getDataSetByIndex(0);
        assertEquals(2, slices.getEntryCount());
        assertEquals(75f, slices.getEntryForIndex(0).getValue(), 0f);
        // The line chart holds two data sets built from the trip's grids.
        assertEquals(2, trips.lineChart.data.dataSets.size());
        assertEquals(6f, trips.lineChart.data.getDataSetByIndex(1).getEntryForIndex(0).getValue(), 0f);
    }

    @Test
    public void boatsOutAndContactReportsListTheVessels() throws Exception {
        // One boat has a trip that started now with no end, and the other has no trip at all, so
        // the out report counts 1 and the contact report counts both boats.
        trip(boat("9000000002", manager), 0, -1);
        boat("9000000003", manager);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking a radio button switches the report at once; the total text follows the report
        // that was picked.
        reports.outRadioButton.setChecked(true);
        assertEquals("Total: 1", reports.totalText.getText().toString());
        assertEquals(2, reports.resultContainer.getChildCount());
        reports.contactRadioButton.setChecked(true);
        assertEquals("Total: 2", reports.totalText.getText().toString());
        assertEquals(2, reports.resultContainer.getChildCount());
    }

    @Test
    public void aFishingReportTakesItsTripNumberAndABlankOneBuildsNone() throws Exception {
        trip(boat("9000000002", manager), 0, -1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        reports.fishingRadioButton.setChecked(true);
        // A blank trip number comes first and must find nothing; 7 comes next and must find one
        // trip.
        for (String tripNo : new String[] { "", "7" }) {
            reports.downloadButton.performClick();
            // The latest dialog is the one the download button just opened; its custom view is the
            // EditText that takes the trip number.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(tripNo);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The looper is idled so the search result reaches the screen before the count is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tripNo.isEmpty() ? 0 : 1, reports.trips.size());
        }
        // The trip found for the typed 7 reports its number as "007".
        assertEquals("007", reports.trips.get(0).tripNo);
    }

    @Test
    public void driverMonitorDrawsTheBoatsTrackOfToday() throws Exception {
        int ours = boat("9000000002", manager);
        long now = System.currentTimeMillis();
        // The boat signs in to send its own location events, and the office signs back in before
        // opening the screens.
        ServerApi.instance.login("9000000002", "1234");
        // Trip id 0 with an events payload: two type-4 events stamped now, the second slightly
        // further north and east.
        ServerApi.instance.submitReport(0, new JSONObject().put("events", new JSONArray()
                .put(new JSONObject().put("evt", 4).put("lat", 9.97).put("lng", 76.21).put("tm", now))
                .put(new JSONObject().put("evt", 4).put("lat", 9.98).put("lng", 76.22).put("tm", now))));
        ServerApi.instance.login("9000000001", "1234");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpeditionListActivity.class).putExtra("extra", ServerApi.instance.getUser(ours));
        ExpeditionListActivity trips = Robolectric.buildActivity(ExpeditionListActivity.class, intent).setup().get();
        // The track button starts the driver monitor, and its intent is then used to build the
        // monitor.
        trips.findViewById(R.id.track).performClick();
        DriverMonitorActivity monitor = Robolectric.buildActivity(DriverMonitorActivity.class, shadowOf(trips).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The map centres on the last point (9.98, 76.22), while the track starts at the first
        // (9.97, 76.21); each coordinate may differ by 0.001 degrees.
        assertEquals(9.98, monitor.mapView.getMapCenter().getLatitude(), 0.001);
        assertEquals(76.22, monitor.mapView.getMapCenter().getLongitude(), 0.001);
        Polyline track = monitor.polylines.get(0);
        assertEquals(9.97, track.getActualPoints().get(0).getLatitude(), 0.001);
        assertEquals(76.21, track.getActualPoints().get(0).getLongitude(), 0.001);
    }
}
