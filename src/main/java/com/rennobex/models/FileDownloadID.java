/*
 * Describes a shared item built from a JSON object: its id (read under a key the caller chooses),
 * a public flag, the sender and the creation time. The sender object is parsed through
 * User.fromJson. The ISO time text becomes epoch milliseconds, which getFormattedDate then renders
 * with the display pattern. Writing to and reading from a Parcel follow one field order.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import unnamed.GeoFormat;
import unnamed.JsonHelper;

public class FileDownloadID implements Parcelable {
	/**
	 * The pattern has a literal 'Z' and a millisecond part. fromJson uses it to read the
	 * "CreatedDate" text.
	 */
	public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	public static SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

	public int id;
	public int senderId;
	public String senderName;
	public long createdDate;
	public int reserved;
	public int isPublic;

	/**
	 * The key argument names the JSON field that holds the id, so one parser serves responses that
	 * label the id differently.
	 */
	public static FileDownloadID fromJson(JSONObject json, String key) {
		FileDownloadID item = new FileDownloadID();
		item.id = JsonHelper.optInt(json, key);
		item.isPublic = JsonHelper.optInt(json, "ispublic");
		
		JSONObject sender = JsonHelper.optJSONObject(json, "sender");
		// Without a sender object, senderId stays 0 and senderName stays null.
		if (sender != null) {
			User senderUser = User.fromJson(sender);
			item.senderId = senderUser.id;
			item.senderName = senderUser.getDisplayTitle();
		}
		String createdDate = JsonHelper.optString(json, "CreatedDate");
		// An absent or empty date leaves createdDate at 0. getFormattedDate then shows the epoch
		// start in the device time zone.
		if (createdDate != null && createdDate.length() > 0) {
			item.createdDate = GeoFormat.parseTimeMillis(createdDate, isoDateFormat);
		}
		return item;
	}
	
	public String getFormattedDate() {
		return displayDateFormat.format(new Date(createdDate));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(senderId);
		dest.writeString(senderName);
		dest.writeLong(createdDate);
		dest.writeInt(isPublic);
	}
	
	public static final Parcelable.Creator<FileDownloadID> CREATOR = new Parcelable.Creator<FileDownloadID>() {

		@Override
		public FileDownloadID createFromParcel(Parcel source) {
			return new FileDownloadID(source);
		}

		@Override
		public FileDownloadID[] newArray(int size) {
			return new FileDownloadID[size];
		}
	};

	/**
	 * Reads in writeToParcel's order. reserved is not carried in the parcel, so it reads back as
	 * 0.
	 */
	private FileDownloadID(Parcel source) {
		id = source.readInt();
		senderId = source.readInt();
		senderName = source.readString();
		createdDate = source.readLong();
		isPublic = source.readInt();
	}

	public FileDownloadID() {
		super();
	}
}
