/*
 * Starts the track confirmation flow on the map fragment. A tap looks up the WayTrack at the
 * tapped position in the track adapter and passes it, with the host, to
 * TrackMapFragment.confirmTrackStart.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.model.WayTrack;

public class WayTrackItemClickListener implements AdapterView.OnItemClickListener {

    public final TrackMapFragment.TrackListAdapter adapter;
    public final TrackMapFragment host;

    public WayTrackItemClickListener(final TrackMapFragment host, final TrackMapFragment.TrackListAdapter adapter) {
        this.host = host;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WayTrack track = (WayTrack) adapter.getItem(position);
        TrackMapFragment.confirmTrackStart(host, track);
    }

}
