/*
 * Fishery department home screen: it shows vessel and trip counts and routes each button to a
 * detail screen. onCreate reads the stored subscription status and inflates one of two layouts,
 * and only the full layout binds every button, fills two trip lists and starts SyncBordersTask.
 * RefreshDataTask runs on every onResume, on a "refresh" broadcast while the activity is started,
 * and on onRefreshRequested. It fetches expeditions and vessels off the UI thread, tallies them
 * into the activity's count fields, and then writes those counts into views and hands the trip
 * lists to TripListAdapter. SyncBordersTask copies a bundled offline map file on first run, stores
 * a fetched JSON document, reloads protected-area borders when that document's border date
 * changes, and then updates the protected-area count.
 */
package com.rennobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Border;
import com.rennobex.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.osmdroid.config.Configuration;

import unnamed.LogoutUtils;
import unnamed.DateUtils2;
import unnamed.ServerApi;
import unnamed.UiUtils;
import unnamed.CodedException;
import unnamed.BaseActivity;
import unnamed.SeaListItemClickListener;
import unnamed.ImageLoaderTask;
import unnamed.InListItemClickListener;
import unnamed.ExpeditionList;
import unnamed.JsonHelper;
import unnamed.Expedition;

public class FishDepartmentHomeActivity extends BaseActivity implements View.OnClickListener, LogoutUtils.Listener {

    /**
     * Number of vessels returned by getVessels on the last refresh, shown in allVesselsLbl in both
     * layouts.
     */
    public int totalVessels = 0;
    /**
     * Trips whose start date is yesterday; shown as the denominator of the "returned/total" label.
     */
    public int yesterdayTotalCount = 0;
    /**
     * Of the trips counted in yesterdayTotalCount, those whose end date is yesterday or today;
     * shown as the numerator.
     */
    public int yesterdayReturnedCount = 0;
    /**
     * Distinct vessels with a trip started today that has no end date yet, taken from a set so
     * repeat trips by one vessel count once.
     */
    public int todayCount = 0;
    /**
     * Counted per trip, not per vessel: every trip whose end date is today, whatever day it
     * started.
     */
    public int inTodayCount = 0;
    /**
     * Trips that both started and ended today.
     */
    public int inPortCount = 0;
    /**
     * Trips whose status is exactly "open".
     */
    public int suspiciousCount = 0;
    /**
     * Distinct vessels with at least one trip lacking an end date; two open trips by one vessel
     * count as one.
     */
    public int seaCount = 0;
    public int vesselCount;

    /**
     * Read once in onCreate; "basic" selects the smaller layout, and RefreshDataTask.onPostExecute
     * checks the same value so it only looks up views that layout contains.
     */
    public String subStatus;

    /**
     * Looked up only in the full layout, and may be absent from it, hence the null check before
     * binding.
     */
    public View disputesButton;

    /**
     * In the basic layout only allVesselsButton, seaButton, inTodayButton and moreButton are
     * assigned; the rest stay null, so onClick's identity checks against them cannot match a real
     * view.
     */
    public View allVesselsButton;
    public View seaButton;
    public View inTodayButton;
    public View todayButton;
    public View yesterdayButton;
    public View bordersButton;
    public View illegalButton;
    public View moreButton;
    public View effortsButton;
    public View cpueButton;
    public View driverMonitorButton;
    public View messageButton;

    /**
     * Either list may be missing from the full layout; the adapters are still created, and every
     * use of an adapter is guarded by a check on its list.
     */
    public ListView seaList;
    public ListView inList;

    public TripListAdapter seaAdapter;
    public TripListAdapter inAdapter;

    /**
     * Replaced as a whole by each refresh that completes without an error code, not edited in
     * place.
     */
    public ArrayList<Expedition> seaTrips = new ArrayList<Expedition>();
    public ArrayList<Expedition> inTrips = new ArrayList<Expedition>();


