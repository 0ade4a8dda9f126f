/*
 * Models a company profile: name, contact details, logo, delivery terms, currency, tax settings,
 * type and flags. fromJson fills most fields from a server object. The parcel form carries only
 * name, id, phoneNum, logo, allowRewardPoints and companyType, so the other fields go back to
 * their defaults after a round trip through a Parcel.
 */
package com.rennobex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FishingSpot;
import unnamed.JsonHelper;

public class Company implements Parcelable {
    public String name;
    public int id;
    public String phoneNum;
    public String logo;
    public int minimumDeliveryAmount;
    public int deliveryFee;
    public String currency;
    /**
     * Starts empty. fromJson adds each string from the "deliveryOptions" array, and entries that
     * cannot be read as strings are logged and skipped.
     */
    public ArrayList<String> deliveryOptions = new ArrayList<String>();
    /**
     * allowRegistration and allowRewardPoints keep the raw integers from the JSON and are not
     * converted to booleans.
     */
    public int allowRegistration;
    public String taxName;
    public double taxPercentage;
    public String companyType;

    public String domain;
    public String email;
    public int allowRewardPoints;

    /**
     * Neither fromJson nor the Parcel constructor adds anything to this list.
     */
    public ArrayList<FishingSpot> entries = new ArrayList<FishingSpot>();

    public static Company fromJson(JSONObject jsonObject) {
        Company company = new Company();
        company.name = JsonHelper.optString(jsonObject, "name");
        company.email = JsonHelper.optString(jsonObject, "email");
        JsonHelper.optString(jsonObject, "city");
        company.logo = JsonHelper.optString(jsonObject, "logo");
        JsonHelper.optString(jsonObject, "state");
        company.id = JsonHelper.optInt(jsonObject, "id");
        JsonHelper.optInt(jsonObject, "personId");
        JsonHelper.optInt(jsonObject, "pushLimit");
        company.minimumDeliveryAmount = JsonHelper.optInt(jsonObject, "minimumDeliveryAmount");
        company.deliveryFee = JsonHelper.optInt(jsonObject, "deliveryFee");
        JsonHelper.optString(jsonObject, "address");
        JsonHelper.optString(jsonObject, "country");
        JsonHelper.optString(jsonObject, "contactPerson");
        company.phoneNum = JsonHelper.optString(jsonObject, "phoneNum");
        company.currency = JsonHelper.optString(jsonObject, "currency");
        JsonHelper.optString(jsonObject, "emailList");
        JsonHelper.optString(jsonObject, "websiteURL");
        JSONArray deliveryOptions = JsonHelper.optJSONArray(jsonObject, "deliveryOptions");
        if (deliveryOptions != null && deliveryOptions.length() > 0) {
            for (int idx = 0; idx < deliveryOptions.length(); idx++) {
                try {
                    company.deliveryOptions.add(deliveryOptions.getString(idx));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        company.allowRegistration = JsonHelper.optInt(jsonObject, "allowRegistration");
        company.taxName = JsonHelper.optString(jsonObject, "taxName");
        // Stored exactly as received, with no range check or scaling.
        company.taxPercentage = JsonHelper.optDouble(jsonObject, "taxPercentage");
        company.domain = JsonHelper.optString(jsonObject, "domain");
        company.allowRewardPoints = JsonHelper.optInt(jsonObject, "allowRewardPoints");
        company.companyType = JsonHelper.optString(jsonObject, "companyType");
        return company;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads these six fields in this order. Currency, fees, tax, delivery
     * options, email and domain are not written, so a parcelled copy has them as null, 0 or empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(phoneNum);
        dest.writeString(logo);
        dest.writeInt(allowRewardPoints);
        dest.writeString(companyType);
    }

    public Company() {
    }

    public Company(Parcel in) {
        name = in.readString();
        id = in.readInt();
        phoneNum = in.readString();
        logo = in.readString();
        allowRewardPoints = in.readInt();
        companyType = in.readString();
    }

    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
}
