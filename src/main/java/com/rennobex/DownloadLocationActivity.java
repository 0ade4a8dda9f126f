/*
 * Shows a checklist of stone-location sources passed in through the launching intent and, for the
 * checked rows, downloads each source's comma-separated text over HTTP and stores its points in
 * the application database. onCreate reads the "action_SELECTED" extra: value 2 turns the "extra"
 * JSON into one row per readable shared entry, and any other value gives a single row for one
 * named file. Two lists, items (raw source strings) and checkedStates (one flag per row), are read
 * by adapter position and used by the background tasks. The download button hands the checked
 * positions to SharedDownloadTask or LocalDownloadTask. Both tasks share progressDialog3, count
 * total, downloaded, existing and failed rows, then clear every selection and report the counts in
 * a dialog.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.DateUtils2;
import unnamed.SecureHttpClient;
import unnamed.JsonFieldReader;
import unnamed.LocalDownloadOkListener;
import unnamed.SharedDownloadOkListener;
import unnamed.UiUtils;

public class DownloadLocationActivity extends BaseActivity {
    public ListView listView;
    public static final String TAG = DownloadLocationActivity.class
            .getSimpleName();

    /**
     * One flag per adapter row, in row order; it is rebuilt in onCreate with one false entry per
     * displayed value, so its size matches the adapter's row count.
     */
    public ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();

    public Button selectAllButton, downloadButton;
    /**
     * Gates the error-level debug logs in the checkbox handler and in onCreate; it is false here,
     * so those logs are skipped.
     */
    public boolean debugEnabled = false;
    /**
     * Raw source strings that the tasks read by row position. In the shared case each is a JSON
     * object string taken in the same order as the rows, so position n in the list view maps to
     * items.get(n).
     */
    public ArrayList<String> items = new ArrayList<>();

    /**
     * Created by the download button just before a task starts, and later updated and dismissed by
     * that task, so a task must only be started from that handler.
     */
    public ProgressDialog progressDialog3;
    /**
     * Row adapter that splits each value into a path line and a date line and ties each row's
     * checkbox to checkedStates.
     */
    public class DownloadItemAdapter extends ArrayAdapter<String> {
        public Context context;
        public DownloadItemAdapter(Context context) {
            super(context, R.layout.download_tracks_adapter);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row view, and convertView is not used.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View view = inflater.inflate(
                    R.layout.download_tracks_adapter, parent, false);
            CheckBox c = view.findViewById(R.id.checkBox);
            TextView path = view.findViewById(R.id.path);
            TextView time = view.findViewById(R.id.date);

            // The guard keeps a row from reading a flag that does not exist if the adapter ever
            // has more rows than checkedStates.
            if (position < checkedStates.size())
            c.setChecked(checkedStates.get(position));
            String s = getItem(position);
            // The text is split at its first newline. For "abc\nxyz", path shows "abc" and time
            // shows "xyz". The "N0" to "N/0" replacement only runs on values that contain a
            // newline, and a value without one goes whole into path.
            if (s.contains("\n")) {
                s = s.replaceAll("N0", "N/0");
                path.setText(s.substring(0,
                        s.indexOf("\n")));
                time.setText(s.substring(s.indexOf("\n") + 1,
                        s.length()));
            } else {
                path.setText(s);
            }
            c.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (debugEnabled)
                        Log.e(TAG, UiUtils.newStringBuilder("position - ").append(position).toString());
                    // The checkbox writes its state by adapter position. Nothing else changes
                    // checkedStates, apart from select-all and the resets in onCreate and after a download.
                    checkedStates.set(position, ((CheckBox)v).isChecked());
                }

            });

            return view;
        }
    }

    /**
     * Read from the intent in onCreate; 2 selects the shared path both when building rows and when
     * choosing the download task, and any other value selects the single-file path.
     */
    public int action;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_stone);
        listView = findViewById(R.id.items);

        selectAllButton = findViewById(R.id.downloadSelect);
        // Toggles between selecting and clearing every row, and decides which by comparing the
        // button's current label with the downloadSelect string.
        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button tmp = (Button) v;
                if (tmp.getText().equals(
                        getResources().getString(R.string.downloadSelect))) {
                    tmp.setText(R.string.downloadUnSelect);
                    // Only rows on screen exist as child views, so their checkboxes are set
                    // directly, and the loop below sets the flags for every row, including those
                    // scrolled away.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        CheckBox c = listView.getChildAt(i).findViewById(R.id.checkBox);
                        c.setChecked(true);
                    }
                    for (int i=0;i<checkedStates.size();i++) {
                        checkedStates.set(i,true);
                    }
                } else {
                    tmp.setText(R.string.downloadSelect);
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        CheckBox c = listView.getChildAt(i).findViewById(R.id.checkBox);
                        c.setChecked(false);
                    }
                    for (int i=0;i<checkedStates.size();i++) {
                        checkedStates.set(i,false);
                    }
                }
            }
        });

        downloadButton = findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the positions whose flag is true, in ascending order. An empty
                // selection still shows the dialog and starts a task, which then runs no requests.
                ArrayList<Integer> selected = new ArrayList<Integer>();
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        selected.add(i);
                    }
                }
                progressDialog3 = new ProgressDialog(DownloadLocationActivity.this);
                progressDialog3.setMessage("Downloading...");
                progressDialog3.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog3.setIndeterminate(true);
                progressDialog3.setCanceledOnTouchOutside(false);
                // Null formats hide the number and percent labels, so only the message, updated by
                // onProgressUpdate, shows progress.
                progressDialog3.setProgressNumberFormat(null);
                progressDialog3.setProgressPercentFormat(null);
                progressDialog3.show();
                if (action == 2) {
                    new SharedDownloadTask().execute(selected);
                } else {
                    new LocalDownloadTask().execute(selected);
                }
            }
        });

        // With no "extra" string neither branch runs, items stays empty and the empty-state view
        // is shown below.
        String data = getIntent().getStringExtra("extra");
        action = getIntent().getIntExtra("action_SELECTED", 0);
        if (null != data) {
            if (action == 2) {
                // A parse failure leaves files null, and then no rows are added.
                JSONArray files = null;
                try {
                    files = new JSONObject(data).getJSONArray("Shared-Locations-To-Me");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != files) {
                    for (int i = 0; i < files.length(); i++) {
                        try {
                            // An entry that cannot be read as a string is skipped, so it takes up
                            // neither a row nor a place in items.
                            items.add(files.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Each stored entry is parsed again to pull "sender" and "Date". A missing, null
                // or unparsable field becomes an empty string, so the row still appears.
                ArrayList<String> values = new ArrayList<String>();
                for (String item : items) {
                    StringBuilder builder = new StringBuilder();
                    String sender = "";
                    try {
                        JSONObject jsonObject = new JSONObject(item);
                        if (jsonObject.has("sender") && !jsonObject.isNull("sender")) {
                            sender = jsonObject.getString("sender");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String date = "";
                    try {
                        JSONObject jsonObject = new JSONObject(item);
                        if (jsonObject.has("Date") && !jsonObject.isNull("Date")) {
                            date = jsonObject.getString("Date");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The newline here is what getView splits on to fill the path and date views.
                    builder.append(sender).append("\n")
                            .append(date);
                    values.add(builder.toString());
                }
                DownloadItemAdapter adapter = new DownloadItemAdapter(this);
                // Replaced with a new list sized to the rows, which also drops any earlier flags.
                checkedStates = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    checkedStates.add(false);
                }
                adapter.addAll(values);
                listView.setAdapter(adapter);
            } else {
                // Non-shared path: data is one JSON object whose "File Name" becomes the only
                // entry in items, or an empty string if it is absent or the JSON is invalid.
                String name = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("File Name") && !jsonObject.isNull("File Name")) {
                        name = jsonObject.getString("File Name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(name);
                ArrayList<String> values = new ArrayList<>();
                // The single row always shows the fixed label, not the file name, and position 0
                // maps to items.get(0).
                values.add("My Locations");
                if (debugEnabled)
                    Log.e(TAG, UiUtils.newStringBuilder(" values - ").append(values.size()).toString());
                DownloadItemAdapter adapter = new DownloadItemAdapter(this);
                checkedStates = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    checkedStates.add(false);
                }
                adapter.addAll(values);
                listView.setAdapter(adapter);
            }
        }
        // In the single-file path items always gets one entry, so this branch is reached only when
        // data is null or no shared entry was read.
        if (items.size() <= 0) {
            findViewById(R.id.noitems).setVisibility(View.VISIBLE);
            findViewById(R.id.itemsLinear).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Each inner task keeps a reference to the activity so it can reach items, checkedStates, the
     * list view and progressDialog3.
     */
    @SuppressLint("StaticFieldLeak")
    public class SharedDownloadTask extends AsyncTask<ArrayList<Integer>, String, Object> {
        /**
         * Per-run counters. Every counted case adds 1 to total and 1 to exactly one of the other
         * three, so total equals their sum.
         */
        public int total = 0;
        public int downloaded = 0;
        public int existing = 0;
        public int failed = 0;
        @Override
        public Object doInBackground(ArrayList<Integer>... arrayLists) {
            JsonFieldReader reader = null;
            // Positions are visited from last to first, while the progress text counts up. With 3
            // positions, i = 2 gives "Downloading...1/3" and i = 0 gives "3/3".
            for (int i = arrayLists[0].size()-1; i >=0 ; i--) {
                publishProgress(UiUtils.newStringBuilder("Downloading...").append(arrayLists[0].size()-i).append("/").append(arrayLists[0].size()).toString());
                // Shared items are JSON strings, so the download address comes from their "file"
                // field and is empty if that field is missing.
                String item = items.get(arrayLists[0].get(i));
                SecureHttpClient httpClient = new SecureHttpClient();
                String link = "";
                try {
                    JSONObject jsonObject = new JSONObject(item);
                    if (jsonObject.has("file") && !jsonObject.isNull("file")) {
                        link = jsonObject.getString("file");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An address that does not start with "https" is treated as a name relative to the
                // shared documents location and formatted into that address.
                if (null != link && !link.startsWith("https"))
                    link = String.format("https://files.example/shareddocs/%s", link);
                reader = httpClient.sendRequest("GET", null, link);
                // Only reader status 1001 leads to parsing. Any other status counts one failure
                // for the whole file, however many rows it holds.
                if (reader.status == 1001) {
                    items.remove(arrayLists[0].get(i));
                    String[] strings = reader.json.split("\n");

                    // A response with one line or none adds nothing to any counter. From the
                    // second line on, rows are data starting at the third line.
                    if (strings.length > 1) {
                        // the owner id is taken from the first column of the second line
                        String[] header = strings[1].split(",");
                        ArrayList<ContentValues> values = new ArrayList<>();
                        // Each data row is lat, lng, then notes and an optional type. Row
                        // "1.5,2.5,abc" yields lat 1.5, lng 2.5 and notes decoded from "abc".
                        for (int i1 = 2; i1 < strings.length; i1++) {
                            String[] commaSep = strings[i1].split(",");
                            // Rows with three or more columns are parsed. Shorter rows count as
                            // failed, so the notes check below always holds and only type is
                            // optional.
                            if (commaSep.length > 2) {
                                try {
                                    //check for duplicate lat and lng
                                    if (!FishTrackerApplication.database.hasStoneAt(Double
                                                    .parseDouble(commaSep[0]),
                                            Double.parseDouble(commaSep[1]))) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("lat", Double
                                                .parseDouble(commaSep[0]));
                                        cv.put("lng", Double
                                                .parseDouble(commaSep[1]));
                                        if (commaSep.length >= 3) {
                                            String notes = DateUtils2.decodeSafely(commaSep[2]);
                                            cv.put("notes",notes);
                                        }
                                        if (commaSep.length >= 4) {
                                            cv.put("type", commaSep[3]);
                                        }
                                        // Every row from this file gets the same owner, parsed
                                        // from the header's first column. If that is not an
                                        // integer, the exception makes every row fail.
                                        cv.put("owner",Integer.parseInt(header[0]));
                                        values.add(cv);
                                        downloaded++;
                                        total++;
                                    } else {
                                        existing++;
                                        total++;
                                    }
                                } catch (Exception e) {
                                    failed++;
                                    total++;
                                }
                            } else {
                                failed++;
                                total++;
                            }
                        }
                        // Points collected for one file are written together in one upsert call,
                        // after all of its rows are checked.
                        if (values.size() > 0) {
                            FishTrackerApplication
                                    .database.upsertStonePoints(values);
                            values.clear();
                        }
                    }
                } else {
                    // Counted once per file, not per row, so the total mixes row counts with
                    // whole-file failures.
                    failed++;
                    total++;
                }
            }
            // Returns the reader from the last request made, or null if no positions were
            // selected; onPostExecute casts it back but only the counters go into the report.
            return reader;
        }

        @Override
        public void onPostExecute(Object result) {
            JsonFieldReader reader = (JsonFieldReader) result;
            hideProgress();
            progressDialog3.dismiss();
            // Resetting the checkboxes, flags and button label means the next download starts with
            // nothing selected, whatever the outcome.
            listView.clearChoices();
            for (int i = 0; i < listView.getChildCount(); i++) {
                CheckBox c = listView.getChildAt(i)
                        .findViewById(R.id.checkBox);
                c.setChecked(false);
            }
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
            selectAllButton.setText(getResources().getString(
                    R.string.downloadSelect));
            // The report dialog is skipped when the activity is finishing, since it could not be
            // shown on a closing window.
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadLocationActivity.this);
                builder.setTitle("Stone Download Status");
                builder.setMessage(
                                "Total Stones - " + total + "\n" +
                                "Downloaded - " + downloaded + "\n" +
                                "Exists - " + existing + "\n" +
                                "Failed - " + failed)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new SharedDownloadOkListener(this));
                builder.create().show();
            }
        }

        @Override
        public void onProgressUpdate(String[] objects) {
            progressDialog3.setMessage(objects[0]);
        }
    }
    /**
     * Same flow as SharedDownloadTask, but each item is a file name or address, and columns are
     * located by a header row instead of fixed positions.
     */
    @SuppressLint("StaticFieldLeak")
    public class LocalDownloadTask extends AsyncTask<ArrayList<Integer>, String, Object> {
        /**
         * Per-run counters, read by onPostExecute once doInBackground has returned.
         */
        public int total = 0;
        public int downloaded = 0;
        public int existing = 0;
        public int failed = 0;
        @Override
        public Object doInBackground(ArrayList<Integer>... arrayLists) {
            JsonFieldReader reader = null;
            for (int i = arrayLists[0].size()-1; i >=0 ; i--) {
                publishProgress(UiUtils.newStringBuilder("Downloading...").append(arrayLists[0].size()-i).append("/").append(arrayLists[0].size()).toString());
                String item = items.get(arrayLists[0].get(i));
                SecureHttpClient httpClient = new SecureHttpClient();
                // Like the shared task, a non-"https" value is formatted into the documents
                // address; here the item string itself is used, not a JSON field.
                if (null != item && !item.startsWith("https"))
                    item = String.format("https://files.example/docs/%s", item);
                reader = httpClient.sendRequest("GET", null, item);
                if (reader.status == 1001) {
                    items.remove(arrayLists[0].get(i));
                    String[] strings = reader.json.split("\n");
                    // Column indexes start at 0, so a header name that is not found makes that
                    // field read the first column.
                    int latIndex = 0, lngIndex = 0, remarksIndex = 0, typeIndex = 0, ownerIndex = 0;
                    String[] commaSep = new String[0];
                    ArrayList<ContentValues> values = new ArrayList<>();
                    // The third line is the header and data starts on the fourth; a response with
                    // fewer than three lines counts as one failure.
                    if (strings.length > 2) {
                        commaSep = strings[2].split(",");
                        // Header names match without regard to case, and if a name appears twice
                        // the later column wins. For "Latitude,Longitude,Remarks", lat is column
                        // 0, lng 1 and notes 2, while type and owner fall back to 0.
                        for (int i1 = 0; i1 < commaSep.length; i1++) {
                            if (commaSep[i1].equalsIgnoreCase("lat")
                                    || commaSep[i1].equalsIgnoreCase("Latitude")) {
                                latIndex = i1;
                            }
                            if (commaSep[i1].equalsIgnoreCase("lng")
                                    || commaSep[i1].equalsIgnoreCase("Longitude")) {
                                lngIndex = i1;
                            }
                            if (commaSep[i1].equalsIgnoreCase("Remarks")) {
                                remarksIndex = i1;
                            }
                            if (commaSep[i1].equalsIgnoreCase("StoneType")) {
                                typeIndex = i1;
                            }
                            if (commaSep[i1].equalsIgnoreCase("Owner")) {
                                ownerIndex = i1;
                            }
                        }
                        for (int i1 = 3; i1 < strings.length; i1++) {
                            commaSep = strings[i1].split(",");
                            // Rows with two or fewer columns are skipped without being counted in
                            // any total.
                            if (commaSep.length > 2) {
                                try {
                                    //check for duplicate lat and lng
                                    if (!FishTrackerApplication.database.hasStoneAt(Double
                                                    .parseDouble(commaSep[latIndex]),
                                            Double.parseDouble(commaSep[lngIndex]))) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("lat", Double
                                                .parseDouble(commaSep[latIndex]));
                                        cv.put("lng", Double
                                                .parseDouble(commaSep[lngIndex]));
                                        // Notes and type are only set when the row reaches their
                                        // column. A parse error in lat, lng or owner sends the row
                                        // to the failed count through the catch.
                                        if (commaSep.length >= remarksIndex + 1) {
                                            String notes = DateUtils2.decodeSafely(commaSep[remarksIndex]);
                                            cv.put("notes",notes);
                                        }
                                        if (commaSep.length >= typeIndex + 1) {
                                            cv.put("type", commaSep[typeIndex]);
                                        }
                                        // Unlike the shared task, the owner comes from each row's
                                        // own column, so rows in one file can have different
                                        // owners.
                                        cv.put("owner", Integer.parseInt(commaSep[ownerIndex]));
                                        // Only the local task marks inserted points with saved set
                                        // to 1.
                                        cv.put("saved", 1);
                                        values.add(cv);
                                        downloaded++;
                                        total++;
                                    } else {
                                        existing++;
                                        total++;
                                    }
                                } catch (Exception e) {
                                    failed++;
                                    total++;
                                }
                            }
                        }
                        // All new points from one file are written in one upsert after its rows
                        // are checked.
                        if (values.size() > 0) {
                            FishTrackerApplication
                                    .database.upsertStonePoints(values);
                            values.clear();
                        }
                    } else {
                        failed++;
                        total++;
                    }
                } else {
                    // Any status other than 1001 counts one failure for this file and moves on to
                    // the next selected position.
                    failed++;
                    total++;
                }
            }
            return reader;
        }

        @Override
        public void onPostExecute(Object result) {
            JsonFieldReader reader = (JsonFieldReader) result;
            hideProgress();
            progressDialog3.dismiss();
            listView.clearChoices();
            for (int i = 0; i < listView.getChildCount(); i++) {
                CheckBox c = listView.getChildAt(i)
                        .findViewById(R.id.checkBox);
                c.setChecked(false);
            }
            // Clears every flag, including those of rows not on screen, to match the cleared
            // visible checkboxes.
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
            selectAllButton.setText(getResources().getString(
                    R.string.downloadSelect));
            // The report is only shown while the activity is not finishing; it lists the four
            // counters, and the listener decides what happens on "Ok".
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadLocationActivity.this);
                builder.setTitle("Stone Download Status");
                builder.setMessage(
                                "Total Stones - " + total + "\n" +
                                "Downloaded - " + downloaded + "\n" +
                                "Exists - " + existing + "\n" +
                                "Failed - " + failed)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new LocalDownloadOkListener(this));
                builder.create().show();
            }
        }

        @Override
        public void onProgressUpdate(String[] objects) {
            // Called on the main thread for each publishProgress call, showing which file of the
            // selection is being fetched.
            progressDialog3.setMessage(objects[0]);
        }
    }
}
