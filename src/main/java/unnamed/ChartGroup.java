package unnamed;

import com.rennobex.model.WayTrack;
import com.rennobex.models.User;

import java.util.ArrayList;

/**
 * The tracks one user (owner) shares, offered for download as a group; newTrackCount is how many
 * of them are not on the phone yet.
 */
public class ChartGroup {

    public User owner;
    public ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
    /**
     * Counts only tracks not yet on the phone, so it can be less than tracks.size().
     */
    public int newTrackCount;
}
