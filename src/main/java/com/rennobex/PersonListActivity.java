/*
 * Shows a list of people fetched from the server, choosing which group from the integer in the
 * "extra" intent field, and acts on a tapped person according to the same value. onCreate reads
 * the list type and starts LoadPersonsTask in the background. When the task completes,
 * showPersonList attaches a new PersonAdapter to the ListView. Rows load profile pictures lazily
 * and cache them on each Person. For type 3, the Service and Credit passed in the intent decide
 * whether the tapped person can be offered the plan through a confirmation dialog.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Person;
import com.rennobex.models.Service;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.PersonListDialogListener;
import unnamed.CodedException;
import unnamed.ConfirmPersonListener;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class PersonListActivity extends BaseActivity implements View.OnClickListener {
	
	public ListView listView;
	private final ArrayList<Person> persons = new ArrayList<Person>();
	public int listType;
	public PersonAdapter adapter;
    public Service service;
    public Credit credit;
	
	/**
	 * Sends a status update to the server and closes the screen on success. The constructor's
	 * second value goes in as updateStatus's first argument and the first value as its second. A
	 * CodedException's code is kept and passed to handleHttpError instead of finishing.
	 */
	public class UpdateStatusTask extends AsyncTask<Void, Integer, Integer> {
		
		public int firstValue, secondValue;
		public int errorCode = 0;
		
		public UpdateStatusTask(int firstValue, int secondValue) {
			this.firstValue = firstValue;
			this.secondValue = secondValue;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				ServerApi.instance.updateStatus(this.secondValue, this.firstValue);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return 0;
		}		
		@Override
		protected void onPostExecute(Integer result) {
			hideProgress();
			if(errorCode == 0) {
				finish();
			} else {
				handleHttpError(errorCode);
			}
		}		
	}
	
	public class LoadPersonsTask extends AsyncTask<String, Integer, ArrayList<Person>> {
		
		public int errorCode;

		@Override
		protected ArrayList<Person> doInBackground(String... params) {
			// Starts empty, so an unknown list type (for example the default 0 when no extra is
			// sent) yields an empty list with errorCode 0.
			ArrayList<Person> result = new ArrayList<Person>();
			try {
				// Type 1 merges dealers followed by subdealers into one list.
				if(1 == listType) {
					result = ServerApi.instance.getPersonsByType("dealer");
					ArrayList<Person> persons = ServerApi.instance.getPersonsByType("subdealer");
					result.addAll(persons);
				} else if(2 == listType) {
					result = ServerApi.instance.getPersonsByType("fisherymanager");
				} else if(3 == listType) {
					ArrayList<Person> allPersons = ServerApi.instance.getAllPersons();
					for(Person person : allPersons) {
						// Type 3 leaves out the signed-in consumer, so users are never listed to
						// themselves.
						if(person.id == FishTrackerApplication.getConsumerId()) {
							continue;
						}
						result.add(person);
					}
				}
			} catch (CodedException e) {
				e.printStackTrace();
				// On failure, onPostExecute reports the error code and does not show any partly
				// fetched persons.
				errorCode = e.code;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Person> result) {
			hideProgress();
			if(errorCode == 0) {
				showPersonList(PersonListActivity.this, result);
			} else {
				handleHttpError(errorCode);
			}
		}
		
	}
	
	public static void showPersonList(PersonListActivity activity, ArrayList<Person> persons) {
		// Each load builds a fresh adapter over the fetched list, replacing the previous one; the
		// adapter holds that list itself.
		activity.adapter = activity.new PersonAdapter(activity, persons);
		activity.listView.setAdapter(activity.adapter);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	public class PersonAdapter extends BaseAdapter {

	    public LayoutInflater inflater;
	    public ArrayList<Person> persons = new ArrayList<Person>();
	    
	    public PersonAdapter(Context context, ArrayList<Person> persons) {
	    	this.inflater = LayoutInflater.from(context);
	    	this.persons = persons;
	    }
	    
		@Override
		public int getCount() {
			return this.persons.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Out-of-range positions return null rather than throwing.
			if(persons == null || arg0 >= persons.size())
			    return null;
			return persons.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public class ViewHolder {
            public TextView nameView, phoneView;
            public ImageView photoView;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.vessel_row, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.boatName);
				holder.phoneView = (TextView) convertView.findViewById(R.id.phoneNum);
				convertView.findViewById(R.id.captainName);
				holder.photoView = (ImageView) convertView.findViewById(R.id.profilePic);
				convertView.findViewById(R.id.boatID);
				convertView.findViewById(R.id.lastUsed);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Person person = this.persons.get(position);
			holder.nameView.setText(UiUtils.newStringBuilder("").append(person.getFullName()).toString());
			
			TextView phoneView = holder.phoneView;
				UiUtils.appendAndSet(UiUtils.newStringBuilder(""), person.phone, phoneView);
			
			Bitmap bitmap = person.logoBitmap;
			// Tag the image view with the person it now shows; a recycled row gets a new tag,
			// which the load callback below checks before drawing.
			holder.photoView.setTag(person);
			// Without a cached picture the view is cleared first, so a recycled row does not keep
			// the previous person's image while the download runs.
			if(bitmap == null) {
				holder.photoView.setImageBitmap(null);
				try {
					ImageLoaderTask task = new ImageLoaderTask(null, new ImageLoaderTask.LoadListener() {
						@Override
						public void onLoaded(Bitmap bitmap) {
							// cache the loaded picture for later rows; show it only while the row still shows this person
							person.logoBitmap = bitmap;
							if(holder.photoView.getTag() == person) {
								holder.photoView.setImageBitmap(bitmap);
							}
						}
					});
					// The download path is the server's profile container followed by the person's
					// logoUrl.
					task.execute("http://www.backend-server.example:3001/api/Containers/profiles/download/" + person.logoUrl);
				} catch (Exception e) {
				}
			} else {
				holder.photoView.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persons);
		this.listView = (ListView) findViewById(R.id.list);
		// Defaults to 0 when the extra is missing, which matches none of the list types.
		this.listType = getIntent().getIntExtra("extra", 0);
		// Only type 3 needs the plan and the caller's credit, which are used when a person is
		// tapped.
		if(this.listType == 3) {
            this.service = (Service) getIntent().getParcelableExtra("extra1");
            this.credit = (Credit) getIntent().getParcelableExtra("extra2");
            
		}
		this.listView.setScrollingCacheEnabled(false);
	    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Person selectedPerson = (Person) adapter.getItem(position);
				Intent intent;
				if(1 == listType) {
					//show credits
					intent = new Intent(PersonListActivity.this, PersonActivity.class);
					intent.putExtra("extra", selectedPerson);
					startActivity(intent);
				} else if((2 == listType)) {
					intent = new Intent(PersonListActivity.this, PersonUpdateActivity.class);
					intent.putExtra("extra", selectedPerson);
					startActivity(intent);
				} else if((3 == listType)) {
                    // The plan is offered only when the dealer price does not exceed the credit
                    // balance. A price of 50 with a balance of 50 proceeds, while a price of 60
                    // with a balance of 50 shows the no-credits dialog. The confirmation text
                    // shows service.price, while the check uses dealerPrice.
                    if (service.dealerPrice > credit.balance) {
						DialogHelper.showDialog(getString(R.string.info), getString(R.string.label_no_credits), PersonListActivity.this);
                    } else {
                        // Yes hands the selected person to ConfirmPersonListener, and No goes to
                        // PersonListDialogListener.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PersonListActivity.this);
                        builder.setMessage(UiUtils.newStringBuilder("\nPLAN Price: ").append(service.price).append("\n").append("\n\n").append(getString(R.string.label_are_you_sure)).toString())
                                .setTitle("PLAN: " + service.name)
                                .setCancelable(true)
                                .setPositiveButton(R.string.label_yes, new ConfirmPersonListener(PersonListActivity.this, selectedPerson));
                        builder.setNegativeButton(R.string.label_no, new PersonListDialogListener(PersonListActivity.this));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
				}
			}
		});
		// Progress stays visible until LoadPersonsTask's onPostExecute hides it.
		showProgress();
		new LoadPersonsTask().execute();
	}
}
