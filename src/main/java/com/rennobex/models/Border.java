/*
 * Describes a bordered area with rules, name, type, status and owner id, plus an outline kept as
 * raw JSON text. fromJson fills the descriptive fields but not boundaryJson. boundaryJson must be
 * set separately before toGeoPoints can turn it into map points.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import unnamed.JsonHelper;

public class Border implements Parcelable {
    public String rules;
    public String name;
    public int id;
    public int type;
    public String status;
    public int personId;

    /**
     * Expected to hold a JSON array of objects with "lat" and "lng" keys. For example,
     * [{"lat":1.5,"lng":2.0}] gives one GeoPoint(1.5, 2.0).
     */
    public String boundaryJson;

    public static Border fromJson(JSONObject jsonObject) {
        Border border = new Border();
        border.rules = JsonHelper.optString(jsonObject, "rules");
		border.name = JsonHelper.optString(jsonObject, "name");
		border.id = JsonHelper.optInt(jsonObject, "id");
		border.type = JsonHelper.optInt(jsonObject, "type");
		border.status = JsonHelper.optString(jsonObject,"status");
		border.personId = JsonHelper.optInt(jsonObject, "personId");
        return border;
    }

    public ArrayList<GeoPoint> toGeoPoints() {
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        // If the JSON is malformed, the exception is logged and the points parsed so far are
        // returned, which may be an empty list.
        try {
            JSONArray jsonArray = new JSONArray(boundaryJson);
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject jsonObject = jsonArray.getJSONObject(idx);
                GeoPoint point = new GeoPoint(JsonHelper.optDouble(jsonObject, "lat"),
                        JsonHelper.optDouble(jsonObject, "lng"));
                points.add(point);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only rules, name, id and personId go into the parcel, so type, status and boundaryJson come
     * back as 0 or null. The Parcel constructor reads the four fields in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rules);
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeInt(personId);
    }

    public static final Parcelable.Creator<Border> CREATOR = new Parcelable.Creator<Border>() {
        @Override
        public Border createFromParcel(Parcel source) {
            return new Border(source);
        }

        @Override
        public Border[] newArray(int size) {
            return new Border[size];
        }
    };

    public Border() {
    }

    public Border(Parcel in) {
        rules = in.readString();
        name = in.readString();
        id = in.readInt();
        personId = in.readInt();
    }
}
