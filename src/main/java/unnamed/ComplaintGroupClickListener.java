/*
 * Handles group taps in the activity's complaint list. Groups without children do not toggle,
 * while groups with children expand and collapse as usual.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.rennobex.ServiceTicketAddActivity;
import com.rennobex.models.Complaint;

public class ComplaintGroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final ServiceTicketAddActivity activity;

    public ComplaintGroupClickListener(ServiceTicketAddActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the tap, which blocks the list's default expand or collapse for
        // a childless group.
        if (activity.complaintAdapter.getChildrenCount(groupPosition) == 0) {
            Complaint c = activity.complaintAdapter.groups.get(groupPosition);


            return true;
        }
        return false;
    }
}
