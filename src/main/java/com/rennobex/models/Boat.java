/*
 * Holds a boat's name, registration and capacity and carries them through a Parcel. writeToParcel
 * and the Parcel constructor both use the order name, registration, capacity and must stay in
 * step.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Boat implements Parcelable {
    public static final Parcelable.Creator<Boat> CREATOR = new Parcelable.Creator<Boat>() {
        @Override
        public Boat createFromParcel(Parcel source) {
            return new Boat(source);
        }

        @Override
        public Boat[] newArray(int size) {
            return new Boat[size];
        }
    };

    public String name;
    public String registration;
    /**
     * There is no JSON parsing here, so the fields come only from direct assignment or from a
     * parcel.
     */
    public int capacity;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(registration);
        dest.writeInt(capacity);
    }

    public Boat() {
    }

    public Boat(Parcel in) {
        name = in.readString();
        registration = in.readString();
        capacity = in.readInt();
    }
}
