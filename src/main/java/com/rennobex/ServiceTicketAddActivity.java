/*
 * Collects a new service ticket on a two-page form and submits it to the server. onCreate finds
 * the input fields, buttons and review labels, then ComplaintLoadTask fetches the complaints and
 * arranges them as top-level groups with their children in an expandable list. Next validates the
 * form and copies the entries onto the second page for review; Cancel returns to the first page
 * and clears it; Submit validates again, builds the ticket and sends it on TicketSubmitTask, whose
 * reply goes to handleSubmitResult. selectedComplaint holds the chosen complaint text, and
 * selectedGroup and selectedChild drive the row highlight.
 */
package com.rennobex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennobex.hd.R;
import com.rennobex.models.Complaint;
import com.rennobex.models.ServiceTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.ComplaintChildClickListener;
import unnamed.ComplaintGroupClickListener;
import unnamed.DialogHelper;
import unnamed.GpsPoint;
import unnamed.ServerApi;
import unnamed.ServiceTicketCollapseListener;
import unnamed.ServiceTicketExpandListener;

public class ServiceTicketAddActivity extends BaseActivity implements View.OnClickListener {

	public EditText phoneInput;
	public EditText boatNameInput;
	public EditText uniqueNoInput;
	public EditText otherInput;
	public Spinner portSpinner;
	public Button nextButton;
	public Button cancelButton;
	public Button submitButton;
	public ViewFlipper flipper;
	public ExpandableListView complaintList;
	
	
	public TextView phoneLabel;
	public TextView boatNameLabel;
	public TextView uniqueNoLabel;
	public TextView complaintLabel;
	public TextView portLabel;

	/**
	 * Both at -1 means no child row is highlighted; handleSubmitResult sets them back to -1 after
	 * a ticket is saved.
	 */
	public int selectedGroup = -1;
	public int selectedChild = -1;
	public ComplaintExpandableAdapter complaintAdapter;
	/**
	 * Child complaints keyed by the name of their group; filled by ComplaintLoadTask and shared
	 * with the adapter, which reads the same map.
	 */
	public HashMap<String, ArrayList<Complaint>> complaintsByGroup = new HashMap<String, ArrayList<Complaint>>();

	/**
	 * Required by validateForm; the value "Others" means the free text in otherInput becomes the
	 * complaint.
	 */
	public String selectedComplaint;

	/**
	 * Shows the groups from the given list and, under each group, the children stored in the map
	 * under that group's name.
	 */
	public class ComplaintExpandableAdapter extends BaseExpandableListAdapter {
		public Context context;
		public HashMap<String, ArrayList<Complaint>> children;
		public ArrayList<Complaint> groups;

		public ComplaintExpandableAdapter(Context context, ArrayList<Complaint> groups,
				HashMap<String, ArrayList<Complaint>> children) {
			this.context = context;
			this.groups = groups;
			this.children = children;
		}

		@Override
		public Complaint getChild(int groupPosition, int childPosition) {
			// Assumes the group has a child list; getChildrenCount reports 0 for a group without
			// one, so the list never asks it for children.
			return children.get(groups.get(groupPosition).name).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final String children = getChild(groupPosition, childPosition).name;

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.category_child_row, null);
			}

			TextView item = (TextView) convertView.findViewById(R.id.expandedListItem);
			item.setText(children);

