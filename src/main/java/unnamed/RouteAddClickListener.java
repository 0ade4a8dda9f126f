/*
 * Adds a waypoint built from the map fragment's coordinate input fields to the route and refreshes
 * the waypoint list. Nothing happens unless all six fields checked below contain text.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.rennobex.hd.R;

import org.osmdroid.util.GeoPoint;

public class RouteAddClickListener implements View.OnClickListener {

    public final ListView waypointList;
    public final TrackMapFragment host;

    public RouteAddClickListener(final TrackMapFragment host, final ListView waypointList) {
        this.host = host;
        this.waypointList = waypointList;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils
                .isEmpty(host.latDegreesField.getText()) && !TextUtils.isEmpty(
                host.latMinutesField.getText()) && !TextUtils.isEmpty(
                host.bearingInput.getText()) && !TextUtils.isEmpty(
                host.lonDegreesField.getText()) && !TextUtils
                .isEmpty(host.lonMinutesField.getText()) && !TextUtils.isEmpty(
                host.lonSecondsField.getText())) {
            // Latitude is built by UiUtils.readScaledValue from bearingInput with 1000 and 60 plus
            // the degree and minute values; longitude is built the same way from lonSecondsField.
            int resolution = 1 * 1000;
            double doubleValue = UiUtils.readDouble(host.latDegreesField);
            double doubleValue2 = UiUtils.readDouble(host.latMinutesField);
            double thisLat = UiUtils.readScaledValue(host.bearingInput, resolution, 60,
                    doubleValue, doubleValue2);
            doubleValue = UiUtils.readDouble(host.lonDegreesField);
            doubleValue2 = UiUtils.readDouble(host.lonMinutesField);
            GeoPoint position = new GeoPoint(thisLat, UiUtils.readScaledValue(host.lonSecondsField,
                    resolution, 60, doubleValue, doubleValue2));
            // After the marker is added, a new adapter over tideData.markers is set on the list.
            // Then bearingInput and lonSecondsField are cleared, while the degree and minute
            // fields keep their values for the next point.
            host.tideData.addMarker(position);
            TrackMapFragment.RouteWaypointAdapter adapter = host.new RouteWaypointAdapter(host.getActivity(), R.layout.route_waypoint_row, host.tideData.markers);
            waypointList.setAdapter(adapter);
            host.bearingInput.setText("");
            host.lonSecondsField.setText("");
        }
    }

}
