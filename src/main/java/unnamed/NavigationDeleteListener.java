/*
 * Deletes a saved navigation point when its dialog button is pressed. It removes the
 * NavigateToPoint row with the point's recordId, marks the navigation data as modified in
 * preferences, and then removes the point from the fragment's adapter so the list redraws.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.NavigateToPoint;

public class NavigationDeleteListener implements DialogInterface.OnClickListener {
    public final NavigationListFragment host;
    public final NavigateToPoint point;

    public NavigationDeleteListener(NavigationListFragment navigateToFragment, NavigateToPoint navigationPoint) {
        host = (navigateToFragment);
        point = (navigationPoint);
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

        NavigationListFragment.PointAdapter adapter = host.pointAdapter;
        NavigateToPoint point = this.point;

        // throw null raises a NullPointerException at once if the adapter or the database is
        // missing.
        if (adapter == null) throw null;

        FishDatabase db = FishTrackerApplication.database;
        if (db == null) throw null;

        // The flag is set before the delete, so it is set even if the delete fails.
        FishTrackerApplication.putBooleanPref("modified_navigation", true);
        SQLiteDatabase database = db.database;
        // The where clause is built by concatenation, e.g. recordId 42 gives "_id=42", so no
        // selection arguments are needed.
        String name = UiUtils.newStringBuilder("_id=").append(point.recordId).toString();
        String[] args = null;
        database.delete("NavigateToPoint", name, args);

        // The in-memory list is changed only after the database row is gone. notifyDataSetChanged
        // then redraws the list.
        adapter.points.remove(point);
        adapter.notifyDataSetChanged();
    }
}
