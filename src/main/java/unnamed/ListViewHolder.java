package unnamed;

import android.widget.ListView;

/**
 * Also keeps the ListView given to the base holder, typed as ListView.
 */
public class ListViewHolder extends ViewHolderBase {

    public final ListView listView;

    public ListViewHolder(ListView listView) {
        super(listView);
        this.listView = listView;
    }
}
