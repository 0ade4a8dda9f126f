/*
 * Pairs a label with a count and carries both through a Parcel. There is no JSON parser, so
 * callers set both fields directly before writing the object.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Landing implements Parcelable {
	public int count;
	public String label;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes label first, then count. The private constructor reads them back in that order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeInt(count);
	}
	
	public static final Parcelable.Creator<Landing> CREATOR = new Parcelable.Creator<Landing>() {

		@Override
		public Landing createFromParcel(Parcel source) {
			return new Landing(source);
		}

		@Override
		public Landing[] newArray(int size) {
			return new Landing[size];
		}
	};

	private Landing(Parcel source) {
		label = source.readString();
		count = source.readInt();
	}

	public Landing() {
		super();
	}
}
