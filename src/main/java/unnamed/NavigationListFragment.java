/*
 * Shows a list of saved navigation points with distance and bearing from the latest GPS fix, a
 * form for entering a new point in degrees, minutes and seconds, a map with a direction arrow, and
 * a spinner-based calculator dialog for distance, bearing and time to go between two positions.
 * onCreateView inflates the layout, wires the add and destinations buttons, takes a wake lock and
 * sets up the osmdroid map; it calls findViews, which binds the form fields and registers this
 * fragment as the TextWatcher that moves focus between them. onResume loads points from the
 * application database into PointAdapter, and updateLocation stores each fix in currentLatitude,
 * currentLongitude and heading, which getView and DirectionOverlay read. Editing a row fills the
 * form and sets selectedPoint, so the next save passes that same object to the database rather
 * than a new one. findViews has to run before onResume or updateLocation touch pointList.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.hd.R;
import com.rennobex.model.NavigateToPoint;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.events.MapAdapter;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

/**
 * Fragment on the MapOverlayFragment base that acts as TextWatcher for the six coordinate fields
 * and as click listener for the calculator button; its public fields are the shared state between
 * the lifecycle methods, the inner adapter and the map overlay.
 */
public class NavigationListFragment extends MapOverlayFragment implements TextWatcher, View.OnClickListener {
    // UI Layout references
    public ListView pointList;
    /**
     * Bound in onCreateView, bound again by findViews; its click handler is only attached in
     * onCreateView.
     */
    public TextView addPointView;
    public TextView currentLocationTitle;
    public LinearLayout relativeLayout;
    /**
     * Latitude degree, minute and second inputs; afterTextChanged moves focus from one to the next
     * as soon as each one holds its expected number of characters.
     */
    public EditText latDegField, latMinField, latSecField;
    public EditText lngDegField, lngMinField, lngSecField;
    public EditText nameField;
    public ProgressBar progressBar;
    public ViewFlipper viewFlipper;
    public Button destinationsButton;
    public TextView calculatorButton;

    public MapView mapView2;
    /**
     * Backing list shared with DirectionOverlay; draw uses only the entry at index 0, and while
     * the list is empty no arrow is drawn.
     */
    public ArrayList<OverlayItem> overlayItems;
    public DirectionOverlay directionOverlay;
    /**
     * Decode options set up once in onCreateView and passed to every arrow decode in
     * DirectionOverlay.draw.
     */
    public BitmapFactory.Options bitmapOptions;

    // Data & state
    public double latestLatitude = -1.0;
    /**
     * latestLatitude and latestLongitude start at -1.0 and are overwritten on every updateLocation
     * call, even when the position has not changed.
     */
    public double latestLongitude = -1.0;
    public double targetLatitude = -1.0;
    public double targetLongitude = -1.0;
    /**
     * Position used for the distance and bearing shown in each list row; these are only written
     * when a fix differs from the previous one and stay 0.0 until then.
     */
    public double currentLatitude;
    public double currentLongitude;
    /**
     * Last fix passed to updateLocation, used to skip work when the position repeats; since both
     * start at 0.0, a first fix of exactly 0,0 counts as unchanged.
     */
    public double previousLongitude;
    public double previousLatitude;
    public double speed = 0;
    /**
     * Set to "TO_VIEW" by onCreateView and the destinations button and compared with
     * "CALCULATE_VIEW" in updateLocation; that comparison uses ==, which matches here because the
     * shown assignments are string literals.
     */
    public String viewState;

    public PointAdapter pointAdapter;
    /**
     * Point being edited: set by fillFields and cleared after a successful save, so a save with
     * this null builds a new NavigateToPoint.
     */
    public NavigateToPoint selectedPoint;
    public double distanceThreshold = 50;
    /**
     * Latest bearing from updateLocation, used as the rotation in degrees of the arrow drawn by
     * DirectionOverlay.
     */
    public float heading = 0;
    public float headingDelta = 0;
    /**
     * Static, so the value is shared by every instance of this fragment; read from the
     * "gps_option" preference with "1" as default each time onCreateView runs.
     */
    public static String gpsOption;
    /**
     * Only reloaded from the "speedin" preference, default "N", when gpsOption is "1"; otherwise
     * it keeps its earlier value, starting at "K".
     */
    public static String speedUnit = "K";
    public Polyline polyline;
    public View rootView;
    public SharedPreferences preferences;

    /**
     * Dim wake lock acquired in onCreateView and released in onDestroy.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Twelve-hour clock with an AM/PM marker; the calculator turns "a.m." and "p.m." into "AM" and
     * "PM" so the marker is always the last two characters it styles.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * The adapters in onClick add N before S and E before W, and the calculator listener relies on
     * position 0 meaning north or east.
     */
    private static String LAT_NORTH = "N";
    private static String LAT_SOUTH = "S";
    private static String LON_EAST = "E";
    private static String LON_WEST = "W";

