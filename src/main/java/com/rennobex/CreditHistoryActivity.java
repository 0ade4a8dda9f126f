/*
 * Shows the user's credit history, fetched from the server on a background task. onCreate shows a
 * progress indicator and starts HistoryLoadTask. That task assigns the activity's historyItems
 * directly and records an error code. onPostExecute then hides the progress and either builds one
 * row per item or passes the code to handleHttpError.
 */
package com.rennobex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CreditHistoryItem;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.ServerApi;

public class CreditHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Assigned by the background task and read by populateHistory.
	 */
	public ArrayList<CreditHistoryItem> historyItems = new ArrayList<CreditHistoryItem>();

	public LinearLayout historyLayout;

	public static void refreshHistory(CreditHistoryActivity activity,
			ArrayList<CreditHistoryItem> history) {
		// The passed list is not used; the rows come from the historyItems field.
		activity.populateHistory();
	}

	public final void populateHistory() {
		// Removing the old rows first keeps a repeated load from duplicating them.
		this.historyLayout.removeAllViews();
		for (CreditHistoryItem message : this.historyItems) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater
					.inflate(R.layout.credit_history_row, null);

			TextView name = (TextView) view.findViewById(R.id.name);
			TextView date = (TextView) view.findViewById(R.id.date);

			name.setText(message.message);
			// The ISO creation date is reformatted for display by DateUtils2.
			date.setText(DateUtils2
					.isoToDisplayDateTime(message.creationDate));

			this.historyLayout.addView(view);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.credihistory);
		this.historyLayout = (LinearLayout) findViewById(R.id.historyView);

		// The progress indicator is hidden in onPostExecute on both the success and the error
		// path.
		showProgress();
		new HistoryLoadTask().execute(new String[0]);
	}

	@Override
	public void onClick(View v) {
	}

	public class HistoryLoadTask extends
			AsyncTask<String, Integer, ArrayList<CreditHistoryItem>> {
		/**
		 * Stays 0 unless fetchCreditHistory throws a CodedException, so 0 means success.
		 */
		public int errorCode;

		public HistoryLoadTask() {
		}

		@Override
		public ArrayList<CreditHistoryItem> doInBackground(String... arg) {
			ArrayList<CreditHistoryItem> result = new ArrayList<CreditHistoryItem>();
			try {
				// The fetch replaces the activity's list from the background thread; the returned
				// result stays empty.
				CreditHistoryActivity.this.historyItems = ServerApi.instance
						.fetchCreditHistory();
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode = e.code;
			}

			return result;
		}

		@Override
		public void onPostExecute(ArrayList<CreditHistoryItem> result) {
			CreditHistoryActivity.this.hideProgress();
			if (this.errorCode == 0)
				CreditHistoryActivity.refreshHistory(
						CreditHistoryActivity.this, result);
			else
				CreditHistoryActivity.this.handleHttpError(this.errorCode);
		}
	}
}
