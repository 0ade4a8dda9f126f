/*
 * Dialog button handler that opens the system location source settings screen from the owning
 * activity, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.rennobex.MechanicActivity;

public class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final MechanicActivity activity;

    public LocationSettingsListener(MechanicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.activity.startActivity(i);
    }
}
