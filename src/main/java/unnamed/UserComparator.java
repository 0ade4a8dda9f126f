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
        String firstId = String.valueOf(first.boatId);
        String secondId = String.valueOf(second.boatId);
        // Boat numbers are registrations such as TN-KK-1016: at the first difference, two digit
        // runs compare by their length first, so boat 9 sorts before boat 10.
        int i = 0;
        while (i < firstId.length() && i < secondId.length() && firstId.charAt(i) == secondId.charAt(i)) {
            i++;
        }
        // Back up to the start of the digit run that holds the difference. For 19 against 110, i
        // stops at 1 and start moves to 0, so the runs end at 2 and 3 and 19 sorts first.
        int start = i;
        while (start > 0 && Character.isDigit(firstId.charAt(start - 1))) {
            start--;
        }
        int firstEnd = i;
        while (firstEnd < firstId.length() && Character.isDigit(firstId.charAt(firstEnd))) {
            firstEnd++;
        }
        int secondEnd = i;
        while (secondEnd < secondId.length() && Character.isDigit(secondId.charAt(secondEnd))) {
            secondEnd++;
        }
        // Runs that end together have equal length, and String order then compares them digit by
        // digit. A difference outside digits also falls through to String order.
        if (firstEnd > start && secondEnd > start && firstEnd != secondEnd) {
            return Integer.compare(firstEnd, secondEnd);
        }
        return firstId.compareTo(secondId);
    }
}
