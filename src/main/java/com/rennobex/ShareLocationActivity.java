/*
 * Lists stone points from the local database and shares the chosen ones with another user. A
 * single Cursor, sorted by latitude, is shared by the list adapter, the row click listener, the
 * select-all button and the background share task. Selection lives in selectedTrackIds as row _id
 * values. Sharing requires consumer credentials: it fetches a nonce with a GET, then POSTs the
 * selected points with the receiver id taken from the JSON in the "extra" intent string. The
 * outcome is reported in an alert.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.GeoFormat;
import unnamed.SecureHttpClient;
import unnamed.JsonFieldReader;
import unnamed.UiUtils;

public class ShareLocationActivity extends BaseActivity implements View.OnClickListener{


	public Button shareButton,selectButton;
	/**
	 * Holds _id values, not list positions, so a selection stays with the same row when the sort
	 * order changes.
	 */
	public ArrayList<Integer> selectedTrackIds = new ArrayList<Integer>();
	public ImageView searchButton;
	public EditText searchInput;
	/**
	 * Its json is the "extra" string from the launching intent; only its "id" field is read, as
	 * the receiver of a share.
	 */
	public JsonFieldReader shareInfo = new JsonFieldReader();
	public CursorAdapter adapter;
	public Button sortButton;
	public String order = "DESC";
	public TextView totalRecordsView;
	public ListView listView;
	public Cursor cursor;


	public class LocationCursorAdapter extends CursorAdapter {

		/**
		 * Column indexes are looked up once, from the cursor given to the constructor. Each new
		 * cursor therefore needs a new adapter, and every re-query in this class builds one.
		 */
		public int latColumn;
		public int ownerColumn;
		public int lngColumn;
		public LayoutInflater inflater = LayoutInflater.from(ShareLocationActivity.this.getApplicationContext());

		public LocationCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			latColumn = cursor.getColumnIndex("lat");
			lngColumn = cursor.getColumnIndex("lng");
			ownerColumn = cursor.getColumnIndex("owner");
		}

		@Override
		public void bindView(View arg0, Context arg1, Cursor arg2) {
				TextView pointView = (TextView) arg0.findViewById(R.id.point);
				ImageView stoneView = (ImageView) arg0.findViewById(R.id.stone);
				ImageView ownerView = (ImageView) arg0.findViewById(R.id.owner);
				ImageView selectView = (ImageView) arg0.findViewById(R.id.selectIt);
				double lat = arg2.getDouble(latColumn);
				double lng = arg2.getDouble(lngColumn);
				// Latitude is formatted with true and longitude with false; the row shows the two
				// joined by " / ".
				pointView.setText(new StringBuffer().append(GeoFormat.formatDegreesMinutes(lat,true)).append(" / ").append(GeoFormat.formatDegreesMinutes(lng,false)));
				stoneView.setVisibility(View.VISIBLE);
				stoneView.setImageResource( R.mipmap.ic_stone1);
				// Owner 0 clears the owner icon and any other value shows the person icon. Only
				// owner-0 rows are ever sent by ShareLocationTask.
				if(arg2.getInt(ownerColumn) == 0){
					ownerView.setImageBitmap(null);
				}else{
					ownerView.setImageResource( R.mipmap.ic_person_black_24dp);
				}
				// Reads the id through the activity's cursor field rather than arg2. Both are the
				// same object, because every adapter here is built from that field, and the
				// adapter has already moved the cursor to the row being bound.
				Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
				if(selectedTrackIds.contains(id)){
					selectView.setImageResource( R.mipmap.ic_check_box_black_24dp);
				}else{
					selectView.setImageResource( R.mipmap.ic_check_box_outline_blank_black_24dp);
				}
		}

		@Override
		public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
			return inflater.inflate(R.layout.point_row, arg2, false);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_share_list);
		shareInfo.json = getIntent().getStringExtra("extra");
		totalRecordsView = (TextView) findViewById(R.id.total);
		listView = (ListView) findViewById(R.id.list);
		shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View coords) {
				// Without consumer credentials the register screen opens and nothing is shared.
				// Otherwise the progress indicator stays up until onPostExecute.
				if (!FishTrackerApplication.hasConsumerCredentials()) {
					Intent myIntent = new Intent(getApplicationContext(),
							RegisterActivity.class);
					startActivity(myIntent);
				} else {
					showProgress();
					new ShareLocationTask().execute(new Void[0]);
				}
			 }
        });
		
		sortButton = (Button) findViewById(R.id.sort);
		sortButton.setOnClickListener(this);
		selectButton = (Button) findViewById(R.id.select);
		selectButton.setOnClickListener(this);


		cursor = FishTrackerApplication.database.queryStonePointsSorted("lat", order);
		adapter = new LocationCursorAdapter(this, cursor);
		// startManagingCursor ties the cursor to the activity's lifecycle, so the activity
		// deactivates and requeries it as the screen stops and restarts.
		startManagingCursor(cursor);		

		totalRecordsView.setText(UiUtils.newStringBuilder("Total Records: ").append(cursor.getCount()).toString());		
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// The list has no header rows, so the clicked position is also the cursor row.
				cursor.moveToPosition(position);
				Integer trackId = cursor.getInt(cursor.getColumnIndex("_id"));
				if (selectedTrackIds.contains(trackId)) {
					// trackId is an Integer, so this calls remove(Object) and deletes the id
					// value. With an int it would remove by index instead: id 3 would drop the
					// fourth entry.
					selectedTrackIds.remove(trackId);
				} else {
					selectedTrackIds.add(trackId);
				}
				adapter.notifyDataSetChanged();		
			 }
        });
		
		searchInput = (EditText) findViewById(R.id.searchtext);
		searchButton = (ImageView) findViewById(R.id.srchbutton);
		searchButton.setOnClickListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	} 


    public class ShareLocationTask extends AsyncTask<Void, Void, JsonFieldReader>  {
       
        @Override
        public JsonFieldReader doInBackground(Void... voids) {
        	SecureHttpClient requester = new SecureHttpClient();
            JsonFieldReader result = null;
        	JsonFieldReader nonceInfo = requester.sendRequest(
        			"GET",null,"https://shop.example/api/get_nonce/?controller=user&method=register");
        	// 1001 marks a successful response
        	if(nonceInfo.status==1001){
		    	String nonce = nonceInfo.optString("nonce");

        	
        	String resourcePath = String.format("https://shop.example/api/locations/sharelocation" 
                    ,nonce, FishTrackerApplication.getConsumerId(),FishTrackerApplication.getConsumerId());
        	JSONArray trackArray = new JSONArray();
			// Rewinds to before the first row so that the moveToNext loop visits every row.
			cursor.moveToPosition(-1);
			 // The sender's consumer id is used both as SenderUserid and as each point's "Owner"
			 // value, whatever the row's own owner column holds.
			 int id = FishTrackerApplication.getConsumerId();
			int latcolumn = cursor.getColumnIndex("lat");
			int lngcolumn = cursor.getColumnIndex("lng");
			int ownercolumn = cursor.getColumnIndex("owner");
			int idcolumn = cursor.getColumnIndex("_id");
			while (cursor.moveToNext()) {
				int owner = cursor.getInt(ownercolumn);
				double lat = cursor.getDouble(latcolumn);
				double lng = cursor.getDouble(lngcolumn);
				Integer gpsId = cursor.getInt(idcolumn);
			 // Only rows that are both selected and have owner 0 are sent. A selected row with
			 // another owner is skipped, and if nothing matches, data is sent as "[]".
			 if (owner==0 && selectedTrackIds
						.contains(gpsId)) {
				 try{
					 JSONObject child = new JSONObject();
					 child.put("lat",lat);
					 child.put("lng",lng);
					 child.put("Owner",id);
					 trackArray.put(child);
				 } catch (Exception e) {
							e.printStackTrace();
				 }
				}
				
			}
			// Builds a form body of the shape
			// SenderUserid=7&ReceiverUserId=12&SenderUsername=key&data=[...]&nonce=abc, with the
			// fields in that order.
			StringBuffer sb = new StringBuffer();
			sb.append("SenderUserid=");
			sb.append(id);
			sb.append("&");
			sb.append("ReceiverUserId=");
			sb.append(shareInfo.optInt("id"));
			sb.append("&");
			sb.append("SenderUsername=");
			sb.append(FishTrackerApplication.getConsumerKey());
			sb.append("&");
			sb.append("data=");
			sb.append(trackArray.toString());
			sb.append("&");
			sb.append("nonce=");
			sb.append(nonce);
        	result = requester.sendRequest("POST",sb.toString(),resourcePath);
        System.out.println(UiUtils.newStringBuilder("=============hhhf:").append(result.json).toString());
        	}
            // Null when the nonce request did not return 1001, and onPostExecute reports that as a
            // failure.
            return result;
        }
 
        @Override
        public void onPostExecute(JsonFieldReader result) {

            hideProgress();

            // Only status 1001 on the POST counts as success. A null result, from a failed nonce
            // request, or any other status shows the failure alert.
            if (result != null && result.status == 1001) {
            	if (!isFinishing()) {
                    DialogHelper.showAlert(
                    		getString(R.string.info), 
                    		getString(R.string.success),
                            ShareLocationActivity.this);
                }
            } else {
                if (!isFinishing()) {
                    DialogHelper.showAlert(
                            getString(R.string.label_error), 
                            getString(R.string.fail),
                            ShareLocationActivity.this);
                }
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the query on every resume, for example after returning from the register screen,
		// and refreshes the total.
		if (cursor != null) {
			cursor.requery();
			totalRecordsView.setText(UiUtils.newStringBuilder("Total Records: ").append(cursor.getCount()).toString());
		}
	}

	@Override
	public void onClick(View arg0) {
		// Each tap toggles the order, opens a new sorted cursor and builds a new adapter for it;
		// selectedTrackIds is kept.
		if (arg0 == sortButton) {
			if ("DESC".equals(order)) {
				order = "ASC";
			} else {
				order = "DESC";
			}
			cursor = FishTrackerApplication.database.queryStonePointsSorted("lat",
					order);
			adapter = new LocationCursorAdapter(this, cursor);
			startManagingCursor(cursor);
			listView.setAdapter(adapter);
		 }else if (arg0 == searchButton) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    // The search input's window token is used, so this works even when no view has focus.
		    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(!searchInput.getText().toString().isEmpty()){
				order = "DESC";
				adapter = new LocationCursorAdapter(this, cursor);
				startManagingCursor(cursor);
				listView.setAdapter(adapter);
			}else{
				// Empty search text brings back the full list in descending latitude order. The
				// order field is not reset in this branch, so the next sort tap flips from its
				// previous value.
				cursor = FishTrackerApplication.database.queryStonePointsSorted("lat",
						"DESC");
				adapter = new LocationCursorAdapter(this, cursor);
				listView.setAdapter(adapter);
				startManagingCursor(cursor);
			}
			// The count is refreshed in both branches, from whichever cursor is now current.
			totalRecordsView.setText(UiUtils.newStringBuilder("Total Records: ").append(cursor.getCount()).toString());
		}else if (arg0 == selectButton) {
			// Select-all adds every owner-0 row; ids already selected are skipped, so one tap
			// clears a row.
			cursor.moveToPosition(-1);
			int idcolumn = cursor.getColumnIndex("_id");
			int ownercolumn = cursor.getColumnIndex("owner");		
			while (cursor.moveToNext()) {
				int owner = cursor.getInt(ownercolumn);
				Integer gpsId = cursor.getInt(idcolumn);
				// Select-all only adds ids and never removes them. Rows with a non-zero owner keep
				// whatever state they had.
				if(owner==0 && !selectedTrackIds.contains(gpsId)) {
						selectedTrackIds.add(gpsId);
				}
			}
			// Redraws the checkboxes. The loop leaves the cursor past the last row, but the
			// adapter moves it to each row before binding.
			adapter.notifyDataSetChanged();
		 }
	}
}
