/*
 * Dialog button handler that does nothing when clicked, whichever button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TVTrackListActivity;

public class TvTrackDialogListener implements DialogInterface.OnClickListener {

    public TvTrackDialogListener(TVTrackListActivity activity){

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
