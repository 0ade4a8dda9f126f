package unnamed;

import com.rennobex.VesselsListActivity;
import com.rennobex.models.User;

import java.util.Comparator;

/**
 * Orders vessels by the hours since they last reported, longest silence first; a vessel that never
 * reported (or whose date does not parse) comes first of all.
 */
public class ByHoursComparator implements Comparator<User> {

    public ByHoursComparator(VesselsListActivity.LoadVesselsTask task) {
    }

    @Override
    public int compare(User first, User second) {
        // Ascending report time: an earlier report, meaning a longer silence, sorts first.
        return Long.compare(DateUtils2.parseIsoMillis(first.lastReported), DateUtils2.parseIsoMillis(second.lastReported));
    }
}
