/*
 * Records one catch entry. onCreate shows today's moon phase, picks a recorded position from the
 * local database, and fills a grid of Store items, either through LoadCatchesTask from the server
 * or straight from the database. Tapping a grid item asks for a quantity, adds it to that Store's
 * own count and puts the Store into catches, which renderCatchRows redraws as rows with a remove
 * icon. Checkout needs a non-empty catches list and a selected point; it then writes a JSON
 * summary with the counts, moon phase and rating into the CatchLog table and closes the activity.
 * The position label opens a dialog of recent points to pick from.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Store;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CatchRecord;
import unnamed.CodedException;
import unnamed.DoneClickListener;
import unnamed.FishDatabase;
import unnamed.GeoFormat;
import unnamed.MoonPhase;
import unnamed.PointComparator;
import unnamed.PointPickListener;
import unnamed.PositionRecord;
import unnamed.ServerApi;
import unnamed.Translations;
import unnamed.UiUtils;

/**
 * The single onClick serves the checkout button, the position label and every row's remove icon;
 * views are told apart by identity and, for rows, by their Store tag.
 */
public class CatchLogActivity extends BaseActivity implements View.OnClickListener {

	public TextView moonPhaseView;
	public TextView positionView;
	public GridView catchGrid;
	public LinearLayout catchContainer;
	public Button checkoutButton;
	public TextView totalView;
	/**
	 * Point whose coordinates are shown and saved at checkout; stays null when no points were
	 * found, and checkout then does nothing.
	 */
	public PositionRecord selectedPoint;
	/**
	 * Rounded moon phase score for the selected point; it indexes starDrawables, so it must fall
	 * in 0 to 5.
	 */
	public int rating;
	/**
	 * One star icon per rating value; the index equals the rating.
	 */
	public static final int starDrawables[] = { R.drawable.star0, R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4, R.drawable.star5 };
	/**
	 * Controls whether rendered rows show their remove icon; INVISIBLE rather than GONE keeps the
	 * row layout unchanged.
	 */
	public boolean removable = true;
	/**
	 * Stores the user has entered a quantity for, each object at most once; the quantities live in
	 * each Store's own count field.
	 */
	public ArrayList<Store> catches = new ArrayList<Store>();
	/**
	 * Phase number from the calculation in onCreate, sent with the checkout summary and used minus
	 * one as an index into MoonPhase.MOON_ICONS.
	 */
	public int moonPhase = 0;

	/**
	 * Pattern "#" formats with no fraction digits, so a score is rounded to a whole number
	 * (half-even by default), e.g. 3.6 becomes "4".
	 */
	public DecimalFormat decimalFormat = new DecimalFormat("#");

	/**
	 * Rebuilds every row from scratch, so it must run after any change to catches or to a Store's
	 * count; the total label is the sum of the counts.
	 */
	public final void renderCatchRows() {
		this.catchContainer.removeAllViews();
		double total = 0;
		for (int i = 0; i < this.catches.size(); i++) {
			Store si = this.catches.get(i);
			total += si.count;
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.item_fish_catch_log, null);

			ImageView thumb = (ImageView) view.findViewById(R.id.name);
			TextView quantity = (TextView) view.findViewById(R.id.quantity);
			ImageView minus = (ImageView) view.findViewById(R.id.minus);
			TextView title = (TextView) view.findViewById(R.id.title);

			// The Store tag is how onClick finds which entry to remove.
			minus.setTag(si);
			minus.setOnClickListener(this);
			if (this.removable) {
				minus.setVisibility(View.VISIBLE);
			} else {
				minus.setVisibility(View.INVISIBLE);
			}

			thumb.setImageResource(WayTrack.getIconForKey(si.shortDesc));
			UiUtils.appendIntToView(new StringBuilder().append(""), si.count, quantity);
			title.setText(si.name);

			this.catchContainer.addView(view);
		}

