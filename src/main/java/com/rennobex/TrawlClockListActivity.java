/*
 * Shows the stored trawl-clock records newest first, with a running total of time and distance
 * underneath. onCreate starts a LoadTask that reads every row of the TrawlClock table into
 * TrackStats objects off the UI thread. onPostExecute then hides the progress bar, fills a
 * ClockAdapter and writes the summed duration and distance into the two total fields. onPause
 * cancels a running load, and onResume starts a new one only when the last was cancelled.
 * Distances are passed through FishTrackerApplication.convertSpeedToUnits before they are
 * formatted.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;
import unnamed.TrackStats;

public class TrawlClockListActivity extends BaseActivity
{
    /**
     * Shared formatter; "hh" with "a" gives a 12-hour clock, so 14:05 prints as 02:05 PM.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

    public LoadTask loadTask;

    public ListView clockListView;
    public ProgressBar progressBar;

    /**
     * One decimal place, so 3.46 prints as "3.5".
     */
    public DecimalFormat distanceFormat = new DecimalFormat("0.0");

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trawl_clock_list);

        clockListView = (ListView)findViewById(R.id.clockList);
        progressBar = (ProgressBar)findViewById(R.id.progressBar2);

        loadTask = new LoadTask();
        loadTask.execute();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(loadTask != null)
        {
            // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask never reaches
            // onPostExecute, which is why onResume restarts it.
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                loadTask.cancel(true);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A finished task is not cancelled, so returning after a complete load does not reload; a
        // new instance is needed because an AsyncTask can be executed only once.
        if(loadTask != null && loadTask.isCancelled())
        {
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    public class LoadTask extends AsyncTask<Void, Void, ArrayList<TrackStats>>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public ArrayList<TrackStats> doInBackground(Void... A)
        {
            Cursor cursor;

            ArrayList<TrackStats> items = new ArrayList<>();

            // ORDER BY 1 DESC sorts on the first column, descending; the row reads below need
            // columns named start, end and distance.
            cursor = FishTrackerApplication.database.database.rawQuery("SELECT * FROM TrawlClock ORDER BY 1 DESC", null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    TrackStats item = new TrackStats();

                    // start and end are millisecond timestamps, as both Date and
                    // TimeUnit.MILLISECONDS treat them that way.
                    item.startTime = cursor.getLong(cursor.getColumnIndex("start"));
                    item.endTime = cursor.getLong(cursor.getColumnIndex("end"));
                    item.distance = cursor.getDouble(cursor.getColumnIndex("distance"));

                    items.add(item);
                }

                cursor.close();
            }

            return items;
        }

        @Override
        public void onPostExecute(ArrayList<TrackStats> items)
        {
            long totalDuration = 0;
            double totalDist = 0.0;

            progressBar.setVisibility(View.GONE);

            if (items != null)
            {
                ClockAdapter itemAdapter = new ClockAdapter(TrawlClockListActivity.this);
                itemAdapter.addAll(items);

                clockListView.setAdapter(itemAdapter);

                TextView textTotalMin = (TextView) findViewById(R.id.totalMin);
                TextView textTotalNauticals = (TextView) findViewById(R.id.totalNauticals);

                for(TrackStats stats : items)
                {
                    totalDist += stats.distance;
                    // Each record adds end minus start, so the total is the sum of the individual
                    // durations.
                    totalDuration += (stats.endTime - stats.startTime);
                }

                double nauticals = FishTrackerApplication.convertSpeedToUnits(totalDist);
                textTotalNauticals.setText(distanceFormat.format(nauticals));

                // The int cast drops partial minutes: 5,430,000 ms gives 90 minutes, so 1 hour and
                // 30 minutes, shown as "01:30".
                int minutesTotal = (int)TimeUnit.MILLISECONDS.toMinutes(totalDuration);
                int hours = minutesTotal / 60;
                int minutes = minutesTotal % 60;
                String timeStr = String.format("%02d:%02d", hours, minutes);

                textTotalMin.setText(timeStr);
            }
        }
    }

    public class ClockAdapter extends ArrayAdapter<TrackStats>
    {
        public Context context;

        public ClockAdapter(Context context)
        {
            // Rows come from trawl_clock_row, inflated in getView, so the layout given here does
            // not shape them.
            super(context, R.layout.saveas_point_adapter);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;
            TextView textDuration, textDist, textDate;

            // The cast needs the adapter's context to be an Activity; each call inflates a new
            // row.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.trawl_clock_row, parent, false);

            textDuration = (TextView)view.findViewById(R.id.duration);
            textDist = (TextView)view.findViewById(R.id.distance);
            textDate = (TextView)view.findViewById(R.id.date);

            TrackStats clock = getItem(position);
            double dist = FishTrackerApplication.convertSpeedToUnits(clock.distance);
            long dt = clock.endTime - clock.startTime;

            int minutesTotal = (int)TimeUnit.MILLISECONDS.toMinutes(dt);
            int hours = minutesTotal / 60;
            int minutes = minutesTotal % 60;
            // For 2,700,000 ms this gives 45 minutes and the text "00:45 mins".
            String timeStr = String.format("%02d:%02d mins", hours, minutes);

            try
            {
                // On an exception the trace is printed and the date field keeps its layout text.
                textDate.setText(dateFormat.format(new Date(clock.startTime)));
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }

            textDuration.setText(timeStr);
            textDist.setText(distanceFormat.format(dist) + " " + FishTrackerApplication.getSpeedUnitLabel());

            return view;
        }
    }
}
