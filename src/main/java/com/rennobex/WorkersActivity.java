/*
 * Lets the user pick workers, choose a port and confirm before an expedition is created on the
 * server. The worker list is fetched on every resume. A phone search, typed or taken from a picked
 * contact, either puts the matches at the top or opens AddWorkerActivity with the number. Row taps
 * toggle selectedWorkers, keyed by worker id; that map outlives list reloads and drives each row's
 * checkbox. The token button checks that at least one worker and a port are chosen before showing
 * a yes/no dialog. CreateExpeditionTask sends the selected ids and port, stores the new expedition
 * in preferences and the database, then finishes the screen.
 */
package com.rennobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiException;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.Expedition;
import unnamed.ImageLoader;
import unnamed.PositionRecord;
import unnamed.ServerApi;
import unnamed.Translations;
import unnamed.UiUtils;
import unnamed.Worker;
import unnamed.WorkerSelectClickListener;
import unnamed.WorkersDialogListener;

public class WorkersActivity extends BaseActivity implements View.OnClickListener {

	public ListView listView;
	public WorkerAdapter adapter;
	public EditText phoneField;
	
	/**
	 * Sent as "port" in the expedition request; CreateExpeditionTask reads this field when it
	 * runs, not the spinner.
	 */
	public String port;
	/**
	 * Selection by worker id; tapping a row adds or removes an entry, and the key set becomes the
	 * "workers" array sent to the server.
	 */
	public HashMap<Integer, Worker> selectedWorkers = new HashMap<Integer, Worker>();
	public class WorkerAdapter extends BaseAdapter {
		public Activity activity;
		public LayoutInflater inflater = null;
		public ImageLoader imageLoader;
		/**
		 * Changed in place by clear, addAll and insertion at 0, so the adapter keeps the same list
		 * object throughout.
		 */
		public ArrayList<Worker> workers = new ArrayList<Worker>();

		public WorkerAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public int getCount() {
			return workers.size();
		}

		public Object getItem(int position) {
			return workers.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Looks up every child view on each bind, and sets every field again on recycled rows,
		 * including the checkbox and picture.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.worker_row, null);

			TextView name = (TextView) vi.findViewById(R.id.name);
			TextView phone = (TextView) vi.findViewById(R.id.phone);
			TextView alterPhone = (TextView) vi.findViewById(R.id.alterphone);
			TextView place = (TextView) vi.findViewById(R.id.place);
			final CheckBox selected = (CheckBox) vi
					.findViewById(R.id.selected);
			final ImageView image = (ImageView) vi
					.findViewById(R.id.profilePic);
			
			Worker worker = (Worker)workers.get(position);
			// The checkbox is driven from selectedWorkers on every bind, so a recycled row never
			// keeps another worker's check state.
			selected.setChecked(selectedWorkers.containsKey(worker.id));
			
			name.setText(worker.name);
			phone.setText(worker.phone);
			alterPhone.setText(worker.alterPhone);
			// The house number and a comma-space go into the builder ahead of place.
			UiUtils.appendAndSet(new StringBuilder().append(worker.houseNo).append(", "), worker.place, place);
			
			String url = null;
			// A null or blank image name clears the picture so a recycled row does not show the
			// previous worker's photo.
			if (worker.imageName != null && worker.imageName.trim().length() > 0) {
				url = "http://www.fleet-server.example:3001/api/Containers/workers/download/" + worker.imageName;
				imageLoader.displayImage(url, image);
			} else {
				image.setImageBitmap(null);
			}
		
