package unnamed;

import org.osmdroid.util.GeoPoint;

/**
 * A site of the stone / marker cluster map: its position and whether it has been used.
 */
public class VoronoiPoint {
	public GeoPoint point;
	/**
	 * Both fields are public and changed in place; point is not checked for null.
	 */
	public boolean visited;

	public VoronoiPoint(GeoPoint point, boolean visited) {
		this.point = point;
		this.visited = visited;
	}
}
