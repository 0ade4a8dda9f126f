/*
 * Lets a dealer look up a customer by a 10-digit phone number, list that customer's eligible
 * hardware, and buy the plan passed in the launching intent for one chosen device. The add button
 * starts ContactLookupTask, which on a worker thread fetches the user, filters their hardware and
 * collects EMI services into emiServices. Its onPostExecute then copies the hardware into
 * hardwares, the list the HardwareAdapter shares, and shows the profile. Tapping a row stores
 * selectedHardware and calls showPlanDialog, which checks the price against credit.balance and, on
 * confirmation, runs TopUpTask or PlanPurchaseTask depending on the device's sale channel. Success
 * finishes the activity; onActivityResult for request 1 records a credit to assign and reopens the
 * dialog.
 */
package com.rennobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Hardware;
import com.rennobex.models.Service;
import com.rennobex.models.User;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CipherHelper;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.ProfileImageCallback;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class TopUpActivity extends BaseActivity implements OnClickListener {

	public EditText phoneInput;
	public ListView hardwareList;
	public HardwareAdapter adapter;
	/**
	 * Changed only in onPostExecute on the UI thread; the adapter's items refers to this same
	 * list, so clearing and refilling it and then calling notifyDataSetChanged redraws the rows.
	 */
	public ArrayList<Hardware> hardwares = new ArrayList<Hardware>();
	/**
	 * Written by ContactLookupTask.doInBackground on a worker thread and read by showPlanDialog on
	 * the UI thread; holds only services whose code is "EMI".
	 */
	public ArrayList<Service> emiServices = new ArrayList<Service>();

	public Service plan;
	public Service emiPlan;
	public Credit credit;
	/**
	 * Set by showProfile after a successful lookup and compared in onActivityResult so a returned
	 * id equal to the user's own id is dropped.
	 */
	public int userId;
	/**
	 * When above zero, PlanPurchaseTask assigns this credit to the device after the purchase; it
	 * stays set until another activity result overwrites it.
	 */
	public int pendingCreditId;
	/**
	 * Last tapped row, kept so onActivityResult can reopen the plan dialog for the same device.
	 */
	public Hardware selectedHardware;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup);
		phoneInput = (EditText) findViewById(R.id.phoneNum);
		hardwareList = (ListView) findViewById(R.id.list);
		Button addButton = (Button) findViewById(R.id.add);
		addButton.setOnClickListener(this);

		adapter = new HardwareAdapter(this, hardwares);

		// showPlanDialog reads plan and credit without a null check, so the launching intent has
		// to supply both extras.
		plan = getIntent().getParcelableExtra("extra1");
		credit = getIntent().getParcelableExtra("extra");

		hardwareList.setAdapter(adapter);
		hardwareList.setScrollingCacheEnabled(false);
		hardwareList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes hardwares directly, which after showProfile is the same list
				// the adapter draws.
				Hardware hardware = hardwares.get(position);
				selectedHardware = hardware;
				// the decoded expiry date is not used here
				byte[] midKey = new byte[16];
				// Built the same way as in getView, with the device token passed as both first
				// arguments.
				CipherHelper cph = CipherHelper.create(hardware.deviceToken, hardware.deviceToken, midKey);
				DateUtils2.isoToDisplayDateTime(cph.decrypt(hardware.expiresOn));

				showPlanDialog(hardware);
			}
		});
	}

	/**
	 * Renders each Hardware as a row; items is the activity's hardwares list from construction,
	 * and showProfile assigns that same list again before notifying.
	 */
	public class HardwareAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public ArrayList<Hardware> items = new ArrayList<Hardware>();

		/**
		 * Caches the five TextViews of a row in its tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public TextView hardwareIdView;
			public TextView warrantyView;
			public TextView lastRechargedView;
			public TextView amountView;
			public TextView emiView;

		}

		public HardwareAdapter(Context context, ArrayList<Hardware> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			if (items != null && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change whenever the list is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflate and build a holder only when the ListView hands over no recycled view;
			// otherwise reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hardware_row, null);

				holder = new ViewHolder();
				holder.hardwareIdView = (TextView) convertView.findViewById(R.id.hardwareId);
				holder.warrantyView = (TextView) convertView.findViewById(R.id.warrantyEnds);
				holder.lastRechargedView = (TextView) convertView.findViewById(R.id.lastRecharged);
				holder.amountView = (TextView) convertView.findViewById(R.id.amount);
				holder.emiView = (TextView) convertView.findViewById(R.id.emiamount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Hardware hardware = items.get(position);
			holder.hardwareIdView.setText(hardware.deviceToken);

			holder.warrantyView.setText(UiUtils.newStringBuilder("Warranty Ends: ").append(DateUtils2.isoToDisplayDateTime(hardware.warrantyEnd)).toString());

			// expiresOn is held encrypted; it is decrypted with a cipher created from the device
			// token and then converted for display.
			byte[] midKey = new byte[16];
			CipherHelper cph = CipherHelper.create(hardware.deviceToken, hardware.deviceToken, midKey);
			String expiry = DateUtils2.isoToDisplayDateTime(cph.decrypt(hardware.expiresOn));
			holder.lastRechargedView.setText("Expires On: " + expiry);
			// Pending amount and EMI are shown only when amount is positive, and are hidden
			// explicitly otherwise because a recycled row may still be VISIBLE from an earlier
			// device.
			if (hardware.amount > 0) {
				holder.amountView.setVisibility(View.VISIBLE);
				holder.emiView.setVisibility(View.VISIBLE);
				UiUtils.appendIntToView(UiUtils.newStringBuilder("Pending Amount: "), hardware.amount, holder.amountView);
				UiUtils.appendIntToView(UiUtils.newStringBuilder("EMI: "), hardware.emi, holder.emiView);
			} else {
				holder.amountView.setVisibility(View.GONE);
				holder.emiView.setVisibility(View.GONE);
			}
			// Background order: bonusType 1 with a blank decrypted expiry gets color_de even when
			// saleChannel is set; otherwise a non-blank saleChannel gets amber; otherwise
			// transparent, set explicitly to clear a recycled row's colour.
			if (hardware.bonusType == 1
				&& (expiry == null || expiry.trim().length() == 0)) {
				convertView.setBackgroundColor(TopUpActivity.this.getResources().getColor(R.color.color_de));
			} else if (hardware.saleChannel.trim().length() > 0) {
				convertView.setBackgroundColor(TopUpActivity.this.getResources().getColor(R.color.amber));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}

	/**
	 * The phone number arrives as params[0] of execute; matching hardware is kept in found until
	 * onPostExecute so hardwares changes only on the UI thread.
	 */
	public class ContactLookupTask extends AsyncTask<String, Void, User> {

		public ArrayList<Hardware> found = new ArrayList<Hardware>();

		public ContactLookupTask(String phone) {
		}

		@Override
		public User doInBackground(String... params) {
			User result = null;
			try {
				result = ServerApi.db.findUserByPhone(params[0]);
				if (result.id > 0) {
					ArrayList<Hardware> items = ServerApi.db.getHardwareList(result.id);
					// Keeps hardware whose accountType is not 2 and whose deviceType is none of
					// "tv", "mobile" or "cam"; a null deviceType is kept because equals is called
					// on the literal.
					for (Hardware item : items) {
						if (item.accountType != 2
							&& !"tv".equals(item.deviceType)
							&& !"mobile".equals(item.deviceType)
							&& !"cam".equals(item.deviceType)) {
							found.add(item);
						}
					}
					ArrayList<Service> allPlans = ServerApi.db.getServices();
					// Cleared on each lookup so repeated searches do not pile up duplicate EMI
					// services.
					emiServices.clear();
					for (Service service : allPlans) {
						if ("EMI".equals(service.code)) {
							emiServices.add(service);
						}
					}
				}
			} catch (CodedException ex) {
				ex.printStackTrace();
				// Any CodedException becomes a null result, which onPostExecute reports as not
				// found.
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(User result) {
			hideProgress();
			if (result != null && result.id > 0) {
				hardwares.clear();
				hardwares.addAll(found);
				showProfile(TopUpActivity.this, result);
			} else if (!TopUpActivity.this.isFinishing()) {
				DialogHelper.showMessage(getString(R.string.label_error),
					getString(R.string.not_found),
					TopUpActivity.this);
			}
		}
	}

	/**
	 * Fills the profile header; the boat name falls back to getDisplayTitle when blank, and the
	 * picture is fetched in the background only when no bitmap is cached, with any exception from
	 * starting the loader ignored so the rest of the profile still shows.
	 */
	public static void showProfile(TopUpActivity activity, User result) {
		activity.findViewById(R.id.profile).setVisibility(View.VISIBLE);
		TextView boatNameView = (TextView) activity.findViewById(R.id.boatName);
		TextView phonenumView = (TextView) activity.findViewById(R.id.phone);
		TextView captainNameView = (TextView) activity.findViewById(R.id.captainName);
		ImageView profilePic = (ImageView) activity.findViewById(R.id.profilePic);

		UiUtils.appendAndSet(UiUtils.newStringBuilder(""), result.userLogin, phonenumView);
		if (result.boatName.trim().length() > 0) {
			UiUtils.appendAndSet(UiUtils.newStringBuilder(""), result.boatName, boatNameView);
		} else {
			boatNameView.setText(result.getDisplayTitle());
		}
		UiUtils.appendAndSet(UiUtils.newStringBuilder(""), result.captainName, captainNameView);
		if (result.avatar == null) {
			try {
				new ImageLoaderTask(profilePic,
					new ProfileImageCallback(activity, result))
					.execute("http://www.vendor.example:3001/api/Containers/profiles/download/"
						+ result.profilePic);
			} catch (Exception e) {
			}
		} else {
			profilePic.setImageBitmap(result.avatar);
		}

		// Points the adapter at the freshly filled list and redraws it, then records the user id
		// used by onActivityResult.
		activity.adapter.items = activity.hardwares;
		activity.adapter.notifyDataSetChanged();
		activity.userId = result.id;
	}

	/**
	 * Runs the plan purchase, then the EMI payment if emiId is positive, then the credit
	 * assignment if one is pending, in that order; the first CodedException skips the remaining
	 * calls and its code is kept in errorCode.
	 */
	public class PlanPurchaseTask extends AsyncTask<Void, Void, Integer> {
		public int hardwareId;
		public int planId;
		public int emiId;
		public int errorCode = 0;

		public PlanPurchaseTask(int hardwareId, int planId, int emiId) {
			this.hardwareId = hardwareId;
			this.planId = planId;
			this.emiId = emiId;
		}

		@Override
		public Integer doInBackground(Void... params) {
			try {
				ServerApi.db.purchasePlan(planId, hardwareId);
				if (emiId > 0) {
					ServerApi.db.payEmi(emiId, hardwareId);
				}
				// pendingCreditId is read from the activity when the task runs, not when it is
				// created.
				if (pendingCreditId > 0) {
					ServerApi.db.assignCredit(pendingCreditId, hardwareId);
				}
			} catch (CodedException ex) {
				ex.printStackTrace();
				errorCode = ex.code;
			}
			// The return value carries nothing; success is signalled by errorCode staying 0.
			return 0;
		}

		@Override
		public void onPostExecute(Integer result) {
			hideProgress();
			if (errorCode == 0) {
				TopUpActivity.this.finish();
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Example: dealerPrice 100, subDealerPrice 90, a non-blank saleChannel, amount 50 and emi 20
	 * give 90 + 20 = 110; with a balance of 105 the no-credits message appears. The confirmation
	 * text shows plan.price and emiPlan.emiPrice, not this computed price.
	 */
	public final void showPlanDialog(final Hardware hardware) {
		// hardware with a sale channel is charged the sub-dealer price
		int planPrice = plan.dealerPrice;
		if (hardware.saleChannel.trim().length() > 0) {
			planPrice = plan.subDealerPrice;
		}

		// pending EMI is added and the EMI service with the same price is picked
		this.emiPlan = null;
		if (hardware.amount > 0) {
			planPrice += hardware.emi;
			// Takes the first EMI service whose emiPrice equals hardware.emi; if none matches,
			// emiPlan stays null, so the price still includes emi but no EMI line is shown and no
			// EMI id is sent.
			for (Service service : emiServices) {
				if (service.emiPrice == hardware.emi) {
					this.emiPlan = service;
					break;
				}
			}
		}

		// A price equal to the balance is allowed.
		if (planPrice > credit.balance) {
			DialogHelper.showMessage(getString(R.string.info), getString(R.string.label_no_credits), TopUpActivity.this);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(TopUpActivity.this);
			StringBuffer sbMsg = UiUtils.toStringBuffer("\nPLAN Price: ").append(plan.price).append("\n");
			if (hardware.amount > 0 && emiPlan != null) {
				sbMsg.append("EMI: ").append(emiPlan.emiPrice).append("\nTOTAL: ").append(emiPlan.emiPrice + plan.price);
			}
			sbMsg.append("\n\n").append(getString(R.string.label_are_you_sure));
			builder.setMessage(sbMsg.toString());
			builder.setTitle("PLAN: " + plan.name);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// An emiId of 0 tells PlanPurchaseTask to skip the EMI payment.
					int emiId = 0;
					if (hardware.amount > 0 && emiPlan != null) {
						emiId = emiPlan.id;
					}
					showProgress();
					// Devices with a sale channel go through TopUpTask's single topUp call; the
					// others go through PlanPurchaseTask, which can also pay EMI and assign the
					// pending credit.
					if (hardware.saleChannel.trim().length() > 0) {
						new TopUpTask(hardware.id, plan.id, emiId).execute();
					} else {
						new PlanPurchaseTask(hardware.id, plan.id, emiId).execute();
					}
				}
			});
			builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Makes a single topUp call and reports failure through errorCode, the same way
	 * PlanPurchaseTask does.
	 */
	public class TopUpTask extends AsyncTask<Void, Void, Integer> {
		public int hardwareId;
		public int planId;
		public int errorCode = 0;

		public TopUpTask(int hardwareId, int planId, int emiId) {
			this.hardwareId = hardwareId;
			this.planId = planId;
		}

		@Override
		public Integer doInBackground(Void... params) {
			try {
				ServerApi.db.topUp(planId, hardwareId);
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
				TopUpActivity.this.finish();
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FishTrackerApplication.getSponsorId();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1: on RESULT_OK the returned "extra" id becomes pendingCreditId, set to 0 when
		// it equals userId (returned 42 for user 42 gives 0, so no assignCredit); the dialog
		// reopens for selectedHardware whatever the result code.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				pendingCreditId = data.getIntExtra("extra", 0);
				if (pendingCreditId == userId) {
					pendingCreditId = 0;
				}
			}
			if (selectedHardware != null) {
				showPlanDialog(selectedHardware);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add) {
			FlurryAgent.logEvent("Clicked Add Contact Button");
			// Only emptiness and length are checked, so any 10-character text starts a lookup.
			if (TextUtils.isEmpty(phoneInput.getText())) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.required_enter_phone), TopUpActivity.this);
			} else if (phoneInput.getText().toString().length() != 10) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.invalid_phonenum), TopUpActivity.this);
			} else {
				String searchKey = phoneInput.getText().toString();
				showProgress();
				new ContactLookupTask(searchKey).execute(searchKey);
			}
		}
	}
}
