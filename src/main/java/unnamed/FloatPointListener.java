/*
 * Extends marker drag callbacks with two calls: one that pairs a marker with a route overlay and
 * one for marker selection.
 */
package unnamed;

import org.osmdroid.views.overlay.Marker;

public interface FloatPointListener extends MarkerDragListener {
    void onMarkerAction(RouteOverlay routeLine, Marker marker);

    void onMarkerSelected(Marker marker);
}
