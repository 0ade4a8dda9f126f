/*
 * Holds one user's credit record: an id, a balance, the owning userId and the last-update text.
 * fromJson builds it from a JSON object, and the Parcel methods move it between Android
 * components. writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonHelper;

public class Credit implements Parcelable {
	public String lastUpdate;
	public int id;
	public int balance;
	public int userId;
	
	/**
	 * JsonHelper supplies the value for any missing key, and nothing checks that the object holds
	 * any of these keys.
	 */
	public static Credit fromJson(JSONObject json) {
		Credit credit = new Credit();
		credit.lastUpdate = JsonHelper.optString(json, "lastUpdate");
		credit.id = JsonHelper.optInt(json, "id");
		credit.balance = JsonHelper.optInt(json, "balance");
		credit.userId = JsonHelper.optInt(json, "userId");
		return credit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lastUpdate);
		dest.writeInt(id);
		dest.writeInt(balance);
		dest.writeInt(userId);
	}
	
	public static final Parcelable.Creator<Credit> CREATOR = new Parcelable.Creator<Credit>() {

		@Override
		public Credit createFromParcel(Parcel source) {
			return new Credit(source);
		}

		@Override
		public Credit[] newArray(int size) {
			return new Credit[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel wrote them: lastUpdate, id, balance, then
	 * userId.
	 */
	private Credit(Parcel source) {
		lastUpdate = source.readString();
		id = source.readInt();
		balance = source.readInt();
		userId = source.readInt();
	}

	public Credit() {
		super();
	}
}
