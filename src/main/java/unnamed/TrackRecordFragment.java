/*
 * Shows live navigation data for the current position fix and keeps a list of nearby saved points
 * beside it. updateLocation is the entry point for each fix: it renders speed and coordinates,
 * rotates the compass and the target line, and, when a navigation target is set, fills in bearing,
 * distance, arrival time and time to go. It also calls refreshNearby, which rebuilds the list
 * through buildNearbyList only when the position has moved far enough. The navigation target is
 * saved to preferences by setNavTarget and read back in setUserVisibleHint. The add and edit
 * dialogs reuse the fragment's coordinate input fields, and afterTextChanged moves focus across
 * them.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rennobex.AddMarkerActivity;
import com.rennobex.FishTrackerApplication;
import com.rennobex.RecordFragmentActivity;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.StonePoint;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Gets position fixes through updateLocation and handles clicks on its own buttons. The nav target
 * fields and the last fix fields are shared by the list rows, the dialogs and the refresh logic.
 */
public class TrackRecordFragment extends MapOverlayFragment implements SensorEventListener, OnClickListener, TextWatcher, DialogOwner {
  
  /**
   * Bearing from the last fix, rounded to a whole degree. The compass view is rotated by its
   * negative.
   */
  public double heading;
  public View rootView;
  public TextView trackText, distanceText, timeText, ttgText, compassText, markButton, markVesselsButton,addStoneButton,markLocationMenuButton;
  public View rightBottomLayout, compassView;
  public ImageView whiteLineView;

  /**
   * Reassigned each time an add or edit dialog is shown, so these always point at the inputs of
   * the most recent dialog. afterTextChanged compares against these fields to pick the next field
   * to focus.
   */
  public EditText latDegInput, latMinInput, latSecInput;
  public EditText lngDegInput, lngMinInput, lngSecInput;
  public Spinner nsSpinner, ewSpinner;
  
  public ViewFlipper viewFlipper;
  /**
   * 12-hour clock. updateLocation replaces the "a.m."/"p.m." markers some locales produce with
   * "AM"/"PM" before superscripting the last two characters.
   */
  public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
  public ProgressBar progressBar;
  public TextView currentLocationText ,speedText, nearbyTitleText;
  public ListView nearbyList;
  /**
   * Rows currently shown by nearbyAdapter. They are rebuilt by buildNearbyList in refreshNearby,
   * in onResume and after a delete.
   */
  public ArrayList<ListItem> nearbyItems;
  public ArrayAdapter<ListItem> nearbyAdapter;
  
  public int selectedIndex, lastIndex;

  /**
   * -1 marks that no fix has been stored yet. onResume only rebuilds the adapter once both values
   * differ from -1.
   */
  public double longitude = -1;
  public double latitude = -1;
  public double speed;
  public DecimalFormat distanceFormat = new DecimalFormat("0.0");
  
  /**
   * 1000 is outside any valid coordinate and means no navigation target is set. updateLocation and
   * the row highlighting test for it.
   */
  public double navLatitude = 1000, navLongitude = 1000;
  /**
   * A latitude of -1 means no list has been built yet. Setting it forces the next refreshNearby
   * call to rebuild the list.
   */
  public double lastListLatitude = -1, lastListLongitude = -1;

//added for stone tab in trackrecord page..
  
  public EditText notesInput;
  public Spinner trackFolderSpinner;
  public Spinner stoneTypeSpinner;
  
  /**
   * Given CEILING rounding in onCreateView, so values formatted with it round upward, e.g. 2.01
   * becomes "2.1".
   */
  public DecimalFormat roundingFormat = new DecimalFormat("0.0");

  static {
    double minDistance = RecordFragmentActivity.minDistanceMeters;
  }
  
  /**
   * Wraps a BuoyTrackPoint, StonePoint or GeoPoint payload together with its coordinates. This
   * lets the duplicate check and the distance sort treat all three kinds the same way.
   */
  public class ListItem {
    public Object payload;
    public double lat;
    public double lng;
    
    public ListItem(Object payload, double lat, double lng) {
      this.payload = payload;
      this.lat = lat;
      this.lng = lng;
    }
  }
  
