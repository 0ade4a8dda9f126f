/*
 * Holds one recorded track point: latitude, longitude, row id, the owning track id (wayId) and a
 * millisecond timestamp. A point is built from a database cursor or a JSON object. It can be
 * turned back into JSON, an osmdroid GeoPoint or display strings. The parcel form carries only
 * lat, lng and id.
 */
package com.rennobex.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import unnamed.GeoFormat;
import unnamed.JsonHelper;
import unnamed.UiUtils;

public class WayTrackPoint implements Parcelable {
    public static final Creator<WayTrackPoint> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new WayTrackPoint(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new WayTrackPoint[size];
        }
    };
    /**
     * Shared by every instance, and formatDate uses this one. "hh" together with "a" gives a
     * 12-hour clock with an AM/PM marker, so a time of 14:05:09 prints as "02:05:09 PM" in the
     * default locale and time zone.
     */
    public static SimpleDateFormat dateTimeFormat;
    public static SimpleDateFormat shortDateTimeFormat;
    public long date;
    public long id;
    public double lat;
    public double lng;
    public long wayId;

    public WayTrackPoint() {
    }

    /**
     * Reads lat, lng and id in the same order writeToParcel writes them. date and wayId are not in
     * the parcel, so they stay 0 after a round trip.
     */
    public WayTrackPoint(Parcel parcel) {
        this.lat = parcel.readDouble();
        this.lng = parcel.readDouble();
        this.id = parcel.readLong();
    }

    static {
        shortDateTimeFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
    }

    /**
     * The cursor must already be positioned on a row that has the lat, lng, _id, _date and wayId
     * columns.
     */
    public static WayTrackPoint fromCursor(Cursor cursor) {
        WayTrackPoint point = new WayTrackPoint();
        point.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        point.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        point.id = cursor.getLong(cursor.getColumnIndex("_id"));
        point.date = cursor.getLong(cursor.getColumnIndex("_date"));
        point.wayId = cursor.getLong(cursor.getColumnIndex("wayId"));
        return point;
    }

    /**
     * Reads only lat, lng and _date, which are the keys toJson writes. id and wayId stay 0.
     */
    public static WayTrackPoint fromJson(JSONObject jsonObject) {
        WayTrackPoint point = new WayTrackPoint();
        point.lat = JsonHelper.optDouble(jsonObject, "lat");
        point.lng = JsonHelper.optDouble(jsonObject, "lng");
        point.date = JsonHelper.optLong(jsonObject, "_date");
        return point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The longitude is passed first to UiUtils.appendCoordinate with the buffer and separator. The
     * latitude, formatted by GeoFormat.formatDegreesMinutes, is appended after it, so longitude
     * comes before latitude in the result.
     */
    public String formatCoordinates(String separator) {
        StringBuffer buffer = new StringBuffer();
        UiUtils.appendCoordinate(this.lng, false, buffer, separator);
        return buffer.append(GeoFormat.formatDegreesMinutes(this.lat, true)).toString();
    }

    public String formatDate() {
        return dateTimeFormat.format(new Date(this.date));
    }

    public GeoPoint toGeoPoint() {
        return new GeoPoint(this.lat, this.lng);
    }

    /**
     * JSONObject.put rejects NaN or infinite doubles with a JSONException. A point whose lat or
     * lng is NaN therefore returns null here instead of an object.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("_date", this.date);
            jsonObject.put("lat", this.lat);
            jsonObject.put("lng", this.lng);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return UiUtils.toStringBuffer("TrackId: ").append(this.wayId).append("  [ lat:").append(this.lat).append("  , lng:").append(this.lng).append("]").toString();
    }

    /**
     * The Parcel constructor reads these fields back in this exact order, so both places must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(this.lat);
        parcel.writeDouble(this.lng);
        parcel.writeLong(this.id);
    }
}
