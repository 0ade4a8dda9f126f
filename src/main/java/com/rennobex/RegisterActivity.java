/*
 * Registers a new account from the form, then logs in with the same phone number and PIN. onClick
 * validates the fields in order and starts RegisterTask, whose result goes to
 * handleRegisterResult. On success that starts LoginTask, whose result goes to handleLoginResult
 * to store the token and credentials, save the chosen port as the user's region and open the home
 * screen. The progress indicator shown before registering stays up through both tasks and is
 * hidden on a register failure or when login ends.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.User;

import unnamed.CategoryApi;
import unnamed.ApiException;
import unnamed.BaseActivity;
import unnamed.LoginResult;
import unnamed.DialogHelper;
import unnamed.Translations;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	public EditText boatNameField;
	public EditText crewField;
	public EditText phoneField;
	public EditText pinField;
	public Button registerButton;
	public Button loginButton;
	public Spinner portSpinner;

	public TextView phoneLabel;
	public TextView boatNameLabel;
	public TextView crewLabel;
	public TextView passwordLabel;
	
	public TextView loginAsView;
	
	public class RegisterTask extends AsyncTask<String, Void, Integer> {

		public int errorCode = 0;
		@Override
		public Integer doInBackground(String... s) {
			// On an ApiException, status takes errorCode, which is 0 here, so the failure reaches
			// handleRegisterResult as 0 and shows the generic fail dialog.
			int status = 0;
			try {
				// The arguments are, in order, phone, PIN, boat name, crew name and region, as
				// passed from onClick.
				status = CategoryApi.instance.register(s[0], s[1], s[2], s[3], s[4]);
			} catch (ApiException e) {
				e.printStackTrace();
				status = errorCode;
			}
			return status;
		}

		/**
		 * Logs in on success, otherwise shows an error.
		 */
		@Override
		public void onPostExecute(Integer status) {
			handleRegisterResult(RegisterActivity.this, status);
		}
	}
	
	public static void handleRegisterResult(RegisterActivity activity, int status) {
		// Only a positive status counts as success. The progress indicator stays visible because
		// LoginTask will hide it.
		if (status > 0) {
			LoginTask task = activity.new LoginTask();
			// Logs in with the phone number and PIN just registered, read again from the fields.
			task.execute(activity.phoneField.getText().toString(),
					activity.pinField.getText().toString());
		} else {
			activity.hideProgress();
			DialogHelper.showMessage(activity.getString(R.string.label_error),
					activity.getString(R.string.fail),
					activity);
		}
	}
	
	public class LoginTask extends AsyncTask<String, Void, LoginResult> {

		@Override
		public LoginResult doInBackground(String... s) {
			LoginResult loginReparseResult = null;
			try {
				// Returns null on an ApiException, which handleLoginResult treats as a failed
				// login.
				loginReparseResult = CategoryApi.instance.login(s[0], s[1]);
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return loginReparseResult;
		}

		@Override
		public void onPostExecute(LoginResult landing) {
			hideProgress();
			handleLoginResult(RegisterActivity.this, landing);
		}
	}


	public static void handleLoginResult(RegisterActivity activity, LoginResult landing) {
		// Requires a result with a non-empty access token; a null result falls through to the
		// error dialog.
		if (landing != null && landing.accessToken.length() != 0) {
			FishTrackerApplication.putStringPref("accessToken",
					landing.accessToken);
			int roleId = landing.userId;
			// Stores the phone number, PIN and returned userId; the last two arguments are passed
			// as an empty string and null.
			FishTrackerApplication.saveConsumerCredentials(
					activity.phoneField.getText().toString(),
					activity.pinField.getText().toString(),
					roleId,
					"",
					null);
	
			activity.setResult(Activity.RESULT_OK);
	
			// Position 0 is the spinner's placeholder, so only a real port is saved.
			if (activity.portSpinner.getSelectedItemPosition() > 0) {
				User u = null;
				u = FishTrackerApplication.database.getCurrentUser();
				// With no stored user, a new one is created with the consumer id saved just above.
				if (u == null) {
					u = new User();
					u.id = FishTrackerApplication.getConsumerId();
				}
				u.region = activity.portSpinner.getSelectedItem().toString();
				FishTrackerApplication.database.insertUser(u);
			}
			
			// Finishing before starting HomeActivity keeps the register screen out of the back
			// stack.
			activity.finish();
			activity.startActivity(new Intent(activity, HomeActivity.class));
		} else {
			DialogHelper.showMessage(activity.getString(R.string.label_error),
					activity.getString(R.string.fail),
					activity);
		}
	}
	
			
	@Override
	public void onClick(View arg0) {
		if (arg0 == loginAsView) {
			startActivity(new Intent(this, OtherLoginActivity.class));
		} else if (arg0 == loginButton) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			// The checks run in this order and stop at the first failure, each showing its own
			// message.
			if (TextUtils.isEmpty(boatNameField.getText())) {
				DialogHelper.showMessage(getString(R.string.info),
						getString(R.string.required_enter_boat_name),
						this);
				return;
			}

			if (TextUtils.isEmpty(crewField.getText())) {
				DialogHelper.showMessage(getString(R.string.info),
						getString(R.string.required_enter_crew),
						this);
				return;
			}

			if (TextUtils.isEmpty(phoneField.getText())) {
				DialogHelper.showMessage(getString(R.string.info),
						getString(R.string.required_enter_phone),
						this);
				return;
			}
			// The phone number must be exactly 10 characters; its content is not checked beyond
			// that.
			if (phoneField.getText().toString().length() != 10) {
				DialogHelper.showMessage(getString(R.string.info),
						getString(R.string.invalid_phonenum),
						this);
				return;
			}
			if (TextUtils.isEmpty(pinField.getText())) {
				DialogHelper.showMessage(getString(R.string.info),
						getString(R.string.required_enter_pin),
						this);
				return;
			}
			if (portSpinner.getSelectedItemPosition() == 0) {
				DialogHelper.showMessage(getString(R.string.info),
						"Please select Port",
						this);
				return;
			}
			showProgress();
		
			String username = phoneField.getText().toString();
			String password = pinField.getText().toString();
			String boatname = boatNameField.getText().toString();
			String realname = crewField.getText().toString();
			String region = null; 
			// Always true after the port check above, so region is the selected port.
			if (portSpinner.getSelectedItemPosition() > 0) {
				region = portSpinner.getSelectedItem().toString();
			}
			RegisterTask task = new RegisterTask();
			task.execute(username, password, boatname, realname, region);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		boatNameField = (EditText) findViewById(R.id.boatName);
		portSpinner = (Spinner) findViewById(R.id.port); 
		crewField = (EditText) findViewById(R.id.crew);
		phoneField = (EditText) findViewById(R.id.phoneNum);
		pinField = (EditText) findViewById(R.id.pin);
		
		registerButton = (Button)findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		// Button and label texts are replaced by translations for the current language rather than
		// taken from the layout.
		registerButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_register));
		
		loginButton = (Button)findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		loginButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_login));

		phoneLabel = (TextView) findViewById(R.id.textPhone);
		phoneLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_username));
		
		boatNameLabel = (TextView) findViewById(R.id.textBoatName);
		boatNameLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_boat_name));
		
		crewLabel = (TextView) findViewById(R.id.textName);
		crewLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_crew));
		
		passwordLabel = (TextView) findViewById(R.id.textPassword);
		passwordLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_password));
		
		TextView portLabel = (TextView) findViewById(R.id.portLbl);
		portLabel.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_port));

		loginAsView = (TextView) findViewById(R.id.loginAs);
		loginAsView.setOnClickListener(this);
		
	}

}
