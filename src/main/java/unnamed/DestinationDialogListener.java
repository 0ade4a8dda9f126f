/*
 * Sets a navigation target a given distance and bearing from the owner's current position. The
 * distance typed in is read in the unit chosen by FishTrackerApplication.getSpeedUnit, converted
 * to kilometres, and passed to the spherical destination formula. The result goes to setNavTarget
 * in degrees.
 */
package unnamed;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.content.DialogInterface;
import android.widget.EditText;

import com.rennobex.FishTrackerApplication;

public class DestinationDialogListener implements DialogInterface.OnClickListener {
    public final TrackRecordFragment owner;
    public final EditText distanceField;
    public final EditText bearingField;

    public DestinationDialogListener(TrackRecordFragment trackRecordFragment, EditText editText, EditText editText2) {
        owner = (trackRecordFragment);
        distanceField = (editText);
        bearingField = (editText2);
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Text that is not a number, such as an empty field, closes the dialog without a target.
        double distance;
        double bearing;
        try {
            distance = Double.parseDouble(distanceField.getText().toString());
            bearing = Double.parseDouble(bearingField.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }

        String speedUnit = FishTrackerApplication.getSpeedUnit();
        // Metres per unit: 1000 for "K", 1609.34 for "M", and 1852 for any other setting. Example:
        // 2 with "M" gives 3218.68 m, which is 3.21868 km after the next line.
        double multiplier = "K".equals(speedUnit) ? 1000.0 : "M".equals(speedUnit) ? 1609.34 : 1852.0;
        distance = distance * multiplier * 0.001;


        double startLatitude = owner.position.getLatitude();
        double startLongnitude = owner.position.getLongitude();

        double cosLatitude = cos(getRadian(startLatitude));
        double sinLatitude = sin(getRadian(startLatitude));

        // destination from start point, distance (km) and bearing on a sphere of radius 6371 km
        double targetLatitude = (cos(distance / 6371.0) * sinLatitude)
                + (cos(getRadian(bearing)) * (sin(distance / 6371.0) * cosLatitude));
        // Worked case: 10 with the default unit is 18.52 km, about 0.002907 rad of arc. Going at
        // bearing 0 from latitude 0 gives asin(sin 0.002907), which is about 0.1666 degrees north,
        // with the longitude unchanged.
        targetLatitude = asin(targetLatitude);

        double targetLongitude = atan2(cos(getRadian(startLatitude)) * (sin(distance / 6371.0) * sin(getRadian(bearing))),
                cos(distance / 6371.0) - (sin(targetLatitude) * sinLatitude));
        // Adds the longitude change to the start longitude. The sum is not wrapped back into the
        // -180..180 range.
        targetLongitude = targetLongitude + getRadian(startLongnitude);
        // 57.2957... is degrees per radian, the inverse of the factor used in getRadian.
        owner.setNavTarget(targetLatitude * 57.29577951308232, targetLongitude * 57.29577951308232, 0L, "");
    }

    private double getRadian(double paramDouble) {
        return paramDouble * 0.017453292519943295;
    }
}
