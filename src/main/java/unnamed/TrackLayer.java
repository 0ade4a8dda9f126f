package unnamed;

import java.util.ArrayList;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;

/**
 * The map overlays of one track, kept together so they can be cached and added or removed at once.
 */
public class TrackLayer {

    /** The track's samples, in time order. */
    public ArrayList<TrackSample> points = new ArrayList<TrackSample>();
    /**
     * The lists start empty and the overlays start null until they are set.
     */
    public ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    public ArrayList<GeoEvent> events = new ArrayList<GeoEvent>();
    public SpeechBalloonOverlay startBalloon;
    public SpeechBalloonOverlay endBalloon;
    public Marker startMarker;
    public Marker endMarker;
    public RouteOverlay routeOverlay;
}
