/*
 * Adds a route waypoint typed as degree, minute and second fields for latitude and longitude. It
 * then refreshes the map, total distance, visible panels and waypoint list of the activity.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.rennobex.TVTrackListActivity;
import com.rennobex.hd.R;

import org.osmdroid.util.GeoPoint;

public class RouteSearchClickListener implements View.OnClickListener {
	public final TVTrackListActivity activity;
	public final ListView listView;

	public RouteSearchClickListener(TVTrackListActivity activity, ListView view) {
		super();
		this.activity = activity;
		listView = view;
	}

	@Override
	public void onClick(View view) {
		// All six fields must be filled in, or the click does nothing.
		if (TextUtils.isEmpty(this.activity.latDegInput.getText()) || TextUtils.isEmpty(activity.latMinInput.getText()) ||
			TextUtils.isEmpty(activity.latSecInput.getText()) || TextUtils.isEmpty(activity.lngDegInput.getText()) ||
			TextUtils.isEmpty(activity.lngMinInput.getText()) || TextUtils.isEmpty(activity.lngSecField.getText()))
			return;
		// Combine the degree, minute and second fields into decimal coordinates
		double latDegree = UiUtils.readDouble(activity.latDegInput);
		double latMinute = UiUtils.readDouble(activity.latMinInput);
		// The value returned here, not the seconds field alone, becomes the waypoint latitude
		// below, and the longitude is derived the same way.
		double latSecond = UiUtils.readScaledValue(activity.latSecInput, 1000, 60, latDegree, latMinute);
		double lngDegree = UiUtils.readDouble(activity.lngDegInput);
		double lngMinute = UiUtils.readDouble(activity.lngMinInput);
		double lngSecond = UiUtils.readScaledValue(activity.lngSecField, 1000, 60, lngDegree, lngMinute);

		GeoPoint realPoint = new GeoPoint(latSecond, lngSecond);
		activity.routeEditor.addMarker(realPoint);
		activity.refreshMap();
		// The distance is read after addMarker, so it includes the new waypoint.
		activity.routeDistanceView.setText(activity.formatDistance(activity.routeEditor.getTotalDistance()));
		activity.selectedTrackView.setVisibility(View.VISIBLE);
		activity.routeFlipper.setVisibility(View.VISIBLE);
		// This switches the flipper to its third child, at index 2.
		activity.routeFlipper.setDisplayedChild(2);
		// A new adapter is built over the editor's marker list, so the list shows the waypoint
		// just added.
		activity.routeAdapter = activity.new RouteWaypointAdapter(activity, R.layout.route_waypoint_row, activity.routeEditor.markers);
		listView.setAdapter(activity.routeAdapter);
		// Only the seconds fields are cleared, so the degrees and minutes stay filled in for the
		// next nearby waypoint.
		activity.latSecInput.setText("");
		activity.lngSecField.setText("");
	}
}
