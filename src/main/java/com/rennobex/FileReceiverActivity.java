/*
 * Imports data files found on external storage each time the screen resumes. onResume cancels any
 * unfinished ImportFilesTask and starts a new one. In the background it walks the storage tree
 * depth-first and decrypts every file whose path ends in ".rennobex" with the application consumer
 * key. It then parses the result as JSON and, when its accountNum equals that key, saves its
 * tracks, stones or markers through FishTrackerApplication.database. Per-record progress strings
 * go to totalRecordsView on the UI thread, and onPostExecute hides the progress bar that onResume
 * showed.
 */
package com.rennobex;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CipherHelper;
import unnamed.JsonHelper;
import unnamed.UiUtils;

public class FileReceiverActivity extends BaseActivity implements View.OnClickListener
{
    public int importCount = 0;
    public ProgressBar progressBar;
    public TextView totalRecordsView;
    public Button doneButton;
    
    /**
     * The current import, kept so a later onResume can cancel it before starting another.
     */
    public ImportFilesTask importTask;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_receiver);
        
        progressBar = (ProgressBar)findViewById(R.id.progress);
        totalRecordsView = (TextView)findViewById(R.id.totalRecords);
        doneButton = (Button)findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        doneButton.setVisibility(View.GONE);
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        
        // cancel(true) only takes effect at the isCancelled checks in importFilesFrom, so a file
        // already being imported is finished before the walk stops.
        if (importTask != null
                && importTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            importTask.cancel(true);
        }
        
        progressBar.setVisibility(View.VISIBLE);
        importTask = new ImportFilesTask();
        importTask.execute();
    }
    
    public class ImportFilesTask extends AsyncTask<Void, String, Integer>
    {
        @Override
        public void onPreExecute() 
        {
            super.onPreExecute();
        }
        
        /**
         * Reads the file line by line and appends "\n" after every line, so line endings become
         * "\n" and the text always ends with one unless the file is empty.
         */
        public String readFileContents(File file) throws IOException
        {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder b = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) 
            {
                b.append(line).append("\n");
            }

            reader.close();
            String text = b.toString();
            fis.close();
            return text;
        }
        
        /**
         * Recurses depth-first through subdirectories and checks for cancellation on entry and
         * before each child.
         */
        public void importFilesFrom(File directory)
        {
            if (isCancelled())
                return;
            
            File[] children = directory.listFiles();
            // listFiles returns null when the path is not a readable directory, so that branch is
            // skipped instead of throwing.
            if (children == null)
                return;
            
            for (File child: children)
            {
                if (isCancelled())
                    return;
                
                if (child.isDirectory())
                {
                    importFilesFrom(child);
                }
                else if (child.getPath().endsWith(".rennobex"))
                {
                    // Only the catch block sets this, so the finally block deletes the file after
                    // every run that throws nothing.
                    boolean failed = false;
                    try
                    {
                        byte[] iv = new byte[16];
                        String key = FishTrackerApplication.getConsumerKey();
                        CipherHelper h = CipherHelper.create(key, key, iv);                      
                        String content = h.decrypt(readFileContents(child));
                        
                        JSONObject root = new JSONObject(content);
                        String contentType = JsonHelper.optString(root, "type");
                        String accountNum = JsonHelper.optString(root, "accountNum");
                        // A continue inside the try still runs the finally block, so a file for
                        // another account, or one without "data", is deleted without being
                        // imported.
                        if (!accountNum.equals(FishTrackerApplication.getConsumerKey()))
                            continue;
                        
                        // Each element of "data" is one track; hasSavedTrack matches on serverId
                        // plus ownerId so re-importing the same file does not duplicate tracks.
                        if ("tracks".equals(contentType))
                        {
                            JSONArray jarr = JsonHelper.optJSONArray(root, "data");
                            
                            if (jarr == null)
                                continue;
                            
                            for (int i = 0; i < jarr.length(); i++)
                            {
                                WayTrack track = WayTrack.fromJson(jarr.getJSONObject(i));
                                if (FishTrackerApplication.database.hasSavedTrack(track.serverId, track.ownerId))
                                {
                                    // already imported skip it
                                    publishProgress((i + 1) + "");
                                    continue;
                                }
                                
                                // The row id returned here links every waypoint of this track to
                                // it through wayId. When "waypoints" is absent the track is kept
                                // with no points and no progress is published for it.
                                long id = FishTrackerApplication.database.saveTrack(track);
                                JSONArray jarr2 = JsonHelper.optJSONArray(jarr.getJSONObject(i), "waypoints");
                                if (jarr2 == null)
                                    continue;
                                
                                ArrayList<WayTrackPoint> mapPoints = new ArrayList<WayTrackPoint>();
                                for (int j = 0; j < jarr2.length(); j++)
                                {
                                    WayTrackPoint p = WayTrackPoint.fromJson(jarr2.getJSONObject(j));
                                    p.wayId = id;
                                    mapPoints.add(p);
                                }
                                
                                FishTrackerApplication.database.saveWayPoints(mapPoints);                                
                                // The value published is the 1-based index within this file's
                                // array, not a running total: a file with three tracks reports
                                // "1", "2", "3".
                                publishProgress((i + 1) + "");
                            }
                        }
                        else if ("stones".equals(contentType))
                        {
                            JSONArray jarr = JsonHelper.optJSONArray(root, "data");
                            
                            if (jarr == null)
                                continue;
                            
                            // Stones are batched and written with one upsert after the loop.
                            // hasStoneAt checks the database only, so two entries with the same
                            // lat and lng in one file both pass.
                            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
                            for (int i = 0; i < jarr.length(); i++)
                            {
                                JSONObject o = jarr.getJSONObject(i);
                                double lat = JsonHelper.optDouble(o, "lat");
                                double lng = JsonHelper.optDouble(o, "lng");
                                int owner = JsonHelper.optInt(o, "Owner");
                                String notes = JsonHelper.optString(o, "Remarks");
                                int type = JsonHelper.optInt(o, "StoneType");
                                if (!FishTrackerApplication.database.hasStoneAt(lat, lng))
                                {
                                    ContentValues stoneVal = new ContentValues();
                                    stoneVal.put("lat", lat);
                                    stoneVal.put("lng", lng);
                                    stoneVal.put("notes", notes);
                                    stoneVal.put("type", type);
                                    stoneVal.put("owner", owner);
                                    values.add(stoneVal);  
                                    // Progress is published only for new stones, so skipped
                                    // positions leave gaps in the reported indexes.
                                    publishProgress((i + 1) + "");
                                }
                            }
                            
                            if (values.size() > 0)
                            {
                                FishTrackerApplication.database.upsertStonePoints(values);
                            }
                        }
                        else if ("markers".equals(contentType))
                        {
                            JSONArray jarr = JsonHelper.optJSONArray(root, "data");
                            
                            ArrayList<BuoyTrackPoint> mapPoints = new ArrayList<BuoyTrackPoint>();
                            if (jarr != null)
                            {
                                // Markers are not checked for duplicates; they are numbered after
                                // the latest saved buoy point. If its seq is 41, the imported
                                // points get 42, 43 and so on; an empty table starts at 1.
                                BuoyTrackPoint lastPoint = FishTrackerApplication.database.getLatestBuoyPoint();
                                long nextSeq = lastPoint != null ? lastPoint.seq + 1 : 1;
                                for (int i = 0; i < jarr.length(); i++)
                                {
                                    BuoyTrackPoint p = BuoyTrackPoint.fromJson(jarr.getJSONObject(i));
                                    p.seq = nextSeq++;
                                    mapPoints.add(p);
                                    publishProgress((i + 1) + "");
                                }
                                
                                if (mapPoints.size() > 0)
                                {
                                    FishTrackerApplication.database.saveBuoyPoints(mapPoints); 
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception from reading, decrypting, parsing or saving leaves the
                        // file in place, so it is tried again on the next import.
                        failed = true;
                        ex.printStackTrace();
                    }
                    finally
                    {
                        if (!failed)
                            child.delete();
                    }
                }                
            }
        }
        
        /**
         * Scans from the root of external storage; the result is always 0 and is not used by
         * onPostExecute.
         */
        public Integer doInBackground(Void... unused) 
        {
            importFilesFrom(Environment.getExternalStorageDirectory());
            return 0;
        }
        
        /**
         * Runs on the UI thread with the latest index string published by importFilesFrom.
         */
        public void onProgressUpdate(String... values) 
        {
            UiUtils.appendAndSet(
                    UiUtils.newStringBuilder(""),
                    values[0],
                    totalRecordsView);
        }
        
        /**
         * AsyncTask calls this only for a task that was not cancelled, so a cancelled task leaves
         * the progress bar to the task that replaced it.
         */
        public void onPostExecute(Integer result) 
        {
            progressBar.setVisibility(View.INVISIBLE);
            if (!isCancelled())
            {
                
            }
        }
    }

    @Override
    public void onClick(View v) 
    {
    }
}
