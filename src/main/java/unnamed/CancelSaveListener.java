package unnamed;

import android.content.DialogInterface;

import com.rennobex.AddSaleProductActivity;

/**
 * Cancels the save confirmation; the activity argument is not kept.
 */
public class CancelSaveListener implements DialogInterface.OnClickListener {
    public CancelSaveListener(AddSaleProductActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel fires the dialog's cancel listener, if one is set, and then dismisses it.
        dialog.cancel();
    }
}
