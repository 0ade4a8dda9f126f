/*
 * Runs the chat flow under Robolectric in three parts. A Firebase data message of type chat
 * becomes a pending JobScheduler job, and the job's id and extras are fed back into
 * MyJobService.onStartJob. A shadowed Geocoder lets FetchAddressIntentService post an address to
 * the ResultReceiver carried in its intent. A local HTTP server from BackendStub backs ServerApi
 * for groups, unread recipients and marking a group read. ServerApi.baseUrl is a shared static
 * that each backend-touching test assigns before its first call.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.ResultReceiver;

import com.google.firebase.messaging.RemoteMessage;
import com.rennobex.models.ChatGroup;
import com.rennobex.models.ChatRecipient;
import com.rennobex.sdk.FetchAddressIntentService;
import com.rennobex.sdk.MyFirebaseMessagingService;
import com.rennobex.sdk.MyJobService;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ServerApi;

/** Chat: a pushed chat id becomes a job for MyJobService; groups, unread messages and reading them through the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatTest {

    @Test
    public void aPushedChatMessageIsHandedToTheJobServiceByItsId() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The id arrives as the string "42" in the data map, and the assertions below expect the
        // int extra 42, so the message's text must be parsed into a number on the way to the job.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "chat").addData("message", "42").build());

        // get(0) expects this message to have scheduled the first pending job; with nothing
        // scheduled it throws IndexOutOfBoundsException.
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertEquals(42, job.getExtras().getInt("id"));
        assertEquals("my-job-tag", job.getExtras().getString("tag"));

        // with no server to fetch the message from, the job asks to be run again
        ServerApi.baseUrl = "http://127.0.0.1:1/api";
        MyJobService jobs = Robolectric.buildService(MyJobService.class).create().get();
        // JobParameters has no public constructor, so it is built by reflection, and the argument
        // types must match the platform's hidden constructor exactly or callConstructor fails.
        // Only the job id and the scheduled extras carry data; the rest are empty or null.
        jobs.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class, from(IBinder.class, null), from(String.class, null),
                from(int.class, job.getId()), from(PersistableBundle.class, job.getExtras()), from(Bundle.class, new Bundle()),
                from(ClipData.class, null), from(int.class, 0), from(boolean.class, false), from(boolean.class, false),
                from(boolean.class, false), from(Uri[].class, null), from(String[].class, null), from(Network.class, null)));
        // The job ends off the calling thread, so waitFor polls the shadow until jobFinished has
        // been called.
        JoinedScreensTest.waitFor(() -> shadowOf(jobs).getIsJobFinished());
        // This flag is the reschedule argument passed to jobFinished; true means the failed fetch
        // asked to be run again.
        assertTrue(shadowOf(jobs).getIsRescheduleNeeded());
    }

    /** A geocoder that knows one address for every place. */
    @Implements(Geocoder.class)
    public static class HarbourGeocoder {
        /**
         * Replaces Geocoder.getFromLocation only in tests that list this shadow; the coordinates
         * and maxResults are ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Harbour Road");
            address.setAddressLine(1, "Kochi");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = HarbourGeocoder.class)
    public void theAddressOfALocationReachesTheCallersReceiver() {
        // Captured locals must be effectively final, so one-element arrays carry the receiver's
        // code and data out to the assertions.
        final Bundle[] results = new Bundle[1];
        // -1 means no result has arrived yet.
        final int[] codes = { -1 };
        Location location = new Location("gps");
        location.setLatitude(9.96);
        location.setLongitude(76.24);
        // The extra keys must match the ones the service reads. A ResultReceiver built with a null
        // Handler runs onReceiveResult directly inside send, so the arrays are filled before
        // onHandleIntent returns.
        Intent intent = new Intent().putExtra("LOCATION_DATA_EXTRA", location).putExtra("RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes[0] = resultCode;
                results[0] = resultData;
            }
        });
        // onHandleIntent is called directly on this thread instead of going through startService,
        // so the work finishes before the assertions run.
        Robolectric.buildService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(0, codes[0]);
        // The two address lines are joined with the platform line separator, so the expected text
        // is built the same way.
        assertEquals("Harbour Road" + System.getProperty("line.separator") + "Kochi", results[0].getString("RESULT_DATA_KEY"));
    }

    @Test
    public void groupsShowTheirLatestMessageAndReadingClearsTheUnreadOnes() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = BackendStub.start(0);
        try {
            ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            ServerApi api = ServerApi.instance;
            api.register("9000000021", "1111", "Boat", "Selvam", "Chennai");
            api.login("9000000021", "1111");
            // Only Harbour gets messages, so Weather must come back with an empty message list.
            int group = BackendStub.create("chat_groups", new JSONObject().put("name", "Harbour")).getInt("id");
            BackendStub.create("chat_groups", new JSONObject().put("name", "Weather"));
            // The text is stored percent-encoded, and the assertions expect it decoded to "Nets
            // out".
            BackendStub.create("chat_messages", new JSONObject().put("groupId", group).put("message", "Nets%20out").put("creationDate", "2024-05-01T06:00:00.000Z"));
            int latest = BackendStub.create("chat_messages", new JSONObject().put("groupId", group).put("message", "Back%20by%20noon")).getInt("id");
            // Recipient rows keep the group id in personId and the message id in groupId. The
            // second row belongs to a different user id and must not count as ours.
            BackendStub.create("chat_recipients", new JSONObject().put("userId", api.userId).put("personId", group).put("groupId", latest));
            BackendStub.create("chat_recipients", new JSONObject().put("userId", api.userId + 1).put("personId", group).put("groupId", latest));

            ArrayList<ChatGroup> groups = api.chatGroups();
            assertEquals(2, groups.size());
            assertEquals("Back by noon", groups.get(0).messages.get(0).message);
            assertEquals(0, groups.get(1).messages.size());
            // Only our own row comes back, so the count is 1 and its groupId holds the latest
            // message's id.
            ArrayList<ChatRecipient> unread = api.chatRecipients();
            assertEquals(1, unread.size());
            assertEquals(latest, unread.get(0).groupId);

            // Reading the group removes our unread row but keeps its messages, and chatMessages
            // lists the older one first.
            api.markGroupRead(group);
            assertEquals(0, api.chatRecipients().size());
            assertEquals("Nets out", api.chatMessages(group).get(0).message);
        } finally {
            server.stop(0);
        }
    }
}
