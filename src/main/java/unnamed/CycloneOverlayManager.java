/*
 * Shows cyclone track points on an osmdroid map. A marker click reads the marker's CyclonePoint,
 * attaches a fresh info window to the marker, opens it, and animates the map to the marker's
 * position. The info window fills its layout with the point's position, wind speed and time, and
 * closes when its view is tapped. Windows do not keep their own point: each constructor writes it
 * into the manager's shared trackPoint field, and onOpen reads that field. An open window
 * therefore shows the point of the most recently constructed window.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class CycloneOverlayManager implements Marker.OnMarkerClickListener {

	public final MapView mapView;
	public final Context context;
	public Bitmap departureIcon;
	public Bitmap cycloneIcon;
	/**
	 * Day-month-year with a 12-hour clock and an AM/PM marker.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
	public BitmapFactory.Options decodeOptions;
	public boolean visible = false;
	public ArrayList<Marker> markers = new ArrayList<Marker>();
	public ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	public CyclonePoint trackPoint;
		
	public CycloneOverlayManager(MapView mapView, Context context) {
		new DecimalFormat("0.0");
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		
		this.mapView = mapView;
		this.context = context;
		this.departureIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cyclone_track_dep_small, decodeOptions);
		this.cycloneIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cyclone, decodeOptions);
	}

	@Override
	public boolean onMarkerClick(Marker marker, MapView mapView) {
		// The marker's related object must be a CyclonePoint, or this throws ClassCastException.
		CyclonePoint trackPoint = (CyclonePoint)marker.getRelatedObject();
		
		CycloneInfoWindow cycloneInfoWindow = new CycloneInfoWindow(R.layout.cyclone_info_window, this.mapView, trackPoint);
		marker.setInfoWindow(cycloneInfoWindow);
		marker.showInfoWindow();
		
		IMapController mapController = mapView.getController();
		mapController.animateTo(marker.getPosition());
		
		// Returning true marks the click as consumed, so osmdroid's default marker handling does
		// not also run.
		return true;
	}
	
	public class CycloneInfoWindow extends InfoWindow implements View.OnClickListener {
		public CycloneInfoWindow(int resourceId, MapView mapView, CyclonePoint trackPoint) {
			super(resourceId, mapView);
			CycloneOverlayManager.this.trackPoint = trackPoint;
		}
		
		@Override
		public void onOpen(Object object) {
			// Closing every window on the map first leaves at most one info window visible.
			InfoWindow.closeAllInfoWindowsOn(mapView);
			
			TextView positionView = (TextView)mView.findViewById(R.id.position);
			{
				StringBuffer buf = new StringBuffer();
				// Latitude is appended with " / " passed as its separator, and longitude follows
				// in degrees-and-minutes form, giving one combined line.
				UiUtils.appendCoordinate(trackPoint.latitude, true, buf, " / ");
				buf.append(GeoFormat.formatDegreesMinutes(trackPoint.longitude, false));
				positionView.setText(buf.toString());
			}
			
			TextView windSpeedLbl = (TextView)mView.findViewById(R.id.windSpeedLbl);
			windSpeedLbl.setText(Translations.getInstance().translateForCurrentUser(R.string.alert_wind_speed));
			TextView windSpeedView = (TextView)mView.findViewById(R.id.windSpeed);
			windSpeedView.setText(": " + trackPoint.windSpeed + " km/h");
			
			TextView dateLbl = (TextView)mView.findViewById(R.id.dateLbl);
			dateLbl.setText(Translations.getInstance().translateForCurrentUser(R.string.label_time));
			TextView dateView = (TextView)mView.findViewById(R.id.date);
			dateView.setText(": " + DateUtils2.formatMillis(trackPoint.time, dateFormat));
			
			// Tapping anywhere on the window's view closes it.
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					close();
				}
			});
		}

		@Override
		public void onClose() {
			InfoWindow.closeAllInfoWindowsOn(mapView);
		}
		
		@Override
		public void onClick(View arg0) {
		}
	}
}
