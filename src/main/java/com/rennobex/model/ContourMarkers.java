/*
 * Builds and manages the depth contour overlays for a MapView. On each rebuild it queries shape
 * records for the visible area, picks which outlines to draw by zoom tier, selection and depth
 * step, and collects them with their depth labels into lists that addOverlays later pushes onto
 * the map. A one-time load also turns other shape types into filled polygons and red track lines.
 * refresh guards rebuild with the updating flag, and addOverlays does nothing while that flag is
 * set. Tapping a contour with at least two children opens ContourInfoWindow, which draws a
 * cross-section on the map, plots a depth profile along it and toggles the shape's selection,
 * which triggers a new refresh.
 */
package com.rennobex.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.PolyOverlayWithIW;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions;
import org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme;

import unnamed.AxisEnum;
import unnamed.AxisSettings;
import unnamed.ChartData;
import unnamed.ChartUpdateTask;
import unnamed.DataSetItem;
import unnamed.GeoFormat;
import unnamed.LineData;
import unnamed.LineDataSetInterface;
import unnamed.MapEventListener;
import unnamed.OverlayFactory;
import unnamed.PathSimplifier;
import unnamed.PointClickListener;
import unnamed.ShapeRecord;
import unnamed.ValueSelectionListener;
import unnamed.UiUtils;
import unnamed.TrackOverlays;
import unnamed.Translations;
import unnamed.ValueFormatterBase;
import unnamed.XAxisBase;

/**
 * Acts as the click listener for the invisible marker and for point overlays; marker taps are
 * consumed and point taps do nothing here.
 */
public class ContourMarkers implements SimpleFastPointOverlay.OnClickListener, Marker.OnMarkerClickListener{
	/**
	 * Fine-tier contour lines, added to the map by addOverlays above zoom 11.
	 */
	public ArrayList<Polyline> contourLines = new ArrayList<Polyline>();
	/**
	 * Coarse contour lines, built at zoom 11 and below and added by addOverlays from zoom 4 up to
	 * 11.
	 */
	public ArrayList<Polyline> coarseContourLines = new ArrayList<Polyline>();
	/**
	 * Filled circles and polygons from the one-time load; rebuild never clears this list, so they
	 * persist across rebuilds.
	 */
	public ArrayList<Polygon> depthPolygons = new ArrayList<Polygon>();
	public DepthMarkers.DepthChangeListener depthListener;

	/**
	 * Depth labels for the non-clickable label overlay; rebuilt from scratch on every rebuild.
	 */
	public ArrayList<IGeoPoint> labelPoints = new ArrayList<IGeoPoint>();
	/**
	 * ShapeLable points for the clickable shape label overlay, filled only from the
	 * zoom-12-and-above pass.
	 */
	public ArrayList<IGeoPoint> shapeLabels = new ArrayList<IGeoPoint>();
	public SimpleFastPointOverlay pointLabelOverlay;
	public SimpleFastPointOverlay shapeLabelOverlay;
	
	/**
	 * Set once the type 3, 4 and 5 records have been turned into polygons and track lines, so that
	 * load runs only once per instance.
	 */
	public boolean contoursLoaded;
	
	public Marker marker;
	public final MapView mapView;
    /**
     * Zoom captured at the start of rebuild; every tier test compares against it, and because it
     * is a double the == tests only match exact integer zooms.
     */
    public double zoomLevel;

	public BitmapFactory.Options bitmapOptions;
    public DecimalFormat depthFormat = new DecimalFormat("0.#");
	/**
	 * Red track polylines from the one-time load, appended on top of other overlays by
	 * addOverlays.
	 */
	public ArrayList<Polyline> trackLines = new ArrayList<Polyline>();
	/**
	 * Holds the cross-section line of the open info window; cleared when a window opens or closes.
	 */
	public ArrayList<Polyline> infoWindowOverlays = new ArrayList<Polyline>();
	
	public final Paint fillPaint;
	public final Paint strokePaint;

	/**
	 * True while rebuild runs; refresh returns early and addOverlays skips its work while it is
	 * set.
	 */
	public boolean updating = false;
	
	public MapEventListener refreshListener;
	
	/**
	 * Formats chart values with grouping and one decimal, so 1234.56 becomes "1,234.6".
	 */
	public class DecimalValueFormatter extends ValueFormatterBase{
		public DecimalFormat mFormat = new DecimalFormat("##,##0.0");
		@Override
		public String getFormattedValue(float value) {
			return mFormat.format(value);
		}
	}
	
	public Bitmap trackBitmap;
	
