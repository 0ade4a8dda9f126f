/*
 * On submit, turns the latitude and longitude of every adapter entry into GeoPoints, closes the
 * dialog and opens PfzActivity. The points travel under "extra", the spinner's selected position
 * under "extra1" and the typed date text under "extradate", so the receiving screen must read the
 * same keys.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.rennobex.BuoyBasicListActivity;
import com.rennobex.PfzActivity;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class PfzSubmitClickListener implements View.OnClickListener {
	public final BuoyBasicListActivity activity;
	public final BuoyBasicListActivity.PointListAdapter adapter;
	public final AlertDialog dialog;
	public final Spinner spinner;
	public final EditText dateInput;

	public PfzSubmitClickListener(
			BuoyBasicListActivity activity,
			BuoyBasicListActivity.PointListAdapter adapter,
			AlertDialog dialog,
			Spinner spinner,
			EditText dateInput
	) {
		this.activity = activity;
		this.adapter = adapter;
		this.dialog = dialog;
		this.spinner = spinner;
		this.dateInput = dateInput;
	}

	@Override
	public void onClick(View view) {
		// An empty adapter sends an empty list.
		ArrayList<GeoPoint> points = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			BuoyBasicListActivity.ListEntry entry = adapter.getItem(i);
			points.add(new GeoPoint(entry.lat, entry.lng));
		}
		dialog.dismiss();
		Intent intent = new Intent(activity, PfzActivity.class);
		// The ArrayList goes through the Serializable overload of putExtra.
		intent.putExtra("extra", points);
		intent.putExtra("extra1", spinner.getSelectedItemPosition());
		intent.putExtra("extradate", dateInput.getText().toString());
		activity.startActivity(intent);
	}
}
