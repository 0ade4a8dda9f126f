/*
 * Exercises the map screens against the BackendStub HTTP server and a fresh FishDatabase: fetching
 * borders and their boundary files, storing PFZ spots and their latest expiry, saving a PFZ route
 * as a track, and adding stones, fish markers and a go-to target on the traditional map. Each test
 * clears the stub's models, signs up a user of its own, and points the HTTP proxy at the stub. Map
 * fragment tests host TrackMapFragment2 in a bare Activity and give it one position update first.
 * Typed positions are degrees, minutes and thousandths of a minute.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.rennobex.JoinedScreensTest.settle;
import static com.rennobex.JoinedScreensTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Border;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.FishDatabase;
import unnamed.PfzPoint;
import unnamed.ServerApi;
import unnamed.TrackMapFragment2;

/** The map screens' jobs: borders and their boundary files, PFZ spots, and marking a fish spot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapScreensTest {
    /**
     * A static counter kept across tests, so each test gets the next phone: the first is
     * 9876510000, then 9876510001, and so on.
     */
    static int users;
    HttpServer server;

    @Before
    public void start() throws Exception {
        // Empties the stub's stored models, so records seeded by an earlier test are not listed.
        BackendStub.models.clear();
        server = BackendStub.start(0);
        int port = server.getAddress().getPort();
        ServerApi.baseUrl = "http://127.0.0.1:" + port + "/api";
        // The border files are fetched from a fixed host; the proxy setting points it at the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Context context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        // The stand-in keeps its users for the whole run, so each test signs up a user of its own.
        String phone = "98765" + (10000 + users++);
        ServerApi.instance.register(phone, "4321", "Sea Star", "Ravi", "Chennai");
        ServerApi.instance.login(phone, "4321");
    }

    /**
     * settle() runs before the database is closed and the server stopped, so background tasks
     * finish against live resources.
     */
    @After
    public void stop() throws Exception {
        settle();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        FishTrackerApplication.database.close();
        server.stop(0);
    }

    /**
     * Tapping a listed border must download its boundary file and store the border under its name.
     */
    @Test
    public void borderScreenListsTheServersBordersAndStoresTheTappedOnesBoundary() throws Exception {
        // Creates the record and its file while holding the BackendStub class lock, so both are
        // added together.
        synchronized (BackendStub.class) {
            JSONObject border = BackendStub.create("borders", new JSONObject().put("name", "Palk Bay").put("type", 1));
            HashMap<String, byte[]> files = new HashMap<String, byte[]>();
            // The file name is the new border's id plus .txt, and the file holds one point at
            // 9.25, 79.5.
            files.put(border.getInt("id") + ".txt", "[{\"lat\":9.25,\"lng\":79.5}]".getBytes("UTF-8"));
            BackendStub.containers.put("borders", files);
        }
        final BorderActivity activity = Robolectric.buildActivity(BorderActivity.class).setup().get();
        // The list is loaded in the background; the test waits for the adapter and then expects
        // one row.
        waitFor(() -> activity.bordersAdapter != null);
        assertEquals(1, activity.bordersList.getAdapter().getCount());
        View row = activity.bordersAdapter.getView(0, null, activity.bordersList);
        assertEquals("Palk Bay", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // The tap fetches the boundary and stores it, so the test waits for a stored border.
        activity.bordersList.performItemClick(row, 0, 0);
        waitFor(() -> FishTrackerApplication.database.getBorders().size() == 1);
        Border stored = FishTrackerApplication.database.getBorders().get(0);
        assertEquals("Palk Bay", stored.name);
        // The stored border's first point must be the latitude from the file.
        assertEquals(9.25, stored.toGeoPoints().get(0).getLatitude(), 1e-9);
    }

    /**
     * The live map must store both PFZ spots from the backend with their fields, and save the
     * later expiry as a pref.
     */
    @Test
    public void liveMapStoresTheServersPfzSpotsAndTheirLatestExpiry() throws Exception {
        synchronized (BackendStub.class) {
            // Two spots: type 2 with a depth range and an earlier expiry, and type 1 with a later
            // expiry and no depths.
            BackendStub.create("nearest_spots", new JSONObject().put("lat", 9.5).put("lng", 79.1).put("type", 2)
                    .put("depth_from", 20).put("depth_to", 40).put("expireson", 1700000000000L));
            BackendStub.create("nearest_spots", new JSONObject().put("lat", 9.7).put("lng", 79.4).put("type", 1)
                    .put("expireson", 1700000900000L));
        }
        Robolectric.buildActivity(LiveMapActivity.class).setup();
        // Once the pref holds the later of the two expiry values, the spots have been stored, and
        // they can be read back.
        waitFor(() -> "1700000900000".equals(FishTrackerApplication.getStringPref("expireson")));
        ArrayList<PfzPoint> spots = FishTrackerApplication.database.getPfzPoints();
        assertEquals(2, spots.size());
        // Picks the type 2 spot by type, since the order of the stored rows is not relied on.
        PfzPoint tuna = spots.get(0).type == 2 ? spots.get(0) : spots.get(1);
        assertEquals(79.1, tuna.longitude, 1e-9);
        assertEquals(40, tuna.depthTo, 1e-9);
        assertEquals(1700000000000L, tuna.time);
    }

    /**
     * The intent gives the points, the track type and a note; Save must store them as one recorded
     * track.
     */
    @Test
    public void pfzMapSavesTheNearbyPointsItWasGivenAsATrackOfTheChosenType() throws Exception {
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        points.add(new GeoPoint(9.31, 79.21));
        points.add(new GeoPoint(9.35, 79.26));
        // The extras are the point list, type 3 and the note "Reef run"; the asserts read them
        // back from the saved track.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PfzActivity.class)
                .putExtra("extra", points).putExtra("extra1", 3).putExtra("extradate", "Reef run");
        PfzActivity pfz = Robolectric.buildActivity(PfzActivity.class, intent).setup().get();
        pfz.findViewById(R.id.save).performClick();

        ArrayList<WayTrack> tracks = FishTrackerApplication.database.getRecordedTracks();
        assertEquals(1, tracks.size());
        assertEquals(3, tracks.get(0).trackType);
        assertEquals("Reef run", tracks.get(0).note);
        ArrayList<WayTrackPoint> saved = FishTrackerApplication.database.getWayPoints(tracks.get(0));
        assertEquals(2, saved.size());
        // getWayPoints lists the newest first, so the route's last point comes first.
        assertEquals(79.26, saved.get(0).lng, 1e-9);
    }

    /** The traditional map as the recording screen shows it, after a first position fix. */
    static TrackMapFragment2 openTraditionalMap() {
        // A plain Activity hosts the fragment, and android.R.id.content is its container.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrackMapFragment2 map = new TrackMapFragment2();
        // commitNow attaches the fragment at once, so its views exist when the update below
        // arrives.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // Gives the map a position of 9.3, 79.2; the fish marker test expects exactly this
        // position on its marker.
        map.onLocationChanged(9.3, 79.2, 4.0, 90f);
        return map;
    }

    /**
     * A stone typed through the map menu's add-stone form must be stored at the position worked
     * out from its fields.
     */
    @Test
    public void stoneTypedInDegreesMinutesAndThousandthsIsStoredAtThatPosition() {
        TrackMapFragment2 map = openTraditionalMap();
        map.popupMenuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the menu's listener with the AddStoneinMap item, as if the item had been chosen.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.AddStoneinMap));
        map.latDegInput.setText("09");
        map.latMinInput.setText("18");
        map.latSecInput.setText("500");
        map.lngDegInput.setText("079");
        map.lngMinInput.setText("12");
        map.lngSecInput.setText("250");
        map.notesInput.setText("rock");
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only an ACTION_DOWN is sent to Add, and the asserts below expect that alone to save the
        // stone and close the popup.
        popup.getContentView().findViewById(R.id.add).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        StonePoint stone = FishTrackerApplication.database.getStonePoints().get(0);
        // 09-18-500 gives 9 + 18.5/60 ≈ 9.3083, and 079-12-250 gives 79 + 12.25/60 ≈ 79.2042.
        assertEquals(9 + 18.5 / 60, stone.latitude, 1e-9);
        assertEquals(79 + 12.25 / 60, stone.longitude, 1e-9);
        assertEquals("rock", stone.notes);
        assertTrue(!popup.isShowing());
    }

    /**
     * The fish marker popup must save the chosen marker type at the boat's position, with sequence
     * number 1.
     */
    @Test
    public void fishMarkerPopupStoresTheChosenMarkerAtTheBoatsPositionWithTheNextNumber() throws Exception {
        TrackMapFragment2 map = openTraditionalMap();
        map.fishMarkerButton.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView().findViewById(R.id.stonetype);
        // Clicks entry 2 of the type list; a null view is enough for this click.
        types.performItemClick(null, 2, 2);
        popup.getContentView().findViewById(R.id.add).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        assertTrue(!popup.isShowing());
        ArrayList<BuoyTrackPoint> points = FishTrackerApplication.database.getBuoyPoints();
        assertEquals(1, points.size());
        // The stored type must be basicTypes[2], the entry clicked.
        assertEquals((int) BuoyTrackPoint.basicTypes[2], points.get(0).type);
        assertEquals(9.3, points.get(0).lat, 1e-9);
        assertEquals(79.2, points.get(0).lng, 1e-9);
        assertEquals(1, points.get(0).seq);
        // The label shows the sequence number padded to three digits under "No".
        assertEquals("No\n001", map.lastSeqText.getText().toString());
    }

    /**
     * A go-to with a bearing but no distance must leave the destination panel hidden.
     */
    @Test
    public void goToBearingWithNoDistanceLeavesTheDestinationPanelHidden() {
        TrackMapFragment2 map = openTraditionalMap();
        map.navigationMenuButton.performClick();
        AlertDialog goTo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) goTo.findViewById(R.id.bearing)).setText("45");
        // Confirms with only the bearing field filled.
        goTo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.GONE, map.destinationView.getVisibility());
    }
}
