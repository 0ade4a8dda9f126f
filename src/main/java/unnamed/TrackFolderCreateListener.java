/*
 * Dialog button handler that inserts a Folder row from the typed name and then refreshes the
 * activity's folder groups and tab counts.
 */
package unnamed;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.TVTrackListActivity;

public class TrackFolderCreateListener implements DialogInterface.OnClickListener {
    public final TVTrackListActivity activity;
    public final EditText nameInput;

    public TrackFolderCreateListener(TVTrackListActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty name inserts nothing and shows no toast, but the groups and counts below are
        // still refreshed.
        if(!TextUtils.isEmpty(this.nameInput.getText())) {
            String name = this.nameInput.getText().toString();
            FishDatabase db = FishTrackerApplication.database;
            ContentValues values = new ContentValues();
            values.put("name", name);
            // Each new row gets the entered name and a fixed type value of 2 through the database
            // helper's underlying database.
            values.put("type", Integer.valueOf(2));
            db.database.insert("Folder", (String) null, values);
            Toast.makeText(this.activity, "Success", Toast.LENGTH_LONG).show();
        }

        // Runs after the insert so the new folder appears in the rebuilt groups and counts.
        TVTrackListActivity.showFolderGroups(this.activity);
        this.activity.updateTabCounts();
    }
}
