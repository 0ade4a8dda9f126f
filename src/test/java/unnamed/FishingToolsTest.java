/*
 * Checks MoonPhase's sun, moon and phase values for one location against fixed bounds, then runs a
 * whole trip report. Record points saved to FishDatabase, a harbour location and a product list
 * are turned into JSON by TrackOverlays, submitted through ServerApi to BackendStub's server and
 * read back as an Expedition. Both tests change process-wide state and undo the time zone,
 * locations, database and server in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import backend.BackendStub;

import com.rennobex.FishTrackerApplication;
import com.rennobex.models.Product;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fishing tools' rules: sun and moon of the solunar calendar, and the end-of-trip report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FishingToolsTest {

    @Test
    public void moonPhaseGivesSunAndMoonTimesAndThePhaseAtKochi() {
        TimeZone before = TimeZone.getDefault();
        // The expected hours are local clock hours at Kochi, so the default zone is fixed to
        // India's while the calculation runs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // full moon of 25 January 2024: sunrise 06:48, sunset 18:28, moonrise after sunset
            MoonPhase full = new MoonPhase(9.93, 76.26, 2024, 1, 25);
            full.calculate();
            // moonriseAzimuth and moonsetAzimuth are compared with sunrise and sunset in decimal
            // hours: 0.8 of an hour is 48 minutes, so 6.8 reads 6:48, as formatTime shows.
            assertEquals(6.8, full.moonriseAzimuth, 0.15);
            assertEquals(18.47, full.moonsetAzimuth, 0.15);
            assertTrue(full.moonriseTime > 17.9 && full.moonriseTime < 18.6);
            // phaseAge is in days; the window is about 1.85 days either side of 14.77, half of a
            // 29.53-day lunar month.
            assertTrue(full.phaseAge > 12.92 && full.phaseAge < 16.61);
            assertTrue(full.illumination > 99);
            assertEquals("6:48 AM", full.formatTime(6.8));
            // no upper transit falls on that day; the moon is underfoot around noon
            assertEquals(-1, full.moonsetTime, 0);
            assertEquals(12.3, full.moonTransitAltitude, 0.3);

            // new moon of 11 January 2024
            MoonPhase dark = new MoonPhase(9.93, 76.26, 2024, 1, 11);
            dark.calculate();
            // A new moon's age can sit just after the start or just before the end of the cycle,
            // so both ends are accepted.
            assertTrue(dark.phaseAge < 1.85 || dark.phaseAge > 27.68);
            assertTrue(dark.illumination < 5);
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void tripReportCarriesTheRecordedEffortAndCatchToTheFishingEfforts() throws Exception {
        HttpServer server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        Context context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
        GpsPoint harbour = new GpsPoint();
        harbour.latitude = 8.88;
        harbour.longitude = 76.59;
        FishTrackerApplication.locations.add(harbour);
        try {
            // The number is varied with the clock because BackendStub's models are not cleared
            // here, so a user from another test could already hold a fixed number.
            String phone = "98766" + System.nanoTime() % 100000;
            ServerApi.instance.register(phone, "4321", "Sea Star", "Ravi", "Kollam");
            ServerApi.instance.login(phone, "4321");
            long start = System.currentTimeMillis() - 3600000L;
            for (int i = 0; i < 3; i++) {
                PositionRecord point = new PositionRecord();
                point.latitude = 8.881 + i * 0.0001;
                point.longitude = 76.591;
                // The three points are ten minutes apart; first to last spans two 600000 ms steps,
                // 1200 seconds, the value the grid's timestamp is checked against.
                point.timestamp = start + i * 600000L;
                point.type = i == 0 ? PositionRecord.TYPE_START : PositionRecord.TYPE_POSITION;
                FishTrackerApplication.database.saveRecordPoint(point);
            }
            Product squid = new Product();
            squid.type = "1";
            squid.reserved = 5;
            ArrayList<Product> products = new ArrayList<Product>();
            products.add(squid);

            // The reserved count of 5 for product type 1 is what the trip must show as totalCatch
            // and as the first catch's count.
            JSONObject report = TrackOverlays.instance.buildTripJson(false, 0, products);
            int id = ServerApi.instance.submitReport(0, report).id;

            Expedition trip = null;
            // The submitted report is found by the id submitReport returned. If it is missing,
            // trip stays null and the next assertion throws NullPointerException.
            for (Expedition e : ServerApi.instance.getExpeditions(30)) {
                if (e.id == id) {
                    trip = e;
                }
            }
            assertEquals(5, trip.totalCatch);
            assertEquals(1, trip.grids.size());
            assertEquals(1200, trip.grids.get(0).timestamp);
            assertEquals(5, trip.catches.get(0).count);
        } finally {
            FishTrackerApplication.locations.clear();
            FishTrackerApplication.database.close();
            server.stop(0);
        }
    }
}
