package unnamed;

/**
 * Rates a fishing day by the moon's age in whole days (0 to 29) at local noon of the place: the
 * home calendars mark days 7 and 22 (quarter moons) and 14 and 29.
 */
public class RatingCalculator {
    public final int year;
    public final int month;
    public final int day;
    public final double latitude;
    public final double longitude;
    public float rating;

    public RatingCalculator(int year, int month, int day, double latitude, double longitude) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Longitude is east-positive: at 75 E noon falls at 12 - 75/15 = 7 h universal time. Each call
     * recomputes and stores rating.
     */
    public float calculate() {
        // Local mean noon is 12 h less one hour for each 15 degrees east, in universal time.
        double julianDay = GeoFormat.julianDay(year, month, day, 12 - longitude / 15);
        // The first field of moonPhase is the age as text; floor turns 14.7 into 14.
        rating = (float) Math.floor(Double.parseDouble(GeoFormat.moonPhase(julianDay)[0]));
        return rating;
    }

    public float getRating() {
        return calculate();
    }
}
