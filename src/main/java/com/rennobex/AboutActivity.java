/*
 * Shows an about screen built from a JSON text holding a message, a website and a contact email
 * and phone. onCreate first binds the copy cached in shared preferences under ABOUT_US, if it is
 * non-blank. Then, when the network is available, it shows progress and starts FetchAboutTask to
 * GET the JSON again. A result whose intValue is 1001 overwrites the cache and is rebound, so the
 * screen refreshes in place, and the call and email buttons use the contact fields that binding
 * stores.
 */
package com.rennobex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;

import unnamed.BaseActivity;
import unnamed.JsonFieldReader;
import unnamed.JsonHelper;
import unnamed.ServerApi;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only by bindAboutInfo and read by onClick; the buttons get their listener in that
     * same method, so a click always sees the values from the last bind.
     */
    public String contactPhone;
    public String contactEmail;

    public static void showAboutInfo(AboutActivity about, String json) {
        about.bindAboutInfo(json);
    }

    /**
     * Can run twice per launch, once with the cached text and once with the fresh reply; each run
     * replaces every view's text and registers the same listener again.
     */
    public final void bindAboutInfo(String json) {

        TextView tView = (TextView) findViewById(R.id.content);
        TextView wView = (TextView) findViewById(R.id.website);


        JsonFieldReader reader = new JsonFieldReader();
        reader.json = json;

        tView.setText(reader.optString("message"));
        wView.setText(reader.optString("website"));
        contactEmail = reader.optString("contact_email");
        contactPhone = reader.optString("contact_phone");

        Button btn = (Button) findViewById(R.id.call);
        btn.setOnClickListener(this);
        btn.setText(contactPhone);

        btn = (Button) findViewById(R.id.email);
        btn.setOnClickListener(this);
        btn.setText(contactEmail);
    }

    public class FetchAboutTask extends AsyncTask<Void, Void, JsonHelper> {
        @Override
        public JsonHelper doInBackground(Void ... params) {
            ServerApi api = ServerApi.instance;
            String url = "http://www.catchboard.example/about.json";
            return api.sendRequest("GET", null, url);
        }

        @Override
        public void onPostExecute(JsonHelper result) {

            hideProgress();

            // Any other code leaves both the cached text and the views as they were.
            if (result.intValue == 1001) {

                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ABOUT_US", result.stringValue);
                edit.commit();

                showAboutInfo(AboutActivity.this, result.stringValue);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.about);

        // Binding the cache before the request gives the screen content while offline or while the
        // fetch runs.
        final String json = prefs.getString("ABOUT_US", null);
        if(json != null && json.trim().length() > 0) {
            bindAboutInfo(json);
        }

        boolean networkAvailable = isNetworkAvailable();
        if (networkAvailable) {
            showProgress();
            new FetchAboutTask().execute();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.call) {

            FlurryAgent.logEvent("Clicked About Call Button");
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contactPhone, null));
            startActivity(callIntent);
        } else if (v.getId() == R.id.email) {

            FlurryAgent.logEvent("Clicked About Email Button");

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contactEmail});
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Enquiry");

            startActivity(Intent.createChooser(i, "Send Email"));
        }

    }
}
