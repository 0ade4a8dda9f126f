/*
 * Toggles a container and a label from a spinner: the first entry shows both and any other entry
 * hides them. INVISIBLE keeps their layout space, so the surrounding views do not move. Clearing
 * the selection changes nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennobex.TVTrackListActivity;

public class TrackSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final TextView label;
    public final View container;

    public TrackSpinnerSelectionListener(final TVTrackListActivity activity, final View container, final TextView label) {
        this.container = container;
        this.label = label;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            container.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.INVISIBLE);
            label.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
