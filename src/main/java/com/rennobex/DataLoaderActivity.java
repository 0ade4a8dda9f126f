/*
 * Imports stone points from the app's asset files into the database. On creation, StoneLoadTask
 * parses every asset whose name starts with "stones" into StonePoints grouped per file, skipping
 * points the database already has. When the intent extra is "ACTION_STONE", the results are listed
 * as per-file counts and gathered into stones. StoneInsertTask then saves them in one call, shows
 * the count and closes the screen. The load button can start the same insert.
 */
package com.rennobex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.GeoFormat;

public class DataLoaderActivity extends Activity implements
		View.OnClickListener {

	public String action;
	public TextView fileInfoView;
	public Button loadButton;
	public ProgressDialog progressDialog;

	public ArrayList<StonePoint> stones = new ArrayList<StonePoint>();

	/**
	 * Does nothing when the dialog is already visible or the activity is finishing, so both tasks
	 * can call it without showing it twice.
	 */
	public void showProgress() {
		if (this.progressDialog.isShowing()) {
			return;
		}
		if (!isFinishing())
			this.progressDialog.show();
	}

	@Override
	public void onClick(View view) {
		// Only the ACTION_STONE action starts an insert; other actions ignore the button.
		if (view == this.loadButton)
			if ("ACTION_STONE".equals(this.action))
				new StoneInsertTask().execute(new Void[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The list is reset at creation, so every run starts empty.
		this.stones = new ArrayList<StonePoint>();

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.data_load);

		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setTitle("Loading Default Stones");
		this.progressDialog.setMessage(getString(R.string.please_wait));
		this.progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it while a task runs.
		this.progressDialog.setCancelable(false);

		this.fileInfoView = ((TextView) findViewById(R.id.fileInfo));
		this.loadButton = ((Button) findViewById(R.id.load));
		this.loadButton.setOnClickListener(this);

		this.action = getIntent().getStringExtra("extra");
		new StoneLoadTask().execute(new Void[0]);
	}

	public class StoneFile {
		public String fileName;
		public ArrayList<StonePoint> points = new ArrayList<StonePoint>();
	}

	public class StoneInsertTask extends AsyncTask<Void, Integer, Integer> {
		public StoneInsertTask() {
		}

		@Override
		public Integer doInBackground(Void... arrayOfVoid) {
			// The size is taken before saving and becomes the count shown in onPostExecute.
			int size = DataLoaderActivity.this.stones.size();
			FishTrackerApplication.database
					.saveStonePoints(DataLoaderActivity.this.stones);
			return size;
		}

		@Override
		public void onPostExecute(Integer result) {
			if (DataLoaderActivity.this.progressDialog.isShowing()) {
				DataLoaderActivity.this.progressDialog.dismiss();
			}
			DataLoaderActivity.this.fileInfoView.setText("Inserted Records: "
					+ result.intValue());
			// The activity closes right after the count is set.
			DataLoaderActivity.this.finish();
			super.onPostExecute(result);
		}

		@Override
		public void onPreExecute() {
			DataLoaderActivity.this.showProgress();
			super.onPreExecute();
		}
	}

	public class StoneLoadTask extends
			AsyncTask<Void, Integer, ArrayList<DataLoaderActivity.StoneFile>> {
		public StoneLoadTask() {
		}

		@Override
		public ArrayList<DataLoaderActivity.StoneFile> doInBackground(
				Void[] params) {
			AssetManager manager = DataLoaderActivity.this.getResources()
					.getAssets();
			ArrayList<DataLoaderActivity.StoneFile> fileData = new ArrayList<StoneFile>();
			try {
				String[] assetsFiles = manager.list("");

				for (String fileName : assetsFiles) {
					// Only assets whose names start with "stones" are read, each into its own
					// StoneFile.
					if (fileName.startsWith("stones")) {
						InputStream stream = manager.open(fileName);
						DataLoaderActivity.StoneFile data = new DataLoaderActivity.StoneFile();
						data.fileName = fileName;

						BufferedReader reader = new BufferedReader(
								new InputStreamReader(stream, "UTF-8"));

						String assetLine = null;
						while ((assetLine = reader.readLine()) != null) {
							if (assetLine.trim().length() <= 0) {
								continue;
							}
							String[] assetsParts = assetLine.split("\t");
							// A line needs at least seven tab-separated columns: 0 to 2 hold
							// latitude and 4 to 6 longitude, while column 3 is not read. Shorter
							// lines are dropped without a message.
							if (assetsParts.length >= 7) {
								try {
									double latDeg = Double
											.valueOf(assetsParts[0])
											.doubleValue();
									double latMin = Double
											.valueOf(assetsParts[1])
											.doubleValue();
									double latSec = Double
											.valueOf(assetsParts[2])
											.doubleValue();
									// The third column is scaled by /1000*60 before being passed
									// as seconds, for example 500 becomes 30.0.
									double latTotal = GeoFormat.dmsToDecimal(
											Double.valueOf(latDeg),
											Double.valueOf(latMin), latSec / 1000.0D * 60.0D);
									StonePoint point = new StonePoint();
									point.latitude = latTotal;

									double lngDeg = Double
											.valueOf(assetsParts[4])
											.doubleValue();
									double lngMin = Double
											.valueOf(assetsParts[5])
											.doubleValue();
									double lngSec = Double
											.valueOf(assetsParts[6])
											.doubleValue();
									double lngTotal = GeoFormat.dmsToDecimal(
											Double.valueOf(lngDeg),
											Double.valueOf(lngMin), lngSec / 1000.0D * 60.0D);

									point.longitude = lngTotal;
									// Files with "private" in the name belong to the current
									// consumer with saved 0; all other files get owner 1 and saved
									// 1.
									if (fileName.contains("private")) {
										point.ownerId = FishTrackerApplication
												.getConsumerId();
										point.saved = 0;
									} else {
										point.ownerId = 1;
										point.saved = 1;
									}
									// The raw line is kept as the point's code.
									point.code = assetLine;

									// The duplicate check looks only at the database, so a
									// coordinate repeated within the assets is kept each time.
									if (!FishTrackerApplication.database.hasStoneAt(
											point.latitude, point.longitude)) {
										data.points.add(point);
									}
								} catch (Exception e) {
									// A malformed number drops just this line; the file keeps
									// being read.
									e.printStackTrace();
									continue;
								}
							}
						}

						fileData.add(data);
					}
				}
			} catch (Exception e) {
				// A failure while listing or reading assets stops the scan but still returns the
				// files collected so far.
				e.printStackTrace();
			}
			return fileData;
		}

		@Override
		public void onPostExecute(
				ArrayList<DataLoaderActivity.StoneFile> fileData) {
			if (DataLoaderActivity.this.progressDialog.isShowing()) {
				DataLoaderActivity.this.progressDialog.dismiss();
			}
			if (fileData != null) {
				StringBuffer buffer = new StringBuffer();
				// Counts and the stones list are filled only for ACTION_STONE; otherwise the info
				// text stays empty.
				if ("ACTION_STONE".equals(DataLoaderActivity.this.action)) {
					Iterator<DataLoaderActivity.StoneFile> iterator = fileData
							.iterator();
					while (iterator.hasNext()) {
						DataLoaderActivity.StoneFile data = iterator.next();
						buffer.append(data.fileName);
						buffer.append(":");
						buffer.append(data.points.size());
						buffer.append("\n");
						DataLoaderActivity.this.stones.addAll(data.points);
					}
				}

				DataLoaderActivity.this.fileInfoView.setText(buffer);

				// For ACTION_STONE, loading leads straight into the insert task without waiting
				// for the button.
				if ("ACTION_STONE".equals(DataLoaderActivity.this.action))
					new DataLoaderActivity.StoneInsertTask()
							.execute(new Void[0]);
			}
			super.onPostExecute(fileData);
		}

		@Override
		public void onPreExecute() {
			DataLoaderActivity.this.showProgress();
			super.onPreExecute();
		}
	}
}