			return vi;
		}
	}

	public Spinner portSpinner;

	/**
	 * Reloads on each resume, so coming back from another screen refetches. A non-empty result
	 * replaces the whole list, including workers added by a phone search.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showProgress();
		(new LoadWorkersTask()).execute();
	}

	/**
	 * Relies on adapter already existing; onCreate builds it before the first onResume.
	 */
	public static void setWorkers(WorkersActivity activity, ArrayList<Worker> workerList) {
		activity.adapter.workers.clear();
		activity.adapter.workers.addAll(workerList);
		activity.adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		boolean success = true;
		if (id == R.id.add) {
			FlurryAgent.logEvent("Clicked Add Contact Button");
			// An empty field and any length other than exactly 10 characters each get their own
			// dialog. "9876543210" passes; "+919876543210", with 13 characters, does not.
			if(TextUtils.isEmpty(phoneField.getText())){
				DialogHelper.showDialog(getString(R.string.info), getString(R.string.required_enter_phone), this);
			}else{
				if(phoneField.getText().toString().length() != 10){
					DialogHelper.showDialog(getString(R.string.info), getString(R.string.invalid_phonenum), this);
				}else{
					showProgress();
					String phone = phoneField.getText().toString();
					// The number also goes to the constructor, so the add screen can be opened
					// with it if nothing matches.
					FindWorkerTask task = new FindWorkerTask(phone);
					task.execute(phone);
				}
			}
		}else if(v.getId() == R.id.token){
			
			if(selectedWorkers.size() == 0){
				success = false;
				DialogHelper.showDialog(getString(R.string.label_error), getString( Translations.getInstance().translateToCurrentLanguage(R.string.label_workers)), this);
			}else{
				// Spinner position 0 counts as no port chosen.
				if(portSpinner.getSelectedItemPosition() == 0){
					success = false;
					DialogHelper.showDialog(getString(R.string.label_error), getString( Translations.getInstance().translateToCurrentLanguage(R.string.label_port)), this);
				}
			}
			
			// Reached only when both checks passed; what happens on yes or no is left to the two
			// listener classes.
			if(success == true){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				builder.setMessage(Translations.getInstance().translateToCurrentLanguage(R.string.label_port_leaving)); 
				builder.setPositiveButton( Translations.getInstance().translateToCurrentLanguage(R.string.label_yes),new WorkerSelectClickListener(this));  
				builder.setNegativeButton( Translations.getInstance().translateToCurrentLanguage(R.string.label_no),new WorkersDialogListener(this));  
				AlertDialog alert = builder.create();  
				alert.show(); 
				
			}
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workers);
		phoneField = (EditText) findViewById(R.id.phoneNum);
		
		 ((TextView) findViewById(R.id.title)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_workers));
		 listView = (ListView) findViewById(R.id.list);
		 
		 Button btnAdd =(Button)findViewById(R.id.add);
		 btnAdd.setOnClickListener(this);
		 btnAdd.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));
		 
		 portSpinner = (Spinner)findViewById(R.id.port);
		 portSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		 
		 ((TextView)findViewById(R.id.portLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_port));
		User currentUser = FishTrackerApplication.database.getCurrentUser();
		String userRegion = null;
		if(currentUser != null ){
			userRegion = currentUser.region; 
		}
		// Preselects the spinner entry whose text equals the user's region. For example, a region
		// matching the item at index 3 selects 3, while no match selects 0.
		if(portSpinner.getAdapter() != null && userRegion != null && userRegion.trim().length() > 0){
			int count = portSpinner.getAdapter().getCount();
			int defaultPos = 0;
			for(int i = 0 ; i < count; i ++){
				String item = portSpinner.getAdapter().getItem(i).toString();
				
				if(item.equals(userRegion)){
					defaultPos = i;
					break;
				}
			}
			
			portSpinner.setSelection(defaultPos);
		}
		
		 Button btnToken =(Button)findViewById(R.id.token);
		 btnToken.setOnClickListener(this);
		 btnToken.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_create_token));
		 
		// Created here, before onResume's load and any list tap use it.
		adapter = new WorkerAdapter(this);
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> adapterView,
					View view, int position, long id) {
				Worker worker = (Worker)adapter.workers.get(position);
				// Toggle by id, then a redraw so the checkbox follows the map.
				if(selectedWorkers.containsKey(worker.id)){
					selectedWorkers.remove(worker.id);
				}else{
					selectedWorkers.put(worker.id, worker);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * On failure or an empty result the current list stays as it is.
	 */
	public class LoadWorkersTask extends AsyncTask<Void, Void, ArrayList<Worker>> {
		@Override
		public ArrayList<Worker> doInBackground(Void... args) {
			try {
				return ServerApi.instance.getWorkers();
			} catch (ApiException apiException) {
				apiException.printStackTrace();
				
			}
			return null;
		}

		@Override
		public void onPostExecute(ArrayList<Worker> result) {
			hideProgress();
			if (result != null && result.size() > 0) {
				setWorkers(WorkersActivity.this, result);
			}
		}
	}

	/**
	 * Searches each argument in turn and merges the matches by worker id in first-seen order. With
	 * args "9876543210" and "919876543210", a worker found by both appears once. A failing lookup
	 * is skipped and the rest still run.
	 */
	public class FindWorkerTask extends AsyncTask<String, String, ArrayList<Worker>> {
		public String phone;

		public FindWorkerTask(String phone) {
			this.phone = phone;
		}

		@Override
		public ArrayList<Worker> doInBackground(String... args) {
			ArrayList<Worker> found = new ArrayList<Worker>();
			HashMap<Integer, Worker> seen = new HashMap<Integer, Worker>();
			for (String arg : args) {
				try {
					ArrayList<Worker> part = ServerApi.instance.findWorkers(arg);
					if (part != null) {
						for (Worker worker : part) {
							if (!seen.containsKey(worker.id)) {
								seen.put(worker.id, worker);
								found.add(worker);
							}
						}
					}
				} catch (ApiException ex) {
					ex.printStackTrace();
					
				}
			}
			return found;

		}

		@Override
		public void onPostExecute(ArrayList<Worker> result) {
			hideProgress();
			// An empty merge, including one where every lookup threw, opens the add screen for
			// phone.
			if (result == null || result.size() <= 0) {
				openAddWorker(WorkersActivity.this, phone);
			} else {
				addWorkers(WorkersActivity.this, result);
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 returns a picked contact. For each contact row with HAS_PHONE_NUMBER
		// above 0, its phone rows are queried. Numbers under 10 characters after trimming are
		// skipped, and the rest keep their last 10 characters, so "+919876543210" becomes
		// "9876543210".
		switch (requestCode) {
			case (1):
				if (resultCode == Activity.RESULT_OK) {  
			          Uri contactData = intent.getData();  
			          Cursor cur = getContentResolver().query(contactData, null, null, null, null);  
			          while (cur.moveToNext()) {   
			                 String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));  
			                 String hasPhone =cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));    
			               if (Integer.parseInt(hasPhone) > 0) {    

			                     Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, UiUtils.concatStrings("contact_id = ", contactId), null, null);   
			                     while (phoneCursor .moveToNext()) { 
			                           String phoneNumber = phoneCursor .getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
			                           if(phoneNumber==null || phoneNumber.trim().length() < 10){
			                        	   continue; 
			                           }
			                           
			                           phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
			                           // Each qualifying number starts its own search and progress
			                           // call, so a contact with two numbers runs two tasks.
			                           showProgress();
			                           String phone = phoneNumber;
			       					// Looks the number up with and without the "91" prefix in one
			       					// task, so matches are merged once and the add screen opens
			       					// at most once.
			       					String phoneWithCc = UiUtils.concatStrings("91",phoneNumber);
			       					FindWorkerTask task = new FindWorkerTask(phoneNumber);
			       					task.execute(phone, phoneWithCc);
			       					
			                                             
			                     } 
			                      phoneCursor .close();
			                     } 
			            } 
				}
				break;

		}
	}

	public static void addWorkers(WorkersActivity activity, ArrayList<Worker> workerList) {
		// Matches go to the top of the list.
		activity.adapter.workers.addAll(0, workerList);
		activity.adapter.notifyDataSetChanged();
	}

	public static void openAddWorker(WorkersActivity activity, String phone) {
		Intent i = new Intent(activity, AddWorkerActivity.class);
		// The number travels under the "EXTRA" key.
		i.putExtra("EXTRA", phone);
		activity.startActivity(i);
	}
	
	/**
	 * Builds {"data":{"workers":[ids],"port":port}} from the current selection, with ids in the
	 * order the map's keys iterate. errorCode stays 0 on success, takes the ApiException code on a
	 * server error, or becomes 1000 when building the JSON fails.
	 */
	public class CreateExpeditionTask extends AsyncTask<Integer, Integer, Expedition> {
		public int errorCode;
		@Override
		public Expedition doInBackground(Integer... ids) {
			try {
				JSONObject expedition = new JSONObject();
				JSONObject data = new JSONObject();
				JSONArray workerIdsObject = new JSONArray();
				Set<Integer> keys = selectedWorkers.keySet();
				for(Integer key: keys){
					workerIdsObject.put(key);
				}
				data.put("workers",workerIdsObject);
				data.put("port",port);
				
				expedition.put("data", data);
				
				Expedition createdExpedition = ServerApi.instance.createExpedition(expedition);
				// Only a positive id counts as created; otherwise null is returned with errorCode
				// still 0.
				if(createdExpedition.id > 0){
					FishTrackerApplication.putIntPref("last_expedition_id", createdExpedition.id);
					FishTrackerApplication.putStringPref("last_expedition_token", createdExpedition.tokenNumber);
					FishTrackerApplication.putStringPref("last_expedition_start", createdExpedition.startDate);
					// kept as HomeTVActivity keeps it, so the home's report button finds the running trip
					FishTrackerApplication.database.saveExpedition(createdExpedition);
					PositionRecord positionRecord = FishTrackerApplication.database.getLatestRecordPoint();
					if(positionRecord != null){
						// The newest stored position's id is saved as an int; nothing is written
						// when there is none.
						FishTrackerApplication.putIntPref("last_recorded_point", (int)positionRecord.id);
					}
					return createdExpedition;
				}
			} catch (ApiException ex) {
				ex.printStackTrace();
				errorCode = ex.code;
			}catch (JSONException ex2) {
				ex2.printStackTrace();
				errorCode = 1000;
			}
			
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {

		}

		@Override
		public void onPostExecute(Expedition expedition) {
			hideProgress();
			// A null result reaches handleHttpError even with errorCode 0.
			if(errorCode != 0 || expedition == null){
				handleHttpError(errorCode);
			}else{
				finishWithExpedition(WorkersActivity.this, expedition);
			}
			
		}
	}

	/**
	 * Closes this screen once the expedition is saved.
	 */
	public static void finishWithExpedition(WorkersActivity workersActivity, Expedition expedition) {
		workersActivity.finish();
		
	}
}
