/*
 * Builds one map marker per favourite location when constructed and keeps them in the markers
 * list; this class does not add them to the map. All markers share a single icon decoded once from
 * a drawable resource. Each marker gets a StoneInfoWindow titled with the location's name. When
 * opened, the window closes other windows on the map. If userLocation has been set, it also shows
 * the distance and bearing from that location to the point.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class StoneMarkerOverlay implements ItemizedIconOverlay.OnItemGestureListener  {

    public BitmapFactory.Options options;
    public final MapView mapView;
    public final Context context;
    public ArrayList<Marker> markers=new ArrayList<>();
    public GeoPoint userLocation;

    public StoneMarkerOverlay(MapView mapView, Context context) {
        options=new BitmapFactory.Options();
        options.inPurgeable = true;

        this.mapView=mapView;
        this.context=context;
        markers.clear();
        // One bitmap and one drawable serve every marker, so the resource is decoded once per
        // overlay.
        Bitmap stoneImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.country_30, options);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), stoneImg);

        // The shared favourite list is read only here, so locations added later need a new
        // overlay.
        for(GpsPoint gp:FishTrackerApplication.favoriteLocations) {
            Marker marker = new Marker(mapView);
            marker.setPosition(gp.toGeoPoint());
            marker.setIcon(drawable);


            marker.setInfoWindow(new StoneInfoWindow(R.layout.bonuspack_bubble, mapView,gp.name, gp));

            markers.add(marker);
        }

    }

    @Override
    public boolean onItemSingleTapUp(int index, Object item) {


        // Casting to OverlayItem throws ClassCastException for any other item; returning true
        // reports the tap as consumed.
        OverlayItem oi=(OverlayItem)item;
        return true;
    }

    @Override
    public boolean onItemLongPress(int index, Object item) {

        OverlayItem oi=(OverlayItem)item;
        return false;
    }

    public class StoneInfoWindow extends InfoWindow {
        public String title;
        public GpsPoint point;
        public StoneInfoWindow(int layoutResId, MapView mapView,String title,GpsPoint point) {
            super(layoutResId, mapView);
            this.title=title;
            this.point=point;
        }

        @Override
        public void onOpen(Object arg0) {
            InfoWindow.closeAllInfoWindowsOn(mapView );

            TextView txtTitle=(TextView) mView.findViewById(R.id.bubble_title);
            // Sizes passed as floats are in scaled pixels.
            txtTitle.setTextSize(30);
            txtTitle.setTypeface(null, Typeface.BOLD);
            txtTitle.setText(title);

            TextView txtDesc=(TextView) mView.findViewById(R.id.bubble_description);
            txtDesc.setTextSize(20);
            StringBuffer info = new StringBuffer();
            // Without a user location the description is left untouched, so only the title gets
            // new content.
            if(userLocation!=null) {

                // The distance is the haversine distance from the point to the user. It is run
                // through convertSpeedToUnits, formatted with coordFormat and followed by the
                // speed unit label.
                info.append(context.getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance))).append(": ")
                        .append(new StringBuffer().append(GpsPoint.coordFormat.format(FishTrackerApplication.convertSpeedToUnits(GeoFormat.haversineDistance(point.latitude, point.longitude, userLocation.getLatitude(), userLocation.getLongitude()))))
                        .append(" ")
                        .append(FishTrackerApplication.getSpeedUnitLabel()).toString());
                // The bearing runs from the user to the point and is rounded to a whole degree
                // before padDegreesToThree; for example, 87.6 becomes 88.
                info.append("\n").append("Bearing: ").append(GeoFormat.padDegreesToThree(Math.round((double) Math.round(GeoFormat.bearing(userLocation.getLatitude(), userLocation.getLongitude(), point.latitude, point.longitude)))));
                txtDesc.setText(info.toString());
            }
            // Tapping the bubble body closes it.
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
