/*
 * Models a bid: amount, size and weight ranges, quantity and unit, start and end dates, the store
 * that placed it and the offers made on it. fromJson builds it from a server object and hands the
 * nested store to Store.fromJson and each offer to BidOffer.fromJson. writeToParcel and the Parcel
 * constructor must use the same field order, with offers and store each wrapped in their own
 * Bundle at the end.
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

public class Bid implements Parcelable {
    public static final Parcelable.Creator<Bid> CREATOR = new Parcelable.Creator<Bid>() {
        @Override
        public Bid createFromParcel(Parcel source) {
            return new Bid(source);
        }

        @Override
        public Bid[] newArray(int size) {
            return new Bid[size];
        }
    };

    public int id;
    public double amount;
    public int storeId;
    public String status;
    public int fishSizeMin, fishSizeMax;
    public int quantity;
    public String unit;
    public int fishWeightMin, fishWeightMax;
    public String startDate;
    public String endDate;
    public String storeName;
    public Store store;
    /**
     * Starts empty so fromJson can append without a null check. The Parcel constructor replaces it
     * with the list read from the bundle.
     */
    public ArrayList<BidOffer> offers = new ArrayList<BidOffer>();

    public static Bid fromJson(JSONObject jsonObject) {
        Bid bid = new Bid();
        bid.status = JsonHelper.optString(jsonObject, "status");
        bid.id = JsonHelper.optInt(jsonObject, "id");
        bid.amount = JsonHelper.optDouble(jsonObject, "amount");
        // If there is a nested store object, the id and name come from it and the full Store is
        // kept. Without one, storeId falls back to the top-level "fishType" integer, and storeName
        // and store stay null.
        JSONObject store = JsonHelper.optJSONObject(jsonObject, "store");
        if (store != null) {
            bid.storeId = JsonHelper.optInt(store, "id");
            bid.storeName = JsonHelper.optString(store, "name");
            bid.store = Store.fromJson(store);
        } else {
            bid.storeId = JsonHelper.optInt(jsonObject, "fishType");
        }
        bid.fishSizeMin = JsonHelper.optInt(jsonObject, "fishSizeMin");
        bid.fishSizeMax = JsonHelper.optInt(jsonObject, "fishSizeMax");
        bid.quantity = JsonHelper.optInt(jsonObject, "quantity");
        bid.unit = JsonHelper.optString(jsonObject, "unit");
        bid.fishWeightMin = JsonHelper.optInt(jsonObject, "fishWeightMin");
        bid.fishWeightMax = JsonHelper.optInt(jsonObject, "fishWeightMax");
        bid.startDate = JsonHelper.optString(jsonObject, "startDate");
        bid.endDate = JsonHelper.optString(jsonObject, "endDate");
        // A missing array leaves the list empty. An element that cannot be read as an object is
        // logged and skipped, so the list can be shorter than the JSON array.
        JSONArray offers = JsonHelper.optJSONArray(jsonObject, "offers");
        if (offers != null) {
            for (int idx = 0; idx < offers.length(); idx++) {
                try {
                    JSONObject offer = offers.getJSONObject(idx);
                    bid.offers.add(BidOffer.fromJson(offer));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(id);
        dest.writeDouble(amount);
        dest.writeInt(storeId);
        dest.writeInt(fishSizeMin);
        dest.writeInt(fishSizeMax);
        dest.writeInt(quantity);
        dest.writeString(unit);
        dest.writeInt(fishWeightMin);
        dest.writeInt(fishWeightMax);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(storeName);
        {
            Bundle data = new Bundle();
            data.putParcelableArrayList("offers", offers);
            dest.writeBundle(data);
        }
        {
            Bundle data = new Bundle();
            data.putParcelable("store", store);
            dest.writeBundle(data);
        }
    }

    public Bid() {
    }

    public Bid(Parcel in) {
        status = in.readString();
        id = in.readInt();
        amount = in.readDouble();
        storeId = in.readInt();
        fishSizeMin = in.readInt();
        fishSizeMax = in.readInt();
        quantity = in.readInt();
        unit = in.readString();
        fishWeightMin = in.readInt();
        fishWeightMax = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        storeName = in.readString();
        {
            // The class loader given to readBundle lets the bundle rebuild BidOffer instances, and
            // the store bundle below uses Store's loader for the same reason. The two bundles must
            // be read in the order they were written.
            Bundle bundle = in.readBundle(BidOffer.class.getClassLoader());
            offers = bundle.getParcelableArrayList("offers");
        }
        {
            Bundle bundle = in.readBundle(Store.class.getClassLoader());
            store = bundle.getParcelable("store");
        }
    }
}
