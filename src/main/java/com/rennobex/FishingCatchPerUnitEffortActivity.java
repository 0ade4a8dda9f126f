package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.Expedition;
import unnamed.GridCell;
import unnamed.ServerApi;

/**
 * Catch per unit effort of the last 30 days' trips: each trip's catch (kg) over its fishing hours
 * (the hours of its grid cells fished 2 hours or more, as the expedition list counts them), and
 * the same for all the trips together.
 */
public class FishingCatchPerUnitEffortActivity extends BaseActivity {

	public static final int DAYS = 30;

	public ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catch_per_unit_effort);
		listView = (ListView) findViewById(R.id.list);
		showProgress();
		new LoadEffortsTask().execute();
	}

	/** Hours fished by a trip, from its grid cells of 2 hours or more. */
	public static long fishingHours(Expedition expedition) {
		long hours = 0;
		for (GridCell cell : expedition.grids) {
			// Cells under 2 hours add nothing. Cells of 1, 2 and 3 hours give 5.
			if (cell.getHours() >= 2) {
				hours += cell.getHours();
			}
		}
		return hours;
	}

	public class LoadEffortsTask extends AsyncTask<Void, Void, ArrayList<Expedition>> {
		public int errorCode = 0;

		@Override
		public ArrayList<Expedition> doInBackground(Void... params) {
			try {
				return ServerApi.instance.fetchExpeditions(DAYS).expeditions;
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			// On error an empty list comes back, but onPostExecute stops at errorCode first.
			return new ArrayList<Expedition>();
		}

		@Override
		public void onPostExecute(ArrayList<Expedition> expeditions) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
				return;
			}
			ArrayList<String> rows = new ArrayList<String>();
			long totalCatch = 0;
			long totalHours = 0;
			for (Expedition expedition : expeditions) {
				long hours = fishingHours(expedition);
				// Trips with no counted hours stay out of both the rows and the total, so no rate
				// divides by zero.
				if (hours > 0) {
					totalCatch += expedition.totalCatch;
					totalHours += hours;
					String boat = expedition.owner == null ? "" : expedition.owner.boatId + " ";
					// A trip's rate is catch over hours: 120 kg in 8 h is "15.0 kg/h". The total
					// is summed catch over summed hours, not a mean of rates: 120/8 and 30/2 give
					// 150/10 = 15.0.
					rows.add(boat + DateUtils2.formatIsoWith(expedition.startDate, DateUtils2.displayDateFormat) + ": "
							+ String.format("%.1f kg/h", (double) expedition.totalCatch / hours));
				}
			}
			((TextView) findViewById(R.id.total)).setText(totalHours > 0 ? String.format("%.1f kg/h", (double) totalCatch / totalHours) : "");
			listView.setAdapter(new ArrayAdapter<String>(FishingCatchPerUnitEffortActivity.this, android.R.layout.simple_list_item_1, rows));
		}
	}
}
