package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

// This class takes a sequence of locations and calculates the speed and 
// direction of the sequence based on the average speed or direction 
// of each two consecutive points designated by a user set interval. 
public class SpeedTracker { 
    public String logTag       = "GPSSpeedDetails"; 
    public boolean debug       = false; 
    public int sampleCount     = 15;                  // Number of samples to 
                                                      // average 
    public static String speedUnit    = "N";          // Speed unit preference 
    public int intervalSeconds = 5;                   // Interval of seconds for 
                                                      // averaging bearing 
    public int bearing = 0; 
    public SharedPreferences preferences; 
    
    public double startLat   = -1.0; 
    public double startLon   = -1.0; 
    public long startTime   = -1; 
    public double prevLat   = -1.0; 
    public double prevLon   = -1.0; 
    public long prevTime; 
    public int targetBearing = 0; 
    public boolean continuousMode; 
    
    public long lastTime; 
    public double lastLat    = -1.0; 
    public double lastLon    = -1.0; 

    public LinkedList<Double> speeds = new LinkedList<Double>(); 
    public DecimalFormat formatter = new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.US)); 

    // ---------------------------------------------------------------------- 
    // Constructor, setup defaults and read preferences 
    // @param context Context in which this activity is running 
    // ---------------------------------------------------------------------- 
    public SpeedTracker(Context context) { 
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context); 
        speedUnit        = preferences.getString("speedin", "N"); 
        sampleCount      = preferences.getInt("speedinterval", 60);
        // A stored value below 15 keeps its own sample count and turns on interval mode; anything
        // else is forced to 60, so 15 to 59 never survive.
        if (sampleCount < 15) {
        	// short intervals: sample only once the interval has passed
        	continuousMode = true;
        } else {
        	// long intervals: average the last 60 samples
        	sampleCount = 60;
        	continuousMode = false;
        }
        
    } 

    // ---------------------------------------------------------------------- 
    // Add a point from which to calculate and keep the most recent speeds 
    // @param latitude New latitude to add 
    // @param longitude New longitude to add 
    // @param timeMs Current time in milliseconds since last epoch 
    // ---------------------------------------------------------------------- 
    public void addLocation(double latitude, double longitude, long timeMs) { 
        // Evicts before adding, so the list never exceeds sampleCount; in interval mode an
        // eviction can happen on a call that adds nothing.
        if (speeds.size() >= sampleCount) speeds.removeFirst(); 
        if (this.continuousMode) {
            // A -1.0 coordinate is the "no point yet" marker, so a real fix at exactly -1.0 is
            // treated as absent.
            if (lastLat != -1.0 && lastLon != -1.0) { 
            	Date currentDate = new Date(); 
	            Date previousDate = new Date(); 
	            currentDate.setTime(timeMs); 
	            previousDate.setTime(lastTime); 
                // Whole seconds, truncated: 4999 ms gives 4, and a gap under one second gives 0.
                long deltaSeconds = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - previousDate.getTime()); 
                // Accepts a sample once the gap reaches sampleCount seconds, or at any gap while
                // the list holds fewer than sampleCount - 1 entries; with sampleCount 10 the first
                // nine samples go in at once.
                if (deltaSeconds >= sampleCount || speeds.size() < sampleCount - 1) {
                    GeoFormat.distanceInUnit( 
                                    lastLat, lastLon, latitude, longitude, deltaSeconds, speedUnit); 
                    speeds.addLast(GeoFormat.distanceInUnit( 
                                    lastLat, lastLon, latitude, longitude, deltaSeconds, speedUnit)); 
                    // The anchor only moves when a sample is taken, so the next gap is measured
                    // from the last accepted point.
                    lastTime = timeMs;
                    lastLat = latitude;
                    lastLon = longitude;
                }
            } else {
            	lastTime = timeMs;
            	lastLat = latitude;
            	lastLon = longitude;
            }
        } else { 
	        // Uses || where interval mode uses &&, so a point with only one coordinate at -1.0
	        // still counts as present here.
	        if (prevLat != -1.0 || prevLon != -1.0) { 
	            Date currentDate = new Date(); 
	            Date previousDate = new Date(); 
	            currentDate.setTime(timeMs); 
	            previousDate.setTime(prevTime); 
	            long deltaSeconds = TimeUnit.MILLISECONDS.toSeconds( 
	                            currentDate.getTime() - previousDate.getTime()); 
	            speeds.addLast(GeoFormat.distanceInUnit( 
	                            prevLat, prevLon, latitude, longitude, deltaSeconds, speedUnit)); 
	        } 
        } 
        // The previous point is updated in both modes; updateBearing and isIntervalElapsed read
        // it.
        prevLat  = latitude; 
        prevLon  = longitude; 
        prevTime = timeMs; 
        // startTime is a long compared against -1.0; the start point is set once here and later
        // moved only by updateBearing.
        if (startLat == -1.0 && startLon == -1.0 && startTime == -1.0) { 
            startLat  = latitude; 
            startLon  = longitude; 
            startTime = timeMs; 
        } 
    } 

    // ---------------------------------------------------------------------- 
    // Calculate bearing to next direction 
    // ---------------------------------------------------------------------- 
    public int updateBearing() { 
        // The shown bearing jumps to the old target, then the new target is computed from the
        // start point to the latest point.
        bearing = targetBearing; 
        targetBearing = (int)GeoFormat.bearing(startLat, startLon, prevLat, prevLon); 
        // Moves the start to the latest point so the next bearing and interval cover only the new
        // stretch.
        startLat  = prevLat; 
        startLon  = prevLon; 
        startTime = prevTime; 
        return Math.round(targetBearing); 
    } 

    // Moves the shown bearing one degree towards the target bearing 
    public int stepBearing()  { 
        if (bearing ==  targetBearing) return bearing; 
		// Steps by raw numeric order, not the shorter way round: from 350 to 10 it counts down
		// through 349 instead of crossing 0.
		if (bearing < targetBearing) { 
            bearing++;
        } else bearing--;
		// Wraps 0 to 359 and 360 to 0 so the value stays in 0..359.
		if (bearing < 0) bearing = 359;
		if (bearing > 359) bearing = 0; 
		return bearing;
	} 

    // ---------------------------------------------------------------------- 
    // Return the average speed 
    // @return Double average speed or 0.000 when no calculations yet 
    // ---------------------------------------------------------------------- 
    public double averageSpeed() { 
        double averageSpeed = 0.000; 
        for (Double speed : speeds) averageSpeed += speed; 
        // An infinite sum, for example from a zero-second gap, resets the total to 0 instead of
        // returning infinity.
        if (Double.isInfinite(averageSpeed)) averageSpeed = 0.000; 
        if (speeds.size() == 0) 
            averageSpeed = 0.000; 
        else averageSpeed = averageSpeed / speeds.size(); 
        // Rounds to one decimal through the US-locale formatter, so the decimal separator is
        // always "." and parseDouble can read it.
        return Double.parseDouble(formatter.format(averageSpeed)); 
    } 

    // ---------------------------------------------------------------------- 
    // Check if bearing interval has elapsed 
    // ---------------------------------------------------------------------- 
    public boolean isIntervalElapsed() { 
        if (debug) Log.e(logTag, "Bearing Interval - " + intervalSeconds); 
        Date currentDate      = new Date(); 
        Date previousDate     = new Date(); 
        // Measures from the start point to the latest point, not to the current clock time.
        currentDate.setTime(prevTime); 
        previousDate.setTime(startTime); 
        long deltaSeconds     = TimeUnit.MILLISECONDS.toSeconds( 
                        currentDate.getTime() - previousDate.getTime()); 
        if (deltaSeconds >= (intervalSeconds)) { 
            return true; 
        } 
        return false; 
    } 
}
