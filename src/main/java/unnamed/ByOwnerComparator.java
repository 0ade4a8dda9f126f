package unnamed;

import com.rennobex.VesselsListActivity;
import com.rennobex.models.User;

import java.util.Comparator;

/**
 * Orders vessels by their owner's name (the user's display name), ignoring case, then by boat
 * number.
 */
public class ByOwnerComparator implements Comparator<User> {

    public ByOwnerComparator(VesselsListActivity.LoadVesselsTask task) {
    }

    @Override
    public int compare(User first, User second) {
        // String.valueOf turns a null name into "null", so it sorts as that text instead of
        // throwing.
        int order = String.valueOf(first.displayName).compareToIgnoreCase(String.valueOf(second.displayName));
        // Boat numbers compare as text, so "10" sorts before "9".
        return order != 0 ? order : String.valueOf(first.boatId).compareTo(String.valueOf(second.boatId));
    }
}
