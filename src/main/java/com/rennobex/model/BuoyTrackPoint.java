/*
 * Holds one map point of a track or buoy set and converts it between a database row, a JSON object
 * for the server, an Android Parcel and an osmdroid GeoPoint. fromCursor and fromJson build
 * instances, and toJson and writeToParcel write them back out, but each of these covers a
 * different subset of fields. The static type arrays and the iconForType and labelForType switches
 * turn the integer type code into drawable and string resource ids for display. The class has no
 * validation: every field is public and is set directly.
 */
package com.rennobex.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import unnamed.DateUtils2;
import unnamed.JsonHelper;
import unnamed.RemarksEncoder;

public class BuoyTrackPoint implements Parcelable {

	/**
	 * Filled only by fromCursor, from the json_note column. fromJson, the parcel constructor and
	 * the default constructor all leave it empty.
	 */
	public ArrayList<GeoPoint> path = new ArrayList<GeoPoint>();
	public long seq;
	public double lat, lng;
	public String notes;
	public boolean selected;
	public long rowId;
	public int type;
	public long trackId;
	public int width;
	public String color;
	public int owner;
	public double altitude;
	public long createdAt;
	public double bearing;
	public String folder;
	/**
	 * Raw JSON text, taken from json_note in fromCursor and from "paths" in fromJson. Only
	 * fromCursor parses it into path.
	 */
	public String pathJson;
	/** 1 for a point taken from the server, as stones mark it; not stored. */
	public int saved;
	
	/**
	 * Holds the same five codes in the same order as basicTypes.
	 */
	public static final Integer[] primaryTypes = 
		new Integer[] { 1,
		30,
		9,
		7,
		8 };
	
	public static final Integer[] basicTypes = 
		new Integer[] { 1,
		30,
		9,
		7,
		8 };
	
	/**
	 * Every code here gets label_flag from labelForType. For icons, 31 to 36 get coloured flags,
	 * but 4 has no case in iconForType and falls to the flag_white default.
	 */
	public static final Integer[] flagTypes = 
		new Integer[] { 4,
		31,
		32,
		33,
		34,
		35,
		36 };
	
	/**
	 * The five basic codes followed by the seven flag codes, with the basic codes ordered 1, 30,
	 * 7, 8, 9 rather than as in basicTypes.
	 */
	public static final Integer[] allTypes = new Integer[] { 1,
		30,
		7,
		8,
		9,
		4,
		31,
		32,
		33,
		34,
		35,
		36 };
	
	/**
	 * Writes at most two decimals and no trailing zeros, so 3.14159 becomes "3.14" and 2.0 becomes
	 * "2".
	 */
	public static DecimalFormat format = new DecimalFormat("#.##");
	
	public BuoyTrackPoint() {
	}
	
	/**
	 * Needs the columns lat, lng, _id, createdAt, type, seq, owner, notes, track_id, width, color,
	 * folder and json_note. _id goes to rowId and track_id goes to trackId. altitude and bearing
	 * are not read and stay 0.
	 */
	public static BuoyTrackPoint fromCursor(Cursor c){
		BuoyTrackPoint btp = new BuoyTrackPoint();
		btp.lat = c.getDouble(c.getColumnIndex("lat"));
		btp.lng = c.getDouble(c.getColumnIndex("lng"));
		btp.rowId = c.getLong(c.getColumnIndex("_id"));
		btp.createdAt = c.getLong(c.getColumnIndex("createdAt"));
		btp.type = c.getInt(c.getColumnIndex("type"));
		btp.seq = c.getLong(c.getColumnIndex("seq"));
		btp.owner = c.getInt(c.getColumnIndex("owner"));
		btp.notes = c.getString(c.getColumnIndex("notes"));
		btp.trackId = c.getLong(c.getColumnIndex("track_id"));
		btp.width = c.getInt(c.getColumnIndex("width"));
		btp.color = c.getString(c.getColumnIndex("color"));
		btp.folder = c.getString(c.getColumnIndex("folder"));
		btp.pathJson = c.getString(c.getColumnIndex("json_note"));
		// A null or whitespace-only json_note is skipped, which leaves path empty.
		if(btp.pathJson!=null && btp.pathJson.trim().length()>0){
			try {
				JSONArray arr = new JSONArray(btp.pathJson);
				if(arr.length()>0){
					// Each element must be an object with lat and lng, so [{"lat":1.5,"lng":2.5}]
					// adds one GeoPoint(1.5, 2.5).
					for(int i = 0; i < arr.length(); i++){
						JSONObject jo = arr.getJSONObject(i);
						double lat = JsonHelper.getDouble(jo, "lat");
						double lng = JsonHelper.getDouble(jo, "lng");
						GeoPoint gp = new GeoPoint(lat,lng);
						btp.path.add(gp);
					}
				}
				
			} catch (JSONException e) {
				// On malformed JSON, points added before the failing element stay in path. The
				// error is only printed and the point is still returned.
				e.printStackTrace();
			}
		}
		return btp;
	}
	
