/*
 * Handles taps in a list of marker types, storing the chosen position and its basic type in the
 * adapter before redrawing it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.PfzActivity;
import com.rennobex.model.BuoyTrackPoint;

public class PfzStopClickListener implements AdapterView.OnItemClickListener {
	public final PfzActivity.MarkerTypeAdapter adapter;

	public PfzStopClickListener(PfzActivity activity, PfzActivity.MarkerTypeAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The list position indexes BuoyTrackPoint.basicTypes, so rows must follow that array's
		// order.
		int selectedType = BuoyTrackPoint.basicTypes[i];
		adapter.selectedPosition = i;
		adapter.lastPosition = selectedType;
		adapter.notifyDataSetChanged();
	}
}
