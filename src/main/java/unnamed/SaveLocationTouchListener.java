/*
 * Touch handler that saves a typed degrees-minutes-seconds position. When all six fields have
 * text, it converts latitude and longitude to decimal values, stores them as the "user_lat" and
 * "user_lng" preferences, asks the config screen to update the port position, and dismisses the
 * dialog. It always returns false, so the touch is not consumed.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.rennobex.BluetoothGPSConfig;
import com.rennobex.FishTrackerApplication;

public class SaveLocationTouchListener implements View.OnTouchListener {
    public final BluetoothGPSConfig config;
    public final AlertDialog dialog;

    public SaveLocationTouchListener(BluetoothGPSConfig cfg, AlertDialog dlg) {
        this.config = cfg;
        this.dialog = dlg;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Nothing is saved unless these six fields all hold text.
        if (!config.latDegEdit.getText().toString().isEmpty()
                && !config.latMinEdit.getText().toString().isEmpty()
                && !config.latSecEdit.getText().toString().isEmpty()
                && !config.lngDegEdit.getText().toString().isEmpty()
                && !config.lngMinEdit.getText().toString().isEmpty()
                && !config.lngSecEdit.getText().toString().isEmpty()) {
            double latD = UiUtils.readDouble(config.latDegEdit);
            double latM = UiUtils.readDouble(config.latMinEdit);
            // Latitude seconds go through UiUtils.readScaledValue with the same 1000 and 60
            // factors that are applied to longitude below, together with the degrees and minutes
            // already read.
            double d = UiUtils.readScaledValue(config.latSecEdit, 1000.0d, 60.0d, latD, latM);
            // The longitude seconds field is read as thousandths and rescaled: 500 / 1000 × 60
            // gives 30.0 before it goes to dmsToDecimal with degrees and minutes.
            double lng = GeoFormat.dmsToDecimal(UiUtils.readDouble(config.lngDegEdit), UiUtils.readDouble(config.lngMinEdit), (GeoFormat.parseDoubleSafe(config.lngSecEdit.getText().toString()) / 1000.0d) * 60.0d);
            FishTrackerApplication.putFloatPref("user_lat", d);
            FishTrackerApplication.putFloatPref("user_lng", lng);
            // Runs after both preferences are written, so the update sees the new position.
            this.config.updatePortPosition();
            this.dialog.dismiss();
        }
        return false;
    }
}
