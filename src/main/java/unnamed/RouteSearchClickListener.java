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
		// All six fields must be filled, or the tap adds nothing.
		if (TextUtils.isEmpty(this.activity.latDegField.getText()) || TextUtils.isEmpty(activity.latMinField.getText()) ||
			TextUtils.isEmpty(activity.latSecField.getText()) || TextUtils.isEmpty(activity.lngDegField.getText()) ||
			TextUtils.isEmpty(activity.lngMinField.getText()) || TextUtils.isEmpty(activity.lngSecField.getText()))
			return;
		// Combine the degree, minute and second fields into decimal coordinates
		double latDegree = UiUtils.readDouble(activity.latDegField);
		double latMinute = UiUtils.readDouble(activity.latMinField);
		// Each seconds field is combined with its degree and minute values into one decimal
		// coordinate, using the constants 1000 and 60.
		double latSecond = UiUtils.toDecimalDegrees(activity.latSecField, 1000, 60, latDegree, latMinute);
		double lngDegree = UiUtils.readDouble(activity.lngDegField);
		double lngMinute = UiUtils.readDouble(activity.lngMinField);
		double lngSecond = UiUtils.readScaledValue(activity.lngSecField, 1000, 60, lngDegree, lngMinute);

		// The combined latitude and longitude become the new waypoint.
		GeoPoint realPoint = new GeoPoint(latSecond, lngSecond);
		activity.routeEditor.addPoint(realPoint);
		activity.refreshMap();
		// The distance label shows the total of the whole route after the point is added.
		activity.routeDistanceView.setText(activity.formatDistance(activity.routeEditor.totalDistance()));
		activity.selectedTrackView.setVisibility(View.VISIBLE);
		activity.routeFlipper.setVisibility(View.VISIBLE);
		// The flipper switches to its third child, index 2.
		activity.routeFlipper.setDisplayedChild(2);
		// A new adapter is built over the editor's waypoint list each time, so the list shows the
		// added point.
		activity.routeAdapter = activity.new WaypointAdapter(activity, R.layout.route_waypoint_row, activity.routeEditor.waypoints);
		listView.setAdapter(activity.routeAdapter);
		// Only the seconds fields are cleared; degrees and minutes stay for the next point.
		activity.latSecField.setText("");
		activity.lngSecField.setText("");
	}
}
