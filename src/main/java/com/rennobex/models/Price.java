/*
 * Holds a price entry that ties a price and quantity to a user, person, product, landing and
 * expedition. It is read from JSON, written back to JSON by toJson, and carried through a Parcel.
 * toJson sends only the linking ids and the two numbers, leaving out id and updatedAt. In the
 * Parcel, quantity is written before price and read back in that same order.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonHelper;

public class Price implements Parcelable {
	public int id;
	/**
	 * A whole number. Both fromJson and the Parcel form keep it as an int.
	 */
	public int price;
	public int quantity;
	public int userId;
	public int personId;
	public int productId;
	public int landingId;
	public int expeditionId;
	public String updatedAt;

	public static Price fromJson(JSONObject json) {
		Price price = new Price();
		price.id = JsonHelper.optInt(json, "id");
		price.price = JsonHelper.optInt(json, "price");
		price.userId = JsonHelper.optInt(json, "userId");
		price.quantity = JsonHelper.optInt(json, "quantity");
		price.personId = JsonHelper.optInt(json, "personId");
		price.updatedAt = JsonHelper.optString(json, "updatedAt");
		price.productId = JsonHelper.optInt(json, "productId");
		price.landingId = JsonHelper.optInt(json, "landingId");
		price.expeditionId = JsonHelper.optInt(json, "expeditionId");
		return price;
	}

	/**
	 * If a put fails, the error is logged and the partly filled object is still returned. Example:
	 * price 120 with quantity 3 gives {"price":120,"quantity":3} plus the five id keys.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("price", price);
			json.put("quantity", quantity);
			json.put("userId", userId);
			json.put("personId", personId);
			json.put("productId", productId);
			json.put("landingId", landingId);
			json.put("expeditionId", expeditionId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, quantity, price, the five ids, then updatedAt. The private constructor reads back
	 * in this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(quantity);
		dest.writeInt(price);
		dest.writeInt(userId);
		dest.writeInt(personId);
		dest.writeInt(productId);
		dest.writeInt(landingId);
		dest.writeInt(expeditionId);
		dest.writeString(updatedAt);
	}
	
	public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {

		@Override
		public Price createFromParcel(Parcel source) {
			return new Price(source);
		}

		@Override
		public Price[] newArray(int size) {
			return new Price[size];
		}
	};

	private Price(Parcel source) {
		id = source.readInt();
		quantity = source.readInt();
		price = source.readInt();
		userId = source.readInt();
		personId = source.readInt();
		productId = source.readInt();
		landingId = source.readInt();
		expeditionId = source.readInt();
		updatedAt = source.readString();
	}

	public Price() {
		super();
	}
}