  /**
   * The sensor value is read but not stored. heading is set only from the bearing passed to
   * updateLocation.
   */
  @Override
  public void onSensorChanged(SensorEvent event) {
    float angle = event.values[0];
    progressBar.getVisibility();
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
  
  public GeoPoint position;
  
  /**
   * Handles one position fix. Bearing and distance to the target are computed from this.latitude
   * and this.longitude, which are assigned only at the very end, so they use the fix from the
   * previous call. Nearby rows are refreshed first and likewise measure from that stored fix.
   */
  public void updateLocation(double latitude, double longitude, double speed, float bearing) {
    // On the first fix the progress bar is still visible. Hiding it reveals the views that
    // onCreateView made invisible, and it also lets updateCompass start writing.
    if (progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setVisibility(View.INVISIBLE);
      currentLocationText.setVisibility(View.VISIBLE);
      compassText.setVisibility(View.VISIBLE);
      speedText.setVisibility(View.VISIBLE);
      nearbyList.setVisibility(View.VISIBLE);
      nearbyTitleText.setVisibility(View.VISIBLE);
    }
    
    this.speed = speed;
    
    // A NaN speed is shown as 0. It then takes the "--" branch for arrival time, because that
    // branch needs speed > 0.
    if (Double.isNaN(speed)) { this.speed = 0; }
    double displaySpeed = this.speed;
    // Produces the speed in one decimal place followed by a space and the unit label, e.g. 12.345
    // becomes "12.3 " plus the label.
    String speedStr = new StringBuilder("").append(distanceFormat.format(displaySpeed)).append(" ")
        .append(FishTrackerApplication.getSpeedUnitLabel()).toString();
    
    SpannableString ss = new SpannableString(speedStr);
    int len = speedStr.length();
    SuperscriptSpan superscriptSpan = new SuperscriptSpan();
    // Superscripts and shrinks only the last two characters of the string, which are the tail of
    // the unit label.
    ss.setSpan(superscriptSpan, len - 2, len, 0);
    ss.setSpan(new RelativeSizeSpan(0.6f), len - 2, len, 0);
    speedText.setText(ss);
    
    this.heading = Math.round(bearing);
    
    /// update the NearBy Stone list.....
    refreshNearby(latitude, longitude);
    
    GeoPoint geoPoint = new GeoPoint(latitude, longitude);
    // One GeoPoint is created and then updated in place, so every holder of position sees later
    // fixes.
    if (position == null) {
      position = new GeoPoint(geoPoint);
    } else {
      position.setLatitude(geoPoint.getLatitude());
      position.setLongitude(geoPoint.getLongitude());
    }
    
    StringBuffer sb = new StringBuffer();
    UiUtils.appendCoordinatePair(latitude, true, sb, "\n", longitude, false);
    currentLocationText.setText(sb);
    
    // Computed even when no target is set; the target line is then hidden at the end of the
    // method.
    double navbearing = GeoFormat.bearing(this.latitude, this.longitude, navLatitude, navLongitude);

    // The compass dial turns against the heading, while the white line turns to the absolute
    // bearing toward the target.
    compassView.setRotation(Math.round(-this.heading));
    whiteLineView.setRotation(Math.round(navbearing));
    if (navLatitude != 1000 )
    {
      double targetBearing = GeoFormat.bearing(this.latitude, this.longitude, navLatitude, navLongitude);
      trackText.setText(new StringBuilder("")
              .append(GeoFormat.padLongToThree(Math.round(targetBearing))).toString());
      
      double delta = Math.abs(targetBearing - heading);

      // haversineDistance returns metres, as the 0.00053996 metres-to-nautical-miles factor in
      // buildNearbyList shows.
      double distance = GeoFormat.haversineDistance(this.latitude, this.longitude, navLatitude, navLongitude);
      
      String dStr = GeoFormat.formatDistanceWithUnits(distance);
      SpannableString ds = new SpannableString(dStr);
      int dlen = dStr.length();
      SuperscriptSpan superscriptdSpan = new SuperscriptSpan();
      // The last two characters are the unit suffix written by formatDistanceWithUnits, and get
      // the same superscript style as the speed.
      ds.setSpan(superscriptdSpan, dlen - 2, dlen, 0);
      ds.setSpan(new RelativeSizeSpan(0.6f), dlen - 2, dlen, 0);
      distanceText.setText(ds);
      
      
      // calculate time to get there
      if (this.speed > 0) {
      // The distance is first converted into the unit the speed is shown in, and the ×60 turns
      // hours into minutes. E.g. a converted distance of 5 at speed 10 gives 5/10×60 = 30 minutes.
      int minutes = (int) ((FishTrackerApplication.convertSpeedToUnits(distance) / this.speed)*60.0);
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());
      calendar.add(Calendar.MINUTE, minutes);
      
     // The span below is meant to cover the last two characters, so the AM/PM marker must be two
     // characters long.
     String tStr = timeFormat.format(calendar.getTime()).replace("a.m.", "AM").replace("p.m.", "PM");
     SpannableString ts = new SpannableString(tStr);
     int tlen = tStr.length();
     SuperscriptSpan superscripttSpan = new SuperscriptSpan();
     ts.setSpan(superscripttSpan, tlen - 2, tlen, 0);
     ts.setSpan(new RelativeSizeSpan(0.6f), tlen - 2, tlen, 0);
     timeText.setText(ts);
      
      // TIme TO GO (ttg)
      long ms = calendar.getTimeInMillis() - System.currentTimeMillis();
      // Splits the remaining milliseconds into hours and minutes. E.g. 90 minutes gives 1 hour and
      // 30 minutes, shown as "1H 30M".
      int hours = (int) ((ms / (1000*60*60)) % 24);
      int min = (int) ((ms / (1000*60)) % 60);
        
      ttgText.setText("" + hours + "H " + min + "M");
      } else {
        // Zero or negative speed gives no arrival estimate.
        timeText.setText("--");
        ttgText.setText("--");
      }
      
      whiteLineView.setVisibility(View.VISIBLE);
    } else {
      whiteLineView.setVisibility(View.INVISIBLE);
    }
    
    // The fix is stored last so the next call can use it, and so the nearby rows and dialogs can
    // read it.
    this.longitude = longitude;
    this.latitude = latitude;
    
  }
  
