/*
 * Builds a catch record from a database cursor row or a JSON object, and writes it back out as
 * JSON or as a map GeoPoint. The cursor path also parses the stored summary text as JSON to fill
 * the moon phase and the list of catch entries. The JSON path copies only the flat fields and
 * keeps summary as raw text.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class CatchRecord {
    public long rowId;
    /**
     * Filled only by fromCursor from the summary's "catches" array; otherwise it stays empty.
     */
    public ArrayList<CatchEntry> catches = new ArrayList<CatchEntry>();
    public double longitude;
    public double latitude;
    public long createdAt;

    public int moonPhase;
    public int quantity;
    public String summary;

    /**
     * Columns are looked up by name, so the cursor must include lat, lng, _id, createdAt, qty and
     * summary.
     */
    public static CatchRecord fromCursor(Cursor cursor) {
        CatchRecord catchRecord = new CatchRecord();
        catchRecord.latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
        catchRecord.longitude = cursor.getDouble(cursor.getColumnIndex("lng"));
        catchRecord.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        catchRecord.createdAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
        catchRecord.quantity = cursor.getInt(cursor.getColumnIndex("qty"));
        catchRecord.summary = cursor.getString(cursor.getColumnIndex("summary"));

        System.out.println("morgan:"+catchRecord.summary);
        // A null or blank summary skips parsing, leaving moonPhase at 0 and catches empty.
        if (catchRecord.summary != null && catchRecord.summary.trim().length() > 0) {

            // A malformed summary or a non-object array element throws JSONException. The stack
            // trace is printed and any entries added before the failure are kept.
            try {
                JSONObject summaryObject = new JSONObject(catchRecord.summary);
                catchRecord.moonPhase = JsonHelper.optInt(summaryObject,"moonPhase");
                int rating = JsonHelper.optInt(summaryObject,"rating");
                JSONArray catches = JsonHelper.optJSONArray(summaryObject,"catches");
                if (catches != null) {
                    for (int i=0;i<catches.length();++i) {
                        JSONObject c = catches.getJSONObject(i);
                        CatchEntry ce = new CatchEntry();
                        // Each array element becomes one CatchEntry built from its "id" and "qty"
                        // fields.
                        ce.storeId = JsonHelper.optInt(c, "id");
                        ce.quantity = JsonHelper.optInt(c,"qty");
                        catchRecord.catches.add(ce);
                    }
                }

            } catch (JSONException  e) {
                e.printStackTrace();
            }
        }
        return catchRecord;
    }

    /**
     * Unlike fromCursor, this leaves rowId, moonPhase and catches at their defaults.
     */
    public static CatchRecord fromJson(JSONObject json) {
        CatchRecord catchRecord = new CatchRecord();
        catchRecord.latitude = JsonHelper.optDouble(json, "lat");
        catchRecord.longitude = JsonHelper.optDouble(json, "lng");
        catchRecord.quantity = JsonHelper.optInt(json, "qty");
        catchRecord.createdAt = JsonHelper.optLong(json, "createdAt");
        catchRecord.summary = JsonHelper.optString(json, "summary");
        return catchRecord;
    }

    public GeoPoint toGeoPoint() {
        return new GeoPoint(this.latitude, this.longitude);
    }

    /**
     * Uses the same keys fromJson reads, with summary carried as text and rowId left out. A put
     * failure is printed and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("lat", latitude);
            o.put("lng", longitude);
            o.put("createdAt", createdAt);
            o.put("summary", summary);
            o.put("qty", quantity);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
