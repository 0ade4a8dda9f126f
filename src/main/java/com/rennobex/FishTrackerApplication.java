/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers
 * that any screen or service can call. onCreate opens the local database, builds a memory-sized
 * bitmap cache, captures the application context and default preferences, and fills the shared
 * list of named coastal locations. Nearly every helper reads or writes those default preferences.
 * Because preferences, database and appContext are only assigned in onCreate, the helpers are
 * usable only after the process has started. Some values are stored encrypted and decrypted on
 * read, and device-expiry day counts combine a database hardware row with the saved expiry.
 */
package com.rennobex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.LruCache;

import com.flurry.android.FlurryAgent;
import com.rennobex.models.Hardware;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import org.osmdroid.util.GeoPoint;

import unnamed.CipherHelper;
import unnamed.DateUtils2;
import androidx.multidex.MultiDex;
import unnamed.FishDatabase;
import unnamed.GeoFormat;
import unnamed.GpsPoint;

public class FishTrackerApplication extends Application {

    /**
     * Shared connection opened in onCreate and closed in onTerminate; the user, hardware and
     * location helpers below all query it.
     */
    public static FishDatabase database;
    public static ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
    /**
     * Named ports filled once per process in onCreate; name lookups scan it in order, and
     * findNearestLocation re-sorts it in place.
     */
    public static ArrayList<GpsPoint> locations = new ArrayList<GpsPoint>();
    public static ArrayList<GpsPoint> favoriteLocations = new ArrayList<GpsPoint>();
    /**
     * Default shared preferences, assigned in onCreate; every pref getter and putter dereferences
     * it.
     */
    public static SharedPreferences preferences;
    public static int defaultZoom = 16;
    /**
     * Bitmap cache whose capacity and entry sizes are both counted in kilobytes; see onCreate.
     */
    public static LruCache<String, Bitmap> bitmapCache;
    /**
     * Cached copy of the install-wide ID so that getUniqueId reads its preference file at most
     * once per process.
     */
    public static String uniqueId;
    public static boolean loadedFlag = false;
    public static boolean enabledFlag = true;
    public static boolean activeFlag = false;
    public static boolean pendingFlag = false;
    public static boolean debugMode = false;
    /** Whether one of the app's screens is in front (BaseActivity between onResume and onPause). */
    public static boolean isAppVisible = false;
    /**
     * Application-level context captured in onCreate, used by getUniqueId and getAndroidId where
     * no caller context is available.
     */
    public static Context appContext;

    /**
     * Scales a speed by the unit chosen under "speedin", which defaults to "N" when unset. With
     * 1000 as input, "K" returns 1000, "M" returns 1609.34 and any other value returns 1852.
     */
    public static double speedInMeters(double speedValue) {
        double retSpeed;
        String speedType = preferences.getString("speedin", "N");
        if ("K".equals(speedType)) {
            //Kmph
            retSpeed = speedValue;
        } else if ("M".equals(speedType)) {
            //Milesphr
            retSpeed = (speedValue / 1000) * 1609.34;
        } else {
            //NauticalMilesphr
            retSpeed = (speedValue / 1000) * 1852;
        }
        return retSpeed;
    }

    /**
     * Returns an empty string rather than null when no user type has been saved.
     */
    public static String getUserType() {
        return preferences.getString("user_type", "");
    }

    /**
     * True when at least one of the five modified_* flags is set; a flag that was never written
     * counts as false.
     */
    public static boolean hasModifiedSettings() {
        boolean depth = preferences.getBoolean("modified_depth", false);
        boolean nav = preferences.getBoolean("modified_navigation", false);
        boolean track = preferences.getBoolean("modified_tracks", false);
        boolean marker = preferences.getBoolean("modified_markers", false);
        boolean stone = preferences.getBoolean("modified_stone", false);
        return (depth || nav || track || marker || stone);
    }

    /**
     * Encrypts the expiry before storing it; getDeviceExpiry decrypts with the same name-derived
     * CipherHelper arguments, so both sides must change together.
     */
    public static void saveDeviceExpiry(String expiry) {
        putStringPref("device_expireson", CipherHelper.create("device_expireson", "device_expireson", new byte[16]).encrypt(expiry));
    }

