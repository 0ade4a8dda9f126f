/*
 * Sorts WayTrackPoint objects by ascending date via Double.compare; as a raw Comparator, any other
 * element type throws ClassCastException.
 */
package unnamed;

import com.rennobex.TVTrackListActivity;
import com.rennobex.model.WayTrackPoint;

import java.util.Comparator;

public class WayTrackPointComparator implements Comparator {

	public WayTrackPointComparator(TVTrackListActivity activity) {
	}

	@Override
	public int compare(Object object1, Object object2) {
		WayTrackPoint point1 = (WayTrackPoint)object1;
		WayTrackPoint point2 = (WayTrackPoint)object2;
		
		return Double.compare(point1.date, point2.date);
	}
}
