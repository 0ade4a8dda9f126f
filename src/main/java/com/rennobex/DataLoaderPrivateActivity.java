/*
 * Loads stone points bundled as app assets into the local database when the launching intent's
 * "extra" value is "ACTION_STONE". onCreate builds a blocking progress dialog and starts
 * ScanAssetsTask, which parses each root asset whose name starts with "private_stones" into a
 * per-file AssetStones list, skipping positions the database already holds. Its onPostExecute
 * shows per-file counts, merges the points into the shared stones list and starts
 * InsertStonesTask, which inserts them and then closes the activity. Both tasks share the one
 * ProgressDialog through showProgress.
 */
package com.rennobex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import unnamed.GeoFormat;

public class DataLoaderPrivateActivity extends Activity implements OnClickListener {
	public ProgressDialog progressDialog;
	public TextView infoText;
	public Button loadButton;
	public ArrayList<StonePoint> stones = new ArrayList<StonePoint>();
	public String action;
	
	/**
	 * Prevents showing the dialog a second time when the insert task starts after the scan, and
	 * prevents showing it on an activity that is already finishing.
	 */
	public void showProgress() {
		if(progressDialog.isShowing()) return;
		if(!isFinishing()) {
			progressDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The load button only starts an insert pass for the stone action; with any other action
		// the click does nothing.
		if( v == loadButton) {
			if( "ACTION_STONE".equals(action) ) {
				new InsertStonesTask().execute();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		this.setContentView(R.layout.data_load);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Loading Default Stones");
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it while a task runs; each task's
		// onPostExecute dismisses it instead.
		progressDialog.setCancelable(false);
		
		infoText = (TextView) this.findViewById(R.id.fileInfo);
		loadButton = (Button) this.findViewById(R.id.load);
		loadButton.setOnClickListener(this);
		
		// With any other value, or none, no scan starts and the screen stays idle until the user
		// leaves.
		action = this.getIntent().getStringExtra("extra");
		if( "ACTION_STONE".equals(action) ) {
			new ScanAssetsTask().execute();
		}
	}
	
	public class ScanAssetsTask extends AsyncTask<Void, Void, ArrayList<AssetStones>> {
		public void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}
		public ArrayList<AssetStones> doInBackground(Void... params) {
	        AssetManager assetManager = getResources().getAssets();
			ArrayList<AssetStones> assetsList = new ArrayList<AssetStones>();
	        
	        try {
				// Only the root of the assets folder is listed, so subfolders are not searched.
				for( String fileName: assetManager.list("")) {
					if( fileName.startsWith("private_stones") ) {
						InputStream in = assetManager.open(fileName);
						if( fileName.startsWith("private_stones") ) {
				    		AssetStones assetStones = new AssetStones();
				    		assetStones.fileName = fileName;
			                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			                String sLine;
			                while ((sLine = reader.readLine()) != null ) {
			                	// Blank lines are skipped; a line with fewer than seven
			                	// tab-separated columns or a non-numeric field throws inside the
			                	// inner try and is only logged, so one bad line does not stop the
			                	// rest of the file.
			                	if( sLine.trim().length() > 0) {
			                        try {
										// Tab-separated: latitude parts in columns 0-2, longitude parts in columns 4-6
										String[] parts = sLine.split("\t");
								        // The third field of each coordinate is scaled by 60/1000
								        // before conversion, so a value of 500 is passed as 30.0;
								        // column 3 is never read.
								        double lat = GeoFormat.dmsToDecimal(Double.valueOf(parts[0]), Double.valueOf(parts[1]), Double.valueOf(parts[2])/1000.0*60.0);
								        double lng = GeoFormat.dmsToDecimal(Double.valueOf(parts[4]), Double.valueOf(parts[5]), Double.valueOf(parts[6])/1000.0*60.0);
								        
								        StonePoint stone = new StonePoint();
								        stone.latitude = lat;
								        stone.longitude = lng;
								        stone.ownerId = 0;
								        stone.saved = 0;
								        // The raw line is kept as the code so a failed insert can
								        // be traced back to its source line.
								        stone.code = sLine;
							        	// The database check runs at scan time, before any point
							        	// of this batch is inserted.
							        	if(!FishTrackerApplication.database.hasStoneAt(stone.latitude, stone.longitude))
							        		assetStones.points.add(stone);
									} catch (Exception e) {
										Log.e("Error", sLine + "\n" + e.toString());
									}
			                	}
			                }
			                // A file is listed even when all its points were skipped, so its count
			                // shows as zero.
			                assetsList.add(assetStones);
						}
					}
				}
			} catch (Exception e) {
				// An error while listing or opening assets ends the scan, but files already parsed
				// are still returned.
				e.printStackTrace();
			}
	        return assetsList;
		}
		
        public void onPostExecute(ArrayList<AssetStones> assetsList) {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			if(assetsList != null) {
				StringBuffer sb = new StringBuffer();
				if( "ACTION_STONE".equals(action) ) {
					for(AssetStones asset: assetsList) {
						sb.append(asset.fileName);
						sb.append(":");
						sb.append(asset.points.size());
						sb.append("\n");
						// Per-file lists are merged into the activity-wide stones list that
						// InsertStonesTask reads.
						stones.addAll(asset.points);
					}
				} else {
					for(AssetStones asset: assetsList){
						sb.append(asset.fileName);
						sb.append(":");
						sb.append("\n");
					}
				}
				
				infoText.setText(sb);
				// Insertion starts right after the scan, without waiting for the load button.
				if( "ACTION_STONE".equals(action) ) {
					new InsertStonesTask().execute();
				}
			}
			super.onPostExecute(assetsList);
		}
	}
	
	public class AssetStones {
		public String fileName;
		public ArrayList<StonePoint> points = new ArrayList<StonePoint>();
	}
	
	public class InsertStonesTask extends AsyncTask<Void, Void, Integer> {
		public void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}
		public Integer doInBackground(Void... params) {
			int count = 0;
			for(StonePoint sp : stones) {
				long uid = FishTrackerApplication.database.insertStonePoint(sp);
				// Any value above zero counts as an inserted row; anything else is printed with
				// the stone's latitude and its source line.
				if( uid > 0)
					count++;
				else {
					System.out.println("failed:" + GeoFormat.formatDegreesMinutes(sp.latitude, true) + ", line:" + sp.code);
				}
			}
			return count;
		}
		
        public void onPostExecute(Integer result) {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			infoText.setText("Inserted Records: " + result);
			// The activity closes right after the count is set, so the message is visible only
			// briefly.
			DataLoaderPrivateActivity.this.finish();
			super.onPostExecute(result);
		}
	}
}
