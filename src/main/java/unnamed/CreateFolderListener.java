/*
 * When the dialog is confirmed and the text field is not empty, inserts a Folder row with the
 * typed name and type 1 into the app database and shows a toast. It then refreshes the activity's
 * folder list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.GpsTVPointsListActivity;

public class CreateFolderListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final GpsTVPointsListActivity activity;

    public CreateFolderListener(GpsTVPointsListActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // Empty input skips both the insert and the toast, but the folder list is still refreshed
        // below.
        if (!TextUtils.isEmpty(input.getText())) {
            String name = input.getText().toString();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("type", 1);
            FishTrackerApplication.database.database.insert("Folder", null, values);

            Toast.makeText(activity, "Success", Toast.LENGTH_LONG).show();
        }
        // This runs whichever branch was taken.
        GpsTVPointsListActivity.refreshFolderList(this.activity);
    }
}
