/*
 * Static lenient JSON getters: each returns the value for a key, or a default (null, false, 0 or
 * "") when the key is missing, holds JSON null, or cannot be read as the requested type. In that
 * last case the stack trace is printed and nothing is thrown. The instance fields are not read by
 * any of these methods.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

  public String stringValue;
  public int intValue;
  public static JSONArray optJSONArray(JSONObject object, String key) {
    try {
      // A key present with a JSON null value is treated the same as a missing key.
      if (object.has(key) && !object.isNull(key)) {
        return object.getJSONArray(key);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static boolean optBoolean(JSONObject object, String key) {
    try {
      if (object.has(key) && !object.isNull(key)) {
        return object.getBoolean(key);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  public static double optDouble(JSONObject object, String key) {
    try {
      if (object.has(key) && !object.isNull(key)) {
        // A value that org.json cannot coerce to a number throws, and the caller gets the default
        // of 0.
        return object.getDouble(key);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public static int optInt(JSONObject object, String key) {
    try {
      if (object.has(key) && !object.isNull(key)) {
        return object.getInt(key);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return 0;
  }
  public static JSONObject optJSONObject(JSONObject object, String key) {
    try {
      if (object.has(key) && !object.isNull(key)) {
        return object.getJSONObject(key);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }
  public static long optLong(JSONObject object, String key) {
    try {
      if (object.has(key) && !object.isNull(key)) {
        return object.getLong(key);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public static String optString(JSONObject object, String key) {
    try {
      if (object.has(key) && !object.isNull(key)) {
        return object.getString(key);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Callers cannot tell a missing or null key from a stored empty string.
    return "";
  }

  // The same lenient getters under the names some models call them by.
  public static String getString(JSONObject object, String key) { return optString(object, key); }
  /**
   * getInt and the other aliases keep the opt behavior, so unlike JSONObject they never throw.
   */
  public static int getInt(JSONObject object, String key) { return optInt(object, key); }
  public static long getLong(JSONObject object, String key) { return optLong(object, key); }
  public static double getDouble(JSONObject object, String key) { return optDouble(object, key); }
  public static JSONObject getJSONObject(JSONObject object, String key) { return optJSONObject(object, key); }
  public static JSONArray getJSONArray(JSONObject object, String key) { return optJSONArray(object, key); }
}
