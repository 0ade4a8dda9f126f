/*
 * Lets the user choose which labels appear on a map marker and previews the result. onCreate loads
 * each checkbox from a boolean preference that defaults to true, and only then attaches the
 * listeners. Each change stores its preference and calls refreshMarker with the same fixed sample
 * point. refreshMarker rebuilds the overlays and draws a bitmap with the stone icon on top and
 * text lines below for position, distance and bearing, following the preferences. The port box is
 * not stored: it only shows or hides portInfo. The track-colour box switches between the
 * multi-colour and single-colour panels.
 */
package com.rennobex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

import unnamed.BaseActivity;
import unnamed.DateUtils2;
import unnamed.GeoFormat;
import unnamed.Translations;
import unnamed.UiUtils;

public class AdvancedSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	
	public CheckBox     positionCheckBox;
	public CheckBox     distanceCheckBox;
	public CheckBox     bearingCheckBox;
	public CheckBox     rotateMapCheckBox;
	public CheckBox     redlineCheckBox;
	public CheckBox     portCheckBox;
	public CheckBox     trackColorCheckBox;
	public TextView     portInfo;
	public TextView     color1Label;
	public TextView     color2Label;
	public TextView     color3Label;
	public LinearLayout colorView;
	public LinearLayout singleColorView;
	public MapView      map;
	public ItemizedIconOverlay<OverlayItem> trackOverlay;
	public Polyline     route;
	public Marker       marker;
	public GeoPoint     center;
	public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	public BitmapFactory.Options decodeOptions;
	/**
	 * One decimal place, used for distances of 1 or more in refreshMarker.
	 */
	public DecimalFormat decimalFormat = new DecimalFormat("0.0");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.advanced_settings);
		
		decodeOptions = new BitmapFactory.Options();
        // These options are reused each time refreshMarker decodes the stone icon.
        decodeOptions.inPurgeable = true;
        
        positionCheckBox = (CheckBox)findViewById(R.id.position);
        positionCheckBox.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_location_no));
        distanceCheckBox = (CheckBox)findViewById(R.id.distance);
        distanceCheckBox.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance));
        redlineCheckBox = (CheckBox)findViewById(R.id.redline);
        redlineCheckBox.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_red_line));
        
        portCheckBox = (CheckBox)findViewById(R.id.port);
        portCheckBox.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_port));
        portInfo     = (TextView)findViewById(R.id.portInfo);
        
        rotateMapCheckBox = (CheckBox)findViewById(R.id.rotateMap);
        rotateMapCheckBox.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_rotate_map));
        // The rotate-map box is hidden, but it is still loaded and still writes its preference if
        // changed.
        rotateMapCheckBox.setVisibility(View.GONE);
        
        trackColorCheckBox = (CheckBox)findViewById(R.id.trackColor);
        colorView = (LinearLayout)findViewById(R.id.colorView);
        singleColorView = (LinearLayout)findViewById(R.id.singleColorView);
        
        bearingCheckBox = (CheckBox)findViewById(R.id.bearing);

        boolean displayLocation = FishTrackerApplication.getBooleanPref("display_location", true);
        positionCheckBox.setChecked(displayLocation);
        
        boolean displayDistance = FishTrackerApplication.getBooleanPref("display_distance", true);
        distanceCheckBox.setChecked(displayDistance);
        
        boolean displayBearing = FishTrackerApplication.getBooleanPref("display_bearing", true);
        bearingCheckBox.setChecked(displayBearing);
        
        boolean displayRedline = FishTrackerApplication.getBooleanPref("display_redline", true);
        redlineCheckBox.setChecked(displayRedline);
        
        boolean rotateMap = FishTrackerApplication.getBooleanPref("display_rotate_map", true);
        rotateMapCheckBox.setChecked(rotateMap);
        // The port box takes its initial state from the display_rotate_map preference.
        portCheckBox.setChecked(rotateMap);
        
        boolean trackColoring = FishTrackerApplication.getBooleanPref("display_track_color", true);
        trackColorCheckBox.setChecked(trackColoring);
        
        // Exactly one of the two colour panels is visible at a time; onCheckedChanged keeps the
        // same rule.
        if(trackColoring){
        	colorView.setVisibility(View.VISIBLE);
        	singleColorView.setVisibility(View.GONE);
        }else{
        	colorView.setVisibility(View.GONE);
        	singleColorView.setVisibility(View.VISIBLE);
        }
        
        // Listeners are attached after the setChecked calls above, so loading the saved values
        // does not write preferences back or redraw the marker.
        positionCheckBox.setOnCheckedChangeListener(this);
        distanceCheckBox.setOnCheckedChangeListener(this);
        bearingCheckBox.setOnCheckedChangeListener(this);
        redlineCheckBox.setOnCheckedChangeListener(this);
        portCheckBox.setOnCheckedChangeListener(this);
        rotateMapCheckBox.setOnCheckedChangeListener(this);
        trackColorCheckBox.setOnCheckedChangeListener(this);
        
        map = (MapView)findViewById(R.id.map);
        map.getController().setZoom(10);
        map.setBuiltInZoomControls(true);
        map.setMultiTouchControls(true);
        map.setUseDataConnection(true);
        
        // Both gesture callbacks return false, so taps on track items are not consumed.
        trackOverlay = new ItemizedIconOverlay<OverlayItem>(overlayItems,
        					    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
        					    	@Override
        					    	public boolean onItemSingleTapUp(int index, OverlayItem item) {
        					    		return false;
        					    	}
        					    	@Override
        					    	public boolean onItemLongPress(int index, OverlayItem item) {
        					    		return false;
        					    	}
        					    },
								this.getApplicationContext());
        map.getOverlays().add(trackOverlay);
        
        // A two-point line between the same sample points refreshMarker uses for crew and port; it
        // is drawn only while the red-line box is checked.
        ArrayList<GeoPoint> routePoints = new ArrayList<GeoPoint>();
        routePoints.add(new GeoPoint(8.0, 77.55));
        routePoints.add(new GeoPoint(7.78, 77.2));
        route = new Polyline();
        route.setPoints(routePoints);

        Paint paint = route.getPaint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setAntiAlias(true);
        
        // The map centre and the first preview use the sample point that onCheckedChanged passes
        // again on every change.
        map.getController().setCenter(new GeoPoint(8.0, 77.55));
        refreshMarker(8.0, 77.55);
        
        color1Label = (TextView)findViewById(R.id.color1);
        color2Label = (TextView)findViewById(R.id.color2);
        color3Label = (TextView)findViewById(R.id.color3);
        
        // Legend swatches show the colours for levels 1 to 3.
        color1Label.setBackgroundColor(DateUtils2.getLevelColor(1));
        color2Label.setBackgroundColor(DateUtils2.getLevelColor(2));
        color3Label.setBackgroundColor(DateUtils2.getLevelColor(3));
	}
	
	
    /**
     * Rebuilds the marker icon: the stone image with the enabled text lines drawn underneath it.
     * The map's overlays are cleared first, then the track overlay, the red line (when checked) and
     * the new marker are added again.
     */
    public void refreshMarker(double lat, double lng){
    	center      = UiUtils.clearOverlaysAndCreatePoint(map, lat, lng);

    	// The track overlay is left holding a single item at the new centre point.
    	trackOverlay.removeAllItems();
    	OverlayItem item = new OverlayItem("", "", "", center);
    	trackOverlay.addItem(item);
        map.getOverlays().add(trackOverlay);
        // Reads the checkbox itself, not the stored preference, to decide whether the red line is
        // drawn.
        if(redlineCheckBox.isChecked()){
        	map.getOverlays().add(route);
        }
        
    	int lineNum=0;
    	Paint paint = new Paint();
    	paint.setColor(Color.BLACK);
    	paint.setTextSize(35);
    	paint.setFakeBoldText(true);
    	paint.setAntiAlias(true);
    	Rect bounds = new Rect();
    	// The line height is the height of a capital "T" at text size 35, so successive lines are
    	// spaced by cap height.
    	paint.getTextBounds("T", 0, 1, bounds);    					
    	int lineHeight = bounds.height();
    	// Counts text lines: two for position, one each for distance and bearing, plus one spare.
    	// With all three on, that makes 5 * lineHeight of space under the icon; with all off, 1
    	// line.
    	int numLines       = 0;
    	if(FishTrackerApplication.getBooleanPref("display_location", true)){
    		numLines = numLines + 2;
    	}
    	if(FishTrackerApplication.getBooleanPref("display_distance", true)){
    		numLines = numLines + 1;
    	}
    	if(FishTrackerApplication.getBooleanPref("display_bearing", true)){
    		numLines = numLines + 1;
    	}
    	numLines = numLines+1;
    	
    	int totalTextHeight = numLines * lineHeight;
    	// The box is as wide as " 33.333 N " in this paint, or as the icon if that is wider.
    	int maxBoxWidth     = (int)paint.measureText(" 33.333 N ");
    	
    	double crewLat = 8.00;
		double crewLng = 77.55;
		double portLat = 7.78;
		double portLng = 77.20;
		
		// Distance and bearing come from the fixed sample points, not from lat and lng. The
		// distance is then passed through convertSpeedToUnits.
		double distance = GeoFormat.haversineDistance(crewLat, crewLng, portLat, portLng);		
    	double bearingVal = Math.round(GeoFormat.bearing(crewLat, crewLng, portLat, portLng));

		distance = FishTrackerApplication.convertSpeedToUnits(distance);
    	Bitmap iconImage = BitmapFactory.decodeResource(getResources(), R.drawable.stone, decodeOptions);
    	if(iconImage.getWidth() > maxBoxWidth){
    		maxBoxWidth = iconImage.getWidth();
    	}
    	// The bitmap is the icon's height plus the text space, with the icon centred horizontally
    	// at the top.
    	Bitmap markerBitmap = Bitmap.createBitmap(maxBoxWidth, totalTextHeight+iconImage.getHeight(), iconImage.getConfig());
    	Canvas canvas = new Canvas(markerBitmap);
    	canvas.drawBitmap(iconImage, (maxBoxWidth-iconImage.getWidth())/2, 0, null);
    	StringBuffer locationText;
    	float maxTextWidth;
    	if(FishTrackerApplication.getBooleanPref("display_location", true)){
        	locationText = new StringBuffer();
			locationText.append(GeoFormat.formatDegreesMinutes(portLat,true));
			maxTextWidth = paint.measureText(locationText.toString());
			// Each line is centred using its measured width, with its baseline at
			// lineHeight*lineNum + iconHeight - 10. The second line draws the buffer returned by
			// UiUtils.drawText with the longitude appended.
			locationText = UiUtils.drawText(canvas, locationText.toString(), (maxBoxWidth-maxTextWidth)/2, (lineHeight*lineNum+iconImage.getHeight()-10), paint);
			locationText.append(GeoFormat.formatDegreesMinutes(portLng,false));
			maxTextWidth = paint.measureText(locationText.toString());
			canvas.drawText(locationText.toString(), (maxBoxWidth-maxTextWidth)/2, (lineHeight*(lineNum+1)+iconImage.getHeight()-10), paint);
			lineNum++;
			lineNum++;
    	}else{
    		lineNum = 1;
    	}
    	StringBuffer distanceText = new StringBuffer();
    	// Values under 1 are shown as whole thousandths, so 0.437 gives "437". Larger values go
    	// through decimalFormat, so 12.34 gives 12.3.
    	if(distance < 1){
    		int distDecimal = (int)(distance*1000);
    		distanceText.append(""+distDecimal);
    	}else{
    		distanceText.append(UiUtils.appendFormatted(decimalFormat, distance, new StringBuilder(), " "));
    	}
		maxTextWidth = paint.measureText(distanceText.toString());
    	if(FishTrackerApplication.getBooleanPref("display_distance", true)){
        	// The +5 here and +10 for bearing push these lines slightly lower than the plain line
        	// spacing.
        	canvas.drawText(distanceText.toString(),(maxBoxWidth-maxTextWidth)/2,(lineHeight*lineNum+iconImage.getHeight()-10+5),paint);
        	lineNum++;
    	}
    	StringBuffer bearingText = UiUtils.toStringBuffer("Brg:");
    	// The bearing is already rounded to whole degrees; its text is built and measured even
    	// when the bearing line is hidden.
    	bearingText.append(GeoFormat.padLongToThree((long)bearingVal));
    	maxTextWidth = paint.measureText(bearingText.toString());
    	if(FishTrackerApplication.getBooleanPref("display_bearing", true)){
        	canvas.drawText(bearingText.toString(),(maxBoxWidth-maxTextWidth)/2,(lineHeight*lineNum+iconImage.getHeight()-10+10),paint);
    	}
		BitmapDrawable bd = new BitmapDrawable(getResources(), markerBitmap);

    	marker = new Marker(map);
    	// The marker sits at the sample port point, not at the centre passed in.
    	marker.setPosition(new GeoPoint(portLat, portLng));
    	marker.setIcon(bd);
    	marker.setOnMarkerClickListener(null);
    	map.getOverlays().add(marker);
    	// Forces the map to redraw with the rebuilt overlays.
    	map.invalidate();
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		// Each box except port writes its own preference before refreshMarker runs, so the preview
		// reads the new value. The port box only toggles portInfo; INVISIBLE keeps that view's
		// space in the layout.
		if(box == positionCheckBox){
			FishTrackerApplication.putBooleanPref("display_location", checked);
		}
		if(box == distanceCheckBox){
			FishTrackerApplication.putBooleanPref("display_distance", checked);
		}
		if(box == bearingCheckBox){
			FishTrackerApplication.putBooleanPref("display_bearing", checked);
		}
		if(box == rotateMapCheckBox){
			FishTrackerApplication.putBooleanPref("display_rotate_map", checked);
		}
		if(box == redlineCheckBox){
			FishTrackerApplication.putBooleanPref("display_redline", checked);
		}
		if(box == portCheckBox){
			if(checked){
				portInfo.setVisibility(View.VISIBLE);
			}else{
				portInfo.setVisibility(View.INVISIBLE);
			}
		}
		if(box == trackColorCheckBox){
			FishTrackerApplication.putBooleanPref("display_track_color", checked);
			if(checked){
	        	colorView.setVisibility(View.VISIBLE);
	        	singleColorView.setVisibility(View.GONE);
	        }else{
	        	colorView.setVisibility(View.GONE);
	        	singleColorView.setVisibility(View.VISIBLE);
	        }
		}
		refreshMarker(8.00, 77.55);
	}
}