	/**
	 * Reads the server's key names: "startEnd" fills trackId and "paths" fills pathJson without
	 * being parsed, so path stays empty. notes and folder pass through DateUtils2.decodeSafely,
	 * while toJson encodes them with RemarksEncoder. rowId stays 0.
	 */
	public static BuoyTrackPoint fromJson(JSONObject jo){
		BuoyTrackPoint btp = new BuoyTrackPoint();
		btp.lat = JsonHelper.getDouble(jo, "lat");
		btp.lng = JsonHelper.getDouble(jo, "lng");
		btp.notes = DateUtils2.decodeSafely(JsonHelper.getString(jo, "notes"));
		// seq and trackId are longs but are read with getInt, so only int-sized values come
		// through as read.
		btp.seq = JsonHelper.getInt(jo, "seq");
		btp.trackId = JsonHelper.getInt(jo, "startEnd");
		btp.owner = JsonHelper.getInt(jo, "owner");
		btp.type = JsonHelper.getInt(jo, "type");
		btp.createdAt = JsonHelper.getLong(jo, "createdAt");
		btp.width = JsonHelper.getInt(jo, "width");
		btp.folder = DateUtils2.decodeSafely(JsonHelper.getString(jo, "folder"));
		btp.color = JsonHelper.getString(jo, "color");
		btp.pathJson = JsonHelper.getString(jo, "paths");
		return btp;
	}
	
	public GeoPoint toGeoPoint(){
		GeoPoint p1 = new GeoPoint(lat, lng);
		return p1;
	}
	
	/**
	 * Writes the same keys fromJson reads, except "paths". rowId, path, pathJson, altitude and
	 * bearing are not sent.
	 */
	public JSONObject toJson(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("lat", lat);
			jo.put("lng", lng);
			jo.put("owner", owner);
			jo.put("seq", seq);
			jo.put("startEnd", trackId);
			jo.put("createdAt", createdAt);
			// A null notes value is written as "", so the key is always present.
			if(notes!=null)
				jo.put("notes", RemarksEncoder.encode(notes));
			else
				jo.put("notes", "");
			jo.put("type", type);
			jo.put("width", width);
			// org.json removes a key when it is put with a null value, so a null color leaves no
			// "color" key at all.
			jo.put("color", color);
			if(folder!=null){
				jo.put("folder", RemarksEncoder.encode(folder));
			}
			else
				jo.put("folder", "");
		} catch (Exception e) {
			// On any exception, the object is returned holding the keys put before the failure.
			e.printStackTrace();
		}
		
