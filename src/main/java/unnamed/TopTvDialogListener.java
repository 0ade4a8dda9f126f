/*
 * Dialog button handler with no action; the activity passed in is not stored.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TopTVUpActivity;

public class TopTvDialogListener implements DialogInterface.OnClickListener {
    public TopTvDialogListener(TopTVUpActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
