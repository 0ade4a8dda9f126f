/*
 * Closes a point-picking dialog and sets the tapped point's latitude and longitude as the owner's
 * navigation target.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

public class RouteSelectListener implements AdapterView.OnItemClickListener {
	public final TrackMapFragment owner;
	public final AlertDialog dialog;

	public RouteSelectListener(TrackMapFragment owner, AlertDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		dialog.dismiss();
		// The tapped position indexes the owner's list adapter points, so the dialog's rows must
		// match that order.
		PfzPoint spot = owner.listAdapter.points.get(i);
		owner.setNavTarget(spot.latitude, spot.longitude);
	}
}
