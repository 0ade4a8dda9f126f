/*
 * Lets the user pick remote tracks from a list and download them into the local database over
 * HTTPS, reporting how many succeeded and failed. The activity keeps three track lists: tracks
 * passed in as downloadable, tracks passed in as already present, and their concatenation shown in
 * the list. A Boolean list indexed like that concatenation records which rows are ticked. The
 * download button collects the ticked indices and hands them to a background task, which fetches
 * and saves each track. The task then moves the chosen tracks into the second list and rebuilds
 * the display.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.DateUtils2;
import unnamed.GeoFormat;
import unnamed.JsonFieldReader;
import unnamed.SecureHttpClient;
import unnamed.DownloadTrackClickListener;

public class DownloadTrackActivity extends BaseActivity {
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    public static final String TAG = DownloadTrackActivity.class.getSimpleName();
    public ProgressDialog progressDialog4;
    public Button downloadButton;
    public Button selectButton;
    public ListView listView;
    /**
     * One entry per row of allTracks, rebuilt all false by populateList; only indices below
     * intentTracks.size() can become true through the UI.
     */
    public ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
    public boolean debugLogging = false;
    /**
     * Tracks that can still be downloaded; they occupy the first positions of allTracks.
     */
    public ArrayList<WayTrack> intentTracks = new ArrayList<WayTrack>();
    /**
     * Tracks that can't be selected; onPostExecute appends the just-downloaded ones here.
     */
    public ArrayList<WayTrack> extraTracks = new ArrayList<WayTrack>();
    /**
     * Display order is always intentTracks followed by extraTracks, which is what lets a row
     * position tell which list it came from.
     */
    public ArrayList<WayTrack> allTracks = new ArrayList<WayTrack>();
    /**
     * Integer positions into allTracks of the ticked rows, captured when the download starts and
     * read again in onPostExecute.
     */
    public ArrayList selectedIndices = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download);

        // Either extra may be absent, which gives null; an empty list stands in for it.
        intentTracks = getIntent().getParcelableArrayListExtra("extra");
        if (intentTracks == null) intentTracks = new ArrayList<WayTrack>();
        extraTracks = getIntent().getParcelableArrayListExtra("extra1");
        if (extraTracks == null) extraTracks = new ArrayList<WayTrack>();
        // Order matters: intent tracks first, so their positions match intentTracks indices.
        if (intentTracks != null && intentTracks.size() > 0) {
            allTracks.addAll(intentTracks);
        }
        if (extraTracks != null && extraTracks.size() > 0) {
            allTracks.addAll(extraTracks);
        }
        listView = (ListView) findViewById(R.id.items);
        selectButton = (Button) findViewById(R.id.downloadSelect);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                // The current button caption decides the mode, so the caption doubles as the
                // toggle state.
                if (button.getText().equals(getResources().getString(R.string.downloadSelect))) {
                    button.setText(R.string.downloadUnSelect);

                    // Only rows currently attached to the ListView are touched here; off-screen
                    // rows get their state from checkedStates when getView binds them.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBox)).isShown()) {
                            ((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBox)).setChecked(true);
                        }
                    }

                    // Bounded by intentTracks.size() so rows from the second list stay unticked;
                    // the size check guards a shorter checkedStates.
                    for (int i = 0; i < intentTracks.size(); i++) {
                        if (i < checkedStates.size()) {
                            checkedStates.set(i, true);
                        }
                    }
                } else {
                    button.setText(R.string.downloadSelect);
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBox)).isShown()) {
                            ((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBox)).setChecked(false);
                        }
                    }
                    for (int i = 0; i < intentTracks.size(); i++) {
                        if (i < checkedStates.size()) {
                            checkedStates.set(i, false);
                        }
                    }
                }
            }
        });
        downloadButton = (Button) findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (debugLogging) Log.e(TAG, "Child Count - " + listView.getChildCount());

                // A fresh list each click, so indices from an earlier download don't leak into
                // this one.
                selectedIndices = new ArrayList();
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        selectedIndices.add(i);
                    }
                }

                progressDialog4 = new ProgressDialog(DownloadTrackActivity.this);
                progressDialog4.setMessage("Downloading...");
                progressDialog4.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Indeterminate with both formats null, so only the message text changes as
                // onProgressUpdate reports progress.
                progressDialog4.setIndeterminate(true);
                progressDialog4.setCanceledOnTouchOutside(false);
                progressDialog4.setProgressNumberFormat(null);
                progressDialog4.setProgressPercentFormat(null);
                progressDialog4.show();

                new DownloadTask().execute(new ArrayList[]{selectedIndices});
            }
        });

        populateList();
        // With nothing to show, the list area is hidden and the empty-state text shown instead.
        if (allTracks.size() <= 0) {
            ((TextView) findViewById(R.id.noitems)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.itemsLinear)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets every tick before attaching a new adapter, so it must run after allTracks has its
     * final contents.
     */
    public final void populateList() {
        TrackAdapter adapter = new TrackAdapter(this);
        checkedStates = new ArrayList<Boolean>();
        for (int i = 0; i < allTracks.size(); i++) {
            checkedStates.add(false);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Runs the downloads off the UI thread; counters are written in doInBackground and read in
     * onPostExecute, which the AsyncTask contract orders after it.
     */
    public class DownloadTask extends AsyncTask {
        public int selectedCount = 0;
        public int downloadedCount = 0;
        public int failedCount = 0;

        @Override
        public Object doInBackground(Object[] data) {
            JsonFieldReader jsonFileReader = null;
            // The single parameter is the list of selected positions.
            selectedCount = ((ArrayList[]) data)[0].size();

            // Walks the selected positions from last to first while the counter counts up; with
            // three selected, i = 2 shows "1/3" and i = 0 shows "3/3".
            for (int i = ((ArrayList[]) data)[0].size() - 1; i >= 0; i--) {
                publishProgress(new String[]{"Downloading..." + (((ArrayList[]) data)[0].size() - i) + "/" + ((ArrayList[]) data)[0].size()});
                // The position comes from selectedIndices, so allTracks must still hold its
                // entries at those positions.
                WayTrack track = allTracks.get((Integer) ((ArrayList[]) data)[0].get(i));
                SecureHttpClient request = new SecureHttpClient();
                String urlString = track.file;

                allTracks.remove(((ArrayList[]) data)[0].get(i));
                // Relative file names are appended to a fixed base address; values already
                // starting with "https" are used unchanged.
                if (urlString != null && !urlString.startsWith("https")) {
                    urlString = String.format("https://files.example/tracksdocs/%s", urlString);
                }
                jsonFileReader = request.sendRequest("GET", null, urlString);
                // 1001 marks a successful request
                if (jsonFileReader.status == 1001) {
                    allTracks.remove(((ArrayList[]) data)[0].get(i));
                    // The body is read as comma-separated lines: the first is skipped, the second
                    // describes the track, the rest are points.
                    String[] lines = jsonFileReader.json.split("\n");

                    // A reply with only one line counts as a failure.
                    if (lines.length > 1) {
                        String[] values = lines[1].split(",");
                        // Second-line fields in order: server id, owner id, creation time, start
                        // latitude, start longitude, end latitude, end longitude. A non-numeric or
                        // missing field throws here rather than being counted as failed.
                        int ownerId = Integer.parseInt(values[1]);
                        int serverId = Integer.parseInt(values[0]);
                        String createdTime = values[2];

                        WayTrack wayTrack = new WayTrack();
                        wayTrack.createdDate = GeoFormat.parseTimeMillis(createdTime, dateTimeFormat);
                        wayTrack.startLatitude = Double.parseDouble(values[3]);
                        wayTrack.startLongitude = Double.parseDouble(values[4]);
                        wayTrack.endLatitude = Double.parseDouble(values[5]);
                        wayTrack.endLongitude = Double.parseDouble(values[6]);
                        // Type, network type, owner name and note come from the list entry, not
                        // from the downloaded file.
                        wayTrack.trackType = track.trackType;
                        wayTrack.netType = track.netType;
                        wayTrack.ownerId = ownerId;
                        wayTrack.ownerName = track.ownerName;
                        wayTrack.serverId = serverId;
                        wayTrack.note = DateUtils2.decodeSafely(track.note);
                        // The id returned by saveTrack links every point below to this track, so
                        // the track must be saved first.
                        wayTrack.trackId = FishTrackerApplication.database.saveTrack(wayTrack);

                        ArrayList<WayTrackPoint> trackPoints = new ArrayList<WayTrackPoint>();
                        // Each point line holds latitude, longitude and a time parsed as a long.
                        for (int j = 2; j < lines.length; j++) {
                            values = lines[j].split(",");
                            WayTrackPoint wayPoint = new WayTrackPoint();
                            wayPoint.lat = Double.parseDouble(values[0]);
                            wayPoint.lng = Double.parseDouble(values[1]);
                            wayPoint.date = Long.parseLong(values[2]);
                            wayPoint.wayId = wayTrack.trackId;
                            if (debugLogging) Log.e(TAG, "Id - " + wayPoint.id);
                            if (debugLogging) Log.e(TAG, "Points - " + wayPoint.formatCoordinates(", "));
                            if (debugLogging) Log.e(TAG, "Time - " + wayPoint.formatDate());
                            trackPoints.add(wayPoint);
                        }

                        // All points of one track are written in a single call; empty tracks still
                        // count as downloaded.
                        if (trackPoints.size() > 0) {
                            FishTrackerApplication.database.saveWayPoints(trackPoints);
                            trackPoints.clear();
                        }
                        downloadedCount++;
                    } else {
                        failedCount++;
                    }
                } else {
                    failedCount++;
                }
            }
            // Only the last response is returned; earlier ones are dropped.
            return jsonFileReader;
        }

        @Override
        public void onPostExecute(Object obj) {
            JsonFieldReader jsonFileReader = (JsonFieldReader) obj;
            // hideProgress comes from the base class; the task's own dialog is dismissed
            // separately.
            hideProgress();
            progressDialog4.dismiss();

            // checkedStates still describes the list as it was before the download, so its ticked
            // positions name the tracks to move.
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    extraTracks.add(allTracks.get(i));
                }
            }

            ArrayList tracks = new ArrayList();
            for (int i = 0; i < intentTracks.size(); i++) {
                // selectedIndices holds Integer values and contains(i) boxes i, so the comparison
                // is by value; with three intent tracks and positions 0 and 2 chosen, only track 1
                // remains.
                if (!selectedIndices.contains(i)) {
                    tracks.add(intentTracks.get(i));
                }
            }
            intentTracks = new ArrayList<WayTrack>();
            intentTracks.addAll(tracks);
            // Rebuilt in the same order as onCreate, so the downloaded tracks now fall in the
            // disabled part of the list.
            allTracks = new ArrayList<WayTrack>();
            if (intentTracks != null && intentTracks.size() > 0) {
                allTracks.addAll(intentTracks);
            }
            if (extraTracks != null && extraTracks.size() > 0) {
                allTracks.addAll(extraTracks);
            }
            populateList();

            // Clears ticks on rows still attached to the view, matching the all-false state that
            // populateList just set.
            for (int i = 0; i < listView.getChildCount(); i++) {
                if (((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBox)).isShown()) {
                    ((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBox)).setChecked(false);
                }
            }

            selectButton.setText(getResources().getString(R.string.downloadSelect));

            // Skips the summary dialog once the activity is closing, since it could not be shown
            // there.
            if (!isFinishing()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(DownloadTrackActivity.this);
                alert.setTitle("Track Download Status");
                alert.setMessage("Selected Tracks - " + selectedCount + "\n"
                        + "Downloaded - " + downloadedCount + "\n"
                        + "Failed - " + failedCount)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DownloadTrackClickListener(this));
                alert.create().show();
            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // Runs on the UI thread with the single string published from doInBackground.
            progressDialog4.setMessage(((String[]) values)[0]);
        }
    }

    /**
     * Binds rows straight from allTracks and checkedStates, so both must change together before
     * the list refreshes.
     */
    public class TrackAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public TrackAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return allTracks.size();
        }

        @Override
        public Object getItem(int position) {
            return allTracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, as rows are only identified by their place in
            // allTracks.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // A recycled row keeps its old tick, visibility and enabled state, so every branch
            // below sets each of them again.
            if (convertView == null)
                vi = inflater.inflate(R.layout.download_tracks_adapter, null);

            final CheckBox Checkbox = (CheckBox) vi.findViewById(R.id.checkBox);
            final TextView TextView = (TextView) vi.findViewById(R.id.path);
            final TextView TextView1 = (TextView) vi.findViewById(R.id.date);
            if (position <= checkedStates.size() && checkedStates.get(position)) {
                Checkbox.setChecked(true);
            } else {
                Checkbox.setChecked(false);
            }

            final WayTrack track = allTracks.get(position);

            TextView.setText(track.ownerName);
            // Reformats the attachment text from the date-time pattern to the day-month-year
            // pattern.
            TextView1.setText(DateUtils2.reformatDate(track.attachment, dateTimeFormat, dateFormat));

            // Only tracks from the first list can be selected for download
            if (position > intentTracks.size() - 1) {
                Checkbox.setChecked(false);
                vi.setEnabled(false);
                Checkbox.setEnabled(false);
                Checkbox.setVisibility(View.INVISIBLE);
            } else {
                vi.setEnabled(true);
                Checkbox.setEnabled(true);
                Checkbox.setVisibility(View.VISIBLE);
                // Listeners are set on every bind, replacing those of the row's previous position.
                Checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkedStates.set(position, ((CheckBox) v).isChecked());
                    }
                });
                TextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping either text view flips the box, since setChecked doesn't fire
                        // the box's click listener; the new state is stored by hand.
                        Checkbox.setChecked(!Checkbox.isChecked());
                        checkedStates.set(position, Checkbox.isChecked());
                    }
                });
                TextView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Checkbox.setChecked(!Checkbox.isChecked());
                        checkedStates.set(position, Checkbox.isChecked());
                    }
                });
            }

            return vi;
        }
    }
}
