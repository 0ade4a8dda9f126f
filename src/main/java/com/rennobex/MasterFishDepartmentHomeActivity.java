/*
 * Builds a three-row dashboard of named tiles from a string-array resource, then loads users and
 * expeditions off the main thread and writes per-tile and overall counts into the tiles. Tiles are
 * stored in viewsByKey under their upper-cased name. The background task rebuilds usersByKey and
 * pendingUsersByKey under upper-cased keys, and onPostExecute joins them to viewsByKey by key. A
 * reload starts at creation, on a "refresh" broadcast received between onStart and onStop, and on
 * onRefresh. The task's doInBackground writes the activity's maps and counters, which its
 * onPostExecute then reads on the main thread.
 */
package com.rennobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.ExpeditionList;
import unnamed.Expedition;
import unnamed.RefreshNotifier;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class MasterFishDepartmentHomeActivity extends BaseActivity implements View.OnClickListener, RefreshNotifier.Listener {
    public LinearLayout row1Layout;
    public LinearLayout row2Layout;
    public LinearLayout row3Layout;
    /**
     * Tiles per row. With five, rows one and three take five names each and row two takes four, so
     * names 0 through 13 are read and the array needs at least fourteen entries.
     */
    public int rowCount = 5;

    /**
     * A name repeated in the array replaces the earlier tile here, so only the last tile with that
     * name gets counts.
     */
    public HashMap<String,View> viewsByKey = new HashMap<>();
    public HashMap<String,ArrayList<User>> usersByKey = new HashMap<>();
    /**
     * A user is added once per open expedition, so a list can hold the same user more than once.
     */
    public HashMap<String,ArrayList<User>> pendingUsersByKey = new HashMap<>();
    /**
     * Taken from the server's userCount rather than summed from the lists, so it can include users
     * who map to no tile.
     */
    public int totalUsers = 0;
    /**
     * Counts matching expedition records, not distinct users.
     */
    public int pendingCount = 0;

    /**
     * Set only in the second-row loop, when i is 2, from the centre tile layout.
     */
    public TextView countView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.master_fishery_department_main);

        String[] conservators = getResources().getStringArray(R.array.tamilnadu_ports);

        new RefreshNotifier(this);

        row1Layout = (LinearLayout) findViewById(R.id.row1);
        row2Layout = (LinearLayout) findViewById(R.id.row2);
        row3Layout = (LinearLayout) findViewById(R.id.row3);

        LayoutInflater inflater = getLayoutInflater();

        // Shared by all three loops, so each named tile takes the next unused name in array order.
        int p = 0;

        for (int i = 0; i < rowCount; i++) {
            // The row is passed so the tile gets its layout params, but it is not attached until
            // addView below.
            View view = inflater.inflate(R.layout.fm_row, row1Layout, false);
            TextView nameView = (TextView)view.findViewById(R.id.name);
            nameView.setText(conservators[p].toUpperCase());

            switch (i) {
                case 0: view.setBackgroundColor(Color.parseColor("#40AB73"));break;
                case 1: view.setBackgroundColor(Color.parseColor("#FAB429"));break;
                case 2: view.setBackgroundColor(Color.parseColor("#3985D7"));break;
                case 3: view.setBackgroundColor(Color.parseColor("#ff0000"));break;
                case 4: view.setBackgroundColor(Color.parseColor("#8C90A1"));break;
            }

            viewsByKey.put(conservators[p].toUpperCase(), view);
            p++;

            row1Layout.addView(view);
        }

        for (int i = 0; i < rowCount; i++) {
            View view = inflater.inflate(R.layout.fm_row, row2Layout, false);
            
            // The middle slot replaces the fm_row view with the centre layout. It takes no name
            // and does not advance p.
            if (i == 2) {
                view = inflater.inflate(R.layout.fm_row_center, row2Layout, false);
                countView = (TextView)view.findViewById(R.id.count);
            }

            TextView nameView = (TextView)view.findViewById(R.id.name);
            if (i != 2) {
                nameView.setText(conservators[p].toUpperCase());
                viewsByKey.put(conservators[p].toUpperCase(), view);
                p++;
            }

            switch (i) {
                case 0: view.setBackgroundColor(Color.parseColor("#a65959"));break;
                case 1: view.setBackgroundColor(Color.parseColor("#1D8348"));break;
                case 2: view.setBackgroundColor(Color.parseColor("#ffffff"));break;
                case 3: view.setBackgroundColor(Color.parseColor("#f89f4b"));break;
                case 4: view.setBackgroundColor(Color.parseColor("#FF6326"));break;
            }
            row2Layout.addView(view);
        }

        for (int i = 0; i < rowCount; i++) {
            View view = inflater.inflate(R.layout.fm_row, row3Layout, false);
            TextView nameView = (TextView)view.findViewById(R.id.name);
            nameView.setText(conservators[p].toUpperCase());

            switch (i) {
                case 0: view.setBackgroundColor(Color.parseColor("#40AB73")); break;
                case 1: view.setBackgroundColor(Color.parseColor("#FAB429")); break;
                case 2: view.setBackgroundColor(Color.parseColor("#3985D7")); break;
                case 3: view.setBackgroundColor(Color.parseColor("#ff0000"));break;
                case 4: view.setBackgroundColor(Color.parseColor("#8C90A1")); break;
            }

            viewsByKey.put(conservators[p].toUpperCase(), view);
            p++;

            row3Layout.addView(view);
        }

        // First load. Later loads come from the broadcast receiver and onRefresh.
        loadUsers();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.RENNOBEX");
        // The action string is this app's own, and registration goes through
        // FishTrackerApplication.registerOwnReceiver.
        intentFilter.setPriority(1);
        FishTrackerApplication.registerOwnReceiver(this, refreshReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so refresh broadcasts are only handled while the
        // activity is started.
        unregisterReceiver(refreshReceiver);
    }

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().getString("message");
            // Only a "message" extra equal to "refresh" triggers a reload. Other messages are
            // ignored.
            if ("refresh".equals(msg)) {
                refresh(MasterFishDepartmentHomeActivity.this);
            }
        }};

    public static void refresh(MasterFishDepartmentHomeActivity activity) {
        activity.loadUsers();
    }

    /**
     * Each call starts a new LoadCountsTask, and nothing here cancels or waits for an earlier one.
     */
    public final void loadUsers() {
        LoadCountsTask loadCounts = new LoadCountsTask();
        loadCounts.execute();
    }

    @Override
    public void onRefresh() {
        loadUsers();
    }


    /**
     * Fetches all users and expeditions in the background, groups users by sponsorId into tile
     * keys, then updates the tile texts on the main thread.
     */
    public class LoadCountsTask extends AsyncTask<Void,String,Void> {
        /**
         * Zero means success. Otherwise it holds the CodedException code for onPostExecute.
         */
        public int errorCode = 0;

        @Override
        public Void doInBackground(Void... voids) {
            try {
                ExpeditionList eal = ServerApi.instance.fetchExpeditions(2);
                totalUsers = eal.userCount;
                pendingCount = 0;

                // Cleared before rebuilding so keys from an earlier load do not linger.
                pendingUsersByKey.clear();
                usersByKey.clear();

                for (User user : eal.users) {
                    // Only sponsorId 3 and 5 are mapped, to the KANYAKUMARI and COLACHEL keys.
                    // Users with any other sponsorId count toward totalUsers but fill no tile.
                    if (user.sponsorId == 3) {
                        ArrayList<User> sponsoredList = usersByKey.get("Kanyakumari".toUpperCase());
                        if (sponsoredList == null) {
                            sponsoredList = new ArrayList<>();
                        }

                        sponsoredList.add(user);

                        for (Expedition expedition : eal.expeditions) {
                            // An expedition is open when endDate is null or blank. Example: a user
                            // with two open expeditions is added twice and raises pendingCount by
                            // 2.
                            if (expedition.userId == user.id && (expedition.endDate == null || expedition.endDate.trim().length() == 0)) {
                                ArrayList<User> pendingList = pendingUsersByKey.get("Kanyakumari".toUpperCase());
                                if (pendingList == null) {
                                    pendingList = new ArrayList<>();
                                }

                                pendingList.add(user);

                                pendingUsersByKey.put("Kanyakumari".toUpperCase(), pendingList);
                                pendingCount++;
                            }
                        }

                        // Put after the scan so a list created on this user's first visit is
                        // stored. An existing list is the same object and is simply re-put.
                        usersByKey.put("Kanyakumari".toUpperCase(), sponsoredList);
                    }
                    else if (user.sponsorId == 5) {
                        ArrayList<User> sponsoredList = usersByKey.get("Colachel".toUpperCase());
                        if (sponsoredList == null) {
                            sponsoredList = new ArrayList<>();
                        }
                        sponsoredList.add(user);

                        for (Expedition expedition : eal.expeditions) {
                            if (expedition.userId == user.id && (expedition.endDate == null || expedition.endDate.trim().length() == 0)) {
                                ArrayList<User> pendingList = pendingUsersByKey.get("Colachel".toUpperCase());
                                if (pendingList == null) {
                                    pendingList = new ArrayList<>();
                                }

                                pendingList.add(user);

                                pendingUsersByKey.put("Colachel".toUpperCase(), pendingList);
                                pendingCount++;
                            }
                        }

                        usersByKey.put("Colachel".toUpperCase(), sponsoredList);
                    }
                }
            } catch (CodedException ex) {
                ex.printStackTrace();
                errorCode = ex.code;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void results) {
            // Runs on both success and failure.
            hideProgress();
            if (errorCode == 0) {
                Set<String> keys = usersByKey.keySet();
                // Walks only keys that have users. Pending keys are always a subset, since a
                // pending entry is written only alongside a user entry.
                for (String key : keys) {
                    View view = viewsByKey.get(key);
                    if (view != null) {
                        TextView tv = (TextView) view.findViewById(R.id.count);
                        // A tile with users but no open expeditions shows 0 pending.
                        int pendingSize = pendingUsersByKey.get(key) != null ? pendingUsersByKey.get(key).size() : 0;

                        String yy = UiUtils.concatInt("", pendingSize);
                        // The tile text is the pending count, a line break, then the key's list
                        // size. Example: 2 pending of 7 gives "2", break, "7", and the underline
                        // spans the length of yy, the pending count alone.
                        String products = UiUtils.concatWithInt("", pendingSize, "\n").append(usersByKey.get(key).size()).toString();
                        SpannableString spanString = new SpannableString(products);
                        spanString.setSpan(new UnderlineSpan(), 0, yy.length(), 0);
                        tv.setText(spanString);
                    }
                }

                // Centre tile: overall pendingCount over totalUsers. Example: 3 and 40 give "3",
                // break, "40", with only the "3" underlined.
                String yy = UiUtils.newStringBuilder("").append(pendingCount).append("\n").append(totalUsers).toString();
                String pendingString = UiUtils.newStringBuilder("").append(pendingCount).toString();

                SpannableString spanString = new SpannableString(yy);
                spanString.setSpan(new UnderlineSpan(), 0, pendingString.length(), 0);
                countView.setText(spanString);
            }
            else {
                // A non-zero code goes to the base activity's handler, and every tile keeps its
                // previous text.
                handleHttpError(errorCode);
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
        }
    }
}
