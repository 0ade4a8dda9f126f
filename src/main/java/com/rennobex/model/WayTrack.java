/*
 * Holds a recorded track with start and end coordinates, note, owner, type, net type, color and
 * folder. It is built from a database cursor, from app JSON (fromJson) or from server JSON
 * (fromServerJson and fromJsonWithOwner), which use different key names. It is written back as a
 * small JSON object or through a Parcel. Static parallel tables map trackType and netType to
 * names, icons and colors; every lookup range-checks and returns a neutral default (0, "" or
 * magenta) outside the table. getTrackIcon uses BuoyTrackPoint instead of its own table when
 * FishTrackerApplication reports single-boat mode.
 */
package com.rennobex.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils2;
import unnamed.GeoFormat;
import unnamed.JsonHelper;
import unnamed.RemarksEncoder;
import unnamed.UiUtils;

public class WayTrack  implements Parcelable {
	
    /**
     * Parses server CreatedDate strings in fromServerJson; the 'Z' is a quoted literal, not a zone
     * pattern.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	public static String getDefaultLabel() {
		return "";
	}

	public long createdDate;	
	public long trackId;
	public double startLatitude;
	public double startLongitude;
	public double endLatitude;
	public double endLongitude;
	public String note;
	public String ownerName;
	public String file;
	public String attachment;
	public int serverId;
	/**
	 * Filled only by fromServerJson; it is not parcelled or written by toJson.
	 */
	public String values;
	public int trackType;
	public int netType;
	public String jsonNote;
	/**
	 * Read only from the cursor's main_id column; not parcelled.
	 */
	public int mainId;
	public int ownerId;
	public String color;
	public String folder;

	/**
	 * trackTypeNames, trackTypeKeys, trackTypeIcons and trackColors each hold 23 entries indexed
	 * by trackType. Index 0 has no icon (0).
	 */
	public static String[] trackTypeNames = new String[] { "None", "Squid",
		"Pink Perch", "White Prawn", "Pink Shrimp", "Cuttle Fish",
		"Indian Mackeral", "Black Fish", "Indian Anchovy", "Barracuda",
		"Ribbon Fish", "Emperor", "Vathai", "Nakkandam", "Pomfret",
		"Red Snapper", "Sardines", "Seer", "Shells", "Octopus", "Anchovies", "Indian Scad", "Tuna"};
		
	public static final  String[] trackTypeKeys = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22"};
	
	public static final int[] trackTypeIcons = new int[] {
		0, 
		R.drawable.ic_squid1,
		R.drawable.ic_kili,
		R.drawable.ic_pullan,
		R.drawable.ic_thakali_pullan,
		R.drawable.ic_cuttle,
		R.drawable.rag,
		R.drawable.ic_klathi,
		R.drawable.ic_f_anchovy,
		R.drawable.ic_f_barracuda,
		R.drawable.ic_f_f1,
		R.drawable.ic_f_f2,
		R.drawable.ic_f_f3,
		R.drawable.ic_f_f4,
		R.drawable.ic_f_pomfret,
		R.drawable.ic_f_red_snapper,
		R.drawable.ic_f_sardines,
		R.drawable.seerfish,
		R.drawable.ic_shell,
		R.drawable.ic_octopus,
		R.drawable.kollu_sala,
		R.drawable.ic_big_eye_scad,
		R.drawable.tuna_yellow_fin
	};


	
	public static final int[] trackColors = new int[] 
	{ 
		Color.MAGENTA,
		Color.GREEN,
		Color.GRAY, 
		Color.YELLOW, 
		Color.rgb(128, 0, 0),
		Color.CYAN, 
		Color.rgb(0, 128, 255),
		Color.BLACK, 
		Color.rgb(218, 165, 32),
		Color.rgb(135, 206, 235),
		Color.rgb(0,204,0),
		Color.rgb(255,215, 0),
		Color.rgb(255,140, 0),
		Color.rgb(218,165, 32),
		Color.rgb(105,105, 105),
		Color.rgb(220, 20, 60),
		Color.rgb(143,188, 143),
		Color.rgb(0,   128,128),
		Color.rgb(128,128,0),
		Color.rgb(255,139,100),
		Color.rgb(218,165,32),
		Color.rgb(127,0,255),
		Color.rgb(255,20,147)
		};
		