    /**
     * All fields go through one editor and a single commit. The secret is encrypted before it is
     * stored, and a null password_key removes that entry. The su argument is not written.
     */
    public static void saveConsumerCredentials(String key, String secret, int id, String displayName, String su) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CONSUMER_KEY", key);
        editor.putString("CONSUMER_SECRET", CipherHelper.create("CONSUMER_SECRET", "CONSUMER_SECRET", new byte[16]).encrypt(secret));
        editor.putInt("CONSUMER_ID", id);
        editor.putString("DISPLAY_NAME", displayName);
        editor.putString("password_key", null);
        editor.commit();
    }

    public static String getStringPref(String key) {
        return preferences.getString(key, null);
    }

    /**
     * The double is narrowed to float before storage, so precision beyond float is lost;
     * getFloatPref widens it back.
     */
    public static void putFloatPref(String key, double value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, (float) value);
        editor.commit();
    }

    public static void putIntPref(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLongPref(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /** Registers a receiver for the app's own broadcasts only; Android 13 and later can refuse the others. */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The three-argument overload with RECEIVER_NOT_EXPORTED is only used from API 33 onward;
        // older releases take the plain two-argument registration.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getConsumerKey() {
        return preferences.getString("CONSUMER_KEY", "");
    }

    /**
     * Lazily creates one random UUID per install and keeps it in the separate private
     * "PREF_UNIQUE_ID" file, not in the default preferences. Later calls return the cached field.
     * Synchronization stops two threads from each generating and saving a different ID on the
     * first call.
     */
    public static synchronized String getUniqueId() {
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = appContext.getSharedPreferences(
                    "PREF_UNIQUE_ID", Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueId);
                editor.commit();
            }
        }
        return uniqueId;
    }

    public static String getAccessToken() {
        return preferences.getString("accessToken", "");
    }

    public static String getDeviceAddress() {
        return preferences.getString("device_address", null);
    }

    /**
     * Constant result; nothing in this code changes it.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Case-sensitive exact match; an unset preference gives null, which equals() treats as false.
     */
    public static boolean isMechanicSubscription() {
        if ("mechanic".equals(getStringPref("subscription_status"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both the stored secret, which is ciphertext, and the key must be non-blank after trimming;
     * missing entries default to "" and so fail the check.
     */
    public static boolean hasConsumerCredentials() {
        String secret = preferences.getString("CONSUMER_SECRET", "");
        return secret.trim().length() != 0 && getConsumerKey().trim().length() != 0;
    }

    /**
     * Unlike getAccessToken, this reads with a null default so that both an absent and an empty
     * token mean logged out.
     */
    public static boolean isLoggedIn() {
        String accessToken = preferences.getString("accessToken", null);
        return accessToken != null && accessToken.length() != 0;
    }

    public static int getBoatTypeOptions() {
        return preferences.getInt("boat_type_options", 0);
    }

    public static boolean isSingleBoatType() {
        // An unset option reads as 0 and so is not a single boat type.
        return getBoatTypeOptions() == 1;
    }

    public static String getDeviceToken() {
        return preferences.getString("deviceToken", "");
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Converts a value in metres into the chosen speed unit. Input 1000 gives 1 for "K", 0.62137
     * for "M", and 0.53996 for any other setting, including the default "N".
     */
    public static double convertSpeedToUnits(double value) {
        double retValue;
        String valueUnit = preferences.getString("speedin", "N");
        if ("K".equals(valueUnit)) {
            retValue = value * 0.001;
        } else if ("M".equals(valueUnit)) {
            retValue = value * 0.00062137;
        } else {
            retValue = value * 0.00053996;//KNOTS
        }
        return retValue;

    }

    /**
     * The "F" setting, which is also the default, multiplies the value, so 10 becomes 5.46807. Any
     * other setting returns the value unchanged.
     */
    public static double convertDepthUnits(double value) {
        if ("F".equals(preferences.getString("depthin", "F"))) {
            return value * 0.546807;
        }
        return value;
    }

    /**
     * Rounds to a whole number only for "M" and the default branch: 20 gives round(12.42742) = 12
     * for "M" and round(10.79914) = 11 otherwise. The "K" branch returns the input unrounded.
     */
    public static double convertSpeedRounded(double value) {

        double retValue;
        String valueUnit = preferences.getString("speedin", "N");
        if ("K".equals(valueUnit)) {
            retValue = value;
        } else if ("M".equals(valueUnit)) {
            retValue = Math.round((value * 0.621371));
        } else {
            retValue = Math.round((value * 0.539957));
        }
        return retValue;
    }

    public static String getSpeedUnit() {
        return preferences.getString("speedin", "N");
    }

    /**
     * Every setting other than "K" or "M", including an unset one, falls through to "Nm".
     */
    public static String getSpeedUnitLabel() {
        String speedType = preferences.getString("speedin", "N");
        if ("K".equals(speedType)) {
            //Kmph
            return "Km";
        } else if ("M".equals(speedType)) {
            //Milesphr
            return "Mi";
        } else {
            //NauticalMilesphr
            return "Nm";
        }
    }

    /**
     * Mirror of saveDeviceExpiry; the key arguments must match those used when encrypting.
     */
    public static String getDeviceExpiry() {
        return CipherHelper.create("device_expireson", "device_expireson", new byte[16])
                .decrypt(getStringPref("device_expireson"));
    }

    public static int getConsumerId() {
        return preferences.getInt("CONSUMER_ID", 0);
    }

    public static int getSponsorId() {
        return preferences.getInt("sponserId", 0);
    }

    public static int getIntPref(String key) {
        return preferences.getInt(key, 0);
    }

    public static int getIntPrefOrDefault(String key, int intPrefOrDefault) {
        return preferences.getInt(key, intPrefOrDefault);
    }

    /**
     * Reads with a long default that widens to float. If the key holds a different type, getFloat
     * throws and the method returns 0.0, so callers cannot tell a missing value from a failed
     * read.
     */
    public static double getFloatPref(String key) {
        try {
            return (double) preferences.getFloat(key, 0L);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * Finds the shared location whose name equals the current user's region and returns null for
     * no user, a blank region or no match. When both user_lat and user_lng are non-zero, it
     * overwrites the coordinates on the shared list entry itself, so later lookups such as
     * findLocationByName also see them. A stored 0.0 in either field leaves the preset coordinates
     * in place.
     */
    public static GpsPoint getUserLocation() {
        User user = database.getCurrentUser();
        String locName = null;
        if (user != null)
            locName = user.region;

        if (locName != null && locName.trim().length() > 0) {
            for (GpsPoint locationObj : locations) {
                if (locationObj.name.equals(locName)) {
                    // Use the stored user coordinates when available
                    double lat = getFloatPref("user_lat");
                    double longi = getFloatPref("user_lng");
                    if (lat != 0.0 && longi != 0.0) {
                        locationObj.latitude = lat;
                        locationObj.longitude = longi;
                    }
                    return locationObj;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry with this exact name; duplicate names resolve to the earlier one in
     * list order.
     */
    public static GpsPoint findLocationByName(String locName) {
        if (locName != null && locName.trim().length() > 0) {
            for (GpsPoint locationObj : locations) {
                if (locationObj.name.equals(locName)) {
                    return locationObj;
                }
            }
        }
        return null;
    }

    /**
     * Sorts the shared locations list in place by haversine distance to the given point, then
     * returns the distance to the new first entry. The list must be non-empty or get(0) throws.
     * The reordering persists, so any code that relies on list order sees nearest-first
     * afterwards.
     */
    public static double findNearestLocation(final double lat, final double longi) {
        Collections.sort(locations, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                GpsPoint loc1 = (GpsPoint) obj1;
                GpsPoint loc2 = (GpsPoint) obj2;
                return Double.compare(GeoFormat.haversineDistance(loc1.latitude, loc1.longitude, lat, longi), GeoFormat.haversineDistance(loc2.latitude, loc2.longitude, lat, longi));
            }
        });

        return GeoFormat.haversineDistance(lat, longi, locations.get(0).latitude, locations.get(0).longitude);
    }

    public static boolean getBooleanPref(String str, boolean z) {
        return preferences.getBoolean(str, z);
    }

    /**
     * Treats a missing key as enabled, the opposite default to getBooleanPref callers that pass
     * false.
     */
    public static boolean isEnabledPref(String key) {
        return preferences.getBoolean(key, true);
    }

    /**
     * Returns 0 both when the key is absent and when the stored value is not a long, because the
     * exception is swallowed.
     */
    public static long getLongPref(String key) {
        long longPref = 0;
        try {
            longPref = preferences.getLong(key, longPref);
        } catch (Exception e) {
        }
        return longPref;
    }

    /**
     * Uses the saved device address both as the database lookup token and as the cipher key and IV
     * source for the hardware's expiresOn. It returns 0 when no hardware row exists or its
     * decrypted expiry is blank. When a device expiry is saved and still in the future, the result
     * is the day count between that expiry and the hardware expiry. Otherwise it counts days from
     * now to the hardware expiry.
     */
    public static int getDepthReading() {
        String token = preferences.getString("device_address", "");
        CipherHelper cipher = CipherHelper.create(token, token, new byte[16]);
        Hardware hardware = database.getHardwareByToken(token);
        if (hardware == null)
            return 0;
        String expires_in = cipher.decrypt(hardware.expiresOn);
        if (expires_in == null || expires_in.trim().length() == 0)
            return 0;
        String expire_on = getDeviceExpiry();
        long diff = 0;
        if (expire_on != null && expire_on.trim().length() != 0) {
            long expireOn = DateUtils2.parseShortDate(expire_on);
            if (System.currentTimeMillis() > expireOn) {
                diff = DateUtils2.daysUntil(expires_in);
            } else {
                diff = DateUtils2.daysBetween(expire_on, expires_in);
            }
        } else {
            diff = DateUtils2.daysUntil(expires_in);
        }
        return (int) diff;
    }

    /**
     * Returns 100 when no hardware with account type 2 exists. Otherwise it takes the token of the
     * first such row, since the loop breaks after one pass, and applies the same expiry day
     * calculation as getDepthReading.
     */
    public static int getFirstHardwareReading() {

        ArrayList<Hardware> hardwareEntity = database.getHardwareByAccountType(2);
        if (hardwareEntity.size() == 0)
            return 100;

        String token = null;
        for (Hardware hardware : hardwareEntity) {
            token = hardware.deviceToken;
            break;
        }

        CipherHelper cipher = CipherHelper.create(token, token, new byte[16]);
        Hardware hardware = database.getHardwareByToken(token);
        if (hardware == null)
            return 0;
        String expires_in = cipher.decrypt(hardware.expiresOn);
        if (expires_in == null || expires_in.trim().length() == 0)
            return 0;
        String expire_on = getDeviceExpiry();
        long diff = 0;
        if (expire_on != null && expire_on.trim().length() != 0) {
            long expireOn = DateUtils2.parseShortDate(expire_on);
            if (System.currentTimeMillis() > expireOn) {
                diff = DateUtils2.daysUntil(expires_in);
            } else {
                diff = DateUtils2.daysBetween(expire_on, expires_in);
            }
        } else {
            diff = DateUtils2.daysUntil(expires_in);
        }
        return (int) diff;
    }

    public static String getLanguage() {
        return preferences.getString("language", "english");
    }

    public static String getDisplayName() {
        return preferences.getString("DISPLAY_NAME", "");
    }

    /**
     * Only an active value of exactly 1 counts; a missing row or any other value returns false.
     */
    public static boolean isHardwareActive() {
        Hardware hardware = database.getHardwareByToken(getDeviceAddress());

        int isActive = 0;
        if (hardware != null) {
            isActive = hardware.active;
        }
        if (isActive == 1) {
            return true;
        }
        return false;

    }

    /**
     * MultiDex.install must run here, before onCreate, so classes in secondary dex files can be
     * loaded on platforms without native multidex.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Order matters here. The database and preferences are assigned before any static helper can
     * be used, and the location list is appended to the static list, so it relies on onCreate
     * running once per process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.setLogEnabled(true);
        new FlurryAgent.Builder().build(this, "YOUR_FLURRY_API_KEY");
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        // With a 256 MB heap limit, maxMemory is 262144 KB and the cache holds about 32768 KB.
        // sizeOf reports kilobytes so the units match that capacity.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
        // The database must be opened before helpers such as getUserLocation or isHardwareActive
        // query it.
        database = new FishDatabase(this);
        database.open();
        appContext = getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Entries are a region group, a display name, latitude and longitude; findLocationByName
        // and getUserLocation match on the name field.
        GpsPoint kerala_calicut = new GpsPoint("KERALA", "Calicut", 11.26, 75.77, false);
        locations.add(kerala_calicut);
        GpsPoint kerala_puthiyappu = new GpsPoint("KERALA", "Puthiyappu", 11.26, 75.77, false);
        locations.add(kerala_puthiyappu);
        GpsPoint kerala_beypore = new GpsPoint("KERALA", "Beypore", 11.16, 75.81, false);
        locations.add(kerala_beypore);
        GpsPoint kerala_munambam = new GpsPoint("KERALA", "Munambam", 10.18, 76.17, false);
        locations.add(kerala_munambam);
        GpsPoint kerala_kochi = new GpsPoint("KERALA", "Kochi", 9.96, 76.24, false);
        locations.add(kerala_kochi);
        GpsPoint kerala_kollam = new GpsPoint("KERALA", "Kollam", 8.88, 76.57, false);
        locations.add(kerala_kollam);
        GpsPoint southtn_taingapatnam = new GpsPoint("SOUTH TAMILNADU", "Taingapatnam", 8.23, 77.17, false);
        locations.add(southtn_taingapatnam);
        GpsPoint southtn_colachel = new GpsPoint("SOUTH TAMILNADU", "Colachel", 8.17, 77.26, false);
        locations.add(southtn_colachel);
        GpsPoint southtn_muttom = new GpsPoint("SOUTH TAMILNADU", "Muttom", 8.13, 77.32, false);
        locations.add(southtn_muttom);
        GpsPoint southtn_kanniyakumari = new GpsPoint("SOUTH TAMILNADU", "Kanniyakumari", 8.099, 77.563, false);
        locations.add(southtn_kanniyakumari);
        GpsPoint southtn_thoothukudy = new GpsPoint("SOUTH TAMILNADU", "Thoothukudy", 8.8, 78.16, false);
        locations.add(southtn_thoothukudy);
        GpsPoint southtn_mandapam = new GpsPoint("SOUTH TAMILNADU", "Mandapam", 9.27, 79.14, false);
        locations.add(southtn_mandapam);
        GpsPoint southtn_pambankunthukal = new GpsPoint("SOUTH TAMILNADU", "Pamban kunthukal", 9.26, 79.22, false);
        locations.add(southtn_pambankunthukal);
        GpsPoint southtn_pampan = new GpsPoint("SOUTH TAMILNADU", "Pamban kunthukal", 9.26, 79.22, false);
        locations.add(southtn_pampan);
        GpsPoint southtn_rameswaram = new GpsPoint("SOUTH TAMILNADU", "Rameswaram", 9.28, 79.32, false);
        locations.add(southtn_rameswaram);
        GpsPoint southtn_mandapamjetty = new GpsPoint("SOUTH TAMILNADU", "Mandapam jetty", 9.29, 79.16, false);
        locations.add(southtn_mandapamjetty);
        GpsPoint northtn_nagappattinam = new GpsPoint("NORTH TAMILNADU", "Nagappattinam", 10.76, 79.85, false);
        locations.add(northtn_nagappattinam);
        GpsPoint northtn_karaikal = new GpsPoint("NORTH TAMILNADU", "Karaikal", 10.91, 79.84, false);
        locations.add(northtn_karaikal);
        GpsPoint northtn_thirumullaivasal = new GpsPoint("NORTH TAMILNADU", "Thirumullaivasal", 11.24, 79.84, false);
        locations.add(northtn_thirumullaivasal);
        GpsPoint northtn_pazhayar = new GpsPoint("NORTH TAMILNADU", "Pazhayar", 11.35, 79.82, false);
        locations.add(northtn_pazhayar);
        GpsPoint northtn_pondicherry = new GpsPoint("NORTH TAMILNADU", "Pondicherry", 11.9, 79.83, false);
        locations.add(northtn_pondicherry);
        GpsPoint northtn_cuddalore = new GpsPoint("NORTH TAMILNADU", "Cuddalore", 11.7, 79.78, false);
        locations.add(northtn_cuddalore);
        GpsPoint northtn_chennai = new GpsPoint("NORTH TAMILNADU", "Chennai", 13.12, 80.3, false);
        locations.add(northtn_chennai);
        GpsPoint northtn_pulicat = new GpsPoint("NORTH TAMILNADU", "Pulicat", 13.42, 80.32, false);
        locations.add(northtn_pulicat);
        GpsPoint northtn_coromandel = new GpsPoint("NORTH TAMILNADU", "Coromandel", 13.45, 80.31, false);
        locations.add(northtn_coromandel);
        GpsPoint andhra_visakhapatnam = new GpsPoint("ANDHRA", "Visakhapatnam", 17.69, 83.3, false);
        locations.add(andhra_visakhapatnam);
        GpsPoint karnataka_malpe = new GpsPoint("KARNATAKA", "Malpe", 13.34, 75.69, false);
        locations.add(karnataka_malpe);
        GpsPoint karnataka_mangalore = new GpsPoint("KARNATAKA", "Mangalore", 12.92, 74.8, false);
        locations.add(karnataka_mangalore);
        GpsPoint tn_pampan = new GpsPoint("SOUTH TAMILNADU", "Pampan", 9.27, 79.20, false);
        locations.add(tn_pampan);
        GpsPoint bengal_petuaghat = new GpsPoint("WEST Bengal", "Petuaghat", 21.795454, 87.881345, false);
        locations.add(bengal_petuaghat);
        GpsPoint qatar = new GpsPoint("Qatar", "Qatar", 25.18, 51.13, false);
        locations.add(qatar);
    }

    /**
     * Closes the connection opened in onCreate.
     */
    @Override
    public void onTerminate() {
        database.close();
        super.onTerminate();
    }
}
