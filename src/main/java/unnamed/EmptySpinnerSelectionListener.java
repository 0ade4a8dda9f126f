/*
 * Spinner selection listener whose two callbacks do nothing; the fragment argument is not stored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public class EmptySpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public EmptySpinnerSelectionListener(TrackMapFragment2 trackMapFragment2) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    }
}