	/**
	 * netTypeKeys and netIcons both have five entries indexed by netType; index 0 has no icon.
	 */
	public static final  String[] netTypeKeys = {"0","1","2","3","4"};

	public static final int[] netIcons = new int[] {
		0,
		R.drawable.ic_normal_net,
		R.drawable.ic_bulldozer_net,
		R.drawable.ic_killi_net,
		R.drawable.ic_fish_thondi,		
	};
	
	/**
	 * 12-hour clock with AM/PM, formatted in the device's default time zone.
	 */
	public static SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
	
	/**
	 * Both modes use the same range check; out-of-range keys return magenta, which is also
	 * trackColors[0].
	 */
	public static int getTrackColor(int key) {
		if(FishTrackerApplication.isSingleBoatType()){
			
		if(key < 0 || key >= trackColors.length) {
			return Color.MAGENTA;
		}
		return trackColors[key];			
		}else {
		if(key < 0 || key >= trackColors.length) {
			return Color.MAGENTA;
		}
		return trackColors[key];
		}
	}
	
	public WayTrack() {
	}
	
	/**
	 * 38 keys covering "1" to "38" once each, in a grouping order rather than numeric order.
	 */
	public static final String[] lookupKeys = new String[] {
		"1",
		"5",
		"19",
		"3",
		"4",
		"21",
		"22",
		"6",
		"2", 		
		"7",
		"8",
		"20",
		"9",
		"10",
		"11",
		"23",
		"24",
		"12",
		"13",
		"14",
		"25",
		"26",
		"15",
		"16",
		"17",
		"18",
		"27",
		"28",
		"29",
		"30", 		
		"31",
		"32",
		"33",
		"34",
		"35",
		"36",		
		"37",
		"38",
	};
	
	/**
	 * Only keys "1" to "5" have resource colors; any other key, including null, gets
	 * trackColors[0].
	 */
	public static int getColorForKey(String k, Context c) {
		if("1".equals(k)) {
			return c.getResources().getColor(R.color.color1);
		} else if("2".equals(k)) {
			return c.getResources().getColor(R.color.color2);
		} else if("3".equals(k)) {
			return c.getResources().getColor(R.color.color3);
		} else if("4".equals(k)) {
			return c.getResources().getColor(R.color.color4);
		} else if("5".equals(k)) {
			return c.getResources().getColor(R.color.color5);
		}
		return trackColors[0];
	}
	
	/**
	 * Maps a string key to a drawable by exact match. Unmatched keys and null return 0, meaning no
	 * icon.
	 */
	public static int getIconForKey(String k) {
		if("1".equals(k)) {
			return R.drawable.ic_squid1;
		} else if("5".equals(k)) {
			return R.drawable.ic_cuttle;
		} else if("21".equals(k)) {
			return R.drawable.flower_prawn;
		} else if("3".equals(k)) {
			return R.drawable.ic_pullan;
		} else if("4".equals(k)) {
			return R.drawable.ic_thakali_pullan;
		} else if("6".equals(k)) {
			return R.drawable.rag;
		} else if("2".equals(k)) {
			return R.drawable.ic_kili;
		} 	else if("22".equals(k)) {
			return R.drawable.tiger_prawn;
		}  else if("7".equals(k)) {
			return R.drawable.ic_klathi;
		} else if("8".equals(k)) {
			return R.drawable.ic_f_anchovy;
		} else if("9".equals(k)) {
			return R.drawable.ic_f_barracuda;
		} else if("10".equals(k)) {
			return R.drawable.ic_f_f1;
		} else if("11".equals(k)) {
			return R.drawable.ic_f_f2;
		} else if("23".equals(k)) {
			return R.drawable.tuna_fish;
		} else if("24".equals(k)) {
			return R.drawable.tuna_yellow_fin;
		} else if("12".equals(k)) {
			return R.drawable.ic_f_f3;
		} else if("13".equals(k)) {
			return R.drawable.ic_f_f4;
		} else if("14".equals(k)) {
			return R.drawable.pomfret_white;
		} else if("25".equals(k)) {
			return R.drawable.pomfret_black;
		} else if("26".equals(k)) {
			return R.drawable.pomfret_chinese;
		} else if("15".equals(k)) {
			return R.drawable.ic_f_red_snapper;
		} else if("16".equals(k)) {
			return R.drawable.ic_f_sardines;
		} else if("17".equals(k)) {
			return R.drawable.seerfish;
		} else if("19".equals(k)) {
			return R.drawable.ic_octopus;
		}else if("18".equals(k)) {
			return R.drawable.shells;
		}else if("27".equals(k)) {
			return R.drawable.clams;
		} else if("28".equals(k)) {
			return R.drawable.baigai;		
		}else if("20".equals(k)) {
			return R.drawable.kollu_sala;	
		
		}else if("29".equals(k)) {
			return R.drawable.pearl_spot;	
		}else if("30".equals(k)) {
			return R.drawable.parrot_fish;	
		}else if("31".equals(k)) {
			return R.drawable.crab_mud;				
		}else if("33".equals(k)) {
			return R.drawable.crab_dot;				
		}else if("32".equals(k)) {
			return R.drawable.crab_blue;				


		}else if("34".equals(k)) {
			return R.drawable.sole_fish;
		}else if("35".equals(k)) {
			return R.drawable.reef_cod;
		}else if("36".equals(k)) {
			return R.drawable.cod_malabar;
		}
		else if("37".equals(k)) {
			return R.drawable.vermilion_cod;
		}
		else if("38".equals(k)) {
			return R.drawable.indian_goat;
		}
		else if("39".equals(k)) {
			return R.drawable.ic_big_eye_scad;
		}
		
		return 0;
	}
	