		return jo; 
	}
	
	public int getIconRes(){
		return iconForType(type);
	}
	
	/**
	 * Maps a type code to a drawable id, and any code without a case gets flag_white. For example,
	 * iconForType(33) returns flag_red and iconForType(4) returns flag_white.
	 */
	public static int iconForType(int type){
		int fallbackDrawable = R.drawable.flag_white;
		
		switch (type) {
		
		case 36:
			fallbackDrawable = R.drawable.flag_yellow;
			break;	
		
		case 1:
			fallbackDrawable = R.drawable.pyramid_s;
			break;
		
		case 2:
			fallbackDrawable = R.drawable.stone_s;
			break;
		
		case 3:
				fallbackDrawable = R.drawable.ic_squids;
				break;	
		
		case 6:
				fallbackDrawable = R.drawable.ic_squids_marked;
				break;
		
		case 5:
				fallbackDrawable = R.drawable.ic_float_marked;
				break;
				
		case 31:
				fallbackDrawable = R.drawable.flag_silver;
				break;
		
		case 32:
				fallbackDrawable = R.drawable.flag_blue;
				break;
		
		case 33:
				fallbackDrawable = R.drawable.flag_red;
				break;
		
		case 34:
				fallbackDrawable = R.drawable.flag_orange;
				break;
		
		case 35:
				fallbackDrawable = R.drawable.flag_green;
				break;
		
		case 10:
					fallbackDrawable = R.drawable.ic_squid_one;
					break;
					
		case 11:
					fallbackDrawable = R.drawable.ic_squid_two;
					break;
		
		case 12:
					fallbackDrawable = R.drawable.ic_squid_three;
					break;
					
		case 13:
					fallbackDrawable = R.drawable.ic_squid_four;
					break;
		
		case 14:
					fallbackDrawable = R.drawable.ic_squid_five;
					break;
		
		case 15:
					fallbackDrawable = R.drawable.ic_squid_six;
					break;
		
		case 16:
					fallbackDrawable = R.drawable.ic_squid_seven;
					break;
					
		case 17:
					fallbackDrawable = R.drawable.ic_squid_eight;
					break;
					
		case 18:
					fallbackDrawable = R.drawable.ic_squid_nine;
					break;
					
		case 19:
					fallbackDrawable = R.drawable.ic_single_squid;
					break;
					
		case 20:
					fallbackDrawable = R.drawable.ic_double_squid;
					break;
					
		case 9:
					fallbackDrawable = R.drawable.ic_anchor;
					break;
					
		case 22:
					fallbackDrawable = R.drawable.ic_prawn;
					break;
					
		case 7:
					fallbackDrawable = R.drawable.ic_church;
					break;
					
		case 24:
					fallbackDrawable = R.drawable.ic_cronch;
					break;
					
		case 8:
					fallbackDrawable = R.drawable.ic_home;
					break;
					
		case 23:
					fallbackDrawable = R.drawable.ic_crab;
					break;
					
		case 21:
					fallbackDrawable = R.drawable.ic_therachi;
					break;
					
		case 28:
					fallbackDrawable = R.drawable.ic_fish_thondi_small;
					break;
					
		case 30:
					fallbackDrawable = R.drawable.fish_small;
					break;
					
		case 26:
					fallbackDrawable = R.drawable.plant;
					break;
					
		case 25:
					fallbackDrawable = R.drawable.egg;
					break;
					
		case 27:
					fallbackDrawable = R.drawable.stonelist;
					break;
		} 
		return fallbackDrawable;
	}
	
	/**
	 * Maps a type code to a string resource, with label_empty for codes that have no case, such as
	 * 29. Cases 4 and 5 fall through together to label_flag.
	 */
	public static int labelForType(int type){
		int fallbackDrawable = R.string.label_empty;
		
		switch (type) {
		case 1:
			fallbackDrawable = R.string.label_stone_big;
			break;
		
		case 2:
			fallbackDrawable = R.string.label_stone_small;
			break;
		
		case 3:
				fallbackDrawable = R.string.label_squid;
				break;	
		
		case 6:
				fallbackDrawable = R.string.label_squid;
				break;
		
		case 4:
		case 5:
				fallbackDrawable = R.string.label_flag;
				break;
				
		case 36:
				fallbackDrawable = R.string.label_flag;
				break;	
				
		case 31:
				fallbackDrawable = R.string.label_flag;
				break;
		
		case 32:
				fallbackDrawable = R.string.label_flag;
				break;
		
		case 33:
				fallbackDrawable = R.string.label_flag;
				break;
		
		case 34:
				fallbackDrawable = R.string.label_flag;
				break;
		
		case 35:
				fallbackDrawable = R.string.label_flag;
				break;
		
		case 10:
				fallbackDrawable = R.string.label_squid;
				break;
				
		case 11:
				fallbackDrawable = R.string.label_squid;
				break;
		
		case 12:
				fallbackDrawable = R.string.label_squid;
				break;
				
		case 13:
				fallbackDrawable = R.string.label_squid;
				break;
		
		case 14:
				fallbackDrawable = R.string.label_squid;
				break;
		
		case 15:
				fallbackDrawable = R.string.label_squid;
				break;
		
		case 16:
				fallbackDrawable = R.string.label_squid;
				break;
				
		case 17:
				fallbackDrawable = R.string.label_squid;
				break;
				
		case 18:
				fallbackDrawable = R.string.label_squid;
				break;
				
		case 19:
				fallbackDrawable = R.string.label_squid;
				break;
				
		case 20:
				fallbackDrawable = R.string.label_squid;
				break;
		
		case 9:
				fallbackDrawable = R.string.label_anchor;
				break;
		
		case 23:
				fallbackDrawable = R.string.label_crab;
				break;
		
		case 22:
				fallbackDrawable = R.string.label_prawn;
				break;
				
		case 21:
			fallbackDrawable = R.string.label_ray_sting;
			break;
				
		case 30:
			fallbackDrawable = R.string.label_fishname;
			break;
				
		case 7:
			fallbackDrawable = R.string.label_church;
			break;
				
		case 24:
			fallbackDrawable = R.string.label_shell;
			break;
				
		case 8:
			fallbackDrawable = R.string.label_house;
			break;
			
		case 26:
			fallbackDrawable = R.string.label_plants;
			break;
			
		case 25:
			fallbackDrawable = R.string.label_egg;
			break;
			
		case 27:
			fallbackDrawable = R.string.label_stones;
			break;
			
		case 28:
			fallbackDrawable = R.string.label_routes;
			break;
		} 
		return fallbackDrawable;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the reads in the private Parcel constructor exactly. path,
	 * pathJson, selected, saved, altitude and bearing are not written, so a parcelled copy comes
	 * back with an empty path, null pathJson, false and zeros.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeDouble(lat);
		parcel.writeDouble(lng);
		parcel.writeLong(rowId);
		parcel.writeInt(owner);
		parcel.writeString(notes);
		parcel.writeInt(type);
		parcel.writeLong(seq);
		parcel.writeLong(createdAt);
		parcel.writeLong(trackId);
		parcel.writeInt(width);
		parcel.writeString(color);
		parcel.writeString(folder);
	}
	
	/**
	 * Reads fields in the same order writeToParcel wrote them. Any change to one of the two
	 * methods must be mirrored in the other.
	 */
	private BuoyTrackPoint(Parcel p){
		lat = p.readDouble();
		lng = p.readDouble();
		rowId = p.readLong();
		owner = p.readInt();
		notes = p.readString();
		type = p.readInt();
		seq = p.readLong();
		createdAt = p.readLong();
		trackId = p.readLong();
		width = p.readInt();
		color = p.readString();
		folder = p.readString();
	}
	
	/**
	 * Android uses this to rebuild instances and arrays from a Parcel through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<BuoyTrackPoint> CREATOR = new Parcelable.Creator<BuoyTrackPoint>() {
        public BuoyTrackPoint createFromParcel(Parcel p) {
            return new BuoyTrackPoint(p);
        }       
        public BuoyTrackPoint[] newArray(int size) {
            return new BuoyTrackPoint[size];
        }
    };
	
}
