/*
 * Exercises the track screens' ServerApi calls against an in-process BackendStub, switching
 * sign-ins between two users to check both sides of a share. It also checks DepthLayer's markers
 * against a local FishDatabase. The database is opened before each test, and the backend tests
 * empty the stub's records first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import backend.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The track screens' jobs: sharing and backup through the backend, device registration, catch spots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TracksTest {
    Context context;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        FishTrackerApplication.database = new FishDatabase(context).open();
    }

    @Test
    public void sharesStonesAndBackedUpTracksWithAFriendThroughTheBackend() throws Exception {
        // The stub's records are static and outlive a test; without clearing, registering a login
        // that already exists is refused with 422.
        BackendStub.models.clear();
        HttpServer server = BackendStub.start(0);
        try {
            ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            ServerApi api = ServerApi.instance;
            // The friend registers first so the sender can share to its id.
            int friend = api.register("9000000002", "2222", "Boat B", "Bala", "Chennai");
            api.register("9000000001", "1111", "Boat A", "Anbu", "Chennai");
            api.login("9000000001", "1111");
            JSONArray stones = new JSONArray().put(new JSONObject().put("lat", 9.5).put("lng", 79.25).put("StoneType", 3));
            assertEquals(1, api.shareStones(stones, friend));
            // The stone went to the friend, so the sender's list of stones shared with him is
            // empty.
            assertEquals(0, api.getSharedStoneDetails().size());
            api.login("9000000002", "2222");
            int share = api.getSharedStoneDetails().get(0).id;
            assertEquals(79.25, new JSONArray(api.getWaypoints(share).stringValue).getJSONObject(0).getDouble("lng"), 0);
            api.login("9000000001", "1111");

            WayTrack track = new WayTrack();
            track.note = "north reef";
            // saveTrack returns the local id that the points' wayId must carry for the backup to
            // include them.
            track.trackId = FishTrackerApplication.database.saveTrack(track);
            ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
            for (int i = 0; i < 2; i++) {
                WayTrackPoint point = new WayTrackPoint();
                point.lat = 9 + i;
                point.wayId = track.trackId;
                points.add(point);
            }
            FishTrackerApplication.database.saveWayPoints(points);
            // The server id from the backup is what getMyTracks returns, along with the note and
            // both points as a JSON array in values.
            track.serverId = api.backupTrack(track);
            WayTrack stored = api.getMyTracks().get(0);
            assertEquals(track.serverId, stored.serverId);
            assertEquals("north reef", stored.note);
            assertEquals(2, new JSONArray(stored.values).length());

            ArrayList<WayTrack> shared = new ArrayList<WayTrack>();
            shared.add(track);
            api.shareTracks(shared, friend);
            api.login("9000000002", "2222");
            // Signed in as the friend, exactly one share_tracks row names him, and none remains
            // after deleting by the track's server id.
            assertEquals(1, api.callArray("GET", "/share_tracks", ServerApi.where("friendId", friend), null).length());
            api.deleteSharedTrack(track.serverId);
            assertEquals(0, api.callArray("GET", "/share_tracks", ServerApi.where("friendId", friend), null).length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void registersTheDeviceOnceAndThenChangesItsBoatType() throws Exception {
        BackendStub.models.clear();
        HttpServer server = BackendStub.start(0);
        try {
            ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            ServerApi api = ServerApi.instance;
            int user = api.register("9000000003", "3333", "Boat C", "Chelvi", "Karaikal");
            api.login("9000000003", "3333");
            // Registering returns the device token; updateHardware then sets boat type 1 on that
            // same record, so the user still has one device.
            assertEquals("device-1", api.registerHardware(0, "device-1").deviceToken);
            api.updateHardware(1, "device-1");
            assertEquals(1, api.getHardwareList(user).size());
            assertEquals(1, api.callArray("GET", "/hardwares", ServerApi.where("userId", user), null).getJSONObject(0).getInt("boatType"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void catchSpotsAroundAPositionAndTheStonesThere() {
        ArrayList<CatchRecord> records = new ArrayList<CatchRecord>();
        // Catch spots at latitudes 10.05 and 10.5 on longitude 79, with a stone at 9.95, 79.02,
        // all looked up around 10, 79.
        for (double lat : new double[] { 10.05, 10.5 }) {
            CatchRecord record = new CatchRecord();
            record.latitude = lat;
            record.longitude = 79;
            records.add(record);
        }
        FishTrackerApplication.database.upsertCatchRecord(records);
        StonePoint stone = new StonePoint();
        stone.latitude = 9.95;
        stone.longitude = 79.02;
        FishTrackerApplication.database.insertStonePoint(stone);
        DepthLayer layer = new DepthLayer(new MapView(context), context, null);
        layer.loadAt(10, 79);
        // One marker comes back: the spot at 10.05 is 0.05 degrees from the position, the one at
        // 10.5 ten times farther.
        assertEquals(1, layer.markers.size());
        layer.stoneEnabled = true;
        layer.loadAt(10, 79);
        // With stones enabled, the stone near the position adds a second marker.
        assertEquals(2, layer.markers.size());
        layer.setTracks(records);
        // setTracks shows the records given, so the far spot at 10.5 now holds the second marker.
        assertTrue(layer.markers.get(1).getPosition().getLatitude() > 10.4);
    }
}
