/*
 * Models a service ticket with customer contact, boat, complaint, location, status, timestamps,
 * price, priority, rating, the assigned users and a checklist. fromJson builds one from a server
 * object and unpacks the assigners and checklist entries from JSON held in string fields. toJson
 * writes only contact, boat, complaint, unique number and coordinates. The Parcel methods copy the
 * full ticket, wrapping the two lists in Bundles. hasUserId and getCaptainNames both read the
 * assigners list.
 */
package com.rennobex.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonHelper;

public class ServiceTicket implements Parcelable {
	public String phone;
	public String closedAt;
	public String location;
	public String boatName;
	public String ownerName;
	public String complaint;
	public String uniqueNo;
	public String code;
	public String status;
	/**
	 * Both lists start empty so fromJson can add to them directly; after a Parcel round trip they
	 * are replaced by the lists read from the Bundles.
	 */
	public ArrayList<User> assigners = new ArrayList<>();
	public ArrayList<CheckListItem> checkList = new ArrayList<>();
	public double lat;
	public double lng;
	public String createdAt;
	public String updatedAt;
	public String message;
	public double price;
	public int priority;
	public int checkListId;
	public int id = 0;
	public int rating = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Appends each assigner's captainName followed by a comma, so assigners "A" and "B" give
	 * "A,B," and an empty list gives ""; a null captainName adds the text "null".
	 */
	public String getCaptainNames() {
		StringBuffer stringBuffer = new StringBuffer();
		Iterator<User> it = this.assigners.iterator();
		while (it.hasNext()) {
			stringBuffer.append(it.next().captainName);
			stringBuffer.append(",");
		}
		return stringBuffer.toString();
	}

