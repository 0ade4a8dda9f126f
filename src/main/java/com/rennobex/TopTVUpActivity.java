/*
 * Handles a dealer's TV recharge in steps. A ten-character phone number starts AccountLoadTask,
 * which finds the customer and collects their TV devices and TV-coded services in the background,
 * then fills the profile and both lists on the UI thread. Tapping a service selects it and offers
 * to charge it to the account; tapping a device offers to charge the selected service to that
 * device. Both offers first check the price against the dealer's credit.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Hardware;
import com.rennobex.models.Service;
import com.rennobex.models.User;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.HardwareClickListener;
import unnamed.ServerApi;
import unnamed.ServiceConfirmClickListener;
import unnamed.TopTVUpDialogClickListener;
import unnamed.TopTvDialogListener;
import unnamed.UiUtils;

/**
 * A dealer recharges a customer's TV: the customer is looked up by phone number, then a TV service
 * is chosen ("extra1" when the dealer menu passed one) and charged either to one of the
 * customer's TV devices (TopUpTask) or to the customer's account (ServiceTask), against the
 * dealer's credit ("extra").
 */
public class TopTVUpActivity extends BaseActivity implements View.OnClickListener {

	public EditText phoneInput;
	public ListView hardwareListView;
	public ListView serviceListView;
	public ArrayAdapter<String> hardwareAdapter;
	public ArrayAdapter<String> serviceAdapter;
	public ArrayList<Hardware> hardwares = new ArrayList<Hardware>();
	public ArrayList<Service> services = new ArrayList<Service>();

