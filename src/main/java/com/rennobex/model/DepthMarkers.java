/*
 * Loads depth soundings from the DepthPoint table inside a square around a given position and
 * turns them into two clickable osmdroid point overlays. Points whose owner matches the current
 * consumer go to the overlay drawn with red text, and all others go to the one with black text.
 * loadDepths must run before addOverlays, because the overlay fields stay null until then, and the
 * updating flag keeps the two from overlapping. DepthInfoWindow shows a chosen sounding and
 * deletes its row after the user confirms, reporting back through DepthChangeListener.
 */
package com.rennobex.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions;
import org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme;

import unnamed.DepthRecord;
import unnamed.FishDatabase;
import unnamed.GeoFormat;
import unnamed.OtherPointClickListener;
import unnamed.OwnPointClickListener;
import unnamed.Translations;
import unnamed.UiUtils;

public class DepthMarkers implements SimpleFastPointOverlay.OnClickListener, Marker.OnMarkerClickListener {
	/**
	 * Half-width of the search square in degrees. With 0.05 around lat 10.0 and lng 76.0, the
	 * query covers lat 9.95 to 10.05 and lng 75.95 to 76.05.
	 */
	public double searchRadius = 0.05;
	public DepthChangeListener listener;
	public final MapView mapView;
	public DecimalFormat df = new DecimalFormat("0.#");
	public SimpleFastPointOverlay ownPointsOverlay;
	public SimpleFastPointOverlay otherPointsOverlay;
	public final Context ctx;
	public Marker editingMarker;
	/**
	 * Set to true while loadDepths rebuilds the overlays. It makes a second loadDepths call return
	 * at once and makes addOverlays do nothing.
	 */
	public boolean updating = false;
	public ArrayList<Polyline>polylines = new ArrayList<Polyline>();
	public BitmapFactory.Options opts = new BitmapFactory.Options();
	
