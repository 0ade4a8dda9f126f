package unnamed;

import com.rennobex.CatchLogActivity;

import java.util.Comparator;

/**
 * Orders the recorded positions of the catch log's picker by fix time, newest first.
 */
public class PointComparator implements Comparator<PositionRecord> {

	/**
	 * The activity argument is not kept.
	 */
	public PointComparator(CatchLogActivity activity) {
	}

	@Override
	public int compare(PositionRecord a, PositionRecord b) {
		// b before a gives the newest first; Long.compare avoids the overflow of subtracting.
		return Long.compare(b.timestamp, a.timestamp);
	}
}
