/*
 * Keeps only the dialog and drops the activity passed to the constructor; every click dismisses
 * that dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.rennobex.HomeActivity;

/**
 * Closes the home screen's list of fishing zones.
 */
public class PfzDoneClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public PfzDoneClickListener(HomeActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
