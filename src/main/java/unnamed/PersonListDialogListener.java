package unnamed;

import android.content.DialogInterface;

import com.rennobex.PersonListActivity;

/**
 * Clicking does nothing, and the activity argument is not stored.
 */
public class PersonListDialogListener implements DialogInterface.OnClickListener {
    public PersonListDialogListener(PersonListActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
