package com.rennobex.models;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonHelper;

/**
 * An alert a fisheries manager sends out (FishManagerMessageActivity): when it was sent and its
 * details, the "t=kind&l=lat&g=lng&r=radius..." query the fishermen's maps read.
 */
public class Offer {
	public int id;
	public String date;
	public String details;

	public static Offer fromJson(JSONObject json) {
		Offer offer = new Offer();
		offer.id = JsonHelper.optInt(json, "id");
		offer.date = JsonHelper.optString(json, "date");
		offer.details = JsonHelper.optString(json, "details");
		return offer;
	}

	/**
	 * Only date and details are sent; id is read by fromJson but never written back.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("date", date).put("details", details);
	}
}
