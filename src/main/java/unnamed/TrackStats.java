/*
 * Plain holder for one track's start and end times, distance, duration and id.
 */
package unnamed;

public class TrackStats {
    public long startTime;
    public long endTime;
    public double distance;
    public long duration;
    public long id;
}
