/*
 * Records a tapped list row as the selected marker type.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.HomeActivity;
import com.rennobex.model.BuoyTrackPoint;

public class ModeItemClickListener implements AdapterView.OnItemClickListener {
    public final HomeActivity.MarkerTypeAdapter mode;

    public ModeItemClickListener(HomeActivity activity, HomeActivity.MarkerTypeAdapter adapter) {
        this.mode = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position must be a valid index into primaryTypes. selectedIndex stores the row, while
        // lastIndex stores the type value from that row, not an index; notifyDataSetChanged then
        // redraws the list.
        int type = BuoyTrackPoint.primaryTypes[position];
        this.mode.selectedIndex = position;
        this.mode.lastIndex = type;
        this.mode.notifyDataSetChanged();
    }
}
