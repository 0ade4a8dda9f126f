/*
 * Registers a new user account from an email and password form. onClick checks that the email and
 * password are non-empty and that the confirmation matches, showing only the first failing
 * message. It then shows progress and runs RegisterTask off the main thread. onPostExecute hides
 * progress and passes an error-free result to onRegistered, which finishes on a non-zero result
 * and shows an error on zero.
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

import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

public class AddUserActivity extends LoadingIndicator implements View.OnClickListener {

    public Button registerButton;

    public EditText emailField;
    public EditText passwordField;
    public EditText confirmPasswordField;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        emailField = findViewById(R.id.emailId);
        passwordField = findViewById(R.id.password);
        confirmPasswordField = findViewById(R.id.confirmPassword);

        registerButton = findViewById(R.id.login);
        registerButton.setOnClickListener(this);

    }

    public class RegisterTask extends AsyncTask<Void, Integer, Integer> {

        public int errorCode = 0;

        public String email = null;
        public String password = null;

       public RegisterTask(String email, String password){
            this.email = email;
            this.password = password;
        }


        @Override
        public Integer doInBackground(Void... voids) {
            Integer res = null;
            try {
                // Only email and password come from the form; the remaining three register
                // arguments are passed as empty strings.
                res = ServerApi.instance.register(email, password, "", "", "");
            } catch (CodedException e) {
                e.printStackTrace();
                // A non-zero errorCode makes onPostExecute use handleHttpError instead of
                // onRegistered, so a null res from this path never reaches onRegistered.
                errorCode = e.code;
            }
            return res;
        }

        @Override
        public void onPostExecute(Integer res) {
            hideProgress();
            if (errorCode == 0) {
                onRegistered(AddUserActivity.this, res);
            } else {
                handleHttpError(errorCode);
            }
        }
    }


    @Override
    public void onClick(View v) {

        if (v == registerButton) {
            boolean isInputsValid = true;
            // Checks run in order and stop at the first failure, so an empty email hides any
            // password problem.
            if (TextUtils.isEmpty(emailField.getText())) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_invalid_user), this);
                isInputsValid = false;
            } else if (TextUtils.isEmpty(passwordField.getText())) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_invalid_user), this);
                isInputsValid = false;
            } else if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString())) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_password_no_match), this);
                isInputsValid = false;
            }

            if (isInputsValid) {

                showProgress();

                new RegisterTask(emailField.getText().toString(), passwordField.getText().toString()).execute();
            }
        }
    }

    public static void onRegistered(AddUserActivity activity, Integer res) {

        // A result of 0 keeps the form open with an error message; any other value closes the
        // screen.
        if (res.intValue() == 0) {
            DialogHelper.showMessage(activity.getString(R.string.label_error),
                    activity.getString(R.string.error_message), activity);
        } else {
            activity.finish();
        }
    }
}