			// A child row is painted opaque green when its positions match the stored selection
			// indices and reset to transparent otherwise, because recycled rows may still carry an
			// old highlight.
			if (childPosition == selectedGroup && groupPosition == selectedChild) {
				convertView.setBackgroundColor(0xFF00FF00);
			} else {
				convertView.setBackgroundColor(0);
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<Complaint> list = children.get(groups.get(groupPosition).name);
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			Complaint group = (Complaint) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.category_row, null);
			}
			TextView item = (TextView) convertView.findViewById(R.id.listTitle);
			ImageView ir = (ImageView) convertView.findViewById(R.id.indicator);
			item.setText(group.name);

			// Groups without children hide the arrow; others show up or down by expanded state.
			// INVISIBLE keeps the arrow's space, so the titles stay aligned.
			if (getChildrenCount(groupPosition) == 0) {
				ir.setVisibility(View.INVISIBLE);
			} else {
				ir.setVisibility(View.VISIBLE);
				ir.setImageResource(isExpanded ? R.mipmap.up : R.mipmap.down);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_ticket_add);

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.phoneNum);
		boatNameInput = (EditText) findViewById(R.id.boatName);
		uniqueNoInput = (EditText) findViewById(R.id.uniqueNo);
		otherInput = (EditText) findViewById(R.id.otherText);

		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);

		complaintList = (ExpandableListView) findViewById(R.id.expandableListView);

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		portSpinner = (Spinner) findViewById(R.id.port);

		// LABELS
		phoneLabel = (TextView) findViewById(R.id.phoneNumLbl);
		boatNameLabel = (TextView) findViewById(R.id.boatNameLbl);
		uniqueNoLabel = (TextView) findViewById(R.id.uniqueNoLbl);
		complaintLabel = (TextView) findViewById(R.id.complaintLbl);
		portLabel = (TextView) findViewById(R.id.portLbl);

		// ComplaintLoadTask hides the progress when the load ends, whether it succeeded or not.
		showProgress();
		new ComplaintLoadTask().execute();
	}

	/**
	 * Checks boat name, phone, harbour and complaint in that order and shows only the first
	 * failure; the unique number and the free text are not required.
	 */
	public final boolean validateForm() {
		if (TextUtils.isEmpty(boatNameInput.getText())) {
			DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_enter_boat_name), this);
			return false;
		}
		if (TextUtils.isEmpty(phoneInput.getText())) {
			DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.required_enter_phone), this);
			return false;
		}

		// Position 0 of the spinner counts as no harbour chosen.
		if (portSpinner.getSelectedItemPosition() == 0) {
			DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_enter_harbour), this);
			return false;
		}
		if (selectedComplaint == null) {
			DialogHelper
					.showMessage(getString(R.string.label_error), getString(R.string.label_select_complaint), this);
			return false;
		}

		return true;
	}

	/**
	 * Clears the first page's inputs and the chosen complaint; the spinner goes back to its first,
	 * unselected entry.
	 */
	public final void resetForm() {
		phoneInput.setText("");
		boatNameInput.setText("");
		uniqueNoInput.setText("");
		portSpinner.setSelection(0);
		
		selectedComplaint = null;
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			if (!validateForm()) {
				return;
			}
			ServiceTicket t = new ServiceTicket();
			t.phone = phoneInput.getText().toString();
			t.boatName = boatNameInput.getText().toString();
			t.location = portSpinner.getSelectedItem().toString();
			t.uniqueNo = uniqueNoInput.getText().toString();

			// Example: choosing "Others" and typing "engine smoke" stores "engine smoke"; any
			// other choice stores the complaint text itself.
			if ("Others".equals(selectedComplaint)) {
				t.complaint = otherInput.getText().toString();
			} else {
				t.complaint = selectedComplaint;
			}

			// Coordinates come from a lookup by harbour name; if none is found, lat and lng keep
			// the new ticket's default values.
			GpsPoint gp = FishTrackerApplication.findLocationByName(portSpinner.getSelectedItem().toString());
			if (gp != null) {
				t.lat = gp.latitude;
				t.lng = gp.longitude;
			}

			showProgress();

			// TicketSubmitTask hides the progress in onPostExecute on both success and error.
			new TicketSubmitTask().execute(t);
		} else if (v == nextButton) {
			if (!validateForm()) {
				return;
			}

			// Page 1 is the read-only summary; its labels are filled from the current inputs, so
			// they match what Submit will send.
			flipper.setDisplayedChild(1);
			phoneLabel.setText(phoneInput.getText().toString());
			boatNameLabel.setText(boatNameInput.getText().toString());
			uniqueNoLabel.setText(uniqueNoInput.getText().toString());
			if ("Others".equals(selectedComplaint)) {
				complaintLabel.setText(otherInput.getText().toString());
			} else {
				complaintLabel.setText(selectedComplaint);
			}
			portLabel.setText(portSpinner.getSelectedItem().toString());
		} else if (v == cancelButton) {
			flipper.setDisplayedChild(0);
			resetForm();
		}
	}

	/**
	 * A ticket counts as saved only when the server returns one with an id above 0; e.g. a null
	 * reply or id 0 shows the failure message and leaves the form as it is.
	 */
	public static void handleSubmitResult(ServiceTicketAddActivity thiz, ServiceTicket t) {
		if (t != null && t.id > 0) {
			thiz.selectedGroup = -1;
			thiz.selectedChild = -1;
			DialogHelper.showMessage(thiz.getString(R.string.label_info),
					thiz.getString(R.string.label_ticket_success), thiz);
			thiz.flipper.setDisplayedChild(0);
			thiz.resetForm();
			// Redraws the complaint rows so the cleared selection indices remove the green
			// highlight.
			thiz.complaintAdapter.notifyDataSetChanged();
		} else {
			DialogHelper.showMessage(thiz.getString(R.string.label_error),
					thiz.getString(R.string.unable_to_process), thiz);
		}
	}

	
	public class ComplaintLoadTask extends AsyncTask<Void, String, ArrayList<Complaint>> {
		/**
		 * Stays 0 unless the server call throws a CodedException; it then holds that exception's
		 * code and the result is null.
		 */
		public int errorCode;

		@Override
		public ArrayList<Complaint> doInBackground(Void... params) {
			ArrayList<Complaint> cats = null;
			try {
				cats = ServerApi.instance.loadComplaints();
			} catch (CodedException ce) {
				ce.printStackTrace();
				errorCode = ce.code;
			}

			return cats;
		}

		@Override
		public void onPostExecute(ArrayList<Complaint> result) {
			hideProgress();
			if (errorCode == 0) {
				complaintsByGroup.clear();
				ArrayList<Complaint> complaintsWithoutParent = new ArrayList<Complaint>();
				/**
				 * All the groups
				 */
				TreeMap<Integer, Complaint> groups = new TreeMap<Integer, Complaint>();

				// Populating groups
				for (int i = 0; i < result.size(); i++) {
					Complaint c = result.get(i);
					// A parentId of 0 or less marks a top-level complaint; the TreeMap keeps these
					// ordered by id, so ids 7, 2, 5 are listed as 2, 5, 7.
					if (c.parentId <= 0)
						groups.put(c.id, c);
				}

				// Populating children
				for (int i = 0; i < result.size(); i++) {
					Complaint category = result.get(i);
					// Each child is looked up by its parentId among the top-level complaints from
					// the first pass, so every child's parent must be one of them. Children are
					// stored under the group's name, so two groups with the same name share one
					// list.
					if (category.parentId > 0) {
						Complaint c = groups.get(category.parentId);

						ArrayList<Complaint> list = complaintsByGroup.get(c.name);
						if (list == null) {
							list = new ArrayList<Complaint>();
						}
						list.add(category);

						complaintsByGroup.put(c.name, list);
					}
				}

				int size = groups.values().size();
				Complaint[] cs = new Complaint[size];
				groups.values().toArray(cs);
				for (int i = 0; i < size; i++) {
					// Of the top-level complaints, only those whose parentId is not -1 become
					// groups; e.g. parentId 0 is shown, while parentId -1 is left out even though
					// its children are still stored.
					if (cs[i].parentId != -1) {
						complaintsWithoutParent.add(cs[i]);
					}
				}
				// The adapter holds the same map and group list, so later changes to them appear
				// after notifyDataSetChanged.
				complaintAdapter = new ComplaintExpandableAdapter(ServiceTicketAddActivity.this,
						complaintsWithoutParent, complaintsByGroup);
				complaintList.setAdapter(complaintAdapter);
				complaintList.setOnGroupExpandListener(new ServiceTicketExpandListener(ServiceTicketAddActivity.this));
				complaintList.setOnGroupCollapseListener(new ServiceTicketCollapseListener(
						ServiceTicketAddActivity.this));
				complaintList.setOnGroupClickListener(new ComplaintGroupClickListener(ServiceTicketAddActivity.this));
				// The child listener gets the same group list the adapter shows, so group
				// positions mean the same thing in both.
				complaintList.setOnChildClickListener(new ComplaintChildClickListener(ServiceTicketAddActivity.this,
						complaintsWithoutParent));
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	public class TicketSubmitTask extends AsyncTask<ServiceTicket, String, ServiceTicket> {
		public int errorCode = 0;

		@Override
		public ServiceTicket doInBackground(ServiceTicket... params) {
			ServiceTicket t = null;
			try {
				t = ServerApi.instance.submitTicket(params[0]);
			} catch (CodedException ce) {
				errorCode = ce.code;
			}
			return t;
		}

		@Override
		public void onPostExecute(ServiceTicket result) {
			ServiceTicketAddActivity.this.hideProgress();
			// A zero error code with a null or unsaved ticket still reaches handleSubmitResult,
			// which then shows the failure message.
			if (errorCode == 0) {
				handleSubmitResult(ServiceTicketAddActivity.this, result);
			} else {
				handleHttpError(errorCode);
			}
		}
	}
}
