/*
 * Holds a named coordinate pair and converts it to an osmdroid GeoPoint.
 */
package unnamed;

import java.text.DecimalFormat;

import org.osmdroid.util.GeoPoint;

public class GpsPoint {

    public String name;
    public double latitude;
    public double longitude;



    /**
     * type and temp1 are accepted but not stored.
     */
    public GpsPoint(String type,String name, double latitude, double longitude, boolean temp1) {

        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;


    }

    public GeoPoint toGeoPoint(){
        return new GeoPoint(this.latitude, this.longitude);
    }
    public GpsPoint() {

    }

    /**
     * Shared formatter with at most two decimal places, so 12.3456 prints as 12.35.
     */
    public static DecimalFormat coordFormat = new DecimalFormat("#.##");



}
