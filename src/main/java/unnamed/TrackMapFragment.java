package unnamed;
import android.app.AlertDialog;
import org.osmdroid.views.overlay.Overlay;
import com.rennobex.BluetoothGPSConfig;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.graphics.ColorUtils;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.hd.R;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Hardware;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.RemoteException;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import java.util.Date;
import org.osmdroid.api.IGeoPoint;
import android.content.Intent;
import android.graphics.CornerPathEffect;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import com.rennobex.CameraActivity;
import com.rennobex.CatchLogActivity;
import com.rennobex.FishTrackCalendarActivity;
import com.rennobex.TVTrackListActivity;
import com.rennobex.model.ReportItem;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Iterator;
import android.app.Activity;
import android.app.UiModeManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.AdapterView;
import android.widget.RatingBar;
import com.rennobex.model.ContourMarkers;
import java.io.File;
import java.math.RoundingMode;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;
import android.widget.BaseAdapter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import android.widget.RelativeLayout;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import android.content.res.Resources;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import com.rennobex.models.Border;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import android.database.Cursor;
import com.rennobex.model.BuoyTrackPoint;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

/**
 * Map screen fragment. Most controls share the single click handler below, and the fields hold the
 * on-screen state plus the background tasks that reload stones, depth and centre data.
 * <p>
 * Map screen for tracks, stone points and camera feeds. It reacts to depth, marker, drag,
 * checkbox, colour and text-change callbacks and drives several background tasks that onStop
 * cancels.
 */
