/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed registration token is stored in
 * preferences, and each data message is decoded and routed by its type field. Chat messages
 * schedule a background job carrying a numeric id. Weather messages, and messages for some user
 * types, are broadcast on an app-wide action, and all others become system notifications through
 * showNotification. Notification payloads are only logged.
 */
package com.rennobex.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rennobex.FishTrackerApplication;
import com.rennobex.SplashActivity;
import com.rennobex.hd.R;

import java.util.Map;

import unnamed.DateUtils2;
import unnamed.ExecutionDriver;
import unnamed.JobDispatcher;
import unnamed.JobRequest;
import unnamed.NotificationBuilder;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        FishTrackerApplication.putStringPref("deviceToken", s);

        sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
    }

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are routed; a message with no data entries goes straight to the
        // notification-payload check.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            Map<String, String> params = remoteMessage.getData();
            if (params != null) {

                // Any exception during routing, such as a chat message whose text is null or not a
                // number, is caught and logged, so a bad payload drops only that one message.
                try {
                    String message = params.get("message");
                    String title = params.get("subject");
                    String type = params.get("type");

                    // Null or blank values pass through unchanged; only non-blank ones go through
                    // decodeSafely.
                    if (message != null && message.trim().length() > 0) {
                        message = DateUtils2.decodeSafely(message);
                    }
                    if (title != null && title.trim().length() > 0) {
                        title = DateUtils2.decodeSafely(title);
                    }
                    // Comparing with the constant first keeps a missing type from throwing; null
                    // and unknown types fall through to the last branch.
                    if ("chat".equals(type)) {
                        // For chat messages the message field carries an id.
                        int id = Integer.parseInt(message);
                        scheduleChatJob(id);
                    } else
                    if ("weather".equals(type)) {
                        // Receivers registered for this action get the decoded text in the message
                        // extra, instead of a notification being posted.
                        Intent intent = new Intent("android.intent.action.RENNOBEX");
                        intent.putExtra("message", message);
                        sendBroadcast(intent);
                    } else {
                        // For these three user types, every message that is not chat or weather is
                        // broadcast instead of shown as a notification.
                        String userType = FishTrackerApplication.getUserType();
                        if ("masterfisherymanager".equals(userType) || "engine".equals(userType) || "fisherymanager".equals(userType)) {
                            Intent intent = new Intent("android.intent.action.RENNOBEX");
                            intent.putExtra("message", message);
                            sendBroadcast(intent);
                        } else {
                            showNotification(message, title);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Packs the id into the job extras and schedules MyJobService through the dispatcher under a
     * fixed tag.
     */
    public final void scheduleChatJob(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        JobDispatcher dispatcher = new JobDispatcher(this);
        ExecutionDriver driver = new ExecutionDriver(dispatcher.driver);
        JobRequest.Builder builder = new JobRequest.Builder(driver);
        builder.serviceName = MyJobService.class.getName();
        builder.extras = bundle;
        builder.tag = "my-job-tag";
        JobRequest request = builder.build();
        dispatcher.schedule(request);
    }

    /**
     * On Android O and later this always posts a notification on rennobex_channel. On older
     * versions it broadcasts when the app is visible and posts a notification otherwise.
     */
    public final void showNotification(String message, String sub) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "rennobex_channel"; // The id of the channel.
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
                // The channel is created only once, with high importance and the default
                // notification sound. Later calls reuse the stored channel, because the system
                // keeps a channel's sound and importance after it is created.
                if (mChannel == null) {
                    mChannel = new NotificationChannel(CHANNEL_ID, "message", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setSound(sound, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setFlags(5)
                            .build());

                    mNotificationManager.createNotificationChannel(mChannel);
                }

                final NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);

                final Intent opener = new Intent(this, SplashActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, opener,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                builder.setTitle(sub);
                builder.notification.icon = R.drawable.default_icon;
                builder.setText(message);
                builder.setDefaults(-1);
                builder.setFlag(16, false);
                builder.contentIntent = pendingIntent;
                builder.notification.tickerText = NotificationBuilder.limitLength(message);

                // The fixed id 10 means each new message replaces the previous notification from
                // this branch.
                mNotificationManager.notify(10, builder.build());
            }
        } else if (FishTrackerApplication.isAppVisible) {
            Intent intent = new Intent("android.intent.action.RENNOBEX");
            intent.putExtra("message", message);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            final NotificationBuilder builder = new NotificationBuilder(this, null);

            builder.notification.icon = R.mipmap.icon_notification;
            // This branch titles the notification with the app name and does not use sub.
            builder.setTitle(getString(R.string.app_name));
            builder.setText(message);
            builder.setFlag(16, true);
            builder.setSoundUri(soundUri);
            builder.contentIntent = pendingIntent;

            NotificationManager noti = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 0 is fixed here too, so older devices show only the latest message.
            noti.notify(0, builder.build());
        }
    }
}
