package unnamed;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;

/**
 * Yes on the question asked when the trawl clock stops: the finished trawl (its start, now as its
 * end, and the distance run) is stored in the trawl clock table.
 */
public class SaveTrawlYesListener implements DialogInterface.OnClickListener {

    public final TrackMapFragment owner;

    public SaveTrawlYesListener(TrackMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContentValues values = new ContentValues();
        // Start and distance are the static values of RecordFragmentActivity at the time of the
        // tap; end is device time in millis.
        values.put("start", RecordFragmentActivity.trawlStartTime);
        values.put("end", System.currentTimeMillis());
        values.put("distance", RecordFragmentActivity.trawlDistance);
        // Each Yes adds a new row; nothing here clears trawlStartTime or trawlDistance.
        FishTrackerApplication.database.database.insert("TrawlClock", null, values);
        Toast.makeText(owner.getActivity(), "Saved", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
