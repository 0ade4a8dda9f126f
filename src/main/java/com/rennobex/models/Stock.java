/*
 * Represents a fish stock listing with amount, size and weight ranges, quantity, unit,
 * availability date and port, optionally linked to a Store. fromJson reads a server object and
 * toJson writes the listing fields back out without id or store. The Parcel methods copy the
 * numeric fields, unit, date and store name.
 */
package com.rennobex.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonHelper;

public class Stock implements Parcelable {
	public String unit;
	public String availableDate;
	public String storeName;
	public String port;
	public double amount;
	public int id;
	public int fishType;
	public int fishSizeMin;
	public int fishSizeMax;
	public int quantity;
	public int fishWeightMin;
	public int fishWeightMax;
	public Store store;
	public Bitmap bitmap;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * With a nested store, fishType becomes that store's id, so
	 * {"store":{"id":7,"name":"X"},"fishType":3} yields fishType 7 and ignores the 3; without one,
	 * fishType comes from the top level and storeName and store stay null.
	 */
	public static Stock fromJson(JSONObject object) {
		Stock stock = new Stock();
		stock.id = JsonHelper.getInt(object, "id");
		stock.amount = JsonHelper.getDouble(object, "amount");
		// A nested store supplies the fish type and its name.
		JSONObject storeObject = JsonHelper.getJSONObject(object, "store");
		if (storeObject != null) {
			stock.fishType = JsonHelper.getInt(storeObject, "id");
			stock.storeName = JsonHelper.getString(storeObject, "name");
			stock.store = Store.fromJson(storeObject);
		} else {
			stock.fishType = JsonHelper.getInt(object, "fishType");
		}
		stock.fishSizeMin = JsonHelper.getInt(object, "fishSizeMin");
		stock.fishSizeMax = JsonHelper.getInt(object, "fishSizeMax");
		stock.quantity = JsonHelper.getInt(object, "quantity");
		stock.unit = JsonHelper.getString(object, "unit");
		stock.fishWeightMin = JsonHelper.getInt(object, "fishWeightMin");
		stock.fishWeightMax = JsonHelper.getInt(object, "fishWeightMax");
		stock.availableDate = JsonHelper.getString(object, "availableDate");
		stock.port = JsonHelper.getString(object, "port");
		return stock;
	}

	/**
	 * Puts each listing field except id, storeName and store; a NaN or infinite amount makes put
	 * throw, and the catch returns an empty object, while a null unit, availableDate or port is
	 * simply left out.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("amount", this.amount);
			json.put("fishType", this.fishType);
			json.put("fishSizeMin", this.fishSizeMin);
			json.put("fishSizeMax", this.fishSizeMax);
			json.put("quantity", this.quantity);
			json.put("fishWeightMin", this.fishWeightMin);
			json.put("fishWeightMax", this.fishWeightMax);
			json.put("unit", this.unit);
			json.put("availableDate", this.availableDate);
			json.put("port", this.port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * port, store and bitmap are not written, so the Parcel constructor must read exactly these
	 * eleven values in this order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.id);
		parcel.writeDouble(this.amount);
		parcel.writeInt(this.fishType);
		parcel.writeInt(this.fishSizeMin);
		parcel.writeInt(this.fishSizeMax);
		parcel.writeInt(this.quantity);
		parcel.writeString(this.unit);
		parcel.writeInt(this.fishWeightMin);
		parcel.writeInt(this.fishWeightMax);
		parcel.writeString(this.availableDate);
		parcel.writeString(this.storeName);
	}

	public static final Parcelable.Creator<Stock> CREATOR = new Parcelable.Creator<Stock>() {
		@Override
		public Stock createFromParcel(Parcel parcel) {
			return new Stock(parcel);
		}

		@Override
		public Stock[] newArray(int i) {
			return new Stock[i];
		}
	};

	protected Stock(Parcel parcel) {
		this.id = parcel.readInt();
		this.amount = parcel.readDouble();
		this.fishType = parcel.readInt();
		this.fishSizeMin = parcel.readInt();
		this.fishSizeMax = parcel.readInt();
		this.quantity = parcel.readInt();
		this.unit = parcel.readString();
		this.fishWeightMin = parcel.readInt();
		this.fishWeightMax = parcel.readInt();
		this.availableDate = parcel.readString();
		this.storeName = parcel.readString();
	}

	public Stock() {
	}
}
