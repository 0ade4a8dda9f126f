/*
 * Defines the service that MyFirebaseMessagingService names as the target of its chat job, and
 * holds the notification helper for it. showNotification is static and takes the service itself as
 * its context. On Android O and later it creates the shared rennobex_channel if it is missing, and
 * on every version it posts a notification that opens SplashActivity. Each notification gets a
 * random id from the shared random field, so successive messages usually stack instead of
 * replacing each other.
 */
package com.rennobex.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.rennobex.SplashActivity;
import com.rennobex.hd.R;

import java.util.Random;

import unnamed.JobServiceHost;
import unnamed.NotificationBuilder;

public class MyJobService extends JobServiceHost {

    /**
     * Supplies notification ids from 0 to 999; two notifications that draw the same id replace
     * each other.
     */
    public Random random = new Random();

    public AsyncTask task;

    /**
     * Unlike the messaging service's helper, this one never broadcasts and does not depend on app
     * visibility. sub is used as the title only on O and later; older versions use the app name.
     */
    public static void showNotification(final MyJobService context, String message, String sub) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "rennobex_channel"; // The id of the channel.
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
                // Uses the same channel id and settings as MyFirebaseMessagingService, so
                // whichever code runs first defines the channel for both.
                if (mChannel == null) {
                    mChannel = new NotificationChannel(CHANNEL_ID, "message", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setSound(sound, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setFlags(5)
                            .build());

                    mNotificationManager.createNotificationChannel(mChannel);
                }

                final NotificationBuilder builder = new NotificationBuilder(context, CHANNEL_ID);

                final Intent opener = new Intent(context, SplashActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, opener, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                builder.setTitle(sub);
                builder.notification.icon = R.drawable.default_icon;
                builder.setText(message);
                builder.setDefaults(-1);
                builder.setFlag(16, false);
                builder.contentIntent = pendingIntent;
                builder.notification.tickerText = NotificationBuilder.limitLength(message);

                Notification notification = builder.build();
                mNotificationManager.notify(context.random.nextInt(1000), notification);
            }
        } else {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            final NotificationBuilder builder = new NotificationBuilder(context, null);

            builder.notification.icon = R.mipmap.icon_notification;
            builder.setTitle(context.getString(R.string.app_name));
            builder.setText(message);
            builder.setFlag(16, true);
            builder.setSoundUri(soundUri);
            builder.contentIntent = pendingIntent;

            NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            noti.notify(context.random.nextInt(1000), builder.build());
        }
    }
}
