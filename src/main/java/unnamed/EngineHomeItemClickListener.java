/*
 * List item click listener that ignores every click; its constructor discards the activity it
 * receives.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.EngineHomeActivity;

public class EngineHomeItemClickListener implements AdapterView.OnItemClickListener {

    public EngineHomeItemClickListener(EngineHomeActivity activity) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View hostView, int index,
                            long arg3) {
    }
}
