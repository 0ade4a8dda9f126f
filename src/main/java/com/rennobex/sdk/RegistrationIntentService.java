/*
 * When handled on the IntentService worker thread, sends a registrationComplete broadcast through
 * LocalBroadcastManager, which reaches only receivers registered with that manager inside this
 * app's process.
 */
package com.rennobex.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);

        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
