package unnamed;

/**
 * A vessel monitor screen that a track playback (TrackInfoPanel) moves along: each event is the
 * next position, forward set when the playback runs from the screen's centre towards it.
 */
public interface TrackPositionListener {

    /**
     * TrackInfoPanel always passes true.
     */
    void onPositionChanged(GeoEvent event, boolean forward);
}
