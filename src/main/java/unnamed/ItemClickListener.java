/*
 * When a list item is clicked, dismisses the dialog and sets the owner's navigation target to that
 * item's latitude and longitude.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.rennobex.model.StonePoint;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final TrackMapFragment owner;

    public ItemClickListener(TrackMapFragment owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // The position is looked up in owner.actionAdapter, not in the parent passed in, so the
        // clicked list must show that adapter's items.
        StonePoint point = owner.actionAdapter.getItem(position);
        owner.setNavTarget(point.latitude, point.longitude);
    }
}
