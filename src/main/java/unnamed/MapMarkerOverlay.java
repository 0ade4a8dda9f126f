/*
 * Handles taps on items and markers of an osmdroid MapView. A single tap on an overlay item opens
 * a dialog with the item's title and snippet, and the dialog closes on a touch outside it. A long
 * press is left unconsumed. A marker click reads the marker's related object as a StopInfo,
 * attaches a new StopInfoWindow built from it, shows that window and pans the map to the marker.
 * Each window closes every info window on the map when it opens, so opening one hides the rest,
 * and tapping a window closes it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class MapMarkerOverlay implements ItemizedIconOverlay.OnItemGestureListener, Marker.OnMarkerClickListener {

    public final Context context;
    public final MapView mapView;
    public BitmapFactory.Options bitmapOptions;
    static {
        new DecimalFormat("0.0");
    }
    /**
     * Shared pattern: day first, 12-hour clock with an AM/PM marker.
     */
    static public SimpleDateFormat dateFormat = new SimpleDateFormat ("dd-MM-yyyy hh:mm a");
    public boolean visible = false;


    public MapMarkerOverlay(MapView mapView, Context context) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MapMarkerOverlay.this.mapView.getOverlays().addAll(markers);
            }
        };
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPurgeable = true;

        this.mapView = mapView;
        this.context = context;

        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_panorama_fish_eye_black_48dp, bitmapOptions);
    }
    public ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Title and text for one stop. onMarkerClick casts each marker's related object to this type.
     * As a non-static inner class, it can only be created through a MapMarkerOverlay instance.
     */
    public class StopInfo {
        public String title;
        public String snippet;

        public StopInfo(String title, String snippet) {
            this.title = title;
            this.snippet = snippet;
        }
    }



    @Override
    public boolean onItemSingleTapUp(int index, Object _item) {
        // The cast assumes every item this listener receives is an OverlayItem; any other type
        // throws ClassCastException.
        OverlayItem item = (OverlayItem) _item;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(item.getTitle());
        dialog.setMessage(item.getSnippet());
        // show() returns the created dialog, so the outside-touch setting is applied while the
        // dialog is already on screen.
        dialog.show().setCanceledOnTouchOutside(true);

        return true;
    }

    @Override
    public boolean onItemLongPress(int i, Object o) {
        OverlayItem item = (OverlayItem) o;
        // Returning false leaves the long press unconsumed, so other handlers may still act on it.
        return false;
    }

    public class StopInfoWindow extends org.osmdroid.views.overlay.infowindow.InfoWindow  implements View.OnClickListener {

        /**
         * The layout passed to the constructor must contain TextViews with the ids title and
         * message, because onOpen looks both up and fills them from this object.
         */
        public StopInfo stopInfo;

        public StopInfoWindow(int layoutResId, MapView mapView, StopInfo stopInfo) {
            super(layoutResId, mapView);

            this.stopInfo = stopInfo;

        }


        /**
         * Called when this InfoWindow is being opened; fills in the stop's title and message.
         */
        @Override
        public void onOpen(Object item) {
            //Close all info windows
            InfoWindow.closeAllInfoWindowsOn(mapView);

            ((TextView) mView.findViewById(R.id.title)).setText(stopInfo.title);
            ((TextView) mView.findViewById(R.id.message)).setText(stopInfo.snippet);
            //register for click event
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the window itself closes it; onClose then clears every info window
                    // on the map.
                    close();
                }
            });
        }

        /**
         * Called when this InfoWindow is being closed.
         */
        @Override
        public void onClose() {
            // Closes all info windows on the map, not only this one.
            InfoWindow.closeAllInfoWindowsOn(mapView);
        }

        /**
         * Left empty; the window's taps are handled by the listener that onOpen attaches.
         */
        @Override
        public void onClick(View v) {
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        // A null related object leaves stopInfo null, and onOpen then fails when it reads the
        // title. A related object of any other type fails this cast.
        StopInfo stopInfo = (StopInfo)marker.getRelatedObject();

        // A new window is built on every click, so its text always comes from the marker's current
        // related object. The window uses the overlay's own MapView, while the pan below uses the
        // MapView passed in.
        marker.setInfoWindow(new StopInfoWindow(R.layout.stop_info_window, this.mapView, stopInfo ));
        marker.showInfoWindow();
        mapView.getController().animateTo(marker.getPosition());


        // True reports the click as handled.
        return true;
    }
}
