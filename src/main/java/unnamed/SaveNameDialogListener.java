/*
 * Confirm handler for a name-entry dialog: stores the typed text in the activity's accountNum,
 * shows progress, then starts a new export task.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.rennobex.GpsPointsListActivity;

public class SaveNameDialogListener implements DialogInterface.OnClickListener {

    public final GpsPointsListActivity activity;

    public final EditText input;

    public SaveNameDialogListener(GpsPointsListActivity gpsPointsListActivity, EditText editText) {
    	this.activity = gpsPointsListActivity;
    	this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.accountNum = this.input.getText().toString();
        this.activity.showProgress();
        // The task is an inner class, so it is created through this activity instance.
        this.activity.new ExportStonesTask().execute(new Void[0]);
    }
}
