/*
 * Imports depth points from one of two bundled asset text files into the application database.
 * Tapping either the image or the label of a region starts a FileLoadTask with that asset's name.
 * The task shows a progress dialog that cannot be cancelled, parses each non-blank line into a
 * DepthRecord and saves the records in batches. It then dismisses the dialog and finishes the
 * activity, whether or not the import succeeded.
 */
package com.rennobex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import unnamed.DepthRecord;

public class DepthLoaderActivity extends Activity implements View.OnClickListener {

    public ImageView kerelaImage;
    public ImageView tamilnaduImage;
    public ProgressDialog progressDialog;
    public Button kerelaButton;
    public Button tamilnaduButton;

    @Override
    public void onClick(View v) {
        // The image and the button of a region are two targets for the same action; each tap
        // starts a new task.
        if (v == kerelaImage || v == kerelaButton) {
            new FileLoadTask().execute("kerela.txt");
        } else if (v == tamilnaduImage || v == tamilnaduButton) {
            new FileLoadTask().execute("tamilnadu.txt");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.depth_load);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Depth Points");
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        TextView textView = (TextView) findViewById(R.id.fileInfo);
        kerelaImage = (ImageView) findViewById(R.id.loadKL);
        kerelaImage.setOnClickListener(this);
        tamilnaduImage = (ImageView) findViewById(R.id.loadTN);
        tamilnaduImage.setOnClickListener(this);
        kerelaButton = (Button) findViewById(R.id.lblKL);
        kerelaButton.setOnClickListener(this);
        tamilnaduButton = (Button) findViewById(R.id.lblTN);
        tamilnaduButton.setOnClickListener(this);
        getIntent().getStringExtra("extra");
    }

    public class FileLoadTask extends AsyncTask<String, Integer, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Checking isShowing stops a second task from showing the dialog again, and
            // isFinishing stops a show on an activity that is closing.
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(String... values) {
            AssetManager assetManager = getResources().getAssets();
            try {
                InputStream is = assetManager.open(values[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                ArrayList<DepthRecord> depthRecords = new ArrayList<DepthRecord>();
                // Each line must hold longitude, latitude and depth separated by single spaces;
                // for example "76.25 9.95 -12.5" gives longitude 76.25, latitude 9.95 and depth
                // -12.5.
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        // A line with fewer than three fields, or with a double space that yields
                        // an empty token, throws here or in parseDouble, and the catch below ends
                        // the whole import.
                        String[] pts = line.split(" ");
                        double lon = Double.parseDouble(pts[0]);
                        double lat = Double.parseDouble(pts[1]);
                        double depth = Double.parseDouble(pts[2]);
                        DepthRecord rec = new DepthRecord();
                        rec.depth = depth;
                        rec.latitude = lat;
                        rec.longitude = lon;
                        depthRecords.add(rec);
                        // store in batches to keep memory use bounded
                        if (depthRecords.size() > 1000) {
                            // The batch is written when it passes 1000 entries, that is, at 1001
                            // records, and the list is then reused for the next batch.
                            FishTrackerApplication.database.saveDepthPoints(depthRecords);
                            depthRecords.clear();
                        }
                    }
                }
                // Writes the last partial batch; without this step, files whose record count is
                // not a multiple of 1001 would lose their tail.
                if (depthRecords.size() > 0) {
                    FishTrackerApplication.database.saveDepthPoints(depthRecords);
                    depthRecords.clear();
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(Void result) {
            // Dismissing only while the dialog shows and the activity is alive avoids touching a
            // window that is being torn down.
            if (!isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The activity closes after every run, whether the import succeeded or failed,
            // returning to the screen that opened it.
            finish();
        }
    }

}
