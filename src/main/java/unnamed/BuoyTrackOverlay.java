/*
 * Builds osmdroid overlays for buoy track points loaded from the app database. Each point gets a
 * clickable marker. Points within 2 display units of a reference position also get a translucent
 * blue accuracy circle, and in labelled mode a drawn caption and a notes balloon; in detailed mode
 * each point also gets a small track icon. reloadPoints rebuilds the shared lists and
 * markerOverlay, and addOverlays then pushes them onto the map, choosing by the detailed flag and
 * zoom level. Circles and balloons are kept across reloads, keyed by rowId. Tapping a marker opens
 * a BuoyInfoWindow, whose buttons delete, move, mark or watch the point through the two listeners.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

@SuppressWarnings("deprecation")
public class BuoyTrackOverlay
		implements ItemizedIconOverlay.OnItemGestureListener, Marker.OnMarkerClickListener {

	public final MapView mapView;
	public final Context context;
	/**
	 * Receives mark, watch and info-window open/close events; onClose and the watch button check
	 * it for null before use.
	 */
	public MapEventListener listener;

	public ArrayList<Polygon> accuracyCircles;
	public ArrayList<Marker> zoomedOutMarkers;
	public ArrayList<Polyline> trackLines;
	/**
	 * Set once in the constructor from a preference; accuracy circles are drawn only while it is
	 * above zero.
	 */
	public double radiusMeters = 0;
	/**
	 * Polygons keyed by point rowId and reused across reloads; the whole map is dropped once it
	 * exceeds 500 entries, at the start of the next reload.
	 */
	public HashMap<Long, Polygon> circleCache;
	public HashMap<Long, Polyline> lineCache;

	public ArrayList<SpeechBalloonOverlay2> labelOverlays;

	/**
	 * Read only when labelCache is constructed, so changing it later does not resize that cache.
	 */
	public int cacheSize = 200;
	public LruCache<Long, SpeechBalloonOverlay2> labelCache = new LruCache<Long, SpeechBalloonOverlay2>(cacheSize);

	/**
	 * Set for the whole of reloadPoints; while it is true, a second reload returns at once and
	 * addOverlays adds nothing.
	 */
	public boolean updating = false;

	public BuoyTrackPoint selectedPoint;
	/**
	 * Replaced on each reload and handed to every info window opened afterwards.
	 */
	public BuoyTrackListener editListener;

	/**
	 * Both paints are shared by every notes balloon; strokePaint serves as the balloon text paint.
	 */
	public final Paint fillPaint = new Paint();
	public final Paint strokePaint = new Paint();

	/**
	 * Widens the database query box and adds the zoomed-out track icons in reloadPoints;
	 * addOverlays uses it to pick overlays by zoom.
	 */
	public boolean detailed;
	public CenterMarkerOverlay markerOverlay;
	public Bitmap trackBitmap;
	/**
	 * Shared by every bitmap decode in this class; the constructor sets inPurgeable on it.
	 */
	public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	public Paint textPaint = new Paint();
	
	static {
		new DecimalFormat("0.0");
	}
	
	public BuoyTrackOverlay(MapView mapView, Context context,
			MapEventListener listener) {
		accuracyCircles = new ArrayList<>();
		zoomedOutMarkers = new ArrayList<>();
		trackLines = new ArrayList<>();
		circleCache = new HashMap<Long, Polygon>();
		lineCache = new HashMap<Long, Polyline>();
		labelOverlays = new ArrayList<>();
		
		new Handler() {
			@Override
			public void handleMessage(Message m) {
			}
		};
		decodeOptions.inPurgeable = true;
		this.mapView = mapView;
		this.context = context;
		this.listener = listener;
		trackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cyclone_track_dep_small, decodeOptions);
		markerOverlay = new CenterMarkerOverlay();
		Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, decodeOptions);
		markerOverlay.setIcon(icon);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setTextSize(18.0f);
		strokePaint.setAntiAlias(true);
		
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(25.0f);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);
		
		// The stored preference is multiplied by 10 and then converted, so the default of 10 gives
		// 100 before speedInMeters is applied.
		radiusMeters = 10 * FishTrackerApplication.getIntPrefOrDefault("display_location_width", 10);
		radiusMeters = FishTrackerApplication.speedInMeters(radiusMeters);

	}

	/**
	 * Appends to the map's overlay list without removing earlier entries. Later entries draw over
	 * earlier ones, so circles sit under lines, then markers, then balloons. In detailed mode at
	 * zoom 13 or below, only the small track icons are shown.
	 */
	public void addOverlays() {
		if (!updating) {
			if (detailed) {
				if (mapView.getZoomLevelDouble() <= 13) {
					mapView.getOverlays().addAll(zoomedOutMarkers);
				} else {
					mapView.getOverlays().addAll(accuracyCircles);
					mapView.getOverlays().addAll(trackLines);
					mapView.getOverlays().add(markerOverlay);
					mapView.getOverlays().addAll(labelOverlays);					
				}
			} else {
				mapView.getOverlays().addAll(accuracyCircles);
				mapView.getOverlays().addAll(trackLines);
				mapView.getOverlays().add(markerOverlay);
				mapView.getOverlays().addAll(labelOverlays);
			}
		}
	}

	/**
	 * lat and lon give the reference position for every distance and bearing. showAll loads every
	 * point; otherwise only points in a box around the map center are loaded. labelled enables
	 * drawn captions and notes balloons for near points.
	 */
	public void reloadPoints(BuoyTrackListener editListener, double lat, double lon, long time, boolean labelled, boolean showAll) {

		if (updating) {
			return;
		}

		updating = true;
		// A fresh overlay is made so markers from the previous reload are not carried over.
		markerOverlay = new CenterMarkerOverlay();
		Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, decodeOptions);
		markerOverlay.setIcon(icon);

		this.editListener = editListener;
		zoomedOutMarkers.clear();
		accuracyCircles.clear();
		trackLines.clear();
		labelOverlays.clear();
		if (circleCache.size() > 500)
			circleCache.clear();

		if (lineCache.size() > 500)
			lineCache.clear();

		Paint textpaint = new Paint();
		textpaint.setColor(Color.BLACK);
		textpaint.setTextSize(25.0f);
		textpaint.setFakeBoldText(true);
		textpaint.setTextAlign(Paint.Align.LEFT);
		textpaint.setAntiAlias(true);

		IGeoPoint ctr = mapView.getMapCenter();

		// Half-width of the query box in degrees. For example, a center of 45.00, 10.00 gives
		// latitudes 44.95 to 45.05 and longitudes 9.95 to 10.05, or twice that when detailed.
		double range = .05;
		if (this.detailed) {
			range = .1;
		}
		double latMin = ctr.getLatitude() - range;
		double latMax = ctr.getLatitude() + range;
		double longMin = ctr.getLongitude() - range;
		double longMax = ctr.getLongitude() + range;

		ArrayList<BuoyTrackPoint> points = new ArrayList<>();
		if (showAll) {
			points = FishTrackerApplication.database.getBuoyPoints();
		} else {
			points = FishTrackerApplication.database.getBuoyPointsInBounds(latMin, latMax,
					longMin, longMax);
		}

		
		Rect bounds = new Rect();
		String text = "T";
		textpaint.getTextBounds(text, 0, text.length(), bounds);
		int textheight = bounds.height();
		textheight = bounds.height();
		FishTrackerApplication.isFeatureEnabled();
		// The caption area under an icon is three text lines tall, and at least wide enough for a
		// coordinate-sized string.
		int displayHeight = textheight * 3;
		
		int displayWidth = (int)textpaint.measureText(" 33.333 N ");
		for (int i = 0; i < points.size(); i++) {
			BuoyTrackPoint buoyPoint = points.get(i);
			// Points of type 28 are shown only to the consumer that owns them.
			if ((buoyPoint.type == 28) && (buoyPoint.owner != FishTrackerApplication.getConsumerId())) {
				continue;
			}
			
			double distanceKm = GeoFormat.haversineDistance(lat, lon, buoyPoint.lat, buoyPoint.lng);
			double distanceUnits = FishTrackerApplication.convertSpeedToUnits(distanceKm);
			double bearing = GeoFormat.bearing(lat, lon, buoyPoint.lat, buoyPoint.lng);
			// Bearing and distance in display units are stored on the point itself; onMarkerClick
			// and the info window read them back from bearing and altitude.
			buoyPoint.bearing = Math.round(bearing);
			buoyPoint.altitude = distanceUnits;
			
			Bitmap image = null;
			if (labelled && (distanceUnits <= 2)) {
				// Icon with number, distance and bearing drawn below it
				image = BitmapFactory.decodeResource(context.getResources(), buoyPoint.getIconRes(), decodeOptions);
				// displayWidth only grows and is not reset, so a wide icon widens the captions of
				// all later points in this reload.
				if (image.getWidth() > displayWidth)
					displayWidth = image.getWidth();
				// The new bitmap holds the icon centered at the top with the three text rows
				// beneath it.
				Bitmap image2 = Bitmap.createBitmap(displayWidth, image.getHeight() + displayHeight, image.getConfig());
		        Canvas canvas = new Canvas(image2);
		        int imageWidth = image.getWidth();
		        canvas.drawBitmap(image, (displayWidth - imageWidth) / 2, 0, null);
		        int y = 2;
		        // With a sequence number, row 1 shows "No:" and distance moves to row 2. Without
		        // one, distance takes row 1. For example, with a 48-pixel icon and text height 18,
		        // a numbered point gets baselines at 38, 74 and 97.
		        if (buoyPoint.seq > 0) {
					String sTitle = UiUtils.newStringBuilder("No:").append(GeoFormat.padLongToThree(buoyPoint.seq)).toString();
					float w = textpaint.measureText(sTitle);
					canvas.drawText(sTitle, (displayWidth - w) / 2, image.getHeight() - 10, textpaint);
				} else {
					y = 1;
				}
	
				StringBuffer buffer = new StringBuffer();
				buffer.append(GeoFormat.formatDistance(distanceKm));
				float w = textpaint.measureText(buffer.toString());
				String sTitle = buffer.toString();
				canvas.drawText(sTitle, (displayWidth - w) / 2, (textheight * y) + image.getHeight() - 10, textpaint);
				buffer = UiUtils.toStringBuffer("Brg:");
				buffer.append(GeoFormat.padLongToThree(Math.round(buoyPoint.bearing)));
				w = textpaint.measureText(buffer.toString());
				sTitle = buffer.toString();
				canvas.drawText(sTitle, (displayWidth - w) / 2, (textheight * (y + 1)) + image.getHeight() + 5 - 10, textpaint);
				image = image2;
				
		        // Balloons exist only for near, labelled points with non-blank notes.
		        if ((buoyPoint.notes != null) && (buoyPoint.notes.trim().length() > 0)) {
		        	SpeechBalloonOverlay2 overlay = null;
		        	// Balloons are reused by rowId through the LRU cache (200 entries); a reused
		        	// balloon takes the point's current notes and position.
		        	if (labelCache.get(buoyPoint.rowId) == null) {
		        		overlay = new SpeechBalloonOverlay2(mapView);
			        	overlay.text = buoyPoint.notes;
			        	overlay.padding = 10;
			        	overlay.balloonOffset = 15;
			        	overlay.position = buoyPoint.toGeoPoint();
			        	overlay.offsetX = 0;
			        	overlay.offsetY = -100;
			        	overlay.textPaint = strokePaint;
			        	overlay.fillPaint = fillPaint;
        			
        			labelCache.put(buoyPoint.rowId, overlay);

		        	} else {
		        		overlay = labelCache.get(buoyPoint.rowId);
		        		overlay.text = buoyPoint.notes;
		        		overlay.position = buoyPoint.toGeoPoint();
		        	}
	
		        	labelOverlays.add(overlay);
		        }
		        
	        	
			} else {
				image = BitmapFactory.decodeResource(context.getResources(), buoyPoint.getIconRes(), decodeOptions);
			}
			
			
			// Circles use the same 2-unit cutoff as the captions, but are drawn whether or not
			// labelled is set.
			if (distanceUnits <= 2) {
				if (radiusMeters > 0) {
					// A cached circle is reused, with its outline recomputed at the point's
					// current position.
					if (circleCache.get(buoyPoint.rowId) != null) {
						Polygon cached = circleCache.get(buoyPoint.rowId);
						// radiusMeters / 1000 gives the radius in km that circle expects; 100 m
						// becomes 0.1.
						cached.setPoints(TrackOverlays.instance.circle(buoyPoint.lat, buoyPoint.lng, radiusMeters / 1000));
						accuracyCircles.add(cached);
					} else {
						double radiusKm = radiusMeters / 1000;
						ArrayList<GeoPoint> points2 = TrackOverlays.instance.circle(buoyPoint.lat, buoyPoint.lng, radiusKm);
						Polygon circle = new Polygon();
						circle.setPoints(points2);
	
						Paint paint = circle.getOutlinePaint();
						circle.setFillColor(Color.argb(60, 0, 0, 255));
						circle.setStrokeColor(Color.BLUE);
						paint.setStrokeWidth(1);
						paint.setPathEffect(new CornerPathEffect(0));
						paint.setAntiAlias(true);
						accuracyCircles.add(circle);
						circleCache.put(buoyPoint.rowId, circle);
					}
				}
				
				
			}
			
			BitmapDrawable dr = new BitmapDrawable(context.getResources(), image);
			
			// Centered on the point, with clicks routed to onMarkerClick; the point rides along as
			// the related object, and onMarkerClick casts it back.
			Marker marker = new Marker(mapView);
			marker.setAnchor(0.5f, 0.5f);
			marker.setPosition(buoyPoint.toGeoPoint());
			marker.setIcon(dr);
			marker.setOnMarkerClickListener(this);
			marker.setRelatedObject(buoyPoint);
			markerOverlay.add(marker);
			// The track icon marker has no click listener and is shown by addOverlays only when
			// zoomed out in detailed mode.
			if (this.detailed) {
				Marker marker1 = new Marker(mapView);
				BitmapDrawable dr1 = new BitmapDrawable(context.getResources(), trackBitmap);
				marker1.setAnchor(0.5f, 0.5f);
				marker1.setOnMarkerClickListener(null);
				marker1.setPosition(buoyPoint.toGeoPoint());
				marker1.setIcon(dr1);
				zoomedOutMarkers.add(marker1);
			}
		}

		updating = false;

	}

	@Override
	public boolean onItemLongPress(int index, Object item) {
		OverlayItem overlayItem = (OverlayItem)(item);
		return false;
	}

	/**
	 * Shows the item's title and snippet in a dialog that closes on an outside touch; returning
	 * true marks the tap as handled.
	 */
	@Override
	public boolean onItemSingleTapUp(int index, Object item) {
		OverlayItem overlayItem = (OverlayItem)(item);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(overlayItem.getTitle());
		builder.setMessage(overlayItem.getSnippet());
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
		return true;
	}

	/**
	 * Builds a text from the point's coordinates, notes, stored distance with unit label, and
	 * bearing. It attaches a new info window to the marker, opens it and animates the map to the
	 * marker.
	 */
	@Override
	public boolean onMarkerClick(Marker marker, MapView mapView) {
		BuoyTrackPoint point = (BuoyTrackPoint)marker.getRelatedObject();
		MapView mView = this.mapView;
		
		StringBuffer buffer = new StringBuffer();
		UiUtils.appendCoordinate(point.lat, true, buffer, " / ");
		buffer.append(GeoFormat.formatDegreesMinutes(point.lng, false));
		if ((point.notes != null) && (point.notes.length() > 0)) {
			buffer.append(" (").append(point.notes).append(")");
		}
		buffer.append(" \n(");
		buffer.append(BuoyTrackPoint.format.format(point.altitude));
		buffer.append(" " + FishTrackerApplication.getSpeedUnitLabel());
		buffer.append(")");
		buffer.append(" \n(");
		buffer.append("Bearing: ");
		buffer.append(GeoFormat.padLongToThree(Math.round(point.bearing)) + ")");
		String title = buffer.toString();
		BuoyInfoWindow infoWindow = new BuoyInfoWindow(R.layout.float_info_window, mView, title, point, this.editListener);
		marker.setInfoWindow(infoWindow);
		
		marker.showInfoWindow();
		mapView.getController().animateTo(marker.getPosition());
		return true;
	}

	/**
	 * One window is made per marker click; its buttons act on the point it was built with.
	 * listener here is the edit listener, while the enclosing class's listener handles mark, watch
	 * and open state.
	 */
	public class BuoyInfoWindow extends InfoWindow implements View.OnClickListener {

		public BuoyTrackPoint point;
		public BuoyTrackListener listener;

		public BuoyInfoWindow(int layoutResId, MapView mapView, String title, BuoyTrackPoint point, BuoyTrackListener listener) {
			super(layoutResId, mapView);
			this.point = point;
			this.listener = listener;
		}

		@Override public void onClick(View view) {
			// Delete asks first. Only a yes removes the point from the database, closes windows
			// and passes the deleted point to the edit listener.
			if (view.getId() == R.id.delete) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FishTrackerApplication.database.deleteBuoyPoint(point);
						InfoWindow.closeAllInfoWindowsOn(mapView);
						listener.onBuoyPointChanged(point);
					}
				};
				builder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, builder, true, R.string.label_yes), lis);
				builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InfoWindow.closeAllInfoWindowsOn(mapView);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else if (view.getId() == R.id.mark) {
				BuoyTrackOverlay.this.listener.onMarkBuoyPoint(point);
				InfoWindow.closeAllInfoWindowsOn(mapView);
				this.listener.onBuoyPointChanged(null);
			} else if (view.getId() == R.id.edit) {
				InfoWindow.closeAllInfoWindowsOn(mapView);
				this.listener.onBuoyPointChanged(point);
			} else if (view.getId() == R.id.watch) {
				InfoWindow.closeAllInfoWindowsOn(mapView);
				MapEventListener eventListener = BuoyTrackOverlay.this.listener;
				if (eventListener != null) {
					eventListener.onWatchBuoyPoint(point);
				}
			}
		}

		@Override
		public void onClose() {
			InfoWindow.closeAllInfoWindowsOn(mapView);
			MapEventListener eventListener = BuoyTrackOverlay.this.listener;
			if (eventListener != null) {
				eventListener.setInfoWindowOpen(false);
			}
		}

		@Override
		public void onOpen(Object arg0) {

			// Reports the window as open before filling it.
			BuoyTrackOverlay.this.listener.setInfoWindowOpen(true);
			InfoWindow.closeAllInfoWindowsOn(mapView);
			TextView txtTitle = (TextView) mView.findViewById(R.id.title);
			txtTitle.setText(GeoFormat.padLongToThree(this.point.seq));
			TextView position = (TextView) mView.findViewById(R.id.position);
			BuoyTrackPoint c = this.point;
			StringBuffer buffer = new StringBuffer();
			UiUtils.appendCoordinate(c.lat, true, buffer, " / ");
			buffer.append(GeoFormat.formatDegreesMinutes(c.lng, false));
			position.setText(buffer.toString());
			ImageView owner = (ImageView) mView.findViewById(R.id.owner);
			// The person icon appears only for points with a non-zero owner other than the current
			// consumer.
			if ((point.owner != 0) && (point.owner != FishTrackerApplication.getConsumerId())) {
				owner.setImageResource(R.drawable.baseline_person_black_48dp);
			}
			TextView dist = (TextView)mView.findViewById(R.id.distance);
			TextView distLbl = (TextView)mView.findViewById(R.id.distanceLbl);
			UiUtils.appendToView(distLbl, UiUtils.setTextResource(R.string.label_distance, distLbl), ":");
			dist.setText(new StringBuffer().append(BuoyTrackPoint.format.format(point.altitude)).append(" ").append(FishTrackerApplication.getSpeedUnitLabel()).toString());
			LinearLayout notesView = (LinearLayout) mView.findViewById(R.id.notesView);
			// The notes section is hidden when notes are null or empty.
			if (point.notes != null && point.notes.length() > 0) {
				notesView.setVisibility(LinearLayout.VISIBLE);
			} else {
				notesView.setVisibility(LinearLayout.GONE);
			}
			TextView notes = (TextView) mView.findViewById(R.id.notes);
			TextView notesLbl = (TextView)mView.findViewById(R.id.notesLbl);
			UiUtils.appendToView(notesLbl, UiUtils.setTextResource(R.string.label_note, notesLbl), ":");
			notes.setText(point.notes);
			TextView bearing = (TextView)mView.findViewById(R.id.bearing);
			bearing.setText(GeoFormat.padDegreesToThree(Math.round(point.bearing)));
			TextView dlt = (TextView) mView.findViewById(R.id.delete);
			dlt.setOnClickListener(this);
			dlt.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
			TextView mv = (TextView) mView.findViewById(R.id.edit);
			mv.setOnClickListener(this);
			mv.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_move));
			TextView edt = (TextView) mView.findViewById(R.id.mark);
			edt.setOnClickListener(this);
			edt.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_edit));
			TextView wtch = (TextView) mView.findViewById(R.id.watch);
			wtch.setOnClickListener(this);
			wtch.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
			// Tapping anywhere on the window body closes it, which runs onClose.
			mView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					BuoyInfoWindow.this.close();
				}
			});
		}
	}
}
