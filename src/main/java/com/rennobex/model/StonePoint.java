/*
 * Defines a map marker ("stone") with coordinates, owner, notes, type, width, color and folder,
 * built from a database cursor or a JSON object and written back out as JSON or through a Parcel.
 * The four static tables each have 29 entries indexed by stoneType and must stay the same length
 * and order. getTypeIcon and getIconResource pick a drawable from that type. getIconResource also
 * switches type 0 to other icons depending on ownership and notes. distance and bearing are never
 * read from the cursor or JSON; they only affect describe.
 */
package com.rennobex.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import unnamed.DateUtils2;
import unnamed.GeoFormat;
import unnamed.JsonHelper;
import unnamed.RemarksEncoder;
import unnamed.UiUtils;

public class StonePoint  implements Parcelable {

	public double latitude;
	public double longitude;
	
	public String code;
	public long rowId;
	public double distance;

	public int ownerId;
	public int saved;
	public String notes;
	public int stoneType;
	public int width;
	public String color;
	public String folder;
	
	public double bearing;
	
	public static DecimalFormat distanceFormat = new DecimalFormat("#.##");
	
	/**
	 * Drawable per stoneType. Index 0 is the fallback for any type outside 0..28 except 100.
	 */
	public static final int[] stoneIcons = new int[] {
		R.drawable.stone,
		R.drawable.stonelist,
		R.drawable.pyramid,
		R.drawable.boat,
		R.drawable.fish,
		R.drawable.ic_squid,
		R.drawable.ic_cuttlefish,
		R.drawable.ic_lighthouse,
		R.drawable.ic_stone_up,
		R.drawable.ic_stone_down,
		R.drawable.stonelist_up,
		R.drawable.stonelist_down,
		R.drawable.pyramid_up,
		R.drawable.pyramid_down,
		R.drawable.boat_up,
		R.drawable.boat_down,
		R.drawable.ic_church,
		R.drawable.ic_home,
		R.drawable.ic_anchor,
		R.drawable.ic_squids,
		R.drawable.bridge,
		R.drawable.buoy_ic,
		R.drawable.flag_white,
		R.drawable.flag_silver,
		R.drawable.flag_yellow,
		R.drawable.flag_green,
		R.drawable.flag_orange,
		R.drawable.flag_red,
		R.drawable.flag_blue,
	};
	
	/**
	 * Inverse of iconOrder, as strings: iconOrder[1] is 3 and typeCodes[3] is "1"; iconOrder[8] is
	 * 1 and typeCodes[1] is "8".
	 */
	public static final String[] typeCodes = new String[] { "0","8","9","1","10","11","2","12","13","3","14","15","4","5","6","7",
		"16","17","18","19","20","21","22","23","24","25","26","27","28"};
	
	/**
	 * Display position to stoneType; a permutation of 0..28 that lists the base shapes first and
	 * their up and down variants after.
	 */
	public static final int[] iconOrder = new int[] { 0,3,6,9,
		12,13,14,15,
		1,2,4,5,
		7,8,10,11,
		16,17,18,19,
		20,21,22,23,
		24,25,26,27,28
	};
	
	/**
	 * Labels per stoneType. Types 12 and 14 reuse stone_type8, and 13 and 15 reuse stone_type9, so
	 * each up or down pair shares one label.
	 */
	public static final int[] labelIds = new int[] { 
		R.string.stone_type0,
		R.string.stone_type1,
		R.string.stone_type2,
		R.string.stone_type3,
		R.string.stone_type4,
		R.string.stone_type5,
		R.string.stone_type6,
		R.string.stone_type7,
		R.string.stone_type8,
		R.string.stone_type9,
		R.string.stone_type10,
		R.string.stone_type11,
		R.string.stone_type8,
		R.string.stone_type9,
		R.string.stone_type8,
		R.string.stone_type9,
		R.string.stone_type16,
		R.string.stone_type17,
		R.string.stone_type18,
		R.string.stone_type19,
		R.string.label_bridge,
		R.string.label_buoy,
		R.string.label_flag,
		R.string.label_flag,
		R.string.label_flag,
		R.string.label_flag,
		R.string.label_flag,
		R.string.label_flag,
		R.string.label_flag,
	};
	
	public StonePoint() {
	}
	
	/**
	 * Out-of-range keys fall back to stoneIcons[0], except 100, which gets the sonarfish drawable
	 * instead.
	 */
	public static int getTypeIcon(int key) {
		if (key < 0 || key >= stoneIcons.length) {
			if(key == 100) {
				return R.drawable.sonarfish;
			}
			return stoneIcons[0];
		}
		return stoneIcons[key];
	}
	
	/**
	 * Out-of-range keys return iconOrder[0], which is type 0.
	 */
	public static int getIconOrder(int key) {
		if (key < 0 || key >= iconOrder.length) {
			return iconOrder[0];
		}
		return iconOrder[key];
	}	
	
	/**
	 * Reads columns by name, so the query must select all ten columns; code, distance and bearing
	 * stay at their defaults.
	 */
	public static StonePoint fromCursor(Cursor c) {
		StonePoint pt = new StonePoint();
		pt.latitude = c.getDouble(c.getColumnIndex("lat"));
		pt.longitude = c.getDouble(c.getColumnIndex("lng"));
		pt.rowId = c.getLong(c.getColumnIndex("_id"));
		pt.ownerId = c.getInt(c.getColumnIndex("owner"));
		pt.saved = c.getInt(c.getColumnIndex("saved"));
		pt.notes = c.getString(c.getColumnIndex("notes"));
		pt.stoneType = c.getInt(c.getColumnIndex("type"));
		pt.width = c.getInt(c.getColumnIndex("width"));
		pt.color = c.getString(c.getColumnIndex("color"));
		pt.folder = c.getString(c.getColumnIndex("folder"));
		return pt;
	}
	