  /**
   * Writes the heading as three padded digits. It returns early before the view exists and writes
   * nothing until the first fix has hidden the progress bar.
   */
  public void updateCompass() {
    if (compassText == null) {
      return;
    }
    
    if (progressBar.getVisibility() == View.INVISIBLE)
    {
      compassText.setText(new StringBuilder("").append(GeoFormat.padLongToThree(Math.round(heading))).toString());
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates the layout, binds the views, sets translated labels and wires the buttons to this
    // fragment's onClick.
    rootView = inflater.inflate(R.layout.activity_record_tracks_basic, container, false);
    
    nightOverlay = rootView.findViewById(R.id.nightView);
    progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
    currentLocationText = (TextView)rootView.findViewById(R.id.currentLocation);
    speedText = (TextView)rootView.findViewById(R.id.speedTextView);
    ((TextView)rootView.findViewById(R.id.speedLbl)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_speed));
    ((TextView)rootView.findViewById(R.id.textView6)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_time));
    ((TextView)rootView.findViewById(R.id.textViewdistanceL)).setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance));
    compassText = (TextView)rootView.findViewById(R.id.compassTextView);
    nearbyList = (ListView)rootView.findViewById(R.id.nearByStoneLists);
    
    nearbyTitleText = (TextView)rootView.findViewById(R.id.title_nearByStoneTextView);
    
    // Hidden until updateLocation gets its first fix.
    currentLocationText.setVisibility(View.INVISIBLE);
    compassText.setVisibility(View.INVISIBLE);
    speedText.setVisibility(View.INVISIBLE);
    nearbyList.setVisibility(View.INVISIBLE);
    nearbyTitleText.setVisibility(View.INVISIBLE);
    
    rightBottomLayout = (View)rootView.findViewById(R.id.rightbottomlayout);
    
    // distance to target control
    trackText = (TextView)rootView.findViewById(R.id.textViewTrack);
    distanceText = (TextView)rootView.findViewById(R.id.textViewdistance);
    timeText = (TextView)rootView.findViewById(R.id.textViewTime);
    ttgText = (TextView)rootView.findViewById(R.id.ttg);
    compassView = (View)rootView.findViewById(R.id.compassView);
    whiteLineView= (ImageView)rootView.findViewById(R.id.whiteLine);
    
    markButton = (TextView)rootView.findViewById(R.id.markbutton);
    markButton.setOnClickListener(this);
    markButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_mark_map));
    markVesselsButton = (TextView)rootView.findViewById(R.id.markVessels);
    // Only some layouts contain this button, so it is wired only when found.
    if(markVesselsButton!=null){
      markVesselsButton.setOnClickListener(this);
      markVesselsButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.pop_menu_mark_vessels));
    }
    addStoneButton = (TextView)rootView.findViewById(R.id.addstone);
    addStoneButton.setOnClickListener(this);
    addStoneButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));
    markLocationMenuButton = (TextView)rootView.findViewById(R.id.markLocationMenu);
    markLocationMenuButton.setOnClickListener(this);
    markLocationMenuButton.setText( Translations.getInstance().translateToCurrentLanguage(R.string.label_navigation));
    
    this.viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
    
    // With a single boat type the view flipper is removed from the layout altogether.
    if(FishTrackerApplication.isSingleBoatType()){
      viewFlipper.setVisibility(View.GONE);
    }
    
    // Keeps the screen on for the host activity's window.
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    roundingFormat.setRoundingMode(RoundingMode.CEILING);
    
    return rootView;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // refresh the nearby list if it exists....
    if ((nearbyList != null) && (nearbyItems != null)) {
      if ((latitude != -1) && (longitude != -1)) {
        nearbyAdapter = new NearbyAdapter(getActivity(), R.layout.basic_view_row, nearbyItems);
        nearbyAdapter.notifyDataSetChanged();
        nearbyList.setAdapter(nearbyAdapter);
      }
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Collects saved points within 20 nautical miles of the position and sorts them nearest first.
   * Buoy points come first, then stones that don't share an exact position with an entry already
   * listed, then every marked vessel position in FishTrackerApplication.geoPoints. The database
   * query is limited to a box of ±0.05 degrees, about 3 nautical miles of latitude, around the
   * position.
   */
  public final ArrayList<ListItem> buildNearbyList(final double lat, final double lng) {
    ArrayList<ListItem> list = new ArrayList();
    ArrayList<StonePoint> stones = FishTrackerApplication.database.getStonePointsInBounds(lat - 0.05, lat + 0.05, lng - 0.05, lng + 0.05);
      List<BuoyTrackPoint> buoyList = FishTrackerApplication.database.getBuoyPointsInBounds(lat - 0.05, lat + 0.05, lng - 0.05, lng + 0.05);
    for(BuoyTrackPoint pt : buoyList ){
      // Buoy points with type 29 are never listed.
      if(pt.type != 29){
        // metres to nautical miles; keep points within 20 nm
        double distance = (GeoFormat.haversineDistance(lat, lng, pt.lat, pt.lng))*0.00053996;
        if(distance <= 20){
          ListItem item = new ListItem(pt, pt.lat, pt.lng);
          list.add(item);
        }
      }
    }
    // skip stones already listed at the same position
    for (StonePoint s : stones) {
      boolean nearby = false;
      for (ListItem l : list) {
        // The duplicate test uses exact double equality, so a stone only a fraction of a degree
        // away is still listed.
        if ((l.lat == s.latitude) &&
            (l.lng == s.longitude)) {
          nearby = true;
          break;
        }
      }
      if (!nearby) {
        double distance = (GeoFormat.haversineDistance(lat, lng, s.latitude, s.longitude))*0.00053996;
        if (distance <= 20) {
          ListItem item = new ListItem(s, s.latitude, s.longitude);
          list.add(item);
        }
      }
    }
    // add the selected position
    if (FishTrackerApplication.geoPoints.size() > 0) {
      for (GeoPoint p : FishTrackerApplication.geoPoints) {
        ListItem item = new ListItem(p, p.getLatitude(), p.getLongitude());
        list.add(item);
      }
    }
    // Sorts by distance to (lat, lng), recomputing both distances on every comparison. Nearest
    // entries come first.
    Collections.sort(list, new Comparator() {
      @Override
      public int compare(Object arg1, Object arg2) {
        double d1 = GeoFormat.haversineDistance(((ListItem) arg1).lat, ((ListItem) arg1).lng, lat, lng);
        double d2 = GeoFormat.haversineDistance(((ListItem) arg2).lat, ((ListItem) arg2).lng, lat, lng);
        return Double.compare(d1, d2);
      }
    });
    return list;
  }
  
  /**
   * Saves the target to preferences first, whatever the values are. Only non-zero coordinates
   * change the in-memory target and show the target panel. A zero latitude or longitude hides the
   * panel but leaves navLatitude and navLongitude as they were.
   */
  public void setNavTarget(double lat, double lng, long seq, String notes) {
    FishTrackerApplication.putFloatPref("nav_lat", lat);
    FishTrackerApplication.putFloatPref("nav_lng", lng);
    FishTrackerApplication.putLongPref("nav_seq", (long) seq);
    FishTrackerApplication.putStringPref("nav_notes", notes);
    
    if ((lat != 0) && (lng != 0)) {
      this.navLatitude = lat;
      this.navLongitude = lng;
      if (rightBottomLayout != null) rightBottomLayout.setVisibility(View.VISIBLE);
    } else {
      if (rightBottomLayout != null) rightBottomLayout.setVisibility(View.GONE);
    }
    
  }
  
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      double lat  = FishTrackerApplication.getFloatPref("nav_lat");
      double lng = FishTrackerApplication.getFloatPref("nav_lng");
      long nav_seq = FishTrackerApplication.getLongPref("nav_seq");
      
      if ((lat != 0) && (lng != 0)) {
        this.navLatitude = lat;
        this.navLongitude = lng;
        if (rightBottomLayout != null) rightBottomLayout.setVisibility(View.VISIBLE);
        if (whiteLineView != null) whiteLineView.setVisibility(View.VISIBLE);
      } else {
        this.navLatitude = 1000;
        this.navLongitude = 1000;
        if (rightBottomLayout != null) rightBottomLayout.setVisibility(View.GONE);
        if (whiteLineView != null) whiteLineView.setVisibility(View.INVISIBLE);
      }
      
      // force refresh
      lastListLatitude = -1;
    }
  }
  
  /**
   * Rebuilds the list on the first call, or when the position is more than 100 metres from where
   * the last list was built. Otherwise it only redraws the rows so their distance and bearing text
   * is recomputed from the stored fix.
   */
  public final void refreshNearby(double latitude, double longitude) {
    
    double distance = GeoFormat.haversineDistance(lastListLatitude, lastListLongitude, latitude, longitude);
    
    // The negated <= test also rebuilds when the distance is NaN.
    if ((lastListLatitude == -1) ||
        !(distance <= 100)) {
      nearbyItems = buildNearbyList(latitude, longitude);
      
      if (nearbyItems != null) {
        // An empty result keeps the old adapter and leaves the last-list position unchanged, so
        // the next fix tries the rebuild again.
        if (nearbyItems.size() == 0) return;
        nearbyList.setAdapter(null);
        nearbyAdapter = new NearbyAdapter(getActivity(), R.layout.basic_view_row, nearbyItems);
        nearbyAdapter.notifyDataSetChanged();
        nearbyList.setAdapter(nearbyAdapter);
        // Saved only after a successful rebuild; the 100-metre check measures from here.
        lastListLatitude = latitude;
        lastListLongitude = longitude;
      }
      
    } else {
      if (nearbyAdapter != null) {
        nearbyAdapter.notifyDataSetChanged();
      }
    }
  }
  
  /**
   * Builds rows for the three payload types and handles taps on them. Each clickable view carries
   * its ListItem as a tag, and onClick picks the action by view id.
   */
  public class NearbyAdapter extends ArrayAdapter<ListItem> implements OnClickListener {
    public ArrayList<ListItem> items;
    
    public NearbyAdapter(Context context, int resource, ArrayList<ListItem> items) {
      super(context, resource, items);
      
      this.items = items;
      FishTrackerApplication.getSpeedUnitLabel();
      
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      if (v == null) {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.basic_new_row, null);
      }
      
      // Rows are recycled through convertView, so every branch below sets each text, visibility
      // and background again instead of relying on defaults.
      final ListItem item = items.get(position);
      
      TextView pointTextView = (TextView) v.findViewById(R.id.point);
      TextView distanceTextView = (TextView) v.findViewById(R.id.distance);
      TextView notesTextView = (TextView) v.findViewById(R.id.notes);

      
      ImageView stoneImage = (ImageView) v.findViewById(R.id.stone);
      ImageView navigateImage = (ImageView) v.findViewById(R.id.navigate);
      ImageView deleteImage = (ImageView) v.findViewById(R.id.delete);
      ImageView editImage  = (ImageView) v.findViewById(R.id.edit);
      
      if ((item != null) && (item.payload instanceof StonePoint)) {
        StonePoint s = (StonePoint) item.payload;
        String posStr = GeoFormat.formatDegreesMinutes(s.latitude, true) + ", " + GeoFormat.formatDegreesMinutes(s.longitude, false);
        pointTextView.setText(posStr);
        
        // Measured from the fragment's stored fix, not from the fix passed to refreshNearby.
        double distance = GeoFormat.haversineDistance(s.latitude, s.longitude, latitude, longitude);
        
        distanceTextView.setText(new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ").append( new StringBuilder("Brg:").append(GeoFormat.padLongToThree(Math.round(GeoFormat.bearing(latitude, longitude, s.latitude, s.longitude)))).toString()));
        if ((s.notes != null) && (s.notes.length() > 0)) {
          notesTextView.setText(s.notes);
          notesTextView.setVisibility(View.VISIBLE);
        } else {
          notesTextView.setText("");
          notesTextView.setVisibility(View.GONE);
        }
        
        stoneImage.setImageResource(StonePoint.getTypeIcon(s.stoneType));
        navigateImage.setOnClickListener(this);
        navigateImage.setTag(item);
        editImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        navigateImage.setTag(item);
        editImage.setTag(item);
        deleteImage.setTag(item);
        
        v.setOnClickListener(this);
        v.setTag(item);
        
        // Treats the row as the current target when the formatted degree, minute and second parts
        // match the target's. Points that format the same count as equal even if the raw doubles
        // differ.
        if (navLatitude != 1000) {
          CoordinateParts s1Lat = CoordinateParts.toDms(s.latitude, true);
          CoordinateParts s1Lng = CoordinateParts.toDms(s.longitude, false);
          CoordinateParts v2Lat = CoordinateParts.toDms(TrackRecordFragment.this.navLatitude, true);
          CoordinateParts v2Lng = CoordinateParts.toDms(TrackRecordFragment.this.navLongitude, false);

          String c1 = s1Lat.degrees + "," + s1Lat.minutes + "," + s1Lat.seconds + "," + s1Lng.degrees + "," + s1Lng.minutes + "," + s1Lng.seconds;
          String c2 = v2Lat.degrees + "," + v2Lat.minutes + "," + v2Lat.seconds + "," + v2Lng.degrees + "," + v2Lng.minutes + "," + v2Lng.seconds;

          if (c1.equals(c2)) {
            v.setBackgroundColor(getResources().getColor(R.color.color_de));
          } else {
            // The background is cleared back to 0 so a recycled row doesn't keep a previous
            // highlight.
            v.setBackgroundColor(0);
          }
          
        } else {
          v.setBackgroundColor(0);
        }
        
      } else if ((item != null) && (item.payload instanceof BuoyTrackPoint)) {
        
        BuoyTrackPoint bp = (BuoyTrackPoint) item.payload;
        String posStr = GeoFormat.formatDegreesMinutes(bp.lat, true) + ", " + GeoFormat.formatDegreesMinutes(bp.lng, false);
        // Buoy rows show the sequence number, padded to three digits, instead of the position.
        pointTextView.setText(GeoFormat.formatThreeDigits(bp.seq));
        double distance = GeoFormat.haversineDistance(bp.lat, bp.lng, latitude, longitude);
        distanceTextView.setText(new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ").append( new StringBuilder("Brg:").append(GeoFormat.padLongToThree(Math.round(GeoFormat.bearing(latitude, longitude, bp.lat, bp.lng)))).toString()));
        if ((bp.notes != null) && (bp.notes.length() > 0)) {
          notesTextView.setText(bp.notes);
          notesTextView.setVisibility(View.VISIBLE);
        } else {
          notesTextView.setText("");
          notesTextView.setVisibility(View.GONE);
        }
        stoneImage.setImageResource(BuoyTrackPoint.iconForType(bp.type));
        navigateImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        navigateImage.setTag(item);
        editImage.setTag(item);
        deleteImage.setTag(item);
        
        v.setOnClickListener(this);
        v.setTag(item);
        
        // Whole hours since the point was created, used below to mark recent points.
        long timeSince = DateUtils2.hoursBetween(bp.createdAt, System.currentTimeMillis());
        
        if (navLatitude != 1000) {
          CoordinateParts s1Lat = CoordinateParts.toDms(bp.lat, true);
          CoordinateParts s1Lng = CoordinateParts.toDms(bp.lng, false);
          CoordinateParts v2Lat = CoordinateParts.toDms(TrackRecordFragment.this.navLatitude, true);
          CoordinateParts v2Lng = CoordinateParts.toDms(TrackRecordFragment.this.navLongitude, false);

          String c1 = s1Lat.degrees + "," + s1Lat.minutes + "," + s1Lat.seconds + "," + s1Lng.degrees + "," + s1Lng.minutes + "," + s1Lng.seconds;
          String c2 = v2Lat.degrees + "," + v2Lat.minutes + "," + v2Lat.seconds + "," + v2Lng.degrees + "," + v2Lng.minutes + "," + v2Lng.seconds;

          // The target highlight takes precedence. Otherwise a buoy created 0 to 9 hours ago is
          // marked amber, and older ones, or a negative difference, get no background.
          if (c1.equals(c2)) {
            v.setBackgroundColor(getResources().getColor(R.color.color_de));
          } else {
            if ((timeSince >= 0) && (timeSince < 10)) {
              v.setBackgroundColor(getResources().getColor(R.color.amber));
            } else {
              v.setBackgroundColor(0);
            }
          }

        } else {
          if ((timeSince >= 0) && (timeSince < 10)) {
            v.setBackgroundColor(getResources().getColor(R.color.amber));
          } else {
            v.setBackgroundColor(0);
          }
        }
        
      } else if ((item != null) && (item.payload instanceof GeoPoint)) {
        // A position saved by the mark-vessels button, shown with a boat icon and never with
        // notes.
        GeoPoint p = (GeoPoint) item.payload;
        String posStr = GeoFormat.formatDegreesMinutes(p.getLatitude(), true) + ", " +
            GeoFormat.formatDegreesMinutes(p.getLongitude(), false);
        pointTextView.setText(posStr);
        
        double distance = GeoFormat.haversineDistance(p.getLatitude(), p.getLongitude(), latitude, longitude);
        distanceTextView.setText( (new StringBuffer().append(GeoFormat.formatDistance(distance)).append(", ").append( new StringBuilder("Brg:").append(GeoFormat.padLongToThree(Math.round(GeoFormat.bearing(latitude, longitude, p.getLatitude(), p.getLongitude())))).toString())));
        notesTextView.setText("");
        notesTextView.setVisibility(View.GONE);
        stoneImage.setImageResource(R.drawable.baseline_directions_boat_black_48dp);
        navigateImage.setOnClickListener(this);
        navigateImage.setTag(item);
        editImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        navigateImage.setTag(item);
        editImage.setTag(item);
        deleteImage.setTag(item);
        
        v.setOnClickListener(this);
        v.setTag(item);
        
        if (navLatitude != 1000) {
          CoordinateParts s1Lat = CoordinateParts.toDms(p.getLatitude(), true);
          CoordinateParts s1Lng = CoordinateParts.toDms(p.getLongitude(), false);
          CoordinateParts v2Lat = CoordinateParts.toDms(TrackRecordFragment.this.navLatitude, true);
          CoordinateParts v2Lng = CoordinateParts.toDms(TrackRecordFragment.this.navLongitude, false);

          String c1 = s1Lat.degrees + "," + s1Lat.minutes + "," + s1Lat.seconds + "," + s1Lng.degrees + "," + s1Lng.minutes + "," + s1Lng.seconds;
          String c2 = v2Lat.degrees + "," + v2Lat.minutes + "," + v2Lat.seconds + "," + v2Lng.degrees + "," + v2Lng.minutes + "," + v2Lng.seconds;

          if (c1.equals(c2)) {
            v.setBackgroundColor(getResources().getColor(R.color.color_de));
          } else {
            v.setBackgroundColor(0);
          }

        } else {
          v.setBackgroundColor(0);
        }
      }
      
      return v;
    }
    
    @Override
    public void onClick(View v) {
      
      final ListItem item = (ListItem) v.getTag();
      
      if (v.getId() == R.id.delete) {
        // confirm, delete the point and reload the list
        
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        
        alertDialog.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, alertDialog, true,
            R.string.label_yes), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // if it's a BuoyTrackPoint
            if (item.payload instanceof BuoyTrackPoint) {
              BuoyTrackPoint trackPoint = (BuoyTrackPoint) item.payload;
              FishTrackerApplication.database.deleteBuoyPoint(trackPoint);
            } else if (item.payload instanceof StonePoint) {
              StonePoint stonePoint = (StonePoint) item.payload;
              FishTrackerApplication.database.deleteStonePoint(stonePoint);
            } else if (item.payload instanceof GeoPoint) {
              // Clears every marked vessel position, not just this one.
              FishTrackerApplication.geoPoints.clear();
            }
            // Rebuilds directly instead of calling refreshNearby, so the list updates even when it
            // becomes empty. The last-list position is left unchanged.
            nearbyItems = buildNearbyList(latitude, longitude);
            nearbyAdapter = new NearbyAdapter(getActivity(), R.layout.basic_view_row, nearbyItems);
            nearbyAdapter.notifyDataSetChanged();
            nearbyList.setAdapter(nearbyAdapter);
          }
          
        });
        alertDialog.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // dismiss the dialog...
          }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
        
      } else if (v.getId() == R.id.edit) {
        if (item.payload instanceof BuoyTrackPoint) {
          Intent editmarkerintent = new Intent(TrackRecordFragment.this.getActivity(), AddMarkerActivity.class);
          // The point is passed whole as an intent extra for AddMarkerActivity to edit.
          editmarkerintent.putExtra("point", (BuoyTrackPoint) item.payload);
          startActivity(editmarkerintent);
        } else if (item.payload instanceof StonePoint) {
          // open the add stone dialog
          showStoneDialog(TrackRecordFragment.this, (StonePoint) item.payload);
        } else if (item.payload instanceof GeoPoint) {
          // create a StonePoint
          StonePoint stonePoint = new StonePoint();
          // A marked vessel position is edited by opening the stone dialog with a new StonePoint
          // prefilled with its position and the consumer id.
          stonePoint.latitude = item.lat;
          stonePoint.longitude = item.lng;
          stonePoint.ownerId = FishTrackerApplication.getConsumerId();
          // open the add stone dialog....
          showStoneDialog(TrackRecordFragment.this, stonePoint);
        }
      } else {
        // it is marked as a navigate operation
        RecordFragmentActivity ac =  (RecordFragmentActivity) TrackRecordFragment.this.getActivity();
        // Vessel positions keep seq 0 and empty notes; stones keep seq 0 but pass their notes.
        long seq = 0;
        String notes = "";
        if (item.payload instanceof BuoyTrackPoint) {
          seq = ((BuoyTrackPoint) item.payload).seq;
          notes = ((BuoyTrackPoint) item.payload).notes;
        } else if (item.payload instanceof StonePoint) {
          notes = ((StonePoint) item.payload).notes;
        }
        // Saves the target and updates this fragment's target fields, then passes the same values
        // to the host activity, which must be a RecordFragmentActivity.
        TrackRecordFragment.this.setNavTarget(item.lat, item.lng, seq, notes);
        double lat, lng;
        lat = item.lat;
        lng = item.lng;
        ac.setNavigationTarget(lat, lng,  seq, notes);
      }
    }
  }

  
  @Override
  public void onClick(View v) {

    if (v == markButton) {
      // true prefills the dialog with the current fix; the add-stone button passes false and
      // leaves the fields empty.
      showAddWaypointDialog(true);
    } else if (v == markVesselsButton){
      // Replaces all marked vessel positions with the stored fix, makes it the navigation target,
      // and forces the list to rebuild right away so the new entry appears.
      GeoPoint point = new GeoPoint(latitude,longitude);
      FishTrackerApplication.geoPoints.clear();
      FishTrackerApplication.geoPoints.add(point);
      setNavTarget(latitude, longitude, 0, "");
      lastListLatitude = -1;
      refreshNearby(latitude, longitude);
    } else if (v == addStoneButton){
      showAddWaypointDialog(false);
    } else if( v == markLocationMenuButton){
      // Shows a dialog with bearing and distance inputs. Both fields are handed to
      // DestinationDialogListener, which acts on "Mark".
      LayoutInflater li = LayoutInflater.from(getActivity());
      View mark_locationView = li.inflate(R.layout.mark_location_alert, null);
      EditText bearing, distance;
      bearing= (EditText)mark_locationView.findViewById(R.id.bearing);
      distance = (EditText)mark_locationView.findViewById(R.id.distance);
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getActivity());
      alertDialogBuilder.setView(mark_locationView);
      alertDialogBuilder.setCancelable(false).setPositiveButton("Mark",
          new DestinationDialogListener(this,distance,bearing));
      alertDialogBuilder.setNegativeButton("Cancel",
          new CancelDialogListener3(this));
      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();
      // show it
      alertDialog.show();
    }
  }
  
  /**
   * Shows the new-stone dialog and points the fragment's shared input fields at its views. With
   * first set, the coordinate fields are filled from the stored fix split into degrees, minutes
   * and seconds.
   */
  public final void showAddWaypointDialog(boolean first){
    LayoutInflater li = LayoutInflater.from(getActivity());
    final View dialogView = li.inflate(R.layout.add_new_waypoint, null);
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( getActivity());
    dialogBuilder.setView(dialogView);
    
    TextView notesLbl = (TextView) dialogView.findViewById(R.id.notesLbl);
    latDegInput = (EditText) UiUtils.setTextAndFind(R.string.label_note, notesLbl, dialogView, R.id.latDeg);
    
    latMinInput = (EditText) dialogView.findViewById(R.id.latMin);
    latSecInput = (EditText) dialogView.findViewById(R.id.latSec);
    
    latDegInput.addTextChangedListener(this);
    latMinInput.addTextChangedListener(this);
    latSecInput.addTextChangedListener(this);
    
    lngDegInput = (EditText) dialogView.findViewById(R.id.lngDeg);
    lngMinInput = (EditText) dialogView.findViewById(R.id.lngMin);
    lngSecInput = (EditText) dialogView.findViewById(R.id.lngSec);
    
    notesInput = (EditText) dialogView.findViewById(R.id.notes);
    notesInput.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
    

    stoneTypeSpinner = (Spinner) dialogView.findViewById(R.id.stonetype);
    stoneTypeSpinner.setAdapter(new StoneTypeAdapter(getActivity(), R.layout.stone_type_row, StonePoint.typeCodes));
    
    // add listeners
    lngDegInput.addTextChangedListener(this);
    lngMinInput.addTextChangedListener(this);
    lngSecInput.addTextChangedListener(this);
    if(first){
      CoordinateParts latParts = CoordinateParts.toDms(latitude, true);
      latDegInput.setText(latParts.degrees);
      latMinInput.setText(latParts.minutes);
      latSecInput.setText(latParts.seconds);
      
      // convert longitude
      CoordinateParts lngParts = CoordinateParts.toDms(longitude, false);
      lngDegInput.setText(lngParts.degrees);
      lngMinInput.setText(lngParts.minutes);
      lngSecInput.setText(lngParts.seconds);
    }
    
    trackFolderSpinner = (Spinner) dialogView.findViewById(R.id.trackfolder);
    ArrayList<String> folderNames = FishTrackerApplication.database.getFolderNames(1);
    // A placeholder goes at index 0, so a selected position above 0 means a real folder was
    // chosen.
    folderNames.add(0, "--SELECT FOLDER--");
    ArrayAdapter<String> folderadapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_row, folderNames);
    trackFolderSpinner.setAdapter(folderadapter);
    
    // create alert dialog
    final AlertDialog dialog = dialogBuilder.create();
    
    ((Button) dialogView.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View view)
      {
        double lat = 0;
        double lng = 0;
        if (dialogView.getId() == R.id.markbutton) {
          lat = latitude;
          lng = longitude;
        } else {
          
          // If any coordinate field is empty, the dialog closes without saving anything.
          if (TextUtils.isEmpty(latDegInput.getText()) || TextUtils.isEmpty(latMinInput.getText()) || TextUtils.isEmpty(latSecInput.getText()) ||
              TextUtils.isEmpty(lngDegInput.getText()) || TextUtils.isEmpty(lngMinInput.getText()) || TextUtils.isEmpty(lngSecInput.getText())) {
            dialog.dismiss();
            return;
          }
          double latDeg = UiUtils.readDouble(latDegInput);
          double latMin = UiUtils.readDouble(latMinInput);
          // The result of readScaledValue is used as the whole coordinate, combining the degrees
          // and minutes read above with the seconds field.
          double latSec = UiUtils.readScaledValue(latSecInput, 1000, 60, latDeg, latMin);
          lat = latSec;
          double lngDeg = UiUtils.readDouble(lngDegInput);
          double lngMin = UiUtils.readDouble(lngMinInput);
          double lngSec = UiUtils.readScaledValue(lngSecInput, 1000, 60, lngDeg, lngMin);
          lng = lngSec;
        }
        
        StonePoint stonePoint = new StonePoint();
        stonePoint.latitude = lat;
        stonePoint.longitude = lng;
        stonePoint.notes = notesInput.getText().toString();
        stonePoint.ownerId = FishTrackerApplication.getConsumerId();
        
        // The spinner position indexes StonePoint.typeCodes directly, and the chosen code is
        // parsed into the stored integer type.
        String stoneTypeStr = StonePoint.typeCodes[stoneTypeSpinner.getSelectedItemPosition()];
        stonePoint.stoneType = Integer.parseInt(stoneTypeStr);
        
        if ((trackFolderSpinner != null) && (trackFolderSpinner.getSelectedItemPosition() > 0)) {
          String folder = trackFolderSpinner.getSelectedItem().toString();
          stonePoint.folder = folder;
        }
        
        // A stone is only inserted when none is stored at exactly the same position; otherwise a
        // toast is shown and nothing is written.
        if (!FishTrackerApplication.database.hasStoneAt(stonePoint.latitude, stonePoint.longitude)) {
          // insert the item into the Database...
          FishTrackerApplication.database.insertStonePoint(stonePoint);
        } else {
          Toast.makeText(getActivity(), "Stone Already Exists", Toast.LENGTH_SHORT).show();
        }
        // refresh the nearBy Location list
        lastListLatitude = -1;
        refreshNearby(latitude, longitude);
        
        // close the dialog
        dialog.dismiss();
        
      }
    });
    
    ((Button) dialogView.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View view)
      {
        
        // close the dialog
        dialog.dismiss();
      }
    });
    
    dialog.show();
  }
  
  /**
   * Shows each stone type code with its icon and translated label. A new row is inflated for every
   * call, so convertView is never reused.
   */
  public class StoneTypeAdapter extends ArrayAdapter<String> {
    
    public StoneTypeAdapter(Context context, int resource, String[] objects) {
      super(context, resource, objects);
    }
    
    public View buildStoneRow(int position, ViewGroup parent) {
      View v = getActivity().getLayoutInflater().inflate(R.layout.stone_type_row, parent, false);
      
      ImageView imageView = (ImageView) v.findViewById(R.id.imageViewStone);
      int stoneType = Integer.parseInt(StonePoint.typeCodes[position]);
      imageView.setImageResource(StonePoint.getTypeIcon(stoneType));
      
      TextView textView = (TextView) v.findViewById(R.id.textView);
      stoneType = Integer.parseInt(StonePoint.typeCodes[position]);
      // labelIds is indexed by the parsed type code, not by the spinner position.
      textView.setText(Translations.getInstance().translateToCurrentLanguage(StonePoint.labelIds[stoneType]));
      
      return v;
    }
    
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return buildStoneRow(position, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return buildStoneRow(position, parent);
    }
    
    
  }
  
  /**
   * Shows the stone edit dialog for an existing or new StonePoint. It reassigns the given
   * fragment's shared input fields, so afterTextChanged follows this dialog, and prefills every
   * field from the point. Saving and cancelling are handled by StonePointSaveListener and
   * DismissDialogClickListener.
   */
  public static void showStoneDialog(TrackRecordFragment trackRecordFragment, StonePoint stonePoint) {
    LayoutInflater li = LayoutInflater.from(trackRecordFragment.getActivity());
    final View dialogView = li.inflate(R.layout.stone_add_pop, null);
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(trackRecordFragment.getActivity());
    dialogBuilder.setView(dialogView);
    
    TextView notesLbl = (TextView) dialogView.findViewById(R.id.notesLbl);
    trackRecordFragment.latDegInput = (EditText) UiUtils.setTextAndFind(R.string.label_note, notesLbl, dialogView, R.id.latDeg);
    
    trackRecordFragment.latMinInput = (EditText) dialogView.findViewById(R.id.latMin);
    trackRecordFragment.latSecInput = (EditText) dialogView.findViewById(R.id.latSec);
    
    trackRecordFragment.latDegInput.addTextChangedListener(trackRecordFragment);
    trackRecordFragment.latMinInput.addTextChangedListener(trackRecordFragment);
    trackRecordFragment.latSecInput.addTextChangedListener(trackRecordFragment);
    
    trackRecordFragment.lngDegInput = (EditText) dialogView.findViewById(R.id.lngDeg);
    trackRecordFragment.lngMinInput = (EditText) dialogView.findViewById(R.id.lngMin);
    trackRecordFragment.lngSecInput = (EditText) dialogView.findViewById(R.id.lngSec);
    
    trackRecordFragment.notesInput = (EditText) dialogView.findViewById(R.id.notes);
    trackRecordFragment.notesInput.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
    
    
    trackRecordFragment.stoneTypeSpinner = (Spinner) dialogView.findViewById(R.id.stonetype);
    trackRecordFragment.stoneTypeSpinner.setAdapter(trackRecordFragment.new StoneTypeAdapter(trackRecordFragment.getActivity(), R.layout.stone_type_row, StonePoint.typeCodes));
    
    // add listeners
    trackRecordFragment.lngDegInput.addTextChangedListener(trackRecordFragment);
    trackRecordFragment.lngMinInput.addTextChangedListener(trackRecordFragment);
    trackRecordFragment.lngSecInput.addTextChangedListener(trackRecordFragment);
    
    // convert latitude
    CoordinateParts latParts = CoordinateParts.toDms(stonePoint.latitude, true);
    trackRecordFragment.latDegInput.setText(latParts.degrees);
    trackRecordFragment.latMinInput.setText(latParts.minutes);
    trackRecordFragment.latSecInput.setText(latParts.seconds);
    
    // convert longitude
    CoordinateParts lngParts = CoordinateParts.toDms(stonePoint.longitude, false);
    trackRecordFragment.lngDegInput.setText(lngParts.degrees);
    trackRecordFragment.lngMinInput.setText(lngParts.minutes);
    trackRecordFragment.lngSecInput.setText(lngParts.seconds);
    
    trackRecordFragment.notesInput.setText(stonePoint.notes);
    trackRecordFragment.trackFolderSpinner = (Spinner) dialogView.findViewById(R.id.trackfolder);
    ArrayList<String> folderNames = FishTrackerApplication.database.getFolderNames(1);
    folderNames.add(0, "--SELECT FOLDER--");
    ArrayAdapter<String> folderadapter = new ArrayAdapter<String>(trackRecordFragment.getActivity(), R.layout.spinner_text_row, folderNames);
    trackRecordFragment.trackFolderSpinner.setAdapter(folderadapter);
    
    // getIconOrder maps the stored type code back to its spinner position, the reverse of the
    // index lookup used when saving.
    trackRecordFragment.stoneTypeSpinner.setSelection(StonePoint.getIconOrder(stonePoint.stoneType));
    // Starts on the placeholder and moves to the first folder whose name exactly equals the
    // stone's folder. A blank or unknown folder stays on the placeholder.
    trackRecordFragment.trackFolderSpinner.setSelection(0);
    String f = stonePoint.folder;
    if ((f != null) && (f.trim().length() > 0)) {
      for (int i = 0; i < trackRecordFragment.trackFolderSpinner.getCount(); i++) {
        String folderName = trackRecordFragment.trackFolderSpinner.getItemAtPosition(i).toString();
        if (folderName.equals(f)) {
          trackRecordFragment.trackFolderSpinner.setSelection(i);
          break;
        }
      }
    }
    
    trackRecordFragment.nsSpinner = (Spinner) dialogView.findViewById(R.id.direction3);
    trackRecordFragment.ewSpinner = (Spinner) dialogView.findViewById(R.id.direction4);
    
    // north-south
    ArrayAdapter<String> nsAdapter = new ArrayAdapter<String>(trackRecordFragment.getActivity(), android.R.layout.simple_spinner_item);
    nsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    nsAdapter.add("N");
    nsAdapter.add("S");
    nsAdapter.notifyDataSetChanged();
    trackRecordFragment.nsSpinner.setAdapter(nsAdapter);
    
    // west-east
    ArrayAdapter<String> ewAdapter = new ArrayAdapter<String>(trackRecordFragment.getActivity(), android.R.layout.simple_spinner_item);
    ewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    ewAdapter.add("E");
    ewAdapter.add("W");
    ewAdapter.notifyDataSetChanged();
    trackRecordFragment.ewSpinner.setAdapter(ewAdapter);
    
    // Only a strictly positive value selects N or E, so a coordinate of exactly 0 selects S or W.
    if(stonePoint.latitude > 0){
      trackRecordFragment.nsSpinner.setSelection(0);
    } else {
      trackRecordFragment.nsSpinner.setSelection(1);
    }
    
    if(stonePoint.longitude > 0){
      trackRecordFragment.ewSpinner.setSelection(0);
    } else {
      trackRecordFragment.ewSpinner.setSelection(1);
    }
    
    // Separate listeners handle the N/S and the E/W spinner.
    trackRecordFragment.nsSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(trackRecordFragment));
    trackRecordFragment.ewSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(trackRecordFragment));
    
    // create alert dialog
    final AlertDialog dialog = dialogBuilder.create();
    
    ((Button) dialogView.findViewById(R.id.add)).setOnClickListener(new StonePointSaveListener(trackRecordFragment, stonePoint, dialog));
    ((Button) dialogView.findViewById(R.id.cancel)).setOnClickListener(new DismissDialogClickListener(trackRecordFragment, dialog));
    
    dialog.show();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  
  }

  @Override
  public void afterTextChanged(Editable s) {
  
    if ((s == latDegInput.getEditableText()) && (s.toString().length() == 2)) {
        latMinInput.requestFocus();
      } else if ((s == latMinInput.getEditableText()) && (s.toString().length() == 2)) {
        latSecInput.requestFocus();
      } else if ((s == latSecInput.getEditableText()) && (s.toString().length() == 3)) {
        lngDegInput.requestFocus();
      } else if ((s == lngDegInput.getEditableText()) && (s.toString().length() == 3)) {
        lngMinInput.requestFocus();
      } else if ((s == lngMinInput.getEditableText()) && (s.toString().length() == 2)) {
        lngSecInput.requestFocus();
  }
}
  
}
