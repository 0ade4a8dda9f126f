/*
 * Shows the service tickets handed over by the launching intent, filtered by status, and lets the
 * operator assign users to one ticket and submit it as waiting. onCreate wires the lists, spinners
 * and save button, then LoadDataTask fetches checklist items, branches and users in the background
 * and fills both spinners. A ticket tap, or edit mode, calls showSelectedTicket, which preselects
 * the ticket's branch and checklist and seeds selectedUsers; refreshUserLists then shows the
 * branch's users beside the chosen ones. Save parses the amount and runs SubmitTask, which posts
 * assigners, price and checklist values and drops the ticket from the visible list on success.
 * Both tasks read and change the activity's fields from their background threads.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Complaint;
import com.rennobex.models.ServiceTicket;
import com.rennobex.models.User;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.FishingSpot;
import unnamed.ImageLoaderTask;
import unnamed.ServerApi;
import unnamed.UiUtils;
import unnamed.BaseActivity;

public class ServiceListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Adapter over filteredTickets; it is notified after a submit or a selection change.
     */
    public TicketAdapter ticketAdapter;
    public UserAdapter userAdapter;
    public ListView ticketList;
    /**
     * Users assigned to the current ticket: showSelectedTicket rebuilds it, taps in userList add
     * to it, taps in selectedUsersList remove from it, and selectedAdapter shows this same list
     * object.
     */
    public ArrayList<User> selectedUsers = new ArrayList<>();
    /**
     * Tickets from allTickets whose status equals filterValue, in intent order; the ticket list's
     * data, from which a submitted ticket is removed.
     */
    public ArrayList<ServiceTicket> filteredTickets = new ArrayList<>();
    public Button saveButton;
    public EditText amountInput;

    /**
     * Every ticket from the intent; used to count each user's workload and, in edit mode, to pick
     * the ticket to show.
     */
    public ArrayList<ServiceTicket> allTickets = new ArrayList<>();

    public ListView userList;
    public ListView selectedUsersList;

    public UserAdapter selectedAdapter;

    /**
     * Replaced by LoadDataTask; BranchAdapter reads names from this list by position rather than
     * from its own array.
     */
    public ArrayList<FishingSpot> branches = new ArrayList<>();
    /**
     * Every checklist entry plus a placeholder at index 0; entries with parentId -1 are top-level
     * options, others are values whose parentId is an option's id.
     */
    public ArrayList<Complaint> checklistItems = new ArrayList<>();
    /**
     * Top-level entries only, in the order of checklistItems; ComplaintAdapter reads names from it
     * by position.
     */
    public ArrayList<Complaint> checklistOptions = new ArrayList<>();
    public FishingSpot selectedBranch;

    public ServiceTicket selectedTicket;

    /**
     * Every user from the server; flags holds how many tickets in allTickets name that user.
     */
    public ArrayList<User> users = new ArrayList<>();
    public ArrayList<Integer> pendingIds = new ArrayList<>();

    public Spinner branchSpinner;
    public Spinner checklistSpinner;
    public View ticketView;
    public View userView;
    /**
     * Checklist option read by SubmitTask; set by the spinner listener and again just before a
     * submit.
     */
    public Complaint selectedComplaint;
    /**
     * Only the value "edit" changes behaviour: the first ticket is then opened once data has
     * loaded.
     */
    public String mode;
    public String filterValue;
    /**
     * Set in onClick just before SubmitTask starts, and sent as the ticket's price.
     */
    public double price;

    /**
     * Binds a list of users to user_row rows. Two instances exist: in add mode (branch users) rows
     * get an add icon and a red workload marker, and in the other mode (chosen users) they get a
     * remove icon and no count.
     */
    public class UserAdapter extends BaseAdapter {

        public class UserViewHolder {
            public TextView phoneView;
            public TextView captainView;
            public ImageView profileImage;
            public TextView regNoView;
            public ImageView arrowImage;
            public TextView countView;
        }

        public LayoutInflater inflater = null;

        /**
         * Replaced wholesale by refreshUserLists and the click handlers, each followed by
         * notifyDataSetChanged; getCount expects it to be non-null.
         */
        public ArrayList<User> users = new ArrayList<>();
        public boolean addMode;

        public UserAdapter(Context context, boolean addMode) {
            inflater = LayoutInflater.from(context);
            this.addMode = addMode;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            if(users != null && position < users.size())
                return users.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserViewHolder holder;
            View vi = convertView;
            // A new row is inflated once and its child views are cached in a holder kept in the
            // row's tag, so recycled rows skip findViewById.
            if(convertView == null) {
                vi = inflater.inflate(R.layout.user_row, null);
                holder = new UserViewHolder();
                holder.phoneView = (TextView) vi.findViewById(R.id.phoneNum);
                holder.captainView = (TextView) vi.findViewById(R.id.captainName);
                holder.profileImage = (ImageView) vi.findViewById(R.id.profilePic);
                holder.regNoView = (TextView) vi.findViewById(R.id.regNo);
                holder.arrowImage = (ImageView) vi.findViewById(R.id.arrow);
                holder.countView = (TextView) vi.findViewById(R.id.count);
                vi.setTag(holder);
            }
            else
                holder=(UserViewHolder)vi.getTag();
            final User user = users.get(position);
            UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.userLogin, holder.phoneView);
            UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.captainName, holder.captainView);
            holder.regNoView.setText(user.registrationNo);
            if(addMode) {
                holder.arrowImage.setImageResource(R.drawable.baseline_add_circle_outline_black_36dp);
                // A user already on tickets is marked, e.g. flags 2 shows "(2)" on a red row.
                if(user.flags > 0) {
                    UiUtils.appendAndSetView(UiUtils.newStringBuilder("("), user.flags, ")", holder.countView);
                    vi.setBackgroundColor(Color.RED);
                }
                else {
                    // Count and background are reset because rows are recycled; without this a row
                    // would keep the red marker of the user it showed before.
                    holder.countView.setText("");
                    vi.setBackgroundColor(0);
                }
            }
            else {
                // The chosen-users list shows the remove icon and clears any count.
                holder.arrowImage.setImageResource(R.drawable.baseline_remove_circle_outline_black_36dp);
                holder.countView.setText("");
            }
            // Each avatar is fetched once, and the bitmap is cached on the User for later binds.
            // Until it loads, a row may fetch again when rebound; it is shown only while the row
            // still shows that user.
            holder.profileImage.setTag(user);
            if(user.avatar == null) {
                holder.profileImage.setImageBitmap(null);
                try {
                    new ImageLoaderTask(null,
                            new ImageLoaderTask.LoadListener() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    user.avatar = bitmap;
                                    if(holder.profileImage.getTag() == user)
                                        holder.profileImage.setImageBitmap(bitmap);
                                }
                            }).execute(
                            "http://www.server.example:3001/api/Containers/profiles/download/" + user.profilePic
                    );
                } catch(Exception e) {}
            }
            else
                holder.profileImage.setImageBitmap(user.avatar);
            return vi;
        }
    }

    /**
     * Spinner adapter for branches that inflates a fresh text_row for both the closed view and the
     * dropdown, ignoring convertView. Names come from the branches field by position, so that list
     * must match the array passed in; LoadDataTask builds both from the same list.
     */
    public class BranchAdapter extends ArrayAdapter<FishingSpot> {
        public View buildRow(int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.text_row, parent, false);
            TextView nameView = (TextView) row.findViewById(R.id.name);
            ImageView arrow = (ImageView) row.findViewById(R.id.arrow);
            // text_row carries an arrow used elsewhere; it is hidden so spinner rows show only the
            // name.
            arrow.setVisibility(View.INVISIBLE);
            nameView.setText(branches.get(position).name);
            return row;
        }

        public BranchAdapter(Context context, int textViewResourceId, FishingSpot[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }
    }

    /**
     * Same row building as BranchAdapter, but names come from checklistOptions, which LoadDataTask
     * turns into this adapter's array right before creating it.
     */
    public class ComplaintAdapter extends ArrayAdapter<Complaint> {
        public View buildRow(int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.text_row, parent, false);
            TextView nameView = (TextView) row.findViewById(R.id.name);
            ImageView arrow = (ImageView) row.findViewById(R.id.arrow);
            arrow.setVisibility(View.INVISIBLE);
            nameView.setText(checklistOptions.get(position).name);
            return row;
        }
        public ComplaintAdapter(Context context, int textViewResourceId, Complaint[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }
    }

    /**
     * Sends the assignment for selectedTicket and updates the screen. errorCode carries the
     * outcome from the background thread to onPostExecute: 0 on success, the CodedException's code
     * on a server failure, 1000 when building the JSON fails.
     */
    public class SubmitTask extends AsyncTask<Void, String, Void> {

        public int errorCode = 0;

        @Override
        public void onProgressUpdate(String[] values) {
        }

        @Override
        public Void doInBackground(Void[] params) {
            try {
                JSONObject data = new JSONObject();
                JSONArray assigners = new JSONArray();
                // One assigner object per chosen user, holding its id and captain name, in
                // selection order.
                for(User user : selectedUsers) {
                    JSONObject assigner = new JSONObject();
                    assigner.put("userId", user.id);
                    assigner.put("captainName", user.captainName);
                    assigners.put(assigner);
                    for(Integer pendingId : pendingIds) {
                        pendingId.intValue();
                    }
                }
                data.put("assigners", assigners);
                data.put("price", price);
                // Add checklist
                if(selectedComplaint != null) {
                    JSONArray checklistValues = new JSONArray();
                    for(Complaint checklist : checklistItems) {
                        if(checklist.parentId == selectedComplaint.id) {
                            JSONObject checklistValue = new JSONObject();
                            checklistValue.put("name", checklist.name);
                            checklistValue.put("isWorking", 0);
                            checklistValues.put(checklistValue);
                        }
                    }
                    JSONObject checklistValue = new JSONObject();
                    checklistValue.put("id", selectedComplaint.id);
                    if(checklistValues.length() > 0) {
                        checklistValue.put("values", checklistValues);
                        data.put("checklist", checklistValue);
                    }
                }

                // Runs on the background thread; if it throws CodedException the flags increment
                // below is skipped.
                ServerApi.client.updateTicketStatus(selectedTicket.id, "waiting", data);
                // The ticket lists are changed in onPostExecute on the UI thread, right before the
                // adapter is notified.
                // Keeps the red workload marker current without reloading users, e.g. a user at 1
                // goes to 2.
                for(User user : selectedUsers)
                    user.flags++;
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            } catch (JSONException e) {
                errorCode = 1000;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void arg0) {
            hideProgress();
            // On success the ticket leaves filteredTickets but stays in allTickets, both panels
            // hide, and the checklist spinner returns to position 0, the placeholder, since it is
            // inserted first with parentId -1.
            if (errorCode == 0) {
                selectedTicket.status = "waiting";
                filteredTickets.remove(selectedTicket);
                ticketAdapter.notifyDataSetChanged();
                userView.setVisibility(View.INVISIBLE);
                ticketView.setVisibility(View.INVISIBLE);
                amountInput.setText("");
                checklistSpinner.setSelection(0);
            } else if(errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                handleHttpError(errorCode);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Loads the lookup data the screen needs once per onCreate, then fills the spinners on the UI
     * thread; errorCode works as in SubmitTask.
     */
    public class LoadDataTask extends AsyncTask<Void, String, Void> {

        public int errorCode = 0;

        @Override
        public void onProgressUpdate(String[] values) {
        }

        @Override
        public Void doInBackground(Void[] params) {
            try {
                checklistItems = ServerApi.client.getChecklistItems();
                // The placeholder has parentId -1, so it counts as a top-level option and becomes
                // the first checklist spinner entry.
                Complaint checklist = new Complaint();
                checklist.name = "-- Checklist --";
                checklist.parentId = -1;
                checklistItems.add(0, checklist);

                branches = ServerApi.client.getBranches();
                users = ServerApi.client.getUsers();
                // Counts, for each user, the tickets in allTickets that name them, e.g. a user on
                // three of them gets flags 3 and shows "(3)" in red.
                for(User user : users) {
                    for(ServiceTicket ticket : allTickets) {
                        if(ticket.hasUserId(user.id))
                            user.flags++;
                    }
                }
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void arg0) {
            hideProgress();
            if (errorCode == 0) {
                // Both arrays are built from the same lists their adapters read by position, so
                // names and items line up.
                FishingSpot[] branchArray = new FishingSpot[branches.size()];
                branches.toArray(branchArray);
                branchSpinner.setAdapter(new BranchAdapter(ServiceListActivity.this, R.layout.text_row, branchArray));
                checklistOptions = new ArrayList<>();
                for(Complaint checkItem : checklistItems) {
                    if(checkItem.parentId == -1)
                        checklistOptions.add(checkItem);
                }
                Complaint[] optionArray = new Complaint[checklistOptions.size()];
                checklistOptions.toArray(optionArray);
                checklistSpinner.setAdapter(new ComplaintAdapter(ServiceListActivity.this, R.layout.text_row, optionArray));
                // Edit mode opens the first ticket of allTickets, not of filteredTickets, and
                // prefills its price; allTickets must hold at least one ticket here.
                if("edit".equals(mode)) {
                    selectedTicket = allTickets.get(0);

                    amountInput.setText(UiUtils.newStringBuilder("").append(selectedTicket.price).toString());
                    ticketAdapter.notifyDataSetChanged();
                    showSelectedTicket();
                }
            } else if(errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                handleHttpError(errorCode);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Binds filteredTickets to service_ticket_row rows with labelled fields, using the same
     * view-holder reuse as UserAdapter.
     */
    public class TicketAdapter extends BaseAdapter {

        public class TicketViewHolder {
            public TextView ticketNoView;
            public TextView boatNameView;
            public TextView locationView;
            public TextView phoneView;
            public TextView complaintView;
            public TextView uniqueNoView;
        }

        public LayoutInflater inflater = null;

        public TicketAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return filteredTickets.size();
        }

        @Override
        public Object getItem(int position) {
            if(filteredTickets != null && position < filteredTickets.size())
                return filteredTickets.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TicketViewHolder holder;
            View vi = convertView;
            if(convertView == null) {
                vi = inflater.inflate(R.layout.service_ticket_row, null);
                holder = new TicketViewHolder();
                holder.ticketNoView = (TextView) vi.findViewById(R.id.ticketno);
                holder.boatNameView = (TextView) vi.findViewById(R.id.boatName);
                holder.locationView = (TextView) vi.findViewById(R.id.location);
                holder.phoneView = (TextView) vi.findViewById(R.id.phoneNum);
                holder.complaintView = (TextView) vi.findViewById(R.id.complaint);
                holder.uniqueNoView = (TextView) vi.findViewById(R.id.uniqueNo);
                vi.setTag(holder);
            }
            else
                holder=(TicketViewHolder)vi.getTag();
            final ServiceTicket ticket = filteredTickets.get(position);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("NO#: "), ticket.code, holder.ticketNoView);
            // Any compound drawables are cleared on each bind, so a recycled row shows none.
            holder.ticketNoView.setCompoundDrawables(null, null, null, null);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("Boat Name: "), ticket.boatName, holder.boatNameView);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("Location: "), ticket.location, holder.locationView);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("Mob: "), ticket.phone, holder.phoneView);
            holder.complaintView.setText(ticket.complaint);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("No: "), ticket.uniqueNo, holder.uniqueNoView);
            // Set on both branches because rows are recycled; a ticket with priority above 0 shows
            // a red row.
            if(ticket.priority > 0)
                vi.setBackgroundColor(Color.RED);
            else
                vi.setBackgroundColor(0);
            return vi;
        }
    }

    /**
     * With a ticket, shows its panel, rebuilds selectedUsers from the users the ticket names,
     * moves both spinners to the ticket's branch and checklist, and refreshes the user lists.
     * Without one, it hides both panels and refreshes the ticket list.
     */
    public final void showSelectedTicket() {
        if (selectedTicket != null) {
            ticketView.setVisibility(View.VISIBLE);
            // A fresh list drops the previous ticket's picks; refreshUserLists hands it to
            // selectedAdapter.
            selectedUsers = new ArrayList<>();
            for(User user : users) {
                if(selectedTicket.hasUserId(user.id))
                    selectedUsers.add(user);
            }
            for(int i = 0; i < branchSpinner.getCount(); i++) {
                FishingSpot spot = (FishingSpot) branchSpinner.getItemAtPosition(i);
                // The ticket's location is matched to a branch name, first match wins; with no
                // match the spinner keeps its current position.
                if(spot.name.equals(selectedTicket.location)) {
                    branchSpinner.setSelection(i);
                    break;
                }
            }
            for(int i = 0; i < checklistSpinner.getCount(); i++) {
                Complaint complaint = (Complaint) checklistSpinner.getItemAtPosition(i);
                // Matched by id against checkListId; with no match the previous checklist choice
                // stays.
                if(complaint.id == selectedTicket.checkListId) {
                    checklistSpinner.setSelection(i);
                    break;
                }
            }
            // Read directly instead of waiting for the spinner listener, so refreshUserLists sees
            // the new branch now.
            selectedBranch = (FishingSpot) branchSpinner.getSelectedItem();
            refreshUserLists();
        } else {
            ticketAdapter.notifyDataSetChanged();
            userView.setVisibility(View.INVISIBLE);
            ticketView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs both a branch and a ticket; otherwise the user panel is hidden. Users whose region
     * equals the branch name fill the left list, e.g. branch "North" shows only users with region
     * "North".
     */
    public final void refreshUserLists() {
        if(selectedBranch != null && selectedTicket != null) {
            userView.setVisibility(View.VISIBLE);
            ArrayList<User> filteredUsers = new ArrayList<>();
            for(User user : users) {
                if(user.region.equals(selectedBranch.name))
                    filteredUsers.add(user);
            }
            userAdapter.users = filteredUsers;
            userAdapter.notifyDataSetChanged();

            // The adapter gets the same list object, so later adds and removes change what it
            // shows once notified.
            selectedAdapter.users = selectedUsers;
            selectedAdapter.notifyDataSetChanged();
        }
        else
            userView.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the full-screen layout, reads the intent, wires every list and spinner, then starts
     * LoadDataTask behind a progress indicator.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.service_tickets);
        // The intent supplies the tickets under "extra", the mode under "mode" and the status to
        // show under "extra1".
        allTickets = getIntent().getParcelableArrayListExtra("extra");
        mode = getIntent().getStringExtra("mode");
        filterValue = getIntent().getStringExtra("extra1");
        for(ServiceTicket ticket : allTickets) {
            // Each ticket's status must be non-null; a null filterValue matches no ticket.
            if(ticket.status.equals(filterValue))
                filteredTickets.add(ticket);
        }

        ticketView = findViewById(R.id.ticketView);
        userView = findViewById(R.id.userView);
        ticketList = (ListView) findViewById(R.id.tickets);
        ticketAdapter = new TicketAdapter(this);
        ticketList.setAdapter(ticketAdapter);
        ticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // getItem reads filteredTickets, the list this adapter shows.
                selectedTicket = (ServiceTicket) ticketAdapter.getItem(pos);
                showSelectedTicket();
            }
        });
        branchSpinner = (Spinner) findViewById(R.id.branches);
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any branch change, including the first one after the adapter is set, refilters
                // the users.
                selectedBranch = (FishingSpot) branchSpinner.getSelectedItem();
                refreshUserLists();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        amountInput = (EditText) findViewById(R.id.amount);
        checklistSpinner = (Spinner) findViewById(R.id.checklist);
        checklistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedComplaint = (Complaint) checklistSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        userList = (ListView) findViewById(R.id.userList);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Duplicates are checked by id, so tapping a user already chosen only refreshes
                // the right list.
                final User user = (User) userAdapter.getItem(pos);
                boolean userExists = false;
                for(User actUser : selectedUsers) {
                    if(actUser.id == user.id) {
                        userExists = true;
                        break;
                    }
                }
                if(!userExists) {
                    selectedUsers.add(user);
                }
                selectedAdapter.users = selectedUsers;
                selectedAdapter.notifyDataSetChanged();
            }
        });
        userAdapter = new UserAdapter(this, true);
        userList.setAdapter(userAdapter);
        selectedUsersList = (ListView) findViewById(R.id.selectedUsers);
        selectedUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The item comes from selectedUsers itself, so remove takes out that same object.
                User user = (User) selectedAdapter.getItem(pos);
                selectedUsers.remove(user);
                selectedAdapter.users = selectedUsers;
                selectedAdapter.notifyDataSetChanged();
            }
        });
        selectedAdapter = new UserAdapter(this, false);
        selectedUsersList.setAdapter(selectedAdapter);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        // The indicator stays until LoadDataTask's onPostExecute hides it.
        showProgress();
        new LoadDataTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Save needs at least one chosen user. An empty amount gives price 0, "12.5" gives 12.5, and
     * text that fails to parse shows an error on the field and sends nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            if(selectedUsers.size() == 0) {
                DialogHelper.showAlert(getString(R.string.label_info), getString(R.string.label_alert_select_users), ServiceListActivity.this);
                return;
            }
            if (!TextUtils.isEmpty(amountInput.getText())) {
                try {
                    price = Double.parseDouble(amountInput.getText().toString());
                } catch (NumberFormatException e) {
                    amountInput.setError("Invalid amount");
                    amountInput.requestFocus();
                    return;
                }
            }
            else
                price = 0;
            // Read again here so the submit uses what the spinner shows now.
            selectedComplaint = (Complaint) checklistSpinner.getSelectedItem();
            showProgress();
            new SubmitTask().execute();
        }
    }
}
