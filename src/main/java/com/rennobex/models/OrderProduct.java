/*
 * Represents one line of an order: quantity, discount, unit price, and the product's display name
 * taken from the nested "product" object. Order.fromJson builds these lines from its "products"
 * array, and Order carries them in a Bundle when it is parcelled.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonHelper;

public class OrderProduct implements Parcelable {
	public int quantity;
	public int discount;
	public double price;
	public String productName;

	public static OrderProduct fromJson(JSONObject orderproductjson) {
		OrderProduct orderProduct = new OrderProduct();
		orderProduct.price = JsonHelper.optDouble(orderproductjson, "price");
		orderProduct.discount = JsonHelper.optInt(orderproductjson, "discount");
		orderProduct.quantity = JsonHelper.optInt(orderproductjson, "quantity");
		// productId is read but not kept
		JsonHelper.optInt(orderproductjson, "productId");
		JSONObject productjson = JsonHelper.optJSONObject(orderproductjson, "product");
		// Without a nested product object, productName stays null.
		if (productjson != null) {
			orderProduct.productName = JsonHelper.optString(productjson, "name");
		}
		return orderProduct;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes quantity, productName, price, then discount. The private constructor reads the same
	 * sequence, so the two must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(quantity);
		dest.writeString(productName);
		dest.writeDouble(price);
		dest.writeInt(discount);
	}
	
	public static final Parcelable.Creator<OrderProduct> CREATOR = new Parcelable.Creator<OrderProduct>() {

		@Override
		public OrderProduct createFromParcel(Parcel source) {
			return new OrderProduct(source);
		}

		@Override
		public OrderProduct[] newArray(int size) {
			return new OrderProduct[size];
		}
	};

	private OrderProduct(Parcel source) {
		quantity = source.readInt();
		productName = source.readString();
		price = source.readDouble();
		discount = source.readInt();
	}

	public OrderProduct() {
		super();
	}
}
