package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Marks the tapped report type as the chosen one; ReportAddTouchListener reads it back from the
 * adapter.
 */
public class ReportItemClickListener implements AdapterView.OnItemClickListener {
    public final TrackMapFragment2.ReportTypeAdapter adapter;

    public ReportItemClickListener(TrackMapFragment2 fragment, TrackMapFragment2.ReportTypeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds one chosen index, and a new tap replaces it. The refresh redraws the
        // rows so the mark moves.
        this.adapter.selectedIndex = position;
        this.adapter.notifyDataSetChanged();
    }
}
