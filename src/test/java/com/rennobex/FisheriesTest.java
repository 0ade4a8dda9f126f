package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ApiException;
import unnamed.Expedition;
import unnamed.ExpeditionList;
import unnamed.FishDatabase;
import unnamed.ServerApi;
import unnamed.Worker;

/** The fisheries office's and boat owners' screens and calls, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FisheriesTest {
    static final long HOUR = 3600000L;
    HttpServer server;
    int manager;

    @Before
    public void start() throws Exception {
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        BackendStub.models.clear();
        Context context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("fisheries", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        manager = ServerApi.instance.register("9000000001", "1234", "", "Office", "Kanyakumari");
        ServerApi.instance.login("9000000001", "1234");
    }

    @After
    public void stop() {
        ShadowPausedAsyncTask.reset();
        FishTrackerApplication.database.close();
        System.clearProperty("http.proxyHost");
        server.stop(0);
    }

    int boat(String phone, int sponsorId) throws Exception {
        int id = ServerApi.instance.register(phone, "1234", "Boat " + phone, "Owner", "Kanyakumari");
        BackendStub.model("happy_users").get(id).put("boat_id", "TN" + phone).put("sponsorId", sponsorId);
        return id;
    }

    static int trip(int userId, long startedHoursAgo, long endedHoursAgo) throws Exception {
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
        int other = boat("9000000003", 77);
        int atSea = trip(ours, 1, -1);
        trip(other, 120, 100);
        int longAtSea = trip(other, 240, -1);

        ExpeditionList list = ServerApi.instance.fetchExpeditions(2);
        assertEquals(2, list.expeditions.size());
        assertEquals(2, list.userCount);
        assertEquals("TN9000000002", list.expeditions.get(0).owner.boatId);
        assertEquals(longAtSea, list.expeditions.get(1).id);
        assertEquals(3, ServerApi.instance.getAllExpeditions().size());
        assertEquals(2, ServerApi.instance.getTrackedExpeditions().size());
        ArrayList<Expedition> ours2 = ServerApi.instance.getOwnerExpeditions();
        assertEquals(1, ours2.size());
        assertEquals(atSea, ours2.get(0).id);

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
        assertTrue(ServerApi.instance.addWorker(worker).intValue > 0);
        assertEquals("Mani", ServerApi.instance.getWorkers().get(0).name);
        assertEquals(1, ServerApi.instance.findWorkers("9000000009").size());
        assertEquals(0, ServerApi.instance.findWorkers("9000000008").size());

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
        trip(boat("9000000002", manager), 1, -1);
        trip(boat("9000000003", manager), 0, 0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        FishDepartmentHomeActivity office = Robolectric.buildActivity(FishDepartmentHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) office.findViewById(R.id.totalVesselsInSea)).getText().toString());
        assertEquals("1", ((TextView) office.findViewById(R.id.totalVesselsInToday)).getText().toString());
        assertEquals("2", ((TextView) office.findViewById(R.id.allVesselsLbl)).getText().toString());
        assertEquals(1, office.seaAdapter.getCount());

        BoatOwnerHomeActivity owner = Robolectric.buildActivity(BoatOwnerHomeActivity.class).setup().get();
        owner.findViewById(R.id.btn_vessels).performClick();
        assertEquals(BoatOwnerVesselsListActivity.class.getName(), shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
    }
}
