/*
 * Holds the record for one hardware device. It is filled either from a backend JSON object or from
 * a local database row, and passed between components as a Parcel. fromJson also turns the
 * "expiresOn" text into readable form through CipherHelper, using the record's own deviceToken, so
 * deviceToken must be read before expiresOn. fromCursor fills only the columns the table stores.
 * writeToParcel and the private constructor share one field order.
 */
package com.rennobex.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.CipherHelper;
import unnamed.JsonHelper;

public class Hardware implements Parcelable {
	public String deviceType;
	public String warrantyEnd;
	public String expiresOn;
	public int accountType;
	public String deviceToken;
	public int id;
	public int personId;
	public int userId;
	public int amount;
	public int emi;
	public int bonusType;
	public String saleChannel;
	
	public int parentId;
	/** 1 when the device is active (FishTrackerApplication.isHardwareActive), as the backend's record gives it. */
	public int active;

	public static Hardware fromJson(JSONObject json) {
		Hardware hardware = new Hardware();
		hardware.deviceType = JsonHelper.optString(json, "deviceType");
		hardware.warrantyEnd = JsonHelper.optString(json, "warrantyEnd");
		hardware.deviceToken = JsonHelper.optString(json, "deviceToken");
		hardware.id = JsonHelper.optInt(json, "id");
		hardware.amount = JsonHelper.optInt(json, "amount");
		hardware.parentId = JsonHelper.optInt(json, "parentId");
		hardware.accountType = JsonHelper.optInt(json, "accountType");
		
		// the expiry value is decoded using the device token
		String expiresOn = JsonHelper.optString(json, "expiresOn");
		// hardware.deviceToken must already be assigned at this point. If the deviceToken read
		// moved below this block, CipherHelper.create would receive a null token.
		byte[] bb = new byte[16];
		CipherHelper cipherHelper = CipherHelper.create(hardware.deviceToken, hardware.deviceToken, bb);
		expiresOn = cipherHelper.decrypt(expiresOn);
		hardware.expiresOn = expiresOn;
		
		hardware.personId = JsonHelper.optInt(json, "personId");
		hardware.userId = JsonHelper.optInt(json, "userId");
		hardware.emi = JsonHelper.optInt(json, "emi");
		hardware.bonusType = JsonHelper.optInt(json, "bonusType");
		hardware.saleChannel = JsonHelper.optString(json, "saleschannel");
		hardware.active = JsonHelper.optInt(json, "active");
		return hardware;
	}

	/**
	 * The column names are the local table's, such as "_id", "warrenty" and "acct_type". expiry is
	 * taken as stored, with no decrypt step. personId, userId, emi, bonusType, parentId and
	 * saleChannel keep their defaults. getColumnIndex gives -1 for a column the cursor lacks, and
	 * the read at that index then fails.
	 */
	public static Hardware fromCursor(Cursor c) {
		Hardware item = new Hardware();
		item.id = c.getInt(c.getColumnIndex("_id"));
		item.warrantyEnd = c.getString(c.getColumnIndex("warrenty"));
		item.expiresOn = c.getString(c.getColumnIndex("expiry"));
		item.deviceToken = c.getString(c.getColumnIndex("deviceToken"));
		item.accountType = c.getInt(c.getColumnIndex("acct_type"));
		item.amount = c.getInt(c.getColumnIndex("amount"));
		item.deviceType = c.getString(c.getColumnIndex("deviceType"));
		item.active = c.getInt(c.getColumnIndex("active"));
		return item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fourteen values. The private constructor reads them back in this same order, so a new
	 * field must be added at the same position in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceType);
		dest.writeString(warrantyEnd);
		dest.writeString(expiresOn);
		dest.writeInt(accountType);
		dest.writeString(deviceToken);
		dest.writeInt(id);
		dest.writeInt(personId);
		dest.writeInt(userId);
		dest.writeInt(amount);
		dest.writeInt(emi);
		dest.writeInt(bonusType);
		dest.writeInt(parentId);
		dest.writeString(saleChannel);
		dest.writeInt(active);
	}

	public Hardware() {
		super();
	}

	/**
	 * Mirrors writeToParcel exactly. The strings and ints are interleaved, so a single shifted
	 * read would misassign every later field.
	 */
	private Hardware(Parcel source) {
		deviceType = source.readString();
		warrantyEnd = source.readString();
		expiresOn = source.readString();
		accountType = source.readInt();
		deviceToken = source.readString();
		id = source.readInt();
		personId = source.readInt();
		userId = source.readInt();
		amount = source.readInt();
		emi = source.readInt();
		bonusType = source.readInt();
		parentId = source.readInt();
		saleChannel = source.readString();
		active = source.readInt();
	}

	public static final Parcelable.Creator<Hardware> CREATOR = new Parcelable.Creator<Hardware>() {

		@Override
		public Hardware createFromParcel(Parcel source) {
			return new Hardware(source);
		}

		@Override
		public Hardware[] newArray(int size) {
			return new Hardware[size];
		}
	};

}
