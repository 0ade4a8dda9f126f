/*
 * Lets a user find another account by a ten-digit phone number, then set its boat id and sponsor.
 * Clicking add checks the number, hides the profile panel and update button, and runs
 * LookupUserTask in the background. A user that is found is stored in the user field and shown
 * with its picture. Clicking update copies the boat id text and the id of the person from the
 * launching intent into that user, and sends it with UpdateUserTask as a PUT. The user field links
 * the two steps: update does nothing until a lookup succeeds, and a successful update clears it
 * again.
 */
package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.models.Person;
import com.rennobex.models.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.BitmapCallback;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.JsonHelper;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class PersonUpdateActivity extends BaseActivity implements View.OnClickListener{
	public EditText phoneInput;
	/**
	 * Set only by a successful lookup. It is cleared when a new lookup starts or when an update
	 * succeeds.
	 */
	public User user = null;
	public Button updateButton;
	/**
	 * Read from the "extra" intent extra in onCreate. Its id becomes the sponsor id on update, so
	 * it must be present before update is clicked.
	 */
	public Person person;

	public PersonUpdateActivity() {
		new ArrayList<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personupdate);

		phoneInput = findViewById(R.id.phoneNum);
		ListView productList = findViewById(R.id.list);

		Button addButton = findViewById(R.id.add);
		addButton.setOnClickListener(this);
		updateButton = findViewById(R.id.update);
		updateButton.setOnClickListener(this);
		person = getIntent().getParcelableExtra("extra");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.add) {

			FlurryAgent.logEvent("Clicked Add Contact Button");

			if (TextUtils.isEmpty(phoneInput.getText())) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.required_enter_phone), this);
				return;
			}

			// Exactly ten characters are required. The content is not checked here, so any
			// ten-character text goes on to the lookup.
			if (phoneInput.getText().toString().length() != 10) {
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.invalid_phonenum), this);
				return;
			}

			String phone = phoneInput.getText().toString();

			// Dropping the previous user and hiding its panel before the lookup means update has
			// nothing to send if this lookup fails.
			user = null;
			findViewById(R.id.profile).setVisibility(View.INVISIBLE);
			updateButton.setVisibility(View.INVISIBLE);
            showProgress();
			AsyncTask<String, Void, User> task = new LookupUserTask(phone).execute(phone);
		}else {
			//update
			if(updateButton == v) {
				if(user == null){
					//nothing selected
				}else{
					//make PUT request
					//set boat id
					EditText boatIdText = (EditText) findViewById(R.id.boatID);
					// The edited boat id is written onto the looked-up User object itself, so it
					// stays there even if the request later fails.
					user.boatId = boatIdText.getText().toString();

					user.sponsorId = person.id;

					showProgress();
					new UpdateUserTask(user).execute();
				}
			}
		}
	}


	public class UpdateUserTask extends AsyncTask<Void, Void, Integer> {
		public User updatedUser;
		public UpdateUserTask(User user){
			this.updatedUser = user;
		}
		@Override
		public Integer doInBackground(Void... arg0) {
			// 0 marks failure, and onPostExecute treats any result above zero as success.
			Integer res = 0;
			JSONObject body = new JSONObject();
			try {
				body.put("boat_id", updatedUser.boatId);
				body.put("subscriptionStatus", "" + updatedUser.sponsorId);
				body.put("sponsorId", updatedUser.sponsorId);
			} catch (JSONException e) {
				e.printStackTrace();
				return res;
			}
			String url = String.format("http://www.tracker.example:3001/api/happy_users/%d?access_token=%s",
					updatedUser.id, FishTrackerApplication.getAccessToken());
			JsonHelper response = ServerApi.instance.sendRequest("PUT", body.toString(), url);
			// Only a response whose intValue is 1001 is parsed. Any other code, or a body that
			// fails to parse, leaves res at 0.
			if (response.intValue == 1001) {
				try {
					res = User.fromJson(new JSONObject(response.stringValue)).id;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return res;
		}

		@Override
		public void onPostExecute(final Integer code) {
			hideProgress();

			// On success the user and its panel are cleared, so a second update needs a new
			// lookup.
			if(code > 0){
				user = null;
				findViewById(R.id.profile).setVisibility(View.INVISIBLE);
				updateButton.setVisibility(View.INVISIBLE);
				DialogHelper.showMessage(getString(R.string.info), getString(R.string.label_updated), PersonUpdateActivity.this);
			}else{
				DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_updated_fail), PersonUpdateActivity.this);
			}

		}
	}


	/**
	 * The phone number used is the one passed to execute. The constructor argument is not stored.
	 */
	public class LookupUserTask extends AsyncTask<String, Void, User> {

		public LookupUserTask(String phoneNum){
		}

		@Override
		public User doInBackground(String... params) {
			User value = null;
			try {
				// A CodedException is printed and yields null, which onPostExecute reports as not
				// found.
				value = ServerApi.instance.findUserByPhone(params[0]);
			} catch (CodedException n) {
				n.printStackTrace();
			}
			return value;
		}

		@Override
		public void onPostExecute(final User result) {
			hideProgress();

			// A user with an id of 0 or below is treated as not found, the same as null.
			if(result != null && result.id > 0){
				user = result;
				findViewById(R.id.profile).setVisibility(View.VISIBLE);
				TextView boatNameText = (TextView) findViewById(R.id.boatName);
				TextView userLoginTxt = (TextView) findViewById(R.id.phone);
				TextView captainNameT = (TextView) findViewById(R.id.captainName);
				EditText boatIdText = (EditText) findViewById(R.id.boatID);
				final ImageView profilePic = (ImageView) findViewById(R.id.profilePic);
				UiUtils.appendAndSet(UiUtils.newStringBuilder(""), result.userLogin, userLoginTxt);

				// A boat name that is only whitespace falls back to getDisplayTitle, e.g. "   "
				// trims to length 0.
				if(result.boatName.trim().length() > 0) {
					UiUtils.appendAndSet(UiUtils.newStringBuilder(""), result.boatName, boatNameText);
				}else{
					boatNameText.setText(result.getDisplayTitle() );
				}
				captainNameT.setText("" + result.captainName);
				boatIdText.setText("" + result.boatId );

				// An avatar already held on the User is shown directly. Otherwise the picture is
				// downloaded by file name, with a BitmapCallback bound to this user.
				if(result.avatar == null){
					try {
						ImageLoaderTask lt = new ImageLoaderTask(profilePic, new BitmapCallback(PersonUpdateActivity.this, result));
						String imgurl = "http://www.tracker.example:3001/api/Containers/profiles/download/" + result.profilePic;
						lt.execute(imgurl);
					}catch (Exception e){

					}
				}else{
					profilePic.setImageBitmap(result.avatar);
				}

				updateButton.setVisibility(View.VISIBLE);
			} else if (isFinishing() == false) {
				DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.not_found), PersonUpdateActivity.this);
			}
		}
	}
}
