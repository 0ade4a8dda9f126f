package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.models.Border;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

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

import unnamed.FishDatabase;
import unnamed.NearestSpot;
import unnamed.ServerApi;

/** The map screens' jobs that rest on the backend: borders, their boundary files and PFZ spots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapScreensTest {
    HttpServer server;

    @Before
    public void start() throws Exception {
        BackendStub.models.clear();
        server = BackendStub.start(0);
        int port = server.getAddress().getPort();
        ServerApi.baseUrl = "http://127.0.0.1:" + port + "/api";
        // The border files are fetched from a fixed host; the proxy setting points it at the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Context context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        ServerApi.instance.register("9876500002", "4321", "Sea Star", "Ravi", "Chennai");
        ServerApi.instance.login("9876500002", "4321");
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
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

    @Test
    public void borderScreenListsTheServersBordersAndStoresTheTappedOnesBoundary() throws Exception {
        synchronized (BackendStub.class) {
            JSONObject border = BackendStub.create("borders", new JSONObject().put("name", "Palk Bay").put("type", 1));
            HashMap<String, byte[]> files = new HashMap<String, byte[]>();
            files.put(border.getInt("id") + ".txt", "[{\"lat\":9.25,\"lng\":79.5}]".getBytes("UTF-8"));
            BackendStub.containers.put("borders", files);
        }
        final BorderActivity activity = Robolectric.buildActivity(BorderActivity.class).setup().get();
        waitFor(() -> activity.bordersAdapter != null);
        assertEquals(1, activity.bordersList.getAdapter().getCount());
        View row = activity.bordersAdapter.getView(0, null, activity.bordersList);
        assertEquals("Palk Bay", ((TextView) row.findViewById(R.id.name)).getText().toString());

        activity.bordersList.performItemClick(row, 0, 0);
        waitFor(() -> FishTrackerApplication.database.getBorders().size() == 1);
        Border stored = FishTrackerApplication.database.getBorders().get(0);
        assertEquals("Palk Bay", stored.name);
        assertEquals(9.25, stored.toGeoPoints().get(0).getLatitude(), 1e-9);
    }

    @Test
    public void pfzSpotsAreReadFromTheServerWithTheirDepthsAndExpiry() throws Exception {
        synchronized (BackendStub.class) {
            BackendStub.create("nearest_spots", new JSONObject().put("lat", 9.5).put("lng", 79.1).put("type", 2)
                    .put("depth_from", 20).put("depth_to", 40).put("expireson", 1700000000000L));
        }
        ArrayList<NearestSpot> spots = ServerApi.instance.getNearestSpots();
        assertEquals(1, spots.size());
        assertEquals(79.1, spots.get(0).longitude, 1e-9);
        assertEquals(2, spots.get(0).type);
        assertEquals(40, spots.get(0).depthTo, 1e-9);
        assertEquals(1700000000000L, spots.get(0).time);
    }
}
