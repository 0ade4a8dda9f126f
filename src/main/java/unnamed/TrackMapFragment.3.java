package unnamed;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.CameraActivity;
import com.rennobex.CatchLogActivity;
import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.SolunarCalendar;
import com.rennobex.TVTrackListActivity;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.ReportItem;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Hardware;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Map screen fragment. Most controls share the single click handler below, and the fields hold the
 * on-screen state plus the background tasks that reload stones, depth and centre data.
 */
public class TrackMapFragment extends MapOverlayFragment implements DepthMarkers.DepthListener, View.OnClickListener,
        TextWatcher, MapEventListener, StonePointListener, ColorPickerListener, Marker.OnMarkerClickListener,
        MarkerDragListener, CompoundButton.OnCheckedChangeListener, MapDataProvider.Callback {
    public static Context appContext;
    public TextView navEtaView;
    public boolean netViewEnabled;
    public double markedLongitude;
    public TextView navTimeView;
    public ImageView counterUpButton;
    public double markedLatitude;
    public boolean navigationAlerted;
    public double ropeLength;
    public Button clearNavButton;
    public TextView counterView;
    public boolean scrollEnabled;
    public GeoPoint currentLocation;
    public CheckBox scrollCheckBox;
    public TextView trackListButton;
    public TextView compassToggleButton;
    public Polyline currentTrackLine;
    public ArrayList<Polyline> trackLines;
    public ImageView navTargetImage;
    public GeoPoint markedPoint;
    public StoneLoadTask stoneTask;
    public ArrayList<OverlayItem> overlayItems;
    public DepthLoadTask depthTask;
    public TextView catchLogButton;
    public ArrayList<OverlayItem> extraOverlayItems;
    public ImageView menuButton;
    public MapLoader mapLoader;
    public TextView touchToggleButton;
    public TextView centerDataButton;
    public TrackLoader trackLoader;
    public TextView recordButton;
    public TextView routeModeButton;
    public PointLoader pointLoader;
    public GeoPoint netAnchorPoint;
    public TextView trackOptionsButton;
    public ImageView scrollToggleImage;
    public ZoneLoader zoneLoader;
    public TextView navigationButton;
    public CenterDataTask centerDataTask;
    public ImageView zoomInButton;
    public View panelView;
    public InfoOverlay infoOverlay;
    public ImageView zoomOutButton;
    public boolean infoExpanded;
    public ImageView timerImage;
    public TextView settingsButton;
    public TextView trackOptionsAllButton;
    public TextView markDepthButton;
    public TextView toolToggleButton;
    public View netInfoView;
    public ImageView addWaypointButton;
    public TextView solunarButton;
    public ImageView layerButton;
    public DistanceTool distanceTool;
    public TextView markVesselButton;
    public PfzAdapter pfzAdapter;
    public PfzData pfzData;
    public OverlayHelper overlayHelper;
    public StoneListAdapter stoneListAdapter;
    public boolean showDepth;
    public View infoPanel;
    public MapHelper mapHelper;
    public View detailPanel;
    public boolean followLocation;
    public View buttonPanel;
    public Button cameraBackButton;
    public WayTrack currentTrack;
    public View cameraFlipper;
    public ProgressBar progressBar;
    public View listPanel;
    public ProgressBar centerProgressBar;
    public boolean navigationRefresh;
    public boolean layerEnabled;
    public LinearLayout bottomLayout;
    public View rootView;
    public TextView cameraCloseButton;
    public float heading;
    public RouteOverlay routeOverlay;
    public TextView brightnessButton;
    public int highlightColor;
    public boolean displayLocation;
    public EditText latDegField;
    public TextView trawlClockView;
    public boolean displayDistance;
    public EditText latMinField;
    public StonePoint navTargetStone;
    public boolean displayBearing;
    public EditText latSecField;
    public TextView locationInfoView;
    public View pfzButton;
    public TextView cameraButton;
    public EditText lngDegField;
    public TextView stoneListButton;
    public float scrollHeading;
    public EditText lngMinField;
    public EditText lngSecField;
    public ImageView statusIcon;
    public EditText notesField;
    public TextView infoToggleView;
    public Spinner stoneTypeSpinner;
    public long navStartTime;
    public double longitude;
    public TextView navDistanceView;
    public int counterValue;
    public double latitude;
    public TextView navBearingView;
    public ImageView counterDownButton;
    public double pendingDepth = -1.0;
    public double pendingSpeed = -1.0;
    public double pendingHeading = -1.0;
    public ArrayList<SpeechBalloonOverlay> balloonOverlays = new ArrayList<>();
    public ArrayList<WayTrack> allTracks = new ArrayList<>();
    public VLCVideoLayout videoLayout1 = null;
    public VLCVideoLayout videoLayout2 = null;
    public VLCVideoLayout videoLayout3 = null;
    public VLCVideoLayout videoLayout4 = null;
    public VLCVideoLayout videoLayout5 = null;
    public LibVLC libVlc1 = null;
    public LibVLC libVlc2 = null;
    public LibVLC libVlc3 = null;
    public LibVLC libVlc4 = null;
    public LibVLC libVlc5 = null;
    public MediaPlayer mediaPlayer1 = null;
    public MediaPlayer mediaPlayer2 = null;
    public MediaPlayer mediaPlayer3 = null;
    public MediaPlayer mediaPlayer4 = null;
    public MediaPlayer mediaPlayer5 = null;
    public ArrayList<StonePoint> stonePoints;
    public ArrayList<StonePoint> sortedStones;
    public ArrayList<Polyline> routeLines;
    public boolean vesselMarked;
    public boolean touchEnabled;
    public boolean eraseMainTrack;
    public boolean compassVisible;
    public ArrayList<Hardware> cameras;

    /**
     * Chart marker that shows a track point's label and its coordinates as "lat / lng".
     */
    public class TrackPointMarkerView extends ChartMarkerView {
        public ArrayList<WayTrackPoint> points = new ArrayList<>();
        public final TextView positionView = (TextView) findViewById(com.rennobex.hd.R.id.position);
        public final TextView titleView = (TextView) findViewById(com.rennobex.hd.R.id.title);

        public TrackPointMarkerView(Context context, int layoutId, ArrayList<WayTrackPoint> trackPoints) {
            super(context, layoutId);
            points = trackPoints;
        }

        @Override
        public void refreshContent(Entry entry, ChartHighlight highlight) {
            // The entry's x value (entry.b()) is used directly as an index into points. Every
            // charted entry must therefore map to a valid index, or get() throws.
            WayTrackPoint point = points.get((int) entry.b());
            titleView.setText(point.getLabel());
            StringBuffer buffer = new StringBuffer();
            UiUtils.appendCoordinate(point.latitude, true, buffer, " / ");
            StringBuffer position = buffer.append(GeoFormat.formatCoordinate(point.longitude, false));
            positionView.setText(position.toString());
            super.refreshContent(entry, highlight);
        }

        @Override
        public LabelAnchor getOffset() {
            // Offset of minus half the width and minus the full height, so the marker is centred
            // horizontally and sits above the highlighted point.
            return new LabelAnchor(-(getWidth() / 2), -getHeight());
        }
    }

    /**
     * Task that reads a latitude/longitude pair from its parameters and checks that a data
     * provider exists. It always returns null.
     */
    public class ProviderTask extends AsyncTask {
        public ProviderTask(TaskMarker marker) {}

        @Override
        public Object doInBackground(Object[] params) {
            Double[] coordinates = (Double[]) params;
            MapDataProvider provider = TrackMapFragment.this.dataProvider;
            // Unboxing forces a NullPointerException if either coordinate is missing. Fewer than
            // two parameters give an ArrayIndexOutOfBoundsException.
            coordinates[0].doubleValue();
            coordinates[1].doubleValue();
            if (provider == null) {
                // "throw null" throws a NullPointerException when no provider is set.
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

    /**
     * Dispatches every click by comparing the view against known controls first, then by view id.
     * The order of the checks matters, because views matched earlier never reach the later
     * branches.
     */
    @Override
    public void onClick(View view) {
        ImageView menuView = menuButton;
        int typeTwoIndex = 0;
        if (view == menuView) {
            PopupMenu menu = new PopupMenu(getActivity(), menuButton);
            menu.getMenuInflater().inflate(com.rennobex.hd.R.menu.popupmenu_mapview, menu.getMenu());
            MenuItem displayItem = menu.getMenu().findItem(com.rennobex.hd.R.id.displayView);
            displayItem.setTitle(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.pop_menu_stone_display));
            if (FishTrackerApplication.showStonePoints) {
                displayItem.setChecked(true);
                displayItem.setIcon(com.rennobex.hd.R.drawable.ic_format_list_bulleted_black_36dp);
            } else {
                displayItem.setChecked(false);
                displayItem.setIcon(com.rennobex.hd.R.drawable.ic_format_list_numbered_black_36dp);
            }
            MenuItem clockItem = menu.getMenu().findItem(com.rennobex.hd.R.id.startClock);
            clockItem.setTitle(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.label_trawl_clock));
            if (RecordFragmentActivity.trawlClockRunning) {
                clockItem.setChecked(true);
            } else {
                clockItem.setChecked(false);
            }
            MenuItem depthItem = menu.getMenu().findItem(com.rennobex.hd.R.id.DepthMenu);
            depthItem.setTitle(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.label_depth_info));
            if (showDepth) {
                depthItem.setChecked(true);
            } else {
                depthItem.setChecked(false);
            }
            menu.getMenu().findItem(com.rennobex.hd.R.id.MarkVessels)
                    .setTitle(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.pop_menu_mark_vessels));
            menu.getMenu().findItem(com.rennobex.hd.R.id.AddStoneinMap)
                    .setTitle(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.label_add));
            menu.getMenu().findItem(com.rennobex.hd.R.id.CompassImageMenu)
                    .setTitle(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.pop_menu_mark_depth));
            menu.getMenu().findItem(com.rennobex.hd.R.id.markLocationMenu)
                    .setTitle(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.label_navigation));
            // Force the popup menu to show item icons through its internal helper
            try {
                // Reflection: looks up PopupMenu's private "mPopup" helper and calls its
                // setForceShowIcon(true) so item icons are drawn. If the field or method is
                // absent, the exception is caught and only printed, and the menu still shows, just
                // without icons.
                for (Field field : menu.getClass().getDeclaredFields()) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object popupHelper = field.get(menu);
                        Class.forName(popupHelper.getClass().getName()).getMethod("setForceShowIcon", boolean.class)
                                .invoke(popupHelper, Boolean.TRUE);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == com.rennobex.hd.R.id.displayView) {
                        // XOR with true flips the flag. The same idiom is used for every toggle
                        // below, and the branches that follow test the flipped value.
                        FishTrackerApplication.showStonePoints ^= true;
                        AsyncTask task = TrackMapFragment.this.stoneTask;
                        // A stone load still pending or running is cancelled before a new one
                        // starts, so only the newest load reports results.
                        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                            TrackMapFragment.this.stoneTask.cancel(true);
                        }
                        TrackMapFragment.this.stoneTask = new StoneLoadTask(null);
                        TrackMapFragment fragment = TrackMapFragment.this;
                        // Loads for the current position, so currentLocation must be non-null here
                        // or this throws.
                        fragment.stoneTask.execute(new Double[]{Double.valueOf(fragment.currentLocation.getLatitude()),
                                Double.valueOf(TrackMapFragment.this.currentLocation.getLongitude())});
                        if (FishTrackerApplication.showStonePoints) {
                            // Toast duration 1 is LENGTH_LONG and 0 is LENGTH_SHORT.
                            Toast.makeText(TrackMapFragment.this.getActivity(), "Refreshing Stone Display with Points...", 1).show();
                            TrackMapFragment host = TrackMapFragment.this;
                            // Turning stone points on also turns the depth display off. Turning
                            // them off leaves depth unchanged.
                            boolean depthShown = host.showDepth;
                            if (depthShown) {
                                host.showDepth = !depthShown;
                            }
                        } else {
                            Toast.makeText(TrackMapFragment.this.getActivity(), "Refreshing Stone Display without Points...", 1)
                                    .show();
                        }
                    } else if (item.getItemId() == com.rennobex.hd.R.id.MarkVessels) {
                        TrackMapFragment fragment = TrackMapFragment.this;
                        fragment.vesselMarked = true;
                        fragment.markedLatitude = fragment.currentLocation.getLatitude();
                        TrackMapFragment host = TrackMapFragment.this;
                        host.markedLongitude = host.currentLocation.getLongitude();
                        TrackMapFragment.this.markedPoint = new GeoPoint(TrackMapFragment.this.currentLocation.getLatitude(),
                                TrackMapFragment.this.currentLocation.getLongitude());
                        // Visibility 0 is VISIBLE, 4 is INVISIBLE (space kept), 8 is GONE (space
                        // freed).
                        TrackMapFragment.this.clearNavButton.setVisibility(0);
                        TrackMapFragment.this.navTargetImage.setVisibility(0);
                        TrackMapFragment owner = TrackMapFragment.this;
                        owner.drawVesselMarker(owner.markedLatitude, owner.markedLongitude);
                    } else if (item.getItemId() == com.rennobex.hd.R.id.AddStoneinMap) {
                        TrackMapFragment fragment = TrackMapFragment.this;
                        ImageView anchor = fragment.menuButton;
                        View popupView = ((LayoutInflater) fragment.getActivity().getSystemService("layout_inflater"))
                                .inflate(com.rennobex.hd.R.layout.popwindow_mapview, null, false);
                        PopupWindow window = UiUtils.createPopup(popupView, 0, 0, true, popupView);
                        UiUtils.configurePopup(window, -1, -1, true, false);
                        window.setFocusable(true);
                        // Gravity 1 is CENTER_HORIZONTAL, offset 10 px in both directions from the
                        // root view.
                        window.showAtLocation(fragment.rootView, 1, 10, 10);
                        fragment.latDegField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.latDeg);
                        fragment.latMinField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.latMin);
                        fragment.latSecField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.latSec);
                        // The fragment itself is the TextWatcher for all six coordinate fields, so
                        // these fields are overwritten by whichever popup or dialog was opened
                        // last.
                        fragment.latDegField.addTextChangedListener(fragment);
                        fragment.latMinField.addTextChangedListener(fragment);
                        fragment.latSecField.addTextChangedListener(fragment);
                        fragment.lngDegField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.lngDeg);
                        fragment.lngMinField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.lngMin);
                        fragment.lngSecField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.lngSec);
                        fragment.notesField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.notes);
                        (fragment.stoneTypeSpinner = (Spinner) popupView.findViewById(com.rennobex.hd.R.id.stonetype))
                                .setAdapter(fragment.new StoneTypeAdapter(fragment.getActivity(), com.rennobex.hd.R.layout.stone_type_row,
                                StonePoint.stoneTypes));
                        fragment.lngDegField.addTextChangedListener(fragment);
                        fragment.lngMinField.addTextChangedListener(fragment);
                        fragment.lngSecField.addTextChangedListener(fragment);
                        ((Button) popupView.findViewById(com.rennobex.hd.R.id.add))
                                .setOnTouchListener(new AddStoneTouchListener(fragment, anchor, window));
                        ((Button) popupView.findViewById(com.rennobex.hd.R.id.addStoneBack))
                                .setOnTouchListener(new AddStoneBackTouchListener(fragment, window));
                    } else if (item.getItemId() == com.rennobex.hd.R.id.startClock) {
                        if (RecordFragmentActivity.trawlClockRunning) {
                            TrackMapFragment.this.trawlClockView.setVisibility(4);
                            // Stopping the clock clears its start time as well as the running
                            // flag.
                            RecordFragmentActivity.trawlClockStart = null;
                            RecordFragmentActivity.trawlClockRunning = false;
                            item.setTitle("Start Clock");
                        } else {
                            TrackMapFragment.this.trawlClockView.setVisibility(0);
                            TrackMapFragment.this.trawlClockView.setText(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.label_trawl_clock));
                            RecordFragmentActivity.startTrawlClock();
                            item.setTitle("Stop");
                        }
                    } else if (item.getItemId() == com.rennobex.hd.R.id.CompassImageMenu) {
                        TrackMapFragment.this.markDepth();
                    } else if (item.getItemId() == com.rennobex.hd.R.id.DepthMenu) {
                        TrackMapFragment fragment = TrackMapFragment.this;
                        // Flips showDepth and branches on the new value. True means the depth
                        // display was just turned on.
                        if (fragment.showDepth ^= true) {
                            Toast.makeText(fragment.getActivity(), "Refreshing Depth Display...", 1).show();
                            item.setTitle("Hide Depth");
                            AsyncTask task = TrackMapFragment.this.depthTask;
                            // Only a RUNNING depth task is cancelled here. A PENDING one is
                            // replaced without being cancelled, unlike the stone reload above,
                            // which also cancels pending tasks.
                            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                                TrackMapFragment.this.depthTask.cancel(true);
                                TrackMapFragment.this.depthTask = null;
                            }
                            TrackMapFragment.this.depthTask = new DepthLoadTask(null);
                            TrackMapFragment host = TrackMapFragment.this;
                            host.depthTask.execute(new Double[]{Double.valueOf(host.currentLocation.getLatitude()),
                                    Double.valueOf(TrackMapFragment.this.currentLocation.getLongitude())});
                            if (FishTrackerApplication.showStonePoints) {
                                AsyncTask stoneLoad = TrackMapFragment.this.stoneTask;
                                if (stoneLoad != null && stoneLoad.getStatus() == AsyncTask.Status.RUNNING) {
                                    TrackMapFragment.this.stoneTask.cancel(true);
                                }
                                TrackMapFragment.this.stoneTask = new StoneLoadTask(null);
                                TrackMapFragment owner = TrackMapFragment.this;
                                owner.stoneTask.execute(new Double[]{Double.valueOf(owner.currentLocation.getLatitude()),
                                        Double.valueOf(TrackMapFragment.this.currentLocation.getLongitude())});
                                // The stone-point flag is flipped again after the reload has been
                                // started.
                                FishTrackerApplication.showStonePoints ^= true;
                            }
                        } else {
                            // Hiding depth also puts the map back to the application's default
                            // zoom.
                            fragment.mapView.getController().setZoom(FishTrackerApplication.defaultZoom);
                            Toast.makeText(TrackMapFragment.this.getActivity(), "Refreshing Hide Depth...", 1).show();
                            item.setTitle("Show Depth");
                            AsyncTask task = TrackMapFragment.this.depthTask;
                            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                                TrackMapFragment.this.depthTask.cancel(true);
                                TrackMapFragment.this.depthTask = null;
                            }
                        }
                    } else if (item.getItemId() == com.rennobex.hd.R.id.markLocationMenu) {
                        TrackMapFragment.this.showNavigation();
                    } else if (item.getItemId() == com.rennobex.hd.R.id.report) {
                        TrackMapFragment fragment = TrackMapFragment.this;
                        View reportView = ((LayoutInflater) fragment.getActivity().getSystemService("layout_inflater"))
                                .inflate(com.rennobex.hd.R.layout.popwindow_report, null, false);
                        PopupWindow window = UiUtils.createPopup(reportView, 0, 0, true, reportView);
                        UiUtils.configurePopup(window, -2, -2, true, false);
                        window.setFocusable(true);
                        window.showAtLocation(fragment.rootView, 1, 10, 10);
                        ReportTypeAdapter adapter = fragment.new ReportTypeAdapter(fragment.getActivity(), com.rennobex.hd.R.layout.report_type_row, ReportItem.reportTypes);
                        ListView reportList = (ListView) reportView.findViewById(com.rennobex.hd.R.id.stonetype);
                        reportList.setAdapter(adapter);
                        reportList.setOnItemClickListener(new ReportItemClickListener(fragment, adapter));
                        ((Button) reportView.findViewById(com.rennobex.hd.R.id.add)).setOnTouchListener(new ReportAddTouchListener(fragment, window));
                        ((Button) reportView.findViewById(com.rennobex.hd.R.id.addStoneBack))
                                .setOnTouchListener(new ReportBackTouchListener(fragment, window));
                    }
                    return true;
                }
            });
            menu.show();
        } else {
            TextView touchView = touchToggleButton;
            if (view == touchView) {
                boolean touchOn = touchEnabled;
                if (!touchOn) {
                    // Enabling touch always switches erase-main-track mode off first. Disabling
                    // touch leaves it as it is.
                    if (eraseMainTrack) {
                        eraseMainTrack = touchOn;
                        Toast.makeText(getActivity(), "Erase Main Track Disabled", 0).show();
                    }
                    // The icon is chosen for the state after the flip on the next line: not
                    // enabled now means enabled after the click.
                    touchToggleButton.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.ic_touch_enabled, 0, 0);
                } else {
                    touchView.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.ic_touch_disabled, 0, 0);
                }
                touchEnabled ^= true;
            } else if (view == trackOptionsAllButton) {
                openTrackOptions(true);
            } else if (view == clearNavButton) {
                vesselMarked = false;
                FishTrackerApplication.navigationPoints.clear();
                clearNavButton.setVisibility(4);
                navTargetImage.setVisibility(4);
                // Both navigation distances are reset to 1000.0 rather than 0.
                navPreviousDistance = 1000.0;
                navTargetDistance = 1000.0;
                navigationAlerted = false;
                navStartTime = 0L;
                navBearingView.setText("--");
                navDistanceView.setText("--");
                navEtaView.setText("--");
                navTimeView.setText("--");
                navTargetStone = null;
                // Persisted navigation target keys are cleared to zero or empty so a restart does
                // not restore the cleared target.
                FishTrackerApplication.putDouble("nav_lat", 0.0);
                FishTrackerApplication.putDouble("nav_lng", 0.0);
                FishTrackerApplication.putLong("nav_seq", 0L);
                FishTrackerApplication.putString("nav_notes", "");
                TextView destinationLabel = (TextView) rootView.findViewById(com.rennobex.hd.R.id.lblDestination);
                if (destinationLabel != null) {
                    UiUtils.setLocalizedText(com.rennobex.hd.R.string.label_destinations, destinationLabel);
                }
                // Forces the navigation display to redraw with the "--" placeholders set above.
                navigationRefresh = true;
                updateNavigationDisplay();
            } else {
                TextView recordView = recordButton;
                if (view == recordView) {
                    if (FishTrackerApplication.recordingTrack) {
                        System.currentTimeMillis();
                        // Starting a recording creates a fresh polyline so each recording session
                        // is drawn as its own line in trackLines. The colour -16776961 is opaque
                        // blue (0xFF0000FF), 10 px wide with rounded caps and corners.
                        Paint paint = (currentTrackLine = new Polyline()).getPaint();
                        paint.setStrokeWidth(10.0F);
                        paint.setColor(-16776961);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setPathEffect(new CornerPathEffect(10.0F));
                        paint.setAntiAlias(true);
                        trackLines.add(currentTrackLine);
                        recordButton.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.anim_1, 0, 0);
                    } else {
                        recordView.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.anim_2, 0, 0);
                    }
                    // Flips the recording flag and persists the new value in one step. The branch
                    // above tested the old value, so "true" there meant recording was about to
                    // start.
                    FishTrackerApplication.putBoolean("nav_record", FishTrackerApplication.recordingTrack ^= true);
                } else if (scrollCheckBox != view && view != scrollToggleImage) {
                    if (view == solunarButton) {
                        Intent intent = new Intent(getActivity(), SolunarCalendar.class);
                        intent.putExtra("mLong", longitude);
                        intent.putExtra("mLat", latitude);
                        startActivity(intent);
                    } else if (view == toolToggleButton) {
                        distanceTool.toggle();
                        if (distanceTool.active) {
                            toolToggleButton.setBackgroundColor(highlightColor);
                        } else {
                            toolToggleButton.setBackgroundColor(0);
                        }
                    } else if (view == compassToggleButton) {
                        if (compassVisible ^= true) {
                            rootView.findViewById(com.rennobex.hd.R.id.compassRootView).setVisibility(0);
                            compassToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    com.rennobex.hd.R.drawable.baseline_explore_black_48dp, 0, 0);
                        } else {
                            rootView.findViewById(com.rennobex.hd.R.id.compassRootView).setVisibility(8);
                            compassToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    com.rennobex.hd.R.drawable.baseline_explore_off_black_48dp, 0, 0);
                        }
                    } else {
                        ImageView waypointButton = addWaypointButton;
                        if (view == waypointButton) {
                            View dialogView = UiUtils.inflate(this, com.rennobex.hd.R.layout.add_new_route_waypoint, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setView(dialogView);
                            WaypointAdapter adapter = new WaypointAdapter(getActivity(), com.rennobex.hd.R.layout.route_waypoint_row, this.routeOverlay.markers);
                            ListView waypointList = (ListView) dialogView.findViewById(com.rennobex.hd.R.id.list);
                            waypointList.setAdapter(adapter);
                            latDegField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.latDeg);
                            latMinField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.latMin);
                            latSecField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.latSec);
                            latDegField.addTextChangedListener(this);
                            latMinField.addTextChangedListener(this);
                            latSecField.addTextChangedListener(this);
                            lngDegField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.lngDeg);
                            lngMinField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.lngMin);
                            lngSecField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.lngSec);
                            lngDegField.addTextChangedListener(this);
                            lngMinField.addTextChangedListener(this);
                            lngSecField.addTextChangedListener(this);
                            AlertDialog dialog = builder.create();
                            ((Button) dialogView.findViewById(com.rennobex.hd.R.id.add)).setOnClickListener(new AddWaypointClickListener(this, waypointList));
                            ((Button) dialogView.findViewById(com.rennobex.hd.R.id.done))
                                    .setOnClickListener(new WaypointDoneClickListener(this, dialog));
                            dialog.show();
                        } else if (view == routeModeButton) {
                            // INVISIBLE waypoint button means route mode is off. Entering it seeds
                            // the route with the current map centre, and leaving it discards all
                            // route markers.
                            if (waypointButton.getVisibility() == 4) {
                                Toast.makeText(getActivity(), "Long Press to add", 0).show();
                                addWaypointButton.setVisibility(0);
                                routeModeButton.setBackgroundColor(highlightColor);
                                this.routeOverlay.addPoint(new GeoPoint(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude()));
                            } else {
                                addWaypointButton.setVisibility(4);
                                this.routeOverlay.markers.clear();
                                routeModeButton.setBackgroundResource(com.rennobex.hd.R.drawable.borderiot);
                            }
                        } else if (view == brightnessButton) {
                            View dialogView = UiUtils.inflate(this, com.rennobex.hd.R.layout.brightness_tv, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setView(dialogView);
                            TextView progressView = (TextView) dialogView.findViewById(com.rennobex.hd.R.id.progress);
                            SeekBar bar = (SeekBar) dialogView.findViewById(com.rennobex.hd.R.id.seekBar);
                            // The brightness slider tops out at 95 in TV mode and 85 otherwise.
                            // The stored "night_progress" value is clamped by the SeekBar to that
                            // maximum.
                            if (tvMode) {
                                bar.setMax(95);
                            } else {
                                bar.setMax(85);
                            }
                            bar.setProgress(FishTrackerApplication.getInt("night_progress"));
                            progressView.setText(bar.getProgress() + "%");
                            bar.setOnSeekBarChangeListener(new BrightnessSeekListener(this, progressView));
                            Button button = (Button) dialogView.findViewById(com.rennobex.hd.R.id.done);
                            AlertDialog dialog = builder.create();
                            button.setOnClickListener(new BrightnessDoneClickListener(this, dialog));
                            dialog.show();
                        } else if (view == null) {
                            navigationRefresh ^= true;
                            updateNavigationDisplay();
                        } else if (view == layerButton) {
                            layerEnabled ^= true;
                            updateLayer();
                        } else if (view == zoomInButton) {
                            mapView.getController().zoomIn();
                        } else if (view == zoomOutButton) {
                            mapView.getController().zoomOut();
                        } else if (timerImage != view && trawlClockView != view) {
                            if (markVesselButton == view) {
                                vesselMarked = true;
                                markedLatitude = currentLocation.getLatitude();
                                markedLongitude = currentLocation.getLongitude();
                                markedPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
                                FishTrackerApplication.navigationPoints.clear();
                                FishTrackerApplication.navigationPoints.add(markedPoint);
                                clearNavButton.setVisibility(0);
                                navTargetImage.setVisibility(0);
                                // Unlike the popup menu's mark-vessel item, this button also
                                // replaces the navigation point list with the marked position and
                                // sets it as the navigation target.
                                setNavigationTarget(markedLatitude, markedLongitude);
                                drawVesselMarker(markedLatitude, markedLongitude);
                            } else if (markDepthButton == view) {
                                markDepth();
                            } else if (view == trackOptionsButton) {
                                openTrackOptions(false);
                            } else if (view == navigationButton) {
                                showNavigation();
                            } else if (view.getId() == com.rennobex.hd.R.id.position) {
                                if (displayLocation ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBoolean("display_location", displayLocation);
                                IGeoPoint mapCenter = mapView.getMapCenter();
                                infoOverlay.refresh();
                                if (mapCenter != null) {
                                    updateInfoDisplay(mapCenter.getLatitude(), mapCenter.getLongitude());
                                }
                            } else if (view.getId() == com.rennobex.hd.R.id.distance) {
                                if (displayDistance ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBoolean("display_distance", displayDistance);
                                IGeoPoint mapCenter = mapView.getMapCenter();
                                infoOverlay.refresh();
                                if (mapCenter != null) {
                                    updateInfoDisplay(mapCenter.getLatitude(), mapCenter.getLongitude());
                                }
                            } else if (view.getId() == com.rennobex.hd.R.id.displaybearing) {
                                if (displayBearing ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBoolean("display_bearing", displayBearing);
                                IGeoPoint mapCenter = mapView.getMapCenter();
                                infoOverlay.refresh();
                                if (mapCenter != null) {
                                    updateInfoDisplay(mapCenter.getLatitude(), mapCenter.getLongitude());
                                }
                            } else if (view.getId() == com.rennobex.hd.R.id.redline) {
                                if (showRedline ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBoolean("display_redline", showRedline);
                                IGeoPoint mapCenter = mapView.getMapCenter();
                                infoOverlay.refresh();
                                if (mapCenter != null) {
                                    updateInfoDisplay(mapCenter.getLatitude(), mapCenter.getLongitude());
                                }
                            } else if (view.getId() == com.rennobex.hd.R.id.depth) {
                                if (showDepth ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBoolean("display_depth", showDepth);
                                infoOverlay.refresh();
                                // Only turning depth on starts a reload. Turning it off here
                                // cancels no task.
                                if (showDepth) {
                                    Toast.makeText(getActivity(), "Refreshing Depth Display...", 1).show();
                                    AsyncTask task = depthTask;
                                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                                        depthTask.cancel(true);
                                        depthTask = null;
                                    }
                                    (depthTask = new DepthLoadTask(null))
                                            .execute(new Double[]{Double.valueOf(currentLocation.getLatitude()),
                                            Double.valueOf(currentLocation.getLongitude())});
                                }
                            } else if (view == pfzButton) {
                                View dialogView = UiUtils.inflate(this, com.rennobex.hd.R.layout.pfz_popup, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setView(dialogView);
                                ListView pfzList = (ListView) dialogView.findViewById(com.rennobex.hd.R.id.pfzList);
                                PfzData data = this.pfzData;
                                if (data != null) {
                                    PfzAdapter adapter = this.pfzAdapter;
                                    // The adapter is given the full zone list, and then the ids of
                                    // each type are numbered separately.
                                    ArrayList<PfzZone> zones = data.zones;
                                    adapter.zones = zones;
                                    // Number the zone ids of each type in order
                                    adapter.idBuffer.clear();
                                    for (PfzZone zone : zones) {
                                        if (zone.type == 1) {
                                            adapter.idBuffer.add(zone.id);
                                        }
                                    }
                                    Iterator<Long> iterator = adapter.idBuffer.iterator();
                                    int typeOneIndex = 0;
                                    while (iterator.hasNext()) {
                                        // putIndexed returns the next running index, which is fed
                                        // back in for the following id.
                                        typeOneIndex = UiUtils.putIndexed(typeOneIndex, adapter.typeOneIds, iterator.next(), typeOneIndex, 1);
                                    }
                                    adapter.idBuffer.clear();
                                    for (PfzZone zone : zones) {
                                        if (zone.type == 2) {
                                            adapter.idBuffer.add(zone.id);
                                        }
                                    }
                                    Iterator<Long> typeTwoIterator = adapter.idBuffer.iterator();
                                    while (typeTwoIterator.hasNext()) {
                                        typeTwoIndex = UiUtils.putIndexed(typeTwoIndex, adapter.typeTwoIds, typeTwoIterator.next(), typeTwoIndex, 1);
                                    }
                                }
                                pfzList.setAdapter(this.pfzAdapter);
                                AlertDialog dialog = builder.create();
                                pfzList.setOnItemClickListener(new PfzItemClickListener(this, dialog));
                                ((Button) dialogView.findViewById(com.rennobex.hd.R.id.done))
                                        .setOnClickListener(new PfzDoneClickListener(this, dialog));
                                dialog.show();
                            } else if (view == stoneListButton) {
                                View dialogView = UiUtils.inflate(this, com.rennobex.hd.R.layout.pfz_popup, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setView(dialogView);
                                ListView stoneList = (ListView) dialogView.findViewById(com.rennobex.hd.R.id.pfzList);
                                // Sorts sortedStones in place, and the adapter receives that same
                                // list.
                                Collections.sort(sortedStones, new StoneDistanceComparator(this));
                                StoneListAdapter adapter = this.stoneListAdapter;
                                adapter.stones = sortedStones;
                                stoneList.setAdapter(adapter);
                                AlertDialog dialog = builder.create();
                                stoneList.setOnItemClickListener(new StoneItemClickListener(this, dialog));
                                ((Button) dialogView.findViewById(com.rennobex.hd.R.id.done))
                                        .setOnClickListener(new StoneListDoneClickListener(this, dialog));
                                dialog.show();
                            } else if (view == trackListButton) {
                                allTracks.clear();
                                Intent intent = new Intent(getActivity(), TVTrackListActivity.class);
                                int extraMode = TVTrackListActivity.extraMode;
                                intent.putExtra("extra", 6);
                                startActivity(intent);
                            } else if (view.getId() == com.rennobex.hd.R.id.fishingnet) {
                                if (netViewEnabled ^= true) {
                                    rootView.findViewById(com.rennobex.hd.R.id.netView).setVisibility(0);
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                    // The rope-length prompt appears only when a net anchor point
                                    // already exists.
                                    if (netAnchorPoint != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("Rope Length ");
                                        EditText text = new EditText(appContext);
                                        text.setHint("Enter Rope Length ");
                                        InputMethodManager inputManager = (InputMethodManager) getActivity()
                                                .getSystemService("input_method");
                                        // toggleSoftInput(2, 1) is SHOW_FORCED with
                                        // HIDE_IMPLICIT_ONLY, so the keyboard opens along with the
                                        // dialog.
                                        inputManager.toggleSoftInput(2, 1);
                                        // Input type 3 is TYPE_CLASS_PHONE, which gives a numeric
                                        // keypad.
                                        text.setInputType(3);
                                        text.setTextColor(-16777216);
                                        builder.setView(text);
                                        builder.setPositiveButton("Go", new RopeLengthGoListener(this, text, inputManager));
                                        builder.setNegativeButton("Cancel", new RopeLengthCancelListener(this, inputManager));
                                        builder.create().show();
                                    }
                                } else {
                                    rootView.findViewById(com.rennobex.hd.R.id.netView).setVisibility(4);
                                    netInfoView.setVisibility(8);
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                    // Hiding the net view resets the rope length to 0.
                                    ropeLength = 0.0;
                                }
                            } else if (view == counterDownButton) {
                                counterValue--;
                                // The counter may go below zero, but only its magnitude is shown:
                                // -3 displays as "3".
                                counterView.setText(UiUtils.newBuilder("").append(Math.abs(counterValue)).toString());
                            } else if (view == counterUpButton) {
                                counterValue++;
                                counterView.setText(UiUtils.newBuilder("").append(Math.abs(counterValue)).toString());
                            } else if (view != counterView && view != locationInfoView) {
                                if (view == catchLogButton) {
                                    startActivity(new Intent(getActivity(), CatchLogActivity.class));
                                } else if (view.getId() == com.rennobex.hd.R.id.move) {
                                    View dialogView = UiUtils.inflate(this, com.rennobex.hd.R.layout.move_location_alert, null);
                                    RadioButton button = (RadioButton) dialogView.findViewById(com.rennobex.hd.R.id.left);
                                    EditText text = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.distance);
                                    text.setHint("Points");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setView(dialogView);
                                    builder.setCancelable(false).setPositiveButton("Go", new MoveLocationGoListener(this, text, button));
                                    builder.setNegativeButton("Cancel", new MoveLocationCancelListener(this));
                                    builder.show();
                                } else if (view == centerDataButton) {
                                    centerProgressBar.setVisibility(0);
                                    IGeoPoint mapCenter = mapView.getMapCenter();
                                    double centerLatitude = mapCenter.getLatitude();
                                    double centerLongitude = mapCenter.getLongitude();
                                    AsyncTask task = centerDataTask;
                                    // A new centre-data task starts only when none exists or the
                                    // last one has finished. The progress bar is shown even when
                                    // the click starts nothing.
                                    if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                                        (centerDataTask = new CenterDataTask(null))
                                                .execute(new Double[]{Double.valueOf(centerLatitude),
                                                Double.valueOf(centerLongitude)});
                                    }
                                } else if (view == this.cameraBackButton) {
                                    ((ViewFlipper) cameraFlipper).setDisplayedChild(0);
                                } else if (view == infoToggleView) {
                                    infoExpanded ^= true;
                                } else if (view.getId() != com.rennobex.hd.R.id.textView5 && view != settingsButton) {
                                    if (view == cameraButton) {
                                        ((ViewFlipper) cameraFlipper).setDisplayedChild(2);
                                        cameraCloseButton.setVisibility(0);
                                        // Up to four cameras are streamed, one per layout, and
                                        // extra cameras beyond four are ignored here.
                                        if (cameras.size() >= 1) {
                                            startCameraStream(mediaPlayer1, libVlc1, cameras.get(0));
                                        }
                                        if (cameras.size() >= 2) {
                                            startCameraStream(mediaPlayer2, libVlc2, cameras.get(1));
                                        }
                                        if (cameras.size() >= 3) {
                                            startCameraStream(mediaPlayer3, libVlc3, cameras.get(2));
                                        }
                                        if (cameras.size() >= 4) {
                                            startCameraStream(mediaPlayer4, libVlc4, cameras.get(3));
                                        }
                                    } else if (view == cameraCloseButton) {
                                        // In TV mode closing returns to the first flipper page.
                                        // Otherwise the click opens the separate camera activity.
                                        if (tvMode) {
                                            ((ViewFlipper) cameraFlipper).setDisplayedChild(0);
                                            cameraCloseButton.setVisibility(8);
                                        } else {
                                            startActivity(new Intent(getActivity(), CameraActivity.class));
                                        }
                                    } else if (videoLayout1 == view) {
                                        if (cameras.size() >= 1) {
                                            openCamera(cameras.get(0));
                                        }
                                    } else if (videoLayout2 == view) {
                                        if (cameras.size() >= 2) {
                                            openCamera(cameras.get(1));
                                        }
                                    } else if (videoLayout3 == view) {
                                        if (cameras.size() >= 3) {
                                            openCamera(cameras.get(2));
                                        }
                                    } else if (videoLayout4 == view) {
                                        if (cameras.size() >= 4) {
                                            openCamera(cameras.get(3));
                                        }
                                    } else if (videoLayout5 == view) {
                                        // The fifth stream is torn down in order: stop, detach
                                        // from views, hide the layout, then release the player
                                        // before its LibVLC instance.
                                        mediaPlayer5.stop();
                                        mediaPlayer5.updateVideoSurfaces();
                                        mediaPlayer5.detachViews();
                                        videoLayout5.requestLayout();
                                        videoLayout5.setVisibility(8);
                                        mediaPlayer5.release();
                                        libVlc5.release();
                                    }
                                } else {
                                    showSettings();
                                }
                            } else {
                                System.out.println("tester:here");
                                GeoPoint point = currentLocation;
                                if (point != null) {
                                    showLocationInfo(point.getLatitude(), currentLocation.getLongitude());
                                }
                            }
                        } else if (RecordFragmentActivity.trawlClockRunning) {
                            RecordFragmentActivity.trawlClockStart = null;
                            RecordFragmentActivity.trawlClockRunning = false;
                            UiUtils.setLocalizedText(com.rennobex.hd.R.string.label_trawl_clock, trawlClockView);
                            timerImage.setImageResource(com.rennobex.hd.R.drawable.baseline_timer_black_48dp);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setPositiveButton(UiUtils.prepareConfirm(com.rennobex.hd.R.string.label_save_confirm, builder, true,
                                    com.rennobex.hd.R.string.label_yes), new SaveTrawlYesListener(this));
                            builder.setNegativeButton(LocaleStrings.getInstance().getString(com.rennobex.hd.R.string.label_no), new SaveTrawlNoListener(this));
                            builder.create().show();
                        } else {
                            RecordFragmentActivity.startTrawlClock();
                            timerImage.setImageResource(com.rennobex.hd.R.drawable.baseline_timer_green_48dp);
                        }
                    }
                } else {
                    // Disabling scroll also stops following the location. Enabling it records the
                    // current heading as scrollHeading.
                    if (scrollEnabled) {
                        scrollEnabled = false;
                        followLocation = false;
                        Toast.makeText(getActivity(), "Scroll Disabled", 0).show();
                    } else {
                        Toast.makeText(getActivity(), "Scroll Enablled", 0).show();
                        scrollEnabled = true;
                        scrollHeading = this.heading;
                        followLocation = true;
                    }
                    // Recentres on the current location in both cases, so currentLocation must be
                    // non-null.
                    mapView.getController().setCenter(currentLocation);
                    updateInfoDisplay(currentLocation.getLatitude(), currentLocation.getLongitude());
                    updateMapOverlays(currentLocation.getLatitude(), currentLocation.getLongitude());
                }
            }
        }
    }
}
