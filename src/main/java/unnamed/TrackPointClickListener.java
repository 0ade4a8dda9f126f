package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.TVTrackListActivity;
import com.rennobex.model.WayTrackPoint;

/**
 * Picks the two ends of a range of track points, as the delete and speed chart actions use them:
 * a tap on a chosen end drops it; otherwise the start is filled first, then the end, and a third
 * point replaces the start. The map moves to the tapped point.
 */
public class TrackPointClickListener implements AdapterView.OnItemClickListener {
	public final TVTrackListActivity activity;

	public TrackPointClickListener(TVTrackListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TVTrackListActivity.TrackPointAdapter adapter = activity.trackPointAdapter;
		WayTrackPoint point = adapter.getItem(position);
		// Points are matched by id, not identity, so an equal point from a reloaded adapter still
		// toggles.
		if (adapter.startPoint != null && adapter.startPoint.id == point.id) {
			adapter.startPoint = null;
			adapter.startIndex = -1;
		} else if (adapter.endPoint != null && adapter.endPoint.id == point.id) {
			adapter.endPoint = null;
			adapter.endIndex = -1;
		} else if (adapter.startPoint == null || adapter.endPoint != null) {
			adapter.startPoint = point;
			// The indices are list positions. Nothing keeps the start before the end.
			adapter.startIndex = position;
		} else {
			adapter.endPoint = point;
			adapter.endIndex = position;
		}
		// The list is redrawn to show the new ends.
		adapter.notifyDataSetChanged();
		activity.mapView.getController().animateTo(point.toGeoPoint());
		activity.refreshMap();
	}
}
