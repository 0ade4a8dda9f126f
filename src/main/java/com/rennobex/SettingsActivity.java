/*
 * Shows the shop's delivery, tax and contact settings for editing and saves them to the server.
 * onCreate copies six values from the shared ServerApi.company into the inputs. Tapping update
 * parses the three numeric inputs, writes all six values back into that same shared object and
 * starts UpdateSettingsTask, which sends the object from a background thread. The progress
 * indicator goes up just before the task starts and comes down in onPostExecute. onPostExecute
 * then reports an HTTP error, shows an error alert, or closes the screen, depending on the
 * outcome.
 */
package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Company;

import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;
import unnamed.UiUtils;

/**
 * showProgress, hideProgress and handleHttpError are called without a qualifier and are not
 * defined here, so they come from the superclass chain.
 */
public class SettingsActivity extends LoadingIndicator implements View.OnClickListener {

    public EditText minDeliveryAmountInput;
    public EditText deliveryFeeInput;
    public EditText taxNameInput;
    public EditText taxPercentageInput;
    public EditText phoneInput;
    public EditText emailInput;

    public Button updateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);

        minDeliveryAmountInput = (EditText) findViewById(R.id.minDeliveryAmount);
        deliveryFeeInput = (EditText) findViewById(R.id.deliveryFee);
        taxNameInput = (EditText) findViewById(R.id.taxName);
        taxPercentageInput = (EditText) findViewById(R.id.taxPercentage);
        phoneInput = (EditText) findViewById(R.id.phoneNum);
        emailInput = (EditText) findViewById(R.id.emailId);

        updateButton = (Button) findViewById(R.id.update);

        // Initialize the button with a click listener.
        updateButton.setOnClickListener(this);

        // ServerApi.company must already be loaded before this screen opens. The inputs are filled
        // from it only here, so later changes to it are not shown until the activity is created
        // again.
        Company company = ServerApi.company;

        // The numeric values are turned into text by appending them to an empty builder, so a fee
        // of 5 shows as "5".
        minDeliveryAmountInput.setText(UiUtils.newStringBuilder("").append(company.minimumDeliveryAmount).toString());
        deliveryFeeInput.setText(UiUtils.newStringBuilder("").append(company.deliveryFee).toString());
        taxNameInput.setText(UiUtils.newStringBuilder("").append(company.taxName).toString());
        taxPercentageInput.setText(UiUtils.newStringBuilder("").append(company.taxPercentage).toString());
        phoneInput.setText(UiUtils.newStringBuilder("").append(company.phoneNum).toString());
        emailInput.setText(company.email);
    }

    /**
     * Sends ServerApi.company, into which onClick has already written the new values, to the
     * server (ServerApi.updateCompany).
     */
    public class UpdateSettingsTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Written on the background thread and read in onPostExecute on the UI thread; 0 means no
         * CodedException was caught.
         */
        public int errorCode = 0;

        @Override
        public Integer doInBackground(Void... voids) {
            // Stays null when updateCompany throws, in which case the catch block records the code
            // for onPostExecute.
            Integer result = null;

            try {
                if (false) {
                    throw (CodedException) null;
                }
                // The result is updateCompany's: 1 when the server kept the new values, else 0.
                if (ServerApi.instance == null) {
                    throw null;
                }
                result = ServerApi.instance.updateCompany(ServerApi.company);

            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Hidden before any branch, so the indicator is gone whichever outcome follows.
            hideProgress();

            if (errorCode != 0) {
                handleHttpError(errorCode);
            } else {
                // A failed update (0) shows an error; a saved one finishes the screen.
                showUpdateResult(SettingsActivity.this, result);
            }
        }
    }

    /**
     * Static, so it takes the activity as a parameter. Any non-zero result counts as saved, not
     * only 1.
     */
    public static void showUpdateResult(SettingsActivity activity, int result) {

        if (result == 0) {
            DialogHelper.showAlert(activity.getString(R.string.label_error), activity.getString(R.string.error_message), activity);
        } else {
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {

        // The update button is the only view this class registers itself on.
        if (v == updateButton) {
            // parseInt and parseDouble throw NumberFormatException on empty or non-numeric input;
            // the numbers are parsed before showProgress and before the company is modified, and
            // bad input shows an error alert instead.
            int deliveryFee;
            int minimumDeliveryAmount;
            double taxPercentage;
            try {
                deliveryFee = Integer.parseInt(deliveryFeeInput.getText().toString());
                minimumDeliveryAmount = Integer.parseInt(minDeliveryAmountInput.getText().toString());
                taxPercentage = Double.parseDouble(taxPercentageInput.getText().toString());
            } catch (NumberFormatException e) {
                DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.error_message), this);
                return;
            }

            // Because parsing comes first, a number that fails to parse returns early without ever
            // raising the indicator or touching the company.
            showProgress();

            // The shared company object is changed in place before the request. These values
            // therefore stay in ServerApi.company even if the server rejects them or the call
            // throws.
            ServerApi.company.deliveryFee = deliveryFee;
            ServerApi.company.minimumDeliveryAmount = minimumDeliveryAmount;
            ServerApi.company.taxName = taxNameInput.getText().toString();
            ServerApi.company.taxPercentage = taxPercentage;
            ServerApi.company.phoneNum = phoneInput.getText().toString();
            ServerApi.company.email = emailInput.getText().toString();

            new UpdateSettingsTask().execute(new Void[0]);
        }
    }
}
