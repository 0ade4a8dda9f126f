package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the screen when the dialog's button is pressed.
 */
public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button is pressed closes the screen; which is not checked.
        activity.finish();
    }
}