	public static int getNetIcon(int key) {
		if(key < 0 || key >= netIcons.length) {
			return 0;
		}
		return netIcons[key];
	}
	
	public static String getTrackTypeName(int key) {
		if(key < 0 || key >= trackTypeNames.length) {
			return "";
		}
		return trackTypeNames[key];
	}
	
	/**
	 * In single-boat mode the key goes straight to BuoyTrackPoint.iconForType without the range
	 * check used here.
	 */
	public static int getTrackIcon(int key) {
		if(FishTrackerApplication.isSingleBoatType()){
		return BuoyTrackPoint.iconForType(key);
		} else {
		if(key < 0 || key >= trackTypeIcons.length) {
			return 0;
		}
		return trackTypeIcons[key];
		}
	}		
	
	/**
	 * serverId is read from the "saved" column. file, attachment and values are not read.
	 */
	public static  WayTrack fromCursor(Cursor c) {
		WayTrack track = new WayTrack();

		track.createdDate = c.getLong(c.getColumnIndex("_date"));
		track.trackId = c.getLong(c.getColumnIndex("_id"));
		track.startLatitude = c.getDouble(c.getColumnIndex("startlat"));
		track.startLongitude = c.getDouble(c.getColumnIndex("startlng"));
		track.endLatitude = c.getDouble(c.getColumnIndex("endlat"));
		track.endLongitude = c.getDouble(c.getColumnIndex("endlng"));			
		track.mainId = c.getInt(c.getColumnIndex("main_id"));	
		track.serverId = c.getInt(c.getColumnIndex("saved"));
		track.ownerId = c.getInt(c.getColumnIndex("owner"));
		track.trackType = c.getInt(c.getColumnIndex("trackType"));
		track.netType = c.getInt(c.getColumnIndex("netType"));	
		track.note = c.getString(c.getColumnIndex("note"));	
		track.ownerName = c.getString(c.getColumnIndex("ownername"));
		track.jsonNote = c.getString(c.getColumnIndex("json_note"));
		track.color = c.getString(c.getColumnIndex("color"));
		track.folder = c.getString(c.getColumnIndex("folder"));
		return track;
	}
	
