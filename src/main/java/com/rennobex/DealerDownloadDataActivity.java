/*
 * Fetches stone positions uploaded for the current user from the server, keeps those not already
 * in the local database, and lets the user store them and confirm the download. onCreate shows
 * progress and starts FetchDealerDataTask, which fills pendingValues in the background and then
 * appends its size to the title text. The download button upserts pendingValues into the database,
 * then MarkDownloadedTask reports the "downloaded" status to the server and closes the screen on
 * success.
 */
package com.rennobex;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.JsonHelper;
import unnamed.ServerApi;
import unnamed.Translations;

public class DealerDownloadDataActivity extends BaseActivity implements OnClickListener {
	
	public Button downloadButton;
	public TextView titleText;

	/**
	 * Rows to store, each with lat, lng and owner columns; filled by the fetch task and emptied
	 * once written.
	 */
	public ArrayList<ContentValues> pendingValues = new ArrayList<ContentValues>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dealer_waypoints_download);
		downloadButton = (Button) this.findViewById(R.id.download);
		downloadButton.setOnClickListener(this);
		titleText = (TextView) this.findViewById(R.id.title);
		titleText.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_total_records));
		this.showProgress();
		new FetchDealerDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		if( v == downloadButton) {
			// With nothing pending the database write is skipped, but the server is still told the
			// data was downloaded.
			if( pendingValues.size() > 0) {
				FishTrackerApplication.database.upsertStonePoints(pendingValues);
				pendingValues.clear();
			}
			this.showProgress();
			new MarkDownloadedTask().execute();
		}
	}
	
	public class MarkDownloadedTask extends AsyncTask<Void, Void, Integer> {
		@Override
		public Integer doInBackground(Void... params) {
			return ServerApi.getInstance().updateDownloadStatus("downloaded");
		}
		public void onPostExecute(Integer result) {
			DealerDownloadDataActivity.this.hideProgress();
			// A positive result closes the screen; zero or less goes to the inherited HTTP error
			// handling with code 1.
			if(result > 0) {
				DealerDownloadDataActivity.this.finish();
			} else { 
				DealerDownloadDataActivity.this.handleHttpError(1);
			}
		}
	}

	public class FetchDealerDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays 0 unless the request fails with a CodedException, whose code is copied here.
		 */
		public int errorCode;
		@Override
		public Void doInBackground(Void... params) {
			JsonHelper helper = null;
			try {
				helper = ServerApi.getInstance().sendRequest(
					"GET", 
					null, 
					String.format("http://www.server.example:3001/api/happy_users/downloadUploadedData?access_token=%s", FishTrackerApplication.getAccessToken()));
				// Any status other than 1001 is turned into a CodedException, so every failure
				// ends in the same catch below.
				if( helper.intValue != 1001) {
					throw new CodedException(helper.intValue);
				}
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
				helper = null;
			}
			if( errorCode == 0 && helper != null && helper.stringValue != null) {
				JSONObject jsObj;
				try {
					JSONArray array = new JSONArray(helper.stringValue);
					for(int i=0; i<array.length(); i++) {
						jsObj = array.getJSONObject(i);
						try {
							double lat = JsonHelper.optDouble(jsObj, "lat");
							double lng = JsonHelper.optDouble(jsObj, "lng");
							// Positions already stored locally are skipped; an entry that throws
							// while being read is dropped by the empty catch.
							if(!FishTrackerApplication.database.hasStoneAt(lat, lng)) {
								ContentValues value = new ContentValues();
								value.put("lat", Double.valueOf(lat));
								value.put("lng", Double.valueOf(lng));
								// Every row gets the current consumer id as owner, whatever the
								// server entry holds.
								value.put("owner", Integer.valueOf(FishTrackerApplication.getConsumerId()));
								pendingValues.add(value);
							}
						} catch (Exception e) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cleared whenever a response body arrived, even if parsing the array failed.
				FishTrackerApplication.putBooleanPref("modified_stone", false);
			}
			return null;
		}
		@Override
		public void onPostExecute(Void result) {
			DealerDownloadDataActivity.this.hideProgress();
			// Appends the count to the translated label, e.g. a label plus ": 12" for twelve new
			// positions.
			String text = titleText.getText().toString() + ": " + pendingValues.size();
			titleText.setText(text);
		}
	}
}
