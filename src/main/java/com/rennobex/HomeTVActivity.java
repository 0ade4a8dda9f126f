/*
 * Drives a fullscreen home dashboard. The dashboard shows account details, catch charts, moon and
 * fishing-time data, potential fishing zone (PFZ) spots, a QR code and expedition (token)
 * controls. onCreate binds views, sets up the bar chart and calendar, and starts
 * LoadSubscriptionTask when a network is available. That task refreshes the user record, the PFZ
 * cache and the border and store data. onResume runs WeeklyLoadTask, which reloads the counters
 * and the seven-day chart, and it starts MoonInfoTask when a location is known. The AsyncTask
 * inner classes write shared activity fields such as user, catchLogs, the counts and nearestPoint
 * from their background step, and their onPostExecute or onProgressUpdate reads those fields on
 * the UI thread. onClick routes every button to another screen, to one of the load tasks, or to a
 * dialog.
 */
package com.rennobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.zxing.WriterException;
import com.rennobex.hd.R;
import com.rennobex.models.Border;
import com.rennobex.models.Hardware;
import com.rennobex.models.Store;
import com.rennobex.models.User;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CalendarInitializer;
import unnamed.CodedException;
import unnamed.CompassOverlay;
import unnamed.DateUtils2;
import unnamed.DealerInfo;
import unnamed.DialogHelper;
import unnamed.FinishOnClickListener;
import unnamed.GeoFormat;
import unnamed.HomeDialogDismissListener;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.MoonPhase;
import unnamed.PfzPoint;
import unnamed.HomeTvDismissListener;
import unnamed.LocationPickListener;
import unnamed.QrCodeEncoder;
import unnamed.RatingCalculator;
import unnamed.ServerApi;
import unnamed.PositionRecord;
import unnamed.Translations;
import unnamed.UiUtils;
import unnamed.CatchRecord;
import unnamed.Expedition;
import unnamed.GpsPoint;
import unnamed.MonthAxisFormatter;
import unnamed.YearAxisFormatter;
import unnamed.DayAxisFormatter;
import unnamed.Legend;
import unnamed.ValueFormatterBase;
import unnamed.XAxis;
import unnamed.YAxis;
import unnamed.BarData;
import unnamed.BarDataSet;
import unnamed.CalendarSelectionListener;
import unnamed.AxisBase;
import unnamed.IBarDataSet;

/**
 * Registers itself as the click listener for every tappable view bound in onCreate, so all taps
 * arrive at the single onClick switch below.
 */
public class HomeTVActivity extends BaseActivity implements View.OnClickListener {
    public TextView bluetoothView;
    public CustomCalendarView calendarView;
    /**
     * The user position read in onResume; MoonInfoTask, DayDecorateTask and the calendar listener
     * read its latitude and longitude, and the listener returns early while it is null.
     */
    public GpsPoint location;
    public View reportView;
    public BarChart barChart;
    public TextView sevenDaysView;
    public TextView monthlyView;
    public TextView yearlyView;
    /**
     * The closest cached PFZ point within range, set by loadNearbySpots (possibly from a
     * background thread) and read by updatePfzLabel to choose the label background.
     */
    public PfzPoint nearestPoint;
    public Button reportButton;
    /**
     * Starts as the locally stored user in onCreate and is replaced by the server copy inside
     * LoadSubscriptionTask.doInBackground before onPostExecute persists it.
     */
    public User user;
    /**
     * Filled only on the dealer-info path of LoadSubscriptionTask; otherwise it keeps its default
     * of 0, and that 0 is what the countSale view shows.
     */
    public int saleCount;
    public TextView backupView, portView;
    public TextView countWaypointsView, countDepthView, countTracksView;
    /**
     * Row counts written by WeeklyLoadTask.doInBackground and shown by its onPostExecute; they
     * stay 0 until the first run finishes.
     */
    public int trackCount = 0;
    public int stoneCount = 0, depthCount = 0;
    public ImageView qrImageView;
    public Calendar calendar;
    public TextView wifiView;
    public int userType = 0;
    public TextView pfzDateView;
    /**
     * Six star drawables indexed by a star rating clamped to 0..5 in DayDecorateTask, so a rating
     * of 7 still picks the last entry, index 5.
     */
    public final int[] starIcons = new int[]{
            R.drawable.star0, R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4, R.drawable.star5
    };
    /**
     * Catch records for the current chart range; each load task replaces the whole list in the
     * background, and the matching show*Chart method reads it afterwards on the UI thread.
     */
    public ArrayList<CatchRecord> catchLogs = new ArrayList<CatchRecord>();



    /**
     * Replaces the locally stored borders with the set held on the server for one sponsor id, then
     * refreshes the store list and clears the border_update preference.
     */
    public class BorderSyncTask extends AsyncTask<Void, Void, Void> {
        int errorCode;
        int borderId;

        BorderSyncTask(int borderId) {
            this.errorCode = 0;
            this.borderId = borderId;
        }

        /**
         * Runs the whole sync in one try block: a CodedException at any step skips the remaining
         * steps, so border_update is cleared only after borders and stores were both fetched, and
         * the next subscription load can retry.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Every local border is deleted first, so borders that the server no longer
                // returns do not survive the sync.
                for(Border b: FishTrackerApplication.database.getBorders()){
                    FishTrackerApplication.database.deleteBorder(b);
                }

                List<Border> feedbacks = ServerApi.instance.fetchBorders(borderId);
                for(Border b:feedbacks){
                    FishTrackerApplication.database.deleteBorder(b);
                    // Inactive borders are removed locally and never downloaded, so they end up
                    // absent from the database.
                    if("inactive".equals(b.status)){
                        continue;
                    }
                    // The boundary file for a border is named from its id, for example id 42 gives
                    // "42.txt", which is formatted into the download address.
                    String path = b.id + ".txt";

                    String downloadUrl =  String.format("http://api.fishing.example:3001/api/Containers/borders/download/%s", path);
                    JsonHelper object = ServerApi.instance.downloadBorderFile(downloadUrl);
                    // A border is saved only when the download result code equals 1001; with any
                    // other code it stays deleted and has no boundary JSON.
                    if(object.intValue == 1001){
                        b.boundaryJson = object.stringValue;
                        FishTrackerApplication.database.saveBorder(b);
                    }
                }

                ArrayList<Store> stores = ServerApi.instance.fetchStores();
                FishTrackerApplication.database.saveStores(stores);
                FishTrackerApplication.putBooleanPref("border_update", false);
            } catch (CodedException e) {
                e.printStackTrace();
                this.errorCode = e.code;
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background work; a non-zero code from the failed request
         * is passed to handleHttpError, and success is silent.
         */
        @Override
        protected void onPostExecute(Void result) {
            if(this.errorCode != 0) {
                handleHttpError(this.errorCode);
            }
        }
    }

