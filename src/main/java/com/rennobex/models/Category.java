/*
 * Models a category with a name, description, id and parent id, built from JSON or a Parcel. When
 * the JSON has a value keyed by the app's current language, that value replaces the plain name.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennobex.FishTrackerApplication;

import org.json.JSONObject;

import unnamed.DateUtils2;
import unnamed.JsonHelper;

public class Category implements Parcelable {
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String name;
    public String desc;
    public int id;
    public int parentId;

    public static Category fromJson(JSONObject jsonObject) {
        Category category = new Category();
        category.name = JsonHelper.optString(jsonObject, "name");
        // If getLanguage returns "fr" and the object has a non-blank "fr" value, that value, run
        // through DateUtils2.decodeSafely, becomes the name. A null or blank language or value
        // keeps the plain "name", which is not decoded.
        String lang = FishTrackerApplication.getLanguage();
        if (lang != null && lang.trim().length() > 0) {
            String localizeName = JsonHelper.optString(jsonObject, lang);
            if (localizeName != null && localizeName.trim().length() > 0) {
                category.name = DateUtils2.decodeSafely(localizeName);
            }
        }
        category.id = JsonHelper.optInt(jsonObject, "id");
        category.parentId = JsonHelper.optInt(jsonObject, "parentId");
        category.desc = JsonHelper.optString(jsonObject, "desc");
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads name, desc, id and parentId in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeInt(id);
        dest.writeInt(parentId);
    }

    public Category() {
    }

    public Category(Parcel in) {
        name = in.readString();
        desc = in.readString();
        id = in.readInt();
        parentId = in.readInt();
    }
}
