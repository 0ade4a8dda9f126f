/*
 * Item click handler for a multi-choice alert list. On each click it copies the list view's
 * checked state for that position into the params' checkedItems array, when that array exists. It
 * then reports the dialog, the position and the new checked state to the params' checkbox
 * listener.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;


public class MultiChoiceItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertController.AlertParams builder;
    public final AlertController.RecycleListView listView;
    public final AlertController controller;

    public MultiChoiceItemClickListener(AlertController.AlertParams builder, AlertController.RecycleListView listView, AlertController controller) {
        this.builder = builder;
        this.listView = listView;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean[] checkedItems = this.builder.mCheckedItems;
        if (checkedItems != null) {
            // Keeps the array in step with the list, so later reads of mCheckedItems match what
            // the user sees; position must lie within the array.
            checkedItems[position] = this.listView.isItemChecked(position);
        }
        this.builder.mOnCheckboxClickListener.onClick(this.controller.mDialog, position, this.listView.isItemChecked(position));
    }
}
