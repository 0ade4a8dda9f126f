/*
 * Shows a person passed through the intent, their credit total and credit history, and lets the
 * user add funds. onCreate fills the profile fields, starts a profile image download, shows
 * progress and runs LoadCreditsTask. Both background tasks replace creditHistory and return a list
 * of credits; on success showCreditHistory sums the balances and rebuilds the history rows, and on
 * failure the error code goes to handleHttpError.
 */
package com.rennobex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Person;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CreditHistoryItem;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.ImageLoaderTask;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class PersonActivity extends BaseActivity implements View.OnClickListener {
	
	public EditText amountField;
	public Button addFundButton;
	
	public LinearLayout expeditionContainer;
	
	/**
	 * Written on the background thread by both tasks and read on the UI thread in
	 * showCreditHistory, which runs from onPostExecute after that write.
	 */
	public ArrayList<CreditHistoryItem> creditHistory = new ArrayList<CreditHistoryItem>();
	public Person person;
	
	/**
	 * Takes the amount as params[0]; the result holds only the single Credit returned by the add
	 * call, so the total shown afterwards is that credit's balance. errorCode keeps its default of
	 * 0 unless a CodedException is caught.
	 */
	public class AddFundTask extends AsyncTask<Integer, Integer, ArrayList<Credit>> {
		
		public int errorCode;

		@Override
		protected ArrayList<Credit> doInBackground(Integer... params) {
			ArrayList<Credit> result = new ArrayList<Credit>();
			try {
				result.add(ServerApi.instance.addFunds(person.id, params[0]));
				// If the add succeeds but this fetch fails, errorCode is set and the new credit is
				// not displayed.
				creditHistory = ServerApi.instance.getCreditHistory(person.id);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Credit> result) {
			hideProgress();
			if(errorCode == 0) {
				showCreditHistory(PersonActivity.this, result);
			} else {
				handleHttpError(errorCode);
			}
		}
		
	}
	
	public class LoadCreditsTask extends AsyncTask<String, Integer, ArrayList<Credit>> {
		
		public int errorCode;

		@Override
		protected ArrayList<Credit> doInBackground(String... params) {
			ArrayList<Credit> result = new ArrayList<Credit>();
			try {
				// On failure the result stays the empty list created above and creditHistory keeps
				// its previous contents.
				result = ServerApi.instance.getCredits(person.id);
				creditHistory = ServerApi.instance.getCreditHistory(person.id);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Credit> result) {
			hideProgress();
			if(errorCode == 0) {
				showCreditHistory(PersonActivity.this, result);
			} else {
				handleHttpError(errorCode);
			}
		}
		
	}
	
	public static void showCreditHistory(PersonActivity activity, ArrayList<Credit> result) {
		// Balances are summed into an int; credits with balances 50 and 25 show 75, and an empty
		// list shows 0.
		int totalCredit = 0;
		for(Credit credit : result) {
			totalCredit += credit.balance;
		}
		UiUtils.setLabeledText("", totalCredit, (TextView) activity.findViewById(R.id.funds));
		LayoutInflater inflater;
		// Clears earlier rows so each refresh shows the history once instead of appending to the
		// old rows.
		activity.expeditionContainer.removeAllViews();
		for(CreditHistoryItem history : activity.creditHistory) {
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View creditView = inflater.inflate(R.layout.credit_history_row, null);
			TextView nameView = (TextView) creditView.findViewById(R.id.name);
			TextView dateView = (TextView) creditView.findViewById(R.id.date);
			nameView.setText(history.message);
			dateView.setText(DateUtils2.isoToDisplayDateTime(history.creationDate));
			activity.expeditionContainer.addView(creditView);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == this.addFundButton) {
			// An empty field returns without starting a request or showing progress.
			if (TextUtils.isEmpty(amountField.getText())) {
				return;
			}
			int amount = Integer.parseInt(amountField.getText().toString());
			showProgress();
			// Progress shown just above is hidden in the task's onPostExecute on both success and
			// failure.
			new AddFundTask().execute(amount);
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.person);
        // The person is read under the lowercase "extra" key, not the "EXTRA" key the order detail
        // screen uses.
        this.person = getIntent().getParcelableExtra("extra");
        int type = getIntent().getIntExtra("action" , 0);
        this.amountField = (EditText) findViewById(R.id.amount);
        this.addFundButton = (Button) findViewById(R.id.addfund);
        this.addFundButton.setOnClickListener(this);
        expeditionContainer = (LinearLayout) findViewById(R.id.expeditionView);
        
        if (person != null) {
			TextView name = (TextView)findViewById(R.id.name);
			TextView phone = (TextView) findViewById(R.id.phoneNum);
			TextView company = (TextView) findViewById(R.id.companyName);
			TextView street = (TextView) findViewById(R.id.street);
			TextView district = (TextView) findViewById(R.id.state);
			TextView region = (TextView) findViewById(R.id.region);
			phone.setOnClickListener(this);
			name.setText(person.getFullName());
			phone.setText(person.phone);
			company.setText(person.companyName);
			street.setText(person.street);
			region.setText(person.region);
			district.setText(person.state);
			ImageView profilePic = (ImageView) findViewById(R.id.profilePic);
			try {
				// The loader is bound to profilePic and its callback does nothing more; any
				// exception while starting the download is swallowed so the screen still opens.
				ImageLoaderTask task = new ImageLoaderTask(profilePic, new ImageLoaderTask.LoadListener() {
					@Override
					public void onLoaded(Bitmap bitmap) {
					}
				});
				task.execute("http://www.backend-server.example:3001/api/Containers/profiles/download/" + person.logoUrl);
			} catch (Exception e) {
			}
		}
        // Progress covers the initial credit load and is hidden in LoadCreditsTask's
        // onPostExecute.
        showProgress();
		new LoadCreditsTask().execute();
        
	}
}
