/*
 * When the dialog button is pressed, cancels the dialog and toggles the soft keyboard. The
 * fragment argument is not kept.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardListener implements DialogInterface.OnClickListener {
    public final InputMethodManager inputMethodManager;
    public HideKeyboardListener(TrackMapFragment activity, InputMethodManager inputMethodManager) {
        this.inputMethodManager = inputMethodManager;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // toggleSoftInput switches the keyboard's current state, so it shows the keyboard if it is
        // hidden.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }
}
