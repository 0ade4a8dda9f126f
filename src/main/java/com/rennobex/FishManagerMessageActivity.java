/*
 * Lets the user compose and send one of five alert kinds: distress, weather, cyclone, PFZ or
 * other. The radio group in onCreate decides which input fields are visible for the chosen kind.
 * On a send click, onClick checks that the kind's required fields are filled. It then builds an
 * Offer whose details string comes from buildQuery and whose date is the current time.
 * SendOfferTask posts the Offer through ServerApi off the main thread, then either closes the
 * screen or passes the error code to handleHttpError.
 */
package com.rennobex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Offer;

import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.LoadingIndicator;
import unnamed.MapMode;
import unnamed.ServerApi;
import unnamed.CodedException;

public class FishManagerMessageActivity extends LoadingIndicator implements View.OnClickListener {

    /**
     * All view fields are bound once in onCreate and stay null before it runs, so onClick,
     * buildQuery and the checked-change listener depend on onCreate having completed.
     */
    public EditText messageInput;
    public EditText radiusInput;
    public LinearLayout latLngLayout;
    public Button sendButton;
    public EditText latInput;
    public EditText lngInput;
    public EditText directionInput;
    /**
     * The checked button in this group picks the alert kind, and that one choice drives both field
     * visibility in the listener and the t= value chosen in onClick.
     */
    public RadioGroup optionsGroup;
    public RadioButton alertDistressButton;
    public RadioButton alertWeatherButton;
    public RadioButton alertCycloneButton;
    public RadioButton alertPfzButton;
    public RadioButton alertOtherButton;
    /**
     * Shown only for the cyclone kind; its checked stage becomes the optional s= part of the
     * query.
     */
    public RadioGroup cycloneStagesGroup;
    public EditText windSpeedInput;
    public RadioButton cycloneAlertButton;
    public RadioButton cycloneWarningButton;
    public RadioButton cycloneConfirmedButton;
    /**
     * Shown only for the distress kind; its checked option becomes the optional m= part of the
     * query.
     */
    public RadioGroup datGroup;
    public RadioButton datMechanizedButton;
    public RadioButton datMissingButton;
    public RadioButton datTraditionalButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_manager_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        messageInput = (EditText) findViewById(R.id.message);
        radiusInput = (EditText) findViewById(R.id.radius);

        latLngLayout = (LinearLayout) findViewById(R.id.latLng);

        sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        latInput = (EditText) findViewById(R.id.lat);
        lngInput = (EditText) findViewById(R.id.lng);
        directionInput = (EditText) findViewById(R.id.direction);

        alertDistressButton = (RadioButton) findViewById(R.id.alertDistress);
        alertWeatherButton = (RadioButton) findViewById(R.id.alertWeather);
        alertCycloneButton = (RadioButton) findViewById(R.id.alertCyclone);
        alertPfzButton = (RadioButton) findViewById(R.id.alertPfz);
        alertOtherButton = (RadioButton) findViewById(R.id.alertOther);
        cycloneStagesGroup = (RadioGroup) findViewById(R.id.cyloneStages);
        windSpeedInput = (EditText) findViewById(R.id.windSpeed);
        cycloneAlertButton = (RadioButton) findViewById(R.id.cycloneAlert);
        cycloneWarningButton = (RadioButton) findViewById(R.id.cycloneWarning);
        cycloneConfirmedButton = (RadioButton) findViewById(R.id.cycloneConfirmed);
        datGroup = (RadioGroup) findViewById(R.id.dat);
        datMechanizedButton = (RadioButton) findViewById(R.id.datMechanized);
        datMissingButton = (RadioButton) findViewById(R.id.datMissing);
        datTraditionalButton = (RadioButton) findViewById(R.id.datTraditional);

