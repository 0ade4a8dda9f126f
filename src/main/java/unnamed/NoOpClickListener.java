/*
 * Dialog click listener that does nothing on click and keeps no reference to the activity passed
 * in.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.BuoyBasicListActivity;

public class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener(final BuoyBasicListActivity as) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
