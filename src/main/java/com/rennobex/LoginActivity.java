/*
 * Shows the login screen, fills in stored credentials and signs in through ServerApi on a
 * background task. onCreate fills the fields, decrypting the stored password, and tries to log in
 * at once when credentials are already saved. The login button, register button and other-login
 * link are handled in onClick. attemptLogin validates input, retries every three seconds while
 * there is no network, and otherwise runs LoginTask. The task's result goes to handleLoginResult,
 * which either stores the token and opens HomeActivity or shows an error.
 */
package com.rennobex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import unnamed.Translations;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public EditText usernameField;
    public EditText passwordField;
    public Button loginButton;
    public Button registerButton;
    public TextView statusView;
    public TextView loginAsView;

    public Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        loginButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_login));

        registerButton = (Button) findViewById(R.id.register);
        registerButton.setOnClickListener(this);
        registerButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_register));

        String username = prefs.getString("CONSUMER_KEY", "");
        // The stored password is kept encrypted and is decrypted with this helper. A blank or
        // missing value leaves the field empty.
        CipherHelper ch = CipherHelper.create("CONSUMER_SECRET", "CONSUMER_SECRET", new byte[16]);

        String password = FishTrackerApplication.getStringPref("CONSUMER_SECRET");
        if (password != null && password.trim().length() != 0) {
            password = ch.decrypt(password);
        } else {
            password = "";
        }

        usernameField.setText(username);
        passwordField.setText(password);

        // statusView must be found before the attemptLogin call below, because its no-network
        // branch writes to it.
        statusView = (TextView) findViewById(R.id.status);

        ((TextView) findViewById(R.id.usernameLbl)).setText(
                Translations.getInstance().translateToCurrentLanguage(R.string.label_username));

        ((TextView) findViewById(R.id.passwordLbl)).setText(
                Translations.getInstance().translateToCurrentLanguage(R.string.label_password));

        // Logs in automatically when credentials are already saved, without waiting for a tap.
        if (FishTrackerApplication.hasConsumerCredentials()) {
            attemptLogin();
        }

        loginAsView = (TextView) findViewById(R.id.loginAs);
        loginAsView.setOnClickListener(this);
    }

    /**
     * Static and given the activity, so it reads the entered fields from ctx. A null result or an
     * empty token counts as a failure: an error is shown and the stored password is blanked. On
     * success the token, subscription status and entered username and password are saved. This
     * screen then finishes and HomeActivity opens with CLEAR_TOP.
     */
    public static void handleLoginResult(LoginActivity ctx, LoginResult res) {
        if (res == null || res.accessToken.length() == 0) {

            DialogHelper.showMessage(ctx.getString(R.string.label_error),
                    ctx.getString(R.string.fail), ctx);
            FishTrackerApplication.putStringPref("CONSUMER_SECRET", "");

        } else {
            String token = res.accessToken;
            FishTrackerApplication.putStringPref("accessToken", token);
            int consumerId = res.userId;
            FishTrackerApplication.putStringPref("subscription_status", res.userSubStatus);
            FishTrackerApplication.saveConsumerCredentials(ctx.usernameField.getText().toString(),
                    ctx.passwordField.getText().toString(), consumerId, "", null);

            ctx.finish();

            Intent intent = new Intent(ctx,
                    HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(intent);
        }

    }

    /**
     * The checks stop at the first empty field. No dialog is shown once the activity is finishing.
     */
    public final void attemptLogin() {

        // Check that a username was entered.
        if (TextUtils.isEmpty(usernameField.getText())) {
            if (!isFinishing()) {
                DialogHelper.showMessage(getString(R.string.info), getString(R.string.username_required), this);
            }
            return;
        }

        if (TextUtils.isEmpty(passwordField.getText())) {
            if (!isFinishing()) {
                DialogHelper.showMessage(getString(R.string.info), getString(R.string.password_required), this);
            }
            return;
        }

        // Without a connection, retry after three seconds.
        if (!this.isNetworkAvailable()) {
            statusView.setText(this.getString(R.string.No_internet_connection));
            showProgress();
            // The retry calls attemptLogin again, so it repeats every 3000 ms until a network is
            // found or a field turns out empty.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusView.setText("");
                    hideProgress();
                    attemptLogin();
                }
            }, 3000);
        } else {

            showProgress();

            // A new task is made each time because an AsyncTask can run only once. The username
            // and password are passed as params 0 and 1.
            LoginTask lt = new LoginTask();
            lt.execute(usernameField.getText().toString(), passwordField.getText().toString());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // Hides the keyboard using the password field's window before the login starts.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

            attemptLogin();
        } else if (view == registerButton) {
            Intent intent = new Intent(getApplicationContext(),
                    RegisterActivity.class);
            startActivity(intent);
        } else if (view == loginAsView) {
            Intent intent = new Intent(LoginActivity.this, OtherLoginActivity.class);
            startActivity(intent);
        }
    }

    public class LoginTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // A CodedException leaves the result null, which handleLoginResult treats as a failed
            // login.
            LoginResult token = null;
            try {
                String username = (String) params[0];
                String password = (String) params[1];
                token = ServerApi.instance.login(username, password);
            } catch (CodedException e) {
                e.printStackTrace();
            }
            return token;
        }

        @Override
        public void onPostExecute(Object br) {
            LoginResult res = (LoginResult) br;
            hideProgress();

            LoginActivity.handleLoginResult(LoginActivity.this, res);

        }

    }
}
