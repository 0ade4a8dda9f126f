/*
 * Records a marker type chosen from a list into the adapter and redraws the list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.model.BuoyTrackPoint;

public class TrackPointSelectListener implements AdapterView.OnItemClickListener {
    public final TrackMapFragment2.MarkerTypeAdapter adapter;

    public TrackPointSelectListener(TrackMapFragment2 owner, TrackMapFragment2.MarkerTypeAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
        // which indexes BuoyTrackPoint.flagTypes, so list rows must line up with that array; the
        // adapter keeps both the row position and the flag value found there.
        int flag = BuoyTrackPoint.flagTypes[which];
        TrackMapFragment2.MarkerTypeAdapter adapter = this.adapter;
        adapter.selectedIndex = which;
        adapter.lastIndex = flag;
        adapter.notifyDataSetChanged();
    }
}
