/*
 * Ignores group-expand events from an expandable list; its constructor keeps nothing from the
 * owner it receives.
 */
package unnamed;

import android.widget.ExpandableListView;

public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    public GroupExpandListener(CategoryFragment owner) {
        super();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }
}
