/*
 * Models one chat message: sender, group, type, text, picture link and creation time. fromJson
 * decodes senderName and message with DateUtils2.decodeSafely and keeps the other strings as
 * received. The parcel form stores every field in a fixed order that the Parcel constructor
 * mirrors.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.DateUtils2;
import unnamed.JsonHelper;

public class ChatMessage implements Parcelable {
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    public int id;
    public int personId;
    public int userId;
    public int groupId;
    public String messageType;
    public String pictureUrl;
    public String senderName;
    public String message;
    public String creationDate;

    public static ChatMessage fromJson(JSONObject jsonObject) {
        ChatMessage message = new ChatMessage();
        message.id = JsonHelper.optInt(jsonObject, "id");
        message.userId = JsonHelper.optInt(jsonObject, "userId");
        message.personId = JsonHelper.optInt(jsonObject, "personId");
        message.groupId = JsonHelper.optInt(jsonObject, "groupId");
        message.messageType = JsonHelper.optString(jsonObject, "messageType");
        message.pictureUrl = JsonHelper.optString(jsonObject, "pictureURL");
        // Only these two text fields are decoded. The stored values are already decoded, so
        // writing them to a parcel and reading them back does not decode them a second time.
        message.senderName = DateUtils2.decodeSafely(JsonHelper.optString(jsonObject, "senderName"));
        message.message = DateUtils2.decodeSafely(JsonHelper.optString(jsonObject, "message"));
        // Kept as the raw string from the server and not parsed into a date.
        message.creationDate = JsonHelper.optString(jsonObject, "creationDate");
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Four ints are written first, then five strings. A new field must be added at the matching
     * place in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(personId);
        dest.writeInt(userId);
        dest.writeInt(groupId);
        dest.writeString(messageType);
        dest.writeString(pictureUrl);
        dest.writeString(senderName);
        dest.writeString(message);
        dest.writeString(creationDate);
    }

    public ChatMessage() {
    }

    public ChatMessage(Parcel in) {
        id = in.readInt();
        personId = in.readInt();
        userId = in.readInt();
        groupId = in.readInt();
        messageType = in.readString();
        pictureUrl = in.readString();
        senderName = in.readString();
        message = in.readString();
        creationDate = in.readString();
    }
}
