/*
 * Deletes one stone point from the database when the dialog button is pressed and refreshes the
 * list of points.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.FishTrackerApplication;
import com.rennobex.GpsPointsListActivity;
import com.rennobex.model.StonePoint;

public class DeletePointClickListener implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
        FishTrackerApplication.database.deleteStonePoint(stonePoint);
        // The cursor is requeried first so the adapter sees the row gone when it is notified.
        listActivity.cursor.requery();


        listActivity.adapter.notifyDataSetChanged();
    }

    public final GpsPointsListActivity listActivity;
    public final StonePoint stonePoint;

    public DeletePointClickListener(GpsPointsListActivity gpsPointsListActivity, StonePoint point)
    {
        listActivity = gpsPointsListActivity;
        stonePoint = point;
    }
}
