package com.rennobex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.Expedition;
import unnamed.GeoEvent;
import unnamed.GeoFormat;
import unnamed.SearchDateClickListener;
import unnamed.ServerApi;
import unnamed.VesselDismissTouchListener;
import unnamed.VesselItemClickListener;
import unnamed.VesselMapListener2;
import unnamed.VesselPolygonTouchListener;

/**
 * The fisheries office's map of the vessels that were near a place: the search dialog takes the
 * place (degrees and minutes), the day and, optionally, a window of hours; the vessels whose track
 * passed within 5 km of the place in that time are listed and marked on the map, around the area.
 * Started from the office's home (today) or from a report ("extradate": the report's day, in
 * milliseconds).
 */
public class VesselMonitorActivity extends BaseActivity implements View.OnClickListener {

    /** The day searched. */
    public static Date reportDate = new Date();
    /**
     * Formats in the device's default time zone; used both for the server's day strings and for
     * the day comparison in inSearchedTime.
     */
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /** How near (in metres) a vessel must have come to the place. */
    public static final double NEAR_METRES = 5000;

    public MapView mapView;
    public TextView zoomView;
    public ListView listView;
    public Button searchButton;
    public EditText latDegField;
    public EditText latMinField;
    public EditText lngDegField;
    public EditText lngMinField;

    public double latitude;
    public double longitude;
    /** The window of the search, -1 for the whole day. */
    public long startTime = -1;
    public long endTime = -1;
    public boolean refreshPending = false;

    public ArrayList<Polygon> restrictedAreas = new ArrayList<Polygon>();
    public ArrayList<Marker> vesselMarkers = new ArrayList<Marker>();