    /**
     * Opens the suspicious-trip list with the given mode constant under the "extra" key; onClick
     * uses this for most of its list buttons.
     */
    public final void openSuspiciousList(int param) {
        Intent intent = new Intent(this, ExpeditionSuspiciousListActivity.class);
        intent.putExtra("extra", param);
        startActivity(intent);
    }

    @Override
    public void onRefreshRequested() {
        new RefreshDataTask().execute();
    }

    /**
     * Matches the clicked view by reference against the stored buttons, so only views saved in the
     * fields above are recognised. A null view opens the same departed mode as inTodayButton.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            openSuspiciousList(ExpeditionSuspiciousListActivity.MODE_DEPARTED);
        } else if (v == illegalButton) {
            openSuspiciousList(ExpeditionSuspiciousListActivity.MODE_OPEN_CONFIRMED);
        } else if (v == bordersButton) {
            Intent intent = new Intent(this, BorderActivity.class);
            startActivity(intent);
        } else if (v == seaButton) {
            openSuspiciousList(ExpeditionSuspiciousListActivity.MODE_SORTED_BY_DATE);
        } else if (v == inTodayButton) {
            openSuspiciousList(ExpeditionSuspiciousListActivity.MODE_DEPARTED);
        } else if (v == todayButton) {
            openSuspiciousList(ExpeditionSuspiciousListActivity.MODE_MISSING_RETURN);
        } else if (v == effortsButton) {
            Intent intent = new Intent(this, FishingEffortsActivity.class);
            startActivity(intent);
        } else if (v == cpueButton) {
            Intent intent = new Intent(this, FishingCatchPerUnitEffortActivity.class);
            startActivity(intent);
        } else if (v == driverMonitorButton) {
            startActivity(new Intent(this, DriverMonitorActivity.class));
        } else if (v == messageButton) {
            startActivity(new Intent(this, FishManagerMessageActivity.class));
        } else if (v == moreButton) {
            Intent intent = new Intent(this, ReportActivity.class);
            startActivity(intent);
        } else if (v == yesterdayButton) {
            // Builds the same intent shape as openSuspiciousList, with the flagged mode.
            Intent intent = new Intent(this, ExpeditionSuspiciousListActivity.class);
            intent.putExtra("extra", ExpeditionSuspiciousListActivity.MODE_FLAGGED);
            startActivity(intent);
        } else if (v == allVesselsButton) {
            Intent intent = new Intent(this, VesselsListActivity.class);
            // VesselsListActivity receives the fixed value 1 under the same "extra" key.
            intent.putExtra("extra", 1);
            startActivity(intent);
        } else if (v == disputesButton) {
            Intent intent = new Intent(this, VesselMonitorActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects requestWindowFeature once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        new LogoutUtils(this);

        subStatus = FishTrackerApplication.getStringPref("user_sub_status");
        // Only the exact string "basic" selects the reduced layout; any other value, including
        // null, gets the full one.
        if ("basic".equals(subStatus)) {
            setContentView(R.layout.fishery_department_main_basic);

            inTodayButton = findViewById(R.id.btn_vessels_in_today);
            seaButton = findViewById(R.id.btn_vessels_sea);
            allVesselsButton = findViewById(R.id.allVessels);
            moreButton = findViewById(R.id.more);

            inTodayButton.setOnClickListener(this);
            seaButton.setOnClickListener(this);
            allVesselsButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);

            // The progress indicator shown here is hidden by RefreshDataTask.onPostExecute, which
            // the following onResume starts.
            showProgress();
        } else {
            setContentView(R.layout.fishery_department_main);

            seaButton = findViewById(R.id.btn_vessels_sea);
            todayButton = findViewById(R.id.btn_vessels_today);
            yesterdayButton = findViewById(R.id.btn_vessels_yesterday);
            allVesselsButton = findViewById(R.id.allVessels);
            inTodayButton = findViewById(R.id.btn_vessels_in_today);
            illegalButton = findViewById(R.id.btn_illegal);
            bordersButton = findViewById(R.id.borders);
            moreButton = findViewById(R.id.more);

            allVesselsButton.setOnClickListener(this);
            inTodayButton.setOnClickListener(this);
            todayButton.setOnClickListener(this);
            seaButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            yesterdayButton.setOnClickListener(this);
            illegalButton.setOnClickListener(this);
            bordersButton.setOnClickListener(this);
            effortsButton = findViewById(R.id.efforts);
            cpueButton = findViewById(R.id.cpue);
            driverMonitorButton = findViewById(R.id.driverMonitor);
            messageButton = findViewById(R.id.fishManagerMessage);
            effortsButton.setOnClickListener(this);
            cpueButton.setOnClickListener(this);
            driverMonitorButton.setOnClickListener(this);
            messageButton.setOnClickListener(this);

            // Shows the border count already in the local database; SyncBordersTask overwrites
            // this label after its sync.
            TextView view = (TextView) findViewById(R.id.protectedAreas);
            ArrayList<Border> protectedAreas = FishTrackerApplication.database.getBorders();
            view.setText(UiUtils.newStringBuilder("").append(protectedAreas.size()).toString());

            seaList = (ListView) findViewById(R.id.vesselatsealist);
            seaAdapter = new TripListAdapter(this);
            if (seaList != null) {
                seaList.setAdapter(seaAdapter);
                seaList.setOnItemClickListener(new SeaListItemClickListener(this));
            }


            inList = (ListView) findViewById(R.id.vesselinlist);
            inAdapter = new TripListAdapter(this);
            if (inList != null) {
                inList.setAdapter(inAdapter);
                inList.setOnItemClickListener(new InListItemClickListener(this));
            }

            disputesButton = findViewById(R.id.disputes);
            if (disputesButton != null) {
                disputesButton.setOnClickListener(this);
            }

            showProgress();

            // Only the full layout syncs borders and the offline map file; the basic layout never
            // starts this task.
            new SyncBordersTask().execute();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first launch, so the counts
        // refresh and the progress shown in onCreate is hidden.
        new RefreshDataTask().execute();
    }


    /**
     * Lets a broadcast whose "message" extra equals "refresh" trigger a new RefreshDataTask; any
     * other message is ignored.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean notificationReceived = "refresh".equals(intent.getExtras().getString("message"));
            if (notificationReceived) {
                new RefreshDataTask().execute();
            }
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here with priority 1 and removed in onStop, so refresh
        // broadcasts are handled only while the activity is started. onStop's unregisterReceiver
        // relies on this registration having been made.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.RENNOBEX");
        intentFilter.setPriority(1);
        FishTrackerApplication.registerOwnReceiver(this, refreshReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Fetches trips and vessels off the UI thread and recomputes every counter. The two trip lists
     * are held on the task and only copied into the activity in onPostExecute, so the UI thread
     * never reads half-built lists.
     */
    public class RefreshDataTask extends AsyncTask<Void, String, Void> {

