package unnamed;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.model.ContourMarkers;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Hardware;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class TrackMapFragment extends MapOverlayFragment implements DepthMarkers.DepthChangeListener, View.OnClickListener, TextWatcher, MapEventListener, StonePointListener, BuoyTrackListener, Marker.OnMarkerClickListener, MarkerDragListener, CompoundButton.OnCheckedChangeListener, CyclonePanel.ColorPickerListener {

    public static Context appContext;
    public TextView arrivalTimeView;
    public TextView remainingTimeView;
    public ImageView compassImage;
    public double currentLongitude;
    public View infoPanel;
    public CenterMarkerOverlay compassOverlay;
    public Button clearNavButton;
    public TextView ropeLengthView;
    public TextView elevationView;
    public XYTileSource tileSource;
    public TextView pfzDistanceTextView;
    public CheckBox centerMapCheckBox;
    public TextView pfzBearingTextView;
    public boolean initialized;
    public TextView bearingView;
    public TextView compassToggleButton;
    public Polyline trackLine;
    public ArrayList<Polyline> routeLines;
    public ImageView arrowView;
    public double distanceScale;
    public ArrayList<OverlayItem> trackItems;
    public TextView coordinatesView;
    public ArrayList<OverlayItem> depthItems;
    public TextView catchLogButton;
    public ArrayList<OverlayItem> depthItems2;
    public ImageView menuButton;
    public HeadingOverlay trackOverlay;
    public TextView lengthView;
    public TextView nameView;
    public VesselOverlay nearbyOverlay;
    public TextView latitudeView;
    public TextView longitudeView;
    public CatchMarkerOverlay alertOverlay;
    public TextView addStoneTextView;
    public ImageView followIcon;
    public LoadTracksTask loadTracksTask;
    public TextView dateView;
    public TextView nameText;
    public ImageView stoneIcon;
    public TextView countView;
    public View contentView;
    public StoneOverlay gpsOverlay;
    public ImageView weatherIcon;
    public TextView distanceMetersText;
    public TrackOverlayHelper chartHelper;
    public MapOverlayManager mapSettings;
    public DepthMarkers depthMarkers;
    public TextView humidityView;
    public ImageView mapIcon;
    public TextView speedTextView;
    public TextView descriptionView;
    public TextView leftArrowTextView;
    public TextView headerView;
    public TextView bearingTextView;
    public TextView distanceToolTextView;
    public View dialogView;
    public ImageView addWaypointButton;
    public ListView nearByStoneListView;
    public TextView fishCalendarTextView;
    public ImageView centerArrowImage;
    public ImageView fullscreenButton;
    public StonePointAdapter adapter;
    public Bitmap compassBitmap;
    public ContourOverlay compassOverlay2;
    public TextView altitudeView;
    public BasicPointAdapter listAdapter;
    public CutToolOverlay mapLayerManager;
    public View infoPanel2;
    public SonarPointAdapter actionAdapter;
    public boolean depthEnabled;
    public View detailsView;
    public View detailPanel;
    public View filterPanel;
    public DepthLayer depthLayer;
    public View buttonPanel;
    public ContourMarkers contourMarkers;
    public View emptyView;
    public TextView distanceText;
    public TextView fullscreenLabel;
    public View buttonPanel2;
    public TextView titleText;
    public boolean isLoadingDepth;
    public View detailPanel2;
    public Button actionButton;
    public WayTrack currentTrack;
    public View listPanel;
    public ProgressBar loadingBar;
    public TextView arrivalTimeTextView;
    public View compassRing;
    public ProgressBar progressBar;
    public boolean fullscreenMode;
    public LinearLayout cameraLayout;
    public View destinationPanel;
    public CycloneOverlayManager cycloneOverlay;
    public TextView cameraButton;
    public TextView statusText;
    public float mapRotation;
    public MarkerTrackOverlay tideData;
    public TextView brightnessButton;
    public int enabledColor;
    public boolean displayLocation;
    public TextView categoryView;
    public boolean displayDistance;
    public boolean bearingEnabled;
    public EditText bearingInput;
    public TextView etaView;
    public View infoPanel3;
    public TextView cameraTextView;
    public TextView cardView;
    public BitmapFactory.Options decodeOptions;
    public ImageView compassDirImage;
    public BuoyTrackOverlay photoTask;
    public TextView currentLocationView;
    public double currentLatitude;
    public TextView bearingView2;
    public TextView depthText;
    public ImageView compassIcon;
    public VLCVideoLayout videoLayout = null;
    public VLCVideoLayout videoLayout2 = null;
    public VLCVideoLayout videoLayout3 = null;
    public VLCVideoLayout videoLayout4 = null;
    public VLCVideoLayout videoLayout5 = null;
    public LibVLC libVlcMain = null;
    public LibVLC libVlcSecond = null;
    public LibVLC libVlcThird = null;
    public LibVLC libVlcFourth = null;
    public LibVLC libVlcFifth = null;
    public MediaPlayer mediaPlayer1 = null;
    public MediaPlayer mediaPlayer = null;
    public MediaPlayer mediaPlayer3 = null;
    public MediaPlayer mediaPlayer4 = null;
    public MediaPlayer mediaPlayer5 = null;
    public ArrayList<StonePoint> stonePoints;
    public ArrayList<StonePoint> stonePoints2;
    public DecimalFormat distanceFormat;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public ArrayList<Integer> bearingIndices;
    public ArrayList<Hardware> cameraHardware;

    /**
     * Formats axis values with grouping and exactly one decimal, for example 1234.56 becomes
     * "1,234.6" and 0.04 becomes "0.0".
     */
    public class DecimalAxisValueFormatter extends ValueFormatterBase {
        public DecimalFormat decimalFormatX = new DecimalFormat("##,##0.0");

        @Override
        public String format(float value) {
            return decimalFormatX.format(value);
        }
    }

    /**
     * Expects exactly two Double parameters. Any exception from the contour update is logged and
     * swallowed, so a failed update leaves the contours as they were.
     */
    public class ContourUpdateTask extends AsyncTask {
        public ContourUpdateTask(TaskToken token) {}

        @Override
        public Object doInBackground(Object[] params) {
            Double[] values = (Double[]) params;
            values[0].doubleValue();
            values[1].doubleValue();
            try {
                TrackMapFragment.this.contourMarkers.updateContours(values[0], values[1]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            if (!isCancelled() && TrackMapFragment.this == null) {
                throw null;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Expects exactly two Double parameters, like the contour task.
     */
    public class CycloneLoadTask extends AsyncTask {
        public CycloneLoadTask(TaskToken token) {}

        @Override
        public Object doInBackground(Object[] params) {
            Double[] values = (Double[]) params;
            CyclonePanel panel = TrackMapFragment.this.mapDataLoader;
            values[0].doubleValue();
            values[1].doubleValue();
            if (panel == null) {
                throw null;
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.destinationPanel = inflater.inflate(com.rennobex.hd.R.layout.activity_record_tracks_map, container, false);
        // Navigation recording and the red line both default to on when no preference is stored.
        FishTrackerApplication.flagD = FishTrackerApplication.getBooleanPref("nav_record", true);
        this.displayRedLine = FishTrackerApplication.getBooleanPref("display_redline", true);
        this.dirSize = FishTrackerApplication.getIntPrefOrDefault("dirsize", 0);
        if (this.dirSize > 0) {
            // The scale is only derived when a direction size is stored; with the default of 0 it
            // keeps its previous value. The speed in meters is multiplied by 10 and divided by
            // 1000, so a result of 500 from speedInMeters gives a scale of 5.0.
            this.distanceScale = FishTrackerApplication.speedInMeters(this.dirSize) * 10.0;
            this.distanceScale /= 1000.0d;
        }
        this.enabledColor = getResources().getColor(com.rennobex.hd.R.color.color_de);
        // Distances are rounded up, never down, so a value that is a little past a display step
        // shows as the next step, never as a smaller figure.
        this.distanceFormat.setRoundingMode(RoundingMode.CEILING);
        this.isLoadingDepth = FishTrackerApplication.isHardwareActive();
        // 4 = Configuration.UI_MODE_TYPE_TELEVISION
        this.nightMode2 = ((UiModeManager) FishTrackerApplication.appContext.getSystemService("uimode")).getCurrentModeType() == 4;
        this.initialized = true;
        this.loadingBar = this.destinationPanel.findViewById(com.rennobex.hd.R.id.progressBar1);
        this.progressBar = this.destinationPanel.findViewById(com.rennobex.hd.R.id.loading);
        this.speedTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewspeed);
        this.speedTextView.setOnClickListener(this);
        this.bearingTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewBearing);
        this.statusText = this.destinationPanel.findViewById(com.rennobex.hd.R.id.zoomView);
        this.contentView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.toolsView);
        this.centerMapCheckBox = this.destinationPanel.findViewById(com.rennobex.hd.R.id.centerMap);
        if (this.centerMapCheckBox != null) {
            this.centerMapCheckBox.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.pop_menu_scroll_map));
            this.centerMapCheckBox.setOnClickListener(this);
        }
        this.destinationPanel.findViewById(com.rennobex.hd.R.id.paidView);
        this.menuButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.popupMenu1);
        if (this.menuButton != null) {
            this.menuButton.setOnClickListener(this);
        }
        this.latitudeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.recordbutton);
        this.latitudeView.setOnClickListener(this);
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_track, this.latitudeView);
        this.distanceToolTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.distanceTool);
        if (this.distanceToolTextView != null) {
            this.distanceToolTextView.setOnClickListener(this);
            this.distanceToolTextView.setVisibility(View.VISIBLE);
        }
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_scale, this.distanceToolTextView);
        this.compassToggleButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.cutTool);
        this.compassToggleButton.setOnClickListener(this);
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_compass, this.compassToggleButton);
        TextView moveButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.move);
        moveButton.setOnClickListener(this);
        moveButton.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_move));
        this.longitudeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.routes);
        this.longitudeView.setOnClickListener(this);
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_routes, this.longitudeView);
        this.lengthView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.touchEnabled);
        this.lengthView.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_hand));
        this.compassBitmap = BitmapFactory.decodeResource(getResources(), com.rennobex.hd.R.drawable.ic_compass, this.decodeOptions);
        this.lengthView.setOnClickListener(this);
        this.descriptionView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.markbutton);
        this.descriptionView.setOnClickListener(this);
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_mark_map, this.descriptionView);
        this.fishCalendarTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.fishcalendar);
        this.fishCalendarTextView.setOnClickListener(this);
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_calendar, this.fishCalendarTextView);
        this.bearingView2 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewTrack);
        this.depthText = this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewdistance);
        this.arrivalTimeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewTime);
        this.remainingTimeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.ttg);
        TextView speedLabel = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.textView5);
        speedLabel.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_speed));
        speedLabel.setOnClickListener(this);
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_time, (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.textView6));
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_distance, (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewdistanceL));
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_tools, (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.toolsLbl));

        // destinations
        TextView portDistanceLabel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.lblPortDistance);
        if (portDistanceLabel != null) {
            UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_distance, portDistanceLabel);
        }
        TextView destinationLabel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.lblDestination);
        if (destinationLabel != null) {
            UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_destinations, destinationLabel);
        }
        this.mapIcon = this.destinationPanel.findViewById(com.rennobex.hd.R.id.stopwatch);
        if (this.mapIcon != null) {
            this.mapIcon.setOnClickListener(this);
        }
        this.headerView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.markdepth);
        if (this.headerView != null) {
            this.headerView.setOnClickListener(this);
            UiUtils.setTranslatedText(com.rennobex.hd.R.string.pop_menu_mark_depth, this.headerView);
        }
        this.altitudeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.markVessels);
        if (this.altitudeView != null) {
            this.altitudeView.setOnClickListener(this);
            UiUtils.setTranslatedText(com.rennobex.hd.R.string.pop_menu_mark_vessels, this.altitudeView);
        }
        this.catchLogButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.catchlog);
        UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_pfz, this.catchLogButton);
        this.catchLogButton.setOnClickListener(this);
        // The extended control set is only wired up while hardware is active. Otherwise these
        // buttons are left untouched and the fields assigned inside this block, such as
        // compassIcon and brightnessButton, stay unset.
        if (this.isLoadingDepth) {
            Button positionButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.position);
            positionButton.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_location_no));
            Button distanceButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.distance);
            distanceButton.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_distance));
            Button bearingButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.displaybearing);
            Button depthButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.depth);
            depthButton.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_depth_info));
            Button redlineButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.redline);
            redlineButton.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_red_line));
            Button netButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.fishingnet);
            netButton.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_net));
            this.compassIcon = this.destinationPanel.findViewById(com.rennobex.hd.R.id.leftDegree);
            this.compassIcon.setOnClickListener(this);
            this.compassImage = this.destinationPanel.findViewById(com.rennobex.hd.R.id.rightDegree);
            this.compassImage.setOnClickListener(this);
            this.ropeLengthView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.sonarfish);
            this.ropeLengthView.setOnClickListener(this);

            // Each toggle is read from its preference and its button is colored color_de when on
            // and color_do when off. Every toggle defaults to on except display_location, which
            // defaults to off.
            this.displayRedLine = FishTrackerApplication.getBooleanPref("display_redline", true);
            if (this.displayRedLine) {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_de, redlineButton);
            } else {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_do, redlineButton);
            }
            this.displayLocation = FishTrackerApplication.getBooleanPref("display_location", false);
            if (this.displayLocation) {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_de, positionButton);
            } else {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_do, positionButton);
            }
            this.displayDistance = FishTrackerApplication.getBooleanPref("display_distance", true);
            if (this.displayDistance) {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_de, distanceButton);
            } else {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_do, distanceButton);
            }
            this.bearingEnabled = FishTrackerApplication.getBooleanPref("display_bearing", true);
            if (this.bearingEnabled) {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_de, bearingButton);
            } else {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_do, bearingButton);
            }
            this.depthEnabled = FishTrackerApplication.getBooleanPref("display_depth", true);
            if (this.depthEnabled) {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_de, depthButton);
            } else {
                UiUtils.setButtonColor(this, com.rennobex.hd.R.color.color_do, depthButton);
            }
            positionButton.setOnClickListener(this);
            distanceButton.setOnClickListener(this);
            bearingButton.setOnClickListener(this);
            depthButton.setOnClickListener(this);
            redlineButton.setOnClickListener(this);
            netButton.setOnClickListener(this);

            this.addStoneTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.addstone);
            this.addStoneTextView.setOnClickListener(this);
            UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_add, this.addStoneTextView);
            this.dateView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.markLocationMenu);
            this.dateView.setOnClickListener(this);
            UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_navigation, this.dateView);
            this.stoneIcon = (ImageView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.zoomIn);
            this.weatherIcon = (ImageView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.zoomOut);
            this.weatherIcon.setOnClickListener(this);
            this.stoneIcon.setOnClickListener(this);
            TextView majorTimeView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.majorTime);
            TextView minorTimeView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.minorTime);
            this.infoPanel2 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.portLayout);
            this.detailsView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.timeLayout);
            this.detailPanel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.layout1);
            this.filterPanel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.layout2);
            this.buttonPanel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.layout3);
            this.emptyView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.layout4);
            this.buttonPanel2 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.layout5);
            this.detailPanel2 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.rightbottomlayout);
            this.infoPanel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.phoneView);
            this.fullscreenButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.fullscreenRight);
            this.fullscreenButton.setOnClickListener(this);
            this.destinationPanel.findViewById(com.rennobex.hd.R.id.bottomLayout);
            this.listPanel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.leftView);
            this.brightnessButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.brightness);
            this.brightnessButton.setOnClickListener(this);
        }
        this.addWaypointButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.trackImage);
        this.addWaypointButton.setOnClickListener(this);
        this.arrowView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.whiteLine);
        this.fullscreenLabel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.timeNow);
        RatingBar ratingBar = (RatingBar) this.destinationPanel.findViewById(com.rennobex.hd.R.id.rating);
        TextView textSunrise = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.sunriseTextView);
        TextView textSunset = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.sunsetTextView);
        TextView textMoonrise = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.moonriseTextView);
        TextView textMoonset = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.moonsetTextView);
        TextView imageviewPhase = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.phaseImageView);
        // polylineE draws as a 5 pixel opaque red line and polylineF as a 4 pixel line in
        // fm_color7. Both use round caps and corners softened over 10 pixels.
        this.polylineD = new Polyline();
        this.polylineE = new Polyline();
        Paint paint6 = this.polylineE.getPaint();
        paint6.setStrokeCap(Paint.Cap.ROUND);
        paint6.setColor(-65536);
        paint6.setStrokeWidth(5.0f);
        paint6.setPathEffect(new CornerPathEffect(10.0f));
        paint6.setAntiAlias(true);
        this.polylineF = new Polyline();
        Paint paint7 = this.polylineF.getPaint();
        paint7.setStrokeCap(Paint.Cap.ROUND);
        paint7.setColor(getResources().getColor(com.rennobex.hd.R.color.fm_color7));
        paint7.setStrokeWidth(4.0f);
        paint7.setPathEffect(new CornerPathEffect(10.0f));
        paint7.setAntiAlias(true);
        // The polygon has an opaque black 1 pixel outline; a corner radius of 0 keeps its corners
        // sharp.
        this.polygon = new Polygon(this.mapView);
        this.polygon.setFillColor(getResources().getColor(com.rennobex.hd.R.color.color4));
        this.polygon.setStrokeColor(-16777216);
        this.polygon.getOutlinePaint().setStrokeWidth(1.0f);
        this.polygon.getOutlinePaint().setPathEffect(new CornerPathEffect(0.0f));
        this.polygon.getOutlinePaint().setAntiAlias(true);
        OverlayFactory.withAlpha(getResources().getColor(com.rennobex.hd.R.color.color4), 20);
        this.clearNavButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.stopNav);
        this.clearNavButton.setOnClickListener(this);
        if (this.infoPanel != null) {
            // The flag is inverted before applyFullscreenMode runs, so that method works from the
            // toggled state; a fragment that starts with the flag false enters fullscreen here.
            // This only happens when the phone info panel exists in the inflated layout.
            this.fullscreenMode = !this.fullscreenMode;
            applyFullscreenMode();
        }
        // The tools view and the center map box start invisible but keep their space in the
        // layout.
        this.contentView.setVisibility(View.INVISIBLE);
        if (this.centerMapCheckBox != null) {
            this.centerMapCheckBox.setVisibility(View.INVISIBLE);
        }
        Calendar.getInstance();
        this.mapView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.map);
        // The tile source covers zoom 0 to 18 with 256 pixel JPEG tiles and an empty base URL
        // list, so tiles can only come from local storage. The data connection is turned off right
        // after for the same reason.
        this.tileSource = new XYTileSource("Rennobex", 0, 18, 256, ".jpg", new String[]{""}, "abstract data");
        this.mapView.setTileSource(this.tileSource);
        this.mapView.setUseDataConnection(false);
        // Collect the offline tile archives found in the osmdroid base folder
        ArrayList<File> fileList = new ArrayList<>();
        // Only plain files directly in the osmdroid base folder are considered; subfolders are not
        // searched.
        String basePath = Configuration.getInstance().getOsmdroidBasePath().getAbsolutePath();
        File file = new File(basePath);
        if (file.exists()) {
            File[] listOfFiles = file.listFiles();
            if (listOfFiles != null) {
                for (int i = 0; i < listOfFiles.length; i++) {
                    if (!listOfFiles[i].isDirectory()) {
                        // The name is lowercased before the extension is taken, so "Chart.ZIP" is
                        // checked as "zip". A name ending in a dot gives an empty extension and is
                        // skipped, and a name without a dot is never checked.
                        String name = listOfFiles[i].getName().toLowerCase();
                        if (name.contains(".")) {
                            String ext = name.substring(name.lastIndexOf(".") + 1);
                            if (ext.length() != 0 && ArchiveFileFactory.isFileExtensionRegistered(ext)) {
                                try {
                                    fileList.add(listOfFiles[i]);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no matching archive the map keeps its default tile provider. When archives are
        // found, every one of them is handed to a single local provider.
        if (fileList.size() > 0) {
            File[] files = new File[fileList.size()];
            fileList.toArray(files);
            try {
                SimpleRegisterReceiver simpleRegisterReceiver = new SimpleRegisterReceiver(getActivity());
                LocalTileProvider fileSystemTileProviderArray = new LocalTileProvider(simpleRegisterReceiver, files, getActivity());
                this.mapView.setTileProvider(fileSystemTileProviderArray);
                // The tile source is applied again after the provider is swapped, so the new
                // provider serves tiles under this source.
                this.mapView.setTileSource(this.tileSource);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.mapView.invalidate();
        }
        // The built-in zoom buttons are never shown; zooming is done by pinch gestures and the
        // zoom in and out controls.
        this.mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        this.mapView.setMultiTouchControls(true);
        this.mapView.setUseDataConnection(false);
        // Zoom is held between 3 and 19 even though the tile source only declares levels up to 18.
        this.mapView.setMaxZoomLevel(19.0);
        this.mapView.setMinZoomLevel(3.0);
        // The custom overlay manager is installed before any overlay is added, so every overlay
        // added below ends up in it.
        this.mapSettings = MapOverlayManager.create(this.mapView, appContext);
        this.mapView.setOverlayManager(this.mapSettings);
        this.mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(android.R.color.black);
        this.mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(android.R.color.black);
        this.gpsOverlay = new StoneOverlay(this.mapView, getActivity(), this);
        this.gpsOverlay.showAltMarkers = true;
        this.chartHelper = new TrackOverlayHelper(this.mapView, getActivity());
        this.photoTask = new BuoyTrackOverlay(this.mapView, getActivity(), this);
        this.depthMarkers = new DepthMarkers(this.mapView, getActivity(), this);
        this.depthLayer = new DepthLayer(this.mapView, getActivity(), this);
        this.contourMarkers = new ContourMarkers(this.mapView, getActivity(), this, this);
        this.trackItems = new ArrayList<>();
        // Overlays are drawn in the order they are added, so the heading items sit below the
        // vessel items, which sit below the catch markers.
        this.trackOverlay = new HeadingOverlay(this.trackItems, null, getActivity());
        this.mapView.getOverlays().add(this.trackOverlay);
        Matrix matrix = new Matrix();
        matrix.postRotate(this.mapRotation);
        this.depthItems2 = new ArrayList<>();
        this.nearbyOverlay = new VesselOverlay(this.depthItems2, null, getActivity());
        this.mapView.getOverlays().add(this.nearbyOverlay);
        this.depthItems = new ArrayList<>();
        this.alertOverlay = new CatchMarkerOverlay(this.depthItems, null, getActivity());
        this.mapView.getOverlays().add(this.alertOverlay);
        // The starting zoom comes from the application-wide default, not from the last map
        // position.
        this.mapView.getController().setZoom(FishTrackerApplication.defaultZoom);
        this.mapView.postInvalidate();
        this.mapView.setMapListener(new MapMoveListener(this));
        // Only hardware whose device type is exactly "cam" is kept. Calling equals on the literal
        // also copes with a null device type. The list is appended to, not cleared, each time the
        // view is created.
        for (Hardware hardware : FishTrackerApplication.database.getAllHardware()) {
            if ("cam".equals(hardware.deviceType)) {
                this.cameraHardware.add(hardware);
            }
        }
        this.cameraLayout = (LinearLayout) this.destinationPanel.findViewById(com.rennobex.hd.R.id.cameraView);
        this.cameraTextView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.camera);
        this.cameraButton = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.closeCam);
        if (this.cameraButton != null) {
            this.cameraButton.setOnClickListener(this);
            // The close button is made visible and the camera label is hidden only outside
            // television mode; in television mode both keep their layout defaults.
            if (!this.nightMode2) {
                this.cameraButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.cameraTextView != null) {
            this.cameraTextView.setOnClickListener(this);
            if (!this.nightMode2) {
                this.cameraTextView.setVisibility(View.GONE);
            }
        }
        // Outside television mode the camera area is hidden and no player is created. In
        // television mode each of the five video views gets its own LibVLC instance and media
        // player, so the streams run independently. All five share the same argument list: verbose
        // logging and Android display output.
        if (this.cameraLayout != null) {
            if (!this.nightMode2) {
                this.cameraLayout.setVisibility(View.GONE);
            } else {
                ArrayList<String> libVlcArgs = new ArrayList<>();
                libVlcArgs.add("-vvv");
                libVlcArgs.add("--vout=android-display");
                this.libVlcMain = new LibVLC(getActivity(), libVlcArgs);
                this.mediaPlayer1 = new MediaPlayer(this.libVlcMain);
                this.libVlcSecond = new LibVLC(getActivity(), libVlcArgs);
                this.mediaPlayer = new MediaPlayer(this.libVlcSecond);
                this.libVlcThird = new LibVLC(getActivity(), libVlcArgs);
                this.mediaPlayer3 = new MediaPlayer(this.libVlcThird);
                this.libVlcFourth = new LibVLC(getActivity(), libVlcArgs);
                this.mediaPlayer4 = new MediaPlayer(this.libVlcFourth);
                this.libVlcFifth = new LibVLC(getActivity(), libVlcArgs);
                this.mediaPlayer5 = new MediaPlayer(this.libVlcFifth);
                this.videoLayout = this.destinationPanel.findViewById(com.rennobex.hd.R.id.video1);
                this.videoLayout2 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.video2);
                this.videoLayout3 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.video3);
                this.videoLayout4 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.video4);
                this.videoLayout5 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.video5);
                // Every video view forwards its clicks to this fragment's onClick, which must tell
                // the five apart by view.
                this.videoLayout.setOnClickListener(this);
                this.videoLayout2.setOnClickListener(this);
                this.videoLayout3.setOnClickListener(this);
                this.videoLayout4.setOnClickListener(this);
                this.videoLayout5.setOnClickListener(this);
            }
        }
        // initialized was set to true earlier in this method, so the application flag is always
        // raised here.
        if (this.initialized) {
            FishTrackerApplication.flagE = true;
        }
        // The station flag is only ever set to true here; a null user location leaves its previous
        // value.
        this.stationRecord = FishTrackerApplication.getUserLocation();
        if (this.stationRecord != null) {
            this.stationFlag = true;
        }
        FishTrackerApplication.getBooleanPref("display_rotate_map", true);
        this.compassOverlay2 = new ContourOverlay(getActivity(), this.mapView);
        this.mapLayerManager = new CutToolOverlay(this.mapView, getActivity(), this);
        this.tideData = new MarkerTrackOverlay(this.mapView, getActivity(), this);
        new StoneMarkerOverlay(this.mapView, getActivity());
        this.mapDataLoader = new CyclonePanel(this.destinationPanel, this.mapView, this);
        this.cycloneOverlay = new CycloneOverlayManager(this.mapView, getActivity());
        this.routeLines = new ArrayList<>();
        System.currentTimeMillis();
        // The track line is a 10 pixel opaque blue stroke and always becomes the first entry of
        // routeLines.
        this.trackLine = new Polyline();
        Paint paint10 = this.trackLine.getPaint();
        paint10.setStrokeCap(Paint.Cap.ROUND);
        paint10.setStrokeWidth(10.0f);
        paint10.setColor(-16776961);
        paint10.setPathEffect(new CornerPathEffect(10.0f));
        paint10.setAntiAlias(true);
        this.routeLines.add(this.trackLine);
        this.currentLocationView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.currLocation);
        this.currentLocationView.setOnClickListener(this);
        this.coordinatesView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.portInfo);
        this.nameText = this.destinationPanel.findViewById(com.rennobex.hd.R.id.portName);
        this.countView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.portDistance);
        this.distanceMetersText = this.destinationPanel.findViewById(com.rennobex.hd.R.id.portBearing);
        this.humidityView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.rightArrow);
        this.leftArrowTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.leftArrow);
        this.dialogView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.highway);
        this.centerArrowImage = this.destinationPanel.findViewById(com.rennobex.hd.R.id.centerArrow);
        this.distanceText = this.destinationPanel.findViewById(com.rennobex.hd.R.id.sonarfishdis);
        this.titleText = this.destinationPanel.findViewById(com.rennobex.hd.R.id.sonarfishbrg);
        this.elevationView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.stoneTool);
        if (this.elevationView != null) {
            this.elevationView.setOnClickListener(this);
            UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_waypoint_tool, this.elevationView);
        }
        this.nearByStoneListView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.nearByStoneLists);
        // The adapter is given the fragment's stonePoints list, so later changes to that list show
        // up through this adapter.
        this.adapter = new StonePointAdapter(getActivity(), this.stonePoints);
        // A tap on a nearby stone starts navigation to it, using the stone's notes as the target
        // name and 0 as the third argument. A null item is ignored.
        this.nearByStoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                StonePoint stone = TrackMapFragment.this.adapter.getItem(i);
                if (stone == null) {
                    return;
                }
                RecordFragmentActivity a = (RecordFragmentActivity) TrackMapFragment.this.getActivity();
                String name = stone.notes;
                a.setNavigationTarget(stone.latitude, stone.longitude, 0L, name);
            }
        });
        this.nearByStoneListView.setAdapter(this.adapter);
        this.listAdapter = new BasicPointAdapter(getActivity(), new ArrayList<>());
        this.actionAdapter = new SonarPointAdapter(getActivity(), this.stonePoints2);
        this.nightView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.nightView);
        this.infoPanel3 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.pfzLayout);
        this.infoPanel3.setOnClickListener(this);
        this.pfzDistanceTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.pfzDistance);
        this.pfzBearingTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.pfzBearing);
        this.bearingView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.mainTrack);
        this.bearingView.setOnClickListener(this);
        // White fill paint with black 18 pixel outlined text paint, for drawing labels over the
        // map.
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(-16777216);
        this.strokePaint.setTextSize(18.0f);
        this.strokePaint.setAntiAlias(true);
        this.arrivalTimeTextView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.arrivalTime);
        this.categoryView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.trawlTime);
        this.categoryView.setOnClickListener(this);
        this.followIcon = this.destinationPanel.findViewById(com.rennobex.hd.R.id.scrollEnabled);
        if (this.followIcon != null) {
            this.followIcon.setOnClickListener(this);
        }
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, which keeps the display awake
        // while this view is shown.
        getActivity().getWindow().addFlags(128);
        // The static context is the application context rather than the activity, so holding it
        // beyond this fragment does not keep the activity alive.
        appContext = getActivity().getApplicationContext();
        this.decodeOptions = new BitmapFactory.Options();
        // Purgeable bitmaps let the system drop pixel memory when it is short and decode the image
        // again when needed.
        this.decodeOptions.inPurgeable = true;
        this.compassOverlay = new CenterMarkerOverlay();
        Bitmap b = BitmapFactory.decodeResource(appContext.getResources(), com.rennobex.hd.R.drawable.ic_panorama_fish_eye_black_48dp, this.decodeOptions);
        this.compassOverlay.setIcon(b);
        // One entry is added per whole degree, 0 through 359, giving 360 entries. The values are
        // appended, so the list grows again if the view is created once more.
        for (int i2 = 0; i2 < 360; i2++) {
            this.bearingIndices.add(i2);
        }
        ImageView compassDirIcon = this.destinationPanel.findViewById(com.rennobex.hd.R.id.compassArrow);
        this.compassRing = this.destinationPanel.findViewById(com.rennobex.hd.R.id.compassView);
        this.compassDirImage = (ImageView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.compassDir);
        this.nameView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.tracksCount);
        if (this.nameView != null) {
            this.nameView.setOnClickListener(this);
        }
        this.actionButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.closeTracks);
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(this);
        }
        this.etaView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.markfish);
        if (this.etaView != null) {
            UiUtils.setTranslatedText(com.rennobex.hd.R.string.label_mark_map, this.etaView);
            this.etaView.setOnClickListener(this);
        }
        this.cardView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.sonarCount);
        if (this.cardView != null) {
            this.cardView.setOnClickListener(this);
        }
        return this.destinationPanel;
    }

}
