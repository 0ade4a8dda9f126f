/*
 * Signs a user in with a username and password and, on success, stores the returned token and user
 * details before moving to the home screen. onCreate fills the fields from saved preferences. When
 * stored credentials exist it calls attemptLogin straight away, and the login button calls it too.
 * attemptLogin checks both fields and waits and retries while the network is down. It then runs
 * LoginTask, whose background call to ServerApi hands its result to handleLoginResult on the UI
 * thread. The progress indicator is shown before each wait or task and hidden when it ends.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennobex.hd.R;

import unnamed.BaseActivity;
import unnamed.CipherHelper;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.LoginResult;
import unnamed.ServerApi;

public class OtherLoginActivity extends BaseActivity implements View.OnClickListener {
	
	public EditText usernameField;
	public EditText passwordField;
	public TextView statusView;
	public Button loginButton;
	public Handler handler = new Handler();
	public TextView loginAsView;
	public Button registerButton;
	
	/**
	 * Runs the server login off the UI thread; params must hold the username at index 0 and the
	 * password at index 1, the order attemptLogin passes them in.
	 */
	public class LoginTask extends AsyncTask<String, String, LoginResult> {
		
		public LoginTask() {
		}
		
        @Override
        protected LoginResult doInBackground(String... params) {
        	LoginResult result = null;
            try {
            	String userId = params[0];
            	String password = params[1];
            	result = ServerApi.instance.login(userId, password);
			} catch (CodedException e) {
				e.printStackTrace();
			}
        	return result;
        }

        @Override
        protected void onPostExecute(LoginResult result) {
        	hideProgress();
        	handleLoginResult(OtherLoginActivity.this, result);
        }
		
	}
	/**
	 * Treats a missing result or an empty access token as failure and shows the error dialog.
	 * Otherwise it saves the token, user type and subscription status as string preferences,
	 * stores the credentials and opens the home screen.
	 */
	public static void handleLoginResult(OtherLoginActivity activity, LoginResult result) {
		if(result==null || result.accessToken.length() == 0) {
    		DialogHelper.showDialog(activity.getString(R.string.label_error), activity.getString(R.string.fail), activity);
		} else {
			String authToken = result.accessToken;
			int userId = result.userId;
			FishTrackerApplication.putStringPref("accessToken", authToken);
			FishTrackerApplication.putStringPref("user_type", result.userType);
			FishTrackerApplication.putStringPref("user_sub_status", result.userSubStatus);
			// Username and password are read from the fields as they stand when the task finishes,
			// not from the values sent to the server, with an empty string and null as the last
			// two arguments.
			FishTrackerApplication.saveConsumerCredentials(activity.usernameField.getText().toString(), activity.passwordField.getText().toString(), userId, "", null);
			activity.navigateToHome();
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        this.usernameField = (EditText) findViewById(R.id.username);
        this.passwordField = (EditText) findViewById(R.id.password);
        this.loginButton = (Button) findViewById(R.id.login);
        this.loginButton.setOnClickListener(this);
        this.registerButton = (Button) findViewById(R.id.register);
        this.registerButton.setOnClickListener(this);
        // The fields are prefilled from stored preferences; the secret is kept encrypted and goes
        // through CipherHelper before it is put in the password field.
        String cons_key = prefs.getString("CONSUMER_KEY", "");
		String cons_sec = CipherHelper.create("CONSUMER_SECRET", "CONSUMER_SECRET", new byte[16]).decrypt(prefs.getString("CONSUMER_SECRET", ""));
        this.usernameField.setText(cons_key);		
		this.passwordField.setText(cons_sec);
		this.usernameField.setInputType(InputType.TYPE_CLASS_TEXT);
        this.statusView = (TextView) findViewById(R.id.status);
        ((TextView)findViewById(R.id.usernameLbl)).setText(R.string.label_user_name);
        // With saved credentials the login starts before the user touches anything.
        if (FishTrackerApplication.hasConsumerCredentials()) {
        	attemptLogin();
		}
        loginAsView = (TextView) findViewById(R.id.loginAs);
        loginAsView.setOnClickListener(this);
        // The login-as link and the register button are hidden after their listeners are set, so
        // the user cannot reach them from this screen.
        loginAsView.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
	}

	public final void attemptLogin() {
		if (TextUtils.isEmpty(this.usernameField.getText())) {
			if(!isFinishing()) DialogHelper.showDialog(getString(R.string.info), getString(R.string.username_required), this);
            return;
        }
        if (TextUtils.isEmpty(this.passwordField.getText())) {
        	if(!isFinishing()) DialogHelper.showDialog(getString(R.string.info), getString(R.string.password_required), this);
			return;
		}
        // Without a network it shows the status and progress, then after 3000 ms clears both and
        // calls attemptLogin again. This repeats every three seconds until the network returns or
        // a field is empty.
        if(!isNetworkAvailable()) {		        
	        //set the status as No internet connection
        	this.statusView.setText(getString(R.string.No_internet_connection));
	        //Show progress bar
        	showProgress();
        	//retry login after 3 secs
	        handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					statusView.setText("");
					hideProgress();
					attemptLogin();
				}
			}, (long) 3000); 
		} else {
			showProgress();	        	
			new LoginTask().execute(this.usernameField.getText().toString(), this.passwordField.getText().toString());
		}
	}

	@Override
	public void onClick(View v) {
		if(this.loginButton == v) {
			// Hide the soft keyboard attached to the password field's window before the login
			// starts.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.passwordField.getWindowToken(), 0);
			attemptLogin();
		} else if(v == this.registerButton) {
			startActivity(new Intent(this.getApplicationContext(), RegisterActivity.class));
		}
	}
}
