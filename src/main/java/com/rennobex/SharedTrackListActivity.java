/*
 * Starts a background load in onCreate with the progress indicator up. The task turns every shared
 * track into one text row: its group owner's title, then its route. It then either reports the
 * HTTP error code or shows the rows in a plain list.
 */
package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.ChartGroup;
import unnamed.CodedException;
import unnamed.ServerApi;

/**
 * Lists the tracks friends shared with the user, each under its owner's name, once they are loaded.
 */
public class SharedTrackListActivity extends BaseActivity implements View.OnClickListener {
	public ListView listView;

	public class LoadSharedTracksTask extends AsyncTask<Void, Void, ArrayList<String>> {
		public int errorCode = 0;

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> rows = new ArrayList<String>();
			try {
				// A group with three tracks yields three rows, each repeating the owner's title
				// above a route joined with spaces.
				for (ChartGroup group : ServerApi.instance.getSharedTrackGroups()) {
					for (WayTrack track : group.tracks) {
						rows.add(group.owner.getDisplayTitle() + "\n" + track.describeRoute(" "));
					}
				}
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			// On a CodedException the rows gathered so far are still returned, but onPostExecute
			// drops them because errorCode is set.
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<String> rows) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
				return;
			}
			listView.setAdapter(new ArrayAdapter<String>(SharedTrackListActivity.this,
					android.R.layout.simple_list_item_1, rows));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_share_list);
		listView = (ListView) findViewById(R.id.list);
		showProgress();
		new LoadSharedTracksTask().execute();

	}


    @Override
    public void onClick(View v) {

    }
}