        /**
         * Stays 0 unless a CodedException is caught; a non-zero value makes onPostExecute skip all
         * view updates and call handleHttpError.
         */
        public int errorCode = 0;
        public ArrayList<Expedition> tripsAtSea = new ArrayList<Expedition>();
        public ArrayList<Expedition> tripsIn = new ArrayList<Expedition>();

        @Override
        public Void doInBackground(Void... params) {
            try {
                ExpeditionList expeditions = ServerApi.instance.fetchExpeditions(2);

                ArrayList<User> consumers = ServerApi.instance.getVessels();

                // Keyed by user id; allUsers links each trip to its owner, and locatedUsers holds
                // only vessels with both coordinates non-zero.
                HashMap<Integer, User> locatedUsers = new HashMap<>();
                HashMap<Integer, User> pendingUsers = new HashMap<>();
                HashMap<Integer, User> allUsers = new HashMap<>();

                // A vessel at latitude 0 with any longitude is treated as having no known
                // position, because both coordinates must be non-zero.
                for (User consumer : consumers) {
                    allUsers.put(consumer.id, consumer);

                    // only users with a known position
                    if (consumer.lat != 0 && consumer.lng != 0) {
                        locatedUsers.put(consumer.id, consumer);
                    }
                }

                totalVessels = expeditions.userCount;
                totalVessels = consumers.size();

                // The counters are activity fields that survive earlier refreshes, so they are
                // zeroed before tallying; without this each refresh would add to the previous
                // totals.
                yesterdayTotalCount = 0;
                yesterdayReturnedCount = 0;
                vesselCount = 0;
                seaCount = 0;

                // Sets of user ids, so seaCount and todayCount count vessels rather than trips.
                HashSet<Integer> seaCountSet = new HashSet<>(); // vessels at sea
                HashSet<Integer> todayCountSet = new HashSet<>(); // vessels that left today and are still at sea

                todayCount = 0;
                inTodayCount = 0;
                inPortCount = 0;
                suspiciousCount = 0;

                for (Expedition trip : expeditions.expeditions) {
                    // Null when the trip's user is not in the getVessels result; the adapter then
                    // leaves the owner fields and picture untouched.
                    trip.owner = allUsers.get(trip.userId);

                    // A null or blank end date marks the trip as still at sea, and such trips
                    // populate the sea list.
                    if (trip.endDate == null || trip.endDate.trim().length() == 0) {
                        seaCountSet.add(trip.userId);
                        tripsAtSea.add(trip);
                        User user = locatedUsers.get(trip.userId);
                        if (user != null) {
                            pendingUsers.put(user.id, user);
                        }
                    }

                    if ("open".equals(trip.status)) {
                        suspiciousCount++;
                    } else if ("confirmed".equals(trip.status)) {
                    }

                    // Example: a trip started yesterday and ended this morning adds 1 to both
                    // counts, giving "1/1"; one started yesterday and still open gives "0/1".
                    if (DateUtils2.isYesterday(trip.startDate)) {
                        yesterdayTotalCount++;
                        if (DateUtils2.isYesterday(trip.endDate) || DateUtils2.isToday(trip.endDate)) {
                            yesterdayReturnedCount++;
                        }
                    }

                    // A trip started today is counted as a vessel still out if it has no end date,
                    // and added to inPortCount if it also ended today.
                    if (DateUtils2.isToday(trip.startDate)) {
                        if (trip.endDate == null || trip.endDate.trim().length() == 0) {
                            todayCountSet.add(trip.userId);
                        }
                        if (DateUtils2.isToday(trip.endDate)) {
                            inPortCount++;
                        }
                    }

                    // Trips ending today fill both inTodayCount and the in-port list, regardless
                    // of their start date.
                    if (DateUtils2.isToday(trip.endDate)) {
                        inTodayCount++;
                        tripsIn.add(trip);
                    }

                    ArrayList<User> activeUsers = new ArrayList<>();
                    for (User user : pendingUsers.values()) {
                        activeUsers.add(user);
                    }

                }

                // Set sizes are copied into the fields only after the loop completes.
                seaCount = seaCountSet.size();
                todayCount = todayCountSet.size();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs before the error check, so the progress indicator is hidden on errors as well.
            hideProgress();

            if (errorCode == 0) {
                seaTrips = tripsAtSea;
                inTrips = tripsIn;

                // The basic layout shows only the sea, in-today and total labels; its lists and
                // other labels are not touched.
                if ("basic".equals(subStatus)) {
                    {
                        TextView view = (TextView) findViewById(R.id.totalVesselsInSea);
                        view.setText(UiUtils.newStringBuilder("").append(seaCount).toString());
                    }
                    {
                        TextView view = (TextView) findViewById(R.id.totalVesselsInToday);
                        view.setText(UiUtils.newStringBuilder("").append(inTodayCount).toString());
                    }

                    {
                        TextView view = (TextView) findViewById(R.id.allVesselsLbl);
                        UiUtils.appendIntToView(UiUtils.newStringBuilder(""), totalVessels, view);
                    }
                } else {

                    {
                        TextView view = (TextView) findViewById(R.id.totalVesselsInSea);
                        view.setText(UiUtils.newStringBuilder("").append(seaCount).toString());
                    }
                    {
                        TextView view = (TextView) findViewById(R.id.totalVesselsInToday);
                        view.setText(UiUtils.newStringBuilder("").append(inTodayCount).toString());
                    }
                    {
                        TextView view = (TextView) findViewById(R.id.suspiciousVessels);
                        view.setText(UiUtils.newStringBuilder("").append(suspiciousCount).toString());
                    }


                    {
                        TextView view = (TextView) findViewById(R.id.totalVesselsYesterday);
                        // Shown as returned over started, e.g. "3/5".
                        String s = yesterdayReturnedCount + "/" + yesterdayTotalCount;
                        view.setText(s);
                    }

                    {
                        TextView view = (TextView) findViewById(R.id.totalVesselsToday);
                        String s = todayCount + "";
                        view.setText(s);
                    }

                    {
                        TextView view = (TextView) findViewById(R.id.allVesselsLbl);
                        UiUtils.appendIntToView(UiUtils.newStringBuilder(""), totalVessels, view);
                    }


                    // Adapters get the new lists only when their ListView exists, then
                    // notifyDataSetChanged redraws the rows.
                    if (seaList != null) {
                        seaAdapter.trips = seaTrips;
                        seaAdapter.notifyDataSetChanged();
                    }

                    if (inList != null) {
                        inAdapter.trips = inTrips;
                        inAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                handleHttpError(errorCode);
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
        }
    }

    /**
     * Binds Expedition trips to rows showing dates, duration, vessel and owner details and an
     * owner picture, reusing row views through a RowHolder kept in each view's tag.
     */
    public class TripListAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        /**
         * Replaced by RefreshDataTask.onPostExecute; getCount and getView read it directly, so it
         * must not be null.
         */
        public ArrayList<Expedition> trips = new ArrayList<>();

        public class RowHolder {

            public TextView startDateView;
            public TextView totalHoursView;
            public TextView boatNameView;
            public TextView noOfPersonsView;
            public TextView phoneNumView;
            public TextView captainNameView;
            public TextView boatIdView;
            public TextView tripIdView;

            public ImageView profilePicView;
        }

        public TripListAdapter(Context context) {
            super();

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return trips.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (trips != null && position < trips.size()) {
                return trips.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;

            // A new row is inflated and its child views are looked up once, then stored in the
            // tag; recycled rows reuse that holder and skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.expedition_home_row, null);
                holder = new RowHolder();

                holder.totalHoursView = (TextView) convertView.findViewById(R.id.totalHours);
                holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
                holder.boatNameView = (TextView) convertView.findViewById(R.id.boatName);
                holder.noOfPersonsView = (TextView) convertView.findViewById(R.id.noOfPersons);
                holder.phoneNumView = (TextView) convertView.findViewById(R.id.phoneNum);
                holder.captainNameView = (TextView) convertView.findViewById(R.id.captainName);

                holder.profilePicView = (ImageView) convertView.findViewById(R.id.profilePic);

                holder.boatIdView = (TextView) convertView.findViewById(R.id.boatID);
                holder.tripIdView = (TextView) convertView.findViewById(R.id.tripID);

                convertView.setTag(holder);

            } else {

                holder = (RowHolder) convertView.getTag();

            }

            final Expedition expedition = trips.get(position);

            String startDate = "";
            // A blank date becomes an empty string, which is still passed into the formatted
            // label.
            if (expedition.startDate.trim().length() > 0) {
                startDate = DateUtils2.isoToDisplayDateTime(expedition.startDate);
            }

            String endDate = "";
            if (expedition.endDate != null && expedition.endDate.trim().length() > 0) {
                endDate = DateUtils2.isoToDisplayDateTime(expedition.endDate);
            }
            // Both formatted dates fill the label_expedition_date_message resource, so an open
            // trip shows its start date with an empty end part.
            String result = getString(R.string.label_expedition_date_message, startDate, endDate);
            holder.startDateView.setText(result);

            {
                TextView view = holder.noOfPersonsView;
                UiUtils.appendIntToView(UiUtils.newStringBuilder(""), expedition.noOfPersons, view);
            }

            {
                TextView view = holder.tripIdView;
                UiUtils.appendIntToView(UiUtils.newStringBuilder("Trip No: "), expedition.id, view);
            }

            if (expedition.owner != null) {
                holder.boatNameView.setText(expedition.owner.boatName);
                holder.captainNameView.setText(expedition.owner.captainName);
                holder.phoneNumView.setText(expedition.owner.userLogin);


                {
                    TextView view = holder.boatIdView;
                    UiUtils.appendAndSet(UiUtils.newStringBuilder("Boat No: "), expedition.owner.boatId, view);
                }

                Bitmap avatar = expedition.owner.avatar;
                // The row's picture view is tagged with the trip it now shows; the load callback
                // compares this tag, so a row recycled for another trip ignores a late bitmap.
                holder.profilePicView.setTag(expedition);
                if (avatar == null) {
                    // Cleared first so a recycled row does not show the previous owner's picture
                    // while the new one loads.
                    holder.profilePicView.setImageBitmap(null);
                    try {
                        // load the picture once and keep it on the owner; show it only while the row still shows this trip
                        ImageLoaderTask imageLoaderTask = new ImageLoaderTask(null, new ImageLoaderTask.LoadListener() {

                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                expedition.owner.avatar = bitmap;
                                if (holder.profilePicView.getTag() == expedition) {
                                    holder.profilePicView.setImageBitmap(bitmap);
                                }
                            }
                        });
                        // Any exception while starting the load is swallowed, leaving the row
                        // without a picture.
                        imageLoaderTask.execute("http://www.fishtracker.example:3001/api/Containers/profiles/download/" + expedition.owner.profilePic);
                    } catch (Exception e) {
                    }
                } else {
                    holder.profilePicView.setImageBitmap(avatar);
                }
            }


            // Duration is shown as hours:minutes, only when both dates are non-blank; otherwise
            // the label is cleared so a recycled row keeps no old value.
            if (expedition.startDate.trim().length() > 0 && expedition.endDate != null && expedition.endDate.trim().length() > 0) {
                long difference = DateUtils2.parseIsoMillis(expedition.endDate) - DateUtils2.parseIsoMillis(expedition.startDate);

                // Remaining seconds are dropped. Example: 08:00 to 17:05 is 545 minutes, so hours
                // 9 and minutes 5 give "09:05"; 1560 minutes gives "26:00".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
                long hours = minutes / 60;
                minutes = minutes % 60;

                StringBuffer buffer = new StringBuffer();


                // Zero or negative parts print as "00", so an end before the start shows "00:00";
                // hours of 10 or more print without padding.
                if (hours > 0) {
                    if (hours > 9) {
                        buffer.append(hours);
                        buffer.append(":");
                    } else {
                        buffer.append("0" + hours);
                        buffer.append(":");
                    }
                } else {
                    buffer.append("00:");
                }

                if (minutes > 0) {
                    if (minutes > 9) {
                        buffer.append(minutes);
                    } else {
                        buffer.append("0" + minutes);
                    }
                } else {
                    buffer.append("00");
                }

                holder.totalHoursView.setText(buffer.toString());
            } else {
                holder.totalHoursView.setText("");
            }


            return convertView;
        }
    }

    /**
     * Copies the bundled offline map file into osmdroid's base directory if it is missing, fetches
     * a JSON document and stores it, and reloads borders when that document's border date differs
     * from the stored one.
     */
    public
    class SyncBordersTask extends AsyncTask<Void, String[], Object> {

        public SyncBordersTask() {

        }

        @Override
        public Object doInBackground(Void... params) {

            // Points at the output file only while it is being written, so a failed copy deletes
            // the incomplete file and the existence check retries the copy on the next run.
            File partialFile = null;
            try {
                File osmDroidDir = Configuration.getInstance().getOsmdroidBasePath();

                String osmDroidPath = osmDroidDir.getAbsolutePath();
                File mbtilesFile = new File(osmDroidPath, "Rennobex.mbtiles");

                // copy the bundled offline map tiles on first run
                if (!mbtilesFile.exists()) {
                    InputStream inputStream = getAssets().open("Rennobex.mbtiles");

                    partialFile = mbtilesFile;
                    OutputStream outputStream = new FileOutputStream(mbtilesFile);

                    // Streams the asset in 1024-byte chunks until read returns -1.
                    byte buffer[] = new byte[1024];
                    int length = 0;

                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }

                    inputStream.close();

                    outputStream.flush();
                    outputStream.close();
                    // Cleared after a complete copy so the catch block cannot delete a finished
                    // file.
                    partialFile = null;
                }
            } catch (Exception e) {
                if (partialFile != null) {
                    partialFile.delete();
                }
            }

            // Sent whether or not the map copy succeeded; its result is also what onPostExecute
            // inspects.
            JsonHelper result = ServerApi.instance.sendRequest("GET", null, "http://www.fishtracker.example/adview.json");
            try {
                if (result.intValue == 1001) {
                    // The document is saved under "HOMEADS" only when intValue is 1001; any other
                    // value leaves the stored copy unchanged.
                    String prevAdsJSON = prefs.getString("HOMEADS", null);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("HOMEADS", result.stringValue);
                    editor.commit();
                    try {
                        if (result.stringValue != null) {
                            JSONObject json = new JSONObject(result.stringValue);
                            String borderLastModifiedDate = JsonHelper.optString(json, "last_border_updated");
                            String prevBorderLastModifiedDate = FishTrackerApplication.getStringPref("last_modified_border_date");
                            // Starts true, so an unchanged border date is simply stored again.
                            boolean allDownloaded = true;
                            // reload all borders when the server reports a newer border date
                            if (borderLastModifiedDate != null && !borderLastModifiedDate.equals(prevBorderLastModifiedDate)) {

                                // Every local border is deleted before the server list is applied,
                                // so borders the server no longer returns disappear locally.
                                ArrayList<Border> allBorders = FishTrackerApplication.database.getBorders();
                                for (Border border : allBorders) {
                                    FishTrackerApplication.database.deleteBorder(border);
                                }

                                ArrayList<Border> borders = ServerApi.instance.fetchBorders(FishTrackerApplication.getConsumerId());
                                for (Border border : borders) {
                                    // Each fetched border is deleted again before it may be saved;
                                    // borders with status "inactive" are not saved back.
                                    FishTrackerApplication.database.deleteBorder(border);
                                    if ("inactive".equals(border.status)) {

                                    } else {
                                        String filename = border.id + ".txt";
                                        String borderDownloadUrl = String.format("http://www.fishtracker.example:3001/api/Containers/borders/download/%s", filename);
                                        JsonHelper downloadResult = ServerApi.instance.downloadBorderFile(borderDownloadUrl);
                                        // A failed file download leaves that border out and sets
                                        // allDownloaded false, so the new date is not stored and
                                        // the next sync repeats the full reload; e.g. with 3
                                        // borders and one failed download, 2 are saved.
                                        if (downloadResult.intValue == 1001) {
                                            border.boundaryJson = downloadResult.stringValue;
                                            FishTrackerApplication.database.saveBorder(border);
                                        } else {
                                            allDownloaded = false;
                                        }
                                    }
                                }
                            }

                            if (allDownloaded) {
                                FishTrackerApplication.putStringPref("last_modified_border_date", borderLastModifiedDate);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
            // The request result is returned whatever happened in the border reload above.
            return result;
        }

        @Override
        public void onPostExecute(Object object) {
            JsonHelper result = (JsonHelper) object;

            // The protected-area count is re-read from the database only when the request's
            // intValue was 1001.
            if (result.intValue == 1001) {
                TextView view = (TextView) findViewById(R.id.protectedAreas);
                ArrayList<Border> protectedAreas = FishTrackerApplication.database.getBorders();
                view.setText(UiUtils.newStringBuilder("").append(protectedAreas.size()).toString());
            }
        }

    }
}
