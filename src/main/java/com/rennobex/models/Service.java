/*
 * Describes a billable service with its name, code, id and several price tiers, built from a
 * server JSON object by fromJson and passed between screens as a Parcel. A copy rebuilt by the
 * Creator keeps its emi, dealer emi and sub-dealer prices at 0, because those fields are never
 * read back.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonHelper;

public class Service implements Parcelable {
	public String name;
	public String code;
	public int price;
	public int dealerPrice;
	public int id;
	public int emiPrice;
	public int dealerEmiPrice;
	public int subDealerPrice;

	@Override
	public int describeContents() {
		return 0;
	}

	// Only name, code, id and the plain prices travel through a Parcel.
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.name);
		parcel.writeString(this.code);
		parcel.writeInt(this.id);
		parcel.writeInt(this.price);
		parcel.writeInt(this.dealerPrice);
	}

	public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
		@Override
		public Service createFromParcel(Parcel parcel) {
			return new Service(parcel);
		}

		@Override
		public Service[] newArray(int i) {
			return new Service[i];
		}
	};

	/**
	 * Must read name, code, id, price and dealerPrice in the same order writeToParcel writes them.
	 */
	protected Service(Parcel parcel) {
		this.name = parcel.readString();
		this.code = parcel.readString();
		this.id = parcel.readInt();
		this.price = parcel.readInt();
		this.dealerPrice = parcel.readInt();
	}

	public Service() {
	}

	/**
	 * Maps snake_case keys such as dealer_price and emi_price onto the camelCase fields;
	 * JsonHelper declares no checked JSONException, so nothing here needs a catch.
	 */
	public static Service fromJson(JSONObject object) {
		Service service = new Service();
		service.name = JsonHelper.getString(object, "name");
		service.code = JsonHelper.getString(object, "code");
		service.id = JsonHelper.getInt(object, "id");
		service.price = JsonHelper.getInt(object, "price");
		service.dealerPrice = JsonHelper.getInt(object, "dealer_price");
		service.emiPrice = JsonHelper.getInt(object, "emi_price");
		service.dealerEmiPrice = JsonHelper.getInt(object, "dealer_emi_price");
		service.subDealerPrice = JsonHelper.getInt(object, "sub_dealer_price");
		return service;
	}
}
