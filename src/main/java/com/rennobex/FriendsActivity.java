/*
 * Fetches all persons from the server, drops the current user and lists the rest; a tap hands the
 * chosen person's id back to the caller and closes. LoadFriendsTask fills friends and the list
 * together, so a row's position indexes the same Person.
 */
package com.rennobex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rennobex.hd.R;
import com.rennobex.models.Person;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.ServerApi;

/**
 * Lists the other users to share with. Tapping one returns RESULT_OK with his id as the int extra
 * "extra"; going back returns RESULT_CANCELED.
 */
public class FriendsActivity extends BaseActivity {

	public ListView listView;
	public ArrayList<Person> friends = new ArrayList<Person>();

	public class LoadFriendsTask extends AsyncTask<Void, Void, ArrayList<Person>> {
		public int errorCode = 0;

		@Override
		protected ArrayList<Person> doInBackground(Void... params) {
			ArrayList<Person> result = new ArrayList<Person>();
			try {
				for (Person person : ServerApi.instance.getAllPersons()) {
					// Compared against the consumer id so the user cannot pick himself.
					if (person.id != FishTrackerApplication.getConsumerId()) {
						result.add(person);
					}
				}
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			// On an error the list built so far is returned, but onPostExecute shows the error and
			// keeps the old friends and rows.
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Person> result) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
				return;
			}
			friends = result;
			ArrayList<String> names = new ArrayList<String>();
			for (Person person : result) {
				// The phone goes on a second line only when it is not null.
				names.add(person.getFullName() + (person.phone != null ? "\n" + person.phone : ""));
			}
			listView.setAdapter(new ArrayAdapter<String>(FriendsActivity.this,
					android.R.layout.simple_list_item_1, names));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// position is valid for friends because the adapter was built from the same list
				// in the same order.
				result.putExtra("extra", friends.get(position).id);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		showProgress();
		new LoadFriendsTask().execute();
	}
}
