package unnamed;

import android.database.Cursor;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * One event of a trip (a row of GeoEventTable), as trip reports send it: evt, lat, lng, tm (time),
 * tms (seconds since the event before), spd (speed), dtr (distance from the event before), dtm and
 * dtd; trackId is the track or expedition it belongs to.
 */
public class GeoEvent {

    public double latitude;
    public double longitude;
    public int type;
    public long time;
    public long seconds;
    public double speed;
    public double distance;
    /**
     * Filled only from the row's exp_id column; fromJson leaves it 0.
     */
    public long trackId;
    public String dtm;
    public String dtd;
    /**
     * statusText and vesselName come only from JSON; fromCursor leaves them null.
     */
    public String statusText;
    public String vesselName;

    /**
     * A new GeoPoint on each call, so changes to it do not reach this event.
     */
    public GeoPoint toGeoPoint() {
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Column names match the JSON keys, except that trackId is read from exp_id.
     */
    public static GeoEvent fromCursor(Cursor c) {
        GeoEvent event = new GeoEvent();
        event.latitude = c.getDouble(c.getColumnIndex("lat"));
        event.longitude = c.getDouble(c.getColumnIndex("lng"));
        event.type = c.getInt(c.getColumnIndex("evt"));
        event.time = c.getLong(c.getColumnIndex("tm"));
        event.seconds = c.getLong(c.getColumnIndex("tms"));
        event.speed = c.getDouble(c.getColumnIndex("spd"));
        event.distance = c.getDouble(c.getColumnIndex("dtr"));
        event.trackId = c.getLong(c.getColumnIndex("exp_id"));
        event.dtm = c.getString(c.getColumnIndex("dtm"));
        event.dtd = c.getString(c.getColumnIndex("dtd"));
        return event;
    }

    /**
     * The JSON carries no track id, so trackId stays 0.
     */
    public static GeoEvent fromJson(JSONObject json) {
        GeoEvent event = new GeoEvent();
        event.latitude = JsonHelper.optDouble(json, "lat");
        event.longitude = JsonHelper.optDouble(json, "lng");
        event.type = JsonHelper.optInt(json, "evt");
        event.time = JsonHelper.optLong(json, "tm");
        event.seconds = JsonHelper.optLong(json, "tms");
        event.speed = JsonHelper.optDouble(json, "spd");
        event.distance = JsonHelper.optDouble(json, "dtr");
        event.dtm = JsonHelper.optString(json, "dtm");
        event.dtd = JsonHelper.optString(json, "dtd");
        event.statusText = JsonHelper.optString(json, "status");
        event.vesselName = JsonHelper.optString(json, "vesselName");
        return event;
    }
}
