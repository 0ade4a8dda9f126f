/*
 * Runs a location service that logs the device's movement as PositionRecord rows saved through the
 * application's database. Fused updates feed one callback, which tracks entry into and exit from a
 * polygon area and saves a position after enough movement. The same callback broadcasts the fix
 * inside the app and refreshes the notification. A Timer runs LocationTimerTask every three
 * minutes, and a provider-change receiver records location being switched on or off and restarts
 * that timer. While updates are requested and no client is bound, the service runs in the
 * foreground. The notification's stop action comes back through onStartCommand.
 */
package com.rennobex;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.rennobex.hd.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.util.GeoPoint;

import unnamed.DialogHelper;
import unnamed.GeoFormat;
import unnamed.LastLocationListener;
import unnamed.LocationTimerTask;
import androidx.core.app.NotificationCompat;
import unnamed.PositionRecord;
import unnamed.TrackOverlays;

public class LocationUpdatesService extends Service {
    public static final String TAG = LocationUpdatesService.class.getSimpleName();
    public static int defaultPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    public final IBinder binder = new LocalBinder();
    /**
     * Buffer of records waiting to be saved. Every path in this class that adds to it saves and
     * clears it right away.
     */
    public ArrayList<PositionRecord> records = new ArrayList<>();
    // Provides access to the Fused Location Provider API.
    public FusedLocationProviderClient locationClient;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public Handler handler;
    // The current location.
    public Location lastLocation;
    public NotificationManager notificationManager;
    /**
     * Coordinates of the last saved record. The value -1 means nothing is saved yet, which forces
     * the first fix to be stored as a position.
     */
    public double lastLatitude = -1;
    public double lastLongitude = -1;
    /**
     * Starts at -1. The area check only runs when this is exactly 0, and hourlyCheck opens the
     * account screen while it is 0 or below.
     */
    public int pendingCount = -1;
    /**
     * Polygon vertices of the area; an empty list turns the area check off.
     */
    public ArrayList<GeoPoint> points = new ArrayList<>();
    public ConnectivityManager connectivityManager;
    public boolean configChanging = false;
    public TimerTask timerTask;
    public Timer timer;
    public Handler uiHandler = new Handler();
    public double savedLatitude = -1;
    public double savedLongitude = -1;
    /**
     * True while the device counts as inside the area, so each crossing is logged once rather than
     * on every fix.
     */
    public boolean insideFence = true;
    /**
     * Reschedules itself first, dropping any pending copy, so it keeps firing every 3,600,000 ms
     * (one hour) on uiHandler. Each run opens MechanicAccountActivity in a new task while
     * pendingCount is 0 or below.
     */
    public Runnable hourlyCheck = new Runnable() {
        @Override
        public void run() {
            uiHandler.removeCallbacks(hourlyCheck);
            uiHandler.postDelayed(hourlyCheck, 60 * 60 * 1000);

            if (pendingCount <= 0) {
                Intent intent = new Intent(LocationUpdatesService.this, MechanicAccountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };
    public boolean locationEnabled = true;

    /**
     * Builds the ongoing notification used both by startForeground and by refreshes under id
     * 12345678. Its stop action restarts this service with the started_from_notification extra
     * that onStartCommand handles. Its open action and its content tap both launch
     * MechanicActivity.
     */
    public final Notification buildNotification() {
        Intent intent = new Intent(this, LocationUpdatesService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.started_from_notification", true);
        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent openapp = new Intent(this, MechanicActivity.class);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, openapp, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, (String) null);
        builder.addAction(R.mipmap.ic_launcher, getString(R.string.label_open_app), appIntent);
        builder.addAction(R.mipmap.ic_launcher, getString(R.string.label_stop), servicePendingIntent);
        builder.setContentTitle("GPS Running");
        builder.setContentText("");
        builder.setOngoing(true);
        builder.setSound(null);
        builder.setAutoCancel(false);
        builder.setDefaults(-1);
        builder.setContentIntent(appIntent);
        builder.setPriority(1);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker("");
        builder.setWhen(System.currentTimeMillis());
        // From Android O on, the notification must name a channel. "channel_01" matches the
        // channel created in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channel_01";
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        return builder.build();
    }

    /**
     * Makes a request for location updates. A {@link SecurityException} is only logged.
     */
    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        DialogHelper.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            // Any earlier timer is cancelled first so repeated calls never leave two timers
            // running. The new timer first runs after 30000 ms and then every 180000 ms (three
            // minutes).
            cancelTimer();
            timer = new Timer();
            timerTask = new LocationTimerTask(this);
            timer.schedule(timerTask, 30000, 180000);
            IntentFilter intent = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            intent.setPriority(1);
            // The receiver is registered only here, after updates were requested without error,
            // which is why onDestroy guards its unregister.
            this.registerReceiver(providersReceiver, intent);
        } catch (SecurityException unlikely) {
            DialogHelper.setRequestingLocationUpdates(this, false);
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    public final BroadcastReceiver providersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is recorded until a fix is known, because the record reuses the last fix's
            // coordinates.
            if (lastLocation == null) return;
            if (!intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) return;

            // A LOCATION_MODE of 0 means location is off, and a missing setting also reads as 0.
            locationEnabled = Settings.Secure.getInt(LocationUpdatesService.this.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != 0;
            PositionRecord rec = new PositionRecord();
            rec.timestamp = System.currentTimeMillis();
            // Also moves lastLatitude and lastLongitude, so the distance check in the location
            // callback measures from this point.
            rec.latitude = lastLatitude = lastLocation.getLatitude();
            rec.longitude = lastLongitude = lastLocation.getLongitude();
            if (!locationEnabled) {
                rec.type = PositionRecord.TYPE_LOCATION_OFF;
            } else {
                rec.type = PositionRecord.TYPE_LOCATION_ON;
            }
            records.add(rec);
            FishTrackerApplication.database.saveRecordPoints(records);
            records.clear();
            // Restarts the timer so the task runs at once after a provider change.
            restartTimer();
        }
    };

    /**
     * Unlike the first schedule in requestLocationUpdates, the task runs immediately here and then
     * every 180000 ms.
     */
    public final void restartTimer() {
        cancelTimer();
        timer = new Timer();
        timerTask = new LocationTimerTask(this);
        timer.schedule(timerTask, 0, 180000);
    }

    /**
     * A cancelled Timer cannot be reused, so the field is nulled and callers create a new one.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is bound, so the service stops being a foreground service.
        Log.i(TAG, "in onBind()");
        stopForeground(true);
        configChanging = false;
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanging = true;
    }

    @Override
    public void onCreate() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                lastLocation = locationResult.getLastLocation();

                // The area check only runs when pendingCount is exactly 0 and a polygon exists.
                // Otherwise the device is treated as inside, so the first check after that can
                // only report leaving.
                if (pendingCount == 0 && points.size() > 0) {
                    boolean insideNow = TrackOverlays.instance.containsPoint(points,
                            new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    // Leaving is logged only on the first outside fix after being inside; further
                    // outside fixes add nothing.
                    if (!insideNow) {
                        if (insideFence) {
                            insideFence = false;

                            PositionRecord rec = new PositionRecord();
                            rec.type = PositionRecord.TYPE_LEFT_AREA;
                            rec.timestamp = System.currentTimeMillis();
                            rec.latitude = lastLatitude = lastLocation.getLatitude();
                            rec.longitude = lastLongitude = lastLocation.getLongitude();
                            records.add(rec);
                            if (records.size() >= 1) {
                                FishTrackerApplication.database.saveRecordPoints(records);
                                records.clear();
                            }
                            restartTimer();
                        }
                    } else {

                        // Entering is logged only when the previous state was outside; insideFence
                        // is then set so the next inside fix adds nothing.
                        if (!insideFence) {
                            PositionRecord rec = new PositionRecord();
                            rec.type = PositionRecord.TYPE_ENTERED_AREA;
                            rec.timestamp = System.currentTimeMillis();
                            rec.latitude = lastLatitude = lastLocation.getLatitude();
                            rec.longitude = lastLongitude = lastLocation.getLongitude();
                            records.add(rec);
                            if (records.size() >= 1) {
                                FishTrackerApplication.database.saveRecordPoints(records);
                                records.clear();
                            }
                            restartTimer();
                        }
                        insideFence = true;
                    }
                } else {
                    insideFence = true;
                }

                // A position is saved when the fix is at least 100 from the last saved point, or
                // when nothing has been saved yet. The int cast truncates, so 99.9 becomes 99 and
                // is skipped, while 100.2 becomes 100 and is saved. Skipped fixes leave the last
                // saved point unchanged, so small steps add up until they reach 100. A fix that
                // just produced an area record is at distance 0, so it is not saved twice unless
                // its latitude is exactly -1.
                int Radius = 100;
                int distance = (int) GeoFormat.haversineDistance(lastLatitude, lastLongitude, lastLocation.getLatitude(), lastLocation.getLongitude());
                if (distance >= Radius || lastLatitude == -1) {

                    PositionRecord rec = new PositionRecord();
                    rec.type = PositionRecord.TYPE_POSITION;
                    rec.timestamp = System.currentTimeMillis();
                    rec.latitude = lastLatitude = lastLocation.getLatitude();
                    rec.longitude = lastLongitude = lastLocation.getLongitude();
                    records.add(rec);
                    if (records.size() >= 1) {
                        FishTrackerApplication.database.saveRecordPoints(records);
                        records.clear();
                    }

                }

                // The broadcast is limited to this app's package and carries the fix as a
                // Parcelable extra.
                Intent intent = new Intent("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast");
                intent.setPackage(getPackageName());
                intent.putExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.location", lastLocation);
                sendBroadcast(intent);

                // The notification is refreshed only while this service is running in the
                // foreground, so a bound service without a notification does not post one.
                boolean foundService = false;
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (LocationUpdatesService.class.getName().equals(service.service.getClassName())) {

                        if (service.foreground) {
                            foundService = true;
                            break;
                        }
                    }
                }
                if (foundService) {
                    notificationManager.notify(12345678, buildNotification());
                }
            }
        };

        // Updates need 100 m of movement. They come every 5000 ms, or as often as every 4000 ms
        // when fixes are already available faster.
        locationRequest = new LocationRequest();
        locationRequest.setSmallestDisplacement(100);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(4000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            locationClient.getLastLocation()
                    .addOnCompleteListener(new LastLocationListener(this));
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The first hourly check fires one hour after creation.
        uiHandler.postDelayed(hourlyCheck, 60 * 60 * 1000);

        // The channel id must match the one set in buildNotification; sound is turned off for this
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel for the notification
            String CHANNEL_ID = "channel_01";
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            // Set the Notification Channel for the Notification Manager.
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the hourly check, handler messages, the timer and updates before the receiver.
        // Unregistering throws if requestLocationUpdates never registered the receiver, so that
        // exception is caught.
        uiHandler.removeCallbacks(hourlyCheck);
        handler.removeCallbacksAndMessages(null);
        cancelTimer();
        locationClient.removeLocationUpdates(locationCallback);
        try {
            unregisterReceiver(providersReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is bound again, so the service stops being a foreground service.
        Log.i(TAG, "in onRebind()");
        stopForeground(true);
        configChanging = false;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service started");
        // Only the notification's stop action sets this extra.
        boolean startedFromNotification = intent.getBooleanExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.started_from_notification",
                false);
        if (startedFromNotification) {
            Log.i(TAG, "Removing location updates");
            try {
                // Tears down the timer, updates, preference flag and receiver, in that order,
                // before stopping.
                cancelTimer();
                locationClient.removeLocationUpdates(locationCallback);
                DialogHelper.setRequestingLocationUpdates(this, false);
                unregisterReceiver(providersReceiver);
                stopSelf();
            } catch (SecurityException unlikely) {
                DialogHelper.setRequestingLocationUpdates(this, true);
                Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
            }
            stopSelf();
        }
        // With START_NOT_STICKY, the system does not recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unless a configuration change caused the unbind, the service becomes a
        // foreground service while updates are requested.
        Log.i(TAG, "Last client unbound from service");

        // Returning true makes onRebind() be called when a client binds again.

        if (!configChanging && DialogHelper.isRequestingLocationUpdates(this)) {
            Log.i(TAG, "Starting foreground service");

            // Uses the same id as the refresh in the location callback, so later refreshes update
            // this foreground notification.
            startForeground(12345678, buildNotification());
        }
        return true;
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Gives a client in the same process the service instance itself, so it can call methods
         * such as requestLocationUpdates directly.
         */
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }
}
