/*
 * Holds a navigation target (position, title and sequence number) and converts it to and from
 * server JSON and an Android Parcel. The JSON and the parcel carry different fields.
 */
package com.rennobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.DateUtils2;
import unnamed.JsonHelper;
import unnamed.RemarksEncoder;

public class NavigateToPoint implements Parcelable {
	public double lat, lng;
	public String title;
	public int seq;
	public long recordId;
	
	public NavigateToPoint() {
	}
	
	public static NavigateToPoint fromJson(JSONObject jo){
		NavigateToPoint po = new NavigateToPoint();
		po.lat = JsonHelper.getDouble(jo, "lat");
		po.lng = JsonHelper.getDouble(jo, "lng");
		// The title is decoded with DateUtils2.decodeSafely, while toJson encodes it with
		// RemarksEncoder. A null title is sent as "".
		po.title = DateUtils2.decodeSafely(JsonHelper.getString(jo, "title"));
		po.seq = JsonHelper.getInt(jo, "seq");
		return po;
	}
	
	/**
	 * recordId is not written to JSON, and fromJson does not read it.
	 */
	public JSONObject toJson(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("lat", lat);
			jo.put("lng", lng);
			jo.put("seq", seq);
			if(title != null)
				jo.put("title", RemarksEncoder.encode(title));
			else
				jo.put("title", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jo; 
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only lat, lng and recordId cross the parcel, so title arrives as null and seq as 0. The read
	 * order in the private constructor must match this order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeDouble(lat);
		parcel.writeDouble(lng);
		parcel.writeLong(recordId);
	}
	
	private NavigateToPoint(Parcel p){
		lat = p.readDouble();
		lng = p.readDouble();
		recordId = p.readLong();
	}
	
	public static final Parcelable.Creator<NavigateToPoint> CREATOR = new Parcelable.Creator<NavigateToPoint>() {
        public NavigateToPoint createFromParcel(Parcel p) {
            return new NavigateToPoint(p);
        }       
        public NavigateToPoint[] newArray(int size) {
            return new NavigateToPoint[size];
        }
    };
	
}