public class TrackMapFragment extends MapOverlayFragment
		implements DepthMarkers.DepthChangeListener,
		View.OnClickListener, TextWatcher, MapEventListener, StonePointListener, BuoyTrackListener, Marker.OnMarkerClickListener, MarkerDragListener, CompoundButton.OnCheckedChangeListener, CyclonePanel.ColorPickerListener {

    /**
     * anchorLatitude and anchorLongitude hold the query centre of the last LoadTracksTask that
     * finished. updateLocation treats an anchorLatitude of -1 as "nothing loaded yet" and then
     * reloads tracks, stones and depths. onPause puts both back to -1, so the first fix after a
     * resume always reloads. cachedLongitude receives the map centre's longitude when a
     * RouteSource stone load finishes, and onPause also resets it to -1.
     */
    public double anchorLongitude = -1.0, cachedLongitude = -1.0;
    /**
     * Centre used by PositionUpdateTask for its depth and contour loads. The task overwrites these
     * only while no stone load is running. When isLoadingTracks is true it reuses whatever centre
     * an earlier run stored, which is 0, 0 if no run has stored one yet.
     */
    public double queryLongitude, fetchLat;

    /**
     * nearbyStonePoints is refilled by each RouteSource run with the stones closer than 400 m to
     * its centre. stonePoints backs the nearby stone list until a RouteSource result replaces the
     * adapter's list, and saveStone appends each new stone to it. stonePoints2 holds the type-100
     * zone stones: addPfzPoint appends to it, TrackDisplayTask swaps in a fresh list read from the
     * database, and cardView shows its size.
     */
    public ArrayList<StonePoint> nearbyStonePoints, stonePoints, stonePoints2;
    public TextView altitudeView, coordView, titleText;
    public EditText bearingInput, lonDegreesField;
    /**
     * cableLines holds the track polylines drawn just above the borders. LoadTracksTask adds
     * polylines one by one while it runs and replaces the whole contents when it finishes, and
     * TrackDisplayTask appends the main track's segments. routeLines starts with the recording
     * line trackLine and also receives the side-offset lines built by OffsetLinesTask.
     * updateMapOverlays re-adds cableLines first and routeLines after it.
     */
    public ArrayList<Polyline> cableLines, routeLines;

	/**
	 * Application context captured in onCreateView. It is used by the EditTexts of the dialogs, by
	 * the icon decoding in LoadTracksTask and by the overlays built with it. Because it is static,
	 * it outlives any one fragment instance, and it stays null until the first onCreateView
	 * reaches its assignment near the end.
	 */
	public static Context appContext;
	/**
	 * Speed of the last fix as passed to onLocationUpdate, with NaN stored as 0. updateArrivalTime
	 * divides the remaining distance by it and shows "--" for both time labels while it is 0 or
	 * less.
	 */
	public double currentSpeed;
	public TextView arrivalTimeView;
	public double centerLatitude;
	public TextView remainingTimeView;
	/**
	 * Holds the longitude of the marked vessel; accuracy holds its latitude. Both mark-vessel
	 * actions and setUserVisibleHint fill the pair from the same point and then pass it on to
	 * setNavTarget or drawVesselMarker.
	 */
	public double centerLongitude;
	public View detailPanel;
	/**
	 * Stop button. It is shown while a navigation target or vessel mark is active, and
	 * updateDestinationLabel writes the target's coordinates into its label. Tapping it resets all
	 * navigation state, and updateInfoVisibility reads its visibility to decide whether the
	 * bottom-right panel may hide.
	 */
	public Button clearNavButton;
	/**
	 * When true, updateLocation stops recentring the map on each fix. Above zoom 13, updateCompass
	 * then turns the map to the fixed courseBearing captured when the mode was switched on, rather
	 * than to the live heading. The centre-map checkbox and the follow icon toggle it together
	 * with followLocation.
	 */
	public boolean courseUpMode;
	public CheckBox centerMapCheckBox;
	/**
	 * Polyline of the recording in progress; updateLocation appends each fix to it while
	 * FishTrackerApplication.activeFlag is set. Tapping the record view while recording creates a
	 * fresh polyline and adds it to routeLines. The next recording is therefore drawn as a
	 * separate line from the previous one.
	 */
	public Polyline trackLine;
	/**
	 * Single contour refresh started by startContourLoad. A new one is created only once this one
	 * is null or finished.
	 */
	public ContourLoadTask contourLoadTask;
	public ImageView arrowView;
	/**
	 * Holds at most one item, the boat's own position. updateLocation clears and refills it on
	 * every fix, and PositionOverlay draws the direction arrow at its first item.
	 */
	public ArrayList<OverlayItem> trackItems;
	/**
	 * Stone load started by startTrackLoad and by several display toggles. isLoadingTracks stays
	 * true from its start until its onPostExecute.
	 */
	public RouteSource trackLoadTask;
	/**
	 * Holds at most the single map point the user placed in touch mode. AlertPointOverlay draws it
	 * with its distance and bearing from the boat.
	 */
	public ArrayList<OverlayItem> depthItems;
	/**
	 * Depth and contour load. startDepthUpdate and the depth toggles cancel a running one and
	 * start another at once. The other loaders instead wait for the previous run to finish.
	 */
	public PositionUpdateTask depthTask;
	/**
	 * Holds at most the single marked-vessel item drawn by VesselOverlay; drawVesselMarker clears
	 * and refills it.
	 */
	public ArrayList<OverlayItem> depthItems2;
	public TextView nameView;
    /**
     * Vessel overlay over depthItems2, always re-added near the top by updateMapOverlays.
     */
    public VesselOverlay nearbyOverlay;
	public TextView latitudeView;
    /**
     * Alert-point overlay over depthItems, added last by updateMapOverlays so it draws above every
     * other layer.
     */
    public AlertPointOverlay alertOverlay;
	public GeoPoint alertPoint;
	/**
	 * Track and cyclone load started by refreshTracks. Its result replaces cableLines,
	 * balloonOverlays, compassOverlay, the anchor position and favoriteTracks.
	 */
	public LoadTracksTask tracksTask;
	/**
	 * Task started by tapping the track count; it shows favoriteTracks as the last track load left
	 * them.
	 */
	public PfzLoadTask dataTask;
	public View contentView;
	public TextView leftArrowTextView;
	public TextView speedTextView;
	public TextView humidityView;
	public TextView bearingTextView;
	public ImageView centerArrowImage;
	/**
	 * Adapter of the dialog opened from cardView. That click points it at stonePoints2 after
	 * sorting.
	 */
	public SonarPointAdapter actionAdapter;
	public View infoPanel;
	public ContourMarkers depthLayer;
	public Button actionButton;
	/**
	 * Track chosen with an info window's hide button. While it is set, filterTrackIds holds only
	 * its id and arrivalTimeTextView is visible.
	 */
	public WayTrack currentTrack;
	/**
	 * Number of tracks counted by the last LoadTracksTask: those with an end within 20 km of its
	 * centre, plus the extra tracks found in the ±0.01° box. The task resets it to 0 when it
	 * starts and counts up from its background thread. onLocationUpdate shows it as "N Tracks".
	 */
	public int trackCount;
	public ProgressBar loadingBar;
	public View destinationPanel;
	public TextView statusText;
	/**
	 * Heading of the last fix, rounded to a whole degree. It rotates the own-position arrow and
	 * the compass image and sets the map orientation in heading-up mode. It is also the forward
	 * direction for the left/right split in updateStonePoint.
	 */
	public float currentBearing;
	public TextView categoryView;
	/**
	 * Stone being navigated to. updateStonePoint does nothing while it is null, and the Stop
	 * button sets it back to null.
	 */
	public StonePoint editingStone;
	public EditText distanceInput;
	/**
	 * Heading captured when course-up mode is switched on. updateCompass keeps the map turned to
	 * it while courseUpMode stays true.
	 */
	public float courseBearing;
	public ImageView compassDirImage;
	public TextView textView;
	/**
	 * True from startTrackLoad until RouteSource.onPostExecute. While it is true,
	 * PositionUpdateTask ignores the centre it is given and reuses fetchLat and queryLongitude.
	 */
	public boolean isLoadingTracks;
	public double currentLongitude; // current position
	public TextView bearingView2;
	public double currentLatitude; // current position
	/**
	 * A value of -1 means no LoadTracksTask has finished since the fragment was created or last
	 * paused; updateLocation reloads in that case.
	 */
	public double anchorLatitude = -1.0;
	public double lastLatitude = -1.0;
	public double lastLongitude = -1.0;
	/**
	 * Start and end balloons of the nearby tracks. They are replaced each time LoadTracksTask
	 * finishes and are added above the stones in updateMapOverlays.
	 */
	public ArrayList<SpeechBalloonOverlay> balloonOverlays = new ArrayList<>();
	/**
	 * First of five camera surfaces, bound only in television mode. Tapping a video layout opens a
	 * full popup for the camera at the same index in cameraHardware.
	 */
	public VLCVideoLayout videoLayout = null;
	public boolean adapterPaused;
	/**
	 * Twelve-hour arrival time. updateArrivalTime shrinks its AM/PM marker into a small
	 * superscript.
	 */
	public SimpleDateFormat timeFormat;
	/**
	 * One decimal, rounded up because onCreateView sets RoundingMode.CEILING: 2.31 is shown as
	 * "2.4" and 2.30 as "2.3". Speeds, the arrival distance label and track lengths all use it.
	 */
	public DecimalFormat distanceFormat;
	/**
	 * onCreateView fills it with the numbers 0 to 359, so element i is i. updateStonePoint looks
	 * up a wrapped bearing here and compares the element with the stone's bearing.
	 */
	public ArrayList<Integer> bearingIndices;
	/**
	 * TrackDisplayTask stores here the dd-MM-yyyy date string of the last main-track point it
	 * reads. onPause resets it to an empty string.
	 */
	public String cameraUrl;
	/**
	 * RouteSource.onPostExecute stores the map centre's latitude here; onPause resets it to -1.
	 */
	public double lastLon = -1;
	/**
	 * Shows how many entries stonePoints2 has. Tapping it lists those stones in a dialog with
	 * delete buttons.
	 */
	public TextView cardView;
	/**
	 * Follows the info windows: set while one is open and cleared when it closes. When
	 * detailsLocked is true, every update is skipped.
	 */
	public boolean detailsVisible;
	public boolean detailsLocked;
	/**
	 * Receives one main-track point per hour from TrackDisplayTask. Its point list is emptied at
	 * the start of each run.
	 */
	public TrackOverlayHelper chartHelper;
	/**
	 * Toggled by fullscreenButton; applyFullscreen hides the side panels while it is true.
	 */
	public boolean fullscreenMode;
	/**
	 * When true, updateInfoVisibility hides the bottom-right panel unless a navigation target is
	 * showing. The Stop button sets it.
	 */
	public boolean infoHidden;
	public ImageView fullscreenButton;
	public TextView fullscreenLabel;
	public View listPanel;
	public TextView depthText;
	public View detailsView;
	/**
	 * Set when a navigation target is set, and when onResume finds one still active.
	 */
	public boolean isRouteVisible;
	public TextView cameraButton;
    /**
     * Draws the own-position arrow; added to the map in onCreateView and re-added by every
     * updateMapOverlays call.
     */
    public PositionOverlay trackOverlay;
	public View filterPanel;
	public View buttonPanel;
	public View emptyView;
	public View buttonPanel2;
	public View infoPanel2;
	public View detailPanel2;
	/**
	 * Adapter of the zone list dialog. The infoPanel3 click fills its points and its two
	 * icon-number maps before the list is shown.
	 */
	public BasicPointAdapter listAdapter;
	/**
	 * Shared decode options with inPurgeable set, created in onCreateView. The overlays and load
	 * tasks pass them to their bitmap decodes.
	 */
	public BitmapFactory.Options decodeOptions;
	/**
	 * Whether depth markers are loaded and drawn; persisted as display_depth. Turning it on starts
	 * a PositionUpdateTask at the boat, and updateMapOverlays adds the depth markers only while it
	 * is true.
	 */
	public boolean depthEnabled;
	/**
	 * Latitude of the marked vessel, paired with centerLongitude.
	 */
	public double accuracy;
	/**
	 * Latest fix as a GeoPoint, null until the first updateLocation. Most click handlers, menu
	 * actions and listeners read its coordinates directly, so they expect a fix to have arrived
	 * before they run.
	 */
	public GeoPoint currentLocation;
	/**
	 * Point picked on the speed chart in calculateTrackStats. The chart's add button turns it into
	 * a stone.
	 */
	public WayTrackPoint selectedPoint;
	/**
	 * The six coordinate fields are rebound to whichever add-stone or waypoint dialog was opened
	 * last. afterTextChanged compares the edited text against these fields, and saveStone reads
	 * them.
	 */
	public EditText lonMinutesField;
	public EditText lonSecondsField;
	public EditText latDegreesField;
	public EditText latMinutesField;
	/**
	 * Depth load started by onChanged whenever the previous one is null or finished; onStop
	 * cancels it while it runs.
	 */
	public DepthLoadTask depthTask2;
	public LibVLC libVlc = null;
	/**
	 * Player for the second camera, built on libVlcSecond in television mode. The popup players in
	 * showCameraPopup are separate local instances.
	 */
	public MediaPlayer mediaPlayer = null;
    /**
     * Toggled by the fishing net button. It shows the net view, and together with a
     * pendingLongitude above 0 it lets onResume show dialogView.
     */
    public boolean fishingNetEnabled;
    public ImageView compassImage;
    /**
     * Reset by the Stop button together with the other navigation fields.
     */
    public boolean navigationAlerted;
    /**
     * Set to 0 when the net view is switched off. onResume shows dialogView only while the net is
     * on and this value is above 0.
     */
    public double pendingLongitude;
    /**
     * Shows the absolute value of counterValue.
     */
    public TextView ropeLengthView;
    public TextView bearingView;
    public TextView compassToggleButton;
    /**
     * Position of the marked vessel. Once it is set, updateLocation recomputes vesselDistance and
     * vesselBearing to it on each fix.
     */
    public GeoPoint vesselPoint;
    public TextView catchLogButton;
    public ImageView menuButton;
    public TextView lengthView;
    public TextView longitudeView;
    public TextView addStoneTextView;
    public ImageView followIcon;
    public TextView dateView;
    public ImageView stoneIcon;
    /**
     * Stone overlay. The display toggles call reloadSettings on it before stones are reloaded,
     * RouteSource asks it to add the stones around a centre, and updateMapOverlays asks it to
     * refresh its overlays.
     */
    public StoneOverlay gpsOverlay;
    public ImageView weatherIcon;
    public boolean infoExpanded;
    public ImageView mapIcon;
    public TextView descriptionView;
    public TextView headerView;
    public TextView distanceToolTextView;
    public View dialogView;
    public ImageView addWaypointButton;
    public TextView fishCalendarTextView;
    /**
     * Distance-measuring overlay toggled by the scale button. The button's background shows
     * enabledColor while the overlay is enabled.
     */
    public ContourOverlay compassOverlay2;

    /**
     * Built by TrackDisplayTask around its centre. Its catches list feeds the zone list dialog and
     * the nearest-zone pick in LoadTracksTask.
     */
    public CompassOverlay extraOverlay;
    /**
     * Set and cleared together with courseUpMode.
     */
    public boolean followLocation;
    public View compassRing;
    public ProgressBar progressBar;
    public LinearLayout cameraLayout;
    /**
     * Route waypoint markers. The routes button drops the first one at the map centre, long
     * presses on the map add more while at least one exists, and RouteWaypointAdapter removes
     * them.
     */
    public MarkerTrackOverlay tideData;
    public TextView brightnessButton;
    /**
     * Resolved color_de, used as the "on" background of tool buttons.
     */
    public int enabledColor;
    /**
     * The three display toggles below it are persisted as display_location, display_distance and
     * display_bearing. The stone overlay picks them up through reloadSettings.
     */
    public boolean displayLocation;
    public boolean displayDistance;
    public boolean bearingEnabled;
    public TextView etaView;
    public View infoPanel3;
    public TextView cameraTextView;
    public TextView currentLocationView;
    public Spinner speciesSpinner;
    /**
     * Reset to 0 by the Stop button.
     */
    public long navStartTime;
    /**
     * Rope counter changed by the minus and plus arrows. Only its absolute value is shown, so -3
     * and 3 both appear as 3.
     */
    public int counterValue;
    public ImageView compassIcon;
    public double pendingDepth = -1.0;
    public double pendingSpeed = -1.0;
    public double pendingHeading = -1.0;
    /**
     * Cache of recorded tracks. LoadTracksTask reads them from the database only when this list is
     * empty, and tapping the main-track view empties it so the next load rereads them.
     */
    public ArrayList<WayTrack> allTracks = new ArrayList<>();
    /**
     * The five video layouts pair by number with the LibVLC instances and players below:
     * videoLayout with libVlcMain and mediaPlayer1, videoLayout2 with libVlcSecond and
     * mediaPlayer, and videoLayout3 to videoLayout5 with libVlcThird to libVlcFifth and
     * mediaPlayer3 to mediaPlayer5. All of them are created only in television mode.
     */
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
    public MediaPlayer mediaPlayer3 = null;
    public MediaPlayer mediaPlayer4 = null;
    public MediaPlayer mediaPlayer5 = null;
    /**
     * Set when a vessel is marked and cleared by the Stop button.
     */
    public boolean vesselMarked;
    /**
     * When true, lifting a finger from the map places the alert point at that spot. lengthView
     * toggles it, and its icon shows the new state.
     */
    public boolean touchEnabled;
    /**
     * Switched off, with a toast, when touch mode is turned on.
     */
    public boolean eraseMainTrack;
    /**
     * Toggled by the compass button, which shows the compass view or removes it from the layout.
     */
    public boolean compassVisible;
    /**
     * Hardware rows whose deviceType is "cam", in database order. Entry i feeds video slot i + 1,
     * and the camera page streams only the first four.
     */
    public ArrayList<Hardware> cameraHardware;
    /**
     * Overlay with the track start and end arrows. Each finished LoadTracksTask replaces it with
     * the one it built, and updateMapOverlays adds it when it is not null.
     */
    public CenterMarkerOverlay compassOverlay;
    public TextView elevationView;
    /**
     * Offline tile source: 256-pixel jpg tiles for zoom 0 to 18 with no usable base URL, so tiles
     * come only from the archives found in onCreateView.
     */
    public XYTileSource tileSource;
    public TextView pfzDistanceTextView;
    public TextView pfzBearingTextView;
    /**
     * Set in onCreateView. Once it is true, TrackDisplayTask also closes a segment when the
     * time-of-day band changes.
     */
    public boolean initialized;
    /**
     * Set from the dirsize preference in onCreateView as speedInMeters of that value times 10,
     * divided by 1000. A result of 185.2 therefore gives 1.852. It keeps its default of 0 when the
     * preference is 0.
     */
    public double distanceScale;
    public TextView coordinatesView;
    public TextView nameText;
    public TextView countView;
    public TextView distanceMetersText;
    /**
     * Overlay manager created for the map in onCreateView and installed as the map's overlay
     * manager.
     */
    public MapOverlayManager mapSettings;
    /**
     * Depth markers loaded by PositionUpdateTask and added by updateMapOverlays only while
     * depthEnabled is true.
     */
    public DepthMarkers depthMarkers;
    public ListView nearByStoneListView;
    /**
     * Adapter of the nearby stone list. Each RouteSource result replaces its list.
     */
    public StonePointAdapter adapter;
    public Bitmap compassBitmap;
    public CutToolOverlay mapLayerManager;
    /**
     * Contour markers refreshed by ContourLoadTask and PositionUpdateTask and added on every
     * updateMapOverlays call.
     */
    public ContourMarkers contourMarkers;
    public TextView distanceText;
    /**
     * Copied from isHardwareActive in onCreateView. Only when it is true are the extended tool
     * buttons, fullscreen panels, zoom buttons and list panel bound, so those fields stay null
     * otherwise.
     */
    public boolean isLoadingDepth;
    public TextView arrivalTimeTextView;
    /**
     * Cyclone paths and markers, rebuilt by LoadTracksTask and drawn just above the route lines.
     */
    public CycloneOverlayManager cycloneOverlay;
    /**
     * Buoy track overlay, created in onCreateView with this fragment as its listener.
     */
    public BuoyTrackOverlay buoyTrackOverlay;
    /**
     * A white fill paint and a black 18-pixel anti-aliased stroke paint; both are configured in
     * onCreateView.
     */
    public final Paint fillPaint;
    public final Paint strokePaint;
	/**
	 * Offset-line build. onStop cancels it while it runs.
	 */
	public OffsetLinesTask pointSaveTask;
	/**
	 * Border load. onStop cancels it while it runs.
	 */
	public LoadBordersTask loadBordersTask;
	/**
	 * Position of the last zone stone added by addPfzPoint.
	 */
	public GeoPoint mapCenter;
	public Spinner typeSpinner;
	/**
	 * True when the boat type option is 1; refreshed on each resume.
	 */
	public boolean isPlaying;
	/**
	 * When above 0, onResume keeps the Stop button visible even without a navigation target.
	 */
	public long lastUpdateTime;
	public boolean dataLoaded;
	/**
	 * Set when the page becomes visible with a stored vessel point to restore.
	 */
	public boolean bearingLocked;
	public boolean isDepthEnabled;
	public SimpleDateFormat dateTimeFormat;

    public float bearing2;
    public double lastReading;
    public int selectedPosition;
    public GeoPoint lastGeoPoint;
    public LinearLayout infoLayout;
    public TextView infoText;
    public double averageDepth;
    public float zoomLevel;
    public EditText searchInput;
    public BitmapFactory.Options bitmapOptions;
    public ImageView iconView;
    public TextView detailText;
    public TextView summaryText;
    public double lastDepth = -1.0;
    /**
     * Tracks with an end within 20 km of the last track-load centre, sorted by
     * TrackOrderComparator. PfzLoadTask returns this list as its result.
     */
    public ArrayList<WayTrack> favoriteTracks = new ArrayList<>();
    public DecimalFormat coordFormat = new DecimalFormat("0.#");
    public ArrayList<StonePoint> visibleStonePoints;
    public boolean stonesVisible;
    public ArrayList<Polyline> trackLines;
    /**
     * While empty, every nearby track gets route lines; otherwise only tracks whose id is in it
     * do. The info window's hide button switches between no filter and one track.
     */
    public ArrayList<Long> filterTrackIds;
    public int refreshCount;
    /**
     * Shared by every colour swatch of the track edit dialog. It remembers the chosen code, and
     * the edit button clears that code before each dialog opens.
     */
    public ColorClickListener colorClickListener;
    /**
     * Border lines handed over by LoadBordersTask.onPostExecute; re-added just above the border
     * polygons.
     */
    public ArrayList<Polyline> borderLines;
    public ContourMarkers contourMarkers2;
    /**
     * These two listeners are attached to every border polygon and every track polyline as they
     * are built.
     */
    public Polygon.OnClickListener polygonClickListener;
    public Polyline.OnClickListener polylineClickListener;
    public boolean isFetchingStones;
    /**
     * Filled border areas. LoadBordersTask clears and refills this list from its background
     * thread.
     */
    public ArrayList<Polygon> polygons;
    /**
     * Added to the loaded lines once for each highlighted track in the load.
     */
    public Polyline highlightPolyline;

    /**
     * Zone nearest to the last track-load centre, chosen by DistanceToPointComparator2, or null
     * when the zone list is empty.
     */
    public PfzPoint chartView;
    /**
     * Ids of the tracks whose load adds highlightPolyline.
     */
    public ArrayList<Long> highlightTrackIds;
    /**
     * Gap thresholds in metres for splitting the main track. A gap over MAX_DISTANCE ends both
     * segments, a gap over twice MIN_DISTANCE (100 m) moves the point to the transparent segment,
     * and anything shorter stays on the blue one.
     */
    public static final double MAX_DISTANCE = 1000.0;
    public static final double MIN_DISTANCE = 50.0;
    public SimpleDateFormat dateFormat;
    /**
     * Metres and degrees from the boat to the marked vessel, refreshed on each fix and by
     * drawVesselMarker.
     */
    public double vesselDistance;
    public double vesselBearing;
    public Calendar alertTime;  // timestamp of last map touch during alert mode
    /**
     * Set on the first fix. PositionOverlay then draws the filled arrow instead of the "off"
     * arrow.
     */
    public boolean hasFix;
    /**
     * Once drawVesselMarker sets it, each VesselOverlay draw writes the vessel's bearing and
     * distance into the navigation labels.
     */
    public boolean vesselInfoVisible;
    public boolean alertActive;       // whether alert marker mode is on
    /**
     * routePolyline is drawn only while this is true and a target is set; persisted as
     * display_redline.
     */
    public boolean displayRedLine;
    /**
     * Chooses the big arrow bitmaps in PositionOverlay.
     */
    public boolean largeIcons;
    /**
     * Both distances are reset to 1000 by the Stop button.
     */
    public double navPreviousDistance = 1000.0;
    public double navTargetDistance = 1000.0;

    /**
     * Creates the paints, number and date formats and lists that must exist before onCreateView
     * runs. Every view field stays null until onCreateView binds it. The date formats follow the
     * default locale, and updateArrivalTime copes with its AM/PM spelling.
     */
    public TrackMapFragment() {
        fillPaint = new Paint();
        strokePaint = new Paint();
        distanceFormat = new DecimalFormat("0.0");
        timeFormat = new SimpleDateFormat("hh:mm a");
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        bearingIndices = new ArrayList<Integer>();
        cameraHardware = new ArrayList<Hardware>();
        filterTrackIds = new ArrayList<Long>();
        highlightTrackIds = new ArrayList<Long>();
        cableLines = new ArrayList<Polyline>();
        borderLines = new ArrayList<Polyline>();
        polygons = new ArrayList<Polygon>();
        stonePoints = new ArrayList<StonePoint>();
        stonePoints2 = new ArrayList<StonePoint>();
        nearbyStonePoints = new ArrayList<StonePoint>();
        cameraUrl = "";
        colorClickListener = new ColorClickListener();
    }


    /**
     * Chart marker for the speed chart popup. It shares its points list with calculateTrackStats,
     * which adds one point for every chart entry in the same order, so an entry's x value is the
     * index of its point.
     */
    public class TrackMarkerView extends ChartMarkerView {
        public ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
        public final TextView titleView;
        public final TextView positionView;

        /**
         * Binds the title and position labels of the marker layout once. points is the list whose
         * indexes match the entries' x values.
         */
        public TrackMarkerView (Context context, int layoutResource, ArrayList<WayTrackPoint> points) {
            super(context, layoutResource);
            this.points = points;
            titleView = (TextView) findViewById(R.id.title);
            positionView = (TextView) findViewById(R.id.position);
        }

        /**
         * Shows the tapped point's date and its "latitude / longitude". The index stays within the
         * list because entries and points are added in pairs.
         */
        @Override
        public void refreshContent(Entry e, ChartHighlight highlight) {
            WayTrackPoint point = points.get((int) e.getX());
            titleView.setText(point.formatDate());

            StringBuffer sb = new StringBuffer();
            UiUtils.appendCoordinate(point.lat, true, sb, " / ");
            sb.append(GeoFormat.formatDegreesMinutes(point.lng, false));
            positionView.setText(sb.toString());

            super.refreshContent(e, highlight);
        }

        /**
         * Centres the marker horizontally over the entry and lifts it by its full height: a 200 ×
         * 80 marker is drawn at (-100, -80) from the point.
         */
        @Override
        public LabelAnchor getOffset() {
            return new LabelAnchor(-(getWidth() / 2), -getHeight());
        }
    }

	/**
	 * Refreshes the contour markers around a centre on a background thread. Any exception is
	 * printed and swallowed. The markers reach the map on the next updateMapOverlays call, which
	 * adds contourMarkers' overlays.
	 */
	public class ContourLoadTask extends AsyncTask<Double, Void, Void> {
		private ContourLoadTask() {}

		@Override
		protected void onPreExecute() { super.onPreExecute(); }

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}

		/**
		 * Takes latitude and then longitude; startContourLoad passes the map centre.
		 */
		@Override
		protected Void doInBackground(Double... doubles) {
			double fetchLatitude = doubles[0];
			double fetchLongitude = doubles[1];
			try {
				contourMarkers.refresh(doubles[0],doubles[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    /**
     * Reloads depth and contour markers for one centre on a background thread. The new markers
     * reach the map on the next updateMapOverlays call.
     */
    public class PositionUpdateTask extends AsyncTask<Double, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The centre is taken from the parameters only while no stone load runs. Otherwise the
         * previous centre, or 0, 0 before any run, is used again for both loads.
         */
        @Override
        public Void doInBackground(Double... params) {
            if (!isLoadingTracks) {
                fetchLat = params[0];
                queryLongitude = params[1];
            }

            // depthEnabled is passed along as it stands when the background step runs, not when
            // the task was started.
            depthMarkers.loadDepths(fetchLat, queryLongitude, depthEnabled);
            contourMarkers.refresh(fetchLat, queryLongitude);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

	/**
	 * Shows bearing, distance, arrival clock time and time to go for the target homeLat, homeLng,
	 * measured from currentLatitude and currentLongitude. updateLocation calls it before those
	 * fields take the new fix, so it measures from the previous fix.
	 */
	public final void updateArrivalTime() {
		double bear = GeoFormat.bearing(currentLatitude, currentLongitude, this.homeLat, this.homeLng);

		// Whole-degree bearing from the boat to the target, padded to three digits.
		bearingView2.setText(UiUtils.newStringBuilder("").append(GeoFormat.padDegreesToThree(Math.round(bear))).toString());
		double diff = Math.abs(bear - currentBearing);
		double btwnPoints =
				GeoFormat.haversineDistance(currentLatitude, currentLongitude,
						homeLat, homeLng);

		// formatDepth writes the formatted target distance into depthText.
		formatDepth(btwnPoints);

		// convertSpeedToUnits turns the metre distance into the user's unit; divided by the speed,
		// it gives hours.
		double knots = FishTrackerApplication.convertSpeedToUnits(btwnPoints);
		// A speed of 0, including a NaN speed that onLocationUpdate stored as 0, leaves both time
		// labels at "--" instead of dividing by zero.
		if (currentSpeed <= 0) {
			arrivalTimeView.setText("--");
			remainingTimeView.setText("--");
			return;
		}
		// Example: 12 units to go at 8 units per hour gives 12 / 8 × 60 = 90 minutes. The cast
		// drops any fraction of a minute.
		int minutes = (int) (knots / currentSpeed * 60.0);

		// Arrival is now plus those minutes: 90 minutes after 2:10 PM formats as "03:40 PM".
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, minutes);
		String timeString = timeFormat.format(calendar.getTime());
		// Locales that write the marker as "a.m." or "p.m." are normalised to "AM" and "PM". The
		// last two characters are then the marker that the spans below style.
		String replaced = timeString.replace("a.m.", "AM");
		replaced = replaced.replace("p.m.", "PM");
		SpannableString addAm = new SpannableString(replaced);

		int length = replaced.length();
		int start = length - 2;
		// The last two characters are raised and drawn at 40% size. For "03:40 PM", that is "PM"
		// from index 6 to the end.
		addAm.setSpan(new SuperscriptSpan(), start, length, 0);
		addAm.setSpan(new RelativeSizeSpan(0.4f), start, length, 0);


		arrivalTimeView.setText(addAm);

		// Time to go is taken from the calendar rather than from minutes, so it equals the same 90
		// minutes give or take the milliseconds between the two clock reads.
		long toArrival = calendar.getTimeInMillis() - System.currentTimeMillis();

		// Split into hours and minutes: 5,400,000 ms gives 1 and 30, shown as "1H 30M". Hours are
		// taken modulo 24.
		int hrs = (int) (toArrival / 3600000L % 24L);
		int mins = (int) (toArrival / 60000L % 60L);

		remainingTimeView.setText((hrs) + "H " + mins + "M");
	}

	/**
	 * Drives the steering display for editingStone from a given position. It stores the stone's
	 * distance and whole-degree bearing, shows the Stop button and the arrow, and then projects
	 * the boat forward along its current heading by the stone's distance. It measures how far that
	 * projected point misses the stone and shows the miss on the side where the stone lies.
	 */
	public final void updateStonePoint(double latitude, double longitude) {
		StonePoint point = editingStone;
		if (point != null) {
			// Straight-line distance in metres to the stone. Its converted copy becomes the
			// stone's distance field.
			double betweenPoints = GeoFormat.haversineDistance(latitude, longitude, point.latitude, point.longitude);
			double distance = FishTrackerApplication.convertSpeedToUnits(betweenPoints);

			point = editingStone;
			// Rounded to a whole degree so that it can equal one of the integer entries of
			// bearingIndices in the scan below.
			point.bearing = Math.round(GeoFormat.bearing(latitude, longitude, point.latitude, point.longitude));
			editingStone.distance = distance;
			clearNavButton.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);

			point = editingStone;
			updateDestinationLabel(point.latitude, point.longitude);
			bearingView2.setText(UiUtils.newStringBuilder("").append(GeoFormat.padDegreesToThree(Math.round(editingStone.bearing))).toString());

			formatDepth(betweenPoints);

			// The distance is passed in kilometres. Example: a stone 2,000 m away at bearing 90
			// while heading 80 gives a projected point 2 km along 80, about 348 m from the stone.
			GeoPoint destinationPoint = TrackOverlays.instance.destination(latitude, longitude, betweenPoints / 1000.0, currentBearing);

			double newLat = destinationPoint.getLatitude();
			double newLng = destinationPoint.getLongitude();
			double finalDistance = GeoFormat.haversineDistance(newLat, newLng, editingStone.latitude, editingStone.longitude);
			// whether the stone lies within the half circle ahead of the current bearing
			boolean isLeft = false;
			// Wraps past 359 by subtracting 359, so heading 300 plus i = 65 gives 365, which is
			// looked up as 6. With heading 80 and a stone at bearing 90, the match comes at i = 10
			// and isLeft is true. A stone at bearing 70 is never reached in the 0 to 179 scan, so
			// isLeft stays false.
			for (int i = 0; i < 180; i++) {
				int bearing = (int) currentBearing + i;
				if (bearing > 359) {
					bearing = bearing - 359;
				}
				if (bearingIndices.get(bearing) == editingStone.bearing) {
					isLeft = true;
					break;
				}
			}

			// Miss distance converted into the user's unit.
			double finalD = FishTrackerApplication.convertSpeedToUnits(finalDistance);

			int padding = 300;
			String distStr2;
			// Below one unit, the label and the arrow padding use the same number. With
			// kilometres, 0.35 gives 350: label "350" and 350 pixels of padding. 0.05 gives 50,
			// which is below 100, so the 50 m miss is shown in feet as "164 f" with 164 pixels of
			// padding.
			if (finalD < 1) {
				int round = (int) (finalD * 1000);

				if (round < 100) {
					padding = (int) (finalDistance * 3.28084);
					distStr2 = Math.round(finalDistance * 3.28084) + " f";
				} else {
					distStr2 = UiUtils.concatInt("", round);
					padding = round;
				}
			} else {
				// At one unit or more, the default padding of 300 is kept and distanceFormat
				// rounds the label up to one decimal.
				distStr2 = UiUtils.appendFormatted(distanceFormat, finalD, new StringBuilder(), " ");
			}

			// When isLeft is true, the label goes in leftArrowTextView and right padding pushes
			// the centre arrow left. Otherwise the text goes in humidityView and left padding
			// pushes the arrow right.
			if (isLeft) {
				leftArrowTextView.setVisibility(View.VISIBLE);
				leftArrowTextView.setText(distStr2);
				humidityView.setVisibility(View.INVISIBLE);
				centerArrowImage.setPadding(0, 0, padding, 0);
			}
			else {
				leftArrowTextView.setVisibility(View.INVISIBLE);
				humidityView.setVisibility(View.VISIBLE);
				humidityView.setText(distStr2);
				centerArrowImage.setPadding(padding, 0, 0, 0);
			}
		}
	}

	/**
	 * Starts a contour refresh at the map centre unless the previous one is still pending or
	 * running. A request made meanwhile is dropped, not queued.
	 */
	public final void startContourLoad() {
		if (contourLoadTask == null || contourLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
			contourLoadTask = new ContourLoadTask();
			contourLoadTask.execute(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
		}
	}

	/**
	 * Entry point for each new fix. A call that finds the loading spinner visible hides it and
	 * shows the speed, tools and centre-map checkbox that onCreateView left invisible. Every call
	 * refreshes the record icon, speed and heading, runs updateLocation for the position-dependent
	 * state, and updates the zoom and track-count labels.
	 */
	public void onLocationUpdate(double latitude, double longitude, double speed, float bearing) {

		if (loadingBar.getVisibility() == View.VISIBLE) {
			loadingBar.setVisibility(View.INVISIBLE);
			speedTextView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			if (centerMapCheckBox != null) {
				centerMapCheckBox.setVisibility(View.VISIBLE);
			}
		}

		// The record icon follows FishTrackerApplication.activeFlag: anim_1 while recording,
		// anim_2 when not.
		if (FishTrackerApplication.activeFlag) {
			latitudeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_1, 0, 0);
		}
		else {
			latitudeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.anim_2,0, 0);
		}


		currentSpeed =speed;

		if (Double.isNaN(speed)) {
			currentSpeed = 0;
		}
		// Speed is shown with one decimal rounded up, so 5.01 appears as "5.1".
		speedTextView.setText(UiUtils.newStringBuilder("").append(distanceFormat.format(currentSpeed)).toString());
		currentBearing = Math.round(bearing);
		// An exception in updateLocation is printed and swallowed, so the fields and labels below
		// are still updated for this fix.
		try {
			updateLocation(latitude,longitude,bearing);
		}
		catch (Exception e) {
			System.out.println("xavier:error on update");
			e.printStackTrace();
		}
		// Set only after updateLocation has run, so code inside it that reads currentLatitude and
		// currentLongitude still sees the previous fix.
		currentLongitude = longitude;
		currentLatitude = latitude;
		// Zoom label in the form "current\n(max)": zoom 14.6 with the maximum of 19 set in
		// onCreateView shows "14\n(19)".
		UiUtils.appendAndSetView(UiUtils.newStringBuilder("").append((int) mapView.getZoomLevelDouble()).append("\n("), (int) mapView.getMaxZoomLevel(), ")", statusText);
		UiUtils.appendAndSetView(UiUtils.newStringBuilder(""), trackCount, " Tracks", nameView);

		// While the trawl clock runs, categoryView shows the activity's statistics text.
		if (RecordFragmentActivity.trawlActive) {
			categoryView.setText(RecordFragmentActivity.statsText);
		}
	}

	/**
	 * Points a player at a camera's RTSP stream and starts it. The address comes from the device
	 * token split at ':': parts 1, 2 and 3 fill user, password and host, part 0 is ignored, and
	 * port 554 with channel 102 is fixed. A token a:u:p:h therefore streams as user u with
	 * password p from host h.
	 */
	public final void startCameraStream(MediaPlayer mediaPlayer, LibVLC libvlc, Hardware camera) {
		try {
			String location = "";
			if (camera.deviceToken != null) {
				String[] info = camera.deviceToken.split(":");
				try {
					int channel = 102;
					location = String.format("rtsp://%s:%s@%s:554/Streaming/Channels/%d", info[1], info[2], info[3], channel);

				}
				catch(Exception e) {
					// A token with fewer than four parts throws while formatting. The exception is
					// printed and the address stays empty.
					e.printStackTrace();
				}
			}

			// A null or short token leaves the address empty, and the method returns quietly
			// without playing.
			if (location.trim().length() == 0) {
				return;
			}
			// Any failure while creating or setting the media is rethrown as a RuntimeException,
			// so play is reached only with media set.
			Media p = new Media(libvlc, Uri.parse(location));
			mediaPlayer.setMedia(p);

			// The player keeps its own reference to the media after setMedia, so this local
			// reference is released at once.
			p.release();

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid asset folder");
		}

		mediaPlayer.play();
	}

	/**
	 * Restarts the depth and contour load at the map centre. A running load is cancelled rather
	 * than waited for, so the latest centre wins.
	 */
	public final void startDepthUpdate() {
		if (depthTask != null && depthTask.getStatus() == AsyncTask.Status.RUNNING) {
			depthTask.cancel(true);
			depthTask = null;
		}

		depthTask = new PositionUpdateTask();
		depthTask.execute(mapView.getMapCenter()
				.getLatitude(), mapView.getMapCenter()
				.getLongitude());
	}

	/**
	 * Starts a GreatCircleRouteTask to the given position unless the previous one is pending or
	 * running. updateLocation calls this on every fix while a target is set.
	 */
	public final void startDataLoad(double latitude, double longitude) {
		if (routeTask == null || routeTask.getStatus() == AsyncTask.Status.FINISHED) {
			routeTask = new GreatCircleRouteTask(latitude, longitude);
			routeTask.execute();
		}
	}

	/**
	 * Sets isLoadingTracks before the task starts, so a PositionUpdateTask started meanwhile keeps
	 * its previous centre; RouteSource.onPostExecute clears the flag. A call made while a load
	 * runs is ignored.
	 */
	public final void startTrackLoad(double lat, double lon) {
		if (trackLoadTask == null || trackLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
			isLoadingTracks = true;
			trackLoadTask = new RouteSource();
			trackLoadTask.execute(lat, lon);
		}
	}

	/**
	 * Starts a LoadTracksTask unless one is pending or running. The toast appears only when a load
	 * actually starts.
	 */
	public final void refreshTracks(double lat, double lng) {
		if (tracksTask == null || tracksTask.getStatus() == AsyncTask.Status.FINISHED) {
			tracksTask = new LoadTracksTask();
			Toast.makeText(TrackMapFragment.this.getActivity(), "Refreshing Tracks", Toast.LENGTH_SHORT)
					.show();

			tracksTask.execute(lat, lng);
		}
	}

	/**
	 * Asks for a depth at the alert point and stores it as a DepthPoint row owned by the current
	 * consumer. Without an alert point, which tapping the map in touch mode places, nothing
	 * happens.
	 */
	public final void showMarkDepthDialog() {
		if (this.alertPoint == null) return;
		final double latitude = this.alertPoint.getLatitude();
		final double longitude =this.alertPoint.getLongitude();

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this.getActivity());
		alert.setTitle("Mark Depth");
		alert.setMessage(new StringBuffer().append(GeoFormat.formatDegreesMinutes(latitude, true)).append("\n").append(GeoFormat.formatDegreesMinutes(longitude, false)).toString());

		//textbox for value
		final EditText depthInput = new EditText(appContext);
		depthInput.setHint("Enter Depth");
		final InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open; both buttons hide it again.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
		depthInput.setInputType(InputType.TYPE_CLASS_PHONE);
		depthInput.setTextColor(Color.BLACK);
		depthInput.setText("");
		depthInput.requestFocus();

		alert.setView(depthInput);

		alert.setPositiveButton("Mark", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A value that does not parse skips the insert, but the dialog still closes below.
				String value = depthInput.getEditableText().toString();

				double depth;
				try {
					depth = Double.parseDouble(value);
					String depthUnits = FishTrackerApplication.preferences.getString("depthin", "F");

					if ("F".equals(depthUnits)) {
						// With the depthin preference at "F", the value is multiplied by 1.8288
						// before storing, so an entry of 10 is stored as 18.288.
						depth = depth * 1.8288;
					}
					int consumerId = FishTrackerApplication.getConsumerId();
					FishDatabase database = FishTrackerApplication.database;

					// The modified_depth flag is raised before the row is written.
					FishTrackerApplication.putBooleanPref("modified_depth", true);
					ContentValues values = new ContentValues();
					values.put("depth", depth);
					values.put("lat", latitude);
					values.put("lng", longitude);
					values.put("owner", consumerId);
					// Conflict mode 5 is SQLiteDatabase.CONFLICT_REPLACE: a row that clashes on a
					// unique constraint is replaced by this one.
					database.database.insertWithOnConflict("DepthPoint", null, values, 5);
					// Reloads depths at the map centre so the new point appears.
					startDepthUpdate();

				} catch (Exception e) {
					e.printStackTrace();
				}

				dialog.cancel();
				inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			}
		});

		alert.create().show();

	}

	/**
	 * Writes "Stop" and the target coordinates on the clear button. The destination label shows
	 * the saved navigation notes, or the default label when none are saved.
	 */
	public final void updateDestinationLabel(double lat, double lng) {
		StringBuffer color = new StringBuffer();
		color.append("Stop");
		color.append("\n");
		UiUtils.appendCoordinatePair(lat, true, color, "\n", lng, false);
		// Unit 1 is density-independent pixels, so the label is 14 dp.
		clearNavButton.setTextSize(1, 14.0f);
		clearNavButton.setText(color.toString());

		TextView scaleText = (TextView) destinationPanel.findViewById(R.id.lblDestination);
		if (scaleText != null) {
			// nav_notes is written by onStoneDeleted and blanked by the Stop button. A null or
			// empty value brings the default label back.
			String notes = FishTrackerApplication.getStringPref("nav_notes");
			boolean b = notes != null && notes.length() > 0;
			if (b) {
				scaleText.setText(
						notes);
			} else {
				UiUtils.setTextById(R.string.label_destinations, scaleText);
			}
		}
	}

	/**
	 * Refreshes the heading label and compass image and turns the map. It returns early until
	 * onCreateView has bound the heading label.
	 */
	public void updateCompass() {
		if (bearingTextView == null) return;
		bearingTextView.setText(UiUtils.newStringBuilder("").append(GeoFormat.padDegreesToThree(Math.round(currentBearing))).toString());
		// The compass image turns opposite the heading, for example by -45 degrees for a heading
		// of 45.
		compassDirImage.setRotation(Math.round(-currentBearing));
		// At zoom 13 or below the map is always north-up. Above that, course-up mode holds the
		// captured courseBearing; otherwise the map follows the live heading.
		if (mapView.getZoomLevelDouble() <= 13) {
			mapView.setMapOrientation(0);
		}
		else if (courseUpMode) {
			mapView.setMapOrientation(-courseBearing);
		}
		else {
			mapView.setMapOrientation(-currentBearing);

			Matrix matrix = new Matrix();
			matrix.postRotate(-currentBearing);
		}
	}

	/**
	 * Plays one camera in a popup on its own LibVLC instance and player, separate from the
	 * television-mode players. Tapping the video dismisses the popup and stops, detaches and
	 * releases both.
	 */
	public final void showCameraPopup(final Hardware camera) {

		View dialogView = UiUtils.inflateLayout(this, R.layout.camera_popup, null);

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this.getActivity());
		alert.setView(dialogView);
		ArrayList<String> args = new ArrayList<String>();

		// Every LibVLC instance in this class gets these options: verbose logging and the Android
		// display output module.
		args.add("-vvv");
		args.add("--vout=android-display");

		final LibVLC libvlc = new LibVLC(this.getActivity(), args);
		final MediaPlayer mediaPlayer = new MediaPlayer(libvlc);

		final AlertDialog dialog = alert.create();

		final VLCVideoLayout video = (VLCVideoLayout) dialogView.findViewById(R.id.video);

		// Binds the player to the popup's video layout with subtitles enabled and without a
		// TextureView.
		mediaPlayer.attachViews(video, null, true, false);

		startCameraStream(mediaPlayer, libvlc, camera);

		// tapping the video closes the popup and frees the player
		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mediaPlayer.stop();
				mediaPlayer.detachViews();
				mediaPlayer.release();
				libvlc.release();
			}

		});
		dialog.show();
	}

	/**
	 * Sets a navigation target at a bearing and distance from the alert point. The distance is in
	 * the user's speed unit, at 1000 m for K, 1609.34 m for M and 1852 m otherwise. It is
	 * converted to kilometres and projected on a sphere.
	 */
	public  void showMarkLocationDialog() {

		final View dialogView = UiUtils.inflateLayout(
				this, R.layout.mark_location_alert, null);

		final EditText bearingField = (EditText) (dialogView.findViewById(R.id.bearing));
		final EditText distanceField = (EditText) (dialogView.findViewById(R.id.distance));

		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this.getActivity());
		alert.setView(dialogView);


		alert.setCancelable(false)
				.setPositiveButton("Mark",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// An empty or non-numeric field closes the dialog without marking.
								// lastLocation must also be non-null when Mark is pressed.
								double value;
								double bearing;
								try {
									value = Double.parseDouble(distanceField.getText().toString());
									bearing = Double.parseDouble(bearingField.getText().toString());
								} catch (NumberFormatException e) {
									return;
								}
								String speedUnit = FishTrackerApplication.getSpeedUnit();

								// metres per distance unit
								double nm = "K"
										.equals(speedUnit) ? 1000 :
										"M".equals(speedUnit) ? 1609.34 : 1852;

								// Distance in kilometres: 5 in the default unit gives 5 × 1852 ×
								// 0.001 = 9.26 km.
								double fromD = value * nm * 0.001;

								// Radians per degree.
								double r = 0.017453292519943295;

								double lat = alertPoint.getLatitude();
								double lng = alertPoint.getLongitude();

								// destination point from start, bearing and distance on a sphere of radius 6371 km
								double lat2 = lat * r;
								double cos = Math.cos(lat2);
								double sin = Math.sin(lat2);

								// Central angle in radians: 9.26 / 6371 ≈ 0.001453.
								double centralAngle = fromD / 6371;
								double cos2 = Math.cos(centralAngle);
								double sin2 = Math.sin(centralAngle);
								double cos2b = Math.cos(bearing * r);
								double sin2b = Math.sin(bearing * r);

								// New latitude from the start latitude, central angle and bearing;
								// the line after it gives the longitude. From 0°, 0° at bearing 90
								// and 9.26 km, latitude stays 0 and longitude becomes about
								// 0.0833°.
								double b = Math.asin(cos2b * (sin2 * cos) + cos2 * sin);
								double c = Math.atan2(cos * (sin2 * sin2b),
										cos2 - Math.sin(b) * sin) + lng * r;

								// Both values go back to degrees; the longitude is not wrapped
								// into -180 to 180.
								setNavTarget(b * 57.29577951308232, c * 57.29577951308232);
								// Hides the keyboard left open by the two input fields.
								TrackMapFragment.hideKeyboard(TrackMapFragment.this);

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}
				);

		alert.show();
	}

	/**
	 * Stops the activity's remote service and then opens a popup with a speed chart of the latest
	 * track over the last hour. Picking a chart point offers to save it as a stone. Returns at
	 * once when no track exists.
	 */
	public final void calculateTrackStats() {
		final WayTrack track = FishTrackerApplication.database.getLatestTrack();
		if (track == null) {
			return;
		}

		// The host activity must be a RecordFragmentActivity. A RemoteException from stopping the
		// service is printed, and the chart is still built.
		RecordFragmentActivity activity = (RecordFragmentActivity) getActivity();
		try {
			if (activity.remoteService != null) {
				activity.remoteService.stopService();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// The window is the last hour up to now.
		long endMillis = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR, -1);
		long startMillis = calendar.getTimeInMillis();


		ArrayList<WayTrackPoint> wayPoints = FishTrackerApplication.database.getWayPointsBetween(track.trackId,
				startMillis, endMillis);

		String unitRate = FishTrackerApplication.getSpeedUnit();

		WayTrackPoint previousPoint = null;

		selectedPoint = null;
		final ArrayList<WayTrackPoint> fCurrentPoints = new ArrayList<WayTrackPoint>();
		final View popupView = UiUtils.inflateLayout(this, R.layout.speedchart_popup, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(popupView);
		final EditText notesView = (EditText) popupView.findViewById(R.id.notes);
		final Spinner typeField = (Spinner) popupView.findViewById(R.id.stonetype);
		// The type spinner's rows come from StonePoint.typeCodes, so the selected position indexes
		// that array.
		ArrayAdapter<?> spinAdapter = new StoneTypeAdapter(getActivity(), R.layout.stone_type_row, StonePoint.typeCodes);
		typeField.setAdapter(spinAdapter);
		final AlertDialog dialog = builder.create();

		Button doneButton = (Button) popupView.findViewById(R.id.done);
		final AlertDialog dialogFinal = dialog;
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogFinal.dismiss();
			}
		});

		final Button addButton = (Button) popupView.findViewById(R.id.add);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until a chart point has been picked, Add only closes the dialog. A stone already
				// stored at the same coordinates is not inserted again; in both cases the map pans
				// to the point.
				if (selectedPoint != null) {
					StonePoint point = new StonePoint();
					point.latitude = selectedPoint.lat;
					point.longitude = selectedPoint.lng;
					point.notes = notesView.getText().toString();
					point.stoneType = Integer.parseInt(StonePoint.typeCodes[typeField.getSelectedItemPosition()]);

					boolean isSaved = FishTrackerApplication.database.hasStoneAt(point.latitude, point.longitude);

					if (!isSaved) {
						FishTrackerApplication.database.insertStonePoint(point);
						mapView.getController().animateTo(point.toGeoPoint());
					} else {
						mapView.getController().animateTo(point.toGeoPoint());
					}
				}
				dialogFinal.dismiss();
			}
		});

		final LineChart chart = (LineChart) popupView.findViewById(R.id.linechart);
		// The chart can be dragged and zoomed on both axes, including pinch zoom.
		chart.touchEnabled = true;
		chart.setDragDecelerationFrictionCoef(0.9f);
		chart.dragXEnabled = true;
		chart.dragYEnabled = true;
		chart.scaleXEnabled = true;
		chart.scaleYEnabled = true;
		chart.drawGridBackground = false;
		chart.pinchZoomEnabled = true;
		// The marker reads the same fCurrentPoints list that the loop below fills.
		ChartMarkerView mv = new TrackMarkerView(getActivity(), R.layout.chart_marker_view, fCurrentPoints);

		mv.setChartView(chart);
		chart.marker = mv;
		// Points are highlighted only when tapped, not while dragging.
		chart.highlightPerDragEnabled = false;
		chart.setBackgroundColor(Color.LTGRAY);
		// Labels of the horizontal axis are hidden; the marker shows dates instead.
		AxisSettings yAxis = chart.xAxis;
		yAxis.setTextSize(20f);
		yAxis.enabled = true;
		yAxis.drawGridLines = true;
		yAxis.drawAxisLine = true;
		yAxis.drawLabels = false;
		final LineChart fChart = chart;
		chart.selectionListener = new ChartSelectionListener() {

			@Override
			public void onValueSelected(Entry e, ChartHighlight h) {
				// Entry x is the index into fCurrentPoints. Picking a point reveals the add button
				// and the notes and type layer.
				selectedPoint = fCurrentPoints.get((int) e.getX());
				addButton.setVisibility(View.VISIBLE);
				popupView.findViewById(R.id.layer3).setVisibility(View.VISIBLE);
				LineData data = (LineData) fChart.data;
				data.setHighlightEnabled(data.isHighlightEnabled());
				fChart.invalidate();
			}

			@Override
			public void onNothingSelected() {
			}
		};


		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();

        // The chart starts empty with the "not available" text and keeps it when no segment
        // qualifies.
        boolean chartEmpty = true;
        chart.setVisibility(View.VISIBLE);
        chart.noDataText = "Speed Chart Not Available";
        chart.setData(null);
        chart.notifyDataSetChanged();
        chart.invalidate();
        Paint p = chart.getPaint(Chart.PAINT_INFO);
        p.setTextSize(20);

        float previousSpeed = 0;
        float min = 0;
        float max = 0;

        int pointIndex = 0;
        for (WayTrackPoint newPoint : wayPoints) {
            if (previousPoint != null) {
                // Speed for each segment between consecutive points.
                double distance = GeoFormat.haversineDistance(previousPoint.lat, previousPoint.lng, newPoint.lat, newPoint.lng);
                // Two points with the same timestamp give a time of 0 and an infinite speed, which
                // the checks below skip.
                double timeDiff = Math.abs(new Date(newPoint.date).getTime() - new Date(previousPoint.date).getTime());

                // m/s converted to km/h, mph or knots
                double unitFactor;
                if (unitRate.equals("K")) {
                    unitFactor = 3.6;
                } else if (unitRate.equals("M")) {
                    unitFactor = 2.23694;
                } else {
                    unitFactor = 1.94384;
                }
                // Metres over milliseconds, times 1000, is metres per second, which the unit
                // factor converts: 100 m in 20,000 ms is 5 m/s, about 9.72 knots.
                float speed = (float) (distance / timeDiff * 1000 * unitFactor);

                if (!Double.isNaN(distance) && !Double.isInfinite(distance) && !Float.isInfinite(speed)) {
                    // A segment is charted only when the boat moved and the previous segment had a
                    // positive finite speed, so the first segment, stops and the segment after a
                    // stop are left out. The first charted segment also adds its start point with
                    // the previous speed at x = 0. Example: A→B at 5 and B→C at 6 give B at 5 (x
                    // 0) and C at 6 (x 1), with min 5 and max 6.
                    if ((distance > 0) && (previousSpeed > 0) && !Float.isInfinite(previousSpeed)) {
                        if (pointIndex == 0) {
                            chartEmpty = false;
                            xValues.add(previousPoint.formatDate());
                            yValues.add(new Entry(pointIndex++, previousSpeed));
                            fCurrentPoints.add(previousPoint);
                            max = previousSpeed;
                            min = previousSpeed;
                        }
                        xValues.add(newPoint.formatDate());
                        yValues.add(new Entry(pointIndex++, speed));
                        fCurrentPoints.add(newPoint);

                        if (speed < min) {
                            min = speed;
                        }
                        if (speed > max) {
                            max = speed;
                        }
                    }
                }
                // Kept even when the segment was not charted, so the next segment is judged
                // against it.
                previousSpeed = speed;
            }
            previousPoint = newPoint;
        }

        if (!chartEmpty) {
			LineDataSet speedVals = new LineDataSet(yValues, "Speed");
            speedVals.setValueFormatter(new DecimalAxisFormatter());
            speedVals.setColor(Color.RED);
            speedVals.setCircleColor(Color.RED);
            speedVals.highlightColor = Color.RED;
            speedVals.setLineWidth(2);
            speedVals.setCircleRadius(5);
            speedVals.drawValues = true;

            ArrayList<LineDataSetInterface> dataSetArray = new ArrayList<LineDataSetInterface>();
            dataSetArray.add(speedVals);

            XAxisBase ya = chart.axisLeft;
            ya.drawZeroLine = true;
            // The Y range runs from the lowest speed to half a unit above the highest.
            ya.setAxisMaximum(max + .5f);
            ya.setAxisMinimum(min);
            ya.drawLabels = false;
            ya.enabled = true;

            chart.axisRight.enabled = false;
            chart.description.enabled = false;
            chart.legend.enabled = false;

            LineData data = new LineData(dataSetArray);
            data.setValueFormatter(new DecimalAxisFormatter());

			chart.setData(data);

			chartEmpty = false;
		}

        if (chartEmpty) {
            chart.noDataText = "Speed Chart Not Available";
            p.setTextSize(20);
        }
		chart.notifyDataSetChanged();
		chart.invalidate();
		dialog.show();
	}

	/**
	 * Sets and saves the navigation target. homeLat and homeLng hold it, and a homeLat of 1000, as
	 * the Stop button sets, means no target.
	 */
	public void setNavTarget(double lat, double lng) {
		homeLat = lat;
		homeLng = lng;
		isRouteVisible = true;
		clearNavButton.setVisibility(View.VISIBLE);
		arrowView.setVisibility(View.VISIBLE);
		// The target is kept across restarts as two float preferences.
		FishTrackerApplication.putFloatPref("nav_lat", lat);
		FishTrackerApplication.putFloatPref("nav_lng", lng);

		updateDestinationLabel(lat, lng);
	}

	/**
	 * Formats a distance in metres with GeoFormat.formatDistance, shows it in depthText and
	 * returns the text.
	 */
	public final String formatDepth(double value2) {
		String formatted = GeoFormat.formatDistance(value2);
		depthText.setText(formatted);
		return formatted;
	}

	/**
	 * Shows or hides the side panels to match fullscreenMode. It needs the extended layout,
	 * because most of these views are bound only when isLoadingDepth was true in onCreateView.
	 */
	public final void applyFullscreen() {
		if (fullscreenMode) {
			fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_exit_black_36dp);
			detailPanel.setVisibility(View.INVISIBLE);
			filterPanel.setVisibility(View.INVISIBLE);
			buttonPanel.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			buttonPanel2.setVisibility(View.INVISIBLE);
			infoPanel2.setVisibility(View.INVISIBLE);
			fullscreenLabel.setVisibility(View.INVISIBLE);
			listPanel.setVisibility(View.INVISIBLE);
			contentView.setBackgroundColor(Color.TRANSPARENT);
			detailsView.setVisibility(View.INVISIBLE);
			// infoPanel may be absent even in the extended layout, so it alone is checked.
			if (infoPanel != null) infoPanel.setVisibility(View.INVISIBLE);
		} else {
			fullscreenButton.setImageResource(R.drawable.baseline_fullscreen_black_36dp);
			infoPanel2.setVisibility(View.VISIBLE);
			listPanel.setVisibility(View.VISIBLE);
			infoPanel2.setBackgroundResource(R.drawable.borderiot);
			contentView.setBackgroundColor(getResources().getColor(R.color.bg));
			fullscreenLabel.setVisibility(View.VISIBLE);
			detailPanel.setVisibility(View.VISIBLE);
			filterPanel.setVisibility(View.VISIBLE);
			buttonPanel.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			buttonPanel2.setVisibility(View.VISIBLE);
			detailsView.setVisibility(View.VISIBLE);
			if (infoPanel != null) infoPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While hidden, the bottom-right panel goes invisible only when the Stop button is not
	 * showing, so it stays up during navigation.
	 */
	public final void updateInfoVisibility() {
		if (infoHidden) {
			int visible = clearNavButton.getVisibility();
			if (visible != View.VISIBLE) {
				detailPanel2.setVisibility(View.INVISIBLE);
			}
		} else {
			detailPanel2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the size of stonePoints2; does nothing when the layout has no count view.
	 */
	public final void updateCountLabel() {
		if (cardView != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("");
			sb.append(stonePoints2.size());
			cardView.setText(sb.toString());
		}
	}

	/**
	 * Moves focus on when a coordinate field is full: 2 latitude degrees, 2 latitude minutes, 3
	 * digits in bearingInput, 3 longitude degrees, 2 longitude minutes, then the last field.
	 * Matching is by identity of the Editable, so only the fields bound by the last opened dialog
	 * are followed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s == latDegreesField.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 2) {
				latMinutesField.requestFocus();
			}
		} else if (s == latMinutesField.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 2) {
				bearingInput.requestFocus();
			}
		} else if (s == bearingInput.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 3) {
				lonDegreesField.requestFocus();
			}
		} else if (s == lonDegreesField.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 3) {
				lonMinutesField.requestFocus();
			}
		} else if (s == lonMinutesField.getEditableText()) {
			String txt = s.toString();
			int length = txt.length();
			if (length == 2) {
				lonSecondsField.requestFocus();
			}
		}
	}

	/**
	 * Stores whether a stone is checked as the details visibility, unless details are locked.
	 */
	@Override
	public void onStoneChanged(boolean checked, StonePoint point, TextView tv) {
		if (!detailsLocked) {
			detailsVisible = checked;
		}
	}

	/**
	 * Navigates to the stone. Its notes are saved first so that updateDestinationLabel, which
	 * setNavTarget calls, shows them as the destination label.
	 */
	@Override
	public void onStoneDeleted(StonePoint point) {
		FishTrackerApplication.putStringPref("nav_notes", point.notes);

		setNavTarget(point.latitude, point.longitude);
	}

	/**
	 * Only a null marker triggers a reload, at the boat's position, which must be known by then.
	 */
	@Override
	public void markerDragStart(Marker marker) {
		if (marker == null) {
			refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
		}
	}

	/**
	 * Reloads stones at the boat's position.
	 */
	@Override
	public void onStoneTapped(StonePoint point) {
		startTrackLoad(currentLocation.getLatitude(), currentLocation.getLongitude());
	}

	/**
	 * Reloads depths at the map centre after a deletion.
	 */
	@Override
	public void onDeleted() {
		startDepthUpdate();
	}

	@Override
	public void markerDrag(Marker marker) {
		if (marker == null) {
			refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
		}
	}

	/**
	 * Starts a DepthLoadTask at the boat's position unless one is pending or running. A finished
	 * task is dropped first.
	 */
	@Override
	public void onChanged() {
		boolean running = true;
		if (depthTask2 != null) {
			AsyncTask.Status status = depthTask2.getStatus();
			if (status == AsyncTask.Status.FINISHED) {
				depthTask2 = null;
				running = false;
			} else {
				running = true;
			}
		} else {
			running = false;
		}

		if (!running) {
			depthTask2 = new DepthLoadTask();
			depthTask2.execute(currentLocation.getLatitude(), currentLocation.getLongitude());
		}
	}

	/**
	 * Checkbox form of the display toggles. Location, distance and bearing save their preference
	 * and reload stones at the map centre. Depth saves its preference, sets depthEnabled and
	 * restarts the depth load at the boat only when checked; unchecking leaves a running load
	 * alone.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (button.getId() == R.id.position) {
			FishTrackerApplication.putBooleanPref("display_location", checked);
			IGeoPoint mapCenter = mapView.getMapCenter();
			if (mapCenter != null) {
				startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
			}
		} else if (button.getId() == R.id.distance) {
			FishTrackerApplication.putBooleanPref("display_distance", checked);
			IGeoPoint mapCenter = mapView.getMapCenter();
			if (mapCenter != null) {
				startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
			}
		} else if (button.getId() == R.id.displaybearing) {
			FishTrackerApplication.putBooleanPref("display_bearing", checked);
			IGeoPoint mapCenter = mapView.getMapCenter();
			if (mapCenter != null) {
				startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
			}
		} else if (button.getId() == R.id.depth) {
			FishTrackerApplication.putBooleanPref("display_depth", checked);
			depthEnabled = checked;

			if (checked) {
				Toast.makeText(getActivity(), "Refreshing Depth Display...", Toast.LENGTH_LONG).show();

				if ((depthTask != null) && (depthTask.getStatus() == AsyncTask.Status.RUNNING)) {
					depthTask.cancel(true);
					depthTask = null;
				}

				depthTask = new PositionUpdateTask();
				depthTask.execute(currentLocation.getLatitude(), currentLocation.getLongitude());
			}
		}
	}

    /**
     * One decimal with thousands grouping for chart values: 1234.56 becomes "1,234.6" in an
     * English locale.
     */
    public class DecimalAxisFormatter extends ValueFormatterBase {
        public DecimalFormat decimalFormat = new DecimalFormat("##,##0.0");

        @Override
        public String getFormattedValue(float value) {
            return decimalFormat.format(value);
        }
    }

    /**
     * The background step reads the two coordinates and checks routeHelper, throwing a
     * NullPointerException when it is not set; it loads nothing itself.
     */
    public class DepthLoadTask extends AsyncTask<Double, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Double... params) {
            CyclonePanel loader = routeHelper;
            double lat = params[0];
            double lon = params[1];

            // the loader has to be set before this task runs
            if (loader == null) {
                throw new NullPointerException();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

	/**
	 * Stone type rows with an icon and a translated label. Each position maps through
	 * StonePoint.typeCodes to a type number, which picks the icon and indexes StonePoint.labelIds.
	 */
	public class StoneTypeAdapter extends ArrayAdapter<String> {
		public StoneTypeAdapter(Context context, int resource, String[] items) {
			super(context, resource, items);
		}

		/**
		 * Inflates a new row on every call; convertView is not reused.
		 */
		public View buildRow(int position, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.stone_type_row, parent, false);

			ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
			iconView.setImageResource(StonePoint.getTypeIcon(Integer.parseInt(StonePoint.typeCodes[position])));

			TextView label = (TextView) row.findViewById(R.id.textView);
			label.setText(Translations.getInstance().translateToCurrentLanguage(StonePoint.labelIds[Integer.parseInt(StonePoint.typeCodes[position])]));

			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return buildRow(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return buildRow(position, parent);
		}
	}

    /**
     * Single click handler for the map screen's controls, dispatching on which view was clicked.
     * Branches compare against fields that stay null when a layout lacks that view, and those
     * never match. The centre-map, follow-icon and trawl-clock actions sit in the else parts of
     * earlier tests, so the order of the tests decides which action a view gets.
     */
    @Override
    public void onClick(View view) {
        ImageView menuView = menuButton;
        // Running number for type-2 zones in the zone list branch below.
        int typeTwoIndex = 0;
        if (view == menuView) {
            // Overflow menu, with its titles translated each time it opens.
            PopupMenu menu = new PopupMenu(getActivity(), menuButton);
            menu.getMenuInflater().inflate(com.rennobex.hd.R.menu.popupmenu_mapview, menu.getMenu());
            MenuItem displayItem = menu.getMenu().findItem(com.rennobex.hd.R.id.displayView);
            displayItem.setTitle(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.pop_menu_stone_display));
            // Checked while stones are shown with their points.
            if (FishTrackerApplication.enabledFlag) {
                displayItem.setChecked(true);
                displayItem.setIcon(com.rennobex.hd.R.drawable.ic_format_list_bulleted_black_36dp);
            } else {
                displayItem.setChecked(false);
                displayItem.setIcon(com.rennobex.hd.R.drawable.ic_format_list_numbered_black_36dp);
            }
            MenuItem clockItem = menu.getMenu().findItem(com.rennobex.hd.R.id.startClock);
            clockItem.setTitle(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_trawl_clock));
            if (RecordFragmentActivity.trawlActive) {
                clockItem.setChecked(true);
            } else {
                clockItem.setChecked(false);
            }
            MenuItem depthItem = menu.getMenu().findItem(com.rennobex.hd.R.id.DepthMenu);
            depthItem.setTitle(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_depth_info));
            if (depthEnabled) {
                depthItem.setChecked(true);
            } else {
                depthItem.setChecked(false);
            }
            menu.getMenu().findItem(com.rennobex.hd.R.id.MarkVessels)
                    .setTitle(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.pop_menu_mark_vessels));
            menu.getMenu().findItem(com.rennobex.hd.R.id.AddStoneinMap)
                    .setTitle(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_add));
            menu.getMenu().findItem(com.rennobex.hd.R.id.CompassImageMenu)
                    .setTitle(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.pop_menu_mark_depth));
            menu.getMenu().findItem(com.rennobex.hd.R.id.markLocationMenu)
                    .setTitle(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_navigation));
            // Force the popup menu to show item icons through its internal helper
            try {
                // A failure here is only printed, and the menu then opens without icons.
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
                    // Toggles stones-with-points mode and reloads stones at the boat, cancelling
                    // any unfinished load first. Turning the mode on also switches depthEnabled
                    // off; the depth item below switches this mode off when depth is turned on.
                    if (item.getItemId() == com.rennobex.hd.R.id.displayView) {
                        FishTrackerApplication.enabledFlag ^= true;
                        AsyncTask task = TrackMapFragment.this.trackLoadTask;
                        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                            TrackMapFragment.this.trackLoadTask.cancel(true);
                        }
                        TrackMapFragment.this.trackLoadTask = new RouteSource();
                        TrackMapFragment fragment = TrackMapFragment.this;
                        fragment.trackLoadTask.execute(new Double[]{Double.valueOf(fragment.currentLocation.getLatitude()),
                                Double.valueOf(TrackMapFragment.this.currentLocation.getLongitude())});
                        if (FishTrackerApplication.enabledFlag) {
                            Toast.makeText(TrackMapFragment.this.getActivity(), "Refreshing Stone Display with Points...", 1).show();
                            TrackMapFragment host = TrackMapFragment.this;
                            boolean depthShown = host.depthEnabled;
                            if (depthShown) {
                                host.depthEnabled = !depthShown;
                            }
                        } else {
                            Toast.makeText(TrackMapFragment.this.getActivity(), "Refreshing Stone Display without Points...", 1)
                                    .show();
                        }
                    } else if (item.getItemId() == com.rennobex.hd.R.id.MarkVessels) {
                        // Marks the vessel at the boat's position and draws it without making it a
                        // navigation target, unlike the markVessels button further down.
                        TrackMapFragment fragment = TrackMapFragment.this;
                        fragment.vesselMarked = true;
                        fragment.accuracy = fragment.currentLocation.getLatitude();
                        TrackMapFragment host = TrackMapFragment.this;
                        host.centerLongitude = host.currentLocation.getLongitude();
                        TrackMapFragment.this.vesselPoint = new GeoPoint(TrackMapFragment.this.currentLocation.getLatitude(),
                                TrackMapFragment.this.currentLocation.getLongitude());
                        TrackMapFragment.this.clearNavButton.setVisibility(0);
                        TrackMapFragment.this.arrowView.setVisibility(0);
                        TrackMapFragment owner = TrackMapFragment.this;
                        owner.drawVesselMarker(owner.accuracy, owner.centerLongitude);
                    } else if (item.getItemId() == com.rennobex.hd.R.id.AddStoneinMap) {
                        // Opens the add-stone popup and rebinds the coordinate fields to it, so
                        // afterTextChanged and saveStone work on its fields. The type spinner is
                        // built from StonePoint.typeCodes.
                        TrackMapFragment fragment = TrackMapFragment.this;
                        ImageView anchor = fragment.menuButton;
                        View popupView = ((LayoutInflater) fragment.getActivity().getSystemService("layout_inflater"))
                                .inflate(com.rennobex.hd.R.layout.popwindow_mapview, null, false);
                        PopupWindow window = UiUtils.createPopup(popupView, 0, 0, true, popupView);
                        UiUtils.setupPopup(window, -1, -1, true, false);
                        window.setFocusable(true);
                        // Gravity 1 centres the popup horizontally, offset by 10, 10 within
                        // destinationPanel.
                        window.showAtLocation(fragment.destinationPanel, 1, 10, 10);
                        fragment.latDegreesField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.latDeg);
                        fragment.latMinutesField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.latMin);
                        fragment.bearingInput = (EditText) popupView.findViewById(com.rennobex.hd.R.id.latSec);
                        fragment.latDegreesField.addTextChangedListener(fragment);
                        fragment.latMinutesField.addTextChangedListener(fragment);
                        fragment.bearingInput.addTextChangedListener(fragment);
                        fragment.lonDegreesField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.lngDeg);
                        fragment.lonMinutesField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.lngMin);
                        fragment.lonSecondsField = (EditText) popupView.findViewById(com.rennobex.hd.R.id.lngSec);
                        fragment.distanceInput = (EditText) popupView.findViewById(com.rennobex.hd.R.id.notes);
                        (fragment.speciesSpinner = (Spinner) popupView.findViewById(com.rennobex.hd.R.id.stonetype))
                                .setAdapter(fragment.new StoneTypeAdapter(fragment.getActivity(), com.rennobex.hd.R.layout.stone_type_row,
                                StonePoint.typeCodes));
                        fragment.lonDegreesField.addTextChangedListener(fragment);
                        fragment.lonMinutesField.addTextChangedListener(fragment);
                        fragment.lonSecondsField.addTextChangedListener(fragment);
                        ((Button) popupView.findViewById(com.rennobex.hd.R.id.add))
                                .setOnTouchListener(new PopupTouchDismissListener2(fragment, anchor, window));
                        ((Button) popupView.findViewById(com.rennobex.hd.R.id.addStoneBack))
                                .setOnTouchListener(new DismissOnTouchListener2(fragment, window));
                    } else if (item.getItemId() == com.rennobex.hd.R.id.startClock) {
                        // Starts or stops the trawl clock. Stopping here discards the record
                        // without asking, unlike the trawl clock icon.
                        if (RecordFragmentActivity.trawlActive) {
                            TrackMapFragment.this.categoryView.setVisibility(4);
                            RecordFragmentActivity.trawlRecord = null;
                            RecordFragmentActivity.trawlActive = false;
                            item.setTitle("Start Clock");
                        } else {
                            TrackMapFragment.this.categoryView.setVisibility(0);
                            TrackMapFragment.this.categoryView.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_trawl_clock));
                            RecordFragmentActivity.resetTrawl();
                            item.setTitle("Stop");
                        }
                    } else if (item.getItemId() == com.rennobex.hd.R.id.CompassImageMenu) {
                        TrackMapFragment.this.showMarkDepthDialog();
                    } else if (item.getItemId() == com.rennobex.hd.R.id.DepthMenu) {
                        // depthEnabled is toggled inside the test. Turning it on restarts the
                        // depth load at the boat and, when stones-with-points mode is on, reloads
                        // stones and turns that mode off. Turning it off resets the zoom to the
                        // default and cancels a running depth load.
                        TrackMapFragment fragment = TrackMapFragment.this;
                        if (fragment.depthEnabled ^= true) {
                            Toast.makeText(fragment.getActivity(), "Refreshing Depth Display...", 1).show();
                            item.setTitle("Hide Depth");
                            AsyncTask task = TrackMapFragment.this.depthTask;
                            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                                TrackMapFragment.this.depthTask.cancel(true);
                                TrackMapFragment.this.depthTask = null;
                            }
                            TrackMapFragment.this.depthTask = new PositionUpdateTask();
                            TrackMapFragment host = TrackMapFragment.this;
                            host.depthTask.execute(new Double[]{Double.valueOf(host.currentLocation.getLatitude()),
                                    Double.valueOf(TrackMapFragment.this.currentLocation.getLongitude())});
                            if (FishTrackerApplication.enabledFlag) {
                                AsyncTask stoneLoad = TrackMapFragment.this.trackLoadTask;
                                if (stoneLoad != null && stoneLoad.getStatus() == AsyncTask.Status.RUNNING) {
                                    TrackMapFragment.this.trackLoadTask.cancel(true);
                                }
                                TrackMapFragment.this.trackLoadTask = new RouteSource();
                                TrackMapFragment owner = TrackMapFragment.this;
                                owner.trackLoadTask.execute(new Double[]{Double.valueOf(owner.currentLocation.getLatitude()),
                                        Double.valueOf(TrackMapFragment.this.currentLocation.getLongitude())});
                                FishTrackerApplication.enabledFlag ^= true;
                            }
                        } else {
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
                        TrackMapFragment.this.showMarkLocationDialog();
                    } else if (item.getItemId() == com.rennobex.hd.R.id.report) {
                        // Opens the report popup. Tapping a row selects a type, and the add button
                        // stores it at the boat's position.
                        TrackMapFragment fragment = TrackMapFragment.this;
                        View reportView = ((LayoutInflater) fragment.getActivity().getSystemService("layout_inflater"))
                                .inflate(com.rennobex.hd.R.layout.popwindow_report, null, false);
                        PopupWindow window = UiUtils.createPopup(reportView, 0, 0, true, reportView);
                        UiUtils.setupPopup(window, -2, -2, true, false);
                        window.setFocusable(true);
                        window.showAtLocation(fragment.destinationPanel, 1, 10, 10);
                        ReportTypeAdapter adapter = fragment.new ReportTypeAdapter(fragment.getActivity(), com.rennobex.hd.R.layout.report_type_row, ReportItem.reportTypes);
                        ListView reportList = (ListView) reportView.findViewById(com.rennobex.hd.R.id.stonetype);
                        reportList.setAdapter(adapter);
                        reportList.setOnItemClickListener(new ReportItemClickListener(fragment, adapter));
                        ((Button) reportView.findViewById(com.rennobex.hd.R.id.add)).setOnTouchListener(new ReportAddTouchListener(fragment, window));
                        ((Button) reportView.findViewById(com.rennobex.hd.R.id.addStoneBack))
                                .setOnTouchListener(new PopupDismissTouchListener3(fragment, window));
                    }
                    // Every item click is reported as handled.
                    return true;
                }
            });
            menu.show();
        } else {
            // Toggles touch mode. The icon shows the new state, and turning the mode on also turns
            // erase-main-track off.
            TextView touchView = lengthView;
            if (view == touchView) {
                boolean touchOn = touchEnabled;
                if (!touchOn) {
                    if (eraseMainTrack) {
                        eraseMainTrack = touchOn;
                        Toast.makeText(getActivity(), "Erase Main Track Disabled", 0).show();
                    }
                    lengthView.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.ic_touch_enabled, 0, 0);
                } else {
                    touchView.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.ic_touch_disabled, 0, 0);
                }
                touchEnabled ^= true;
            } else if (view == descriptionView) {
                showAddWaypointDialog(true);
            } else if (view == clearNavButton) {
                // Clears navigation. The saved target, sequence and notes are zeroed, and emptying
                // geoPoints stops setUserVisibleHint from restoring the vessel target. infoHidden
                // is then set so the bottom panel hides.
                vesselMarked = false;
                FishTrackerApplication.geoPoints.clear();
                clearNavButton.setVisibility(4);
                arrowView.setVisibility(4);
                navPreviousDistance = 1000.0;
                navTargetDistance = 1000.0;
                navigationAlerted = false;
                navStartTime = 0L;
                bearingView2.setText("--");
                depthText.setText("--");
                arrivalTimeView.setText("--");
                remainingTimeView.setText("--");
                editingStone = null;
                // A homeLat of 1000 is the no-target marker read by updateLocation,
                // updateMapOverlays and onResume; homeLng keeps its old value.
                homeLat = 1000.0;
                FishTrackerApplication.putFloatPref("nav_lat", 0.0);
                FishTrackerApplication.putFloatPref("nav_lng", 0.0);
                FishTrackerApplication.putLongPref("nav_seq", 0L);
                FishTrackerApplication.putStringPref("nav_notes", "");
                TextView destinationLabel = (TextView) destinationPanel.findViewById(com.rennobex.hd.R.id.lblDestination);
                if (destinationLabel != null) {
                    UiUtils.setTextById(com.rennobex.hd.R.string.label_destinations, destinationLabel);
                }
                infoHidden = true;
                updateInfoVisibility();
            } else {
                TextView recordView = latitudeView;
                // Record toggle. Stopping a recording starts a fresh trackLine for the next one.
                // The preference stores the new state, which onCreateView reads back with
                // recording on by default.
                if (view == recordView) {
                    if (FishTrackerApplication.activeFlag) {
                        System.currentTimeMillis();
                        // The new line is styled like the first trackLine: opaque blue, 10 pixels
                        // wide, round caps and corners rounded over 10 pixels.
                        Paint paint = (trackLine = new Polyline()).getPaint();
                        paint.setStrokeWidth(10.0F);
                        paint.setColor(-16776961);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setPathEffect(new CornerPathEffect(10.0F));
                        paint.setAntiAlias(true);
                        routeLines.add(trackLine);
                        latitudeView.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.anim_1, 0, 0);
                    } else {
                        recordView.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.anim_2, 0, 0);
                    }
                    FishTrackerApplication.putBooleanPref("nav_record", FishTrackerApplication.activeFlag ^= true);
                } else if (centerMapCheckBox != view && view != followIcon) {
                    // Opens the fish calendar for the boat's current position.
                    if (view == fishCalendarTextView) {
                        Intent intent = new Intent(getActivity(), FishTrackCalendarActivity.class);
                        intent.putExtra("mLong", currentLongitude);
                        intent.putExtra("mLat", currentLatitude);
                        startActivity(intent);
                    } else if (view == distanceToolTextView) {
                        // Toggles the distance tool; its button shows enabledColor while the tool
                        // is on.
                        compassOverlay2.toggle();
                        if (compassOverlay2.enabled) {
                            distanceToolTextView.setBackgroundColor(enabledColor);
                        } else {
                            distanceToolTextView.setBackgroundColor(0);
                        }
                    } else if (view == compassToggleButton) {
                        // Toggled inside the test. Visibility 0 shows the compass view and 8
                        // removes it from the layout.
                        if (compassVisible ^= true) {
                            destinationPanel.findViewById(com.rennobex.hd.R.id.compassRootView).setVisibility(0);
                            compassToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    com.rennobex.hd.R.drawable.baseline_explore_black_48dp, 0, 0);
                        } else {
                            destinationPanel.findViewById(com.rennobex.hd.R.id.compassRootView).setVisibility(8);
                            compassToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    com.rennobex.hd.R.drawable.baseline_explore_off_black_48dp, 0, 0);
                        }
                    } else {
                        ImageView waypointButton = addWaypointButton;
                        // Opens the route waypoint dialog on tideData's markers and rebinds the
                        // coordinate fields to it, so afterTextChanged follows this dialog's
                        // fields.
                        if (view == waypointButton) {
                            View dialogView = UiUtils.inflateLayout(this, com.rennobex.hd.R.layout.add_new_route_waypoint, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setView(dialogView);
                            RouteWaypointAdapter adapter = new RouteWaypointAdapter(getActivity(), com.rennobex.hd.R.layout.route_waypoint_row, this.tideData.markers);
                            ListView waypointList = (ListView) dialogView.findViewById(com.rennobex.hd.R.id.list);
                            waypointList.setAdapter(adapter);
                            latDegreesField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.latDeg);
                            latMinutesField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.latMin);
                            bearingInput = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.latSec);
                            latDegreesField.addTextChangedListener(this);
                            latMinutesField.addTextChangedListener(this);
                            bearingInput.addTextChangedListener(this);
                            lonDegreesField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.lngDeg);
                            lonMinutesField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.lngMin);
                            lonSecondsField = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.lngSec);
                            lonDegreesField.addTextChangedListener(this);
                            lonMinutesField.addTextChangedListener(this);
                            lonSecondsField.addTextChangedListener(this);
                            AlertDialog dialog = builder.create();
                            ((Button) dialogView.findViewById(com.rennobex.hd.R.id.add)).setOnClickListener(new RouteAddClickListener(this, waypointList));
                            ((Button) dialogView.findViewById(com.rennobex.hd.R.id.done))
                                    .setOnClickListener(new DismissClickListener(this, dialog));
                            dialog.show();
                        } else if (view == longitudeView) {
                            // Visibility 4 means the add button is hidden and route mode is off.
                            // Turning the mode on drops the first marker at the map centre, which
                            // also enables long-press adding in PositionOverlay. Turning it off
                            // hides the button and clears every marker.
                            if (waypointButton.getVisibility() == 4) {
                                Toast.makeText(getActivity(), "Long Press to add", 0).show();
                                addWaypointButton.setVisibility(0);
                                longitudeView.setBackgroundColor(enabledColor);
                                this.tideData.addMarker(new GeoPoint(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude()));
                            } else {
                                addWaypointButton.setVisibility(4);
                                this.tideData.markers.clear();
                                longitudeView.setBackgroundResource(com.rennobex.hd.R.drawable.borderiot);
                            }
                        } else if (view == brightnessButton) {
                            View dialogView = UiUtils.inflateLayout(this, com.rennobex.hd.R.layout.brightness_tv, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setView(dialogView);
                            TextView progressView = (TextView) dialogView.findViewById(com.rennobex.hd.R.id.progress);
                            SeekBar bar = (SeekBar) dialogView.findViewById(com.rennobex.hd.R.id.seekBar);
                            // The seek bar goes up to 95 in television mode and 85 otherwise, and
                            // it starts at the saved night_progress value.
                            if (active) {
                                bar.setMax(95);
                            } else {
                                bar.setMax(85);
                            }
                            bar.setProgress(FishTrackerApplication.getIntPref("night_progress"));
                            progressView.setText(bar.getProgress() + "%");
                            bar.setOnSeekBarChangeListener(new NightProgressListener(this, progressView));
                            Button button = (Button) dialogView.findViewById(com.rennobex.hd.R.id.done);
                            AlertDialog dialog = builder.create();
                            button.setOnClickListener(new DismissClickListener2(this, dialog));
                            dialog.show();
                        } else if (view == null) {
                            infoHidden ^= true;
                            updateInfoVisibility();
                        } else if (view == fullscreenButton) {
                            fullscreenMode ^= true;
                            applyFullscreen();
                        } else if (view == stoneIcon) {
                            mapView.getController().zoomIn();
                        } else if (view == weatherIcon) {
                            mapView.getController().zoomOut();
                        } else if (mapIcon != view && categoryView != view) {
                            // Marks the vessel at the boat's position and navigates to it.
                            // geoPoints is left holding only this point, so setUserVisibleHint can
                            // restore it.
                            if (altitudeView == view) {
                                vesselMarked = true;
                                accuracy = currentLocation.getLatitude();
                                centerLongitude = currentLocation.getLongitude();
                                vesselPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
                                FishTrackerApplication.geoPoints.clear();
                                FishTrackerApplication.geoPoints.add(vesselPoint);
                                clearNavButton.setVisibility(0);
                                arrowView.setVisibility(0);
                                setNavTarget(accuracy, centerLongitude);
                                drawVesselMarker(accuracy, centerLongitude);
                            } else if (headerView == view) {
                                showMarkDepthDialog();
                            } else if (view == addStoneTextView) {
                                showAddWaypointDialog(false);
                            } else if (view == dateView) {
                                showMarkLocationDialog();
                            } else if (view.getId() == com.rennobex.hd.R.id.position) {
                                // The four display buttons follow one pattern. Each toggles its
                                // flag inside the test, colours the button color_de when on and
                                // color_do when off, saves the preference, reloads the stone
                                // overlay's settings and reloads stones at the map centre.
                                if (displayLocation ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBooleanPref("display_location", displayLocation);
                                IGeoPoint mapCenter = mapView.getMapCenter();
                                gpsOverlay.reloadSettings();
                                if (mapCenter != null) {
                                    startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
                                }
                            } else if (view.getId() == com.rennobex.hd.R.id.distance) {
                                if (displayDistance ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBooleanPref("display_distance", displayDistance);
                                IGeoPoint mapCenter = mapView.getMapCenter();
                                gpsOverlay.reloadSettings();
                                if (mapCenter != null) {
                                    startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
                                }
                            } else if (view.getId() == com.rennobex.hd.R.id.displaybearing) {
                                if (bearingEnabled ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBooleanPref("display_bearing", bearingEnabled);
                                IGeoPoint mapCenter = mapView.getMapCenter();
                                gpsOverlay.reloadSettings();
                                if (mapCenter != null) {
                                    startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
                                }
                            } else if (view.getId() == com.rennobex.hd.R.id.redline) {
                                if (displayRedLine ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBooleanPref("display_redline", displayRedLine);
                                IGeoPoint mapCenter = mapView.getMapCenter();
                                gpsOverlay.reloadSettings();
                                if (mapCenter != null) {
                                    startTrackLoad(mapCenter.getLatitude(), mapCenter.getLongitude());
                                }
                            } else if (view.getId() == com.rennobex.hd.R.id.depth) {
                                // The depth button follows the same pattern but restarts the depth
                                // load at the boat when switched on; when switched off it only
                                // saves the flag.
                                if (depthEnabled ^= true) {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                } else {
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                }
                                FishTrackerApplication.putBooleanPref("display_depth", depthEnabled);
                                gpsOverlay.reloadSettings();
                                if (depthEnabled) {
                                    Toast.makeText(getActivity(), "Refreshing Depth Display...", 1).show();
                                    AsyncTask task = depthTask;
                                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                                        depthTask.cancel(true);
                                        depthTask = null;
                                    }
                                    (depthTask = new PositionUpdateTask())
                                            .execute(new Double[]{Double.valueOf(currentLocation.getLatitude()),
                                            Double.valueOf(currentLocation.getLongitude())});
                                }
                            } else if (view == infoPanel3) {
                                // Zone list dialog. Type-1 and type-2 zone ids are numbered
                                // separately, each set walked in descending id order through
                                // sortedKeys. BasicPointAdapter uses those numbers to pick a dark,
                                // medium or light icon.
                                View dialogView = UiUtils.inflateLayout(this, com.rennobex.hd.R.layout.pfz_popup, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setView(dialogView);
                                ListView pfzList = (ListView) dialogView.findViewById(com.rennobex.hd.R.id.pfzList);
                                CompassOverlay data = this.extraOverlay;
                                if (data != null) {
                                    BasicPointAdapter adapter = this.listAdapter;
                                    ArrayList<PfzPoint> zones = data.catches;
                                    adapter.points = zones;
                                    // Number the zone ids of each type in order
                                    adapter.sortedKeys.clear();
                                    for (PfzPoint zone : zones) {
                                        if (zone.type == 1) {
                                            adapter.sortedKeys.add(zone.id);
                                        }
                                    }
                                    Iterator<Long> iterator = adapter.sortedKeys.iterator();
                                    // Running number for type-1 zones; typeTwoIndex plays the same
                                    // role below.
                                    int typeOneIndex = 0;
                                    while (iterator.hasNext()) {
                                        typeOneIndex = UiUtils.putAndSum(typeOneIndex, adapter.pfzIconIndex, iterator.next(), typeOneIndex, 1);
                                    }
                                    adapter.sortedKeys.clear();
                                    for (PfzPoint zone : zones) {
                                        if (zone.type == 2) {
                                            adapter.sortedKeys.add(zone.id);
                                        }
                                    }
                                    Iterator<Long> typeTwoIterator = adapter.sortedKeys.iterator();
                                    while (typeTwoIterator.hasNext()) {
                                        typeTwoIndex = UiUtils.putAndSum(typeTwoIndex, adapter.tunaIconIndex, typeTwoIterator.next(), typeTwoIndex, 1);
                                    }
                                }
                                pfzList.setAdapter(this.listAdapter);
                                AlertDialog dialog = builder.create();
                                pfzList.setOnItemClickListener(new RouteSelectListener(this, dialog));
                                ((Button) dialogView.findViewById(com.rennobex.hd.R.id.done))
                                        .setOnClickListener(new DismissDialogListener(this, dialog));
                                dialog.show();
                            } else if (view == cardView) {
                                // Lists stonePoints2 in a dialog; the adapter is pointed at that
                                // list after it is sorted.
                                View dialogView = UiUtils.inflateLayout(this, com.rennobex.hd.R.layout.pfz_popup, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setView(dialogView);
                                ListView stoneList = (ListView) dialogView.findViewById(com.rennobex.hd.R.id.pfzList);
                                Collections.sort(stonePoints2, new DistanceComparator4(this));
                                SonarPointAdapter adapter = this.actionAdapter;
                                adapter.stonePoints = stonePoints2;
                                stoneList.setAdapter(adapter);
                                AlertDialog dialog = builder.create();
                                stoneList.setOnItemClickListener(new ItemClickListener(this, dialog));
                                ((Button) dialogView.findViewById(com.rennobex.hd.R.id.done))
                                        .setOnClickListener(new DismissDialogListener2(this, dialog));
                                dialog.show();
                            } else if (view == bearingView) {
                                // Emptying the cache makes the next track load reread the recorded
                                // tracks. The list activity opens with extra 6.
                                allTracks.clear();
                                Intent intent = new Intent(getActivity(), TVTrackListActivity.class);
                                int extraMode = 6;
                                intent.putExtra("extra", 6);
                                startActivity(intent);
                            } else if (view.getId() == com.rennobex.hd.R.id.fishingnet) {
                                // Net mode toggle. Switching it on with an alert point set asks
                                // for a rope length. Switching it off hides the net view and
                                // dialogView and zeroes pendingLongitude, so onResume keeps
                                // dialogView hidden.
                                if (fishingNetEnabled ^= true) {
                                    destinationPanel.findViewById(com.rennobex.hd.R.id.netView).setVisibility(0);
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_de));
                                    if (alertPoint != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("Rope Length ");
                                        EditText text = new EditText(appContext);
                                        text.setHint("Enter Rope Length ");
                                        InputMethodManager inputManager = (InputMethodManager) getActivity()
                                                .getSystemService("input_method");
                                        // Forces the keyboard open. Input type 3 gives a phone
                                        // keypad, and the text is black.
                                        inputManager.toggleSoftInput(2, 1);
                                        text.setInputType(3);
                                        text.setTextColor(-16777216);
                                        builder.setView(text);
                                        builder.setPositiveButton("Go", new ParseDistanceClickListener(this, text, inputManager));
                                        builder.setNegativeButton("Cancel", new HideKeyboardListener(this, inputManager));
                                        builder.create().show();
                                    }
                                } else {
                                    destinationPanel.findViewById(com.rennobex.hd.R.id.netView).setVisibility(4);
                                    dialogView.setVisibility(8);
                                    view.setBackgroundColor(getActivity().getResources()
                                            .getColor(com.rennobex.hd.R.color.color_do));
                                    pendingLongitude = 0.0;
                                }
                            } else if (view == compassIcon) {
                                // Minus and plus arrows of the rope counter.
                                counterValue--;
                                ropeLengthView.setText(UiUtils.newStringBuilder("").append(Math.abs(counterValue)).toString());
                            } else if (view == compassImage) {
                                counterValue++;
                                ropeLengthView.setText(UiUtils.newStringBuilder("").append(Math.abs(counterValue)).toString());
                            } else if (view != ropeLengthView && view != etaView) {
                                if (view == catchLogButton) {
                                    startActivity(new Intent(getActivity(), CatchLogActivity.class));
                                } else if (view.getId() == com.rennobex.hd.R.id.move) {
                                    // Move dialog: a distance in points and a left or right
                                    // choice, handed to MoveLocationGoListener.
                                    View dialogView = UiUtils.inflateLayout(this, com.rennobex.hd.R.layout.move_location_alert, null);
                                    RadioButton button = (RadioButton) dialogView.findViewById(com.rennobex.hd.R.id.left);
                                    EditText text = (EditText) dialogView.findViewById(com.rennobex.hd.R.id.distance);
                                    text.setHint("Points");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setView(dialogView);
                                    builder.setCancelable(false).setPositiveButton("Go", new MoveLocationGoListener(this, text, button));
                                    builder.setNegativeButton("Cancel", new CancelDialogListener(this));
                                    builder.show();
                                } else if (view == nameView) {
                                    // Shows the progress bar and starts a PfzLoadTask at the map
                                    // centre unless one is pending or running.
                                    progressBar.setVisibility(0);
                                    IGeoPoint mapCenter = mapView.getMapCenter();
                                    double centerLatitude = mapCenter.getLatitude();
                                    double centerLongitude = mapCenter.getLongitude();
                                    AsyncTask task = dataTask;
                                    if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                                        (dataTask = new PfzLoadTask())
                                                .execute(new Double[]{Double.valueOf(centerLatitude),
                                                Double.valueOf(centerLongitude)});
                                    }
                                } else if (view == this.actionButton) {
                                    ((ViewFlipper) listPanel).setDisplayedChild(0);
                                } else if (view == currentLocationView) {
                                    infoExpanded ^= true;
                                } else if (view.getId() != com.rennobex.hd.R.id.textView5 && view != speedTextView) {
                                    // Camera page: flips the list panel to page 2, shows the close
                                    // button and streams up to four cameras, camera i on player
                                    // slot i + 1 as paired in the fields.
                                    if (view == cameraTextView) {
                                        ((ViewFlipper) listPanel).setDisplayedChild(2);
                                        cameraButton.setVisibility(0);
                                        if (cameraHardware.size() >= 1) {
                                            startCameraStream(mediaPlayer1, libVlcMain, cameraHardware.get(0));
                                        }
                                        if (cameraHardware.size() >= 2) {
                                            startCameraStream(mediaPlayer, libVlcSecond, cameraHardware.get(1));
                                        }
                                        if (cameraHardware.size() >= 3) {
                                            startCameraStream(mediaPlayer3, libVlcThird, cameraHardware.get(2));
                                        }
                                        if (cameraHardware.size() >= 4) {
                                            startCameraStream(mediaPlayer4, libVlcFourth, cameraHardware.get(3));
                                        }
                                    } else if (view == cameraButton) {
                                        // In television mode the close button returns to the first
                                        // page; elsewhere it opens the camera activity.
                                        if (active) {
                                            ((ViewFlipper) listPanel).setDisplayedChild(0);
                                            cameraButton.setVisibility(8);
                                        } else {
                                            startActivity(new Intent(getActivity(), CameraActivity.class));
                                        }
                                    } else if (videoLayout == view) {
                                        // Each video layout opens a popup for the camera at its
                                        // index, when that camera exists.
                                        if (cameraHardware.size() >= 1) {
                                            showCameraPopup(cameraHardware.get(0));
                                        }
                                    } else if (videoLayout2 == view) {
                                        if (cameraHardware.size() >= 2) {
                                            showCameraPopup(cameraHardware.get(1));
                                        }
                                    } else if (videoLayout3 == view) {
                                        if (cameraHardware.size() >= 3) {
                                            showCameraPopup(cameraHardware.get(2));
                                        }
                                    } else if (videoLayout4 == view) {
                                        if (cameraHardware.size() >= 4) {
                                            showCameraPopup(cameraHardware.get(3));
                                        }
                                    } else if (videoLayout5 == view) {
                                        // Tapping the fifth layout stops its player, detaches it,
                                        // hides the layout and releases the fifth player and its
                                        // LibVLC instance.
                                        mediaPlayer5.stop();
                                        mediaPlayer5.updateVideoSurfaces();
                                        mediaPlayer5.detachViews();
                                        videoLayout5.requestLayout();
                                        videoLayout5.setVisibility(8);
                                        mediaPlayer5.release();
                                        libVlcFifth.release();
                                    }
                                } else {
                                    showSettings();
                                }
                            } else {
                                System.out.println("tester:here");
                                GeoPoint point = currentLocation;
                                if (point != null) {
                                    // Adds a zone stone at the boat's position when a fix exists.
                                    addPfzPoint(point.getLatitude(), currentLocation.getLongitude());
                                }
                            }
                        } else if (RecordFragmentActivity.trawlActive) {
                            // Tapping the trawl clock icon while the clock runs stops it and asks
                            // whether to save, through SaveTrawlYesListener.
                            RecordFragmentActivity.trawlRecord = null;
                            RecordFragmentActivity.trawlActive = false;
                            UiUtils.setTextById(com.rennobex.hd.R.string.label_trawl_clock, categoryView);
                            mapIcon.setImageResource(com.rennobex.hd.R.drawable.baseline_timer_black_48dp);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setPositiveButton(UiUtils.setDialogMessage(com.rennobex.hd.R.string.label_save_confirm, builder, true,
                                    com.rennobex.hd.R.string.label_yes), new SaveTrawlYesListener(this));
                            builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_no), new CancelDialogListener(this));
                            builder.create().show();
                        } else {
                            // Starts the trawl clock and turns the icon green.
                            RecordFragmentActivity.resetTrawl();
                            mapIcon.setImageResource(com.rennobex.hd.R.drawable.baseline_timer_green_48dp);
                        }
                    }
                } else {
                    // Centre-map checkbox and follow icon: both toggle course-up and follow mode
                    // together, then recentre on the boat, reload stones and rebuild the overlays.
                    // A fix must exist.
                    if (courseUpMode) {
                        courseUpMode = false;
                        followLocation = false;
                        Toast.makeText(getActivity(), "Scroll Disabled", 0).show();
                    } else {
                        Toast.makeText(getActivity(), "Scroll Enablled", 0).show();
                        courseUpMode = true;
                        courseBearing = this.currentBearing;
                        followLocation = true;
                    }
                    mapView.getController().setCenter(currentLocation);
                    startTrackLoad(currentLocation.getLatitude(), currentLocation.getLongitude());
                    updateMapOverlays(currentLocation.getLatitude(), currentLocation.getLongitude());
                }
            }
        }
    }

    /**
     * Inflates the map screen, restores the display preferences, binds the views with this
     * fragment as their click listener, sets up the offline map and all overlays, and creates the
     * camera players in television mode. It must run before any other method here touches a view.
     * Views of the extended layout are bound only when isLoadingDepth is true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.destinationPanel = inflater.inflate(com.rennobex.hd.R.layout.activity_record_tracks_map, container, false);
        // Recording is on unless the user turned it off earlier.
        FishTrackerApplication.activeFlag = FishTrackerApplication.getBooleanPref("nav_record", true);
        this.displayRedLine = FishTrackerApplication.getBooleanPref("display_redline", true);
        this.colorMode = FishTrackerApplication.getIntPrefOrDefault("dirsize", 0);
        if (this.colorMode > 0) {
            // A speedInMeters result of 185.2 gives 185.2 × 10 / 1000 = 1.852.
            this.distanceScale = FishTrackerApplication.speedInMeters(this.colorMode) * 10.0;
            this.distanceScale /= 1000.0d;
        }
        this.enabledColor = getResources().getColor(com.rennobex.hd.R.color.color_de);
        // Distances formatted from here on round up in their last decimal.
        this.distanceFormat.setRoundingMode(RoundingMode.CEILING);
        // Decides below whether the extended tool buttons are bound.
        this.isLoadingDepth = FishTrackerApplication.isHardwareActive();
        // 4 = Configuration.UI_MODE_TYPE_TELEVISION
        this.active = ((UiModeManager) FishTrackerApplication.appContext.getSystemService("uimode")).getCurrentModeType() == 4;
        // Read by TrackDisplayTask's segment split and, further down, before loadedFlag is raised.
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
        UiUtils.setTextById(com.rennobex.hd.R.string.label_track, this.latitudeView);
        this.distanceToolTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.distanceTool);
        if (this.distanceToolTextView != null) {
            this.distanceToolTextView.setOnClickListener(this);
            this.distanceToolTextView.setVisibility(View.VISIBLE);
        }
        UiUtils.setTextById(com.rennobex.hd.R.string.label_scale, this.distanceToolTextView);
        this.compassToggleButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.cutTool);
        this.compassToggleButton.setOnClickListener(this);
        UiUtils.setTextById(com.rennobex.hd.R.string.label_compass, this.compassToggleButton);
        TextView moveButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.move);
        moveButton.setOnClickListener(this);
        moveButton.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_move));
        this.longitudeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.routes);
        this.longitudeView.setOnClickListener(this);
        UiUtils.setTextById(com.rennobex.hd.R.string.label_routes, this.longitudeView);
        this.lengthView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.touchEnabled);
        this.lengthView.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_hand));
        this.compassBitmap = BitmapFactory.decodeResource(getResources(), com.rennobex.hd.R.drawable.ic_compass, this.decodeOptions);
        this.lengthView.setOnClickListener(this);
        this.descriptionView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.markbutton);
        this.descriptionView.setOnClickListener(this);
        UiUtils.setTextById(com.rennobex.hd.R.string.label_mark_map, this.descriptionView);
        this.fishCalendarTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.fishcalendar);
        this.fishCalendarTextView.setOnClickListener(this);
        UiUtils.setTextById(com.rennobex.hd.R.string.label_calendar, this.fishCalendarTextView);
        this.bearingView2 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewTrack);
        this.depthText = this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewdistance);
        this.arrivalTimeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewTime);
        this.remainingTimeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.ttg);
        TextView speedLabel = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.textView5);
        speedLabel.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_speed));
        speedLabel.setOnClickListener(this);
        UiUtils.setTextById(com.rennobex.hd.R.string.label_time, (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.textView6));
        UiUtils.setTextById(com.rennobex.hd.R.string.label_distance, (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.textViewdistanceL));
        UiUtils.setTextById(com.rennobex.hd.R.string.label_tools, (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.toolsLbl));

        // destinations
        TextView portDistanceLabel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.lblPortDistance);
        if (portDistanceLabel != null) {
            UiUtils.setTextById(com.rennobex.hd.R.string.label_distance, portDistanceLabel);
        }
        TextView destinationLabel = this.destinationPanel.findViewById(com.rennobex.hd.R.id.lblDestination);
        if (destinationLabel != null) {
            UiUtils.setTextById(com.rennobex.hd.R.string.label_destinations, destinationLabel);
        }
        this.mapIcon = this.destinationPanel.findViewById(com.rennobex.hd.R.id.stopwatch);
        if (this.mapIcon != null) {
            this.mapIcon.setOnClickListener(this);
        }
        this.headerView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.markdepth);
        if (this.headerView != null) {
            this.headerView.setOnClickListener(this);
            UiUtils.setTextById(com.rennobex.hd.R.string.pop_menu_mark_depth, this.headerView);
        }
        this.altitudeView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.markVessels);
        if (this.altitudeView != null) {
            this.altitudeView.setOnClickListener(this);
            UiUtils.setTextById(com.rennobex.hd.R.string.pop_menu_mark_vessels, this.altitudeView);
        }
        this.catchLogButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.catchlog);
        UiUtils.setTextById(com.rennobex.hd.R.string.label_pfz, this.catchLogButton);
        this.catchLogButton.setOnClickListener(this);
        // Extended layout only: the display toggles coloured from their saved preferences, the
        // tool buttons, the zoom buttons and the fullscreen panels.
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
            UiUtils.setTextById(com.rennobex.hd.R.string.label_add, this.addStoneTextView);
            this.dateView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.markLocationMenu);
            this.dateView.setOnClickListener(this);
            UiUtils.setTextById(com.rennobex.hd.R.string.label_navigation, this.dateView);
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
        // Bound in every layout.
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
        // nearbyPolyline draws as a 5 pixel opaque red line and selectedPolyline as a 4 pixel line in
        // fm_color7. Both use round caps and corners softened over 10 pixels.
        this.routePolyline = new Polyline();
        this.nearbyPolyline = new Polyline();
        Paint paint6 = this.nearbyPolyline.getPaint();
        paint6.setStrokeCap(Paint.Cap.ROUND);
        paint6.setColor(-65536);
        paint6.setStrokeWidth(5.0f);
        paint6.setPathEffect(new CornerPathEffect(10.0f));
        paint6.setAntiAlias(true);
        this.selectedPolyline = new Polyline();
        Paint paint7 = this.selectedPolyline.getPaint();
        paint7.setStrokeCap(Paint.Cap.ROUND);
        paint7.setColor(getResources().getColor(com.rennobex.hd.R.color.fm_color7));
        paint7.setStrokeWidth(4.0f);
        paint7.setPathEffect(new CornerPathEffect(10.0f));
        paint7.setAntiAlias(true);
        // The range polygon has an opaque black 1 pixel outline; a corner radius of 0 keeps its corners
        // sharp.
        this.rangePolygon = new Polygon(this.mapView);
        this.rangePolygon.setFillColor(getResources().getColor(com.rennobex.hd.R.color.color4));
        this.rangePolygon.setStrokeColor(-16777216);
        this.rangePolygon.getOutlinePaint().setStrokeWidth(1.0f);
        this.rangePolygon.getOutlinePaint().setPathEffect(new CornerPathEffect(0.0f));
        this.rangePolygon.getOutlinePaint().setAntiAlias(true);
        ColorUtils.setAlphaComponent(getResources().getColor(com.rennobex.hd.R.color.color4), 20);
        this.clearNavButton = this.destinationPanel.findViewById(com.rennobex.hd.R.id.stopNav);
        this.clearNavButton.setOnClickListener(this);
        // Layouts with a phoneView start in fullscreen: fullscreenMode flips from false to true
        // before applyFullscreen applies it.
        if (this.infoPanel != null) {
            this.fullscreenMode = !this.fullscreenMode;
            applyFullscreen();
        }
        // onLocationUpdate shows these again when it swaps out the loading spinner.
        this.contentView.setVisibility(View.INVISIBLE);
        if (this.centerMapCheckBox != null) {
            this.centerMapCheckBox.setVisibility(View.INVISIBLE);
        }
        Calendar.getInstance();
        this.mapView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.map);
        // Tiles are read only from disk; setUseDataConnection(false) stops the map from
        // downloading.
        this.tileSource = new XYTileSource("Rennobex", 0, 18, 256, ".jpg", new String[]{""}, "abstract data");
        this.mapView.setTileSource(this.tileSource);
        this.mapView.setUseDataConnection(false);
        // Collect the offline tile archives found in the osmdroid base folder
        ArrayList<File> fileList = new ArrayList<>();
        String basePath = Configuration.getInstance().getOsmdroidBasePath().getAbsolutePath();
        File file = new File(basePath);
        if (file.exists()) {
            File[] listOfFiles = file.listFiles();
            if (listOfFiles != null) {
                for (int i = 0; i < listOfFiles.length; i++) {
                    if (!listOfFiles[i].isDirectory()) {
                        String name = listOfFiles[i].getName().toLowerCase();
                        if (name.contains(".")) {
                            String ext = name.substring(name.lastIndexOf(".") + 1);
                            // Only extensions that osmdroid can open as tile archives, such as zip
                            // or sqlite, are kept.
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
        // With at least one archive, the offline provider replaces the default one. Without any,
        // the map keeps its default provider with downloading off.
        if (fileList.size() > 0) {
            File[] files = new File[fileList.size()];
            fileList.toArray(files);
            try {
                SimpleRegisterReceiver simpleRegisterReceiver = new SimpleRegisterReceiver(getActivity());
                OfflineTileProvider fileSystemTileProviderArray = new OfflineTileProvider(simpleRegisterReceiver, files);
                this.mapView.setTileProvider(fileSystemTileProviderArray);
                this.mapView.setTileSource(this.tileSource);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.mapView.invalidate();
        }
        this.mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        this.mapView.setMultiTouchControls(true);
        this.mapView.setUseDataConnection(false);
        // Zoom runs from 3 to 19, one level beyond the tile source's maximum of 18.
        this.mapView.setMaxZoomLevel(19.0);
        this.mapView.setMinZoomLevel(3.0);
        this.mapSettings = MapOverlayManager.create(this.mapView, appContext);
        this.mapView.setOverlayManager(this.mapSettings);
        this.mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(android.R.color.black);
        this.mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(android.R.color.black);
        this.gpsOverlay = new StoneOverlay(this.mapView, getActivity(), this);
        this.gpsOverlay.showAltMarkers = true;
        this.chartHelper = new TrackOverlayHelper(this.mapView, getActivity());
        this.buoyTrackOverlay = new BuoyTrackOverlay(this.mapView, getActivity(), this);
        this.depthMarkers = new DepthMarkers(this.mapView, getActivity(), this);
        this.depthLayer = new ContourMarkers(this.mapView, getActivity(), this, this);
        this.contourMarkers = new ContourMarkers(this.mapView, getActivity(), this, this);
        // The three single-item overlays: own position, marked vessel and alert point, each backed
        // by one of the item lists.
        this.trackItems = new ArrayList<>();
        this.trackOverlay = new PositionOverlay(this.trackItems, null, getActivity());
        this.mapView.getOverlays().add(this.trackOverlay);
        Matrix matrix = new Matrix();
        matrix.postRotate(this.currentBearing);
        this.depthItems2 = new ArrayList<>();
        this.nearbyOverlay = new VesselOverlay(this.depthItems2, null, getActivity());
        this.mapView.getOverlays().add(this.nearbyOverlay);
        this.depthItems = new ArrayList<>();
        this.alertOverlay = new AlertPointOverlay(this.depthItems, null, getActivity());
        this.mapView.getOverlays().add(this.alertOverlay);
        // The map starts at the app's default zoom.
        this.mapView.getController().setZoom(FishTrackerApplication.defaultZoom);
        this.mapView.postInvalidate();
        this.mapView.setMapListener(new MapMoveListener(this));
        // The cameras are the stored hardware rows of type "cam".
        for (Hardware hardware : FishTrackerApplication.database.getAllHardware()) {
            if ("cam".equals(hardware.deviceType)) {
                this.cameraHardware.add(hardware);
            }
        }
        this.cameraLayout = (LinearLayout) this.destinationPanel.findViewById(com.rennobex.hd.R.id.cameraView);
        this.cameraTextView = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.camera);
        this.cameraButton = (TextView) this.destinationPanel.findViewById(com.rennobex.hd.R.id.closeCam);
        // Outside television mode the close button stays visible, and the camera entry and the
        // camera layout are removed from view.
        if (this.cameraButton != null) {
            this.cameraButton.setOnClickListener(this);
            if (!this.active) {
                this.cameraButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.cameraTextView != null) {
            this.cameraTextView.setOnClickListener(this);
            if (!this.active) {
                this.cameraTextView.setVisibility(View.GONE);
            }
        }
        if (this.cameraLayout != null) {
            if (!this.active) {
                this.cameraLayout.setVisibility(View.GONE);
            } else {
                // In television mode each of the five cameras gets its own LibVLC instance and
                // player, bound below to the five video layouts.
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
                this.videoLayout.setOnClickListener(this);
                this.videoLayout2.setOnClickListener(this);
                this.videoLayout3.setOnClickListener(this);
                this.videoLayout4.setOnClickListener(this);
                this.videoLayout5.setOnClickListener(this);
            }
        }
        if (this.initialized) {
            FishTrackerApplication.loadedFlag = true;
        }
        // A stored user location switches night mode on.
        this.locationHelper = FishTrackerApplication.getUserLocation();
        if (this.locationHelper != null) {
            this.nightMode = true;
        }
        FishTrackerApplication.getBooleanPref("display_rotate_map", true);
        this.compassOverlay2 = new ContourOverlay(getActivity(), this.mapView);
        this.mapLayerManager = new CutToolOverlay(this.mapView, getActivity(), this);
        this.tideData = new MarkerTrackOverlay(this.mapView, getActivity(), this);
        new StoneMarkerOverlay(this.mapView, getActivity());
        this.routeHelper = new CyclonePanel(this.destinationPanel, this.mapView, this);
        this.cycloneOverlay = new CycloneOverlayManager(this.mapView, getActivity());
        // routeLines starts with the recording line.
        this.routeLines = new ArrayList<>();
        System.currentTimeMillis();
        // The recording line is opaque blue and 10 pixels wide, with round caps and corners
        // rounded over 10 pixels.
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
            UiUtils.setTextById(com.rennobex.hd.R.string.label_waypoint_tool, this.elevationView);
        }
        this.nearByStoneListView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.nearByStoneLists);
        this.adapter = new StonePointAdapter(getActivity(), this.stonePoints);
        // Tapping a nearby stone hands it to the activity as the navigation target, named by its
        // notes.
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
        this.nightOverlay = this.destinationPanel.findViewById(com.rennobex.hd.R.id.nightView);
        this.infoPanel3 = this.destinationPanel.findViewById(com.rennobex.hd.R.id.pfzLayout);
        this.infoPanel3.setOnClickListener(this);
        this.pfzDistanceTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.pfzDistance);
        this.pfzBearingTextView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.pfzBearing);
        this.bearingView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.mainTrack);
        this.bearingView.setOnClickListener(this);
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
        // Flag 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so the screen stays on while
        // this screen is shown.
        getActivity().getWindow().addFlags(128);
        appContext = getActivity().getApplicationContext();
        // Purgeable decoding for the shared options.
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inPurgeable = true;
        // Initial centre overlay; LoadTracksTask replaces it.
        this.compassOverlay = new CenterMarkerOverlay();
        Bitmap b = BitmapFactory.decodeResource(appContext.getResources(), com.rennobex.hd.R.drawable.ic_panorama_fish_eye_black_48dp, this.decodeOptions);
        this.compassOverlay.setIcon(b);
        // One entry per degree, 0 to 359.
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
            UiUtils.setTextById(com.rennobex.hd.R.string.label_mark_map, this.etaView);
            this.etaView.setOnClickListener(this);
        }
        this.cardView = this.destinationPanel.findViewById(com.rennobex.hd.R.id.sonarCount);
        if (this.cardView != null) {
            this.cardView.setOnClickListener(this);
        }
        return this.destinationPanel;
    }

    /**
     * Releases the television-mode players and LibVLC instances when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cameraLayout != null && active) {
            this.mediaPlayer1.release();
            this.mediaPlayer.release();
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

    /**
     * Track start and end arrows carry their WayTrack as related object. The tap opens that
     * track's info window and pans to the marker, and returning true stops other handlers.
     */
    @Override
    public boolean onMarkerClick(final Marker marker, MapView view) {
        marker.setInfoWindow(new TrackInfoWindow(com.rennobex.hd.R.layout.track_info_window, TrackMapFragment.this.mapView, (WayTrack) marker.getRelatedObject()));
        marker.showInfoWindow();
        mapView.getController().animateTo(marker.getPosition());
        return true;
    }

    /**
     * Forgets the load anchors so the first fix after resuming reloads tracks, stones and depths,
     * and clears the stored date string.
     */
    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Restores the trawl clock icon, boat type flag, Stop button and net view from the current
     * state, then resumes the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (RecordFragmentActivity.trawlActive) {
            this.mapIcon.setImageResource(com.rennobex.hd.R.drawable.baseline_timer_green_48dp);
        } else {
            this.mapIcon.setImageResource(com.rennobex.hd.R.drawable.baseline_timer_black_48dp);
            this.categoryView.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_trawl_clock));
        }

        if (FishTrackerApplication.getBoatTypeOptions() == 1) {
            this.isPlaying = true;
        } else {
            this.isPlaying = false;
        }
        // The Stop button hides only when there is no target (homeLat of 1000) and lastUpdateTime
        // is not positive.
        if (homeLat == 1000.0d && this.lastUpdateTime <= 0) {
            this.clearNavButton.setVisibility(View.INVISIBLE);
            this.arrowView.setVisibility(View.INVISIBLE);
        } else {
            isRouteVisible = true;
            this.clearNavButton.setVisibility(View.VISIBLE);
        }
        // dialogView shows only while the net is on and pendingLongitude is above 0.
        if (fishingNetEnabled && pendingLongitude > 0.0d) {
            dialogView.setVisibility(View.VISIBLE);
        } else {
            dialogView.setVisibility(View.GONE);
        }
        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    /**
     * Attaches the first four television-mode players to their layouts each time the fragment
     * starts; onStop detaches them.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.cameraLayout != null && active) {
            this.mediaPlayer1.attachViews(this.videoLayout, null, true, false);
            this.mediaPlayer.attachViews(this.videoLayout2, null, true, false);
            this.mediaPlayer3.attachViews(this.videoLayout3, null, true, false);
            this.mediaPlayer4.attachViews(this.videoLayout4, null, true, false);
        }
    }

    /**
     * Cancels each background task that is still running, so its onPostExecute is replaced by
     * onCancelled after the stop. Then it stops and detaches the television-mode players.
     */
    @Override
    public void onStop() {
        super.onStop();
        AsyncTask asyncTask = this.depthTask2;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.depthTask2.cancel(true);
        }
        asyncTask = this.pointSaveTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.pointSaveTask.cancel(true);
        }
        asyncTask = this.trackLoadTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.trackLoadTask.cancel(true);
        }
        asyncTask = this.tracksTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.tracksTask.cancel(true);
        }
        asyncTask = this.dataTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.dataTask.cancel(true);
        }
        asyncTask = this.loadBordersTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadBordersTask.cancel(true);
        }
        asyncTask = this.depthTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.depthTask.cancel(true);
        }
        asyncTask = this.contourLoadTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.contourLoadTask.cancel(true);
        }
        // nearbyTask is cancelled whatever its state.
        AsyncTask task3 = this.nearbyTask;
        if (task3 != null) {
            task3.cancel(true);
        }
        if (this.cameraLayout != null && active) {
            this.mediaPlayer1.stop();
            this.mediaPlayer.stop();
            this.mediaPlayer3.stop();
            this.mediaPlayer4.stop();
            this.mediaPlayer5.stop();
            this.mediaPlayer1.detachViews();
            this.mediaPlayer.detachViews();
            this.mediaPlayer3.detachViews();
            this.mediaPlayer4.detachViews();
            this.mediaPlayer5.detachViews();
        }
    }

    /**
     * When the page becomes visible and geoPoints holds a point, the first point becomes the
     * marked vessel and the navigation target again. Any exception is printed and ignored.
     */
    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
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
     * Opens the add-stone dialog. With z true, the coordinate fields are prefilled from the boat's
     * position as split by CoordinateParts.toDms. Add saves through saveStone, which also reads
     * the folder spinner.
     */
    public final void showAddWaypointDialog(boolean z) {
        View inflate = UiUtils.inflateLayout(this, com.rennobex.hd.R.layout.add_new_waypoint, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(inflate);
        // setTextAndFind labels the notes field and returns the latitude degrees field.
        this.latDegreesField = (EditText) UiUtils.setTextAndFind(com.rennobex.hd.R.string.label_note, (TextView) inflate.findViewById(com.rennobex.hd.R.id.notesLbl), inflate, com.rennobex.hd.R.id.latDeg);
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
            CoordinateParts split = CoordinateParts.toDms(this.currentLatitude, true);
            this.latDegreesField.setText(split.degrees);
            this.latMinutesField.setText(split.minutes);
            this.bearingInput.setText(split.seconds);
            CoordinateParts split2 = CoordinateParts.toDms(this.currentLongitude, false);
            this.lonDegreesField.setText(split2.degrees);
            this.lonMinutesField.setText(split2.minutes);
            this.lonSecondsField.setText(split2.seconds);
        }
        this.typeSpinner = (Spinner) inflate.findViewById(com.rennobex.hd.R.id.trackfolder);
        ArrayList folderNames = FishTrackerApplication.database.getFolderNames(1);
        // Position 0 is a placeholder; saveStone ignores it and leaves the folder unset.
        folderNames.add(0, "--SELECT FOLDER--");
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), com.rennobex.hd.R.layout.spinner_text_row, folderNames);
        this.typeSpinner.setAdapter(arrayAdapter);
        final AlertDialog create = builder.create();
        ((Button) inflate.findViewById(com.rennobex.hd.R.id.add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Adds a zone stone of type 100 at the given position, titled with the translated zone label
     * and the current time. It goes in a folder named by that label, which is created as a type-1
     * folder when missing. The stone is added to stonePoints2 and counted even when one already
     * exists there, and stones are then reloaded at the boat.
     */
    public final void addPfzPoint(double d, double d2) {
        ropeLengthView.setVisibility(View.VISIBLE);
        distanceText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        mapCenter = new GeoPoint(d, d2);
        StonePoint stonePoint = new StonePoint();
        stonePoint.latitude = d;
        stonePoint.longitude = d2;
        // Notes read as the label followed by the time in brackets, in the form dd-MM-yyyy hh:mm
        // a.
        String format = DateUtils2.formatMillis(new Date().getTime(), dateTimeFormat);
        Translations instance = Translations.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(instance.translateToCurrentLanguage(com.rennobex.hd.R.string.label_pfz)));
        stringBuilder.append("(");
        stringBuilder.append(format);
        stringBuilder.append(")");
        stonePoint.notes = stringBuilder.toString();
        stonePoint.ownerId = FishTrackerApplication.getConsumerId();
        stonePoint.stoneType = 100;
        stonePoint.folder = getString(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_pfz));
        boolean z = false;
        // Folder names are compared exactly, so a case difference counts as missing.
        for (String str : FishTrackerApplication.database.getFolderNames(1)) {
            if (str.equals(stonePoint.folder)) {
                z = true;
                break;
            }
        }
        if (!z) {
            String folderName = stonePoint.folder;
            FishDatabase database = FishTrackerApplication.database;
            ContentValues values = new ContentValues();
            values.put("name", folderName);
            values.put("type", Integer.valueOf(1));
            database.database.insert("Folder", null, values);
        }
        if (!FishTrackerApplication.database.hasStoneAt(stonePoint.latitude, stonePoint.longitude)) {
            FishTrackerApplication.database.insertStonePoint(stonePoint);
        } else {
            Toast.makeText(getActivity(), "Stone Already Exists", 0).show();
        }
        // A fix must exist for this reload.
        startTrackLoad(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
        this.stonePoints2.add(stonePoint);
        updateCountLabel();
    }

    /**
     * Net type rows. Position 0 gets no icon, later positions get their net icon, and the label
     * text is always empty.
     */
    public class NetTypeSpinnerAdapter extends ArrayAdapter<String> {
        public NetTypeSpinnerAdapter(Context context, int resId, String [] tabs) {
            super(context, resId, tabs);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        public View buildRow(int position, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.net_type_row, parent, false);

            if (position > 0) {
                ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
                iconView.setImageResource(WayTrack.getNetIcon(position));
            }
            else {
                ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
                iconView.setVisibility(View.INVISIBLE);
            }

            TextView textLabel = (TextView) row.findViewById(R.id.textView);
            WayTrack.getDefaultLabel();
            textLabel.setText("");
            return row;
        }
    }


    /**
     * Track type rows. Position 0 gets no icon, and every row gets its type name and colour
     * swatch.
     */
    public class TrackTypeSpinnerAdapter extends ArrayAdapter<String> {
        public TrackTypeSpinnerAdapter(Context context, int resId, String [] tabs) {
            super(context, resId, tabs);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        public View buildRow(int position, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.track_type_row, parent, false);

            if (position > 0) {
                ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
                iconView.setImageResource(WayTrack.getTrackIcon(position));
            }
            else {
                ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
                iconView.setVisibility(View.INVISIBLE);
            }

            TextView textView = (TextView) row.findViewById(R.id.textView);
            textView.setText(WayTrack.getTrackTypeName(position));

            View colorView = row.findViewById(R.id.colorView);
            colorView.setBackgroundColor(WayTrack.getTrackColor(position));

            return row;
        }
    }


    /**
     * Rows for nearby tracks. Each row shows the track end nearer the reference position given to
     * the constructor, while its distance and bearing are measured from the boat's current
     * position.
     */
    public class TrackListAdapter extends BaseAdapter {
        public class TrackRowHolder {
            public TextView notesView;
            public TextView positionView;
            public TextView distanceView;
            public TextView ownerNameView;
            public ImageView trackTypeView;
            public ImageView netTypeView;
        };

        public double referenceLatitude;
        public double referenceLongitude;

        public List<WayTrack> tracks = new ArrayList();
        public LayoutInflater inflater;
        public String noteLabel;
        public String ownerLabel;


        public TrackListAdapter(Context context, ArrayList<WayTrack> points, double latitude, double longitude) {
            noteLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_note)) + ": ";
            getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
            getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_speed));
            getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
            getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_send));
            ownerLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_owner));
            inflater = LayoutInflater.from(context);
            tracks = points;
            referenceLatitude = latitude;
            referenceLongitude = longitude;
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        /**
         * Returns null for an index past the end instead of throwing.
         */
        @Override
        public Object getItem(int i) {
            if (tracks != null) {
                if (i < tracks.size())
                    return tracks.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;

            TrackRowHolder holder;

            // New rows keep their views in a holder tag, and recycled rows reuse it.
            if (convertView == null) {
                view = inflater.inflate(R.layout.track_map_row, null);

                holder = new TrackRowHolder();
                holder.notesView = (TextView) view.findViewById(R.id.notes);
                holder.positionView = (TextView) view.findViewById(R.id.position);
                holder.distanceView = (TextView) view.findViewById(R.id.distance);
                holder.ownerNameView = (TextView) view.findViewById(R.id.ownerName);
                holder.trackTypeView = (ImageView) view.findViewById(R.id.trackTypeDetail);
                holder.netTypeView = (ImageView) view.findViewById(R.id.netTypeDetail);
                view.setTag(holder);
            }
            else {
                holder = (TrackRowHolder) convertView.getTag();
            }

            WayTrack track = tracks.get(i);
            // The owner is shown only for tracks of another owner; an owner of 0 counts as one's
            // own.
            if (track.ownerId == 0 || track.ownerId == FishTrackerApplication.getConsumerId()) {
                holder.ownerNameView.setText("");
            }
            else {
                UiUtils.appendAndSet(new StringBuilder().append(ownerLabel).append(": "), track.ownerName, holder.ownerNameView);
            }

            if (track.note != null && track.note.length() > 0) {
                UiUtils.appendAndSet(new StringBuilder().append(noteLabel), track.note, holder.notesView);
                holder.notesView.setVisibility(View.VISIBLE);
            }
            else {
                holder.notesView.setText("");
                holder.notesView.setVisibility(View.GONE);
            }


            double startDistance = GeoFormat.haversineDistance(referenceLatitude, referenceLongitude, track.startLatitude, track.startLongitude);
            double endDistance = GeoFormat.haversineDistance(referenceLatitude, referenceLongitude, track.endLatitude, track.endLongitude);

            // Show the track end nearest to the reference point.
            if (startDistance < endDistance) {
                holder.positionView.setText(track.describeStart(" / "));

                // Distance and bearing are measured from the boat, not from the reference
                // position.
                double distance = GeoFormat.haversineDistance(track.startLatitude, track.startLongitude, currentLatitude, currentLongitude);
                StringBuffer sb = new StringBuffer();
                sb.append(GeoFormat.formatDistance(distance)).append(", ");
                float bearing = GeoFormat.bearing(currentLatitude, currentLongitude, track.startLatitude, track.startLongitude);

                sb.append(UiUtils.newStringBuilder("Brg:")
                        .append(GeoFormat.padDegreesToThree(Math.round(bearing)))
                        .toString());

                holder.distanceView.setText(sb);
            }
            else {
                holder.positionView.setText(track.describeEnd(" / "));

                double distance = GeoFormat.haversineDistance(track.endLatitude, track.endLongitude, currentLatitude, currentLongitude);
                StringBuffer sb = new StringBuffer();
                sb.append(GeoFormat.formatDistance(distance)).append(", ");
                float bearing = GeoFormat.bearing(currentLatitude, currentLongitude, track.endLatitude, track.endLongitude);

                sb.append(UiUtils.newStringBuilder("Brg:")
                        .append(GeoFormat.padDegreesToThree(Math.round(bearing)))
                        .toString());

                holder.distanceView.setText(sb);
            }

            // Type icons appear only for positive types.
            if (track.trackType > 0) {
                holder.trackTypeView.setImageResource(WayTrack.getTrackIcon(track.trackType));
                holder.trackTypeView.setVisibility(View.VISIBLE);
            }
            else {
                holder.trackTypeView.setVisibility(View.GONE);
            }

            if (track.netType > 0) {
                holder.netTypeView.setImageResource(WayTrack.getNetIcon(track.netType));
                holder.netTypeView.setVisibility(View.VISIBLE);
            }
            else {
                holder.netTypeView.setVisibility(View.GONE);
            }

            return view;
        }
    }


    /**
     * Stone rows with a delete button. Confirming a delete removes the stone from the database and
     * from both lists, refreshes the count and reloads stones at the map centre.
     */
    public class SonarPointAdapter extends BaseAdapter implements View.OnClickListener {
        public class SonarRowHolder {
            public TextView pointView;
            public TextView distanceView;
            public TextView notesView;
            public ImageView stoneView;
            public ImageView deleteView;
        };

        public ArrayList<StonePoint> stonePoints = new ArrayList();
        public LayoutInflater inflater = null;


        public SonarPointAdapter(Context context, ArrayList<StonePoint> points) {
            stonePoints = points;
            FishTrackerApplication.getSpeedUnitLabel();
            inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns null for an index out of range, and getView then returns the row unchanged.
         */
        @Override
        public StonePoint getItem(int index) {
            try {
                return stonePoints.get(index);
            }
            catch (Exception e) {
            }
            return null;
        }

        @Override
        public int getCount() {
            return stonePoints.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            SonarRowHolder holder;

            if (convertView == null) {
                vi = inflater.inflate(R.layout.sonar_row, null);

                holder = new SonarRowHolder();
                holder.pointView = (TextView) vi.findViewById(R.id.point);
                holder.distanceView = (TextView) vi.findViewById(R.id.distance);
                holder.notesView = (TextView) vi.findViewById(R.id.notes);
                holder.stoneView = (ImageView) vi.findViewById(R.id.stone);
                holder.deleteView = (ImageView) vi.findViewById(R.id.delete);

                vi.setTag(holder);
            }
            else {
                holder = (SonarRowHolder) vi.getTag();
            }

            try {
                StonePoint stonePoint = getItem(position);
                if (stonePoint == null) {
                    return vi;
                }
                StringBuilder sb = new StringBuilder();

                sb.append(GeoFormat.formatDegreesMinutes(stonePoint.latitude, true)).append(", ");
                sb.append(GeoFormat.formatDegreesMinutes(stonePoint.longitude, false));

                // This adapter is the click listener of every delete button; the button's tag
                // tells it which stone to delete.
                holder.deleteView.setOnClickListener(this);
                holder.deleteView.setTag(stonePoint);
                holder.pointView.setText(sb.toString());

                double distance = GeoFormat.haversineDistance(stonePoint.latitude, stonePoint.longitude, currentLatitude, currentLongitude);
                StringBuffer sb2 = new StringBuffer();
                sb2.append(GeoFormat.formatDistance(distance)).append(", ");
                sb2.append("Brg:" + GeoFormat.padDegreesToThree(Math.round(GeoFormat.bearing(currentLatitude, currentLongitude, stonePoint.latitude, stonePoint.longitude))));

                holder.distanceView.setText(sb2);

                if (stonePoint.notes != null && stonePoint.notes.length() > 0) {
                    holder.notesView.setText(stonePoint.notes);
                    holder.notesView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.notesView.setText("");
                    holder.notesView.setVisibility(View.GONE);
                }

                holder.stoneView.setImageResource(StonePoint.getTypeIcon(stonePoint.stoneType));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.delete) {
                final StonePoint stonePoint = (StonePoint)view.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, builder, true, R.string.label_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FishTrackerApplication.database.deleteStonePoint(stonePoint);
                                // After cardView has pointed this adapter at stonePoints2, both
                                // names refer to one list and the second remove finds nothing.
                                stonePoints.remove(stonePoint);
                                stonePoints2.remove(stonePoint);
                                notifyDataSetChanged();
                                updateCountLabel();
                                startTrackLoad(
                                        mapView.getMapCenter().getLatitude(),
                                        mapView.getMapCenter().getLongitude());
                            }
                        }
                );
                builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Read-only stone rows for the nearby list; the navigate icon is always hidden.
     */
    public class StonePointAdapter extends BaseAdapter {
        public class BasicRowHolder {
            public TextView pointView;
            public TextView distanceView;
            public TextView notesView;
            public ImageView stoneView;
            public ImageView navigateView;
        };

        public ArrayList<StonePoint> stonePoints = new ArrayList();
        public LayoutInflater inflater = null;

        public StonePointAdapter(Context context, ArrayList<StonePoint> points) {
            stonePoints = points;
            FishTrackerApplication.getSpeedUnitLabel();
            inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public StonePoint getItem(int index) {
            try {
                return stonePoints.get(index);
            }
            catch (Exception e) {
            }
            return null;
        }

        @Override
        public int getCount() {
            return stonePoints.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            BasicRowHolder holder;

            if (convertView == null) {
                vi = inflater.inflate(R.layout.basic_view_row, null);

                holder = new BasicRowHolder();
                holder.pointView = (TextView) vi.findViewById(R.id.point);
                holder.distanceView = (TextView) vi.findViewById(R.id.distance);
                holder.notesView = (TextView) vi.findViewById(R.id.notes);
                holder.stoneView = (ImageView) vi.findViewById(R.id.stone);
                holder.navigateView = (ImageView) vi.findViewById(R.id.navigate);
                holder.navigateView.setVisibility(View.INVISIBLE);

                vi.setTag(holder);
            }
            else {
                holder = (BasicRowHolder) vi.getTag();
            }

            try {
                StonePoint stonePoint = getItem(position);
                if (stonePoint == null) {
                    return vi;
                }
                StringBuilder sb = new StringBuilder();

                sb.append(GeoFormat.formatDegreesMinutes(stonePoint.latitude, true)).append(", ");
                sb.append(GeoFormat.formatDegreesMinutes(stonePoint.longitude, false));

                holder.pointView.setText(sb.toString());

                double distance = GeoFormat.haversineDistance(stonePoint.latitude, stonePoint.longitude, currentLatitude, currentLongitude);
                StringBuffer sb2 = new StringBuffer();
                sb2.append(GeoFormat.formatDistance(distance)).append(", ");
                sb2.append("Brg:" + GeoFormat.padDegreesToThree(Math.round(GeoFormat.bearing(currentLatitude, currentLongitude, stonePoint.latitude, stonePoint.longitude))));
                holder.distanceView.setText(sb2);

                if (stonePoint.notes != null && stonePoint.notes.length() > 0) {
                    holder.notesView.setText(stonePoint.notes);
                    holder.notesView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.notesView.setText("");
                    holder.notesView.setVisibility(View.GONE);
                }

                holder.stoneView.setImageResource(StonePoint.getTypeIcon(stonePoint.stoneType));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }

    }


    /**
     * Zone rows. The icon depends on the number the zone list dialog stored for the zone's id: 0
     * dark, 1 medium, higher light. Type-1 ids are looked up in pfzIconIndex and all other ids in
     * tunaIconIndex.
     */
    public class BasicPointAdapter extends BaseAdapter {
        public ArrayList<PfzPoint> points = new ArrayList();
        public LayoutInflater inflater = null;

        /**
         * Iterates ids in descending order, so 3, 7 and 5 come out as 7, 5, 3.
         */
        public Set<Long> sortedKeys = new TreeSet<Long>(
                new Comparator() {
                    @Override
                    public int compare(Object a, Object b) {
                        return ((Long)b).compareTo((Long)a);
                    }
                }
        );
        public Map<Long, Integer> pfzIconIndex = new HashMap<Long, Integer>();
        public Map<Long, Integer> tunaIconIndex = new HashMap<Long, Integer>();


        public BasicPointAdapter(Context context, ArrayList<PfzPoint> points) {
            this.points = points;
            FishTrackerApplication.getSpeedUnitLabel();
            inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int index) {
            return points.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // Views are looked up on every call; there is no holder.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.basic_view_row, null);
            }

            PfzPoint spot = points.get(position);
            TextView pointView = (TextView) vi.findViewById(R.id.point);
            TextView distanceView = (TextView) vi.findViewById(R.id.distance);
            TextView notesView = (TextView) vi.findViewById(R.id.notes);
            ImageView stoneView = (ImageView) vi.findViewById(R.id.stone);
            ((ImageView) vi.findViewById(R.id.navigate)).setVisibility(View.INVISIBLE);

            StringBuilder sb = new StringBuilder();

            sb.append(GeoFormat.formatDegreesMinutes(spot.latitude, true)).append(", ");
            sb.append(GeoFormat.formatDegreesMinutes(spot.longitude, false));

            pointView.setText(sb.toString());

            double d = GeoFormat.haversineDistance(spot.latitude, spot.longitude, currentLatitude, currentLongitude);
            StringBuffer sb2 = new StringBuffer();
            sb2.append(GeoFormat.formatDistance(d)).append(", ");
            float bearing = GeoFormat.bearing(currentLatitude, currentLongitude, spot.latitude, spot.longitude);

            sb2.append(UiUtils.newStringBuilder("Brg:")
                .append(GeoFormat.padDegreesToThree(Math.round(bearing)))
                .toString());

            distanceView.setText(sb2);

            notesView.setText(spot.getTitle());
            notesView.setVisibility(View.VISIBLE);

            if (spot.type == 1) {
                // Every shown zone id must have been numbered first, because unboxing a missing
                // entry throws.
                int index = pfzIconIndex.get(spot.id).intValue();
                if (index == 0)
                    stoneView.setImageResource(R.drawable.pfz_30);
                else if (index == 1) {
                    stoneView.setImageResource(R.drawable.pfz_medium_30);
                }
                else {
                    stoneView.setImageResource(R.drawable.pfz_light_30);
                }
            }
            else {
                int index = tunaIconIndex.get(spot.id).intValue();
                if (index == 0) {
                    stoneView.setImageResource(R.drawable.tuna_30);
                }
                else if (index == 1) {
                    stoneView.setImageResource(R.drawable.tuna_medium_30);
                }
                else {
                    stoneView.setImageResource(R.drawable.tuna_light_30);
                }
            }

            return vi;
        }
    }


    /**
     * Route waypoint rows with a delete button. The route dialog builds it on tideData.markers
     * itself, so after the first remove the second finds nothing. The overlay's line is then
     * rebuilt and the map redrawn.
     */
    public class RouteWaypointAdapter extends ArrayAdapter<Marker> implements View.OnClickListener {
        public ArrayList<Marker> markers;

        public RouteWaypointAdapter(Context context, int resId, ArrayList<Marker> markers) {
            super(context, resId, markers);
            this.markers = markers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.route_waypoint_row, null);
            }
            Marker marker = markers.get(position);
            TextView pointView = (TextView) convertView.findViewById(R.id.point);
            ImageView deleteView = (ImageView) convertView.findViewById(R.id.delete);
            pointView.setText(GeoFormat.formatDegreesMinutes(marker.getPosition().getLatitude(), true) + ", "
                    + GeoFormat.formatDegreesMinutes(marker.getPosition().getLongitude(), false));
            convertView.setTag(marker);
            deleteView.setOnClickListener(this);
            deleteView.setTag(marker);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            Marker marker = (Marker) view.getTag();
            markers.remove(marker);
            MarkerTrackOverlay overlay = tideData;
            overlay.markers.remove(marker);
            overlay.refreshTrackLine();
            overlay.mapView.invalidate();
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the nearby track list. The background step only records the longitude and returns
     * favoriteTracks as the last track load left it. The list then opens as a dialog when the list
     * panel is a RelativeLayout, or on the flipper's second page when it is a ViewFlipper.
     */
    public class PfzLoadTask extends AsyncTask {
        public double longitude;

        @Override
        public Object doInBackground(Object[] params) {
            Double[] arrDouble = (Double[])params;
            arrDouble[0].doubleValue();
            this.longitude = arrDouble[1].doubleValue();
            return favoriteTracks;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((ArrayList)result);
            if (listPanel instanceof RelativeLayout) {
                progressBar.setVisibility(8);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View pfzView = inflater.inflate(com.rennobex.hd.R.layout.pfz_popup, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(pfzView);
                ListView pfzList = (ListView)pfzView.findViewById(com.rennobex.hd.R.id.pfzList);
                // Rows are measured against the boat's latitude and this task's longitude.
                TrackListAdapter adapter = new TrackListAdapter(getActivity(), favoriteTracks, currentLatitude, longitude);
                pfzList.setAdapter(adapter);
                AlertDialog dialog = builder.create();
                pfzList.setOnItemClickListener(new WayTrackPickListener(TrackMapFragment.this, dialog, adapter));
                Button btn = (Button)pfzView.findViewById(com.rennobex.hd.R.id.done);
                btn.setOnClickListener(new DialogDismissListener3(TrackMapFragment.this, dialog));
                dialog.show();
            } else
            if (listPanel instanceof ViewFlipper) {
                showNearbyTracks(TrackMapFragment.this, favoriteTracks, currentLatitude, longitude);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public PfzLoadTask() {
        }
    }

    /**
     * Info window for a track marker with hide, edit, move, navigate and delete buttons. Each
     * button closes the open windows first.
     */
    public class TrackInfoWindow extends InfoWindow implements android.view.View.OnClickListener {

        public WayTrack track;

        public TrackInfoWindow(int layoutId, MapView mapView, WayTrack track) {
            super(layoutId, mapView);
            this.track = track;
        }

        @Override
        public void onClick(View view) {
            // Hide toggles between no filter and this track alone: any filter present is cleared,
            // and otherwise only this track's id is kept. averageDepth is reset either way, and
            // tracks reload at the boat.
            if (view.getId() == com.rennobex.hd.R.id.hide) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                if (filterTrackIds.size() > 0) {
                    filterTrackIds.clear();
                    currentTrack = null;
                    arrivalTimeTextView.setVisibility(4);
                    averageDepth = 0.0D;
                } else {
                    filterTrackIds.add(Long.valueOf(track.trackId));
                    currentTrack = track;
                    arrivalTimeTextView.setVisibility(0);
                    averageDepth = 0.0D;
                }
                if (currentLocation != null)
                    refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
            } else
            if (view.getId() == com.rennobex.hd.R.id.move) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                // Clearing the shared colour code first keeps the previous dialog's choice from
                // carrying over; bind then restores the track's own colour when it has one.
                colorClickListener.colorCode = null;
                View folderView = UiUtils.inflateLayout(TrackMapFragment.this, com.rennobex.hd.R.layout.folder_popup, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(folderView);
                TextView color1 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color1);
                TextView color2 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color2);
                TextView color3 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color3);
                TextView color4 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color4);
                TextView color5 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color5);
                TextView trackColorView = (TextView) folderView.findViewById(com.rennobex.hd.R.id.trackColor);
                View colorView = folderView.findViewById(com.rennobex.hd.R.id.colorView);
                // The colour choice is hidden for tracks that have a type.
                if (track.trackType != 0) {
                    colorView.setVisibility(4);
                    trackColorView.setVisibility(4);
                }
                color1.setOnClickListener(colorClickListener);
                color2.setOnClickListener(colorClickListener);
                color3.setOnClickListener(colorClickListener);
                color4.setOnClickListener(colorClickListener);
                color5.setOnClickListener(colorClickListener);
                colorClickListener.bind(trackColorView, track.color);
                Spinner folderSpinner = (Spinner) folderView.findViewById(com.rennobex.hd.R.id.folder);
                ArrayList folders = FishTrackerApplication.database.getFolderNames(2);
                folders.add(0, "--SELECT--");
                folderSpinner.setAdapter(new ArrayAdapter(getActivity(), com.rennobex.hd.R.layout.spinner_text_row, folders));
                String folder = track.folder;
                // Selects the spinner row whose name equals the track's folder; otherwise
                // placeholder row 0 stays selected.
                if (folder != null && folder.trim().length() > 0) {
                    for (int i = 0; i < folderSpinner.getCount(); i++) {
                        if (((String) folderSpinner.getAdapter().getItem(i)).equals(track.folder)) {
                            folderSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                EditText notesInput = (EditText) folderView.findViewById(com.rennobex.hd.R.id.notes);
                notesInput.setHint(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_note));
                notesInput.setText(track.note);
                AlertDialog dialog = builder.create();
                ((Button) folderView.findViewById(com.rennobex.hd.R.id.done)).setOnClickListener(new DismissAlertOnClickListener(TrackMapFragment.this, dialog));
                ((Button) folderView.findViewById(com.rennobex.hd.R.id.save))
                        .setOnClickListener(new WaySaveListener(TrackMapFragment.this, track, notesInput, folderSpinner, dialog));
                dialog.show();
            } else
            if (view.getId() == com.rennobex.hd.R.id.moveTrack) {
                // Move dialog for the whole track, with its way points loaded now.
                InfoWindow.closeAllInfoWindowsOn(mapView);
                ArrayList<WayTrackPoint> waypoints = FishTrackerApplication.database.getWayPoints(track);
                View moveView = UiUtils.inflateLayout(TrackMapFragment.this, com.rennobex.hd.R.layout.move_location_alert, null);
                RadioButton leftButton = (RadioButton) moveView.findViewById(com.rennobex.hd.R.id.left);
                EditText distanceInput = (EditText) moveView.findViewById(com.rennobex.hd.R.id.distance);
                distanceInput.setHint("Points");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(moveView);
                builder.setCancelable(false).setPositiveButton("Go", new TrackMoveListener(TrackMapFragment.this, distanceInput, leftButton, waypoints, track));
                builder.setNegativeButton("Cancel", new CancelDialogListener(TrackMapFragment.this));
                builder.show();
            } else
            if (view.getId() == com.rennobex.hd.R.id.watch) {
                // Navigates to whichever end of the track is nearer the boat.
                double trackLat, trackLon;
                double distToStart = GeoFormat.haversineDistance(currentLatitude, currentLongitude, track.startLatitude, track.startLongitude);
                double distToEnd = GeoFormat.haversineDistance(currentLatitude, currentLongitude, track.endLatitude, track.endLongitude);
                if (distToStart < distToEnd) {
                    trackLat = track.startLatitude;
                    trackLon = track.startLongitude;
                } else {
                    trackLat = track.endLatitude;
                    trackLon = track.endLongitude;
                }
                setNavTarget(trackLat, trackLon);
                InfoWindow.closeAllInfoWindowsOn(mapView);
            } else
            if (view.getId() == com.rennobex.hd.R.id.delete) {
                // Delete confirmation. Tracks with a server id keep their row but lose their way
                // points, float points and events, and modified_tracks is raised; other tracks go
                // through deleteTrack. Both kinds are then evicted from the overlay cache and
                // saved with type 1001, and tracks reload at the boat.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(UiUtils.setDialogMessage(com.rennobex.hd.R.string.label_delete_confirm, builder, true, com.rennobex.hd.R.string.label_yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WayTrack deleted = track;
                        if (deleted.serverId > 0) {
                            FishDatabase trackDatabase = FishTrackerApplication.database;
                            FishTrackerApplication.putBooleanPref("modified_tracks", true);
                            trackDatabase.database.delete("WayPoint", UiUtils.newStringBuilder("wayId=").append(deleted.trackId).toString(), null);
                            trackDatabase.database.delete("FloatPoint", UiUtils.newStringBuilder("track_id=").append(deleted.trackId).toString(), null);
                            trackDatabase.database.delete("GeoEventTable", UiUtils.newStringBuilder("exp_id=").append(deleted.trackId).toString(), null);
                        } else {
                            FishTrackerApplication.database.deleteTrack(deleted);
                        }
                        TrackOverlays.instance.evict(track);
                        InfoWindow.closeAllInfoWindowsOn(mapView);
                        track.trackType = 1001;
                        FishTrackerApplication.database.saveTrack(track);
                        if (currentLocation != null)
                            refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
                    }
                });
                Translations translations = Translations.getInstance();
                builder.setNegativeButton(translations.translateToCurrentLanguage(com.rennobex.hd.R.string.label_no), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InfoWindow.closeAllInfoWindowsOn(mapView);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        /**
         * Closing also clears detailsVisible unless details are locked.
         */
        @Override
        public void onClose() {
            InfoWindow.closeAllInfoWindowsOn(mapView);
            if (!detailsLocked)
                detailsVisible = false;
        }

        /**
         * Fills the window from the track: start and end, owner for another owner's track, notes,
         * date, total length, type icons, today's moon phase and a rating at the track start, and
         * the action buttons.
         */
        @Override
        public void onOpen(Object item) {
            InfoWindow.closeAllInfoWindowsOn(mapView);
            detailsVisible = true;

            TextView coordsLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.position);
            coordsLabel.setText(new StringBuffer().append(track.describeStart(" / ")).append("\nTo\n").append(track.describeEnd(" / ")).toString());

            View ownerInfo = mView.findViewById(com.rennobex.hd.R.id.ownerView);
            if (track.ownerId != 0 && track.ownerId != FishTrackerApplication.getConsumerId()) {
                TextView ownerLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.ownerLbl);
                UiUtils.appendToView(ownerLabel, UiUtils.setTextResource(com.rennobex.hd.R.string.label_owner, ownerLabel), ":");
                TextView ownerValue = (TextView) mView.findViewById(com.rennobex.hd.R.id.owner);
                ownerValue.setText(track.ownerName);
            } else {
                ownerInfo.setVisibility(8);
            }

            LinearLayout notesPanel = (LinearLayout) mView.findViewById(com.rennobex.hd.R.id.notesView);
            if (track.note != null && track.note.length() > 0) {
                notesPanel.setVisibility(0);
            } else {
                notesPanel.setVisibility(8);
            }
            TextView notesValue = (TextView) mView.findViewById(com.rennobex.hd.R.id.notes);
            TextView notesLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.notesLbl);
            UiUtils.appendToView(notesLabel, UiUtils.setTextResource(com.rennobex.hd.R.string.label_note, notesLabel), ":");
            notesValue.setText(track.note);

            TextView dateLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.dateLbl);
            UiUtils.appendToView(dateLabel, UiUtils.setTextResource(com.rennobex.hd.R.string.label_time, dateLabel), ":");
            TextView dateValue = (TextView) mView.findViewById(com.rennobex.hd.R.id.date);
            dateValue.setText(track.formatDate());

            TextView distValue = (TextView) mView.findViewById(com.rennobex.hd.R.id.distance);
            TextView distLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.distanceLbl);
            UiUtils.appendToView(distLabel, UiUtils.setTextResource(com.rennobex.hd.R.string.label_distance, distLabel), ":");
            // The length is the sum of the legs between consecutive way points: legs of 400 m and
            // 600 m give 1000 m, shown in the user's unit with one decimal rounded up.
            ArrayList<WayTrackPoint> waypoints = FishTrackerApplication.database.getWayPoints(track);
            double totalDist = 0;
            WayTrackPoint prev = null;

            for (WayTrackPoint wp : waypoints) {
                if (prev != null) {
                    totalDist += GeoFormat.haversineDistance(prev.lat, prev.lng, wp.lat, wp.lng);
                }
                prev = wp;
            }
            distValue.setText(new StringBuffer().append(distanceFormat.format(FishTrackerApplication.convertSpeedToUnits(totalDist))).append(" ").append(FishTrackerApplication.getSpeedUnitLabel()).toString());

            if (track.trackType > 0) {
                ImageView trackIcon = (ImageView) mView.findViewById(com.rennobex.hd.R.id.trackType);
                trackIcon.setVisibility(0);
                trackIcon.setImageResource(WayTrack.getTrackIcon(track.trackType));
            }
            if (track.netType > 0) {
                ImageView netIcon = (ImageView) mView.findViewById(com.rennobex.hd.R.id.netType);
                netIcon.setVisibility(0);
                netIcon.setImageResource(WayTrack.getNetIcon(track.netType));
            }

            TextView ratingLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.ratingLbl);
            ratingLabel.setText(Translations.getInstance().translateForCurrentUser(com.rennobex.hd.R.string.label_rating));
            TextView moonLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.moonLbl);
            moonLabel.setText(Translations.getInstance().translateForCurrentUser(com.rennobex.hd.R.string.label_moon));

            ImageView phaseIcon = (ImageView) mView.findViewById(com.rennobex.hd.R.id.phaseImageView);
            Calendar cal = Calendar.getInstance();
            // Calendar fields 5, 2 and 1 are day of month, month and year. The month is
            // zero-based, hence the +1.
            int day = cal.get(5);
            int month = cal.get(2) + 1;
            int year = cal.get(1);
            double jd = GeoFormat.julianDay(year, month, day, 0.0);
            String[] phaseData = GeoFormat.moonPhase(jd);
            // The fourth entry of the phase data is a one-based icon number, so 1 picks
            // MOON_ICONS[0].
            int phaseInt = Integer.valueOf(phaseData[3]);
            phaseIcon.setImageResource(MoonPhase.MOON_ICONS[phaseInt - 1]);

            MoonPhase moonPhase = new MoonPhase(track.startLatitude, track.startLongitude, year, month, day);
            moonPhase.calculate();

            // The score is rounded to the nearest whole star.
            int rating = (int) Math.round(moonPhase.phaseScore);
            // Capped at five stars.
            if (rating > 5)
                rating = 5;
            RatingBar ratingBar = (RatingBar) mView.findViewById(com.rennobex.hd.R.id.ratingBar);
            ratingBar.setRating(rating);

            TextView riseText = (TextView) mView.findViewById(com.rennobex.hd.R.id.majorTimeTextView);
            TextView setText = (TextView) mView.findViewById(com.rennobex.hd.R.id.minorTimeTextView);
            riseText.setText(new StringBuffer().append(moonPhase.getRiseTimes()).append("\n").toString());
            setText.setText(new StringBuffer().append(moonPhase.getSetTimes()).append("\n").toString());

            Button hideBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.hide);
            hideBtn.setVisibility(0);
            hideBtn.setOnClickListener(this);

            Button deleteBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.delete);
            deleteBtn.setOnClickListener(this);
            deleteBtn.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_delete));
            Button watchBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.watch);
            watchBtn.setVisibility(0);
            watchBtn.setOnClickListener(this);
            watchBtn.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_continue));
            Button editTrackBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.move);
            editTrackBtn.setVisibility(0);
            editTrackBtn.setOnClickListener(this);
            editTrackBtn.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_edit));
            Button moveBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.moveTrack);
            moveBtn.setVisibility(0);
            moveBtn.setOnClickListener(this);
            moveBtn.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_move));

            // With a filter active, the hide button reads "off" with a red dot; otherwise it reads
            // "on" with a green dot.
            if (filterTrackIds.size() > 0) {
                hideBtn.setText(getString(com.rennobex.hd.R.string.label_off));
                hideBtn.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.red_circle_small, 0, 0);
            } else {
                hideBtn.setText(getString(com.rennobex.hd.R.string.label_on));
                hideBtn.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.green_circle_small, 0, 0);
            }

            // Tapping the window body closes it.
            mView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
    }

    /**
     * Builds the border layers on a background thread. Types 1 and 2 become filled polygons, red
     * or yellow at alpha 100 with a 1-pixel outline, and type 1 also gets a 5-pixel red polyline
     * around it. Other types with points become 10-pixel red lines. polygons is filled directly,
     * while the lines are handed over in onPostExecute.
     */
    public class LoadBordersTask extends AsyncTask {

        public ArrayList<Polyline> borderPolylines;

        @Override
        public Object doInBackground(Object[] params) {
            Double[] args = (Double[]) params;
            this.borderPolylines = new ArrayList<>();
            polygons.clear();
            for (Border border : FishTrackerApplication.database.getBorders()) {
                ArrayList<GeoPoint> points = border.toGeoPoints();
                // Only type 1 areas add their outline polyline to the result.
                if (border.type == 1 || border.type == 2) {
                    Polygon polygon = new Polygon(mapView);
                    polygon.setOnClickListener(polygonClickListener);
                    polygon.setPoints(points);
                    Paint outlinePaint = polygon.getOutlinePaint();
                    if (border.type == 1) {
                        polygon.setFillColor(Color.argb(100, 255, 0, 0));
                    } else if (border.type == 2){
                        polygon.setFillColor(Color.argb(100, 255, 255, 0));
                    }
                    int strokeWidth = 1;
                    outlinePaint.setStrokeWidth(strokeWidth);
                    PathEffect cornereffect = new CornerPathEffect(0);
                    outlinePaint.setPathEffect(cornereffect);
                    outlinePaint.setAntiAlias(true);
                    polygons.add(polygon);
                    // Close the outline by repeating the first point
                    points.add(points.get(0));
                    Polyline polyline = new Polyline();
                    polyline.setPoints(points);
                    Paint paint = polyline.getPaint();
                    paint.setColor(Color.RED);
                    outlinePaint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(5);
                    paint.setPathEffect(new CornerPathEffect(0));
                    paint.setAntiAlias(true);
                    if (border.type == 1) {
                        this.borderPolylines.add(polyline);
                    }
                } else {
                    Polyline polyline = new Polyline();
                    if (points.size() > 0) {
                        UiUtils.configurePaint(UiUtils.setPolylineStyle(polyline, points, Color.RED), Paint.Cap.ROUND, 10, 10, true);
                        this.borderPolylines.add(polyline);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            super.onPostExecute((Void)aVoid);
            // Swaps the built lines into borderLines on the main thread.
            borderLines.clear();
            borderLines.addAll(borderPolylines);
            this.borderPolylines.clear();
        }

        public LoadBordersTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads the nearby tracks, their balloons and arrow markers, the cyclone paths and the nearest
     * zone on a background thread, then publishes them in onPostExecute. Polylines are also
     * published one at a time while loading, so they appear early.
     */
    public class LoadTracksTask extends AsyncTask {
        public ArrayList<Polyline> cablePolylines = new ArrayList<>();
        public ArrayList<SpeechBalloonOverlay> balloons = new ArrayList<>();
        public double savedLatitude;
        public double savedLongitude;

        public CenterMarkerOverlay centerOverlay;
        public double queryLatitude;
        public double queryLongitude;

        public LoadTracksTask() {
        }

        /**
         * For each track: route lines unless a filter excludes it, start and end balloons, arrow
         * markers at its first and last events added to the centre overlay, and every polyline
         * published as progress. Published polylines reach cableLines during the load whether
         * filtered or not; onPostExecute then replaces cableLines with the filtered set.
         */
        public final void addTrackOverlays(ArrayList<WayTrack> trackList) {
            TrackOverlays.instance.loadWayPoints(trackList);
            for (WayTrack track : trackList) {
                TrackLayer trackOverlay = TrackOverlays.instance.trackLayer(track, getActivity());

                if (TrackMapFragment.this.filterTrackIds.size() <= 0) {
                    addRouteLines(trackOverlay, track);
                } else if (TrackMapFragment.this.filterTrackIds.contains(track.trackId)) {
                    addRouteLines(trackOverlay, track);
                }
                if (trackOverlay.startBalloon != null) {
                    this.balloons.add(trackOverlay.startBalloon);
                }
                if (trackOverlay.endBalloon != null) {
                    this.balloons.add(trackOverlay.endBalloon);
                }

                if(trackOverlay.events.size() > 0) {
                    final GeoEvent startEvent = trackOverlay.events.get(0);
                    final GeoEvent endEvent   = trackOverlay.events.get(trackOverlay.events.size() - 1);

                    // Arrow markers are cached on the track layer and reused by later loads.
                    if (trackOverlay.startMarker == null) {
                        Marker marker = TrackOverlays.instance.createArrowMarker(mapView, getActivity(), startEvent.toGeoPoint());
                        marker.setOnMarkerClickListener(TrackMapFragment.this);
                        marker.setRelatedObject(track);
                        trackOverlay.startMarker = marker;
                    }
                    centerOverlay.add(trackOverlay.startMarker);
                    if (trackOverlay.endMarker == null) {
                        Marker marker2 = TrackOverlays.instance.createArrowMarker(mapView, getActivity(), endEvent.toGeoPoint());
                        marker2.setOnMarkerClickListener(TrackMapFragment.this);
                        marker2.setRelatedObject(track);
                        trackOverlay.endMarker = marker2;
                    }
                    centerOverlay.add(trackOverlay.endMarker);
                }

                for (Polyline polyline : trackOverlay.polylines) {
                    polyline.setRelatedObject(track);
                    polyline.setOnClickListener(TrackMapFragment.this.polylineClickListener);
                    super.publishProgress(new Polyline[]{polyline});
                }

                if (TrackMapFragment.this.highlightTrackIds.size() > 0 && TrackMapFragment.this.highlightTrackIds.contains(track.trackId)) {
                    this.cablePolylines.add(TrackMapFragment.this.highlightPolyline);
                }

            }
        }

        /**
         * Adds a track's polylines to the result once each, tagging them with the track and the
         * shared click listener.
         */
        public final void addRouteLines(TrackLayer trackOverlay, WayTrack track) {
            Iterator it = trackOverlay.polylines.iterator();
            while (it.hasNext()) {
                Polyline polyline = (Polyline) it.next();
                if (!this.cablePolylines.contains(polyline)) {
                    polyline.setRelatedObject(track);
                    polyline.setOnClickListener(TrackMapFragment.this.polylineClickListener);
                    this.cablePolylines.add(polyline);
                }
            }
        }

        /**
         * params are the centre latitude and longitude.
         */
        @Override
        public Object doInBackground(Object[] params) {
            Double[] args = new Double[]{(Double) params[0], (Double) params[1]};
            ArrayList<WayTrack> resultTracks;
            long start = System.currentTimeMillis();
            getActivity();
            centerOverlay = new CenterMarkerOverlay();

            Bitmap x = BitmapFactory.decodeResource(TrackMapFragment.appContext.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, TrackMapFragment.this.decodeOptions);
            BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.moreinfo_arrow_pressed, TrackMapFragment.this.decodeOptions);

            centerOverlay.setIcon(x);

            this.queryLatitude = args[0];
            this.queryLongitude = args[1];

            ArrayList <WayTrack> closeTracks = new ArrayList<>();
            resultTracks = new ArrayList<>();
            HashSet set = new HashSet();
            // trackCount restarts at 0, the empty set's size, and is counted up below.
            TrackMapFragment.this.trackCount = set.size();

            // The database is read only when the cache is empty.
            if(TrackMapFragment.this.allTracks.size() == 0) {
                TrackMapFragment.this.allTracks = FishTrackerApplication.database.getRecordedTracks();
            }

            // Tracks within 10 km are drawn, tracks within 20 km are listed
            for (WayTrack way : TrackMapFragment.this.allTracks) {
                // Tracks with mainId 1 are left out. Example: a track that starts 15 km and ends
                // 25 km from the centre is counted and listed but not drawn.
                if (way.mainId != 1) {
                    double endDist = GeoFormat.haversineDistance(way.endLatitude, way.endLongitude, this.queryLatitude, this.queryLongitude);
                    double beginDist = GeoFormat.haversineDistance(way.startLatitude, way.startLongitude, this.queryLatitude, this.queryLongitude);
                    if (endDist <= 10000 || beginDist <= 10000) {
                        closeTracks.add(way);
                        set.add(way.trackId);
                    }
                    if (endDist <= 20000 || beginDist <= 20000) {
                        TrackMapFragment.this.trackCount++;
                        resultTracks.add(way);
                    }
                }
            }

            Collections.sort(closeTracks, new TrackDistanceComparator(this));
            addTrackOverlays(closeTracks);
            // Tracks in a box of ±0.01° around the centre, about 1.1 km north to south, that were
            // not already drawn are counted and drawn too.
            ArrayList<WayTrack> routes = FishTrackerApplication.database.getTracksInBounds(args[0] - 0.01, args[0] + 0.01, args[1] - 0.01, args[1] + 0.01);
            ArrayList<WayTrack> extraResults = new ArrayList<>();

            for (WayTrack way : routes) {
                if (way.mainId != 1 && !set.contains(way.trackId)) {
                    TrackMapFragment.this.trackCount++;
                    extraResults.add(way);
                }
            }
            addTrackOverlays(extraResults);

            CycloneOverlayManager cycloneMgr = TrackMapFragment.this.cycloneOverlay;
            // visible works as a busy flag: it is set while the cyclone layers are rebuilt and
            // cleared at the end, so a run that finds it set skips the rebuild.
            if(!cycloneMgr.visible) {
                cycloneMgr.visible = true;
                cycloneMgr.polylines.clear();
                cycloneMgr.markers.clear();
                cycloneMgr.trackPoint = null;

                ArrayList<CyclonePoint> tops = new ArrayList<>();
                ArrayList<CyclonePoint> catchPoints = FishTrackerApplication.database.getCyclones();
                // Groups cyclone points by name, keeping database order within each group.
                HashMap catchGroups = new HashMap();
                for (CyclonePoint cp : catchPoints) {
                    ArrayList<CyclonePoint> group = (ArrayList) catchGroups.get(cp.name);
                    if (group == null) {
                        group = new ArrayList();
                    }
                    group.add(cp);
                    catchGroups.put(cp.name, group);
                }

                for (Object key : catchGroups.keySet()) {
                    ArrayList<CyclonePoint> values = (ArrayList) catchGroups.get(key);
                    ArrayList<GeoPoint> points = new ArrayList<>();
                    int index = 0;
                    for (CyclonePoint point : values) {
                        Bitmap icon;

                        // Both branches pick the same icons: the last point of each group gets the
                        // cyclone icon and is collected in tops, and earlier points get the
                        // departure icon.
                        if(!"001".equals(point.category) && !"000".equals(point.category)) {
                            if (index == values.size() - 1) {
                                icon=cycloneMgr.cycloneIcon;
                                tops.add(point);
                            } else {
                                icon=cycloneMgr.departureIcon;
                            }
                        } else {
                            if (index == values.size() - 1) {
                                icon=cycloneMgr.cycloneIcon;
                                tops.add(point);
                            } else {
                                icon=cycloneMgr.departureIcon;
                            }
                        }

                        Resources resources = cycloneMgr.context.getResources();
                        BitmapDrawable marker = new BitmapDrawable(resources, icon);
                        Marker catchMarker = new Marker(cycloneMgr.mapView);
                        catchMarker.setPosition(new GeoPoint(point.latitude, point.longitude));
                        catchMarker.setIcon(marker);
                        catchMarker.setOnMarkerClickListener(cycloneMgr);
                        catchMarker.setRelatedObject(point);
                        cycloneMgr.markers.add(catchMarker);
                        index++;
                    }
                    // Connect consecutive catch points of the group
                    int i = 0;
                    while (i < values.size() - 1) {
                        CyclonePoint prevPoint = (CyclonePoint) values.get(i);
                        i++;
                        CyclonePoint nextPoint = (CyclonePoint) values.get(i);
                        points.addAll(TrackOverlays.instance.interpolate(prevPoint.latitude, prevPoint.longitude, nextPoint.latitude, nextPoint.longitude, 500));
                    }
                    if (points.size() > 0) {
                        Polyline polyline = new Polyline();
                        polyline.setPoints(points);

                        Paint paint = polyline.getPaint();
                        paint.setColor(Color.RED);
                        paint.setStrokeWidth(10);
                        paint.setPathEffect(new CornerPathEffect(10));
                        paint.setAntiAlias(true);
                        cycloneMgr.polylines.add(polyline);
                    }
                }
                // After sorting with CatchOrderComparator, the first entry of tops becomes
                // trackPoint.
                if (tops.size() > 0) {
                    Collections.sort(tops, new CatchOrderComparator(cycloneMgr));
                    cycloneMgr.trackPoint = tops.get(0);
                }
                cycloneMgr.visible = false;
            }

            CompassOverlay compass = TrackMapFragment.this.extraOverlay;
            // The zone first after sorting by DistanceToPointComparator2 becomes chartView. A
            // sorting error is printed and leaves chartView unchanged.
            if (compass != null) {
                try {
                    ArrayList nearbySpots = compass.catches;
                    Collections.sort(nearbySpots, new DistanceToPointComparator2(this));
                    if(nearbySpots.size() > 0) {
                        TrackMapFragment.this.chartView = (PfzPoint) nearbySpots.get(0);
                    } else {
                        TrackMapFragment.this.chartView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.savedLatitude = TrackMapFragment.this.currentLatitude;
            this.savedLongitude = this.queryLongitude;
            Collections.sort(resultTracks, new TrackOrderComparator(this));
            long elapsed = System.currentTimeMillis() - start;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed);
            return resultTracks;
        }

        /**
         * Runs on the main thread. It swaps the loaded lines, balloons and centre overlay into the
         * fragment, records the load centre as the new anchor and stores the sorted list.
         */
        @Override
        public void onPostExecute(Object result) {
            ArrayList tracks = (ArrayList) result;
            super.onPostExecute(tracks);
            TrackMapFragment.this.cableLines.clear();
            TrackMapFragment.this.cableLines.addAll(this.cablePolylines);
            TrackMapFragment.this.balloonOverlays.clear();
            TrackMapFragment.this.balloonOverlays.addAll(this.balloons);
            TrackMapFragment.this.compassOverlay = this.centerOverlay;
            TrackMapFragment.this.anchorLatitude = this.queryLatitude;
            TrackMapFragment.this.anchorLongitude = this.queryLongitude;
            TrackMapFragment.this.favoriteTracks = tracks;

            // Refreshes the flipper's track page only while that page is on display.
            if (!(TrackMapFragment.this.listPanel instanceof RelativeLayout) && (TrackMapFragment.this.listPanel instanceof ViewFlipper)) {
                ViewFlipper flipper = (ViewFlipper) TrackMapFragment.this.listPanel;
                if (flipper.getDisplayedChild() == 1) {
                    TrackMapFragment.showNearbyTracks(TrackMapFragment.this, TrackMapFragment.this.favoriteTracks, TrackMapFragment.this.currentLatitude, this.queryLongitude);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Adds each polyline published during the load unless it is already there.
         */
        @Override
        public void onProgressUpdate(Object[] values) {
            Polyline polyline = ((Polyline[]) values)[0];
            if (!TrackMapFragment.this.cableLines.contains(polyline)) {
                TrackMapFragment.this.cableLines.add(polyline);
            }
        }
    }

    /**
     * Draws the main track within ±0.9° of a centre, split into blue and transparent segments by
     * the gaps between points. It also collects hourly chart points, builds the zone overlay and
     * reloads the type-100 stones, then updates the count label when done.
     */
    public class TrackDisplayTask extends AsyncTask<Double, Integer, Void> {
        public Calendar calendar = Calendar.getInstance();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateCountLabel();
        }

        @Override
        public Void doInBackground(Double... params) {
            double lat = params[0];
            double lon = params[1];
            double minLat = lat - 0.9;
            double maxLat = lat + 0.9;
            double minLon = lon - 0.9;
            double maxLon = lon + 0.9;


            WayTrack track = FishTrackerApplication.database.getLatestMainTrack();
            FishTrackerApplication.getBooleanPref("display_track_color", true);

            // The chart helper's previous points are dropped before the new ones are added.
            TrackOverlayHelper.PointList currentEntry = chartHelper.pointAdapter;

            if (currentEntry != null) {
                currentEntry.points.clear();
            }

            if (track != null) {
                ArrayList<WayTrackPoint> trackPoints = FishTrackerApplication.database.getWayPointsInBounds(track, minLat, maxLat, minLon, maxLon);
                Polyline currentPolyline = new Polyline();
                ArrayList<GeoPoint> currentPoints = new ArrayList<GeoPoint>();

                Polyline currentPolyline2 = new Polyline();
                ArrayList<GeoPoint> currentPoints2 = new ArrayList<GeoPoint>();

                double prevLat = 0;
                double prevLon = 0;

                int lastHour = -1, hour;
                int prevCat = 0, cat = 0;

                Calendar trackCalendar = Calendar.getInstance();


                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(System.currentTimeMillis());
                today.set(Calendar.HOUR_OF_DAY, 0);

                boolean hasPoints = false;

                for (WayTrackPoint p : trackPoints) {
                    GeoPoint point = new GeoPoint(p.lat, p.lng);
                    trackCalendar.setTimeInMillis(p.date);
                    hour = trackCalendar.get(Calendar.HOUR_OF_DAY);

                    // One chart point per change of hour: points at 10:05, 10:40 and 11:02 add
                    // 10:05 and 11:02.
                    if (hour != lastHour) {
                        chartHelper.addPoint(p.date, point);
                        lastHour = hour;
                    }

                    String dateString = DateUtils2.formatMillis(p.date, dateFormat);
                    if (!cameraUrl.equals(dateString)) {
                        cameraUrl = dateString;
                    }


                    //CALENDAR STUFF FOR COLOR
                    long time = p.date;
                    calendar.setTimeInMillis(time);

                    int hr = calendar.get(Calendar.HOUR_OF_DAY);

                    // Time-of-day bands: hours 5 to 12 are band 1, 13 to 20 band 2, and the rest
                    // band 3. Hour 12 falls in band 1 because that test comes first.
                    if (hr >= 5 && hr <= 12) {
                        cat = 1;
                    } else if (hr >= 12 && hr <= 20) {
                        cat = 2;
                    } else {
                        cat = 3;
                    }

                    if (!hasPoints) {
                        hasPoints = true;
                        prevCat = cat;
                    }


                    // A previous position of 0, 0 marks the start of a segment, so the first
                    // point's gap is 0.
                    if (prevLat == 0 && prevLon == 0) {
                        prevLat = p.lat;
                        prevLon = p.lng;
                    }

                    double distance = GeoFormat.haversineDistance(prevLat, prevLon, p.lat, p.lng);
                    prevLat = p.lat;
                    prevLon = p.lng;

                    // Example: gaps of 40 m, 150 m and 1,200 m send the point to the blue line, to
                    // the transparent line, and finally end both lines and start over.
                    if (distance > MAX_DISTANCE) {
                        if (currentPoints2.size() > 0) {
                            UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 10, 10, true);
                            cableLines.add(currentPolyline2);
                        }
                        // Once initialized is set, a segment is also closed when the time band
                        // changed.
                        if (currentPoints.size() > 0 || (cat != prevCat && initialized)) {
                            UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline, currentPoints, Color.BLUE), Paint.Cap.ROUND, 10, 10, true);
                            cableLines.add(currentPolyline);
                        }

                        currentPolyline2 = new Polyline();
                        currentPoints2 = new ArrayList<GeoPoint>();

                        currentPolyline = new Polyline();
                        currentPoints = new ArrayList<GeoPoint>();

                        prevCat = cat;


                        // After a break, the next point starts a new segment with a gap of 0.
                        prevLat = 0;
                        prevLon = 0;
                    } else if (distance > MIN_DISTANCE * 2) {
                        if (currentPoints.size() > 0 || (cat != prevCat && initialized)) {
                            UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline, currentPoints, Color.BLUE), Paint.Cap.ROUND, 10, 10, true);
                            cableLines.add(currentPolyline);

                            currentPolyline = new Polyline();
                            currentPoints = new ArrayList<GeoPoint>();
                            prevCat = cat;
                        }
                        currentPoints2.add(point); //add to line2
                    } else {
                        if (currentPoints2.size() > 0) {
                            UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 10, 10, true);
                            cableLines.add(currentPolyline2);

                            currentPolyline2 = new Polyline();
                            currentPoints2 = new ArrayList<GeoPoint>();
                        }
                        currentPoints.add(point); //add to line
                    }
                }
                if (currentPoints.size() > 0) {
                    UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline, currentPoints, Color.BLUE), Paint.Cap.ROUND, 10, 10, true);
                    cableLines.add(currentPolyline);
                }
                if (currentPoints2.size() > 0) {
                    UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 10, 10, true);
                    cableLines.add(currentPolyline2);
                }
            }

            // The zone overlay is rebuilt around the centre.
            extraOverlay = new CompassOverlay(TrackMapFragment.this, mapView, appContext);
            extraOverlay.refreshMarkers(lat, lon, false);

            Cursor cursor = FishTrackerApplication.database.database.rawQuery("SELECT * FROM StonePoint WHERE type=100", null);
            ArrayList<StonePoint> stonePoints2 = new ArrayList<StonePoint>();
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    stonePoints2.add(StonePoint.fromCursor(cursor));
                }
                cursor.close();
            }
            // Replaces the list; adapters still holding the old one keep it until they are
            // reassigned.
            TrackMapFragment.this.stonePoints2 = stonePoints2;
            return null;
        }

    }

    /**
     * Loads stones around a centre. The stone overlay adds those around the centre itself, and a
     * database box of ±0.02° gives the list for the nearby list, sorted by RouteDistanceComparator
     * from the centre.
     */
    public class RouteSource extends AsyncTask<Double, String, ArrayList<StonePoint>> implements BuoyTrackListener {
        public double lat, lon;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<StonePoint> doInBackground(Double... params) {
            lat = params[0];
            lon = params[1];

            // Display settings are reloaded first, so the stones are added with the current
            // toggles.
            gpsOverlay.reloadSettings();
            // This task is passed as the BuoyTrackListener, so onBuoyPointChanged callbacks from the
            // overlay land on this task and publish progress.
            gpsOverlay.addStonesAroundCenter(lat, lon, FishTrackerApplication.enabledFlag, this);

            double centerLat = lat;
            double centerLon = lon;
            ArrayList<StonePoint> points = new ArrayList<StonePoint>();
            double deg = 0.02;

            ArrayList<StonePoint> allPoints = FishTrackerApplication.database.getStonePointsInBounds(centerLat - deg, centerLat + deg, centerLon - deg, centerLon + deg);

            try {
                nearbyStonePoints.clear();
            } catch(Exception e) {
                e.printStackTrace();
            }

            for (StonePoint point2 : allPoints) {
                boolean alreadyExists = false;


                // Drops stones whose exact coordinates already appear in the list.
                for (StonePoint existingPoint : points) {
                    if (existingPoint.latitude == point2.latitude && existingPoint.longitude == point2.longitude) {
                        alreadyExists = true;
                        break;
                    }
                }

                if (!alreadyExists) {
                    double distance = GeoFormat.haversineDistance(centerLat, centerLon, point2.latitude, point2.longitude);

                    // Stones under 400 m away also go to nearbyStonePoints.
                    if (distance < 400) {
                        nearbyStonePoints.add(point2);
                    }

                    // Metres to nautical miles: 37,040 m × 0.00053996 ≈ 20.0, the limit.
                    if (distance * 0.00053996 <= 20) { //20 NAUTICAL MILES
                        points.add(point2);
                    }
                }
            }

            Collections.sort(points, new RouteDistanceComparator(this, centerLat, centerLon));

            return points;
        }

        @Override
        public void onBuoyPointChanged(BuoyTrackPoint point) {
            publishProgress("");
        }

        /**
         * Publishes the list to the nearby adapter and clears the loading flags.
         */
        @Override
        public void onPostExecute(ArrayList<StonePoint> points) {
            super.onPostExecute(points);
            IGeoPoint point = mapView.getMapCenter();

            lastLon = point.getLatitude();
            cachedLongitude = point.getLongitude();

            adapter.stonePoints = points;
            adapter.notifyDataSetChanged();
            adapterPaused = false;
            isLoadingTracks = false;
        }
    }

    /**
     * Report type rows with a radio button marking the selected row; ReportItemClickListener sets
     * the selection.
     */
    public class ReportTypeAdapter extends ArrayAdapter<Integer> {
        public ReportTypeAdapter(Context paramContext, int paramInt, Integer[] paramArray) {
            super(paramContext, paramInt, paramArray);
        }

        public int selectedPosition = -1;

        public View buildRow(int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
            View view = inflater.inflate(R.layout.report_type_row, parent, false);

            ImageView localImageView = (ImageView) view.findViewById(R.id.imageViewStone);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(getString(ReportItem.reportLabels[position].intValue()));
            localImageView.setImageResource(ReportItem.iconForType(ReportItem.reportTypes[position]));

            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radiobutton);
            textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(ReportItem.reportLabels[position].intValue());
            // The radio button does not take clicks itself, so taps reach the list's item
            // listener.
            radioButton.setClickable(false);

            if (position == selectedPosition) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            return view;
        }

        @Override
        public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            return buildRow(paramInt, paramViewGroup);
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            return buildRow(paramInt, paramViewGroup);
        }
    }

    /**
     * Builds lines parallel to the main track within ±0.9° of a centre, offset to one side by a
     * distance, with the same gap rules as TrackDisplayTask. Its params are latitude, longitude,
     * side and distance.
     */
    public class OffsetLinesTask extends AsyncTask<Double, String, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        // Moves each point sideways by the given distance; a side of -1.0 turns the bearing by -90 degrees, any other value by +90
        public final ArrayList<GeoPoint> offsetRoute(ArrayList<GeoPoint> routePoints, double distance, double type) {
            ArrayList<GeoPoint> offsetPoints = new ArrayList<GeoPoint>();
            int counter = 0;
            GeoPoint point = null;

            for (GeoPoint p : routePoints) {
                if (counter < routePoints.size() - 1) {
                    GeoPoint nextPoint = routePoints.get(counter + 1);
                    // Bearing from the next point back to this one, turned by 90 degrees.
                    int bearing = (int) GeoFormat.bearing(nextPoint.getLatitude(), nextPoint.getLongitude(), p.getLatitude(), p.getLongitude());
                    if (type == -1.0) {
                        bearing -= 90;
                    } else {
                        bearing += 90;
                    }
                    // Normalising: 400 becomes 400 % 359 = 41, 359 becomes 0, and -30 becomes 359
                    // - 30 = 329.
                    if (bearing / 359 >= 1) {
                        bearing = bearing % 359;
                    }
                    if (bearing < 0) {
                        bearing = 359 + bearing;
                    }
                    point = TrackOverlays.instance.destination(p.getLatitude(), p.getLongitude(), distance, bearing);
                }
                // The last point has no successor and reuses the previous offset point, so that
                // point appears twice; a single-point route yields an empty list.
                if (point != null) {
                    offsetPoints.add(point);
                }
                counter++;
            }
            return offsetPoints;
        }

        @Override
        public Void doInBackground(Double... params) {
            WayTrack track = FishTrackerApplication.database.getLatestMainTrack();

            if (track != null) {
                double minLat, maxLat, minLon, maxLon;
                double lat = params[0];
                double lon = params[1];

                minLat = lat - 0.9;
                maxLat = lat + 0.9;
                minLon = lon - 0.9;
                maxLon = lon + 0.9;

                double offsetType = params[2];
                // The distance is converted to metres by speedInMeters, then to kilometres for
                // destination.
                double routeDistance = FishTrackerApplication.speedInMeters(params[3]);
                routeDistance = routeDistance / 1000.0;

                ArrayList<WayTrackPoint> trackPoints = FishTrackerApplication.database.getWayPointsInBounds(track, minLat, maxLat, minLon, maxLon);
                Polyline currentPolyline = new Polyline();
                ArrayList<GeoPoint> currentPoints = new ArrayList<GeoPoint>();

                Polyline currentPolyline2 = new Polyline();
                ArrayList<GeoPoint> currentPoints2 = new ArrayList<GeoPoint>();

                double prevLat = 0, prevLon = 0;
                double distance;


                for (WayTrackPoint p : trackPoints) {
                    if (prevLat == 0 && prevLon == 0) {
                        prevLat = p.lat;
                        prevLon = p.lng;
                    }

                    distance = GeoFormat.haversineDistance(prevLat, prevLon, p.lat, p.lng);

                    prevLat = p.lat;
                    prevLon = p.lng;

                    if (distance > MAX_DISTANCE) {
                        if (currentPoints2.size() > 0) {
                            UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 5, 10, true);
                            routeLines.add(currentPolyline2);
                        }
                        if (currentPoints.size() > 0) {
                            ArrayList<GeoPoint> offsetPoints = offsetRoute(currentPoints, routeDistance, offsetType);
                            UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline, offsetPoints, Color.BLUE), Paint.Cap.ROUND, 5, 10, true);
                            routeLines.add(currentPolyline);
                        }

                        currentPolyline2 = new Polyline();
                        currentPoints2 = new ArrayList<GeoPoint>();

                        currentPolyline = new Polyline();
                        currentPoints = new ArrayList<GeoPoint>();

                        prevLat = 0;
                        prevLon = 0;
                    } else if (distance > MIN_DISTANCE * 2) {
                        if (currentPoints.size() > 0) {
                            ArrayList<GeoPoint> offsetPoints = offsetRoute(currentPoints, routeDistance, offsetType);
                            UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline, offsetPoints, Color.BLUE), Paint.Cap.ROUND, 5, 10, true);

                            routeLines.add(currentPolyline);
                            currentPolyline = new Polyline();
                            currentPoints = new ArrayList<GeoPoint>();
                        }
                        currentPoints2.add(new GeoPoint(p.lat, p.lng)); //add to line2
                    } else {
                        if (currentPoints2.size() > 0) {
                            UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 5, 10, true);

                            routeLines.add(currentPolyline2);
                            currentPolyline2 = new Polyline();
                            currentPoints2 = new ArrayList<GeoPoint>();
                        }
                        currentPoints.add(new GeoPoint(p.lat, p.lng)); //add to line
                    }
                }
                if (currentPoints.size() > 0) {
                    ArrayList<GeoPoint> offsetPoints = offsetRoute(currentPoints, routeDistance, offsetType);
                    UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline, offsetPoints, Color.BLUE), Paint.Cap.ROUND, 5, 10, true);

                    routeLines.add(currentPolyline);
                }
                if (currentPoints2.size() > 0) {
                    UiUtils.configurePaint(UiUtils.setPolylineStyle(currentPolyline2, currentPoints2, Color.TRANSPARENT), Paint.Cap.ROUND, 5, 10, true);

                    routeLines.add(currentPolyline2);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /** Draws the own position as a rotated direction arrow. */
    public class PositionOverlay extends ItemizedIconOverlay<OverlayItem> {
        /**
         * The gesture listener argument is ignored, and null is passed on.
         */
        public PositionOverlay(List<OverlayItem> list, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener,
                Context context) {
            super(list, null, context);
        }

        /**
         * Decodes the arrow chosen by fix state and icon size on each draw, rotates it by the
         * heading and draws it around the boat's screen position.
         */
        @Override
        public void draw(Canvas canvas, MapView view, boolean shadow) {
            super.draw(canvas, view, shadow);
            if (!TrackMapFragment.this.trackItems.isEmpty()) {
                GeoPoint point = (GeoPoint) TrackMapFragment.this.trackItems.get(0).getPoint();
                Point screenPoint = new Point();
                view.getProjection().toPixels(point, screenPoint);
                TrackMapFragment fragment = TrackMapFragment.this;
                Bitmap bitmap = fragment.hasFix
                        ? fragment.largeIcons
                        ? BitmapFactory.decodeResource(fragment.getResources(), com.rennobex.hd.R.drawable.arrow_big_s,
                        TrackMapFragment.this.decodeOptions)
                        : BitmapFactory.decodeResource(fragment.getResources(), com.rennobex.hd.R.drawable.direction_arrow,
                        TrackMapFragment.this.decodeOptions)
                        : fragment.largeIcons
                        ? BitmapFactory.decodeResource(fragment.getResources(), com.rennobex.hd.R.drawable.arrow_big,
                        TrackMapFragment.this.decodeOptions)
                        : BitmapFactory.decodeResource(fragment.getResources(), com.rennobex.hd.R.drawable.direction_arrow_off,
                        TrackMapFragment.this.decodeOptions);
                Matrix matrix = new Matrix();
                matrix.postRotate(TrackMapFragment.this.currentBearing);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                canvas.drawBitmap(rotated, UiUtils.rightOffset(rotated, 2, screenPoint.x),
                        UiUtils.bottomOffset(rotated, 2, screenPoint.y), null);
            }
        }

        /**
         * Adds a route marker at the pressed spot only once route mode has placed its first
         * marker; otherwise the long press is left to other overlays.
         */
        @Override
        public boolean onLongPress(MotionEvent event, MapView view) {
            if (TrackMapFragment.this.tideData.getMarkerCount() > 0) {
                try {
                    GeoPoint point = (GeoPoint) TrackMapFragment.this.mapView.getProjection()
                            .fromPixels((int) event.getX(), (int) event.getY());
                    TrackMapFragment.this.tideData.addMarker(point);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        /**
         * In touch mode, lifting a finger places the alert point there and adds the alert overlay
         * to the map's list. Returns false so the map still handles the gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event, MapView view) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                TrackMapFragment fragment = TrackMapFragment.this;
                if (fragment.touchEnabled) {
                    fragment.alertPoint = (GeoPoint) fragment.mapView.getProjection()
                            .fromPixels((int) event.getX(), (int) event.getY());
                    TrackMapFragment.this.depthItems.clear();
                    OverlayItem item = new OverlayItem("Current FileDownloadID", "Current FileDownloadID",
                            "Current FileDownloadID", TrackMapFragment.this.alertPoint);
                    TrackMapFragment.this.depthItems.add(item);
                    TrackMapFragment.this.alertTime = Calendar.getInstance();
                    TrackMapFragment current = TrackMapFragment.this;
                    if (current.touchEnabled && current.alertPoint != null
                            && Calendar.getInstance().getTimeInMillis()
                            - TrackMapFragment.this.alertTime.getTimeInMillis() <= 2000L) {
                        TrackMapFragment.this.mapView.getOverlays().add(TrackMapFragment.this.alertOverlay);
                    }
                }
            }
            return false;
        }
    }

    /** Draws the vessel marker with its coordinates, distance and bearing. */
    public class VesselOverlay extends ItemizedIconOverlay<OverlayItem> {
        /**
         * The gesture listener argument is ignored, and null is passed on.
         */
        public VesselOverlay(List<OverlayItem> list, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener,
                Context context) {
            super(list, null, context);
            new DecimalFormat("#.###");
        }

        /**
         * Draws the vessel icon with four text lines for latitude, longitude, distance and bearing
         * above it.
         */
        @Override
        public void draw(Canvas canvas, MapView view, boolean shadow) {
            super.draw(canvas, view, shadow);
            if (!TrackMapFragment.this.depthItems2.isEmpty()) {
                GeoPoint point = (GeoPoint) TrackMapFragment.this.depthItems2.get(0).getPoint();
                Point screenPoint = new Point();
                view.getProjection().toPixels(point, screenPoint);
                Bitmap bitmap = BitmapFactory.decodeResource(TrackMapFragment.this.getResources(),
                        com.rennobex.hd.R.drawable.ic_mark_vessel, TrackMapFragment.this.decodeOptions);
                Paint paint = new Paint();
                paint.setColor(-16777216);
                paint.setTextSize(25.0F);
                paint.setFakeBoldText(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);
                float descent = paint.descent();
                int textHeight = (int) (paint.ascent() + descent);
                canvas.save();
                // Counter-rotates by the map orientation so the icon and text stay upright.
                canvas.rotate(-TrackMapFragment.this.mapView.getMapOrientation(), screenPoint.x, screenPoint.y);
                canvas.drawBitmap(bitmap, UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                        screenPoint.y - bitmap.getHeight() / 2 + 30, null);
                // each helper call draws one line of text and starts the next one
                StringBuffer buffer = UiUtils.drawText(canvas,
                        UiUtils.drawText(canvas,
                        UiUtils.drawText(canvas, new StringBuffer()
                        .append(GeoFormat.formatDegreesMinutes(TrackMapFragment.this.vesselPoint.getLatitude(), true)).toString(),
                        UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                        UiUtils.centerOffset(textHeight, 120, 2, UiUtils.bottomOffset(bitmap, 2, screenPoint.y)), paint)
                        .append(GeoFormat.formatDegreesMinutes(TrackMapFragment.this.vesselPoint.getLongitude(), false)).toString(),
                        UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                        UiUtils.centerOffset(textHeight, 70, 2, UiUtils.bottomOffset(bitmap, 2, screenPoint.y)), paint)
                        .append(GeoFormat.formatDistance(TrackMapFragment.this.vesselDistance)).toString(),
                        UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                        UiUtils.centerOffset(textHeight, 20, 2, UiUtils.bottomOffset(bitmap, 2, screenPoint.y)), paint)
                        .append(UiUtils.newStringBuilder("Brg: ").append(Math.round(TrackMapFragment.this.vesselBearing)).toString());
                TrackMapFragment fragment = TrackMapFragment.this;
                if (fragment.vesselInfoVisible) {
                    fragment.bearingView2.setText(UiUtils.newStringBuilder("")
                            .append(GeoFormat.padDegreesToThree(Math.round(TrackMapFragment.this.vesselBearing))).toString());
                    TrackMapFragment current = TrackMapFragment.this;
                    current.formatDepth(current.vesselDistance);
                }
                canvas.drawText(buffer.toString(), UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                        UiUtils.centerOffset(textHeight, -40, 2, UiUtils.bottomOffset(bitmap, 2, screenPoint.y)), paint);
                canvas.restore();
            }
        }

        /**
         * Taps on this overlay are consumed.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event, MapView view) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event, MapView view) {
            return true;
        }
    }

    /** Draws the user-placed marker with its coordinates, distance and bearing from the own position. */
    public class AlertPointOverlay extends ItemizedIconOverlay<OverlayItem> {
        public AlertPointOverlay(List<OverlayItem> list, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> listener,
                Context context) {
            super(list, null, context);
        }

        /**
         * Draws the alert icon with its bottom-right corner at the point, together with its
         * latitude, longitude, distance and bearing from the boat. Needs both the alert point and
         * a fix.
         */
        @Override
        public void draw(Canvas canvas, MapView view, boolean shadow) {
            super.draw(canvas, view, shadow);
            if (!TrackMapFragment.this.depthItems.isEmpty()) {
                TrackMapFragment fragment = TrackMapFragment.this;
                if (fragment.alertPoint != null && fragment.currentLocation != null) {
                    GeoPoint point = (GeoPoint) fragment.depthItems.get(0).getPoint();
                    Point screenPoint = new Point();
                    view.getProjection().toPixels(point, screenPoint);
                    Bitmap bitmap = BitmapFactory.decodeResource(TrackMapFragment.this.getResources(),
                            com.rennobex.hd.R.drawable.marker_default, TrackMapFragment.this.decodeOptions);
                    Paint paint = new Paint();
                    paint.setColor(-16777216);
                    paint.setTextSize(25.0F);
                    paint.setFakeBoldText(true);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setAntiAlias(true);
                    float descent = paint.descent();
                    int textHeight = (int) (paint.ascent() + descent);
                    canvas.save();
                    canvas.rotate(-TrackMapFragment.this.mapView.getMapOrientation(), screenPoint.x, screenPoint.y);
                    canvas.drawBitmap(bitmap, screenPoint.x - bitmap.getWidth(), screenPoint.y - bitmap.getHeight(), null);
                    double distance = GeoFormat.haversineDistance(TrackMapFragment.this.currentLocation.getLatitude(),
                            TrackMapFragment.this.currentLocation.getLongitude(),
                            TrackMapFragment.this.alertPoint.getLatitude(),
                            TrackMapFragment.this.alertPoint.getLongitude());
                    float bearing = GeoFormat.bearing(TrackMapFragment.this.currentLocation.getLatitude(),
                            TrackMapFragment.this.currentLocation.getLongitude(),
                            TrackMapFragment.this.alertPoint.getLatitude(),
                            TrackMapFragment.this.alertPoint.getLongitude());
                    new DecimalFormat("############.##");
                    StringBuffer buffer = UiUtils.drawText(canvas,
                            UiUtils.drawText(canvas, new StringBuffer()
                            .append(GeoFormat.formatDegreesMinutesDecimal(TrackMapFragment.this.alertPoint.getLatitude(), true))
                            .toString(), UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                            UiUtils.centerOffset(textHeight, 200, 2, screenPoint.y - bitmap.getHeight()), paint)
                            .append(GeoFormat.formatDegreesMinutesDecimal(TrackMapFragment.this.alertPoint.getLongitude(), false))
                            .toString(), UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                            UiUtils.centerOffset(textHeight, 150, 2, screenPoint.y - bitmap.getHeight()), paint);
                    canvas.drawText(UiUtils.drawText(canvas, buffer.append(GeoFormat.formatDistance(distance))
                            .toString(), UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                            UiUtils.centerOffset(textHeight, 80, 2, screenPoint.y - bitmap.getHeight()), paint)
                            .append(UiUtils.newStringBuilder("Bearing: ").append(Math.round(bearing)).toString()).toString(),
                            UiUtils.rightOffset(bitmap, 2, screenPoint.x),
                            UiUtils.centerOffset(textHeight, 40, 2, screenPoint.y - bitmap.getHeight()), paint);
                    canvas.restore();
                }
            }
        }

        /**
         * A long press asks whether to go to the alert point and sets it as the target on yes; the
         * alert point must be set by then.
         */
        @Override
        public boolean onLongPress(MotionEvent event, MapView view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TrackMapFragment.this.getActivity());
            builder.setMessage(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_want_go));
            builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_no), null);
            builder.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_yes),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TrackMapFragment fragment = TrackMapFragment.this;
                    fragment.setNavTarget(fragment.alertPoint.getLatitude(), TrackMapFragment.this.alertPoint.getLongitude());
                }
            });
            builder.show();
            return true;
        }
    }

    /** Lets the user pick one of five track colours and shows it on a TextView. */
    public class ColorClickListener implements View.OnClickListener {
        public TextView colorView;
        public String colorCode;

        public ColorClickListener() {}

        /**
         * Remembers the colour view and shows the track's colour. A null or blank code leaves the
         * view and colorCode as they are.
         */
        public void bind(TextView view, String code) {
            colorView = view;
            if (code != null && code.trim().length() > 0) {
                colorView.setBackgroundColor(WayTrack.getColorForKey(code, TrackMapFragment.this.getActivity()));
                colorCode = code;
            }
        }

        /**
         * Stores codes "1" to "5" for the five swatches and paints the view with the matching
         * colour.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == com.rennobex.hd.R.id.color1) {
                colorCode = "1";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color1));
            } else if (view.getId() == com.rennobex.hd.R.id.color2) {
                colorCode = "2";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color2));
            } else if (view.getId() == com.rennobex.hd.R.id.color3) {
                colorCode = "3";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color3));
            } else if (view.getId() == com.rennobex.hd.R.id.color4) {
                colorCode = "4";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color4));
            } else if (view.getId() == com.rennobex.hd.R.id.color5) {
                colorCode = "5";
                colorView.setBackgroundColor(TrackMapFragment.this.getResources().getColor(com.rennobex.hd.R.color.color5));
            }
        }
    }

    /**
     * Stores the stone typed into the add-stone popup or the add-waypoint dialog. The six
     * coordinate fields hold degrees, minutes and thousandths of a minute; view is the dialog whose
     * folder spinner, if it has one, names the stone's folder. A stone already stored at the same
     * place is not stored again.
     */
    public static void saveStone(TrackMapFragment fragment, View view) {
        // All six coordinate fields must be non-empty.
        if (TextUtils.isEmpty(fragment.latDegreesField.getText()) || TextUtils.isEmpty(fragment.latMinutesField.getText())
                || TextUtils.isEmpty(fragment.bearingInput.getText()) || TextUtils.isEmpty(fragment.lonDegreesField.getText())
                || TextUtils.isEmpty(fragment.lonMinutesField.getText()) || TextUtils.isEmpty(fragment.lonSecondsField.getText())) {
            Toast.makeText(fragment.getActivity(), "Invalid Number.", Toast.LENGTH_SHORT).show();
            return;
        }
        StonePoint point = new StonePoint();
        point.latitude = UiUtils.readScaledValue(fragment.bearingInput, 1000.0, 60.0,
                UiUtils.readDouble(fragment.latDegreesField), UiUtils.readDouble(fragment.latMinutesField));
        point.longitude = UiUtils.readScaledValue(fragment.lonSecondsField, 1000.0, 60.0,
                UiUtils.readDouble(fragment.lonDegreesField), UiUtils.readDouble(fragment.lonMinutesField));
        point.notes = fragment.distanceInput.getText().toString();
        point.ownerId = FishTrackerApplication.getConsumerId();
        point.stoneType = Integer.parseInt(StonePoint.typeCodes[fragment.speciesSpinner.getSelectedItemPosition()]);
        // A view without a folder spinner, or one left on placeholder row 0, leaves the folder
        // unset.
        Spinner folderSpinner = view == null ? null : (Spinner) view.findViewById(R.id.trackfolder);
        if (folderSpinner != null && folderSpinner.getSelectedItemPosition() > 0) {
            point.folder = (String) folderSpinner.getSelectedItem();
        }
        if (FishTrackerApplication.database.hasStoneAt(point.latitude, point.longitude)) {
            Toast.makeText(fragment.getActivity(), "Stone Already Exists", Toast.LENGTH_SHORT).show();
            return;
        }
        FishTrackerApplication.database.insertStonePoint(point);
        // Added to the nearby list at once; the reload at the stone replaces the adapter's list
        // when it finishes.
        fragment.stonePoints.add(point);
        Toast.makeText(fragment.getActivity(), "Success", Toast.LENGTH_SHORT).show();
        fragment.startTrackLoad(point.latitude, point.longitude);
    }

    /**
     * Hides the keyboard of whichever view has focus; nothing happens when none has.
     */
    public static void hideKeyboard(TrackMapFragment fragment) {
        View focus = fragment.getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Lists the tracks on the second page of the list flipper, nearest end first as the adapter
     * shows them; a tapped track asks whether to go there.
     */
    public static void showNearbyTracks(TrackMapFragment fragment, ArrayList<WayTrack> tracks, double latitude, double longitude) {
        ListView list = (ListView) fragment.listPanel.findViewById(R.id.tracks);
        TrackListAdapter adapter = fragment.new TrackListAdapter(fragment.getActivity(), tracks, latitude, longitude);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new WayTrackItemClickListener(fragment, adapter));
        ((ViewFlipper) fragment.listPanel).setDisplayedChild(1);
    }

    /**
     * Asks whether to navigate to the track; yes sets the target to its end nearer the boat.
     */
    public static void confirmTrackStart(TrackMapFragment fragment, WayTrack track) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage(Translations.getInstance().translateToCurrentLanguage(R.string.label_want_go));
        builder.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_yes), new NearestEndpointListener(fragment, track));
        builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new CancelDialogListener(fragment));
        builder.show();
    }

    /**
     * Moves the own position marker to the new fix, keeps the map on it unless the user scrolls
     * freely, extends the recorded line while recording, and reloads tracks, stones and depths
     * once the boat is more than a kilometre from where they were last loaded.
     */
    public void updateLocation(double latitude, double longitude, float bearing) {
        currentLocation = new GeoPoint(latitude, longitude);
        hasFix = true;
        // The own-position overlay shows only the new fix.
        trackItems.clear();
        trackItems.add(new OverlayItem("", "", currentLocation));
        if (FishTrackerApplication.activeFlag) {
            trackLine.addPoint(currentLocation);
        }
        // In course-up mode the map is left where it is.
        if (!courseUpMode) {
            mapView.getController().setCenter(currentLocation);
        }
        updateCompass();
        // A homeLat of 1000 means no target.
        if (homeLat != 1000) {
            updateArrivalTime();
            startDataLoad(latitude, longitude);
        }
        updateStonePoint(latitude, longitude);
        if (vesselPoint != null) {
            vesselDistance = GeoFormat.haversineDistance(latitude, longitude, vesselPoint.getLatitude(), vesselPoint.getLongitude());
            vesselBearing = GeoFormat.bearing(latitude, longitude, vesselPoint.getLatitude(), vesselPoint.getLongitude());
        }
        // Reloads when nothing has loaded yet or the boat is more than 1000 m from the last load
        // centre.
        if (anchorLatitude == -1 || GeoFormat.haversineDistance(latitude, longitude, anchorLatitude, anchorLongitude) > 1000) {
            refreshTracks(latitude, longitude);
            startTrackLoad(latitude, longitude);
            if (depthEnabled) {
                startDepthUpdate();
            }
        }
        updateMapOverlays(latitude, longitude);
    }

    /**
     * Puts every layer back on the map, bottom first: borders, tracks, the recorded line, cyclone
     * tracks, contours, depths and stones, then the labels and the own, vessel and marker icons.
     */
    public void updateMapOverlays(double latitude, double longitude) {
        List<Overlay> overlays = mapView.getOverlays();
        // Cleared and rebuilt on every call, so an overlay not re-added here disappears from the
        // map.
        overlays.clear();
        overlays.addAll(polygons);
        overlays.addAll(borderLines);
        overlays.addAll(cableLines);
        overlays.addAll(routeLines);
        if (homeLat != 1000 && displayRedLine) {
            overlays.add(routePolyline);
        }
        overlays.addAll(cycloneOverlay.polylines);
        overlays.addAll(cycloneOverlay.markers);
        // Contour and depth markers add their own overlays.
        contourMarkers.addOverlays();
        if (depthEnabled) {
            depthMarkers.addOverlays();
        }
        gpsOverlay.refreshOverlays();
        overlays.addAll(balloonOverlays);
        if (compassOverlay != null) {
            overlays.add(compassOverlay);
        }
        // The icon overlays go last, so they draw on top.
        overlays.add(trackOverlay);
        overlays.add(nearbyOverlay);
        overlays.add(alertOverlay);
        mapView.invalidate();
    }

    /**
     * Marks the vessel at the given place; the vessel overlay draws it with its distance and
     * bearing from the boat.
     */
    public void drawVesselMarker(double latitude, double longitude) {
        vesselPoint = new GeoPoint(latitude, longitude);
        depthItems2.clear();
        depthItems2.add(new OverlayItem("", "", vesselPoint));
        if (currentLocation != null) {
            vesselDistance = GeoFormat.haversineDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), latitude, longitude);
            vesselBearing = GeoFormat.bearing(currentLocation.getLatitude(), currentLocation.getLongitude(), latitude, longitude);
        }
        vesselInfoVisible = true;
        mapView.invalidate();
    }

    /**
     * Opens the Bluetooth GPS settings.
     */
    public void showSettings() {
        startActivity(new Intent(getActivity(), BluetoothGPSConfig.class));
    }

    /**
     * After a drag ends, tracks reload at the boat when a fix exists.
     */
    @Override
    public void markerDragEnd() {
        if (currentLocation != null) {
            refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
    }

    /**
     * Only afterTextChanged is used for the coordinate fields.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Mirrors an info window's state into detailsVisible unless details are locked.
     */
    @Override
    public void setInfoWindowOpen(boolean open) {
        if (!detailsLocked) {
            detailsVisible = open;
        }
    }

    /**
     * Marks a buoy point as the vessel.
     */
    @Override
    public void onMarkBuoyPoint(BuoyTrackPoint point) {
        drawVesselMarker(point.lat, point.lng);
    }

    /**
     * Navigates to a buoy point.
     */
    @Override
    public void onWatchBuoyPoint(BuoyTrackPoint point) {
        setNavTarget(point.lat, point.lng);
    }

    /**
     * Reloads stones when a buoy point changes and a fix exists.
     */
    @Override
    public void onBuoyPointChanged(BuoyTrackPoint point) {
        if (currentLocation != null) {
            startTrackLoad(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
    }

    /**
     * Selects the tapped report type; the add button reports it.
     */
    public class ReportItemClickListener implements AdapterView.OnItemClickListener {
        public final ReportTypeAdapter adapter;

        public ReportItemClickListener(TrackMapFragment fragment, ReportTypeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One selection at a time; the list redraws its radio buttons.
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores a report of the selected type at the boat's position and closes the popup.
     */
    public class ReportAddTouchListener implements View.OnTouchListener {
        public final PopupWindow popup;

        public ReportAddTouchListener(TrackMapFragment fragment, PopupWindow popup) {
            this.popup = popup;
        }

        /**
         * Runs on the first touch event on the add button and dismisses the popup at once. A
         * report is stored only when a type is selected and a fix exists.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ListView list = (ListView) popup.getContentView().findViewById(R.id.stonetype);
            int index = ((ReportTypeAdapter) list.getAdapter()).selectedPosition;
            if (index >= 0 && currentLocation != null) {
                ContentValues values = new ContentValues();
                values.put("lat", currentLocation.getLatitude());
                values.put("lng", currentLocation.getLongitude());
                values.put("reportedAt", System.currentTimeMillis());
                values.put("type", ReportItem.reportTypes[index]);
                // CONFLICT_REPLACE overwrites a row that clashes on a unique constraint.
                FishTrackerApplication.database.database.insertWithOnConflict("Report", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
            }
            popup.dismiss();
            return false;
        }
    }
}
