/*
 * Holds one user's profile, boat, counter, subscription and location data as public fields. The
 * data can come from a local database row, a server JSON object or a Parcel. fromJson is the
 * fullest loader: it reads flat keys, two arrays of URL strings, an array of device objects handed
 * to Hardware.fromJson, and a JSON string under history_url that supplies the GPS and location
 * flags. writeToParcel and the private Parcel constructor must handle the same fields in the same
 * order. The text getters build display strings from fields a loader has already set.
 */
package com.rennobex.models;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils2;
import unnamed.JsonHelper;

/**
 * Fields are public and mutable; each loader sets only the subset it reads, so the rest keep Java
 * defaults (0, false, null) or the empty lists created with them.
 */
public class User implements Parcelable {

    public int id;
    public String userLogin;
    public String displayName;
    /**
     * Starts empty so fromJson can append without a null check; it stays empty when the depth_url
     * array is absent.
     */
    public ArrayList<String> depthUrls = new ArrayList<>();
    public String markerUrl;
    public String sharedTracksUrl;
    public String navigationUrl;
    public ArrayList<String> stonesUrls = new ArrayList<>();
    public int stonesCount;
    public int markerCount;
    public int navigationCount;
    public int sharedTracksCount;
    public int depthCount;
    public int userStatus;
    public int userLocked;
    public int inboxCount;
    public String userMessage;
    public String lastReported;
    public int sponsorId;
    public double lat;
    public double lng;
    public String captainName;
    public String boatName;
    public String country;
    public String state;
    public String region;
    public String profilePic;
    public String registrationNo;
    public Bitmap avatar;
    public int boatOwnerId;
    public String subscriptionStatus;
    public String serviceStart;
    public String serviceEnd;
    public String downloadStatus;
    public String bluetoothDeviceId;
    public String label;
    public int tokens;
    public int points;
    public String phone;
    public String boatId;
    public String userUrl;
    public String street;
    public String village;
    public String doorNo;
    public String bigDataId;
    public String deviceToken;
    public String downloadLink;
    public int flags;
    public String expiresOn;
    public String deviceType;

    /**
     * Builds a partial user from the cursor's current row, reading only the seven columns below by
     * name; the cursor must already sit on a row, and every other field keeps its default.
     */
    public static User fromCursor(Cursor cursor) {
        User user = new User();
        user.id = cursor.getInt(cursor.getColumnIndex("_id"));
        user.boatName = cursor.getString(cursor.getColumnIndex("boat_name"));
        user.captainName = cursor.getString(cursor.getColumnIndex("captain_name"));
        user.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        user.profilePic = cursor.getString(cursor.getColumnIndex("profile_pic"));
        user.region = cursor.getString(cursor.getColumnIndex("region"));
        user.userLogin = cursor.getString(cursor.getColumnIndex("user_login"));
        return user;
    }

