/*
 * When any list item is clicked, switches the ViewFlipper to its second child (index 1) and makes
 * the button visible. The clicked position and the activity argument are not used.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.rennobex.BuoyBasicListActivity;

public class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final ViewFlipper flipper;
    public final Button button;

    public ListItemClickListener(BuoyBasicListActivity activity, ViewFlipper flipper, Button button) {
        this.flipper = flipper;
        this.button = button;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        flipper.setDisplayedChild(1);
        button.setVisibility(View.VISIBLE);
    }
}