	/**
	 * Scans assigners in order comparing User.id and returns false for an empty list.
	 */
	public boolean hasUserId(int userId) {
		Iterator<User> it = this.assigners.iterator();
		while (it.hasNext()) {
			if (it.next().id == userId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * put with a double throws JSONException for a NaN or infinite lat or lng; the catch logs it
	 * and returns the fields put so far. A null string field is left out rather than written as
	 * JSON null.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("phone", this.phone);
			json.put("location", this.location);
			json.put("boatName", this.boatName);
			json.put("complaint", this.complaint);
			json.put("uniqueNo", this.uniqueNo);
			json.put("lat", this.lat);
			json.put("lng", this.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.id);
		parcel.writeString(this.phone);
		parcel.writeString(this.closedAt);
		parcel.writeString(this.location);
		parcel.writeString(this.boatName);
		parcel.writeString(this.ownerName);
		parcel.writeString(this.complaint);
		parcel.writeString(this.uniqueNo);
		parcel.writeString(this.code);
		parcel.writeString(this.status);
		parcel.writeString(this.createdAt);
		parcel.writeDouble(this.lat);
		parcel.writeDouble(this.lng);
		parcel.writeInt(this.rating);
		parcel.writeString(this.updatedAt);
		parcel.writeString(this.message);
		// Each list travels in its own Bundle under a fixed key, "users" or "checklist", which the
		// Parcel constructor must read back at this same position.
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("users", this.assigners);
		parcel.writeBundle(bundle);
		Bundle bundle2 = new Bundle();
		bundle2.putParcelableArrayList("checklist", this.checkList);
		parcel.writeBundle(bundle2);
		parcel.writeInt(this.checkListId);
		parcel.writeInt(this.priority);
		parcel.writeDouble(this.price);
	}

	public static final Parcelable.Creator<ServiceTicket> CREATOR = new Parcelable.Creator<ServiceTicket>() {
		@Override
		public ServiceTicket createFromParcel(Parcel parcel) {
			return new ServiceTicket(parcel);
		}

		@Override
		public ServiceTicket[] newArray(int i) {
			return new ServiceTicket[i];
		}
	};

	/**
	 * Reads every field in writeToParcel's order; a field added to one side needs the same slot on
	 * the other.
	 */
	protected ServiceTicket(Parcel parcel) {
		this.id = parcel.readInt();
		this.phone = parcel.readString();
		this.closedAt = parcel.readString();
		this.location = parcel.readString();
		this.boatName = parcel.readString();
		this.ownerName = parcel.readString();
		this.complaint = parcel.readString();
		this.uniqueNo = parcel.readString();
		this.code = parcel.readString();
		this.status = parcel.readString();
		this.createdAt = parcel.readString();
		this.lat = parcel.readDouble();
		this.lng = parcel.readDouble();
		this.rating = parcel.readInt();
		this.updatedAt = parcel.readString();
		this.message = parcel.readString();
		// Passing the element class's loader lets the Bundle rebuild the User and CheckListItem
		// parcelables.
		this.assigners = parcel.readBundle(User.class.getClassLoader()).getParcelableArrayList("users");
		this.checkList = parcel.readBundle(CheckListItem.class.getClassLoader()).getParcelableArrayList("checklist");
		this.checkListId = parcel.readInt();
		this.priority = parcel.readInt();
		this.price = parcel.readDouble();
	}

	public ServiceTicket() {
	}

	public static ServiceTicket fromJson(JSONObject object) {
		ServiceTicket serviceTicket = new ServiceTicket();
		serviceTicket.phone = JsonHelper.getString(object, "phone");
		serviceTicket.id = JsonHelper.getInt(object, "id");
		serviceTicket.closedAt = JsonHelper.getString(object, "closedAt");
		serviceTicket.location = JsonHelper.getString(object, "location");
		serviceTicket.boatName = JsonHelper.getString(object, "boatName");
		serviceTicket.ownerName = JsonHelper.getString(object, "ownerName");
		serviceTicket.complaint = JsonHelper.getString(object, "complaint");
		serviceTicket.uniqueNo = JsonHelper.getString(object, "uniqueNo");
		serviceTicket.code = JsonHelper.getString(object, "code");
		serviceTicket.status = JsonHelper.getString(object, "status");
		serviceTicket.createdAt = JsonHelper.getString(object, "createdAt");
		serviceTicket.updatedAt = JsonHelper.getString(object, "updatedAt");
		serviceTicket.message = JsonHelper.getString(object, "message");
		serviceTicket.rating = JsonHelper.getInt(object, "rating");
		serviceTicket.lat = JsonHelper.getDouble(object, "lat");
		serviceTicket.lng = JsonHelper.getDouble(object, "lng");
		serviceTicket.price = JsonHelper.getDouble(object, "price");
		serviceTicket.priority = JsonHelper.getInt(object, "priority");
		// Assigners and checklists arrive as JSON encoded in strings.
		String assignersJson = JsonHelper.getString(object, "assigners");
		// A null or empty string skips parsing and leaves assigners empty; a malformed array
		// string is logged and likewise leaves it empty.
		if (assignersJson != null && assignersJson.length() > 0) {
			try {
				JSONArray assignerArray = new JSONArray(assignersJson);
				for (int index = 0; index < assignerArray.length(); index++) {
					// The inner catch drops only the entry that is not an object, so ["x",
					// {"userId":5,"captainName":"K"}] still adds one user with id 5.
					try {
						JSONObject assignerObject = assignerArray.getJSONObject(index);
						User user = new User();
						user.id = JsonHelper.getInt(assignerObject, "userId");
						user.captainName = JsonHelper.getString(assignerObject, "captainName");
						serviceTicket.assigners.add(user);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String checkListJson = JsonHelper.getString(object, "checklists");
		if (checkListJson != null && checkListJson.length() > 0) {
			try {
				// The checklists string holds one object: its id goes to checkListId and its
				// values array supplies the items, each with a name and an isWorking value kept in
				// the item's position field.
				JSONObject checkListObject = new JSONObject(checkListJson);
				serviceTicket.checkListId = JsonHelper.getInt(checkListObject, "id");
				JSONArray values = JsonHelper.getJSONArray(checkListObject, "values");
				// When values is null, checkList stays empty but checkListId keeps the value read
				// above.
				if (values != null) {
					for (int index = 0; index < values.length(); index++) {
						try {
							JSONObject valueObject = values.getJSONObject(index);
							CheckListItem item = new CheckListItem();
							item.text = JsonHelper.getString(valueObject, "name");
							item.position = JsonHelper.getInt(valueObject, "isWorking");
							serviceTicket.checkList.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return serviceTicket;
	}
}
