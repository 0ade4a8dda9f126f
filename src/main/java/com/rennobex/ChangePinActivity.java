/*
 * Lets the user change their PIN, using the same layout as the password screen. A click checks
 * that the PIN is not empty and matches its confirmation, then ChangePinTask sends it through
 * ServerApi.changePin on a background thread. The server replies with a LoginResult.
 * onTokenReceived stores its accessToken under the "accessToken" preference and closes the
 * activity, or shows the fail message if the token is missing or empty. A CodedException code goes
 * to handleHttpError instead.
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
import unnamed.Translations;

public class ChangePinActivity extends LoadingIndicator implements View.OnClickListener {

    public EditText pinInput;
    public EditText confirmPinInput;
    public Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the change-password layout, so the views with ids password and confirmPassword
        // hold the PIN and its confirmation.
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pinInput = findViewById(R.id.password);
        confirmPinInput = findViewById(R.id.confirmPassword);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        // The button label is set at runtime to menu_change_password, translated into the current
        // language by Translations.
        loginButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.menu_change_password));
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            boolean error = false;
            // The empty check runs first. Because of the else-if, at most one dialog is shown per
            // click, and the task starts only when both checks pass.
            if (TextUtils.isEmpty(pinInput.getText())) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_password_no_match),
                        this);
                error = true;
            } else if (confirmPinInput.getText().toString().equals(pinInput.getText().toString()) == false) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_password_no_match),
                        this);
                error = true;
            }

            if (error == false) {
                showProgress();
                ChangePinTask task = new ChangePinTask(pinInput.getText().toString());
                task.execute();
            }
        }
    }

    /**
     * Sends the new PIN and receives a LoginResult. The result stays null when a CodedException is
     * caught, and its code is kept in errorCode.
     */
    public class ChangePinTask extends AsyncTask<Void, Integer, LoginResult> {

        public String pin = null;
        public int errorCode = 0;

        public ChangePinTask(String pin) {
            this.pin = pin;
        }

        @Override
        public LoginResult doInBackground(Void... params) {
            LoginResult accessToken = null;
            try {
                accessToken = ServerApi.instance.changePin(pin);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return accessToken;
        }

        @Override
        public void onPostExecute(LoginResult result) {
            hideProgress();
            // With errorCode 0 the result can still be null, and onTokenReceived treats null as a
            // failure.
            if (errorCode == 0) {
                onTokenReceived(ChangePinActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * A null result or an empty token shows fail and keeps the screen open. Otherwise the token is
     * saved before the activity finishes.
     */
    public static void onTokenReceived(ChangePinActivity context, LoginResult accessToken) {
        if (accessToken == null || accessToken.accessToken.length() == 0) {
            DialogHelper.showMessage(context.getString(R.string.label_error),
                    context.getString(R.string.fail), context);
        } else {
            FishTrackerApplication.putStringPref("accessToken", accessToken.accessToken);
            context.finish();
        }
    }
}
