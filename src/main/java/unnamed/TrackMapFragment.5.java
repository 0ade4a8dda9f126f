package unnamed;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Map screen for tracks, stone points and camera feeds. It reacts to depth, marker, drag,
 * checkbox, colour and text-change callbacks and drives several background tasks that onStop
 * cancels.
 */
public class TrackMapFragment extends BaseFragment implements DepthMarkers.DepthChangeListener, View.OnClickListener,
		TextWatcher, MapEventListener, StonePointListener, BuoyTrackListener, Marker.OnMarkerClickListener, MarkerDragListener,
		CompoundButton.OnCheckedChangeListener, ColorPickerDialog.ColorPickerListener {
	public boolean fishingNetEnabled;
	public double centerLongitude;
	public double accuracy;
	public boolean isRouteVisible;
	public double pendingLongitude;
	public Button clearNavButton;
	public GeoPoint currentLocation;
	public ContourLoadTask contourLoadTask;
	public ArrayList<Polyline> polylines;
	public ImageView arrowView;
	public GeoPoint vesselPoint;
	public RouteSource trackLoadTask;
	public PositionUpdateTask positionUpdateTask;
	public DepthSearchTask depthSearchTask;
	public PointSaveTask pointSaveTask;
	public StonePointOverlay trackpointOverlay;
	public LoadBordersTask loadBordersTask;
	public LoadTracksTask loadTracksTask;
	public PfzLoadTask dataTask;
	public View contentView;
	public ImageView mapIcon;
	public View dialogView;
	public ImageView distanceIcon;
	public TextView coordView;
	public MapHelper mapHelper;
	public TextView distanceText;
	public TextView titleText;
	public GeoPoint mapCenter;
	public LinearLayout cameraLayout;
	public TextView statusText;
	public Spinner typeSpinner;
	public EditText latDegreesField;
	public TextView categoryView;
	public EditText latMinutesField;
	public EditText bearingInput;
	public EditText lonDegreesField;
	public EditText lonMinutesField;
	public BitmapFactory.Options decodeOptions;
	public EditText lonSecondsField;
	public boolean isPlaying;
	public ImageView compassDirImage;
	public EditText distanceInput;
	public TextView altitudeView;
	public Spinner speciesSpinner;
	public long lastUpdateTime;
	public double currentLongitude;
	public double currentLatitude;
	public double anchorLatitude = -1d;
	public double lastLon = -1d;
	public double anchorLongitude = -1d;
	public double cachedLongitude = -1d;
	public VLCVideoLayout cameraFeedAnyCam = null;
	public VLCVideoLayout videoLayoutEV = null;
	public VLCVideoLayout videoLayout3 = null;
	public VLCVideoLayout videoLayout4 = null;
	public LibVLC libVlcMain = null;
	public LibVLC libVlcSecond = null;
	public LibVLC libVlcThird = null;
	public LibVLC libVlcFourth = null;
	public LibVLC libVlcFifth = null;
	public MediaPlayer mediaPlayerAnyCam = null;
	public MediaPlayer mediaPlayerEV = null;
	public MediaPlayer mediaPlayer3 = null;
	public MediaPlayer mediaPlayer4 = null;
	public MediaPlayer mediaPlayer5 = null;
	public ArrayList<StonePoint> stonePoints2;
	public boolean dataLoaded;
	public boolean bearingLocked;
	public boolean isDepthEnabled;
	public SimpleDateFormat dateTimeFormat;
	public String cameraUrl;

    public class TrackMarkerView extends ChartMarkerView {
        public ArrayList<WayTrackPoint> points;
        public final TextView positionView;
        public final TextView titleView;

        public TrackMarkerView(Context context, int i, ArrayList<WayTrackPoint> arrayList) {
            super(context, i);
            this.points = new ArrayList();
            this.positionView = (TextView) findViewById(com.rennobex.hd.R.id.position);
            this.titleView = (TextView) findViewById(com.rennobex.hd.R.id.title);
            this.points = arrayList;
        }

        @Override
        public LabelAnchor getOffset() {
            // Centres the marker horizontally over the highlighted entry and places it just above
            // it. For a 200x80 view the offset is (-100, -80).
            return new LabelAnchor(-(getWidth() / 2), -getHeight());
        }

        @Override
        public void refreshContent(Entry entry, ChartHighlight chartHighlight) {
            // The entry's x value is used as an index into points, so chart x values must be
            // 0-based positions in this list.
            WayTrackPoint wayTrackPoint = this.points.get((int) entry.b());
            this.titleView.setText(wayTrackPoint.formatDate());
            StringBuffer stringBuffer = new StringBuffer();
            // The label text is "latitude / longitude", with both parts in degree-minute form.
            UiUtils.appendCoordinates(wayTrackPoint.latitude, true, stringBuffer, " / ");
            stringBuffer.append(GeoFormat.formatDegreesMinutes(wayTrackPoint.longitude, false));
            this.positionView.setText(stringBuffer.toString());
            super.refreshContent(entry, chartHighlight);
        }
    }

    public class ContourLoadTask extends AsyncTask<Double, Void, Void> {
        public ContourLoadTask(LoadCallback callback) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Double... dArr) {
            // Both a latitude and a longitude argument are required. With fewer than two, the
            // array access throws before the try block.
            double doubleValue = dArr[0];
            double doubleValue2 = dArr[1];
            try {
                contourMarkers2.loadContours(dArr[0], dArr[1]);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Void r4) {
            super.onPostExecute(r4);
            if (isCancelled() || TrackMapFragment.this == null) {
                return;
            }
        }
    }

    public class StoneTypeAdapter extends ArrayAdapter<String> {
        public StoneTypeAdapter(Context context, int i, String[] strArr) {
            super(context, i, strArr);
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            return buildRow(i, viewGroup);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return buildRow(i, viewGroup);
        }

        public View buildRow(int i, ViewGroup viewGroup) {
            // Each call inflates a new row and ignores the recycled view passed in.
            View inflate = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(com.rennobex.hd.R.layout.stone_type_row, viewGroup, false);
            ((ImageView) inflate.findViewById(com.rennobex.hd.R.id.imageViewStone)).setImageResource(StonePoint.getIconResource(Integer.parseInt(StonePoint.typeCodes[i])));
            ((TextView) inflate.findViewById(com.rennobex.hd.R.id.textView)).setText(Translations.getInstance().translateToCurrentLanguage(StonePoint.labelIds[Integer.parseInt(StonePoint.typeCodes[i])]));
            return inflate;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The players and LibVLC instances are released only when a camera layout exists and
        // active is set, the same guard used in onStart and onStop. If they were never created,
        // this guard keeps release from running on null.
        if (this.cameraLayout != null && active) {
            // Players are released before the LibVLC instances they were built from, so each
            // player is finished before its library instance goes away.
            this.mediaPlayerAnyCam.release();
            this.mediaPlayerEV.release();
            this.mediaPlayer3.release();
            this.mediaPlayer4.release();
            this.mediaPlayer5.release();
            this.libVlcMain.release();
            this.libVlcSecond.release();
            this.libVlcThird.release();
            this.libVlcFourth.release();
            this.libVlcFifth.release();
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker, MapView view) {
        marker.setInfoWindow(new TrackInfoWindow(com.rennobex.hd.R.layout.track_info_window, TrackMapFragment.this.mapView, (WayTrack) marker.getRelatedObject()));
        marker.showInfoWindow();
        mapView.getController().animateTo(marker.getPosition());
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The -1 values mark these positions as unset, so the next resume starts from fresh
        // coordinates rather than ones cached before the pause.
        this.lastLon = -1d;
        this.cachedLongitude = -1d;
        this.anchorLatitude = -1d;
        this.anchorLongitude = -1d;
        this.dataLoaded = false;
        this.cameraUrl = "";
        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RecordFragmentActivity.trawlActive) {
            this.mapIcon.setImageResource(com.rennobex.hd.R.drawable.baseline_timer_green_48dp);
        } else {
            this.mapIcon.setImageResource(com.rennobex.hd.R.drawable.baseline_timer_black_48dp);
            this.categoryView.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_trawl_clock));
        }

        if (FishTrackerApplication.getMode() == 1) {
            this.isPlaying = true;
        } else {
            this.isPlaying = false;
        }
        // A homeLat of 1000.0 is the value this check treats as "no home set". The navigation
        // controls stay hidden only when that holds and no update time has been recorded either.
        if (homeLat == 1000.0d && this.lastUpdateTime <= 0) {
            this.clearNavButton.setVisibility(View.INVISIBLE);
            this.arrowView.setVisibility(View.INVISIBLE);
        } else {
            isRouteVisible = true;
            this.clearNavButton.setVisibility(View.VISIBLE);
        }
        // The net dialog shows only when fishing nets are enabled and a positive pending longitude
        // exists. A zero or negative longitude keeps it hidden, even though it is a real position.
        if (fishingNetEnabled && pendingLongitude > 0.0d) {
            dialogView.setVisibility(View.VISIBLE);
        } else {
            dialogView.setVisibility(View.GONE);
        }
        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.cameraLayout != null && active) {
            // Player 5 gets no view here, yet onStop still stops it and detaches its views.
            this.mediaPlayerAnyCam.attachViews(this.cameraFeedAnyCam, null, true, false);
            this.mediaPlayerEV.attachViews(this.videoLayoutEV, null, true, false);
            this.mediaPlayer3.attachViews(this.videoLayout3, null, true, false);
            this.mediaPlayer4.attachViews(this.videoLayout4, null, true, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AsyncTask asyncTask = this.depthSearchTask;
        // Only tasks still RUNNING are cancelled. A pending or finished task is left as is.
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.depthSearchTask.cancel(true);
        }
        asyncTask = this.pointSaveTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.pointSaveTask.cancel(true);
        }
        asyncTask = this.trackLoadTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.trackLoadTask.cancel(true);
        }
        asyncTask = this.loadTracksTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTracksTask.cancel(true);
        }
        asyncTask = this.dataTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.dataTask.cancel(true);
        }
        asyncTask = this.loadBordersTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadBordersTask.cancel(true);
        }
        asyncTask = this.positionUpdateTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.positionUpdateTask.cancel(true);
        }
        asyncTask = this.contourLoadTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.contourLoadTask.cancel(true);
        }
        // nearbyTask is cancelled whenever it is non-null, whatever its status.
        AsyncTask task3 = this.nearbyTask;
        if (task3 != null) {
            task3.cancel(true);
        }
        if (this.cameraLayout != null && active) {
            this.mediaPlayerAnyCam.stop();
            this.mediaPlayerEV.stop();
            this.mediaPlayer3.stop();
            this.mediaPlayer4.stop();
            this.mediaPlayer5.stop();
            this.mediaPlayerAnyCam.detachViews();
            this.mediaPlayerEV.detachViews();
            this.mediaPlayer3.detachViews();
            this.mediaPlayer4.detachViews();
            this.mediaPlayer5.detachViews();
        }
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        // Becoming visible with queued geo points takes the first one as the navigation target.
        // Its latitude is stored in the field named accuracy.
        if (z && FishTrackerApplication.geoPoints.size() > 0) {
            try {
                this.bearingLocked = true;
                GeoPoint geoPoint = FishTrackerApplication.geoPoints.get(0);
                this.vesselPoint = geoPoint;
                this.accuracy = geoPoint.getLatitude();
                this.centerLongitude = this.vesselPoint.getLongitude();
                this.clearNavButton.setVisibility(View.VISIBLE);
                this.arrowView.setVisibility(View.VISIBLE);
                setNavTarget(this.accuracy, this.centerLongitude);
                updateDestinationLabel(this.accuracy, this.centerLongitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When z is true, the dialog is pre-filled with the current position split into degrees,
     * minutes and seconds. The field named bearingInput holds latitude seconds, and distanceInput
     * holds the note.
     */
    public final void showAddWaypointDialog(boolean z) {
        View inflate = UiUtils.inflateLayout(this, com.rennobex.hd.R.layout.add_new_waypoint, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(inflate);
        this.latDegreesField = (EditText) UiUtils.createLabeledField(com.rennobex.hd.R.string.label_note, (TextView) inflate.findViewById(com.rennobex.hd.R.id.notesLbl), inflate, com.rennobex.hd.R.id.latDeg);
        this.latMinutesField = (EditText) inflate.findViewById(com.rennobex.hd.R.id.latMin);
        this.bearingInput = (EditText) inflate.findViewById(com.rennobex.hd.R.id.latSec);
        this.latDegreesField.addTextChangedListener(this);
        this.latMinutesField.addTextChangedListener(this);
        this.bearingInput.addTextChangedListener(this);
        this.lonDegreesField = (EditText) inflate.findViewById(com.rennobex.hd.R.id.lngDeg);
        this.lonMinutesField = (EditText) inflate.findViewById(com.rennobex.hd.R.id.lngMin);
        this.lonSecondsField = (EditText) inflate.findViewById(com.rennobex.hd.R.id.lngSec);
        this.distanceInput = (EditText) inflate.findViewById(com.rennobex.hd.R.id.notes);
        this.distanceInput.setHint(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_note));
        this.speciesSpinner = (Spinner) inflate.findViewById(com.rennobex.hd.R.id.stonetype);
        this.speciesSpinner.setAdapter(new StoneTypeAdapter(getActivity(), com.rennobex.hd.R.layout.stone_type_row, StonePoint.typeCodes));
        this.lonDegreesField.addTextChangedListener(this);
        this.lonMinutesField.addTextChangedListener(this);
        this.lonSecondsField.addTextChangedListener(this);
        if (z) {
            CoordinateParts split = CoordinateParts.split(this.currentLatitude, true);
            this.latDegreesField.setText(split.degrees);
            this.latMinutesField.setText(split.minutes);
            this.bearingInput.setText(split.seconds);
            CoordinateParts split2 = CoordinateParts.split(this.currentLongitude, false);
            this.lonDegreesField.setText(split2.degrees);
            this.lonMinutesField.setText(split2.minutes);
            this.lonSecondsField.setText(split2.seconds);
        }
        this.typeSpinner = (Spinner) inflate.findViewById(com.rennobex.hd.R.id.trackfolder);
        ArrayList folderNames = FishTrackerApplication.database.getFolderNames(1);
        // The placeholder sits at index 0, so a real folder's spinner position is one higher than
        // its index in getFolderNames.
        folderNames.add(0, "--SELECT FOLDER--");
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), com.rennobex.hd.R.layout.spinner_text_row, folderNames);
        this.typeSpinner.setAdapter(arrayAdapter);
        final AlertDialog create = builder.create();
        ((Button) inflate.findViewById(com.rennobex.hd.R.id.add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stone is saved before the dialog is dismissed.
                TrackMapFragment.saveStone(TrackMapFragment.this, inflate);
                create.dismiss();
            }
        });
        ((Button) inflate.findViewById(com.rennobex.hd.R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create.dismiss();
            }
        });
        create.show();
    }

    /**
     * Creates a PFZ stone point of type 100 at (d, d2). Its name is the translated PFZ label
     * followed by the current time in brackets, and it goes into a folder with that label.
     */
    public final void addPfzPoint(double d, double d2) {
        distanceIcon.setVisibility(View.VISIBLE);
        distanceText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        mapCenter = new GeoPoint(d, d2);
        StonePoint stonePoint = new StonePoint();
        stonePoint.latitude = d;
        stonePoint.longitude = d2;
        String format = DateUtils2.format(new Date().getTime(), dateTimeFormat);
        Translations instance = Translations.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(instance.translateToCurrentLanguage(com.rennobex.hd.R.string.label_pfz)));
        stringBuilder.append("(");
        stringBuilder.append(format);
        stringBuilder.append(")");
        stonePoint.name = stringBuilder.toString();
        stonePoint.consumerId = FishTrackerApplication.getConsumerId();
        stonePoint.type = 100;
        stonePoint.folderName = getString(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_pfz));
        // The PFZ folder is inserted with folder type 1 only when no type-1 folder with that name
        // exists, so repeated calls create no duplicate folders.
        boolean z = false;
        for (String str : FishTrackerApplication.database.getFolderNames(1)) {
            if (str.equals(stonePoint.folderName)) {
                z = true;
                break;
            }
        }
        if (!z) {
            String folderName = stonePoint.folderName;
            DatabaseHelper database = FishTrackerApplication.database;
            ContentValues values = new ContentValues();
            values.put("name", folderName);
            values.put("type", Integer.valueOf(1));
            database.db.insert("Folder", null, values);
        }
        // A point already stored at the same coordinates is not inserted again. The user sees a
        // toast instead.
        if (!FishTrackerApplication.database.hasStoneAt(stonePoint.latitude, stonePoint.longitude)) {
            FishTrackerApplication.database.insertStonePoint(stonePoint);
        } else {
            Toast.makeText(getActivity(), "Stone Already Exists", 0).show();
        }
        // The reload and the in-memory add below run even when the database insert was skipped as
        // a duplicate, so stonePoints2 can hold a point that has no new row. currentLocation must
        // be non-null here.
        startTrackLoad(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
        this.stonePoints2.add(stonePoint);
        updateCountLabel();
    }
}
