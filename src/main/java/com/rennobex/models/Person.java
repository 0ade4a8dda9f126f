/*
 * Holds the profile of a person or company account: names, address parts, contact details, device
 * token, block flag, user type and a list of option strings. fromJson reads the flat fields,
 * decodes the user message through DateUtils2.decodeSafely, and parses the options list out of a
 * string. getFullName joins the first and last names for display. The Parcel form writes every
 * field except logoBitmap in one fixed order, which the private constructor repeats.
 */
package com.rennobex.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils2;
import unnamed.JsonHelper;

public class Person implements Parcelable {
	
	public int id;
	public int blocked;
	public String userMessage;
	public String country;
	public String state;
	public String region;
	public String logoUrl;
	public String companyName;
	public String street;
	public String phone;
	public String deviceToken;
	
	public String firstName;
	public String lastName;
	public String userType;
	
	public String landmark;
	public String addr1;
	public String pincode;	
	
	public String username;
	/**
	 * Not written to the parcel, so a Person rebuilt from a Parcel has this field null.
	 */
	public Bitmap logoBitmap;
	
	/**
	 * fromJson fills this list, or the Parcel constructor fills it in place through
	 * readStringList.
	 */
	public ArrayList<String> options = new ArrayList<String>();

	public static Person fromJson(JSONObject personjson) {
		Person person = new Person();
		person.id = JsonHelper.optInt(personjson, "id");
		// A few lines below, this raw value is replaced by its decoded form.
		person.userMessage = JsonHelper.optString(personjson, "userMessage");
		person.companyName = JsonHelper.optString(personjson, "companyName");
		person.deviceToken = JsonHelper.optString(personjson, "deviceToken");

		// Read from the "userBlocked" key, not from "blocked".
		person.blocked = JsonHelper.optInt(personjson, "userBlocked");
		// Overwrites the raw userMessage set earlier, so only the decoded text is kept.
		person.userMessage = DateUtils2.decodeSafely(JsonHelper.optString(personjson,
				"userMessage"));
		person.street = JsonHelper.optString(personjson, "street");
		person.country = JsonHelper.optString(personjson, "country");
		person.userType = JsonHelper.optString(personjson, "userType");
		person.firstName = JsonHelper.optString(personjson, "firstName");
		person.lastName = JsonHelper.optString(personjson, "lastName");
		person.username = JsonHelper.optString(personjson, "username");

		person.state = JsonHelper.optString(personjson, "state");
		person.region = JsonHelper.optString(personjson, "region");
		person.logoUrl = JsonHelper.optString(personjson, "logo_url");
		person.phone = JsonHelper.optString(personjson, "phone");
		person.landmark = JsonHelper.optString(personjson, "landmark");
		person.addr1 = JsonHelper.optString(personjson, "addr1");
		person.pincode = JsonHelper.optString(personjson, "pincode");

		// options arrive as a JSON array encoded in a string
		String optionsStr = JsonHelper.optString(personjson, "options");
		// Empty text means no options. Text that does not parse as a JSON array is logged and
		// leaves options empty. If getString fails partway, the items already added stay in the
		// list.
		if (optionsStr.length() > 0) {
			try {
				JSONArray optionsJson = new JSONArray(optionsStr);
				if (optionsJson.length() > 0) {
					for (int optionsIndex = 0; optionsIndex < optionsJson
							.length(); optionsIndex++) {
						String option = optionsJson
								.getString(optionsIndex);
						person.options.add(option);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return person;
	}
	
	/**
	 * Example: firstName "X" and lastName "Y" give "X Y". A firstName alone gives "X " with a
	 * trailing space, and two blank or null names give "". The blank check uses trim, but the
	 * appended value is the untrimmed original.
	 */
	public String getFullName() {
		StringBuffer sb = new StringBuffer();
		if (firstName != null && firstName.trim().length() > 0) {
			sb.append(firstName);
			sb.append(" ");
		}
		if (lastName != null && lastName.trim().length() > 0) {
			sb.append(lastName);
		}
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(blocked);
		dest.writeString(userMessage);
		dest.writeString(country);
		dest.writeString(state);
		dest.writeString(region);
		dest.writeString(logoUrl);
		dest.writeString(companyName);
		dest.writeString(street);
		dest.writeString(phone);
		dest.writeString(deviceToken);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(userType);
		dest.writeString(landmark);
		dest.writeString(addr1);
		dest.writeString(pincode);
		dest.writeString(username);
		// Options go last, after username. At the same position, the constructor's readStringList
		// fills the list that the field initializer created.
		dest.writeStringList(options);
	}
	
	public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {

		@Override
		public Person createFromParcel(Parcel source) {
			return new Person(source);
		}

		@Override
		public Person[] newArray(int size) {
			return new Person[size];
		}
	};

	private Person(Parcel source) {
		id = source.readInt();
		blocked = source.readInt();
		userMessage = source.readString();
		country = source.readString();
		state = source.readString();
		region = source.readString();
		logoUrl = source.readString();
		companyName = source.readString();
		street = source.readString();
		phone = source.readString();
		deviceToken = source.readString();
		firstName = source.readString();
		lastName = source.readString();
		userType = source.readString();
		landmark = source.readString();
		addr1 = source.readString();
		pincode = source.readString();
		username = source.readString();
		source.readStringList(options);
	}

	public Person() {
		super();
	}
}
