/*
 * Models an offer made against a bid: status, ids, quantity, unit, amount, media links, creation
 * date, order number, and an optional owner and parent bid. fromJson reads it from a server object
 * and may call Bid.fromJson, which parses its own offers in turn, so the nesting depth follows the
 * JSON. Only the plain fields and the image list go into a parcel; bitmap, bid and owner do not.
 */
package com.rennobex.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonHelper;

public class BidOffer implements Parcelable {
    public static final Parcelable.Creator<BidOffer> CREATOR = new Parcelable.Creator<BidOffer>() {
        @Override
        public BidOffer createFromParcel(Parcel source) {
            return new BidOffer(source);
        }

        @Override
        public BidOffer[] newArray(int size) {
            return new BidOffer[size];
        }
    };
    public String status;
    public int id;
    public int bidId;
    public int userId;
    public String creationDate;
    /**
     * Filled from the "imageURL" array in fromJson. It starts empty so appends need no null check.
     */
    public ArrayList<String> imageUrls = new ArrayList<String>();
    public String unit;
    public String videoUrl;
    public double amount;
    public int quantity;
    public String orderNum;
    /**
     * fromJson does not set this and writeToParcel does not write it.
     */
    public Bitmap bitmap;
    public Bid bid;
    public User owner;

    public static BidOffer fromJson(JSONObject jsonObject) {
        BidOffer bidOffer = new BidOffer();
        bidOffer.status = JsonHelper.optString(jsonObject, "status");
        bidOffer.id = JsonHelper.optInt(jsonObject, "id");
        bidOffer.bidId = JsonHelper.optInt(jsonObject, "bidId");
        bidOffer.userId = JsonHelper.optInt(jsonObject, "userId");
        bidOffer.unit = JsonHelper.optString(jsonObject, "unit");
        bidOffer.quantity = JsonHelper.optInt(jsonObject, "quantity");
        JsonHelper.optString(jsonObject, "deliveryType");
        bidOffer.orderNum = JsonHelper.optString(jsonObject, "orderNum");
        bidOffer.videoUrl = JsonHelper.optString(jsonObject, "videoURL");
        bidOffer.amount = JsonHelper.optDouble(jsonObject, "amount");
        bidOffer.creationDate = JsonHelper.optString(jsonObject, "creationDate");
        // Entries that cannot be read as strings are logged and skipped.
        JSONArray imageUrls = JsonHelper.optJSONArray(jsonObject, "imageURL");
        if (imageUrls != null) {
            for (int idx = 0; idx < imageUrls.length(); idx++) {
                try {
                    String imageUrl = imageUrls.getString(idx);
                    bidOffer.imageUrls.add(imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject owner = JsonHelper.optJSONObject(jsonObject, "owner");
        if (owner != null) {
            bidOffer.owner = User.fromJson(owner);
        }
        // Parsing the nested bid runs Bid.fromJson, which passes that bid's offers back through
        // this method.
        JSONObject bid = JsonHelper.optJSONObject(jsonObject, "bid");
        if (bid != null) {
            bidOffer.bid = Bid.fromJson(bid);
        }
        return bidOffer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(id);
        dest.writeInt(bidId);
        dest.writeInt(userId);
        dest.writeString(creationDate);
        dest.writeStringList(imageUrls);
        dest.writeString(unit);
        dest.writeString(videoUrl);
        dest.writeDouble(amount);
        dest.writeInt(quantity);
        dest.writeString(orderNum);
    }

    public BidOffer() {
    }

    public BidOffer(Parcel in) {
        status = in.readString();
        id = in.readInt();
        bidId = in.readInt();
        userId = in.readInt();
        creationDate = in.readString();
        // readStringList fills a list that already exists, so a fresh one is created first.
        imageUrls = new ArrayList<String>();
        in.readStringList(imageUrls);
        unit = in.readString();
        videoUrl = in.readString();
        amount = in.readDouble();
        quantity = in.readInt();
        orderNum = in.readString();
    }
}
