/*
 * Dialog button handler that cancels the dialog on any click, whatever button index is passed in.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.WorkersActivity;

public class WorkersDialogListener  implements DialogInterface.OnClickListener {

    public WorkersDialogListener(WorkersActivity activity){

    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

}
