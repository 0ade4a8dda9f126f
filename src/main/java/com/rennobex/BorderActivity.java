/*
 * Lists the borders available from the server and marks the ones already stored in the local
 * database. LoadBordersTask first collects the ids of locally stored borders into usedBorderIds,
 * then fetches the server list. On success showBorders attaches a BorderAdapter and a
 * BorderItemClickListener built from the same list; otherwise handleHttpError receives the error
 * code. A stored border's row shows a check box if it is the selected one, or else a delete icon
 * that removes it locally and closes the screen. downloadBorder fetches a border's boundary file
 * and saves it with the border.
 */
package com.rennobex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Border;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BorderItemClickListener;
import unnamed.CodedException;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class BorderActivity extends LoadingIndicator {

    public BorderAdapter bordersAdapter;
    public ListView bordersList;
    /**
     * Set once at creation from FishTrackerApplication.getSponsorId() and compared with each
     * border's personId to decide which stored border gets the check box.
     */
    public int selectedBorderId;
    /**
     * Used as a set: keys and values are both the border id, and only containsKey is read.
     */
    public HashMap<Integer, Integer> usedBorderIds = new HashMap<Integer, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.borders);
        bordersList = (ListView) findViewById(R.id.list);
        selectedBorderId = FishTrackerApplication.getSponsorId();

        showProgress();
        new LoadBordersTask().execute();
    }

    public class LoadBordersTask extends AsyncTask<Void, Void, ArrayList<Border>> {
        public int errorCode = 0;

        @Override
        public ArrayList<Border> doInBackground(Void... v) {
            ArrayList<Border> result = null;
            try {
                ArrayList<Border> borders = FishTrackerApplication.database.getBorders();
                // Filled on the background thread before the server call, so the adapter built
                // later in onPostExecute sees every local id.
                for (Border b: borders) usedBorderIds.put(b.id, b.id);

                // On a CodedException the result stays null, and onPostExecute takes the error
                // branch instead of using it.
                result = ServerApi.api.getBorders();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return result;
        }

        @Override
        public void onPostExecute(ArrayList<Border> borders) {
            hideProgress();
            if (errorCode == 0) showBorders(BorderActivity.this, borders);
            else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * The adapter and the item click listener share one list, so their positions line up.
     */
    public static void showBorders(BorderActivity activity, ArrayList<Border> result) {
        activity.bordersAdapter = activity.new BorderAdapter(result);
        activity.bordersList.setAdapter(activity.bordersAdapter);
        activity.bordersList.setOnItemClickListener(new BorderItemClickListener(activity, result));
    }

    public class BorderAdapter extends BaseAdapter {

        public List<Border> borders = new ArrayList<Border>();
        public LayoutInflater inflater = null;

        public BorderAdapter(ArrayList<Border> items) {
            borders = items;
            inflater = (LayoutInflater)BorderActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return borders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself; BorderItemClickListener receives the list separately.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, so no icon or listener carries over from another
            // row.
            View vi = inflater.inflate(R.layout.border_row, null);
            TextView nameView = (TextView)vi.findViewById(R.id.name);
            ImageView deleteView = (ImageView)vi.findViewById(R.id.deleteBorder);

            final Border border = borders.get(position);
            nameView.setText(border.name);
            // There are three states: a border not stored locally shows no icon; a stored border
            // whose positive personId matches the selected id shows a check box with no click
            // action; any other stored border shows the trash icon.
            if (usedBorderIds.containsKey(border.id)) {
                if (border.personId > 0 && selectedBorderId == border.personId) {
                    deleteView.setOnClickListener(null);
                    deleteView.setImageResource(R.drawable.ic_check_box_black_24dp);
                } else {
                    deleteView.setImageResource(R.mipmap.ic_thrash1);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting finishes the activity instead of refreshing the list, so
                            // stored ids are read again only when the screen is reopened.
                            FishTrackerApplication.database.deleteBorder(border);
                            BorderActivity.this.finish();
                        }
                    });
                }
            } else {
                deleteView.setImageBitmap(null);
            }

            return vi;
        }
    }

    public class DownloadBorderTask extends AsyncTask<Void, Void, Void> {

        public int errorCode = 0;
        public String fileName = null;
        public Border border = null;

        public DownloadBorderTask(String filename, Border b) {
            fileName = filename;
            border = b;
        }

        @Override
        public Void doInBackground(Void... v) {
            // The file name from downloadBorder becomes the last path segment of the download URL.
            String url = String.format("http://www.server.example:3001/api/Containers/borders/download/%s", fileName);
            JsonHelper json = ServerApi.api.downloadBorderFile(url);
            // The boundary is stored only when the helper reports intValue 1001; any other value
            // leaves the database untouched.
            if (json.intValue == 1001) {
                border.boundaryJson = json.stringValue;
                FishTrackerApplication.database.saveBorder(border);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            hideProgress();
            if (errorCode != 0) handleHttpError(errorCode);
        }
    }

    /**
     * Progress is shown before the task starts and hidden by the task when it ends; the file name
     * is built from the border id and the ".txt" suffix.
     */
    public static void downloadBorder(BorderActivity app, Border border) {
        app.showProgress();
        StringBuilder b = new StringBuilder().append("");
        String fileName = UiUtils.appendIntAndString(b, border.id, ".txt");
        DownloadBorderTask downloadTask = app.new DownloadBorderTask(fileName, border);
        downloadTask.execute();
    }
}