    /**
     * Refreshes only the store list and clears border_update; LoadSubscriptionTask uses it instead
     * of BorderSyncTask when the user has no sponsor.
     */
    public class StoreSyncTask extends AsyncTask<Void, Void, Void> {
        int errorCode = 0;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                ArrayList<Store> stores = ServerApi.instance.fetchStores();
                FishTrackerApplication.database.saveStores(stores);
                FishTrackerApplication.putBooleanPref("border_update", false);
            } catch (CodedException e) {
                e.printStackTrace();
                this.errorCode = e.code;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(this.errorCode != 0) {
                handleHttpError(this.errorCode);
            }
        }
    }

    /**
     * Refreshes the user, sale count and PFZ cache in the background, then applies account state
     * to the UI: it persists the user, starts the border or store sync, fills the labels, and may
     * redirect to a blocked, store or download screen.
     */
    public class LoadSubscriptionTask extends AsyncTask<Void, Void, User> {
        int errorCode;


        /**
         * Returns null in every case; the user result is passed through the outer user field
         * instead, and errorCode records only a failure of the user fetch, not of the PFZ fetch.
         */
        @Override
        protected User doInBackground(Void... arg0) {
            long expiresOn = 0;
            try {
                User u = FishTrackerApplication.database.getCurrentUser();
                // A user with a non-blank region is treated as a dealer account, and the
                // dealer-info call supplies both the user and the sale count; otherwise only the
                // user is fetched and saleCount is left unchanged.
                if(u != null && u.region != null && u.region.trim().length() > 0){
                    DealerInfo info =  ServerApi.instance.fetchDealerInfo(u.region);
                    user = info.user;
                    saleCount = info.saleCount;
                } else {
                    user = ServerApi.instance.fetchUser();
                }
            } catch (CodedException e) {
                e.printStackTrace();
                this.errorCode = e.code;
            }


            // The cached PFZ expiry, in epoch milliseconds, comes from the expireson preference; a
            // missing or unparsable value leaves it at 0, which always forces a fresh fetch below.
            long pfzExpiresOn = 0;
            try {
                pfzExpiresOn = Long.parseLong(FishTrackerApplication.getStringPref("expireson"));
            } catch(Exception e){
                e.printStackTrace();
            }

            try {
                // While the cache is still valid, the network is skipped and only the nearby-spot
                // filter runs, so nearestPoint is fresh before onPostExecute reads it in
                // updatePfzLabel.
                if(System.currentTimeMillis() < pfzExpiresOn){
                    loadNearbySpots();
                    return null;
                }

                ArrayList<PfzPoint> points = ServerApi.instance.getNearestSpots();
                // The stored points are replaced only when the server returns some; an empty reply
                // keeps the old cache and the old expireson value.
                if(points.size() > 0){
                    FishTrackerApplication.database.clearPfzPoints();
                    FishTrackerApplication.database.savePfzPoints(points);
                    // The new expiry is the largest point time. For example, times 1000, 5000 and
                    // 3000 store "5000". Because the maximum starts at 0, points with non-positive
                    // times store "0", and that forces a refetch next time.
                    for(PfzPoint regionRec: points){
                        long expTime = regionRec.time;
                        if(expTime > expiresOn){
                            expiresOn = expTime;
                        }
                    }
                    FishTrackerApplication.putStringPref("expireson",""+ expiresOn);
                }

                loadNearbySpots();
            } catch (CodedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Does nothing but report the error when the user fetch failed. When the fetch succeeded
         * but the user is null, it skips the account block yet still updates the sale count and
         * PFZ label.
         */
        @Override
        protected void onPostExecute(User result) {
            if(this.errorCode == 0) {
                if(user != null){
                    FishTrackerApplication.database.insertUser(user);
                    // These preferences mirror the server user so that other screens and offline
                    // starts can read the subscription, sponsor and big-data state without a
                    // network call.
                    FishTrackerApplication.putStringPref("subscription_status", user.subscriptionStatus);
                    FishTrackerApplication.putIntPref("sponserId", user.sponsorId);
                    FishTrackerApplication.putStringPref("bigdataId", user.bigDataId);


                    // Only devices with a non-blank token are stored; the others in user.devices
                    // are dropped.
                    for(Hardware item: user.devices){
                        if(item.deviceToken.trim().length() > 0){
                            FishTrackerApplication.database.saveHardware(item);
                        }
                    }

                    String code = user.region;
                    if(code == null) code = "";
                    portView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_port)) + ": " + code);
                    StringBuffer buffer = new StringBuffer();
                    if(user.points > 0){
                        //Total Points
                        buffer.append("Pts:" + user.points);
                    }
                    // A positive sponsor id shows the report panel and starts a border sync when
                    // no borders are stored yet or when border_update asks for a refresh.
                    if(user.sponsorId > 0){
                        //Show Report Button
                        reportView.setVisibility(View.VISIBLE);
                        ArrayList<Border> borders = FishTrackerApplication.database.getBorders();
                        boolean isUpdated = FishTrackerApplication.getBooleanPref("border_update", false);
                        if(borders.size() == 0 || isUpdated){
                            //Fetch borders
                            BorderSyncTask task = new BorderSyncTask(user.sponsorId);
                            task.execute();
                        }
                    } else{
                        // Without a sponsor, a pending border_update wipes every local border and
                        // refreshes only the stores; StoreSyncTask then clears the flag.
                        if(FishTrackerApplication.getBooleanPref("border_update",false)){
                            ArrayList<Border> borders = FishTrackerApplication.database.getBorders();
                            for(Border border: borders){
                                FishTrackerApplication.database.deleteBorder(border);
                            }
                            StoreSyncTask task = new StoreSyncTask();
                            task.execute();
                        }
                    }

                    // Rebuilds the same expiry text as onCreate, now with the hardware saved just
                    // above: the depth reading first, then for each hardware record of account
                    // type 2 its id and the first-hardware reading with that record's amount in
                    // parentheses.
                    TextView numView = (TextView) findViewById(R.id.expiryDate);
                    StringBuffer text = new StringBuffer();
                    text.append(FishTrackerApplication.getDepthReading());
                    ArrayList<Hardware> deviceList = FishTrackerApplication.database.getHardwareByAccountType(2);
                    for(Hardware tv : deviceList) {
                        text.append("\n");
                        text.append("TV: " + tv.id);
                        text.append("\n");
                        text.append(FishTrackerApplication.getFirstHardwareReading() + "(" + tv.amount + ")");
                    }
                    numView.setText(text);

                    TextView nameView = (TextView) findViewById(R.id.captainName);
                    nameView.setText(" " + user.captainName);

                    buffer.length();

                    // A locked user is recorded in user_blocked, which onCreate checks when
                    // offline; the early return also skips the sale-count and PFZ label updates
                    // below.
                    if(user.userLocked == 1){
                        FishTrackerApplication.putIntPref("user_blocked",1);
                        Intent intent = new Intent(HomeTVActivity.this,BlockedActivity.class);
                        intent.putExtra("extra", user);
                        startActivity(intent);
                        finish();
                        return;
                    } else {
                        FishTrackerApplication.putIntPref("user_blocked", 0);
                    }


                    // Reads the bigdataId preference that was written a few lines above from
                    // user.bigDataId, so the store screen opens only when userType is 1 and the
                    // server reported "active".
                    if (userType == 1 && "active".equals(FishTrackerApplication.getStringPref("bigdataId"))) {
                        UiUtils.launchActivity(HomeTVActivity.this,BidStoreActivity.class);
                    }

                    // The server's downloadStatus chooses at most one follow-up screen: pending,
                    // import (with the download link passed along) or upload; any other value
                    // opens nothing.
                    if("pending".equals(user.downloadStatus)){
                        UiUtils.launchActivity(HomeTVActivity.this, DealerDownloadDataActivity.class);
                    } else if("import".equals(user.downloadStatus)){
                        Intent intent = new Intent(HomeTVActivity.this, DealerGPXDataActivity.class);
                        intent.putExtra("extra", 2);
                        intent.putExtra("extra1",user.downloadLink);
                        startActivity(intent);

                    } else if("upload".equals(user.downloadStatus)){
                        UiUtils.launchActivity(HomeTVActivity.this, UploadWaypointsActivity.class);
                    }

                }

                TextView view = (TextView) findViewById(R.id.countSale);
                UiUtils.appendIntToView(UiUtils.newStringBuilder(""),saleCount,view);
                HomeTVActivity.this.updatePfzLabel();
            } else {
                handleHttpError(this.errorCode);
            }
        }
    }

    /**
     * Sets the PFZ label text only when CompassOverlay reports a non-empty expiry date, so an
     * empty date keeps the previous text. The background is coloured whenever a nearest point
     * exists and is transparent otherwise.
     */
    public void updatePfzLabel() {
        String label = CompassOverlay.getExpiryDate();
        if(label != null && label.length() > 0 ){
            pfzDateView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_pfz)) + ": " + label);
        }
        if(nearestPoint != null){
            pfzDateView.setBackgroundColor(getResources().getColor(R.color.color_de));
        } else {
            pfzDateView.setBackgroundColor(Color.TRANSPARENT);
        }

    }


    /**
     * Loads catch records from the start of the day seven days ago to the end of today, counts the
     * stones, top-level tracks and the consumer's depth points, and refreshes nearestPoint. On the
     * UI thread it then fills the counters, the PFZ label and the seven-day chart.
     */
    public class WeeklyLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The start is seven days back at 00:00:00. For example, run on the 15th it starts on
            // the 8th, while the chart covers only the 9th to the 15th.
            Calendar currentDate = Calendar.getInstance();
            currentDate.add(Calendar.DATE,  -7);
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            long weekTime = currentDate.getTimeInMillis();
            // The end is today at 23:59:59, so records created later today still fall inside the
            // range.
            currentDate = Calendar.getInstance();
            currentDate.set(Calendar.HOUR_OF_DAY, 23);
            currentDate.set(Calendar.MINUTE, 59);
            currentDate.set(Calendar.SECOND, 59);
            long nowTime = currentDate.getTimeInMillis();
            String selectQuery = "SELECT * FROM CatchLog WHERE createdAt >= " + weekTime + " AND createdAt <= " + nowTime;
            Cursor cursor = FishTrackerApplication.database.database.rawQuery(selectQuery, null);
            ArrayList<CatchRecord> list = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(CatchRecord.fromCursor(cursor));
                }
                cursor.close();
            }
            catchLogs = list;

            // Only the row counts are needed, so each cursor is counted and closed right away; a
            // null cursor counts as 0.
            Cursor stoneCursor = FishTrackerApplication.database.database.rawQuery("SELECT * FROM StonePoint", null);
            stoneCount = stoneCursor == null?0:stoneCursor.getCount();
            if (stoneCursor != null) {
                stoneCursor.close();
            }

            Cursor trackCursor = FishTrackerApplication.database.database.rawQuery("SELECT * FROM WayTrack WHERE main_id = 0", null);
            trackCount = trackCursor == null?0:trackCursor.getCount();
            if (trackCursor != null) {
                trackCursor.close();
            }

            Cursor depthCursor = FishTrackerApplication.database.database.rawQuery("SELECT * FROM DepthPoint WHERE owner = " + FishTrackerApplication.getConsumerId() , null);
            depthCount = depthCursor == null?0:depthCursor.getCount();
            if (depthCursor != null) {
                depthCursor.close();
            }


            // Runs here so that nearestPoint is current before onPostExecute calls updatePfzLabel.
            loadNearbySpots();
            return null;
        }

        /**
         * hideProgress pairs with showProgress from the sevenDays click, and the same task also
         * runs from onResume.
         */
        @Override
        protected void onPostExecute(String result) {
            hideProgress();
            TextView view = countWaypointsView;
            UiUtils.appendIntToView(UiUtils.newStringBuilder(""),stoneCount,view);
            view = countTracksView;
            UiUtils.appendIntToView(UiUtils.newStringBuilder(""),trackCount,view);
            view = countDepthView;
            UiUtils.appendIntToView(UiUtils.newStringBuilder(""),depthCount,view);
            HomeTVActivity.this.updatePfzLabel();
            showWeeklyChart();
        }


    }

    /**
     * Loads every stored catch record, with no date filter, for the per-year chart.
     */
    public class YearlyLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            catchLogs = FishTrackerApplication.database.getCatchLogs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgress();
            //update UI
            showYearlyChart();
        }


    }

    /**
     * Loads the catch records created since 1 January of the current year for the per-month chart.
     */
    public class MonthlyLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Moves the calendar to day 1 of the current year at 00:00:00, so a record from
            // December of the previous year is excluded.
            Calendar currentDate = Calendar.getInstance();
            int currentYear = currentDate.get(Calendar.YEAR);
            int firstDayOfTheYear = 1;
            currentDate.set(Calendar.YEAR, currentYear);
            currentDate.set(Calendar.DAY_OF_YEAR, firstDayOfTheYear);
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            long monthTime = currentDate.getTimeInMillis();
            String selectQuery = "SELECT * FROM CatchLog WHERE createdAt >= " + monthTime;
            Cursor cursor = FishTrackerApplication.database.database.rawQuery(selectQuery, null);
            ArrayList<CatchRecord> list = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(CatchRecord.fromCursor(cursor));
                }
                cursor.close();
            }

            catchLogs = list;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgress();
            //update UI
            showMonthlyChart();
        }


    }

    /**
     * Builds one stacked bar per year from the oldest to the newest year found in catchLogs. Each
     * bar has four segments that sum the catch quantity by hour of day. Any failure is only
     * printed and leaves the chart as it was.
     */
    public void showYearlyChart() {
        try {
            ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
            ArrayList<Integer> label = new ArrayList<Integer>();


            // These sentinels make an empty catchLogs yield minYr 1000000 and maxYr 0, so the bar
            // loop below runs zero times and the chart gets an empty data set.
            int minYr = 1000000;
            int maxYr = 0;
            for( CatchRecord rec: catchLogs){
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(rec.createdAt);
                int yr = cal.get(Calendar.YEAR);
                maxYr = Math.max(maxYr, yr);
                minYr = Math.min(minYr, yr);
                // Years are added to the label list in the order they are first met among the
                // records, each year once, and this list is handed to the x-axis formatter.
                if(!label.contains(yr))
                    label.add(yr);
            }
            XAxis xAxis = barChart.xAxis;
            xAxis.typeface = Typeface.DEFAULT_BOLD;
            xAxis.setValueFormatter(new YearAxisFormatter(HomeTVActivity.this, label));


            //group
            HashMap<Integer, HourBuckets> groupedMap = new HashMap<Integer, HourBuckets>();
            // Groups the records by year. Hours 0 to 8 go to the first segment, 9 to 11 to the
            // second, 12 to 14 to the third, and 15 to 23 to the fourth. For example, a record at
            // 10:30 with quantity 3 adds 3 to lateMorningSlot.
            for( CatchRecord rec: catchLogs){
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(rec.createdAt);
                int yr = cal.get(Calendar.YEAR);
                int hr = cal.get(Calendar.HOUR_OF_DAY);
                HourBuckets bucket = groupedMap.get(yr);
                if(bucket == null){
                    bucket = new HourBuckets();
                }
                if(hr <= 8){
                    bucket.morningSlot += rec.quantity;
                } else if(hr <= 11){
                    bucket.lateMorningSlot += rec.quantity;
                } else if(hr <= 14){
                    bucket.afternoonSlot += rec.quantity;
                }else if(hr <= 23){
                    bucket.eveningSlot += rec.quantity;
                }
                groupedMap.put(yr, bucket);
            }
            // Every year from minYr to maxYr gets a bar, including years with no records, which
            // get four zero segments; the x index counts up from 0.
            int curIndex = 0;
            for( int yr = minYr; yr <= maxYr; yr++){
                HourBuckets bucket = groupedMap.get(yr);
                float morningTotal = 0f;
                float lateMorningTotal = 0f;
                float afternoonTotal = 0f;
                float eveningTotal = 0f;
                if(bucket != null){
                    morningTotal = bucket.morningSlot;
                    lateMorningTotal = bucket.lateMorningSlot;
                    afternoonTotal = bucket.afternoonSlot;
                    eveningTotal = bucket.eveningSlot;
                }

                // The icon drawable is attached to each entry but not drawn, because the data set
                // sets drawIcons to false.
                yValues.add(new BarEntry(curIndex++, new float[]{morningTotal, lateMorningTotal, afternoonTotal, eveningTotal }, getResources().getDrawable(R.drawable.info_icon)));
            }

            BarDataSet set1;
            set1 = new BarDataSet(yValues, "");
            set1.drawIcons = false;
            set1.drawValues = true;
            set1.barBorderWidth = 1f;

            // The four colours and the four stack labels follow the same order as the float array
            // of each entry, so segment i is drawn in colour i and named by label i.
            set1.setColors(getChartColors());
            set1.stackLabels = new String[]{
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 1 (12 AM - 9 AM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 2 (9 AM - 12 PM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 3 (12 PM - 3 PM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 4 (3 PM - 11 PM)"
            };

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // With isSummary true and precision 0, the value formatter prints each non-zero
            // segment as a whole number with grouping and leaves zero segments blank.
            data.setValueFormatter(new BarValueFormatter(true,"", 0));
            data.setValueTextColor(Color.BLACK);
            data.setValueTypeface(Typeface.DEFAULT_BOLD);

            barChart.setData(data);
            barChart.fitBars = true;
            barChart.invalidate();

        } catch(Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Builds twelve stacked bars, January to December, from the current-year records loaded by
     * MonthlyLoadTask, using the same four hour segments as the yearly chart.
     */
    public void showMonthlyChart() {

        try {
            ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
            // These English month names are the axis labels, in the same order as the 0-based
            // Calendar.MONTH keys used below, so index 0 is "Jan".
            ArrayList<String> label = new ArrayList<String>();
            label.add("Jan");
            label.add("Feb");
            label.add("Mar");
            label.add("Apr");
            label.add("May");
            label.add("Jun");
            label.add("Jul");
            label.add("Aug");
            label.add("Sep");
            label.add("Oct");
            label.add("Nov");
            label.add("Dec");

            XAxis xAxis = barChart.xAxis;
            xAxis.typeface = Typeface.DEFAULT_BOLD;
            xAxis.setValueFormatter(new MonthAxisFormatter(HomeTVActivity.this, label));


            //group
            HashMap<Integer, HourBuckets> groupedMap = new HashMap<Integer, HourBuckets>();
            // Groups by Calendar.MONTH, which runs from 0 to 11. A record in March lands under key
            // 2, which is the third bar.
            for( CatchRecord rec: catchLogs){
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(rec.createdAt);
                int month = cal.get(Calendar.MONTH);
                int hr = cal.get(Calendar.HOUR_OF_DAY);
                HourBuckets bucket = groupedMap.get(month);
                if(bucket == null){
                    bucket = new HourBuckets();
                }
                if(hr <= 8){
                    bucket.morningSlot += rec.quantity;
                } else if(hr <= 11){
                    bucket.lateMorningSlot += rec.quantity;
                } else if(hr <= 14){
                    bucket.afternoonSlot += rec.quantity;
                }else if(hr <= 23){
                    bucket.eveningSlot += rec.quantity;
                }
                groupedMap.put(month, bucket);
            }
            int curIndex = 0;
            // All twelve months produce a bar whether or not they have records, so the x index
            // always matches the label index.
            for( int month = 0; month < 12; month++){
                HourBuckets bucket = groupedMap.get(month);
                float morningTotal = 0f;
                float lateMorningTotal = 0f;
                float afternoonTotal = 0f;
                float eveningTotal = 0f;
                if(bucket != null){
                    morningTotal = bucket.morningSlot;
                    lateMorningTotal = bucket.lateMorningSlot;
                    afternoonTotal = bucket.afternoonSlot;
                    eveningTotal = bucket.eveningSlot;
                }
                yValues.add(new BarEntry(curIndex++, new float[]{morningTotal, lateMorningTotal, afternoonTotal, eveningTotal },getResources().getDrawable(R.drawable.info_icon)));
            }


            BarDataSet set1;
            set1 = new BarDataSet(yValues, "");
            set1.drawIcons = false;
            set1.drawValues = true;
            set1.barBorderWidth = 1f;

            set1.setColors(getChartColors());
            set1.stackLabels = new String[]{
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 1 (12 AM - 9 AM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 2 (9 AM - 12 PM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 3 (12 PM - 3 PM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 4 (3 PM - 11 PM)"
            };


            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueFormatter(new BarValueFormatter(true,"", 0));
            data.setValueTextColor(Color.BLACK);
            data.setValueTypeface(Typeface.DEFAULT_BOLD);
            barChart.setData(data);
            barChart.fitBars = true;
            barChart.invalidate();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds seven stacked bars, from six days ago to today, keyed by day of month, using the same
     * four hour segments.
     */
    public void showWeeklyChart() {
        try {
            ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
            ArrayList<String> label = new ArrayList<String>();

            // Collects the day-of-month numbers for the seven days. Run on the 3rd it gives 28,
            // 29, 30, 31, 1, 2, 3 across a 31-day month, and these numbers are distinct because
            // the days are consecutive.
            ArrayList<Integer> dateList = new ArrayList<Integer>();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -6);
            for( int i = 0; i <=6; i++){
                int date = cal.get(Calendar.DATE);
                dateList.add(date);
                label.add(""+date);
                cal.add(Calendar.DATE,1);
            }

            XAxis xAxis = barChart.xAxis;
            xAxis.typeface = Typeface.DEFAULT_BOLD;
            xAxis.setValueFormatter(new DayAxisFormatter(HomeTVActivity.this, label));


            //group
            HashMap<Integer, HourBuckets> groupedMap = new HashMap<Integer, HourBuckets>();
            // Records are grouped by day of month only. Any record whose day number is not in
            // dateList is counted in the map but has no bar to appear in.
            for( CatchRecord rec: catchLogs){
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTimeInMillis(rec.createdAt);
                int date = currentCal.get(Calendar.DATE);
                int hr = currentCal.get(Calendar.HOUR_OF_DAY);
                HourBuckets bucket = groupedMap.get(date);
                if(bucket == null){
                    bucket = new HourBuckets();
                }
                if(hr <= 8){
                    bucket.morningSlot += rec.quantity;
                } else if(hr <= 11){
                    bucket.lateMorningSlot += rec.quantity;
                } else if(hr <= 14){
                    bucket.afternoonSlot += rec.quantity;
                }else if(hr <= 23){
                    bucket.eveningSlot += rec.quantity;
                }
                groupedMap.put(date, bucket);
            }
            int curIndex = 0;
            // Bars follow the order of dateList, oldest first, so the x index and the axis label
            // stay aligned.
            for( int dt : dateList ){
                HourBuckets bucket = groupedMap.get(dt);
                float morningTotal = 0f;
                float lateMorningTotal = 0f;
                float afternoonTotal = 0f;
                float eveningTotal = 0f;
                if(bucket != null){
                    morningTotal = bucket.morningSlot;
                    lateMorningTotal = bucket.lateMorningSlot;
                    afternoonTotal = bucket.afternoonSlot;
                    eveningTotal = bucket.eveningSlot;
                }

                yValues.add(new BarEntry(curIndex++, new float[]{morningTotal, lateMorningTotal, afternoonTotal, eveningTotal }, getResources().getDrawable(R.drawable.info_icon)));
            }


            BarDataSet set1;
            set1 = new BarDataSet(yValues, "");
            set1.drawIcons = false;
            set1.drawValues = true;
            set1.barBorderWidth = 1f;


            set1.setColors(getChartColors());
            set1.stackLabels = new String[]{
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 1 (12 AM - 9 AM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 2 (9 AM - 12 PM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 3 (12 PM - 3 PM)",
                    getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_net)) + " 4 (3 PM - 11 PM)"
            };

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueFormatter(new BarValueFormatter(true,"", 0));
            data.setValueTextColor(Color.BLACK);
            data.setValueTypeface(Typeface.DEFAULT_BOLD);
            barChart.setData(data);
            barChart.fitBars = true;
            barChart.invalidate();
        } catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Returns four colours, one for each stacked segment of every chart, in segment order.
     */
    public final int[] getChartColors() {
        return new int[] { getResources().getColor(R.color.ccolor1), getResources().getColor(R.color.ccolor6), getResources().getColor(R.color.ccolor3),getResources().getColor(R.color.ccolor8)};
    }


    /**
     * Sets up the fullscreen layout, warning dialogs, labels, click listeners, profile image,
     * calendar, chart styling and QR code. It starts LoadSubscriptionTask only when the network is
     * available, and when offline it falls back to the cached blocked flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView, because the window features are applied
        // when the content view is first set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home_tv);

        overlayView = findViewById(R.id.nightView);

        FishTrackerApplication.putIntPref("boat_type_options", 0);

        // A depth reading of 10 or less shows the remaining-days notice; readings of 0 or below
        // also gate several buttons in onClick.
        if(FishTrackerApplication.getDepthReading() <= 10){
            showDaysRemaining();
        }
        // When the first hardware reading is 10 or less, a cancelable dialog shows that reading as
        // days. Its OK button uses FinishOnClickListener on this activity.
        if(FishTrackerApplication.getFirstHardwareReading() <= 10){
            int readings = FishTrackerApplication.getFirstHardwareReading();
            String message = "TV EMI " + readings  +" Days more";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(R.string.OK), new FinishOnClickListener(HomeTVActivity.this));

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        qrImageView = (ImageView) findViewById(R.id.idIVQrcode);

        TextView view = (TextView) findViewById(R.id.lblMyAccount);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_my_account));
        view.setOnClickListener(this);

        // Fills the expiry text from locally stored data for an immediate display;
        // LoadSubscriptionTask rebuilds it after the server refresh.
        TextView numView = (TextView) findViewById(R.id.expiryDate);
        ArrayList<Hardware> deviceList = FishTrackerApplication.database.getHardwareByAccountType(2);
        StringBuffer text = new StringBuffer();
        text.append(FishTrackerApplication.getDepthReading());
        for(Hardware tv : deviceList) {
            text.append("\n");
            text.append("TV: " + tv.id);
            text.append("\n");
            text.append(FishTrackerApplication.getFirstHardwareReading() + "(" + tv.amount + ")");
        }
        numView.setText(text);

        view = (TextView) findViewById(R.id.minorTimeTitle);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_best_time_sec));
        view = (TextView) findViewById(R.id.majorTimeTitle);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_best_time));


        pfzDateView = (TextView) findViewById(R.id.lblPfzDate);
        pfzDateView.setOnClickListener(this);

        reportView = findViewById(R.id.reportView);
        sevenDaysView = (TextView) findViewById(R.id.sevenDays);
        monthlyView = (TextView) findViewById(R.id.monthly);
        yearlyView = (TextView) findViewById(R.id.yearly);
        sevenDaysView.setOnClickListener(this);
        monthlyView.setOnClickListener(this);
        yearlyView.setOnClickListener(this);


        ImageLoader imgLoader = new ImageLoader(getApplicationContext());
        ImageView imgView = (ImageView) findViewById(R.id.profilePic);
        imgView.setOnClickListener(this);
        // The cached local user fills the name and profile picture before any network call; with
        // no stored user, both keep their layout defaults.
        user = FishTrackerApplication.database.getCurrentUser();
        if(user != null){
            TextView nameView = (TextView) findViewById(R.id.captainName);
            if(user.captainName != null){
                nameView.setText(" "+ user.captainName);
            }
            if(user.profilePic != null && user.profilePic.length() > 0){
                String path = "http://api.fishing.example:3001/api/Containers/profiles/download/" + user.profilePic;
                if(path != null && path.trim().length() > 0)
                    imgLoader.displayImageCached(path, imgView, true);
            }
        }


        TextView deviceView = (TextView) findViewById(R.id.backupall);
        UiUtils.setTextById(R.string.label_backupall,deviceView);
        deviceView.setOnClickListener(this);
        backupView = deviceView;
        findViewById(R.id.btn_cloud).setOnClickListener(this);

        wifiView = (TextView) findViewById(R.id.wifi);
        wifiView.setOnClickListener(this);
        bluetoothView = (TextView)findViewById(R.id.bluetooth);
        bluetoothView.setOnClickListener(this);

        view = (TextView) findViewById(R.id.lblCloud);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_cloud));

        findViewById(R.id.btn_gps).setOnClickListener(this);
        view = (TextView) findViewById(R.id.lblGPS);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_gps));

        findViewById(R.id.add_stone).setOnClickListener(this);
        view = (TextView) findViewById(R.id.lblWaypoints);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));

        portView = ((TextView) findViewById(R.id.lblPort));
        portView.setOnClickListener(this);

        findViewById(R.id.btn_display_tracks).setOnClickListener(this);
        view = (TextView) findViewById(R.id.lblTracks);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_display_tracks));
        countWaypointsView = (TextView) findViewById(R.id.countTotalWaypoints);
        countTracksView = (TextView) findViewById(R.id.countTotalTracks);
        countDepthView = (TextView) findViewById(R.id.countTotalDepth);
        TextView accnumView = (TextView) findViewById(R.id.accountNum);
        accnumView.setText(FishTrackerApplication.getConsumerKey());
        accnumView.setOnClickListener(this);

        findViewById(R.id.btn_settings).setOnClickListener(this);
        view = (TextView) findViewById(R.id.lblSettings);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_settings));

        view = (TextView) findViewById(R.id.lblDepths);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth));
        findViewById(R.id.btn_depth).setOnClickListener(this);

        view = (TextView) findViewById(R.id.lblBoats);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_camera));
        findViewById(R.id.boats).setOnClickListener(this);

        view = (TextView) findViewById(R.id.lblStore);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_spare_parts));
        findViewById(R.id.store).setOnClickListener(this);

        findViewById(R.id.btn_info).setOnClickListener(this);
        view = (TextView) findViewById(R.id.lblContact);
        view.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_contact));

        String label = CompassOverlay.getExpiryDate();
        if(label != null && label.length() > 0 ){
            pfzDateView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_pfz)) + ": "  + label);
        }


        reportButton = (Button) findViewById(R.id.report);
        reportButton.setOnClickListener(this);
        reportButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_create_token));


        calendarView = (CustomCalendarView)findViewById(R.id.calendar_view);

        calendarView.showOverflowDate = false;
        // Tapping a date recomputes the moon and fishing-time details for that date and marks it
        // selected. Both the calendar field and the location must already be set, or the tap is
        // ignored.
        calendarView.calendarListener = new CalendarSelectionListener() {

            @Override
            public void onDateSelected(Date date) {
                if(calendar == null || location == null){
                    return;
                }
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, but DayDecorateTask passes the month on to MoonPhase,
                // GeoFormat.julianDay and RatingCalculator as 1 to 12, so the value is shifted by
                // one here.
                int month = calendar.get(Calendar.MONTH)+1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DayDecorateTask dayTask = new DayDecorateTask();
                dayTask.execute(year,month,day);
                calendarView.refreshCalendar(calendar);
                calendarView.markDayAsSelectedDay(date);

            }

            @Override
            public void onDateChanged(Date date) {
            }
        };


        barChart = (BarChart) findViewById(R.id.barChart);


        // The chart is styled once here; each show*Chart call later swaps only its data and x-axis
        // formatter.
        final BarChart chart = barChart;

        chart.description.enabled = false;
        chart.highlightPerDragEnabled = false;
        chart.drawGridBackground = false;
        chart.drawBarShadow = false;
        chart.drawValueAboveBar = false;
        chart.highlightFullBarEnabled = false;

        YAxis leftAxis = chart.axisLeft;
        leftAxis.typeface = Typeface.DEFAULT_BOLD;
        // The left axis starts at 0 and labels positive values with the " Box" suffix, for example
        // "12 Box", and the 0 line with a plain "0".
        leftAxis.setValueFormatter(new AxisLabelFormatter(" Box"));
        leftAxis.setAxisMinimum(0f);

        chart.axisRight.enabled = false;
        chart.xAxis.labelPosition = XAxis.LabelPosition.BOTTOM;

        Legend legend = chart.legend;
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP;
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT;
        legend.orientation = Legend.LegendOrientation.VERTICAL;
        legend.drawInside = false;
        legend.formSize = 12f;
        legend.formToTextSpace = 4f;
        legend.xEntrySpace = 6f;
        legend.typeface = Typeface.DEFAULT_BOLD;

        // Without a network, neither the user nor the PFZ cache is refreshed at start, and the
        // screen shows only locally stored data.
        if(isNetworkAvailable()){
            new LoadSubscriptionTask().execute();
        }

        // Encodes a JSON object with a hardware id and the consumer key into a square QR bitmap
        // sized from the shorter screen side.
        if(qrImageView != null){
            qrImageView.setVisibility(View.VISIBLE);
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE); // getting window manager
            Display display = windowManager.getDefaultDisplay(); // getting default display
            Point size = new Point();
            display.getSize(size);
            int width = size.x; //device width
            int height = size.y; //device height
            // Uses the shorter side so that the code fits in both orientations. On a 1920 by 1080
            // screen the side is 1080, and 75% of it gives an image width of 810 pixels.
            if (width >= height) {width = height;}
            int imageWidth = (int) ( width * 0.75); //using 0.75 as percentage to be taken by our QR code
            int id = 0;
            // In TV mode the id is that of the hardware matched by the stored hardware_id token;
            // otherwise, or when no record matches, it stays 0.
            if(isTvMode()){
                String tvName = FishTrackerApplication.getStringPref("hardware_id");
                Hardware hardware = FishTrackerApplication.database.getHardwareByToken(tvName);
                if(hardware != null){
                    id = hardware.id;
                }
            }
            try {
                Bitmap bitmap = null;
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                obj.put("user",FishTrackerApplication.getConsumerKey());
                QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(obj.toString(), null, "TEXT_TYPE",  imageWidth);
                bitmap = qrCodeEncoder.toBitmap();
                qrImageView.setImageBitmap(bitmap);
            } catch (WriterException e) {
            } catch (JSONException e) {
            }
        }

        // Offline, the blocked state can only come from the user_blocked preference that an
        // earlier online LoadSubscriptionTask wrote.
        if(!isNetworkAvailable()){
            boolean blocked = FishTrackerApplication.preferences.getInt("user_blocked", 0) == 1;
            if(blocked){
                startActivity(new Intent(this,BlockedActivity.class));
                finish();
            }
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Refreshes everything that can change while the screen is hidden: the Wi-Fi and Bluetooth
     * icons, the port, the location-based moon data, the weekly counters and chart, the expedition
     * panel and the backup warning colour.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isNetworkAvailable()){
            wifiView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.baseline_wifi_black_36dp, 0, 0);
        } else {
            wifiView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.baseline_wifi_off_black_36dp, 0, 0);
        }
        // On devices with no Bluetooth adapter the icon is left as the layout set it.
        if(BluetoothAdapter.getDefaultAdapter() != null){
            if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
                bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.baseline_bluetooth_black_36dp, 0, 0);
            } else {
                bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.baseline_bluetooth_disabled_black_36dp, 0, 0);
            }
        }

        User user = FishTrackerApplication.database.getCurrentUser();
        String code = user != null ? user.region : null;
        if(code == null) code = "";
        portView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_port)) + ": "  + code);

        // Moon data and the calendar need both a location and a positive depth reading.
        // CalendarInitializer is posted to run 2 seconds later on this thread's Handler.
        location = FishTrackerApplication.getUserLocation();
        if(location != null){
            if(FishTrackerApplication.getDepthReading() > 0){
                MoonInfoTask moonInfoTask = new MoonInfoTask();
                moonInfoTask.execute();
                new Handler().postDelayed(new CalendarInitializer(HomeTVActivity.this),2000);
            }
        }


        // Runs on every resume, so the counters and the seven-day chart reflect records added on
        // other screens.
        WeeklyLoadTask task = new WeeklyLoadTask(); task.execute();

        // An expedition with a positive id counts as running: the button switches to stop, and the
        // stored start date and token from the last expedition preferences are shown.
        Expedition expedition = FishTrackerApplication.database.getLatestExpedition();
        if(expedition != null && expedition.id > 0){
            reportView.setVisibility(View.VISIBLE);
            reportButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stop));
            TextView dateView = (TextView) findViewById(R.id.startDate);
            dateView.setText(DateUtils2.isoToDisplayDateTime(FishTrackerApplication.getStringPref("last_expedition_start")));
            TextView tokenView = (TextView) findViewById(R.id.tokenNum);
            String token =  FishTrackerApplication.getStringPref("last_expedition_token");
            tokenView.setText(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_token))+ ": "  + token);

            // Long-pressing the token moves the expedition's since time to seven days ago, stores
            // that time in last_expedition_since, sets lastRecordedPoint to the timestamp of the
            // first position record after it when there is one, saves the expedition and shows a
            // message.
            tokenView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, -7);
                    ArrayList<PositionRecord> trackEvents = FishTrackerApplication.database.getRecordPointsAfter(cal.getTimeInMillis());
                    FishTrackerApplication.putLongPref("last_expedition_since", cal.getTimeInMillis());
                    cal.getTimeInMillis();
                    long sinceTiming = expedition.sinceTime;
                    expedition.sinceTime = cal.getTimeInMillis();
                    if(trackEvents.size() > 0){
                        PositionRecord te = trackEvents.get(0);
                        if(te != null){
                            expedition.lastRecordedPoint = te.timestamp;
                            // The timestamp is narrowed to int before it is stored, so values
                            // beyond the int range are truncated in the preference, while the
                            // expedition keeps the full long.
                            FishTrackerApplication.putIntPref("last_recorded_point", (int)expedition.lastRecordedPoint);
                        }
                    }
                    FishTrackerApplication.database.saveExpedition(expedition);
                    DialogHelper.showMessage(getString(R.string.info),getString(R.string.OK), HomeTVActivity.this);
                    return true;
                }
            });
        } else {
            // With no running expedition, sponsored users still see the panel with the
            // create-token button and with the date and token hidden; unsponsored users see no
            // panel.
            if(FishTrackerApplication.getSponsorId() > 0){
                reportView.setVisibility(View.VISIBLE);
                reportButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_create_token));
                TextView dateView = (TextView) findViewById(R.id.startDate);
                TextView tokenView = (TextView) findViewById(R.id.tokenNum);
                tokenView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
            } else {
                reportButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_create_token));
                reportView.setVisibility(View.GONE);
            }

        }


        // A red backup button signals settings that were changed; otherwise it uses the normal
        // light blue.
        if(FishTrackerApplication.hasModifiedSettings()){
            backupView.setBackgroundColor(Color.RED);
        } else {
            backupView.setBackgroundColor(getResources().getColor(R.color.lightblue));
        }
    }

    /**
     * Dispatches on the clicked view id; each case either opens another screen, starts a load task
     * behind a progress indicator, or shows a dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Logs an analytics event. Without consumer credentials it opens registration. When
            // online and logged in it fetches the user and then opens the data download screen;
            // when online but not logged in it does nothing.
            case R.id.btn_cloud:
                FlurryAgent.logEvent("Clicked Home My Data Button");
                if(!FishTrackerApplication.hasConsumerCredentials()){
                    UiUtils.launchActivity(HomeTVActivity.this,RegisterActivity.class);
                } else{
                    if(isNetworkAvailable()){
                        if(FishTrackerApplication.isLoggedIn()){
                            showProgress();
                            FetchUserTask userTask = new FetchUserTask();
                            userTask.execute();
                        }
                    } else{
                        DialogHelper.showMessage(getString(R.string.info), getString(R.string.No_internet_connection), HomeTVActivity.this);
                    }

                }
                break;
            case R.id.store:
                UiUtils.launchActivity(HomeTVActivity.this,ShopCategoryListActivity.class);
                break;
            case R.id.bluetooth:
                Intent intentBluetooth = new Intent();
                intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentBluetooth);
                break;
            case R.id.wifi:
                Intent intentWifi = new Intent();
                intentWifi.setAction(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentWifi);
                break;
            case R.id.register:
                FlurryAgent.logEvent("Clicked Home Register Button");
                startActivity(new Intent(HomeTVActivity.this,RegisterActivity.class));
                break;
            case R.id.lblMyAccount:
            case R.id.profilePic:
            case R.id.accountNum:
                UiUtils.launchActivity(HomeTVActivity.this,AccountFishermenActivity.class);
                break;
            case R.id.btn_gps:
                openGpsRecording();
                break;
            case R.id.add_stone:
                // Stones, tracks, the PFZ list and GPS recording all require a positive depth
                // reading and show the plan-expired notice otherwise; the camera button simply
                // does nothing in that case.
                if(FishTrackerApplication.getDepthReading() <= 0) {
                    showPlanExpired();
                } else {
                    Intent intent2 = new Intent(HomeTVActivity.this, GpsTVPointsListActivity.class);
                    intent2.putExtra("extra", "ACTION_STONE");
                    startActivity(intent2);
                }
                break;
            case R.id.btn_display_tracks:
                if(FishTrackerApplication.getDepthReading() <= 0){
                    showPlanExpired();
                } else {
                    UiUtils.launchActivity(HomeTVActivity.this, TVTrackListActivity.class);
                }
                break;
            case R.id.backupall:
                UiUtils.launchActivity(HomeTVActivity.this,BackupActivity.class);
                break;
            case R.id.btn_settings:
                UiUtils.launchActivity(HomeTVActivity.this,BluetoothGPSConfig.class);
                break;
            case R.id.lblPort:
                UiUtils.launchActivity(HomeTVActivity.this,BluetoothGPSConfig.class);
                break;
            case R.id.btn_depth:
                // Request code 4 is matched in onActivityResult, which reads the share count
                // returned by FriendsActivity.
                startActivityForResult(new Intent(HomeTVActivity.this, FriendsActivity.class), 4);
                break;
            case R.id.boats:
                if(FishTrackerApplication.getDepthReading() > 0){
                    UiUtils.launchActivity(HomeTVActivity.this, CameraActivity.class);
                }
                break;
            case R.id.btn_info: {
                // Fills the about template from the app's package version name and version code;
                // if the package lookup fails, the dialog shows empty text.
                View linearLayout = LayoutInflater.from(HomeTVActivity.this).inflate(R.layout.about_tv, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeTVActivity.this);
                alertDialog.setView(linearLayout);
                TextView aboutView = (TextView) linearLayout.findViewById(R.id.about);
                String about = "";
                try {

                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    String versionCode = pInfo.versionCode + "";
                    String aboutTemplate = getString(R.string.about_us);
                    about = String.format(aboutTemplate, version, versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                aboutView.setText(about);

                Button doneButton = (Button) linearLayout.findViewById(R.id.done);
                AlertDialog proDialog = alertDialog.create();
                doneButton.setOnClickListener(new HomeDialogDismissListener(HomeTVActivity.this, proDialog));
                proDialog.show();

                break;
            }
            // With no running expedition, the tap asks for the crew count to start one; with a
            // running one, it opens the catch report.
            case R.id.report:
                Expedition expedition = FishTrackerApplication.database.getLatestExpedition();
                if(expedition == null || expedition.id == 0){
                    showCountDialog(false);
                } else{
                    UiUtils.launchActivity(HomeTVActivity.this, CatchReportActivity.class);
                }
                break;

            // Each range button shows progress and starts its load task; that task's onPostExecute
            // hides progress and redraws the chart.
            case R.id.monthly:
                showProgress();
                MonthlyLoadTask monthlyTask = new MonthlyLoadTask(); monthlyTask.execute();

                break;
            case R.id.yearly:
                showProgress();
                YearlyLoadTask yearlyTask = new YearlyLoadTask(); yearlyTask.execute();

                break;
            case R.id.sevenDays:
                showProgress();
                WeeklyLoadTask weeklyLoadTask = new WeeklyLoadTask(); weeklyLoadTask.execute();

                break;
            // Builds a dialog listing the PFZ spots near the current location, with an icon shade
            // for each spot. Without a known location nothing is shown.
            case R.id.lblPfzDate:
                if(FishTrackerApplication.getDepthReading() <= 0){
                    showPlanExpired();
                    break;
                }

                GpsPoint refLocation = FishTrackerApplication.getUserLocation();
                if(refLocation != null){
                    final LayoutInflater factory = LayoutInflater.from(HomeTVActivity.this);
                    final View linearLayout  = factory.inflate(R.layout.pfz_popup, null);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeTVActivity.this);
                    alertDialog.setView(linearLayout);
                    ListView pfzList = (ListView) linearLayout.findViewById(R.id.pfzList);
                    PfzListAdapter adapter = new PfzListAdapter(HomeTVActivity.this,refLocation.latitude, refLocation.longitude);
                    // The same list the adapter displays is also used to build the count maps
                    // below, so every point shown has a map entry for its time.
                    adapter.points = loadNearbySpots();

                    {
                        // Type-1 point times go into the descending TreeSet, so each time appears
                        // once, newest first, before UiUtils.putAndSum fills morningCounts from
                        // them.
                        adapter.sortedDates.clear();
                        for( PfzPoint p: adapter.points ){
                            if(p.type == 1){
                                adapter.sortedDates.add(p.time);
                            }
                        }
                        int groupCount = 0;
                        for( long dt: adapter.sortedDates ){
                            groupCount = UiUtils.putAndSum(groupCount, adapter.morningCounts, dt, groupCount, 1);
                        }
                    }

                    {
                        // The set is cleared and reused for type-2 points, which fill
                        // afternoonCounts the same way.
                        adapter.sortedDates.clear();
                        for( PfzPoint p: adapter.points ){
                            if(p.type == 2){
                                adapter.sortedDates.add(p.time);
                            }
                        }
                        int groupCount = 0;
                        for( long dt: adapter.sortedDates ){
                            groupCount = UiUtils.putAndSum(groupCount, adapter.afternoonCounts, dt, groupCount, 1);
                        }
                    }
                    pfzList.setAdapter(adapter);

                    AlertDialog proDialog = alertDialog.create();
                    // The item click listener receives the dialog and the adapter so that it can
                    // act on the chosen point and close the dialog.
                    pfzList.setOnItemClickListener(new LocationPickListener(HomeTVActivity.this, proDialog, adapter));

                    Button doneButton = (Button) linearLayout.findViewById(R.id.done);
                    doneButton.setOnClickListener(new HomeTvDismissListener(HomeTVActivity.this, proDialog));
                    proDialog.show();
                }




                break;

        }
    }

    /**
     * Returns the cached PFZ points within CompassOverlay.maxDistance of the user, nearest first,
     * and sets nearestPoint to the first of them or to null when none qualify. It is called both
     * from background tasks and from the UI thread.
     */
    public final ArrayList<PfzPoint> loadNearbySpots() {
        Calendar cal = Calendar.getInstance();
        // Points whose expiry is after the time two days ago are kept, so points that expired up
        // to two days back still appear.
        cal.add(Calendar.DATE, -2);
        long expires_on = cal.getTimeInMillis();
        final GpsPoint centerPoint = FishTrackerApplication.getUserLocation();
        ArrayList<PfzPoint> pools = new ArrayList<PfzPoint>();
        // Without a location the list comes back empty and nearestPoint keeps its previous value.
        if(centerPoint != null){
            ArrayList<PfzPoint> points = FishTrackerApplication.database.getPfzPointsExpiringAfter(expires_on);
            for( PfzPoint point: points ){
                double dist = GeoFormat.haversineDistance(centerPoint.latitude, centerPoint.longitude, point.latitude, point.longitude);
                if(dist <= CompassOverlay.maxDistance){
                    pools.add(point);
                }
            }

            // The comparator recomputes both haversine distances on every comparison instead of
            // caching them, so sorting n points costs about n log n distance pairs.
            try {
                Collections.sort(pools, new Comparator<PfzPoint>() {
                    @Override
                    public int compare(PfzPoint pool, PfzPoint pool2) {
                        double dist11 = GeoFormat.haversineDistance(pool.latitude, pool.longitude, centerPoint.latitude, centerPoint.longitude);
                        double dist12 = GeoFormat.haversineDistance(pool2.latitude, pool2.longitude, centerPoint.latitude, centerPoint.longitude);
                        return Double.compare(dist11, dist12);
                    }
                });
                if(pools.size() > 0){
                    nearestPoint = pools.get(0);
                } else{
                    nearestPoint = null;
                }
            } catch(Exception e){
                e.printStackTrace();
            }


        }
        return pools;
    }

    /**
     * Opens GPS recording only when the plan is active, Bluetooth is on and a device address is
     * configured; otherwise it routes to the Bluetooth GPS settings screen.
     */
    public final void openGpsRecording() {
        if(FishTrackerApplication.getDepthReading() <= 0) {
            showPlanExpired();
            return;
        }

        String deviceAddress = FishTrackerApplication.getDeviceAddress();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled()){
            UiUtils.launchActivity(HomeTVActivity.this,BluetoothGPSConfig.class);
        } else if(deviceAddress != null && deviceAddress.trim().length() != 0) {
            Intent intent = new Intent(HomeTVActivity.this, RecordFragmentActivity.class);
            intent.putExtra("device_address", deviceAddress);

            // Navigation coordinates are passed along only when both are non-zero, so a target
            // with latitude or longitude exactly 0 is not forwarded.
            double lat = FishTrackerApplication.getFloatPref("nav_lat");
            double lng = FishTrackerApplication.getFloatPref("nav_lng");
            if(lat != 0 && lng != 0){
                intent.putExtra("nav_lat", lat);
                intent.putExtra("nav_lng", lng);
            }
            startActivity(intent);

        } else { // otherwise new Device selection screen
            Toast.makeText(HomeTVActivity.this, "Configure GPS Device for location data", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(HomeTVActivity.this, BluetoothGPSConfig.class));
        }
    }

    /**
     * Asks how many people are leaving port and, for a positive number, starts
     * CreateExpeditionTask with it. forcePrompt only adds the how-many hint for the repeat prompt.
     */
    public final void showCountDialog(final boolean forcePrompt){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                HomeTVActivity.this);

        final EditText input = new EditText(HomeTVActivity.this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        if(forcePrompt){
            input.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_how_many));
        }
        alertDialog.setMessage(Translations.getInstance().translateToCurrentLanguage(R.string.label_port_leaving));

        alertDialog.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty or non-numeric input fails to parse and leaves count at 0, so it
                        // takes the same re-prompt path as an entered 0 or a negative number.
                        int count = 0;
                        try {
                            count = Integer.parseInt(input.getText().toString());
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        // Opens a fresh dialog with the hint instead of closing; the user can
                        // still leave through the No button.
                        if(count <= 0){
                            showCountDialog(true);
                            return;
                        }
                        showProgress();
                        CreateExpeditionTask task = new CreateExpeditionTask();
                        task.execute(count);
                        dialog.cancel();
                    }
                });
        alertDialog.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * Handles the result of FriendsActivity (request 4). A positive extra count starts the depth
     * share; cancellation or a count of 0 does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                if (Activity.RESULT_OK == resultCode) {
                    final int shareCount = data.getIntExtra("extra", 0);
                    if(shareCount > 0){
                        showProgress();
                        ShareDepthTask task = new ShareDepthTask();
                        task.execute(shareCount);
                    }
                }
        }
    }

    /**
     * Sends the depth share count to the server, then reports either the error or a success
     * dialog.
     */
    public class ShareDepthTask extends AsyncTask<Integer, Void, Void>{
        int errorCode;

        @Override
        protected Void doInBackground(Integer... counts) {
            int count = counts[0];
            try {
                ServerApi.instance.sendDepthShare(count);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            hideProgress();
            if(errorCode != 0){
                handleHttpError(errorCode);
                return;
            }
            // The success dialog is skipped if the activity is already finishing, because a dialog
            // cannot be shown on a closing window.
            if(!isFinishing()){
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeTVActivity.this);
                builder.setTitle("Depth Sharing Status");
                builder.setMessage("Successfully Shared")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }


    /**
     * Fetches the current user from the server for the My Data button and passes it to
     * openDataDownload.
     */
    public class FetchUserTask extends AsyncTask<Void, Void, User> {
        int errorCode;

        @Override
        protected User doInBackground(Void... arg0) {
            User user = null;
            try {
                user = ServerApi.instance.fetchUser();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            hideProgress();
            // A successful call that returns a null user opens nothing, because openDataDownload
            // ignores null.
            if(errorCode == 0) {
                openDataDownload(user);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    public void openDataDownload(User user){
        if(user != null){
            Intent intent = new Intent(HomeTVActivity.this,TVDataDownloadActivity.class);
            intent.putExtra("extra", user);
            startActivity(intent);
        }
    }

    /**
     * Creates an expedition on the server for a crew count and stores its id, token, start time
     * and latest recorded point locally.
     */
    public class CreateExpeditionTask extends AsyncTask<Integer, Integer, Expedition> {
        int errorCode;

        @Override
        protected Expedition doInBackground(Integer... args) {
            try {
                int numOfWorkers = args[0];
                // The request body is {"data": {"workers": [], "noOfPersons": n}}, and the worker
                // list is always sent empty.
                JSONObject request = new JSONObject();
                JSONObject data = new JSONObject();
                JSONArray workers = new JSONArray();
                data.put("workers",workers);
                data.put("noOfPersons", numOfWorkers);
                request.put("data", data);
                Expedition expedition = ServerApi.instance.createExpedition(request);
                // Only a positive id is treated as created. Otherwise the method returns null with
                // errorCode still 0, and onPostExecute passes that 0 to handleHttpError.
                if(expedition.id > 0){
                    expedition.sinceTime = System.currentTimeMillis();
                    FishTrackerApplication.putIntPref("last_expedition_id", expedition.id);
                    FishTrackerApplication.putStringPref("last_expedition_token", expedition.tokenNumber);
                    FishTrackerApplication.putStringPref("last_expedition_start", expedition.startDate);
                    FishTrackerApplication.putLongPref("last_expedition_since", System.currentTimeMillis());
                    PositionRecord te = FishTrackerApplication.database.getLatestRecordPoint();
                    if(te != null){
                        expedition.lastRecordedPoint = te.timestamp;
                        // As with the long-press reset, the timestamp is narrowed to int for the
                        // preference, while the expedition keeps the full long.
                        FishTrackerApplication.putIntPref("last_recorded_point", (int)te.timestamp);
                    }
                    FishTrackerApplication.database.saveExpedition(expedition);
                    return expedition;
                }
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = 1000;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        public void onPostExecute(Expedition expedition) {
            hideProgress();
            // A null expedition is treated as a failure even when no exception occurred.
            if(errorCode != 0 || expedition == null) {
                handleHttpError(errorCode);
            } else {
                showExpeditionStarted(expedition);
            }
        }
    }


    /**
     * Computes the moon phase score, phase number and rise times for yesterday, today and tomorrow
     * at the current location, then shows them with a phase icon and a star rating for each day.
     */
    public class MoonInfoTask extends AsyncTask<Integer, Integer, String>
    {
        double todayAge;
        int todayPhase;
        MoonPhase todayCalc;
        double yesterdayAge;
        int yesterdayPhase;
        MoonPhase yesterdayCalc;
        double tomorrowAge;
        int tomorrowPhase;
        MoonPhase tomorrowCalc;

        MoonInfoTask(){
            todayAge = 0; yesterdayAge = 0; tomorrowAge = 0;
        }

        /**
         * It reads the outer location field, which onResume guarantees is non-null before starting
         * the task. Months are converted to 1 to 12 for MoonPhase and GeoFormat.
         */
        @Override
        protected String doInBackground(Integer... args)
        {
            //for today
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            {
                todayCalc = new MoonPhase(location.latitude, location.longitude,year, month, day);
                todayCalc.calculate();
                todayAge = todayCalc.phaseScore;
                double currentGMTime = GeoFormat.julianDay(year, month, day, 0);
                String[] moonPhase = GeoFormat.moonPhase(currentGMTime);
                // The phase number is element 3 of the GeoFormat.moonPhase result, parsed as an
                // integer; setMoonPhaseIcon maps 1 to 9 onto icons.
                todayPhase = Integer.valueOf(moonPhase[3]);
                try {
                    RatingCalculator r = new RatingCalculator(year, month , day, location.latitude, location.longitude);
                    double rating = r.getRating();
                } catch(Exception e){e.printStackTrace();}
            }

            //for yesterday
            {
                // Each day gets a fresh Calendar offset from now, so month and year roll over
                // correctly, for example 1 March minus one day gives 28 or 29 February.
                cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH) + 1;
                year = cal.get(Calendar.YEAR);

                yesterdayCalc = new MoonPhase(location.latitude, location.longitude,year, month, day);
                yesterdayCalc.calculate();
                yesterdayAge = yesterdayCalc.phaseScore;
                double currentGMTime = GeoFormat.julianDay(year, month, day, 0);
                String[] moonPhase = GeoFormat.moonPhase(currentGMTime);
                yesterdayPhase = Integer.valueOf(moonPhase[3]);

                try {
                    RatingCalculator r = new RatingCalculator(year, month , day, location.latitude, location.longitude);
                    double rating = r.getRating();
                } catch(Exception e){e.printStackTrace();}
            }

            //for tomorrow
            {
                cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH) + 1;
                year = cal.get(Calendar.YEAR);

                tomorrowCalc = new MoonPhase(location.latitude, location.longitude,year, month, day);
                tomorrowCalc.calculate();
                tomorrowAge = tomorrowCalc.phaseScore;
                double currentGMTime = GeoFormat.julianDay(year, month, day, 0);
                String[] moonPhase = GeoFormat.moonPhase(currentGMTime);
                tomorrowPhase = Integer.valueOf(moonPhase[3]);

                try {
                    RatingCalculator r = new RatingCalculator(year, month , day, location.latitude, location.longitude);
                    double rating = r.getRating();
                } catch(Exception e){e.printStackTrace();}

            }
            // The views are filled in onProgressUpdate, which runs on the UI thread, because
            // doInBackground cannot touch views.
            publishProgress();

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The plan check is made again at display time, so an expired plan leaves the labels
            // untouched even though the calculation ran.
            if(FishTrackerApplication.getDepthReading() > 0){
                TextView todayView = (TextView) findViewById(R.id.today);
                todayView.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_today));
                TextView yesterdayView = (TextView) findViewById(R.id.yesterday);
                yesterdayView.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_yesterday));
                TextView tomorrowView = (TextView) findViewById(R.id.tomorrow);
                tomorrowView.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_tomarrow));

                ((TextView) findViewById(R.id.todayTimeLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_fishtime));
                ((TextView) findViewById(R.id.yesterdayTimeLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_fishtime));
                ((TextView) findViewById(R.id.tomorrowTimeLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_fishtime));

                ((TextView) findViewById(R.id.todayTime)).setText(todayCalc.getRiseTimes());
                ((TextView) findViewById(R.id.yesterdayTime)).setText(yesterdayCalc.getRiseTimes());
                ((TextView) findViewById(R.id.tomorrowTime)).setText(tomorrowCalc.getRiseTimes());

                RatingBar todayBar = (RatingBar) findViewById(R.id.todayRating);
                RatingBar yesterdayBar = (RatingBar) findViewById(R.id.yesterdayRating);
                RatingBar tomorrowBar = (RatingBar) findViewById(R.id.tomorrowRating);

                setMoonPhaseIcon(this.todayAge, todayPhase, todayView, todayBar);
                setMoonPhaseIcon(this.yesterdayAge, yesterdayPhase, yesterdayView, yesterdayBar);
                setMoonPhaseIcon(this.tomorrowAge, tomorrowPhase, tomorrowView, tomorrowBar);
            }
        }

        /**
         * Rounds the phase score to a whole number, caps it at 5 for the rating bar, and sets the
         * top icon of the day label from the phase number.
         */
        public final void setMoonPhaseIcon(double moonAge, int phase, TextView view, RatingBar bar) {
            String pattern = "#";
            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            String moonAgeStr = decimalFormat.format(moonAge);
            // DecimalFormat "#" rounds half to even with no decimals: 3.6 gives 4 and 2.5 gives 2,
            // and a score of 8 is then shown as 5 stars.
            int starRating = Integer.parseInt(moonAgeStr);
            bar.setRating(starRating > 5?5:starRating);
            // Only phases 1 to 9 change the icon; 1 and 9 share the new-moon image, and any other
            // value keeps the previous drawable.
            switch(phase){
                case 1: //New Moon
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_new_moon,0,0);
                    break;
                case 2: //Waxing Cresent
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_waxing_crescent,0,0);
                    break;
                case 3: //First Quarter
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_first_quarter,0,0);
                    break;
                case 4: //Waxing Gibbous
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_waxing_gibbous,0,0);
                    break;
                case 5: //Full Moon
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_full_moon,0,0);
                    break;
                case 6: //Waning Gibbous
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_waning_gibbous,0,0);
                    break;
                case 7: //Last Quarter
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_last_quarter,0,0);
                    break;
                case 8: //Waning Cresent
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_waning_crescent,0,0);
                    break;
                case 9: //New Moon 2
                    view.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_new_moon,0,0);
                    break;
            }
        }

        @Override
        protected void onPostExecute(String unused) {
        }
    }

    /**
     * Lists PFZ points with their coordinates, distance and bearing from a fixed origin, and
     * shades each icon from the count maps filled by the PFZ click handler.
     */
    public class PfzListAdapter extends BaseAdapter {
        public ArrayList<PfzPoint> points = new ArrayList<PfzPoint>();
        LayoutInflater inflater = null;
        double originLat;
        double originLng;
        DecimalFormat distanceFormat = new DecimalFormat("0.0");
        Set<Long> sortedDates;
        Map<Long, Integer> morningCounts;
        Map<Long, Integer> afternoonCounts;
        String unit;

        PfzListAdapter(Context context, double lat, double lng){
            inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The comparator reverses the natural order, so the set iterates times newest first
            // and holds each time only once.
            sortedDates = new TreeSet<Long>(new Comparator<Long>() {

                @Override
                public int compare(Long lhs, Long rhs) {
                    return rhs.compareTo(lhs);
                }
            });
            morningCounts = new HashMap<Long, Integer>();
            afternoonCounts = new HashMap<Long, Integer>();
            originLat = lat;
            originLng = lng;
            // The distance unit label is read once, when the adapter is created.
            unit = FishTrackerApplication.getSpeedUnitLabel();
        }
        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int position) {
            return points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Reuses convertView when one is given and inflates a row only when none is passed; every
         * field is reset on each call, so reused rows show no stale data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if(convertView==null)
                vi = inflater.inflate(R.layout.basic_view_row, null);

            PfzPoint point = points.get(position);
            TextView textView = (TextView) vi.findViewById(R.id.point);
            TextView distanceView = (TextView) vi.findViewById(R.id.distance);
            TextView notesView  = (TextView) vi.findViewById(R.id.notes);
            ImageView imageView = (ImageView)vi.findViewById(R.id.stone);
            ImageView navIcon = (ImageView)vi.findViewById(R.id.navigate);
            navIcon.setVisibility(View.INVISIBLE);

            textView.setText(GeoFormat.formatDegreesMinutes(point.latitude,true) + ", "+GeoFormat.formatDegreesMinutes(point.longitude, false));
            // The raw haversine distance decides the format: below 1000 it is shown as a truncated
            // integer without a unit (850.7 gives "850"), otherwise it is converted and shown with
            // one decimal and the unit label.
            double centerDist = GeoFormat.haversineDistance(point.latitude, point.longitude, originLat, originLng);
            double distance = FishTrackerApplication.convertSpeedToUnits(centerDist);
            StringBuffer distanceText = new StringBuffer();
            if(centerDist < 1000){
                distanceText.append("" + (int)centerDist);
            } else{
                distanceText.append(distanceFormat.format(distance)+ " " + unit);
            }
            distanceText.append(", ");
            // The bearing is rounded and padded to three digits by GeoFormat, for example 7.4
            // degrees gives "Brg:" followed by the padded 7.
            float bearing = GeoFormat.bearing(originLat, originLng, point.latitude,point.longitude);
            distanceText.append("Brg:"+GeoFormat.padDegreesToThree(Math.round(bearing)));
            distanceView.setText(distanceText);
            notesView.setText(point.getTitle());
            notesView.setVisibility(View.VISIBLE);
            // Type-1 points read morningCounts and all other types read afternoonCounts. A count
            // of 0 picks the full icon, 1 the medium one, and anything higher the light one.
            if(point.type == 1){
                int count = morningCounts.get(point.time);
                if(count == 0){
                    imageView.setImageResource(R.drawable.pfz_30);
                } else if(count == 1){
                    imageView.setImageResource(R.drawable.pfz_medium_30);
                } else {
                    imageView.setImageResource(R.drawable.pfz_light_30);
                }
            } else{
                int count = afternoonCounts.get(point.time);
                if(count == 0){
                    imageView.setImageResource(R.drawable.tuna_30);
                } else if(count == 1){
                    imageView.setImageResource(R.drawable.tuna_medium_30);
                } else {
                    imageView.setImageResource(R.drawable.tuna_light_30);
                }
            }

            return vi;
        }


    }


    /**
     * Formats chart axis labels: x values as integers, and positive y values as integers followed
     * by the suffix.
     */
    public class AxisLabelFormatter extends ValueFormatterBase {

        public final DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.0");
        public String suffix;

        public AxisLabelFormatter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            if (axis instanceof XAxis) {
                // X positions are bar indices, so truncating to int gives 0, 1, 2 and so on for
                // the axis formatters to map.
                return ""+ (int)value;
            }
            // Zero and negative values get no suffix, so the baseline reads "0" instead of "0
            // Box".
            if(value > 0){
                return ""+ (int)value + suffix;
            }  else{
                return ""+ (int)value;
            }
        }


        /**
         * This overload keeps one decimal with digit grouping, for example 1234.56 gives "1,234.6"
         * plus the suffix.
         */
        @Override
        public String getFormattedValue(float value) {

            return decimalFormat.format(value) + suffix;

        }
    }


    /**
     * Formats the labels of stacked bar segments, either one label per segment or the bar total on
     * its top segment only.
     */
    public class BarValueFormatter extends ValueFormatterBase {
        boolean isSummary;
        DecimalFormat format;
        String suffix;

        /**
         * Builds the number pattern from the precision. 0 gives "###,###,###,##0" for whole
         * numbers, and 2 gives the same pattern followed by ".00".
         */
        public BarValueFormatter(boolean isSummary, String suffix, int decimalPrecision) {
            this.isSummary = isSummary;
            this.suffix = suffix;
            StringBuffer decBuffer = new StringBuffer();
            for( int i = 0; i < decimalPrecision; i++){
                if(i == 0){
                    decBuffer.append(".");
                }
                decBuffer.append("0");
            }
            this.format = new DecimalFormat("###,###,###,##0" + decBuffer.toString());
        }
        @Override
        public String getBarStackedLabel(float value, BarEntry entry) {
            // In total mode only the segment whose value equals the last stacked value gets a
            // label, namely the entry's total value; the other segments stay blank.
            if(!isSummary){
                float[] values = entry.yVals;
                if(values != null){
                    if(values[values.length - 1] == value){
                        return format.format(entry.value) + suffix;
                    }
                    return "";
                }
            }
            // In summary mode empty or negative segments are left unlabelled, so zero-filled bars
            // show no "0" text.
            if(value <= 0){
                return "";
            }
            return format.format(value)+ suffix;
        }
    }

    /**
     * Running quantity totals for the four hour ranges of one chart group; the sums are ints and
     * are converted to floats when the bar entry is built.
     */
    public class HourBuckets {
        public int morningSlot;
        public int lateMorningSlot;
        public int afternoonSlot;
        public int eveningSlot;
    }

    /**
     * Computes moon data and a rating for one date. Built with no argument, it fills the detail
     * labels on the main screen; built with a DayView, it restyles that calendar cell with a
     * background, a phase icon and a star icon.
     */
    public class DayDecorateTask extends AsyncTask<Integer, Object, Object>
    {
        DayView dv;
        MoonPhase moonPhaseCalc;
        float moonAge = 0;
        double moonAgeDouble = 0;
        int moonPhase;

        public DayDecorateTask(){

        }

        public DayDecorateTask(DayView dv){
            this.dv = dv;
        }

        @Override
        protected Object doInBackground(Integer... params)
        {
            int year = params[0];
            int month = params[1];
            int dayOfMonth = params[2];

            // The month parameter must be 1 to 12, as passed by the calendar listener, and the
            // outer location must be non-null here.
            moonPhaseCalc = new MoonPhase(location.latitude, location.longitude,year, month, dayOfMonth);
            moonPhaseCalc.calculate();
            moonAgeDouble = moonPhaseCalc.phaseScore;
            double currentGMTime = GeoFormat.julianDay(year, month, dayOfMonth, 0);
            String[] moonPhaseArr = GeoFormat.moonPhase(currentGMTime);
            // Same phase lookup as MoonInfoTask: element 3 of the GeoFormat result parsed as an
            // integer.
            moonPhase = Integer.valueOf(moonPhaseArr[3]);
            // The rating is stored as a float in moonAge; if the calculator throws, the value
            // stays 0 and the cell falls through to the default colours.
            try {
                RatingCalculator r = new RatingCalculator(year, month , dayOfMonth, location.latitude, location.longitude);
                moonAge = r.getRating();
            } catch(Exception e){e.printStackTrace();}

            // View updates happen in onProgressUpdate on the UI thread; onPostExecute is empty.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... progress) {

            // The no-DayView path fills the time labels only when a location is known and the plan
            // is active. Any stored time that is not positive is shown as "--:--".
            if(dv == null){
                if(location != null){
                    if(FishTrackerApplication.getDepthReading() > 0){
                        TextView majorTextView = (TextView) findViewById(R.id.majorTimeTextView);
                        majorTextView.setText(moonPhaseCalc.getRiseTimes());
                        TextView minorTextView = (TextView) findViewById(R.id.minorTimeTextView);
                        minorTextView.setText(moonPhaseCalc.getSetTimes());

                        TextView sunriseView = (TextView) findViewById(R.id.sunrise);
                        // The sunrise and sunset labels are filled from the moon rise and set
                        // azimuth fields of the calculator, formatted with its formatTime.
                        if(moonPhaseCalc.moonriseAzimuth > 0){
                            sunriseView.setText(moonPhaseCalc.formatTime(moonPhaseCalc.moonriseAzimuth));
                        } else {
                            sunriseView.setText("--:--");
                        }
                        TextView sunsetView = (TextView) findViewById(R.id.sunset);
                        if(moonPhaseCalc.moonsetAzimuth > 0){
                            sunsetView.setText(moonPhaseCalc.formatTime(moonPhaseCalc.moonsetAzimuth));
                        } else {
                            sunsetView.setText("--:--");
                        }


                        TextView moonriseView = (TextView) findViewById(R.id.moonrise);
                        TextView moonsetView = (TextView) findViewById(R.id.moonset);


                        // The moonset label is filled from moonTransitTime, not from a set time.
                        if(moonPhaseCalc.moonriseTime > 0){
                            moonriseView.setText(moonPhaseCalc.formatTime(moonPhaseCalc.moonriseTime));
                        } else {
                            moonriseView.setText("--:--");
                        }

                        if(moonPhaseCalc.moonTransitTime > 0){
                            moonsetView.setText(moonPhaseCalc.formatTime(moonPhaseCalc.moonTransitTime));
                        } else {
                            moonsetView.setText("--:--");
                        }
                    }
                }

            } else{
                // The cell is styled only while the plan is active; otherwise it keeps its current
                // look.
                if(FishTrackerApplication.getDepthReading() > 0){
                    GradientDrawable bgShape = new GradientDrawable();
                    bgShape.setColor(Color.GREEN);
                    bgShape.setCornerRadius(2f);
                    bgShape.setStroke(1, Color.WHITE);

                    GradientDrawable bgShapeBlack = new GradientDrawable();
                    bgShapeBlack.setColor(getResources().getColor(R.color.black));
                    bgShapeBlack.setCornerRadius(2f);
                    bgShapeBlack.setStroke(1, Color.WHITE);

                    GradientDrawable whiteShape = new GradientDrawable();
                    whiteShape.setColor(Color.WHITE);
                    whiteShape.setCornerRadius(2f);
                    whiteShape.setStroke(1, Color.BLACK);

                    GradientDrawable blueShape = new GradientDrawable();
                    blueShape.setColor(Color.BLUE);
                    blueShape.setCornerRadius(2f);
                    blueShape.setStroke(1, Color.WHITE);



                    Date date1 = dv.date;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date1);
                    // The rating is compared exactly: 7 or 22 gives a green cell, and 14 or 29
                    // gives a black cell with white text. A value such as 7.5 matches neither and
                    // falls to the date check.
                    if (moonAge == 7 || moonAge == 22) {
                        dv.setBackgroundDrawable(bgShape);
                    } else if (moonAge == 14 || moonAge == 29) {
                        dv.setBackgroundDrawable(bgShapeBlack);
                        dv.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        // Other cells are blue when they fall on the same year, month and date as
                        // the outer calendar field, and white otherwise.
                        if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                                && cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                                && cal.get(Calendar.DATE) == calendar.get(Calendar.DATE)) {
                            dv.setBackgroundDrawable(blueShape);
                        } else {
                            dv.setBackgroundDrawable(whiteShape);
                        }
                    }

                    // The phase score is rounded as in setMoonPhaseIcon, and the result indexes
                    // starIcons after capping at 5. For example, 6.2 rounds to 6 and uses index 5.
                    String pattern = "#";
                    DecimalFormat decimalFormat = new DecimalFormat(pattern);
                    String moonAgeStr = decimalFormat.format(moonAgeDouble);
                    int starRating = Integer.parseInt(moonAgeStr);

                    // Phase numbers 1 to 9 set a right-side phase icon and a bottom star icon;
                    // phases 1 and 9 share the new-moon image, and other values leave the cell's
                    // drawables unchanged.
                    switch(moonPhase){
                        case 1: //New Moon
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_moon1, starIcons[starRating > 5?5:starRating]);
                            break;
                        case 2: //Waxing Cresent
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_waxing_crescent1, starIcons[starRating > 5?5:starRating]);
                            break;
                        case 3: //First Quarter
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_first_quarter1, starIcons[starRating > 5?5:starRating]);
                            break;
                        case 4: //Waxing Gibbous
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_waxing_gibbous1, starIcons[starRating > 5?5:starRating]);
                            break;
                        case 5: //Full Moon
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_full_moon1, starIcons[starRating > 5?5:starRating]);
                            break;
                        case 6: //Waning Gibbous
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_waning_gibbous1, starIcons[starRating > 5?5:starRating]);
                            break;
                        case 7: //Last Quarter
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_last_quarter1, starIcons[starRating > 5?5:starRating]);
                            break;
                        case 8: //Waning Cresent
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_waning_crescent1, starIcons[starRating > 5?5:starRating]);
                            break;
                        case 9: //New Moon 2
                            dv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_moon1, starIcons[starRating > 5?5:starRating]);
                            break;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Object unused) {

        }
    }


    /**
     * Switches the report panel into running mode for a newly created expedition: stop label,
     * visible start date, and the token number prefixed with its translated label.
     */
    public void showExpeditionStarted(Expedition expedition){

        String label = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_stop));
        reportButton.setText(label);

        TextView dateView = (TextView) findViewById(R.id.startDate);
        dateView.setVisibility(View.VISIBLE);
        dateView.setText(DateUtils2.isoToDisplayDateTime(expedition.startDate));
        TextView tokenView = (TextView) findViewById(R.id.tokenNum);
        tokenView.setVisibility(View.VISIBLE);

        // The token label text is built from the translated label, ": " and the token number, then
        // set on the view.
        UiUtils.appendAndSet(new StringBuilder().append(getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_token))).append(": "), expedition.tokenNumber, tokenView);
    }


}
