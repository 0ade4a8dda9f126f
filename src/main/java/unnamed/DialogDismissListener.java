/*
 * Closes the given AlertDialog when the view it is attached to is clicked; the activity argument
 * is not kept.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.rennobex.BuoyBasicListActivity;

public class DialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DialogDismissListener(final BuoyBasicListActivity activity, final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
