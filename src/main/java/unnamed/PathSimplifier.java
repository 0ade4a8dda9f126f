package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Simplifies a line of points (Douglas-Peucker): a point stays only when it lies further than the
 * tolerance, in metres, from the line between the points kept around it.
 */
public class PathSimplifier {

    /**
     * The kept points, in the order of the input.
     */
    public final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

    public ArrayList<GeoPoint> getPoints() {
        return points;
    }

    /**
     * minDistance, in metres, first drops points closer than that to the point kept before them
     * (0 keeps all).
     */
    public static PathSimplifier simplify(List<? extends GeoPoint> line, double tolerance, double minDistance) {
        PathSimplifier simplifier = new PathSimplifier();
        ArrayList<GeoPoint> spaced = new ArrayList<GeoPoint>();
        for (GeoPoint point : line) {
            // Distance is measured to the last kept point, not the previous input point: points 4
            // m apart with minDistance 10 keep every third.
            if (spaced.isEmpty() || minDistance <= 0
                    || GeoFormat.haversineDistance(spaced.get(spaced.size() - 1).getLatitude(), spaced.get(spaced.size() - 1).getLongitude(),
                            point.getLatitude(), point.getLongitude()) >= minDistance) {
                spaced.add(point);
            }
        }
        // Two or fewer points are returned as they are; an empty line gives an empty result.
        if (spaced.size() <= 2) {
            simplifier.points.addAll(spaced);
            return simplifier;
        }
        boolean[] keep = new boolean[spaced.size()];
        // The end points are always kept.
        keep[0] = true;
        keep[spaced.size() - 1] = true;
        mark(spaced, 0, spaced.size() - 1, tolerance, keep);
        for (int i = 0; i < spaced.size(); i++) {
            if (keep[i]) {
                simplifier.points.add(spaced.get(i));
            }
        }
        return simplifier;
    }

    /**
     * Keeps the interior point farthest from the line first-last when it lies beyond the
     * tolerance, then repeats on both halves.
     */
    private static void mark(List<GeoPoint> line, int first, int last, double tolerance, boolean[] keep) {
        double maxDistance = 0;
        int index = -1;
        for (int i = first + 1; i < last; i++) {
            double distance = distanceToSegment(line.get(i), line.get(first), line.get(last));
            if (distance > maxDistance) {
                maxDistance = distance;
                index = i;
            }
        }
        // Index stays -1 when there is no interior point or all lie on the line.
        if (index >= 0 && maxDistance > tolerance) {
            keep[index] = true;
            mark(line, first, index, tolerance, keep);
            mark(line, index, last, tolerance, keep);
        }
    }

    /** Distance in metres from p to the segment a-b, on a flat projection around a. */
    private static double distanceToSegment(GeoPoint p, GeoPoint a, GeoPoint b) {
        // About 111320 m per degree of latitude; longitude degrees shrink by the cosine of a's
        // latitude.
        double metresPerDegree = 111320.0;
        double cos = Math.cos(Math.toRadians(a.getLatitude()));
        double px = (p.getLongitude() - a.getLongitude()) * metresPerDegree * cos;
        double py = (p.getLatitude() - a.getLatitude()) * metresPerDegree;
        double bx = (b.getLongitude() - a.getLongitude()) * metresPerDegree * cos;
        double by = (b.getLatitude() - a.getLatitude()) * metresPerDegree;
        double lengthSquared = bx * bx + by * by;
        // t is clamped to 0..1 so the nearest point lies on the segment; when a equals b it is the
        // distance to a.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / lengthSquared));
        return Math.hypot(px - t * bx, py - t * by);
    }
}
