/*
 * Runs ServerApi against the HTTP server BackendStub starts on a free port, with its models
 * cleared before each test, and covers service tickets, branch saving and a dealer's credit.
 * signIn registers a user, writes user_type straight into the server's happy_users record and then
 * logs in. Whoever logged in last is the one later calls act for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import backend.BackendStub;

import com.rennobex.models.ServiceTicket;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Service tickets, branches and the dealer's credit through ServerApi against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DealersApiTest {
    HttpServer server;

    @Before
    public void startBackend() throws Exception {
        // Clearing the models first keeps records of one test out of the next. Port 0 lets the
        // system pick a free port, and baseUrl is then pointed at it on the loopback address.
        BackendStub.models.clear();
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    static int signIn(String phone, String userType) throws Exception {
        int id = ServerApi.instance.register(phone, "1234", "", "", "");
        // The role is written into the stored record between register and login, so the login that
        // follows runs with it.
        BackendStub.model("happy_users").get(id).put("user_type", userType);
        ServerApi.instance.login(phone, "1234");
        return id;
    }

    @Test
    public void aTicketReachesOnlyTheMechanicItIsAssignedTo() throws Exception {
        int mechanic = signIn("9000000001", "mechanic");
        // Only the first signIn's id is kept. The last call leaves the engine user logged in, so
        // that user submits the ticket below.
        signIn("9000000002", "mechanic");
        signIn("9000000003", "engine");
        ServiceTicket ticket = new ServiceTicket();
        ticket.boatName = "Sea Star";
        ticket.complaint = "Engine noise";
        ServiceTicket saved = ServerApi.instance.submitTicket(ticket);
        assertEquals("open", saved.status);
        assertTrue(saved.code.length() > 0);

        JSONObject assigner = new JSONObject().put("userId", mechanic).put("captainName", "Ravi");
        // Assigning sets the status to waiting, lists the mechanic in assigners and sets a price
        // of 500. The engine user still sees the ticket in the list.
        ServerApi.instance.updateTicketStatus(saved.id, "waiting", new JSONObject().put("assigners", new JSONArray().put(assigner)).put("price", 500));
        ArrayList<ServiceTicket> all = ServerApi.instance.getServiceTickets();
        assertEquals(1, all.size());
        assertEquals("waiting", all.get(0).status);
        assertTrue(all.get(0).hasUserId(mechanic));
        assertEquals(500, all.get(0).price, 0);

        // Logged in as the other mechanic the list is empty. The assigned mechanic sees the ticket
        // and moves it to accepted.
        ServerApi.instance.login("9000000002", "1234");
        assertTrue(ServerApi.instance.getServiceTickets().isEmpty());
        ServerApi.instance.login("9000000001", "1234");
        ServerApi.instance.updateTicketStatus(saved.id, "accepted");
        assertEquals("accepted", ServerApi.instance.getServiceTickets().get(0).status);
    }

    @Test
    public void anEditedBranchKeepsItsId() throws Exception {
        signIn("9000000004", "engine");
        FishingSpot branch = new FishingSpot();
        branch.name = "Chennai";
        branch.latitude = 13.08;
        branch.longitude = 80.27;
        // Saving the same FishingSpot object again after renaming it edits the record rather than
        // adding one, as the single entry with the first id shows.
        int id = ServerApi.instance.saveBranch(branch).id;
        branch.name = "Chennai harbour";
        ServerApi.instance.saveBranch(branch);
        ArrayList<FishingSpot> branches = ServerApi.instance.getBranches();
        assertEquals(1, branches.size());
        assertEquals(id, branches.get(0).id);
        assertEquals("Chennai harbour", branches.get(0).name);
        assertEquals(80.27, branches.get(0).longitude, 1e-9);
    }

    @Test
    public void aDealerHasNoCreditAndEveryChargeIsRefused() throws Exception {
        signIn("9000000005", "dealer");
        assertEquals(0, ServerApi.instance.getCredit().balance);
        try {
            // Both paid calls fail with HTTP 402, and the last check shows the refused upload left
            // no dealer_routes model behind.
            ServerApi.instance.topUp(1, 2);
            fail("a top-up was paid");
        } catch (ApiException e) {
            assertEquals(402, e.code);
        }
        try {
            ServerApi.instance.uploadRoute(1, new JSONArray(), 1, "route");
            fail("an upload was paid");
        } catch (ApiException e) {
            assertEquals(402, e.code);
        }
        assertFalse(BackendStub.models.containsKey("dealer_routes"));
    }
}
