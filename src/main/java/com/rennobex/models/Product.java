/*
 * Holds a catalogue product with price, stock, discount, media links, and a name in several
 * languages. fromJson takes the display name from the key that matches the app's selected
 * language, falling back to "name". It keeps every language variant, decoded through
 * DateUtils2.decodeSafely, and collects the image links. toJson builds the upload form: it passes
 * each language name through RemarksEncoder.encode and takes personId from the application, not
 * from the field. The Parcel form writes the image list as a Serializable and leaves out the
 * Bitmap; writeToParcel and the private constructor share one order.
 */
package com.rennobex.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.rennobex.FishTrackerApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils2;
import unnamed.JsonHelper;
import unnamed.RemarksEncoder;

public class Product implements Parcelable {
	public String name;
	public String shortDescription;
	public String productCode;
	public String type;
	public int id;
	/**
	 * Not read from JSON or sent by toJson; only the Parcel form carries it.
	 */
	public int reserved;
	public double price;
	public int categoryId;
	public String status;
	public int stock;
	public String videoUrl;
	public int discount;
	public int personId;

	public int companyId;

	/**
	 * Holds the raw "name" value apart from name, which may hold a translated label. toJson sends
	 * this field as "name".
	 */
	public String defaultName;
	public String tamilName;
	public String malayalamName;
	public String teluguName;
	public String kannadaName;
	public String hindiName;
	public String marathiName;
	public String gujaratiName;
	public String bengaliName;
	public String odiyaName;

	/**
	 * Carried by neither the Parcel nor toJson.
	 */
	public Bitmap image;

	/**
	 * Starts empty. fromJson appends each "imageURL" entry, and the Parcel form restores the whole
	 * list.
	 */
	public ArrayList<String> imageUrls = new ArrayList<String>();

	public static Product fromJson(JSONObject json) {
		Product product = new Product();
		product.name = JsonHelper.optString(json, "name");
		// prefer the name in the selected language, when present
		String language = FishTrackerApplication.getLanguage();
		if (language != null && language.trim().length() > 0) {
			String name = JsonHelper.optString(json, language);
			if (name != null && name.trim().length() > 0) {
				product.name = DateUtils2.decodeSafely(name);
			}
		}
		product.defaultName = JsonHelper.optString(json, "name");
		product.tamilName = DateUtils2.decodeSafely(JsonHelper.optString(json, "tamil"));
		product.malayalamName = DateUtils2.decodeSafely(JsonHelper.optString(json,
				"malayalam"));
		product.teluguName = DateUtils2.decodeSafely(JsonHelper.optString(json, "telugu"));
		product.kannadaName = DateUtils2.decodeSafely(JsonHelper.optString(json, "kannada"));
		product.hindiName = DateUtils2.decodeSafely(JsonHelper.optString(json, "hindi"));
		product.marathiName = DateUtils2.decodeSafely(JsonHelper.optString(json, "marathi"));
		product.gujaratiName = DateUtils2.decodeSafely(JsonHelper.optString(json, "gujarati"));
		product.bengaliName = DateUtils2.decodeSafely(JsonHelper.optString(json, "bengali"));
		product.odiyaName = DateUtils2.decodeSafely(JsonHelper.optString(json, "odiya"));
		product.shortDescription = JsonHelper.optString(json, "shortDesc");
		product.productCode = JsonHelper.optString(json, "productCode");
		product.type = JsonHelper.optString(json, "type");
		product.id = JsonHelper.optInt(json, "id");
		product.categoryId = JsonHelper.optInt(json, "categoryId");
		product.price = JsonHelper.optDouble(json, "price");
		product.status = JsonHelper.optString(json, "status");
		product.stock = JsonHelper.optInt(json, "stock");
		product.videoUrl = JsonHelper.optString(json, "videoURL");
		product.discount = JsonHelper.optInt(json, "discount");
		product.personId = JsonHelper.optInt(json, "personId");
		product.companyId = JsonHelper.optInt(json, "companyId");
		JSONArray jsonArray = JsonHelper.optJSONArray(json, "imageURL");
		// An entry that getString rejects is logged and skipped. The rest of the links are still
		// collected.
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					product.imageUrls.add(jsonArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return product;
	}

	/**
	 * name is sent from defaultName, so a translated display name never replaces the base name.
	 * personId comes from FishTrackerApplication.getConsumerId(). id, stock, type, productCode and
	 * shortDescription are not included. Unlike Price.toJson, this method lets a JSONException
	 * reach the caller.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("discount", discount);
		json.put("price", price);

		JSONArray jsonArray = new JSONArray();
		for (String imageUrl : imageUrls) {
			jsonArray.put(imageUrl);
		}
		json.put("imageURL", jsonArray);

		json.put("name", defaultName);
		json.put("status", status);

		json.put("tamil", RemarksEncoder.encode(tamilName));
		json.put("malayalam", RemarksEncoder.encode(malayalamName));
		json.put("telugu", RemarksEncoder.encode(teluguName));
		json.put("kannada", RemarksEncoder.encode(kannadaName));
		json.put("hindi", RemarksEncoder.encode(hindiName));
		json.put("marathi", RemarksEncoder.encode(marathiName));
		json.put("gujarati", RemarksEncoder.encode(gujaratiName));
		json.put("bengali", RemarksEncoder.encode(bengaliName));
		json.put("odiya", RemarksEncoder.encode(odiyaName));

		json.put("personId", FishTrackerApplication.getConsumerId());
		json.put("companyId", companyId);

		json.put("videoURL", videoUrl);
		json.put("categoryId", categoryId);
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(shortDescription);
		dest.writeString(productCode);
		dest.writeInt(id);
		dest.writeInt(reserved);
		dest.writeDouble(price);
		dest.writeInt(categoryId);
		dest.writeString(status);
		dest.writeInt(stock);
		dest.writeString(videoUrl);
		dest.writeInt(discount);
		// The list travels as a Serializable, so the constructor must cast readSerializable back
		// to ArrayList<String> at this same position.
		dest.writeSerializable(imageUrls);
		dest.writeInt(personId);
		dest.writeString(defaultName);
		dest.writeString(tamilName);
		dest.writeString(malayalamName);
		dest.writeString(teluguName);
		dest.writeString(kannadaName);
		dest.writeString(hindiName);
		dest.writeString(marathiName);
		dest.writeString(gujaratiName);
		dest.writeString(bengaliName);
		dest.writeString(odiyaName);
		dest.writeInt(companyId);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	/**
	 * Reads in writeToParcel's order. image is not parcelled, so it stays null.
	 */
	private Product(Parcel source) {
		name = source.readString();
		shortDescription = source.readString();
		productCode = source.readString();
		id = source.readInt();
		reserved = source.readInt();
		price = source.readDouble();
		categoryId = source.readInt();
		status = source.readString();
		stock = source.readInt();
		videoUrl = source.readString();
		discount = source.readInt();
		imageUrls = (ArrayList<String>) source.readSerializable();
		personId = source.readInt();
		defaultName = source.readString();
		tamilName = source.readString();
		malayalamName = source.readString();
		teluguName = source.readString();
		kannadaName = source.readString();
		hindiName = source.readString();
		marathiName = source.readString();
		gujaratiName = source.readString();
		bengaliName = source.readString();
		odiyaName = source.readString();
		companyId = source.readInt();
		type = source.readString();
	}

	public Product() {
		super();
	}
}
