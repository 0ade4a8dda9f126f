/*
 * Robolectric tests for a GPS recording service, its broadcast command receiver, two text parsers
 * and a heading filter. Before each test, preferences and an opened database are placed on static
 * fields of FishTrackerApplication, so the service and the assertions read one store; the database
 * is closed after each test. The NMEA test feeds sentences straight into the static processNmea
 * with a bare service instance. The broadcast test runs the service lifecycle and drains the main
 * looper before checking the database.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rennobex.FishTrackerApplication;
import com.rennobex.RennobexService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The recording service reading a GPS receiver's sentences, and the filters of the record screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingTest {

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        // These are set before any test body runs because the service and the assertions read them
        // from static fields rather than receiving them.
        FishTrackerApplication.preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
    }

    @After
    public void close() {
        FishTrackerApplication.database.close();
    }

    /**
     * Every sentence shares the time 123519, status A, longitude 07806.7734 E and date 150620;
     * only the latitude and hemisphere vary.
     */
    private static String rmc(String latitude, String hemisphere) {
        return "$GPRMC,123519,A," + latitude + "," + hemisphere + ",07806.7734,E,0.00,15.65,150620,,,A*55";
    }

    @Test
    public void aCycloneCommandIsTakenOnlyFromTheAppsOwnBroadcast() {
        // Runs create and startCommand so that any receivers the service registers in its
        // lifecycle are in place before the loop inspects them.
        Robolectric.buildService(RennobexService.class).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper receiver : Shadows.shadowOf(app).getRegisteredReceivers()) {
            // Receivers without the RENNOBEX action pass; any that has it must carry the
            // RECEIVER_NOT_EXPORTED flag.
            assertTrue(!receiver.intentFilter.hasAction("android.intent.action.RENNOBEX") || (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        }
        app.sendBroadcast(new Intent("android.intent.action.RENNOBEX").putExtra("message", "t=3&l=9.5&g=76.2&r=1&d=NE&w=60&s=1"));
        // The broadcast is delivered on the main looper, so the looper has to be drained before
        // the cyclone count is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FishTrackerApplication.database.getCyclones().size());
    }

    @Test
    public void fixesReachTheScreenAndEveryHundredMetresIsStored() {
        // A bare instance with no lifecycle; processNmea is static and is handed the service to
        // update.
        RennobexService service = new RennobexService();
        final ArrayList<String> received = new ArrayList<String>();
        service.callbacks.register(new ServiceCallback.ServiceCallbackStub() {
            @Override
            public void onPointReceived(String lat, String lng, String time, long since, String date) {
                received.add(lat + "," + lng + "," + time + "," + date);
            }
            @Override public void onTrackCleared() { }
            @Override public void onReset() { }
            @Override public void onStarted() { }
            @Override public void onPaused() { }
            @Override public void onStopped() { }
        });
        RennobexService.processNmea(service, rmc("0846.5000", "N"));
        // 0846.5000 is degrees then minutes: 8 + 46.5/60 = 8.775. The longitude, 078 degrees
        // 06.7734 minutes, gives 78 + 6.7734/60 = 78.11289.
        assertEquals(8.775, service.latitude, 1e-9);
        assertEquals(78.11289, service.longitude, 1e-5);
        assertEquals(1, received.size());
        // Time and date reach the callback as the raw RMC fields.
        assertTrue(received.get(0).endsWith(",123519,150620"));
        // A void fix (status V) is not passed on.
        RennobexService.processNmea(service, rmc("0847.0000", "N").replace(",A,", ",V,"));
        assertEquals(1, received.size());
        // Ten more fixes a tenth of a minute (185 m) apart fill the batch, which is then stored.
        for (int i = 1; i <= 10; i++) {
            // Integer division carries the minutes: i = 1 gives 0846.6000, i = 5 gives 0847.0000
            // and i = 10 gives 0847.5000.
            RennobexService.processNmea(service, rmc(String.format(java.util.Locale.US, "08%02d.%04d", 46 + (5000 + i * 1000) / 10000, (5000 + i * 1000) % 10000), "N"));
        }
        ArrayList<PositionRecord> stored = FishTrackerApplication.database.getRecordPoints();
        // Eleven is the first fix plus the ten from the loop; the void fix adds none.
        assertEquals(11, stored.size());
        assertEquals(0, service.trackPoints.size());
        int starts = 0;
        for (PositionRecord record : stored) {
            if (record.type == PositionRecord.TYPE_START) {
                starts++;
            }
        }
        // Exactly one stored record is marked as the start of the track.
        assertEquals(1, starts);
    }

    @Test
    public void zoneTableAndCycloneRecordsAreRead() {
        ArrayList<PfzPoint> zones = PfzParser.parse("$PIRNSF,8B000000084D25DC000000000000000000000000000000000000000000000000");
        assertEquals(1, zones.size());
        assertEquals(8.34, zones.get(0).latitude, 1e-9);
        assertEquals(76.0, zones.get(0).longitude, 1e-9);
        assertEquals(2, zones.get(0).type);

        // Two seven-field groups follow the leading three fields, giving two items; 13.0 is the
        // latitude field of the second group.
        ItemRecord record = ItemParser.parse("3,0,Fani,1,A,12.5,85.3,120,5,SCS,2,B,13.0,85.0,110,4,CS");
        assertEquals(ItemCategory.CycloneMessage, record.meta);
        assertEquals(2, record.items.size());
        assertEquals("Fani", record.label);
        assertEquals(13.0, record.items.get(1).latitude, 1e-9);
        // Text that does not parse yields null rather than an exception.
        assertNull(ItemParser.parse("garbled"));
    }

    @Test
    public void headingFilterAveragesSpeedAndStepsToTheNewHeading() {
        HeadingFilter filter = new HeadingFilter(RuntimeEnvironment.getApplication());
        filter.speedUnit = "K";
        // Sample times are in milliseconds, so 10000 is ten seconds.
        filter.addSample(8.0, 77.0, 0);
        // About 111 m north in 10 s: 40 km/h, heading north.
        filter.addSample(8.001, 77.0, 10000);
        assertEquals(40.0, filter.getAverageSpeed(), 0.1);
        assertEquals(0, filter.targetHeading);
        // Then the same run east at 20 s a leg: the average halves the new speed in.
        filter.addSample(8.001, 77.001, 30000);
        assertEquals(90, filter.targetHeading);
        // The east leg is 0.001 degree of longitude at 8 degrees north, about 110 m in 20 s, or
        // near 19.8 km/h, so the average comes to about 29.9.
        assertEquals((40.0 + 19.8) / 2, filter.getAverageSpeed(), 0.2);
    }
}