    /**
     * Shared by all thirteen calculator spinners: any change re-reads every spinner, works out
     * distance and bearing from the current to the destination position, and the time to go at the
     * chosen speed.
     */
    public AdapterView.OnItemSelectedListener click = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

            // onClick sets the dialog's root view as the tag of each spinner, which is how this
            // shared listener finds the other spinners and the result labels of the open dialog.
            View calculatorView = (View) adapter.getTag();
            Spinner lat_deg, lat_min, lat_north_south;
            Spinner lng_deg, lng_min, lng_east_west,  speedSpinner;
            Spinner destLat_deg, destLat_min, destLat_north_south;
            Spinner destLng_deg, destLng_min, destLng_east_west;
            TextView disTextView, bearingTextView, ttgTextView;

            lat_deg = (Spinner) calculatorView.findViewById(R.id.spinner1);
            lat_min = (Spinner) calculatorView.findViewById(R.id.spinner2);
            lat_north_south = (Spinner) calculatorView.findViewById(R.id.spinner3);
            lng_deg = (Spinner) calculatorView.findViewById(R.id.spinner4);
            lng_min = (Spinner) calculatorView.findViewById(R.id.spinner5);
            lng_east_west = (Spinner) calculatorView.findViewById(R.id.spinner6);
            speedSpinner = (Spinner) calculatorView.findViewById(R.id.speedSpinner);

            destLat_deg = (Spinner) calculatorView.findViewById(R.id.spinner7);
            destLat_min = (Spinner) calculatorView.findViewById(R.id.spinner8);
            destLat_north_south = (Spinner) calculatorView.findViewById(R.id.spinner9);
            destLng_deg = (Spinner) calculatorView.findViewById(R.id.spinner10);
            destLng_min = (Spinner) calculatorView.findViewById(R.id.spinner11);
            destLng_east_west = (Spinner) calculatorView.findViewById(R.id.spinner12);

            disTextView = (TextView) calculatorView.findViewById(R.id.distance);
            bearingTextView = (TextView) calculatorView.findViewById(R.id.bearing);
            ttgTextView = (TextView) calculatorView.findViewById(R.id.ttg);

            // Degrees and minutes come from the spinners with zero seconds. currdeg_longitude is
            // built from the latitude spinners and currdeg_latitude from the longitude spinners,
            // and they go into haversineDistance and bearing in that order, so the first argument
            // of each pair is the latitude value.
            double currdeg_longitude = GeoFormat.dmsToDecimal(GeoFormat.parseDoubleSafe((String) lat_deg.getSelectedItem()), GeoFormat.parseDoubleSafe((String) lat_min.getSelectedItem()), 0);
            // Position 0 of the hemisphere adapter is N, so only S makes the value negative.
            if (lat_north_south.getSelectedItemPosition() == 0) {  // LAT_NORTH 선택 시
                currdeg_longitude = currdeg_longitude;
            } else { // LAT_SOUTH 선택 시
                currdeg_longitude = -currdeg_longitude;  // 남위 -  북위+
            }
            double currdeg_latitude = GeoFormat.dmsToDecimal(GeoFormat.parseDoubleSafe((String) lng_deg.getSelectedItem()), GeoFormat.parseDoubleSafe((String) lng_min.getSelectedItem()), 0);
            if (lng_east_west.getSelectedItemPosition() == 0) {  // LNG_EAST 선택 시
                currdeg_latitude = currdeg_latitude;
            } else { // LNG_WEST 선택 시
                currdeg_latitude = -currdeg_latitude;  // 동경 +  서경 -
            }
            double destLat = GeoFormat.dmsToDecimal(GeoFormat.parseDoubleSafe((String) destLat_deg.getSelectedItem()), GeoFormat.parseDoubleSafe((String) destLat_min.getSelectedItem()), 0);
            if (destLat_north_south.getSelectedItemPosition() == 0) {
                destLat = destLat;
            } else {
                destLat = -destLat;  // 남위 -  북위+
            }
            double destLng = GeoFormat.dmsToDecimal(GeoFormat.parseDoubleSafe((String) destLng_deg.getSelectedItem()), GeoFormat.parseDoubleSafe((String) destLng_min.getSelectedItem()), 0);
            if (destLng_east_west.getSelectedItemPosition() == 0) {
                destLng = destLng;
            } else {
                destLng = -destLng;  // 동경 +  서경 -
            }

            // Arguments are in the same (latitude, longitude, latitude, longitude) order used in
            // getView.
            double distance = GeoFormat.haversineDistance(currdeg_longitude, currdeg_latitude, destLat, destLng);
            double bearing = GeoFormat.bearing(currdeg_longitude, currdeg_latitude, destLat, destLng);

