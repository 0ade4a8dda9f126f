/*
 * Handles item clicks on an AdapterView by doing nothing, so selecting a row triggers no action.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.VesselMonitorActivity;

public class VesselItemClickListener implements AdapterView.OnItemClickListener {

    public VesselItemClickListener(VesselMonitorActivity parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
