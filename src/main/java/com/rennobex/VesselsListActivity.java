/*
 * Loads a list of vessels in the background, picks which ones by an int passed under the "extra"
 * intent key, and shows them with avatars, last report time and boat number. The full result is
 * kept in vessels, while the adapter's items holds what is shown. That is either the same list or
 * a filtered copy built as the user types a boat ID prefix. Tapping a row passes that row's User
 * under "extra" to ExpeditionListActivity. The adapter does not exist until the load succeeds, so
 * the filter and the list do nothing until then.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ApiException;
import unnamed.BaseActivity;
import unnamed.ByHoursComparator;
import unnamed.ByNameComparator;
import unnamed.ByOwnerComparator;
import unnamed.DateUtils2;
import unnamed.ImageLoaderTask;
import unnamed.ServerApi;
import unnamed.UiUtils;
import unnamed.VesselEntry;

public class VesselsListActivity extends BaseActivity implements View.OnClickListener {

	public ListView listView;
	public VesselAdapter adapter;
	public EditText phoneField;
	
	/**
	 * Selects the filter in LoadVesselsTask: 1, 2, 3 or 4. Any other value, including the default
	 * 0 when the extra is absent, makes the list load empty.
	 */
	public int expeditionType;
	
	/**
	 * Full list from the last successful load; the filter always reads from here, never from the
	 * adapter's items.
	 */
	public ArrayList<User> vessels = new ArrayList<User>();
	public class VesselAdapter extends BaseAdapter {
		/**
		 * The rows currently shown; the constructor stores the caller's list object itself, and
		 * the filter swaps in new lists.
		 */
		public ArrayList<User> items = new ArrayList<User>();
		public LayoutInflater inflater;
		public class VesselViewHolder {
			public TextView boatName;
			public TextView phoneNum;
			public TextView captainName;
			public ImageView profilePic;
			public TextView boatId;
			public TextView lastUsed;
		}

		public VesselAdapter(Context context, ArrayList<User> vessels) {
			inflater = LayoutInflater.from(context);
			items = vessels;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int value) {
			// Positions at or past the end yield null rather than throwing.
			if (items != null && value < items.size())
				return items.get(value);
			return null;
		}

		@Override
		public long getItemId(int value) {
			return value;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			VesselViewHolder holder = null;
			// A new row is inflated only when there is nothing to recycle; its view lookups are
			// stored once in the tag and reused on later binds.
			if (convertView == null) {
				rowView = inflater.inflate(
						R.layout.vessel_row, null);
				holder = new VesselViewHolder();
				holder.boatName = (TextView) rowView
						.findViewById(R.id.boatName);
				holder.phoneNum = (TextView) rowView
						.findViewById(R.id.phoneNum);
				holder.captainName = (TextView) rowView
						.findViewById(R.id.captainName);
				holder.profilePic = (ImageView) rowView
						.findViewById(R.id.profilePic);
				holder.boatId = (TextView)rowView.findViewById(R.id.boatID);
				holder.lastUsed = (TextView)rowView.findViewById(R.id.lastUsed);
				rowView.setTag(holder);
			} else {
				holder = (VesselViewHolder) rowView.getTag();
			}

			final User v = items.get(position);
			UiUtils.appendAndSet(UiUtils.newStringBuilder(""), v.boatName, holder.boatName);
			UiUtils.appendAndSet(UiUtils.newStringBuilder(""), v.userLogin, holder.phoneNum);
			UiUtils.appendAndSet(UiUtils.newStringBuilder(""), v.captainName, holder.captainName);
			UiUtils.appendAndSet(UiUtils.newStringBuilder("Boat No: "), v.boatId, holder.boatId);
			holder.lastUsed.setText(DateUtils2.isoToDisplayDateTime(v.lastReported));
			// A loaded bitmap is cached on the User, so later binds of that row skip the network
			// load; it is shown only while the row still shows that vessel.
			final ImageView photo = holder.profilePic;
			// The tag is set on every bind, cached or not, so a callback from an earlier bind of
			// this recycled view finds a different User and leaves the image alone.
			photo.setTag(v);
			if (v.avatar == null) {
				// Clears any picture a recycled row still shows from another vessel until this
				// one's has loaded.
				photo.setImageBitmap(null);

				try {
					ImageLoaderTask loaderTask = new ImageLoaderTask(
							null, new ImageLoaderTask.LoadListener() {

								@Override
								public void onLoaded(Bitmap bmp) {
									v.avatar = bmp;
									if (photo.getTag() == v) {
										photo.setImageBitmap(bmp);
									}
								}
							});
					loaderTask.execute("http://www.fleet-server.example:3001/api/Containers/profiles/download/"
							+ v.profilePic);
				} catch (Exception ex) {
				}
			} else {
				holder.profilePic.setImageBitmap(v.avatar);
			}
			return rowView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vessels);
		phoneField = (EditText) findViewById(R.id.phoneNum);
		listView = (ListView) findViewById(R.id.list);

		expeditionType = getIntent().getIntExtra("extra", 0);
		
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads from adapter.items, so in a filtered list the position picks from the
				// filtered rows.
				User vessel = (User) adapter.getItem(position);
				Intent intent = new Intent(VesselsListActivity.this, ExpeditionListActivity.class);
				intent.putExtra("extra", vessel);
				startActivity(intent);
			}
		});
		phoneField.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable editable) {
						// Text typed before the load finishes is ignored.
						if (adapter == null) {
							return;
						}
						// Blank or all-space text restores the full list. Otherwise the untrimmed
						// text is used as a case-sensitive boatId prefix, so "12" keeps 1234 and
						// drops 0123.
						if (phoneField.getText().toString().trim().length() == 0) {
							adapter.items = vessels;
							adapter.notifyDataSetChanged();

						} else {
							ArrayList<User> fil = new ArrayList<User>();
							String s = phoneField.getText().toString();
							for (User v : vessels) {
								if (v.boatId.startsWith(s)) {
									fil.add(v);
								}
							}
							adapter.items = fil;
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence text, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence text, int start,
							int before, int count) {
					}
				});

		showProgress();

		(new LoadVesselsTask()).execute();

	}

	public class LoadVesselsTask extends AsyncTask<String, String, ArrayList<User>> {
		public int errorCode;
		@Override
		public ArrayList<User> doInBackground(String... params) {
			// This local list shadows the activity's vessels; the field is replaced only in
			// onPostExecute.
			ArrayList<User> vessels = new ArrayList<User>();
			try{
				if(1 == expeditionType){
					vessels = ServerApi.instance.getVessels();
					Collections.sort(vessels, new ByNameComparator(this));
				}else if(2 == expeditionType || expeditionType == 4){
					List<VesselEntry> entries = ServerApi.instance.getVesselEntries();
					for(VesselEntry entry: entries){
						if("active".equals(entry.status) && entry.vessel != null){
							if(2 == expeditionType){
								vessels.add(entry.vessel);
							}else if( 4 == expeditionType){
								if(DateUtils2.hoursBetweenIso(entry.date, DateUtils2.toIsoString(System.currentTimeMillis())) <= 40){
									vessels.add(entry.vessel);
								}
							}
						}
					}
					Collections.sort(vessels, new ByOwnerComparator(this));
					
				}else if( 3 == expeditionType){
					List<VesselEntry> entries = ServerApi.instance.getVesselEntries();
					
					for(VesselEntry entry: entries){
						if("active".equals(entry.status) && entry.vessel != null){
							String dateStr = entry.date;
							DateUtils2.isoMillisFormat
							.setTimeZone(DateUtils2.utcZone);
							Date currentDate = new Date();
		
							try {
								Date date = DateUtils2.isoMillisFormat
										.parse(dateStr);
								long diff = currentDate.getTime()
										- date.getTime();
								long hours = TimeUnit.MILLISECONDS.toHours(diff);
								if(hours > 40){
									vessels.add(entry.vessel);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							
							}	
						}
					}
					Collections.sort(vessels, new ByHoursComparator(this));
				}
			}catch(ApiException ex){
				ex.printStackTrace();
				errorCode = ex.code;
			}
			return vessels;
		}

		@Override
		public void onPostExecute(ArrayList<User> result) {
			hideProgress();
			if(errorCode == 0){
				vessels = result;
				// A new adapter over the full list, so rows start unfiltered whatever the text
				// field holds.
				adapter = new VesselAdapter(VesselsListActivity.this, vessels);
				listView.setAdapter(adapter);
			}else{
				handleHttpError(errorCode);
			}
		}
	}
}
