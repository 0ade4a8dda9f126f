/*
 * Shows the stored stone points in a list backed by a database cursor. The list can be narrowed
 * with degree and minute spinners, re-sorted by latitude, or reset. The user's own rows can be
 * exported to an encrypted file and shared, sent to a chosen friend, or uploaded, after which the
 * uploaded rows are marked saved. The cursor and adapter fields are shared state: filtering,
 * sorting and resetting replace them, and every background task reads whichever cursor is current.
 * onActivityResult ties the steps together by request code: 1 and 2 upload, 3 shares with the
 * picked friend, and 5 deletes the exported file once the chooser returns.
 */
package com.rennobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;

import java.io.File;
import java.io.FileWriter;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CipherHelper;
import unnamed.CodedException;
import unnamed.DeletePointClickListener;
import unnamed.GeoFormat;
import unnamed.GpsPointsDialogListener;
import unnamed.JsonFieldReader;
import unnamed.RemarksEncoder;
import unnamed.SaveNameDialogListener;
import unnamed.SecureHttpClient;
import unnamed.ServerApi;
import unnamed.StatusDismissListener;
import unnamed.Translations;
import unnamed.UiUtils;

/**
 * Listens both for button clicks, dispatched in onClick by comparing view identity, and for
 * selections on the four degree and minute spinners.
 */