    public static User fromJson(JSONObject object) {
        User user = new User();
        // The key here is upper-case ID, unlike the snake_case keys used for most other fields.
        user.id = JsonHelper.optInt(object, "ID");
        user.userLogin = JsonHelper.optString(object, "user_login");
        user.bigDataId = JsonHelper.optString(object, "big_data_id");
        user.deviceToken = JsonHelper.optString(object, "device_token");
        user.displayName = JsonHelper.optString(object, "display_name");
        // Each entry is read as a string; an entry that fails is logged and skipped, so the list
        // can end up shorter than the array.
        JSONArray jsonArray = JsonHelper.optJSONArray(object, "depth_url");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    user.depthUrls.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        user.markerUrl = JsonHelper.optString(object, "marker_url");
        user.sharedTracksUrl = JsonHelper.optString(object, "shared_tracks_url");
        user.navigationUrl = JsonHelper.optString(object, "navigation_url");
        jsonArray = JsonHelper.optJSONArray(object, "stones_url");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    user.stonesUrls.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each element must be a JSON object; it is converted by Hardware.fromJson and appended to
        // devices, whose initialiser has already run even though the field is declared further
        // down.
        JSONArray deviceArray = JsonHelper.optJSONArray(object, "devices");
        if (deviceArray != null) {
            for (int i = 0; i < deviceArray.length(); i++) {
                try {
                    JSONObject deviceObject = deviceArray.getJSONObject(i);
                    Hardware hardware = Hardware.fromJson(deviceObject);
                    user.devices.add(hardware);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        user.stonesCount = JsonHelper.optInt(object, "stones_count");
        user.markerCount = JsonHelper.optInt(object, "marker_count");
        user.navigationCount = JsonHelper.optInt(object, "navigation_count");
        user.sharedTracksCount = JsonHelper.optInt(object, "shared_tracks_count");
        user.depthCount = JsonHelper.optInt(object, "depth_count");
        user.userStatus = JsonHelper.optInt(object, "user_status");
        user.tokens = JsonHelper.optInt(object, "tokens");
        user.points = JsonHelper.optInt(object, "points");
        user.userLocked = JsonHelper.optInt(object, "user_locked");
        user.inboxCount = JsonHelper.optInt(object, "inbox_count");
        String msg = JsonHelper.optString(object, "user_message");
        // Only user_message goes through DateUtils2.decodeSafely; the other strings are stored
        // exactly as received.
        user.userMessage = DateUtils2.decodeSafely(msg);
        user.lastReported = JsonHelper.optString(object, "last_reported");
        // These keys are camelCase, like subscriptionStatus, serviceStart, serviceEnd, expiresOn
        // and deviceType below, while most others are snake_case, so each key must be matched
        // exactly as written.
        user.sponsorId = JsonHelper.optInt(object, "sponsorId");
        user.boatOwnerId = JsonHelper.optInt(object, "boatOwnerId");
        user.lat = JsonHelper.optDouble(object, "lat");
        user.lng = JsonHelper.optDouble(object, "lng");
        user.captainName = JsonHelper.optString(object, "captain_name");
        user.boatName = JsonHelper.optString(object, "boat_name");
        user.country = JsonHelper.optString(object, "country");
        user.state = JsonHelper.optString(object, "state");
        user.region = JsonHelper.optString(object, "region");
        user.profilePic = JsonHelper.optString(object, "profile_pic");
        user.registrationNo = JsonHelper.optString(object, "registration_no");
        user.subscriptionStatus = JsonHelper.optString(object, "subscriptionStatus");
        user.serviceStart = JsonHelper.optString(object, "serviceStart");
        user.serviceEnd = JsonHelper.optString(object, "serviceEnd");
        user.downloadStatus = JsonHelper.optString(object, "download_status");
        user.bluetoothDeviceId = JsonHelper.optString(object, "bluetooth_device_id");
        user.phone = JsonHelper.optString(object, "phone");
        // The boat id is trimmed, so " B12 " is stored as "B12"; this line needs optString to
        // return a non-null string.
        user.boatId = JsonHelper.optString(object, "boat_id").trim();
        user.userUrl = JsonHelper.optString(object, "user_url");
        user.street = JsonHelper.optString(object, "street");
        user.village = JsonHelper.optString(object, "village");
        user.doorNo = JsonHelper.optString(object, "doorno");
        user.downloadLink = JsonHelper.optString(object, "download_link");
        user.expiresOn = JsonHelper.optString(object, "expiresOn");
        user.deviceType = JsonHelper.optString(object, "deviceType");

        // history_url holds a JSON object encoded as a string. It is parsed only when it is
        // non-blank, and a parse failure is logged, which leaves gpsOn, userInside, historyLat and
        // historyLng at their defaults.
        String historyUrl = JsonHelper.optString(object, "history_url");
        if (historyUrl.trim().length() > 0) {
            try {
                JSONObject historyObj = new JSONObject(historyUrl);
                user.gpsOn = JsonHelper.optBoolean(historyObj, "gpsStatus");
                user.userInside = JsonHelper.optBoolean(historyObj, "inside");
                user.historyLat = JsonHelper.optDouble(historyObj, "lat");
                user.historyLng = JsonHelper.optDouble(historyObj, "lng");
                JsonHelper.optLong(historyObj, "date");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return user;
    }

    /**
     * Set only from the history_url object in fromJson and not written to the parcel, so a
     * parcelled copy has false and 0.0 here.
     */
    public boolean gpsOn;
    public boolean userInside;
    public double historyLat;
    public double historyLng;

    /**
     * Prefers the boat name, adds the captain in brackets, and falls back to displayName only when
     * both are blank. Boat "Wave" with captain "Sam" gives "Wave (Sam)", a blank boat gives "Sam",
     * and both blank gives displayName. boatName and captainName must be non-null.
     */
    public String getDisplayTitle() {
        final StringBuffer buffer = new StringBuffer();

        if (boatName.trim().length() > 0)
            buffer.append(boatName);
        if (captainName.trim().length() > 0) {
            if (buffer.toString().trim().length() > 0) {
                buffer.append(" (");
                buffer.append(captainName);
                buffer.append(")");
            } else {
                buffer.append(captainName);
            }
        }

        // Spaces-only boat or captain values are never appended, so an empty buffer here means
        // both were blank.
        if (buffer.toString().length() == 0) {
            buffer.append(displayName);

        }

        return buffer.toString();
    }

    /**
     * Appends each failed check followed by ", ". Both flags false gives "GPS Off, User is
     * Outside, " and both true gives an empty string. Because the flags default to false, a user
     * without history data reports both warnings.
     */
    public String getGpsWarnings() {
        final StringBuffer buffer = new StringBuffer();
        if (!gpsOn) {
            buffer.append("GPS Off, ");
        }
        if (!userInside) {
            buffer.append("User is Outside, ");
        }
        return buffer.toString();
    }

    /**
     * Joins door number, street and village and skips null or blank parts. The first two parts
     * keep their trailing ", " even when later parts are missing, so doorNo "7" and street "Main
     * Road" with no village give "Door No: 7, Main Road, ".
     */
    public String getAddress() {
        StringBuffer buffer = new StringBuffer();
        if (doorNo != null && doorNo.trim().length() > 0) {
            buffer.append("Door No: ");
            buffer.append(doorNo);
            buffer.append(", ");
        }
        if (street != null && street.trim().length() > 0) {
            buffer.append(street);
            buffer.append(", ");
        }
        if (village != null && village.trim().length() > 0) {
            buffer.append(village);
        }
        return buffer.toString();
    }

    /**
     * Filled only by fromJson from the devices array; it is not written to the parcel.
     */
    public ArrayList<Hardware> devices = new ArrayList<>();

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format. User(Parcel) must read the same fields with the
        // same types in this exact order, or every later value shifts. Only the fields written
        // here survive; devices, lastReported, flags, expiresOn, deviceType and the history values
        // do not.
        dest.writeInt(id);
        dest.writeString(userLogin);
        dest.writeString(displayName);
        dest.writeStringList(depthUrls);
        dest.writeString(markerUrl);
        dest.writeString(sharedTracksUrl);
        dest.writeString(navigationUrl);
        dest.writeStringList(stonesUrls);
        dest.writeInt(stonesCount);
        dest.writeInt(markerCount);
        dest.writeInt(navigationCount);
        dest.writeInt(sharedTracksCount);
        dest.writeInt(depthCount);
        dest.writeInt(userStatus);
        dest.writeInt(userLocked);
        dest.writeInt(inboxCount);
        dest.writeString(userMessage);
        dest.writeInt(sponsorId);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(captainName);
        dest.writeString(boatName);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(region);
        dest.writeString(profilePic);
        dest.writeString(registrationNo);
        dest.writeInt(boatOwnerId);
        dest.writeString(subscriptionStatus);
        dest.writeString(serviceStart);
        dest.writeString(serviceEnd);
        dest.writeString(downloadStatus);
        dest.writeString(bluetoothDeviceId);
        dest.writeInt(tokens);
        dest.writeInt(points);
        dest.writeString(phone);
        dest.writeString(boatId);
        dest.writeString(userUrl);
        dest.writeString(street);
        dest.writeString(village);
        dest.writeString(doorNo);
        dest.writeString(bigDataId);
        dest.writeString(deviceToken);
        dest.writeString(downloadLink);
    }

    /**
     * Parcelable looks up this public static field by the name CREATOR. createFromParcel delegates
     * to the private constructor, and newArray returns a typed User array.
     */
    public static final Creator<User> CREATOR = new Creator() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new User[i];
        }
    };


    /**
     * Reads fields back in exactly the order writeToParcel wrote them; any change on one side must
     * be made at the same position on the other.
     */
    private User(Parcel parcel) {
        id = parcel.readInt();
        userLogin = parcel.readString();
        displayName = parcel.readString();
        // readStringList fills the list it is given, so a fresh list is supplied before each read.
        depthUrls = new ArrayList<>();
        parcel.readStringList(this.depthUrls);
        markerUrl = parcel.readString();
        sharedTracksUrl = parcel.readString();
        navigationUrl = parcel.readString();
        stonesUrls = new ArrayList<>();
        parcel.readStringList(this.stonesUrls);
        stonesCount = parcel.readInt();
        markerCount = parcel.readInt();
        navigationCount = parcel.readInt();
        sharedTracksCount = parcel.readInt();
        depthCount = parcel.readInt();
        userStatus = parcel.readInt();
        userLocked = parcel.readInt();
        inboxCount = parcel.readInt();
        userMessage = parcel.readString();
        sponsorId = parcel.readInt();
        lat = parcel.readDouble();
        lng = parcel.readDouble();
        captainName = parcel.readString();
        boatName = parcel.readString();
        country = parcel.readString();
        state = parcel.readString();
        region = parcel.readString();
        profilePic = parcel.readString();
        registrationNo = parcel.readString();
        boatOwnerId = parcel.readInt();
        subscriptionStatus = parcel.readString();
        serviceStart = parcel.readString();
        serviceEnd = parcel.readString();
        downloadStatus = parcel.readString();
        bluetoothDeviceId = parcel.readString();
        tokens = parcel.readInt();
        points = parcel.readInt();
        phone = parcel.readString();
        boatId = parcel.readString();
        userUrl = parcel.readString();
        street = parcel.readString();
        village = parcel.readString();
        doorNo = parcel.readString();
        bigDataId = parcel.readString();
        deviceToken = parcel.readString();
        downloadLink = parcel.readString();
    }

    /**
     * Used by the loaders, which start from an empty user and assign fields directly.
     */
    public User() {
    }
}
