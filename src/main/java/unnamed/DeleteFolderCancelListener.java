/*
 * Dialog click listener that takes no action; the activity passed to the constructor is not
 * stored.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.GpsTVPointsListActivity;

public class DeleteFolderCancelListener implements DialogInterface.OnClickListener {
    public DeleteFolderCancelListener(GpsTVPointsListActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
