package unnamed;

import android.database.Cursor;

/**
 * A potential fishing zone point, a row of the PfzPoint table: depth range in metres and distance
 * range from the coast in metres; time is when the zone expires.
 */
public class PfzPoint extends RoutePoint {

    public double depthFrom;
    public double depthTo;
    public double distanceFrom;
    public double distanceTo;

    /**
     * Reads the row the cursor stands on without moving it; dis_from, dis_to and expireson fill
     * distanceFrom, distanceTo and time.
     */
    public static PfzPoint fromCursor(Cursor c) {
        PfzPoint spot = new PfzPoint();
        spot.id = c.getLong(c.getColumnIndex("_id"));
        spot.latitude = c.getDouble(c.getColumnIndex("lat"));
        spot.longitude = c.getDouble(c.getColumnIndex("lng"));
        spot.type = c.getInt(c.getColumnIndex("type"));
        spot.depthFrom = c.getDouble(c.getColumnIndex("depth_from"));
        spot.depthTo = c.getDouble(c.getColumnIndex("depth_to"));
        spot.distanceFrom = c.getDouble(c.getColumnIndex("dis_from"));
        spot.distanceTo = c.getDouble(c.getColumnIndex("dis_to"));
        spot.time = c.getLong(c.getColumnIndex("expireson"));
        return spot;
    }
}