	/**
	 * Prepares the paints and a marker with an empty icon anchored at its centre, whose taps go to
	 * onMarkerClick. The depth and refresh listeners may be null; every use in this class checks
	 * for that first.
	 */
	public ContourMarkers(MapView mapView, Context context, DepthMarkers.DepthChangeListener depthListener, MapEventListener refreshListener) {
		fillPaint = new Paint();
		strokePaint = new Paint();
		bitmapOptions = new BitmapFactory.Options();
		// Lets decoded bitmaps be purged under memory pressure on platform versions that honour
		// this flag.
		bitmapOptions.inPurgeable = true;
		this.mapView = mapView;
		this.depthListener = depthListener;
		marker = new Marker(this.mapView);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty, bitmapOptions);
		BitmapDrawable d = new BitmapDrawable(context.getResources(), icon);
		marker.setAnchor(0.5f, 0.5f);
		marker.setIcon(d);
		marker.setOnMarkerClickListener(this);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);

		strokePaint.setTextSize(14);
		strokePaint.setAntiAlias(true);
		
		this.refreshListener = refreshListener;
		
		context.getResources().getColor(R.color.bcolor1);
		context.getResources().getColor(R.color.bcolor2);
		context.getResources().getColor(R.color.bcolor3);
		context.getResources().getColor(R.color.bcolor4);
		context.getResources().getColor(R.color.bcolor5);
		context.getResources().getColor(R.color.bcolor6);
		context.getResources().getColor(R.color.bcolor7);
		context.getResources().getColor(R.color.bcolor8);
		context.getResources().getColor(R.color.bcolor9);
		
		trackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cyclone_track_dep_small, bitmapOptions);
		
	}

	/**
	 * Adds one depth label for a line, placed at the first vertex inside the current map view, or
	 * at the first vertex when none is inside. The depth is converted to display units and
	 * truncated by the int cast, so 12.7 becomes "12" and -3.9 becomes "-3". Lines with no
	 * vertices add nothing.
	 */
	public final void addLabelPoint(Polyline line, ShapeRecord shape) {
		if (line.getActualPoints().size() == 0)
            return;
        GeoPoint pt = line.getActualPoints().get(0);
        BoundingBox displayedRegion = mapView.getBoundingBox();
        for (GeoPoint p : line.getActualPoints()) {
            if (displayedRegion.contains(p)) {
                pt = p;
                break;
            }
        }
        String txt = String.valueOf((int) FishTrackerApplication.convertDepthUnits(shape.depth));

        LabelledGeoPoint point = new LabelledGeoPoint(pt);
        point.setLabel(txt);
        labelPoints.add(point);
	}
	
	/**
	 * Adds a ShapeLable at the middle vertex and attaches the record so the label's click handler
	 * can reach it; for 7 vertices that is index 3. Lines with two or fewer vertices get no label,
	 * and any exception while building it is printed and swallowed.
	 */
	public final void addShapeLabel(Polyline line, ShapeRecord shape) {
		int points = line.getActualPoints().size();
        if (points <= 2)
            return;
        
        try{
	        GeoPoint pt = line.getActualPoints().get(points / 2); 
	        
	        String txt = String.valueOf((int) FishTrackerApplication.convertDepthUnits(shape.depth));
	
	        ShapeLable point = new ShapeLable(pt);
	        point.setLabel(txt);
	        point.shape = shape;
	        shapeLabels.add(point);
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * Popup for a tapped parent contour. Opening it draws a bent cross-section line on the map and
	 * a depth profile chart, and its button toggles the shape's id in selectedIds.
	 */
	public class ContourInfoWindow extends InfoWindow implements View.OnClickListener{

		public ShapeRecord shape;

		public ContourInfoWindow(int layoutResId, MapView mapView, final ShapeRecord shape, final Polyline polyLine) {
			super(layoutResId, mapView);
			this.shape = shape;
		}

		@Override
		public void onClose() {
			infoWindowOverlays.clear();
			InfoWindow.closeAllInfoWindowsOn(mapView);
			if(refreshListener != null){
				refreshListener.setInfoWindowOpen(false);
			}
		}

		public LineChart chart;
		
        @Override
        public void onOpen(Object item) {
        	// The old cross-section line is dropped and the listener told a window is open before
        	// any other windows on this map are closed.
        	infoWindowOverlays.clear();
        	if(refreshListener != null){
				refreshListener.setInfoWindowOpen(true);
			}
        	InfoWindow.closeAllInfoWindowsOn(mapView);
            TextView title = (TextView) mView.findViewById(R.id.depthLbl);
            // The translated depth label is shown followed by ": ".
            title.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth));
            title.setText(title.getText().toString() + ": ");
            
            TextView snippet = (TextView) mView.findViewById(R.id.depth);

            double depth = FishTrackerApplication.convertDepthUnits(shape.depth);
            
            // Only the magnitude is shown, with at most one decimal: -12.34 becomes "12.3".
            snippet.setText(depthFormat.format(Math.abs(depth)));
            
            Button btn = (Button) mView.findViewById(R.id.onOff);
            btn.setOnClickListener(this);
            // The button offers the opposite of the current state: Off for a selected shape, On
            // otherwise.
            if(selectedIds.contains(shape.id))
            	btn.setText(R.string.label_off);
            else
            	btn.setText(R.string.label_on);

            chart = (LineChart) mView.findViewById(R.id.linechart);
            // The chart and its caption are made visible only for shapes with at least two
            // children; otherwise the layout keeps its own visibility.
            if(shape.children.size() >= 2){
	            chart.setVisibility(View.VISIBLE);
	            mView.findViewById(R.id.infoLbl).setVisibility(View.VISIBLE);

	            if(shape.children.size() != 0){
	            	// Both outlines are simplified with the same arguments, tolerance 10 and 0.0,
	            	// so this cross-section matches the one rebuilt below for the profile.
	            	List<GeoPoint> thisPoints = PathSimplifier.simplify(TrackOverlays.instance.shapePoints(shape), 10, 0.0).getPoints();
	            	
	            	// The last child's centroid becomes the bend point of the cross-section.
	            	ShapeRecord child = shape.children.get(shape.children.size() - 1);
	            	
	            	List<GeoPoint> childPoints = PathSimplifier.simplify(TrackOverlays.instance.shapePoints(child), 10, 0.0).getPoints();
	            	
	            	ArrayList<GeoPoint> iPoints = new ArrayList<GeoPoint>();
	        		GeoPoint centroid1 = TrackOverlays.centroid(childPoints);
	        		GeoPoint farthestPoint1 = null;
	        		double maxDistance1 = 0;
	        		// First end: the parent vertex farthest from that centroid. The strict > means
	        		// a vertex at distance 0 is never picked, so if every vertex sits on the
	        		// centroid no line is drawn.
	        		for(GeoPoint p : thisPoints){
	        			double dist = centroid1.distanceToAsDouble(p);
	        			if(dist > maxDistance1){
	        				maxDistance1 = dist;
	        				farthestPoint1 = p;
	        			}
	        		}
	        		
	        		if(farthestPoint1 != null){
	        			iPoints.add(farthestPoint1);
	        			iPoints.add(centroid1);
	        			
	        			GeoPoint farthestPoint2 = null;
	            		double maxDistance2 = 0;
	            		// Second end: the parent vertex farthest from the first end. With >=,
	            		// later vertices win ties, and any non-empty outline yields a point,
	            		// possibly the first end itself at distance 0.
	            		for(GeoPoint p : thisPoints){
	            			double dist = farthestPoint1.distanceToAsDouble(p);
	            			if(dist >= maxDistance2){
	            				maxDistance2 = dist;
	            				farthestPoint2 = p;
	            			}
	            		}
	            		
	            		if(farthestPoint2 != null)
	            			iPoints.add(farthestPoint2);
	        		}
	        		
	        		// The three points form first end, centroid, second end; the line goes into
	        		// infoWindowOverlays and the depth listener is notified so the map can redraw
	        		// with it.
	        		if(iPoints.size() > 2){
	        			PolyOverlayWithIW line = OverlayFactory.createLine(Color.BLACK);
		                line.setPoints(iPoints);
		                ((ArrayList) infoWindowOverlays).add(line);
		                
		                if(depthListener != null)
							depthListener.onChanged();
	        		}
	            }
	            
	            if(shape.children.size() != 0){
		            
		        	// geoPoints and depths stay index-aligned, one depth per profile point; values
		        	// receives the chart entries derived from them.
		        	ArrayList<Entry> values = new ArrayList<Entry>();
		        	ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		        	ArrayList<Double> depths = new ArrayList<Double>();
		        	 
		        	List<GeoPoint> borderPoints = PathSimplifier.simplify(TrackOverlays.instance.shapePoints(shape), 10, 0.0).getPoints();
		        	
		        	// child1 comes from UiUtils.fromEnd(shape.children, 1), and its simplified
		        	// outline supplies the centroid for the same farthest-vertex search as above.
		        	ShapeRecord child1 = (ShapeRecord) UiUtils.fromEnd(shape.children, 1);
		        	
		        	List<GeoPoint> perpedicularPoints1 = PathSimplifier.simplify(TrackOverlays.instance.shapePoints(child1), 10, 0.0).getPoints();
		        	
		        	ArrayList<GeoPoint> iPoints = new ArrayList<GeoPoint>();
		    		GeoPoint centroid1 = TrackOverlays.centroid(perpedicularPoints1);
		    		GeoPoint farthestPoint1 = null;
		    		double maxDistance1 = 0;
		    		for(GeoPoint p : borderPoints){
		    			double dist = centroid1.distanceToAsDouble(p);
		    			if(dist > maxDistance1){
		    				maxDistance1 = dist;
		    				farthestPoint1 = p;
		    			}
		    		}
		    		
		    		if(farthestPoint1 != null){
		    			iPoints.add(farthestPoint1);
		    			iPoints.add(centroid1);
		    			
		    			GeoPoint farthestPoint2 = null;
	            		double maxDistance2 = 0;
	            		for(GeoPoint p : borderPoints){
	            			double dist = farthestPoint1.distanceToAsDouble(p);
	            			if(dist >= maxDistance2){
	            				maxDistance2 = dist;
	            				farthestPoint2 = p;
	            			}
	            		}
	            		
	            		if(farthestPoint2 != null)
	            			iPoints.add(farthestPoint2);
		    		}
	        		
	        		if(iPoints.size() > 2){
	        			ArrayList<GeoPoint> crossPoints = new ArrayList<GeoPoint>();
		        		GeoPoint iPoint11 = iPoints.get(0);
		        		GeoPoint iPoint12 = iPoints.get(1);
		        		// The cross points sample both legs of the bent line using interpolate with
		        		// step 100.0. They are built here, but only lineToCross is used below.
		        		crossPoints.addAll(TrackOverlays.instance.interpolate(iPoint11.getLatitude(), iPoint11.getLongitude(), 
	        			iPoint12.getLatitude(), iPoint12.getLongitude(), 100.0));
		        		iPoint12 = iPoints.get(1);
		        		iPoint11 = iPoints.get(2);
		        		crossPoints.addAll(TrackOverlays.instance.interpolate(iPoint12.getLatitude(), iPoint12.getLongitude(), 
		        			iPoint11.getLatitude(), iPoint11.getLongitude(), 100.0));
		        		crossPoints.add(iPoint11);
		        		
		        		// The profile starts at the first end at the parent's own depth.
		        		geoPoints.add(iPoints.get(0));
		        		depths.add(shape.depth);
		        		
		        		// The first leg, from the first end to the centroid, is sampled with
		        		// interpolate at step 100.0; each child is then placed at the sample
		        		// nearest to any of its simplified vertices.
		        		ArrayList<GeoPoint> lineToCross = new ArrayList<GeoPoint>();
		        		iPoint11 = iPoints.get(0);
		        		iPoint12 = iPoints.get(1);
		        		lineToCross.addAll(TrackOverlays.instance.interpolate(iPoint11.getLatitude(), iPoint11.getLongitude(), 
		        			iPoint12.getLatitude(), iPoint12.getLongitude(), 100.0));
		        		
		        		// Children are walked first to last along the first leg. With <=, later
		        		// pairs win ties, and a child is skipped only when its outline is empty or
		        		// every distance exceeds the 10000000 start.
		        		for(int i = 0; i < shape.children.size(); i++){
		        			ShapeRecord child = shape.children.get(i);
		        			GeoPoint crossPoint = null;
		        			double minDist = 10000000;
		        			List<GeoPoint> perpedicularPoints = PathSimplifier.simplify(TrackOverlays.instance.shapePoints(child), 10, 0.0).getPoints();
		        			for(GeoPoint p1 : perpedicularPoints){
		        				for(GeoPoint p2 : lineToCross){
		        					double dist = p1.distanceToAsDouble(p2);
		        					if(dist <= minDist){
		        						minDist = dist;
		        						crossPoint = p2;
		        					}
		        				}
		        			}
		        			if(crossPoint != null){
		        				geoPoints.add(crossPoint);
			            		depths.add(child.depth);
		        			}
		        		}
		        		
		        		// The second leg, centroid to second end, walks the children in reverse,
		        		// so the profile crosses the nested outlines inward and back out: a parent
		        		// at depth 5 with children at 10 and 20 gives depths 5, 10, 20, 20, 10, 5.
		        		lineToCross = new ArrayList<GeoPoint>();
		        		iPoint12 = iPoints.get(1);
		        		iPoint11 = iPoints.get(2);
		        		lineToCross.addAll(TrackOverlays.instance.interpolate(iPoint12.getLatitude(), iPoint12.getLongitude(), 
		        			iPoint11.getLatitude(), iPoint11.getLongitude(), 100.0));
		        		
		        		for(int i = shape.children.size() - 1; i >= 0; i--){
		        			ShapeRecord child = shape.children.get(i);
		        			GeoPoint crossPoint = null;
		        			double minDist = 10000000;
		        			List<GeoPoint> perpedicularPoints = PathSimplifier.simplify(TrackOverlays.instance.shapePoints(child), 10, 0.0).getPoints();
		        			for(GeoPoint p1 : perpedicularPoints){
		        				for(GeoPoint p2 : lineToCross){
		        					double dist = p1.distanceToAsDouble(p2);
		        					if(dist <= minDist){
		        						minDist = dist;
		        						crossPoint = p2;
		        					}
		        				}
		        			}
		        			if(crossPoint != null){
		        				geoPoints.add(crossPoint);
			            		depths.add(child.depth);
		        			}
		        		}
		        		
		        		// The profile closes at the second end, again at the parent's depth.
		        		geoPoints.add(iPoints.get(2));
		        		depths.add(shape.depth);
	        		}
	        		
	        		if(iPoints.size() > 2){
	        			
	        			// dist totals the haversine lengths between consecutive profile points,
	        			// and minDiameter keeps the shortest non-zero step, so repeated points do
	        			// not set it to zero.
	        			double dist = 0;
	        			double minDiameter = 1000000000;
	        			for(int i = 0; i < geoPoints.size(); i++){
		        			if(i > 0){
		        				GeoPoint prevG = geoPoints.get(i - 1);	
			            		GeoPoint g = geoPoints.get(i);
			            		double d = GeoFormat.haversineDistance(prevG.getLatitude(), prevG.getLongitude(), g.getLatitude(), g.getLongitude());
			            		dist += d;
			            		if(d > 0)
			            			minDiameter = Math.min(minDiameter, d);
		                	}
	        			}
	        			
	        			// X positions start at minDiameter instead of 0 and then accumulate each
	        			// step: steps of 30, 50 and 20 give a minDiameter of 20 and x values 20,
	        			// 50, 100 and 120. Y values are negated depths, so deeper points plot
	        			// lower.
	        			double position = 0;
	        			for(int i = 0; i < geoPoints.size(); i++){
	        				double val = depths.get(i);
	        				val = -val;
	        				if(i > 0){
		        				GeoPoint prevG = geoPoints.get(i - 1);	
			            		GeoPoint g = geoPoints.get(i);
			        			
			            		position += GeoFormat.haversineDistance(prevG.getLatitude(), prevG.getLongitude(), g.getLatitude(), g.getLongitude());
		                		values.add(new Entry((float)position, (float)val));
		                	}else{
		                		position += minDiameter;
		                		values.add(new Entry((float)minDiameter, (float)val));
		                	}
	        			}
	        			
	                	// The chart is display only: touch, drag, scale, pinch and drag
	                	// highlighting are all turned off.
	                	chart.touchEnabled = false;
	                	chart.setDragDecelerationFrictionCoef(0.9f);
	            		chart.dragXEnabled = false;
	            		chart.dragYEnabled = false;
	            		chart.scaleXEnabled = false;
	            		chart.scaleYEnabled = false;
	            		chart.drawGridBackground = false;
	                	chart.pinchZoomEnabled = false;
	                	chart.highlightPerDragEnabled = false;
	                	
	                	// The background is black for a highlighted shape and fully transparent
	                	// otherwise, since the alpha is 0.
	                	if(shape.isHighlighted())
	                		chart.setBackgroundColor(Color.BLACK);
	                	else
	                		chart.setBackgroundColor(Color.argb(0, 116, 204, 244));
	                	
	                	chart.gridBackgroundPaint.setColor(Color.RED);
	                	
	                	chart.customViewPortEnabled = true;
	                	// ChartUpdateTask is queued through View.post with all four arguments 0
	                	// rather than run at once.
	                	chart.post(new ChartUpdateTask(chart, 0, 0, 0, 0));
	                	
	                	// The x axis is hidden and spans from minDiameter to dist plus 10.
	                	AxisSettings xAxis = chart.xAxis;
	                	xAxis.setLabelSpacing(20);
	                	xAxis.enabled = false;
	                	xAxis.setAxisMaximum((float)(dist + 10));
	
	            		xAxis.setAxisMinimum((float)(minDiameter));
	            		xAxis.drawGridLines = false;
	            		xAxis.drawAxisLine = false;
	
	            		xAxis.drawLabels = false;
	                	
	                	// max starts at the parent's negated depth and min at the lower of 0 and
	                	// that value, then both widen over the children; for depths 5, 10 and 20
	                	// the left axis runs from -20 up to -4.5 after the 0.5 headroom.
	                	double max = 0;
	                	double min = 0;
	                	
	                	max = Math.max(-20000000, -shape.depth);
	                	min = Math.min(0, -shape.depth);
	                	for(ShapeRecord child : shape.children){
	                		max = Math.max(max, -child.depth);
	                		min = Math.min(min, -child.depth);
	                	}

	            		// The single data set is smoothed as a cubic Bezier at intensity 0.2 and
	            		// filled without circles; the fill is white for a highlighted shape and
	            		// transparent otherwise.
	            		AxisEnum set = new AxisEnum(values, "");
	            		set.setValueFormatter(new DecimalValueFormatter());
	            		set.mode = AxisEnum.Mode.CUBIC_BEZIER;
	            		set.cubicIntensity = 0.2f;
	            		set.drawFilled = true;
	
	            		set.drawCircles = false;
	            		set.setLineWidth(1.8f);
	
	            		set.setCircleRadius(4f);
	            		set.setCircleColor(Color.RED);
	            		set.setColor(Color.BLACK);
	            		set.highlightColor = Color.WHITE;
	            		if(shape.isHighlighted()){
	            			set.fillColor = Color.WHITE;
		                	set.fillDrawable = null;
	    	            }else{
		                    set.fillColor = Color.argb(0, 15, 94, 156);
		                	set.fillDrawable = null;
	    	            }
	            		set.fillAlpha = 255;
	            		set.drawHighlight = false;
	            		
	            		set.fillFormatter = new ValueSelectionListener(this);
	            		
	            		ArrayList<LineDataSetInterface> dataSets = new ArrayList<LineDataSetInterface>();
	                    dataSets.add(set);
	
	                    XAxisBase leftAxis = chart.axisLeft;
	                	leftAxis.drawZeroLine = false;
	                	leftAxis.setAxisMaximum((float)(max + 0.5));
	                	leftAxis.setAxisMinimum((float)min);
	                	leftAxis.drawLabels = false;
	                	leftAxis.enabled = false;
	                	chart.axisRight.enabled = false;
	                	chart.description.enabled = false;
	                	chart.legend.enabled = false;
	                	
	                	// Value labels are switched off on every data set so only the filled curve
	                	// shows.
	                	ChartData data = new LineData(dataSets);
	                	for(Iterator iterator = data.dataSets.iterator(); iterator.hasNext();){
	                		DataSetItem entry = (DataSetItem) iterator.next();
	                		entry.setDrawValues(false);
	                	}
	                	data.setValueFormatter(new DecimalValueFormatter());
	                	chart.setData(data);
	        		}
	            }
            }

            // Tapping anywhere on the popup closes it, which also removes the cross-section line
            // through onClose.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }

		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.onOff){
				if(selectedIds.contains(shape.id)){
					selectedIds.remove(shape.id);
					refresh(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
				}else{
					selectedIds.add(shape.id);
					refresh(mapView.getMapCenter().getLatitude(), mapView.getMapCenter().getLongitude());
				}
				
				this.close();
			}
		}
	}

	/**
	 * Attached only to parent contours with at least two children. The popup is created on the
	 * first tap and reused by that polyline afterwards, each time reopened at the tapped point;
	 * returning true consumes the tap.
	 */
	public Polyline.OnClickListener contourClickListener = new Polyline.OnClickListener() {
        @Override
        public boolean onClick(Polyline polyline, MapView view, GeoPoint point) {
        	ShapeRecord shape = (ShapeRecord) polyline.getRelatedObject();
        	
        	if (polyline.getInfoWindow() == null)
                polyline.setInfoWindow(new ContourInfoWindow(R.layout.contour_info_window, mapView, shape, polyline));
            polyline.setInfoWindowLocation(point);
            polyline.showInfoWindow();

            return true;
        }
    };

	/**
	 * Ids the user switched on; selected shapes are drawn magenta and bypass the leaf-child skip
	 * at zoom 13 and below and the depth-step filter.
	 */
	public Set<Long> selectedIds = new HashSet<Long>();
	public ArrayList<ShapeRecord> shapes = new ArrayList<ShapeRecord>();
	/**
	 * Lookup for linking child ids to records; it is never cleared, so it accumulates records from
	 * every rebuild.
	 */
	public HashMap<Long, ShapeRecord> shapesById = new HashMap<Long, ShapeRecord>();

	/**
	 * Recomputes every contour list from the database for the current view. All work sits in one
	 * try block, so an exception leaves the lists as filled so far and is only printed.
	 */
	public void rebuild() {
		try{
		System.currentTimeMillis();
		
		zoomLevel = this.mapView.getZoomLevelDouble(); 
        // Lists are emptied first, so at zoom 9 and below the method returns with no contours or
        // labels, while the polygons, track lines and existing label overlay fields stay as they
        // were.
        contourLines.clear();
        coarseContourLines.clear();
        labelPoints.clear();
        shapeLabels.clear();
        
        if(zoomLevel <= 9){
        	return;
        }
        
        if(!contoursLoaded){
        	ArrayList<ShapeRecord> mainCycloneShapes = FishTrackerApplication.database.getShapesByType(4);
	        TrackOverlays.getInstance().loadShapePoints(mainCycloneShapes);
	    	
	    	for(ShapeRecord shape : mainCycloneShapes){
	    		ArrayList<ShapePoint> points = TrackOverlays.getInstance().shapePoints(shape);
	    		if(points.size() > 0 && shape.depth > 0){
	    			int fillColor = Color.argb(80, 255, 0, 0);
	    		
	    			// Type 4 records with a positive depth become circles around their first
	    			// point, with the depth divided by 1000 as the diameter argument, so a depth
	    			// of 25000 gives 25.
	    			double diameter = shape.depth / 1000;
	    			ShapePoint centerPt = points.get(0);
	    			ArrayList<GeoPoint> circlePoints = TrackOverlays.getInstance().circle(centerPt.getLatitude(), centerPt.getLongitude(), diameter);
	    			
	    			Polygon p = new Polygon();
	                p.getFillPaint().setColor(fillColor);
	                Paint paint = p.getOutlinePaint();
	                paint.setAntiAlias(true);
	                paint.setStrokeWidth(1);
	                paint.setColor(Color.BLACK);
	                paint.setStyle(Paint.Style.STROKE);
	                
	                p.setPoints(circlePoints);
	                
	                depthPolygons.add(p);
	    		}
	    	}
	    	
	    	// Type 3 records become polygons from all their points, with a semi-transparent red
	    	// fill and a thin black outline.
	    	mainCycloneShapes = FishTrackerApplication.database.getShapesByType(3);
	        TrackOverlays.getInstance().loadShapePoints(mainCycloneShapes);
	    	
	    	for(ShapeRecord shape : mainCycloneShapes){
	    		ArrayList<ShapePoint> points = TrackOverlays.getInstance().shapePoints(shape);
	    		if(points.size() > 0){
	    			ArrayList<GeoPoint> polyPoints = new ArrayList<GeoPoint>();
	    			for(ShapePoint pt : points){
	    				polyPoints.add(pt);
	    			}
	    			
	    			int fillColor = Color.argb(80, 255, 0, 0);
	    			
	    			Polygon p = new Polygon();
	                p.getFillPaint().setColor(fillColor);
	                p.getFillPaint().setStyle(Paint.Style.FILL);
	                
	                Paint paint = p.getOutlinePaint();
	                paint.setAntiAlias(true);
	                paint.setStrokeWidth(1);
	                paint.setColor(Color.BLACK);
	                paint.setStyle(Paint.Style.STROKE);
	                
	                p.setPoints(polyPoints);
	                
	                depthPolygons.add(p);
	    		}
	    	}
	    	
	    	// Type 5 records become opaque red lines, 10 wide with rounded caps and corners, kept
	    	// in trackLines.
	    	mainCycloneShapes = FishTrackerApplication.database.getShapesByType(5);
	        TrackOverlays.getInstance().loadShapePoints(mainCycloneShapes);
	    	
	    	for(ShapeRecord shape : mainCycloneShapes){
	    		ArrayList<ShapePoint> points = TrackOverlays.getInstance().shapePoints(shape);
	    		if(points.size() > 0){
	    			ArrayList<GeoPoint> polyPoints = new ArrayList<GeoPoint>();
	    			for(ShapePoint pt : points){
	    				polyPoints.add(pt);
	    			}
	    			
	    			Polyline line = new Polyline();
	                Paint p0 = line.getPaint();
	                p0.setColor(0xffff0000);
	                p0.setStrokeCap(Paint.Cap.ROUND);
	                p0.setStrokeWidth(10);
	                p0.setPathEffect(new CornerPathEffect(10));
	                p0.setAntiAlias(true);

	                line.setPoints(polyPoints);
	                
	                trackLines.add(line);
	    		}
	    	}
	    	
	    	contoursLoaded = true;
        }
        
        BoundingBox displayedRegion = this.mapView.getBoundingBox();
        
        // The query box is widened by 0.03 degrees on each side so lines entering from just
        // outside the view are loaded.
        double s = displayedRegion.getLatSouth() - 0.03;
        double n = displayedRegion.getLatNorth() + 0.03;
        double w = displayedRegion.getLonWest() - 0.03;
        double e = displayedRegion.getLonEast() + 0.03;
        
        shapes = FishTrackerApplication.database.getShapesInBounds(s, n, w, e, 1);
        
        if(shapes.size() > 0){
        	
        	// Children are linked in a second pass, after every record is in shapesById, so a
        	// child listed after its parent is still found; an id can also resolve to a record
        	// from an earlier rebuild.
        	for(ShapeRecord shape : shapes){
        		shapesById.put(shape.id, shape);
        	}
        	
        	for(ShapeRecord shape : shapes){
        		for(long id : shape.childIds){
        			ShapeRecord child = shapesById.get(id);
        			if(child != null){
        				shape.children.add(child);
        			}
        		}
        	}
        	
	        TrackOverlays.getInstance().loadShapePoints(shapes);
        }
    	
    	int color;
    	ArrayList<Polyline> polylinesToAdd = new ArrayList<Polyline>();

    	// Magenta marks selected shapes, red highlighted ones, blue the rest.
    	for(ShapeRecord shape : shapes){
    		if(selectedIds.contains(shape.id))
                color = Color.MAGENTA;
            else if(shape.isHighlighted())
            	color = Color.RED;
            else
            	color = Color.BLUE;
    		
    		// Up to zoom 10 only parents and unparented records are drawn, simplified and not
    		// clickable; a record with no children and a non-zero parentId is skipped.
    		if(zoomLevel <= 10){
    			if(shape.children.size() <= 0 && shape.parentId != 0)
	            	continue;

    			Polyline line = TrackOverlays.getInstance().simplifiedPolyline(shape, color);
    			coarseContourLines.add(line);
                    
    			line.setRelatedObject(shape);
                line.setOnClickListener(null);
                
                int points = line.getActualPoints().size();
                addLabelPoint(line, shape);
    		}else if(zoomLevel <= 11){
	            if(shape.children.size() <= 0 && shape.parentId != 0)
	            	continue;
	            
	            Polyline line = TrackOverlays.getInstance().clippedPolyline(shape, displayedRegion, color);
	            coarseContourLines.add(line);
	                
	            line.setRelatedObject(shape);
	            line.setOnClickListener(null);
	            
                int points = line.getActualPoints().size();
                addLabelPoint(line, shape);
                
	            if(shape.children.size() > 2){
	            	int lastChild = shape.children.size() - 1;
	            	shape = shape.children.get(lastChild);

	            	line = TrackOverlays.getInstance().clippedPolyline(shape, displayedRegion, color);
	            	coarseContourLines.add(line);
	                
	            	line.setRelatedObject(shape);
	            	line.setOnClickListener(null);
	            	
                    points = line.getActualPoints().size();
                    addLabelPoint(line, shape);
	            }
    		}else if(zoomLevel <= 13){
    			if(shape.children.size() <= 0 && shape.parentId != 0 && !selectedIds.contains(shape.id))
	            	continue;
    			
    			// Because zoomLevel is a double, only exactly 13 gets the denser steps 5 and 2; a
    			// zoom such as 12.5 uses 10 and 5.
    			int selectedModulus = 5;
    			int modulus;
    			if(zoomLevel == 13)
    				modulus = 5;
    			else
    				modulus = 10;
    			
    			if(zoomLevel == 13)
    				selectedModulus = 2;
    			
    			Polyline line = TrackOverlays.getInstance().fullPolyline(shape, color);
	            if(line != null){
		                contourLines.add(line);
		                
		                line.setRelatedObject(shape);
		                if(shape.children.size() >= 2)
		                	line.setOnClickListener(contourClickListener);
		                else
		                	line.setOnClickListener(null);
		                
		                int points = line.getActualPoints().size();
		                addLabelPoint(line, shape);
	            }
                
	                // Large or selected groups only draw every n-th child line
	                int index = 0;
	                // index counts every child, drawn or not. With more than 40 children, or for a
	                // selected child, every modulus-th child is drawn; over 10 children uses
	                // selectedModulus; smaller groups draw all. At zoom 12, 45 children draw
	                // indices 0, 10, 20, 30 and 40.
	                for(ShapeRecord child : shape.children){
	                	if(shape.children.size() > 40 || selectedIds.contains(child.id)){
	                		if(index % modulus == 0){
	                			line = TrackOverlays.getInstance().fullPolyline(child, color);
	                			if(line != null){
	                	                contourLines.add(line);
	                	                
	                	                line.setRelatedObject(child);
	                	                line.setOnClickListener(null);
	                	                
	                	                int points = line.getActualPoints().size();
	                	                addLabelPoint(line, child);
	                			}
	                		}
	                	}else{
	                		if(shape.children.size() > 10 || selectedIds.contains(child.id)){
	                			if(index % selectedModulus == 0){
	                			line = TrackOverlays.getInstance().fullPolyline(child, color);
	                			if(line != null){
	                	                contourLines.add(line);
	                	                
	                	                line.setRelatedObject(child);
	                	                line.setOnClickListener(null);
	                	                
	                	                int points = line.getActualPoints().size();
	                	                addLabelPoint(line, child);
	                			}
	                		}
	                		}else{
	                			line = TrackOverlays.getInstance().fullPolyline(child, color);
	                			if(line != null){
	                	                contourLines.add(line);
	                	                
	                	                line.setRelatedObject(child);
	                	                line.setOnClickListener(null);
	                	                
	                	                int points = line.getActualPoints().size();
	                	                addLabelPoint(line, child);
	                			}
	                		}
	                	}
	                	
	                	index++;
	                }
    		}else{
    			if(shape.children.size() > 0){
    				
    				Polyline line = TrackOverlays.getInstance().fullPolyline(shape, color);
		            if(line != null){
			                contourLines.add(line);
			                line.setRelatedObject(shape);
			                if(shape.children.size() >= 2)
			                	line.setOnClickListener(contourClickListener);
			                else
			                	line.setOnClickListener(null);
			                
			                int points = line.getActualPoints().size();
			                addLabelPoint(line, shape);
    			
	    				for(ShapeRecord child : shape.children){
	                    	line = TrackOverlays.getInstance().fullPolyline(child, color);
	                    	if(line != null){
	            	                contourLines.add(line);
	            	                line.setRelatedObject(child);
	            	                line.setOnClickListener(null);
	            	                
	            	                points = line.getActualPoints().size();
	            	                addLabelPoint(line, child);
	                    	}
	    				}
		            }
    			}
    		}
    	}
    	
    	// Depth labels go into one non-clickable fast point overlay, with text 16 up to zoom 14
    	// and 25 beyond, hidden below zoom 10; the field is replaced only when there are labels.
    	if (labelPoints.size() > 0) {
            final SimplePointTheme pt = new SimplePointTheme(labelPoints);
            final Paint textStyle = new Paint();
            textStyle.setColor(Color.BLACK);
            textStyle.setTypeface(Typeface.DEFAULT_BOLD);
            textStyle.setTextAlign(Paint.Align.CENTER);
            
            if(zoomLevel <= 14)
            	textStyle.setTextSize(16);
            else
            	textStyle.setTextSize(25);

            SimpleFastPointOverlayOptions opt = SimpleFastPointOverlayOptions.getDefaultStyle()
                    .setSymbol(SimpleFastPointOverlayOptions.Shape.CIRCLE)
                    .setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION)
                    .setRadius(0f).setIsClickable(false).setCellSize(16).setTextStyle(textStyle).setMinZoomShowLabels(10);

            pointLabelOverlay = new SimpleFastPointOverlay(pt, opt);
            pointLabelOverlay.setOnClickListener(null);
        }
    	
    	System.currentTimeMillis();
    	System.currentTimeMillis();
    	
        ArrayList<ShapeRecord> visibleShapes = new ArrayList<ShapeRecord>();
        
        // Zoom 12 keeps every 16th depth value, 13 every 8th, 14 every 4th, 15 every 2nd, and any
        // other zoom from 12 up, including 16 and fractional ones such as 13.5, keeps all.
        int modulus = 0;
        if(zoomLevel >= 12){
        	if(zoomLevel == 12){
            	modulus = 16;	
            }else if(zoomLevel == 13){
            	modulus = 8;
            }else if(zoomLevel == 14){
            	modulus = 4;
            }else if(zoomLevel == 15){
            	modulus = 2;
            }else if(zoomLevel > 16){
            	modulus = 1;
            }else{
            	modulus = 1;
            }
	        
	        // Records queried with argument 0 use a narrower 0.01 degree margin around the view.
	        double south = displayedRegion.getLatSouth() - 0.01;
	        double north = displayedRegion.getLatNorth() + 0.01;
	        double west = displayedRegion.getLonWest() - 0.01;
	        double east = displayedRegion.getLonEast() + 0.01;
	        ArrayList<ShapeRecord> areaShapes = FishTrackerApplication.database.getShapesInBounds(south, north, west, east, 0);
	        
	        int recordCount = areaShapes.size();
	        
	        // Only every n-th depth level is kept; selected shapes always are
	        for(ShapeRecord shape : areaShapes){
	        	// With more than 50 records the step is reset to 16 at zooms 14 and 15, 8 at 16
	        	// and 4 otherwise; with step 16 a depth of 32 is kept and 24 dropped unless
	        	// selected. The overwritten value is also used by the draw loop below.
	        	if(recordCount > 50){
		            if(zoomLevel == 15 || zoomLevel == 14)
		            	modulus = 16;
		            else if(zoomLevel == 16)
		            	modulus = 8;
		            else
		            	modulus = 4;
		        	
		            if(shape.depth % modulus == 0 || selectedIds.contains(shape.id)){
		        		visibleShapes.add(shape);
		        	}
	        	}else{
	        		if(shape.depth % modulus == 0 || selectedIds.contains(shape.id)){
	        			visibleShapes.add(shape);
	            	}
	        	}
	        }
		       
	        TrackOverlays.getInstance().loadShapePoints(visibleShapes);
	        
	        System.currentTimeMillis();
	        System.currentTimeMillis();
	    	
	        // The filter is rechecked with the final step; each record is then cut to its visible
	        // segments, black or magenta when selected, and every segment gets a depth label and a
	        // shape label at its middle.
	        for(ShapeRecord shape : visibleShapes){
	        	if(shape.depth % modulus != 0 && !selectedIds.contains(shape.id))
	        		continue;
	        	
	        	color = Color.BLACK;
	            if(selectedIds.contains(shape.id))
                    color = Color.MAGENTA;
                    
                ArrayList<Polyline> newLines = TrackOverlays.getInstance().visibleSegments(shape, displayedRegion, color);
                	
                if(newLines.size() > 0){
                	contourLines.addAll(newLines);
                	for(Polyline l : newLines){
        	                l.setRelatedObject(shape);
        	                addLabelPoint(l, shape);
        	                l.setOnClickListener(null);
                            int points = l.getActualPoints().size();
        	                
        	                addShapeLabel(l, shape);
                	}
                }
	        }
            
            // Shape labels use the same text styling but are clickable, and their taps go to
            // PointClickListener.
            if (shapeLabels.size() > 0) {
            	final SimplePointTheme pt = new SimplePointTheme(shapeLabels);
                final Paint textStyle = new Paint();
                textStyle.setColor(Color.BLACK);
                textStyle.setTypeface(Typeface.DEFAULT_BOLD);
                textStyle.setTextAlign(Paint.Align.CENTER);
                
                if(zoomLevel <= 14)
                	textStyle.setTextSize(16);
                else
                	textStyle.setTextSize(25);

                SimpleFastPointOverlayOptions opt = SimpleFastPointOverlayOptions.getDefaultStyle()
                        .setSymbol(SimpleFastPointOverlayOptions.Shape.CIRCLE)
                        .setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION)
                        .setRadius(0f).setIsClickable(true).setCellSize(16).setTextStyle(textStyle).setMinZoomShowLabels(10);

                shapeLabelOverlay = new SimpleFastPointOverlay(pt, opt);
                shapeLabelOverlay.setOnClickListener(new PointClickListener(this));
            }
        }

        // The depth listener is told after every rebuild that gets past the zoom check, so callers
        // can re-add overlays.
        if(depthListener != null){
        	depthListener.onChanged();
        }
        System.currentTimeMillis();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs rebuild unless one is already in progress, then clears the flag. rebuild reads the view
	 * bounds from the map itself.
	 */
	public void refresh(double lat, double lon) {
		
		if(updating)
			return;
		
		updating = true;

		rebuild();	
		
		updating = false;
	}

	/**
	 * Contour lines and then polygons are inserted at index 0, so polygons end up first and both
	 * sit beneath overlays already present, while tracks, the cross-section line and label
	 * overlays are appended on top. At zoom 4 and below no contour list is added, up to 11 the
	 * coarse one, above it the fine one.
	 */
	public void addOverlays(){
		if(!updating){
			double zoomLevel = this.mapView.getZoomLevelDouble();
			
			if(zoomLevel <= 4){
				// contour lines are not shown this far out
			}
	        else if(zoomLevel > 4 && zoomLevel <= 11){
	        	mapView.getOverlays().addAll(0, this.coarseContourLines);
	        }else{
	        	mapView.getOverlays().addAll(0, this.contourLines);
	        }
			mapView.getOverlays().addAll(0, this.depthPolygons);
	        mapView.getOverlays().addAll(this.trackLines);
	        if(this.infoWindowOverlays.size() > 0)
	        	mapView.getOverlays().addAll(this.infoWindowOverlays);
	        
	        if(pointLabelOverlay != null)
	        	mapView.getOverlays().add(pointLabelOverlay);
	        
	        if(this.shapeLabelOverlay != null)
	        	mapView.getOverlays().add(shapeLabelOverlay);
		}
	}
	
	/**
	 * Taps on point overlays do nothing here; the shape label overlay has its own
	 * PointClickListener and the depth label overlay is not clickable.
	 */
	@Override
	public void onClick(SimpleFastPointOverlay.PointAdapter adapter, Integer index) {

	}

	@Override
	public boolean onMarkerClick(Marker clickedMarker, MapView view) {
		return true;
	}
	
	/**
	 * Label point that carries its contour record, so a tap on the label can be traced back to the
	 * shape.
	 */
	public class ShapeLable extends LabelledGeoPoint{

		public ShapeRecord shape;
		
		public ShapeLable(GeoPoint geoPoint) {
			super(geoPoint);
		}
		
	}
}
