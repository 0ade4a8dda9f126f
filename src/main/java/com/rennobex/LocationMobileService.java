/*
 * Runs a location service that asks for high-accuracy fused location fixes about once per second
 * and passes each one to a single remote callback. onCreate builds the location callback and
 * request, asks for the last known location, and then starts updates. Each fix is stored in
 * lastLocation. When a client callback is registered, the fix is also sent as latitude, longitude
 * and UTC time and date strings. Clients reach the service through LocationBinder: resetState
 * requests updates again and registerCallback swaps the target. A start intent carrying the
 * notification extra removes updates and stops the service.
 */
package com.rennobex;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import unnamed.DialogHelper;
import unnamed.MobileGpsServiceCallback;
import unnamed.MobileGpsService;
import unnamed.LastLocationListener;

public class LocationMobileService extends Service {

    public static final String TAG = LocationMobileService.class.getSimpleName();

    /**
     * Formats a fix time as six digits of UTC hour, minute and second, so a fix at 14:05:09 UTC
     * gives "140509". Both formats are static and shared by every instance.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");

    static {
        // The zone is set in the static initializer, before any instance can format a fix; without
        // it the strings would follow the device's zone instead of UTC.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final IBinder binder = new LocationBinder();
    /**
     * Set by onConfigurationChanged and cleared whenever a client binds or rebinds, so onUnbind
     * can tell an unbind caused by a configuration change from a real one.
     */
    public boolean configurationChanging = false;

    public LocationRequest locationRequest;

    // Provides access to the Fused Location Provider API.
    public FusedLocationProviderClient locationClient;

    public LocationCallback locationCallback;

    public Handler handler;

    // The current location.
    public Location lastLocation;

    /**
     * Single remote callback. registerCallback replaces it, and while it is null each fix is only
     * kept in lastLocation.
     */
    public MobileGpsServiceCallback clientCallback;

    /**
     * Marks updates as requested and starts the service so it stays alive after clients unbind. It
     * then registers locationCallback on the calling thread's looper. It reads locationRequest and
     * locationCallback, so it must run after onCreate has built them. On a missing permission the
     * flag is set back to false.
     */
    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        DialogHelper.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), LocationMobileService.class));
        try {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            IntentFilter intent = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            intent.setPriority(1);
        } catch (SecurityException unlikely) {
            unlikely.printStackTrace();
            DialogHelper.setRequestingLocationUpdates(this, false);
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind()");
        // Binding drops foreground state; passing true also removes the notification.
        stopForeground(true);
        configurationChanging = false;
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanging = true;
    }

    @Override
    public void onCreate() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Only the most recent fix of each batch is kept. It is stored before the client check, so
        // lastLocation stays current even when no client is registered.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
                if (clientCallback != null) {
                    String dateNow = dateFormat.format(lastLocation.getTime());
                    String timeNow = timeFormat.format(lastLocation.getTime());
                    // A RemoteException means the call across the binder failed. It is printed and
                    // only this fix is lost, so later updates still try the same callback.
                    try {
                        clientCallback.onGpsUpdate(lastLocation.getLatitude(), lastLocation.getLongitude(), timeNow, dateNow);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Asks for high-accuracy fixes every 1000 ms and no more often than that.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            // Seeds the last location through LastLocationListener, which is given this service. A
            // missing permission is only logged, so creation goes on.
            locationClient.getLastLocation()
                    .addOnCompleteListener(new LastLocationListener(this));
        } catch (SecurityException unlikely) {
            unlikely.printStackTrace();
            Log.e(TAG, "Lost location permission." + unlikely);
        }

        // Background looper whose handler is cleared and whose looper is quit in onDestroy.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Updates start as soon as the service is created, which is why this call comes after the
        // callback and request above exist.
        requestLocationUpdates();
    }

    @Override
    public void onDestroy() {
        // Pending messages are removed before the looper quits, and updates are removed so the
        // callback no longer fires after destruction.
        handler.removeCallbacksAndMessages(null);
        locationClient.removeLocationUpdates(locationCallback);
        handler.getLooper().quit();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "in onRebind()");
        stopForeground(true);
        configurationChanging = false;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service started");
        // Only a start carrying this extra stops tracking; any other start just returns.
        boolean startedFromNotification = intent.getBooleanExtra("com.google.android.gms.location.sample.mobilegps.started_from_notification", false);
        if (startedFromNotification) {
            Log.i(TAG, "Removing location updates");
            try {
                locationClient.removeLocationUpdates(locationCallback);
                DialogHelper.setRequestingLocationUpdates(this, false);
                stopSelf();
            } catch (SecurityException unlikely) {
                unlikely.printStackTrace();
                DialogHelper.setRequestingLocationUpdates(this, true);
                Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
            }
            stopSelf();
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");

        // Returning true makes onRebind() be called when a client binds again.

        if (!configurationChanging && DialogHelper.isRequestingLocationUpdates(this)) {
            Log.i(TAG, "Starting foreground service");

        }
        return true;
    }

    /**
     * Binder handed to clients through the service interface.
     */
    public class LocationBinder extends MobileGpsService.MobileGpsServiceStub {

        /**
         * Calls requestLocationUpdates again, which also sets the preference flag and starts the
         * service.
         */
        @Override
        public void resetState() {
            requestLocationUpdates();
        }

        @Override
        public void registerCallback(MobileGpsServiceCallback callback) {
            // Replaces any earlier callback, so only the latest registered client receives fixes.
            clientCallback = callback;
        }

        @Override
        public String getName() {
            return "locationMobileService";
        }
    }
}
