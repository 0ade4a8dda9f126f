package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

public class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final CategoryFragment fragment;

    public GroupClickListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true for a category with no subcategories consumes the click so it does not expand.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // A category with children returns false, so the list expands or collapses it as usual.
        return fragment.adapter.getChildrenCount(groupPosition) == 0;
    }
}
