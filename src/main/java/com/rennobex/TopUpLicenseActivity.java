/*
 * Lets a dealer find a person by a 10-digit phone number and buy, for that person, the license
 * plan passed in the intent. The add button starts PersonLookupTask; on success showProfile fills
 * the profile, reveals the addLicense button and stores personId. The addLicense button checks
 * plan.dealerPrice against credit.balance and shows a confirmation dialog whose buttons go to
 * TopUpLicenseClickListener and TopUpLicenseDialogListener. LicensePurchaseTask buys the license
 * and finishes the activity on success, or passes the error code to handleHttpError.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Person;
import com.rennobex.models.Service;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.PersonImageCallback;
import unnamed.ServerApi;
import unnamed.TopUpLicenseClickListener;
import unnamed.TopUpLicenseDialogListener;
import unnamed.UiUtils;

public class TopUpLicenseActivity extends BaseActivity implements OnClickListener {

	public EditText phoneInput;
	public Service plan;
	public Credit credit;
	/**
	 * Set by showProfile after a successful lookup; stays 0 until then.
	 */
	public int personId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topuplicense);
		phoneInput = (EditText) findViewById(R.id.phoneNum);
		Button addButton = (Button) findViewById(R.id.add);
		addButton.setOnClickListener(this);

		// The same variable is reused for the second button; onClick tells both apart by view id.
		addButton = (Button) findViewById(R.id.addLicense);
		addButton.setOnClickListener(this);

		plan = getIntent().getParcelableExtra("extra1");
		// Credit comes from "extra2" here, while plan uses "extra1".
		credit = getIntent().getParcelableExtra("extra2");
	}

	public class PersonLookupTask extends AsyncTask<String, Void, Person> {

		public PersonLookupTask(String phone) {
		}

		@Override
		public Person doInBackground(String... params) {
			Person result = null;
			try {
				result = ServerApi.db.getPersonByPhone(params[0]);
			} catch (CodedException ex) {
				// On failure result stays null, which onPostExecute reports as not found, just as
				// it does for an id of 0 or less.
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Person result) {
			hideProgress();
			if (result != null && result.id > 0) {
				showProfile(TopUpLicenseActivity.this, result);
			} else if (!TopUpLicenseActivity.this.isFinishing()) {
				DialogHelper.showMessage(getString(R.string.label_error),
					getString(R.string.not_found),
					TopUpLicenseActivity.this);
			}
		}
	}

	/**
	 * errorCode stays 0 on success; the task's personId field shadows the activity's field of the
	 * same name.
	 */
	public class LicensePurchaseTask extends AsyncTask<Void, Void, Integer> {
		public int personId;
		public int planId;
		public int errorCode = 0;

		public LicensePurchaseTask(int personId, int planId) {
			this.personId = personId;
			this.planId = planId;
		}

		@Override
		public Integer doInBackground(Void... params) {
			try {
				ServerApi.db.purchaseLicense(planId, personId);
			} catch (CodedException ex) {
				ex.printStackTrace();
				errorCode = ex.code;
			}
			return 0;
		}

		@Override
		public void onPostExecute(Integer result) {
			hideProgress();
			if (errorCode == 0) {
				TopUpLicenseActivity.this.finish();
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	public static void showProfile(TopUpLicenseActivity activity, Person result) {
		activity.findViewById(R.id.profile).setVisibility(View.VISIBLE);
		// The license button is made visible here, once a person has been found and before
		// personId is stored.
		activity.findViewById(R.id.addLicense).setVisibility(View.VISIBLE);
		TextView phonenumView = (TextView) activity.findViewById(R.id.phone);
		TextView captainNameView = (TextView) activity.findViewById(R.id.captainName);
		ImageView profilePic = (ImageView) activity.findViewById(R.id.profilePic);

		phonenumView.setText(UiUtils.newStringBuilder("").append(result.username).toString());

		captainNameView.setText("" + result.getFullName());
		// The picture is fetched in the background only when no bitmap is cached; exceptions from
		// starting the loader are ignored.
		if (result.logoBitmap == null) {
			try {
				new ImageLoaderTask(profilePic,
					new PersonImageCallback(activity, result))
					.execute("http://www.vendor.example:3001/api/Containers/profiles/download/"
						+ result.logoUrl);
			} catch (Exception e) {
			}
		} else {
			profilePic.setImageBitmap(result.logoBitmap);
		}

		activity.personId = result.id;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add) {
			FlurryAgent.logEvent("Clicked Add Contact Button");
			if (TextUtils.isEmpty(phoneInput.getText())) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.required_enter_phone), this);
			} else if (phoneInput.getText().toString().length() != 10) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.invalid_phonenum), this);
			} else {
				String searchKey = phoneInput.getText().toString();
				showProgress();
				new PersonLookupTask(searchKey).execute(searchKey);
			}
		} else if (v.getId() == R.id.addLicense) {
			// Only the dealer price is compared here, with no sub-dealer price or EMI, and a price
			// equal to the balance is allowed.
			if (plan.dealerPrice > credit.balance) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.label_no_credits), this);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				StringBuffer sbMsg = UiUtils.toStringBuffer("\nPLAN Price: ").append(plan.price).append("\n");
				sbMsg.append("\n\n").append(getString(R.string.label_are_you_sure));
				builder.setMessage(sbMsg.toString());
				builder.setTitle("PLAN: " + plan.name);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.label_yes, new TopUpLicenseClickListener(this));
				builder.setNegativeButton(R.string.label_no, new TopUpLicenseDialogListener(this));
				builder.create().show();
			}
		}
	}

}
