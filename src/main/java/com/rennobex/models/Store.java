/*
 * Holds a store entry with a base name, translated names in seven Indian languages, a domain, a
 * short description and its bids. fromJson builds it from a server object, swapping in a decoded
 * name for the app's current language. toContentValues turns it into a database row,
 * getNameForLanguage picks a stored name by language key, and the Parcel methods copy a reduced
 * set of fields.
 */
package com.rennobex.models;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.rennobex.FishTrackerApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonHelper;
import unnamed.RemarksEncoder;

public class Store implements Parcelable {
	public String name;
	public String shortDesc;
	public String tamil;
	public String malayalam;
	public String kannada;
	public String telugu;
	public String marathi;
	public String gujarati;
	public String hindi;
	public String domain;
	public int position;
	public Bitmap bitmap;
	public int id;
	/**
	 * Initialised here so fromJson can add to it and readTypedList in the Parcel constructor has a
	 * list to fill, since field initialisers run before the constructor body.
	 */
	public ArrayList<Bid> bids = new ArrayList<>();
	/** Quantity of this fish the catch log counts; not stored. */
	public int count;

	@Override
	public int describeContents() {
		return 0;
	}

	public static Store fromJson(JSONObject object) {
		Store store = new Store();
		store.name = JsonHelper.getString(object, "name");
		store.tamil = JsonHelper.getString(object, "tamil");
		store.malayalam = JsonHelper.getString(object, "malayalam");
		store.kannada = JsonHelper.getString(object, "kannada");
		store.telugu = JsonHelper.getString(object, "telugu");
		store.marathi = JsonHelper.getString(object, "marathi");
		store.gujarati = JsonHelper.getString(object, "gujarati");
		store.hindi = JsonHelper.getString(object, "hindi");
		store.domain = JsonHelper.getString(object, "domain");
		// Prefer the decoded name in the app's language when one is present.
		String language = FishTrackerApplication.getLanguage();
		if (language != null && language.trim().length() > 0) {
			// The language string is itself the JSON key, so "tamil" reads the tamil field again;
			// only name gets the decoded text, the translation fields keep the raw values, and if
			// decode throws, name keeps the "name" value.
			String storeName = JsonHelper.getString(object, language);
			if (storeName != null && storeName.trim().length() > 0) {
				try {
					store.name = RemarksEncoder.decode(storeName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		store.shortDesc = JsonHelper.getString(object, "shortDesc");
		store.id = JsonHelper.getInt(object, "id");
		// A bid entry that is not an object is logged and skipped while the others are still
		// added.
		JSONArray bidArray = JsonHelper.getJSONArray(object, "bids");
		if (bidArray != null) {
			for (int index = 0; index < bidArray.length(); index++) {
				try {
					store.bids.add(Bid.fromJson(bidArray.getJSONObject(index)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return store;
	}

	/**
	 * Maps id to the "_id" column; bids, position, count and bitmap are not part of the row.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", Integer.valueOf(this.id));
		contentValues.put("domain", this.domain);
		contentValues.put("name", this.name);
		contentValues.put("tamil", this.tamil);
		contentValues.put("malayalam", this.malayalam);
		contentValues.put("kannada", this.kannada);
		contentValues.put("telugu", this.telugu);
		contentValues.put("marathi", this.marathi);
		contentValues.put("gujarati", this.gujarati);
		contentValues.put("hindi", this.hindi);
		contentValues.put("shortDesc", this.shortDesc);
		return contentValues;
	}

	/**
	 * Calls equals on the constant, so a null language fails every check and, like any unknown
	 * key, gets "" rather than null; a known key returns its field, which may itself be null.
	 */
	public String getNameForLanguage(String language) {
		if ("english".equals(language)) {
			return this.name;
		}
		if ("tamil".equals(language)) {
			return this.tamil;
		}
		if ("malayalam".equals(language)) {
			return this.malayalam;
		}
		if ("telugu".equals(language)) {
			return this.telugu;
		}
		if ("kannada".equals(language)) {
			return this.kannada;
		}
		if ("hindi".equals(language)) {
			return this.hindi;
		}
		if ("marathi".equals(language)) {
			return this.marathi;
		}
		if ("gujarati".equals(language)) {
			return this.gujarati;
		}
		return "";
	}

	/**
	 * Only name, shortDesc, id and bids survive a Parcel; translations and domain come back null.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.name);
		parcel.writeString(this.shortDesc);
		parcel.writeInt(this.id);
		parcel.writeTypedList(this.bids);
	}

	public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
		@Override
		public Store createFromParcel(Parcel parcel) {
			return new Store(parcel);
		}

		@Override
		public Store[] newArray(int i) {
			return new Store[i];
		}
	};

	/**
	 * readTypedList appends the bids in the order writeTypedList wrote them, after name, shortDesc
	 * and id.
	 */
	protected Store(Parcel parcel) {
		this.name = parcel.readString();
		this.shortDesc = parcel.readString();
		this.id = parcel.readInt();
		parcel.readTypedList(this.bids, Bid.CREATOR);
	}

	public Store() {
	}
}
