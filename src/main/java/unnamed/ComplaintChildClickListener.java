/*
 * Marks the complaint a user taps in an expandable list as the selected one. The tapped group's
 * complaint name and the child position pick the entry from the activity's grouped complaints, and
 * the adapter is then redrawn.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.rennobex.ServiceTicketAddActivity;
import com.rennobex.models.Complaint;

import java.util.ArrayList;

public class ComplaintChildClickListener implements ExpandableListView.OnChildClickListener {
	public final ServiceTicketAddActivity activity;
	public final ArrayList complaints;

	public ComplaintChildClickListener(ServiceTicketAddActivity activity, ArrayList complaints) {
		super();
		this.activity = activity;
		this.complaints = complaints;
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
		// The group position indexes the complaints list. That complaint's name keys the
		// activity's grouped map, and the child position then picks the entry in that group.
		Complaint complaint = activity.complaintsByGroup.get(((Complaint)complaints.get(i)).name).get(i1);
		activity.selectedComplaint = complaint.name;
		activity.selectedGroup = i1;
		activity.selectedChild = i;
		activity.complaintAdapter.notifyDataSetChanged();
		// Returning false leaves the click unconsumed, so the list still runs its default
		// child-click handling.
		return false;
	}
}
