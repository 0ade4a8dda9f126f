/*
 * Lets a user pick stone files, shared stone lists, own tracks, shared track groups, depth data or
 * navigation points on the server and copies the chosen ones into FishTrackerApplication.database,
 * or hands depth data to DepthDownloadTask. onCreate reads the User extra and starts a details
 * task that loads the lists and counts. The category buttons then set selectionMode and bind the
 * ListView to a StoneAdapter or TrackAdapter. Row taps toggle ids in selectedDepthIds, or owner
 * ids in selectedGroupIds for shared groups, and the download button starts the AsyncTask that
 * matches selectionMode. Each task fills shared maps and lists in doInBackground; on the UI thread
 * it dismisses progressDialog, resets the select button and shows the counts.
 */
package com.rennobex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.NavigateToPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.FileDownloadID;
import com.rennobex.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.ChartGroup;
import unnamed.CodedException;
import unnamed.CoordinateParts;
import unnamed.DateUtils2;
import unnamed.FishDatabase;
import unnamed.GeoFormat;
import unnamed.JsonHelper;
import unnamed.ServerApi;
import unnamed.Translations;

/**
 * Implements OnClickListener for the category and map buttons. The download and select buttons end
 * up with their own anonymous listeners set in onCreate, so their clicks never reach onClick here.
 */
public class TraditionalDataDownloadActivity extends BaseActivity implements OnClickListener {

    /**
     * Starts the task for the current selectionMode. Its live listener is the anonymous one set
     * near the end of onCreate.
     */
    public Button downloadButton;
    /**
     * Toggles between select-all and clear-all. Its label text is the toggle state, so anything
     * that resets the label also resets the next tap to select-all.
     */
    public Button selectButton;
    
    /**
     * Category buttons registered with this activity's onClick; each one clears the selection and
     * rebinds the list.
     */
    public View myStonesButton;
    public View sharedStonesButton;
    public View depthButton;
    
    /**
     * Count labels are written only when the count is positive, so a zero count leaves whatever
     * text the layout gives them.
     */
    public TextView stoneCountLabel;
    public TextView sharedCountLabel;
    public TextView depthCountLabel;
    
    /**
     * Pattern for the date field in the header line of text track data, read in both
     * parseTrackText methods.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public ListView listView;
    /**
     * Both adapters are rebuilt each time a category is chosen, over the list that category shows.
     */
    public StoneAdapter stoneAdapter;
    public TrackAdapter trackAdapter;
    
    /**
     * Read from the "extra" intent extra. When it is null, no details task runs, the counts stay
     * empty and the stone lists never load.
     */
    public User user;
    /**
     * A new dialog is created for each details load and each download. Tasks dismiss whichever
     * dialog the field holds when they finish.
     */
    public ProgressDialog progressDialog;
    
    /**
     * Owner ids of the shared track groups ticked in SHARED_TRACK_SELECT mode. Stone file ids and
     * track server ids go in selectedDepthIds instead.
     */
    public ArrayList<Integer> selectedGroupIds = new ArrayList<Integer>();
    /**
     * Tracks from myTracks whose server id is already planned locally or repeated, as sorted by
     * refreshTrackLists.
     */
    public ArrayList<WayTrack> existingTracks = new ArrayList<WayTrack>();
    /**
     * Tracks from myTracks not yet stored locally. This is the list shown and downloaded in
     * MY_TRACK_SELECT mode.
     */
    public ArrayList<WayTrack> newTracks = new ArrayList<WayTrack>();
    /**
     * Shared track groups that still hold at least one track not stored locally, as kept by
     * refreshStoneGroups.
     */
    public ArrayList<ChartGroup> stoneGroups = new ArrayList<ChartGroup>();
    /**
     * Own stone files. Only their count is used, for the stone label after
     * StoneDetailsDownloadTask.
     */
    public ArrayList<FileDownloadID> myStones = new ArrayList<FileDownloadID>();
    /**
     * Shared stone lists. Each one is tagged reserved = 4 so that StoneDownloadTask routes it to
     * the stone table.
     */
    public ArrayList<FileDownloadID> sharedStones = new ArrayList<FileDownloadID>();
    
    /**
     * Values of selectionMode. The category buttons set it, and the download, select and
     * item-click handlers branch on it.
     */
    private static final int SHARED_TRACK_SELECT = 4;
    private static final int MY_TRACK_SELECT = 3;
    private static final int SHARED_STONE_SELECT = 2;
    private static final int MY_STONE_SELECT = 1;
    private static final int DEPTH_DATA_SELECT = 5;
    private static final int NAV_TRACK_SELECT = 7;
    
    /**
     * Stays -1 until a category is chosen. With -1 the download button falls through to
     * SelectedTrackDownloadTask.
     */
    public int selectionMode = -1;
    
