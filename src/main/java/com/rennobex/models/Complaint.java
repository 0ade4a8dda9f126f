/*
 * Models a complaint entry with a name, id and parent id. It is read from JSON under the keys
 * "name", "id" and "parentId" and carried through a Parcel in that same order, which the Parcel
 * constructor mirrors.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonHelper;

public class Complaint implements Parcelable {
    public String name;
    public int id;
    public int parentId;

    public static Complaint fromJson(JSONObject jsonObject) {
        Complaint complaint = new Complaint();
        complaint.name = JsonHelper.optString(jsonObject, "name");
        complaint.id = JsonHelper.optInt(jsonObject, "id");
        // parentId is read as a plain int like id, and nothing here checks that it refers to
        // another complaint.
        complaint.parentId = JsonHelper.optInt(jsonObject, "parentId");
        return complaint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeInt(parentId);
    }

    public static final Parcelable.Creator<Complaint> CREATOR = new Parcelable.Creator<Complaint>() {
        @Override
        public Complaint createFromParcel(Parcel source) {
            return new Complaint(source);
        }

        @Override
        public Complaint[] newArray(int size) {
            return new Complaint[size];
        }
    };

    public Complaint() {
    }

    public Complaint(Parcel in) {
        name = in.readString();
        id = in.readInt();
        parentId = in.readInt();
    }
}
