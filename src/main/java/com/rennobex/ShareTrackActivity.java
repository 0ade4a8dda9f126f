/*
 * Lists the way tracks recorded in the local database, one row per track showing its creation time
 * and route. Each row's share icon opens BluetoothActivity with that row's position. Dialog 1
 * confirms deleting the track at selectedPosition; after the deletion a new adapter is built so
 * the list re-reads the database.
 */
package com.rennobex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;

import java.util.List;

import unnamed.GeoFormat;

/**
 * The {@code ShareTrackActivity} activity lists the already recorded way
 * tracks.
 */
@SuppressLint("InflateParams")
public class ShareTrackActivity extends Activity {

	public ListView listView;
	public TrackListAdapter trackAdapter;
	/**
	 * List position of the track that the delete confirmation acts on; it must be set before
	 * dialog 1 is shown.
	 */
	public int selectedPosition;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_recorded_tracks);
		listView = (ListView) findViewById(R.id.list);

		trackAdapter = new TrackListAdapter(ShareTrackActivity.this);
		listView.setAdapter(trackAdapter);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// The alert is built and shown here rather than returned, and the method then returns
		// whatever the superclass gives for this id.
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setMessage("Are you sure to delete the Way Track");
			 builder.setCancelable(true);
			 builder.setPositiveButton("Ok",
			 new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int id) {
				 WayTrack wayTrack = (WayTrack) trackAdapter
							.getItem(selectedPosition);
					FishTrackerApplication.database.deleteTrack(wayTrack);
					// The adapter reads the tracks only in its constructor, so a new adapter is
					// needed before the deleted track leaves the list.
					trackAdapter = new TrackListAdapter(
							ShareTrackActivity.this);
					listView.setAdapter(trackAdapter);
					trackAdapter.notifyDataSetChanged();
			 }
			 });
			 builder.setNegativeButton("Cancel",
			 new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int id) {}
			 });
			 AlertDialog alert = builder.create();
			 alert.show();
		}
		return super.onCreateDialog(id);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}


	public class TrackListAdapter extends BaseAdapter {

		public LayoutInflater inflater;

		public List<WayTrack> tracks;

		public TrackListAdapter(Context context) {

			tracks = FishTrackerApplication.database.getRecordedTracks();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tracks.size();
		}

		@Override
		public Object getItem(int position) {

			// A past-the-end position or a null list returns null instead of throwing.
			if (tracks != null && position < tracks.size()) {
				return tracks.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions, so they change whenever the list is rebuilt.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TrackViewHolder holder;

			// Inflated rows keep their text views in a TrackViewHolder tag, so recycled rows skip
			// findViewById for them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.track_row, null);
				holder = new TrackViewHolder();
				holder.timeStampView = (TextView) convertView
						.findViewById(R.id.timeStamp);
				holder.pathView = (TextView) convertView
						.findViewById(R.id.path);
              
				convertView.setTag(holder);
			} else {
				holder = (TrackViewHolder) convertView.getTag();
			}
			ImageView shareImge = (ImageView) convertView
					.findViewById(R.id.imgShare);
			// Set again on every bind because rows are recycled. Each listener captures the
			// position of the row it currently shows.
			shareImge.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(ShareTrackActivity.this,BluetoothActivity.class);
				    intent.putExtra("TRACK_POSITION", position);
				    intent.putExtra("PARENT_ACTIVITY", "MANAGE_TRACK_ACTIVITY");
				    startActivity(intent);

				}  });

			WayTrack track = tracks.get(position);
			// createdDate is formatted with GeoFormat's shared pattern, and the route is joined
			// with commas.
			holder.timeStampView.setText(GeoFormat.formatTimestamp(track.createdDate, GeoFormat.dateFormatPattern));
			holder.pathView.setText(track.describeRoute(","));
	 		return convertView;
		}

		public class TrackViewHolder {

			public TextView timeStampView;
			public TextView pathView;
			
		}
	}

	public void onAddButtonClick(View v) {

	}

	
	public void onSortButtonClick(View v) {

	}
	
	

	public void onSyncButtonClick(View v) {

	}
	
}
