/*
 * Foreground service whose shown work is posting an ongoing "GPS Running" notification in onCreate
 * and handing back a local binder. On API 26 and later it creates a high-importance channel with
 * the default notification sound if that channel does not exist yet, then builds a notification
 * that opens SplashActivity. Older versions build one without a channel and set the sound on the
 * notification itself. Both paths end in startForeground with the same fixed id. onStartCommand
 * returns START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package com.rennobex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.rennobex.hd.R;

import unnamed.NotificationBuilder;

public class BackgroundService extends Service {
    /**
     * LocalBinder adds no members, and onBind hands out this one instance every time.
     */
    public final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
    }

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        return START_NOT_STICKY;
    }

    @Override

    public void onCreate() {
        Log.i("BackgroundService", "onCreate");
        Notification notification = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                String CHANNEL_ID = "rennobex_channel";
                // Created only if missing. Android keeps a channel's importance and sound once it
                // exists, so changing them here affects only new installs.
                if(notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "message", NotificationManager.IMPORTANCE_HIGH);
                    AudioAttributes attributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setFlags(5)
                            .build();
                    notificationChannel.setSound(notificationSound, attributes);
                    notificationManager.createNotificationChannel(notificationChannel);

                }
                NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
                Intent notificationIntent = new Intent(this, SplashActivity.class);

                // FLAG_ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE keeps receivers
                // from altering it and is required when targeting API 31 or later.
                PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                builder.setTitle("GPS");
                builder.notification.icon = R.drawable.default_icon;
                builder.setText("GPS Running");

                builder.setPriority(-1);
                // Ongoing and not auto-cancel, so the notification stays while the service runs
                // and a tap does not clear it.
                builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
                builder.contentIntent = intent;
                builder.notification.tickerText = NotificationBuilder.limitCharSequenceLength("GPS Running");

                notification = builder.build();
            }
        }else {
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent
            // instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationBuilder builder = new NotificationBuilder(this, null);
            builder.notification.icon = R.mipmap.icon_notification;
            builder.setTitle(getString(R.string.app_name));
            builder.setText("GPS Running");
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.setSound(notificationSound);
            builder.contentIntent = pendingIntent;

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notification = builder.build();
        }

        // Called in onCreate, so a service started with startForegroundService on API 26 and later
        // promotes itself within the required time.
        startForeground(111111143, notification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override

    public void onDestroy() {
        super.onDestroy();

    }


}
