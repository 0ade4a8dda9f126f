/*
 * Filters a list of buoy track points by compass direction from a reference point whenever a
 * spinner item is selected. Position 0 restores the full list. Any other position selects a
 * heading of (position − 1) × 5 degrees and keeps only the entries whose bearing from the point is
 * within 10 degrees of it. In both cases the adapter's contents are replaced with new ListEntry
 * objects and the "Total Records" label shows the new count.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennobex.BuoyBasicListActivity;
import com.rennobex.model.BuoyTrackPoint;

import java.util.ArrayList;

public class FilterTrackPointListener implements AdapterView.OnItemSelectedListener {
    public final ArrayList list;
    public final BuoyBasicListActivity.PointListAdapter adapter;
    public final TextView totalView;
    public final Spinner spinner;
    public final BuoyTrackPoint point;
    public final BuoyBasicListActivity activity;

    public FilterTrackPointListener(BuoyBasicListActivity activity, ArrayList list, BuoyBasicListActivity.PointListAdapter adapter, TextView totalView, Spinner spinner, BuoyTrackPoint point) {
        this.activity = activity;
        this.list = list;
        this.adapter = adapter;
        this.totalView = totalView;
        this.spinner = spinner;
        this.point = point;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Position 0 means no direction filter.
        if (pos == 0) {
            ArrayList<BuoyBasicListActivity.ListEntry> originalList = new ArrayList<>();
            for (BuoyBasicListActivity.ListEntry entry : (ArrayList<BuoyBasicListActivity.ListEntry>) list) {
                // The adapter receives new ListEntry objects built from each entry's item, lat and
                // lng, not the objects held in list.
                originalList.add(activity.new ListEntry(entry.item, entry.lat, entry.lng));
            }
            ArrayAdapter arrayAdapter = adapter;
            arrayAdapter.clear();
            arrayAdapter.addAll(originalList);
            adapter.notifyDataSetChanged();
            totalView.setText(UiUtils.newStringBuilder("Total Records: ").append(originalList.size()).toString());
            return;
        } else  {

            // The heading comes from the spinner's selected position, not from the pos argument.
            // For example, position 19 gives (19 − 1) × 5 = 90 degrees.
            Integer selectedCompass = (spinner.getSelectedItemPosition() - 1) * 5;

            // The comparison uses <=, so an entry exactly 10 degrees away still passes.
            int margin = 10;

            ArrayList<BuoyBasicListActivity.ListEntry> list2 = new ArrayList<>();
            for (BuoyBasicListActivity.ListEntry entry : (ArrayList<BuoyBasicListActivity.ListEntry>) list) {
                // The bearing is cast to int, which drops its fractional part before the
                // comparison.
                int bearing = (int) GeoFormat.bearing(point.lat, point.lng, entry.lat, entry.lng);
                if (GeoFormat.angularDifference(selectedCompass, bearing) <= margin) {
                    list2.add(activity.new ListEntry(entry.item, entry.lat, entry.lng));
                }
            }
            // A shallow copy: the adapter gets a new list object holding the same entries.
            ArrayList<BuoyBasicListActivity.ListEntry> selectedEntries = (ArrayList<BuoyBasicListActivity.ListEntry>) list2.clone();
            totalView.setText(UiUtils.newStringBuilder("Total Records: ").append(list2.size()).toString());
            ArrayAdapter arrayAdapter = adapter;
            arrayAdapter.clear();
            arrayAdapter.addAll(selectedEntries);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
