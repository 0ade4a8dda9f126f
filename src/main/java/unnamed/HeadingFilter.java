package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.LinkedList;

/**
 * Smooths the heading and speed shown while recording from a receiver: each fix adds the speed
 * run since the previous fix (in the speed unit of the settings) to a short window that is
 * averaged, and sets the heading the display turns toward. The heading is kept in whole steps so
 * that stepping toward it lands on it.
 */
public class HeadingFilter {

    public int sampleCount = 5;
    public int headingStep = 5;
    public int currentHeading;
    public int targetHeading;
    public String speedUnit;
    /**
     * Both at -1.0 means no fix yet. The first fix only records its position and time.
     */
    public double lastLatitude = -1.0;
    public double lastLongitude = -1.0;
    public long lastTime;
    public LinkedList<Double> speeds = new LinkedList<Double>();

    public HeadingFilter(Context context) {
        speedUnit = PreferenceManager.getDefaultSharedPreferences(context).getString("speedin", "N");
    }

    public void addSample(double latitude, double longitude, long timeMs) {
        if (lastLatitude != -1.0 || lastLongitude != -1.0) {
            // Whole seconds: fixes under a second apart add no speed, but their heading still
            // counts.
            long seconds = (timeMs - lastTime) / 1000L;
            if (seconds > 0) {
                // Holds at most sampleCount speeds and drops the oldest first.
                if (speeds.size() >= sampleCount) {
                    speeds.removeFirst();
                }
                speeds.addLast(GeoFormat.distanceInUnit(lastLatitude, lastLongitude, latitude, longitude, seconds, speedUnit));
            }
            // A fix in the same place keeps the previous heading.
            if (lastLatitude != latitude || lastLongitude != longitude) {
                float bearing = GeoFormat.bearing(lastLatitude, lastLongitude, latitude, longitude);
                // Rounds to the nearest step and wraps 360 to 0. For example, bearing 357.6 / 5 =
                // 71.52 rounds to 72, and 72 * 5 = 360 becomes 0.
                targetHeading = Math.round(bearing / headingStep) * headingStep % 360;
            }
        }
        lastLatitude = latitude;
        lastLongitude = longitude;
        lastTime = timeMs;
    }

    public double getAverageSpeed() {
        if (speeds.isEmpty()) {
            // With no speeds yet the average is 0, not NaN.
            return 0;
        }
        double sum = 0;
        for (Double speed : speeds) {
            sum += speed;
        }
        return sum / speeds.size();
    }
}
