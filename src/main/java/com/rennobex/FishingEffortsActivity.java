package com.rennobex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.BaseActivity;
import unnamed.EffortsMapListener;
import unnamed.Expedition;
import unnamed.GridCell;
import unnamed.GridOverlayManager;
import unnamed.ServerApi;
import unnamed.UiUtils;

/**
 * Map screen that loads the last 30 days of expeditions, merges their grid cells and draws them as
 * an overlay.
 */
public class FishingEffortsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Map overlay for displaying efforts
     */
    public GridOverlayManager overlayHelper;

    /**
     * Map view in the page for display the location
     */
    public MapView mapView;

    /**
     * Load task for getting the efforts. An asynctask is used so that the UI
     * is not blocked when loading data.
     */
    public EffortsLoader loadTask;

    /**
     * Flag used to prevent the map from recentering
     */
    public boolean skipRecenter = false;

    /**
     * Formatter with one decimal, rounding up
     */
    public DecimalFormat zoomFormat = new DecimalFormat("0.0");

    /**
     * Label views in the page
     */
    public TextView zoomView, colorLabel1, colorLabel2, colorLabel3, colorLabel4, colorLabel5;

    /**
     * List of efforts to display
     */
    public ArrayList<GridCell> efforts = new ArrayList<GridCell>();

    /**
     * Date display formatter
     */
    private static SimpleDateFormat tripFormat = new SimpleDateFormat("hh:mm a");
    private static SimpleDateFormat footerFormat = new SimpleDateFormat("MM/dd/yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishing_efforts);
        // CEILING rounds toward positive infinity, so 10.01 formats as "10.1".
        zoomFormat.setRoundingMode(RoundingMode.CEILING);
        // Set the location in the text box
        zoomView = (TextView) findViewById(R.id.zoomView);

        mapView = (MapView) findViewById(R.id.map);

        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);

        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        mapView.setUseDataConnection(true);

        overlayHelper = new GridOverlayManager(mapView, this);

        mapView.getController().setZoom(10);
        mapView.postInvalidate();

        mapView.setMapListener(new EffortsMapListener(this));

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        colorLabel1 = (TextView) findViewById(R.id.color1);
        colorLabel2 = (TextView) findViewById(R.id.color2);
        colorLabel3 = (TextView) findViewById(R.id.color3);
        colorLabel4 = (TextView) findViewById(R.id.color4);
        colorLabel5 = (TextView) findViewById(R.id.color5);
        colorLabel1.setText("< 20%");
        colorLabel2.setText("< 40%");
        colorLabel3.setText("< 60%");
        colorLabel4.setText("< 80%");
        colorLabel5.setText("< 100%");
        // Starts a load only when none is running, so a second task cannot clear efforts while the
        // first is filling it.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new EffortsLoader();
            showProgress();
            // Passed to doInBackground as days[0].
            loadTask.execute(30 /* Days */);
        }
    }

    /**
     * Recenter the map using the given coordinates.
     */
    public void updateMap(double lat, double longi) {
        // With skipRecenter set, the overlays are removed and not re-added, so no grid shows until
        // messageHandler clears the flag.
        if (skipRecenter) {
            mapView.getOverlays().clear();
        } else {
            mapView.getOverlays().clear();
            mapView.getController().setCenter(new GeoPoint(lat, longi));
            overlayHelper.addOverlaysToMap();
            mapView.invalidate();
        }
        zoomView.setText(UiUtils.newStringBuilder("Zoom: ")
                .append(mapView.getZoomLevel())
                .append("(").append(mapView.getMaxZoomLevel()).append(")")
                .toString());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Task for loading fishing efforts
     */
    public class EffortsLoader extends AsyncTask<Integer, Integer, Void> {
        /**
         * First point of the last loaded grid
         */
        public double lastLatitude = 0;
        public double lastLongitude = 0;


        /**
         * Runs off the UI thread. Cells with the same gridKey are merged into the first one seen,
         * whose catchCount becomes the sum; that object is changed in place.
         */
        @Override
        public Void doInBackground(Integer... days) {
            HashMap<String, GridCell> gridCells = new HashMap<String, GridCell>();
            efforts.clear();
            // Load the grid cells available
            try {
                for (Expedition expedition : ServerApi.instance.getExpeditions(
                        days[0])) {
                    for (GridCell effort : expedition.grids) {
                        // Check if we already have this effort
                        GridCell effort2 = gridCells.get(effort.gridKey());

                        if (effort2 == null) {
                            // This is a new effort, add to the list
                            gridCells.put(effort.gridKey(), effort);
                        } else {
                            // Effort already exists, update the number of grids for aggregation
                            effort2.catchCount += effort.catchCount;
                        }
                    }

                }
            } catch (Exception e) {
                // A failed fetch is only logged; cells merged before the failure are still shown.
                e.printStackTrace();
            }

            // gridCells was only for getting the number of grids. Now convert them for display
            Set<String> keys = gridCells.keySet();
            for (String key : keys) {
                GridCell effort = gridCells.get(key);
                efforts.add(effort);

                // HashMap order is undefined, so the map centres on the first point of whichever
                // cell comes last. With no points at all it stays at 0, 0.
                if (effort.gridPoints.size() > 0) {
                    lastLatitude = effort.gridPoints.get(0).getLatitude();
                    lastLongitude = effort.gridPoints.get(0).getLongitude();
                }
            }
            overlayHelper.buildOverlays(10, efforts);
            return null;
        }

        @Override
        public void onPostExecute(Void empty) {
            // Runs on the UI thread, where the map may be changed.
            hideProgress();
            updateMap(lastLatitude, lastLongitude);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Handler that reloads the grids and recenters the map on its current center
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Clears skipRecenter and recenters on the current centre, so the grid is redrawn
            // without moving the map.
            skipRecenter = false;
            overlayHelper.buildOverlays(10, efforts);
            updateMap(mapView.getMapCenter().getLatitude(),
                    mapView.getMapCenter().getLongitude());
        }
    };

}
