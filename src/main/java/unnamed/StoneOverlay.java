/*
 * Builds and caches the osmdroid overlays that show stored stone points near a position. Each load
 * queries the database for stones in a latitude/longitude box, works out each stone's distance and
 * bearing from a given center, and fills lists of markers, halo markers, range circles and note
 * balloons. refreshOverlays then appends whichever lists suit the current mode and zoom to the
 * map's overlay list, so a load must run before a refresh has anything new to show. The loading
 * flag and previousOverlay let a refresh during a load show the marker overlay from the previous
 * load. Marker taps open a StoneInfoWindow, whose buttons and open and close events go to the
 * StonePointListener given at construction.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.AddNewPointActivity;
import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Acts as both the item-gesture listener for itemized overlays and the click listener for every
 * stone and halo marker it builds.
 */
public class StoneOverlay implements ItemizedIconOverlay.OnItemGestureListener, Marker.OnMarkerClickListener {
	private DecimalFormat decimalFormatter = new DecimalFormat("0.0");

	public final MapView mapView;

	/**
	 * Marker overlay from the previous load; while loading is true, refreshOverlays adds it
	 * instead of the lists.
	 */
	public CenterMarkerOverlay previousOverlay;
	/**
	 * Set true at the start of a load and false at its end; a load called while it is true returns
	 * at once without changing anything.
	 */
	public boolean loading = false;

	public final Context context;

	/**
	 * Receives the info window's open, close and button events; the load methods report to a
	 * separate BuoyTrackListener parameter instead.
	 */
	public StonePointListener listener;

	/**
	 * Replaced by a fresh overlay at the start of each load and filled with that load's markers;
	 * the handler h adds whatever overlay this holds when it gets a message.
	 */
	public CenterMarkerOverlay markerOverlay;
	/**
	 * When true, each load also builds one halo marker per stone, and refreshOverlays shows only
	 * the halos at zoom 14 or below.
	 */
	public boolean showAltMarkers;
	public Bitmap haloIcon;

	/**
	 * Range circles for the current load, rebuilt on each load; the entries can be the same
	 * objects held in polygonCache.
	 */
	public ArrayList<Polygon> rangePolygons = new ArrayList<Polygon>();
	/**
	 * Radius for range circles, derived from the display_location_width preference; when it is
	 * zero or less no circles are built.
	 */
	public double radiusMeters;

	public ArrayList<Marker> haloMarkers = new ArrayList<Marker>();
	
	/**
	 * Note balloons for the current load, either newly built or taken from labelCache.
	 */
	public ArrayList<SpeechBalloonOverlay2> labelOverlays = new ArrayList<SpeechBalloonOverlay2>();


	public ArrayList<Marker> markers = new ArrayList<Marker>();

	/**
	 * Range circles keyed by stone rowId so later loads can reuse them; reloadSettings clears it,
	 * and each load clears it once it passes a size limit.
	 */
	public HashMap<Long, Polygon> polygonCache = new HashMap<Long, Polygon>();
	
	/**
	 * These two paints are shared by every note balloon, cached ones included, so changing them
	 * changes all balloons.
	 */
	public final Paint fillPaint = new Paint();
	public final Paint strokePaint = new Paint();

	/**
	 * Paint for the text drawn into labeled marker bitmaps; the height of a capital T in it sets
	 * the height of each label line.
	 */
	public Paint textPaint = new Paint();
	
	public boolean showBearing;
	public boolean showDistance;
	public boolean showLocation;

