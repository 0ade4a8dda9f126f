/*
 * Runs the dealer, sub-dealer, admin, engine and mechanic home screens under Robolectric against a
 * local HTTP server from BackendStub. start runs before each test and resets the statics every
 * test relies on: the application context and preferences, the backend's stored models and
 * ServerApi.baseUrl. It also makes AsyncTasks run inline on the calling thread, and stop undoes
 * the proxy setting, the executor override and the server. signIn and raise seed a user of a given
 * type and service tickets through ServerApi. Each test then builds a screen, drains the main
 * looper and checks its views, adapters or the next activity it started.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.rennobex.models.ServiceTicket;
import com.rennobex.models.User;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ServerApi;

/** The dealer, engine, mechanic and admin homes on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DealerScreensTest {
    /**
     * A fresh server for each test, started in start and stopped in stop.
     */
    HttpServer server;

    @Before
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // These are set before any activity is built, so code that reads FishTrackerApplication's
        // statics finds this test's context and a preferences file named for this class.
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("dealers", Context.MODE_PRIVATE);
        // Clearing the stored models before the server starts gives every test an empty backend,
        // so ids and counts from an earlier test do not carry over.
        BackendStub.models.clear();
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // AsyncTask work now runs synchronously on the caller, so a screen's background part
        // completes inside setup; what it posts to the main thread still needs the looper idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // In this file only the recycled-row test sets the proxy; clearing the host stops it being
        // used by later tests.
        System.clearProperty("http.proxyHost");
        ShadowPausedAsyncTask.reset();
        server.stop(0);
    }

    /**
     * Registers with the fixed password 1234 and returns the new user id. The stored row is edited
     * between register and login, so the login already sees the new user_type and captain_name.
     */
    static int signIn(String phone, String userType) throws Exception {
        int id = ServerApi.instance.register(phone, "1234", "", "", "");
        BackendStub.model("happy_users").get(id).put("user_type", userType).put("captain_name", "Ravi");
        ServerApi.instance.login(phone, "1234");
        return id;
    }

    static ServiceTicket raise(String complaint) throws Exception {
        ServiceTicket ticket = new ServiceTicket();
        ticket.boatName = "Sea Star";
        ticket.complaint = complaint;
        // The saved copy, not the local ticket, carries the id and code that the tests compare
        // against.
        ServiceTicket saved = ServerApi.instance.submitTicket(ticket);
        // The 5 ms pause gives each submitted ticket a later clock reading than the one before it.
        Thread.sleep(5);
        return saved;
    }

    @Test
    public void eachUserTypeLandsOnItsHome() {
        // One admin activity is reused. Each navigateToHome starts one activity, and
        // getNextStartedActivity removes it from the queue, so every assertion sees only the
        // latest start.
        AdminHomeActivity admin = Robolectric.buildActivity(AdminHomeActivity.class).create().get();
        Object[][] homes = {{"dealer", DealerMainActivity.class}, {"subdealer", DealerSubHomeActivity.class},
                {"admin", AdminHomeActivity.class}, {"engine", EngineHomeActivity.class}, {"tokenagent", TokenAgentHomeActivity.class}};
        for (Object[] home : homes) {
            // commit writes synchronously, so navigateToHome reads the new type straight away.
            FishTrackerApplication.preferences.edit().putString("user_type", (String) home[0]).commit();
            admin.navigateToHome();
            assertEquals(((Class<?>) home[1]).getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        }
        admin.findViewById(R.id.users).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDealerHomeShowsCreditNobodyPaidFor() throws Exception {
        signIn("9000000011", "dealer");
        // setup runs create, start and resume; idling the looper afterwards lets posted results
        // reach the views.
        DealerMainActivity home = Robolectric.buildActivity(DealerMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No funds have been stored for this dealer, so the credit view shows 0.
        assertEquals("0", ((TextView) home.findViewById(R.id.credit)).getText().toString());
        home.findViewById(R.id.topupTV).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // 0 is the fallback if the extra is missing, so the test fails rather than passing by
        // accident.
        assertEquals(DealerHomeActivity.tvType, next.getIntExtra("extra", 0));
    }

    @Test
    public void theUploadOfWaypointsWaitsForAPickedService() throws Exception {
        signIn("9000000014", "dealer");
        DealerHomeActivity trawler = Robolectric.buildActivity(DealerHomeActivity.class, new Intent().putExtra("extra", DealerHomeActivity.trawlerType)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        trawler.findViewById(R.id.upload).performClick();
        // Nothing starts: with no service picked, upload raises the no-credits alert instead.
        assertEquals(null, shadowOf(trawler).getNextStartedActivity());
        assertEquals(trawler.getString(R.string.label_no_credits), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theEngineHomeCountsTicketsAndNarrowsThemByComplaint() throws Exception {
        signIn("9000000012", "engine");
        // Complaints form a tree through parentId, with 0 marking a top-level entry: Engine and
        // Hull at the top, Noise under Engine.
        int engine = BackendStub.create("complaints", new JSONObject().put("name", "Engine").put("parentId", 0)).getInt("id");
        BackendStub.create("complaints", new JSONObject().put("name", "Noise").put("parentId", engine));
        BackendStub.create("complaints", new JSONObject().put("name", "Hull").put("parentId", 0));
        ServiceTicket noise = raise("Noise");
        raise("Hull");
        // After this move there is one open ticket (Hull) and one waiting ticket (Noise), counted
        // in that order by the status list.
        ServerApi.instance.updateTicketStatus(noise.id, "waiting", new JSONObject().put("assigners", new JSONArray()));

        EngineHomeActivity home = Robolectric.buildActivity(EngineHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open: 1", home.statusAdapter.getItem(0));
        assertEquals("waiting: 1", home.statusAdapter.getItem(1));
        // The first ticket row's text begins with the Noise ticket's code.
        assertTrue(home.ticketAdapter.getItem(0).startsWith(noise.code));

        // Clicking category 0 (Engine) leaves Noise at index 1 of the category list and narrows
        // the tickets to the Noise one only.
        home.categoryList.performItemClick(null, 0, 0);
        assertEquals("Noise", home.categoryAdapter.getItem(1).name);
        assertEquals(1, home.ticketAdapter.getCount());
        assertEquals(noise.id, home.shownTickets.get(0).id);

        // Clicking status row 0 opens the ticket list for that status, with "open" passed as
        // extra1.
        home.statusList.performItemClick(null, 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("open", next.getStringExtra("extra1"));
    }

    @Test
    public void aRecycledRowOfTheTicketsUsersShowsOnlyItsOwnUsersPicture() throws Exception {
        // HttpURLConnection now sends plain HTTP requests through the local server as a proxy,
        // whatever host a URL names; stop clears the host again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        ArrayList<User> users = FisheriesTest.twoBoats();
        ServiceListActivity screen = Robolectric.buildActivity(ServiceListActivity.class, new Intent().putExtra("extra", new ArrayList<ServiceTicket>())).setup().get();
        // UserAdapter is an inner class, so it is created on the screen instance, and its users
        // list is then set directly.
        ServiceListActivity.UserAdapter rows = screen.new UserAdapter(screen, true);
        rows.users = users;
        // The check uses the second user's existing bitmap and a condition that holds once the
        // first user's avatar has been filled in.
        FixedHostsTest.recycledRowShowsOnlyItsOwnPicture(rows, users.get(1).avatar, () -> users.get(0).avatar != null);
    }

    @Test
    public void theMechanicHomeListsTheTicketsAssignedToHim() throws Exception {
        int mechanic = signIn("9000000013", "mechanic");
        ServiceTicket ticket = raise("Noise");
        raise("Hull");
        JSONObject assigner = new JSONObject().put("userId", mechanic).put("captainName", "Ravi");
        // The assigner entry names the mechanic's user id; the Hull ticket has no assigner and
        // must not appear on his home.
        ServerApi.instance.updateTicketStatus(ticket.id, "waiting", new JSONObject().put("assigners", new JSONArray().put(assigner)));

        // no location service runs here to bind to
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), LocationUpdatesService.class));
        // The activity is built only after the service is declared unbindable, so its bind attempt
        // fails at once.
        MechanicActivity home = Robolectric.buildActivity(MechanicActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the ticket assigned to him is listed, out of the two raised.
        assertEquals(1, home.homeFragment.ticketAdapter.getCount());
        assertEquals(ticket.id, ((ServiceTicket) home.homeFragment.ticketAdapter.getItem(0)).id);
    }
}
