/*
 * Dialog button handler that cancels its dialog, whatever button index it receives.
 */
package unnamed;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(TrackMapFragment owner){

    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
