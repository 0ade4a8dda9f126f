package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.rennobex.CatchLogActivity;

/**
 * A tap in the catch log's position picker makes that recorded position the catch position,
 * shows it and closes the picker.
 */
public class PointPickListener implements AdapterView.OnItemClickListener {
	public final CatchLogActivity activity;
	public final AlertDialog dialog;
	public final CatchLogActivity.PointAdapter adapter;

	public PointPickListener(CatchLogActivity activity, AlertDialog dialog, CatchLogActivity.PointAdapter adapter) {
		this.activity = activity;
		this.dialog = dialog;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PositionRecord point = adapter.getItem(position);
		// The chosen record is kept on the activity as the catch position.
		activity.selectedPoint = point;
		StringBuffer positionTxt = new StringBuffer();
		// Latitude first, with "\n" passed after it, then longitude in degrees and minutes.
		UiUtils.appendCoordinate(point.latitude, true, positionTxt, "\n");
		positionTxt.append(GeoFormat.formatDegreesMinutes(point.longitude, false));
		activity.positionView.setText(positionTxt.toString());
		dialog.dismiss();
	}
}
