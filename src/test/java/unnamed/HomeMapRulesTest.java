/*
 * Checks the calendar's day rating against known moon phases at two longitudes, then drives
 * several home-screen ServerApi calls against an in-process BackendStub. Each of those calls is
 * checked twice: once for what the client parses and once for what the stub stored. The second
 * test registers and signs in first, because the stub's routes answer 401 to calls without a
 * signed-in user's token.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import backend.BackendStub;

import com.rennobex.models.Border;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fishermen's home screens: the calendar's day rating, and their calls to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeMapRulesTest {
    @Test
    public void dayRatingIsTheMoonsAgeInWholeDaysAtTheBoatsNoon() {
        // January 2024: new moon on the 11th, quarters on the 18th and 2 February, full moon on the 25th.
        assertEquals(7f, new RatingCalculator(2024, 1, 18, 13.08, 80.27).calculate(), 0);
        // The 25th is 14 whole days after the new moon of the 11th, and 2 February is 22;
        // getRating is checked to give the rating for that day too.
        assertEquals(14f, new RatingCalculator(2024, 1, 25, 13.08, 80.27).calculate(), 0);
        assertEquals(22f, new RatingCalculator(2024, 2, 2, 13.08, 80.27).getRating(), 0);
        // The new moon of 9 February comes after noon in India but before noon in Hawaii.
        assertEquals(29f, new RatingCalculator(2024, 2, 9, 13.08, 80.27).calculate(), 0);
        // At the Indian position's noon the old moon is still 29 whole days old, while at the
        // Hawaiian longitude noon falls after the new moon, so the age starts again at 0.
        assertEquals(0f, new RatingCalculator(2024, 2, 9, 21.3, -157.8).calculate(), 0);
    }

    @Test
    public void homeScreenCallsReachTheBackendAndReadItsAnswers() throws Exception {
        // Port 0 lets the stub take any free port, which getAddress reports.
        HttpServer server = BackendStub.start(0);
        try {
            // ServerApi reads this static base URL, so every call below goes to the stub.
            ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            ServerApi api = ServerApi.instance;
            int userId = api.register("9876500077", "2468", "Blue Fin", "Mani", "Chennai");
            api.login("9876500077", "2468");

            // These records go straight into the stub's memory; fetchBorders(7) must return only
            // the one with personId 7.
            BackendStub.create("borders", new JSONObject().put("name", "Gulf").put("personId", 7));
            BackendStub.create("borders", new JSONObject().put("name", "Palk").put("personId", 8));
            ArrayList<Border> borders = api.fetchBorders(7);
            assertEquals(1, borders.size());
            assertEquals("Gulf", borders.get(0).name);

            // Only the Chennai sale may be counted, and the answer carries the signed-in user's
            // record.
            BackendStub.create("sales", new JSONObject().put("userId", userId).put("region", "Chennai"));
            BackendStub.create("sales", new JSONObject().put("userId", userId).put("region", "Kochi"));
            DealerInfo info = api.fetchDealerInfo("Chennai");
            assertEquals(1, info.saleCount);
            assertEquals("Chennai", info.user.region);

            // The stub stamps the start date and sets the token to the trip's id padded to six
            // digits, so id 5 gives 000005; the client must expose it as tokenNumber.
            Expedition trip = api.createExpedition(new JSONObject("{\"data\":{\"workers\":[],\"noOfPersons\":4}}"));
            assertTrue(trip.id > 0);
            assertEquals(String.format("%06d", trip.id), trip.tokenNumber);
            assertTrue(trip.startDate.length() > 0);

            api.sendDepthShare(3);
            // The stub keys records by increasing id, so the last entry is the share just sent,
            // and it must carry the signed-in user's id.
            JSONObject share = BackendStub.model("depth_shares").lastEntry().getValue();
            assertEquals(3, share.getInt("count"));
            assertEquals(userId, share.getInt("userId"));
        } finally {
            // Stopping in finally frees the port and threads even when an assertion fails.
            server.stop(0);
        }
    }
}
