/*
 * When the dialog's button is clicked, shows the activity's progress dialog and starts a top-up
 * task for this hardware and the activity's currently selected service.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TopTVUpActivity;
import com.rennobex.models.Hardware;

public class HardwareClickListener implements DialogInterface.OnClickListener {
    public final TopTVUpActivity activity;
    public final Hardware hardware;

    public HardwareClickListener(TopTVUpActivity activity, Hardware hardware) {
        this.activity = activity;
        this.hardware = hardware;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgressDialog();
        // selectedService is read when the button is clicked, not when the listener is built.
        activity.new TopUpTask(hardware.id, activity.selectedService.id).execute();
    }
}