    /**
     * Maps a file id to its FileDownloadID for StoneDownloadTask. Both details tasks fill it, and
     * a later put with the same id replaces the earlier entry.
     */
    public HashMap<Integer, FileDownloadID> stonesById = new HashMap<Integer, FileDownloadID>();

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 34;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features are fixed once the content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.trad_data);
        
        this.downloadButton = (Button) this.findViewById(R.id.downloadButton);
        // A View holds a single click listener, so this registration is replaced by the anonymous
        // listener set further down in this method.
        this.downloadButton.setOnClickListener(this);
        this.selectButton = (Button) this.findViewById(R.id.downloadSelect);
        this.selectButton.setOnClickListener(this);
        // Replaces the listener registered on the line above.
        this.selectButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Button b = (Button)v;
                // The current label decides the direction. If it shows the select text, nothing is
                // selected yet, so every row of the current list is ticked.
                if (b.getText().equals(getResources().getString(R.string.downloadSelect))) {
                    b.setText(R.string.downloadUnSelect);
                    // Both id lists are cleared first, so a select-all never mixes in ids left
                    // over from another category.
                    selectedDepthIds.clear();
                    selectedGroupIds.clear();
                    if (MY_TRACK_SELECT == selectionMode) {
                        for (WayTrack wt : newTracks) {
                            // Track mode selects by serverId, the same id that TrackAdapter checks
                            // and SelectedTrackDownloadTask sends to the server.
                            selectedDepthIds.add(wt.serverId);
                        }
                        trackAdapter.notifyDataSetChanged();
                    } else if (SHARED_TRACK_SELECT == selectionMode) {
                        for (ChartGroup cg : stoneGroups) {
                            selectedGroupIds.add(cg.owner.id);
                        }
                        throw new NullPointerException();
                    }
                    else if (SHARED_STONE_SELECT == selectionMode || MY_STONE_SELECT == selectionMode ) {
                        // Stone modes tick every row of downloadList by its file id, and
                        // StoneAdapter shows them checked on redraw.
                        for (FileDownloadID fid : downloadList) {
                            selectedDepthIds.add(fid.id);
                        }
                        stoneAdapter.notifyDataSetChanged();
                    }
                    else {
                        // Every other mode, depth data included, also selects from downloadList.
                        for (FileDownloadID fid : downloadList) {
                            selectedDepthIds.add(fid.id);
                        }
                        stoneAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Clearing: both id lists are emptied and the adapter for the current mode is
                    // redrawn.
                    b.setText(R.string.downloadSelect);
                    selectedDepthIds.clear();
                    selectedGroupIds.clear();
                    if (MY_TRACK_SELECT == selectionMode) {
                        trackAdapter.notifyDataSetChanged();
                    } else if (SHARED_TRACK_SELECT == selectionMode) {
                        throw new NullPointerException();
                    } else {
                        stoneAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        
        // The labels of the category buttons come through Translations instead of straight from
        // resources.
        myStonesButton = this.findViewById(R.id.btn_my_stones);
        ((TextView)this.findViewById(R.id.lblWaypoints)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));
        sharedStonesButton = this.findViewById(R.id.btn_shared_stones);
        ((TextView)this.findViewById(R.id.lblSharedWaypoints)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_download));
        depthButton = this.findViewById(R.id.btn_depth);
        ((TextView)this.findViewById(R.id.lblDepths)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth_info));
        
        myStonesButton.setOnClickListener(this);
        sharedStonesButton.setOnClickListener(this);
        depthButton.setOnClickListener(this);
        
        stoneCountLabel = (TextView) this.findViewById(R.id.lblCountWaypoints);
        sharedCountLabel = (TextView) this.findViewById(R.id.lblCountSharedWaypoints);
        depthCountLabel = (TextView) this.findViewById(R.id.lblCountDepths);
        Intent intent = getIntent();
        // The User arrives as a Parcelable under the "extra" key.
        user = intent.getParcelableExtra("extra");
        if(user!=null) {
            // Status 0 loads own stone files, shared stone files and own tracks behind a local
            // progress dialog. Other statuses show the counts carried in User and load the shared
            // data through DetailsDownloadTask.
            if(user.userStatus==0) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading details...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Null formats hide the number and percent text, so the horizontal dialog shows
                // only its message.
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(null);
                progressDialog.show();
                new StoneDetailsDownloadTask().execute();
            } else {
                // Here the counts come from the User object; StoneDetailsDownloadTask sets them
                // from server results instead.
                this.setStoneCount(user.markerCount);
                if (user.depthCount > 0) {
                    this.depthCountLabel.setText(" ("+Integer.toString(user.depthCount)+")");
                }
                this.setNavigationCount();
                new DetailsDownloadTask().execute();
            }
        }

        this.downloadButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With nothing selected in either list, no dialog is shown and no task starts.
                if (selectedDepthIds.size() == 0 && selectedGroupIds.size()==0) {
                   return;
                }
                
                progressDialog = new ProgressDialog(TraditionalDataDownloadActivity.this);
                progressDialog.setMessage("Downloading...");
                
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(null);
                progressDialog.show();
                // In a stone mode, own stones with a known user go to MyStoneDownloadTask. Shared
                // stones, or own stones with no user, go to StoneDownloadTask, which looks each id
                // up in stonesById.
                if (MY_STONE_SELECT == selectionMode || SHARED_STONE_SELECT == selectionMode) {
                    if (user!=null && MY_STONE_SELECT == selectionMode) {
                        new MyStoneDownloadTask().execute();
                    } else {
                        new StoneDownloadTask().execute();
                    }
                } else if (NAV_TRACK_SELECT == selectionMode) {
                    new NavigationDownloadTask().execute();
                } else if (DEPTH_DATA_SELECT == selectionMode) {
                    // The depth task gets no progress dialog from here, so the one just shown is
                    // dismissed again.
                    progressDialog.dismiss();
                    new DepthDownloadTask(user).execute();
                } else if (SHARED_TRACK_SELECT == selectionMode) {
                    new SharedTrackDownloadTask().execute();
                } else if (selectionMode != 6) {
                    new SelectedTrackDownloadTask().execute();
                }
            }
        });
        listView = (ListView) this.findViewById(R.id.list);
        // A tap toggles the tapped row's id in the list that fits the current mode, then redraws
        // that mode's adapter.
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MY_STONE_SELECT == selectionMode || SHARED_STONE_SELECT == selectionMode || NAV_TRACK_SELECT == selectionMode) {
                    // The position indexes downloadList, the list StoneAdapter was built on, so
                    // both must keep the same order.
                    Integer fid = new Integer(downloadList.get(position).id);
                    if (selectedDepthIds.contains(fid)) {
                        // The Object cast selects remove(Object). Without it, remove(int) would
                        // treat the id as a position.
                        selectedDepthIds.remove((Object)fid);
                    } else {
                        selectedDepthIds.add(fid);
                    }
                    stoneAdapter.notifyDataSetChanged();
                } else if (MY_TRACK_SELECT == selectionMode) {
                    // In track mode the rows come from newTracks, the list given to TrackAdapter,
                    // and are keyed by serverId.
                    Integer tid = new Integer(newTracks.get(position).serverId);
                    if (selectedDepthIds.contains(tid)) {
                        selectedDepthIds.remove((Object)tid);
                    } else {
                        selectedDepthIds.add(tid);
                    }
                    trackAdapter.notifyDataSetChanged();
                } else if (SHARED_TRACK_SELECT == selectionMode) {
                    // Group rows are keyed by the owner's id, so ticking a group stands for all of
                    // that group's tracks.
                    ChartGroup cg = stoneGroups.get(position);
                    Integer fid = new Integer(cg.owner.id);
                    if (selectedGroupIds.contains(fid)) {
                        selectedGroupIds.remove((Object)fid);
                    } else {
                        selectedGroupIds.add(fid);
                    }
                    throw new NullPointerException();
                } else {
                    Integer fid = new Integer(downloadList.get(position).id);
                    if (selectedDepthIds.contains(fid)) {
                        selectedDepthIds.remove((Object)fid);
                    } else {
                        selectedDepthIds.add(fid);
                    }
                    stoneAdapter.notifyDataSetChanged();
                }

            }
        });
        
        // The map button checks storage permission before it starts ChartFileTask.
        View v = this.findViewById(R.id.btn_map);
        v.setOnClickListener(this);
        ((TextView)this.findViewById(R.id.lblMap)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_map));
    }

    /**
     * Writes "(n)" only for n > 0. For example, 12 shows "(12)", while 0 leaves the label
     * untouched.
     */
    public final void setStoneCount(int count) {
        if (count > 0 ) {
            this.stoneCountLabel.setText("("+count + ")");
        }
    }
    
    @Override
    public void onChartListLoaded() {
        System.out.println("morgan:r:" + downloadList.size());
        stoneAdapter = new StoneAdapter(getApplicationContext(), downloadList);
        listView.setAdapter(stoneAdapter);       
    }
    
    @Override
    public void onDepthDownloadFinished() {
        this.selectButton.setText(getResources().getString(R.string.downloadSelect));
    }

    public final void setNavigationCount() {
    }
    
    /**
     * Sorts myTracks by server id into two lists. Tracks already planned locally, or repeated in
     * myTracks, go to existingTracks; the rest go to newTracks, which is cleared first. Example:
     * planned {10} and myTracks [10, 11, 11] give newTracks [11] and existingTracks [10, 11].
     */
    public final void refreshTrackLists() {
        // myTracks is null until a details task has loaded it, so nothing is rebuilt before then.
        if (myTracks == null) {
            return;
        }
        ArrayList<Integer> wtIdList = new ArrayList<Integer>();
        ArrayList<Integer> trackIdList = new ArrayList<Integer>();
        newTracks.clear();
        for (WayTrack wt : FishTrackerApplication.database.getPlannedTracks()) {
            wtIdList.add(wt.serverId);
        }
        for (WayTrack wt : myTracks) {
            if (!wtIdList.contains(wt.serverId)) {
                newTracks.add(wt);
            } else {
                existingTracks.add(wt);
            }
            if (!trackIdList.contains(wt.serverId)) {
                trackIdList.add(wt.serverId);
            }
            // The id is added after the check, so a second track with the same serverId lands in
            // existingTracks.
            wtIdList.add(wt.serverId);
        }
    }
    
    /**
     * Same rule as setStoneCount, but with a leading space: 5 shows " (5)".
     */
    public final void setSharedCount(int count) {
        if (count > 0) {
            this.sharedCountLabel.setText(" ("+count+")");
        }
    }
    
    /**
     * Keeps only the shared groups that add tracks not yet stored, and sets each group's
     * newTrackCount. Ids are tracked across groups, so a track in two groups counts only for the
     * first. Example: planned {5}, group A [5, 6] and group B [6, 7] give A one new track (6) and
     * B one new track (7).
     */
    public final void refreshStoneGroups() {
        if (sharedGroups==null) {
            return;
        }
        ArrayList<Integer> wtIdList = new ArrayList<Integer>();
        ArrayList<Integer> trackIdList = new ArrayList<Integer>();
        stoneGroups.clear();
        for (WayTrack wt : FishTrackerApplication.database.getPlannedTracks()) {
            wtIdList.add(wt.serverId);
        }
        // Iterate between groups
        for (ChartGroup cg : sharedGroups) {
            int trackCount = 0;
            for (WayTrack wt : cg.tracks) {
                if (!wtIdList.contains(wt.serverId)) {
                    trackCount++;
                }
                if (!trackIdList.contains(wt.serverId)) {
                    trackIdList.add(wt.serverId);
                }
                wtIdList.add(wt.serverId);
            }
            cg.newTrackCount = trackCount;
            // A group whose tracks are all stored or already counted is dropped from stoneGroups
            // and from any list built on it.
            if (trackCount > 0) {
                stoneGroups.add(cg);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_shared_stones) {
            // Shared stones show storeItems, which the details tasks load.
            selectionMode = SHARED_STONE_SELECT;
            selectedDepthIds.clear();
            // downloadList is refilled in place, so the adapter and the item-click handler read
            // the same list.
            downloadList.clear();
            downloadList.addAll(storeItems);
            stoneAdapter = new StoneAdapter(getApplicationContext(), downloadList);
            listView.setAdapter(stoneAdapter);
        } else if (view.getId() == R.id.btn_my_stones) {
            selectedDepthIds.clear();
            downloadList.clear();
            // A single placeholder row gives the user something to tick, so the download button's
            // empty check passes. MyStoneDownloadTask does not read the selected ids and fetches
            // all own stone data.
            FileDownloadID fid = new FileDownloadID();
            fid.senderName = "My Stones";
            fid.createdDate = System.currentTimeMillis();
            downloadList.add(fid);
            stoneAdapter = new StoneAdapter(getApplicationContext(), downloadList);
            listView.setAdapter(stoneAdapter);
            selectionMode = MY_STONE_SELECT;
        } else if (view.getId() == R.id.btn_my_tracks) {
            selectedDepthIds.clear();
            downloadList.clear();
            selectionMode = MY_TRACK_SELECT;
            // The adapter gets newTracks itself, so later changes to that list show up on redraw.
            trackAdapter = new TrackAdapter(getApplicationContext(), newTracks);
            listView.setAdapter(trackAdapter);
        } else if (view == depthButton) {
            selectedDepthIds.clear();
            downloadList.clear();
            selectionMode = DEPTH_DATA_SELECT;
            // ChartListTask runs after downloadList has been emptied, with DEPTH_DATA_SELECT
            // already set.
            new ChartListTask().execute();
        } else if (view.getId() == R.id.btn_map) {
            System.out.println("morgan:clicked");
            // The chart file task needs write access to external storage. If a rationale should be
            // shown, a toast appears and the request is made again.
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean hasWritePermission = false;
            if (writePermission == PackageManager.PERMISSION_GRANTED) {
                hasWritePermission = true;
            }
            if (!hasWritePermission) {
                if(ActivityCompat.shouldShowRequestPermissionRationale
                    (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                // All the listed permissions are asked for in one request under
                // REQUEST_EXTERNAL_STORAGE; the answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                REQUEST_EXTERNAL_STORAGE);
            } else {
                new ChartFileTask().execute();
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   new ChartFileTask().execute(); 
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Loads shared stone files, shared stone lists, own tracks and shared track groups, in that
     * order. Each call runs only if every earlier one succeeded, so errorCode holds the code of
     * the first failure. onPostExecute refreshes the counts and lists from whatever was loaded,
     * then reports the error.
     */
    public class DetailsDownloadTask extends AsyncTask<Void, String, Void> {
        /**
         * 0 means no failure; any other value is a CodedException code later passed to
         * handleHttpError.
         */
        public int errorCode = 0;
        @Override
        protected Void doInBackground(Void... params) {
            // Progress strings reach onProgressUpdate on the UI thread and replace the dialog
            // message.
            publishProgress("Downloading Shared Stone Details...");
            try {
                storeItems = ServerApi.instance.getSharedStoneFiles();
            }
            catch(CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            if (errorCode == 0) {
                try {
                    sharedStones = ServerApi.instance.getSharedStoneLists();
                    for (FileDownloadID fid : sharedStones) {
                        // The tag 4 makes StoneDownloadTask send these lists to the stone table
                        // and skip them in its buoy pass.
                        fid.reserved = 4;
                    }
                    // Shared lists are merged into storeItems, so one list feeds both the shared
                    // count and the shared-stones view.
                    storeItems.addAll(sharedStones);
                    for (FileDownloadID file : storeItems) {
                        // Every entry, file or list, is indexed by id, since StoneDownloadTask
                        // reaches the reserved tag only through this map.
                        stonesById.put(file.id, file);
                    }
                }
                catch(CodedException e) {
                    e.printStackTrace();
                    errorCode = e.code;
                }
                if (errorCode == 0) {
                    publishProgress("Downloading My Tracks Details...");
                    try {
                        myTracks = ServerApi.instance.getMyTracks();
                    }
                    catch(CodedException e) {
                        e.printStackTrace();
                        errorCode = e.code;
                    }
                    if (errorCode == 0) {
                        publishProgress("Downloading My Shared Tracks Details...");
                        try {
                            sharedGroups = ServerApi.instance.getSharedTrackGroups();
                        }
                        catch(CodedException e) {
                            e.printStackTrace();
                            errorCode = e.code;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the UI thread. The counts and the track and group lists are refreshed even
            // after an error, using whatever the earlier calls stored.
            hideProgress();
            
            setSharedCount(storeItems.size());
            refreshTrackLists();
            refreshStoneGroups();
            
            if(errorCode!=0)
                handleHttpError(errorCode);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            setProgressMessage(values[0]);
        }
    }
    
    /**
     * Own stone files, shared stone files and own tracks for a user with status 0. Unlike
     * DetailsDownloadTask, it does not load the shared lists.
     */
    public class StoneDetailsDownloadTask extends AsyncTask<Void, String, Void> {
        /**
         * Stays 0 unless one of the calls throws a CodedException.
         */
        public int errorCode = 0;
        @Override
        protected Void doInBackground(Void... params) {
            // Runs the same chain as DetailsDownloadTask: each step only after the one before it
            // succeeded.
            publishProgress("Downloading My Stone Details...");
            try {
                // Own stone files; only their number is used afterwards.
                myStones = ServerApi.instance.getMyStoneFiles();
            }
            catch(CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            if (errorCode == 0) {
                publishProgress("Downloading Shared Stone Details...");
                try {
                    storeItems = ServerApi.instance.getSharedStoneFiles();
                    for (FileDownloadID file : storeItems) {
                        stonesById.put(file.id, file);
                    }
                }
                catch(CodedException e) {
                    e.printStackTrace();
                    errorCode = e.code;
                }
                if (errorCode == 0) {
                    publishProgress("Downloading My Tracks Details...");
                    try {
                        myTracks = ServerApi.instance.getMyTracks();
                    }
                    catch(CodedException e) {
                        e.printStackTrace();
                        errorCode = e.code;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Uses progressDialog directly, because onCreate created and showed it before starting
            // this task.
            progressDialog.dismiss();

            setStoneCount(myStones.size());
            setSharedCount(storeItems.size());
            refreshTrackLists();
            // This task never loads sharedGroups, so refreshStoneGroups returns at once while that
            // field is null.
            refreshStoneGroups();
            
            if(errorCode!=0)
                handleHttpError(errorCode);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
    }
    
    /*
     * API Helper methods
     */
    @Override
    public boolean isJson(String data) {
        try {
            JSONObject o = new JSONObject(data);
        } catch (JSONException ex) {
            try {
                JSONArray a = new JSONArray(data);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
    
    /*
     * Downloads the selected files: files of type 4 go into the stone table,
     * all other files into the buoy points.
     */
    public class StoneDownloadTask extends AsyncTask<Void, String, Void> {
        /**
         * savedCount is the figure shown in the status dialog. It rises for each failure or skip,
         * then is replaced by the size of the saved set whenever that set is non-empty.
         */
        public int savedCount = 0, downloadedCount = 0, skippedCount = 0, failedCount = 0, progressCount = 1;
        public int errorCode;
        /**
         * Buoy points keyed by their degree, minute and second parts. Local points go in first, so
         * a download only adds points at new positions.
         */
        public HashMap<String, BuoyTrackPoint> map = new HashMap<String, BuoyTrackPoint>();
        /**
         * Stone rows under the same kind of key, holding local stones and new downloads for a
         * single upsert.
         */
        public HashMap<String, ContentValues> stones = new HashMap<>();
        /**
         * Downloaded stones with stoneType 2, which are saved as buoy points at the end.
         */
        public ArrayList<BuoyTrackPoint> bpoints = new ArrayList<BuoyTrackPoint>();

        @Override
        protected Void doInBackground(Void... params) {
            // size is the whole selected count, so ids skipped in a pass still count in the
            // "n/size" progress text.
            int size = selectedDepthIds.size();
            
            for (BuoyTrackPoint bt :  FishTrackerApplication.database.getBuoyPoints()) {
                CoordinateParts lat = CoordinateParts.toDms(bt.lat, true);
                CoordinateParts lng = CoordinateParts.toDms(bt.lng, false);
                // The key joins latitude parts a,b,c and longitude parts d,e,f as "a,b,c,d,e,f".
                // Points that round to the same parts share a key and count as one position.
                String hash = lat.degrees + "," + lat.minutes + "," + lat.seconds + "," +
                        lng.degrees + "," + lng.minutes + "," + lng.seconds;
                map.put(hash, bt);
            }
            
            for (int i=0; i<selectedDepthIds.size(); i++) {
                int id = new Integer(selectedDepthIds.get(i));
                // Every selected id must be a key of stonesById, filled by the details tasks; that
                // map is the only way from an id to its reserved tag.
                FileDownloadID dl = stonesById.get(id);
                // First pass: every file not tagged 4 is merged into the buoy map, and tagged
                // lists wait for the second pass.
                if (dl.reserved == 4) {
                    continue;
                }
                publishProgress("Downloading..." + (progressCount++) + "/" + size);
                // Reset for each file, so one failed request does not mark the files after it.
                errorCode = 0;
                JsonHelper jh = null;
                try {
                    jh = ServerApi.instance.getWaypoints(id);
                }
                catch(CodedException e) {
                    e.printStackTrace();
                    errorCode = e.code;
                }
                // A failed request or an empty body counts once as failed, and the file is
                // skipped.
                if(errorCode!=0 || jh==null || jh.stringValue==null) {
                    failedCount++;
                    savedCount++;
                    continue;
                }
                if (isJson(jh.stringValue)) {
                    // Starts empty, so a parse failure leaves no elements to loop over.
                    JSONArray sp = new JSONArray();
                    try {
                        sp = new JSONArray(jh.stringValue);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    for (int j=0; j<sp.length(); j++) {
                        try {
                            JSONObject sObj = sp.getJSONObject(j);
                            try {
                                // StonePoint is parsed only to build the key; the object stored in
                                // the map comes from BuoyTrackPoint.fromJson on the same JSON.
                                StonePoint s = StonePoint.fromJson(sObj);
                                CoordinateParts lat = CoordinateParts.toDms(s.latitude, true);
                                CoordinateParts lng = CoordinateParts.toDms(s.longitude, false);
                                String hash = lat.degrees + "," + lat.minutes + "," + lat.seconds + "," +
                                        lng.degrees + "," + lng.minutes + "," + lng.seconds;
                                // An existing key is kept, so a local point, or one from an
                                // earlier file, wins over a later one at the same position.
                                if (map.get(hash) == null) {
                                    BuoyTrackPoint bp = BuoyTrackPoint.fromJson(sObj);
                                    map.put(hash, bp);
                                }
                            } catch (Exception ex) {
                                failedCount++;
                                savedCount++;
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            break;
                        }
                    }
                }
                // The modified flag is cleared after each file that got a response.
                FishTrackerApplication.putBooleanPref("modified_markers", false);
            }
            // All buoy points, local and new, are written back in one save, and savedCount becomes
            // their number.
            ArrayList<BuoyTrackPoint> points = new ArrayList<BuoyTrackPoint>();
            if (map.values().size() > 0) {
                BuoyTrackPoint point;
                Iterator<BuoyTrackPoint> it = map.values().iterator();
                while (it.hasNext()) {
                    point = it.next();
                    points.add(point);
                }
                this.savedCount = points.size();
                FishTrackerApplication.database.saveBuoyPoints(points);
                points.clear();
            }
            size = selectedDepthIds.size();
            // The second pass first loads local stones under the same keys, so downloads at
            // positions already taken are dropped.
            for (StonePoint s : FishTrackerApplication.database.getStonePoints()) {
                CoordinateParts lat = CoordinateParts.toDms(s.latitude, true);
                CoordinateParts lng = CoordinateParts.toDms(s.longitude, false);
                String hash = lat.degrees + "," + lat.minutes + "," + lat.seconds + "," +
                        lng.degrees + "," + lng.minutes + "," + lng.seconds;
                ContentValues cpoint = new ContentValues();
                cpoint.put("lat", s.latitude);
                cpoint.put("lng", s.longitude);
                cpoint.put("notes", s.notes);
                cpoint.put("saved", 1);
                cpoint.put("width", s.width);
                cpoint.put("folder", s.folder);
                cpoint.put("type", s.stoneType);
                cpoint.put("owner", s.ownerId);
                // Only local stones carry _id, their local row id; downloaded rows have none.
                cpoint.put("_id", s.rowId);
                stones.put(hash, cpoint);
            }
            for (int i=0; i<selectedDepthIds.size(); i++) {
                int id = new Integer(selectedDepthIds.get(i));
                FileDownloadID dl = stonesById.get(id);
                // Second pass: only lists tagged 4 are handled.
                if (!(dl.reserved == 4)) {
                    continue;
                }
                publishProgress("Downloading..." + (progressCount++) + "/" + size);
                errorCode = 0;
                JsonHelper jh = null;
                try {
                    jh = ServerApi.instance.getWaypoints(id);
                }
                catch(CodedException e) {
                    e.printStackTrace();
                    errorCode = e.code;
                }
                if(errorCode!=0 || jh==null || jh.stringValue==null) {
                    failedCount++;
                    savedCount++;
                    continue;
                }
                if (isJson(jh.stringValue)) {
                    JSONArray sp = new JSONArray();
                    try {
                        sp = new JSONArray(jh.stringValue);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    for (int j=0; j<sp.length(); j++) {
                        try {
                            JSONObject sObj = sp.getJSONObject(j);
                            try {
                                StonePoint s = StonePoint.fromJson(sObj);
                                CoordinateParts lat = CoordinateParts.toDms(s.latitude, true);
                                CoordinateParts lng = CoordinateParts.toDms(s.longitude, false);
                                String hash = lat.degrees + "," + lat.minutes + "," + lat.seconds + "," +
                                        lng.degrees + "," + lng.minutes + "," + lng.seconds;
                                if (stones.get(hash) == null) {
                                    // Type 2 stones become buoy points instead of stone rows. They
                                    // are not checked against the buoy map.
                                    if (s.stoneType == 2) {
                                        BuoyTrackPoint bpoint = new BuoyTrackPoint();
                                        bpoint.lat = s.latitude;
                                        bpoint.lng = s.longitude;
                                        bpoint.notes = s.notes;
                                        bpoint.owner = s.ownerId;
                                        bpoint.saved = 1;
                                        bpoints.add(bpoint);
                                    } else {
                                        ContentValues cpoint = new ContentValues();
                                        cpoint.put("lat", s.latitude);
                                        cpoint.put("lng", s.longitude);
                                        cpoint.put("notes", s.notes);
                                        cpoint.put("saved", 1);
                                        cpoint.put("width", s.width);
                                        cpoint.put("type", s.stoneType);
                                        cpoint.put("owner", s.ownerId);
                                        stones.put(hash, cpoint);
                                    }
                                }
                            } catch (Exception ex) {
                                failedCount++;
                                savedCount++;
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            break;
                        }
                    }
                } else {
                    // Text responses are read line by line. rows[0] is not read; rows[1] is a
                    // header whose first field is the owner id; each later row is
                    // lat,lng[,notes[,type]]. Example: header "44,..." and row "57.1,11.9,note,3"
                    // store a stone at 57.1, 11.9 with owner 44, decoded notes and type "3".
                    String[] rows = jh.stringValue.split("\n");
                    if (rows.length > 1) {
                        String[] headline = rows[1].split(",");
                        for (int j=2; j < rows.length; j++) {
                            String[] values = rows[j].split(",");
                            // Rows with fewer than three fields count as failed.
                            if (values.length > 2) {
                                try {
                                    CoordinateParts lat = CoordinateParts.toDms(
                                            Double.parseDouble(values[0]), true);
                                    CoordinateParts lng = CoordinateParts.toDms(
                                            Double.parseDouble(values[1]), false);
                                    String hash = lat.degrees + "," + lat.minutes + "," + lat.seconds + "," +
                                            lng.degrees + "," + lng.minutes + "," + lng.seconds;
                                    // Each row is counted as downloaded, or as skipped when its
                                    // key is taken; both cases raise savedCount.
                                    if (stones.get(hash) == null) {
                                        ContentValues stone = new ContentValues();
                                        stone.put("lat", Double.parseDouble(values[0]));
                                        stone.put("lng", Double.parseDouble(values[1]));
                                        if (values.length >= 3) {
                                            stone.put("notes", DateUtils2.decodeSafely(values[2]));
                                        }
                                        if (values.length >= 4) {
                                            stone.put("type", values[3]);
                                        }
                                        stone.put("owner", Integer.parseInt(headline[0]));
                                        stone.put("saved", 1);
                                        stones.put(hash, stone);
                                        downloadedCount++;
                                        savedCount++;
                                    } else {
                                        skippedCount++;
                                        savedCount++;
                                    }
                                } catch (Exception ex) {
                                    failedCount++;
                                    savedCount++;
                                }
                            } else {
                                failedCount++;
                                savedCount++;
                            }
                        }
                    }
                }
                FishTrackerApplication.putBooleanPref("modified_stone", false);
            }
            // All stone rows, local ones included, go to upsertStonePoints in one call. savedCount
            // becomes their total and replaces the buoy count set earlier.
            ArrayList<ContentValues> stoneValues = new ArrayList<ContentValues>();
            if (stones.values().size() > 0) {
                ContentValues cv;
                Iterator<ContentValues> it = stones.values().iterator();
                while (it.hasNext()) {
                    cv = it.next();
                    stoneValues.add(cv);
                }
                this.savedCount = stoneValues.size();
                FishTrackerApplication.database.upsertStonePoints(stoneValues);
                stoneValues.clear();
            }
            // The type 2 buoy points are saved on their own, even when the list is empty.
            FishTrackerApplication.database.saveBuoyPoints(bpoints);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Both hideProgress and a direct dismiss are called. The dialog that follows shows
            // savedCount as the stone total.
            hideProgress();
            progressDialog.dismiss();
            selectButton.setText(getResources().getString(R.string.downloadSelect));
            // No dialog is built for an activity that is already finishing.
            if(!isFinishing()) {
                AlertDialog.Builder b = new AlertDialog.Builder(TraditionalDataDownloadActivity.this);
                b.setTitle("Stone Download Status");
                String message = "Total Stones - " + this.savedCount;
                message += "\nDownloaded";
                b.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            progressDialog.dismiss();
                        }
                    });
                b.create().show();
            }
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
    }
    
    /*
     * Downloads the selected tracks in batches of 50; a batch whose request fails is requested again.
     */
    public class SelectedTrackDownloadTask extends AsyncTask<Void, String, Void> {
        /**
         * totalCount is the number of selected ids. downloadedCount and failedCount are raised by
         * addTrackPoints and parseTrackText.
         */
        public int totalCount = 0, downloadedCount = 0, failedCount = 0;
        /**
         * Tracks still waiting; a track is removed by server id once its points are saved.
         */
        public ArrayList<WayTrack> wtlist = new ArrayList<WayTrack>();

        @Override
        protected Void doInBackground(Void... params) {
            totalCount = selectedDepthIds.size();
            if (MY_TRACK_SELECT == selectionMode) {
                // wtlist then refers to newTracks itself, so removals here also shrink the list
                // behind TrackAdapter.
                wtlist = newTracks;
            }
            // This local list hides the activity field of the same name. Its server ids seed
            // existNewIds, so tracks already stored are skipped.
            ArrayList<WayTrack> existingTracks = FishTrackerApplication.database.getPlannedTracks();
            List<Integer> existNewIds = new ArrayList<Integer>();
            ArrayList<WayTrack> tracks;
            for (WayTrack wt : existingTracks) {
                existNewIds.add(wt.serverId);
            }
            // Names of type 2 folders, the type this task uses for tracks. New names from
            // downloads are added to the set as they are inserted.
            ArrayList<String> stoneFolders = FishTrackerApplication.database.getFolderNames(2);
            Set<String> folderset = new HashSet<String>();
            for (String folder : stoneFolders) {
                folderset.add(folder);
            }
            int offset = 50;
            int progress = offset;
            int i = 0;
            while (i < selectedDepthIds.size()) {
                tracks = new ArrayList<WayTrack>();
                // Ids go in batches of up to 50. With 120 selected, the sublists are [0,50),
                // [50,100) and [100,120), the last end clamped to the list size.
                int end = i + offset;
                List<Integer> idlist = selectedDepthIds.subList(i, 
                        end > selectedDepthIds.size() ?
                                selectedDepthIds.size() : end);
                // progress is shown before the batch runs, so the first message for 120 ids reads
                // "50/120".
                publishProgress("Downloading..." + progress + "/" +totalCount);
                try {
                    // Only MY_TRACK_SELECT sends a request; in other modes tracks stays empty and
                    // the batch saves nothing.
                    if (MY_TRACK_SELECT == selectionMode) {
                        tracks = ServerApi.instance.getTracks(idlist);
                    }
                    // progress moves on only after a request that did not throw.
                    progress += offset;
                }
                catch(Exception e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    for (WayTrack wt : tracks) {
                        // A track already stored, or saved from an earlier batch, is skipped
                        // without being counted.
                        if (existNewIds.contains(wt.serverId)) {
                            continue;
                        } else {
                            existNewIds.add(wt.serverId);
                        }
                        // Only non-blank folder names create a Folder row, and folderset makes
                        // each name insert once per run.
                        if (wt.folder != null && wt.folder.trim().length() > 0) {
                            if (!folderset.contains(wt.folder)) {
                                FishDatabase database = FishTrackerApplication.database;
                                ContentValues folderValues = new ContentValues();
                                folderValues.put("name", wt.folder);
                                folderValues.put("type", 2);
                                database.database.insert("Folder", null, folderValues);
                            }
                            folderset.add(wt.folder);
                        }
                        JsonHelper jh = new JsonHelper();
                        jh.stringValue = wt.values;
                        // wt.values holds the track's points: JSON goes to addTrackPoints, any
                        // other text to parseTrackText.
                        if (isJson(jh.stringValue)) {
                           addTrackPoints(jh, wt); 
                        } else {
                            parseTrackText(jh, wt);
                        }
                    }
                    // Set once per batch after its loop, even if some tracks in it failed.
                    FishTrackerApplication.putBooleanPref("modified_tracks", false);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                i = end;
            }
            return null;
        }
        
        /**
         * Saves the track first, so its returned local id can be stamped on each point as wayId,
         * then saves the points from the JSON array. A JSON error after the track save leaves the
         * track row without points and counts a failure. The track leaves wtlist only when it had
         * points, but counts as downloaded even with none.
         */
        public final void addTrackPoints(JsonHelper jh, WayTrack wt) {
            if (jh.stringValue != null) {
                wt.trackId = FishTrackerApplication.database.saveTrack(wt);
                ArrayList<WayTrackPoint> wtps = new ArrayList<WayTrackPoint>();
                WayTrack foundWt = null;
                try {
                    JSONArray wtpjs = new JSONArray(jh.stringValue);
                    for (int j=0; j < wtpjs.length(); j++) {
                        JSONObject jo = wtpjs.getJSONObject(j);
                        WayTrackPoint wpt = WayTrackPoint.fromJson(jo);
                        wpt.wayId = wt.trackId;
                        wtps.add(wpt);
                    }
                    if (wtps.size() > 0) {
                        FishTrackerApplication.database.saveWayPoints(wtps);
                        wtps.clear();
                        for (WayTrack twt : wtlist) {
                            if (twt.serverId == wt.serverId) {
                                foundWt = twt;
                                break;
                            }
                        }
                        if (foundWt != null) {
                            wtlist.remove(foundWt);
                        }
                    }
                    downloadedCount++;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    failedCount++;
                }
            } else {
                failedCount++;
            }
        }
        
        public final void parseTrackText(JsonHelper jh, WayTrack wt) {
            if (jh.stringValue != null) {
                String[] strlist = jh.stringValue.split("\n");
                if (strlist.length > 1) {
                    WayTrack twt = new WayTrack();
                    String headline = strlist[1];
                    String hl[] = headline.split(",");
                    int userId = Integer.parseInt(hl[1]);
                    int wtid = Integer.parseInt(hl[0]);
                    String date = hl[2];
                    twt.createdDate = GeoFormat.parseTimeMillis(date, DATE_FORMAT);
                    twt.startLatitude = Double.parseDouble(hl[3]);
                    twt.startLongitude = Double.parseDouble(hl[4]);
                    twt.endLatitude = Double.parseDouble(hl[5]);
                    twt.endLongitude = Double.parseDouble(hl[6]);
                    twt.trackType = wt.trackType;
                    twt.netType = wt.netType;
                    twt.folder = wt.folder;
                    twt.color = wt.color;
                    twt.ownerId = userId;
                    twt.ownerName = wt.ownerName;
                    twt.serverId = wtid;
                    twt.note = DateUtils2.decodeSafely(wt.note);
                    // The new local track id links each parsed point to this track.
                    twt.trackId = FishTrackerApplication.database.saveTrack(twt);
                    ArrayList<WayTrackPoint> wtps = new ArrayList<WayTrackPoint>();
                    WayTrack foundWt = null;
                    for (int j=2; j < strlist.length; j++) {
                        String[] wtp = strlist[j].split(",");
                        WayTrackPoint wpt = new WayTrackPoint();
                        // A point line needs three numeric fields. A shorter line or a bad number
                        // throws out of this method into the caller's catch, after the track row
                        // is already saved.
                        wpt.lat = Double.parseDouble(wtp[0]);
                        wpt.lng = Double.parseDouble(wtp[1]);
                        wpt.date = Long.parseLong(wtp[2]);
                        wpt.wayId = twt.trackId;
                        wtps.add(wpt);
                    }
                    if (wtps.size() > 0) {
                        FishTrackerApplication.database.saveWayPoints(wtps);
                        wtps.clear();
                        for (WayTrack lwt : wtlist) {
                            if (lwt.serverId == wtid) {
                                foundWt = lwt;
                                break;
                            }
                        }
                        if (foundWt != null) {
                            wtlist.remove(foundWt);
                        }
                    }
                    downloadedCount++;
                } else {
                    failedCount++;
                }
            } else {
                failedCount++;
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Clears the selection and redraws through trackAdapter, then rebuilds newTracks or
            // the group list so saved tracks drop out.
            progressDialog.dismiss();
            selectedDepthIds.clear();
            trackAdapter.notifyDataSetChanged();
            selectButton.setText(getResources().getString(R.string.downloadSelect));
            if (MY_TRACK_SELECT == selectionMode) {
                refreshTrackLists();
            } else {
                refreshStoneGroups();
            }
            // The status dialog reports selected, downloaded and failed counts unless the activity
            // is finishing.
            if(!isFinishing()) {
                AlertDialog.Builder b = new AlertDialog.Builder(TraditionalDataDownloadActivity.this);
                b.setTitle("Track Download Status");
                String message = "Selected Tracks - " + totalCount;
                message += "\nDownloaded - " + downloadedCount;
                message += "\nFailed - " + failedCount;
                b.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            
                        }
                    });
                b.create().show();
            }
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
    }
    
    /*
     * Downloads the tracks of the selected groups in batches of 50; a batch whose request fails is requested again.
     */
    public class SharedTrackDownloadTask extends AsyncTask<Void, String, Void> {
        /**
         * Same counters as SelectedTrackDownloadTask, but totalCount is set from the expanded
         * group track ids.
         */
        public int totalCount = 0, downloadedCount = 0, failedCount = 0;
        /**
         * Starts with every track of every listed group, not only the selected groups.
         */
        public ArrayList<WayTrack> wtlist = new ArrayList<WayTrack>();

        @Override
        protected Void doInBackground(Void... params) {
            // Maps an owner id to a display title, used to name the owner of each saved track.
            Map<Integer, String> userIdMap = new HashMap<Integer, String>();
            for (ChartGroup cg : stoneGroups) {
                wtlist.addAll(cg.tracks);
                userIdMap.put(cg.owner.id, cg.owner.getDisplayTitle());
            }
            ArrayList<WayTrack> existingTracks = FishTrackerApplication.database.getPlannedTracks();
            Set<Integer> wtIds = new HashSet<Integer>();
            for (WayTrack wt : existingTracks) {
                wtIds.add(wt.serverId);
            }
            List<Integer> groupedIds = new ArrayList<Integer>();
            // Expands each selected owner id into the server ids of that group's tracks; the first
            // group with that owner is used.
            for (Integer id : selectedGroupIds) {
                for (ChartGroup cg : stoneGroups) {
                    if (cg.owner.id == id.intValue()) {
                        for (WayTrack wt : cg.tracks) {
                            groupedIds.add(wt.serverId);
                        }
                        break;
                    }
                }
            }
            ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
            ArrayList<WayTrack> existingTrackList;
            Map<Integer, WayTrack> existingTrackMap = new HashMap<Integer, WayTrack>();
            try {
                // Server-side note, color and folder for each track id. If the call fails the map
                // stays empty and the downloaded values are kept.
                existingTrackList = ServerApi.instance.getSharedTrackInfo();
                for (WayTrack wt : existingTrackList) {
                    existingTrackMap.put(wt.serverId, wt);
                }
            } catch (Exception ex) {}
            ArrayList<String> stoneFolders = FishTrackerApplication.database.getFolderNames(2);
            Set<String> folderset = new HashSet<String>();
            for (String folder : stoneFolders) {
                folderset.add(folder);
            }
            // Counts every track of the selected groups, including stored ones that will be
            // skipped.
            totalCount = groupedIds.size();
            int offset = 50;
            int progress = offset;
            int i = 0;
            while (i < groupedIds.size()) {
                int end = i + offset;
                List<Integer> idlist = groupedIds.subList(i, 
                        end > groupedIds.size() ?
                                groupedIds.size() : end);
                publishProgress("Downloading..." + progress + "/" +totalCount);
                try {
                    // getTracks gets the whole batch of ids in one request.
                    tracks = ServerApi.instance.getTracks(idlist);
                    progress += offset;
                }
                catch(Exception e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    for (WayTrack wt : tracks) {
                        if (wtIds.contains(wt.serverId)) {
                            continue;
                        } else {
                            wtIds.add(wt.serverId);
                        }
                        // Server metadata, when present, replaces the downloaded note, color and
                        // folder before the folder check below.
                        WayTrack foundTrack = existingTrackMap.get(wt.serverId);
                        if (foundTrack != null) {
                            wt.note = foundTrack.note;
                            wt.color = foundTrack.color;
                            wt.folder = foundTrack.folder;
                        }
                        if (wt.folder != null && wt.folder.trim().length() > 0) {
                            if (!folderset.contains(wt.folder)) {
                                FishDatabase database = FishTrackerApplication.database;
                                ContentValues folderValues = new ContentValues();
                                folderValues.put("name", wt.folder);
                                folderValues.put("type", 2);
                                database.database.insert("Folder", null, folderValues);
                            }
                            folderset.add(wt.folder);
                        }
                        // Null when the track's owner is not among the groups.
                        wt.ownerName = userIdMap.get(wt.ownerId);
                        JsonHelper jh = new JsonHelper();
                        jh.stringValue = wt.values;
                        if (isJson(jh.stringValue)) {
                            addTrackPoints(jh, wt);
                        } else {
                            parseTrackText(jh, wt);
                        }
                    }
                    FishTrackerApplication.putBooleanPref("modified_tracks", false);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                i = end;
            }
            return null;
        }

        /**
         * Same steps as SelectedTrackDownloadTask.addTrackPoints, with wtlist holding the tracks
         * of all listed groups.
         */
        public final void addTrackPoints(JsonHelper jh, WayTrack wt) {
            if (jh.stringValue != null) {
                wt.trackId = FishTrackerApplication.database.saveTrack(wt);
                ArrayList<WayTrackPoint> wtps = new ArrayList<WayTrackPoint>();
                WayTrack foundWt = null;
                try {
                    JSONArray wtpjs = new JSONArray(jh.stringValue);
                    for (int j=0; j < wtpjs.length(); j++) {
                        JSONObject jo = wtpjs.getJSONObject(j);
                        WayTrackPoint wpt = WayTrackPoint.fromJson(jo);
                        wpt.wayId = wt.trackId;
                        wtps.add(wpt);
                    }
                    if (wtps.size() > 0) {
                        FishTrackerApplication.database.saveWayPoints(wtps);
                        wtps.clear();
                        for (WayTrack twt : wtlist) {
                            if (twt.serverId == wt.serverId) {
                                foundWt = twt;
                                break;
                            }
                        }
                        if (foundWt != null) {
                            wtlist.remove(foundWt);
                        }
                    }
                    downloadedCount++;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    failedCount++;
                }
            } else {
                failedCount++;
            }
        }
        
        /**
         * Same text layout and steps as SelectedTrackDownloadTask.parseTrackText.
         */
        public final void parseTrackText(JsonHelper jh, WayTrack wt) {
            if (jh.stringValue != null) {
                String[] strlist = jh.stringValue.split("\n");
                if (strlist.length > 1) {
                    WayTrack twt = new WayTrack();
                    String headline = strlist[1];
                    String hl[] = headline.split(",");
                    int userId = Integer.parseInt(hl[1]);
                    int wtid = Integer.parseInt(hl[0]);
                    String date = hl[2];
                    twt.createdDate = GeoFormat.parseTimeMillis(date, DATE_FORMAT);
                    twt.startLatitude = Double.parseDouble(hl[3]);
                    twt.startLongitude = Double.parseDouble(hl[4]);
                    twt.endLatitude = Double.parseDouble(hl[5]);
                    twt.endLongitude = Double.parseDouble(hl[6]);
                    twt.trackType = wt.trackType;
                    twt.folder = wt.folder;
                    twt.color = wt.color;
                    twt.netType = wt.netType;
                    twt.ownerId = userId;
                    twt.ownerName = wt.ownerName;
                    twt.serverId = wtid;
                    twt.note = DateUtils2.decodeSafely(wt.note);
                    twt.trackId = FishTrackerApplication.database.saveTrack(twt);
                    ArrayList<WayTrackPoint> wtps = new ArrayList<WayTrackPoint>();
                    WayTrack foundWt = null;
                    for (int j=2; j < strlist.length; j++) {
                        String[] wtp = strlist[j].split(",");
                        WayTrackPoint wpt = new WayTrackPoint();
                        wpt.lat = Double.parseDouble(wtp[0]);
                        wpt.lng = Double.parseDouble(wtp[1]);
                        wpt.date = Long.parseLong(wtp[2]);
                        wpt.wayId = twt.trackId;
                        wtps.add(wpt);
                    }
                    if (wtps.size() > 0) {
                        FishTrackerApplication.database.saveWayPoints(wtps);
                        wtps.clear();
                        for (WayTrack lwt : wtlist) {
                            if (lwt.serverId == wtid) {
                                foundWt = lwt;
                                break;
                            }
                        }
                        if (foundWt != null) {
                            wtlist.remove(foundWt);
                        }
                    }
                    downloadedCount++;
                } else {
                    failedCount++;
                }
            } else {
                failedCount++;
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            progressDialog.dismiss();
            // Clears the group selection and rebuilds stoneGroups, so groups with no new tracks
            // left drop out.
            selectedGroupIds.clear();
            selectButton.setText(getResources().getString(R.string.downloadSelect));
            refreshStoneGroups();
            throw new NullPointerException();
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
    }
    
    /*
     * Downloads the user's own stones.
     */
    public class MyStoneDownloadTask extends AsyncTask<Void, String, Void> {
        /**
         * Shown as the total. It ends as the number of buoy points saved whenever any exist.
         */
        public int savedCount = 0;
        public int errorCode;
        /**
         * Buoy points keyed by degree, minute and second parts. Local points go in first, so a
         * download at the same position updates the local point instead of adding one.
         */
        public HashMap<String, BuoyTrackPoint> map = new HashMap<String, BuoyTrackPoint>();

        @Override
        protected Void doInBackground(Void... params) {
            for (BuoyTrackPoint bt :  FishTrackerApplication.database.getBuoyPoints()) {
                CoordinateParts lat = CoordinateParts.toDms(bt.lat, true);
                CoordinateParts lng = CoordinateParts.toDms(bt.lng, false);
                String hash = lat.degrees + "," + lat.minutes + "," + lat.seconds + "," +
                        lng.degrees + "," + lng.minutes + "," + lng.seconds;
                map.put(hash, bt);
            }
            
            errorCode = 0;
            JsonHelper jh = null;
            try {
                // One request returns all of the user's own stone data; the selected ids are not
                // read.
                jh = ServerApi.instance.getMyStoneData();
            }
            catch(CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            if(errorCode==0 && jh!=null && jh.stringValue!=null) {
                if (isJson(jh.stringValue)) {
                    // Names of type 1 folders, the type used here for stone and buoy point
                    // folders.
                    ArrayList<String> stoneFolders = FishTrackerApplication.database.getFolderNames(1);
                    Set<String> folderset = new HashSet<String>();
                    for (String folder : stoneFolders) {
                        folderset.add(folder);
                    }
                    JSONArray sp = new JSONArray();
                    try {
                        sp = new JSONArray(jh.stringValue);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    for (int j=0; j<sp.length(); j++) {
                        try {
                            JSONObject sObj = sp.getJSONObject(j);
                            try {
                                BuoyTrackPoint bp = BuoyTrackPoint.fromJson(sObj);
                                CoordinateParts lat = CoordinateParts.toDms(bp.lat, true);
                                CoordinateParts lng = CoordinateParts.toDms(bp.lng, false);
                                String hash = lat.degrees + "," + lat.minutes + "," + lat.seconds + "," +
                                        lng.degrees + "," + lng.minutes + "," + lng.seconds;
                                if (bp.folder != null && bp.folder.trim().length() > 0) {
                                    if (!folderset.contains(bp.folder)) {
                                        FishDatabase database = FishTrackerApplication.database;
                                        ContentValues folderValues = new ContentValues();
                                        folderValues.put("name", bp.folder);
                                        folderValues.put("type", 1);
                                        database.database.insert("Folder", null, folderValues);
                                    }
                                    folderset.add(bp.folder);
                                }
                                // At a position already in the map, non-blank notes and folder
                                // from the download overwrite the local ones, and other fields
                                // stay. Any exception in this block passes over the item.
                                if (map.get(hash) != null) {
                                    BuoyTrackPoint temp = map.get(hash);
                                    if (bp.notes.trim().length() > 0) {
                                        temp.notes = bp.notes;
                                    }
                                    if (bp.folder.trim().length() > 0) {
                                        temp.folder = bp.folder;
                                    }
                                } else {
                                    map.put(hash, bp);
                                }
                            } catch (Exception ex) {}
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            break;
                        }
                    }
                } else {
                    // Text data: rows[2] names the columns and data starts at rows[3]; rows 0 and
                    // 1 are not read.
                    String[] rows = jh.stringValue.split("\n");
                    if (rows.length > 2) {
                        System.out.println("morgan:here");
                        String[] headline = rows[2].split(",");
                        // Indices default to 0, so a column name that is not found reads column 0.
                        // Example: header "Latitude,Longitude,Remarks,StoneType,Owner" gives lat
                        // 0, lng 1, notes 2, type 3, owner 4.
                        int latIndex = 0, lngIndex = 0, noteIndex = 0, typeIndex = 0, ownerIndex = 0;
                        for (int i=0; i<headline.length; i++) {
                            if (headline[i].equalsIgnoreCase("lat") || headline[i].equalsIgnoreCase("Latitude")) {
                                latIndex = i;
                            }
                            if (headline[i].equalsIgnoreCase("lng") || headline[i].equalsIgnoreCase("Longitude")) {
                                lngIndex = i;
                            }
                            if (headline[i].equalsIgnoreCase("Remarks")) {
                                noteIndex = i;
                            }
                            if (headline[i].equalsIgnoreCase("StoneType")) {
                                typeIndex = i;
                            }
                            if (headline[i].equalsIgnoreCase("Owner")) {
                                ownerIndex = i;
                            }
                        }
                        ArrayList<ContentValues> stones = new ArrayList<ContentValues>();
                        for (int j=3; j < rows.length; j++) {
                            String[] values = rows[j].split(",");
                            if (values.length > 2) {
                                try {
                                    // Duplicates are checked against stones already in the
                                    // database, not by coordinate key.
                                    if (!FishTrackerApplication.database.hasStoneAt(
                                            Double.parseDouble(values[latIndex]),
                                            Double.parseDouble(values[lngIndex]))) {
                                        ContentValues stone = new ContentValues();
                                        stone.put("lat", Double.parseDouble(values[latIndex]));
                                        stone.put("lng", Double.parseDouble(values[lngIndex]));
                                        if (values.length >= noteIndex+1) {
                                            stone.put("notes", DateUtils2.decodeSafely(values[noteIndex]));
                                        }
                                        if (values.length >= typeIndex+1) {
                                            stone.put("type", values[typeIndex]);
                                        }
                                        // The owner is read from each row, not from the header.
                                        stone.put("owner", Integer.parseInt(values[ownerIndex]));
                                        stone.put("saved", 1);
                                        stones.add(stone);
                                        savedCount++;
                                    } else {
                                        savedCount++;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // savedCount rises for every row with more than two fields,
                                    // whether it was stored, already present or failed.
                                    savedCount++;
                                }
                            }
                        }
                        // Stone rows from text go straight to upsertStonePoints; the buoy map is
                        // saved below either way.
                        if (stones.size() > 0) {
                            FishTrackerApplication.database.upsertStonePoints(stones);
                            stones.clear();
                        }
                    } else {
                        // Text of fewer than three lines still adds one to savedCount.
                        savedCount++;
                    }
                }
                FishTrackerApplication.putBooleanPref("modified_stone", false);
            }
            // Every buoy point in the map, local and downloaded, is written back. savedCount
            // becomes their number and replaces the text-row count.
            ArrayList<BuoyTrackPoint> buoyPoints = new ArrayList<BuoyTrackPoint>();
            if (map.values().size() > 0) {
                BuoyTrackPoint point;
                Iterator<BuoyTrackPoint> it = map.values().iterator();
                while (it.hasNext()) {
                    point = it.next();
                    buoyPoints.add(point);
                }
                savedCount = buoyPoints.size();
                FishTrackerApplication.database.saveBuoyPoints(buoyPoints);
                buoyPoints.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            hideProgress();
            progressDialog.dismiss();
            selectButton.setText(getResources().getString(R.string.downloadSelect));
            if(!isFinishing()) {
                AlertDialog.Builder b = new AlertDialog.Builder(TraditionalDataDownloadActivity.this);
                b.setTitle("Stone Download Status");
                String message = "Total Stones - " + this.savedCount;
                message += "\nDownloaded ";
                b.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            
                        }
                    });
                b.create().show();
            }
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
    }
    
    /**
     * Fetches all navigation points in one request and saves each one as soon as it is parsed.
     */
    public class NavigationDownloadTask extends AsyncTask<Void, String, Void> {
        public int errorCode;
        public int failCount = 0;
        public int successCount = 0;

        @Override
        protected Void doInBackground(Void... array) {            
            errorCode = 0;
            JsonHelper jh = null;
            try {
                jh = ServerApi.instance.downloadNavigation();
            }
            catch (CodedException ex2) {
                ex2.printStackTrace();
                errorCode = ex2.code;
            }
            // A failed request or empty body counts one failure, and no points are saved.
            if (errorCode != 0 || jh == null || jh.stringValue == null) {
                ++this.failCount;
            }
            else if (isJson(jh.stringValue)) {
                try {
                    JSONArray array2 = new JSONArray(jh.stringValue);
                    ArrayList<NavigateToPoint> tList = new ArrayList<NavigateToPoint>();
                    for (int i = 0; i < array2.length(); ++i) {
                        NavigateToPoint ntp = NavigateToPoint.fromJson(array2.getJSONObject(i));
                        tList.add(ntp);
                        ++this.successCount;
                        // Each point is saved at once, so a later JSON error keeps the earlier
                        // points and skips resetting the modified_navigation flag.
                        FishTrackerApplication.database.saveNavigatePoint(ntp);
                    }
                    FishTrackerApplication.putBooleanPref("modified_navigation", false);
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        
        @Override
        protected void onPostExecute(final Void unused) {
            hideProgress();
            progressDialog.dismiss();
            selectButton.setText(getResources().getString(R.string.downloadSelect));
            if (!isFinishing()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(TraditionalDataDownloadActivity.this);
                builder.setTitle("Download Status");
                // Message example: 8 points saved and no failure reads "Total - 8, Failed - 0".
                String s = "Total - " + this.successCount;
                s = s + ", Failed - ";
                builder.setMessage(s + this.failCount).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        
                    }
                });
                builder.create().show();
            }
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
    }
    
    /*
     * Adapters for stone selection and track selection.
     * The track adapter is used for the newTracks list.
     */
    
    public class StoneAdapter extends BaseAdapter {

        public LayoutInflater mInflater;
        /**
         * Holds the list it is given, not a copy, so changes to downloadList appear after
         * notifyDataSetChanged.
         */
        public ArrayList<FileDownloadID> stones = new ArrayList<FileDownloadID>();

        public StoneAdapter(Context context, ArrayList<FileDownloadID> items) {
            mInflater = LayoutInflater.from(context);
            stones = items;
        }

        public int getCount() {
            return stones.size();
        }

        public Object getItem(int position) {
            // A position past the end gives null instead of throwing.
            if (stones == null || position >= stones.size()) {
                return null;
            } else {
                return stones.get(position);
            }
        }

        public long getItemId(int position) {
            // Row ids are positions; the file id is read from the item itself.
            return position;
        }
        
        /**
         * Cached child views of one row, kept in that row's tag.
         */
        public class StoneViewHolder {
            public TextView dateView;
            public CheckBox checkBox;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Try to reuse the view if possible
            StoneViewHolder holder;
            // New rows are inflated once and tagged with a holder; recycled rows reuse it, so
            // every field must be set again below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.download_adapter, null);
                holder = new StoneViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.ownerName);
                convertView.setTag(holder);
            } else {
                holder = (StoneViewHolder) convertView.getTag();
            }
            FileDownloadID cl = stones.get(position);
            // The checked state comes from selectedDepthIds, so it survives row recycling and
            // follows the shared selection.
            if (selectedDepthIds.contains(cl.id)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The checkbox text is the row title, here the sender name.
            holder.checkBox.setText(cl.senderName);
            holder.dateView.setText(cl.getFormattedDate());
            return convertView;
        }
    }
    
    /**
     * Same row layout and holder scheme as StoneAdapter, for WayTrack rows.
     */
    public class TrackAdapter extends BaseAdapter {
        public LayoutInflater mInflater;
        public ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
        
        public TrackAdapter(Context context, ArrayList<WayTrack> items) {
            mInflater = LayoutInflater.from(context);
            // In MY_TRACK_SELECT this is newTracks itself, which SelectedTrackDownloadTask shrinks
            // as tracks are saved.
            tracks = items;
        }

        public int getCount() {
            return tracks.size();
        }

        public Object getItem(int position) {
            // A position past the end gives null instead of throwing.
            if (tracks == null || position >= tracks.size()) {
                return null;
            } else {
                return tracks.get(position);
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Cached child views of one track row, kept in that row's tag.
         */
        public class TrackViewHolder {
            public TextView dateView;
            public CheckBox checkBox;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Try to reuse the view if possible
            TrackViewHolder holder;
            // Rows are inflated once and reused through their holder, so checked state and texts
            // are reset on each call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.download_adapter, null);
                holder = new TrackViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.ownerName);
                convertView.setTag(holder);
            } else {
                holder = (TrackViewHolder) convertView.getTag();
            }
            WayTrack tr = tracks.get(position);
            // A row is ticked when its serverId is in selectedDepthIds, the same id the click
            // handler stores.
            if (selectedDepthIds.contains(new Integer(tr.serverId))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The owner name is the title, with the track's formatted date beneath it.
            holder.checkBox.setText(tr.ownerName);
            holder.dateView.setText(tr.formatDate());
            return convertView;
        }
     }
}
