/*
 * Shows a train timetable in a WebView: JSON cached in the TRAIN_TIMINGS preference is drawn
 * first, then a fetch replaces the cache and redraws on status 1001. Rendering builds one
 * collapsible table per origin and destination, listing only trains flagged as running today. Any
 * error while building replaces the page with a not-available notice.
 */
package com.rennobex;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.rennobex.hd.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.UiUtils;
import unnamed.SecureHttpClient;
import unnamed.JsonFieldReader;

public class TrainTimings extends BaseActivity {

	public static void displayTimings(TrainTimings trainTimings, String html) {
		trainTimings.loadTimingsHtml(html);
	}
	public final void loadTimingsHtml(String timingsHtml) {
		String html = "<html> <head> ";

		WebView myWebView = (WebView) findViewById(R.id.webView);
		myWebView.clearCache(true);
		myWebView.clearHistory();
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		Calendar calendar = Calendar.getInstance();
		// Calendar numbers days Sunday=1 to Saturday=7; this maps Sunday to 6 and others to day-2,
		// so Monday is 0. Wednesday, for example, is 4, which becomes 2.
		int day = calendar.get(calendar.DAY_OF_WEEK);

		try {
			if (day == 1)
				day = 6;
			else {
				day -= 2;
			}
			// Every table starts hidden; clicking its link toggles its display between none and
			// table.
			html += "<style>table.main{display: none;}</style>";

			html += "<script>" + "function toggleTable(tableid) {"
					+ "var lTable = document.getElementById(tableid);"
					+ "lTable.style.display = (lTable.style.display == \"table\")"
					+ " ? \"none\" : \"table\";" + "}" + "</script>";

			html += "</head>";

			html += "<body>";

			// A parse failure leaves trainDetails null; the next line then throws, and the outer
			// catch shows the fallback page.
			JSONObject trainDetails = null;
			try {
				JSONObject jObject = new JSONObject(timingsHtml);
				trainDetails = jObject.getJSONObject("trainDtl");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray subArray = trainDetails.getJSONArray("fromDestinationDetails");

			for (int j = 0; j < subArray.length(); j++) {
				JSONArray arraydetail = subArray.getJSONObject(j).getJSONArray("trainDetails");

				html += "<table>";
				html += "<tr>" + "<a id=\"tableLink\" onclick=\"toggleTable('table" + j
						+ "');\" href=\"#\">"
						+ TextUtils.htmlEncode(subArray.getJSONObject(j).getString("fromDestination")) + "</a>" + "</tr>";
				html += "<tr>" + "<table id=\"table" + j + "\" "
						+ "style=\"width:100%\" border = \"1\" style=\"width:100%\"  class=\"main\" >" + " " + "<tr>"
						+ "<th>Train Name</th> <th>Train Number</th> <th>Arrival Time</th> <th>Departs Time</th> </tr>";

				for (int i = 0; i < arraydetail.length(); i++) {
					JSONObject trainTimings = arraydetail.getJSONObject(i);
					String trainName = trainTimings.getString("trainName");
					String trainNumber = trainTimings.getString("trainNo");
					String arrivalTime = trainTimings.getString("trainArrivalTime");
					String departsTime = trainTimings.getString("trainDepartsTime");
					String days = trainTimings.getString("trainRunningDay");

					String[] runningDays = days.split(" ");

					// The running-day field is split on spaces; a train is listed only if today's
					// position exists and holds "Y".
					if (day < runningDays.length && runningDays[day].equals("Y")) {
						html += "<tr>";
						// Server text is HTML-escaped before it goes into the page.
						html += "<td>" + TextUtils.htmlEncode(trainName) + "</td>";
						html += "<td>" + TextUtils.htmlEncode(trainNumber) + "</td>";
						html += "<td>" + TextUtils.htmlEncode(arrivalTime) + "</td>";
						html += "<td>" + TextUtils.htmlEncode(departsTime) + "</td>";
						html += "</tr>";
					}
				}
				html += "</table></tr></table>";
			}
			html += "</body> </html>";

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error - ", e.toString());
			html = UiUtils.concatStrings("<html> <head> " + "<center><b><font size = \"5\" color=\"blue\"> "
					+ "Currently not available" + "</font></b></center>", "</body> </html>");
		}

		myWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_train_timings);

		// The cached copy is drawn first so the timetable appears without waiting for the network.
		String cachedJSON = prefs.getString( "TRAIN_TIMINGS", null);

		if (cachedJSON != null && cachedJSON.trim().length() > 0) {
			TrainTimings.this.loadTimingsHtml( cachedJSON );
		}

		if (this.isNetworkAvailable())
			(new TrainTimingsFetchTask()).execute();

	}

	public class TrainTimingsFetchTask extends AsyncTask<Void, Void, JsonFieldReader> {

		@Override
		public JsonFieldReader doInBackground(Void... params) {
			return new SecureHttpClient().sendRequest("GET", null, "https://appserver.example/traintimings.json");
		}

		@Override
		public void onPostExecute(JsonFieldReader result) {
			if (result.status == 1001) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("TRAIN_TIMINGS", result.json);
				editor.commit();

				displayTimings(TrainTimings.this, result.json);
			}
		}
	}
	
}
