/*
 * Contract for a popup list: show, dismiss, query visibility and expose its ListView.
 */
package unnamed;

import android.widget.ListView;

public interface ListPopupMenu {
            
    public void show();
    public boolean isShowing();
    public void dismiss();
    public ListView getListView();
}
