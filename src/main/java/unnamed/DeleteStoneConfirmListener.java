/*
 * Confirm handler that deletes one stone point in three steps: it removes the point from the
 * activity's in-memory list, deletes it from the database, then refreshes the list display. The
 * pressed button (which) is ignored, so any button wired to this listener deletes.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.FishTrackerApplication;
import com.rennobex.GpsTVPointsListActivity;
import com.rennobex.model.StonePoint;

public class DeleteStoneConfirmListener implements DialogInterface.OnClickListener {
	public final GpsTVPointsListActivity activity;
	public final StonePoint point;
	
	public DeleteStoneConfirmListener(GpsTVPointsListActivity activity, StonePoint point) 
	{
		this.activity = activity;
		this.point = point;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// delete the selected stone
		activity.stonePoints.remove(point);
		FishTrackerApplication.database.deleteStonePoint(point);
		
		// reset stone list
		GpsTVPointsListActivity.refreshStoneList(activity);
		
	}
}
