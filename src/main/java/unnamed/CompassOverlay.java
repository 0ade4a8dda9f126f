/*
 * Builds fish and tuna map markers from the app database's spot records and keeps their icons and
 * info bubbles in step with the map. refreshMarkers loads points, either all of them or recent
 * ones within maxDistance of a position, gives each distinct id a state through fishStates and
 * tunaStates, and creates one marker per point whose icon depends on that state. addOverlays puts
 * the markers on a map, updateMarkerIcons swaps icon sizes by zoom level using the same index
 * pairing of markers and catches, and removeMarkers takes them off. The updating flag makes these
 * calls return early while another runs. Tapping a marker opens a FishInfoWindow with the spot's
 * kind, depth, position and distance range.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Shows fish and tuna spots as markers on the map.
 */
public class CompassOverlay implements Marker.OnMarkerClickListener {

	/**
	 * Map the markers are created for and removed from; also the map each info window is built on.
	 */
	public final MapView mapView;

	/**
	 * Bubble for one spot, filled in from the PfzPoint when osmdroid opens it.
	 */
	public static class FishInfoWindow extends InfoWindow {
		public PfzPoint spot;
		public MapView map;
		public MapEventListener listener;

		public FishInfoWindow(int layoutResId, MapView mapView, PfzPoint spot, MapEventListener listener) {
			super(layoutResId, mapView);
			this.spot = spot;
			this.map = mapView;
			this.listener = listener;
		}

		@Override
		public void onClose() {
			// Closing one bubble closes every info window open on the same map.
			closeAllInfoWindowsOn(map);
		}

		@Override
		public void onOpen(Object arg0) {
			if (listener != null) {
				// Tells the listener a bubble is open; a null listener is skipped.
				listener.setInfoWindowOpen(true);
			}
			// Runs before osmdroid adds this bubble's view, so it closes the other info windows on
			// the map.
			closeAllInfoWindowsOn(map);

			TextView title = (TextView)mView.findViewById(R.id.bubble_title);
			title.setTextSize(30);
			title.setTypeface(null, Typeface.BOLD);
			String label = "";
			// Type 2 is labeled tuna and any other type fish, appended straight after the title.
			if(spot.type == 2)
				label = "(TUNA)";
			else
				label = "(FISH)";
			title.setText(spot.getTitle() + label);
			
			TextView depthInfo = (TextView) mView.findViewById(R.id.depth);
			TextView depthLabel = (TextView) mView.findViewById(R.id.depthLbl);
			StringBuilder deptLblStr = UiUtils.setTextResource(R.string.label_depth_info, depthLabel);
            UiUtils.appendToView(depthLabel, deptLblStr, ":");
            // Depths pass through the app's unit conversion and are truncated to whole numbers
            // before the range is built.
            int v4 = (int) FishTrackerApplication.convertDepthUnits(spot.depthFrom);
            int v5 = (int) FishTrackerApplication.convertDepthUnits(spot.depthTo);
            StringBuilder sb2 = new StringBuilder().append(v4).append("-").append(v5).append(" ");
            // The unit word follows the depthin preference: "F", also the default, shows Fathom,
            // anything else Meter.
            String depth = "F".equals(FishTrackerApplication.preferences.getString("depthin", "F")) ? "Fathom" : "Meter";
            UiUtils.appendAndSet(sb2, depth, depthInfo);

			TextView position = (TextView) mView.findViewById(R.id.position);
			PfzPoint media = spot;
			StringBuffer sb = new StringBuffer();
            // Latitude and longitude are written as degrees-minutes, joined by " / ".
            UiUtils.appendCoordinate(media.latitude, true, sb, " / ");
            position.setText(sb.append(GeoFormat.formatDegreesMinutes(media.longitude, false)).toString());
			// show the distance range of the spot
			TextView distanceInfo = (TextView) mView.findViewById(R.id.distance);
			TextView distanceLabel = (TextView) mView.findViewById(R.id.distanceLbl);
			StringBuilder string = UiUtils.setTextResource(R.string.label_distance, distanceLabel);
			UiUtils.appendToView(distanceLabel, string, ":");
			// Distances use the app's speed-unit conversion and label, truncated to whole numbers,
			// e.g. "3-7 " followed by the label.
			int n3 = (int) FishTrackerApplication.convertSpeedRounded(spot.distanceFrom);
			int n4 = (int) FishTrackerApplication.convertSpeedRounded(spot.distanceTo);
			StringBuilder sb3 = new StringBuilder().append(n3).append("-").append(n4).append(" ")
					.append(FishTrackerApplication.getSpeedUnitLabel());
			distanceInfo.setText(sb3.toString());

			// close the window on tap
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
		}
	}

