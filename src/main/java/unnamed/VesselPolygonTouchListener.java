/*
 * Handles a touch on a dialog view. It reads a degree and minute position from the activity's
 * fields and derives an hour window from two spinners, then rebuilds the activity's
 * restricted-area list around that point, moves the map there and starts the activity's LoadTask.
 * Results flow through public fields of VesselMonitorActivity: startTime, endTime,
 * restrictedAreas, latitude and longitude are all written here before the task runs.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.rennobex.VesselMonitorActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;

public class VesselPolygonTouchListener implements View.OnTouchListener {

    public final VesselMonitorActivity activity;
    public final Spinner startSpinner;
    public final Spinner endSpinner;
    public final AlertDialog dialog;

    public VesselPolygonTouchListener(VesselMonitorActivity activity, Spinner startSpinner, Spinner endSpinner, AlertDialog dialog) {
        this.activity = activity;
        this.startSpinner = startSpinner;
        this.endSpinner = endSpinner;
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Seconds are passed as 0.0, so the position comes from degrees plus minutes only.
        double latitude = GeoFormat.dmsToDecimal(UiUtils.readDouble(activity.latDegField), GeoFormat.parseDoubleSafe(activity.latMinField.getText().toString()), 0.0);
        double longitude = GeoFormat.dmsToDecimal(UiUtils.readDouble(activity.lngDegField), GeoFormat.parseDoubleSafe(activity.lngMinField.getText().toString()), 0.0);
        // Both times are reset to -1 first, so unless both spinners hold a real choice the
        // activity sees -1 for each.
        activity.startTime = -1;
        activity.endTime = -1;
        // Position 0 of each spinner counts as no selection, and position p stands for hour p - 1,
        // so position 1 means 00:00.
        if (startSpinner.getSelectedItemPosition() > 0 && endSpinner.getSelectedItemPosition() > 0) {
            int start = startSpinner.getSelectedItemPosition() - 1;
            int end = endSpinner.getSelectedItemPosition() - 1;
            // For example, start position 23 and end position 3 give hours 22 and 2; end is below
            // start, so endTime becomes 02:00 on the day after reportDate and startTime 22:00 on
            // reportDate.
            if (end < start) {
                // end hour falls on the next day
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(VesselMonitorActivity.reportDate.getTime());
                // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND; milliseconds
                // are not set, so they keep the value taken from reportDate.
                cal.set(11, end);
                cal.set(12, 0);
                cal.set(13, 0);
                // Field 5 is DAY_OF_MONTH, and add carries over into the next month or year when
                // needed.
                cal.add(5, 1);
                activity.endTime = cal.getTimeInMillis();
                cal = Calendar.getInstance();
                cal.setTimeInMillis(VesselMonitorActivity.reportDate.getTime());
                cal.set(11, start);
                cal.set(12, 0);
                cal.set(13, 0);
                activity.startTime = cal.getTimeInMillis();
            } else {
                // Both hours fall on reportDate itself here, including when start and end are
                // equal.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(VesselMonitorActivity.reportDate.getTime());
                cal.set(11, end);
                cal.set(12, 0);
                cal.set(13, 0);
                activity.endTime = cal.getTimeInMillis();
                cal = Calendar.getInstance();
                cal.setTimeInMillis(VesselMonitorActivity.reportDate.getTime());
                cal.set(11, start);
                cal.set(12, 0);
                cal.set(13, 0);
                activity.startTime = cal.getTimeInMillis();
            }
        }
        // Earlier areas are dropped, so the list holds only the ring added below.
        activity.restrictedAreas.clear();
        Polygon restricted = new Polygon();
        VesselMonitorActivity vesselmonitoractivity = activity;
        // The first ring around the chosen point, red outline with a translucent red fill, is the
        // one added to restrictedAreas.
        ArrayList<GeoPoint> exclusion = TrackOverlays.instance.fineCircle(latitude, longitude, 5);
        restricted.setPoints(exclusion);
        Paint line = restricted.getOutlinePaint();
        restricted.setFillColor(Color.argb(60, 255, 0, 0));
        restricted.setStrokeColor(Color.RED);
        line.setStrokeWidth(1);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(0);
        line.setPathEffect(cornerPathEffect);
        line.setAntiAlias(true);
        vesselmonitoractivity.restrictedAreas.add(restricted);
        restricted = new Polygon();
        exclusion = TrackOverlays.instance.fineCircle(latitude, longitude, 10);
        line = restricted.getOutlinePaint();
        restricted.setFillColor(Color.argb(60, 0, 0, 255));
        restricted.setStrokeColor(Color.BLUE);
        line.setStrokeWidth(1);
        cornerPathEffect = new CornerPathEffect(0);
        line.setPathEffect(cornerPathEffect);
        line.setAntiAlias(true);
        restricted = new Polygon();
        exclusion = TrackOverlays.instance.fineCircle(latitude, longitude, 15);
        restricted.setPoints(exclusion);
        line = restricted.getOutlinePaint();
        restricted.setFillColor(Color.argb(60, 255, 255, 0));
        restricted.setStrokeColor(Color.YELLOW);
        line.setStrokeWidth(1);
        cornerPathEffect = new CornerPathEffect(0);
        line.setPathEffect(cornerPathEffect);
        line.setAntiAlias(true);
        // centerMap receives the map's current centre, and animateTo then moves the view to the
        // chosen point.
        vesselmonitoractivity.centerMap(vesselmonitoractivity.mapView.getMapCenter().getLatitude(), vesselmonitoractivity.mapView.getMapCenter().getLongitude());
        vesselmonitoractivity.mapView.getController().animateTo(new GeoPoint(latitude, longitude));
        vesselmonitoractivity.latitude = latitude;
        vesselmonitoractivity.longitude = longitude;
        vesselmonitoractivity.showProgress();
        // The position is stored on the activity and also passed to LoadTask as its two arguments.
        vesselmonitoractivity.new LoadTask().execute(Double.valueOf(latitude), Double.valueOf(longitude));
        this.dialog.dismiss();
        // Returning false leaves the touch event unconsumed, so the view goes on handling it.
        return false;
    }
}
