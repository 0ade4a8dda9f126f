/*
 * Pairs a position number with a text and carries both through a Parcel, position first and text
 * second. The Parcel constructor must read them in that same order, and there is no JSON parsing
 * here.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckListItem implements Parcelable {
    public static final Parcelable.Creator<CheckListItem> CREATOR = new Parcelable.Creator<CheckListItem>() {
        @Override
        public CheckListItem createFromParcel(Parcel source) {
            return new CheckListItem(source);
        }

        @Override
        public CheckListItem[] newArray(int size) {
            return new CheckListItem[size];
        }
    };
    public int position;
    public String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(text);
    }

    public CheckListItem() {
    }

    public CheckListItem(Parcel in) {
        position = in.readInt();
        text = in.readString();
    }
}
