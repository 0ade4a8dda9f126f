package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.ReportItem;

/**
 * Stores a report of the type chosen in the report popup at the current position in the Report
 * table, then closes the popup. With no type chosen the popup only closes.
 */
public class ReportAddTouchListener implements View.OnTouchListener {
    public final TrackMapFragment2 fragment;
    public final PopupWindow popup;

    public ReportAddTouchListener(TrackMapFragment2 fragment, PopupWindow popup) {
        this.fragment = fragment;
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ListView list = (ListView) this.popup.getContentView().findViewById(R.id.stonetype);
        // ReportItemClickListener sets selectedIndex; below 0 means no type was tapped. It indexes
        // ReportItem.reportTypes, so both lists must match in order.
        int index = ((TrackMapFragment2.ReportTypeAdapter) list.getAdapter()).selectedIndex;
        // Without a known position nothing is stored and no message shows, but the popup still
        // closes.
        if (index >= 0 && this.fragment.currentLocation != null) {
            ContentValues values = new ContentValues();
            values.put("lat", this.fragment.currentLocation.getLatitude());
            values.put("lng", this.fragment.currentLocation.getLongitude());
            // Device time in millis.
            values.put("reportedAt", System.currentTimeMillis());
            values.put("type", ReportItem.reportTypes[index]);
            // A newer report at the same position replaces the older one (the table keeps lat, lng unique).
            FishTrackerApplication.database.database.insertWithOnConflict("Report", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            Toast.makeText(this.fragment.getActivity(), "Success", Toast.LENGTH_SHORT).show();
        }
        this.popup.dismiss();
        return false;
    }
}
