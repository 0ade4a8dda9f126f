/*
 * Opens the product list for a tapped subcategory, found through the parent category's name in the
 * fragment's category map.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.rennobex.ProductListActivity;
import com.rennobex.ShopCategoryListActivity;
import com.rennobex.models.Category;

import java.util.ArrayList;

public class CategoryChildClickListener implements ExpandableListView.OnChildClickListener {
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
		// groupPosition indexes the list of parent categories; the parent's name keys categoryMap,
		// whose list childPosition then indexes.
		Category category = fragment.categoryMap.get(((Category) categories.get(groupPosition)).name).get(childPosition);
		Intent intent = new Intent(fragment.errorDisplay, ProductListActivity.class);
		intent.putExtra("extra",category);
        int requestCode = ShopCategoryListActivity.requestCode;
        // Started with request code 1, so the result reaches the activity's onActivityResult with
        // that code.
        fragment.getActivity().startActivityForResult(intent, 1);
        // Returning false tells the list the click was not consumed.
        return false;
	 }

	public CategoryChildClickListener(CategoryFragment categoryfragment, ArrayList arraylist)
    {
        fragment = categoryfragment;
        categories = arraylist;
    }
	public final CategoryFragment fragment;
	public final ArrayList categories;
}
