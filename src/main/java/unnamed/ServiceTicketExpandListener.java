package unnamed;

import android.widget.ExpandableListView;

import com.rennobex.ServiceTicketAddActivity;

/**
 * Group expansion needs no action here, as collapse needs none (ServiceTicketCollapseListener).
 * The activity argument is ignored.
 */
public class ServiceTicketExpandListener implements ExpandableListView.OnGroupExpandListener {

    /**
     * The activity is neither stored nor used, so the listener holds no reference to it after
     * construction.
     */
    public ServiceTicketExpandListener(ServiceTicketAddActivity activity) {

    }

    /**
     * i is the position of the expanded group; it is ignored.
     */
    @Override
    public void onGroupExpand(int i) {
    }
}
