/*
 * Holds a grid cell's points, route points, distance, accumulated seconds, area and catch count.
 * fromJson and toJson round-trip only "ts", "dist" and the grid points as lat/lon objects;
 * routePoints, area and catchCount are not written or read. gridKey turns the grid points into a
 * string key.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class GridCell {
    public ArrayList<GeoPoint> gridPoints = new ArrayList<>();
    public ArrayList<GeoPoint> routePoints = new ArrayList<>();

    public double distance;
    /**
     * Used as a duration in seconds: addTime adds to it, and getHours and formatDuration divide it
     * by 3600.
     */
    public long timestamp;
    public double area;
    public int catchCount;

    public static GridCell fromJson(JSONObject obj) {
        GridCell cell = new GridCell();
        // The values come through JsonHelper opt readers, so a missing key yields whatever default
        // those helpers return instead of an exception.
        cell.distance = JsonHelper.optDouble(obj, "dist");
        cell.timestamp = JsonHelper.optLong(obj, "ts");
        JSONArray grid = JsonHelper.optJSONArray(obj, "grid");
        // A missing "grid" array leaves gridPoints empty.
        if (grid != null) {
            for (int i = 0; i < grid.length(); i++) {
                try {
                    JSONObject pt = grid.getJSONObject(i);
                    GeoPoint point = new GeoPoint(JsonHelper.optDouble(pt, "lat"), JsonHelper.optDouble(pt, "lon"));
                    cell.gridPoints.add(point);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return cell;
    }

    public void addTime(long len) {
        timestamp += len;
    }

    public String gridKey() {
        StringBuffer sb = new StringBuffer();
        // Points are joined without a separator between them: (1.5, 2.0) then (3.0, 4.0) gives
        // "1.5_2.03.0_4.0". An empty grid gives "".
        for (GeoPoint pt : gridPoints) {
            sb.append(pt.getLatitude());
            sb.append("_");
            sb.append(pt.getLongitude());
        }
        return sb.toString();
    }

    public int getHours() {
        // The cast applies to timestamp before the division, and the division truncates: 7199
        // gives 1.
        return (int) timestamp / 3600;
    }

    /**
     * Example: 3725 seconds gives "1h\n2m\n"; 45 gives "45s"; 3600 gives "1h\n"; 0 gives "".
     * Seconds appear only when the total is under a minute.
     */
    public String formatDuration() {
        StringBuffer duration = new StringBuffer();
        long hour = timestamp / 3600;
        long minute = (timestamp % 3600) / 60;
        long sec = (timestamp % 3600) % 60;
        if (hour > 0) {
            duration.append(hour).append("h").append("\n");
        }
        if (minute > 0) {
            duration.append(minute).append("m").append("\n");
        }
        if (hour == 0 && minute == 0 && sec > 0) {
            duration.append(sec).append("s");
        }
        return duration.toString();
    }

    /**
     * Any JSONException is logged, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ts", timestamp);
            json.put("dist", distance);
            JSONArray gridJson = new JSONArray();
            for (GeoPoint pt : gridPoints) {
                JSONObject pj = new JSONObject();
                pj.put("lat", pt.getLatitude());
                pj.put("lon", pt.getLongitude());
                gridJson.put(pj);
            }
            json.put("grid", gridJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
