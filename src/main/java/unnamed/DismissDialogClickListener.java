/*
 * Closes the given dialog when the view is clicked.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DismissDialogClickListener
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        dialog.dismiss();
    }

    public final AlertDialog dialog;

    /**
     * The owner argument is not kept.
     */
    public DismissDialogClickListener(DialogOwner owner, AlertDialog alertdialog)
    {
        dialog = alertdialog;
    }
}
