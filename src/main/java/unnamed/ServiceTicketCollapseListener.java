/*
 * A group collapse listener that ignores both its constructor argument and every collapse event.
 */
package unnamed;

import android.widget.ExpandableListView;

import com.rennobex.ServiceTicketAddActivity;

public class ServiceTicketCollapseListener implements ExpandableListView.OnGroupCollapseListener {

    public ServiceTicketCollapseListener(ServiceTicketAddActivity activity) {

    }

    @Override
    public void onGroupCollapse(int i) {
    }
}
