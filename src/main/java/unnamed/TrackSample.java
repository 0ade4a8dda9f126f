package unnamed;

import org.osmdroid.util.GeoPoint;

/**
 * A way point of a track with the time and distance from the point before it.
 */
public class TrackSample {

    public double latitude;
    public double longitude;
    /**
     * seconds and distance are measured from the previous sample.
     */
    public long time;
    public long seconds;
    public double distance;

    /**
     * A new GeoPoint is created on each call.
     */
    public GeoPoint toGeoPoint() {
        return new GeoPoint(latitude, longitude);
    }
}