	/**
	 * May be null when no credit came with the intent; canPay then refuses every charge.
	 */
	public Credit credit;
	/**
	 * Null unless it was passed in or chosen in the service list; device charges require it.
	 */
	public Service selectedService;
	/**
	 * Null until a lookup finds the customer, so account charges do nothing before that.
	 */
	public User account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toptvup);
		credit = getIntent().getParcelableExtra("extra");
		selectedService = getIntent().getParcelableExtra("extra1");

		phoneInput = (EditText) findViewById(R.id.phoneNum);
		Button addButton = (Button) findViewById(R.id.add);
		addButton.setOnClickListener(this);

		hardwareListView = (ListView) findViewById(R.id.list);
		hardwareAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		hardwareListView.setAdapter(hardwareAdapter);
		hardwareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map to hardwares by position.
				showHardwareDialog(hardwares.get(position));
			}
		});

		serviceListView = (ListView) findViewById(R.id.services);
		serviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
		serviceListView.setAdapter(serviceAdapter);
		serviceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A single tap both records the choice and offers to charge it to the account.
				selectedService = services.get(position);
				showServiceDialog(selectedService);
			}
		});
	}

	public void showProgressDialog() {
		showProgress();
	}

	/** What the dealer pays for a service: the sub-dealer price for a sub-dealer. */
	public int priceOf(Service service) {
		// For a service with subDealerPrice 45 and dealerPrice 50, a "subdealer" pays 45 and any
		// other or null user type pays 50.
		return "subdealer".equals(FishTrackerApplication.getUserType()) ? service.subDealerPrice : service.dealerPrice;
	}

	public boolean canPay(Service service) {
		// With a price of 50, a balance of 50 passes, while 49 shows the no-credit message and
		// returns false.
		if (credit == null || priceOf(service) > credit.balance) {
			DialogHelper.showMessage(getString(R.string.info), getString(R.string.label_no_credits), this);
			return false;
		}
		return true;
	}

	/** Charges the chosen service to one TV device of the customer. */
	public void showHardwareDialog(Hardware hardware) {
		// The service choice is checked before the credit, so the no-service message is the one
		// shown when both fail.
		if (selectedService == null) {
			DialogHelper.showMessage(getString(R.string.info), getString(R.string.label_select_service), this);
			return;
		}
		if (!canPay(selectedService)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(selectedService.name);
		builder.setMessage(hardware.deviceToken + "\n" + selectedService.price + "\n\n" + getString(R.string.label_are_you_sure));
		builder.setPositiveButton(R.string.label_yes, new HardwareClickListener(this, hardware));
		builder.setNegativeButton(R.string.label_no, new TopTVUpDialogClickListener(this));
		builder.create().show();
	}

	/** Charges the chosen service to the customer's account. */
	public void showServiceDialog(Service service) {
		// Without an account nothing is shown; a credit failure is reported by canPay itself.
		if (account == null || !canPay(service)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(service.name);
		builder.setMessage(account.userLogin + "\n" + service.price + "\n\n" + getString(R.string.label_are_you_sure));
		builder.setPositiveButton(R.string.label_yes, new ServiceConfirmClickListener(this, service));
		builder.setNegativeButton(R.string.label_no, new TopTvDialogListener(this));
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add) {
			if (TextUtils.isEmpty(phoneInput.getText())) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.required_enter_phone), this);
			} else if (phoneInput.getText().toString().length() != 10) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.invalid_phonenum), this);
			} else {
				showProgress();
				// The text is passed as the task's only parameter and read there as params[0].
				new AccountLoadTask().execute(phoneInput.getText().toString());
			}
		}
	}

	/** Finds the customer by phone number, with the customer's TV devices and the TV services. */
	public class AccountLoadTask extends AsyncTask<String, Void, User> {
		public int errorCode = 0;
		/**
		 * Filled on the background thread and moved into the activity's lists only in
		 * onPostExecute, on the UI thread.
		 */
		public ArrayList<Hardware> tvs = new ArrayList<Hardware>();
		public ArrayList<Service> tvServices = new ArrayList<Service>();

		@Override
		public User doInBackground(String... params) {
			try {
				User user = ServerApi.instance.findUserByPhone(params[0]);
				// An id above zero marks a found user; otherwise both lists stay empty and the
				// user is still returned for onPostExecute to report.
				if (user.id > 0) {
					for (Hardware hardware : ServerApi.instance.getHardwareList(user.id)) {
						if ("tv".equals(hardware.deviceType)) {
							tvs.add(hardware);
						}
					}
					for (Service service : ServerApi.instance.getServices()) {
						// Codes are matched by prefix and case-sensitively; services without a
						// code are skipped.
						if (service.code != null && service.code.startsWith("TV")) {
							tvServices.add(service);
						}
					}
				}
				return user;
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return null;
		}

		@Override
		public void onPostExecute(User user) {
			hideProgress();
			// Only 401 goes to handleHttpError; any other failure leaves user null and is shown as
			// not found.
			if (errorCode == 401) {
				handleHttpError(errorCode);
				return;
			}
			if (user == null || user.id <= 0) {
				DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.not_found), TopTVUpActivity.this);
				return;
			}
			account = user;
			findViewById(R.id.profile).setVisibility(View.VISIBLE);
			UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.userLogin, (TextView) findViewById(R.id.phone));
			UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.captainName, (TextView) findViewById(R.id.captainName));
			// The task's lists replace the activity's, which keeps row position i equal to list
			// index i for the click handlers.
			hardwares = tvs;
			hardwareAdapter.clear();
			for (Hardware hardware : hardwares) {
				hardwareAdapter.add(hardware.deviceToken);
			}
			services = tvServices;
			serviceAdapter.clear();
			for (Service service : services) {
				// The label shows the price this user type pays, as computed by priceOf.
				serviceAdapter.add(service.name + "  " + priceOf(service));
				if (selectedService != null && selectedService.id == service.id) {
					// getCount() - 1 is the row just added, so the preselected service, matched by
					// id, appears checked.
					serviceListView.setItemChecked(serviceAdapter.getCount() - 1, true);
				}
			}
		}
	}

	/** Recharges one device with a service; the dealer's credit pays. */
	public class TopUpTask extends AsyncTask<Void, Void, Integer> {
		public int hardwareId;
		public int serviceId;
		public int errorCode = 0;

		public TopUpTask(int hardwareId, int serviceId) {
			this.hardwareId = hardwareId;
			this.serviceId = serviceId;
		}

		@Override
		public Integer doInBackground(Void... params) {
			try {
				// The arguments go in the order service id, then hardware id.
				ServerApi.instance.topUp(serviceId, hardwareId);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			// The returned value is ignored; onPostExecute judges the outcome by errorCode alone.
			return 0;
		}

		@Override
		public void onPostExecute(Integer result) {
			hideProgress();
			if (errorCode == 0) {
				// Success closes the whole screen rather than resetting it for another charge.
				finish();
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	/** Charges a service to the customer's account; the dealer's credit pays. */
	public class ServiceTask extends AsyncTask<Void, Void, Integer> {
		public int accountId;
		public int serviceId;
		public int errorCode = 0;

		public ServiceTask(int accountId, int serviceId) {
			this.accountId = accountId;
			this.serviceId = serviceId;
		}

		@Override
		public Integer doInBackground(Void... params) {
			try {
				// The arguments go in the order service id, then account id.
				ServerApi.instance.topUpAccount(serviceId, accountId);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return 0;
		}

		@Override
		public void onPostExecute(Integer result) {
			hideProgress();
			if (errorCode == 0) {
				finish();
			} else {
				handleHttpError(errorCode);
			}
		}
	}
}
