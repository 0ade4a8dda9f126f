/*
 * Shows the ticket's checklist items as a multiple-choice list whose rows follow the order of
 * ticket.checkList, with each row's check state taken from its item's position flag. On submit the
 * checked states are written back into those same items. A background task then sends them with
 * the ticket's id and unchanged status. Only a clean result hands the updated ticket on to the
 * scan screen and closes this one.
 */
package com.rennobex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.rennobex.hd.R;
import com.rennobex.models.CheckListItem;
import com.rennobex.models.ServiceTicket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodedException;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

/**
 * The checklist of a started ticket ("extra"): the mechanic ticks each part that works and sends
 * the list back with the ticket, in the form the ticket's checklist was given ({"id", "values":
 * [{"name", "isWorking"}]}), then goes on to the scan that closes the ticket (QRCodeActivity).
 */
public class MechanicCheckListActivity extends LoadingIndicator implements View.OnClickListener {

	public ServiceTicket ticket;
	public ListView checkList;
	public Button submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mechanic_checklist);
		ticket = getIntent().getParcelableExtra("extra");

		checkList = (ListView) findViewById(R.id.list);
		checkList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ArrayList<String> names = new ArrayList<String>();
		for (CheckListItem item : ticket.checkList) {
			names.add(item.text);
		}
		// Names are added in checkList order, so list row i and checkList item i always refer to
		// the same part.
		checkList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < ticket.checkList.size(); i++) {
			// Row i is checked only when item i has position 1; any other value leaves it
			// unchecked.
			checkList.setItemChecked(i, ticket.checkList.get(i).position == 1);
		}
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			for (int i = 0; i < ticket.checkList.size(); i++) {
				// This updates the ticket's own items, so the ticket passed to the next screen
				// carries the new states too.
				ticket.checkList.get(i).position = checkList.isItemChecked(i) ? 1 : 0;
			}
			showProgress();
			new CheckListSubmitTask().execute();
		}
	}

	public class CheckListSubmitTask extends AsyncTask<Void, String, Void> {
		/**
		 * Zero means success; otherwise this holds the CodedException's code, or 1000 when
		 * building the JSON failed.
		 */
		public int errorCode = 0;

		@Override
		public Void doInBackground(Void... params) {
			try {
				JSONArray values = new JSONArray();
				for (CheckListItem item : ticket.checkList) {
					// isWorking is sent as the integer 0 or 1 taken from position, not as a
					// boolean.
					values.put(new JSONObject().put("name", item.text).put("isWorking", item.position));
				}
				JSONObject data = new JSONObject();
				data.put("checklist", new JSONObject().put("id", ticket.checkListId).put("values", values));
				// The ticket's current status is sent as it is, with the checklist object as the
				// extra data.
				ServerApi.instance.updateTicketStatus(ticket.id, ticket.status, data);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			} catch (JSONException e) {
				errorCode = 1000;
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			if (errorCode == 0) {
				startActivity(new Intent(MechanicCheckListActivity.this, QRCodeActivity.class).putExtra("extra", ticket));
				// Finishing here keeps the back button from returning to an already submitted
				// checklist.
				finish();
			} else {
				handleHttpError(errorCode);
			}
		}
	}
}