		// total is a double, so the label reads like "7.0" rather than "7".
		this.totalView.setText(total + "");
	}

	/**
	 * Downloads the store list, caches it in the local database and shows it; the caller shows the
	 * progress indicator before execute.
	 */
	public class LoadCatchesTask extends AsyncTask<Void, Integer, ArrayList<Store>> {

		/**
		 * Zero means success; otherwise it holds the CodedException code and is read on the UI
		 * thread in onPostExecute.
		 */
		public int errorCode = 0;

		@Override
		public ArrayList<Store> doInBackground(Void... arg0) {
			// Stays null when fetching fails; the save is skipped then because the exception jumps
			// past it.
			ArrayList<Store> list = null;
			try {
				list = ServerApi.instance.fetchStores();
				FishTrackerApplication.database.saveStores(list);
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode = e.code;
			}
			return list;
		}

		@Override
		public void onPostExecute(final ArrayList<Store> result) {
			CatchLogActivity.this.hideProgress();
			// On failure result is null and handleHttpError gets the code instead.
			if (this.errorCode == 0) {
				CatchLogActivity.displayCatchList(CatchLogActivity.this, result);
			} else {
				CatchLogActivity.this.handleHttpError(this.errorCode);
			}
		}
	}

	public static void displayCatchList(final CatchLogActivity parent, final ArrayList<Store> result) {
		parent.sortAndShowCatches(result);
	}

	/**
	 * Sorts the given list in place and makes it the grid adapter's data; null or empty input
	 * leaves the grid as it was.
	 */
	public final void sortAndShowCatches(ArrayList<Store> result) {
		if (result == null || result.size() == 0) {
			return;
		}
		// Ascending by domain read as an integer, e.g. domains "10", "2", "5" order as 2, 5, 10.
		// If a parse fails, whichever side was not yet parsed stays 0, so a non-numeric left side
		// compares equal to anything.
		Collections.sort(result, new Comparator<Store>() {
			@Override
			public int compare(final Store lhs, final Store rhs) {
				int lhsDepth = 0;
				int rhsDepth = 0;
				try {
					lhsDepth = Integer.parseInt(lhs.domain);
					rhsDepth = Integer.parseInt(rhs.domain);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return Double.compare(lhsDepth, rhsDepth);
			}
		});

		// Relies on onCreate having already installed a CatchAdapter on the grid.
		CatchAdapter adapter = (CatchAdapter) this.catchGrid.getAdapter();
		adapter.items = result;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Grid adapter showing each Store's icon, name and a badge with the number of its bids;
	 * sortAndShowCatches replaces items wholesale.
	 */
	public class CatchAdapter extends BaseAdapter {
		public class CatchHolder {
			public ImageView thumbnail;
			public TextView titleView;
			public TextView countView;
		}

		public List<Store> items = null;
		public Context context = null;
		public LayoutInflater inflater = null;

		public CatchAdapter(final Context context, final List<Store> items) {
			this.items = items;
			this.context = context;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int count = 0;

			if (this.items == null) {
				count = 0;
			} else {
				count = this.items.size();
			}

			return count;
		}

		@Override
		public Object getItem(final int position) {
			// Returns null for an empty list, which the grid click handler treats as nothing to
			// do.
			if (this.items == null || this.items.size() == 0) {
				return null;
			}

			return this.items.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// Every item reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView,
							final ViewGroup parent) {
			View view = convertView;
			CatchHolder holder = null;

			// A new row gets a holder stored as its tag; a recycled row reuses that holder, so
			// findViewById runs once per row view.
			if (view == null) {
				view = this.inflater.inflate(R.layout.store_row, null);

				holder = new CatchHolder();

				holder.thumbnail = (ImageView) view
						.findViewById(R.id.thumbnailImageView);

				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.countView = (TextView) view.findViewById(R.id.count);

				view.setTag(holder);
			} else {
				holder = (CatchHolder) view.getTag();
			}

			Store store = this.items.get(position);

			holder.titleView.setText(store.name);
			holder.thumbnail.setImageResource(WayTrack.getIconForKey(store.shortDesc));

			// The badge is hidden with GONE when the store has no bids.
			if (store.bids.size() > 0) {
				holder.countView.setText(UiUtils.newStringBuilder("").append(
						store.bids.size()).toString());
				holder.countView.setVisibility(View.VISIBLE);
			} else {
				holder.countView.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catch_log_layout);
		this.catchContainer = (LinearLayout) this.findViewById(R.id.fishView);
		this.checkoutButton = (Button) this.findViewById(R.id.checkout);
		this.checkoutButton.setOnClickListener(this);
		this.checkoutButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));

		this.totalView = (TextView) this.findViewById(R.id.total);
		this.moonPhaseView = (TextView) this.findViewById(R.id.moonPhase);
		this.moonPhaseView.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_moon));
		((TextView) this.findViewById(R.id.totalLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_total));
		// The moon phase is computed for today's date at hour 0; month is shifted to 1 to 12
		// because Calendar.MONTH starts at 0.
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		double jd = GeoFormat.julianDay(year, month, day, 0);
		String moonData[] = GeoFormat.moonPhase(jd);
		// Element 3 of the returned array is the phase number; the icon lookup below treats it as
		// 1-based.
		moonPhase = Integer.valueOf(moonData[3]);
		this.moonPhaseView.setCompoundDrawablesWithIntrinsicBounds(0, MoonPhase.MOON_ICONS[moonPhase - 1], 0, 0);
		// Start of the default point window, two hours before now.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, -2);

		this.positionView = (TextView) this.findViewById(R.id.position);
		this.positionView.setOnClickListener(this);

		// Reads only the newest CatchLog row, by highest _id, to decide where the point window
		// starts.
		Cursor cursor = FishTrackerApplication.database.database.rawQuery("SELECT * FROM CatchLog ORDER BY _id DESC limit 1", null);
		CatchRecord latestCatch;
		if (cursor == null) {
			latestCatch = null;
		} else {
			if (cursor.moveToNext()) {
				latestCatch = CatchRecord.fromCursor(cursor);
			} else {
				latestCatch = null;
			}
			cursor.close();
		}

		// Points after the last catch, unless that catch is older than the two-hour window
		if (latestCatch == null) {
			this.points = FishTrackerApplication.database.getRecordPointsAfter(calendar.getTimeInMillis());
		} else {
			// Example: a catch 4.5 hours ago gives a difference of 2.5 hours, truncated to 2, so
			// points after the catch are used; a catch 6 hours ago gives 4 and falls back to the
			// last two hours; a catch 1 hour ago gives a negative value and also uses points after
			// the catch.
			long timeDifference = calendar.getTimeInMillis() - latestCatch.createdAt;
			long hours = TimeUnit.MILLISECONDS.toHours(timeDifference);
			if (hours > 2)
			{
				this.points = FishTrackerApplication.database.getRecordPointsAfter(calendar.getTimeInMillis());
			} else {
				this.points = FishTrackerApplication.database.getRecordPointsAfter(latestCatch.createdAt);
			}
		}

		// The middle point is the default, e.g. five points give index 2; with no points
		// selectedPoint stays null and the position and rating labels keep their layout text.
		if (this.points.size() > 0) {
			int pos = this.points.size() / 2;
			this.selectedPoint = this.points.get(pos);
		}

		if (this.selectedPoint != null) {
			StringBuffer positionTxt = new StringBuffer();

			// Latitude and longitude go on separate lines.
			UiUtils.appendCoordinate(this.selectedPoint.latitude, true, positionTxt, "\n");
			positionTxt.append(GeoFormat.formatDegreesMinutes(this.selectedPoint.longitude, false));

			this.positionView.setText(positionTxt.toString());
			MoonPhase phase = new MoonPhase(this.selectedPoint.latitude, this.selectedPoint.longitude, year, month, day);
			phase.calculate();
			// The score is rounded through decimalFormat and parsed back to an int before indexing
			// starDrawables.
			this.rating = Integer.parseInt(this.decimalFormat.format(phase.phaseScore));
			TextView ratingLbl = (TextView) this.findViewById(R.id.ratingLbl);
			ratingLbl.setText(Translations.getInstance().translateForCurrentUser(R.string.label_rating));
			ratingLbl.setCompoundDrawablesWithIntrinsicBounds(0, starDrawables[this.rating], 0, 0);
		}
		this.catchGrid = (GridView) this.findViewById(R.id.grid);
		// Starts with an empty list so sortAndShowCatches always finds a CatchAdapter to fill.
		this.catchGrid.setAdapter(new CatchAdapter(this, new ArrayList<Store>()));
		this.catchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
									final long id) {
				Store item = (Store) CatchLogActivity.this.catchGrid
						.getAdapter().getItem(position);

				if (item == null) {
					return;
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(CatchLogActivity.this);

				final EditText input = new EditText(CatchLogActivity.this.getApplicationContext());
				input.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_qty_fish));

				// Open the soft keyboard for the quantity input
				final InputMethodManager imm = (InputMethodManager) CatchLogActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

				// The phone input type brings up a keypad that also offers characters such as '+',
				// which parseInt rejects.
				input.setInputType(InputType.TYPE_CLASS_PHONE);
				input.setTextColor(Color.BLACK);

				alert.setView(input);

				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int whichButton) {
								String qty = input.getText().toString();
								int count = 0;
								// Empty or non-numeric input leaves count at 0, so the Store is
								// still added to catches with its count unchanged.
								try {
									count = Integer.parseInt(qty);
								} catch (Exception e) {

								}

								// The count accumulates on the shared Store object, and the same
								// object is added to catches only once.
								item.count += count;
								if (!CatchLogActivity.this.catches.contains(item)) {
									CatchLogActivity.this.catches.add(item);
								}

								// Redraws so the new count and total show at once.
								CatchLogActivity.this.renderCatchRows();

								// Hide the soft keyboard again
								imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
								boolean hideSoft = imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								if (hideSoft) {
									imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
								}
							}
						});

				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			}
		});

		// With a network the list comes from the server and is cached; offline the last cached
		// stores are shown without sorting errors reaching the user.
		if (this.isNetworkAvailable()) {
			this.showProgress();
			new LoadCatchesTask().execute();
		} else {
			ArrayList<Store> result = FishTrackerApplication.database.getStores();
			this.sortAndShowCatches(result);
		}
	}

	/**
	 * Points found in onCreate; the middle one becomes selectedPoint.
	 */
	public ArrayList<PositionRecord> points = new ArrayList<PositionRecord>();

	/**
	 * Adapter for the point-picking dialog; each row shows latitude and longitude separated by "/
	 * " and the point's timestamp in GeoFormat.dateFormatPattern.
	 */
	public class PointAdapter extends ArrayAdapter<PositionRecord> {
		public class PointHolder {
			public TextView label;
			public TextView dateView;
		}

		public LayoutInflater inflater;

		public PointAdapter(final Context ctx) {
			super(ctx, R.layout.saveas_point_adapter);
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;
			PointHolder wrapper = null;

			if (view == null) {
				view = this.inflater.inflate(R.layout.saveas_point_adapter, null);
				wrapper = new PointHolder();
				wrapper.label = (TextView) view.findViewById(R.id.checkBox);
				wrapper.dateView = (TextView) view.findViewById(R.id.date);
				view.setTag(wrapper);
			} else {
				wrapper = (PointHolder) view.getTag();
			}

			PositionRecord point = this.getItem(position);
			StringBuffer pointLabelBuffer = new StringBuffer();
			UiUtils.appendCoordinate(point.latitude, true, pointLabelBuffer, "/ ");
			pointLabelBuffer.append(GeoFormat.formatDegreesMinutes(point.longitude, false));
			wrapper.dateView.setText(GeoFormat.formatTimestamp(point.timestamp, GeoFormat.dateFormatPattern));
			wrapper.label.setText(pointLabelBuffer.toString());
			return view;
		}
	}

	@Override
	public void onClick(final View v) {

		if (v == this.checkoutButton) {
			// Checkout does nothing until at least one catch is entered and a point is selected.
			if (this.catches.size() == 0 || this.selectedPoint == null) {
				return;
			}
			// Sum of all counts, stored as the row's qty, e.g. counts 3 and 4 give 7.
			int total = 0;
			new ArrayList<>();
			for (Store si : this.catches) {
				total += si.count;
			}
			PositionRecord p = this.selectedPoint;
			long millis = p.timestamp;
			double lat = p.latitude;
			double log = p.longitude;

			// Summary shape:
			// {"moonPhase":n,"rating":n,"catches":[{"qty":count,"id":storeId},...]}. A
			// JSONException is only printed, so the summary keeps whatever was put before it.
			JSONObject json = new JSONObject();
			try {
				json.put("moonPhase", this.moonPhase);
				json.put("rating", this.rating);
				JSONArray catchArray = new JSONArray();
				for (Store si : this.catches) {
					JSONObject catchObject = new JSONObject();
					catchObject.put("qty", si.count);
					catchObject.put("id", si.id);
					catchArray.put(catchObject);
				}
				json.put("catches", catchArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String summary = json.toString();

			FishDatabase db = FishTrackerApplication.database;
			ContentValues values = new ContentValues();
			values.put("summary", summary);
			values.put("createdAt", millis);
			values.put("lat", lat);
			values.put("lng", log);
			values.put("qty", total);
			// CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of
			// failing; createdAt is the selected point's timestamp, which the next onCreate uses
			// to start its point window.
			db.database.insertWithOnConflict("CatchLog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			this.finish();
		} else if (v == this.positionView) {
			final View view = LayoutInflater.from(this).inflate(
					R.layout.pfz_popup, null);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setView(view);

			final ListView pfzList = (ListView) view.findViewById(R.id.pfzList);
			final PointAdapter adapter = new PointAdapter(this);
			// The dialog always lists the last two hours of points, whatever window onCreate
			// chose, sorted by PointComparator.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.HOUR_OF_DAY, -2);
			ArrayList<PositionRecord> records = FishTrackerApplication.database
					.getRecordPointsAfter(calendar.getTimeInMillis());
			Collections.sort(records,
					new PointComparator(this));
			adapter.addAll(records);
			pfzList.setAdapter(adapter);
			final AlertDialog dlg = alertDialog.create();
			// Item clicks go to PointPickListener with this activity, the dialog and the adapter;
			// the Done button goes to DoneClickListener.
			pfzList.setOnItemClickListener(new PointPickListener(this,
					dlg, adapter));
			Button closeBtn = (Button) view.findViewById(R.id.done);
			closeBtn.setOnClickListener(new DoneClickListener(this, dlg));
			dlg.show();

		} else {
			// Any other view is a row's remove icon. Resetting count to 0 matters because the same
			// Store object stays in the grid, and a later quantity would otherwise add to the old
			// count.
			Store item = (Store) v.getTag();
			item.count = 0;
			this.catches.remove(item);
			this.renderCatchRows();
		}

	}

}
