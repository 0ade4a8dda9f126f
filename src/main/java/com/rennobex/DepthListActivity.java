/*
 * Lists the depth points stored in the application database. onCreate starts DepthLoadTask, which
 * reads every point on a background thread; its onPostExecute hides the progress bar and binds a
 * new DepthAdapter holding the result. The add button opens DepthLoaderActivity, which imports
 * points into the same database. The list is read only in onCreate, so imported points appear the
 * next time this activity is created.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.DepthRecord;
import unnamed.GeoFormat;
import unnamed.UiUtils;

public class DepthListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept in a field so onPause can cancel a load that is still running.
     */
    public DepthLoadTask loadTask;
    public ProgressBar progressBar;
    public ListView depthList;
    public Button addButton;

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            startActivity(new Intent(DepthListActivity.this, DepthLoaderActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.depth_list);
        depthList = (ListView) findViewById(R.id.depthList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        loadTask = new DepthLoadTask();
        loadTask.execute();
        addButton = (Button) findViewById(R.id.add);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // AsyncTask does not call onPostExecute for a cancelled task, so a pause during loading
        // leaves the progress bar shown and the list unfilled.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    public class DepthLoadTask extends AsyncTask<Void, Void, ArrayList<DepthRecord>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<DepthRecord> doInBackground(Void... arg0) {
            return FishTrackerApplication.database.getDepthPoints();
        }

        @Override
        public void onPostExecute(ArrayList<DepthRecord> response) {
            // The progress bar is hidden even when the query returns null, which leaves an empty
            // list.
            progressBar.setVisibility(View.GONE);
            if (response != null) {
                DepthAdapter adapter = new DepthAdapter(DepthListActivity.this);
                adapter.addAll(response);
                depthList.setAdapter(adapter);
            }
        }
    }

    public class DepthAdapter extends ArrayAdapter<DepthRecord> {

        public Context context;

        public DepthAdapter(Context context) {
            super(context, R.layout.saveas_point_adapter);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no state carries
            // over between rows.
            View row = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.depth_row, parent, false);
            TextView depth = (TextView) row.findViewById(R.id.depth);
            TextView location = (TextView) row.findViewById(R.id.location);
            DepthRecord record = getItem(position);
            StringBuffer b = new StringBuffer();
            // The latitude goes in first, then the "/ " separator, then the degrees-minutes
            // longitude is added to the same buffer.
            UiUtils.appendCoordinate(record.latitude, true, b, "/ ");
            location.setText(b.append(GeoFormat.formatDegreesMinutes(record.longitude, false)).toString());
            // The stored depth is scaled, then its absolute value is rounded for display; for
            // example, a depth of -20 gives -10.93614, shown as 11.
            double depthValue = record.depth * 0.546807;
            depth.setText(UiUtils.newStringBuilder("").append(Math.round(Math.abs(depthValue))).toString());
            return row;
        }
    }
}