	/**
	 * Builds an instance without a listener, so a confirmed delete skips the onDeleted callback.
	 */
	public DepthMarkers(MapView mapView, Context ctx){
		opts.inPurgeable = true;
		this.mapView = mapView;
		this.ctx = ctx;
		// The marker uses the empty drawable centred on its point, and its clicks are consumed by
		// onMarkerClick. The constructor does not add it to the map.
		editingMarker = new Marker(mapView);
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.empty, opts);
		BitmapDrawable icon = new BitmapDrawable(ctx.getResources(),bmp);
		editingMarker.setAnchor(0.5f, 0.5f);
    	editingMarker.setIcon(icon);
    	editingMarker.setOnMarkerClickListener(this);
	}
	
    /**
     * Only appends to the map's overlay list, so earlier overlay instances that are still on the
     * map remain there.
     */
    public void addOverlays(){
    	if(!updating){
    		// The zoom test is strictly greater than 11, so polylines are added at 11.5 but not at
    		// 11.0.
    		if(mapView.getZoomLevelDouble()>11)
        		mapView.getOverlays().addAll(polylines);
        	if(otherPointsOverlay!=null)
        		mapView.getOverlays().add(otherPointsOverlay);
        	if(ownPointsOverlay!=null)
        		mapView.getOverlays().add(ownPointsOverlay);
    	}
    }
    
	/**
	 * The bounds of the SQL query are built as numeric text from lat and lng plus or minus
	 * searchRadius. Rows come back ordered by lat.
	 */
	public void loadDepths(double lat, double lng, boolean showZeroDepth){
		if(updating)
			return;
		
		// The flag is raised before the list is cleared and the query runs, and it is lowered only
		// after both overlays are rebuilt.
		updating = true;
		polylines.clear();
		
		// Black text is used for other users' points and red text (textStyle1) for the user's own
		// points.
		Paint textStyle = new Paint();
	    textStyle.setColor(Color.BLACK);
	    textStyle.setTextSize(18);
	    textStyle.setFakeBoldText(true);
	    textStyle.setTextAlign(Align.CENTER);
	    textStyle.setAntiAlias(true);
	    
	    Paint textStyle1 = new Paint();
	    textStyle1.setColor(Color.RED);
	    textStyle1.setTextSize(18);
	    textStyle1.setFakeBoldText(true);
	    textStyle1.setTextAlign(Align.CENTER);
	    textStyle1.setAntiAlias(true);
		
		ArrayList<DepthRecord> points2 = new ArrayList<DepthRecord>();
		double range = searchRadius;
		SQLiteDatabase db = FishTrackerApplication.database.database;
		StringBuilder sql = new StringBuilder("SELECT * FROM DepthPoint WHERE lat >= ");
		sql.append(lat - range).append(" AND ").append("lat");
		sql.append(" <= ").append(lat + range).append(" AND ");
		sql.append("lng");
		sql.append(" >= ");
		sql.append(lng - range);
		sql.append(" AND ").append("lng").append(" <= ");
		Cursor c = db.rawQuery(sql.append(lng + range).append(" ORDER BY ").append("lat").toString(), null);
		ArrayList<DepthRecord> points = new ArrayList<DepthRecord>();
		if(c!=null){
			while(c.moveToNext()){
				points.add(DepthRecord.fromCursor(c));
			}
			c.close();
		}
		
		// Drops rows with exactly equal coordinates and keeps the first in lat order. For example,
		// two rows at (10.0, 76.0) with depths 5 and 7 show only the first. The check scans the
		// kept list for every row, so its cost grows with the square of the row count.
		for(DepthRecord dr:points){
			boolean shouldAdd = true;
			
			for(DepthRecord p2:points2){
				if(p2.latitude==dr.latitude && p2.longitude==dr.longitude){
					shouldAdd = false;
					break;
				}
			}
				
			if(!shouldAdd)
				continue;
			
			points2.add(dr);
		}
		
		ArrayList<IGeoPoint> ownP = new ArrayList<IGeoPoint>();
		ArrayList<IGeoPoint> otherP = new ArrayList<IGeoPoint>();
		
		for(DepthRecord dr:points2){
			StringBuffer sb = new StringBuffer();
			// The label is the absolute value of the converted depth in "0.#" format, so -12.34
			// becomes "12.3" and 5.0 becomes "5".
			double depth = FishTrackerApplication.convertDepthUnits(dr.depth);
			String label = sb.append(df.format(Math.abs(depth))).toString();
			DepthLabel depthBuoy = new DepthLabel(new GeoPoint(dr.latitude, dr.longitude));
			depthBuoy.setLabel(label);
			depthBuoy.depthRecord = dr;
			// The owner is compared with getConsumerId, which decides whether a point gets red or
			// black text.
			if(dr.owner==FishTrackerApplication.getConsumerId())
				ownP.add(depthBuoy);
			else
				otherP.add(depthBuoy);
		}
		
		SimplePointTheme pt = new SimplePointTheme(otherP);
        
        // Both overlays use the same options apart from text colour: circles of radius 1,
        // clickable, a cell size of 10, and labels from zoom 10 upward.
        SimpleFastPointOverlayOptions opt = SimpleFastPointOverlayOptions.getDefaultStyle()
                  .setSymbol(SimpleFastPointOverlayOptions.Shape.CIRCLE)
                  .setAlgorithm( SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION)
                  .setRadius(1.0f).setIsClickable(true).setCellSize(10).setTextStyle(textStyle)
                  .setMinZoomShowLabels(10);
        // Each load replaces these fields with new overlays. Overlays already on the map are not
        // removed by this method.
        otherPointsOverlay = new SimpleFastPointOverlay(pt, opt);
        otherPointsOverlay.setOnClickListener(new OtherPointClickListener(this));
        
        SimplePointTheme pt1 = new SimplePointTheme(ownP);
        
        SimpleFastPointOverlayOptions opt1 = SimpleFastPointOverlayOptions.getDefaultStyle()
                  .setSymbol(SimpleFastPointOverlayOptions.Shape.CIRCLE)
                  .setAlgorithm( SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION)
                  .setRadius(1.0f).setIsClickable(true).setCellSize(10).setTextStyle(textStyle1)
                  .setMinZoomShowLabels(10);
        ownPointsOverlay = new SimpleFastPointOverlay(pt1, opt1);
        ownPointsOverlay.setOnClickListener(new OwnPointClickListener(this));
        
        updating = false;
	}

	@Override
	public boolean onMarkerClick(Marker marker, MapView arg1) {
		// Returning true marks the marker click as handled, so osmdroid's default marker click
		// handling does not run.
		return true;
	}

	@Override
	public void onClick(SimpleFastPointOverlay.PointAdapter arg0, Integer arg1) {		
	}

	/**
	 * Same setup as the two-argument constructor, but the listener is kept so that deletes can be
	 * reported.
	 */
	public DepthMarkers(MapView mapView, Context ctx, DepthChangeListener listener){
		opts.inPurgeable = true;
		this.mapView = mapView;
		this.ctx = ctx;
		this.listener = listener;
		editingMarker = new Marker(mapView);
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.empty, opts);
		BitmapDrawable icon = new BitmapDrawable(ctx.getResources(),bmp);
		editingMarker.setAnchor(0.5f, 0.5f);
    	editingMarker.setIcon(icon);
    	editingMarker.setOnMarkerClickListener(this);
	}
	
	/**
	 * Carries its DepthRecord so that the info window can delete the matching DepthPoint row by
	 * id.
	 */
	public class DepthLabel extends LabelledGeoPoint {
		public DepthRecord depthRecord;
		public DepthLabel(GeoPoint arg0) {
			super(arg0);
		}
	}
	
	public interface DepthChangeListener {
		public void onChanged();
		public void onDeleted();
	}
	
	/**
	 * The info window for one sounding. It shows the position in degrees and minutes and the depth
	 * label, and offers a delete button.
	 */
	public class DepthInfoWindow extends InfoWindow implements View.OnClickListener {
		
		public DepthLabel depthLabel;

		public DepthInfoWindow(int layoutResId, MapView mapView, DepthLabel arg1) {
			super(layoutResId, mapView );
			depthLabel = arg1;
		}

		@Override
		public void onClick(View v) {
			// Only the delete button is handled here. Clicks on the window body are wired
			// separately in onOpen.
			if(v.getId()==R.id.delete){
				AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
				// The id returned by setDialogMessage becomes the text of the positive button.
				int message = UiUtils.setDialogMessage(R.string.label_delete_confirm, ab, true, R.string.label_yes);	
				ab.setPositiveButton(message,new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FishDatabase database = FishTrackerApplication.database;
						DepthRecord record = depthLabel.depthRecord;
						// Sets the modified_depth preference, deletes the row whose _id matches
						// the record, closes the windows and then calls onDeleted. The overlays on
						// the map are not rebuilt here.
						FishTrackerApplication.putBooleanPref("modified_depth", true);
						database.database.delete("DepthPoint", "_id=" + record.id, null);
						InfoWindow.closeAllInfoWindowsOn(mapView);
						if(listener!=null)
							listener.onDeleted();
					}
				
				});

				ab.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Cancelling only closes the info windows and leaves the row in place.
						InfoWindow.closeAllInfoWindowsOn(mapView);	
					}
				
				});
				
				AlertDialog d = ab.create();
				d.show();
			}
		}
		

		@Override
		public void onClose() {
			InfoWindow.closeAllInfoWindowsOn(mapView);
		}


		@Override
		public void onOpen(Object object) {

			InfoWindow.closeAllInfoWindowsOn(mapView);	
			
			TextView position = (TextView) mView.findViewById(R.id.position);
			StringBuffer sb2 = new StringBuffer();
			sb2.append(GeoFormat.formatDegreesMinutes(this.depthLabel.getLatitude(), true));
			sb2.append(" / ");
			sb2.append(GeoFormat.formatDegreesMinutes(this.depthLabel.getLongitude(), false));
			position.setText(sb2.toString());
			
			// The translated text is set first and then read back to add a colon, so "Depth"
			// becomes "Depth: ".
			TextView depthLabelTxt = (TextView) mView.findViewById(R.id.depthLbl);
			depthLabelTxt.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth));
			sb2 = new StringBuffer();
			
			sb2.append(depthLabelTxt.getText().toString());
			sb2.append(": ");
			depthLabelTxt.setText(sb2.toString());	
			
			TextView depth = (TextView) mView.findViewById(R.id.depth);
			// Shows the label built in loadDepths, which is already unit-converted and unsigned.
			depth.setText(depthLabel.getLabel());
			Button delete = (Button) mView.findViewById(R.id.delete);
			delete.setOnClickListener(this);
			delete.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
			
			// Tapping anywhere on the window body closes it.
			mView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					close();
				}
				
			});
		}
	
	}
	

}
