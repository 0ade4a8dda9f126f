package unnamed;

import android.content.Context;

import com.rennobex.models.User;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * The markers of the users (mechanics) a screen follows: refreshOverlays builds them from the
 * users' last reported positions (off the main thread), showOverlays puts them on the map.
 */
public class OverlayManager {
    public final MapView mapView;
    public final Context context;
    public ArrayList<Marker> markers = new ArrayList<Marker>();
    private ArrayList<Marker> shownMarkers = new ArrayList<Marker>();

    public OverlayManager(MapView mapView, Context context) {
        this.mapView = mapView;
        this.context = context;
    }

    /**
     * The new list is built apart and assigned whole at the end; the map is not touched until
     * showOverlays.
     */
    public void refreshOverlays(ArrayList<User> users) {
        ArrayList<Marker> built = new ArrayList<Marker>();
        for (User user : users) {
            // A user who never reported a position has none to show.
            if (user.lat == 0 && user.lng == 0) {
                continue;
            }
            Marker marker = new Marker(mapView);
            marker.setPosition(new GeoPoint(user.lat, user.lng));
            marker.setTitle(user.captainName);
            marker.setSnippet(user.userLogin);
            built.add(marker);
        }
        // The markers already on the map stay there until the next showOverlays.
        markers = built;
    }

    public void showOverlays() {
        // The markers shown last time are removed first, so a refresh replaces them instead of
        // adding a second set.
        mapView.getOverlays().removeAll(shownMarkers);
        mapView.getOverlays().addAll(markers);
        // Remembered so the next call can remove exactly these.
        shownMarkers = markers;
    }
}
