/*
 * Click handler that dismisses the given dialog when the view is clicked; the activity argument is
 * ignored and only the dialog is kept.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.rennobex.HomeTVActivity;

public class HomeTvDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public HomeTvDismissListener(HomeTVActivity activity, AlertDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
