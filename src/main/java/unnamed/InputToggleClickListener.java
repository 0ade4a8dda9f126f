/*
 * Dialog button listener that cancels the dialog and then toggles the soft keyboard; the activity
 * argument is not stored.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.rennobex.TVTrackListActivity;

public class InputToggleClickListener implements DialogInterface.OnClickListener {

    public final InputMethodManager inputMethod;

    public InputToggleClickListener(TVTrackListActivity activity, InputMethodManager inputMethodManager) {
        this.inputMethod = inputMethodManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // toggleSoftInput hides the keyboard if it is shown and shows it otherwise, passing no
        // hide flags.
        this.inputMethod.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
