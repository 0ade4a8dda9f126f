/*
 * Item click handler that stores the adapter item at the tapped position as the activity's
 * selected complaint. It then rebuilds the complaint lists, after the assignment, so the rebuild
 * sees the new selection.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.EngineHomeActivity;
import com.rennobex.models.Complaint;

public class EngineComplaintClickListener implements AdapterView.OnItemClickListener 
{
	public final EngineHomeActivity activity;
	
	public EngineComplaintClickListener(EngineHomeActivity homeActivity) 
	{
		this.activity = homeActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		activity.selectedComplaint = (Complaint)activity.categoryAdapter.getItem(position);
		
		EngineHomeActivity.updateComplaintLists(activity);
	}
}
