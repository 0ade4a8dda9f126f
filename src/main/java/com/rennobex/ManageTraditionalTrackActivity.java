package com.rennobex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.DeleteTrackCancelListener;
import unnamed.DeleteTrackConfirmListener;
import unnamed.GeoFormat;
import unnamed.SeqAlertOkListener;
import unnamed.Translations;
import unnamed.UiUtils;

@SuppressLint("InflateParams")
public class ManageTraditionalTrackActivity extends BaseActivity implements View.OnClickListener {
	public TextView timeStampView;
	public ListView trackList;
	public TrackPointAdapter adapter;
	public ImageView deleteButton;
	public BuoyTrackPoint firstPoint;
	public BuoyTrackPoint secondPoint;
	public TextView addButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_manage_trad_tracks);
		trackList = (ListView) findViewById(R.id.list);
		
		addButton = (TextView) findViewById(R.id.add);
		addButton.setOnClickListener(this);
		addButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));
		
		trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long rowId) {
				BuoyTrackPoint track = adapter.getItem(pos);
				
				if (firstPoint != null && firstPoint.rowId == track.rowId) {
					firstPoint = null;
				} else if (secondPoint != null && secondPoint.rowId == track.rowId) {
					secondPoint = null;
				} else {
					if (firstPoint == null) {
						firstPoint = track;
					} else if (secondPoint == null) {
						secondPoint = track;
					} else {
						firstPoint = track;
					}
				}
				
				adapter.notifyDataSetChanged();
			}
		});
		
		deleteButton = (ImageView) findViewById(R.id.deleteMainTrack);
		deleteButton.setOnClickListener(this);
		
		WayTrack maintrack = FishTrackerApplication.database.getMainTrack();
		timeStampView = (TextView) findViewById(R.id.maintimeStamp);
		timeStampView.setText(GeoFormat.formatTimestamp(maintrack.createdDate, GeoFormat.dateFormatPattern));
		
		timeStampView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent launchNewIntent = new Intent(ManageTraditionalTrackActivity.this, DisplayMainTrackActivity.class);
				startActivity(launchNewIntent);
			}
		});
		
		LoadTracksTask task = new LoadTracksTask();
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		if (v == deleteButton) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ManageTraditionalTrackActivity.this);
			alertBuilder.setPositiveButton(UiUtils.prepareDialog(R.string.label_delete_confirm, alertBuilder, true, R.string.label_yes), new DeleteTrackConfirmListener(this));
			
			alertBuilder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new DeleteTrackCancelListener(this));
			
			AlertDialog alertError = alertBuilder.create();
			alertError.show();
			
		} else if (v == addButton && firstPoint != null && secondPoint != null){
			ArrayList<WayTrackPoint> pp = new ArrayList<>();
			WayTrack mainTrack = FishTrackerApplication.database.getLatestTrack();
			//findWayPoints in between
			if (mainTrack != null) {
				if (firstPoint.createdAt > secondPoint.createdAt) {
					pp = FishTrackerApplication.database.getTrackPoints(mainTrack.trackId, secondPoint.createdAt, firstPoint.createdAt);	
					
				} else {				    
				    pp = FishTrackerApplication.database.getTrackPoints(mainTrack.trackId, firstPoint.createdAt, secondPoint.createdAt);
				}
			
				//find position of post marker
				double userlat = FishTrackerApplication.getFloatPref("user_lat");
		    	double userlng = FishTrackerApplication.getFloatPref("user_lng");
		    	BuoyTrackPoint tracktouse;
		    	double distance1 = GeoFormat.haversineDistance(userlat, userlng, firstPoint.lat, firstPoint.lng);
		    	double distance2 = GeoFormat.haversineDistance(userlat, userlng, secondPoint.lat, secondPoint.lng);
		    	if (distance1 > distance2) {
		    		tracktouse = secondPoint;
		    	} else {
		    		tracktouse = firstPoint;
		    	}
				
				//create main way track
				WayTrack waytrackvalue = new WayTrack();
				waytrackvalue.trackType = firstPoint.type;
				waytrackvalue.createdDate = firstPoint.createdAt;
				waytrackvalue.startLatitude = firstPoint.lat;
				waytrackvalue.startLongitude = firstPoint.lng;
				waytrackvalue.endLatitude = secondPoint.lat;
				waytrackvalue.endLongitude = secondPoint.lng;
				waytrackvalue.ownerId = FishTrackerApplication.getConsumerId();
				waytrackvalue.ownerName = FishTrackerApplication.getDisplayName();
				StringBuilder notesValue = new StringBuilder("");
				notesValue.append(tracktouse.seq);
				waytrackvalue.note = notesValue.toString();
				waytrackvalue.trackId = FishTrackerApplication.database.insertWayTrack(waytrackvalue);
				
				ArrayList<WayTrackPoint> p = new ArrayList<>();
				
				for (WayTrackPoint track: pp) {
					WayTrackPoint point = new WayTrackPoint();
					point.lat = track.lat;
					point.lng = track.lng;
					point.createdAt = track.createdAt;
					point.trackId = waytrackvalue.trackId;
					p.add(point);
				}
				
				FishTrackerApplication.database.insertWayTrackPoints(p);
				String strSequence="";
				long seqValue = tracktouse.seq;
				strSequence = GeoFormat.padLongToThreeDigits(seqValue);
				
				View seqView = LayoutInflater.from(this).inflate(R.layout.seq_alert, null);
				
				TextView SeqNoLabel= (TextView) seqView.findViewById(R.id.seqNoLbl); 
				StringBuilder seqno = new StringBuilder("");
				seqno.append(strSequence);
				SeqNoLabel.setText(seqno.toString());
				
				AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(ManageTraditionalTrackActivity.this);
				dialogBuilder.setView(seqView);
				AlertDialog alertseqno= dialogBuilder.setCancelable(false)
						.setPositiveButton("OK", new SeqAlertOkListener(this)).create();
				alertseqno.show();
			}
		}
		
	}
	public class TrackPointAdapter extends ArrayAdapter<BuoyTrackPoint> {
		public ArrayList<BuoyTrackPoint> points;

		public TrackPointAdapter(Context context, int textViewResourceId, ArrayList<BuoyTrackPoint> items) {
			super(context, textViewResourceId, items);
			this.points = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.main_view_row, null);
			}
			
			TextView tv = (TextView) convertView.findViewById(R.id.point);
			TextView notes = (TextView) convertView.findViewById(R.id.notes);
			ImageView stone = (ImageView) convertView.findViewById(R.id.stone);
			
			TextView timeStamp = (TextView) convertView.findViewById(R.id.date);
			BuoyTrackPoint pin = points.get(position);
			
			String strSequence="";
			timeStamp.setText(GeoFormat.formatTimestamp(pin.createdAt, GeoFormat.dateTimePattern));
			
			long seq = pin.seq;
			strSequence = GeoFormat.padLongToThreeDigits(seq);
			tv.setText(strSequence);
			
			if (pin.notes != null && pin.notes.length() > 0) {
				notes.setText(pin.notes);
				notes.setVisibility(View.VISIBLE);
			} else {
				notes.setText("");
				notes.setVisibility(View.GONE);
			}
			
			stone.setImageResource(BuoyTrackPoint.iconForType(pin.type));
			
			if (firstPoint != null && firstPoint.rowId == pin.rowId) {
				convertView.setBackgroundColor(
						getResources().getColor(R.color.lightgreen));
				
			} else if (secondPoint != null && secondPoint.rowId == pin.rowId) {
				convertView.setBackgroundColor(getResources().getColor(R.color.lightgreen));
				
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			return convertView;
		}
	}
	
	public class LoadTracksTask extends AsyncTask<Void, Void, ArrayList<BuoyTrackPoint>> {
		@Override
		public ArrayList<BuoyTrackPoint> doInBackground(Void... params) {
			ArrayList<BuoyTrackPoint> list = FishTrackerApplication.database.getBuoyTrackPoints("_id", "DESC");
			ArrayList<BuoyTrackPoint> filteredList = new ArrayList<BuoyTrackPoint>();
			
			int mycid = FishTrackerApplication.getConsumerId();
			
			for (BuoyTrackPoint bt : list) {
				if (bt.owner == mycid) {
					filteredList.add(bt);
				}
			}
			
			return filteredList;
		}

		@Override
		public void onPostExecute(ArrayList<BuoyTrackPoint> tracklist) {
			hideProgress();
			showTrackList(ManageTraditionalTrackActivity.this, tracklist);
		}
	}
	
	public static void showTrackList(ManageTraditionalTrackActivity activity, ArrayList<BuoyTrackPoint> tracklist) {
		activity.adapter = activity.new TrackPointAdapter(activity, R.layout.set_list_marker_row, tracklist);
		activity.trackList.setAdapter(activity.adapter);
	}
}
