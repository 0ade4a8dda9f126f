package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ViewFlipper;

/**
 * Marks the tapped nearby point, then turns the dialog to its second page (track type and note)
 * and shows the save button.
 */
public class NearbyItemClickListener implements AdapterView.OnItemClickListener {
    public final TrackMapFragment2.StoneDistanceAdapter adapter;
    public final ViewFlipper flipper;
    public final Button saveButton;

    /**
     * The fragment argument is not kept.
     */
    public NearbyItemClickListener(TrackMapFragment2 fragment, TrackMapFragment2.StoneDistanceAdapter adapter, ViewFlipper flipper, Button saveButton) {
        this.adapter = adapter;
        this.flipper = flipper;
        this.saveButton = saveButton;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.adapter.selectedIndex = position;
        // Redraws the rows so the selection mark moves to the tapped item.
        this.adapter.notifyDataSetChanged();
        // Child 1 is the second page.
        this.flipper.setDisplayedChild(1);
        this.saveButton.setVisibility(View.VISIBLE);
    }
}
