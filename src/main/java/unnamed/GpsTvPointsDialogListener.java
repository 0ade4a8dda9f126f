/*
 * Dialog click handler that takes no action for any button, leaving the dialog's default
 * behaviour.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.GpsTVPointsListActivity;

public class GpsTvPointsDialogListener implements DialogInterface.OnClickListener {

    public GpsTvPointsDialogListener(GpsTVPointsListActivity activity){

    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
