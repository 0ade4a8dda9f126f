/*
 * Dismisses the AlertDialog given at construction whenever the view this listener is set on is
 * clicked.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class AlertDialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public AlertDialogDismissListener(TrackMapFragment2 parent, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
