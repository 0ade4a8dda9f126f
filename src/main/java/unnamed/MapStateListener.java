package unnamed;

/**
 * A track screen that follows a track being played back on its map.
 */
public interface MapStateListener {

	/** The playback reached this point; forward is true while it runs from start to end. */
	void onMapEvent(GeoEvent event, boolean forward);
}
