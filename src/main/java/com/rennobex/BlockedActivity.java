/*
 * Shows a full-screen blocked notice with the user's message and offers call and email buttons for
 * contacting support. The contact details come from an "about" JSON document. A copy cached in
 * preferences under "ABOUT_US" is applied at once, and a fresh copy is fetched over the network,
 * cached and applied again. Tapping a button opens the dialer or an email chooser and logs a
 * Flurry event.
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
import com.rennobex.models.User;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.SecureHttpClient;
import unnamed.JsonFieldReader;

public class BlockedActivity extends BaseActivity implements View.OnClickListener {

	public String phone;
	public String email;
    public User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.blocked);
        this.user = (User) getIntent().getParcelableExtra("extra");
        if (user != null) {
            TextView contentTextview = (TextView) findViewById(R.id.content);
            contentTextview.setText(user.userMessage);
            System.out.println(new StringBuilder("jordan:").append(user.userMessage).toString());
        }
        // Applying the cached copy first lets the buttons work while offline or before the fetch
        // returns.
        String aboutUs = prefs.getString("ABOUT_US", null);
        if (aboutUs != null && aboutUs.trim().length() > 0) {
            applyAboutInfo(aboutUs);
        }
        if (isNetworkAvailable()) {
            new FetchAboutTask().execute();
        }
    }

    public class FetchAboutTask extends AsyncTask<Void, Void, JsonFieldReader> {

        public FetchAboutTask() {
            // empty
        }

        @Override
        protected JsonFieldReader doInBackground(Void... blah) {
            SecureHttpClient client = new SecureHttpClient();
            JsonFieldReader reader = client.sendRequest("GET", null, "https://shop.example/about.json");
            return reader;
        }

        @Override
        protected void onPostExecute(JsonFieldReader reader) {
            // Only a status of 1001 replaces the cache. Any other status keeps the values already
            // applied.
            if (reader.status == 1001) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ABOUT_US", reader.json);
                editor.commit();
                onAboutLoaded(BlockedActivity.this, reader.json);
            }
        }
    }

    public static void onAboutLoaded(BlockedActivity activity, String aboutUs) {
        activity.applyAboutInfo(aboutUs);
    }

    /**
     * Email and phone are parsed independently, so a missing, null or unparsable field becomes ""
     * without affecting the other. The button click listeners are attached only here, so if
     * neither a cache nor a fetch ever supplies the JSON, the buttons do nothing.
     */
    public final void applyAboutInfo(String aboutUs) {
        try {
            JSONObject json = new JSONObject(aboutUs);
            if (json.has("contact_email") && !json.isNull("contact_email")) {
                email = json.getString("contact_email");
            } else {
                email = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            email = "";
        }

        try {
            JSONObject json = new JSONObject(aboutUs);
            if (json.has("contact_phone") && !json.isNull("contact_phone")) {
                phone = json.getString("contact_phone");
            } else {
                phone = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            phone = "";
        }

        Button callButton = (Button) findViewById(R.id.call);
        callButton.setOnClickListener(this);
        callButton.setText(phone);

        Button emailButton = (Button) findViewById(R.id.email);
        emailButton.setOnClickListener(this);
        emailButton.setText(email);
    }

    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.call) {
			FlurryAgent.logEvent("Clicked About Call Button");
			// Builds a tel: URI from the stored number; ACTION_DIAL only fills in the dialer and
			// does not place the call.
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
	        startActivity(dial);	
		} else if (v.getId() == R.id.email) {
			FlurryAgent.logEvent("Clicked About Email Button");
			Intent mail = new Intent(android.content.Intent.ACTION_SEND);
			mail.setType("text/plain");
			// EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
			mail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			mail.putExtra(Intent.EXTRA_SUBJECT, "Enquiry");
			startActivity(Intent.createChooser(mail, "Send Email"));
		}
	}
}
