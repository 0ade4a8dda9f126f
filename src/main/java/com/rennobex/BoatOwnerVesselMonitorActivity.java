/*
 * Shows one vessel's recorded track, or merged grid cells for all expeditions, on an osmdroid map,
 * together with stored border areas, a heading arrow with the last fix time, and a popup menu for
 * filing reports and warnings. onCreate sets up the map and its offline tile archives and reads
 * the vessel id from the intent. It then queues either TrackLoadTask (id above zero) or
 * TrackerSyncTask, and always a BorderLoadTask. Those tasks fill the shared lists borderPolygons,
 * borderPolylines, trackPolylines, vesselList and markerManager.markers, and each ends by calling
 * redrawOverlays, which rebuilds the map's overlay list from those lists in a fixed order. Menu
 * actions go through ReportSubmitTask, which may upload a screenshot first and closes the activity
 * when the server returns a positive result.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Border;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import unnamed.BaseActivity;
import unnamed.ContourOverlay;
import unnamed.GridOverlayManager;
import unnamed.VesselMapListener;
import unnamed.ShareTextOnTouchListener;
import unnamed.TrackInfoPanel;
import unnamed.WarningCancelTouchListener;
import unnamed.OverlayFactory;
import unnamed.ArchiveTileProvider;
import unnamed.DateUtils2;
import unnamed.CenterMarkerOverlay;
import unnamed.ServerApi;
import unnamed.UiUtils;
import unnamed.MapMarkerOverlay;
import unnamed.CodedException;
import unnamed.GeoFormat;
import unnamed.TrackOverlays;
import unnamed.GeoEvent;
import unnamed.TrackPositionListener;
import unnamed.JsonHelper;
import unnamed.Expedition;
import unnamed.GridCell;

public class BoatOwnerVesselMonitorActivity 
	extends BaseActivity
	implements View.OnClickListener,
		TrackPositionListener {
	
    /**
     * Uses 12-hour "hh" with an AM/PM marker; showWarningDialog uses this format for gap start and
     * end times in its messages.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
    /**
     * timeFormat and dateFormat give the two text lines drawn under the heading arrow in
     * VesselOverlay.draw.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Set by sendReport for report codes other than the six-star one; ReportSubmitTask uploads it
     * whenever it is non-null.
     */
    public Bitmap screenshot;
	/**
	 * onCreate starts a new TrackerSyncTask only when this is null or has FINISHED.
	 */
	public TrackerSyncTask positionTask;
	
	/**
	 * From the intent extra "extra"; a value above zero selects track mode, and it also serves as
	 * the database track id, the server vessel id and the screenshot file name.
	 */
	public int vesselId;
	/**
	 * From the intent extra "extra1"; stored as ownerId when a downloaded track is saved.
	 */
	public int extraMode;

	/**
	 * Shows infoPanel.playbackSpeed after the increase or decrease button changes it.
	 */
	public TextView speedLabel;
	public Button increaseButton;
	public Button decreaseButton;
	
	/**
	 * onCreate labels the five legend views "< 20%" through "< 100%".
	 */
	public TextView colorLegend1;
	public TextView colorLegend2;
	public TextView colorLegend3;
	public TextView colorLegend4;
	public TextView colorLegend5;
	
	
	/**
	 * Starts INVISIBLE in onCreate and becomes visible on the first redrawOverlays call, so the
	 * menu only appears once something has been drawn.
	 */
	public ImageView popupButton;
	
	/**
	 * Created only in TrackLoadTask.onPostExecute; until then it is null, so the speed buttons and
	 * the location labels in redrawOverlays do nothing.
	 */
	public TrackInfoPanel infoPanel;
    /**
     * Holds the event markers built by TrackLoadTask; its visible flag is true while that list is
     * being rebuilt, and redrawOverlays adds the markers only when it is false.
     */
    public MapMarkerOverlay markerManager;
	/**
	 * Re-added on every rebuild in redrawOverlays and switched on or off by taps on
	 * distanceToolView.
	 */
	public ContourOverlay measureTool;
	public TextView distanceToolView;
	
	
	/**
	 * Returning true marks the click as handled, so taps on the track's start and end markers run
	 * no further handling.
	 */
	public Marker.OnMarkerClickListener markerClickListener = new Marker.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker, MapView mapView) {
			return true;
		}
		
	};


    public TextView currLocationView;
    public TextView centerLocationView;
    public TextView zoomView;

    /**
     * Passed to the decodeResource calls in this class; no value is assigned to it here, so those
     * calls receive null.
     */
    public BitmapFactory.Options bitmapOptions;

    /**
     * When true, redrawOverlays empties the overlay list and rebuilds nothing; updateHandler sets
     * it back to false before it redraws.
     */
    public boolean overlaysCleared = false;

    /**
     * Set in onCreate before any task is started; TrackLoadTask and showWarningDialog read
     * resources and strings through it.
     */
    public static Context appContext;
    /**
     * Starts as a bare icon overlay from onCreate; TrackLoadTask replaces it with its own overlay
     * holding the start and end arrow markers.
     */
    public CenterMarkerOverlay vesselIconOverlay;

    /**
     * Last position passed to redrawOverlays; onPositionChanged uses it as the other end when
     * computing bearing.
     */
    public GeoPoint mapCenter;
    /**
     * One GeoPoint object that is updated in place on each redraw rather than replaced, so any
     * holder of the reference sees the new position.
     */
    public GeoPoint centerPoint;

    /**
     * Whole degrees from GeoFormat.bearing; VesselOverlay.draw rotates the arrow by this value.
     */
    public int bearing;
    /**
     * Time of the last fix in milliseconds; zero suppresses the time and date text under the
     * arrow.
     */
    public long lastTimeMillis;
    public String lastStatusText;
    
	/**
	 * Border types 1 and 2 become filled polygons here. borderPolylines takes every other border
	 * type plus every track segment, and trackPolylines repeats only the track segments so
	 * refreshTrack can remove them again.
	 */
	public ArrayList<Polygon> borderPolygons = new ArrayList<Polygon>();
	public ArrayList<Polyline> borderPolylines = new ArrayList<Polyline>();
	public ArrayList<Polyline> trackPolylines = new ArrayList<Polyline>();
	
	/**
	 * onCreate sets CEILING rounding, so 2.31 formats as "2.4" and -2.31 as "-2.3".
	 */
	public DecimalFormat decimalFormat = new DecimalFormat("0.0");
	/**
	 * Builds grid overlays from vesselList, with 10 as the first argument in both shown calls, and
	 * adds them to the map during each rebuild.
	 */
	public GridOverlayManager pathOverlay;
	/**
	 * Cleared and refilled by TrackerSyncTask on its background thread, with one GridCell per
	 * distinct gridKey.
	 */
	public ArrayList<GridCell> vesselList = new ArrayList<GridCell>();
	public MapView mapView;


    /**
     * Item overlay that always holds a single item at the current vessel position, set by
     * redrawOverlays, and draws the rotated heading arrow and the fix time beside it.
     */
    public class VesselOverlay
            extends ItemizedIconOverlay<OverlayItem> {
        public VesselOverlay(List<OverlayItem> paramList, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> paramOnItemGestureListener,
                             Context paramContext) {
            // The gesture listener argument is dropped and null is passed to the superclass
            // instead.
            super(paramList, null, paramContext);
        }

        /**
         * Returning false lets touch events fall through to the map, so panning and zooming still
         * work over the arrow.
         */
        @Override
        public boolean onTouchEvent(MotionEvent me, MapView mv) {
            return false;
        }

        /**
         * Single taps are reported as handled, so they are not passed on to other overlays.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent, MapView paramMapView) {
            return true;
        }
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);

            // Only the first item is read; redrawOverlays clears the list and adds exactly one
            // item per rebuild.
            if(!overlayItems.isEmpty()){
                GeoPoint localGeoPoint = (GeoPoint) overlayItems.get(0).getPoint();

                Point localPoint1 = new Point();
                Paint paint = new Paint();

                mapView.getProjection().toPixels(localGeoPoint, localPoint1);

                paint.setColor(Color.BLACK);
                paint.setTextSize(30.0F);
                paint.setFakeBoldText(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);

                // The arrow is decoded again on every draw, then rotated by a matrix. The rotated
                // bitmap's bounds grow with the angle: a 40 by 40 arrow turned 45 degrees comes
                // back about 57 by 57, and the UiUtils offsets below use that grown size.
                Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.drawable.direction_arrow_small, bitmapOptions);

                // Rotate the arrow to the current heading
                Matrix matrix = new Matrix();
                matrix.postRotate((float)bearing);
                arrow = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
                // Paired with the restore call after the text is drawn.
                canvas.save();

                canvas.drawBitmap(arrow, (float)UiUtils.rightOffset(arrow, 2, localPoint1.x), (float)UiUtils.bottomOffset(arrow, 2, localPoint1.y), null);

                // ascent is negative, so this sum is usually negative; centerOffset uses it when
                // placing the two text lines.
                float f2 = paint.descent() + paint.ascent();
                if(lastTimeMillis > 0L) {
                    // Draws the time line and continues with the date line below it
                    canvas.drawText(UiUtils.drawText(canvas,
                            new StringBuffer().append(timeFormat.format(new Date(lastTimeMillis))).toString(),
                            UiUtils.rightOffset(arrow, 2, localPoint1.x),
                            UiUtils.centerOffset((int)f2, -10, 2, (localPoint1.y - arrow.getHeight())),
                            paint)
                            .append(dateFormat.format(new Date(lastTimeMillis))).toString(),
                            UiUtils.rightOffset(arrow, 2, localPoint1.x),
                            UiUtils.centerOffset((int)f2, 40, 2, (localPoint1.y - arrow.getHeight())),
                            paint);
                }
                // Balances the save call above, leaving the canvas state as the map drew it.
                canvas.restore();
            }

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e, MapView mapView) {
            return true;
        }
    }

    public Handler handler = new Handler();
    /**
     * The same list object is handed to vesselOverlay in onCreate, so clearing and refilling it
     * here changes what that overlay draws.
     */
    public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();


    /**
     * Redraws with the current map center as the vessel position, which moves the arrow item to
     * the middle of the screen.
     */
    public Runnable centerUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            BoatOwnerVesselMonitorActivity.this.redrawOverlays(
                    BoatOwnerVesselMonitorActivity.this.mapView.getMapCenter().getLatitude(),
                    BoatOwnerVesselMonitorActivity.this.mapView.getMapCenter().getLongitude());
        }
    };

    /**
     * Rebuilds the grid overlays from vesselList and redraws at the current map center.
     * overlaysCleared is reset first so that redrawOverlays rebuilds the overlays instead of only
     * clearing them.
     */
    public final Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message paramMessage)
        {
            BoatOwnerVesselMonitorActivity.this.overlaysCleared = false;
            BoatOwnerVesselMonitorActivity.this.pathOverlay.buildOverlays(10.0D,
                    BoatOwnerVesselMonitorActivity.this.vesselList);

            BoatOwnerVesselMonitorActivity.this.redrawOverlays(
                    BoatOwnerVesselMonitorActivity.this.mapView.getMapCenter().getLatitude(),
                    BoatOwnerVesselMonitorActivity.this.mapView.getMapCenter().getLongitude());
        }
    };

    /**
     * Bearing is computed before the redraw because redrawOverlays overwrites mapCenter with the
     * new fix. With the flag true it runs from the previous center to the new fix, otherwise from
     * the fix back to the center. On the first fix mapCenter is null and bearing keeps its earlier
     * value, which is 0 at the start.
     */
    @Override
    public void onPositionChanged(GeoEvent paramGeoEvent, boolean paramBoolean)
    {
        if (this.mapCenter != null) {
            if (paramBoolean) {
                this.bearing = ((int)GeoFormat.bearing(this.mapCenter.getLatitude(), this.mapCenter.getLongitude(),
                        paramGeoEvent.latitude, paramGeoEvent.longitude));
            } else {
                this.bearing = ((int)GeoFormat.bearing(paramGeoEvent.latitude, paramGeoEvent.longitude,
                        this.mapCenter.getLatitude(), this.mapCenter.getLongitude()));
            }
        }
        // These are stored before the redraw so VesselOverlay.draw and the status label pick them
        // up during the same rebuild.
        this.lastTimeMillis = paramGeoEvent.time;
        lastStatusText = paramGeoEvent.statusText;


        redrawOverlays(paramGeoEvent.latitude, paramGeoEvent.longitude);
    }

    /**
     * Rebuilds the map's overlay list in a fixed order: border polygons, the vessel icon overlay,
     * border and track polylines, the arrow overlay, the measure tool, grid overlays, then event
     * markers. Later entries draw on top of earlier ones. The zoom label is updated in both
     * branches.
     */
    public void redrawOverlays(double paramDouble1, double paramDouble2)
    {
        popupButton.setVisibility(View.VISIBLE);

        if (this.overlaysCleared == true) {
            this.mapView.getOverlays().clear();
        }
        else {

            // The returned point becomes mapCenter and is used below for the map center and the
            // arrow item.
            this.mapCenter = UiUtils.clearOverlaysAndCreatePoint(this.mapView, paramDouble1, paramDouble2);

            if(this.centerPoint == null)
                this.centerPoint = new GeoPoint(this.mapCenter);
            else {
                this.centerPoint.setLatitude(this.mapCenter.getLatitude());
                this.centerPoint.setLongitude(this.mapCenter.getLongitude());
            }

            mapView.getController().setCenter(mapCenter);

            // Polygons go in before the polylines, so track segments and border lines are drawn
            // over the filled areas.
            mapView.getOverlays().addAll(borderPolygons);
            mapView.getOverlays().add(vesselIconOverlay);
            mapView.getOverlays().addAll(borderPolylines);

            overlayItems.clear();
            OverlayItem item = new OverlayItem("", "", "", mapCenter);

            overlayItems.add(item);
            mapView.getOverlays().add(vesselOverlay);

            measureTool.addToMap();
            this.pathOverlay.addOverlaysToMap();

            // Skipped while TrackLoadTask has visible set to true, so a half-built marker list is
            // never added to the map.
            if(!this.markerManager.visible) {
                this.markerManager.mapView.getOverlays().addAll(this.markerManager.markers);
            }

            UiUtils.appendCoordinatePair(paramDouble1, true, new StringBuffer(), "\n", paramDouble2, false);

            // infoPanel supplies the location text; before a track loads there is nothing to show,
            // so both labels keep their old text.
            if(this.infoPanel != null) {
                this.currLocationView.setText(this.infoPanel.locationText);
                this.centerLocationView.setText(DateUtils2.decodeSafely(lastStatusText));
            }

            this.mapView.invalidate();
        }

        // For example, zoom 12 with a maximum of 18 shows "Zoom: 12(18)".
        this.zoomView.setText(UiUtils.newStringBuilder("Zoom: ").append(this.mapView.getZoomLevel()).append("(")
                .append(this.mapView.getMaxZoomLevel()).append(")").toString());
    }

	/**
	 * Created in onCreate over overlayItems and re-added on every rebuild.
	 */
	public VesselOverlay vesselOverlay; 
          
	/**
	 * Dispatch compares view identity against the stored fields, so each listener registration in
	 * onCreate must pass one of these views.
	 */
	@Override
	public void onClick(View v) {
        if (v == popupButton) {

    		PopupMenu popup = new PopupMenu(BoatOwnerVesselMonitorActivity.this, popupButton);
    		popup.getMenuInflater().inflate(R.menu.popupmenu_fd, popup.getMenu());

    		// Force the popup menu to show its item icons
    		try {
    		    // Reflection finds the popup's private "mPopup" helper and calls
    		    // setForceShowIcon(true) on it. If that field or method is absent, the exception
    		    // is printed and the menu simply shows without icons.
    		    Field[] fields = popup.getClass().getDeclaredFields();
    		    for (Field field : fields) {
    		        if ("mPopup".equals(field.getName())) {
    		            field.setAccessible(true);
    		            Object menuPopupHelper = field.get(popup);
    		            Class<?> classPopupHelper = Class.forName(menuPopupHelper
    		                    .getClass().getName());
    		            Method setForceIcons = classPopupHelper.getMethod(
    		                    "setForceShowIcon", boolean.class);
    		            setForceIcons.invoke(menuPopupHelper, true);
    		            break;
    		        }
    		    }
    		} catch (Exception e) {
    		    e.printStackTrace();
    		}
    		
    		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
    			
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {					
    				
    				if(item.getItemId() == R.id.violation) {

    				}
    				else if(item.getItemId() == R.id.warning) {
    					
    				}
    				else if(item.getItemId() == R.id.noRecords) {
    					// sendReport submits the six-star code right away; every other code first
    					// captures and attaches a screenshot.
    					sendReport(BoatOwnerVesselMonitorActivity.this, "******", "No Records found.");
    				}
    				else if(item.getItemId() == R.id.deviceTurnedOFF) {
    					// eventCode 1 here and 2 for the warning variant below; the dialog only
    					// passes it on to the save button's listener.
    					showWarningDialog(BoatOwnerVesselMonitorActivity.this, 1);
    				}
    				else if(item.getItemId() == R.id.illegalFishing) {
    					sendReport(BoatOwnerVesselMonitorActivity.this, "*", "Fishing activity into protected area.");
    				}
    				else if(item.getItemId() == R.id.illegalRunning) {
    					sendReport(BoatOwnerVesselMonitorActivity.this, "*", "Running activity into protected area.");    					
    				}
    				else if(item.getItemId() == R.id.tokenNotClosed) {
    					sendReport(BoatOwnerVesselMonitorActivity.this, "*******", "TOKEN not closed.");
    					
    				}
    				else if(item.getItemId() == R.id.normal) {
    					markNormal(BoatOwnerVesselMonitorActivity.this);
    				}
    				else if(item.getItemId() == R.id.warningNoRecords) {
    					sendWarning(BoatOwnerVesselMonitorActivity.this, "******", "No Records found.");
    				}
    				else if(item.getItemId() == R.id.warningDeviceTurnedOFF) {
    					showWarningDialog(BoatOwnerVesselMonitorActivity.this, 2);
    				}
    				else if(item.getItemId() == R.id.warningIllegalFishing) {
    					sendWarning(BoatOwnerVesselMonitorActivity.this, "*", "Fishing activity into protected area.");
    				}
    				else if(item.getItemId() == R.id.warningIllegalRunning) {
    					sendWarning(BoatOwnerVesselMonitorActivity.this, "*", "Running activity into protected area.");    					
    				}
    				else if(item.getItemId() == R.id.warningTokenNotClosed) {
    					sendWarning(BoatOwnerVesselMonitorActivity.this, "*******", "TOKEN not closed.");
    					
    				}
    				else if(item.getItemId() == R.id.refresh) {
    					// Drops the cached track so TrackLoadTask fetches it again from the
    					// server.
    					refreshTrack(BoatOwnerVesselMonitorActivity.this);
    				}
    				else if(item.getItemId() == R.id.resolved) {
    					markResolved(BoatOwnerVesselMonitorActivity.this);
    				}
    				
    				// Returns true for every item, so the menu treats the selection as handled
    				// even when no branch matched.
    				return true;
    			}
    		});
    		
    		popup.show();			
        	
        	
        }
        else if (this.increaseButton == v) {
            // infoPanel exists only after a track has loaded; in grid mode the button has no
            // effect.
            if (this.infoPanel != null) {
            	
            	this.infoPanel.increaseSpeed();
            	// The label is rewritten from playbackSpeed, so it shows whatever value infoPanel
            	// settled on after the change.
            	UiUtils.appendIntToView(UiUtils.newStringBuilder(""), this.infoPanel.playbackSpeed, this.speedLabel);
            }
        }
        else if (this.decreaseButton == v) {
            if (this.infoPanel != null) {
            	
            	this.infoPanel.decreaseSpeed();
            	UiUtils.appendIntToView(UiUtils.newStringBuilder(""), this.infoPanel.playbackSpeed, this.speedLabel);
            }
        }
        else if(v == distanceToolView) {
        	measureTool.toggle();
        }
	}
	
	
	/**
	 * Submits status "resolved" with null remark and message; a screenshot already stored in the
	 * activity is still uploaded.
	 */
	public static void markResolved(BoatOwnerVesselMonitorActivity activity) {
		
		activity.showProgress();
		activity.new ReportSubmitTask(null, "resolved", null).execute();
	}


	/**
	 * Deletes the stored track so the next TrackLoadTask downloads and saves it again. Old
	 * segments are removed from borderPolylines before trackPolylines is cleared, because
	 * removeAll needs that list's contents. This keeps the border lines and prevents the reloaded
	 * segments from doubling the old ones.
	 */
	public static void refreshTrack(BoatOwnerVesselMonitorActivity activity) {
		
		WayTrack track = FishTrackerApplication.database.getTrackById(activity.vesselId);            			            				
		if(track != null) {
			FishTrackerApplication.database.deleteTrack(track);
		}
		
		activity.borderPolylines.removeAll(activity.trackPolylines);
		activity.trackPolylines.clear();
		activity.showProgress();
		activity.new TrackLoadTask().execute();
	}


	/**
	 * Submits status "warned" without capturing a new screenshot.
	 */
	public static void sendWarning(BoatOwnerVesselMonitorActivity activity, String string, String string2) {
		
		activity.showProgress();
		activity.new ReportSubmitTask(string, "warned", string2).execute();
	}


	/**
	 * Builds the dialog's checkbox list from gaps in the stored track. A gap of more than 10 whole
	 * minutes gives a "turned off" message; otherwise a jump over 1000 (haversineDistance units)
	 * gives a message with the distance. With no stored track the list is empty.
	 */
	public static void showWarningDialog(BoatOwnerVesselMonitorActivity activity, final int eventCode) {
		LayoutInflater inflater = (LayoutInflater) activity
	            .getSystemService(LAYOUT_INFLATER_SERVICE);
		
		final View popupView = inflater.inflate(R.layout.warning_pop, null, false);		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(popupView);
		
		ListView listView = (ListView) popupView.findViewById(R.id.reasonList);
		
		ArrayList<String> warnings = new ArrayList<String>();
		
		WayTrack track = FishTrackerApplication.database.getTrackById(activity.vesselId);            			            				
		if(track != null) {
			ArrayList<GeoEvent> events = FishTrackerApplication.database.getGeoEvents(track);
			// Zero latitude and longitude mean unset, so a fix exactly at 0,0 is taken as a fresh
			// start point.
			double latitude = 0.0;
			double longitude = 0.0;
			
			for (int i = 0; i < events.size(); i++) {
				GeoEvent fixPoint = events.get(i);
				if (latitude == 0 && longitude == 0) {
					latitude = fixPoint.latitude;
					longitude = fixPoint.longitude;
				}
				double distance = 0.0;
				if(i > 0) {
					GeoEvent lastPoint = events.get(i-1);
					long diff = fixPoint.time - lastPoint.time;
					// Distance runs from the previous fix, kept in latitude and longitude, to this
					// one; the first event is never compared.
					distance = GeoFormat.haversineDistance(latitude, longitude, fixPoint.latitude, fixPoint.longitude);
					latitude = fixPoint.latitude;
					longitude = fixPoint.longitude;
					
					// toMinutes truncates, so a gap of 10 min 59 s counts as 10 and is not
					// reported. A gap of 125 minutes gives "2 hour 5 mins"; exactly 120 gives "2
					// hour " with no minutes part.
					if(TimeUnit.MILLISECONDS.toMinutes(diff) > 10) {

		                long timeSpent = TimeUnit.MILLISECONDS.toMinutes(diff);
		                long hours = timeSpent / 60;
		                long mins = timeSpent % 60;
		                StringBuffer timeSpentStrBuffer = new StringBuffer();
		                
		                if(hours > 0) {
		                	timeSpentStrBuffer.append(hours);
		                	timeSpentStrBuffer.append(" hour ");
		                }
		                	
		                if(mins > 0){
		                	timeSpentStrBuffer.append(mins);
		                	timeSpentStrBuffer.append(" mins");
		                }
		                
		                String fromTimeStr = DateUtils2.formatMillis(lastPoint.time, dateTimeFormat);
		                String toTimeStr = DateUtils2.formatMillis(fixPoint.time, dateTimeFormat);
		                
		                String message = activity.getString(
		                		R.string.label_device_turned_off_message, timeSpentStrBuffer.toString(), fromTimeStr, toTimeStr);
		                					
						warnings.add(message);
					
					}
					else if(distance > 1000) {

		                // Here hours is always 0 because the gap is at most 10 minutes, so the
		                // text is "N mins", or empty for a gap under one minute.
		                long timeSpent = TimeUnit.MILLISECONDS.toMinutes(diff);
		                long hours = timeSpent / 60;
		                long mins = timeSpent % 60;
		                StringBuffer timeSpentStrBuffer = new StringBuffer();
		                
		                if(hours > 0) {
		                	timeSpentStrBuffer.append(hours);
		                	timeSpentStrBuffer.append(":");
		                }
		                	
		                if(mins > 0){
		                	timeSpentStrBuffer.append(mins);
		                	timeSpentStrBuffer.append(" mins");
		                }
		                
		                String fromTimeStr = DateUtils2.formatMillis(lastPoint.time, dateTimeFormat);
		                String toTimeStr = DateUtils2.formatMillis(fixPoint.time, dateTimeFormat);
		                
		                String message = appContext.getString(
		                		R.string.label_device_off_message, (int) distance, timeSpentStrBuffer.toString(), fromTimeStr, toTimeStr);
		                					
						warnings.add(message);						
					}
				}

				
        	}
		}		
				
		
		
		// The adapter keeps the set of checked messages; the save listener receives it along with
		// the remarks field and eventCode.
		final WarningAdapter adapter = activity.new WarningAdapter(activity, warnings);
		listView.setAdapter(adapter);
		
		final EditText remarks = (EditText) popupView.findViewById(R.id.remarks);
		
		final AlertDialog alert = builder.create();		

		Button saveBtn = (Button) popupView.findViewById(R.id.save);
		// Both buttons get touch listeners rather than click listeners, and each listener also
		// receives the dialog so it can act on it.
		saveBtn.setOnTouchListener(new ShareTextOnTouchListener(activity, adapter, remarks, eventCode, alert));
		
		Button cancelBtn = (Button) popupView.findViewById(R.id.cancel);
		cancelBtn.setOnTouchListener(new WarningCancelTouchListener(activity, alert));
		
		alert.show();
		
		
	}


	/**
	 * Submits status "normal" with empty remark and message.
	 */
	public static void markNormal(BoatOwnerVesselMonitorActivity activity) {
		
		activity.showProgress();
		activity.new ReportSubmitTask("", "normal", "").execute();
	}


	/**
	 * The six-star code goes straight to ReportSubmitTask. Any other code first captures the whole
	 * window as a bitmap and scales it to 512 pixels wide, keeping the aspect ratio. If the
	 * capture throws, the error is printed and no report is sent.
	 */
	public static void sendReport(BoatOwnerVesselMonitorActivity activity, String string, String string2) {
		
		if("******".equals(string)) {
			activity.showProgress();
			activity.new ReportSubmitTask(string, "open", string2).execute();
		}
		else {
			try {
				
				// Attach a 512 px wide screenshot of the current screen
				View v = activity.getWindow().getDecorView().getRootView();
				v.setDrawingCacheEnabled(true);
				// The bitmap is copied before the cache is disabled, because disabling the drawing
				// cache releases the cached bitmap.
				Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());			
				v.setDrawingCacheEnabled(false);
				
				int w = 512;
				double height = bitmap.getHeight();
				double width = bitmap.getWidth();
				// w is an int but width is a double, so the division is not truncated. A 1080 by
				// 1920 screen gives scale 0.474 and nh = 910.
				double scale = w / width;
				
				int nh = (int) (height * scale);
				activity.screenshot = Bitmap.createScaledBitmap(bitmap, w, nh, true);			
				activity.showProgress();
				activity.new ReportSubmitTask(string, "open", string2).execute();
			}
			catch(Throwable t) {
				t.printStackTrace();
			}
		}
		
	}


	/**
	 * Sends one status change for vesselId. errorCode stays 0 unless submitReport throws a
	 * CodedException, and onPostExecute uses it to choose between closing the activity and
	 * handleHttpError.
	 */
	public class ReportSubmitTask extends AsyncTask<Void, Void, Integer> {
		
		public int errorCode = 0;
		public String remark;
		public String status;
		public String message;
		
		public ReportSubmitTask(String remark, String status, String message) {
			
			this.remark = remark;
			this.status = status;
			this.message = message;
		}

		@Override
		public Integer doInBackground(Void... params) {
			
			String imageFileName = "";
			
			// The image is uploaded first as "<vesselId>.jpg", and the same name goes to
			// submitReport. Without a screenshot an empty name is sent.
			if(screenshot != null) {
				imageFileName = new StringBuilder().append(vesselId).append(".jpg").toString();
				ServerApi.instance.uploadImage(screenshot, imageFileName, "http://www.vessel-tracker.example:3001/api/Containers/hardware/upload");
			}
			
			try {
				return ServerApi.instance.submitReport(vesselId, message, status, remark, imageFileName);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			
			// Reached only after a CodedException, with errorCode already set.
			return 0;
		}
		
		@Override
		public void onPostExecute(Integer result) {

			hideProgress();
			
			// With no error, the activity closes only for a positive result; a result of 0 just
			// hides the progress indicator and stays on screen.
			if(errorCode == 0) {
				if(result > 0) {
					finish();
				}
			}
			else {
				BoatOwnerVesselMonitorActivity.this.handleHttpError(errorCode);
			}
		}
	}
	
	/**
	 * Reads every stored border in the background and turns it into map shapes, then redraws on
	 * the UI thread. Type 1 gets a red outline and a translucent red fill (alpha 100 of 255). Type
	 * 2 gets a translucent yellow fill and keeps the default outline colour. All other types
	 * become 10-pixel red polylines.
	 */
	public class BorderLoadTask extends AsyncTask<Double, Integer, Void> {
		
		@Override
		public Void doInBackground(Double... params) {
			
			ArrayList<Border> borders = FishTrackerApplication.database.getBorders();
			
			for (Border border : borders) {
				
				ArrayList<GeoPoint> pointList = border.toGeoPoints();
				if(border.type == 1 ||
						border.type == 2) {

					Polygon polygon = new Polygon(mapView);
					polygon.setPoints(pointList);
					
					Paint paint = polygon.getOutlinePaint();
					if(border.type == 1) {
						paint.setColor(Color.RED);
						polygon.setFillColor(Color.argb(100, 255, 0, 0));						
					}
					else if(border.type == 2) {
						polygon.setFillColor(Color.argb(100, 255, 255, 0));
					}
					
					paint.setStrokeWidth(1);
					paint.setPathEffect(new CornerPathEffect(0));
					paint.setAntiAlias(true);
					
					borderPolygons.add(polygon);
				}					
				else{ 
					Polyline polyline = new Polyline();
					// Only polyline borders with no points are skipped; polygons are added even
					// when empty.
					if(pointList.size() > 0) {
						polyline.setPoints(pointList);
					
						Paint paint = polyline.getPaint();
						paint.setColor(Color.RED);
						paint.setStrokeWidth(10f);
						paint.setPathEffect(new CornerPathEffect(10));
						paint.setAntiAlias(true);
					
						borderPolylines.add(polyline);
					}
				}

			}

			return null;
		}
		
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread once every border has been added, so the rebuild includes all
			// of them.
			redrawOverlays(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());			
		}
	}

	/**
	 * Fetches every expedition for the vehicle id passed to execute (onCreate passes 1) and merges
	 * their grid cells by gridKey. The first cell seen for a key is kept, and later duplicates
	 * only add their timestamp to it. The overlays are built in the background, and the redraw at
	 * the chosen position happens on the UI thread.
	 */
	public class TrackerSyncTask extends AsyncTask<Integer, Void, Void> {

		public double latitude = 0.0;
		public double longitude = 0.0;
		
		TrackerSyncTask() {
		}
		
		@Override
		public Void doInBackground(Integer... params) {
			
			HashMap<String, GridCell> vesselMap = new HashMap<String, GridCell>();
			// Cleared on the background thread before the fetch, so a failed fetch leaves the list
			// empty.
			vesselList.clear();

			// Merge the grid cells of all expeditions by key
			try {
				int vid = params[0];
				ArrayList<Expedition> exlist = ServerApi.instance.getExpeditions(vid);
				for (Expedition expedition : exlist) {
					
					for(GridCell gridCell : expedition.grids) {
						
						
						GridCell cell = vesselMap.get(gridCell.gridKey());
						if(cell == null) {
							
							vesselMap.put(gridCell.gridKey(), gridCell);							
						}
						else {
							cell.addTime(gridCell.timestamp);
						}						
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// HashMap order is not fixed, so the map is centred on the first point of whichever
			// non-empty cell comes last; with no cells the redraw goes to 0,0.
			for (Object gridId : vesselMap.keySet()) {
				
				GridCell vgrid = vesselMap.get(gridId);
				vesselList.add(vgrid);	
				
				if(vgrid.gridPoints.size() > 0) {
					
					latitude = vgrid.gridPoints.get(0).getLatitude();
					longitude = vgrid.gridPoints.get(0).getLongitude();
				}
			}

			pathOverlay.buildOverlays(10, vesselList);
			return null;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		public void onPostExecute(Void result) {

			hideProgress();
			
			redrawOverlays(latitude, longitude);
		}
	}	

	/**
	 * Loads the track from the database or, failing that, the server, then builds everything drawn
	 * for it. That covers start and end arrow markers, speed-coloured segments published one at a
	 * time to the UI thread, and event markers for time gaps, jumps, the first border entry and
	 * distant start or end points. The events are returned so onPostExecute can build infoPanel
	 * from them.
	 */
	public class TrackLoadTask extends AsyncTask<Void, Polyline, ArrayList<GeoEvent>> {
		
		public CenterMarkerOverlay markerOverlay;
		public double latitude = 0;
		public double longitude = 0;
		public int errorCode = 0;
		
		@Override
		public ArrayList<GeoEvent> doInBackground(Void... params) {
			
	    	ArrayList<GeoEvent> events = new ArrayList<GeoEvent>();
	    	JsonHelper server_status = null;
	    	
    		markerOverlay = new CenterMarkerOverlay();
    		Bitmap bmp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, bitmapOptions);    				    		    						
    		Bitmap bitmapArrow = BitmapFactory.decodeResource(BoatOwnerVesselMonitorActivity.this.getResources(), R.drawable.moreinfo_arrow, bitmapOptions);    				    		    						
    		
    		markerOverlay.setIcon(bmp);
    		
    		// Use the saved track if present, otherwise download and store it
    		WayTrack track = FishTrackerApplication.database.getTrackById(vesselId);            			            				
    		if(track != null) {
    			events = FishTrackerApplication.database.getGeoEvents(track);
    		}
    		else {
    			try {
    				server_status = ServerApi.instance.getTrackEvents(vesselId);

    				// Only status 1001 with an "events" array creates and stores a track; any
    				// other status leaves events empty and errorCode at 0.
    				if(server_status.intValue == 1001) {
    					JSONObject jObject = new JSONObject(server_status.stringValue);
    					JSONArray posArray = JsonHelper.optJSONArray(jObject, "events");
        				if(posArray != null) {
                			
                			track = new WayTrack();
                			track.trackId = vesselId;            			
                			track.ownerId = extraMode;
        					// The track row is saved before its events; each event gets trackId
        					// set to vesselId before the batch save.
        					FishTrackerApplication.database.saveTrack(track);
        					
                			GeoEvent geoEvent;
                			for(int i = 0; i < posArray.length(); i++) {

        						geoEvent = GeoEvent.fromJson(posArray.getJSONObject(i));
        						geoEvent.trackId = vesselId;
        						events.add(geoEvent);
        					}
                			
                			FishTrackerApplication.database.saveGeoEvents(events);
                		}

	    			}
    			} catch (CodedException ce) {
    				ce.printStackTrace();
    				errorCode = ce.code;
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
			
			if(events.size() > 0) {
				// The event returned by UiUtils.fromEnd(events, 1) sets the map center and, below,
				// the second arrow marker.
				GeoEvent firstGeoEvent = (GeoEvent) UiUtils.fromEnd(events, 1);				
				latitude = firstGeoEvent.latitude;
				longitude = firstGeoEvent.longitude;				
			}

			if(events.size() > 1) {
				
				// One drawable is shared by the start and end markers; both use the click listener
				// that consumes taps.
				BitmapDrawable icon = new BitmapDrawable(getResources(), bitmapArrow);
				
				Marker m = new Marker(mapView);
    			m.setPosition(events.get(0).toGeoPoint());
    			m.setIcon(icon);
                m.setOnMarkerClickListener(markerClickListener);
                
                markerOverlay.add(m);
        		
                m = new Marker(mapView);
    			m.setPosition(((GeoEvent) UiUtils.fromEnd(events, 1)).toGeoPoint());
    			m.setIcon(icon);
                m.setOnMarkerClickListener(markerClickListener);
    			
    			markerOverlay.add(m);
			}
			
			
			// Split the track into speed-coloured polylines at jumps over 200 m
			List<GeoPoint> pointList = new ArrayList<GeoPoint>();
			List<Float> speeds = new ArrayList<Float>();
			double lastLat = 0;
			double lastLon = 0;
			for (GeoEvent loopEvent : events) {
				
				GeoPoint point = loopEvent.toGeoPoint();
				// The zero sentinel makes the first event's distance 0, so it always opens the
				// first segment.
				if (lastLat == 0 && lastLon == 0) {
					lastLat = loopEvent.latitude;
					lastLon = loopEvent.longitude;
				}
				double distance = GeoFormat.haversineDistance(lastLat, lastLon, loopEvent.latitude, loopEvent.longitude);
				lastLat = loopEvent.latitude;
				lastLon = loopEvent.longitude;
				
				// A jump closes the current segment, and the jumping event itself joins no
				// segment. For events A, B, C (far from B), D the segments are [A, B] and [D].
				if (distance > 200) {
					
					if (pointList.size() > 0) {
						
						Polyline polyline = OverlayFactory.createSpeedLine(speeds, 5, true);
						polyline.setPoints(pointList);
						
						Polyline[] polylines = new Polyline[1];
						polylines[0] = polyline;
						
						// publishProgress hands each segment to onProgressUpdate on the UI thread,
						// which adds it to the drawn lists.
						publishProgress(polylines);
						
						pointList = new ArrayList<GeoPoint>();
						speeds = new ArrayList<Float>();
					}					
				}
				else {
					pointList.add(point);
					// The factor 3.6 turns metres per second into km/h: 50 over 10 seconds gives
					// 18. The division is in double, so 0 seconds gives Infinity, or NaN when
					// distance is also 0, rather than an exception.
					speeds.add((float) ((loopEvent.distance / (double) loopEvent.seconds) * 3.6));
				}
	    	}

			if (pointList.size() > 0) {

				Polyline polyline = OverlayFactory.createSpeedLine(speeds, 5, true);
				polyline.setPoints(pointList);
				
				Polyline[] polylines = new Polyline[1];
				polylines[0] = polyline;
				
				publishProgress(polylines);
			}
    		
    		// visible is set to true during the rebuild so redrawOverlays skips the marker list,
    		// and reset to false at the end so the next redraw adds it.
    		if(!markerManager.visible)
    		{
  	    	  	markerManager.visible = true;

  	    	  	Bitmap circleIcon = BitmapFactory.decodeResource(markerManager.context.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, markerManager.bitmapOptions);
  	    	  	
  	    	  	markerManager.markers.clear();
  	    	  	Paint paint = new Paint();
    	        paint.setColor(Color.BLACK);
    	        paint.setTextSize(35);
    	        paint.setFakeBoldText(true);
    	        paint.setAntiAlias(true);

    	        ArrayList<Border> borders = FishTrackerApplication.database.getBorders();
    			double lastLat1 = 0;
    			double lastLon1 = 0;
    			
    			boolean boundaryEntryMarked = false;
				for (int i = 0; i < events.size(); i++) {

					GeoEvent loopEvent = events.get(i);
		        	if(lastLat1 == 0 && lastLon1 == 0) {
		        		lastLat1 = loopEvent.latitude;
		        		lastLon1 = loopEvent.longitude;
		        	}

		        	double distance = 0;
					if(i > 0) {
						GeoEvent lastPoint = events.get(i-1);
						long diff = loopEvent.time - lastPoint.time;
						
						// Unlike showWarningDialog, the gap check and the jump check below are
						// independent, so one event can get both markers.
						if(TimeUnit.MILLISECONDS.toMinutes(diff) > 10)				    			
						{
				    		Bitmap bitmap = BitmapFactory.decodeResource(markerManager.context.getResources(), R.drawable.notes_ind, markerManager.bitmapOptions);    				    		    			
				            BitmapDrawable icon = new BitmapDrawable(markerManager.context.getResources(), bitmap);
		        		    Marker marker = new Marker(markerManager.mapView);
		        		    		    		    		    		    		
		        	        UiUtils.setupMarker(loopEvent, marker, icon, markerManager);
				            
			                // Same hours and minutes text as the dialog: a 75-minute gap gives
			                // "1:15 mins".
			                long timeSpent = TimeUnit.MILLISECONDS.toMinutes(diff);
			                long hours = timeSpent / 60;
			                long mins = timeSpent % 60;
			                StringBuffer timeSpentStrBuffer = new StringBuffer();
			                
			                if(hours > 0) {
			                	timeSpentStrBuffer.append(hours);
			                	timeSpentStrBuffer.append(":");
			                }
			                	
			                if(mins > 0){
			                	timeSpentStrBuffer.append(mins);
			                	timeSpentStrBuffer.append(" mins");
			                }
			                
			                String fromTimeStr = DateUtils2.formatMillis(lastPoint.time, markerManager.dateFormat);
			                String toTimeStr = DateUtils2.formatMillis(loopEvent.time, markerManager.dateFormat);
			                
			                				                
			                String message = markerManager.context.getString(R.string.label_time_spent_message, 
			                		timeSpentStrBuffer.toString(), fromTimeStr, toTimeStr);
			                					
				               
			                marker.setRelatedObject(markerManager.new StopInfo(markerManager.context.getString(R.string.label_time_spent), 
				                	message));
			                
			                markerManager.markers.add(marker);
						}
    			
	        			// Distance is measured only from the second event on, against the previous
	        			// fix kept in lastLat1 and lastLon1.
	        			distance = GeoFormat.haversineDistance(lastLat1, lastLon1, loopEvent.latitude, loopEvent.longitude);
	        			
	        			lastLat1 = loopEvent.latitude;
	        			lastLon1 = loopEvent.longitude;
	        			if(distance > 200) {
			        		Bitmap bitmap = BitmapFactory.decodeResource(markerManager.context.getResources(), R.drawable.illegal, markerManager.bitmapOptions);    				    		    			
					        BitmapDrawable icon = new BitmapDrawable(markerManager.context.getResources(), bitmap);
	        		        Marker marker = new Marker(markerManager.mapView);
	        		        
	        	            UiUtils.setupMarker(loopEvent, marker, icon, markerManager);
	        	            
			                long timeSpent = TimeUnit.MILLISECONDS.toMinutes(diff);
			                long hours = timeSpent / 60;
			                long mins = timeSpent % 60;
			                StringBuffer timeSpentStrBuffer = new StringBuffer();
			                
			                if(hours > 0) {
			                	timeSpentStrBuffer.append(hours);
			                	timeSpentStrBuffer.append(":");
			                }
			                	
			                if(mins > 0){
			                	timeSpentStrBuffer.append(mins);
			                	timeSpentStrBuffer.append(" mins");
			                }
			                
			                String fromTimeStr = DateUtils2.formatMillis(lastPoint.time, markerManager.dateFormat);
			                String toTimeStr = DateUtils2.formatMillis(loopEvent.time, markerManager.dateFormat);
			                
			                				                
			                String message = markerManager.context.getString(R.string.label_device_off_message, 
			                		(int)distance, timeSpentStrBuffer.toString(), fromTimeStr, toTimeStr);
	        	            
	        	            marker.setRelatedObject(markerManager.new StopInfo(markerManager.context.getString(R.string.label_device_off), 
	        	            			message));
	        	            
	        	            markerManager.markers.add(marker);	        		        
			        	}
	        			
						// Mark only the first entry into a border area
						if(!boundaryEntryMarked) {
							
							for (Border border : borders) {
								
								ArrayList<GeoPoint> pointList1 = border.toGeoPoints();
								
								// Tested against each border in turn; the first match adds one
								// marker, and the check stops for the rest of the track.
								if(TrackOverlays.instance.containsPoint(pointList1, loopEvent.toGeoPoint())) {
									
									Bitmap bitmap = BitmapFactory.decodeResource(markerManager.context.getResources(), R.drawable.illegal, markerManager.bitmapOptions);    				    		    			
									BitmapDrawable icon = new BitmapDrawable(markerManager.context.getResources(), bitmap);
			        		        Marker marker = new Marker(markerManager.mapView);
			        		        
			        	            UiUtils.setupMarker(loopEvent, marker, icon, markerManager);
			        	            
			        	            // The message uses the time of the event before the one found
			        	            // inside the border.
			        	            String toTimeStr = DateUtils2.formatMillis(lastPoint.time, markerManager.dateFormat);
			        	            		        	            
			        	            String message = markerManager.context.getString(R.string.label_entered_boundary_message, 
					                		toTimeStr);
			        	            
			        	            marker.setRelatedObject(markerManager.new StopInfo(markerManager.context.getString(R.string.label_entered_boundary), 
			        	            			message));
			        	            
			        	            markerManager.markers.add(marker);
			        	            
			        	            boundaryEntryMarked = true;
			        	            break;
								}
							}
						}
	        		}
				}
				
				// The first and last events are each checked against
				// FishTrackerApplication.findNearestLocation; a result above 2000 adds a warning
				// marker. With a single event both checks test the same point.
				if(events.size() > 0) {

					GeoEvent loopEvent = events.get(0);

					double distance = FishTrackerApplication.findNearestLocation(loopEvent.latitude, loopEvent.longitude);
					if(distance > 2000) {
						
				        Bitmap bitmap = BitmapFactory.decodeResource(markerManager.context.getResources(), R.drawable.illegal, markerManager.bitmapOptions);    				    		    			
				        BitmapDrawable icon = new BitmapDrawable(markerManager.context.getResources(), bitmap);
	        		    Marker marker = new Marker(markerManager.mapView);
		        	    
		        	    UiUtils.setupMarker(loopEvent, marker, icon, markerManager);
	        	            
		        	    String message = markerManager.context.getString(R.string.label_device_not_turned_on_message, 
		                		(int)distance);

		        	    marker.setRelatedObject(markerManager.new StopInfo(markerManager.context.getString(R.string.label_device_not_turned_on), 
		        	    			message));
	        	            
		        	    markerManager.markers.add(marker);	      
					}
					
					loopEvent = events.get(events.size() - 1);
					
					distance = FishTrackerApplication.findNearestLocation(loopEvent.latitude, loopEvent.longitude);
					if(distance > 2000) {
						
				        Bitmap bitmap = BitmapFactory.decodeResource(markerManager.context.getResources(), R.drawable.illegal, markerManager.bitmapOptions);    				    		    			
				        BitmapDrawable icon = new BitmapDrawable(markerManager.context.getResources(), bitmap);
	        		    Marker marker = new Marker(markerManager.mapView);
		        	    
		        	    UiUtils.setupMarker(loopEvent, marker, icon, markerManager);
	        	            
		        	    String message = markerManager.context.getString(R.string.label_device_off_port_message, 
		                		(int)distance);

		        	    marker.setRelatedObject(markerManager.new StopInfo(markerManager.context.getString(R.string.label_device_off), 
		        	    			message));
	        	            
		        	    markerManager.markers.add(marker);	      
					}
				}
				
				// Clearing the flag lets the next redrawOverlays add the finished marker list.
				markerManager.visible = false;
    		}
			
			return events;
		}
		
		
		@Override
		public void onProgressUpdate(Polyline... values) {
			
			// The segment goes into the drawn list and into trackPolylines, so refreshTrack can
			// later remove exactly these.
			borderPolylines.add(values[0]);
			trackPolylines.add(values[0]);
		}
		
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		public void onPostExecute(ArrayList<GeoEvent> result) {
			hideProgress();
			// On a server error, no redraw happens and infoPanel stays unset.
			if(errorCode != 0) {
				handleHttpError(errorCode);
				return;
			}

	    	// The new overlay replaces the placeholder before the redraw, so the arrow markers
	    	// appear in the same rebuild.
	    	vesselIconOverlay = markerOverlay;
			redrawOverlays(latitude, longitude);
			mapView.getController().setZoom(12);
			infoPanel = new TrackInfoPanel(result, BoatOwnerVesselMonitorActivity.this, getWindow().getDecorView());
		}
	}

	/**
	 * onCreate starts a new border load only when this is null or FINISHED.
	 */
	public BorderLoadTask borderTask;
	
	/**
	 * Order matters here: views and overlay helpers must exist before any task runs, appContext
	 * must be set before TrackLoadTask reads it, and tasks are started last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.boat_owner_vessel_monitor);

		decimalFormat.setRoundingMode(RoundingMode.CEILING);
		
        zoomView = (TextView) findViewById(R.id.zoomView);
        
        popupButton = (ImageView) findViewById(R.id.popupMenu1);
        popupButton.setOnClickListener(this);
        popupButton.setVisibility(View.INVISIBLE);
        
        mapView = (MapView) findViewById(R.id.map);
        
        // The data connection is switched on here and off again below; the later call wins, so
        // tiles are not downloaded from the network.
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
    	mapView.setBuiltInZoomControls(true);
    	
    	mapView.setMultiTouchControls(true);
    	mapView.setUseDataConnection(true);

        pathOverlay = new GridOverlayManager(mapView, this);
        markerManager = new MapMarkerOverlay(mapView, this);
        
        measureTool = new ContourOverlay(this, mapView);
        measureTool.enabled = true;
        
        distanceToolView = (TextView) findViewById(R.id.distanceTool);
        distanceToolView.setOnClickListener(BoatOwnerVesselMonitorActivity.this);
        
        vesselOverlay = new VesselOverlay(this.overlayItems, null, this.getApplicationContext());

        mapView.getOverlays().add(vesselOverlay);
        mapView.getController().setZoom(12.0D);
		mapView.postInvalidate();
		
        mapView.setMapListener(new VesselMapListener(this));
        mapView.setUseDataConnection(false);
        
        // Use offline tile archives from the osmdroid base path when present
	    ArrayList<File> archives = new ArrayList<File>();

		String outputName = Configuration.getInstance().getOsmdroidBasePath().getAbsolutePath();
		
		File fbase = new File(outputName);
		if(fbase.exists())
	    {
	      File[] files = fbase.listFiles();
	      if(files != null)
	        for (int i = 0; i < files.length; i++)
	        {
	          if(files[i].isDirectory()) {
	            continue;
	          }
	          // The name is lowercased before the extension check, so "map.SQLITE" is tested as
	          // "sqlite"; a name ending in "." yields an empty extension and is skipped.
	          String rawName = files[i].getName().toLowerCase();
	          if(rawName.contains("."))
	          {
	            String ext = rawName.substring(rawName.lastIndexOf(".") + 1);
	            if((ext.length() == 0) ||
	                    !ArchiveFileFactory.isFileExtensionRegistered(ext)) {
	              continue;
	            }

	            try {
	              archives.add(files[i]);
	            } catch (Exception ex) {
	              ex.printStackTrace();
	            }
	          }
	        }
	    }
	    
	    if(archives.size() > 0) {
			
			File[] packagedTileSources = new File[archives.size()];
			archives.toArray(packagedTileSources);
	
	    	try {
	    		// When any archive is found, the map reads tiles from those files, and the source
	    		// below is set with zoom 0 to 18, 256-pixel tiles and ".jpg" images.
	    		ArchiveTileProvider provider = new ArchiveTileProvider(new SimpleRegisterReceiver(this), packagedTileSources, this);
	
				mapView.setTileProvider(provider);
				
				String pkgDescription = "abstract data";
				XYTileSource source = new XYTileSource("Rennobex", 0, 18, 256, ".jpg", new String[]{""}, pkgDescription);
				mapView.setTileSource(source);
	    	}
	    	catch(Exception ex) {
	    		ex.printStackTrace();
	    	}
	    	
	    	mapView.invalidate();
	    }

        currLocationView = (TextView)findViewById(R.id.currLocation);
        centerLocationView = (TextView)findViewById(R.id.centerLocation);
        
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		appContext = this.getApplicationContext();

        vesselIconOverlay = new CenterMarkerOverlay();
        Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, null);    				    		
        vesselIconOverlay.setIcon(icon);
        
        increaseButton = (Button) findViewById(R.id.increaseButton);
        increaseButton.setOnClickListener(this);
        
        decreaseButton = (Button) findViewById(R.id.decreaseButton);
        decreaseButton.setOnClickListener(this);
        
        colorLegend1 = (TextView) findViewById(R.id.color1);
        colorLegend2 = (TextView) findViewById(R.id.color2);
        colorLegend3 = (TextView) findViewById(R.id.color3);
        colorLegend4 = (TextView) findViewById(R.id.color4);
        colorLegend5 = (TextView) findViewById(R.id.color5);
        
        speedLabel = (TextView) findViewById(R.id.speedLbl);
        
        colorLegend1.setText("< 20%");
        colorLegend2.setText("< 40%");
        colorLegend3.setText("< 60%");
        colorLegend4.setText("< 80%");
        colorLegend5.setText("< 100%");
        

		Intent intent = this.getIntent();	
		vesselId = intent.getIntExtra("extra", 0);
		extraMode = intent.getIntExtra("extra1", 0);
		
		// Track mode for a positive vessel id; otherwise grid mode with TrackerSyncTask.
		if(vesselId > 0) {
			showProgress();
			new TrackLoadTask().execute();
		}
		else {

			// In a fresh activity positionTask is null, so this branch always starts the sync
			// task.
			AsyncTask<Integer, Void, Void> positionTaskStatus = positionTask;
			if(positionTaskStatus == null || positionTaskStatus.getStatus() == AsyncTask.Status.FINISHED) {
				positionTask = new TrackerSyncTask();
				showProgress();
				positionTask.execute(1);
			}
		}
		
		AsyncTask<Double, Integer, Void> tasktatus = borderTask;
		if(tasktatus == null || tasktatus.getStatus() == AsyncTask.Status.FINISHED) {
			borderTask = new BorderLoadTask();
			// execute() queues tasks on AsyncTask's serial executor, so the border load runs after
			// the task started above. Each finishing task redraws from whatever the shared lists
			// hold at that point.
			borderTask.execute();
		}
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
        // Pauses infoPanel when the activity leaves the foreground; nothing is done when no track
        // has loaded.
        if(infoPanel != null)
        	infoPanel.pause();		
	}


	/**
	 * Checkbox list of warning messages for the warning dialog. Checked state is kept by message
	 * text, so identical messages check and uncheck together. The list passed in is stored
	 * directly, not copied.
	 */
	public class WarningAdapter extends BaseAdapter {
		
		public LayoutInflater inflater;
		public List<String> items = new ArrayList<String>();		
		public HashSet<String> checkedItems = new HashSet<String>();
		
		public WarningAdapter(Context context, ArrayList<String> warnings) {
			
			inflater = LayoutInflater.from(context);
			items = warnings;
		}
		
		@Override
		public int getCount() {
			
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			
			// Positions past the end give null instead of throwing.
			if (items != null && pos < items.size())
				return items.get(pos);

			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Rows are recycled through a ViewHolder, so every bind must set both the text and the
			// checked state.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.warning_row, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.name);		            
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final String item = items.get(position);
			holder.checkBox.setText(item);

			if (checkedItems.contains(item)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			// The listener is replaced on each bind so it toggles the item now shown in this row,
			// not the one from an earlier bind.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (checkedItems.contains(item)) {
						checkedItems.remove(item);		                    
					} else {
						checkedItems.add(item);
					}
					
					// Rebinds the visible rows so each checkbox matches checkedItems again.
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public class ViewHolder {	
			public CheckBox checkBox;
		}
	}

	
}
