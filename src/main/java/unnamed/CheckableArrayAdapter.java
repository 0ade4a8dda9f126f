/*
 * Array adapter for a dialog's choice list that, as each row is rendered, marks it checked in the
 * list view when the dialog params' mCheckedItems flags it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;


public class CheckableArrayAdapter extends ArrayAdapter<CharSequence> {

    public final AlertController.AlertParams dialogBuilder;
    public final AlertController.RecycleListView listView;

    public CheckableArrayAdapter(AlertController.AlertParams dialogBuilder, Context context, int viewResId,
            int textViewResId, CharSequence[] objects, AlertController.RecycleListView listView) {
        super(context, viewResId, textViewResId, objects);
        this.dialogBuilder = dialogBuilder;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Rows are only ever set checked here, never cleared; a null mCheckedItems leaves every
        // row as it is.
        if (dialogBuilder.mCheckedItems != null && dialogBuilder.mCheckedItems[position]) {
            listView.setItemChecked(position, true);
        }
        return view;
    }
}
