package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.FishDatabase;

/** Where a signed-in fisherman lands: the home screen of a phone with a GPS receiver. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The activities read these static fields, so they must be set before any screen is built.
     */
    @Before
    public void openStores() {
        Context context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.preferences = context.getSharedPreferences("home", Context.MODE_PRIVATE);
        FishTrackerApplication.database = new FishDatabase(context).open();
    }

    @After
    public void closeStores() {
        // Undoes the inline executor set by overrideExecutor, so later tests run background tasks
        // normally again.
        ShadowPausedAsyncTask.reset();
        FishTrackerApplication.database.close();
    }

    @Test
    public void withoutGpsReceiverTheFishermanIsSentToItsSettings() {
        // No device_address is stored here, so the screen finishes at once and opens the GPS
        // receiver settings.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertTrue(home.isFinishing());
        assertEquals(BluetoothGPSConfig.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeCountsTheMarkersAndKeepsRecordingBehindThePlan() {
        // commit writes before the screen is built; CONSUMER_ID 5 makes owner 5 this fisherman's
        // markers.
        FishTrackerApplication.preferences.edit().putString("device_address", "00:11:22:33:44:55").putInt("CONSUMER_ID", 5).commit();
        // Three markers at three positions: (9.4, 79.05), (9.1, 79.05) and (9.1, 79.09); two
        // belong to owner 5.
        addMarker(5, 4);
        addMarker(5, 1);
        addMarker(9, 1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Background tasks run inline on the calling thread, so the counts are computed during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets results posted to the main looper land before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3", ((TextView) home.findViewById(R.id.countTotalWaypoints)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.countTotalTracks)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.countMyWaypoints)).getText().toString());

        // No plan is paid on this device, so the GPS button opens no recording screen.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.btn_gps).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    static void addMarker(int owner, int type) {
        BuoyTrackPoint point = new BuoyTrackPoint();
        point.owner = owner;
        point.type = type;
        // FloatPoint keeps one marker per position, so each owner and type gets its own.
        point.lat = 9 + type / 10.0;
        point.lng = 79 + owner / 100.0;
        FishTrackerApplication.database.saveBuoyPoint(point);
    }
}
