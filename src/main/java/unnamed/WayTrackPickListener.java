/*
 * Handles a tap in the track-picking dialog's list: closes the dialog, takes the WayTrack at that
 * position from the adapter and passes it, with the fragment, to confirmTrackStart.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.rennobex.model.WayTrack;

public class WayTrackPickListener implements AdapterView.OnItemClickListener {

    public final TrackMapFragment owner;
    public final AlertDialog dialog;
    public final TrackMapFragment.TrackListAdapter adapter;

    public WayTrackPickListener(TrackMapFragment owner, AlertDialog dialog, TrackMapFragment.TrackListAdapter adapter) {
        this.owner = owner;
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        dialog.dismiss();

        // The cast requires the adapter's getItem to return the WayTrack object itself rather than
        // its position.
        WayTrack selectedTrack = (WayTrack) adapter.getItem(i);
        TrackMapFragment.confirmTrackStart(owner, selectedTrack);
    }
}