	/**
	 * Read only when labelCache is created, so changing it later does not resize the cache.
	 */
	public int cacheSize = 200;
	/**
	 * Least-recently-used cache of note balloons keyed by stone rowId, holding up to 200; a cached
	 * balloon keeps the text and position it was built with.
	 */
	public LruCache<Long, SpeechBalloonOverlay2> labelCache = new LruCache<Long, SpeechBalloonOverlay2>(cacheSize);

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this object; any message adds the current markerOverlay to the map unless it is null.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (markerOverlay == null) return;
			mapView.getOverlays().add(markerOverlay);
		}
	};

	public BitmapFactory.Options decodeOptions;
	
	public StoneOverlay(final MapView mapView, final Context context, StonePointListener listener) {



		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;

		this.mapView = mapView;
		this.context = context;
		this.listener = listener;
		// Creates a first marker overlay so the handler and refreshOverlays have one before any
		// load has run.
		markerOverlay = new CenterMarkerOverlay();

		haloIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cyclone_track_dep_small, decodeOptions);
		Bitmap centerIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, decodeOptions);

		// These reads repeat the ones in reloadSettings; a new display preference must be added in
		// both places to take effect at start and on reload.
		showBearing = FishTrackerApplication.getBooleanPref("display_bearing", true);
		showDistance = FishTrackerApplication.getBooleanPref("display_distance", true);
		showLocation = FishTrackerApplication.getBooleanPref("display_location", false);
		int stepSelection = FishTrackerApplication.getIntPrefOrDefault("display_location_width", 10);
		// The width preference, default 10, is multiplied by 10 before being passed to
		// speedInMeters, so the default gives speedInMeters(100).
		radiusMeters = FishTrackerApplication.speedInMeters(stepSelection * 10);




		markerOverlay.setIcon(centerIcon);

		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(Color.WHITE);

		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(Color.BLACK);
		// strokePaint is the text paint of the note balloons, so this size sets their text size.
		this.strokePaint.setTextSize(14f);
		this.strokePaint.setAntiAlias(true);

		this.textPaint.setColor(Color.BLACK);
		this.textPaint.setTextSize(32);
		this.textPaint.setFakeBoldText(true);
		this.textPaint.setTextAlign(Paint.Align.LEFT);
		this.textPaint.setAntiAlias(true);
	}

	/**
	 * Adds the current stone overlays to the map
	 *
	 */
	public void refreshOverlays() {
		// Only appends; nothing here removes earlier entries from the map's overlay list. With
		// halo markers on, zoom 14 or below shows the halos alone, and higher zoom shows the same
		// set as the normal case.
		if(loading){
			mapView.getOverlays().add(previousOverlay);
		}else if(showAltMarkers){
			if(mapView.getZoomLevelDouble() <= 14){
				mapView.getOverlays().addAll(haloMarkers);
			}else{
				mapView.getOverlays().addAll(rangePolygons);
				mapView.getOverlays().addAll(markers);
				mapView.getOverlays().addAll(labelOverlays);
			}
		}else{
			// Added in this order so that circles sit beneath markers and balloons come last.
			mapView.getOverlays().addAll(rangePolygons);
			mapView.getOverlays().addAll(markers);
			mapView.getOverlays().addAll(labelOverlays);
		}

	}


	/**
	 * Queries stones within 0.05 degrees of the map's current center but measures each one from
	 * the center_latitude and center_longitude arguments. Labeled icons and range circles appear
	 * only above zoom 14 and within 2 distance units, while note balloons appear within 2 units at
	 * any zoom.
	 */
	public void addStonesAroundCenter(final double center_latitude, final double center_longitude, final boolean location, BuoyTrackListener listener){
		// Returns without any change while another load is running, leaving the lists from the
		// last load in place.
		if(loading) return;
		loading = true;
		previousOverlay = markerOverlay;

		// Each load gets a fresh overlay and a freshly decoded center icon, so the overlay saved
		// in previousOverlay stays intact.
		markerOverlay = new CenterMarkerOverlay();
		Bitmap centerIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, decodeOptions);


		markerOverlay.setIcon(centerIcon);

		final Context ctx = context;

		long startRefresh = System.currentTimeMillis();
		// All four lists are emptied before the query, so from here on they hold only this load's
		// items.
		rangePolygons.clear();
		labelOverlays.clear();
		haloMarkers.clear();
		markers.clear();

		// Limits polygonCache by clearing it completely once it holds more than 200 circles.
		if(polygonCache.size()>200) polygonCache.clear();
		ArrayList<StonePoint> stones = new ArrayList<StonePoint>();

		IGeoPoint center = mapView.getMapCenter();

		double latSouth = center.getLatitude() - 0.05;
		double latNorth = center.getLatitude() + 0.05;

		double lonWest = center.getLongitude() - 0.05;
		double lonEast = center.getLongitude() + 0.05;

		boolean duplicated;
		ArrayList<StonePoint> loaded_stones = FishTrackerApplication.database.getStonePointsInBounds(latSouth,
				latNorth, lonWest, lonEast);
		Iterator<StonePoint> iterator = loaded_stones.iterator();

		// Drops any stone whose latitude and longitude both exactly equal those of a stone already
		// kept, so the first one wins. Each stone is checked against every kept one, so the cost
		// grows with the square of the count.
		while (iterator.hasNext()) {
			StonePoint stone = iterator.next();
			duplicated = false;
			for(StonePoint stored_stone : stones){
				if(stored_stone.latitude == stone.latitude && stored_stone.longitude == stone.longitude){
					duplicated = true;
					break;
				}
			}
			if(!duplicated) stones.add(stone);
		}


        Rect labelBounds = new Rect();
		textPaint.getTextBounds("T", 0, 1, labelBounds);
		int labelHeight = labelBounds.height();

		// Counts text lines for the bitmap padding: two for location, one each for distance and
		// bearing, plus one more. With all three on that makes 5, so the padding is five T
		// heights.
		int displayLines = 0;

		if(showLocation) displayLines += 2;
		if(showDistance) displayLines += 1;
		if(showBearing) displayLines += 1;
		displayLines += 1;
		int paddingHeight = labelBounds.height() * displayLines;
		// The label starts as wide as a sample coordinate text with spaces around it.
		int paddingWidth = (int) textPaint.measureText(" 33.333 N ");

		double zoom = mapView.getZoomLevelDouble();

		for (final StonePoint stone : stones) {

			// The converted distance_in_units is what the 2-unit tests compare, and both it and
			// the rounded bearing are stored on the stone for the info window to show later.
			double distance = GeoFormat.haversineDistance(center_latitude, center_longitude, stone.latitude, stone.longitude);
			double distance_in_units = FishTrackerApplication.convertSpeedToUnits(distance);

			double bearing = GeoFormat.bearing(center_latitude, center_longitude, stone.latitude, stone.longitude);
			bearing = Math.round(bearing);

			stone.bearing = bearing;
			stone.distance = distance_in_units;


			BitmapDrawable drawable;

			Marker marker = new Marker(mapView);

			Bitmap markerBitmap;

			// Labeled bitmap: the icon is centered at the top and the text lines are stacked below
			// it.
			if(zoom > 14 && distance_in_units <= 2 ){
				Bitmap bmpStone = BitmapFactory.decodeResource(ctx.getResources(), stone.getIconResource(), decodeOptions);

				// the label width only grows, it is kept for the following stones
				if(bmpStone.getWidth()>paddingWidth) paddingWidth = bmpStone.getWidth();

				// Example: a 48-pixel icon with 23-pixel lines and all three options on gives a
				// bitmap 48 + 5*23 = 163 pixels tall.
				Bitmap resultBitmap = Bitmap.createBitmap(paddingWidth, bmpStone.getHeight() + paddingHeight, bmpStone.getConfig());

				Canvas canvas = new Canvas(resultBitmap);

				canvas.drawBitmap(bmpStone,(paddingWidth - bmpStone.getWidth()) / 2 , 0, null);

				int bottomDisplay = 0;

				StringBuffer latString = new StringBuffer();
				latString.append(GeoFormat.formatDegreesMinutesDecimal(stone.latitude, true));
				float latSize = textPaint.measureText(latString.toString());


				// drawText takes a baseline y. In that example the latitude baseline is at 38,
				// inside the bottom of the icon, and the longitude baseline is at 61.
				if(showLocation) canvas.drawText(latString.toString(), (paddingWidth - latSize) / 2 , bmpStone.getHeight() - 10, textPaint);


				StringBuffer lngString = new StringBuffer();
				lngString.append(GeoFormat.formatDegreesMinutesDecimal(stone.longitude, false));
				float lngSize = textPaint.measureText(lngString.toString());

				if(showLocation){
					canvas.drawText(lngString.toString(), (paddingWidth - lngSize) / 2 ,labelHeight + bmpStone.getHeight() - 10, textPaint);
					// bottomDisplay counts the lines already used, so distance and bearing stack
					// below whatever came before them.
					bottomDisplay = 2;
				}else{
					bottomDisplay = 1;
				}

				StringBuffer distString = new StringBuffer();
				// The label formats the raw haversine distance, not distance_in_units.
				distString.append(GeoFormat.formatDistance(distance));
				float distSize = textPaint.measureText(distString.toString());

				if(showDistance){
					// In the example, distance sits at 2*23 + 48 - 5 = 89 and bearing at 3*23 + 48
					// = 117; with location off they move to 66 and 94.
					canvas.drawText(distString.toString(), (paddingWidth - distSize) / 2 ,labelHeight*bottomDisplay + bmpStone.getHeight() + 5 - 10, textPaint);
					bottomDisplay++;
				}

				StringBuffer brgString = UiUtils.toStringBuffer("Brg:");
				brgString.append(GeoFormat.padDegreesToThree(Math.round(stone.bearing)));
				float brgSize = textPaint.measureText(brgString.toString());

				if(showBearing) canvas.drawText(brgString.toString(), (paddingWidth - brgSize) / 2 , bottomDisplay*labelHeight + bmpStone.getHeight() + 10 - 10, textPaint);

				markerBitmap = resultBitmap;

			}else{
				// Stones that are farther away, or shown at zoom 14 or below, get the plain icon.
				markerBitmap = BitmapFactory.decodeResource(ctx.getResources(), stone.getIconResource(), decodeOptions);
			}

			//placing speech balloon with notes
			if(distance_in_units <= 2){
				if(stone.notes != null && stone.notes.trim().length() > 0){

					SpeechBalloonOverlay2 speechOverlay;
					// A cache miss builds a balloon offset above the stone and stores it; a hit
					// reuses the cached balloon as it is.
					if(labelCache.get(stone.rowId) == null){

						speechOverlay = new SpeechBalloonOverlay2(mapView);
						speechOverlay.text = stone.notes;
						speechOverlay.padding = 10;
						speechOverlay.balloonOffset = 15L;
						speechOverlay.position = stone.toGeoPoint();
						speechOverlay.offsetX = 0;
						speechOverlay.offsetY = -100;
						speechOverlay.textPaint = strokePaint;
						speechOverlay.fillPaint = fillPaint;

						labelCache.put(stone.rowId, speechOverlay);
					}else{
						speechOverlay = labelCache.get(stone.rowId);
					}
					labelOverlays.add(speechOverlay);
				}
			}

			if(zoom > 14 && distance_in_units <= 2){

				if(radiusMeters > 0){ //radius will be 0 when user sets "location range" to 0
					Polygon polygon;

					// Circles are reused by rowId, and a cached circle keeps the radius it was
					// built with until polygonCache is cleared.
					if(polygonCache.get(stone.rowId) != null){

						polygon = polygonCache.get(stone.rowId);
						rangePolygons.add(polygon);


					}else{
						ArrayList<GeoPoint> circlePoints = TrackOverlays.instance.circle(stone.latitude, stone.longitude, radiusMeters/1000);
						polygon = new Polygon();
						polygon.setPoints(circlePoints);

						// Using Paint to draw lines
						final Paint outlinePoly = polygon.getOutlinePaint();
						// Translucent blue fill with alpha 60 of 255, under a solid blue outline.
						polygon.setFillColor(Color.argb(60, 0, 0, 255));
						polygon.setStrokeColor(Color.BLUE);
						outlinePoly.setStrokeWidth(1.0f);
						outlinePoly.setPathEffect(new CornerPathEffect(0));
						outlinePoly.setAntiAlias(true);
						rangePolygons.add(polygon);

                        polygonCache.put(stone.rowId, polygon);
					}
				}
			}

			// Each marker gets its own drawable wrapping the bitmap chosen above.
			drawable = new BitmapDrawable(ctx.getResources(), markerBitmap);

			marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
			marker.setPosition(stone.toGeoPoint());
			marker.setIcon(drawable);
			// Clicks go to onMarkerClick, which reads the stone back from the related object.
			marker.setOnMarkerClickListener(this);
			marker.setRelatedObject(stone);

			//rotate markers of these stone types
			switch (stone.stoneType) {
				// Types 8 through 15 all get the same 270 rotation, and other types keep the
				// icon's orientation.
				case 8:
					UiUtils.rotateMarker(mapView, 270, marker);

					break;
				case 9:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 10:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 11:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 12:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 13:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 14:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 15:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
			}

			// Each marker goes both into the new overlay and into the markers list that
			// refreshOverlays uses.
			markerOverlay.add(marker);
			markers.add(marker);

			if(showAltMarkers){
				Marker haloMarker = new Marker(mapView);

				// Every halo marker wraps the single haloIcon bitmap decoded in the constructor.
				drawable = new BitmapDrawable(ctx.getResources(), haloIcon);
				haloMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
				haloMarker.setPosition(stone.toGeoPoint());
				haloMarker.setIcon(drawable);
				haloMarker.setOnMarkerClickListener(this);
				haloMarker.setRelatedObject(stone);
				haloMarkers.add(haloMarker);
			}

			// Here listener is the BuoyTrackListener parameter, which hides the field; it is
			// called with null once per stone.
			listener.onBuoyPointChanged(null);
		}

		// Cleared only after every stone has been processed.
		loading = false;
	}

	/**
	 * Queries stones inside the visible bounding box, or within 0.05 degrees of the map center at
	 * zoom 12 or below. Labeled icons and note balloons need both the location argument and a
	 * distance within 2 units, while range circles need only that distance and a positive radius,
	 * at any zoom. Stones are not de-duplicated here.
	 */
	public void addStonesInView(final double center_latitude, final double center_longitude, final boolean location, BuoyTrackListener listener){
		if(loading) return;
		loading = true;
		previousOverlay = markerOverlay;
		
		markerOverlay = new CenterMarkerOverlay();
		Bitmap centerIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, decodeOptions);

		markerOverlay.setIcon(centerIcon);

		rangePolygons.clear();
		labelOverlays.clear();
		haloMarkers.clear();
		markers.clear();

		// Clears polygonCache completely once it holds more than 1000 circles.
		if(polygonCache.size()>1000) polygonCache.clear();

		BoundingBox bb = mapView.getBoundingBox();

		double latSouth = bb.getLatSouth();
		double latNorth = bb.getLatNorth();
		double lonWest = bb.getLonWest();
		double lonEast = bb.getLonEast();

        // At zoom 12 or below the query box is replaced by a small box around the map center.
        if(mapView.getZoomLevelDouble() <= 12){
        	IGeoPoint center = mapView.getMapCenter();

        	latSouth = center.getLatitude() - 0.05;
			latNorth = center.getLatitude() + 0.05;
			lonWest = center.getLongitude() - 0.05;
			lonEast = 0.05 + center.getLongitude();
        }

		ArrayList<StonePoint> stones = FishTrackerApplication.database.getStonePointsInBounds(latSouth,
				latNorth, lonWest, lonEast);

		Rect labelBounds = new Rect();
		textPaint.getTextBounds("T", 0, 1, labelBounds);
    	int labelHeight = labelBounds.height();

        int displayLines = 0;

        // Location lines are not counted here, so with distance and bearing on, the padding is
        // three T heights.
        if(showDistance) displayLines+=1;
        if(showBearing) displayLines+=1;



        displayLines += 1;

		int paddingHeight = labelBounds.height() * displayLines;
		int paddingWidth = (int) textPaint.measureText(" 33.333 N ");

		for (StonePoint stone : stones) {

			double distance = GeoFormat.haversineDistance(center_latitude, center_longitude, stone.latitude, stone.longitude);
			double distance_in_units = FishTrackerApplication.convertSpeedToUnits(distance);

			double bearing = GeoFormat.bearing(center_latitude, center_longitude, stone.latitude, stone.longitude);
			bearing = Math.round(bearing);
			stone.bearing = bearing;
			stone.distance = distance_in_units;
			BitmapDrawable drawable;
			Marker marker = new Marker(mapView);

			Bitmap markerBitmap;

			// The location argument controls labeled bitmaps and note balloons together.
			if(location && distance_in_units <= 2){
				Bitmap bmpStone = BitmapFactory.decodeResource(context.getResources(), stone.getIconResource(), decodeOptions);

				// the label width only grows, it is kept for the following stones
				if(bmpStone.getWidth()>paddingWidth) paddingWidth = bmpStone.getWidth();

				Bitmap resultBitmap = Bitmap.createBitmap(paddingWidth, bmpStone.getHeight() + paddingHeight, bmpStone.getConfig());

				Canvas canvas = new Canvas(resultBitmap);

				canvas.drawBitmap(bmpStone,(paddingWidth - bmpStone.getWidth()) / 2 , 0, null);

				StringBuffer latString = new StringBuffer();
				latString.append(GeoFormat.formatDegreesMinutesDecimal(stone.latitude, true));
				float latSize = textPaint.measureText(latString.toString());


				if(showLocation) canvas.drawText(latString.toString(), (paddingWidth - latSize) / 2 , bmpStone.getHeight() - 10, textPaint);

				StringBuffer lngString = new StringBuffer();
				lngString.append(GeoFormat.formatDegreesMinutesDecimal(stone.longitude, false));
				float lngSize = textPaint.measureText(lngString.toString());

				int bottomDisplay = 0;

				if(showLocation){
					canvas.drawText(lngString.toString(), (paddingWidth - lngSize) / 2 ,labelHeight + bmpStone.getHeight() - 10, textPaint);
					bottomDisplay = 2;
				}else{
					bottomDisplay = 1;
				}

				StringBuffer distString = new StringBuffer();
				distString.append(GeoFormat.formatDistance(distance));
				float distSize = textPaint.measureText(distString.toString());

				if(showDistance){
					canvas.drawText(distString.toString(), (paddingWidth - distSize) / 2 ,labelHeight*bottomDisplay + bmpStone.getHeight() + 5 - 10, textPaint);
					bottomDisplay++;
				}

				StringBuffer brgString = UiUtils.toStringBuffer("Brg:");
				brgString.append(GeoFormat.padDegreesToThree(Math.round(stone.bearing)));
				float brgSize = textPaint.measureText(brgString.toString());

				if(showBearing) canvas.drawText(brgString.toString(), (paddingWidth - brgSize) / 2 , bottomDisplay*labelHeight + bmpStone.getHeight() + 10 - 10, textPaint);

				markerBitmap = resultBitmap;
				
				
				//placing speech balloon with notes
				if(stone.notes != null && stone.notes.trim().length() > 0){
				
					SpeechBalloonOverlay2 speechOverlay;
					if(labelCache.get(stone.rowId) == null){

						speechOverlay = new SpeechBalloonOverlay2(mapView);
						speechOverlay.text = stone.notes;
						speechOverlay.padding = 10;
						speechOverlay.balloonOffset = 15L;
						speechOverlay.position = stone.toGeoPoint();
						speechOverlay.offsetX = 0;
						speechOverlay.offsetY = -100;
						speechOverlay.textPaint = strokePaint;
						speechOverlay.fillPaint = fillPaint;

						labelCache.put(stone.rowId, speechOverlay);
					}else{
						speechOverlay = labelCache.get(stone.rowId);
					}
					
					labelOverlays.add(speechOverlay);
				}
			}else{
				markerBitmap = BitmapFactory.decodeResource(context.getResources(), stone.getIconResource(), decodeOptions);
			}

			// Circles here do not depend on zoom or on the location argument.
			if(distance_in_units <= 2 && radiusMeters > 0){

				if(radiusMeters > 0){
					Polygon polygon;

					if(polygonCache.get(stone.rowId) != null){

						polygon = polygonCache.get(stone.rowId);
						rangePolygons.add(polygon);


					}else{
						double convM = (double) radiusMeters / 1000;
						ArrayList<GeoPoint> circlePoints = TrackOverlays.instance.circle(stone.latitude, stone.longitude, convM);
						polygon = new Polygon();
						polygon.setPoints(circlePoints);
						// Using Paint to draw lines
						final Paint outlinePoly = polygon.getOutlinePaint();
						polygon.setFillColor(Color.argb(60, 0, 0, 255));
						polygon.setStrokeColor(Color.BLUE);
						outlinePoly.setStrokeWidth(1.0f);
						outlinePoly.setPathEffect(new CornerPathEffect(0));
						outlinePoly.setAntiAlias(true);
						rangePolygons.add(polygon);

                        polygonCache.put(stone.rowId, polygon);
					}
				}
			}

			drawable = new BitmapDrawable(context.getResources(), markerBitmap);

			marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
			marker.setPosition(stone.toGeoPoint());
			marker.setIcon(drawable);
			marker.setOnMarkerClickListener(this);
			marker.setRelatedObject(stone);

			//rotate markers of these stone types
			switch (stone.stoneType) {
				case 8:
					UiUtils.rotateMarker(mapView, 270, marker);

					break;
				case 9:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 10:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 11:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 12:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 13:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 14:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
				case 15:
					UiUtils.rotateMarker(mapView, 270, marker);
					break;
			}

			markerOverlay.add(marker);
			
			markers.add(marker);

			if(showAltMarkers){
				Marker haloMarker = new Marker(mapView);

				drawable = new BitmapDrawable(context.getResources(), haloIcon);
				haloMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
				haloMarker.setPosition(stone.toGeoPoint());
				haloMarker.setIcon(drawable);
				haloMarker.setOnMarkerClickListener(this);
				haloMarker.setRelatedObject(stone);
				haloMarkers.add(haloMarker);
			}
			
			// Called on the BuoyTrackListener parameter once per stone.
			listener.onBuoyPointChanged(null);
		}

		loading = false;
	}

	/**
	 * Rereads the display preferences and clears polygonCache so the next load builds circles with
	 * the new radius. Existing markers, balloons and labelCache stay as they are, so label changes
	 * show only after the next load.
	 */
	public void reloadSettings(){
		showBearing = FishTrackerApplication.getBooleanPref("display_bearing", true);
		showDistance = FishTrackerApplication.getBooleanPref("display_distance", true);
		showLocation = FishTrackerApplication.getBooleanPref("display_location", false);

		int stepSelection = FishTrackerApplication.getIntPrefOrDefault("display_location_width", 10);
		radiusMeters = FishTrackerApplication.speedInMeters(stepSelection * 10);

		polygonCache.clear();
	}


	/**
	 * Returns false, so a long press is not consumed here.
	 */
	@Override
	public boolean onItemLongPress(int index, Object item) {
		OverlayItem overlayItem = (OverlayItem) item;

		return false;
	}

	/**
	 * Shows the item's title and snippet in a dialog that closes on a tap outside it; returning
	 * true consumes the tap.
	 */
	@Override
	public boolean onItemSingleTapUp(int index, Object item) {
		OverlayItem overlayItem = (OverlayItem) item;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(overlayItem.getTitle());
        builder.setMessage(overlayItem.getSnippet());

        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
		return true;
	}

	/**
	 * Opens a new StoneInfoWindow for the stone stored as the marker's related object and pans the
	 * map to the marker; returning true marks the click as handled.
	 */
	@Override
	public boolean onMarkerClick(Marker marker, MapView mapView) {
		StonePoint point = (StonePoint) marker.getRelatedObject();
		InfoWindow info = new StoneInfoWindow(R.layout.stone_info_window, this.mapView, "Stone", point);
		marker.setInfoWindow(info);
		marker.showInfoWindow();

		mapView.getController().animateTo(marker.getPosition());
		return true;
	}



	/**
	 * Info window bound to one stone; it uses the outer object's context, mapView and listener.
	 */
	public class StoneInfoWindow extends InfoWindow implements View.OnClickListener {

		public StonePoint stone;

		public StoneInfoWindow(int layoutResId, MapView mapView, String s, StonePoint stonePoint) {
			super(layoutResId, mapView);
			this.stone = stonePoint;
		}

		@Override
		public void onClick(View view) {

			// Delete asks for confirmation first: only the positive choice removes the stone from
			// the database, and both choices close every info window.
			if (view.getId()== R.id.delete) {
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);

				aBuilder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm,aBuilder,true,R.string.label_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						FishTrackerApplication.database.deleteStonePoint(stone);
						InfoWindow.closeAllInfoWindowsOn(mapView);
						// After the delete, the listener is told through onStoneTapped.
						listener.onStoneTapped(stone);
					}
				});
				aBuilder.setNegativeButton( Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						InfoWindow.closeAllInfoWindowsOn(mapView);
					}
				});

				aBuilder.create().show();

			} else if (view.getId()== R.id.edit) {

				// Edit closes the windows and starts AddNewPointActivity with the stone and an
				// ACTION_STONE extra.
				InfoWindow.closeAllInfoWindowsOn(mapView);

				Intent intent_add = new Intent(context, AddNewPointActivity.class);
				intent_add.putExtra("extra","ACTION_STONE");
				intent_add.putExtra("point", stone);
				context.startActivity(intent_add);

            } else if (view.getId()== R.id.watch){
                // Watch stone
	            InfoWindow.closeAllInfoWindowsOn(mapView);
	            
	            // The continue button reports through onStoneDeleted and skips that call when no
	            // listener is set.
	            if(listener != null){
	            	listener.onStoneDeleted(stone);
	            }
			}
		}

		@Override
		public void onClose() {
			InfoWindow.closeAllInfoWindowsOn(mapView);

			// Closing reports false with a null view to onStoneChanged.
			if(listener != null) listener.onStoneChanged(false, stone, null);

		}

		@Override
		public void onOpen(Object arg0) {



			// Opening passes the description view to the listener so it can fill it in, before the
			// other fields are set.
			if(listener != null){

                TextView speedView;

                speedView = (TextView) mView.findViewById(R.id.bubble_description);

				listener.onStoneChanged(true, stone, speedView);
			}

			InfoWindow.closeAllInfoWindowsOn(mapView);

			TextView positionView = (TextView)mView.findViewById(R.id.position);
			StonePoint infoStone = stone;
			StringBuffer sb = new StringBuffer();
			// Position text is the latitude, a slash separator, then the longitude.
			UiUtils.appendCoordinate(infoStone.latitude, true, sb, " / ");
			sb.append(GeoFormat.formatDegreesMinutes(infoStone.longitude, false));
			positionView.setText(sb.toString());

			// A person icon marks stones with a non-zero owner other than this consumer; ownerId 0
			// counts as the user's own.
			if(infoStone.ownerId != 0 && infoStone.ownerId != FishTrackerApplication.getConsumerId()){
				positionView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_person_black_24dp,0,0,0);
			}else{
				positionView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}

			TextView distanceView = (TextView)mView.findViewById(R.id.distance);
			TextView distLabel = (TextView) mView.findViewById(R.id.distanceLbl);
			UiUtils.appendToView(distLabel,UiUtils.setTextResource(R.string.label_distance, distLabel),":");
			StringBuffer distanceValue = new StringBuffer();
			// Shows the converted distance stored by the last load, followed by the user's unit
			// label.
			distanceValue.append(StonePoint.distanceFormat.format(infoStone.distance));
			distanceValue.append(" ");
			distanceValue.append(FishTrackerApplication.getSpeedUnitLabel());
			distanceView.setText(distanceValue.toString());

			LinearLayout notesLayout = (LinearLayout)mView.findViewById(R.id.notesView);
			// The notes section is hidden when notes are null or empty; notes that are only
			// whitespace still show it, because this test does not trim.
			if(infoStone.notes != null && infoStone.notes.length() > 0){
				notesLayout.setVisibility(View.VISIBLE);
			}else{
				notesLayout.setVisibility(View.GONE);
			}
			TextView notes = (TextView)mView.findViewById(R.id.notes);

			TextView notesLbl = (TextView)mView.findViewById(R.id.notesLbl);
			UiUtils.appendToView(notesLbl,UiUtils.setTextResource(R.string.label_note, notesLbl),":");
			notes.setText(infoStone.notes);

			TextView bearingView =  (TextView)mView.findViewById(R.id.bearing);
			// Shows the bearing stored by the last load, rounded and padded.
			bearingView.setText(GeoFormat.padLongToThree(Math.round(infoStone.bearing)));
			
			// All three buttons send clicks to onClick above, and their labels come from the
			// translation helper.
			Button delButton = (Button) mView.findViewById(R.id.delete);
			delButton.setOnClickListener(this);

			delButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
			
			Button editButton = (Button) mView.findViewById(R.id.edit);
			editButton.setOnClickListener(this);			
			editButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_edit));
			
			Button watchButton = (Button) mView.findViewById(R.id.watch);
			watchButton.setOnClickListener(this);				
			watchButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));	
			
			// A tap anywhere else on the window closes it, which leads to onClose.
			mView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					close();
				}
			});
		}
				
	}
	
}
