/*
 * On a touch inside a popup, records a buoy point at the fragment's position if a marker type was
 * chosen, and then always closes the popup. The point gets the next sequence number, which is also
 * shown in lastSeqText. After the point is saved through FishDatabase, the location data is
 * refreshed and a PositionRecord of kind buoy point is saved.
 */
package unnamed;

import android.content.res.Resources;
import org.osmdroid.util.GeoPoint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;

public class TrackPointTouchListener implements View.OnTouchListener {

	public final TrackMapFragment2 owner;
	public final PopupWindow popup;
	public final TrackMapFragment2.MarkerTypeAdapter item;

	public TrackPointTouchListener(TrackMapFragment2 owner, TrackMapFragment2.MarkerTypeAdapter typeAdapterItem,
			PopupWindow popup) {

		this.owner = (owner);
		item = (typeAdapterItem);
		this.popup = (popup);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// A negative lastIndex means no marker type was picked, so the popup is only dismissed.
		if (item.lastIndex >= 0) {
			TrackMapFragment2 fragment = owner;
			if (fragment == null) throw null;

			BuoyTrackPoint point = new BuoyTrackPoint();
			point.lat = fragment.myLatitude;
			point.lng = fragment.myLongitude;
			point.type = item.lastIndex;
			point.owner = FishTrackerApplication.getConsumerId();
			point.createdAt = System.currentTimeMillis();
			// A counter of zero means it has not been loaded yet, so it is seeded from the latest
			// saved point. Example: a latest seq of 41 makes this point 42. With no saved points
			// it starts at 1.
			if (fragment.seqCounter == 0L) {
				FishDatabase database = FishTrackerApplication.database;
				BuoyTrackPoint latestPoint = database.getLatestBuoyPoint();
				if (latestPoint != null) {
					fragment.seqCounter = latestPoint.seq;
				}
			}

			long nextVal = fragment.seqCounter + 1L;
			fragment.seqCounter = nextVal;
			point.seq = nextVal;

			StringBuilder sb = UiUtils.newStringBuilder("No\n");
			sb.append(GeoFormat.padLongToThree(fragment.seqCounter));
			String seqStr = sb.toString();
			fragment.lastSeqText.setText(seqStr);

			Resources resources = fragment.getResources();
			int lightGreen = resources.getColor(R.color.lightgreen);
			fragment.lastSeqText.setBackgroundColor(lightGreen);

			FishDatabase db = FishTrackerApplication.database;
			// The row id returned by the save is kept on the point object.
			long rowId = db.saveBuoyPoint(point);
			point.rowId = rowId;

			GeoPoint l = fragment.currentLocation;

			double lat = l.getLatitude();
			double lng = l.getLongitude();

			// The buoy point above used the coordinates from before this refresh, while the
			// PositionRecord below reads myLatitude and myLongitude after it.
			fragment.refreshLocationData(lat, lng);
			PositionRecord record = new PositionRecord();
			record.type = PositionRecord.KIND_BUOY_POINT;
			long now = System.currentTimeMillis();
			record.timestamp = now;
			record.latitude = fragment.myLatitude;
			record.longitude = fragment.myLongitude;

			FishDatabase db2 = FishTrackerApplication.database;
			db2.saveRecordPoint(record);
		}
		popup.dismiss();
		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false;
	}
}
