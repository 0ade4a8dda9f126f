/*
 * Lets the user set a new password in two server steps, then refreshes the stored access token. A
 * click on the submit button checks both fields and starts PasswordVerifyTask, which sends the new
 * password through ServerApi.updatePassword. If the returned count is nonzero, onPasswordVerified
 * starts AccessTokenTask, which logs in again with the consumer key and the password field.
 * onTokenReceived stores the new token under the "accessToken" preference and finishes the
 * activity. Each task keeps a CodedException's code in errorCode during doInBackground, and
 * onPostExecute on the main thread sends any nonzero code to handleHttpError.
 */
package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;

import unnamed.LoadingIndicator;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ServerApi;
import unnamed.LoginResult;

/**
 * The unqualified showProgress, hideProgress and handleHttpError calls in this class and its inner
 * tasks come from the LoadingIndicator superclass chain.
 */
public class ChangePasswordActivity extends LoadingIndicator implements View.OnClickListener {

    public EditText passwordInput;
    public EditText confirmPasswordInput;
    /**
     * This is the submit button: onClick acts only when the click comes from this exact view.
     */
    public Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        passwordInput = findViewById(R.id.password);
        confirmPasswordInput = findViewById(R.id.confirmPassword);
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            boolean error = false;
            // TextUtils.isEmpty is true for null or zero length, so a password made only of spaces
            // passes this check.
            if (TextUtils.isEmpty(passwordInput.getText())) {
                DialogHelper.showMessage(getString(R.string.label_error),
                        getString(R.string.label_invalid_user), this);
                error = true;
            } else if (confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())==false) {
                DialogHelper.showMessage(getString(R.string.label_error),
                        getString(R.string.label_password_no_match), this);
                error = true;
            }

            // Because of the else-if, a click shows at most one error dialog, and the task starts
            // only if neither check failed.
            if (error == false) {
                showProgress();
                // The password is copied as a String here, but onPasswordVerified reads the field
                // again for the login step.
                PasswordVerifyTask task = new PasswordVerifyTask(passwordInput.getText().toString());
                task.execute();
            }
        }
    }

    public class PasswordVerifyTask extends AsyncTask<Void, Integer, Integer> {

        public String password = null;
        /**
         * Zero means success. It is written in doInBackground and read in onPostExecute, which
         * AsyncTask runs on the main thread after doInBackground returns.
         */
        public int errorCode = 0;

        public PasswordVerifyTask(String password) {
            this.password = password;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Stays null when updatePassword throws, and onPostExecute then takes the
            // handleHttpError branch instead of using the result.
            Integer rows = null;
            try {
                rows = ServerApi.instance.updatePassword(password);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return rows;
        }

        @Override
        public void onPostExecute(Integer result) {
            hideProgress();
            // The progress indicator was hidden just above, so an error or the next stage starts
            // with no indicator showing.
            if (errorCode == 0) {
                onPasswordVerified(ChangePasswordActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Second stage: logs in with a client id and password to get a fresh LoginResult, reporting
     * failures the same way as PasswordVerifyTask.
     */
    public class AccessTokenTask extends AsyncTask<Void, Integer, LoginResult> {

        public String clientId = null;
        public String password = null;
        public int errorCode = 0;

        public AccessTokenTask(String clientId, String password) {
            this.clientId = clientId;
            this.password = password;
        }

        @Override
        public LoginResult doInBackground(Void... params) {
            LoginResult accessToken = null;
            try {
                accessToken = ServerApi.instance.login(clientId, password);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return accessToken;
        }

        @Override
        public void onPostExecute(LoginResult result) {
            hideProgress();
            if (errorCode == 0) {
                onTokenReceived(ChangePasswordActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Treats 0 from updatePassword as failure: 0 shows error_message, and any other value, such as
     * 1, shows progress again and starts the login step.
     */
    public static void onPasswordVerified(ChangePasswordActivity context, Integer result) {
        if (result.intValue() == 0) {
            DialogHelper.showMessage(context.getString(R.string.label_error),
                    context.getString(R.string.error_message), context);
        } else {
            // Re-authenticate with the new password to refresh the stored access token
            context.showProgress();
            AccessTokenTask task = context.new AccessTokenTask(FishTrackerApplication.getConsumerKey(), context.passwordInput.getText().toString());
            task.execute();
        }
    }

    /**
     * A null result or an empty accessToken string shows the fail message and keeps the screen
     * open, so the user can submit again.
     */
    public static void onTokenReceived(ChangePasswordActivity context, LoginResult accessToken) {
        if (accessToken == null || accessToken.accessToken.length() == 0) {
            DialogHelper.showMessage(context.getString(R.string.label_error),
                    context.getString(R.string.fail), context);
        } else {
            // The token is saved before finish, so it is already stored when the activity closes.
            FishTrackerApplication.putStringPref("accessToken", accessToken.accessToken);
            context.finish();
        }
    }
}
