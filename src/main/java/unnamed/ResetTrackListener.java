/*
 * When the dialog is confirmed, saves the track being edited under the typed name, hides the
 * selected-track view, clears the editor's markers and refreshes the map. It then cancels the
 * dialog and toggles the keyboard. Next it reloads the list of recorded tracks and switches the
 * activity to routes mode, with the routes tab highlighted. Finally it updates the routes header
 * with the current track count.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennobex.FishTrackerApplication;
import com.rennobex.TVTrackListActivity;
import com.rennobex.hd.R;

public class ResetTrackListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final InputMethodManager inputMethodManager;
    public final TVTrackListActivity activity;

    public ResetTrackListener(TVTrackListActivity activity, EditText input, InputMethodManager inputMethodManager) {
        this.activity = activity;
        this.input = input;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // saveTrack runs before the markers are cleared on the following lines.
        activity.routeEditor.saveTrack(input.getText().toString());
        activity.selectedTrackView.setVisibility(View.GONE);
        activity.routeEditor.markers.clear();
        activity.refreshMap();
        dialog.cancel();
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        activity.savedTrackList = FishTrackerApplication.database.getRecordedTracks();
        // viewMode is checked before it is set below, so this refresh happens only when routes
        // mode was already showing. The lines below refresh the adapter again in either case.
        if (activity.viewMode == activity.routesMode) {
            activity.trackAdapter.showRoutes();
            activity.trackAdapter.notifyDataSetChanged();
        }

        activity.clearOverlays();
        activity.viewMode=activity.routesMode;
        activity.trackAdapter.showRoutes();
        activity.trackAdapter.notifyDataSetChanged();
        // Both flippers go back to their first child.
        activity.viewFlipper.setDisplayedChild(0);
        activity.routeFlipper.setDisplayedChild(0);

        // Every tab is reset to white, and then the routes tab alone gets the highlight colour.
        activity.allView.setBackgroundColor(Color.WHITE);
        activity.myView.setBackgroundColor(Color.WHITE);
        activity.friendsView.setBackgroundColor(Color.WHITE);
        activity.folderView.setBackgroundColor(Color.WHITE);
        activity.routeView.setBackgroundColor(activity.getResources().getColor(R.color.color_de));

        int count = FishTrackerApplication.database.countRecordedTracks();
        // The header is the routes label, a line break and the count in parentheses; for example,
        // 3 tracks gives "(3)" on the second line.
        StringBuffer headerText = new StringBuffer().append(activity.getString(R.string.label_routes)).append("\n").append("(").append(count).append(")");
        activity.routeView.setText(headerText);
    }
}
