/*
 * Handles taps on map markers that carry a GeoPoint as their related object: each tap attaches a
 * fresh BuoyInfoWindow, opens it and pans the map to the marker. The window shows the point's
 * latitude and longitude in degrees and minutes. Its add button stores that point in the
 * application database as a new BuoyTrackPoint with the next sequence number. Opening one window
 * closes the others on the same map, and tapping a window's body closes it.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class BuoyMarkerOverlay implements ItemizedIconOverlay.OnItemGestureListener, Marker.OnMarkerClickListener {

    public BitmapFactory.Options options;
    public final MapView mapView;


    public ArrayList<Marker> markers;

    public boolean selected;

    /**
     * The marker list starts empty, and the context argument is not stored.
     */
    public BuoyMarkerOverlay(MapView mapView, Context paramContext) {
        new ArrayList<>();
        this.selected=false;
        this.markers=new ArrayList<>();
        options=new BitmapFactory.Options();
        options.inPurgeable = true;
        this.mapView=mapView;
    }

    /**
     * Casts the item to OverlayItem, so any other type throws ClassCastException; returning true
     * reports the tap as consumed.
     */
    public boolean onItemSingleTapUp(final int index, final Object item) {
        OverlayItem oi=(OverlayItem)item;
        return true;
    }

    public boolean onItemLongPress(final int index, final Object item) {
        OverlayItem oi=(OverlayItem)item;
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        // The marker's related object must be a GeoPoint, because it becomes the position the
        // window shows and saves.
        GeoPoint geoPoint = (GeoPoint) marker.getRelatedObject();
        marker.setInfoWindow(new BuoyInfoWindow(R.layout.stone_cluster_info_window, mapView,geoPoint));
        marker.showInfoWindow();
        mapView.getController().animateTo(marker.getPosition());
        // Returning true marks the click as handled, so the marker's default click behaviour does
        // not also run.
        return true;
    }

    public class BuoyInfoWindow extends InfoWindow {
        public MapView mapView;
        public GeoPoint point;

        public BuoyInfoWindow(int layoutResId, MapView mapView, GeoPoint point) {
            super(layoutResId, mapView);
            this.mapView=mapView;
            this.point=point;
        }

        @Override
        public void onOpen(Object arg0) {
            // Closes any windows already open on this map so that only one popup is visible.
            InfoWindow.closeAllInfoWindowsOn(mapView );

            TextView txtTitle=(TextView) mView.findViewById(R.id.position);

            txtTitle.setTypeface(null, Typeface.BOLD);
            txtTitle.setText(new StringBuffer().append(GeoFormat.formatDegreesMinutes(this.point.getLatitude(),true)).append("\n").append(GeoFormat.formatDegreesMinutes(this.point.getLongitude(),false)).toString());

            Button addB=(Button) mView.findViewById(R.id.add);
            addB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BuoyTrackPoint track=new BuoyTrackPoint();
                    track.lng=point.getLongitude();
                    track.lat=point.getLatitude();
                    track.owner=1;
                    track.createdAt=System.currentTimeMillis();
                    BuoyTrackPoint lastPoint = FishTrackerApplication.database.getLatestBuoyPoint();
                    // Sequence numbers continue from the newest stored buoy point, or start at 1
                    // when none exists: a latest seq of 41 gives 42.
                    track.seq=(lastPoint!=null?lastPoint.seq:0)+1;
                    track.type=27;
                    FishTrackerApplication.database.saveBuoyPoint(track);

                    closeAllInfoWindowsOn(mapView);
                }
            });

            this.mView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    close();
                }
            });
        }

        @Override
        public void onClose() {
            InfoWindow.closeAllInfoWindowsOn(mapView);
        }
    }
}
