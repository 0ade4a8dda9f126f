package unnamed;

import com.rennobex.ReportActivity;
import com.rennobex.models.User;

import java.util.Comparator;

/**
 * Orders the report's users by boat number, so the contact and out lists read in boat order.
 */
public class UserComparator implements Comparator<User> {

    public UserComparator(ReportActivity.LoadUsersTask task) {
    }

    @Override
    public int compare(User first, User second) {
        return String.valueOf(first.boatId).compareTo(String.valueOf(second.boatId));
    }
}
