package unnamed;

import org.osmdroid.views.overlay.Marker;

/**
 * Listener for marker drag events
 */
public interface MarkerDragListener {
	void markerDragStart(Marker marker);
	void markerDragEnd();
	void markerDrag(Marker marker);
}
