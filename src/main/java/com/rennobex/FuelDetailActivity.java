package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.rennobex.hd.R;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.Expedition;
import unnamed.ServerApi;

/**
 * The fuel a boat owner's trip used: the trip ("extra": its expedition id) is loaded, and its fuel,
 * distance, time at sea and the distance run per litre are shown, with the device type
 * ("extra1") that recorded it.
 */
public class FuelDetailActivity extends BaseActivity {

	public String expeditionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_detail);
		expeditionId = getIntent().getStringExtra("extra");
		((TextView) findViewById(R.id.type)).setText(getIntent().getStringExtra("extra1"));
		showProgress();
		new LoadExpeditionTask().execute();
	}

	public class LoadExpeditionTask extends AsyncTask<Void, Void, Expedition> {
		public int errorCode = 0;

		@Override
		public Expedition doInBackground(Void... params) {
			try {
				return ServerApi.instance.findExpedition(expeditionId);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			// null comes back only when errorCode is set, so onPostExecute never reads a null
			// trip.
			return null;
		}

		/**
		 * totalArea is taken as metres. 12500 gives 12.5 km, shown as "12 km" because the cast
		 * cuts the fraction. km/l uses the unrounded value: 12.5 km on 5 l is "2.5 km/l". With no
		 * fuel the rate stays blank.
		 */
		@Override
		public void onPostExecute(Expedition expedition) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
				return;
			}
			// the trip's distance is its covered area's length in metres
			double km = expedition.totalArea / 1000;
			((TextView) findViewById(R.id.fuel)).setText("Fuel: " + expedition.fuel + " l");
			((TextView) findViewById(R.id.distance)).setText("Distance: " + (int) km + " km");
			((TextView) findViewById(R.id.time)).setText("Time: " + DateUtils2.formatDuration(expedition.totalGridCount));
			((TextView) findViewById(R.id.total)).setText(expedition.fuel > 0 ? String.format("%.1f km/l", km / expedition.fuel) : "");
		}
	}
}