	/**
	 * serverId comes from "Trackid", and the "TrackID" spelling is tried only when the first gives
	 * 0. A blank note becomes "" and a blank jsonNote becomes "{}". CreatedDate is taken as a
	 * numeric long here, unlike fromServerJson.
	 */
	public static WayTrack fromJson(JSONObject o) {
		WayTrack track = new WayTrack();
	
		track.startLatitude = JsonHelper.optDouble(o, "StartLat");
		track.startLongitude = JsonHelper.optDouble(o, "StartLng");
		track.endLatitude = JsonHelper.optDouble(o, "EndLat");
		track.endLongitude = JsonHelper.optDouble(o, "EndLng");
		track.serverId = JsonHelper.optInt(o, "Trackid");
		if(track.serverId == 0) {
			track.serverId = JsonHelper.optInt(o, "TrackID");
		}
		track.ownerId = JsonHelper.optInt(o, "Owner");
		track.trackType = JsonHelper.optInt(o, "TrackType");
		track.netType = JsonHelper.optInt(o, "NetType");
		
		String t = JsonHelper.optString(o, "note");
		if(t != null && t.trim().length() > 0) {
			track.note = DateUtils2.decodeSafely(t);
		} else {
			track.note = "";
		}
		
		t = JsonHelper.optString(o, "jsonNote");
		if(t != null && t.trim().length() > 0) {
			track.jsonNote = DateUtils2.decodeSafely(t);
		} else {
			track.jsonNote = "{}";
		}
		track.ownerName = JsonHelper.optString(o, "User");
		track.file = JsonHelper.optString(o, "file");
		track.folder = DateUtils2.decodeSafely(JsonHelper.optString(o, "folder"));
		track.color = JsonHelper.optString(o, "color");
		track.createdDate = JsonHelper.optLong(o, "CreatedDate");
		return track;
	}

	/**
	 * Server JSON uses "intTrackID" and "Userid". Note decoding is wrapped so a failure leaves an
	 * empty note, while jsonNote decoding is not wrapped. ownerName comes from
	 * sender.display_name, else owner.display_name, else stays null. CreatedDate is an ISO string
	 * parsed as UTC; if absent, createdDate stays 0.
	 */
	public static WayTrack fromServerJson(JSONObject o) {
		WayTrack track = new WayTrack();
	
		track.startLatitude = JsonHelper.optDouble(o, "StartLat");
		track.startLongitude = JsonHelper.optDouble(o, "StartLng");
		track.endLatitude = JsonHelper.optDouble(o, "EndLat");
		track.endLongitude = JsonHelper.optDouble(o, "EndLng");
		track.serverId = JsonHelper.optInt(o,"intTrackID");
		track.values = JsonHelper.optString(o, "values");
		track.ownerId = JsonHelper.optInt(o, "Userid");
		track.trackType = JsonHelper.optInt(o, "TrackType");
		track.netType = JsonHelper.optInt(o, "NetType");
		
		String dt = JsonHelper.optString(o, "note");
		if(dt != null && dt.trim().length() > 0) {
			try {
				track.note = DateUtils2.decodeSafely(dt);
			} catch(Exception ex) {
				ex.printStackTrace();
				track.note = "";
			}
		} else {
			track.note = "";
		}
		
		dt = JsonHelper.optString(o, "jsonNote");
		if(dt != null && dt.trim().length() > 0) {
			track.jsonNote = DateUtils2.decodeSafely(dt);
		} else {
			track.jsonNote = "{}";
		}

		JSONObject sender = JsonHelper.optJSONObject(o, "sender");
		if(sender != null) {
			track.ownerName = JsonHelper.optString(sender, "display_name");
		} else {
			sender = JsonHelper.optJSONObject(o, "owner");
			if(sender != null) {
				track.ownerName = JsonHelper.optString(sender, "display_name");
			}
		}
		track.file = JsonHelper.optString(o, "file");
		dt = JsonHelper.optString(o, "CreatedDate");
		if(dt != null && dt.length() > 0) {
			track.createdDate = GeoFormat.parseTimeMillisUtc(dt, isoDateFormat);			
		}
		track.folder = DateUtils2.decodeSafely(JsonHelper.optString(o, "folder"));
		track.color = JsonHelper.optString(o, "color");
		return track;
	}	
	

	/**
	 * When owner is given it replaces ownerName from fromServerJson. With captain_name "A" and
	 * boat_name "B" the result is "A (B)". With no captain name but boat_name "B", display_name is
	 * used with "(B)". With both blank the name becomes "".
	 */
	public static  WayTrack fromJsonWithOwner(JSONObject o, JSONObject owner) {
		WayTrack w = fromServerJson(o);
		if(owner != null) {
			String boat = JsonHelper.optString(owner, "display_name");
			String name = JsonHelper.optString(owner, "captain_name");
			String haul = JsonHelper.optString(owner, "boat_name");
			
			StringBuffer buf = new StringBuffer();
			if(name.trim().length() > 0) {
				buf.append(name);
				buf.append(" (").append(haul).append(")");
			} else if(haul.trim().length() > 0){
				buf.append(boat);
				buf.append(" (").append(haul).append(")");				
			}
			w.ownerName = buf.toString();
		}
		return w;
	}
	