        optionsGroup = (RadioGroup) findViewById(R.id.options);
        // Each branch sets the visibility of all seven field views, so no field left visible by
        // the previously chosen kind stays on screen. An id matching none of the branches changes
        // nothing.
        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.alertOther) {
                    latLngLayout.setVisibility(View.GONE);
                    messageInput.setVisibility(View.VISIBLE);

                    radiusInput.setVisibility(View.GONE);
                    directionInput.setVisibility(View.GONE);
                    cycloneStagesGroup.setVisibility(View.GONE);

                    windSpeedInput.setVisibility(View.GONE);
                    datGroup.setVisibility(View.GONE);
                } else if (checkedId == R.id.alertDistress) {
                    messageInput.setVisibility(View.GONE);
                    latLngLayout.setVisibility(View.VISIBLE);
                    radiusInput.setVisibility(View.VISIBLE);
                    // The weather branch changes this hint to a speed prompt, so distress and
                    // cyclone both set it back to the radius prompt.
                    radiusInput.setHint(R.string.label_enter_radius);

                    directionInput.setVisibility(View.GONE);
                    cycloneStagesGroup.setVisibility(View.GONE);

                    windSpeedInput.setVisibility(View.GONE);
                    datGroup.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.alertWeather) {
                    messageInput.setVisibility(View.GONE);
                    radiusInput.setVisibility(View.VISIBLE);
                    // Weather reuses the radius field to hold a speed. Only the hint changes, and
                    // buildQuery still sends the typed value as r=.
                    radiusInput.setHint(R.string.enter_speed_km);
                    latLngLayout.setVisibility(View.VISIBLE);
                    radiusInput.setVisibility(View.VISIBLE);
                    directionInput.setVisibility(View.GONE);
                    cycloneStagesGroup.setVisibility(View.GONE);

                    windSpeedInput.setVisibility(View.GONE);
                    datGroup.setVisibility(View.GONE);
                } else if (checkedId == R.id.alertPfz) {
                    messageInput.setVisibility(View.VISIBLE);
                    latLngLayout.setVisibility(View.GONE);
                    radiusInput.setVisibility(View.GONE);
                    directionInput.setVisibility(View.GONE);
                    cycloneStagesGroup.setVisibility(View.GONE);

                    windSpeedInput.setVisibility(View.GONE);
                    datGroup.setVisibility(View.GONE);
                } else if (checkedId == R.id.alertCyclone) {
                    messageInput.setVisibility(View.GONE);
                    latLngLayout.setVisibility(View.VISIBLE);
                    radiusInput.setVisibility(View.VISIBLE);
                    directionInput.setVisibility(View.VISIBLE);
                    cycloneStagesGroup.setVisibility(View.VISIBLE);

                    windSpeedInput.setVisibility(View.VISIBLE);
                    datGroup.setVisibility(View.GONE);
                    radiusInput.setHint(R.string.label_enter_radius);
                }
            }
        });
        // The button is checked only after the listener is registered, so the listener can apply
        // the distress layout as the starting state, provided the button was not already checked
        // by the layout.
        alertDistressButton.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            // Cleared by any failed check below. When it is false, the error dialog is the only
            // result and nothing is sent.
            boolean sendable = true;
            // Distress, weather and cyclone all need latitude, longitude and the radius field. For
            // weather that field holds the speed.
            if (alertDistressButton.isChecked() || alertWeatherButton.isChecked() || alertCycloneButton.isChecked()) {
                // For cyclone, direction and wind speed are not checked, so empty ones go out as
                // an empty d= or w= value.
                if (TextUtils.isEmpty(lngInput.getText()) || TextUtils.isEmpty(latInput.getText()) || TextUtils.isEmpty(radiusInput.getText())) {
                    Activity activity = this;
                    DialogHelper.showAlert(activity.getString(R.string.label_error), activity.getString(R.string.enter_values), this);
                    sendable = false;
                }

            } else if (alertPfzButton.isChecked()) {
                if (TextUtils.isEmpty(messageInput.getText())) {
                    Activity activity = this;
                    DialogHelper.showAlert(activity.getString(R.string.label_error), activity.getString(R.string.enter_values), this);
                    sendable = false;
                }
            } else if (alertOtherButton.isChecked()) {
                if (TextUtils.isEmpty(messageInput.getText())) {
                    Activity activity = this;
                    DialogHelper.showAlert(activity.getString(R.string.label_error), activity.getString(R.string.enter_values), this);
                    sendable = false;
                }
            }

            // The kind chosen here must match the kind validated above. Both read the same radio
            // buttons, and nothing changes between the two reads within one click.
            if (sendable) {
                Offer offer = new Offer();
                // The send time is taken on the device when the button is pressed, not when the
                // server replies.
                offer.date = DateUtils2.toIsoString(System.currentTimeMillis());

                if (alertDistressButton.isChecked()) {
                    offer.details = buildQuery(MapMode.ALERT_DISTRESS);
                } else if (alertWeatherButton.isChecked()) {
                    offer.details = buildQuery(MapMode.ALERT_WEATHER);
                } else if (alertCycloneButton.isChecked()) {
                    offer.details = buildQuery(MapMode.ALERT_CYCLONE);
                } else if (alertPfzButton.isChecked()) {
                    offer.details = buildQuery(MapMode.ALERT_PFZ);
                } else if (alertOtherButton.isChecked()) {
                    offer.details = buildQuery(MapMode.ALERT_OTHER);
                }

                // The progress indicator shown here is hidden in SendOfferTask.onPostExecute on
                // both the success path and the error path.
                showProgress();
                new SendOfferTask(offer).execute();
            }
        }
    }

    /**
     * Encodes the form as key=value pairs joined by '&', with field text appended exactly as typed
     * and no encoding. Example: distress with lat 12.5, lng 80.1, radius 5 and the missing option
     * checked gives "t=" + ALERT_DISTRESS + "&l=12.5&g=80.1&r=5&m=" + DAT_MISSING.
     */
    public final String buildQuery(int mapMode) {
        StringBuffer query = new StringBuffer();

        query.append("t=");
        query.append(mapMode);
        query.append("&");

        // The three map-based kinds share the l, g and r keys. Cyclone then adds d, w and s, while
        // distress adds m.
        if (mapMode == MapMode.ALERT_CYCLONE || mapMode == MapMode.ALERT_DISTRESS || mapMode == MapMode.ALERT_WEATHER) {
            query.append("l=");
            query.append(latInput.getText().toString());
            query.append("&");
            query.append("g=");
            query.append(lngInput.getText().toString());
            query.append("&");
            query.append("r=");
            query.append(radiusInput.getText().toString());

            if (mapMode == MapMode.ALERT_CYCLONE) {
                query.append("&");
                query.append("d=");
                query.append(directionInput.getText().toString());

                query.append("&");
                query.append("w=");
                query.append(windSpeedInput.getText().toString());
                // The stage is optional. If no stage button is checked, no s= pair is appended,
                // and the query ends at w=.
                if (cycloneAlertButton.isChecked()) {
                    query.append("&s=");
                    query.append(MapMode.CYCLONE_ALERT);
                } else if (cycloneWarningButton.isChecked()) {
                    query.append("&s=");
                    query.append(MapMode.CYCLONE_WARNING);
                } else if (cycloneConfirmedButton.isChecked()) {
                    query.append("&s=");
                    query.append(MapMode.CYCLONE_CONFIRMED);
                }
            } else if (mapMode == MapMode.ALERT_DISTRESS) {
                // As with the cyclone stage, no m= pair is added when none of the three options is
                // checked.
                if (datMissingButton.isChecked()) {
                    query.append("&m=");
                    query.append(MapMode.DAT_MISSING);
                } else if (datTraditionalButton.isChecked()) {
                    query.append("&m=");
                    query.append(MapMode.DAT_TRADITIONAL);
                } else if (datMechanizedButton.isChecked()) {
                    query.append("&m=");
                    query.append(MapMode.DAT_MECHANIZED);
                }
            }
        } else if (mapMode == MapMode.ALERT_PFZ) {
            // The t= part already ends in '&', so PFZ gives "t=" + ALERT_PFZ + "&m=" followed by
            // the message text.
            query.append("m=");
            query.append(messageInput.getText().toString());
        } else if (mapMode == MapMode.ALERT_OTHER) {
            // The other kind also sends the radius field's current text, even though its layout
            // hides that field. The value is whatever was typed while another kind was selected,
            // or empty.
            query.append("r=");
            query.append(radiusInput.getText().toString());
            query.append("&");
            query.append("m=");
            query.append(messageInput.getText().toString());
        }

        // For kinds other than these five, only "t=<mode>&" is returned.
        return query.toString();
    }

    /**
     * Holds the Offer to send and records a failure code for onPostExecute, since doInBackground
     * cannot touch views.
     */
    public class SendOfferTask extends AsyncTask<Void, Void, Offer> {
        /**
         * Zero means no CodedException was caught. A nonzero value is the exception's code.
         */
        public int errorCode = 0;
        public Offer offer = null;

        public SendOfferTask(Offer offer) {
            this.offer = offer;
        }

        @Override
        public Offer doInBackground(Void... params) {
            Offer result = null;
            try {
                result = ServerApi.instance.sendMessage(offer);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return result;
        }

        @Override
        public void onPostExecute(Offer result) {
            // Runs on the main thread after doInBackground, so it can update the progress view and
            // show dialogs.
            hideProgress();

            // Success is judged by errorCode alone, so a null result with no exception still
            // closes the screen.
            if (errorCode == 0) {
                FishManagerMessageActivity.finishAfterSend(FishManagerMessageActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * The result argument is not used, so the screen closes whatever the server returned.
     */
    public static void finishAfterSend(FishManagerMessageActivity activity, Offer result) {
        activity.closeActivity();
    }

    public final void closeActivity() {
        finish();
    }
}
