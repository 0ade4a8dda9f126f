/*
 * Shows the owner's expeditions as a scrollable list of rows. onCreate shows a progress indicator
 * and starts LoadVesselsTask, which fetches expeditions from ServerApi off the main thread and
 * records the code of any CodedException. onPostExecute then hides the progress and either hands
 * the list to showVessels, which builds a VesselAdapter and attaches it to the ListView, or passes
 * the code to handleHttpError. Each row has two buttons, and each opens either the monitor screen
 * or the fuel screen for that row's expedition, passing its id through intent extras.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.Expedition;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class BoatOwnerVesselsListActivity extends BaseActivity implements View.OnClickListener {

    public ListView vesselList;
    public VesselAdapter vesselAdapter;
    /**
     * Shared by every row to render start and end times as a two-digit day and month followed by a
     * four-digit year.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    ////========================================================================
    // ACTIVITY EVENTS
    ////========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owner_boats);
        vesselList = findViewById(R.id.list);
        vesselList.setScrollingCacheEnabled(false);

        // onPostExecute hides the progress indicator whether the load succeeds or fails.
        showProgress();
        LoadVesselsTask loadTask = new LoadVesselsTask();
        loadTask.execute();
    }

    @Override
    public void onClick(View view) {

    }

    ////========================================================================
    // VESSELS LIST TASKS
    ////========================================================================

    public class LoadVesselsTask extends AsyncTask<String, Void, ArrayList<Expedition>> {
        /**
         * Written on the background thread and read in onPostExecute; zero means the fetch
         * succeeded.
         */
        public int errorCode = 0;

        @Override
        public ArrayList<Expedition> doInBackground(String... v) {
            // Starts as an empty list, so a failed fetch still returns a non-null list, though
            // onPostExecute ignores it when errorCode is set.
            ArrayList<Expedition> result = new ArrayList<Expedition>();
            try {
                result = ServerApi.api.getExpeditions(30);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }

            return result;
        }

        @Override
        public void onPostExecute(ArrayList<Expedition> result) {
            hideProgress();
            if (errorCode == 0) {
                showVessels(BoatOwnerVesselsListActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Static, but it acts on the given activity; each call replaces the adapter, so only the
     * newest result is shown.
     */
    public static void showVessels(BoatOwnerVesselsListActivity app, ArrayList<Expedition> result) {
        app.vesselAdapter = app.new VesselAdapter(app, result);
        app.vesselList.setAdapter(app.vesselAdapter);
    }


    ///========================================================================
    // VESSELS LIST ADAPTER
    ////========================================================================

    public class VesselAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ArrayList<Expedition> vessels = new ArrayList<>();

        public VesselAdapter(Context context, ArrayList<Expedition> items) {
            inflater = LayoutInflater.from(context);
            vessels = items;
        }

        @Override
        public int getCount() {
            return vessels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list or a position past the end, where a plain get would
            // throw.
            return vessels != null && position < vessels.size() ? vessels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h = null;
            // A recycled row already carries its ViewHolder in its tag, so the child view lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.owner_boat_row, null);
                h = new ViewHolder();
                h.pointView = (TextView)convertView.findViewById(R.id.point);
                h.fuelView = (TextView)convertView.findViewById(R.id.fuel);
                h.distanceView = (TextView)convertView.findViewById(R.id.distance);
                h.timeView = (TextView)convertView.findViewById(R.id.time);
                h.tripView = (TextView)convertView.findViewById(R.id.trip);
                h.fuelButton = (Button)convertView.findViewById(R.id.fuelBtn);
                h.navigationButton = (Button)convertView.findViewById(R.id.navigation);
                convertView.setTag(h);
            } else h = (ViewHolder) convertView.getTag();

            final Expedition expedition = vessels.get(position);
            // The point text is set only when the expedition has an owner.
            if (expedition.owner != null) {
                h.pointView.setText(expedition.owner.expiresOn);
            }
            // The cast binds before the division, so totalArea is truncated to an int and then
            // integer-divided: 12345.6 becomes 12345, then 12 km.
            int distance = (int)expedition.totalArea /1000;
            h.distanceView.setText("Distance: " + distance + " km");
            StringBuilder fuel = UiUtils.newStringBuilder("Fuel: ");
            UiUtils.appendIntToView(fuel, expedition.fuel, h.fuelView);
            StringBuilder trip = UiUtils.newStringBuilder("Time: ");
            trip.append(DateUtils2.formatDuration(expedition.totalGridCount));
            h.timeView.setText(trip.toString());
            h.tripView.setText(DateUtils2.formatMillis(expedition.startTime, dateFormat) +
                    " - " + DateUtils2.formatMillis(expedition.endTime, dateFormat));

            // Listeners are reassigned on every bind, so a recycled row's buttons act on the
            // expedition now shown in it.
            h.navigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(BoatOwnerVesselsListActivity.this, BoatOwnerVesselMonitorActivity.class);
                    // The monitor screen gets the id in its own type, while the fuel button below
                    // sends it as a string.
                    i.putExtra("extra", expedition.id);
                    i.putExtra("extra1", expedition.userId);
                    BoatOwnerVesselsListActivity.this.startActivity(i);
                }
            });

            h.fuelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(BoatOwnerVesselsListActivity.this, FuelDetailActivity.class);
                    // Concatenating with an empty string makes the id a String extra, so the fuel
                    // screen must read it as a string; deviceType is added only when an owner
                    // exists.
                    i.putExtra("extra", "" + expedition.id);
                    if (expedition.owner != null) {
                        i.putExtra("extra1", expedition.owner.deviceType);
                    }
                    BoatOwnerVesselsListActivity.this.startActivity(i);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView pointView;
            public TextView fuelView;
            public TextView distanceView;
            public TextView timeView;
            public TextView tripView;
            public Button navigationButton;
            public Button fuelButton;
        }
    }
}
