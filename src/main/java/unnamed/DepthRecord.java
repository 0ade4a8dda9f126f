/*
 * Converts a depth sounding between a database cursor row and a JSON object: fromCursor fills
 * every field from the current row, while toJson writes only the position, depth and owner.
 */
package unnamed;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A depth sounding at a position, a row of the DepthPoint table. depth is in metres.
 */
public class DepthRecord {

    public long id;
    public double latitude;
    public double longitude;
    public double depth;
    public int owner;
    public String notes;

    /**
     * The cursor must already sit on a row; columns are found by name, and the cursor is neither
     * moved nor closed here.
     */
    public static DepthRecord fromCursor(Cursor c) {
        DepthRecord record = new DepthRecord();
        record.id = c.getLong(c.getColumnIndex("_id"));
        record.latitude = c.getDouble(c.getColumnIndex("lat"));
        record.longitude = c.getDouble(c.getColumnIndex("lng"));
        record.depth = c.getDouble(c.getColumnIndex("depth"));
        record.owner = c.getInt(c.getColumnIndex("owner"));
        record.notes = c.getString(c.getColumnIndex("notes"));
        return record;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", latitude);
            obj.put("lng", longitude);
            obj.put("depth", depth);
            // This key is spelled with a capital letter, unlike the others; id and notes are not
            // written.
            obj.put("Owner", owner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
