package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Filters the nearby list by the chosen bearing: entries within 10 degrees of it, as seen from the
 * current location, are kept. The placeholder at position 0 shows every entry again.
 */
public class BearingSelectedListener implements AdapterView.OnItemSelectedListener {
    public final TrackMapFragment2 fragment;
    public final ArrayList<TrackMapFragment2.NearbyItem> items;
    public final TrackMapFragment2.StoneDistanceAdapter adapter;
    public final TextView totalView;
    public final Spinner spinner;

    public BearingSelectedListener(TrackMapFragment2 fragment, ArrayList<TrackMapFragment2.NearbyItem> items, TrackMapFragment2.StoneDistanceAdapter adapter, TextView totalView, Spinner spinner) {
        this.fragment = fragment;
        this.items = items;
        this.adapter = adapter;
        this.totalView = totalView;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner position p stands for bearing (p - 1) * 5, so position 19 gives 90.
        int selected = (position - 1) * 5;
        ArrayList<TrackMapFragment2.NearbyItem> shown = new ArrayList<TrackMapFragment2.NearbyItem>();
        for (TrackMapFragment2.NearbyItem item : this.items) {
            // Bearing from the current location to each entry, truncated to whole degrees;
            // currentLocation must be set before a selection.
            int bearing = (int) GeoFormat.bearing(this.fragment.currentLocation.getLatitude(), this.fragment.currentLocation.getLongitude(), item.latitude, item.longitude);
            // Position 0 keeps every entry whatever its bearing; otherwise an entry 10 degrees or
            // less away from the chosen bearing stays.
            if (position == 0 || GeoFormat.angularDifference(selected, bearing) <= 10) {
                // Entries are copied into shown; items itself is left unchanged for the next
                // selection.
                shown.add(this.fragment.new NearbyItem(item.item, item.latitude, item.longitude));
            }
        }
        // The count of entries kept, for example "Total Records: 12".
        this.totalView.setText(UiUtils.newStringBuilder("Total Records: ").append(shown.size()).toString());
        this.adapter.clear();
        this.adapter.addAll(shown);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
