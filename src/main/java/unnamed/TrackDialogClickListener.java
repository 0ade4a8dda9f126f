/*
 * Handles the track-mode choice dialog of TrackMapFragment2. It closes that dialog, then starts a
 * flow by button index. Index 3 does nothing, 2 opens the traditional track popup, 1 opens the
 * track edit dialog, and 0 opens a nearby-stones popup with a bearing filter. Indexes 0 to 2 first
 * show the record button and set navRecording.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;

import java.util.ArrayList;

public class TrackDialogClickListener
	implements DialogInterface.OnClickListener {
	public final TrackMapFragment2 fragment;
	public TrackDialogClickListener(TrackMapFragment2 fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed first for every index, including 3.
		dialog.dismiss();
		if (which == 3) {
		}
		else if (which == 2) { // traditional track

			Toast.makeText(fragment.getActivity(),
				"Long Press to add", Toast.LENGTH_SHORT).show();

			fragment.recordButton.setVisibility(View.VISIBLE);
			fragment.navRecording = true;

			View l = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.trad_track_popup, null);
			final AlertDialog.Builder b = new AlertDialog.Builder(fragment.getActivity());
			b.setView(l);

			Spinner trackType = (Spinner) l.findViewById(R.id.tracktype);
			// The adapter is an inner class of the fragment, hence fragment.new.
			TrackMapFragment2.TrackTypeAdapter adapter = fragment.new TrackTypeAdapter(fragment.getActivity(), R.layout.track_type_row, WayTrack.trackTypeKeys);
			trackType.setAdapter(adapter);
			trackType.setOnItemSelectedListener(new SettingsSelectionListener(fragment));


			EditText notes = (EditText) l.findViewById(R.id.notes);
			Translations trans = Translations.getInstance();
			notes.setHint(trans.translateToCurrentLanguage(R.string.label_note));

			// The dialog is created before the buttons are wired because both button listeners
			// need it to close the popup.
			final AlertDialog d = b.create();

			Button name = (Button) l.findViewById(R.id.done);

			name.setOnClickListener(new DismissAlertClickListener(fragment, d));
			Button save = (Button) l.findViewById(R.id.save);
			// Save receives the type spinner and notes field to read at click time, plus the
			// dialog to close.
			save.setOnClickListener(new SaveTrackClickListener(fragment, trackType, notes, d));

			d.show();
		}
		else if (which == 1) {
			fragment.recordButton.setVisibility(View.VISIBLE);
			fragment.navRecording = true;
			// Passing true to the fragment's helper opens its track edit dialog for this flow.
			TrackMapFragment2.showTrackEditDialog(fragment, true);
		}
		else if (which == 0) {


			fragment.recordButton.setVisibility(View.VISIBLE);
			fragment.navRecording = true;

			View l = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.trad_nearby_track_popup, null);
			final AlertDialog.Builder b = new AlertDialog.Builder(fragment.getActivity());
			b.setView(l);

			ViewFlipper flipper = (ViewFlipper) l.findViewById(R.id.viewFlipper);
			TextView distLbl = (TextView) l.findViewById(R.id.distanceLbl);
			final ListView pfzList = (ListView) UiUtils.setTextAndFind(R.string.label_distance, distLbl, l, R.id.pfzList);

			TextView titleView = (TextView) l.findViewById(R.id.title);
			Spinner bearings = (Spinner) l.findViewById(R.id.bearingList);
			// Needs fragment.currentLocation to be set; the stones found around it feed the
			// bearing counts, the list and the bearing listener.
			ArrayList<TrackMapFragment2.NearbyItem> nearStones = fragment.findStonesWithin(fragment.currentLocation.getLatitude(), fragment.currentLocation.getLongitude());
			ArrayAdapter<String> bearAdapter = new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_spinner_item);
			bearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// The placeholder takes spinner index 0, so bearing i sits at index i/5 + 1. The steps
			// 0 to 360 give 73 bearings, 74 items in all; 45° is at index 10.
			bearAdapter.add("---SELECT---");
			for (int i = 0; i <= 360; i += 5) {
				int c = 0;
				for (TrackMapFragment2.NearbyItem item : nearStones) {
					final double bearing = GeoFormat.bearing(fragment.currentLocation.getLatitude(), fragment.currentLocation.getLongitude(),
						item.latitude, item.longitude);
					// Each stone's bearing from the current position is truncated to whole
					// degrees, so 47.8 becomes 47 before being compared with i. A stone is counted
					// when the difference is 10 or less, so one stone can count toward several
					// bearings.
					int diff = GeoFormat.angularDifference(
						i,
						(int) bearing);

					if (diff <= 10) {
						c++;
					}
				}
				String records = fragment.getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));
				// The label is the padded degrees, spaces, then the count and the translated word
				// for stones.
				bearAdapter.add(GeoFormat.padDegreesToThree(i) + "     (" + c + " " + records + ")");
				bearAdapter.notifyDataSetChanged();
			}
			bearings.setAdapter(bearAdapter);
			// The list gets fresh NearbyItem copies, while the bearing listener gets the original
			// nearStones list.
			ArrayList<TrackMapFragment2.NearbyItem> nearbyItems = new ArrayList<TrackMapFragment2.NearbyItem>();
			for (TrackMapFragment2.NearbyItem i : nearStones) {
				TrackMapFragment2.NearbyItem newItem = fragment.new NearbyItem(i.item, i.latitude, i.longitude);
				nearbyItems.add(newItem);
			}
			// The title counts every stone found, not only those near one bearing.
			titleView.setText(UiUtils.newStringBuilder("Total Records: ").append(nearStones.size()).toString());
			TrackMapFragment2.StoneDistanceAdapter adapter = fragment.new StoneDistanceAdapter(fragment.getActivity(), R.layout.basic_view_row, nearbyItems,
				fragment.currentLocation.getLatitude(), fragment.currentLocation.getLongitude());
			adapter.notifyDataSetChanged();
			pfzList.setAdapter(adapter);

			Spinner trackType = (Spinner) l.findViewById(R.id.tracktype);
			TrackMapFragment2.TrackTypeAdapter typeAdapter = fragment.new TrackTypeAdapter(fragment.getActivity(), R.layout.track_type_row, WayTrack.trackTypeKeys);
			trackType.setAdapter(typeAdapter);
			trackType.setOnItemSelectedListener(new EmptySpinnerSelectionListener(fragment));

			EditText notes = (EditText) l.findViewById(R.id.notes);
			Translations trans = Translations.getInstance();
			notes.setHint(trans.translateToCurrentLanguage(R.string.label_note));

			final AlertDialog d = b.create();

			Button name = (Button) l.findViewById(R.id.done);

			name.setOnClickListener(new DismissAlertClickListener(fragment, d));
			Button save = (Button) l.findViewById(R.id.save);
			// Save starts invisible; the list item listener is given this button along with the
			// flipper and adapter.
			save.setVisibility(View.INVISIBLE);
			save.setOnClickListener(new SaveNearbyClickListener(fragment, trackType, adapter, notes, d));

			pfzList.setOnItemClickListener(new NearbyItemClickListener(fragment, adapter, flipper, save));

			// The bearing listener gets the stone list, list adapter, title and spinner so a
			// chosen bearing can drive what the popup shows.
			bearings.setOnItemSelectedListener(new BearingSelectedListener(fragment, nearStones, adapter, titleView, bearings));

			d.show();
		}
	}
}
