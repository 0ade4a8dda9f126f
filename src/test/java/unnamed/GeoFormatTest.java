/*
 * Checks the degrees-and-minutes text made from signed decimal latitudes and longitudes, and the
 * conversion back to decimal degrees.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The degrees and minutes text every point list and info window shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoFormatTest {
    @Test
    public void coordinatesReadAsDegreesMinutesAndHemisphere() {
        // 12.5 splits into 12 degrees and 0.5 × 60 = 30.000 minutes, and a positive latitude reads
        // N.
        assertEquals("12 30.000 N", GeoFormat.formatDegreesMinutes(12.5, true));
        assertEquals("8 04.500 S", GeoFormat.formatDegreesMinutes(-8.075, true));
        // Longitude degrees are padded to three digits and a negative value reads W; 5.01 gives
        // 005 and 0.01 × 60 = 00.600 minutes.
        assertEquals("080 15.000 W", GeoFormat.formatDegreesMinutes(-80.25, false));
        assertEquals("005 00.600 E", GeoFormat.formatDegreesMinutes(5.01, false));
        // Going back, 8 + 4.5 / 60 = 8.075, made negative by S.
        assertEquals(-8.075, GeoFormat.toDecimalDegrees(8, 4.5, "S"), 1e-9);
    }
}
