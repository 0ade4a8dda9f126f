/*
 * Copies the selected spinner position into owner.selectedIndex; when nothing is selected the
 * previous index is left unchanged.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final TrackRecordFragment owner;

    public SpinnerSelectionListener(TrackRecordFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int which, long id) {
        this.owner.selectedIndex = which;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
