/*
 * Dialog button handler that simply cancels its dialog; the fragment passed to the constructor is
 * not kept.
 */
package unnamed;

import android.content.DialogInterface;

public class CancelDialogListener3 implements DialogInterface.OnClickListener {

    public CancelDialogListener3(TrackRecordFragment trackRecordFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
