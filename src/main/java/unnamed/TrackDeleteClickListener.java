/*
 * Deletes track data when the dialog button is pressed, then closes the track list screen. With
 * both a start and an end point, it removes the rows of the points between the adapter's start and
 * end indices; otherwise it deletes the latest main track as a whole.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.FishTrackerApplication;
import com.rennobex.TVTrackListActivity;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

public class TrackDeleteClickListener implements DialogInterface.OnClickListener
{
	private final TVTrackListActivity activity;
	private final WayTrackPoint startPoint;
	private final WayTrackPoint endPoint;
	
	public TrackDeleteClickListener( TVTrackListActivity activity, WayTrackPoint startPoint,WayTrackPoint endPoint )
	{
		this.activity = activity;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}
	
	public void onClick(DialogInterface dialog, int arg1)
	{
    	TVTrackListActivity activity = this.activity;
		WayTrackPoint startPoint = this.startPoint;
		WayTrackPoint endPoint = this.endPoint;
		
		WayTrack track = FishTrackerApplication.database.getLatestMainTrack();
		
		if( startPoint != null && endPoint != null )
		{
			// The range comes from the adapter's indices, not from the two points, and min/max
			// make it inclusive in either order: indices 5 and 2 give subList(2, 6), which covers
			// points 2 to 5.
			for(WayTrackPoint point : 
				activity.trackPoints.subList
				(
						Math.min(activity.trackPointAdapter.startIndex, activity.trackPointAdapter.endIndex),  
					Math.max(activity.trackPointAdapter.startIndex, activity.trackPointAdapter.endIndex) + 1
				)
			)
			{
				String where = UiUtils.newStringBuilder("_id=").append(point.id).toString();
				FishTrackerApplication.database.database.delete("WayPoint", where , null);								
			}
		}
		else
		{
			FishTrackerApplication.database.deleteTrack(track);
		}
		
		activity.finish();
	}
}
