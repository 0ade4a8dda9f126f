/*
 * Handles a tap on a set list row by sending the matching point's coordinates and sequence number
 * to the fragment, then closing the popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.rennobex.model.BuoyTrackPoint;

import java.util.ArrayList;

/**
 * Navigates to the start point of the tapped set, then closes the set list popup.
 */
public class SetListItemClickListener implements AdapterView.OnItemClickListener {
    public final TrackMapFragment2 fragment;
    public final ArrayList<BuoyTrackPoint> points;
    public final PopupWindow popup;

    public SetListItemClickListener(TrackMapFragment2 fragment, ArrayList<BuoyTrackPoint> points, PopupWindow popup) {
        this.fragment = fragment;
        this.points = points;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's position is used directly as an index into points, so the rows must
        // line up one to one with points, or get throws.
        BuoyTrackPoint point = this.points.get(position);
        this.fragment.navigateToPoint(point.lat, point.lng, point.seq);
        this.popup.dismiss();
    }
}
