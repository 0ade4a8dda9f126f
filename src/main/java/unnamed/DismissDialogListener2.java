/*
 * Click listener that dismisses the AlertDialog it was built with; the fragment passed to the
 * constructor is not kept.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DismissDialogListener2 implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogListener2(TrackMapFragment trackMapFragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
