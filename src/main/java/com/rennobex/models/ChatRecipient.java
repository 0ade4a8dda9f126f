/*
 * Holds three ids, userId, personId and groupId, and carries them through a Parcel. writeToParcel
 * and the Parcel constructor both use that order; changing one without the other mixes up the
 * values.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRecipient implements Parcelable {
    public static final Parcelable.Creator<ChatRecipient> CREATOR = new Parcelable.Creator<ChatRecipient>() {
        @Override
        public ChatRecipient createFromParcel(Parcel source) {
            return new ChatRecipient(source);
        }

        @Override
        public ChatRecipient[] newArray(int size) {
            return new ChatRecipient[size];
        }
    };

    public int userId;
    public int personId;
    public int groupId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(personId);
        dest.writeInt(groupId);
    }

    public ChatRecipient() {
    }

    public ChatRecipient(Parcel in) {
        userId = in.readInt();
        personId = in.readInt();
        groupId = in.readInt();
    }
}
