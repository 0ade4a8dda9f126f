/*
 * Shows a fullscreen list of trip tokens that a background task reloads from the server on every
 * resume. The task's list replaces the tokens field, and the adapter is rebuilt from it in the
 * same order. Because of that, a tapped row's position indexes straight into tokens for the detail
 * dialog.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rennobex.hd.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CancelClickListener2;
import unnamed.CodedException;
import unnamed.Expedition;
import unnamed.ServerApi;

/**
 * Home of a token agent: the fishing trips' tokens as the server has them (token number, status,
 * start date); a tap shows a trip's details in a dialog that its button cancels.
 */
public class TokenAgentHomeActivity extends BaseActivity {

	public ListView tokenList;
	public ArrayAdapter<String> tokenAdapter;
	/**
	 * Kept parallel to the adapter's rows and replaced as a whole by each successful load.
	 */
	public ArrayList<Expedition> tokens = new ArrayList<Expedition>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.token_agent_home);

		tokenList = (ListView) findViewById(R.id.list);
		tokenAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		tokenList.setAdapter(tokenAdapter);
		tokenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showToken(tokens.get(position));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		showProgress();
		// Reloading on every resume refreshes the list whenever the user comes back to this
		// screen.
		new TokenLoadTask().execute();
	}

	public void showToken(Expedition trip) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.label_token) + ": " + trip.tokenNumber);
		// The end date is added only when it is not empty: start S and end E give "S - E", while
		// an empty end gives just "S".
		builder.setMessage(trip.status + "\n" + trip.startDate + (trip.endDate.length() > 0 ? " - " + trip.endDate : "")
				+ "\n" + trip.noOfPersons);
		builder.setNegativeButton(R.string.label_cancel, new CancelClickListener2(this));
		// Skips showing the dialog while the activity is finishing, when its window may be going
		// away.
		if (!isFinishing()) {
			builder.show();
		}
	}

	public class TokenLoadTask extends AsyncTask<Void, String, ArrayList<Expedition>> {
		public int errorCode = 0;

		@Override
		public ArrayList<Expedition> doInBackground(Void... params) {
			try {
				return ServerApi.instance.getTripTokens();
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			// Reached only after a CodedException, with errorCode holding its code for
			// onPostExecute.
			return null;
		}

		@Override
		public void onPostExecute(ArrayList<Expedition> result) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
				return;
			}
			tokens = result;
			tokenAdapter.clear();
			for (Expedition trip : tokens) {
				// Each row shows the token number, status and start date, separated by two spaces.
				tokenAdapter.add(trip.tokenNumber + "  " + trip.status + "  " + trip.startDate);
			}
			tokenAdapter.notifyDataSetChanged();
		}
	}
}
