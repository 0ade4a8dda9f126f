/*
 * Records the selected spinner position in the fragment's lastIndex; a nothing-selected event
 * leaves the previous value in place.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final TrackRecordFragment owner;

    public SpinnerSelectionListener2(TrackRecordFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        this.owner.lastIndex = position;
    }
}