    /** Rebuilds the map's overlays once the zooming is over. */
    public final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshPending = false;
            showOverlays();
        }
    };

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public Button dateButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(reportDate);
            // The picker opens on the day searched. Calendar.MONTH is zero-based, as
            // DatePickerDialog expects.
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            // Only the date part is set; the time of day is kept from now, which is harmless
            // because days are compared through dayFormat.
            calendar.set(year, month, day);
            reportDate = calendar.getTime();
            // dateButton may be unset; the searched day changes anyway.
            if (dateButton != null) {
                dateButton.setText(dayFormat.format(reportDate));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vessel_monitor);

        // Resets the shared static day on each create; a missing "extradate" means now.
        reportDate = new Date(getIntent().getLongExtra("extradate", System.currentTimeMillis()));

        zoomView = (TextView) findViewById(R.id.zoomView);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new VesselItemClickListener(this));
        searchButton = (Button) findViewById(R.id.srchbutton);
        searchButton.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(12.0D);
        mapView.setMapListener(new VesselMapListener2(this));
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            showSearchDialog();
        }
    }

    /** The search dialog: place, day and hours; searching closes it and starts the load. */
    public void showSearchDialog() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.vessel_search_pop, null, false);
        latDegField = (EditText) popupView.findViewById(R.id.latDeg);
        latMinField = (EditText) popupView.findViewById(R.id.latMin);
        lngDegField = (EditText) popupView.findViewById(R.id.lngDeg);
        lngMinField = (EditText) popupView.findViewById(R.id.lngMin);
        View hoursView = popupView.findViewById(R.id.timeLayout);

        ArrayList<String> hours = new ArrayList<String>();
        // "--" at position 0 means no hour, so hour h sits at position h + 1, e.g. "7:00" is
        // position 8.
        hours.add("--");
        for (int hour = 0; hour < 24; hour++) {
            hours.add(hour + ":00");
        }
        Spinner startSpinner = (Spinner) popupView.findViewById(R.id.from);
        Spinner endSpinner = (Spinner) popupView.findViewById(R.id.to);
        startSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hours));
        endSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, hours));

        AlertDialog dialog = new AlertDialog.Builder(this).setView(popupView).create();
        Button dateButton = (Button) popupView.findViewById(R.id.date);
        dateButton.setText(dayFormat.format(reportDate));
        dateButton.setOnClickListener(new SearchDateClickListener(this, dateButton, hoursView));
        // The dialog is passed to both listeners so either can close it.
        popupView.findViewById(R.id.save).setOnTouchListener(new VesselPolygonTouchListener(this, startSpinner, endSpinner, dialog));
        popupView.findViewById(R.id.cancel).setOnTouchListener(new VesselDismissTouchListener(this, dialog));
        dialog.show();
    }

    public void centerMap(double lat, double lng) {
        mapView.getController().setCenter(new GeoPoint(lat, lng));
    }

    /** Puts the searched area and the vessels found on the map. */
    public void showOverlays() {
        // Everything is cleared and both lists are re-added, so any other overlay is dropped on
        // each refresh. Areas are added first so the markers are drawn over them.
        mapView.getOverlays().clear();
        mapView.getOverlays().addAll(restrictedAreas);
        mapView.getOverlays().addAll(vesselMarkers);
        mapView.invalidate();
    }

    /** Whether an event of a track falls in the searched time (the searched day, or the hours). */
    public boolean inSearchedTime(GeoEvent event) {
        // Both ends are needed; with only one set, the whole day is searched.
        if (startTime >= 0 && endTime >= 0) {
            return event.time >= startTime && event.time <= endTime;
        }
        // Compares calendar-day strings, so events at 23:59 and at 00:01 the next day fall on
        // different days.
        return dayFormat.format(new Date(event.time)).equals(dayFormat.format(reportDate));
    }

    /**
     * Loads the expeditions of the searched day (and the day after, for a window past midnight) and
     * keeps those whose track came near the place (latitude, longitude) in the searched time, with
     * the first event that did.
     */
    public class LoadTask extends AsyncTask<Double, Void, ArrayList<Expedition>> {
        public int errorCode = 0;
        public ArrayList<GeoEvent> nearEvents = new ArrayList<GeoEvent>();

        @Override
        public ArrayList<Expedition> doInBackground(Double... place) {
            ArrayList<Expedition> near = new ArrayList<Expedition>();
            try {
                Calendar next = Calendar.getInstance();
                next.setTime(reportDate);
                // The day after is fetched too, so a window past midnight still finds its events;
                // adding to DAY_OF_MONTH rolls over the month and year.
                next.add(Calendar.DAY_OF_MONTH, 1);
                for (Expedition expedition : ServerApi.instance.getExpeditions(dayFormat.format(reportDate), dayFormat.format(next.getTime()))) {
                    for (GeoEvent event : expedition.events) {
                        // place[0] is the latitude and place[1] the longitude. The distance is
                        // compared with NEAR_METRES, so it is taken in metres.
                        if (inSearchedTime(event) && GeoFormat.haversineDistance(place[0], place[1], event.latitude, event.longitude) <= NEAR_METRES) {
                            near.add(expedition);
                            nearEvents.add(event);
                            // Only the first near event per expedition is kept, so near and
                            // nearEvents stay the same length and aligned by index.
                            break;
                        }
                    }
                }
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            // After an error the partial list is still returned, but onPostExecute drops it for
            // the error.
            return near;
        }

        @Override
        public void onPostExecute(ArrayList<Expedition> near) {
            hideProgress();
            if (errorCode != 0) {
                handleHttpError(errorCode);
                return;
            }
            vesselMarkers.clear();
            ArrayList<String> names = new ArrayList<String>();
            for (int i = 0; i < near.size(); i++) {
                Expedition expedition = near.get(i);
                // Without an owner the user id is shown. The same name titles marker i, so list
                // row i and marker i are the same vessel.
                String name = expedition.owner == null ? "" + expedition.userId : expedition.owner.boatName + " (" + expedition.owner.boatId + ")";
                names.add(name);
                Marker marker = new Marker(mapView);
                marker.setPosition(nearEvents.get(i).toGeoPoint());
                marker.setTitle(name);
                vesselMarkers.add(marker);
            }
            // A new adapter is set on each load, replacing the previous results.
            listView.setAdapter(new ArrayAdapter<String>(VesselMonitorActivity.this, android.R.layout.simple_list_item_1, names));
            showOverlays();
        }
    }
}
