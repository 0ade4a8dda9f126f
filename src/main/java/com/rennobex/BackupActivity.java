/*
 * Backs up the user's local stones, markers, navigation points, catch log, depth records and
 * tracks to the server from a background AsyncTask, then sends the resulting totals. onCreate
 * builds a screen of labelled check boxes and, when the network is available, starts BackupTask.
 * doInBackground handles the categories in a fixed order, and every stage after the stone stage
 * runs only while the local error code e is still 0, so a CodedException caught in one stage skips
 * all later ones. The six count fields are shared between the background thread, which fills them,
 * and onProgressUpdate on the UI thread, which rebuilds every label from them and ticks boxes by
 * preference state.
 */
package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.NavigateToPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.User;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.BaseActivity;
import unnamed.CatchRecord;
import unnamed.CodedException;
import unnamed.DepthRecord;
import unnamed.JsonHelper;
import unnamed.ServerApi;

public class BackupActivity extends BaseActivity {

    /**
     * Per-category totals shown in brackets on the check boxes; all but catchlogCount are also
     * sent to the server by the final updateUserCounts call.
     */
    public int stoneCount;
    public int trackCount;
    public int markerCount;
    public int navigationCount;
    public int depthCount;
    public int catchlogCount;

    /**
     * The check boxes act as status indicators: their labels carry the counts and their checked
     * state marks a category as backed up.
     */
    public ProgressBar progressBar;
    public CheckBox stonesCheckBox;
    public CheckBox tracksCheckBox;
    public CheckBox markersCheckBox;
    public CheckBox navigationCheckBox;
    public CheckBox depthCheckBox;
    public CheckBox catchlogCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.data_backup);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        stonesCheckBox = (CheckBox) findViewById(R.id.stones);
        tracksCheckBox = (CheckBox) findViewById(R.id.tracks);
        markersCheckBox = (CheckBox) findViewById(R.id.markers);
        navigationCheckBox = (CheckBox) findViewById(R.id.navigation);
        depthCheckBox = (CheckBox) findViewById(R.id.depth);
        catchlogCheckBox = (CheckBox) findViewById(R.id.catchlog);

        // Each label is the title plus the count in brackets; here every count is still 0, e.g.
        // "(0)", because the task has not run yet, and onProgressUpdate rebuilds the labels the
        // same way later.
        stonesCheckBox.setText(getString(R.string.title_downloadStones) + " (" + stoneCount + ")");
        tracksCheckBox.setText(getString(R.string.label_home_manageTracks) + " (" + trackCount + ")");
        markersCheckBox.setText(getString(R.string.label_markers) + " (" + markerCount + ")");
        navigationCheckBox.setText(getString(R.string.label_navigation) + " (" + navigationCount + ")");
        depthCheckBox.setText(getString(R.string.label_depth_download) + " (" + depthCount + ")");
        catchlogCheckBox.setText(getString(R.string.label_catchlog) + " (" + catchlogCount + ")");

        // Without a network no task starts, so the labels keep their zero counts and the progress
        // bar is never hidden by onPostExecute.
        if (isNetworkAvailable()) {
            BackupTask task = new BackupTask();
            task.execute();
        }
    }

    public class BackupTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Copy of the code of the most recent CodedException caught by a stage; it is set
         * alongside e.
         */
        public int errorCode;

        @Override
        public Void doInBackground(Void... dummy) {
            int e = 0;

            // The stone stage runs only when hardware is active; otherwise e stays 0 and the
            // marker stage still runs.
            if (FishTrackerApplication.isHardwareActive()) {
                ArrayList<StonePoint> stones = FishTrackerApplication.database.getStonePoints();
                if (stones.size() != 0) {
                    // A false "modified_stone" preference means nothing changed since the last
                    // backup, so no upload happens: the count becomes the list size and a progress
                    // update ticks the box.
                    if (FishTrackerApplication.isEnabledPref("modified_stone") == false) {
                        stoneCount = stones.size();
                        publishProgress(1, 1);
                        e = 0;
                    } else {
                        JSONArray array = new JSONArray();
                        int count = 0;
                        int page = 0;
                        try {
                            for (StonePoint stone : stones) {
                                array.put(stone.toJson());
                                count++;

                                // Stones go out in pages of 3000, numbered from 0: with 7000
                                // stones the loop sends pages 0 and 1 of 3000 each, and the
                                // remaining 1000 go as page 2 below.
                                if (count >= 3000) {
                                    ServerApi.instance.backupStones(array, page);
                                    publishProgress(1);
                                    page++;
                                    array = new JSONArray();
                                    count = 0;
                                }
                                stoneCount++;
                            }

                            // When the stone count is an exact multiple of 3000 the array is empty
                            // here and no extra page is sent.
                            if (array.length() > 0) {
                                ServerApi.instance.backupStones(array, page);
                            }

                            // Marking the stones saved and clearing the preference happen only
                            // after every page succeeded; a CodedException on any page skips both,
                            // so the preference stays true and the next run sends all pages again
                            // from page 0.
                            FishTrackerApplication.database.setStonePointsSaved(stones, 1);
                            publishProgress(1, 1);

                            FishTrackerApplication.putBooleanPref("modified_stone", false);
                            e = 0;
                        } catch (CodedException exception) {
                            exception.printStackTrace();
                            e = exception.code;
                            errorCode = exception.code;
                        }
                    }
                }
            }

            if (e == 0) {
                // Markers come sorted by _id descending; the list is then extended in place, so
                // markerCount below includes any added points.
                ArrayList<BuoyTrackPoint> markers = FishTrackerApplication.database.getBuoyPointsSorted("_id", "DESC");

                // For the single boat type every point of each recorded track is appended as a
                // type 4 marker, with seq counting from 0 within its own track, so each new track
                // restarts at 0.
                if (FishTrackerApplication.isSingleBoatType()) {
                    ArrayList<WayTrack> tracks = FishTrackerApplication.database.getRecordedTracks();
                    for (WayTrack track : tracks) {
                        ArrayList<WayTrackPoint> points = FishTrackerApplication.database.getWayPoints(track);
                        int number = 0;

                        for (WayTrackPoint point : points) {
                            BuoyTrackPoint marker = new BuoyTrackPoint();
                            marker.lng = point.lng;
                            marker.lat = point.lat;
                            marker.createdAt = point.date;
                            marker.type = 4;
                            marker.seq = number;
                            markers.add(marker);
                            number++;
                        }
                    }
                }

                if (markers.size() != 0) {
                    if (FishTrackerApplication.isEnabledPref("modified_markers") == false) {
                        markerCount = markers.size();
                        publishProgress(2);
                    } else {
                        JSONArray array = new JSONArray();
                        try {
                            for (BuoyTrackPoint marker : markers) {
                                // A marker is left out only when it has both type 28 and owner 1;
                                // all others are serialised and counted.
                                if (marker.type != 28 || marker.owner != 1) {
                                    array.put(marker.toJson());
                                    markerCount++;
                                }
                            }
                            String url = String.format("http://www.backend.example:3001/api/happy_users/backupmarkers?access_token=%s",
                                    FishTrackerApplication.getAccessToken());
                            // The whole marker list goes in one POST as a JSON array string; any
                            // response value other than 1001 is turned into a CodedException,
                            // whose code then stops the later stages.
                            JsonHelper response = ServerApi.instance.sendRequest("POST", array.toString(), url);
                            if (response.intValue != 1001) {
                                throw new CodedException(response.intValue);
                            }
                            publishProgress(1);
                            FishTrackerApplication.putBooleanPref("modified_markers", false);
                            e = 0;
                        } catch (CodedException exception) {
                            exception.printStackTrace();
                            e = exception.code;
                            errorCode = exception.code;
                        }
                    }
                }
            }

            if (e == 0) {
                // Navigation points follow the same pattern as markers: skipped with a tick when
                // "modified_navigation" is false, otherwise posted in one request and the
                // preference cleared on success.
                ArrayList<NavigateToPoint> points = FishTrackerApplication.database.getNavigateToPoints();
                if (points.size() != 0) {
                    if (FishTrackerApplication.isEnabledPref("modified_navigation") == false) {
                        navigationCount = points.size();
                        publishProgress(3);
                    } else {
                        JSONArray array = new JSONArray();
                        try {
                            for (NavigateToPoint point : points) {
                                array.put(point.toJson());
                                navigationCount++;
                            }
                            String url = String.format("http://www.backend.example:3001/api/happy_users/backupnavigation?access_token=%s",
                                    FishTrackerApplication.getAccessToken());
                            JsonHelper response = ServerApi.instance.sendRequest("POST", array.toString(), url);
                            if (response.intValue != 1001) {
                                throw new CodedException(response.intValue);
                            }
                            publishProgress(1);
                            FishTrackerApplication.putBooleanPref("modified_navigation", false);
                            e = 0;
                        } catch (CodedException exception) {
                            exception.printStackTrace();
                            e = exception.code;
                            errorCode = exception.code;
                        }
                    }
                }
            }

            if (e == 0) {
                // The catch log has no modified preference, so a non-empty log is uploaded on
                // every run; step 11 is what ticks its box in onProgressUpdate, and an empty log
                // publishes 11 at once.
                ArrayList<CatchRecord> records = FishTrackerApplication.database.getCatchLogs();
                if (records.size() == 0) {
                    publishProgress(11);
                } else {
                    publishProgress(1);

                    JSONArray array = new JSONArray();
                    try {
                        for (CatchRecord record : records) {
                            array.put(record.toJson());
                            catchlogCount++;
                        }
                        String url = String.format("http://www.backend.example:3001/api/happy_users/backupcatchlog?access_token=%s",
                                FishTrackerApplication.getAccessToken());
                        JsonHelper response = ServerApi.instance.sendRequest("POST", array.toString(), url);
                        if (response.intValue != 1001) {
                            throw new CodedException(response.intValue);
                        }
                        publishProgress(11);
                        e = 0;
                    } catch (CodedException exception) {
                        exception.printStackTrace();
                        e = exception.code;
                        errorCode = exception.code;
                    }
                }
            }

            if (e == 0) {
                ArrayList<DepthRecord> records = FishTrackerApplication.database.getDepthPoints();
                if (records.size() != 0) {
                    if (FishTrackerApplication.isEnabledPref("modified_depth") == false) {
                        depthCount = records.size();
                        publishProgress(4);
                    } else {
                        JSONArray records_to_send = new JSONArray();
                        try {
                            for (DepthRecord record : records) {
                                // Only depth records owned by the current consumer are sent and
                                // counted, whereas the unchanged branch above sets depthCount to
                                // the size of the full list.
                                if (record.owner == FishTrackerApplication.getConsumerId()) {
                                    records_to_send.put(record.toJson());
                                    depthCount++;
                                }
                            }
                            // All selected depth records go as a single batch with page 0.
                            ServerApi.instance.backupDepths(records_to_send, 0);
                            publishProgress(1);
                            FishTrackerApplication.putBooleanPref("modified_depth", false);
                            e = 0;
                        } catch (CodedException exception) {
                            exception.printStackTrace();
                            e = exception.code;
                            errorCode = exception.code;
                        }
                    }
                }
            }

            if (e == 0) {
                int NewTrackCount = 0;
                ArrayList<WayTrack> tracks = FishTrackerApplication.database.getAllWayTracks();

                // Tracks are sorted into three lists: owned by another user (shared), owned by
                // this user or unowned without a server id (new), and owned with a server id
                // (saved).
                ArrayList<WayTrack> sharedTracks = new ArrayList<WayTrack>();
                ArrayList<WayTrack> savedTracks = new ArrayList<WayTrack>();
                ArrayList<WayTrack> unsavedTracks = new ArrayList<WayTrack>();

                for (WayTrack track : tracks) {
                    // state 1000 is skipped, 1001 means the track was deleted locally
                    if (track.trackType != 1000) {
                        if (track.trackType == 1001) {
                            try {
                                // A locally deleted track is removed from the server only if it
                                // has a server id; one that was never uploaded stays in the
                                // database untouched.
                                if (track.serverId > 0) {
                                    // Tracks with no owner or owned by this consumer are deleted
                                    // outright, others through the shared-track call; the local
                                    // row is removed only after the server call returns.
                                    if (track.ownerId == 0 || track.ownerId == FishTrackerApplication.getConsumerId()) {
                                        ServerApi.instance.deleteTrack(track.serverId);
                                        FishTrackerApplication.database.deleteTrack(track);
                                    } else {
                                        ServerApi.instance.deleteSharedTrack(track.serverId);
                                        FishTrackerApplication.database.deleteTrack(track);
                                    }
                                }
                            } catch (CodedException exception) {
                                // A failed delete is only printed and leaves e unchanged, so the
                                // other tracks and the uploads below still run and the row is
                                // retried next time.
                                exception.printStackTrace();
                            }
                        } else {
                            if (track.ownerId > 0 && track.ownerId != FishTrackerApplication.getConsumerId()) {
                                sharedTracks.add(track);
                            } else if (track.serverId == 0) {
                                unsavedTracks.add(track);
                                NewTrackCount++;
                            } else {
                                savedTracks.add(track);
                            }
                        }
                    }
                }

                // The upload is skipped only when the preference is false and there are no new
                // tracks; trackCount then counts every track from getAllWayTracks, including those
                // of type 1000 or 1001.
                if (FishTrackerApplication.isEnabledPref("modified_tracks") == false && NewTrackCount == 0) {
                    trackCount = tracks.size();
                    publishProgress(1, 1);
                } else {
                    JSONArray sharedTracksToSend = new JSONArray();
                    try {
                        for (WayTrack track : sharedTracks) {
                            sharedTracksToSend.put(track.toJson());
                            trackCount++;
                        }
                        String sharedUrl = String.format("http://www.backend.example:3001/api/happy_users/backusharedtracks?access_token=%s",
                                FishTrackerApplication.getAccessToken());
                        // The shared list is posted even when it is empty; as in the other stages,
                        // any response other than 1001 aborts the remaining track uploads.
                        JsonHelper sharedResponse = ServerApi.instance.sendRequest("POST", sharedTracksToSend.toString(), sharedUrl);
                        if (sharedResponse.intValue != 1001) {
                            throw new CodedException(sharedResponse.intValue);
                        }
                        publishProgress(1);

                        JSONArray tracksToSend = new JSONArray();
                        for (WayTrack track : savedTracks) {
                            tracksToSend.put(track.toJson());
                            trackCount++;
                        }
                        String updateUrl = String.format("http://www.backend.example:3001/api/tracks/updatetrack?access_token=%s",
                                FishTrackerApplication.getAccessToken());
                        // Tracks that already have a server id are sent together in one update
                        // request.
                        JsonHelper updateResponse = ServerApi.instance.sendRequest("POST", tracksToSend.toString(), updateUrl);
                        if (updateResponse.intValue != 1001) {
                            throw new CodedException(updateResponse.intValue);
                        }
                        publishProgress(1);

                        // New tracks are uploaded one at a time; a returned id above 0 is stored
                        // and saved locally, so on the next run the track counts as saved instead
                        // of new.
                        int failedCount = 0;
                        for (WayTrack track : unsavedTracks) {
                            try {
                                int id = ServerApi.instance.backupTrack(track);
                                if (id > 0) {
                                    track.serverId = id;
                                    FishTrackerApplication.database.saveTrack(track);
                                }
                                if (track.serverId == 0) {
                                    failedCount++;
                                }
                                trackCount++;
                            } catch (Exception exception) {
                                // An exception from a single track upload is printed and the loop
                                // moves on to the next track.
                                exception.printStackTrace();
                            }
                        }
                        publishProgress(1, 1);

                        // The preference is cleared only when no new track was left with a server
                        // id of 0.
                        if (failedCount == 0) {
                            FishTrackerApplication.putBooleanPref("modified_tracks", false);
                        }
                        e = 0;
                    } catch (CodedException exception) {
                        exception.printStackTrace();
                        e = exception.code;
                        errorCode = exception.code;
                    }
                }
            }

            if (e == 0) {
                // Totals are sent to the server at the end, with trackCount going into
                // sharedTracksCount; a failure here is only printed.
                User updater = new User();
                updater.sharedTracksCount = trackCount;
                updater.stonesCount = stoneCount;
                updater.markerCount = markerCount;
                updater.navigationCount = navigationCount;
                updater.depthCount = depthCount;

                try {
                    ServerApi.instance.updateUserCounts(updater);
                } catch (CodedException exception) {
                    exception.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... step) {
            stonesCheckBox.setText(getString(R.string.title_downloadStones) + " (" + stoneCount + ")");
            tracksCheckBox.setText(getString(R.string.label_home_manageTracks) + " (" + trackCount + ")");
            markersCheckBox.setText(getString(R.string.label_markers) + " (" + markerCount + ")");
            navigationCheckBox.setText(getString(R.string.label_navigation) + " (" + navigationCount + ")");
            depthCheckBox.setText(getString(R.string.label_depth_download) + " (" + depthCount + ")");
            catchlogCheckBox.setText(getString(R.string.label_catchlog) + " (" + catchlogCount + ")");

            if (!FishTrackerApplication.isEnabledPref("modified_depth")) {
                depthCheckBox.setChecked(true);
            }

            if (!FishTrackerApplication.isEnabledPref("modified_navigation")) {
                navigationCheckBox.setChecked(true);
            }

            if (!FishTrackerApplication.isEnabledPref("modified_stone")) {
                stonesCheckBox.setChecked(true);
            }

            if (!FishTrackerApplication.isEnabledPref("modified_markers")) {
                markersCheckBox.setChecked(true);
            }

            if (!FishTrackerApplication.isEnabledPref("modified_tracks")) {
                tracksCheckBox.setChecked(true);
            }

            // The catch log has no preference, so its box is ticked only by step 11.
            if (step[0] == 11)
                catchlogCheckBox.setChecked(true);
        }

        @Override
        public void onPostExecute(Void result) {
            // The progress bar is hidden when the task finishes, whether or not a stage failed.
            progressBar.setVisibility(View.GONE);
        }
    }
}
