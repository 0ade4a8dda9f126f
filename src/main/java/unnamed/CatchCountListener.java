/*
 * Dialog button handler that adds a typed number to a store's catch count, adds the store to the
 * activity's catch list if it is absent, redraws the rows, closes the dialog and toggles the soft
 * keyboard.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennobex.CatchLogActivity;
import com.rennobex.models.Store;

public class CatchCountListener implements DialogInterface.OnClickListener {

    public final CatchLogActivity activity;
    public final EditText input;
    public final Store store;
    public final InputMethodManager manager;

    public CatchCountListener(CatchLogActivity activity, EditText input, Store store,
            InputMethodManager manager) {
        this.activity = activity;
        this.input = input;
        this.store = store;
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getEditableText().toString();
        // Blank or whitespace-only input returns before any change, so the count, the list and the
        // keyboard are left untouched.
        if (text.trim().length() == 0) {
            return;
        }
        // Adds to the existing count, e.g. 3 then 4 gives 7; non-numeric text leaves it unchanged.
        try {
            store.count += Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return;
        }
        // contains keeps the store from being listed twice when counts are added to it again.
        if (!activity.catches.contains(store)) {
            activity.catches.add(store);
        }
        activity.renderCatchRows();
        dialog.cancel();
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
