/*
 * Passes a tapped list item's position to the dialog's click listener, then closes the dialog
 * unless the list is single-choice.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;


public class AlertItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertController.AlertParams builder;
    public final AlertController dialog;

    public AlertItemClickListener(AlertController.AlertParams builder, AlertController dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        builder.mOnClickListener.onClick(dialog.mDialog, position);
        // For single-choice lists the dialog stays open after a tap; any other list closes on the
        // first tap.
        if (!builder.mIsSingleChoice)
            dialog.mDialog.dismiss();
    }
}
