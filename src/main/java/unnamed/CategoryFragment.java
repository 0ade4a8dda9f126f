/*
 * Shows a two-level list of categories in an ExpandableListView. onCreateView inflates the layout
 * and starts LoadCategoriesTask, which fetches the category list off the main thread. On the main
 * thread, the task sorts categories with a positive parentId under their parent's name in
 * categoryMap, keeps top-level ones as groups, and installs a CategoryAdapter and click/expand
 * listeners. CategoryAdapter reads groups from the list and children from categoryMap by group
 * name, so the two must be built together. A non-zero error code sends the failure to errorDisplay
 * instead.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennobex.hd.R;
import com.rennobex.models.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class CategoryFragment extends Fragment {

    public ExpandableListView listView;

    public ExpandableListAdapter adapter;

    /**
     * Children keyed by their parent's name, so top-level categories that share a name also share
     * one child list.
     */
    public HashMap<String, ArrayList<Category>> categoryMap = new HashMap<String, ArrayList<Category>>();

    public LoadingIndicator errorDisplay;

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_layout, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        // A new task runs every time the view is created, so each recreation reloads the
        // categories from the server.
        LoadCategoriesTask loadCategoriesTask = new LoadCategoriesTask();
        loadCategoriesTask.execute();

        return rootView;
    }

    public class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<Category>> {

        /**
         * Zero means success. It is written in doInBackground and read in onPostExecute, which
         * AsyncTask runs after the background work has finished.
         */
        public int errorCode = 0;

        @Override
        public ArrayList<Category> doInBackground(Void... voids) {
            ArrayList<Category> list = null;

            try {
                list = ServerApi.instance.getCategories(false);
            }
            catch (CodedException ce) {
                ce.printStackTrace();
                errorCode = ce.code;
            }

            return list;
        }

        @Override
        public void onPostExecute(ArrayList<Category> list) {
            if (errorCode == 0) {
                // Cleared first so a reload does not add children to lists left over from an
                // earlier load.
                categoryMap.clear();

                // Keyed by id, so the groups come out in ascending id order whatever order the
                // server used.
                TreeMap<Integer, Category> orderedMap = new TreeMap<Integer, Category>();
                for (int i = 0; i < list.size(); i++) {
                    Category category = list.get(i);
                    if (category.parentId <= 0) {
                        orderedMap.put(category.id, category);
                    }
                }

                // The second pass depends on the first, because every parent must already be in
                // orderedMap before its children are looked up.
                for (int i = 0; i < list.size(); i++) {
                    Category category = list.get(i);

                    if (category.parentId > 0) {
                        Category parent = orderedMap.get(category.parentId);

                        ArrayList<Category> valueTopics = categoryMap.get(parent.name);
                        if (valueTopics == null) {
                            valueTopics = new ArrayList<Category>();
                        }
                        // Putting the list back only matters when it was just created, but doing
                        // it every time is harmless.
                        valueTopics.add(category);
                        categoryMap.put(parent.name, valueTopics);
                    }
                }

                ArrayList<Category> categories = new ArrayList<Category>();
                int size = orderedMap.values().size();
                Category[] categoryArray = new Category[size];
                // Fills the array in ascending id order, which becomes the group order shown.
                orderedMap.values().toArray(categoryArray);
                for (int i = 0; i < size; i++) {
                    // Top-level categories with parentId -1 or -2 are left out of the groups,
                    // though their children stay in categoryMap. Example: ids 3 (parent 0), 5
                    // (parent -1) and 7 (parent 3) give the groups [3] and the map {name of 3:
                    // [7]}.
                    if (categoryArray[i].parentId == -1 || categoryArray[i].parentId == -2)
                        continue;

                    categories.add(categoryArray[i]);
                }

                adapter = new CategoryAdapter(getActivity(), categories, categoryMap);
                listView.setAdapter(adapter);

                listView.setOnGroupExpandListener(new GroupExpandListener(CategoryFragment.this));
                listView.setOnGroupCollapseListener(new GroupCollapseListener(CategoryFragment.this));
                listView.setOnGroupClickListener(new GroupClickListener(CategoryFragment.this));
                // The child listener gets the same filtered group list as the adapter, so group
                // positions mean the same thing in both.
                listView.setOnChildClickListener(new CategoryChildClickListener(CategoryFragment.this, categories));
            }
            else {
                errorDisplay.handleHttpError(errorCode);
            }
        }
    }

    /**
     * Adapts the filtered group list and the name-keyed child map. Ids are list positions, which
     * is why hasStableIds returns false.
     */
    public class CategoryAdapter extends BaseExpandableListAdapter {

        public Context context;
        public ArrayList<Category> categories;
        public HashMap<String, ArrayList<Category>> childMap;

        public CategoryAdapter(Context context, ArrayList<Category> categories, HashMap<String, ArrayList<Category>> childMap) {
            this.context = context;
            this.categories = categories;
            this.childMap = childMap;
        }

        @Override
        public Category getChild(int groupPosition, int childPosition) {
            // The list view asks for children only when getChildrenCount is above zero, so the map
            // lookup has an entry here.
            return this.childMap.get(
                    this.categories.get(groupPosition).name).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final String expandedListText = getChild(groupPosition,
                    childPosition).name;
            // Inflates a row only when the list view has no recycled row to reuse. The text is
            // reset on every call, so a reused row never shows an old name.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.category_child_row, null);
            }
            TextView expandedListTextView = (TextView) convertView
                    .findViewById(R.id.expandedListItem);
            expandedListTextView.setText(expandedListText);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<Category> childs = this.childMap.get(
                    this.categories.get(groupPosition).name);
            // A group with no children has no map entry, so null counts as zero.
            return childs == null ? 0 : childs.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.categories.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.categories.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            Category category = (Category) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.category_row, null);
            }
            TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
            ImageView indicatorImageView = (ImageView) convertView.findViewById(R.id.indicator);

            listTitleTextView.setText(category.name);

            // The indicator is hidden for childless groups. INVISIBLE keeps its space, so titles
            // stay aligned with the groups that do have one.
            int childCount = getChildrenCount(groupPosition);
            if (childCount == 0) {
                indicatorImageView.setVisibility(View.INVISIBLE);
            }
            else {
                indicatorImageView.setVisibility(View.VISIBLE);
                // Shows up when the group is expanded and down when it is collapsed. This view is
                // rebuilt on each expand or collapse, so the icon follows the current state.
                indicatorImageView.setImageResource(isExpanded ? R.mipmap.up : R.mipmap.down);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }
}
