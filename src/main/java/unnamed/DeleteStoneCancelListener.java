/*
 * Dialog click listener that takes no action on any button; the activity passed to its constructor
 * is not stored.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.GpsTVPointsListActivity;

public class DeleteStoneCancelListener implements DialogInterface.OnClickListener {

    public DeleteStoneCancelListener(final GpsTVPointsListActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
