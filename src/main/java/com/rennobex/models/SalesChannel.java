/*
 * Holds a sales channel's id, type, name and code and moves them between Android components as a
 * Parcel, writing the two ints and then the two strings.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SalesChannel implements Parcelable {

	public int id;
	public int type;
	public String name;
	public String code;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.name);
		dest.writeString(this.code);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SalesChannel> CREATOR = new Parcelable.Creator<SalesChannel>() {
		@Override
		public SalesChannel createFromParcel(Parcel parcel) {
			return new SalesChannel(parcel);
		}

		@Override
		public SalesChannel[] newArray(int size) {
			return new SalesChannel[size];
		}
	};

	/**
	 * Reads the fields in the exact order writeToParcel wrote them; swapping any two reads would
	 * hand values to the wrong fields.
	 */
	protected SalesChannel(Parcel parcel) {
		this.id = parcel.readInt();
		this.type = parcel.readInt();
		this.name = parcel.readString();
		this.code = parcel.readString();
	}

	public SalesChannel() {
	}
}
