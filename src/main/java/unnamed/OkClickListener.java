/*
 * Dialog click listener whose onClick does nothing; the activity given to the constructor is not
 * kept.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.PfzActivity;

public class OkClickListener implements DialogInterface.OnClickListener {
    public OkClickListener(PfzActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
