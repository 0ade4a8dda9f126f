/*
 * Shows a view and its label only while the first spinner entry is selected.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public class VisibilityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final View target;
    public final TextView label;

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public VisibilityItemSelectedListener(TrackMapFragment fragment, View target, TextView label) {
        this.target = target;
        this.label = label;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any other entry makes both INVISIBLE, which keeps their layout space, unlike GONE.
        // onNothingSelected leaves them as they are.
        if(position == 0) {
            this.target.setVisibility(View.VISIBLE);
            this.label.setVisibility(View.VISIBLE);
        } else {
            this.target.setVisibility(View.INVISIBLE);
            this.label.setVisibility(View.INVISIBLE);
        }

    }
}
