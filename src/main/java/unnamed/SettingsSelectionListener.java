/*
 * Item selection listener whose two callbacks do nothing, and its constructor does not keep the
 * fragment passed in.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public class SettingsSelectionListener implements AdapterView.OnItemSelectedListener {
	public SettingsSelectionListener(TrackMapFragment2 trackMapFragment2) {
		super();
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}
}
