/*
 * Click handler that dismisses the dialog it was given; the fragment argument is accepted but not
 * stored.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DialogDismissListener3 implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener3(TrackMapFragment fragment, AlertDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
