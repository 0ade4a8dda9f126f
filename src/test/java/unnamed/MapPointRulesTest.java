/*
 * Checks that a cyclone alert command is parsed into a CyclonePoint. Also checks that
 * PathSimplifier drops a point lying close to a straight run while keeping the turns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading a fisheries manager's cyclone alert on the boat, and thinning contour lines for the map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapPointRulesTest {
    @Test
    public void cycloneAlertCommandBecomesACyclonePoint() {
        // The expected fields show l as latitude, g as longitude, r as the number, and w and s as
        // wind speed and category, both kept as text.
        CyclonePoint point = CyclonePoint.fromCommand("t=3&l=12.5&g=80.1&r=10&d=NW&w=120&s=2");
        assertEquals(RoutePoint.TYPE_CYCLONE, point.type);
        assertEquals(12.5, point.latitude, 0);
        assertEquals(80.1, point.longitude, 0);
        assertEquals(10, point.number);
        assertEquals("120", point.windSpeed);
        assertEquals("2", point.category);
        // Without l and g there is no position, and no point is made.
        assertNull(CyclonePoint.fromCommand("t=3&r=10"));
    }

    @Test
    public void simplifyingKeepsCornersAndDropsPointsNearTheLine() {
        // The second point lies 0.00001 degrees of latitude off the line from the first to the
        // third, so a tolerance of 10 drops it and 0.5 keeps it; the fourth turns north, which
        // makes the third a corner.
        List<GeoPoint> line = Arrays.asList(new GeoPoint(8.0, 76.0), new GeoPoint(8.00001, 76.005),
                new GeoPoint(8.0, 76.01), new GeoPoint(8.01, 76.01));
        List<GeoPoint> kept = PathSimplifier.simplify(line, 10, 0).getPoints();
        assertEquals(Arrays.asList(line.get(0), line.get(2), line.get(3)), kept);
        assertEquals(4, PathSimplifier.simplify(line, 0.5, 0).getPoints().size());
    }
}
