package unnamed;

import android.view.View;
import android.widget.Button;

import com.rennobex.VesselMonitorActivity;

import java.util.Date;

/**
 * Click handler for the search date button. It resets the activity's static reportDate to the
 * current time, opens a date picker tied to the button, and makes the given view visible.
 */
public class SearchDateClickListener implements View.OnClickListener {

    public final VesselMonitorActivity activity;
    public final Button button;
    public final View view;

    public SearchDateClickListener(VesselMonitorActivity activity, Button button, View view) {
        this.activity = activity;
        this.button = button;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
            // reportDate is static, so this reset is shared by every VesselMonitorActivity
            // instance.
            VesselMonitorActivity.reportDate = new Date();
            VesselMonitorActivity.DatePickerFragment picker = new VesselMonitorActivity.DatePickerFragment();
            // The button is assigned before show so the picker has it from the start.
            picker.dateButton = this.button;
            picker.show(this.activity.getFragmentManager(), "searchdatePicker");
            this.view.setVisibility(View.VISIBLE);
    }
}
