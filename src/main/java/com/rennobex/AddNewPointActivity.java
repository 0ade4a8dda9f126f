/*
 * Adds, edits or deletes a stone point given in degree, minute and second fields, with notes and a
 * stone type, storing it through FishTrackerApplication.database. The intent's "extra" string
 * chooses the mode: only "ACTION_STONE" enables saving and deleting and hides the fish section. A
 * StonePoint in the "point" extra turns on edit mode with the form prefilled. onClick dispatches
 * the four buttons: add updates or inserts and then clears the point for the next entry, and
 * delete removes the current point and closes. The date and time buttons open pickers whose
 * listeners store the choice in the year-to-minute fields and redraw the button labels through
 * updateLabels.
 */
package com.rennobex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;

import unnamed.CoordinateParts;
import unnamed.Translations;
import unnamed.UiUtils;

public class AddNewPointActivity extends Activity implements OnClickListener, TextWatcher {

	public EditText latDegEdit, latMinEdit, latSecEdit, lngDegEdit, lngMinEdit, lngSecEdit;
	public EditText notesEdit;
	public Button addButton;
	/**
	 * Mode string from the intent. Any value other than "ACTION_STONE", including null, makes add
	 * do nothing and delete only close the screen.
	 */
	public String action;
	public Spinner stoneTypeSpinner;

	/**
	 * Point being edited, or a new one built during a save; set back to null after each save.
	 */
	public StonePoint stonePoint;
	/**
	 * True only until the point from the intent is first saved; after that, further adds insert
	 * new points.
	 */
	public boolean editing = false;

	public Button deleteButton, dateButton, timeButton;
	public TextView titleView;

	/**
	 * Date and time chosen through the dialogs; month is 0-based, as the picker reports it.
	 */
	public int year, month, day, hour, minute;

	static final int TIME_DIALOG_ID = 2;
	static final int DATE_DIALOG_ID = 1;

	@Override
	public void afterTextChanged(final Editable editable) {
		// Same focus chain as the other forms: reaching 2, 2, 3, 3 and 2 characters advances from
		// latitude degrees to longitude seconds.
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
		if (v == addButton) {
			// Without the stone action, or with any empty coordinate field, the click does
			// nothing.
			if ("ACTION_STONE".equals(action)
					&& !TextUtils.isEmpty(latDegEdit.getText())
					&& !TextUtils.isEmpty(latMinEdit.getText())
					&& !TextUtils.isEmpty(latSecEdit.getText())
					&& !TextUtils.isEmpty(lngDegEdit.getText())
					&& !TextUtils.isEmpty(lngMinEdit.getText())
					&& !TextUtils.isEmpty(lngSecEdit.getText())) {
				double d1 = UiUtils.readDouble(latDegEdit);
				double d2 = UiUtils.readDouble(latMinEdit);
				double d3 = UiUtils.readScaledValue(latSecEdit, 1000, 60d, d1, d2);

				// A new StonePoint is made when nothing is being edited, or after a previous save
				// cleared it.
				if (stonePoint == null) {
					stonePoint = new StonePoint();
				}

				stonePoint.latitude = d3;

				d1 = UiUtils.readDouble(lngDegEdit);
				d2 = UiUtils.readDouble(lngMinEdit);
				d3 = UiUtils.readScaledValue(lngSecEdit, 1000, 60d, d1, d2);

				// On rejection the point keeps the latitude already set and stays for the next
				// try, and editing mode is unchanged.
				if (stonePoint.latitude > 90d || stonePoint.latitude < -90d || d3 > 180d || d3 < -180d) {
					Toast.makeText(this, "Invalid Number.", Toast.LENGTH_SHORT).show();
					return;
				}

				stonePoint.longitude = d3;
				stonePoint.ownerId = FishTrackerApplication.getConsumerId();
				stonePoint.notes = notesEdit.getText().toString();
				// The spinner position picks a code string from typeCodes, which is parsed into
				// the stored integer type.
				stonePoint.stoneType = Integer.parseInt(StonePoint.typeCodes[stoneTypeSpinner.getSelectedItemPosition()]);
				Log.e("AddNewPointActivity", "New stone type -" + stonePoint.stoneType);

				// Editing updates once and then leaves edit mode. Otherwise an insert happens only
				// when hasStoneAt finds no stone at the same latitude and longitude; a duplicate
				// position only shows a message.
				if (editing) {

					FishTrackerApplication.database.updateStonePoint(stonePoint);
					editing = false;
					Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();

				} else if (!FishTrackerApplication.database.hasStoneAt(stonePoint.latitude, stonePoint.longitude)) {

					FishTrackerApplication.database.insertStonePoint(stonePoint);
					Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, "Stone Already Exists", Toast.LENGTH_SHORT).show();
				}

				// After every outcome, the duplicate case included, the seconds fields are cleared
				// and stonePoint is dropped, so the next click starts a new point.
				lngSecEdit.setText("");
				latSecEdit.setText("");
				stonePoint = null;
			}
		} else if (v == deleteButton) {
			// After a save stonePoint is null, so delete then only closes the screen; e.g. edit,
			// save, delete leaves the updated point stored.
			if ("ACTION_STONE".equals(action) && stonePoint != null) {
				FishTrackerApplication.database.deleteStonePoint(stonePoint);
			}
			finish();
		} else if (v == dateButton) {
			showDialog(DATE_DIALOG_ID);
		} else if (v == timeButton) {
			showDialog(TIME_DIALOG_ID);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.add_new_stone);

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

