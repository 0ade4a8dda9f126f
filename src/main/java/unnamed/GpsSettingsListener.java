package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.rennobex.RecordFragmentActivity;

/**
 * Yes on the question shown when a GPS receiver is paired while the phone's own GPS is on: opens
 * the location settings so the user can switch the phone's GPS off.
 */
public class GpsSettingsListener implements DialogInterface.OnClickListener {

    public final RecordFragmentActivity activity;

    public GpsSettingsListener(RecordFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button given this listener opens the system location settings, since which is
        // ignored. Attach it only to Yes.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