            String speed_in = (String) speedSpinner.getSelectedItem();

            // The cast truncates rather than rounds, so a bearing of 45.9 shows as 45.
            bearingTextView.setText(GeoFormat.padDegreesToThree((int) bearing));
            // Distance is shown before the unit conversion below; the converted value is only used
            // for the time estimate.
            disTextView.setText(GeoFormat.formatDistance(distance));

            // Converted distance divided by the speed gives hours, times 60 gives minutes, cut to
            // an int. Example: 15 units at "5.0" gives 3 hours, so durationInMinutes is 180. The
            // speed list holds "1.0" to "20.0", so the divisor is never zero.
            distance = FishTrackerApplication.convertSpeedToUnits(distance);
            double m_speed_in = Double.parseDouble(speed_in);
            int durationInMinutes = (int) ((distance / m_speed_in) * 60);

            // Arrival time is now plus the whole number of minutes from the estimate.
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            currentCalendar.add(Calendar.MINUTE, durationInMinutes);

            // Some locales render the marker as "a.m." or "p.m."; after replacing them, "03:45 PM"
            // has "PM" as its last two characters, which the spans below raise and shrink to 40
            // percent.
            String cal = timeFormat.format(currentCalendar.getTime());
            cal = cal.replace("a.m.", "AM");
            cal = cal.replace("p.m.", "PM");
            SpannableString ss1 = new SpannableString(cal);
            int startSpan = cal.length() - 2;
            int endSpan = cal.length();

            ss1.setSpan(new SuperscriptSpan(), startSpan, endSpan, 0);
            ss1.setSpan(new RelativeSizeSpan(0.4f), startSpan, endSpan, 0);

            // Time left in milliseconds from the arrival calendar and a second read of the clock.
            long diff = currentCalendar.getTimeInMillis()
                    - System.currentTimeMillis();

            // Integer arithmetic; the largest constant, 1000*60*60*24 = 86,400,000, fits in an
            // int. Example, ignoring the milliseconds between the two clock reads: 1500 minutes
            // gives days 1, hours 1, minutes 0.
            int hours = (int) ((diff / (1000 * 60 * 60)) % 24);
            int minutes = (int) ((diff / (1000 * 60)) % 60);
            int days = (int) (diff / (1000 * 60 * 60 * 24));

