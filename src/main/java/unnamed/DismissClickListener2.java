/*
 * Dismisses the given alert dialog when the attached view is clicked; the fragment argument is not
 * stored.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DismissClickListener2 implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener2(TrackMapFragment fragment, AlertDialog dlg) {
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
