/*
 * Group-collapse callback that does nothing; the fragment passed to the constructor is not kept.
 */
package unnamed;

import android.widget.ExpandableListView;

public class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public GroupCollapseListener(CategoryFragment fragment) {
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }
}