            // One day or more: the builder holds e.g. "1Days 1H " and goes with the minutes and
            // the "M" suffix to UiUtils.appendAndSetView together with ttgTextView.
            if (days > 0) {
                StringBuilder theText = new StringBuilder("");
                theText.append(days).append("Days ").append(hours).append("H ");
                UiUtils.appendAndSetView(theText, minutes, "M", ttgTextView);
            } else {
                // Under a day, e.g. 90 minutes shows as "1H 30M".
                ttgTextView.setText(hours + "H " + minutes + "M");
            }

        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Shows a yes/no dialog for deleting one favourite. The delete itself is done by
     * NavigationDeleteListener, and the fragment is passed in so the listener can act on this
     * list.
     */
    public static void confirmDelete(final NavigationListFragment listFragment, final NavigateToPoint navigateToPoint) {
        AlertDialog.Builder b = new AlertDialog.Builder(listFragment.getActivity());
        b.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, b, true,
                R.string.label_yes), new NavigationDeleteListener(listFragment, navigateToPoint));
        b.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(
                R.string.label_no), new EmptyDialogClickListener2(listFragment));
        b.create().show();
    }

    /**
     * Splits the point's latitude (true) and longitude (false) into degree, minute and second
     * strings and writes them and the title into the form. setText fires afterTextChanged, which
     * may move focus through the fields. selectedPoint is set last so that the add handler saves
     * into this same object.
     */
    public static void fillFields(NavigationListFragment listFragment,
                                  NavigateToPoint navigateToPoint) {
        CoordinateParts parts = CoordinateParts.toDms(navigateToPoint.lat,
                true);
        listFragment.latDegField.setText(parts.degrees);
        listFragment.latMinField.setText(parts.minutes);
        listFragment.latSecField.setText(parts.seconds);
        parts = CoordinateParts.toDms(navigateToPoint.lng, false);
        listFragment.lngDegField.setText(parts.degrees);
        listFragment.lngMinField.setText(parts.minutes);
        listFragment.lngSecField.setText(parts.seconds);
        listFragment.nameField.setText(navigateToPoint.title);
        listFragment.selectedPoint = navigateToPoint;
    }


    /**
     * Identifies the field by comparing the Editable with each field's own, then moves focus once
     * the field reaches its length: latitude degrees and minutes at 2, latitude seconds and
     * longitude degrees at 3, longitude minutes at 2. Typing "35" into latitude degrees jumps to
     * latitude minutes. Longitude seconds has no branch, so focus stays there at the end of the
     * form.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        if (arg0 == latDegField.getEditableText()
                && arg0.toString().length() == 2) {
            latMinField.requestFocus();
        } else if (arg0 == latMinField.getEditableText()
                && arg0.toString().length() == 2) {
            latSecField.requestFocus();
        } else if (arg0 == latSecField.getEditableText()
                && arg0.toString().length() == 3) {
            lngDegField.requestFocus();
        } else if (arg0 == lngDegField.getEditableText()
                && arg0.toString().length() == 3) {
            lngMinField.requestFocus();
        } else if (arg0 == lngMinField.getEditableText()
                && arg0.toString().length() == 2) {
            lngSecField.requestFocus();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * Builds and shows the calculator dialog: fills the spinners, points each of them at the
     * shared click listener with the dialog root as tag, and wires the done button.
     */
    @Override
    public void onClick(View view) {
        if (view == calculatorButton) {
            LayoutInflater factory = LayoutInflater.from(getActivity());
            // Inflated without a parent because the view goes into the dialog through setView.
            View entryView = factory.inflate(
                    R.layout.calculator, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(entryView);

            TextView speedView = (TextView) entryView
                    .findViewById(R.id.lblDistance);
            // The same speedView variable is reused for a second label. setTextAndFind returns the view
            // found at the given id after labelling.
            speedView = (TextView) UiUtils
                    .setTextAndFind(R.string.label_distance, speedView, entryView,
                            R.id.lblSpeed);

            Spinner lat_deg, lat_min, lat_north_south;
            Spinner lng_deg, lng_min, lng_east_west, speedSpinner;
            Spinner destLat_deg, destLat_min, destLat_north_south;
            Spinner destLng_deg, destLng_min, destLng_east_west;

            // labels the speed view and returns the first spinner
            lat_deg = (Spinner) UiUtils.setTextAndFind(R.string.label_speed,
                    speedView, entryView, R.id.spinner1);
            lat_min = (Spinner) entryView.findViewById(R.id.spinner2);
            lat_north_south = (Spinner) entryView.findViewById(R.id.spinner3);
            lng_deg = (Spinner) entryView.findViewById(R.id.spinner4);
            lng_min = (Spinner) entryView.findViewById(R.id.spinner5);
            lng_east_west = (Spinner) entryView.findViewById(R.id.spinner6);
            destLat_deg = (Spinner) entryView.findViewById(R.id.spinner7);
            destLat_min = (Spinner) entryView.findViewById(R.id.spinner8);
            destLat_north_south = (Spinner) entryView
                    .findViewById(R.id.spinner9);
            destLng_deg = (Spinner) entryView.findViewById(R.id.spinner10);
            destLng_min = (Spinner) entryView.findViewById(R.id.spinner11);
            destLng_east_west = (Spinner) entryView.findViewById(R.id.spinner12);
            speedSpinner = (Spinner) entryView.findViewById(R.id.speedSpinner);

            // Latitude degree entries 0 to 90, 91 in all, so an item's position equals its value;
            // single-digit values get a "0" prefix and the rest an empty one. The adapter is
            // shared by the current and destination spinners.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            String text = "";
            for (int i = 0; i <= 90; i++) {
                if (i <= 9) {
                    text = "0";
                    UiUtils.addLabeledItem(text, i, adapter);

                } else {
                    text = "";
                    UiUtils.addLabeledItem(text, i, adapter);
                }
                adapter.notifyDataSetChanged();
            }
            lat_deg.setAdapter(adapter);
            destLat_deg.setAdapter(adapter);

            // Minute entries 0 to 59 with the same "0" prefix rule, shared by both latitude minute
            // spinners.
            final ArrayAdapter<String> minadapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item);
            minadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            String mintext = "";
            for (int i = 0; i <= 59; i++) {
                if (i <= 9) {
                    mintext = "0";
                    UiUtils.addLabeledItem(mintext, i, minadapter);
                } else {
                    mintext = "";
                    UiUtils.addLabeledItem(mintext, i, minadapter);
                }
                minadapter.notifyDataSetChanged();
            }

            lat_min.setAdapter(minadapter);
            destLat_min.setAdapter(minadapter);

            final ArrayAdapter<String> northsouthcatadapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item);
            northsouthcatadapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Order matters: the listener treats position 0 as north.
            northsouthcatadapter.add(LAT_NORTH);
            northsouthcatadapter.add(LAT_SOUTH);

            lat_north_south.setAdapter(northsouthcatadapter);
            destLat_north_south.setAdapter(northsouthcatadapter);

            // Longitude degree entries 0 to 180, 181 in all, two-digit values and up without a
            // prefix.
            final ArrayAdapter<String> lngdegadapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item);
            lngdegadapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            String lngtext = "";
            for (int i = 0; i <= 180; i++) {
                if (i <= 9) {
                    lngtext = "0";
                    UiUtils.addLabeledItem(lngtext, i, lngdegadapter);
                } else {
                    lngtext = "";
                    UiUtils.addLabeledItem(lngtext, i, lngdegadapter);
                }
                lngdegadapter.notifyDataSetChanged();
            }
            lng_deg.setAdapter(lngdegadapter);
            destLng_deg.setAdapter(lngdegadapter);

            // Longitude minute entries 0 to 59, built the same way as the latitude minutes.
            final ArrayAdapter<String> lngminadapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item);
            lngminadapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            String lngmintext = "";
            for (int i = 0; i <= 59; i++) {
                if (i <= 9) {
                    lngmintext = "0";
                    UiUtils.addLabeledItem(lngmintext, i, lngminadapter);
                } else {
                    lngmintext = "";
                    UiUtils.addLabeledItem(lngmintext, i, lngminadapter);
                }
                lngminadapter.notifyDataSetChanged();
            }

            lng_min.setAdapter(lngminadapter);
            destLng_min.setAdapter(lngminadapter);

            final ArrayAdapter<String> eastwestcatadapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item);
            eastwestcatadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Order matters: the listener treats position 0 as east.
            eastwestcatadapter.add(LON_EAST);
            eastwestcatadapter.add(LON_WEST);

            lng_east_west.setAdapter(eastwestcatadapter);
            destLng_east_west.setAdapter(eastwestcatadapter);

            final ArrayAdapter<String> speedSpinnerAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item);
            speedSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Speed entries "1.0" to "20.0"; the listener parses the selected one with
            // Double.parseDouble.
            for (int i = 1; i <= 20; i++) {
                speedSpinnerAdapter.add(i + ".0");
                speedSpinnerAdapter.notifyDataSetChanged();
            }
            speedSpinner.setAdapter(speedSpinnerAdapter);

            // Each spinner needs the dialog root as its tag before the listener runs, since the
            // listener reads it back with getTag. A Spinner reports its initial selection once
            // laid out, so the results are filled in when the dialog first shows.
            lat_deg.setTag(entryView);
            lat_deg.setOnItemSelectedListener(click);
            lat_min.setTag(entryView);
            lat_min.setOnItemSelectedListener(click);
            lat_north_south.setTag(entryView);
            lat_north_south.setOnItemSelectedListener(click);

            lng_deg.setTag(entryView);
            lng_deg.setOnItemSelectedListener(click);

            lng_min.setTag(entryView);
            lng_min.setOnItemSelectedListener(click);

            lng_east_west.setTag(entryView);
            lng_east_west.setOnItemSelectedListener(click);

            destLat_deg.setTag(entryView);
            destLat_deg.setOnItemSelectedListener(click);

            destLat_min.setTag(entryView);
            destLat_min.setOnItemSelectedListener(click);

            destLat_north_south.setTag(entryView);
            destLat_north_south.setOnItemSelectedListener(click);

            destLng_deg.setTag(entryView);
            destLng_deg.setOnItemSelectedListener(click);

            destLng_min.setTag(entryView);
            destLng_min.setOnItemSelectedListener(click);

            destLng_east_west.setTag(entryView);
            destLng_east_west.setOnItemSelectedListener(click);

            speedSpinner.setTag(entryView);
            speedSpinner.setOnItemSelectedListener(click);

            // The dialog is created before the done button is wired so the dismiss listener gets a
            // reference to it.
            final AlertDialog dialog = builder.create();
            ((Button) entryView.findViewById(R.id.done))
                    .setOnClickListener(new DialogDismissClickListener(this, dialog));
            dialog.show();
        }

    }

    /**
     * Inflates the screen, reads the GPS and speed preferences, wires the buttons, keeps the
     * screen on, binds the form and sets up the map; the list and titles start hidden until the
     * first fix.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_navigateto, container, false);

        // nightOverlay is a field of the MapOverlayFragment base.
        nightOverlay = rootView.findViewById(R.id.nightView);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        gpsOption = preferences.getString("gps_option", "1");

        if (gpsOption.equals("1")) {
            speedUnit = preferences.getString("speedin", "N");
        }

        progressBar= (ProgressBar)rootView.findViewById(R.id.progressBar1);

        viewFlipper=(ViewFlipper)rootView.findViewById(R.id.viewFlipper1);
        viewState="TO_VIEW";

        destinationsButton=(Button)rootView.findViewById(R.id.destinations);
        // Returns the flipper to the previous child and looks up the list and form views again
        // from rootView.
        destinationsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewState="TO_VIEW";
                viewFlipper.showPrevious();
                findViews();

            }
        });


        addPointView=(TextView)rootView.findViewById(R.id.toPointAdd);
        addPointView.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));
        addPointView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves either into the point chosen for editing or, when none is chosen, into a
                // new one.
                NavigateToPoint ntp = selectedPoint;
                // All six coordinate fields must be filled; the name may be left empty.
                if (!TextUtils.isEmpty(latDegField.getText())
                        && !TextUtils.isEmpty(latMinField.getText())
                        && !TextUtils.isEmpty(latSecField.getText())
                        && !TextUtils.isEmpty(lngDegField.getText())
                        && !TextUtils.isEmpty(lngMinField.getText())
                        && !TextUtils.isEmpty(lngSecField.getText())) {
                    double dms = UiUtils.readDouble(latDegField);
                    double dm = UiUtils.readDouble(latMinField);
                    // Combines degrees, minutes and seconds into decimal degrees. The 1000 and 60
                    // arguments are passed through to UiUtils.readScaledValue as given.
                    double lat = UiUtils.readScaledValue(latSecField, 1000, 60, dms, dm);
                    dms = UiUtils.readDouble(lngDegField);
                    dm = UiUtils.readDouble(lngMinField);
                    double lng = UiUtils.readScaledValue(lngSecField, 1000, 60, dms, dm);
                    // Accepts latitude within -90 to 90 and longitude within -180 to 180, ends
                    // included; e.g. a latitude of 91 shows "Invalid Number." and nothing is
                    // saved.
                    if (!(lat > 90) && !(lat < -90) && !(lng > 180) && !(lng < -180)) {

                        if (ntp == null)
                            ntp = new NavigateToPoint();

                        ntp.lat = lat;
                        ntp.lng = lng;
                        ntp.title = nameField.getText().toString();

                        Toast.makeText(getActivity(), "Added Value.",
                                Toast.LENGTH_SHORT).show();
                        Log.e("NavigateToFragment","id "+ntp.recordId);
                        // After saving, the whole list is reloaded from the database so the
                        // adapter shows what is stored, edits included.
                        FishTrackerApplication.database.saveNavigatePoint(ntp);
                        pointAdapter.points = FishTrackerApplication.database.getNavigateToPoints();
                        pointAdapter.notifyDataSetChanged();

                        // Clearing the fields fires afterTextChanged with empty text, which
                        // matches none of its lengths, so focus does not move.
                        latDegField.setText("");
                        latMinField.setText("");
                        latSecField.setText("");
                        lngDegField.setText("");
                        lngMinField.setText("");
                        lngSecField.setText("");
                        nameField.setText("");
                        // Cleared so the next save creates a new point instead of writing into the
                        // one just saved.
                        selectedPoint = null;



                        // keyboard hide
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Any window token of this screen works here; the longitude seconds field
                        // is used.
                        imm.hideSoftInputFromWindow(lngSecField.getWindowToken(),0);

                    } else {
                        Toast.makeText(getActivity(), "Invalid Number.",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(),
                            "Can't be blank value. Enter Value.",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        calculatorButton = (TextView) rootView.findViewById(R.id.calculator);
        // The layout may lack a calculator view, hence the null check.
        if (calculatorButton != null) {
            calculatorButton.setOnClickListener(this);
        }

        // The screen is kept on while this fragment is shown. The dim wake lock taken here
        // replaces any lock still held from an earlier view and is released in onDestroy.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // The tag string only labels the lock; it does not affect its behaviour.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My:Tag");
        wakeLock.acquire();

        // Must run before pointList, currentLocationTitle and relativeLayout are used a few lines
        // below.
        findViews();

        mapView2 = (MapView) rootView.findViewById(R.id.map);
        bitmapOptions = new BitmapFactory.Options();
        // Applies to every arrow decode in DirectionOverlay.draw.
        bitmapOptions.inPurgeable = true;
        mapView2.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);

        mapView2.setBuiltInZoomControls(true);
        mapView2.setMultiTouchControls(true);
        mapView2.getController().setZoom(10);

        // Overlay setup
        overlayItems = new ArrayList<>();
        // The overlay keeps the overlayItems list, so items added to it later are the ones draw
        // reads.
        directionOverlay = new DirectionOverlay(overlayItems, null, getActivity());
        mapView2.getOverlays().add(directionOverlay);

        mapView2.getController();
        mapView2.postInvalidate();
        mapView2.setMapListener(new MapAdapter() {});

        // Polyline setup
        polyline = new Polyline();
        List<GeoPoint> gP = new ArrayList<>();

        // These stay hidden behind the progress bar until updateLocation gets its first fix.
        pointList.setVisibility(View.INVISIBLE);
        currentLocationTitle.setVisibility(View.INVISIBLE);
        relativeLayout.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Pairs with the acquire in onCreateView.
        wakeLock.release();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Hides the soft keyboard and drops focus when leaving; any exception is printed and
        // swallowed so the pause carries on.
        try {
            // hide soft keyboard & clear focus
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                view.clearFocus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // A fresh adapter and a fresh read of the database on every resume, so points changed
        // while away are shown.
        pointAdapter = new PointAdapter(getActivity());
        pointAdapter.points = FishTrackerApplication.database.getNavigateToPoints();
        pointList.setAdapter(pointAdapter);
        pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View arg1,
                                    int position, long rid) {
                // The host must be a RecordFragmentActivity; the chosen point's position and title
                // go to it as the navigation target, with 0 as the third argument.
                NavigateToPoint x = pointAdapter.getItem(position);
                ((RecordFragmentActivity) getActivity()).setNavigationTarget(x.lat, x.lng, 0, x.title);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Caches the views of one row so a recycled row does not look them up again.
     */
    public class ViewHolder {
        public TextView pointText;
        public TextView titleText;
        public TextView bearingDistanceText;
        public Button deleteButton;
        public Button editButton;
    }

    /**
     * Rows for the saved points; points is replaced wholesale by onResume and the add handler, and
     * callers then call notifyDataSetChanged.
     */
    public class PointAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<NavigateToPoint> points;

        public PointAdapter(final Context c) {
            points = new ArrayList<NavigateToPoint>();
            inflater = LayoutInflater.from(c);
        }

        @Override
        public NavigateToPoint getItem(final int i) {

            // Positions past the end, or a null list, give null rather than an exception.
            if (points != null && i < points.size()) {
                return points.get(i);

            }

            return null;

        }
        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public long getItemId(final int i) {
            // The position stands in as the id, so ids follow list order and not the stored
            // recordId.
            return i;
        }

        /**
         * Binds one row: coordinates, title, distance and bearing from the current position, and
         * delete and edit listeners for this point.
         */
        @Override
        public View getView(final int pos, View convView,
                            final ViewGroup parent) {
            ViewHolder holder = null;
            try {
                // New rows are inflated and their views cached in the tag; recycled rows reuse
                // that holder.
                if (convView == null) {

                    convView = inflater.inflate(
                            R.layout.activity_navigateto_adapter, null);

                    holder = new ViewHolder();
                    holder.pointText = (TextView) convView
                            .findViewById(R.id.textviewListLocationPoint);
                    holder.titleText = (TextView) convView
                            .findViewById(R.id.title);
                    holder.bearingDistanceText = (TextView) convView
                            .findViewById(R.id.bearingDis);

                    holder.deleteButton = (Button) convView
                            .findViewById(R.id.deletepoint);
                    holder.editButton = (Button) convView
                            .findViewById(R.id.editpoint);

                    convView.setTag(holder);

                } else {
                    holder = (ViewHolder) convView.getTag();

                }

                final NavigateToPoint point = points.get(pos);

                // Shown as "latitude/longitude", with true marking the latitude part for
                // formatDegreesMinutes.
                holder.pointText.setText(new StringBuffer().append(GeoFormat.formatDegreesMinutes(point.lat, true))
                        .append("/").append(GeoFormat.formatDegreesMinutes(point.lng, false)).toString());


                holder.titleText.setText(point.title);

                // Listeners are set on every bind, so a recycled row acts on the point it now
                // shows, not the one it was built for.
                holder.deleteButton
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                confirmDelete(NavigationListFragment.this, point);
                            }
                        });

                // Uses currentLatitude and currentLongitude, which stay 0.0 until the first
                // changed fix arrives.
                final double targetDistance = GeoFormat.haversineDistance(
                        point.lat, point.lng, currentLatitude,
                        currentLongitude);

                StringBuffer value = new StringBuffer();
                String distText = GeoFormat.formatDistance(targetDistance);
                value.append(distText).append(", ");
                // Bearing is from the current position toward the point, rounded to a whole degree
                // and padded, giving text such as "<distance>, Brg:045".
                value.append("Brg:"+GeoFormat.padDegreesToThree(Math
                        .round(GeoFormat.bearing(currentLatitude,
                                currentLongitude, point.lat, point.lng))));

                holder.bearingDistanceText.setText(value.toString());

                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        fillFields(NavigationListFragment.this, point);
                    }
                });

                holder.deleteButton.setText("");

                holder.editButton.setText("");

            } catch (final Exception e) {
                e.printStackTrace();

            }

            return convView;

        }

    }

    /**
     * Map overlay that draws a heading arrow at the first overlay item and keeps single taps from
     * reaching the map.
     */
    public class DirectionOverlay extends ItemizedIconOverlay<OverlayItem> {
        public DirectionOverlay(List<OverlayItem> list, final OnItemGestureListener<OverlayItem> onItemGestureListener,
                                final Context context) {
            super(list, null, context);
        }

        @Override
        public void draw(Canvas c, MapView mapView, boolean z) {
            // The base icons are drawn first, so the arrow lands on top.
            super.draw(c, mapView, z);

            if (! overlayItems.isEmpty()){
                GeoPoint gp = (GeoPoint) overlayItems.get(0).getPoint();
                Point p = new Point();
                // Turns the item's geographic point into screen pixels for this frame's
                // projection.
                mapView.getProjection().toPixels(gp, p);

                // The arrow is decoded and rotated by heading degrees on every draw, so a heading
                // change shows on the next redraw.
                Bitmap arrowImage = BitmapFactory.decodeResource(NavigationListFragment.this.getResources(),
                        R.drawable.direction_arrow, bitmapOptions);
                Matrix m = new Matrix();
                m.postRotate(heading);
                arrowImage = Bitmap.createBitmap(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), m, true);

                // Offsets come from the rotated bitmap's own size, which grows for angles that are
                // not multiples of 90, together with the divisor 2 and the projected point.
                float x = UiUtils.rightOffset(arrowImage, 2, p.x);
                float y = UiUtils.bottomOffset(arrowImage, 2, p.y);
                c.drawBitmap(arrowImage, x, y, null);
            }
        }

        /**
         * Returning true consumes confirmed single taps on the overlay.
         */
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e, final MapView mapView)
        {
            return true;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e, final MapView mapView)
        {
            return true;
        }

        /**
         * Returning false leaves touch gestures such as panning to the map.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
            return false;
        }


    }



    /**
     * Looks up the list, titles and form fields from rootView and registers this fragment as
     * TextWatcher on the six coordinate fields; the name field gets a translated hint but no
     * watcher.
     */
    public final void findViews() {
        pointList = (ListView) rootView.findViewById(R.id.trackPointList);
        addPointView = (TextView) rootView.findViewById(R.id.toPointAdd);

        currentLocationTitle=(TextView)rootView.findViewById(R.id.listTitleCurrentLocation);
        relativeLayout=(LinearLayout)rootView.findViewById(R.id.relativeToLaction);

        latDegField = (EditText) rootView.findViewById(R.id.latDeg);
        latMinField = (EditText) rootView.findViewById(R.id.latMin);
        latSecField = (EditText) rootView.findViewById(R.id.latSec);

        latDegField.addTextChangedListener(this);
        latMinField.addTextChangedListener(this);
        latSecField.addTextChangedListener(this);

        lngDegField = (EditText) rootView.findViewById(R.id.lngDeg);
        lngMinField = (EditText) rootView.findViewById(R.id.lngMin);
        lngSecField = (EditText) rootView.findViewById(R.id.lngSec);

        lngDegField.addTextChangedListener(this);
        lngMinField.addTextChangedListener(this);
        lngSecField.addTextChangedListener(this);

        nameField = (EditText) rootView.findViewById(R.id.name);

        nameField.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
        currentLocationTitle=(TextView)rootView.findViewById(R.id.listTitleCurrentLocation);
        currentLocationTitle.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_destinations));
    }


    /**
     * Takes one GPS fix: the first call swaps the progress bar for the list, speed and heading are
     * always stored, and the rest only runs when the position changed.
     */
    public void updateLocation(final double latitude, final double longitude, final double speed, final float bearing) {
        // Only true before the first fix, so the list, title and layout are shown once.
        if (progressBar.getVisibility() == ProgressBar.VISIBLE) {
            progressBar.setVisibility(ProgressBar.INVISIBLE);
            pointList.setVisibility(View.VISIBLE);
            currentLocationTitle.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
        }
        this.speed = speed;
        this.heading = bearing;
        // Exact comparison: any difference in either coordinate counts as a move.
        if (previousLongitude != longitude || previousLatitude != latitude) {
            currentLatitude = latitude;
            currentLongitude = longitude;
            if (viewState == "CALCULATE_VIEW") {
                mapView2.getOverlays().clear();
                if (mapView2.getZoomLevel() > 14) {
                    mapView2.getController().setZoom(14);
                }
                GeoPoint currentPoint = new GeoPoint(latitude, longitude);

                DecimalFormat dformat = new DecimalFormat("0.0");
                dformat.setRoundingMode(RoundingMode.CEILING);
                String speed_formatter = dformat.format(this.speed);

                throw new NullPointerException();
            } else {
                try {
                    // pointAdapter is created in onResume, so it can be null for fixes that arrive
                    // earlier; the redraw recomputes each row's distance and bearing.
                    if (pointAdapter != null) {
                        pointAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
        // Stored after the comparison on every call, so the next fix is compared with this one.
        previousLongitude = longitude;
        previousLatitude = latitude;
        latestLatitude = latitude;
        latestLongitude = longitude;

    }


}