	/**
	 * JSON keys differ from the cursor columns in name and case ("Owner", "Remarks", "StoneType").
	 * rowId, saved and code are not filled.
	 */
	public static StonePoint fromJson(JSONObject json) {
		StonePoint pt = new StonePoint();
		pt.latitude = JsonHelper.optDouble(json, "lat");
		pt.longitude = JsonHelper.optDouble(json, "lng");
		pt.ownerId = JsonHelper.optInt(json, "Owner");
		pt.notes = DateUtils2.decodeSafely(JsonHelper.optString(json, "Remarks"));
		pt.stoneType = JsonHelper.optInt(json, "StoneType");
		pt.width = JsonHelper.optInt(json, "width");
		pt.folder = DateUtils2.decodeSafely(JsonHelper.optString(json, "folder"));
		pt.color = JsonHelper.optString(json, "color");
		return pt;
	}
	
	public GeoPoint toGeoPoint() {
		return new GeoPoint(latitude, longitude);
	}
	
	/**
	 * "Remarks" is always present, as an empty string when notes is null. width and color are
	 * added only when set. Any exception is printed and the object built so far is returned.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("lat", latitude);
			obj.put("lng", longitude);
			obj.put("Owner", ownerId);
			if(notes != null) {
				obj.put("Remarks", RemarksEncoder.encode(notes));
			} else {
				obj.put("Remarks", "");
			}
			obj.put("StoneType", stoneType);
			if(width > 0) {
				obj.put("width", width);
			}
			if(color != null && color.trim().length() > 0) {
				obj.put("color", color);
			}
			// Only the JSON value is encoded; the folder field keeps the plain name.
			if(folder != null && folder.trim().length() > 0) {
				// the encoded folder name goes only into the JSON
				obj.put("folder", RemarksEncoder.encode(folder));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}	
	
	/**
	 * escape is passed through to appendCoordinate between latitude and longitude. Distance and
	 * bearing each start a new line and appear only when above zero, so a bearing of exactly 0 is
	 * omitted.
	 */
	public String describe(String escape){
		StringBuffer buffer = new StringBuffer();
		UiUtils.appendCoordinate(latitude,true,buffer,escape);
		buffer.append(GeoFormat.formatDegreesMinutes(longitude,false));

		if(notes != null  && notes.length()>0){
			buffer.append(" (");
			buffer.append(notes);
			buffer.append(")");
		}
		if(distance>0){
			buffer.append(" \n(");
			buffer.append(distanceFormat.format(distance));
			buffer.append(" "); 
			buffer.append(FishTrackerApplication.getSpeedUnitLabel());
			buffer.append(")");
		}
		if(bearing>0){
			buffer.append(" \n(");
			buffer.append("Bearing: ");
			// Bearing is rounded to whole degrees before padding, so 7.6 becomes 8.
			buffer.append(GeoFormat.padLongToThree(Math.round(bearing)) + ")");
		}

		return buffer.toString();
	}
	
	/**
	 * Uses the same range checks as getTypeIcon. Type 0 is special: a stone is the user's own when
	 * ownerId is 0 or matches the consumer id. Non-owned stones get the head icons, with or
	 * without notes. An owned stone with notes gets ic_stone_notes. An owned stone without notes
	 * falls through to stoneIcons[0].
	 */
	public int getIconResource() {
		if (stoneType < 0 || stoneType >= stoneIcons.length) {
			if(stoneType == 100) {
				return R.drawable.sonarfish;
			}
			return stoneIcons[0];
		}
		if(stoneType == 0) {
			boolean hasNotes = notes != null && notes.trim().length() > 0;
			// stones without owner or owned by the current user
			boolean mine = ownerId == 0 || ownerId == FishTrackerApplication.getConsumerId();
			if(!mine) {
				if(hasNotes) {
					return R.drawable.ic_stone_head_notes;
				}
				
				return R.drawable.ic_stone_head;
			}
			
			if(hasNotes) {
				return R.drawable.ic_stone_notes;
			}
		}
				
		return stoneIcons[stoneType];
	}	

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must match the Parcel constructor exactly. bearing is not written, so it is 0
	 * after unparcelling.
	 */
	public void writeToParcel(Parcel out,int arg1) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(code);
		out.writeLong(rowId);
		out.writeDouble(distance);
		out.writeInt(ownerId);
		out.writeInt(saved);
		out.writeString(notes);
		out.writeInt(stoneType);
		out.writeInt(width);
		out.writeString(color);
		out.writeString(folder);
	}
	
    public static final Parcelable.Creator<StonePoint> CREATOR
    = new Parcelable.Creator() {
        public StonePoint createFromParcel(Parcel in) {
            return new StonePoint(in);
        }

        public StonePoint[] newArray(int size) {
            return new StonePoint[size];
        }
    };

	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private StonePoint(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		code = in.readString();
		rowId = in.readLong();
		distance = in.readDouble();
		ownerId = in.readInt();
		saved = in.readInt();
		notes = in.readString();
		stoneType = in.readInt();
		width = in.readInt();
		color = in.readString();
		folder = in.readString();
	}
}
