package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.BorderActivity;
import com.rennobex.models.Border;

import java.util.ArrayList;

/**
 * Downloads the tapped border's boundary and stores it; a border already stored is left alone
 * (its row offers delete instead).
 */
public class BorderItemClickListener implements AdapterView.OnItemClickListener {
    public final BorderActivity activity;
    public final ArrayList<Border> borders;

    public BorderItemClickListener(BorderActivity activity, ArrayList<Border> borders) {
        this.activity = activity;
        this.borders = borders;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes borders, so that list must be in the adapter's order.
        Border border = this.borders.get(position);
        // usedBorderIds holds the borders already stored; a tap on one of them does nothing here.
        if (this.activity.usedBorderIds.containsKey(border.id)) {
            return;
        }
        BorderActivity.downloadBorder(this.activity, border);
    }
}
