/*
 * Shows a calendar and builds boat reports around the chosen day. Expeditions for a five-day
 * window around selectedDate and the sorted vessel list load on background tasks into
 * reportEntries and users. Checking one of four radio buttons turns that data into rows: a contact
 * list, boats out that day, or daily departures and arrivals, each built into the shared
 * outRecords list before display. The download button rebuilds the same records and hands them to
 * a background task that uploads them through ServerApi.api. The fishing option asks for a trip
 * number in a dialog. Rows are only correct after both loads have finished.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.User;
import com.stacktips.view.CustomCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonHelper;
import unnamed.BaseActivity;
import unnamed.CalendarSelectionListener;
import unnamed.CatchCount;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.Expedition;
import unnamed.ReportBuilderClickListener;
import unnamed.ServerApi;
import unnamed.Translations;
import unnamed.UserComparator;

/**
 * The same instance handles both buttons and the four report radio buttons in radioGroup. The
 * download button acts on whichever radio button is checked at that moment; if none is checked it
 * does nothing.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * One trip's full details for upload. SendFishingReportTask posts each entry of the activity's
     * trips list separately, after the summary report.
     */
    public class Trip {

        public ArrayList<CatchCount> catches;
        public ArrayList<LocationRecord> locations;
        public String boatName;
        public String captainName;
        public String phone;
        public String boatId;
        public int totalCatch;
        public String tripNo;
        public String tokenNumber;
        public String departureTime;
        public String arrivalTime;
        public String tripHours;
        public int noOfPersons;
        public String remarks;
        public String screenShot;
        public String sign;
        public String boatOwner;
        public String doorNo;
        public String street;
        public String village;
        public String ownerPhone;
        public String profilePic;
        public String tripId;
        public String date;
        public String totalHours;

        /**
         * Splits on whitespace, upper-cases only the first character of each word and joins the
         * words with single spaces. The rest of each word is left as it is, so "mARY  ann" becomes
         * "MARY Ann". Null or blank input gives "".
         */
        public String capitalizeWords(String s) {
            String str = "";

            if (s == null || s.trim().length() == 0) {
                return "";
            }

            // The pattern matches one whitespace character at a time, so "a  b" splits into "a",
            // "" and "b"; the empty part is skipped below.
            String[] words = s.split("\\s");
            for (String w : words) {
                // consecutive or leading whitespace yields empty parts
                if (w.length() == 0) {
                    continue;
                }
                String firstletter = w.substring(0, 1);
                // For a one-letter word this is "", so "x" becomes "X".
                String restletter = w.substring(1);
                str = str + firstletter.toUpperCase() + restletter + " ";
            }

            // Removes the space appended after the last word.
            return str.trim();
        }

        /**
         * Builds the upload object for this trip. The names, street and village go through
         * capitalizeWords; the other fields are written as stored. With Android's org.json,
         * putting a null value removes the key, so String fields that were never set are left out.
         * Any exception is only printed, and the object built up to that point is returned.
         */
        public JSONObject toJson() {
            JSONObject o = new JSONObject();

            try {
                o.put("boatName", capitalizeWords(boatName));
                o.put("captainName", capitalizeWords(captainName));
                o.put("phone", phone);
                o.put("boatID", boatId);
                o.put("totalCatch", totalCatch);
                o.put("tripNo", tripNo);
                o.put("tokenNum", tokenNumber);
                o.put("departureTime", departureTime);
                o.put("arrivalTime", arrivalTime);
                o.put("tripHours", tripHours);
                o.put("noOfPersons", noOfPersons);
                o.put("remarks", remarks);
                o.put("screenShot", screenShot);
                o.put("sign", sign);
                o.put("doorno", doorNo);
                o.put("street", capitalizeWords(street));
                o.put("village", capitalizeWords(village));
                o.put("ownerPhone", ownerPhone);
                o.put("profilePic", profilePic);
                o.put("tripId", tripId);
                o.put("boatOwner", boatOwner);
                o.put("date", date);
                o.put("totalHours", totalHours);

                // When a list is null or empty the key still gets an empty array, so "catches" and
                // "locations" are always present.
                JSONArray arr = new JSONArray();
                if (catches != null && catches.size() > 0) {
                    for (CatchCount r : catches) {
                        arr.put(r.toJson());
                    }
                }
                o.put("catches", arr);

                arr = new JSONArray();
                if (locations != null && locations.size() > 0) {
                    for (LocationRecord r : locations) {
                        arr.put(r.toJson());
                    }
                }
                o.put("locations", arr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return o;
        }
    }

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public ArrayList<User> users = new ArrayList<User>();
    public RadioButton outRadioButton;
    public RadioButton dailyRadioButton;
    public RadioButton fishingRadioButton;
    public RadioButton contactRadioButton;
    public Button downloadButton;
    public Button expeditionMapButton;
    public TextView totalText;
    public RadioGroup radioGroup;
    public LinearLayout resultContainer;
    public ArrayList<Expedition> reportEntries;
    public ArrayList<BoatRecord> outRecords = new ArrayList<ReportActivity.BoatRecord>();
    public ArrayList<TripSummary> boatSummaries = new ArrayList<ReportActivity.TripSummary>();
    public ArrayList<CatchCount> catches = new ArrayList<CatchCount>();
    public ArrayList<LocationRecord> locations = new ArrayList<ReportActivity.LocationRecord>();
    public ArrayList<Trip> trips = new ArrayList<ReportActivity.Trip>();
    public CustomCalendarView calendarView;
    public Calendar calendar = Calendar.getInstance();
    public Date selectedDate;
    public String fromDate;
    public String toDate;

    /**
     * One row of the out, daily or contact report. Each builder fills only some fields:
     * buildOutRecords sets boatId, departure, phone and status; buildDailyRecords sets boatId,
     * phone, departure and either arrival or nextArrival; the contact branch of onClick sets
     * boatId, phone, owner, boatName and address. Unset fields stay null and are dropped from the
     * JSON.
     */
    public class BoatRecord {

        public String departureDate;
        public String arrivalDate;
        public String arrivalTime;
        public String departureTime;
        public String nextArrivalTime;
        public String nextArrivalDate;
        public String boatId;
        public String boatName;
        public String owner;
        public String address;
        public String phone;
        public String status;

        public JSONObject toJson() {
            JSONObject o = new JSONObject();

            try {
                o.put("boatID", boatId);
                o.put("departureDate", departureDate);
                o.put("departureTime", departureTime);
                o.put("arrivalDate", arrivalDate);
                // Keys are written exactly as spelled here, including "arivalTime" and
                // "nextArivalTime"; changing a key changes the uploaded payload.
                o.put("arivalTime", arrivalTime);
                o.put("nextArrivalDate", nextArrivalDate);
                o.put("nextArivalTime", nextArrivalTime);
                o.put("status", status);
                o.put("phone", phone);
                o.put("address", address);
                o.put("owner", owner);
                o.put("boatName", boatName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return o;
        }
    };

    /**
     * Per-boat line of the fishing report, uploaded under "boats" by SendFishingReportTask.
     */
    public class TripSummary {

        public String date;
        public String tripNo;
        public String boatId;
        public String phone;
        public String remarks;

        public JSONObject toJson() {
            JSONObject o = new JSONObject();

            try {
                o.put("date", date);
                o.put("tripNo", tripNo);
                o.put("boatID", boatId);
                o.put("phone", phone);
                o.put("remarks", remarks);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return o;
        }
    }

    /**
     * Per-location count of boats and hours, uploaded under "locations" in the fishing report and
     * in each Trip.
     */
    public class LocationRecord {

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();

            try {
                obj.put("location", location);
                obj.put("noOfBoats", noOfBoats);
                obj.put("hours", hours);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return obj;
        }

        public String location;
        public int noOfBoats;
        public String hours;
    }

    /**
     * Uploads the fishing report in three steps: the summary object, then each Trip one by one,
     * then a GET request that carries the access token. A failure at any step is caught by the
     * outer handler and printed, so later steps are skipped and onPostExecute still runs.
     */
    public class SendFishingReportTask extends AsyncTask<Integer, Void, Void> {

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Integer... values) {

            try {
                JSONObject obj = new JSONObject();

                String date;
                try {
                    // If formatting throws, the report is still sent, with an empty date.
                    date = dateFormat.format(selectedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                    date = "";
                }

                // The task expects at least six integers, in this order: went fishing, returned,
                // violated, total catch, trip number, persons. Fewer values throw here, and
                // nothing is sent.
                int tripNo = values[4];
                String tNo;

                // Left-pads the trip number to three digits: 7 gives "007", 42 gives "042", and
                // 123 or more is used as is.
                if (tripNo <= 9) {
                    tNo = "00" + tripNo;
                } else if (tripNo <= 99) {
                    tNo = "0" + tripNo;
                } else {
                    tNo = tripNo + "";
                }
                obj.put("tripNo", tNo);
                obj.put("date", date);
                obj.put("wentforFishing", values[0]);
                obj.put("returnedBoats", values[1]);
                obj.put("violatedBoats", values[2]);
                obj.put("totalCatch", values[3]);
                obj.put("noOfPersons", values[5]);

                JSONArray catchArray = new JSONArray();
                for (CatchCount catchRec : catches) {
                    catchArray.put(catchRec.toJson());
                }

                obj.put("catches", catchArray);

                catchArray = new JSONArray();
                for (LocationRecord rec : locations) {
                    catchArray.put(rec.toJson());
                }

                obj.put("locations", catchArray);

                catchArray = new JSONArray();
                for (TripSummary rec : boatSummaries) {
                    catchArray.put(rec.toJson());
                }

                obj.put("boats", catchArray);

                // The summary goes first, so a failure in sendReport means no trips are posted.
                ServerApi.api.sendReport(obj);

                for (Trip trip : trips) {
                    ServerApi.api.sendTrip(trip.toJson());
                }
                JsonHelper response = ServerApi.api.sendRequest("GET", null,
                        String.format("http://www.reports.example:3001/api/Expeditions/sendzipfiles?access_token=%s",
                        FishTrackerApplication.getAccessToken()));
                // Any code other than 1001 is thrown as a CodedException; the catch below only
                // prints it, so the user gets no separate error.
                if (response.intValue != 1001) {
                    throw new CodedException(response.intValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void response) {

            // Runs on the UI thread after doInBackground returns. Because every exception is
            // caught there, the progress indicator is hidden on success and on failure alike.
            hideProgress();
        }
    }

    /**
     * Used for the contact report. values[0] is the number of users, and outRecords must already
     * hold one record per user; onClick builds it just before starting this task.
     */
    public class SendReportTask extends AsyncTask<Integer, Void, Void> {

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Integer... values) {

            try {
                int wentForFishing = values[0];
                JSONObject obj = new JSONObject();

                String date;
                try {
                    date = dateFormat.format(selectedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                    date = "";
                }
                obj.put("date", date);
                obj.put("wentforFishing", wentForFishing);

                JSONArray records = new JSONArray();
                for (BoatRecord rec : outRecords) {
                    records.put(rec.toJson());
                }

                obj.put("records", records);
                // Posts through sendFishingReport, not a contact-specific call, with a payload of
                // date, count and records.
                ServerApi.api.sendFishingReport(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void response) {

            hideProgress();
        }
    }

    /**
     * Fetches expeditions between two ISO dates and stores them through setReportEntries on the UI
     * thread.
     */
    public class LoadReportsTask extends AsyncTask<String, Void, ArrayList<Expedition>> {

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public ArrayList<Expedition> doInBackground(String... arg) {

            ArrayList<Expedition> list = null;

            try {
                // arg[0] is the start and arg[1] the end of the window, both formatted with
                // isoDateFormat. A failure leaves list null.
                list = (ServerApi.api.getExpeditions(arg[0], arg[1]));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        }

        @Override
        public void onPostExecute(ArrayList<Expedition> response) {

            hideProgress();

            // A null or empty result does not replace the previously loaded entries.
            setReportEntries(response);
        }
    }

    /**
     * Ignores its arguments and sends the daily title, date and the current outRecords; onClick
     * calls buildDailyRecords before starting it.
     */
    public class SendDailyReportTask extends AsyncTask<Integer, Void, Void> {

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Integer... values) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("title", "Report");
                String date;
                try {
                    date = dateFormat.format(selectedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                    date = "";
                }
                obj.put("date", date);
                JSONArray records = new JSONArray();
                for (BoatRecord rec : outRecords) {
                    records.put(rec.toJson());
                }

                obj.put("records", records);
                ServerApi.api.sendDailyReport(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void response) {

            hideProgress();
        }
    }

    /**
     * values[0] is the OUT count returned by buildOutRecords, which also fills outRecords just
     * before this task starts.
     */
    public class SendOutReportTask extends AsyncTask<Integer, Void, Void> {

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Integer... values) {

            try {
                int wentForFishing = values[0];
                JSONObject obj = new JSONObject();

                String date;
                try {
                    date = dateFormat.format(selectedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                    date = "";
                }
                obj.put("date", date);
                obj.put("wentforFishing", wentForFishing);

                JSONArray records = new JSONArray();
                for (BoatRecord rec : outRecords) {
                    records.put(rec.toJson());
                }

                obj.put("records", records);
                ServerApi.api.sendOutReport(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void response) {

            hideProgress();
        }
    }

    /**
     * Loads the vessel owners, which the contact and out reports are built from.
     */
    public class LoadUsersTask extends AsyncTask<String, Void, Void> {

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public Void doInBackground(String... arg) {

            try {
                // Replaces users only if the call succeeds; otherwise the previous list, empty at
                // start, stays. The sort runs before onPostExecute, so the UI thread only sees the
                // sorted order.
                users = ServerApi.api.getVessels();
                Collections.sort(users, new UserComparator(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void response) {

            hideProgress();
        }
    }

    /**
     * Binds the views and starts both loads for a window around today. No report is shown until a
     * radio button is checked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        outRadioButton = (RadioButton) findViewById(R.id.reportOut);
        outRadioButton.setOnCheckedChangeListener(this);
        dailyRadioButton = (RadioButton) findViewById(R.id.dailyReport);
        dailyRadioButton.setOnCheckedChangeListener(this);
        fishingRadioButton = (RadioButton) findViewById(R.id.fishingReport);
        fishingRadioButton.setOnCheckedChangeListener(this);
        contactRadioButton = (RadioButton) findViewById(R.id.contactReport);
        contactRadioButton.setOnCheckedChangeListener(this);
        downloadButton = (Button) findViewById(R.id.download);
        downloadButton.setOnClickListener(this);

        expeditionMapButton = (Button) findViewById(R.id.expeditionMap);
        expeditionMapButton.setOnClickListener(this);

        totalText = (TextView) findViewById(R.id.total);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        resultContainer = (LinearLayout) findViewById(R.id.expeditionView);

        calendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
        // Picking a date and changing the date both go through onDateSelected, so either one
        // clears the current report and reloads the window.
        calendarView.calendarListener = new CalendarSelectionListener() {
            @Override
            public void onDateSelected(Date date) {
                ReportActivity.this.onDateSelected(date);
            }

            @Override
            public void onDateChanged(Date date) {
                ReportActivity.this.onDateSelected(date);
            }
        };

        selectedDate = new Date();
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // load a window of two days before and after the selected date
        calendar.add(Calendar.DAY_OF_YEAR, -2);
        fromDate = DateUtils2.formatMillis(calendar.getTimeInMillis(), isoDateFormat);

        // The calendar was shifted back two days above; restoring today's year, month and day
        // before adding two keeps the window centred on today. Calendar.add rolls across months,
        // so on the 1st the start falls in the previous month.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        // If today is the 10th, fromDate is the 8th and toDate the 12th.
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        toDate = DateUtils2.formatMillis(calendar.getTimeInMillis(), isoDateFormat);

        // One showProgress covers both loads; each task calls hideProgress when it finishes.
        showProgress();
        new LoadReportsTask().execute(fromDate, toDate);

        new LoadUsersTask().execute();

    }

    /**
     * Moves selectedDate to the picked day, clears the shown report and reloads the
     * two-days-either-side window; users are not reloaded.
     */
    public void onDateSelected(Date date) {

        calendar.setTime(date);
        selectedDate = calendar.getTime();
        // clearCheck fires onCheckedChanged with checked false for the previously checked button;
        // every branch there tests isChecked, so nothing is rebuilt.
        radioGroup.clearCheck();
        totalText.setText("");
        resultContainer.removeAllViews();

        calendar.add(Calendar.DAY_OF_YEAR, -2);
        fromDate = DateUtils2.formatMillis(calendar.getTimeInMillis(), isoDateFormat);

        // Resets to the picked date, because the calendar was just moved back two days.
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        toDate = DateUtils2.formatMillis(calendar.getTimeInMillis(), isoDateFormat);

        showProgress();
        new LoadReportsTask().execute(fromDate, toDate);
    }

    /**
     * The download branch rebuilds the records for the checked report type right before starting
     * its upload task, so the upload matches the current data and selectedDate even if rows were
     * shown earlier.
     */
    @Override
    public void onClick(View v) {

        if (v == downloadButton) {
            if (outRadioButton.isChecked()) {
                int wentForFishing = buildOutRecords();
                showProgress();
                new SendOutReportTask().execute(wentForFishing);
            } else if (dailyRadioButton.isChecked()) {
                buildDailyRecords();
                showProgress();
                new SendDailyReportTask().execute();
            } else if (contactRadioButton.isChecked()) {
                outRecords.clear();
                // The contact report counts every loaded user, whether or not they went out.
                int wentForFishing = users.size();
                for (User u : users) {
                    BoatRecord rec = new BoatRecord();
                    rec.boatId = u.boatId;
                    rec.phone = u.phone;
                    rec.owner = u.displayName;
                    rec.boatName = u.boatName;
                    rec.address = u.getAddress();
                    outRecords.add(rec);
                }
                showProgress();
                new SendReportTask().execute(wentForFishing);
            } else if (fishingRadioButton.isChecked()) {
                // The fishing report needs a trip number, so a dialog with a phone-type numeric
                // field is shown; the OK button is handled by ReportBuilderClickListener, which
                // gets this activity and the field.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                EditText edittext = new EditText(this);
                edittext.setInputType(InputType.TYPE_CLASS_PHONE);
                edittext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                builder.setView(edittext);
                builder.setMessage("Enter Trip No");
                builder.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(R.string.OK), new ReportBuilderClickListener(this, edittext));
                AlertDialog dialog1 = builder.create();
                dialog1.show();
            }
        } else if (expeditionMapButton == v) {
            // Hands the current window and the selected day, as epoch millis, to the map screen.
            Intent intent = new Intent(this, VesselMonitorActivity.class);
            intent.putExtra("extra", fromDate);
            intent.putExtra("extra1", toDate);
            intent.putExtra("extradate", selectedDate.getTime());
            startActivity(intent);
        }
    }

    /**
     * Keeps the previous entries when the result is null or empty, so a failed reload leaves the
     * older data in place.
     */
    public void setReportEntries(ArrayList entries) {

        if (entries == null || entries.size() == 0) {
            return;

        }
        reportEntries = entries;
    }

    /**
     * Called both when a button is checked and when it is unchecked, so each branch acts only when
     * its button is now checked. Each branch clears resultContainer and inflates one row per
     * record.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {

        if (button == contactRadioButton) {
            if (contactRadioButton.isChecked()) {
                resultContainer.removeAllViews();
                // Rows come straight from users, not from outRecords.
                totalText.setText("Total: " + users.size());
                for (User user : users) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.contact_row, null);
                    TextView boatText = (TextView) view.findViewById(R.id.boatID);
                    TextView phoneText = (TextView) view.findViewById(R.id.phoneNum);
                    TextView addressText = (TextView) view.findViewById(R.id.address);
                    boatText.setText("Boat No: " + user.boatId);
                    phoneText.setText(user.phone);
                    addressText.setText(user.getAddress());
                    resultContainer.addView(view);
                }
            }
        } else if (button == outRadioButton) {
            if (outRadioButton.isChecked()) {
                // Rebuilds outRecords for selectedDate; the total shown is the number of boats
                // marked OUT, not the number of rows.
                int wentForFishing = buildOutRecords();
                resultContainer.removeAllViews();
                totalText.setText("Total: " + wentForFishing);
                for (BoatRecord rec : outRecords) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.boat_out_row, null);
                    TextView boatText = (TextView) view.findViewById(R.id.boatID);
                    TextView phoneText = (TextView) view.findViewById(R.id.phoneNum);
                    TextView statusText = (TextView) view.findViewById(R.id.status);
                    TextView timeText = (TextView) view.findViewById(R.id.time);
                    boatText.setText("Boat No: " + rec.boatId);
                    phoneText.setText(rec.phone);
                    statusText.setText(rec.status);
                    timeText.setText(rec.departureDate + " " + rec.departureTime);

                    resultContainer.addView(view);
                }
            }
        } else if (button == dailyRadioButton) {

            if (dailyRadioButton.isChecked()) {
                resultContainer.removeAllViews();
                // The daily report shows no total.
                totalText.setText("");
                buildDailyRecords();

                for (BoatRecord rec : outRecords) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.report_daily_row, null);
                    TextView boatText = (TextView) view.findViewById(R.id.boatID);
                    TextView phoneText = (TextView) view.findViewById(R.id.phoneNum);
                    TextView departureTimeText = (TextView) view.findViewById(R.id.departureTime);
                    TextView arrivalTimeText = (TextView) view.findViewById(R.id.arrivalTime);

                    boatText.setText("Boat No: " + rec.boatId);
                    phoneText.setText(rec.phone);
                    departureTimeText.setText(rec.departureDate + " " + rec.departureTime);
                    // An empty arrivalDate means the trip ended on a later day than it started;
                    // such rows show the next-arrival time on a light gray background, and
                    // same-day returns show on white.
                    if (rec.arrivalDate.trim().length() > 0) {
                        arrivalTimeText.setText(rec.arrivalDate + " " + rec.arrivalTime);
                        view.setBackgroundColor(Color.WHITE);
                    } else {
                        arrivalTimeText.setText(rec.nextArrivalDate + " " + rec.nextArrivalTime);
                        view.setBackgroundColor(Color.LTGRAY);
                    }

                    resultContainer.addView(view);
                }
            }
        }
    }

    /**
     * Fills outRecords with trips that departed on selectedDate, from reportEntries. Entries are
     * dropped if they have no owner or an empty boat id, if they lasted more than three whole
     * days, or if they started on another day. The arrival goes to arrivalDate/Time when the trip
     * ended the same day as it started, and otherwise to nextArrivalDate/Time.
     */
    public final void buildDailyRecords() {

        // Cleared before the empty check, so with no entries the report is empty rather than
        // stale.
        outRecords.clear();
        if (reportEntries == null || reportEntries.size() == 0) {
            return;
        }

        ArrayList<Expedition> list = new ArrayList<Expedition>();
        for (Expedition e : reportEntries) {

            if (e.owner == null || e.owner.boatId == null || e.owner.boatId.trim().length() == 0) {
                continue;
            }

            if (e.endDate != null && e.endDate.trim().length() > 0) {
                // Whole days by integer division: 95 hours gives 3 and is kept; 96 hours gives 4
                // and is dropped. Entries with no end date skip this check.
                long days = DateUtils2.hoursBetweenIso(e.startDate, e.endDate) / 24;
                if (days > 3) {
                    continue;
                }
            }

            if (!DateUtils2.isSameDayAsDate(e.startDate, selectedDate)) {
                continue;
            }

            list.add(e);
        }

        for (Expedition e : list) {
            String date = DateUtils2.formatIsoWith(e.startDate, dateFormat);
            String time = DateUtils2.formatIsoWith(e.startDate, timeFormat);

            BoatRecord rec = new BoatRecord();
            rec.boatId = e.owner.boatId;
            rec.departureDate = date;
            rec.departureTime = time;
            rec.phone = e.owner.phone;

            Date next = new Date(DateUtils2.parseIsoMillis(e.endDate));
            // The end time is compared with the start day, not with selectedDate, so a trip that
            // started on the selected day and ended after midnight goes to the next-arrival
            // fields.
            if (DateUtils2.isSameDayAsDate(e.startDate, next)) {
                date = DateUtils2.formatIsoWith(e.endDate, dateFormat);
                time = DateUtils2.formatIsoWith(e.endDate, timeFormat);

                rec.arrivalDate = date;
                rec.arrivalTime = time;
                rec.nextArrivalDate = "";
                rec.nextArrivalTime = "";
            } else {
                date = DateUtils2.formatIsoWith(e.endDate, dateFormat);
                time = DateUtils2.formatIsoWith(e.endDate, timeFormat);

                rec.arrivalDate = "";
                rec.arrivalTime = "";
                rec.nextArrivalDate = date;
                rec.nextArrivalTime = time;
            }

            outRecords.add(rec);
        }
    }

    /**
     * Produces one row per loaded user, in users order, and returns how many of them have an
     * expedition starting on selectedDate. Boats with such an expedition get status "OUT" and its
     * departure date and time; the others get empty departure and status. Expeditions whose owner
     * is not among users produce no row.
     */
    public final int buildOutRecords() {

        outRecords.clear();
        // With no entries the list stays empty and 0 is returned, even when users are loaded.
        if (reportEntries == null || reportEntries.size() == 0) {
            return 0;
        }
        int wentForFishing = 0;
        HashMap<Integer, Expedition> outMap = new HashMap<Integer, Expedition>();
        for (Expedition e : reportEntries) {
            if (e.owner == null) {
                continue;
            }

            if (!DateUtils2.isSameDayAsDate(e.startDate, selectedDate)) {
                continue;
            }

            // Keyed by owner id, so when one owner has several expeditions that day, the last one
            // in reportEntries is kept.
            outMap.put(e.owner.id, e);
        }

        for (User u : users) {
            Expedition e = outMap.get(u.id);
            BoatRecord rec = new BoatRecord();
            if (e != null) {

                String date = DateUtils2.formatIsoWith(e.startDate, dateFormat);
                String time = DateUtils2.formatIsoWith(e.startDate, timeFormat);

                rec.boatId = e.owner.boatId;
                rec.departureDate = date;
                rec.departureTime = time;
                // The phone comes from the user record, not from the expedition's owner.
                rec.phone = u.phone;
                rec.status = "OUT";
                wentForFishing++;
            } else {
                rec.boatId = u.boatId;
                rec.departureDate = "";
                rec.departureTime = "";
                rec.phone = u.phone;
                rec.status = "";
            }

            outRecords.add(rec);
        }

        return wentForFishing;
    }
}
