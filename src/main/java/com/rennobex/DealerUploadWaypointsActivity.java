/*
 * Lets a dealer pick plain-text waypoint files, parse each one into a named route of geographic
 * points, and upload a route for the service passed in by DealerHomeActivity. onCreate reads the
 * Credit and Service extras and opens a content picker. onActivityResult reads the picked file
 * line by line, turns each comma-separated pair of dash-separated coordinates into a GeoPoint,
 * adds a Route to the shared routes list and rebuilds the list adapter. UploadTask sends a route's
 * points as a JSON array along with its page count and name, and on success deletes the local file
 * and closes the screen.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DealerWaypointClickListener;
import unnamed.GeoFormat;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class DealerUploadWaypointsActivity extends BaseActivity {

    public ListView listView;
    public RouteAdapter adapter;
    /**
     * Grows across picks: each successful pick appends one Route, and the adapter is rebuilt over
     * this same list.
     */
    public ArrayList<Route> routes = new ArrayList<Route>();

    public Credit credit;
    /**
     * Its id names the service the route is uploaded for.
     */
    public Service service;

    public class Route {

        public ArrayList<GeoPoint> points;
        public String name;
        public File file;
        /**
         * Derived in the constructor from the point count and sent along with the upload.
         */
        public int pageCount;

        public Route(ArrayList<GeoPoint> points, String name, File file) {
            this.points = points;
            this.name = name;
            this.file = file;

            // pages of 49 points each
            int count = points.size() / 49;
            // For example, 100 points give 100 / 49 = 2, plus one for a remainder of 2, making 3
            // pages. 50 points leave a remainder of 1 and give 1 page, and a single point gives 0
            // pages.
            if (points.size() % 49 > 1) {
                count++;
            }

            this.pageCount = count;
        }
    }

    public class RouteAdapter extends BaseAdapter {
        public ArrayList<Route> routes = new ArrayList<Route>();
        public LayoutInflater inflater = null;

        public RouteAdapter(ArrayList<Route> routes) {
            this.routes = routes;

            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return routes.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Inflates a new row on each call and ignores the recycled view.
            View vi = inflater.inflate(R.layout.dealer_upload_row, null);
            TextView name = (TextView)vi.findViewById(R.id.name);
            TextView records = (TextView)vi.findViewById(R.id.records);
            TextView pageSize = (TextView)vi.findViewById(R.id.pagesize);
            Route svc = routes.get(arg0);

            // Because of the leading empty append, a null name becomes the text "null" instead of
            // null being passed on.
            name.setText(new StringBuilder().append("").append(svc.name).toString());
            records.setText(getString(R.string.label_total_size) + ": " + svc.points.size());
            UiUtils.appendIntToView(new StringBuilder().append(getString(R.string.label_page)).append(": "), svc.pageCount, pageSize);
            return vi;
        }
    }

    public class UploadTask extends AsyncTask<Void, Integer, Integer> {

        public Route route;
        public int errorCode = 0;

        public UploadTask(Route route) {
            super();
            this.route = route;
        }

        @Override
        public Integer doInBackground(Void... params) {
            try {
                // Each point becomes an object with lat and lng keys, in the route's order.
                JSONArray points = new JSONArray();
                for (GeoPoint point: route.points) {
                    JSONObject obj = new JSONObject();

                    obj.put("lat", point.getLatitude());
                    obj.put("lng", point.getLongitude());

                    points.put(obj);
                }

                // Sends service.id from the extras, so service must be non-null by the time a
                // route is uploaded.
                ServerApi.instance.uploadRoute(service.id, points, route.pageCount, route.name);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            } catch (JSONException e) {
                e.printStackTrace();
                // -1 is used for a failure while building the JSON, and handleHttpError receives
                // it like any server code.
                errorCode = -1;
            }
            return Integer.valueOf(0);
        }

        @Override
        public void onPostExecute(Integer result) {
            hideProgress();

            if (errorCode == 0) {
                // The local file is removed only after a successful upload, and then the screen
                // closes. On failure the file is kept.
                route.file.delete();
                finish();
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME and falls back to the last name segment of file's path.
     * The cursor is closed in finally even when a name is returned.
     */
    private String displayName(Uri uri, File file) {
        Cursor c = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && c.getString(0) != null) {
                    return c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return file.getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker started in onCreate. A cancelled pick or null data
        // changes nothing.
        if (requestCode == 1) {
            if (resultCode==Activity.RESULT_OK && data != null){
                // Reads the picked Uri through the content resolver; the File is kept from its
                // path for later removal.
                String fpath = data.getData().getPath();
                File file = new File(fpath);

                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(data.getData())));
                    try {

                        ArrayList<String> lines = new ArrayList<String>();
                        // Blank and whitespace-only lines are dropped before parsing, and other
                        // lines keep their original spacing.
                        String line = br.readLine();
                        while (line != null) {
                            if (line.trim().length() > 0) {
                                lines.add(line);
                            }

                            line = br.readLine();
                        }

                        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

                        for (String str: lines) {
                            // Each line must look like lat,lng, with each coordinate split into
                            // three dash-separated parts. A line with fewer parts throws
                            // ArrayIndexOutOfBoundsException, and the outer catch then abandons
                            // the whole file, so no route is added.
                            String coords[] = str.split(",");

                            if (coords.length == 0) {
                                continue;
                            }

                            String latParts[] = coords[0].split("-");
                            if (latParts.length == 0) {
                                continue;
                            }

                            // The third part is divided by 1000 and multiplied by 60 before being
                            // passed as the third dmsToDecimal argument. For example, a third part
                            // of 500 becomes 30.0.
                            double lat = GeoFormat.dmsToDecimal(GeoFormat.parseDoubleSafe(latParts[0]), GeoFormat.parseDoubleSafe(latParts[1]), GeoFormat.parseDoubleSafe(latParts[2]) / 1000.0 * 60.0);

                            System.out.println(lat);

                            String longParts[] = coords[1].split("-");
                            if (longParts.length == 0) {
                                continue;
                            }

                            double lng = GeoFormat.dmsToDecimal(GeoFormat.parseDoubleSafe(longParts[0]), GeoFormat.parseDoubleSafe(longParts[1]), GeoFormat.parseDoubleSafe(longParts[2]) / 1000.0 * 60.0);


                            GeoPoint point = new GeoPoint(lat, lng);

                            points.add(point);
                        }

                        // A file with no parsed points adds no route, but the adapter is still
                        // rebuilt below.
                        if (points.size() > 0) {
                            // The file name must contain ".rennobex". If it does not, p is -1,
                            // substring throws, and no route is added.
                            String name = displayName(data.getData(), file);
                            int p = name.indexOf(".rennobex");
                            String fileName = name.substring(0, p);
                            Route route = new Route(points, fileName, file);

                            routes.add(route);
                        }
                    } finally {
                        br.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Runs even when parsing failed, so after each pick the list shows every route
                // gathered so far.
                adapter = new RouteAdapter(routes);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new DealerWaypointClickListener(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dealer_waypoints_upload);

        listView = (ListView)findViewById(R.id.list);

        // The extras are keyed extra and extra1, matching what DealerHomeActivity.onClick puts.
        credit = getIntent().getParcelableExtra("extra");
        service = getIntent().getParcelableExtra("extra1");

        // Opens the system content picker for text files right away, and the pick comes back in
        // onActivityResult with request code 1.
        Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
        intent2.setType("text/plain");
        startActivityForResult(intent2, 1);

     }
}
