/*
 * Dialog button handler that inserts a Folder row from the typed name and then rebuilds the
 * activity's folder list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.TraditionalTrackActivity;

public class TraditionalFolderCreateListener implements DialogInterface.OnClickListener {
    public final TraditionalTrackActivity activity;
    public final EditText nameInput;

    public TraditionalFolderCreateListener(TraditionalTrackActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty name inserts nothing and shows no toast, but the folder list is still rebuilt
        // below.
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

        // Runs after the insert so the rebuilt list includes the new folder.
        TraditionalTrackActivity.rebuildFolderList(this.activity);
    }
}
