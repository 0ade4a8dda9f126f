/*
 * Lets the user enter a buoy track point as latitude and longitude in degree, minute and second
 * fields, plus a sequence number, notes and a type chosen from an icon spinner, and saves it
 * through FishTrackerApplication.database. onCreate either fills the form from a BuoyTrackPoint
 * passed as the "point" extra or proposes the next sequence number after the latest stored point.
 * afterTextChanged moves focus between coordinate fields as they fill. onClick validates, saves,
 * and then either finishes (edit) or clears part of the form for the next point (new). editedPoint
 * is shared between onCreate and onClick and decides which of those two modes applies.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;

import unnamed.CoordinateParts;
import unnamed.GeoFormat;
import unnamed.Translations;
import unnamed.UiUtils;

public class AddMarkerActivity extends Activity implements OnClickListener, TextWatcher {

	public EditText latDegEdit, latMinEdit, latSecEdit, lngDegEdit, lngMinEdit, lngSecEdit;
	public Button addButton;
	public Spinner stoneTypeSpinner;
	public EditText notesEdit;
	public EditText titleEdit;
	/**
	 * Counter shown in the sequence field. After each save it grows by one from its own value, not
	 * from what the user typed: typing 7 when it holds 3 saves seq 7 and then shows 4.
	 */
	public long sequenceNumber;
	/**
	 * Non-null means a point from the intent is being edited. onClick also creates it for a new
	 * point and sets it back to null afterwards, so each add builds a fresh object.
	 */
	public BuoyTrackPoint editedPoint;

	@Override
	public void afterTextChanged(final Editable editable) {
		if (editable == latDegEdit.getEditableText() && editable.toString().length() == 2) {
			latMinEdit.requestFocus();
		} else if (editable == latMinEdit.getEditableText() && editable.toString().length() == 2) {
			latSecEdit.requestFocus();
		} else if (editable == latSecEdit.getEditableText() && editable.toString().length() == 3) {
			lngDegEdit.requestFocus();
		} else if (editable == lngDegEdit.getEditableText() && editable.toString().length() == 3) {
			lngMinEdit.requestFocus();
		} else if (editable == lngMinEdit.getEditableText() && editable.toString().length() == 2) {
			lngSecEdit.requestFocus();
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onClick(final View v) {
		// Any empty coordinate field makes the click do nothing, with no message.
		if (v == addButton
				&& !TextUtils.isEmpty(latDegEdit.getText())
				&& !TextUtils.isEmpty(latMinEdit.getText())
				&& !TextUtils.isEmpty(latSecEdit.getText())
				&& !TextUtils.isEmpty(lngDegEdit.getText())
				&& !TextUtils.isEmpty(lngMinEdit.getText())
				&& !TextUtils.isEmpty(lngSecEdit.getText())) {

			double d1 = UiUtils.readDouble(latDegEdit);
			double d2 = UiUtils.readDouble(latMinEdit);
			// The latitude value comes from readScaledValue, which is given the seconds field
			// together with the degree and minute values read just above.
			double d3 = UiUtils.readScaledValue(latSecEdit, 1000, 60d, d1, d2);

			boolean update = true;

			// update records whether an existing point is being edited. It chooses finish versus
			// reset at the end, and whether rejected input discards the point.
			if (editedPoint == null) {
				editedPoint = new BuoyTrackPoint();
				update = false;
			}
			// Latitude is stored on the point before the range check, so a rejected edit still
			// leaves the new latitude on editedPoint.
			editedPoint.lat = d3;

			d1 = UiUtils.readDouble(lngDegEdit);
			d2 = UiUtils.readDouble(lngMinEdit);
			d3 = UiUtils.readScaledValue(lngSecEdit, 1000, 60d, d1, d2);

			// Latitude must lie in -90..90 and longitude in -180..180; longitude is stored only
			// after this check passes.
			if (editedPoint.lat > 90d || editedPoint.lat < -90d || d3 > 180d || d3 < -180d) {
				Toast.makeText(this, "Invalid Number.", Toast.LENGTH_SHORT).show();
				if (!update) {
					editedPoint = null;
				}
				return;
			}

			editedPoint.lng = d3;
			editedPoint.owner = FishTrackerApplication.getConsumerId();
			editedPoint.notes = notesEdit.getText().toString();
			Editable seqNo = titleEdit.getText();
			// The sequence field must hold a whole number; empty or non-numeric text is rejected
			// with a message.
			long seq;
			try {
				seq = Long.parseLong(seqNo.toString());
			} catch (NumberFormatException e) {
				Toast.makeText(this, "Invalid Number.", Toast.LENGTH_SHORT).show();
				if (!update) {
					editedPoint = null;
				}
				return;
			}
			editedPoint.seq = seq;
			// createdAt is set on every save, so editing a point also replaces its timestamp.
			editedPoint.createdAt = System.currentTimeMillis();
			// The spinner position indexes allTypes directly, the same array the adapter was built
			// from, so positions and types line up.
			editedPoint.type = BuoyTrackPoint.allTypes[stoneTypeSpinner.getSelectedItemPosition()];

			FishTrackerApplication.database.saveBuoyPoint(editedPoint);

			Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
			// Only the seconds fields and notes are cleared; degrees, minutes and type stay filled
			// for the next entry.
			lngSecEdit.setText("");
			latSecEdit.setText("");
			notesEdit.setText("");

			sequenceNumber += 1;
			titleEdit.setText(GeoFormat.padLongToThree(sequenceNumber));

			// An edit closes the screen after one save. A new point resets editedPoint so the next
			// click creates a fresh BuoyTrackPoint instead of changing the saved one.
			if (update) {
				finish();
			} else {
				editedPoint = null;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.add_new_marker);

		latDegEdit = (EditText)findViewById(R.id.latDeg);
		latMinEdit = (EditText)findViewById(R.id.latMin);
		latSecEdit = (EditText)findViewById(R.id.latSec);
		latDegEdit.addTextChangedListener(this);
		latMinEdit.addTextChangedListener(this);
		latSecEdit.addTextChangedListener(this);

		lngDegEdit = (EditText)findViewById(R.id.lngDeg);
		lngMinEdit = (EditText)findViewById(R.id.lngMin);
		lngSecEdit = (EditText)findViewById(R.id.lngSec);
		lngDegEdit.addTextChangedListener(this);
		lngMinEdit.addTextChangedListener(this);
		lngSecEdit.addTextChangedListener(this);

		addButton = (Button)findViewById(R.id.add);
		addButton.setOnClickListener(this);
		addButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));

		((TextView) findViewById(R.id.notesLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
		((TextView) findViewById(R.id.seqNoLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_seq));
		((TextView) findViewById(R.id.markerTypeLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_select_one));

		stoneTypeSpinner = (Spinner)findViewById(R.id.stonetype);
		final MarkerTypeAdapter stoneTypeAdapter = new MarkerTypeAdapter(this, R.layout.stone_type_row, BuoyTrackPoint.allTypes);

		stoneTypeSpinner.setAdapter(stoneTypeAdapter);

		notesEdit = (EditText)findViewById(R.id.notes);
		titleEdit = (EditText)findViewById(R.id.title);

		// A point passed under "point" switches the form into edit mode.
		editedPoint = getIntent().getParcelableExtra("point");

		if (editedPoint != null) {

			sequenceNumber = editedPoint.seq;

			notesEdit.setText(editedPoint.notes);

			CoordinateParts parts = CoordinateParts.toDms(editedPoint.lat, true);
			latDegEdit.setText(parts.degrees);
			latMinEdit.setText(parts.minutes);
			latSecEdit.setText(parts.seconds);

			parts = CoordinateParts.toDms(editedPoint.lng, false);
			lngDegEdit.setText(parts.degrees);
			lngMinEdit.setText(parts.minutes);
			lngSecEdit.setText(parts.seconds);

			// Selects the first allTypes entry equal to the point's type; with no match the
			// spinner keeps its default position.
			for (int i = 0; i < BuoyTrackPoint.allTypes.length; ++i) {
				if (BuoyTrackPoint.allTypes[i] == editedPoint.type) {
					stoneTypeSpinner.setSelection(i);
					break;
				}
			}
		} else {

			// New entries continue after the latest stored point, e.g. latest seq 12 gives 13;
			// with no stored point numbering starts at 1.
			BuoyTrackPoint point = FishTrackerApplication.database.getLatestBuoyPoint();
			if (point != null) {
				sequenceNumber = point.seq + 1;
			} else {
				sequenceNumber = 1;
			}
		}

		titleEdit.setText(GeoFormat.padLongToThree(sequenceNumber));
	}

	@Override // TextWatcher
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	/**
	 * Both the closed spinner and its drop-down get their rows from createRowView, so each shows
	 * marker_type_row with the type's icon, a radio button and a translated label.
	 */
	public class MarkerTypeAdapter extends ArrayAdapter<Integer> {

		/**
		 * Starts at -1, which matches no position, so rows show an unchecked radio button until it
		 * is set.
		 */
		public int selectedPosition = -1;

		public MarkerTypeAdapter(final Context context, final int textViewResourceId, final Integer[] numbers) {
			super(context, textViewResourceId, numbers);
		}

		@Override
		public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
			return createRowView(position, parent);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			return createRowView(position, parent);
		}

		/**
		 * Inflates a new row on each call without reusing convertView; position indexes allTypes
		 * for both the icon and the label.
		 */
		public View createRowView(final int position, final ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View row = inflater.inflate(R.layout.marker_type_row, parent, false);
			final ImageView image = (ImageView)row.findViewById(R.id.imageViewStone);
			image.setImageResource(BuoyTrackPoint.iconForType(BuoyTrackPoint.allTypes[position]));
			final RadioButton radioButton = (RadioButton)row.findViewById(R.id.radiobutton);
			final TextView label = (TextView)row.findViewById(R.id.textView);
			if (position == selectedPosition) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
			label.setText(Translations.getInstance().translateToCurrentLanguage(BuoyTrackPoint.labelForType(BuoyTrackPoint.allTypes[position])));
			return row;
		}
	}
}