	/**
	 * Only id, note, color and folder are sent. A null note is sent as "". A null color passed to
	 * JSONObject.put removes the key instead of storing null.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Trackid", serverId);
			if(note != null) {
				obj.put("note", RemarksEncoder.encode(note));
			} else {
				obj.put("note", "");
			}
			obj.put("color", color);
			// The folder is encoded only in the output, and the field keeps its plain value. A null
			// folder is sent as an empty string.
			if(folder != null) {
				// only the output carries the encoded folder name
				obj.put("folder", RemarksEncoder.encode(folder));
			} else {
				obj.put("folder", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The start longitude is passed "    to   " where the other coordinates pass escape, placing
	 * that separator between the start and end points.
	 */
	public String describeRoute(String escape){
		StringBuffer buffer = new StringBuffer();
		
		UiUtils.appendCoordinate(startLatitude,true,buffer,escape);
		UiUtils.appendCoordinate(startLongitude,false,buffer,"    to   ");
		UiUtils.appendCoordinate(endLatitude,true,buffer,escape);
		buffer.append(GeoFormat.formatDegreesMinutes(endLongitude,false));
		
		return buffer.toString();
	}
	public String describeStart(String escape){
		StringBuffer buffer = new StringBuffer();
		UiUtils.appendCoordinate(startLatitude,true,buffer,escape);
		buffer.append(GeoFormat.formatDegreesMinutes(startLongitude,false));
		return buffer.toString();
	}
	public String describeEnd(String escape){
		StringBuffer buffer = new StringBuffer();
		UiUtils.appendCoordinate(endLatitude,true,buffer,escape);
		buffer.append(GeoFormat.formatDegreesMinutes(endLongitude,false));
		return buffer.toString();
	}
	
	/**
	 * With createdDate 0 this formats the epoch instant in local time.
	 */
	public  String formatDate(){
		return displayDateFormat.format(new Date(this.createdDate));
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("TrackId: ");s.append(trackId);
		s.append(" [ ");s.append("startLat:");s.append(startLatitude);s.append(" ,startLng:");s.append(startLongitude);
		s.append(" :: ");
		s.append("endLat:");s.append(endLatitude);s.append(" ,endLng:");s.append(endLongitude);
		s.append("  ,time =");s.append(GeoFormat.formatTimestamp(createdDate,GeoFormat.dateFormatPattern));		
		s.append(" ]");
		return s.toString();
	}

	
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match the Parcel constructor; mainId and values are not written.
	 */
	public void writeToParcel(Parcel out,int arg1) {
		out.writeLong(createdDate);	
		out.writeLong(trackId);
		out.writeDouble(startLatitude);
		out.writeDouble(startLongitude);
		out.writeDouble(endLatitude);
		out.writeDouble(endLongitude);
		out.writeInt(trackType);
		out.writeInt(netType);
		out.writeString(note);
		out.writeString(ownerName);
		out.writeString(file);
		out.writeString(attachment);
		out.writeInt(serverId);
		out.writeString(jsonNote);
		out.writeInt(ownerId);
		out.writeString(color);
		out.writeString(folder);
	}
	
    public static final Parcelable.Creator<WayTrack> CREATOR
    = new Parcelable.Creator() {
        public WayTrack createFromParcel(Parcel in) {
            return new WayTrack(in);
        }

        public WayTrack[] newArray(int size) {
            return new WayTrack[size];
        }
    };

	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private WayTrack(Parcel in) {
		createdDate = in.readLong();
		trackId = in.readLong();
		startLatitude = in.readDouble();
		startLongitude = in.readDouble();
		endLatitude = in.readDouble();
		endLongitude = in.readDouble();
        trackType = in.readInt();
        netType = in.readInt();
		note = in.readString();
		ownerName = in.readString();
		file = in.readString();
		attachment = in.readString();
		serverId = in.readInt();
		jsonNote = in.readString();
		ownerId = in.readInt();
		color = in.readString();
		folder = in.readString();
	}
}
