/*
 * Reads single fields from the JSON text held in json, parsing that text again on every call; a
 * missing or null field falls back to 0 or an empty string.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldReader {

	public String json;
	public int status;

	public int optInt(String name) {
		JSONObject jsonObject;
		try {
			// Unparseable text or a value of the wrong type, such as {"a":"x"} read with
			// optInt("a"), throws JSONException and ends at the 0 fallback.
			jsonObject = new JSONObject(json);
			if (jsonObject.has(name) && !jsonObject.isNull(name)) {
				return jsonObject.getInt(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public String optString(String name) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has(name) && !jsonObject.isNull(name)) {
				return jsonObject.getString(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";

	}
}
