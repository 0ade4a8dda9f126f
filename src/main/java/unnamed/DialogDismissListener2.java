/*
 * View click listener that dismisses the AlertDialog given at construction; the fragment argument
 * is accepted but not stored.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DialogDismissListener2 implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener2(TrackMapFragment2 trackMapFragment2, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) { dialog.dismiss(); }
}