public class GpsPointsListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	public Button addButton, sendButton, sortButton, shareButton;

	public Button deleteButton;

	public CursorAdapter adapter;

	/**
	 * Replaced by filtering, sorting and resetting. Each new cursor is registered with
	 * startManagingCursor and wrapped in a new adapter, because StonePointAdapter looks up column
	 * indices from the cursor it is built with.
	 */
	public Cursor cursor;

	public ListView listView;

	/**
	 * Read from the intent extra "extra". The cursor and adapter are created in onCreate only when
	 * it equals "ACTION_STONE".
	 */
	public String action;

	public TextView totalText;

	public Spinner latDegrees, latMinutes, lngDegrees, lngMinutes, latDirection, lngDirection;

	/**
	 * Position 0 means N or E and 1 means S or W, following the order the items are added in
	 * onCreate.
	 */
	public int latDirectionIndex, lngDirectionIndex;

	public Handler handler = new Handler();

	/**
	 * Friend id returned by the friends screen under request code 3 and passed to shareStones.
	 */
	public int shareTargetId;

	/**
	 * Set by ExportStonesTask, then read by shareFile to build the share URI and by
	 * onActivityResult to delete the file after the chooser closes.
	 */
	public String fileName;

	/**
	 * Written into the exported JSON and passed to CipherHelper.create as both of its first two
	 * arguments.
	 */
	public String accountNum;

	/**
	 * Starts as DESC to match the initial query. The sort button toggles it, and a successful
	 * spinner filter sets it to ASC, so the next sort press gives DESC.
	 */
	public String sortOrder = "DESC";

	/**
	 * Writes the user's points to an encrypted file under the stonelog folder on external storage,
	 * then opens the share chooser. The result is 0 on success and 1 on failure.
	 */
	public class ExportStonesTask extends AsyncTask<Void, String, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		protected Integer doInBackground(Void... unused) {
			// Stays 1 unless the file is written and closed below.
			int success = 1; // failed
			File dir = new File(Environment.getExternalStorageDirectory(), "stonelog");
			// mkdirs is tried only when the folder is missing. If that fails as well, nothing is
			// written and 1 is returned.
			if (dir.exists() || dir.mkdirs()) {
				JSONObject all = new JSONObject();
				try {
					all.put("type", "stones");
					all.put("accountNum", accountNum);
					JSONArray array = new JSONArray();
					// moveToFirst comes before the count check. On an empty cursor the loop is
					// skipped and "data" holds an empty array.
					cursor.moveToFirst();
					int latColumn = cursor.getColumnIndex("lat");
					int lngColumn = cursor.getColumnIndex("lng");
					int ownerColumn = cursor.getColumnIndex("owner");
					int notesColumn = cursor.getColumnIndex("notes");
					int typeColumn = cursor.getColumnIndex("type");
					int userid = FishTrackerApplication.getConsumerId();
					double lat, lng;
					int owner, type;
					String notes;
					int count = cursor.getCount();
					if (count > 0) {
					do {
						owner = cursor.getInt(ownerColumn);
						lat = cursor.getDouble(latColumn);
						lng = cursor.getDouble(lngColumn);
						type = cursor.getInt(typeColumn);
						notes = cursor.getString(notesColumn);
						// Rows owned by another user are skipped, while owner 0 counts as the
						// user's own. Every exported row carries the current user id as Owner, not
						// the row's stored owner.
						if (owner > 0 && owner != userid) {
							// Inside a do-while, continue still runs the moveToNext condition, so
							// a skipped row still advances the cursor.
							continue;
						}
						JSONObject retval = new JSONObject();
						try {
							retval.put("lat", lat);
							retval.put("lng", lng);
							retval.put("Owner", userid);
							retval.put("Remarks", notes);
							retval.put("StoneType", type);
							array.put(retval);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Passed through publishProgress to onProgressUpdate, which runs on the UI
						// thread.
						publishProgress("Sending...1/" + count);
					} while (cursor.moveToNext());
					}
					all.put("data", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					Random r = new Random();
					// nextInt(99) returns 0 to 98, so names run from 1.stonelog to 99.stonelog;
					// for example, a draw of 41 gives "42.stonelog". FileWriter overwrites an
					// existing file with the same name.
					fileName = new String((int) (r.nextInt(99) + 1) + ".stonelog");
					File output = new File(dir, fileName);
					FileWriter o = new FileWriter(output);
					CipherHelper c = CipherHelper
							.create(accountNum, accountNum, new byte[16]);
					o.append(c.encrypt(all.toString()));
					o.flush();
					o.close();
					// Reached only after the encrypted text has been appended, flushed and closed.
					success = 0; // succeeded
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return success;
		}

		protected void onProgressUpdate(String... message) {
			setProgressMessage(message[0]);
		}

		/**
		 * Runs on the UI thread. Only a result of 0 opens the chooser; anything else shows a
		 * "Failed" toast.
		 */
		protected void onPostExecute(Integer result) {
			hideProgress();
			if (0 == result.intValue()) {
				shareFile(GpsPointsListActivity.this);
			} else {
				Toast.makeText(GpsPointsListActivity.this, "Failed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void shareFile(GpsPointsListActivity activity) {
		File dir = new File(Environment.getExternalStorageDirectory(), "stonelog");
		File output = new File(dir, activity.fileName);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse(UiUtils.newStringBuilder("file://").append(output.getAbsolutePath())
						.toString()));
		activity.startActivityForResult(Intent.createChooser(intent, "share file with"), 5);
	}

	/**
	 * Sends the user's own and unowned points to the friend in shareTargetId and reports the
	 * counts in a dialog.
	 */
	public class ShareStonesTask extends AsyncTask<Void, Integer, Integer> {
		public int totalCount = 0;
		public int sharedCount = 0;
		public int failedCount = 0;

		/**
		 * Shows no progress itself. onActivityResult shows it before starting this task, and
		 * onPostExecute hides it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Integer doInBackground(Void... unused) {
			JSONArray array = new JSONArray();
			// An empty cursor returns 0 without any network call, which leads to the "Stone
			// Sharing failed" dialog.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int latColumn = cursor.getColumnIndex("lat");
				int lngColumn = cursor.getColumnIndex("lng");
				int ownerColumn = cursor.getColumnIndex("owner");
				int notesColumn = cursor.getColumnIndex("notes");
				int typeColumn = cursor.getColumnIndex("type");
				int userid = FishTrackerApplication.getConsumerId();
				double lat, lng;
				int owner, type;
				String notes;
				// The total counts every row, including rows skipped for belonging to another
				// owner.
				totalCount = cursor.getCount();
				do {
					owner = cursor.getInt(ownerColumn);
					lat = cursor.getDouble(latColumn);
					lng = cursor.getDouble(lngColumn);
					type = cursor.getInt(typeColumn);
					notes = cursor.getString(notesColumn);
					if (owner > 0 && owner != userid) {
						continue;
					}
					try {
						JSONObject retval = new JSONObject();
						retval.put("lat", lat);
						retval.put("lng", lng);
						retval.put("Owner", userid);
						// Non-null notes go through RemarksEncoder.encode, and null notes are sent
						// as an empty string.
						if (notes != null) {
							retval.put("Remarks", RemarksEncoder.encode(notes));
						} else {
							retval.put("Remarks", "");
						}
						retval.put("StoneType", type);
						array.put(retval);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
				sharedCount = array.length();
				// Counts both skipped rows and rows whose JSON build threw. For example, 10 rows
				// with 3 owned by others give Shared 7 and Failed 3.
				failedCount = totalCount - array.length();
				int result;
				try {
					result = ServerApi.client.shareStones(array, shareTargetId);
				} catch (CodedException e) {
					// A server CodedException becomes 0, which is shown as the failure message.
					result = 0;
					e.printStackTrace();
				}
				return Integer.valueOf(result);
			}
			return 0;
		}

		protected void onPostExecute(Integer result) {
			hideProgress();
			String status;
			// Any positive server result counts as success and shows the counts.
			if (result > 0) {
				status = UiUtils.newStringBuilder("Selected Stones - ").append(totalCount)
						.append("\nShared - ").append(sharedCount).append("\nFailed - ")
						.append(failedCount).toString();
			} else {
				status = "Stone Sharing failed";
			}
			// The dialog is skipped while the activity is finishing, because its window may
			// already be gone.
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GpsPointsListActivity.this);
				builder.setTitle("Stone Download Status");
				builder.setMessage(status).setCancelable(false)
						.setPositiveButton("Ok", new StatusDismissListener(this));
				builder.create().show();
			}
		}
	}

	/**
	 * Fetches a nonce, posts the user's unsaved points, and on success marks the rows saved. It
	 * returns null when no POST is made, so onPostExecute only hides the progress.
	 */
	public class UploadStonesTask extends AsyncTask<Void, Integer, JsonFieldReader> {

		protected JsonFieldReader doInBackground(Void... unused) {
			JsonFieldReader response = null;
			SecureHttpClient helper = new SecureHttpClient();

			String mainurl = "https://stones.example/api/get_nonce/?controller=user&method=register";
			JsonFieldReader obj = helper.sendRequest("GET", null, mainurl);
			// Status 1001 is treated as success, both for this nonce request and for the POST
			// below.
			if (obj.status == 1001 && cursor.getCount() > 0) {
				String wpNonce = obj.optString("nonce");
				mainurl = String.format("https://stones.example/api/locations/addlocation", wpNonce,
						FishTrackerApplication.getConsumerId(),
						FishTrackerApplication.getConsumerId());
				JSONArray array = new JSONArray();
				cursor.moveToFirst();
				int latColumn = cursor.getColumnIndex("lat");
				int lngColumn = cursor.getColumnIndex("lng");
				int ownerColumn = cursor.getColumnIndex("owner");
				int savedColumn = cursor.getColumnIndex("saved");
				int rowIdColumn = cursor.getColumnIndex("_id");
				int notesColumn = cursor.getColumnIndex("notes");
				int typeColumn = cursor.getColumnIndex("type");
				int userid = FishTrackerApplication.getConsumerId();
				double lat, lng;
				int owner, type, saved;
				String notes;
				do {
					owner = cursor.getInt(ownerColumn);
					saved = cursor.getInt(savedColumn);
					type = cursor.getInt(typeColumn);
					lat = cursor.getDouble(latColumn);
					lng = cursor.getDouble(lngColumn);
					notes = cursor.getString(notesColumn);
					cursor.getInt(rowIdColumn);
					// Unowned rows are sent with the current user id as Owner. This also means
					// they pass the owner check below.
					if (owner == 0) {
						owner = userid;
					}
					if (owner > 0 && owner != userid) {
						continue;
					}
					// Rows already marked saved are not sent again.
					if (saved > 0) {
						continue;
					}
					try {
						JSONObject retval = new JSONObject();
						retval.put("Owner", owner);
						retval.put("lat", lat);
						retval.put("lng", lng);
						if (notes == null || notes.length() == 0) {
							retval.put("Remarks", "");
						} else {
							retval.put("Remarks", RemarksEncoder.encode(notes));
						}
						retval.put("StoneType", type);
						array.put(retval);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
				// Form body fields are Userid, Owner, Password, data and nonce. Password comes
				// from the "password_key" preference and is empty when that preference is missing.
				StringBuffer buffer = new StringBuffer();
				buffer.append("Userid=").append(userid).append("&");
				buffer.append("Owner=").append(userid).append("&");
				String passwordKey = FishTrackerApplication.preferences.getString("password_key",
						"");
				buffer.append("Password=").append(passwordKey).append("&");
				buffer.append("data=").append(array.toString()).append("&");
				buffer.append("nonce=").append(wpNonce);
				response = helper.sendRequest("POST", buffer.toString(), mainurl);
				if (response.status == 1001) {
					// Walks the whole current cursor from the start and sets saved=1 on every row,
					// including rows skipped above. The "modified_stone" preference is set on each
					// pass.
					cursor.moveToFirst();
					do {
						int rowId1 = cursor.getInt(rowIdColumn);
						FishTrackerApplication.putBooleanPref("modified_stone", true);
						ContentValues values = new ContentValues();
						values.put("saved", 1);
						String whereClause = UiUtils.concatInt("_id=", rowId1);
						SQLiteDatabase database = FishTrackerApplication.database.database;
						database.update("StonePoint", values, whereClause, null);
					} while (cursor.moveToNext());
				}
			}
			return response;
		}

		protected void onPostExecute(JsonFieldReader obj) {
			hideProgress();
			if (obj != null && obj.status == 1001) {
				// Requery reloads the saved flags, so bindView redraws the check boxes green.
				cursor.requery();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Binds each stone row to a point_row view, using column indices looked up once from the
	 * cursor given to the constructor.
	 */
	public class StonePointAdapter extends CursorAdapter {

		public class ViewHolder {
			public TextView label;
			public ImageView stoneIcon, ownerIcon, deleteIcon, navIcon, selectIcon;
		}

		public int latColumn;
		public int lngColumn;
		public int ownerColumn;
		public int savedColumn;
		public int notesColumn;
		public int typeColumn;
		public int idColumn;
		public LayoutInflater inflater;
		/**
		 * Consumer id taken at construction. It decides which rows bindView shows as the user's
		 * own.
		 */
		public int userId;

		public StonePointAdapter(Context context, Cursor c) {
			super(context, c);
			userId = FishTrackerApplication.getConsumerId();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			latColumn = c.getColumnIndex("lat");
			lngColumn = c.getColumnIndex("lng");
			ownerColumn = c.getColumnIndex("owner");
			savedColumn = c.getColumnIndex("saved");
			notesColumn = c.getColumnIndex("notes");
			typeColumn = c.getColumnIndex("type");
			idColumn = c.getColumnIndex("_id");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder was stored in the view's tag by newView.
			ViewHolder holder = (ViewHolder) view.getTag();
			StringBuffer buffer = new StringBuffer();
			// Label reads "lat / lng" in degrees and minutes, with " (notes)" appended when notes
			// are non-empty. The boolean flag is true for latitude.
			buffer.append(GeoFormat.formatDegreesMinutes(cursor.getDouble(latColumn), true));
			buffer.append(" / ");
			buffer.append(GeoFormat.formatDegreesMinutes(cursor.getDouble(lngColumn), false));
			String notes = cursor.getString(notesColumn);
			if (notes != null && notes.length() > 0) {
				buffer.append(" (").append(notes).append(")");
			}
			holder.label.setText(buffer);
			holder.stoneIcon.setVisibility(View.VISIBLE);
			holder.stoneIcon.setImageResource(StonePoint.getTypeIcon(cursor
					.getInt(typeColumn)));
			int owner = cursor.getInt(ownerColumn);
			// Own or unowned rows show no person icon and a visible check box. Rows owned by
			// others show a person icon and hide the check box.
			if (owner == 0 || owner == userId) {
				holder.ownerIcon.setImageBitmap(null);
				holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				holder.ownerIcon.setImageResource(R.mipmap.ic_person_black_24dp);
				holder.selectIcon.setVisibility(View.INVISIBLE);
			}

			// A green check marks a row with saved > 0, meaning it has been uploaded; a red empty
			// box marks one that has not.
			if (cursor.getInt(savedColumn) > 0) {
				holder.selectIcon.setImageResource(R.drawable.ic_check_box_green_24dp);
			} else {
				holder.selectIcon.setImageResource(R.drawable.ic_check_box_outline_blank_red_24dp);
			}

			// Row id and coordinates are copied into finals because the cursor moves and views are
			// reused. Listeners are reset on every bind so a recycled view never acts on an
			// earlier row.
			final int rowId = cursor.getInt(idColumn);

			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Only rowId is set on this point before it goes to the delete confirmation.
					StonePoint point = new StonePoint();
					point.rowId = rowId;
					confirmDelete(GpsPointsListActivity.this, point);
				}
			});

			final double lat = cursor.getDouble(latColumn);
			final double lng = cursor.getDouble(lngColumn);
			holder.navIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					navigateToPoint(GpsPointsListActivity.this, lat, lng);
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Builds the row view once and caches its child views in a holder, so bindView can
			// skip findViewById.
			View view = inflater.inflate(R.layout.point_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.label = (TextView) view.findViewById(R.id.point);
			holder.stoneIcon = (ImageView) view.findViewById(R.id.stone);
			holder.ownerIcon = (ImageView) view.findViewById(R.id.owner);
			holder.deleteIcon = (ImageView) view.findViewById(R.id.deleteStone);
			holder.navIcon = (ImageView) view.findViewById(R.id.navigation);
			holder.selectIcon = (ImageView) view.findViewById(R.id.selectIt);
			view.setTag(holder);
			return view;
		}
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.gps_list);

		latDegrees = (Spinner) findViewById(R.id.spinner1);
		latMinutes = (Spinner) findViewById(R.id.spinner2);
		lngDegrees = (Spinner) findViewById(R.id.spinner3);
		lngMinutes = (Spinner) findViewById(R.id.spinner4);
		latDirection = (Spinner) findViewById(R.id.direction1);
		lngDirection = (Spinner) findViewById(R.id.direction2);

		// Degree spinners hold 0 to 180 and minute spinners hold 0 to 99, each stored as a string
		// that onItemSelected parses back.
		ArrayAdapter<String> latAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		latAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i <= 180; i++) {
			latAdapter.add("" + i);
			latAdapter.notifyDataSetChanged();
		}
		latDegrees.setAdapter(latAdapter);

		ArrayAdapter<String> latMin = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		latMin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i <= 99; i++) {
			latMin.add("" + i);
			latMin.notifyDataSetChanged();
		}
		latMinutes.setAdapter(latMin);

		ArrayAdapter<String> lngAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		lngAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i <= 180; i++) {
			lngAdapter.add("" + i);
			lngAdapter.notifyDataSetChanged();
		}
		lngDegrees.setAdapter(lngAdapter);

		ArrayAdapter<String> lngMin = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		lngMin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i <= 99; i++) {
			lngMin.add("" + i);
			lngMin.notifyDataSetChanged();
		}
		lngMinutes.setAdapter(lngMin);

		ArrayAdapter<String> latDirectionAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		latDirectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		latDirectionAdapter.add("N");
		latDirectionAdapter.add("S");
		latDirectionAdapter.notifyDataSetChanged();
		latDirection.setAdapter(latDirectionAdapter);

		ArrayAdapter<String> lngDirectionAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		lngDirectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lngDirectionAdapter.add("E");
		lngDirectionAdapter.add("W");
		lngDirectionAdapter.notifyDataSetChanged();
		lngDirection.setAdapter(lngDirectionAdapter);

		// The degree and minute spinners share onItemSelected, which filters the list. The
		// direction spinners below only record their index, so a new direction takes effect on the
		// next degree or minute selection.
		latDegrees.setOnItemSelectedListener(this);
		latMinutes.setOnItemSelectedListener(this);
		lngDegrees.setOnItemSelectedListener(this);
		lngMinutes.setOnItemSelectedListener(this);

		latDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				latDirectionIndex = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		lngDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				lngDirectionIndex = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		totalText = (TextView) findViewById(R.id.total);
		listView = (ListView) findViewById(R.id.list);
		addButton = (Button) findViewById(R.id.add);
		addButton.setOnClickListener(this);
		int addLabel = Translations.getInstance().translateToCurrentLanguage(R.string.label_add);
		addButton.setText(addLabel);
		sendButton = (Button) findViewById(R.id.hotspotwifi);
		int sendLabel = Translations.getInstance().translateToCurrentLanguage(
				R.string.label_send);
		sendButton.setText(sendLabel);
		sendButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.share);
		int shareLabel = Translations.getInstance().translateToCurrentLanguage(
				R.string.label_friends);
		shareButton.setText(shareLabel);
		// Without stored credentials this opens registration. Otherwise the friends screen opens
		// under request code 3, and its result starts ShareStonesTask.
		shareButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent;
				if (!FishTrackerApplication.hasConsumerCredentials()) {
					intent = new Intent(getApplicationContext(), RegisterActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getApplicationContext(), FriendsActivity.class);
					startActivityForResult(intent, 3);
				}
			}
		});
		findViewById(R.id.bluetooth).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent = new Intent(GpsPointsListActivity.this, BluetoothActivity.class);
				intent.putExtra("PARENT_ACTIVITY", "STONE_ACTIVITY");
				startActivity(intent);
			}
		});
		sortButton = (Button) findViewById(R.id.sort);
		sortButton.setText(Translations.getInstance().translateToCurrentLanguage(
				R.string.label_sort));
		sortButton.setOnClickListener(this);
		Intent i = getIntent();
		action = i.getStringExtra("extra");
		// The first cursor is sorted by lat DESC, matching the default sortOrder.
		if ("ACTION_STONE".equals(action)) {
			cursor = FishTrackerApplication.database.queryStonePointsSorted("lat", "DESC");
			adapter = new StonePointAdapter(this, cursor);
		}
		startManagingCursor(cursor);
		updateTotal();
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ("ACTION_STONE".equals(action)) {
					// getItem returns the cursor positioned at the tapped row. The point read from
					// it is passed to AddNewPointActivity for editing.
					Object object = adapter.getItem(position);
					StonePoint point = StonePoint.fromCursor((Cursor) object);
					Intent intent = new Intent(GpsPointsListActivity.this,
							AddNewPointActivity.class);
					intent.putExtra("extra", "ACTION_STONE");
					intent.putExtra("point", point);
					startActivity(intent);
				}
			}
		});
		deleteButton = (Button) findViewById(R.id.srchbutton);
		deleteButton.setOnClickListener(this);
		deleteButton.setText(Translations.getInstance().translateToCurrentLanguage(
				R.string.label_delete));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			FlurryAgent.logEvent("Clicked FileDownloadID Share Button");
			// Code 1 without credentials reopens registration under code 1 again, so a successful
			// registration returns here and starts the upload.
			if (FishTrackerApplication.hasConsumerCredentials()) {
				showProgress();
				new UploadStonesTask().execute();
			} else {
				startActivityForResult(
						new Intent(getApplicationContext(), RegisterActivity.class), 1);
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			FlurryAgent.logEvent("Clicked Sync  Button");
			if (FishTrackerApplication.hasConsumerCredentials()) {
				showProgress();
				new UploadStonesTask().execute();
			}
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			FlurryAgent.logEvent("Clicked FileDownloadID Share  Button");
			shareTargetId = data.getIntExtra("extra", 0);
			// The progress shows at once, but ShareStonesTask starts 4000 ms later through the
			// handler. Its onPostExecute hides the progress.
			showProgress();
			handler.postDelayed(new Runnable() {
				public void run() {
					new ShareStonesTask().execute();
				}
			}, 4000);
		} else if (requestCode == 5 && fileName != null) {
			// Deletes the exported file once sharing is over. The fileName check skips this when
			// nothing has been exported.
			File dir = new File(Environment.getExternalStorageDirectory(), "stonelog");
			File output = new File(dir, fileName);
			if (output.exists()) {
				output.delete();
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Requery picks up changes made in other screens, such as adding or editing a point. The
		// null check covers screens opened with another action.
		if (cursor != null) {
			cursor.requery();
			updateTotal();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Shows the translated label, then ": " and the cursor's row count, for example "<label>: 12".
	 */
	public final void updateTotal() {
		Translations translations = Translations.getInstance();
		String totalRecords = getString(translations
				.translateToCurrentLanguage(R.string.label_total_records));
		StringBuilder buffer = UiUtils.concatTwo(totalRecords, ": ");
		totalText.setText(buffer.append(cursor.getCount()).toString());
	}

	/**
	 * Builds a latitude range and a longitude range from the spinners. Each lower bound passes 0
	 * as the third argument to dmsToDecimal, and each upper bound passes 999/1000 of 60, so the
	 * range covers the selected minute.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		double lat = GeoFormat.parseDoubleSafe(latDegrees.getSelectedItem().toString());
		double min = GeoFormat.parseDoubleSafe(latMinutes.getSelectedItem().toString());
		double latFrom = GeoFormat.dmsToDecimal(lat, min, 0);
		double latThrough = GeoFormat.dmsToDecimal(lat, min, ((GeoFormat.parseDoubleSafe("999") / 1000.0) * 60.0));
		// For S the bounds are negated and swapped so the lower one stays smaller; for example,
		// 12.50 to 12.51 becomes -12.51 to -12.50. This is skipped when the lower bound is 0.
		if (latDirectionIndex == 1 && latFrom > 0) {
			double t = latFrom;
			latFrom = -latThrough;
			latThrough = -t;
		}

		double lng = GeoFormat.parseDoubleSafe(lngDegrees.getSelectedItem().toString());
		double lngMin = GeoFormat.parseDoubleSafe(lngMinutes.getSelectedItem().toString());

		double lngfrm = GeoFormat.dmsToDecimal(lng, lngMin, 0);
		double lngthr = GeoFormat.dmsToDecimal(lng, lngMin, ((GeoFormat.parseDoubleSafe("999") / 1000.0) * 60.0));
		if (lngDirectionIndex == 1 && lngfrm > 0) {
			double t = lngfrm;
			lngfrm = -lngthr;
			lngthr = -t;
		}

		// Spinners also report their initial selection, and the reset button sets every spinner
		// back to 0. With all spinners at 0 both lower bounds are 0, so no query runs and the
		// current list is kept.
		if (latFrom != 0 || lngfrm != 0) {
			sortOrder = "ASC";
			// With longitude at zero only latitude is filtered, and with latitude at zero only
			// longitude. Otherwise both ranges must match. Each case orders by its first column
			// ascending.
			if (lngfrm == 0) {
				SQLiteDatabase database = FishTrackerApplication.database.database;
				String col = "lat";
				StringBuilder builder = UiUtils.concatWithDouble(
						"SELECT * FROM StonePoint WHERE " + col + " >= ", latFrom, " AND ", col);
				UiUtils.appendDouble(builder, " <= ", latThrough, " ORDER BY ");
				String sql = UiUtils.appendThreeStrings(builder, col, " ", "ASC");
				cursor = database.rawQuery(sql, null);
			} else if (latFrom == 0) {
				SQLiteDatabase database = FishTrackerApplication.database.database;
				String col = "lng";
				StringBuilder builder = UiUtils.concatWithDouble(
						"SELECT * FROM StonePoint WHERE " + col + " >= ", lngfrm, " AND ", col);
				UiUtils.appendDouble(builder, " <= ", lngthr, " ORDER BY ");
				String s = UiUtils.appendThreeStrings(builder, col, " ", "ASC");
				cursor = database.rawQuery(s, null);
			} else {
				SQLiteDatabase database = FishTrackerApplication.database.database;
				String latCol = "lat";
				String lngCol = "lng";
				StringBuilder builder = UiUtils.concatWithDouble(
						"SELECT * FROM StonePoint WHERE (" + latCol + " >= ", latFrom, " AND ", latCol);
				UiUtils.appendDouble(builder, " <= ", latThrough, ") AND (");
				builder.append(lngCol).append(" >= ").append(lngfrm);
				UiUtils.appendThree(builder, " AND ", lngCol, " <= ");
				String sql = builder.append(lngthr).append(")  ORDER BY ").append(latCol).append(" ")
						.append("ASC").toString();
				cursor = database.rawQuery(sql, null);
			}
			// A new adapter is needed because column indices are bound to the cursor the adapter
			// is built with.
			adapter = new StonePointAdapter(GpsPointsListActivity.this, cursor);
			startManagingCursor(cursor);
			listView.setAdapter(adapter);
			updateTotal();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void onClick(View view) {
		Intent i;
		// The add screen receives the same action extra this screen was opened with.
		if (view == addButton) {
			startActivity(i = new Intent(this, AddNewPointActivity.class).putExtra(
					"extra", action));
		} else if (view == sortButton) {
			// Toggles the sort direction and reloads all rows by latitude. The total is not
			// refreshed because the row count does not change.
			if ("DESC".equals(sortOrder)) {
				sortOrder = "ASC";
			} else {
				sortOrder = "DESC";
			}
			cursor = FishTrackerApplication.database.queryStonePointsSorted("lat",
					sortOrder);
			adapter = new StonePointAdapter(GpsPointsListActivity.this, cursor);
			startManagingCursor(cursor);
			listView.setAdapter(adapter);
		} else if (view == deleteButton) {
			// Resets the filter spinners to 0 and reloads every row by lat DESC. Selecting 0
			// triggers onItemSelected, which does nothing when all bounds are zero.
			latDegrees.setSelection(0);
			latMinutes.setSelection(0);
			lngDegrees.setSelection(0);
			lngMinutes.setSelection(0);
			cursor = FishTrackerApplication.database.queryStonePointsSorted("lat", "DESC");
			updateTotal();
			adapter = new StonePointAdapter(GpsPointsListActivity.this, cursor);
			listView.setAdapter(adapter);
			startManagingCursor(cursor);
		} else if (view == null) {
			// A null view is treated as a request to register when no credentials are stored.
			if (!FishTrackerApplication.hasConsumerCredentials()) {
				i = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(i);
			}
		} else if (view == sendButton) {
			// Asks for an account number using a phone-style keypad. The OK listener receives the
			// EditText so it can read what was entered.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Account Number");
			final EditText inputView = new EditText(this);
			inputView.setHint(R.string.label_enter_acct_no);
			inputView.setInputType(InputType.TYPE_CLASS_PHONE);
			builder.setView(inputView);
			builder.setPositiveButton("OK", new SaveNameDialogListener(this, inputView));
			builder.setNegativeButton("Cancel", new GpsPointsDialogListener(this));
			builder.show();
		}
	}

	/**
	 * Deletion happens only in DeletePointClickListener when the user presses Ok. Cancel goes to
	 * GpsPointsDialogListener.
	 */
	public static void confirmDelete(GpsPointsListActivity activity, final StonePoint point) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Are you sure to delete this?").setCancelable(true);
		builder.setPositiveButton("Ok", new DeletePointClickListener(activity, point));
		builder.setNegativeButton("Cancel", new GpsPointsDialogListener(activity));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts navigation to the given coordinates over a Bluetooth GPS device. Any other gps_option
	 * is first overwritten with "1", and device_address is written back unchanged.
	 */
	public static void navigateToPoint(GpsPointsListActivity activity, double lat, double lng) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		String gpsOption = sharedPref.getString("gps_option", "1");
		String deviceAddress = sharedPref.getString("device_address", "");
		SharedPreferences.Editor editor;
		if (!gpsOption.equals("1")) {
			editor = sharedPref.edit();
			editor.putString("gps_option", "1");
			editor.putString("device_address", deviceAddress);
			editor.commit();
		}
		// The value read back here is always "1", because it was either "1" already or was just
		// committed as "1".
		String maskedAddress = sharedPref.getString("gps_option", "1");
		if (maskedAddress.equals("1")) {
			// When Bluetooth is off, or no device address is stored, the GPS configuration screen
			// opens instead of navigation.
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				activity.startActivity(new Intent(activity, BluetoothGPSConfig.class));
				return;
			}
			if (deviceAddress.equals("")) {
				Toast.makeText(activity, "Configure GPS Device for location data",
						Toast.LENGTH_SHORT).show();
				activity.startActivity(new Intent(activity, BluetoothGPSConfig.class));
				return;
			}
			// Navigation receives the device address and the target coordinates under nav_lat and
			// nav_lng.
			Intent navigationIntent = new Intent(activity, RecordFragmentActivity.class);
			navigationIntent.putExtra("device_address", deviceAddress);
			navigationIntent.putExtra("nav_lat", lat);
			navigationIntent.putExtra("nav_lng", lng);
			editor = sharedPref.edit();
			editor.putString("device_address", deviceAddress);
			editor.commit();
			activity.startActivity(navigationIntent);
		}
	}

}
