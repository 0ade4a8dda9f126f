/*
 * RecyclerView view holder whose item view is a single ListView, also kept in a field.
 */
package unnamed;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

public class ListViewHolder extends RecyclerView.ViewHolder {

    public final ListView listView;

    public ListViewHolder(ListView listView) {
        super(listView);
        this.listView = listView;
    }
}