		titleView = (TextView)findViewById(R.id.title);

		addButton = (Button)findViewById(R.id.add);
		addButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));
		addButton.setOnClickListener(this);

		deleteButton = (Button)findViewById(R.id.delete);
		deleteButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
		deleteButton.setOnClickListener(this);

		dateButton = (Button)findViewById(R.id.date);
		dateButton.setOnClickListener(this);

		timeButton = (Button)findViewById(R.id.time);
		timeButton.setOnClickListener(this);

		@SuppressWarnings("unused")
		final Spinner fishSpinner = (Spinner)findViewById(R.id.fishNames);

		stoneTypeSpinner = (Spinner)findViewById(R.id.stonetype);
		final StoneTypeAdapter stoneTypeAdapter = new StoneTypeAdapter(this, R.layout.stone_type_row, StonePoint.typeCodes);

		stoneTypeSpinner.setAdapter(stoneTypeAdapter);

		notesEdit = (EditText)findViewById(R.id.notes);
		((TextView) findViewById(R.id.notesLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
		((TextView) findViewById(R.id.stoneTypeLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_select_one));

		action = getIntent().getStringExtra("extra");
		if ("ACTION_STONE".equals(action)) {

			// stone
			stonePoint = getIntent().getParcelableExtra("point");
			if (stonePoint != null) {
				editing = true;
				titleView.setText(getString(R.string.label_edit));
				deleteButton.setVisibility(View.VISIBLE);

				CoordinateParts parts = CoordinateParts.toDms(stonePoint.latitude, true);
				latDegEdit.setText(parts.degrees);
				latMinEdit.setText(parts.minutes);
				latSecEdit.setText(parts.seconds);

				parts = CoordinateParts.toDms(stonePoint.longitude, false);
				lngDegEdit.setText(parts.degrees);
				lngMinEdit.setText(parts.minutes);
				lngSecEdit.setText(parts.seconds);

				notesEdit.setText(stonePoint.notes);
				Log.e("AddNewPointActivity", "Selected stone type -" + stonePoint.stoneType);
				// getIconOrder turns the stored type code into the spinner position to select.
				final int setSelection = StonePoint.getIconOrder(stonePoint.stoneType);
				stoneTypeSpinner.setSelection(setSelection);
			}
		}

		// The fish section is hidden for stone entries whether or not a point was passed.
		if ("ACTION_STONE".equals(action)) {
			final ViewGroup fishLayer = (ViewGroup) findViewById(R.id.fishLayer);
			fishLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the picked date in the activity fields and refreshes both button labels.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
				final int dayOfMonth) {
			AddNewPointActivity.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;
			updateLabels(AddNewPointActivity.this);
		}
	};
	public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(final TimePicker view, final int hourOfDay, final int minuteOfHour) {
			hour = hourOfDay;
			minute = minuteOfHour;
			updateLabels(AddNewPointActivity.this);
		}
	};

	@Override
	public Dialog onCreateDialog(final int id) {
		// Dialog ids come from showDialog in onClick; any other id returns null.
		switch (id) {
		case TIME_DIALOG_ID:
			// The time picker opens at the hour and minute fields, on a 12-hour clock.
			return new TimePickerDialog(this, timeSetListener, hour, minute, false);
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		return null;
	}

	/**
	 * Writes the date as month-day-year, with the month shifted up from 0-based. The time is
	 * written on a 12-hour clock without zero padding: hour 0 minute 5 gives "0:5 AM", and hour 15
	 * minute 30 gives "3:30 PM".
	 */
	public static void updateLabels(final AddNewPointActivity activity) {
		activity.dateButton.setText(new StringBuilder()
		// Month is 0 based, so you have to add 1
		.append(activity.month + 1).append("-").append(activity.day).append("-").append(activity.year).append(""));

		String aString = "";
		int localHour;
		// Hours 0 to 11 are AM and shown unchanged, so midnight reads as 0. Hour 12 stays 12, and
		// 13 to 23 drop by 12; all of these are PM.
		if (activity.hour < 12) {
			localHour = activity.hour;
			aString = "AM";
		} else {
			if (activity.hour == 12) {
				localHour = activity.hour;
			} else {
				localHour = activity.hour - 12;
			}
			aString = "PM";
		}
		activity.timeButton.setText(new StringBuilder().append(localHour).append(":").append(activity.minute).append(" ").append(aString));
	}

	@Override // TextWatcher
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	/**
	 * Spinner adapter whose rows, in both the closed spinner and the drop-down, show each type
	 * code's icon and translated label.
	 */
	public class StoneTypeAdapter extends ArrayAdapter<String> {

		public StoneTypeAdapter(final Context context, final int textViewResourceId, final String[] strings) {
			super(context, textViewResourceId, strings);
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
		 * Each call inflates a fresh row. The parsed type code picks the icon and also indexes
		 * labelIds, so every code must be a valid index into that array.
		 */
		public View createRowView(final int position, final ViewGroup parent) {
			final View row = getLayoutInflater().inflate(R.layout.stone_type_row, parent, false);
			final ImageView image = (ImageView)row.findViewById(R.id.imageViewStone);
			image.setImageResource(StonePoint.getTypeIcon(Integer.parseInt(StonePoint.typeCodes[position])));
			final TextView label = (TextView)row.findViewById(R.id.textView);
			label.setText(Translations.getInstance().translateToCurrentLanguage(StonePoint.labelIds[Integer.parseInt(StonePoint.typeCodes[position])]));
			return row;
		}
	}
}