	public MapEventListener listener;
	private static SimpleDateFormat longFormatter = new SimpleDateFormat("dd-MMM-yyyy");

	/**
	 * Upper bound on haversineDistance between the given position and a point when refreshMarkers
	 * is not showing history.
	 */
	public static int maxDistance = 200000;

	public Context context;
	private DecimalFormat oneDecimal = new DecimalFormat("#");

	/**
	 * Points behind the markers, in the same order: markers.get(i) was built from catches.get(i),
	 * which updateMarkerIcons relies on.
	 */
	public ArrayList<PfzPoint> catches = new ArrayList<PfzPoint>();

	public BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	public ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Added to the map along with markers in addOverlays.
	 */
	public ArrayList<Marker> pendingMarkers = new ArrayList<Marker>();

	/**
	 * Default icons decoded once in the constructor and used by refreshMarkers; updateMarkerIcons
	 * decodes its own set per zoom level.
	 */
	public Bitmap pfzBitmap, pfzLightBitmap, pfzMediumBitmap;
	public Bitmap tunaBitmap, tunaLightBitmap, tunaMediumBitmap;

	public Drawable pfzDrawable, pfzLightDrawable, pfzMediumDrawable;
	public Drawable tunaDrawable, tunaLightDrawable, tunaMediumDrawable;

	// distinct spot ids, in descending order
	public Set<Long> uniqueIds = new TreeSet<Long>(new java.util.Comparator<Long> () {					
		@Override
		public int compare(Long lhs, Long rhs) {
			return rhs.compareTo(lhs);
		}
	});
	/**
	 * State per spot id, filled by refreshMarkers: 0 chooses the full icon, 1 the medium one,
	 * anything else the light one.
	 */
	public Map<Long, Integer> fishStates = new HashMap<Long, Integer>();
	public Map<Long, Integer> tunaStates = new HashMap<Long, Integer>();
	/**
	 * Two days before this overlay was created; it is not moved forward later.
	 */
	public long recentSince;
	/**
	 * Guard shared by addOverlays, updateMarkerIcons and refreshMarkers: each returns at once
	 * while it is set, and the last two set it for their run.
	 */
	public boolean updating;

