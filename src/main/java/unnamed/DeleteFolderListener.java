/*
 * On confirm, deletes the folder named folderName from the database, clears that folder from the
 * activity's stone points, saves the changed points and closes the activity. Folder rows are first
 * read into DataHolder objects, with type in code, row id in size and name in label; rows whose
 * name matches are then deleted by id.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.Cursor;

import com.rennobex.FishTrackerApplication;
import com.rennobex.GpsTVPointsListActivity;
import com.rennobex.model.StonePoint;

import java.util.ArrayList;

public class DeleteFolderListener implements DialogInterface.OnClickListener {
	public final GpsTVPointsListActivity activity;
	public final String folderName;

	public DeleteFolderListener(GpsTVPointsListActivity activity, String folderName) {
		this.activity = activity;
		this.folderName = folderName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ArrayList<StonePoint> stonesToUpdate = new ArrayList<>();
		// Only folders with type 1 are read, so a folder of the same name with another type stays
		// in place.
		Cursor cursor = FishTrackerApplication.database.database.rawQuery("SELECT *  FROM Folder where type = " + 1, null);
		ArrayList<DataHolder> data = new ArrayList<>();
		// A null cursor leaves the list empty: no folder row is deleted, but the points are still
		// cleared.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DataHolder dataHolder = new DataHolder();
				dataHolder.code = cursor.getInt(cursor.getColumnIndex("type"));
				dataHolder.size = cursor.getInt(cursor.getColumnIndex("_id"));
				dataHolder.label = cursor.getString(cursor.getColumnIndex("name"));
				data.add(dataHolder);
			}
			cursor.close();
		}
		for (DataHolder dataHolder : data) {
			if (folderName.equals(dataHolder.label)) {
				FishTrackerApplication.database.database.delete("Folder", UiUtils.newStringBuilder(
						"_id=").append(dataHolder.size).toString(), null);
			}
		}
		// points of the deleted folder are moved out of it
		for (StonePoint stone : activity.stonePoints) {
			if (folderName.equals(stone.folder)) {
				stone.folder = "";
				stonesToUpdate.add(stone);
			}
		}
		// The save runs only if at least one point changed.
		if (stonesToUpdate.size() > 0) {
			FishTrackerApplication.database.saveStonePoints(stonesToUpdate);
		}
		activity.finish();
	}
}
