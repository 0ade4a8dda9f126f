/*
 * Holds a customer order with delivery, tax and contact details plus a list of OrderProduct lines.
 * fromJson reads the top-level fields and hands each element of the "products" array to
 * OrderProduct.fromJson. In the Parcel form, the product list sits inside a Bundle between the
 * scalar fields. writeToParcel and the private constructor must agree on that sequence, including
 * where the Bundle goes.
 */
package com.rennobex.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonHelper;

public class Order implements Parcelable {
	public int id;
	public int personId;
	public int placeId;
	public double deliveryFee;
	public String phoneNumber;
	public String address;
	public String city;
    public String creationDate;
	public String deliveryType;
	public String taxName;
	public double taxPercentage;
	public String contactPerson;
	public String status;
	public String bookingDate;
	public String remarks;
	
    /**
     * Starts empty so that fromJson can append lines, and an order without a "products" array
     * still has a usable list.
     */
    public ArrayList<OrderProduct> products = new ArrayList<OrderProduct>();
	
    public static Order fromJson(JSONObject json) {
    	Order order = new Order();
    	order.phoneNumber = JsonHelper.optString(json, "phoneNum");
    	order.contactPerson = JsonHelper.optString(json, "contactPerson");
    	order.address = JsonHelper.optString(json, "address");
    	order.city = JsonHelper.optString(json, "city");
    	order.id = JsonHelper.optInt(json, "id");
    	order.personId = JsonHelper.optInt(json, "personId");
    	order.placeId = JsonHelper.optInt(json, "placeId");
    	order.deliveryFee = JsonHelper.optDouble(json, "deliveryFee");
    	order.deliveryType = JsonHelper.optString(json, "deliveryType");
    	order.taxName = JsonHelper.optString(json, "taxName");
    	order.taxPercentage = JsonHelper.optDouble(json, "taxPercentage");
        order.creationDate = JsonHelper.optString(json, "creationDate");
        order.status = JsonHelper.optString(json, "status");
        order.bookingDate = JsonHelper.optString(json, "bookingDate");
        order.remarks = JsonHelper.optString(json, "remarks");
    	// A missing "products" array leaves the list empty.
    	JSONArray jsonArray = JsonHelper.optJSONArray(json, "products");
    	if (jsonArray != null) {
    		for (int i = 0; i < jsonArray.length(); i++) {
    			// An element that is not a JSON object is logged and skipped, so one bad line does
    			// not drop the rest of the order.
    			try {
    				JSONObject productjson = jsonArray.getJSONObject(i);
        			OrderProduct product;
					product = OrderProduct.fromJson(productjson);
					order.products.add(product);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return order;
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeDouble(deliveryFee);
		dest.writeString(phoneNumber);
		dest.writeString(address);
		dest.writeString(creationDate);
		// Puts the list in a Bundle under the "products" key and writes it right after
		// creationDate. readBundle on the reading side expects it at exactly this point in the
		// stream.
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("products", products);
		dest.writeBundle(bundle);
		dest.writeString(status);
		dest.writeString(contactPerson);
		dest.writeString(deliveryType);
		dest.writeString(taxName);
		dest.writeDouble(taxPercentage);
		dest.writeString(bookingDate);
		dest.writeString(remarks);
		dest.writeInt(personId);
		dest.writeInt(placeId);
		dest.writeString(city);
	}
	
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

		@Override
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

	private Order(Parcel source) {
		id = source.readInt();
		deliveryFee = source.readDouble();
		phoneNumber = source.readString();
		address = source.readString();
		creationDate = source.readString();
		// Passes the model classes' class loader so the Bundle can rebuild the parcelled items.
		// getParcelableArrayList then returns the list stored under "products".
		Bundle bundle = source.readBundle(Product.class.getClassLoader());
		products = bundle.getParcelableArrayList("products");
		status = source.readString();
		contactPerson = source.readString();
		deliveryType = source.readString();
		taxName = source.readString();
		taxPercentage = source.readDouble();
		bookingDate = source.readString();
		remarks = source.readString();
		personId = source.readInt();
		placeId = source.readInt();
		city = source.readString();
	}

	public Order() {
		super();
	}
}
