/*
 * Marks the tapped marker-type row as selected in the adapter and redraws the list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.model.BuoyTrackPoint;

public class BuoyItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // basicTypes maps the row position to a type code, stored as lastIndex next to the
        // position itself.
        int code = BuoyTrackPoint.basicTypes[position];
        adapter.selectedIndex = position;
        adapter.lastIndex = code;
        adapter.notifyDataSetChanged();
    }

    

    /**
     * The fragment argument is not kept.
     */
    public BuoyItemClickListener(TrackMapFragment2 trackmapfragment2, TrackMapFragment2.MarkerTypeAdapter markertypeadapter)
    {
        adapter = markertypeadapter;
    }
    
    public final TrackMapFragment2.MarkerTypeAdapter adapter;
}
