package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * The catch spots of a track map: the catch log points (CatchRecord) around a position, or a given
 * list of them, as markers. With stoneEnabled the stone points of the same area are shown too and
 * a tap on one goes to the listener; with showLabels a tap on a catch marker shows its date and
 * quantity. The load methods may run off the main thread; refresh puts the markers on the map.
 */
public class DepthLayer implements Marker.OnMarkerClickListener {
	/** Half-width of the area loaded around a position, in degrees of latitude and longitude. */
	public static final double RANGE = 0.1;

	public final MapView mapView;
	public final Context context;
	public final StonePointListener listener;
	public boolean stoneEnabled;
	public boolean showLabels;
	public ArrayList<Marker> markers = new ArrayList<Marker>();
	private ArrayList<Marker> shownMarkers = new ArrayList<Marker>();

	public DepthLayer(MapView mapView, Context context, StonePointListener listener) {
		this.mapView = mapView;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Replaces markers with the points in a square of 2 × RANGE degrees: around 10.0, 76.0 this is
	 * lat 9.9 to 10.1 and lng 75.9 to 76.1. The map is not touched until refresh.
	 */
	public void loadAt(double lat, double lng) {
		ArrayList<CatchRecord> records = new ArrayList<CatchRecord>();
		// Both bounds are inclusive, and the values are passed as text arguments.
		Cursor cursor = FishTrackerApplication.database.database.rawQuery(
				"SELECT * FROM CatchLog WHERE lat >= ? AND lat <= ? AND lng >= ? AND lng <= ?",
				new String[] { String.valueOf(lat - RANGE), String.valueOf(lat + RANGE),
						String.valueOf(lng - RANGE), String.valueOf(lng + RANGE) });
		while (cursor.moveToNext()) {
			records.add(CatchRecord.fromCursor(cursor));
		}
		cursor.close();
		ArrayList<Marker> list = catchMarkers(records);
		if (stoneEnabled) {
			for (StonePoint stone : FishTrackerApplication.database.getStonePointsInBounds(lat - RANGE,
					lat + RANGE, lng - RANGE, lng + RANGE)) {
				Marker marker = new Marker(mapView);
				marker.setPosition(stone.toGeoPoint());
				marker.setIcon(context.getResources().getDrawable(StonePoint.getTypeIcon(stone.stoneType)));
				marker.setRelatedObject(stone);
				// Only stone markers get this listener, so catch markers keep the default tap
				// behaviour.
				marker.setOnMarkerClickListener(this);
				list.add(marker);
			}
		}
		// Assigned only once the whole list is built.
		markers = list;
	}

	/**
	 * Same as loadAt.
	 */
	public void loadAround(double lat, double lng) {
		loadAt(lat, lng);
	}

	public void setTracks(ArrayList<CatchRecord> records) {
		markers = catchMarkers(records);
	}

	/**
	 * Same as setTracks.
	 */
	public void loadCatchPoints(ArrayList<CatchRecord> records) {
		setTracks(records);
	}

	public void refresh() {
		// The markers shown last time and any of the new ones already present are removed first,
		// so no marker is added twice.
		mapView.getOverlays().removeAll(shownMarkers);
		mapView.getOverlays().removeAll(markers);
		mapView.getOverlays().addAll(markers);
		// Remembered so that the next refresh can take these off the map.
		shownMarkers = markers;
	}

	/**
	 * Same as refresh.
	 */
	public void addOverlays() {
		refresh();
	}

	public final ArrayList<Marker> catchMarkers(ArrayList<CatchRecord> records) {
		ArrayList<Marker> list = new ArrayList<Marker>();
		for (CatchRecord record : records) {
			Marker marker = new Marker(mapView);
			marker.setPosition(record.toGeoPoint());
			marker.setIcon(context.getResources().getDrawable(R.drawable.fish_small));
			marker.setRelatedObject(record);
			if (showLabels) {
				marker.setTitle(GeoFormat.formatTimestamp(record.createdAt, GeoFormat.dateFormatPattern));
				marker.setSnippet(String.valueOf(record.quantity));
			} else {
				// Without labels the info window is removed, so a tap opens nothing.
				marker.setInfoWindow(null);
			}
			list.add(marker);
		}
		return list;
	}

	@Override
	public boolean onMarkerClick(Marker marker, MapView view) {
		// A stone tap is consumed. False leaves a catch marker tap to osmdroid's default handling.
		if (marker.getRelatedObject() instanceof StonePoint) {
			listener.onStoneTapped((StonePoint) marker.getRelatedObject());
			return true;
		}
		return false;
	}
}
