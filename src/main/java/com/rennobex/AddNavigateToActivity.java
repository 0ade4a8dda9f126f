/*
 * Collects a named navigation target as latitude and longitude in degree, minute and second
 * fields, writes it to the NavigateToPoint table, then closes. Focus moves between coordinate
 * fields as they fill. The add button's listener checks that every coordinate field is filled,
 * converts both coordinates, and inserts the row directly through the SQLite handle held by
 * FishTrackerApplication.database.
 */
package com.rennobex;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennobex.hd.R;

import unnamed.FishDatabase;
import unnamed.UiUtils;

public class AddNavigateToActivity extends Activity implements TextWatcher {

	public final static String TAG = AddNavigateToActivity.class.getSimpleName();

	public EditText latDegEdit, latMinEdit, latSecEdit, lngDegEdit, lngMinEdit, lngSecEdit;
	public EditText nameEdit;
	public Button addButton;

	/**
	 * When true, the insert result is logged after saving.
	 */
	public boolean verbose = false;

	@Override
	public void afterTextChanged(final Editable editable) {
		// Same focus chain as the marker form: reaching 2, 2, 3, 3 and 2 characters moves focus
		// from latitude degrees through to longitude seconds, which ends the chain.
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
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_addnavigateto);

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

		nameEdit = (EditText)findViewById(R.id.name);
		addButton = (Button)findViewById(R.id.add);

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Only blank fields are rejected here, with a message, before any value is read.
				if (TextUtils.isEmpty(latDegEdit.getText()) || TextUtils.isEmpty(latMinEdit.getText()) || TextUtils.isEmpty(latSecEdit.getText()) || TextUtils.isEmpty(lngDegEdit.getText())
						|| TextUtils.isEmpty(lngMinEdit.getText()) || TextUtils.isEmpty(lngSecEdit.getText())) {

					Toast.makeText(AddNavigateToActivity.this, "Can't be blank value. Enter Value.", Toast.LENGTH_SHORT).show();
					return;
				}

				double d1 = UiUtils.readDouble(latDegEdit);
				double d2 = UiUtils.readDouble(latMinEdit);
				double d3 = UiUtils.readScaledValue(latSecEdit, 1000, 60d, d1, d2);

				d1 = UiUtils.readDouble(lngDegEdit);
				d2 = UiUtils.readDouble(lngMinEdit);

				// Each coordinate comes from readScaledValue given its seconds field and the
				// degree and minute values read just before it.
				final double d4 = UiUtils.readScaledValue(lngSecEdit, 1000, 60d, d1, d2);

				final String name = nameEdit.getText().toString();

				// The message is shown before the insert runs, independent of its result.
				Toast.makeText(AddNavigateToActivity.this, "Added Value.", Toast.LENGTH_SHORT).show();

				Log.e(TAG, "id 0");

				FishDatabase db = FishTrackerApplication.database;
				// The modified_navigation preference is set to true before the write, so it is set
				// even if the insert returns -1.
				FishTrackerApplication.putBooleanPref("modified_navigation", true);

				final ContentValues values = new ContentValues();

				values.put("lat", d3);
				values.put("lng", d4);
				values.put("name", name);

				// With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table
				// replaces the conflicting row instead of failing. The return value is the new row
				// id, or -1 on error.
				final long result = db.database.insertWithOnConflict("NavigateToPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);

				if (verbose) {
					Log.e(TAG, "Data " + result);
				}

				// The screen closes after a single entry.
				finish();
			}
		});

	}

	@Override // TextWatcher
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}