	public CompassOverlay(MapEventListener listener, MapView mapView, Context context) {

		// Lets the decoded bitmaps be purged and re-decoded on demand under memory pressure.
		this.bitmapOptions.inPurgeable = true;
		this.listener = listener;
		this.mapView = mapView;
		this.context = context;

		pfzBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_30, bitmapOptions);
		pfzLightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_light_30, bitmapOptions);
		pfzMediumBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_medium_30, bitmapOptions);
		tunaBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_30, bitmapOptions);
		tunaLightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_light_30, bitmapOptions);
		tunaMediumBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_medium_30, bitmapOptions);  

		pfzDrawable = new BitmapDrawable(context.getResources(), pfzBitmap);
		pfzLightDrawable = new BitmapDrawable(context.getResources(), pfzLightBitmap);
		pfzMediumDrawable = new BitmapDrawable(context.getResources(), pfzMediumBitmap);
		tunaDrawable = new BitmapDrawable(context.getResources(), tunaBitmap);  
		tunaLightDrawable = new BitmapDrawable(context.getResources(), tunaLightBitmap);  
		tunaMediumDrawable = new BitmapDrawable(context.getResources(), tunaMediumBitmap);  

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -2);
		recentSince = cal.getTimeInMillis();
	}

	/**
	 * Formats the millisecond value of the expireson preference; a missing or non-numeric value
	 * makes parseLong throw, the error is printed and null is returned.
	 */
	public static String getExpiryDate() {
		String expiryLabel = null;
		try {
			long millis = Long.parseLong(FishTrackerApplication.getStringPref("expireson"));
			expiryLabel = DateUtils2.formatMillis(millis, PfzPoint.dateFormatter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return expiryLabel;
	}

	/**
	 * Appends to the map's overlay list without removing earlier entries.
	 */
	public void addOverlays(MapView map) {
		if (updating)
			return;
		map.getOverlays().addAll(markers);
		map.getOverlays().addAll(pendingMarkers);
	}

	/**
	 * Replaces marker icons with a set sized by zoom: levels 7 to 9 use the _10 images, 10 and
	 * above the _30 images, and below 7 the unsuffixed ones. Each marker's state comes from the
	 * catches entry at the same index.
	 */
	public void updateMarkerIcons(final MapView map, Context context) {
		if (updating)
			return;
		updating = true;
		BitmapDrawable pfzIconDrawable;
		BitmapDrawable pfzMediumIconDrawable;
		BitmapDrawable pfzLightIconDrawable;
		BitmapDrawable tunaIconDrawable;
		BitmapDrawable tunaLightIconDrawable;
		BitmapDrawable tunaMediumIconDrawable;

		// Clears the guard before leaving, or later calls would return early forever.
		if (catches.size() == 0) {
			updating = false;
			return;
		}
		try {
			Bitmap pfzIconBitmap = null;
			Bitmap pfzLightIconBitmap = null;
			Bitmap pfzMediumIconBitmap = null;
			Bitmap tunaIconBitmap = null;
			Bitmap tunaLightIconBitmap = null;
			Bitmap tunaMediumIconBitmap = null;

			pfzLightIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_light_30, bitmapOptions);
			pfzMediumIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_medium_30, bitmapOptions);

			if (map.getZoomLevel() >= 7 && map.getZoomLevel() <= 9) {
				pfzIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_10, bitmapOptions);
				pfzLightIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_light_10, bitmapOptions);
				pfzMediumIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_medium_10, bitmapOptions);
				tunaIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_10, bitmapOptions);
				tunaLightIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_light_10, bitmapOptions);
				tunaMediumIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_medium_10, bitmapOptions);
			} else {    
				if (map.getZoomLevel() >= 10) {
					pfzIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_30, bitmapOptions);
					pfzLightIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_light_30, bitmapOptions);
					pfzMediumIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_medium_30, bitmapOptions);
					tunaIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_30, bitmapOptions);
					tunaLightIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_light_30, bitmapOptions);
					tunaMediumIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_medium_30, bitmapOptions);
				} else {
					pfzIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz, bitmapOptions);
					pfzLightIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_light, bitmapOptions);
					pfzMediumIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pfz_medium, bitmapOptions);
					tunaIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna, bitmapOptions);
					tunaLightIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_light, bitmapOptions);
					tunaMediumIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tuna_medium, bitmapOptions);
				}
			}

			pfzIconDrawable = new BitmapDrawable(context.getResources(), pfzIconBitmap);
			pfzLightIconDrawable = new BitmapDrawable(context.getResources(), pfzLightIconBitmap);
			pfzMediumIconDrawable = new BitmapDrawable(context.getResources(), pfzMediumIconBitmap);
			tunaIconDrawable = new BitmapDrawable(context.getResources(), tunaIconBitmap);
			tunaLightIconDrawable = new BitmapDrawable(context.getResources(), tunaLightIconBitmap);
			tunaMediumIconDrawable = new BitmapDrawable(context.getResources(), tunaMediumIconBitmap);

			int index = 0;
			for (Marker marker : markers) {
				// A failure on one marker is printed and the loop goes on; a missing state unboxes
				// null and throws, leaving that marker's icon unchanged.
				try {
					PfzPoint n = catches.get(index);
					if (n.type == 1) {
						int state = fishStates.get(n.id);
						if (state == 0) {
							marker.setIcon(pfzIconDrawable);
						} else if (state == 1) {
							marker.setIcon(pfzMediumIconDrawable);
						} else {
							marker.setIcon(pfzLightIconDrawable);
						}
					} else {
						int state = tunaStates.get(n.id);
						if (state == 0) {
							marker.setIcon(tunaIconDrawable);
						} else if (state == 1) {
							marker.setIcon(tunaMediumIconDrawable);
						} else {
							marker.setIcon(tunaLightIconDrawable);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updating = false;
	}

	/**
	 * Takes the markers off the map and redraws it; the markers list itself is kept.
	 */
	public void removeMarkers() {
		for (Marker marker : markers) {
			marker.remove(mapView);
		}
		mapView.invalidate();
	}

	/**
	 * Rebuilds catches, the id states and markers from the database; markers are built but not
	 * added to the map here.
	 */
	public void refreshMarkers(double aLatitude, double aLongitude, boolean aSeeHistory) {
		if (updating)
			return;
		updating = true;

		markers.clear();
		if (aSeeHistory) {
			catches.clear();
			// History mode takes every stored point, with no distance filter.
			catches = FishTrackerApplication.database.getPfzPoints();
		} else {
			// Otherwise only points expiring after recentSince and within maxDistance of the given
			// position are kept.
			ArrayList<PfzPoint> tmp = FishTrackerApplication.database.getPfzPointsExpiringAfter(recentSince);
			catches.clear();
			for (PfzPoint n : tmp) {
				if (GeoFormat.haversineDistance(aLatitude, aLongitude, n.latitude, n.longitude) <= maxDistance) {
					catches.add(n);
				}
			}
		}

		// Fish ids are collected first; the running total threaded through putAndSum decides each
		// id's state in descending id order.
		uniqueIds.clear();
		for (PfzPoint n : catches) {
			if (n.type == 1) {
				uniqueIds.add(n.id);			
			}
		}
		int total = 0;
		for (Long id : uniqueIds) {
			total = UiUtils.putAndSum(total, fishStates, id, total, 1);
		}
		// The same set and a fresh total are then used for tuna ids, so the two kinds get states
		// independently.
		uniqueIds.clear();
		for (PfzPoint n : catches) {
			if (n.type == 2) {
				uniqueIds.add(n.id);			
			}
		}
		total = 0;
		for (Long id : uniqueIds) {
			total = UiUtils.putAndSum(total, tunaStates, id, total, 1);
		}

		// set the data for each marker
		for (PfzPoint n : catches) {
			final Marker marker = new Marker(mapView);
			// The point is stored on the marker so onMarkerClick can build its bubble.
			marker.setOnMarkerClickListener(this);
			marker.setRelatedObject(n);
			marker.setPosition(new GeoPoint(n.latitude, n.longitude));
			if (n.type == 1) {
				int state = fishStates.get(n.id);
				if (state == 0) {
					marker.setIcon(pfzDrawable);
				} else if (state == 1) {
					marker.setIcon(pfzMediumDrawable);
				} else {
					marker.setIcon(pfzLightDrawable);
				}
			} else {
				int state = tunaStates.get(n.id);
				if (state == 0) {
					marker.setIcon(tunaDrawable);
				} else if (state == 1) {
					marker.setIcon(tunaMediumDrawable);
				} else {
					marker.setIcon(tunaLightDrawable);
				}				
			}

			markers.add(marker);
		}
		updating = false;
	}

	@Override
	public boolean onMarkerClick(Marker marker, MapView mapView) {
		// A new FishInfoWindow is built on each tap, opened, and the map pans to the marker;
		// returning true consumes the tap.
		PfzPoint media = (PfzPoint) marker.getRelatedObject();
		marker.setInfoWindow(new FishInfoWindow(R.layout.pfz_info_window, this.mapView, media, listener));
		marker.showInfoWindow();
		mapView.getController().animateTo(marker.getPosition());
		return true;
	}
}
