package unnamed;

import android.view.View;
import android.widget.AdapterView;


public class MultiChoiceItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertController.b builder;
    public final AlertController.RecycleListView listView;
    public final AlertController controller;

    public MultiChoiceItemClickListener(AlertController.b b, AlertController.RecycleListView listView, AlertController controller) {
        this.builder = b;
        this.listView = listView;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the array is present, its slot is synced with the list's check state before the
        // callback runs.
        boolean[] checkedItems = this.builder.F;
        if (checkedItems != null) {
            checkedItems[position] = this.listView.isItemChecked(position);
        }
        // Passes the item's new checked state.
        this.builder.J.onClick(this.controller.b, position, this.listView.isItemChecked(position));
    }
}
