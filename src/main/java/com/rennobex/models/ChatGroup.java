/*
 * Models a chat group: ids, name, logo, type and its messages. fromJson decodes the name with
 * DateUtils2.decodeSafely and parses each message with ChatMessage.fromJson. The parcel form
 * writes the scalar fields and then the message list inside a Bundle, and the Parcel constructor
 * reads them back in that order.
 */
package com.rennobex.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils2;
import unnamed.JsonHelper;

public class ChatGroup implements Parcelable {
    public static final Parcelable.Creator<ChatGroup> CREATOR = new Parcelable.Creator<ChatGroup>() {
        @Override
        public ChatGroup createFromParcel(Parcel source) {
            return new ChatGroup(source);
        }

        @Override
        public ChatGroup[] newArray(int size) {
            return new ChatGroup[size];
        }
    };

    public int id;
    public int personId;
    public int userId;
    public String name;
    public String logo;
    public String groupType;
    /**
     * Starts empty so fromJson can append to it. When the object is read from a parcel, the list
     * from the bundle replaces it.
     */
    public ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

    public static ChatGroup fromJson(JSONObject jsonObject) {
        ChatGroup group = new ChatGroup();
        group.id = JsonHelper.optInt(jsonObject, "id");
        group.userId = JsonHelper.optInt(jsonObject, "userId");
        group.personId = JsonHelper.optInt(jsonObject, "personId");
        group.groupType = JsonHelper.optString(jsonObject, "groupType");
        group.logo = JsonHelper.optString(jsonObject, "logo");
        group.name = DateUtils2.decodeSafely(JsonHelper.optString(jsonObject, "name"));
        // A missing array leaves the list empty. An element that cannot be read as an object is
        // logged and skipped.
        JSONArray messages = JsonHelper.optJSONArray(jsonObject, "messages");
        if (messages != null) {
            for (int idx = 0; idx < messages.length(); idx++) {
                try {
                    JSONObject object = messages.getJSONObject(idx);
                    group.messages.add(ChatMessage.fromJson(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(personId);
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(groupType);
        // The list is placed in a Bundle so the reader can supply ChatMessage's class loader when
        // unpacking it.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("messages", messages);
        dest.writeBundle(bundle);
    }

    public ChatGroup() {
    }

    public ChatGroup(Parcel in) {
        id = in.readInt();
        personId = in.readInt();
        userId = in.readInt();
        name = in.readString();
        logo = in.readString();
        groupType = in.readString();
        Bundle bundle = in.readBundle(ChatMessage.class.getClassLoader());
        messages = bundle.getParcelableArrayList("messages");
    }
}
